/*
 * Runs the feedback form: the user picks a problem type from tags loaded from the server, writes a
 * description of up to 500 characters, gives a contact number and may attach up to three pictures.
 * A picture slot opens a chooser dialog whose buttons request a permission, and onGranted then
 * opens the gallery or camera for the slot held in pendingPictureId. onActivityResult decodes a
 * scaled bitmap, shows it and writes it as JPEG to that slot's fixed cache path. On submit,
 * FeedbackUploadTask sends the text fields as headers and every slot file that exists as a form
 * part, then closes the screen on success.
 */
package com.veldanix.jmb.ui.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.widget.CommonDialog;
import com.veldanix.jmb.framework.ui.base.glide.GlideImageService;
import com.veldanix.jmb.framework.permissions.PermissionHelper;
import com.veldanix.jmb.framework.upload.FormPart;
import com.veldanix.jmb.framework.upload.HttpUploader;
import com.veldanix.jmb.logic.feedback.logic.FeedBackLogic;
import com.veldanix.jmb.logic.message.model.KdTypeInfo;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 建议反馈界面
 */
public class MineFeedbackActivity extends BasicActivity implements View.OnLongClickListener,
        PermissionHelper.PermissionCallback {
    private TextView problemTypeView, problemContentView, contactInfoView, descriptionCountView;
    private TagFlowLayout tagFlowLayout;
    private EditTextWithScrollView problemDescriptionEdit;
    private ImageView picture1Button, picture2Button, picture3Button;
    private EditText contactPhoneEdit;
    private Button submitButton;

    /**
     * The activity layout holds buttons with the same ids as the chooser dialog's buttons, so the
     * btn_first_item, btn_scend_item and main_choose_cancel cases in onClick serve both.
     */
    private RelativeLayout bottomView;
    private Button firstItemButton, secondItemButton, chooseCancelButton;

    private TagFlowAdapter typeTagAdapter;
    private FeedBackLogic feedBackLogic;

    /**
     * "1" means gallery and "2" means camera; it is set before the permission request and read
     * back in onGranted.
     */
    private String pickSource;
    private PermissionHelper permissionHelper;//权限申请
    private CommonDialog pickDialog;


    // 图片属性
    private final int REQUEST_PICTURE1 = 1001;
    /**
     * Gallery results for slots two and three; camera results come back under the plain codes 1, 2
     * and 3 set in openCamera, so onActivityResult tells the two sources apart by code.
     */
    private final int REQUEST_PICTURE2 = 1002;
    private final int REQUEST_PICTURE3 = 1003;
    /**
     * Keyed by slot position 0, 1 or 2; saveAndShowPicture sets a key to true once a picture is
     * shown. The upload does not read this, it checks whether each slot file exists.
     */
    private SparseBooleanArray pictureFlags = new SparseBooleanArray();
    /**
     * Every slot path below is built from this directory plus the per-user folder, so all three
     * files sit in one folder.
     */
    private String cacheDir = FileUtils.getCacheRootDir().getAbsolutePath() + "/";
    /**
     * Each path gets the timestamp taken when the activity object is built, so it stays fixed for
     * the activity's life and differs between instances. Whether a slot holds a picture is decided
     * by whether this file exists and is non-empty.
     */
    private String picturePath1 = cacheDir + StringUtils.getUserFolder() + "/problem1" + System
            .currentTimeMillis() + ".jpg";
    private String picturePath2 = cacheDir + StringUtils.getUserFolder() + "/problem2" + System
            .currentTimeMillis() + ".jpg";

    private String picturePath3 = cacheDir + StringUtils.getUserFolder() + "/problem3" + System
            .currentTimeMillis() + ".jpg";
    /**
     * Set to the clicked ImageView's id just before the chooser opens; openGallery and openCamera
     * map it to a request code and path. It stays 0 until a slot has been clicked.
     */
    private int pendingPictureId = 0;

    /**
     * Stays empty until setupTypeTags preselects the first type or a tag is clicked; submit
     * refuses while it is empty.
     */
    private String typeId = "";
    private List<KdTypeInfo> typeList = new ArrayList<>();
    private String cityCode = "";
    /**
     * Filled in onClick just before the upload starts and read by FeedbackUploadTask on its
     * background thread.
     */
    private String content = "";
    private String contactPhone = "";

    // 选取的图片无效时提示
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what == -1 is handled; onActivityResult sends it when a gallery Uri gives no
            // file path.
            switch (msg.what) {
                case -1:
                    MineFeedbackActivity.this.showToast("选取的图片数据有误，建议请选择本地图片");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_feedback_layout);
        // initViews must come first, since initData reads label text and sets images on the views
        // it finds, and initListeners attaches to them.
        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void initLogic() {
        // requestFeedbackTypes uses this instance, and its replies reach dispatchMessage through
        // the handler passed here.
        feedBackLogic = new FeedBackLogic();
        feedBackLogic.setHandler(getHandler());
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        problemTypeView = (TextView) findViewById(R.id.problem_type);
        problemContentView = (TextView) findViewById(R.id.problem_content);
        contactInfoView = (TextView) findViewById(R.id.contact_information);
        descriptionCountView = (TextView) findViewById(R.id.tv_description_count);

        tagFlowLayout = (TagFlowLayout) findViewById(R.id.tag_flow);
        problemDescriptionEdit = (EditTextWithScrollView) findViewById(R.id.ed_problem_description);
        picture1Button = (ImageView) findViewById(R.id.picture1_btn);
        picture2Button = (ImageView) findViewById(R.id.picture2_btn);
        picture3Button = (ImageView) findViewById(R.id.picture3_btn);
        contactPhoneEdit = (EditText) findViewById(R.id.ed_contact_phone);
        submitButton = (Button) findViewById(R.id.btn_feedback);

        // 拍照弹出框
        bottomView = (RelativeLayout) findViewById(R.id.rl_bottom_view);
        firstItemButton = (Button) findViewById(R.id.btn_first_item);
        secondItemButton = (Button) findViewById(R.id.btn_scend_item);
        chooseCancelButton = (Button) findViewById(R.id.main_choose_cancel);

    }

    private void initData() {
        // The permission helper must exist before any chooser button can be pressed, because those
        // clicks call permissionHelper.request.
        permissionHelper = new PermissionHelper(this);
        setTitleBar(true, "建议反馈", true);
        setRightButtonText("历史反馈");
        // 字体颜色截取
        problemTypeView.setText(StringUtils.highlightText(problemTypeView.getText().toString(), 4, "#fb1f1f"));
        problemContentView.setText(StringUtils.highlightText(problemContentView.getText().toString(),
                4, "#fb1f1f"));
        contactInfoView.setText(StringUtils.highlightText(contactInfoView.getText().toString(),
                4, "#fb1f1f"));
        // Read before requestFeedbackTypes, which passes this city code to the type request.
        cityCode = SharedPrefsDbUtil.getInstance().getSelectedCityCode();

        // Passing null makes showPicture put the default image in all three slots.
        showPicture(picture1Button, null);
        showPicture(picture2Button, null);
        showPicture(picture3Button, null);
        // Asynchronous; the type list or an error comes back later in dispatchMessage.
        requestFeedbackTypes();
    }

    private void initListeners() {

        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {// 类型选择标签
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Checks the tapped tag and replaces the adapter's selection with just this
                // position, so exactly one type is selected, and keeps that type's id for submit.
                TagView childView = (TagView) parent.getChildAt(position);
                childView.setChecked(true);
                typeTagAdapter.setSelectedList(new int[]{position});
                typeId = typeList.get(position).getTypeId();
                return true;
            }
        });
        problemDescriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts the trimmed text, so surrounding spaces do not count toward the 500
                // limit, and shows the count as "n/500".
                Editable mEditable = problemDescriptionEdit.getText();
                int length = mEditable.toString().trim().length();
                descriptionCountView.setText(length + "/500");
                //最多输入500
                if (length > 500) {
                    MineFeedbackActivity.this.showToast("超出字数限制");
                    int selectEndIndex = Selection.getSelectionEnd(mEditable);
                    String str = mEditable.toString();
                    //截取新字符串
                    String newStr = str.substring(0, 500);
                    // Keeps the first 500 characters of the untrimmed text. This setText fires
                    // onTextChanged again, but the new text is at most 500 long, so the branch
                    // does not run twice. For example, pasting to reach 520 characters with the
                    // cursor at 520 gives 500 characters and a cursor clamped to 500.
                    problemDescriptionEdit.setText(newStr);
                    mEditable = problemDescriptionEdit.getText();
                    //新字符串的长度
                    int newLen = mEditable.length();
                    //旧光标位置超过字符串长度
                    if (selectEndIndex > newLen) {
                        // The old cursor may lie past the cut, and a selection beyond the text
                        // length is not allowed, so it is clamped to the new end.
                        selectEndIndex = mEditable.length();
                    }
                    //设置新光标所在的位置
                    Selection.setSelection(mEditable, selectEndIndex);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // All these clicks go to this activity's onClick, which sorts them by view id.
        picture1Button.setOnClickListener(this);
        picture2Button.setOnClickListener(this);
        picture3Button.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // 选择框初始化
        firstItemButton.setOnClickListener(this);
        secondItemButton.setOnClickListener(this);
        chooseCancelButton.setOnClickListener(this);
        // 图片长按删除
        picture1Button.setOnLongClickListener(this);
        picture2Button.setOnLongClickListener(this);
        picture3Button.setOnLongClickListener(this);
    }

    /**
     * 建议反馈类型请求
     */
    private void requestFeedbackTypes() {
        // The result is handled in dispatchMessage: what 2562 carries the type list and 2563 an
        // error text.
        feedBackLogic.getProblemTypes("1", cityCode);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.btn_feedback: //提交反馈
                // Closes a chooser that may still be open before the fields are checked.
                if (pickDialog != null) {
                    pickDialog.dismiss();
                }

                // Checks run in a fixed order (type, description, contact, contact format) and
                // stop at the first failure with a toast, so only one message shows at a time.
                if (TextUtils.isEmpty(typeId)) {
                    showToast("请选择问题类型");
                    return;
                } else {
                    content = problemDescriptionEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        showToast("请输入问题内容");
                        return;
                    } else {
                        // Unlike the description, the contact text is not trimmed, so a value of
                        // only spaces passes the empty check and is left to the format check.
                        contactPhone = contactPhoneEdit.getText().toString();
                        if (TextUtils.isEmpty(contactPhone)) {
                            showToast("请输入联系方式");
                            return;
                        } else {
                            if (StringUtils.checkFormat(4, contactPhone)) {
                                // Starts the upload only after every check has passed; the task
                                // reads the content, contactPhone and typeId fields set above.
                                new FeedbackUploadTask().execute();
                            } else {
                                showToast("请输入有效的联系方式");
                                return;
                            }
                        }
                    }
                }
                break;
            case R.id.main_choose_cancel: //隐藏弹框
                if (pickDialog != null) {
                    pickDialog.dismiss();
                }
                break;
            case R.id.loading_view: // 反馈类型获取
                // Clicking the loading view asks for the types again, for example after
                // dispatchMessage has shown an error tip.
                requestFeedbackTypes();
                break;
            case R.id.title_right_btn://历史反馈
                Intent intentHistoryFeedback = new Intent(MineFeedbackActivity.this, MineFeedbackRecordActivity.class);
                startActivity(intentHistoryFeedback);
                break;
            case R.id.btn_first_item: //选择图库
                // Storage permission is needed for the gallery; the choice is stored so onGranted
                // knows which picker to open.
                pickSource = "1";
                permissionHelper.request(PermissionHelper.REQUEST_CODE_STORAGE, this);
                break;
            case R.id.btn_scend_item: //拍照上传
                pickSource = "2";
                permissionHelper.request(PermissionHelper.REQUEST_CODE_CAMERA, this);
                break;
            // A slot that already holds a non-empty file opens the viewer; an empty slot remembers
            // which slot it is and opens the chooser. The same logic repeats for slots two and
            // three.
            case R.id.picture1_btn: {
                    try {
                        File file1 = new File(picturePath1);
                        // The size check treats a zero-length file, for example one left by a
                        // failed write, as an empty slot.
                        if (file1.exists() && StringUtils.getFileSize(new File(picturePath1)) > 0) {
                            //当图片已存在时，点击事件应该为查看图片
                            Intent intentPicture1 = new Intent(this, PhotoShowActivity.class);
                            Bundle bundle1 = new Bundle();
                            bundle1.putString("paths", StringUtils.buildPaths(picturePath1));
                            intentPicture1.putExtras(bundle1);
                            startActivity(intentPicture1);
                        } else {
                            // Must be set before showPickDialog, because openGallery and
                            // openCamera later use it to pick the request code and target file.
                            pendingPictureId = R.id.picture1_btn;
                            showPickDialog();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.picture2_btn: {
                    try {
                        File file2 = new File(picturePath2);
                        if (file2.exists() && StringUtils.getFileSize(new File(picturePath2)) > 0) {
                            //当图片已存在时，点击事件应该为查看图片
                            Intent intentPicture2 = new Intent(this, PhotoShowActivity.class);
                            Bundle bundle2 = new Bundle();
                            bundle2.putString("paths", StringUtils.buildPaths(picturePath2));
                            intentPicture2.putExtras(bundle2);
                            startActivity(intentPicture2);
                        } else {
                            pendingPictureId = R.id.picture2_btn;
                            showPickDialog();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.picture3_btn: {
                    try {
                        File file3 = new File(picturePath3);
                        if (file3.exists() && StringUtils.getFileSize(new File(picturePath3)) > 0) {
                            //当图片已存在时，点击事件应该为查看图片
                            Intent intentPicture3 = new Intent(this, PhotoShowActivity.class);
                            Bundle bundle3 = new Bundle();
                            bundle3.putString("paths", StringUtils.buildPaths(picturePath3));
                            intentPicture3.putExtras(bundle3);
                            startActivity(intentPicture3);
                        } else {
                            pendingPictureId = R.id.picture3_btn;
                            showPickDialog();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.picture1_btn: //删除图片
                File file1 = new File(picturePath1);
                try {
                    // Deletion is offered only for a slot that really holds a non-empty file;
                    // otherwise a toast reports there is no picture.
                    if (file1.exists() && StringUtils.getFileSize(new File(picturePath1)) > 0) {
                        showDeleteDialog("确认要删除此张图片？", file1, picture1Button, null);
                    } else {
                        showToast("无图片");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.picture2_btn: //删除图片
                File file2 = new File(picturePath2);
                try {
                    if (file2.exists() && StringUtils.getFileSize(new File(picturePath2)) > 0) {
                        showDeleteDialog("确认要删除此张图片？", file2, picture2Button, null);
                    } else {
                        showToast("无图片");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.picture3_btn: //删除图片
                File file3 = new File(picturePath3);
                try {
                    if (file3.exists() && StringUtils.getFileSize(new File(picturePath3)) > 0) {
                        showDeleteDialog("确认要删除此张图片？", file3, picture3Button, null);
                    } else {
                        showToast("无图片");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        // Returns true for every long press, which consumes it, so the ordinary click does not
        // also fire.
        return true;
    }

    private void showPickDialog() {
        // Opening a slot while the chooser is already showing does nothing, so only one chooser
        // exists at a time.
        if (pickDialog != null && pickDialog.isShowing()) {
            return;
        }
        // A new dialog is built for each opening; its buttons use the same ids as the layout's
        // chooser buttons and go to the same onClick cases.
        pickDialog = new CommonDialog(this, R.style.vaccine_price_dialog);
        pickDialog.setContentLayout(R.layout.pop_mian_binding);
        Button first_item = (Button) pickDialog.findViewById(R.id.btn_first_item);
        Button scend_item = (Button) pickDialog.findViewById(R.id.btn_scend_item);
        Button cancel_item = (Button) pickDialog.findViewById(R.id.main_choose_cancel);
        first_item.setText("手机相册");
        scend_item.setText("拍照上传");
        first_item.setOnClickListener(this);
        scend_item.setOnClickListener(this);
        cancel_item.setOnClickListener(this);
        pickDialog.show();
    }

    private void openGallery() {
        // The chooser is closed before the picker opens, so it is not left on screen when the user
        // comes back.
        if (pickDialog != null) {
            pickDialog.dismiss();
        }
        // Slot one maps to 1001, two to 1002, three to 1003; if pendingPictureId matches no slot,
        // -1 is passed on.
        int requestCode = -1;
        if (pendingPictureId == R.id.picture1_btn) {
            requestCode = REQUEST_PICTURE1;
        } else if (pendingPictureId == R.id.picture2_btn) {
            requestCode = REQUEST_PICTURE2;
        } else if (pendingPictureId == R.id.picture3_btn) {
            requestCode = REQUEST_PICTURE3;
        }
        ImagePicker.launchGalleryPicker(this, requestCode);
    }

    private void openCamera() {
        if (pickDialog != null) {
            pickDialog.dismiss();
        }
        // Camera codes are 1 to 3, and the photo is written straight to the slot's own path, so
        // onActivityResult reads that file instead of a returned Uri.
        int requestCode = -1;
        String cameraPicPath = null;
        if (pendingPictureId == R.id.picture1_btn) {
            requestCode = 1;
            cameraPicPath = picturePath1;
        } else if (pendingPictureId == R.id.picture2_btn) {
            requestCode = 2;
            cameraPicPath = picturePath2;
        } else if (pendingPictureId == R.id.picture3_btn) {
            requestCode = 3;
            cameraPicPath = picturePath3;
        }
        ImagePicker.launchCamera(this, new File(cameraPicPath), requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 1 to 3 are camera results and 1001 to 1003 gallery results; each maps to a slot's
        // path, view and position 0, 1 or 2.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // The bitmap is decoded before saveAndShowPicture runs, because that method
                    // deletes the file at this same path before writing the new JPEG.
                    Bitmap decodeSampledBitmapFromFile = decodeSampledBitmap(picturePath1, 360, 250);
                    saveAndShowPicture(picturePath1, decodeSampledBitmapFromFile, picture1Button, 0);
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    Bitmap decodeSampledBitmapFromFile = decodeSampledBitmap(picturePath2, 360, 250);
                    saveAndShowPicture(picturePath2, decodeSampledBitmapFromFile, picture2Button, 1);
                }
                break;
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    Bitmap decodeSampledBitmapFromFile = decodeSampledBitmap(picturePath3, 360, 250);
                    saveAndShowPicture(picturePath3, decodeSampledBitmapFromFile, picture3Button, 2);
                }
                break;
            case REQUEST_PICTURE1: {
                // A cancelled pick that returns no Intent stops here, so no check of resultCode is
                // needed for that case.
                if (data == null) {
                    return;
                }
                Uri uri = data.getData();
                // Turns the content Uri into a file path; if none can be found, the handler shows
                // a toast asking for a local picture and the slot is left unchanged.
                String realPath = UriUtils.getPath(this, uri);
                if (TextUtils.isEmpty(realPath)) {
                    messageHandler.sendEmptyMessage(-1);
                    return;
                }
                // The gallery file is read from its own location and then written as a new JPEG
                // into the slot's cache path, so the original is never changed.
                Bitmap decodeSampledBitmapFromFile1 = decodeSampledBitmap(realPath, 360, 250);
                saveAndShowPicture(picturePath1, decodeSampledBitmapFromFile1, picture1Button, 0);
                break;
            }
            case REQUEST_PICTURE2: {
                if (data == null) {
                    return;
                }
                Uri uri = data.getData();
                String realPath2 = UriUtils.getPath(this, uri);
                if (TextUtils.isEmpty(realPath2)) {
                    messageHandler.sendEmptyMessage(-1);
                    return;
                }
                Bitmap decodeSampledBitmapFromFile2 = decodeSampledBitmap(realPath2, 360, 250);
                saveAndShowPicture(picturePath2, decodeSampledBitmapFromFile2, picture2Button, 1);
                break;
            }

            case REQUEST_PICTURE3: {
                if (data == null) {
                    return;
                }
                Uri uri = data.getData();
                String realPath3 = UriUtils.getPath(this, uri);
                if (TextUtils.isEmpty(realPath3)) {
                    messageHandler.sendEmptyMessage(-1);
                    return;
                }
                Bitmap decodeSampledBitmapFromFile3 = decodeSampledBitmap(realPath3, 360, 250);
                saveAndShowPicture(picturePath3, decodeSampledBitmapFromFile3, picture3Button, 2);
                break;
            }
            default:
                break;
        }


    }

    /**
     * 展示图片，其次，保存新选择的图片进入指定的目录
     * 当选择的图片的大小在1M以上时，放弃展示，并且不保存
     *
     * @param path     文件存储地址
     * @param bitmap   图片
     * @param imageView 图片加载控件
     * @param position 图片来源位置，分别是 0、1、2
     */
    public void saveAndShowPicture(String path, Bitmap bitmap, ImageView imageView, int position) {
        //  旧文件存在，则删除
        File file = new File(path);
        // Any older picture for this slot is removed first, so a file that cannot be written
        // leaves the slot empty instead of showing a stale picture.
        if (file.exists()) {
            file.delete();
        }

        // 先计算图片大小，如果大于1M，则不进行展示
        double len = 0;
        try {
            // formatFileSize is called with 3 and the result is compared against 1, and a read
            // failure leaves len at 0, so the picture is still shown.
            len = StringUtils.formatFileSize(StringUtils.getFileSize(new File(path)), 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //本地图片
        if (len >= 1) {
            showToast("图片不超过1M");
            return;
        }

        // 图片确定显示，此时才将该位置图片设置为true
        showPicture(imageView, bitmap);
        // Marks the slot as filled only after the picture is on screen.
        pictureFlags.put(position, true);

        // 保存新图片
        try {
            // Saves the already scaled bitmap at JPEG quality 90; this written file is what the
            // upload later sends and what click and long press check.
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the width and height into options without allocating pixels,
        // so the sample size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // 计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        // The second decode uses the chosen inSampleSize and returns the scaled bitmap, or null if
        // the file cannot be decoded.
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap;
    }

    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // A picture that already fits within reqWidth by reqHeight keeps a sample size of 1.
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 一定都会大于等于目标的宽和高。
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        // With reqWidth 360 and reqHeight 250, a 1080 by 1920 picture gives a height ratio of
        // round(7.68) = 8 and a width ratio of round(3.0) = 3, so the smaller value 3 is returned.
        return inSampleSize;
    }

    @Override
    public void onGranted() {
        // Opens the picker that the chooser button stored in pickSource; any other value does
        // nothing.
        if (TextUtils.equals("1", pickSource)) {
            openGallery();
        } else if (TextUtils.equals("2", pickSource)) {
            openCamera();
        }
    }

    /**
     * A denied permission leaves pickSource and pendingPictureId as they were, and no picker
     * opens.
     */
    @Override
    public void onDenied() {
    }

    /**
     * 图片展示
     */
    private void showPicture(ImageView imageView, Bitmap bitmap) {
        // 无图片时显示默认图
        Bitmap icon = bitmap;
        // With no bitmap, the slot shows the default feedback image decoded from resources.
        if (bitmap == null) {
            icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_mine_feedback_default);
        }
        // The bitmap is wrapped in a drawable and handed to GlideImageService, with the same
        // default image used for both fallback drawables.
        new GlideImageService().loadImage(MineFeedbackActivity.this, imageView, new BitmapDrawable(icon), 8,
                R.drawable.ic_mine_feedback_default, R.drawable.ic_mine_feedback_default);
    }

    /**
     * Sends the feedback off the main thread; the loading dialog shown in onPreExecute is always
     * dismissed in onPostExecute, whatever the result.
     */
    private class FeedbackUploadTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MineFeedbackActivity.this.showLoadingDialog("上传中,请稍后...");
        }

        @Override
        protected String doInBackground(Void... arg0) {
            // Every text field, including the description, contact and chosen type, travels in
            // this header map; only pictures go as form parts.
            Map<String, String> headers = new HashMap<>();
            headers.put("os", "android");
            headers.put("version_name", "7.7.1");
            try {
                headers.put("requestId", StringUtils.createRequestId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            headers.put("device_id", SharedPrefsDbUtil.getInstance().getDeviceId());
            headers.put("city_code", SharedPrefsDbUtil.getInstance().getSelectedCityCode());
            // user_name is added only when logged in, but the next two lines read getUserInfo()
            // either way.
            if (AppDroid.getInstance().isLogin()) {
                headers.put("user_name", AppDroid.getInstance().getUserInfo().getName());
            }
            headers.put("login_password", AppDroid.getInstance().getUserInfo().getPassword());
            headers.put("login_type", AppDroid.getInstance().getUserInfo().getLogin_type());
            headers.put("content", content);
            headers.put("mobphone", contactPhone);
            headers.put("typeId", typeId);

            // Each slot whose file exists becomes one part named "photo_key", in slot order; an
            // empty slot is skipped, so one to three parts may be sent.
            List<FormPart> formParts = new ArrayList<>();
            File f1 = new File(picturePath1);
            if (f1.exists()) {
                formParts.add(new FormPart(f1.getName(), f1,
                        "photo_key", "text/plain"));
            }

            File f2 = new File(picturePath2);
            if (f2.exists()) {
                formParts.add(new FormPart(f2.getName(), f2,
                        "photo_key", "text/plain"));
            }

            File f3 = new File(picturePath3);
            if (f3.exists()) {
                formParts.add(new FormPart(f3.getName(), f3,
                        "photo_key", "text/plain"));
            }

            // Copies the list into an array for the varargs call of HttpUploader.upload.
            if (formParts.size() > 0) {
                FormPart[] array = new FormPart[formParts.size()];
                for (int i = 0; i < formParts.size(); i++) {
                    array[i] = formParts.get(i);
                }

                try {
                    return HttpUploader.upload(AppConfig.getFeedbackUrl(), headers, array);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // With no pictures, a single null part is passed through the varargs call
                    // instead of an empty array.
                    return HttpUploader.upload(AppConfig.getFeedbackUrl(), headers, (FormPart) null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Any exception in the upload ends here, so onPostExecute gets null and reports a
            // failure.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            MineFeedbackActivity.this.dismissLoadingDialog();
            // Network state is checked first; with no usable connection, a connection error is
            // shown whatever the result.
            ConnectivityManager cm = (ConnectivityManager) AppDroid.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isAvailable()) {
                MineFeedbackActivity.this.showToast("网络连接失败");
                return;
            }

            // An empty or null result skips parsing and shows the generic failure toast.
            if (!TextUtils.isEmpty(result)) {
                boolean isSuccess = false;
                String messageValue = "提交反馈失败";
                JSONObject object = null;
                try {
                    object = new JSONObject(result);

                    // Only the code "0" counts as success; any other code, including "1", leaves
                    // isSuccess false.
                    String code = object.optString("code");

                    if (!StringUtils.isEmpty(code) && "0".equals(code)) {
                        isSuccess = true;
                    } else if (!StringUtils.isEmpty(code)) {
                        if ("1".equals(code)) {
                        }
                    }

                    // If "message" is absent, optString gives an empty string, which replaces the
                    // default text; if parsing fails, the default failure text stays.
                    messageValue = object.optString("message");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // On success the screen closes, and the result toast below is still shown.
                if (isSuccess) {
                    // success
                    finish();
                }

                MineFeedbackActivity.this.showResultToast(messageValue, isSuccess);
            } else {
                MineFeedbackActivity.this.showToast("提交反馈失败");
            }
        }
    }

    private CommonDialog deleteDialog = null;

    private void showDeleteDialog(String title, final File file, final ImageView imageView, final ImageButton imageButton) {
        // Only one delete dialog can exist at a time; the dismiss listener below clears this field
        // so the next long press can open a new one.
        if (deleteDialog != null) {
            return;
        }

        deleteDialog = new CommonDialog(this, R.style.adult_dialog);
        deleteDialog.setContentLayout(R.layout.dialog_exit_layout);

        TextView tvTip = (TextView) deleteDialog.findViewById(R.id.tv_error_title);
        TextView tv_cancel = (TextView) deleteDialog.findViewById(R.id.tv_cancel);
        TextView tv_relogin = (TextView) deleteDialog.findViewById(R.id.tv_relogin);

        tvTip.setText(title);

        // 取消删除数据
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });

        // 删除数据
        tv_relogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows a loading dialog, then after 1000 ms on the main thread clears the slot to
                // the default image and deletes its file, which makes the slot count as empty
                // again.
                MineFeedbackActivity.this.showLoadingDialog("正在删除数据");

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MineFeedbackActivity.this.dismissLoadingDialog();
                        showPicture(imageView, null);
                        pictureFlags.put(0, false);
                        file.delete();
                        if (!pictureFlags.get(0)) {
                            if (imageButton != null) {
                                imageButton.setVisibility(View.GONE);
                            }
                        }
                    }
                }, 1000);

                // The dialog is dismissed at once, before the delayed deletion runs; the captured
                // file and view are still used a second later.
                deleteDialog.dismiss();
            }
        });

        // Clearing the field on every dismissal, whether by cancel or confirm, lets
        // showDeleteDialog open again.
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
        // After leaving the screen, image files in the per-user cache folder are removed, but only
        // those ending in .jpg, .jpeg or .png whose path contains "growth".
        super.onBackPressed();
        // 清理缓存目录中的图片文件
        File cacheFile = new File(cacheDir + StringUtils.getUserFolder());
        if (cacheFile.isDirectory()) {
            File[] finalFiles = cacheFile.listFiles();
            // listFiles can return null if the folder cannot be read, so that case is skipped.
            if (finalFiles != null) {
                for (File file : finalFiles) {
                    String item = file.getAbsolutePath();
                    if (item.endsWith(".jpg") || item.endsWith(".jpeg") || item.endsWith(".png")) {
                        if (item.contains("growth")) {
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }
                }
            }
        }
    }

    private void setupTypeTags(List<KdTypeInfo> typeList) {
        // The adapter is always replaced; with a non-empty list the first type is preselected, so
        // typeId is not empty and submit can pass the type check without a tap.
        typeTagAdapter = new TagFlowAdapter(MineFeedbackActivity.this, typeList);
        if (tagFlowLayout != null && typeList != null && typeList.size() > 0) {
            typeTagAdapter.setSelectedList(new int[]{0});
            typeId = typeList.get(0).getTypeId();
        }

        // This is called only after dispatchMessage has checked the list is non-empty.
        tagFlowLayout.setAdapter(typeTagAdapter);
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);

        switch (msg.what) {
            case 2562:
                // For what 2562, obj is read as the list of types and kept in typeList, which the
                // tag click listener indexes by position.
                typeList = (List<KdTypeInfo>) msg.obj;
                // An empty or missing list shows an error tip and leaves the tags unset, so typeId
                // stays empty and submit asks for a type.
                if (typeList == null || typeList.size() == 0) {
                    showErrorTip("暂无数据");
                    return;
                } else {
                    closeLoadingView();
                }
                setupTypeTags(typeList);
                break;
            case 2563:
                // For what 2563, obj is shown as the error text when present, else a generic
                // failure message.
                showErrorTip(msg.obj != null ? (String) msg.obj : "数据获取失败");
                break;
        }
    }
}
