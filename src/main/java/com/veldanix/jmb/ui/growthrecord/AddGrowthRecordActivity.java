/*
 * Lets the user compose one growth record for a child and post it as a multipart form: a date, up
 * to 200 characters of text, exactly one tag and up to three photos. Tags arrive asynchronously
 * from GrowthLogic through dispatchMessage, and the first tag is preselected. Each photo slot is
 * backed by a fixed file path built when the activity is created. Picking from the gallery or
 * camera writes a downsampled JPEG to that path, deleting the photo removes the file, and the
 * upload task sends whichever of the three files exist. The slot paths, tagId, pickType and
 * pendingPictureId are shared state that the click, permission, activity-result and upload
 * callbacks read in turn, and backing out deletes the cached growth images.
 */
package com.veldanix.jmb.ui.growthrecord;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldanix.customerdatepickerviewlibrary.DatePickerHelper;
import com.veldanix.customerdatepickerviewlibrary.pickerview.view.TimePickerView;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.permissions.PermissionHelper;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.base.glide.GlideImageService;
import com.veldanix.jmb.framework.ui.widget.CommonDialog;
import com.veldanix.jmb.framework.upload.FormPart;
import com.veldanix.jmb.framework.upload.HttpUploader;
import com.veldanix.jmb.logic.adult.model.AdultModelBaseInfo;
import com.veldanix.jmb.logic.growthrecord.logic.GrowthLogic;
import com.veldanix.jmb.logic.growthrecord.model.TagInfo;
import com.veldanix.jmb.ui.growthrecord.view.EditTextWithScrollView;
import com.veldanix.jmb.ui.growthrecord.view.TagFlowAdapter;
import com.veldanix.jmb.ui.main.feedback.PhotoShowActivity;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.FileUtils;
import com.veldanix.jmb.utils.ImagePicker;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.utils.UriUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.zhy.view.flowlayout.TagView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成长记录-新增记录界面
 */
