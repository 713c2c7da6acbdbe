/*
 * Lets the signed-in user view and edit a nickname and profile photo. On creation it asks
 * UserLogic for the user's extra info, and dispatchMessage fills in the photo, nickname and tips
 * once that arrives. Until then, taps on the photo and the confirm button do nothing. A photo tap
 * opens a two-choice dialog, and each pick goes through PermissionHelper to onGranted and then to
 * the gallery or the camera. onActivityResult chains each result into a crop, whose output file is
 * kept in photoFile and shown in photoView. Confirm sends the trimmed nickname and photoFile to
 * ProfileUploadTask, and submitHandler stores the returned user or shows an error.
 */
package com.veldanix.jmb.ui.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.permissions.PermissionHelper;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.framework.ui.base.glide.GlideImageService;
import com.veldanix.jmb.framework.ui.widget.CommonDialog;
import com.veldanix.jmb.framework.upload.ProfileUploadTask;
import com.veldanix.jmb.logic.user.db.UserDbHelper;
import com.veldanix.jmb.logic.user.logic.UserLogic;
import com.veldanix.jmb.logic.user.model.UserInfo;
import com.veldanix.jmb.logic.user.model.UserOtherInfo;
import com.veldanix.jmb.utils.FileUtils;
import com.veldanix.jmb.utils.ImagePicker;
import com.veldanix.jmb.utils.UriUtils;

import java.io.File;

public class UserInfoActivity extends BasicActivity implements PermissionHelper.PermissionCallback {
    public static final String TAG = "UserInfoActivity";

    private ImageView photoView;
    private EditText nickEdit;
    private Button confirmButton;
    private TextView tipsView;

    /**
     * Used for both image loads: the server photo in dispatchMessage and the cropped file in
     * onActivityResult.
     */
    private GlideImageService imageLoader = new GlideImageService();
    /**
     * Null until the info request succeeds; onClick checks it so that confirm and photo taps are
     * ignored before the data has loaded.
     */
    private UserOtherInfo userOtherInfo;
    /**
     * Request codes for the activities started for a result; onActivityResult routes on them, so
     * they must stay distinct.
     */
    private static final int REQUEST_CAMERA = 1000;
    private static final int REQUEST_ALBUM = 1001;
    private static final int REQUEST_CROP = 1002;

