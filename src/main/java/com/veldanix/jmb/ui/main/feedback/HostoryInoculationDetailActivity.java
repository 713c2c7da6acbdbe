/*
 * Shows one abnormal-reaction record, chosen by the "abnormal_id" intent extra, as a list whose
 * header holds the vaccine details and up to three images, and whose rows are the chat messages
 * between user and doctor. The flow is: initView creates the AppointMentLogic, initData asks it
 * for the record, and the result comes back as a handler message in dispatchMessage, which fills
 * the header and sets the shared chatContents list. A user reply goes through UploadTask as text
 * (type "0") or as the image stored at photoPath (type "1"). The image comes from the gallery
 * (request 1000) or the camera (request 1001), started either at once from the inline bottom panel
 * or, from the dialog, after PermissionHelper calls onGranted. After a successful upload the new
 * message is added to chatContents locally. ReplyAdapter draws the rows and downloads GIF messages
 * into gifDir with GifLoadTask.
 */
package com.veldanix.jmb.ui.main.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.asyncquery.AsyncTaskX;
import com.veldanix.jmb.framework.asyncquery.HttpConnectionFactory;
import com.veldanix.jmb.framework.permissions.PermissionHelper;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.widget.CommonDialog;
import com.veldanix.jmb.framework.upload.FormPart;
import com.veldanix.jmb.framework.upload.HttpUploader;
import com.veldanix.jmb.logic.appointment.logic.AppointMentLogic;
import com.veldanix.jmb.logic.appointment.model.AbnormalInfo;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.FileUtils;
import com.veldanix.jmb.utils.ImagePicker;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.utils.UriUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;
import org.json.JSONObject;

public class HostoryInoculationDetailActivity extends BasicActivity implements PermissionHelper.PermissionCallback {
    private final String TAG = "HostoryInoculationDetailActivity";
    /**
     * Inflated once and added to the ListView as a header, so the record details scroll together
     * with the chat rows.
     */
    private View headerView;
    private ListView replyList;
    private TextView vaccineNameText;
    private TextView vaccineCountText;
    private TextView vaccineTimeText;
    private TextView findTimeText;
    private TextView summaryText;
    private LinearLayout picLayout;
    private LinearLayout infoLayout;
    private LinearLayout doctorStatusLayout;
    private TextView doctorStatusText;
    private ImageView img1;
    private ImageView img2;
    private ImageView img3;
    private TextView statusText;//医生回复的提示信息
    private Button sendButton;
    private EditText replyInput;
    private ImageButton takePicButton;
    private ReplyAdapter adapter;
    private AbnormalInfo abnormalInfo;//详情数据
    /**
     * Shared loader singleton, used both for the header thumbnails and for non-GIF chat images.
     * Every call passes displayOptions.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built in initData, and stays null until then. Header images, chat images and every reply row
     * read it.
     */
    private DisplayImageOptions displayOptions;
    /**
     * Backing list for ReplyAdapter. It is replaced by the server list when a detail with
     * reply_type "1" arrives, and appended to locally after each successful upload. While it is
     * null the adapter reports zero rows.
     */
    private List<AbnormalInfo.ChatContent> chatContents;
    private LinearLayout replyLayout;//回复内容布局
    /**
     * Read from the intent in initData. The same value is sent to the detail query, to the retry
     * on loading_view, and in every upload form as "abnormal_id".
     */
    private String abnormalId;
    private AppointMentLogic logic;
    /**
     * Dimming overlay behind the inline bottom panel. togglePickPanel uses its visibility as the
     * open or closed state of the panel.
     */
    private View bgView;
    private RelativeLayout bottomLayout;
    private Button firstButton, secondButton, cancelButton;
    private String storageDir = FileUtils.getExternalDir().getAbsolutePath() + "/";
    private String photoPath = storageDir + StringUtils.getDirName()+"/fimg1" + System.currentTimeMillis() + ".jpg";
    /**
     * Holds "1" for gallery or "2" for camera. It is set just before the permission request and
     * read later in onGranted to decide which picker to start.
     */
    private String pickType;
    private final String[] pickOptions = new String[]{"相册", "相机"};
    private PermissionHelper permissionRequester;
    private CommonDialog chooseDialog;
    /**
     * Stops repeated touches on the overlay from starting several close animations at once. It is
     * set in the touch listener and cleared only when the close animation ends.
     */
    private boolean isClosing = false;

    @Override
    protected void initView() {
        // The logic object reports its results through this activity's handler, and they arrive in
        // dispatchMessage. initData calls logic.queryAbnormalRecord, so this must run before
        // initData or that call fails on a null field.
        logic = new AppointMentLogic();
        logic.init(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hostory_inocu_detail_layout);
        // The views must be looked up before initData attaches the header and adapter to
        // replyList. The listeners are bound last, once every view field is set.
        initViews();
        initData();
        bindListeners();
    }