public class AddGrowthRecordActivity extends BasicActivity
        implements DatePickerHelper.OnDateSelectedListener , PermissionHelper.PermissionCallback {

    /**
     * Non-null only while a delete confirmation is open; showDeleteConfirm uses it as a guard, and
     * the dialog's dismiss listener resets it to null.
     */
    private CommonDialog deleteDialog;
    private TextView recordTimeView;//记录时间
    private TextView wordCountView;//字数统计
    private TextView describeView;//描述
    private TextView tagView;//标签
    private TextView timeView;//时光
    private EditTextWithScrollView contentEdit;//日记内容
    private ImageView picture1View;//图片1
    private ImageView picture2View;//图片2
    private ImageView picture3View;//图片3
    private ImageButton picture1CloseButton;//图片1删除按钮
    private ImageButton picture2CloseButton;//图片2删除按钮
    private ImageButton picture3CloseButton;//图片3删除按钮
    private Button submitButton;//提交按钮
    private TagFlowLayout tagFlowLayout;//标签布局

    /**
     * Chooser dialog for gallery or camera; showPicturePopup builds a new one on each call unless
     * the current one is still showing.
     */
    private CommonDialog popupDialog;
    private RelativeLayout bottomLayout;
    private Button firstItemButton;
    private Button secondItemButton;
    private Button cancelButton;

    /**
     * Created in initView; initData and the retry click call getTagList on it, so it must exist
     * before either of those runs.
     */
    private GrowthLogic growthLogic;


    /**
     * Tag list from the latest successful response; positions in the flow layout index into it to
     * resolve tagId.
     */
    private List<TagInfo> tagInfos;
    private TagFlowAdapter tagAdapter;//标签适配器

    /**
     * Taken from the "child_code" extra, or from the logged-in person's code when that extra is
     * empty; it is used for the tag request and sent as child_code in the upload.
     */
    private  String childCode;
    /**
     * Starts as today's date in yyyy-MM-dd; onDateSelected treats it as the latest allowed date,
     * and the submit click overwrites it with the displayed text.
     */
    private String recordDate;//选择记录日期
    private String content;
    /**
     * Stays empty until a tag is preselected or tapped; submit is refused while it is empty, which
     * is the case when the tag list comes back empty.
     */
    private String tagId = "";//标签id
    /**
     * Root of the photo cache; every slot path and the back-press cleanup are built from this plus
     * StringUtils.getSubFolderName().
     */
    private String photoDir = FileUtils.getExternalDir().getAbsolutePath() + "/";// 获取缓存路径
    private DatePickerHelper datePicker;
    private PermissionHelper mHelper;
    private String pickType;//文件操作类型（1、相册 2、拍照）

    /**
     * Keys 0, 1 and 2 stand for the three photo slots and are set to true when a slot receives an
     * image.
     */
    private SparseBooleanArray pictureFlags = new SparseBooleanArray();//图片选中状态
    /**
     * Gallery request codes; they differ from the camera request codes 1, 2 and 3, so
     * onActivityResult can tell which source answered and which slot to fill.
     */
    private final int pictureRequest1 = 1001;
    private final int pictureRequest2 = 1002;
    private final int pictureRequest3 = 1003;

    /**
     * Optional birth date from the "child_birth" extra, parsed as yyyy-MM-dd; when it is empty, no
     * lower bound applies to the chosen date.
     */
    private String childBirth;
    /**
     * The three slot paths are fixed for the life of the activity; the growth1/growth2/growth3
     * prefixes keep them distinct even when the timestamps match, and the word "growth" is what
     * onBackPressed matches when cleaning up.
     */
    private String picture1Path = photoDir + StringUtils.getSubFolderName()+"/"+
            "growth1" +  String.valueOf(System.currentTimeMillis())+".jpg";
    private String picture2Path = photoDir +StringUtils.getSubFolderName()+"/"+
            "growth2" +  String.valueOf(System.currentTimeMillis())+".jpg";
    private String picture3Path = photoDir +StringUtils.getSubFolderName()+"/"+
            "growth3" +  String.valueOf(System.currentTimeMillis())+".jpg";

    /**
     * Remembers which picture view opened the chooser; pickAlbum and takePhoto read it after the
     * permission callback to choose the request code and target file.
     */
    private int pendingPictureId = 0; // 图片按钮的ID
    private int retryCount = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_growth_record_layout);
        // Order matters here: views must be bound before initData writes to them and before
        // initListeners attaches handlers.
        initViews();
        initData();
        initListeners();
    }

    private void initViews() {
        recordTimeView = (TextView) findViewById(R.id.tv_select_record_time);
        wordCountView = (TextView) findViewById(R.id.tv_word_count);
        describeView = (TextView) findViewById(R.id.tv_growth_describe);
        tagView = (TextView) findViewById(R.id.tv_growth_tag);
        timeView = (TextView) findViewById(R.id.tv_growth_time);
        contentEdit = (EditTextWithScrollView) findViewById(R.id.ed_more_record);
        picture1View = (ImageView) findViewById(R.id.picture1_btn);
        picture2View = (ImageView) findViewById(R.id.picture2_btn);
        picture3View = (ImageView) findViewById(R.id.picture3_btn);
        picture1CloseButton = (ImageButton) findViewById(R.id.picture1_close_btn);
        picture2CloseButton = (ImageButton) findViewById(R.id.picture2_close_btn);
        picture3CloseButton = (ImageButton) findViewById(R.id.picture3_close_btn);
        tagFlowLayout = (TagFlowLayout) findViewById(R.id.id_flowlayout);
        submitButton = (Button) findViewById(R.id.btn_sure_record);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom_view);
        firstItemButton = (Button) findViewById(R.id.btn_first_item);
        secondItemButton = (Button) findViewById(R.id.btn_scend_item);
        cancelButton = (Button) findViewById(R.id.main_choose_cancel);


    }

    private void initData() {
       mHelper = new PermissionHelper(this);

        setTitleBar(true, "新增成长记录",false);
        childCode = getIntent().getStringExtra("child_code");
        childBirth = getIntent().getStringExtra("child_birth");
        if (TextUtils.isEmpty(childCode)) {
            childCode = AppDroid.getInstance().getPersonInfo().getPersonCode();
        }
        timeView.setText(StringUtils.markText(timeView.getText().toString(), 4, "#fb1f1f"));
        describeView.setText(StringUtils.markText(describeView.getText().toString(), 4, "#fb1f1f"));
        tagView.setText(StringUtils.markText(tagView.getText().toString(), 4, "#fb1f1f"));

        // Uses the same yyyy-MM-dd pattern that onDateSelected builds and parses, so the default
        // date and a picked date compare directly.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        recordDate = simpleDateFormat.format(new Date());
        recordTimeView.setText(recordDate);//成长记录默认显示当前日期

        // The outcome comes back as message 2324 or 2325 and is handled in dispatchMessage.
        growthLogic.getTagList(childCode);//加载标签

        // Ensures the cache subfolder exists so that the camera and saveBitmap can write the slot
        // files into it.
        File cacheDir = new File(photoDir + StringUtils.getSubFolderName());// 创建文件
        File cacheDir1 = new File(photoDir + StringUtils.getSubFolderName());
        File cacheDir2 = new File(photoDir + StringUtils.getSubFolderName());
        if (!cacheDir.exists()) {// 判断文件夹是否存在，不存在则创建
            cacheDir.mkdirs();
        }
        if (!cacheDir1.exists()) {// 判断文件夹是否存在，不存在则创建
            cacheDir1.mkdirs();
        }
        if (!cacheDir2.exists()) {// 判断文件夹是否存在，不存在则创建
            cacheDir2.mkdirs();
        }
    }

    private void initListeners() {
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reads the whole text from the edit rather than using the callback arguments, so
                // the count reflects pastes as well as typing.
                Editable editable = contentEdit.getText();
                int len = editable.length();
                wordCountView.setText(String.valueOf(len)+ "/200");
                // Example: pasting into 190 characters to reach 215 keeps the first 200; setText
                // fires this callback again, but with a length of 200 it passes through without
                // truncating a second time.
                if (len > 200) {
                    showToast("超出字数限制");
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    //截取新字符串
                    String newStr = str.substring(0, 200);
                    contentEdit.setText(newStr);
                    editable = contentEdit.getText();
                    //新字符串的长度
                    int newLen = editable.length();
                    //旧光标位置超过字符串长度
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    //设置新光标所在的位置
                    Selection.setSelection(editable, selEndIndex);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Checks the tapped chip and replaces the adapter's selection with this single
                // position, so exactly one tag is selected and tagId follows it.
                TagView tagChip = (TagView)parent.getChildAt(position);
                tagChip.setChecked(true);
                tagAdapter.setSelectedList(new int[]{position});
                tagId = tagInfos.get(position).getTag_id();
                return true;
            }
        });

        // The activity handles all of these clicks in onClick; firstItemButton, secondItemButton
        // and cancelButton share their ids with the chooser dialog's buttons, so both sets reach
        // the same cases.
        recordTimeView.setOnClickListener(this);
        picture1View.setOnClickListener(this);
        picture2View.setOnClickListener(this);
        picture3View.setOnClickListener(this);

        picture1CloseButton.setOnClickListener(this);
        picture2CloseButton.setOnClickListener(this);
        picture3CloseButton.setOnClickListener(this);

        submitButton.setOnClickListener(this);
        firstItemButton.setOnClickListener(this);
        secondItemButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initView() {
        // GrowthLogic is handed this activity's handler and lifecycle; its tag results are handled
        // as messages in dispatchMessage.
        growthLogic = new GrowthLogic();
        growthLogic.init(getHandler(),getLifecycle());
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {
            case 2324://标签加载成功
                closeLoadingView();
                // The response wraps the tag list; its data replaces tagInfos and rebuilds the
                // flow layout.
                AdultModelBaseInfo growthTagsInfo = (AdultModelBaseInfo) msg.obj;
                tagInfos = growthTagsInfo.getData();
                showTags(tagInfos);
                break;
            case 2325://标签加载失败
                String errorMessage = "获取数据失败";
                if (msg.obj != null) {
                    errorMessage = msg.obj.toString();
                }
                showErrorView(errorMessage,true);
                break;
            default:
                break;
        }
    }

    private void showTags(List<TagInfo> data) {
        tagAdapter = new TagFlowAdapter(this,data);
        // Preselects the first tag so a record can be submitted without tapping one; with no tags,
        // tagId keeps its current value.
        if (tagFlowLayout != null && data != null && data.size() > 0) {
            tagAdapter.setSelectedList(new int[]{0});
            tagId = data.get(0).getTag_id();
        }
        tagFlowLayout.setAdapter(tagAdapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_select_record_time://选择记录时间

                // The picker is created on first use and reused afterwards, with this activity as
                // its date listener.
                if (datePicker == null) {
                    datePicker  = new DatePickerHelper(this,true);
                    datePicker.setOnDateSelectedListener(this);
                }
                datePicker.show();
                break;

            case R.id.picture1_btn://第一张图片
                // A slot whose file exists and is non-empty opens a full-screen preview instead of
                // the chooser; any error during that check falls through to the chooser.
                try {
                    File file = new File(picture1Path);
                    if (file.exists() && StringUtils.getFileSize(file) > 0) {
                        Intent mIntent = new Intent(this,PhotoShowActivity.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putString("paths", StringUtils.toPathString(picture1Path));
                        mIntent.putExtras(mBundle);
                        startActivity(mIntent);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Stored before the popup opens so the later permission and picker callbacks know
                // which slot to fill.
                pendingPictureId = R.id.picture1_btn;
                showPicturePopup();
                break;
            case R.id.picture2_btn://第二张照片
                try {
                    File file = new File(picture2Path);
                    if (file.exists() && StringUtils.getFileSize(file) > 0) {
                        Intent mIntent = new Intent(this,PhotoShowActivity.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putString("paths", StringUtils.toPathString(picture2Path));
                        mIntent.putExtras(mBundle);
                        startActivity(mIntent);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pendingPictureId = R.id.picture2_btn;
                showPicturePopup();
                break;
            case R.id.picture3_btn://第三张照片
                try {
                    File file = new File(picture3Path);
                    if (file.exists() && StringUtils.getFileSize(file) > 0) {
                        Intent mIntent = new Intent(this,PhotoShowActivity.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putString("paths", StringUtils.toPathString(picture3Path));
                        mIntent.putExtras(mBundle);
                        startActivity(mIntent);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pendingPictureId = R.id.picture3_btn;
                showPicturePopup();
                break;

            case R.id.picture1_close_btn: {//删除第一张图片

                // Deletion is only offered when the slot file exists; that file's presence is also
                // what decides whether the photo is uploaded.
                File deleteFile = new File(picture1Path);
                if (deleteFile.exists()) {
                    showDeleteConfirm("确认要删除此张图片？",deleteFile,picture1View,picture1CloseButton);
                } else {
                    showToast("无图片");
                }
                break;
            }

            case R.id.picture2_close_btn: {//删除第二张图片
                File deleteFile = new File(picture2Path);
                if (deleteFile.exists()) {
                    showDeleteConfirm("确认要删除此张图片？",deleteFile,picture2View,picture2CloseButton);
                } else {
                    showToast("无图片");
                }
                break;
            }
            case R.id.picture3_close_btn: {//删除第三张图片

                File deleteFile = new File(picture3Path);
                if (deleteFile.exists()) {
                    showDeleteConfirm("确认要删除此张图片？",deleteFile,picture3View,picture3CloseButton);
                } else {
                    showToast("无图片");
                }
                break;
            }
            case R.id.btn_sure_record://确认记录
                // Values are read from the views at submit time; UploadRecordTask reads and trims
                // them again when it is constructed.
                recordDate = recordTimeView.getText().toString();
                content = contentEdit.getText().toString();
                if (TextUtils.isEmpty(recordDate)) {
                    showToast("请填写记录日期");
                    return;
                }
                // Content made only of whitespace counts as empty.
                if (TextUtils.isEmpty(content.trim().toString())) {
                    showToast("请描述成长记录");
                    return;
                }
                if (TextUtils.isEmpty(tagId)) {
                    showToast("请选择成长标签");
                    return;
                }
                new UploadRecordTask().execute();
                break;

            // Tapping the loading/error view after a failed tag load requests the tags again.
            case R.id.loading_view://加载失败，重新加载
                growthLogic.getTagList(childCode);
                break;

            case R.id.btn_first_item:
                // pickType records which action to run once permission is granted; onGranted
                // dispatches on it.
                pickType = "1";
                mHelper.request(3,this);
                break;

            case R.id.btn_scend_item:
                pickType = "2";
                mHelper.request(1,this);
                break;

            case R.id.main_choose_cancel:

                if (popupDialog != null) {
                    popupDialog.dismiss();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Runs the action chosen in the chooser; when permission is refused, onDenied does nothing, so
     * the chooser is not dismissed.
     */
    @Override
    public void onGranted() {
        if (TextUtils.equals("1",pickType)) {
            pickAlbum();
        } else if (TextUtils.equals("2",pickType)) {
            takePhoto();
        }
    }

    @Override
    public void onDenied() {

    }

    /**
     * 选择相册
     */
    private void pickAlbum() {
        if (popupDialog != null) {
            popupDialog.dismiss();
        }

        // When no slot is pending, the request code stays -1.
        int type = -1;
        if (pendingPictureId == R.id.picture1_btn) {
            type = pictureRequest1;
        } else if (pendingPictureId == R.id.picture2_btn){
            type = pictureRequest2;
        } else if (pendingPictureId == R.id.picture3_btn){
            type = pictureRequest3;
        }
        ImagePicker.launchGalleryPicker(this, type);
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        if (popupDialog != null) {
            popupDialog.dismiss();
        }

        // The camera uses request codes 1 to 3 and writes straight into the slot's own file, which
        // onActivityResult then reads back.
        int type = -1;
        String address = null;
        if (pendingPictureId == R.id.picture1_btn) {
            type = 1;
            address = picture1Path;
        } else if (pendingPictureId == R.id.picture2_btn){
            type = 2;
            address = picture2Path;
        } else if (pendingPictureId == R.id.picture3_btn){
            type = 3;
            address = picture3Path;
        }
        ImagePicker.launchCamera(this, new File(address), type);
    }


    /**
     * 显示弹窗
     */
    private void showPicturePopup() {
        // Prevents stacking a second chooser on top of one that is already visible.
        if (popupDialog != null  && popupDialog.isShowing()) {
            return;
        }
        popupDialog = new CommonDialog(this, R.style.vaccine_price_dialog);
        popupDialog.setContentLayout(R.layout.pop_mian_binding);
        // These are the dialog's own buttons; their ids match the cases in onClick.
        Button firstItemButton = (Button) popupDialog.findViewById(R.id.btn_first_item);
        Button secondItemButton = (Button) popupDialog.findViewById(R.id.btn_scend_item);
        Button closeButton = (Button) popupDialog.findViewById(R.id.main_choose_cancel);

        firstItemButton.setText("手机相册");
        secondItemButton.setText("拍照上传");

        firstItemButton.setOnClickListener(this);
        secondItemButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        popupDialog.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Only on RESULT_OK: the full-size photo at the slot path is decoded downsampled,
            // shown, and written back over the same path as JPEG quality 90, so the upload sends
            // the reduced copy; a cancelled capture leaves the slot unchanged.
            case 1://拍照成功
                if (resultCode == RESULT_OK) {
                    Bitmap bitmap = decodeSampledBitmap(picture1Path, 360, 250);
                    showImage(picture1View, bitmap);
                    pictureFlags.put(0,true);
                    saveBitmap(picture1Path, bitmap);
                    picture1CloseButton.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {//拍照成功
                    Bitmap bitmap = decodeSampledBitmap(picture2Path, 360, 250);
                    showImage(picture2View, bitmap);
                    pictureFlags.put(1,true);
                    saveBitmap(picture2Path, bitmap);
                    picture2CloseButton.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {//拍照成功
                    Bitmap bitmap = decodeSampledBitmap(picture3Path, 360, 250);
                    showImage(picture3View, bitmap);
                    pictureFlags.put(2,true);
                    saveBitmap(picture3Path, bitmap);
                    picture3CloseButton.setVisibility(View.VISIBLE);
                }
                break;
            // Gallery results resolve the picked content to a file path, decode a downsampled copy
            // and save it into the slot path, so the gallery original is never modified or
            // uploaded; a null intent, as from a cancelled pick, leaves the slot unchanged.
            case pictureRequest1:
                if (data == null) {
                    return;
                }
                // Declared here but scoped to the whole switch, so the later gallery cases reuse
                // the same variable.
                String address = UriUtils.getPathFromUri(this, data.getData());

                if (TextUtils.isEmpty(address)) {
                    // An unresolvable path is reported through messageHandler, and the slot is
                    // left as it was.
                    messageHandler.sendEmptyMessage(-1);
                    return;
                }
                Bitmap bitmap = decodeSampledBitmap(address, 360, 250);
                showImage(picture1View, bitmap);
                pictureFlags.put(0,true);
                saveBitmap(picture1Path, bitmap);
                picture1CloseButton.setVisibility(View.VISIBLE);
                break;
            case pictureRequest2:
                if (data == null) {
                    return;
                }
                address = UriUtils.getPathFromUri(this, data.getData());

                if (TextUtils.isEmpty(address)) {
                    messageHandler.sendEmptyMessage(-1);
                    return;
                }
                bitmap = decodeSampledBitmap(address, 360, 250);
                showImage(picture2View, bitmap);
                pictureFlags.put(1,true);
                saveBitmap(picture2Path, bitmap);
                picture2CloseButton.setVisibility(View.VISIBLE);
                break;
            case pictureRequest3:
                // 从本地图库选取图片
                if (data == null) {
                    return;
                }
                bitmap = decodeSampledBitmap(UriUtils.getPathFromUri(this, data.getData()), 360, 250);
                showImage(picture3View, bitmap);
                pictureFlags.put(2,true);
                saveBitmap(picture3Path, bitmap);
                picture3CloseButton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the bad-image toast for message -1, which onActivityResult sends when a picked image
     * has no usable path.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    showToast("选取的图片数据有误，建议请选择本地图片");
                    break;
            }
        }
    };

    /**
     * 保存图片
     */
    public void saveBitmap(String fileName, Bitmap bm) {
        // The target is deleted and then recreated; any failure while writing is only logged.
        File dirFile = new File(fileName);
        if (dirFile.exists()) {
            dirFile.delete(); // 删除原有文件
        }
        try {
            FileOutputStream out = new FileOutputStream(dirFile);
            // Always stored as JPEG at quality 90, whatever the source format, so a PNG from the
            // gallery ends up as JPEG under the .jpg slot name.
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 解析保存的图片，防止OOM。压缩图片宽高
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        // The first pass reads only the dimensions without allocating pixels; the second pass
        // decodes with the computed sample size. An unreadable file yields null, which showImage
        // replaces with the default drawable.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * get Bitmap from web
     *
     * @param path
     *            address
     * @return bitmap
     */
    public static Bitmap getBitmapFromUrl(String path) {
        // The connection type is chosen by the "https" prefix; any failure, including a malformed
        // path that leaves url null, is caught, and the method then returns null.
        Bitmap bitmap = null;

        URL url = null;
        try {
            url = new URL(path);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            HttpURLConnection conn;
            if (path.startsWith("https")) {
                conn = (HttpsURLConnection) url.openConnection();
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 计算获取到的Bitmap的相关参数
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Example: a 4000×3000 photo with 360×250 requested gives round(3000/250)=12 and
        // round(4000/360)=11, so 11 is used; an image already within both bounds keeps 1.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Both ratios are rounded, and the smaller one wins, so the dimension needing less
        // reduction decides the factor.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = Math.round((float) height / reqHeight);
            final int halfWidth = Math.round((float) width / reqWidth);

            inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;
        }
        return inSampleSize;
    }


    private class UploadRecordTask extends AsyncTask<Void, Void, String> {
        /**
         * Captured and trimmed when the task is constructed on the main thread, so later edits do
         * not affect the upload; these shadow the activity fields of the same name.
         */
        String recordDate = recordTimeView.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading("上传中,请稍后...");
        }

        @Override
        protected String doInBackground(Void... params) {
            // The common request fields come first, then the record's own fields: child_code,
            // record_time, content and tag_ids.
            Map<String, String> formData = new HashMap<String, String>();
            formData.put("os", "android");
            formData.put("version_name", "7.7.1");
            try {
                formData.put("requestId", StringUtils.generateRequestId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            formData.put("device_id", SharedPrefsDbUtil.getInstance().getDeviceId());
            formData.put("city_code", SharedPrefsDbUtil.getInstance().getSelectedCityCode());
            if (AppDroid.getInstance().isLogin()) {
                formData.put("user_name", AppDroid.getInstance().getUserInfo().getName());
            }
            formData.put("login_password", AppDroid.getInstance().getUserInfo().getPassword());
            formData.put("login_type", AppDroid.getInstance().getUserInfo().getLogin_type());

            formData.put("child_code",childCode);
            formData.put("record_time", recordDate);
            formData.put("content", content);
            formData.put("tag_ids", tagId);

            // Each existing slot file becomes a part named photo_key; slots never filled or since
            // deleted are skipped, so zero to three photos go up, in slot order.
            List<FormPart> photos = new ArrayList<FormPart>();
            File file1 = new File(picture1Path);
            if (file1.exists()) {
                FormPart image1 = new FormPart(file1.getName(),file1, "photo_key", "text/plain");
                photos.add(image1);
            }

            File file2 = new File(picture2Path);
            if (file2.exists()) {
                FormPart image2 = new FormPart(file2.getName(),file2, "photo_key", "text/plain");
                photos.add(image2);
            }

            File file3 = new File(picture3Path);
            if (file3.exists()) {
                FormPart image3 = new FormPart(file3.getName(),file3, "photo_key", "text/plain");
                photos.add(image3);
            }

            // With no photos, the uploader receives a single null part instead of an array.
            if (photos.size() > 0) {
                FormPart[] forms = new FormPart[photos.size()];
                for (int i = 0; i < photos.size(); i++) {
                    forms[i] = photos.get(i);
                }
                try {
                    return HttpUploader.postMultipart(AppConfig.getSaveGrowthRecordUrl(), formData, forms);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    return HttpUploader.postMultipart(AppConfig.getSaveGrowthRecordUrl(), formData, (FormPart) null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Reached only when postMultipart threw; onPostExecute treats null as a failure.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            hideLoading();
            // Connectivity is checked after the request completes; when no network is available,
            // that toast is shown in place of any response handling.
            ConnectivityManager cm = (ConnectivityManager) AppDroid.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isAvailable()) {
                showToast("网络连接失败");
            } else {
                if (!TextUtils.isEmpty(s)) {
                    boolean success = false;
                    String message = "新增成长记录失败";
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // Only code "0" counts as success; "1", any other value or a missing code
                        // leave success false. Whenever the JSON parses, the message field
                        // replaces the default text.
                        String code = jsonObject.optString("code");
                        if (!StringUtils.isBlank(code) && "0".equals(code)) {
                            success = true;
                        } else if (!StringUtils.isBlank(code) && "1".equals(code)) {
                            success = false;
                        }
                        message = jsonObject.optString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (success) {
                        // On success the two AppDroid flags are raised and the activity finishes,
                        // and the server message is still toasted afterwards.
                        AppDroid.getInstance().growthFileNeedsRefresh = true;
                        AppDroid.getInstance().growthFileNeedsReload = true;
                        finish();
                    }
                    showToast(message, success);
                } else {
                    showToast("新增成长记录失败");
                }
            }

        }
    }

    private void showImage(ImageView imageView, Bitmap bitmap) {
        // A null bitmap, from a failed decode or a deleted slot, is replaced by the default
        // feedback drawable.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_feedback_default);
        }
        GlideImageService imageService = new GlideImageService();
        imageService.loadDrawableWithOptions(this, imageView,
                new BitmapDrawable(bitmap), 8, R.drawable.ic_feedback_default,
                R.drawable.ic_feedback_default);
    }

    /**
     * Scales the source to exactly showWidth×showHeight, ignoring aspect ratio, then uses a
     * rounded rectangle as a mask; SRC_IN keeps bitmap pixels only inside that shape. Example: a
     * 720×500 bitmap shown at 360×250 scales by 0.5 on both axes.
     */
    private Bitmap roundBitmap(Bitmap bitmap, int showWidth, int showHeight, int radius) {
        Objects.requireNonNull(bitmap, "Bitmap can't be null");
        int width, height;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        float widthScale, heightScale;
        widthScale = showWidth * 1f / (width);
        heightScale = showHeight * 1f / (height);
        Matrix matrix = new Matrix();
        matrix.setScale(widthScale, heightScale);
        // 需要显示的大小
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

        Bitmap output = Bitmap.createBitmap(showWidth, showHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawARGB(0, 0, 0, 0);

        final Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        RectF rectF = new RectF(0, 0, showWidth, showHeight);
        canvas.drawRoundRect(rectF, radius, radius, mPaint);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        Rect rect = new Rect(0, 0, showWidth, showHeight);
        // The scaled bitmap already matches the output size, so the same rectangle serves as both
        // source and destination and the copy is one to one.
        canvas.drawBitmap(bitmap, rect, rect, mPaint);
        return output;

    }

    @Override
    public void onDateSelected(TimePickerView datePickerView, int year, int month, int day) {
        // month is zero-based: month 8 becomes "09", and day 5 becomes "05".
        String monthStr = month + 1 + "";
        if (month < 9) {
            monthStr = "0" + (month + 1);
        }
        String dayStr = day + "";
        if (day < 10) {
            dayStr = "0" + day;
        }
        String select =  year + "-" + monthStr + "-" + dayStr;
        long selectedLong = 0L;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            selectedLong = format.parse(select).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            // An empty birth date maps to Long.MIN_VALUE, so there is no lower bound. The upper
            // bound is recordDate, which is today unless a submit changed it; later dates are
            // ignored silently. If either stored date fails to parse, the checks are skipped and
            // the selection is shown.
            long birthLong = TextUtils.isEmpty(childBirth) ? Long.MIN_VALUE : format.parse(childBirth).getTime();
            long recordLong = format.parse(recordDate).getTime();
            if (selectedLong < birthLong) {
                showToast("记录日期早于儿童出生时间，不能保存哦");
                return;
            }
            if (selectedLong > recordLong) {
                return;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        recordTimeView.setText(select);

    }

    private void showDeleteConfirm(String title, File deleteFile, ImageView imageView, ImageButton button) {
        // Only one confirmation is allowed at a time; the field is cleared when the dialog is
        // dismissed.
        if (deleteDialog != null) {
            return;
        }

        deleteDialog = new CommonDialog(this, R.style.adult_dialog);
        deleteDialog.setContentLayout(R.layout.dialog_exit_layout);
        TextView errorTitle = (TextView) deleteDialog.findViewById(R.id.tv_error_title);
        TextView cancelTextView = (TextView) deleteDialog.findViewById(R.id.tv_cancel);
        TextView sureTextView = (TextView) deleteDialog.findViewById(R.id.tv_relogin);
        errorTitle.setText(title);

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        // The dialog closes at once; one second later the slot shows the default image, its file
        // is deleted and its close button is hidden. The runnable captures the parameters, so it
        // acts on the slot that was chosen.
        sureTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading("正在删除数据");
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        showImage(imageView, null);
                        pictureFlags.put(0,false);
                        deleteFile.delete();
                        if (!pictureFlags.get(0)) {
                            button.setVisibility(View.GONE);
                        }
                    }
                },1000);
                deleteDialog.dismiss();
            }
        });
        // Clearing the field lets the next delete request open a new dialog.
        deleteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                deleteDialog = null;
            }
        });
        deleteDialog.show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed and deletes every .jpg, .jpeg or .png whose path contains
        // "growth" in the cache subfolder, not only this instance's slots. The finish after a
        // successful upload does not pass through here, so those files stay.
        File filePath = new File(photoDir + StringUtils.getSubFolderName());
        if (filePath.isDirectory() && filePath.listFiles() != null) {
            File[] files = filePath.listFiles();
            for (File file :files) {
                String filePaths = file.getAbsolutePath();
                    if (filePaths.endsWith(".jpg") || filePaths.endsWith(".jpeg")
                        || filePaths.endsWith(".png")) {
                    if (filePaths.contains("growth")) {
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            }
        }
    }
}