    private UserLogic userLogic;
    private CommonDialog photoDialog;
    /**
     * Records which dialog button asked for permission, "1" for the album and "2" for the camera,
     * so onGranted knows what to open once the grant arrives.
     */
    private String pickType;
    private PermissionHelper permissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_layout);

        // initViews runs first because initData and initListeners read the view fields it assigns.
        initViews();
        initData();
        initListeners();
    }

    private void initViews() {
        photoView = findViewById(R.id.user_photo);
        nickEdit = findViewById(R.id.ed_user_nick);
        confirmButton = findViewById(R.id.btn_confirmChange);
        tipsView = findViewById(R.id.tv_modify_tips);
    }

    private void initData() {
        permissionHelper = new PermissionHelper(this);
        setTitleBar(true, getString(R.string.personal_info), false);

        // userLogic is assigned only in initView, so it must already be set here; the reply is
        // handled in dispatchMessage.
        userLogic.requestUserOtherInfo(AppDroid.getInstance().getCurrentUser().getUserId());
    }

    private void initListeners() {
        nickEdit.setOnFocusChangeListener(this::onNickFocusChanged);
        photoView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Each time the nickname field gains focus, a watcher is added that caps the text at 10
     * characters. Pasting "abcdefghijkl" (12 characters) leaves "abcdefghij" with the cursor at
     * 10. The setText call fires afterTextChanged again, but the length is then 10, so nothing
     * more is cut.
     */
    private void onNickFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            nickEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.toString().length() > 10) {
                        nickEdit.setText(s.toString().substring(0, 10));
                        nickEdit.setSelection(10);
                    }
                }
            });
        }
    }

    @Override
    protected void initView() {
        userLogic = new UserLogic();
        // Replies from UserLogic arrive through this handler.
        userLogic.setHandler(getHandler());
    }

    /**
     * Holds the latest camera target, rotated album copy or crop output, and is the file the
     * upload sends.
     */
    private File photoFile;
    private File tempFile;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_confirmChange:
                if (userOtherInfo == null) return;
                String nickData = nickEdit.getText().toString().trim();
                if (TextUtils.isEmpty(nickData)) {
                    showToast(getString(R.string.nick_empty));
                    return;
                }

                // photoFile is still null if no photo was picked; the task reports back to
                // submitHandler with what 100 or -100.
                ProfileUploadTask uploadhead = new ProfileUploadTask(this, getString(R.string.tv_loading), nickData, photoFile, submitHandler);
                uploadhead.execute();
                break;
            case R.id.user_photo:
                if (userOtherInfo == null) return;
                showPhotoDialog();
                break;
            case R.id.btn_first_item:
                pickType = "1";
                permissionHelper.request(3, this);
                break;
            case R.id.btn_scend_item:
                pickType = "2";
                permissionHelper.request(1, this);
                break;
            case R.id.main_choose_cancel:
                if (photoDialog != null)
                    photoDialog.dismiss();
                break;
        }
    }

    private void showPhotoDialog() {
        // A new dialog is built only when none is showing, so repeated taps don't stack dialogs;
        // its buttons call back into onClick by id.
        if ((photoDialog == null) || (!photoDialog.isShowing())) {
            photoDialog = new CommonDialog(this, R.style.vaccine_price_dialog);
            photoDialog.setContentLayout(R.layout.pop_mian_binding);

            Button photo = (Button) photoDialog.findViewById(R.id.btn_first_item);
            Button camera = (Button) photoDialog.findViewById(R.id.btn_scend_item);
            Button cancel = (Button) photoDialog.findViewById(R.id.main_choose_cancel);
            photo.setText(getString(R.string.photo_album));
            camera.setText(getString(R.string.take_photos));
            photo.setOnClickListener(this);
            camera.setOnClickListener(this);
            cancel.setOnClickListener(this);
            photoDialog.show();
        }
    }

    /**
     * Album errors post what -1 here, and the toast is shown when the message is handled.
     */
    private Handler photoErrorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -1) {
                showToast(getString(R.string.select_photos_error));
            }
        }
    };

    private void openAlbum() {
        if (photoDialog != null) {
            photoDialog.dismiss();
        }

        ImagePicker.launchGalleryPicker(this, REQUEST_ALBUM);
    }

    private void openCamera() {
        if (photoDialog != null) {
            photoDialog.dismiss();
        }
        // If no target file can be created, the camera is not launched and a toast is shown
        // instead.
        photoFile = FileUtils.getInstance().createDefaultFile();
        if (photoFile == null) {
            showToast(getString(R.string.camera_failure));
            return;
        }
        ImagePicker.launchCamera(this, photoFile, REQUEST_CAMERA);
    }

    private void cropPhoto(Uri uri) {
        // launchCrop returns the crop's output file, which replaces photoFile, so REQUEST_CROP
        // reads the cropped image and the upload sends it.
        photoFile = ImagePicker.launchCrop(this, uri, REQUEST_CROP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap bitmap;
        switch (requestCode) {
            case REQUEST_CAMERA:
                // A missing or zero-length file means the capture produced no picture, so no crop
                // is started; photoFile is null if the activity was recreated during the capture.
                if (photoFile == null || !photoFile.exists() || (photoFile.length() == 0)) return;

                cropPhoto(Uri.fromFile(photoFile));
                break;

            case REQUEST_ALBUM:
                if (data != null) {
                    String photoPath = UriUtils.getPath(this, data.getData());
                    // An empty path from the picked Uri is treated as a failed pick.
                    if (TextUtils.isEmpty(photoPath)) {
                        photoErrorHandler.sendEmptyMessage(-1);
                        return;
                    }
                    // The bitmap is rotated by its EXIF angle before it is saved, so the saved
                    // copy handed to the crop is upright.
                    int degree = FileUtils.getExifRotation(photoPath);
                    bitmap = FileUtils.rotateBitmap(degree, BitmapFactory.decodeFile(photoPath));
                    // 保存旋转后的图片到缓存路径
                    photoFile = FileUtils.getInstance().saveBitmap(bitmap);
                    cropPhoto(Uri.fromFile(photoFile));
                }
                break;

            case REQUEST_CROP:
                // An empty crop result leaves the current photo as it is; only RESULT_OK decodes
                // photoFile, down-sampled, into photoView.
                if (data == null) break;
                if (resultCode == RESULT_OK) {
                    String filePath = photoFile.getPath();
                    imageLoader.loadImage(this, photoView, new BitmapDrawable(FileUtils.getInstance().decodeSampledBitmap(filePath))
                            , 10, -1, -1);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private Handler submitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 提交成功
                case 100:
                    LogicResult result = (LogicResult) msg.obj;
                    // On success with data, the stored user row is updated before the activity
                    // closes; the server message is shown either way.
                    if (result.isSuccess() && result.getData() != null) {
                        UserInfo userInfo = (UserInfo) result.getData();
                        UserDbHelper.getInstance().update(userInfo);
                    }
                    if (tempFile != null && tempFile.exists()) {
                        FileUtils.clearDirectory(tempFile);
                    }
                    showToast(result.getMessage(), true);
                    finish();
                    break;

                // 提交失败
                case -100:
                    String toastTag = getString(R.string.submit_info_failure);
                    // Falls back to the generic failure text when msg.obj is null or its text is
                    // empty.
                    String msgTag = (msg.obj == null) || TextUtils.isEmpty(msg.obj.toString()) ? toastTag : msg.obj.toString();
                    showToast(msgTag);
                    break;
            }
        }
    };

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {
            // 获取用户信息成功
            case 2576:
                // A null payload and code 2577 show the same error tip; only a non-null payload
                // closes the loading view and fills the form.
                userOtherInfo = (UserOtherInfo) msg.obj;
                if (userOtherInfo != null) {
                    closeLoadingView();
                    imageLoader.loadImage(this, photoView, userOtherInfo.getUserPhoto(), 10);
                    nickEdit.setText(userOtherInfo.getUserNickName());
                    tipsView.setText(userOtherInfo.getEditPhotoMsg());
                } else {
                    showErrorTip(getString(R.string.get_info_failure));
                }
                break;
            // 获取用户信息失败
            case 2577:
                showErrorTip(getString(R.string.get_info_failure));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onGranted() {
        // An unset pickType opens nothing after the grant.
        if (TextUtils.equals("1", pickType)) {
            openAlbum();
        } else if (TextUtils.equals("2", pickType)) {
            openCamera();
        }
    }

    @Override
    public void onDenied() {

    }
}