    private void initViews() {
        replyList = (ListView) findViewById(R.id.lv_reply_list);

        // The header views are looked up through headerView, not through the activity, because
        // this layout is not part of the content view until the ListView shows it.
        headerView = LayoutInflater.from(this).inflate(R.layout.replay_list_head_view, null);
        vaccineNameText = (TextView) headerView.findViewById(R.id.tv_vaccine_name);
        vaccineCountText = (TextView) headerView.findViewById(R.id.tv_vaccine_count);
        vaccineTimeText = (TextView) headerView.findViewById(R.id.tv_vaccine_time);
        findTimeText = (TextView) headerView.findViewById(R.id.tv_find_time);
        summaryText = (TextView) headerView.findViewById(R.id.tv_zz);
        picLayout = (LinearLayout) headerView.findViewById(R.id.ll_pic_view);
        infoLayout = (LinearLayout) headerView.findViewById(R.id.relay_info_view);
        doctorStatusLayout = (LinearLayout) headerView.findViewById(R.id.ll_doctor_replay_status);
        doctorStatusText = (TextView) headerView.findViewById(R.id.tv_doctor_replay_status);

        img1 = (ImageView) headerView.findViewById(R.id.img1);
        img2 = (ImageView) headerView.findViewById(R.id.img2);
        img3 = (ImageView) headerView.findViewById(R.id.img3);
        statusText = (TextView) headerView.findViewById(R.id.tv_status);

        // The reply bar and the camera button belong to the activity layout, below the list.
        // dispatchMessage shows or hides replyLayout depending on the reply state.
        sendButton = (Button) findViewById(R.id.fb_send);
        replyLayout = (LinearLayout) findViewById(R.id.ll_replay_view);

        takePicButton = (ImageButton) findViewById(R.id.img_btn_take_pic);
        replyInput = (EditText) findViewById(R.id.fb_reply_content);

        // This is an inline sliding panel with its own buttons. It is separate from chooseDialog,
        // even though the buttons share the same ids and labels.
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom_view);
        firstButton = (Button) findViewById(R.id.btn_first_item);
        secondButton = (Button) findViewById(R.id.btn_scend_item);
        cancelButton = (Button) findViewById(R.id.main_choose_cancel);
        bgView = findViewById(R.id.bg_view);
    }

    private void bindListeners() {
        img1.setOnClickListener(this);
        img2.setOnClickListener(this);
        img3.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        takePicButton.setOnClickListener(this);
        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Returning true consumes every touch on the overlay, so taps never reach the views behind
        // it. Only the first touch while the overlay is visible starts the close.
        bgView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (isClosing == false && bgView.getVisibility() == View.VISIBLE) {
                    isClosing = true;
                    togglePickPanel();
                }
                return true;
            }
        });
    }

    private void initData() {
        permissionRequester = new PermissionHelper(HostoryInoculationDetailActivity.this);
        setTitleBar(true, "异常反应处理", false);
        // Images are cached in memory and on disk, scaled EXACTLY, decoded as ARGB_8888, and faded
        // in over 300 ms.
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new FadeInBitmapDisplayer(300)).build();


        abnormalId = getIntent().getStringExtra("abnormal_id");
        adapter = new ReplyAdapter();
        // The header is added before setAdapter because older ListView versions refuse a header
        // added after the adapter. Passing false makes the header non-selectable.
        replyList.addHeaderView(headerView, null, false);
        replyList.setAdapter(adapter);

        // The request runs asynchronously. Nothing is drawn until message 2140 or 2141 reaches
        // dispatchMessage.
        logic.queryAbnormalRecord(abnormalId);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // These three cases come from the inline bottom panel. Each one closes the panel
            // first, and the two pick buttons then start the picker directly, without a permission
            // request.
            case R.id.main_choose_cancel:
                togglePickPanel();
                break;
            case R.id.btn_first_item:
                togglePickPanel();
                // Request codes 1000 (gallery) and 1001 (camera) must match the cases in
                // onActivityResult, or the result is ignored.
                ImagePicker.launchGalleryPicker(HostoryInoculationDetailActivity.this, 1000);
                break;
            case R.id.btn_scend_item:
                togglePickPanel();
                // The camera is told to write straight into photoPath. onActivityResult then
                // re-reads that same path.
                ImagePicker.launchCamera(HostoryInoculationDetailActivity.this, new File(photoPath), 1001);

                break;
            case R.id.img_btn_take_pic:
                // The camera button opens chooseDialog, not the inline panel. Its buttons go
                // through clickListener and the permission request.
                showPickDialog();
                break;

            case R.id.loading_view:
                // A click on the loading view repeats the detail query, which serves as a retry
                // after a failed load.
                logic.queryAbnormalRecord(abnormalId);

                break;
            case R.id.fb_send:
                // The text is trimmed, so input made only of whitespace counts as empty and is
                // refused with a toast.
                String contentStr = replyInput.getText().toString().trim();
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (im != null) {
                    // The keyboard is hidden before the upload starts, whether or not the text is
                    // then sent.
                    im.hideSoftInputFromWindow(replyInput.getWindowToken(), 0);
                }
                if (!StringUtils.isEmpty(contentStr)) {
                    UploadTask task = new UploadTask();
                    // The parameters are the type ("0" for text) and the content. onPostExecute
                    // builds the shown message from replyInput again, not from this string.
                    task.execute("0", contentStr);
                } else {
                    showToast("发送内容不能为空");
                }
                break;
            case R.id.img1:
                // abnormalInfo is read here without a null check, so this relies on the detail
                // having loaded. img1 opens only the first image, and only when the list is
                // non-empty.
                List<String> pathList = abnormalInfo.getImages();
                if (pathList == null || pathList.size() == 0) {
                    return;
                }
                Intent intent1 = new Intent();
                intent1.setClass(this, PhotoShowActivity.class);
                Bundle bundle1 = new Bundle();
                // PhotoShowActivity receives a single URL under the key "paths".
                bundle1.putString("paths", abnormalInfo.getImages().get(0));
                intent1.putExtras(bundle1);
                startActivity(intent1);
                break;
            case R.id.img2:
                pathList = abnormalInfo.getImages();
                // img2 opens something only when at least two images exist, and img3 below needs
                // at least three.
                if (pathList != null && pathList.size() > 1) {
                    Intent intent2 = new Intent();
                    intent2.setClass(this, PhotoShowActivity.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("paths", abnormalInfo.getImages().get(1));
                    intent2.putExtras(bundle2);
                    startActivity(intent2);
                }
                break;
            case R.id.img3:
                pathList = abnormalInfo.getImages();
                if (pathList != null && pathList.size() > 2) {
                    Intent intent3 = new Intent();
                    intent3.setClass(this, PhotoShowActivity.class);
                    Bundle bundle3 = new Bundle();
                    bundle3.putString("paths", abnormalInfo.getImages().get(2));
                    intent3.putExtras(bundle3);
                    startActivity(intent3);
                }
                break;
        }

    }

    private void requestPermission(int permissionCode) {
        // The answer comes back on this activity through onGranted or onDenied, because it
        // implements PermissionHelper.PermissionCallback.
        permissionRequester.request(permissionCode, HostoryInoculationDetailActivity.this);
    }


    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {
            case 2140://问题详情ok
                // The handler passes the parsed record in msg.obj. A null record leads to the "no
                // data" tip rather than a half-filled header.
                abnormalInfo = (AbnormalInfo) msg.obj;
                if (abnormalInfo != null) {
                    closeLoadingView();
                    vaccineNameText.setText(abnormalInfo.getVaccine_name());
                    vaccineTimeText.setText(abnormalInfo.getJz_date());
                    findTimeText.setText(abnormalInfo.getFind_date());

                    // The summary chains up to three optional parts, each after the first joined
                    // by "；", and ends with "。". For example, an empty site, reaction "X" and
                    // other reaction "Y" give "综合反应X；其他症状Y。".
                    String zz = null;
                    if (!StringUtils.isEmpty(abnormalInfo.getJz_site())) {
                        zz = "接种部位" + abnormalInfo.getJz_site();
                    }
                    if (!StringUtils.isEmpty(zz) && !StringUtils.isEmpty(abnormalInfo.getJz_reaction())) {
                        zz = zz + "；综合反应" + abnormalInfo.getJz_reaction();
                    } else if (!StringUtils.isEmpty(abnormalInfo.getJz_reaction())) {
                        zz = "综合反应" + abnormalInfo.getJz_reaction();
                    }
                    if (!StringUtils.isEmpty(zz) && !StringUtils.isEmpty(abnormalInfo.getOther_reaction())) {
                        zz = zz + "；其他症状" + abnormalInfo.getOther_reaction();
                    } else if (!StringUtils.isEmpty(abnormalInfo.getOther_reaction())) {
                        zz = "其他症状" + abnormalInfo.getOther_reaction();
                    }
                    // When all three parts are empty, the summary is cleared instead of showing a
                    // lone "。".
                    if (!TextUtils.isEmpty(zz)) {
                        summaryText.setText(zz + "。");
                    } else {
                        summaryText.setText("");
                    }

                    List<String> pathList = abnormalInfo.getImages();
                    // An empty or null image list hides the picture row. Only the sizes one, two
                    // and three are handled, and unused slots are made INVISIBLE so the filled
                    // ones keep their positions.
                    if (pathList != null && pathList.size() != 0) {
                        picLayout.setVisibility(View.VISIBLE);
                        if (pathList.size() == 1) {//一张图片
                            imageLoader.displayImage(pathList.get(0), img1, displayOptions);
                            img2.setVisibility(View.INVISIBLE);
                            img3.setVisibility(View.INVISIBLE);
                        } else if (pathList.size() == 2) {//两张图片
                            imageLoader.displayImage(pathList.get(0), img1, displayOptions);
                            imageLoader.displayImage(pathList.get(1), img2, displayOptions);
                            img3.setVisibility(View.INVISIBLE);
                        } else if (pathList.size() == 3) {//三张图片
                            imageLoader.displayImage(pathList.get(0), img1, displayOptions);
                            imageLoader.displayImage(pathList.get(1), img2, displayOptions);
                            imageLoader.displayImage(pathList.get(2), img3, displayOptions);
                        }
                    } else {
                        picLayout.setVisibility(View.GONE);
                    }

                    // In this branch and in the final else, the card background is on infoLayout
                    // and the list has none. The chat branch moves the background to replyList so
                    // the header and rows look like one panel.
                    if ("0".equals(abnormalInfo.getReply_type())) {//医生已经与您电话联系，不能回复
                        statusText.setText("医生已与您电话联系！");
                        statusText.setTextColor(Color.parseColor("#FE8100"));
                        statusText.setVisibility(View.VISIBLE);
                        replyLayout.setVisibility(View.GONE);
                        doctorStatusLayout.setVisibility(View.GONE);
                        doctorStatusText.setVisibility(View.GONE);

                        infoLayout.setBackground(getResources().getDrawable(R.drawable.bg_common_dialog));
                        replyList.setBackground(null);
                    } else if ("1".equals(abnormalInfo.getReply_type())) {
                        // Only this branch fills chatContents, so the chat rows appear only when
                        // reply_type is "1".
                        chatContents = abnormalInfo.getChatContentList();
                        statusText.setVisibility(View.GONE);
                        infoLayout.setBackground(null);
                        replyList.setBackground(getResources().getDrawable(R.drawable.bg_common_top_dialog));

                        // With reply_flag "1" the doctor status text is shown and the reply bar is
                        // hidden. Any other value shows the reply bar so the user can answer.
                        if ("1".equals(abnormalInfo.getReply_flag())) {
                            doctorStatusLayout.setVisibility(View.VISIBLE);
                            doctorStatusText.setVisibility(View.VISIBLE);
                            replyLayout.setVisibility(View.GONE);
                        } else {
                            doctorStatusLayout.setVisibility(View.VISIBLE);
                            doctorStatusText.setVisibility(View.GONE);
                            replyLayout.setVisibility(View.VISIBLE);
                        }
                        // This refresh is needed because chatContents was swapped for a new list,
                        // which the adapter only reads on demand.
                        adapter.notifyDataSetChanged();
                    } else {//请等待医生回复
                        statusText.setText("请等待医生回复！");
                        statusText.setTextColor(Color.parseColor("#FE8100"));
                        infoLayout.setBackground(getResources().getDrawable(R.drawable.bg_common_dialog));
                        replyList.setBackground(null);
                        statusText.setVisibility(View.VISIBLE);
                        replyLayout.setVisibility(View.GONE);
                        doctorStatusLayout.setVisibility(View.GONE);
                        doctorStatusText.setVisibility(View.GONE);
                    }

                } else {
                    showErrorTip("暂无数据");
                }

                break;
            case 2141:
                // A failed load shows the error tip. The user can then retry through loading_view.
                showErrorTip("获取数据失败！");
                break;

            case 2145:
                // The server message is shown when msg.obj is present, otherwise a fixed failure
                // text.
                showToast(msg.obj != null ? msg.obj.toString() : "提交问题失败");
                break;
        }
    }

    @Override
    public void onGranted() {
        // Starts the picker that clickListener recorded in pickType. If pickType is unset, nothing
        // happens.
        if (TextUtils.equals("1", pickType)) {
            pickFromAlbum();
        } else if (TextUtils.equals("2", pickType)) {
            takePhoto();
        }
    }

    @Override
    public void onDenied() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.isForeground = true;
        super.onActivityResult(requestCode, resultCode, data);
        String path = null;
        Bitmap bitmap = null;
        switch (requestCode) {
            case 1001:
                if (resultCode == Activity.RESULT_OK) {
                    // The camera has already written the full-size photo to photoPath. It is
                    // decoded at a reduced size and written back over itself, then uploaded as
                    // type "1" with no text.
                    bitmap = decodeSampledBitmap(photoPath, 380, 480);

                    saveBitmap(photoPath, bitmap);
                    UploadTask task = new UploadTask();
                    task.execute("1", null);
                }
                break;
            case 1000:
                // data is null when the gallery was cancelled. There is nothing to do in that
                // case.
                if (data == null) {
                    return;
                }
                // The Uri is resolved to a file path. An empty result means it could not be mapped
                // to a local file, and the user is asked to choose a local image.
                path = UriUtils.getPath(HostoryInoculationDetailActivity.this, data.getData());
                if (TextUtils.isEmpty(path)) {
                    showToast("选取的图片数据有误，建议请选择本地图片");

                    return;
                } else {
                    bitmap = decodeSampledBitmap(path, 380, 480);
                    // The chosen gallery image is re-encoded into photoPath, so UploadTask always
                    // reads the same path whatever the source of the image.
                    saveBitmap(photoPath, bitmap);
                    UploadTask task = new UploadTask();
                    task.execute("1", null);
                }
                break;
        }
    }

    public void saveBitmap(String photoPath, Bitmap bm) {
        // Any existing file is removed, then the bitmap is written as JPEG at quality 90. Errors
        // are only printed; if no file is left, UploadTask sends the form without a photo part.
        File f = new File(photoPath);
        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes in two passes: first only the dimensions, to work out a sample size, then the real
     * decode at that reduced size. BitmapFactory returns null when the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmap(String pathName, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile reads only the header and fills outWidth and
        // outHeight, so no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, options);
    }

    /**
     * Returns 1 when the image already fits inside reqWidth by reqHeight. Otherwise it returns the
     * smaller of the two rounded ratios.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // The smaller ratio keeps both sides at or above roughly the requested size. For a
            // 3000x4000 image at 380x480, the height ratio is round(8.33)=8 and the width ratio is
            // round(7.89)=8, so 8. For 1000x700 the ratios are 1 and 3, so 1.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    private void showPickDialog() {
        // A dialog that is already showing is reused, so repeated taps do not stack dialogs.
        // Otherwise a new one is built each time.
        if (chooseDialog != null && chooseDialog.isShowing()) {
            return;
        }
        chooseDialog = new CommonDialog(this, R.style.vaccine_price_dialog);
        chooseDialog.setContentLayout(R.layout.pop_mian_binding);
        // These buttons are looked up in the dialog's own layout. They share ids with the inline
        // panel but go to clickListener instead of the activity's onClick.
        Button firstBtn = (Button) chooseDialog.findViewById(R.id.btn_first_item);
        Button scendBtn = (Button) chooseDialog.findViewById(R.id.btn_scend_item);
        Button cancelBtn = (Button) chooseDialog.findViewById(R.id.main_choose_cancel);

        firstBtn.setText("手机相册");
        scendBtn.setText("拍照上传");

        firstBtn.setOnClickListener(clickListener);
        scendBtn.setOnClickListener(clickListener);
        cancelBtn.setOnClickListener(clickListener);

        chooseDialog.show();
    }

    private void pickFromAlbum() {
        // The dialog is dismissed before the picker starts, so it is gone when the activity comes
        // back.
        if (chooseDialog != null) {
            chooseDialog.dismiss();
        }
        // Uses the same request code as the inline panel, so onActivityResult handles both routes
        // alike.
        ImagePicker.launchGalleryPicker(HostoryInoculationDetailActivity.this, 1000);
    }

    private void takePhoto() {
        if (chooseDialog != null) {
            chooseDialog.dismiss();
        }
        // The camera writes to the current photoPath, which only changes after a successful image
        // upload.
        ImagePicker.launchCamera(HostoryInoculationDetailActivity.this, new File(photoPath), 1001);
    }

    /**
     * Handles the dialog buttons. A pick records the choice in pickType and asks for a permission
     * (code 3 for the gallery, 1 for the camera); the picker itself starts later, in onGranted.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.main_choose_cancel:
                    if (chooseDialog != null) {
                        chooseDialog.dismiss();
                    }
                    break;
                case R.id.btn_first_item:
                    pickType = "1";
                    requestPermission(3);
                    break;

                case R.id.btn_scend_item:
                    pickType = "2";
                    requestPermission(1);
                    break;
            }
        }
    };

    /**
     * Opens or closes the inline panel depending on bgView's visibility. The labels are reset on
     * every call so both buttons always read the same.
     */
    public void togglePickPanel() {
        firstButton.setText("手机相册");
        secondButton.setText("拍照上传");
        if (bgView.getVisibility() == View.GONE) {
            // When opening, the views become visible first so that the slide-in animation can be
            // seen.
            bottomLayout.setVisibility(View.VISIBLE);
            bgView.setVisibility(View.VISIBLE);
            Animation bottomIn = AnimationUtils.loadAnimation(this,R.anim.bottom_in);
            bottomLayout.startAnimation(bottomIn);
            setStatusBarColor(getResources().getColor(R.color.translucence));
        } else {
            Animation bottomOut = AnimationUtils.loadAnimation(this,R.anim.bottom_out);
            // When closing, the views are hidden only in onAnimationEnd; hiding them earlier would
            // cut off the slide-out. The status bar colour is restored at the same moment.
            bottomOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    bottomLayout.setVisibility(View.GONE);
                    bgView.setVisibility(View.GONE);
                    setStatusBarColor(getResources().getColor(R.color.blue));
                    // Clearing the flag here lets the overlay accept a close touch again once the
                    // panel is fully closed.
                    isClosing = false;
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            bottomLayout.startAnimation(bottomOut);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Sends one reply to SAVE_USER_QUESTION_URL. The parameters are the type and the text, and the
     * result is the response body followed by "@" and the type, or null when the upload throws.
     */
    private class UploadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The progress dialog is always dismissed in onPostExecute, whatever the result.
            showProgressDialog("上传中,请稍后...");
        }

        @Override
        protected String doInBackground(String... param) {
            String type = param[0];//文字类型or图片类型
            String content = param[1];//若是文字是文字内容，图片则为null
            // Form fields sent with every reply, for text and image alike.
            Map<String, String> props = new HashMap<>();
            props.put("os", "android");
            props.put("version_name", "7.7.1");
            try {
                props.put("requestId", StringUtils.getRequestId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            props.put("device_id", SharedPrefsDbUtil.getInstance().getDeviceId());
            props.put("city_code", SharedPrefsDbUtil.getInstance().getSelectedCityCode());
            props.put("login_password", AppDroid.getInstance().getUserInfo().getPassword());
            props.put("login_type", AppDroid.getInstance().getUserInfo().getLogin_type());
            // user_name is added only for a logged-in user.
            if (AppDroid.getInstance().isLoggedIn()) {
                props.put("user_name", AppDroid.getInstance().getUserInfo().getName());
            }
            props.put("abnormal_id", abnormalId);
            props.put("type", type);
            // Text replies carry "content". Image uploads pass null, so no content field is sent
            // for them.
            if (!TextUtils.isEmpty(content)) {
                props.put("content", content);
            }

            List<FormPart> formParts = new ArrayList<>();
            File file = new File(photoPath);
            // A photo part is attached only for type "1", and only if photoPath exists. A file
            // left over from an earlier pick is never attached to a text reply.
            if ("1".equals(type) && file.exists()) {
                FormPart formPart = new FormPart(file.getName(), file, "photo_key", "text/plain");
                formParts.add(formPart);
            }
            if (formParts.size() > 0) {
                // The list is copied into an array because upload takes FormPart varargs.
                FormPart[] params = new FormPart[formParts.size()];
                for (int i = 0; i < formParts.size(); i++) {
                    params[i] = formParts.get(i);
                }
                try {
                    String imgBack = HttpUploader.upload(AppConfig.SAVE_USER_QUESTION_URL, props, params);
                    // The type is appended after "@" so that onPostExecute, which gets only this
                    // string, knows which kind of message to add to the chat.
                    return imgBack + "@" + type;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // The cast selects the FormPart varargs form. Java then passes a one-element
                    // array that holds null.
                    String textBack = HttpUploader.upload(AppConfig.SAVE_USER_QUESTION_URL, props, (FormPart) null);
                    return textBack + "@" + type;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A null result means the upload threw. onPostExecute then shows "上传失败", unless the
            // network is reported as unavailable.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            // Connectivity is checked after the request. When no network is active, only the
            // network toast appears and the result is ignored.
            ConnectivityManager connectivityManager = (ConnectivityManager) AppDroid.getInstance()
                    .getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
                showToast("网络连接失败");
            } else {
                if (!TextUtils.isEmpty(result)) {
                    boolean success = false;
                    // The part before the first "@" is parsed as JSON, and the part after it is
                    // the type that doInBackground appended.
                    String content = result.split("@")[0];
                    String type = result.split("@")[1];
                    String message = null;
                    try {
                        JSONObject jsObj = new JSONObject(content);
                        // Only a code equal to "0" counts as success. A missing or empty code
                        // leaves success false.
                        String codeStr = jsObj.optString("code");
                        if (!StringUtils.isEmpty(codeStr)) {
                            success = "0".equals(codeStr);
                        }
                        message = jsObj.optString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (success) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                        // ChatContent is an inner class of AbnormalInfo, so an AbnormalInfo
                        // instance is needed to create one.
                        AbnormalInfo.ChatContent contentObj = new AbnormalInfo().new ChatContent();
                        if ("0".equals(type)) {
                            // The text is read again from the input field and the field is then
                            // cleared. The row shows whatever the field holds when the upload
                            // ends.
                            String content1 = replyInput.getText().toString().trim();
                            String dateStr = sdf.format(new Date());

                            contentObj.setSend_content(content1);
                            contentObj.setSend_time(dateStr);
                            contentObj.setSend_type("0");
                            // send_user "0" and send_type "0" send this row down the adapter's
                            // user-text branch.
                            contentObj.setSend_user("0");
                            if (chatContents == null) {
                                chatContents = new ArrayList<>();
                            }
                            chatContents.add(contentObj);
                            replyInput.setText("");

                        } else if ("1".equals(type)) {
                            String photoPath1 = "file://" + photoPath;
                            String dateStr = sdf.format(new Date());

                            contentObj.setSend_content(photoPath1);
                            contentObj.setSend_time(dateStr);
                            contentObj.setSend_type("1");
                            contentObj.setSend_user("0");
                            if (chatContents == null) {
                                chatContents = new ArrayList<>();
                            }
                            chatContents.add(contentObj);
                            // A fresh name makes the next capture write a new file, so the image
                            // shown in this row is not overwritten.
                            photoPath = storageDir +StringUtils.getDirName()+"/fimg1" + System.currentTimeMillis() + ".jpg";
                        }
                        // The refresh draws the row that was just added, because the adapter reads
                        // chatContents directly.
                        adapter.notifyDataSetChanged();
                    } else {
                        // The server message is shown. It is null if the response could not be
                        // parsed as JSON.
                        showToast(message);
                    }
                } else {
                    showToast("上传失败");
                }
            }

        }

    }

    /**
     * Builds the chat rows from chatContents. The ListView header is outside this adapter's
     * positions.
     */
    private class ReplyAdapter extends BaseAdapter {
        /**
         * Folder where downloaded GIFs are cached. It moves to the app's internal files folder
         * when external storage is not mounted.
         */
        private String gifDir;
        /**
         * Maps each GifView to the URL whose download is still pending for it. Rebinding a
         * recycled row to the same URL therefore does not start a second download; onPostExecute
         * removes the entry.
         */
        private Map<View, String> gifTargets = new HashMap<>();

        public ReplyAdapter() {
            gifDir = FileUtils.getExternalDir().getAbsolutePath() + "/jmb/gif/";
            gifTargets.clear();
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                gifDir = getApplicationContext().getFilesDir().getAbsolutePath() + "/doctor/gif/";
            }
        }

        @Override
        public int getCount() {
            // A null list counts as no rows. This also keeps getChatContent from being called
            // before any data has loaded.
            if (chatContents != null) {
                return chatContents.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return getChatContent(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public AbnormalInfo.ChatContent getChatContent(int position) {
            return chatContents.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ReplyViewHolder holder;
            View view = null;
            // Standard view-holder reuse. A new row is inflated only when the ListView has no
            // recycled view to offer.
            if (convertView == null) {
                view = LayoutInflater.from(HostoryInoculationDetailActivity.this).inflate(R.layout.fb_list_item, null);
                holder = new ReplyViewHolder();
                holder.dateText = (TextView) view.findViewById(R.id.fb_reply_date);
                holder.doctorText = (TextView) view.findViewById(R.id.fb_reply_content_doctor);
                holder.userText = (TextView) view.findViewById(R.id.fb_reply_content_user);
                holder.doctorReplyLayout = view.findViewById(R.id.doctor_reply_lay);
                holder.userReplyLayout = view.findViewById(R.id.user_reply_lay);
                holder.doctorImageLayout = (RelativeLayout) view.findViewById(R.id.rl_reply_doctor);
                holder.doctorImage = (ImageView) view.findViewById(R.id.img_reply_doctor);
                holder.userImageLayout = (RelativeLayout) view.findViewById(R.id.rl_reply_user);
                holder.userImage = (ImageView) view.findViewById(R.id.img_reply_user);
                holder.doctorGif = (GifView) view.findViewById(R.id.gif_view_doctor);
                holder.userGif = (GifView) view.findViewById(R.id.gif_view_user);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ReplyViewHolder) view.getTag();
            }
            AbnormalInfo.ChatContent chatContent = getChatContent(position);
            // Every row layout holds both a user half and a doctor half, and send_user decides
            // which one is visible. Inside each half, send_type "0" is text and "1" is an image.
            if ("0".equals(chatContent.getSend_user())) {//用户
                holder.userReplyLayout.setVisibility(View.VISIBLE);
                holder.doctorReplyLayout.setVisibility(View.GONE);

                if ("0".equals(chatContent.getSend_type())) {
                    holder.userImageLayout.setVisibility(View.GONE);
                    holder.userText.setVisibility(View.VISIBLE);
                    holder.userText.setText(chatContent.getSend_content());
                } else if ("1".equals(chatContent.getSend_type())) {
                    holder.userImageLayout.setVisibility(View.VISIBLE);
                    holder.userText.setVisibility(View.GONE);

                    String gifUrl = chatContent.getSend_content();
                    if (!TextUtils.isEmpty(gifUrl)) {
                        String extension = gifUrl.substring(gifUrl.lastIndexOf(".") + 1);
                        if ("gif".equalsIgnoreCase(extension)) {
                            holder.userGif.setVisibility(View.VISIBLE);
                            holder.userImage.setVisibility(View.GONE);
                            String fileName = gifUrl.substring(gifUrl.lastIndexOf("/") + 1);
                            File savedFile = new File(gifDir + fileName);
                            if (!savedFile.exists()) {
                                // A download starts only if this view is not already waiting for
                                // this URL. This avoids duplicate tasks each time the row is
                                // rebound during scrolling.
                                if (!gifUrl.equals(gifTargets.get(holder.userGif))) {
                                    gifTargets.put(holder.userGif, gifUrl);
                                    GifLoadTask task = new GifLoadTask(holder.userGif);
                                    // The tasks run on the platform AsyncTask thread pool, so
                                    // several GIFs can download at the same time.
                                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, gifUrl);
                                }
                            } else {
                                holder.userGif.setMovieResourcePath(gifDir + fileName);
                            }
                            // The URL is stored in the view's tag. The click listeners below read
                            // it to open the full image.
                            holder.userGif.setTag(chatContent.getSend_content());
                        } else {
                            holder.userGif.setVisibility(View.GONE);
                            holder.userImage.setVisibility(View.VISIBLE);
                            imageLoader.displayImage(chatContent.getSend_content(), holder.userImage, displayOptions);
                            holder.userImage.setTag(chatContent.getSend_content());
                        }
                    }
                }
            } else if ("1".equals(chatContent.getSend_user())) {//医
                holder.userReplyLayout.setVisibility(View.GONE);
                holder.doctorReplyLayout.setVisibility(View.VISIBLE);

                if ("0".equals(chatContent.getSend_type())) {
                    holder.doctorImageLayout.setVisibility(View.GONE);
                    holder.doctorText.setVisibility(View.VISIBLE);
                    holder.doctorText.setText(chatContent.getSend_content());
                } else if ("1".equals(chatContent.getSend_type())) {
                    holder.doctorImageLayout.setVisibility(View.VISIBLE);
                    holder.doctorText.setVisibility(View.GONE);

                    String gifUrl = chatContent.getSend_content();
                    if (!TextUtils.isEmpty(gifUrl)) {
                        String extension = gifUrl.substring(gifUrl.lastIndexOf(".") + 1);
                        if ("gif".equalsIgnoreCase(extension)) {
                            holder.doctorGif.setVisibility(View.VISIBLE);
                            holder.doctorImage.setVisibility(View.GONE);
                            String fileName = gifUrl.substring(gifUrl.lastIndexOf("/") + 1);
                            File savedFile = new File(gifDir + fileName);
                            if (!savedFile.exists()) {
                                if (!gifUrl.equals(gifTargets.get(holder.doctorGif))) {
                                    gifTargets.put(holder.doctorGif, gifUrl);
                                    GifLoadTask task = new GifLoadTask(holder.doctorGif);
                                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, gifUrl);
                                }
                            } else {
                                holder.doctorGif.setMovieResourcePath(gifDir + fileName);
                            }
                            holder.doctorGif.setTag(chatContent.getSend_content());
                        } else {
                            holder.doctorGif.setVisibility(View.GONE);
                            holder.doctorImage.setVisibility(View.VISIBLE);
                            imageLoader.displayImage(chatContent.getSend_content(), holder.doctorImage, displayOptions);
                            holder.doctorImage.setTag(chatContent.getSend_content());
                        }
                    }
                }
            }
            // The time is set for every row, whichever half is shown.
            holder.dateText.setText(chatContent.getSend_time());

            // A listener is attached on every bind and reads the URL from the view's tag at click
            // time, so it always opens the image of the row now shown.
            holder.doctorImage.setOnClickListener(new PhotoClickListener() {
                @Override
                protected void onPhotoClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(HostoryInoculationDetailActivity.this, PhotoShowActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("paths", v.getTag().toString());
                    intent.putExtras(bundle);
                    HostoryInoculationDetailActivity.this.startActivity(intent);
                }

                @Override
                protected void onPhotoEmpty() {

                }
            });

            holder.userImage.setOnClickListener(new PhotoClickListener() {
                @Override
                protected void onPhotoClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(HostoryInoculationDetailActivity.this, PhotoShowActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("paths", v.getTag().toString());
                    intent.putExtras(bundle);
                    HostoryInoculationDetailActivity.this.startActivity(intent);
                }

                @Override
                protected void onPhotoEmpty() {

                }
            });

            holder.userGif.setOnClickListener(new PhotoClickListener() {
                @Override
                protected void onPhotoClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(HostoryInoculationDetailActivity.this, PhotoShowActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("paths", v.getTag().toString());
                    intent.putExtras(bundle);
                    HostoryInoculationDetailActivity.this.startActivity(intent);
                }

                @Override
                protected void onPhotoEmpty() {

                }
            });

            holder.doctorGif.setOnClickListener(new PhotoClickListener() {
                @Override
                protected void onPhotoClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(HostoryInoculationDetailActivity.this, PhotoShowActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("paths", v.getTag().toString());
                    intent.putExtras(bundle);
                    HostoryInoculationDetailActivity.this.startActivity(intent);
                }

                @Override
                protected void onPhotoEmpty() {

                }
            });
            return view;
        }


        /**
         * Downloads one GIF into gifDir on behalf of one GifView. onPostExecute then points that
         * view at the cached file.
         */
        private class GifLoadTask extends AsyncTaskX<String, Integer, Boolean> {
            private GifView gifView;
            /**
             * Set when the download starts. onPostExecute uses it to clear the gifTargets entry
             * and to rebuild the cached file path.
             */
            private String currentUrl;

            public GifLoadTask(GifView gifView) {
                this.gifView = gifView;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            /**
             * A second attempt after downloadGif catches an SSLHandshakeException. It repeats the
             * same steps with the same URL and returns whether a full copy was saved.
             */
            private boolean downloadGifFallback(String gifUrl) {
                boolean result = false;
                currentUrl = gifUrl;
                File file = new File(gifDir);                 //如果gifDir不存在，创建它
                // The file is written only while external storage is mounted. Otherwise the method
                // shows a toast and returns false.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    //下载后的文件名
                    String fileName = gifUrl.substring(gifUrl.lastIndexOf("/") + 1);
                    File figFile = new File(file, fileName);
                    try {
                        // An existing file is only scheduled for deletion on exit. The
                        // FileOutputStream opened later truncates and rewrites it anyway.
                        if (figFile.exists()) {
                            figFile.deleteOnExit();
                        } else {
                            figFile.createNewFile();
                        }
                    } catch (Exception e) {
                    }
                    InputStream inputStream = null;
                    FileOutputStream outputStream = null;
                    try {
                        HttpURLConnection urlConnection = HttpConnectionFactory.getInstance().openConnection(gifUrl);
                        int responseCode = urlConnection.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            // Progress is a percentage of the declared length. For example, 1024
                            // bytes read of 4096 gives 25.
                            long contentLength = urlConnection.getContentLength();
                            inputStream = urlConnection.getInputStream();
                            //开始下载
                            byte[] bytes = new byte[2048];
                            int len;
                            int total = 0;
                            outputStream = new FileOutputStream(figFile);
                            while ((len = inputStream.read(bytes)) != -1) {
                                // On cancellation the method returns false. The finally block then
                                // removes the partial file.
                                if (isCancelled()) {
                                    inputStream.close();
                                    if (figFile.exists()) {
                                        figFile.deleteOnExit();
                                    }
                                    return result;
                                }
                                total += len;
                                int progress = (int) (total * 100 / contentLength);
                                publishProgress(progress);
                                outputStream.write(bytes, 0, len);
                                outputStream.flush();
                            }
                            // result becomes true only after an HTTP 200 response has been read to
                            // the end.
                            result = true;
                        }
                    } catch (SSLHandshakeException e) {
                        e.printStackTrace();
                    } catch (Exception e1) {
                    } finally {
                        try {
                            if (outputStream != null) {
                                outputStream.close();
                            }
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        } catch (Exception e) {
                        }
                        // Failed or partial files are deleted, so the adapter's exists check never
                        // treats them as a cached GIF.
                        if (!result && figFile.exists()) {
                            figFile.delete();
                        }
                    }
                } else {
                    showToast("存储设备异常，请检查");
                }
                return result;
            }

            @Override
            protected Boolean downloadGif(String... param) {
                boolean result = false;
                InputStream inputStream = null;
                FileOutputStream outputStream = null;
                String gifUrl = param[0];
                currentUrl = gifUrl;
                File file = new File(gifDir);                 //如果gifDir不存在，创建它
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    //下载后的文件名
                    String fileName = gifUrl.substring(gifUrl.lastIndexOf("/") + 1);
                    File figFile = new File(file, fileName);
                    try {
                        if (figFile.exists()) {
                            figFile.deleteOnExit();
                        } else {
                            figFile.createNewFile();
                        }
                    } catch (Exception e) {
                    }
                    try {
                        HttpURLConnection urlConnection = HttpConnectionFactory.getInstance().openConnection(gifUrl);
                        int responseCode = urlConnection.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            long contentLength = urlConnection.getContentLength();
                            inputStream = urlConnection.getInputStream();
                            //开始下载
                            byte[] bytes = new byte[2048];
                            int len;
                            int total = 0;
                            outputStream = new FileOutputStream(figFile);
                            while ((len = inputStream.read(bytes)) != -1) {
                                if (isCancelled()) {
                                    inputStream.close();
                                    if (figFile.exists()) {
                                        figFile.deleteOnExit();
                                    }
                                    return result;
                                }
                                total += len;
                                int progress = (int) (total * 100 / contentLength);
                                publishProgress(progress);
                                outputStream.write(bytes, 0, len);
                                outputStream.flush();
                            }
                            result = true;


                        }
                    } catch (SSLHandshakeException e) {
                        e.printStackTrace();
                        // After a TLS handshake failure the fallback's result replaces this one.
                        // The finally block below still runs once the fallback returns.
                        result = downloadGifFallback(param[0]);
                    } catch (Exception e1) {
                        if (figFile.exists()) {
                            figFile.deleteOnExit();
                        }
                    } finally {
                        try {
                            if (outputStream != null) {
                                outputStream.close();
                            }
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        } catch (Exception e) {
                        }
                        // Same cleanup as in the fallback. Any incomplete download is removed, so
                        // the next bind tries again.
                        if (!result && figFile.exists()) {
                            figFile.delete();
                        }
                    }
                } else {
                    showToast("存储设备异常，请检查");
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // The entry is removed only if this view is still mapped to this task's URL. A
                // newer target set after a rebind is kept.
                if (currentUrl != null && currentUrl.equals(gifTargets.get(gifView))) {
                    gifTargets.remove(gifView);
                }
                if (result) {
                    // The path is rebuilt from the last URL segment, the same way the adapter
                    // looks for cached files.
                    String gifPath = gifDir + currentUrl.substring(currentUrl.lastIndexOf("/") + 1);
                    gifView.setMovieResourcePath(gifPath);
                }
            }
        }

        /**
         * Holds the views of both halves of a row, so a recycled row can be switched between user
         * and doctor without searching its views again.
         */
        private class ReplyViewHolder {
            TextView dateText;
            TextView doctorText;
            TextView userText;
            View doctorReplyLayout;
            View userReplyLayout;
            RelativeLayout doctorImageLayout;
            ImageView doctorImage;
            RelativeLayout userImageLayout;
            ImageView userImage;
            GifView doctorGif;
            GifView userGif;
        }

    }

}
