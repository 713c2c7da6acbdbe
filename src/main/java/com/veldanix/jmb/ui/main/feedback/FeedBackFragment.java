/*
 * Collects a post-vaccination adverse-reaction report for one child and uploads it as a multipart
 * form. onAttach resolves the child code and asks AppointMentLogic for the child's vaccination
 * record, which arrives through onEvaluateLoaded or onEvaluateFailed, fills the read-only fields
 * and sets the earliest allowed discovery date. Checkbox changes keep two ordered code lists, and
 * each of up to three photo slots is backed by a timestamped JPEG path under the user's external
 * directory; a slot counts as filled exactly when its file exists. Photos come from the gallery or
 * camera, return through onActivityResult, are downsampled and written to the slot's path, and
 * SubmitFeedbackTask later reads those paths, the code lists and the form text to build the
 * request.
 */
package com.veldanix.jmb.ui.main.feedback;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.veldanix.customerdatepickerviewlibrary.DatePickerHelper;
import com.veldanix.customerdatepickerviewlibrary.pickerview.view.TimePickerView;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.permissions.PermissionHelper;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.framework.ui.widget.CommonDialog;
import com.veldanix.jmb.framework.upload.FormPart;
import com.veldanix.jmb.framework.upload.HttpUploader;
import com.veldanix.jmb.logic.appointment.logic.AppointMentLogic;
import com.veldanix.jmb.logic.appointment.model.EvaluateInfo;
import com.veldanix.jmb.logic.binder.binderdb.BinderInfoDao;
import com.veldanix.jmb.logic.binder.model.BinderDBInfo;
import com.veldanix.jmb.ui.inquiry.view.JustifyTextView;
import com.veldanix.jmb.ui.main.view.CircleImageView;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.FileUtils;
import com.veldanix.jmb.utils.ImagePicker;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.utils.UriUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接种异常反馈
 */
public class FeedBackFragment extends BasicFragment implements
        View.OnClickListener, View.OnLongClickListener, CompoundButton.OnCheckedChangeListener, DatePickerHelper.OnDateSelectedListener, PermissionHelper.PermissionCallback {

    public static final String TAG = "FeedBackFragment";

    private final String[] pickOptions = new String[]{"相册", "相机"};

    private final int requestCodeGeneric = 1000;

    /**
     * Gallery request codes for the three slots. They are kept apart from the camera codes 1, 2
     * and 3, so onActivityResult can tell both the source and the slot from the code alone.
     */
    private final int requestCodePicture1 = 1001;

    private final int requestCodePicture2 = 1002;

    private final int requestCodePicture3 = 1003;

    /**
     * Created in initData; its results come back to this fragment as onGranted or onDenied.
     */
    private PermissionHelper permissionHelper;
    /**
     * Created once in onAttach and bound to the host activity's handler and to this fragment's
     * lifecycle.
     */
    private AppointMentLogic appointmentLogic;
    private ScrollView scrollView;
    private CircleImageView childPhoto;
    private RelativeLayout noContentLayout;
    private ImageView historyIcon;
    private TextView historyText;

    private TextView historyText1;
    private EditText contentEdit;
    private TextView reactionView;
    private TextView nameText;
    private TextView ageText;
    private JustifyTextView vaccineNameText;
    private EditText countEdit;
    private TextView vaccineTimeText;
    private ImageButton jzDateButton;
    private EditText findTimeEdit;
    private ImageButton fxDateButton;
    private EditText phoneEdit;
    private CheckBox cbRedness;
    private CheckBox cbSwelling;
    private CheckBox cbHeat;
    private CheckBox cbRash;
    private CheckBox cbNodule;
    private CheckBox cbFever;
    private CheckBox cbConvulsion;
    private CheckBox cbSleepiness;
    private CheckBox cbMuscleAche;
    private CheckBox cbVomiting;
    private CheckBox cbDiarrhea;
    private CheckBox cbCrying;
    private Button picture1Button;
    private Button picture2Button;
    private Button picture3Button;
    private Button submitButton;
    private RelativeLayout bottomLayout; //底部选择布局
    private Button firstItemButton; //底部第一个item
    private Button secondItemButton; //底部第二个item
    private Button cancelButton; //底部取消按钮
    private View maskView; //遮盖灰色的布局
    /**
     * The host, cast in onCreateView; used for progress, messages, status bar colour, date pickers
     * and finishing after a successful submit.
     */
    private FeedBackActivity2 activity;
    /**
     * Keyed 0, 1 and 2 for the three photo slots; set true when a photo is stored, false when it
     * is deleted, and cleared by resetForm.
     */
    private SparseBooleanArray pictureSelected = new SparseBooleanArray();
    /**
     * Root for photo files, with a trailing slash so the per-user directory name can be appended
     * directly.
     */
    private String photoDir = FileUtils.getExternalDir().getAbsolutePath() + "/";
    /**
     * 照片的本地存储地址
     */
    private String picturePath1 = photoDir + StringUtils.getUserDirName() + "/fimg1" + System.currentTimeMillis() + ".jpg",
            picturePath2 = photoDir + StringUtils.getUserDirName() + "/fimg2" + System.currentTimeMillis() + ".jpg",
            picturePath3 = photoDir + StringUtils.getUserDirName() + "/fimg3" + System.currentTimeMillis() + ".jpg";

    /**
     * Set in onAttach from the intent extra or the selected binder; used for the photo lookup, the
     * history screen and the submitted child_code.
     */
    private String childCode;

    /**
     * 接种部位反应代码
     */
    private SparseArray<String> redReactionCodes = new SparseArray<>();
    /**
     * 接种反应代码
     */
    private SparseArray<String> otherReactionCodes = new SparseArray<>();

    /**
     * Codes are appended in the order the boxes are checked and are joined in that same order on
     * submit.
     */
    private List<String> primarySymptoms = new ArrayList<>();  //提交为jz_site
    private List<String> secondarySymptoms = new ArrayList<>(); //提交为jz_reaction

    /**
     * Filled by onEvaluateLoaded; onDateSelected reads its jz_date as the earliest allowed
     * discovery date.
     */
    private EvaluateInfo evaluateInfo;

    private boolean panelBusy = false;  //防止重复触发toggleBottomPanel

    /**
     * Id of the picture button whose slot the next gallery or camera result fills. It is 0 until a
     * picture button is tapped, and then the launch helpers use request code -1.
     */
    private int pendingPictureId = 0;

    private int symptomGroup = -1;  //0对应primarySymptoms，1对应secondarySymptoms

    /**
     * Reused only while it is showing; showPhotoChoiceDialog builds a fresh one otherwise.
     */
    private CommonDialog choiceDialog;

    /**
     * "1" for album and "2" for camera; set by clickListener before the permission request and
     * read by onGranted.
     */
    private String chooseAction;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Cast before inflating, so this fragment only works inside FeedBackActivity2.
        activity = (FeedBackActivity2) hostActivity;
        return inflateRootView(inflater, container, R.layout.fragment_feed_back_layout, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be found before initData writes the default date and before listeners are
        // bound. onAttach has already run, so childCode is set by the time loadChildPhoto needs
        // it.
        initViews();
        initData();
        bindListeners();
    }

    private void initViews() {
        scrollView = rootView.findViewById(R.id.sl_feedback_view);
        childPhoto = rootView.findViewById(R.id.child_photo);
        noContentLayout = rootView.findViewById(R.id.rl_no_content);
        historyIcon = rootView.findViewById(R.id.iv_hostory_feedback);
        historyText = rootView.findViewById(R.id.tv_hostory_feedback);
        historyText1 = rootView.findViewById(R.id.tv_hostory_feedback1);
        contentEdit = rootView.findViewById(R.id.ed_feedback_content);
        reactionView = rootView.findViewById(R.id.tv_inoculation_reaction);
        nameText = rootView.findViewById(R.id.tv_name);
        ageText = rootView.findViewById(R.id.tv_age);
        vaccineNameText = rootView.findViewById(R.id.tv_vaccine_name);
        countEdit = rootView.findViewById(R.id.ed_vaccine_count);
        vaccineTimeText = rootView.findViewById(R.id.tv_vaccine_time);
        jzDateButton = rootView.findViewById(R.id.btn_jz_date);
        findTimeEdit = rootView.findViewById(R.id.ed_find_time);
        fxDateButton = rootView.findViewById(R.id.btn_fx_date);
        phoneEdit = rootView.findViewById(R.id.ed_phone);
        cbRedness = rootView.findViewById(R.id.cb_hong);
        cbSwelling = rootView.findViewById(R.id.cb_zhong);
        cbHeat = rootView.findViewById(R.id.cb_re);
        cbRash = rootView.findViewById(R.id.cb_pz);
        cbNodule = rootView.findViewById(R.id.cb_yj);
        cbFever = rootView.findViewById(R.id.cb_twsg);
        cbConvulsion = rootView.findViewById(R.id.cb_knzj);
        cbSleepiness = rootView.findViewById(R.id.cb_syxj);
        cbMuscleAche = rootView.findViewById(R.id.cb_mjs);
        cbVomiting = rootView.findViewById(R.id.cb_outu);
        cbDiarrhea = rootView.findViewById(R.id.cb_fx);
        cbCrying = rootView.findViewById(R.id.cb_ks);
        picture1Button = rootView.findViewById(R.id.picture1_btn);
        picture2Button = rootView.findViewById(R.id.picture2_btn);
        picture3Button = rootView.findViewById(R.id.picture3_btn);
        submitButton = rootView.findViewById(R.id.btn_submit);
        bottomLayout = rootView.findViewById(R.id.rl_bottom_view);
        firstItemButton = rootView.findViewById(R.id.btn_first_item);
        secondItemButton = rootView.findViewById(R.id.btn_scend_item);
        cancelButton = rootView.findViewById(R.id.main_choose_cancel);
        maskView = rootView.findViewById(R.id.bg_view);
    }

    private void initData() {
        permissionHelper = new PermissionHelper(this);
        // Maps checkbox id to letter code. The site-reaction table and the general-reaction table
        // reuse the same letters, which is why the two groups are kept in separate lists.
        redReactionCodes.put(R.id.cb_hong, "a");
        redReactionCodes.put(R.id.cb_zhong, "b");
        redReactionCodes.put(R.id.cb_re, "c");
        redReactionCodes.put(R.id.cb_pz, "e");
        redReactionCodes.put(R.id.cb_yj, "d");

        otherReactionCodes.put(R.id.cb_twsg, "a");
        otherReactionCodes.put(R.id.cb_knzj, "b");
        otherReactionCodes.put(R.id.cb_syxj, "c");
        otherReactionCodes.put(R.id.cb_mjs, "d");
        otherReactionCodes.put(R.id.cb_outu, "e");
        otherReactionCodes.put(R.id.cb_fx, "f");
        otherReactionCodes.put(R.id.cb_ks, "g");

        // The discovery date defaults to today, in the same yyyy-MM-dd form that onDateSelected
        // writes and parses.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        findTimeEdit.setText(format.format(new Date()));
        // Lets the multi-line description scroll inside its own box.
        contentEdit.setMovementMethod(ScrollingMovementMethod.getInstance());

        // All three files point at the same per-user directory, so the first mkdirs creates it and
        // the later checks find it present. The camera needs this directory to exist before it can
        // write to picturePathN.
        File file1 = new File(photoDir + StringUtils.getUserDirName()),
                file2 = new File(photoDir + StringUtils.getUserDirName()),
                file3 = new File(photoDir + StringUtils.getUserDirName());

        if (!file1.exists()) {
            file1.mkdirs();
        }
        if (!file2.exists()) {
            file2.mkdirs();
        }
        if (!file3.exists()) {
            file3.mkdirs();
        }

        loadChildPhoto();
    }

    private void loadChildPhoto() {
        // Looks up the binder record for the current user and childCode. The default child icon is
        // used when there is no local photo path or the file is gone.
        BinderDBInfo userInfo = BinderInfoDao.getInstance().queryBinder(AppDroid.getInstance().getUserInfo(), childCode);
        if (!TextUtils.isEmpty(userInfo.getPhotoLocalUrl())) {
            try {
                File file = new File(userInfo.getPhotoLocalUrl());
                if (file.exists()) {
                    FileInputStream bis = new FileInputStream(userInfo.getPhotoLocalUrl());
                    // If decoding returns null, the image view keeps its layout default.
                    Bitmap bitmap = BitmapFactory.decodeStream(bis);
                    if (bitmap != null) {
                        childPhoto.setImageBitmap(bitmap);
                    }
                } else {
                    childPhoto.setImageResource(R.drawable.ic_child);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            childPhoto.setImageResource(R.drawable.ic_child);
        }

    }

    private void bindListeners() {
        reactionView.setOnClickListener(this);
        historyIcon.setOnClickListener(this);
        historyText.setOnClickListener(this);
        historyText1.setOnClickListener(this);
        jzDateButton.setOnClickListener(this);
        findTimeEdit.setOnClickListener(this);
        fxDateButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        cbRedness.setOnCheckedChangeListener(this);
        cbSwelling.setOnCheckedChangeListener(this);
        cbHeat.setOnCheckedChangeListener(this);
        cbRash.setOnCheckedChangeListener(this);
        cbNodule.setOnCheckedChangeListener(this);
        cbFever.setOnCheckedChangeListener(this);
        cbConvulsion.setOnCheckedChangeListener(this);
        cbSleepiness.setOnCheckedChangeListener(this);
        cbMuscleAche.setOnCheckedChangeListener(this);
        cbVomiting.setOnCheckedChangeListener(this);
        cbDiarrhea.setOnCheckedChangeListener(this);
        cbCrying.setOnCheckedChangeListener(this);
        picture1Button.setOnClickListener(this);
        picture2Button.setOnClickListener(this);
        picture3Button.setOnClickListener(this);
        picture1Button.setOnLongClickListener(this);
        picture2Button.setOnLongClickListener(this);
        picture3Button.setOnLongClickListener(this);
        firstItemButton.setOnClickListener(this);
        secondItemButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Tapping the grey mask closes the bottom panel. panelBusy blocks further toggles until
        // the slide-out animation ends and clears it. Returning true consumes every touch, so
        // nothing beneath the mask reacts.
        maskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((!panelBusy) && (maskView.getVisibility() == View.VISIBLE)) {
                    panelBusy = true;
                    toggleBottomPanel();
                }
                return true;
            }
        });
        //消耗掉点击事件，禁止穿透
        noContentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The guard keeps a single logic instance if the fragment is attached again.
        if (appointmentLogic == null) {
            appointmentLogic = new AppointMentLogic();
            // Query results are delivered to the host activity's handler, not to this fragment
            // directly.
            appointmentLogic.init(((FeedBackActivity2) activity).getHandler(), getLifecycle());
        }
        // An explicit child_code extra takes precedence; otherwise the person code of the
        // currently selected binder is used.
        if ((hostActivity.getIntent() != null) && (!TextUtils.isEmpty(hostActivity.getIntent().getStringExtra("child_code")))) {
            childCode = hostActivity.getIntent().getStringExtra("child_code");
        } else {
            childCode = AppDroid.getInstance().loadSelectedBinder().getPersonCode();
        }
        // No status query is made for an empty code.
        if (!(TextUtils.isEmpty(childCode))) {
            appointmentLogic.queryChildStatus(childCode);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void requestPhotoPermission(int options) {
        // options is passed to PermissionHelper unchanged; the outcome arrives in onGranted or
        // onDenied.
        permissionHelper.request(options, FeedBackFragment.this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int vid = v.getId();
        switch (vid) {
            case R.id.tv_inoculation_reaction:
                startActivity(new Intent(hostActivity, InoculationReactionActivity.class));
                break;
            // Bottom-panel route: closes the panel and opens the gallery directly, without a
            // permission request. The pending slot decides the request code. With no pending slot
            // the code is -1, which no case in onActivityResult handles.
            case R.id.btn_first_item://手机相册
                toggleBottomPanel();
                int what;
                if (pendingPictureId == R.id.picture1_btn) {
                    what = requestCodePicture1;
                } else if (pendingPictureId == R.id.picture2_btn) {
                    what = requestCodePicture2;
                } else if (pendingPictureId == R.id.picture3_btn) {
                    what = requestCodePicture3;
                } else {
                    what = -1;
                }
                ImagePicker.launchGalleryPicker(this, what);
                break;
            // Camera from the bottom panel: the photo is written straight to the slot's path, and
            // result codes 1 to 3 mark it as a camera result rather than a gallery one.
            case R.id.btn_scend_item://拍照上传
                toggleBottomPanel();
                String path = null;
                int requestCode = -1;
                if (pendingPictureId == R.id.picture1_btn) {
                    path = picturePath1;
                    requestCode = 1;
                } else if (pendingPictureId == R.id.picture2_btn) {
                    path = picturePath2;
                    requestCode = 2;
                } else if (pendingPictureId == R.id.picture3_btn) {
                    path = picturePath3;
                    requestCode = 3;
                }
                ImagePicker.launchCamera(this, new File(path), requestCode);
                break;
            case R.id.main_choose_cancel:
                toggleBottomPanel();
                break;
            // All three history views open the history screen for the same child.
            case R.id.iv_hostory_feedback:
            case R.id.tv_hostory_feedback:
            case R.id.tv_hostory_feedback1:
                Intent intent = new Intent(activity, HostoryInoculationReactionActivity.class);
                intent.putExtra("child_code", childCode);
                startActivity(intent);
                break;
            // Both the date field and its button open the picker; the chosen date comes back
            // through onDateSelected.
            case R.id.ed_find_time:
            case R.id.btn_fx_date:
                DatePickerHelper dialog = new DatePickerHelper(activity, true);
                dialog.setOnDateSelectedListener(this);
                dialog.show();
                break;
            // Validation runs here on the UI thread before the task is created. The task's field
            // initializers then read the form text, also on this thread.
            case R.id.btn_submit:
                String date = findTimeEdit.getText().toString().trim();
                String mobPhone = phoneEdit.getText().toString().trim();

                if (TextUtils.isEmpty(date)) {
                    showToast("请输入发现日期");
                    return;
                }
                // The phone must be exactly 11 characters and start with 1. An 11-character value
                // beginning with 1 passes; a 10-character value, or one starting with 0, is
                // rejected. Only the first character and the length are checked.
                if ((!mobPhone.startsWith("1")) || mobPhone.length() != 11) {
                    showToast("请输入正确的联系电话");
                    return;
                }
                // Creating the task captures the text fields at this moment. The checkbox lists
                // and photo paths are read later, in the background.
                new SubmitFeedbackTask().execute();
                break;
            // Tapping a filled slot (the file exists and its size is above 0) opens the viewer
            // instead of replacing the photo. A missing or empty file, or any error while
            // checking, falls through to the choice dialog.
            case R.id.picture1_btn:
                try {
                    if (new File(picturePath1).exists() && StringUtils.getFileSize(new File(picturePath1)) > 0) {
                        Intent intent1 = new Intent(hostActivity, PhotoShowActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paths", toFileUrl(picturePath1));
                        intent1.putExtras(bundle);
                        startActivity(intent1);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Must be set before the dialog opens, so that onGranted and the launch helpers
                // know which slot to fill.
                pendingPictureId = R.id.picture1_btn;
                showPhotoChoiceDialog();
                break;
            case R.id.picture2_btn:
                try {
                    if (new File(picturePath2).exists() && StringUtils.getFileSize(new File(picturePath2)) > 0) {
                        Intent intent3 = new Intent(hostActivity, PhotoShowActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paths", toFileUrl(picturePath2));
                        intent3.putExtras(bundle);
                        startActivity(intent3);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pendingPictureId = R.id.picture2_btn;
                showPhotoChoiceDialog();
                break;
            case R.id.picture3_btn:
                try {
                    if (new File(picturePath3).exists() && StringUtils.getFileSize(new File(picturePath3)) > 0) {
                        Intent intent2 = new Intent(hostActivity, PhotoShowActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paths", toFileUrl(picturePath3));
                        intent2.putExtras(bundle);
                        startActivity(intent2);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pendingPictureId = R.id.picture3_btn;
                showPhotoChoiceDialog();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each box sets symptomGroup and looks up its letter. symptomGroup keeps its last value,
        // so it only has meaning together with the case just matched.
        int vid = buttonView.getId();
        String code = null;
        switch (vid) {
            case R.id.cb_hong:
                symptomGroup = 0;
                code = redReactionCodes.get(R.id.cb_hong);
                break;
            case R.id.cb_zhong:
                symptomGroup = 0;
                code = redReactionCodes.get(R.id.cb_zhong);
                break;
            case R.id.cb_re:
                symptomGroup = 0;
                code = redReactionCodes.get(R.id.cb_re);
                break;
            case R.id.cb_pz:
                symptomGroup = 0;
                code = redReactionCodes.get(R.id.cb_pz);
                break;
            case R.id.cb_yj:
                symptomGroup = 0;
                code = redReactionCodes.get(R.id.cb_yj);
                break;
            case R.id.cb_twsg:
                symptomGroup = 1;
                code = otherReactionCodes.get(R.id.cb_twsg);
                break;
            case R.id.cb_knzj:
                symptomGroup = 1;
                code = otherReactionCodes.get(R.id.cb_knzj);
                break;
            case R.id.cb_syxj:
                symptomGroup = 1;
                code = otherReactionCodes.get(R.id.cb_syxj);
                break;
            case R.id.cb_mjs:
                symptomGroup = 1;
                code = otherReactionCodes.get(R.id.cb_mjs);
                break;
            case R.id.cb_outu:
                symptomGroup = 1;
                code = otherReactionCodes.get(R.id.cb_outu);
                break;
            case R.id.cb_fx:
                symptomGroup = 1;
                code = otherReactionCodes.get(R.id.cb_fx);
                break;
            case R.id.cb_ks:
                symptomGroup = 1;
                code = otherReactionCodes.get(R.id.cb_ks);
                break;
        }
        // Checking adds the code once; unchecking removes it. Example: checking cb_re and then
        // cb_hong gives primarySymptoms [c, a], and unchecking cb_re leaves [a].
        if (isChecked) {
            if (symptomGroup == 0) {
                if (!primarySymptoms.contains(code))
                    primarySymptoms.add(code);
            } else if (symptomGroup == 1) {
                if (!secondarySymptoms.contains(code))
                    secondarySymptoms.add(code);
            }
        } else {
            if (symptomGroup == 0) {
                primarySymptoms.remove(code);
            } else if (symptomGroup == 1) {
                secondarySymptoms.remove(code);
            }
        }
    }

    /**
     * Adds the file scheme only for an existing file; a missing path is returned unchanged.
     */
    private String toFileUrl(String path) {
        File file = new File(path);
        if (file.exists()) {
            return "file://" + path;
        } else {
            return path;
        }
    }

    private int checkPhotoFiles() {
        File file1 = new File(picturePath1),
                file2 = new File(picturePath2),
                file3 = new File(picturePath3);
        file1.exists();
        file2.exists();
        file3.exists();
        return 1;
    }

    @Override
    public void onDateSelected(TimePickerView view, int year, int month,
                          int day) {
        // The picker's month is zero-based, so 1 is added. Month and day are zero-padded to match
        // yyyy-MM-dd; for example, month 2 and day 5 become 03 and 05.
        int monthInt = month + 1;
        int dayInt = day;
        String monthStr = monthInt < 10 ? "0" + monthInt : monthInt + "";
        String dayStr = dayInt < 10 ? "0" + dayInt : dayInt + "";

        String date = year + "-" + monthStr + "-" + dayStr;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Date curDate = new Date(System.currentTimeMillis());
        long curValue = 0;
        long monthValue = 0;
        try {
            // The selected day parses to its midnight, while curValue is the current instant. So
            // today always passes the not-after-now check, and tomorrow fails it.
            monthValue = formatter.parse(date).getTime();
            curValue = curDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            // Parsing the vaccination date the same way means a discovery date on the vaccination
            // day itself is accepted; only earlier days clear the field. An unparseable jz_date
            // skips this check.
            long jz_date = formatter.parse(evaluateInfo.getJz_date()).getTime();
            if (monthValue < jz_date) {
                showToast("发现日期不能小于接种日期");
                findTimeEdit.setText("");
                return;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (monthValue > curValue) {
            showToast("发现日期不能大于当前系统日期");
            findTimeEdit.setText("");
            return;
        }
        findTimeEdit.setText(date);
    }

    @Override
    public boolean onLongClick(View v) {
        // Long-press offers deletion only when the slot's file exists. Returning true consumes the
        // long press, so no click follows it.
        int vid = v.getId();
        switch (vid) {
            case R.id.picture1_btn:
                if (new File(picturePath1).exists()) {
                    new AlertDialog.Builder(hostActivity, 3)
                            .setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Deleting resets the slot's button, flag and file and assigns
                                    // a new timestamped path, so the next photo for this slot is
                                    // written to a file that does not exist yet.
                                    picture1Button.setBackgroundResource(R.drawable.ic_feedback_default);
                                    pictureSelected.put(0, false);
                                    new File(picturePath1).delete();
                                    picturePath1 = photoDir + StringUtils.getUserDirName() + "/fimg1" + System.currentTimeMillis() + ".jpg";
                                }
                            })
                            .create().show();
                } else {
                    activity.showMessage("无图片");
                }
                break;
            case R.id.picture2_btn:
                if (new File(picturePath2).exists()) {
                    new AlertDialog.Builder(hostActivity, 3)
                            .setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    picture2Button.setBackgroundResource(R.drawable.ic_feedback_default);
                                    pictureSelected.put(1, false);
                                    new File(picturePath2).delete();
                                    picturePath2 = photoDir + StringUtils.getUserDirName() + "/fimg2" + System.currentTimeMillis() + ".jpg";
                                }
                            })
                            .create().show();
                } else {
                    activity.showMessage("无图片");
                }
                break;
            case R.id.picture3_btn:
                if (new File(picturePath3).exists()) {
                    new AlertDialog.Builder(hostActivity, 3)
                            .setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    picture3Button.setBackgroundResource(R.drawable.ic_feedback_default);
                                    pictureSelected.put(2, false);
                                    new File(picturePath3).delete();
                                    picturePath3 = photoDir + StringUtils.getUserDirName() + "/fimg3" + System.currentTimeMillis() + ".jpg";
                                }
                            })
                            .create().show();
                } else {
                    activity.showMessage("无图片");
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ((FeedBackActivity2) hostActivity).returnedFromResult = true;
        // The host's returnedFromResult flag is set for every result, including cancelled ones,
        // before the request code is examined.
        switch (requestCode) {
            // Camera result: the full image at picturePath1 is decoded at reduced size and written
            // back over the same file, so the uploaded JPEG is the downsampled copy. A cancelled
            // capture leaves the slot unchanged.
            case 1://拍照回调
                if (resultCode == hostActivity.RESULT_OK) {
                    Bitmap bitmap = decodeSampledBitmap(picturePath1, 380, 480);
                    picture1Button.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    pictureSelected.put(0, true);
                    saveBitmap(picturePath1, bitmap);
                }
                break;
            case 2://拍照回调
                if (resultCode == hostActivity.RESULT_OK) {
                    Bitmap bitmap = decodeSampledBitmap(picturePath2, 380, 480);
                    picture2Button.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    pictureSelected.put(1, true);
                    saveBitmap(picturePath2, bitmap);
                }
                break;
            case 3://拍照回调
                if (resultCode == hostActivity.RESULT_OK) {
                    Bitmap bitmap = decodeSampledBitmap(picturePath3, 380, 480);
                    picture3Button.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    pictureSelected.put(2, true);
                    saveBitmap(picturePath3, bitmap);
                }
                break;
            // Gallery result: the chosen URI is resolved to a file path. The source image is only
            // read; its reduced copy is written to picturePath1, which is what submission uploads.
            // A pick that returns no Intent exits early.
            case requestCodePicture1:
                if (data == null) {
                    return;
                }
                Uri treeUri = data.getData();
                String filePath1 = UriUtils.getPath(activity, treeUri);
                // A URI that cannot be resolved shows the invalid-image toast through
                // resultHandler and leaves the slot as it was.
                if (TextUtils.isEmpty(filePath1)) {
                    resultHandler.sendEmptyMessage(-1);
                    return;
                }
                Bitmap bitmap1 = decodeSampledBitmap(filePath1, 380, 480);
                picture1Button.setBackgroundDrawable(new BitmapDrawable(bitmap1));
                pictureSelected.put(0, true);
                saveBitmap(picturePath1, bitmap1);
                break;
            case requestCodePicture2:
                if (data == null) {
                    return;
                }
                Uri treeUri2 = data.getData();
                String filePath2 = UriUtils.getPath(activity, treeUri2);
                if (TextUtils.isEmpty(filePath2)) {
                    resultHandler.sendEmptyMessage(-1);
                    return;
                }
                Bitmap bitmap2 = decodeSampledBitmap(filePath2, 380, 480);
                picture2Button.setBackgroundDrawable(new BitmapDrawable(bitmap2));
                pictureSelected.put(1, true);
                saveBitmap(picturePath2, bitmap2);
                break;
            case requestCodePicture3:
                if (data == null) {
                    return;
                }
                Uri treeUri3 = data.getData();
                String filePath3 = UriUtils.getPath(activity, treeUri3);
                if (TextUtils.isEmpty(filePath3)) {
                    resultHandler.sendEmptyMessage(-1);
                    return;
                }
                Bitmap bitmap3 = decodeSampledBitmap(filePath3, 380, 480);
                picture3Button.setBackgroundDrawable(new BitmapDrawable(bitmap3));
                pictureSelected.put(2, true);
                saveBitmap(picturePath3, bitmap3);
                break;
        }
    }

    /**
     * Created as a field on the UI thread, so it binds to that thread's looper. Only what == -1 is
     * handled.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    showToast("选取的图片数据有误，建议请选择本地图片");
                    break;
            }
        }
    };

    /**
     * Any existing file is removed first, then the bitmap is written as JPEG at quality 90. Errors
     * are logged and the method returns normally.
     */
    public void saveBitmap(String filePath, Bitmap bitmap) {
        File saveFile = new File(filePath);
        if (saveFile.exists()) {
            saveFile.delete();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(saveFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two passes: the first reads only the dimensions into options, and the second decodes with
     * the sample size computed from them. Returns null if the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmap(String path, int width, int height) {
        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, width, height);
        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        return bitmap;
    }

    /**
     * The sample size is the smaller of the rounded height and width ratios, or 1 when the image
     * already fits. Example: a 3000 wide by 4000 high image against 380x480 gives heightRatio
     * round(8.33)=8 and widthRatio round(7.89)=8, so 8, which decodes to about 375x500. A 300x400
     * image gives 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 一定都会大于等于目标的宽和高。
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Fetches and decodes an image over HTTP or HTTPS, using the HTTPS connection type when the
     * string starts with https. Any failure is logged and null is returned.
     */
    public static Bitmap downloadBitmap(String path) {
        InputStream input = null;
        HttpURLConnection urlConnection = null;
        URL url = null;
        Bitmap bitmap = null;
        try {
            url = new URL(path);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }
        try {
            if (path.startsWith("https")) {
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                urlConnection = conn;
            } else {
                urlConnection = (HttpURLConnection) url.openConnection();
            }
            urlConnection.setDoInput(true);
            urlConnection.connect();
            input = urlConnection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public void onGranted() {
        // Acts on the choice recorded by clickListener; any other value does nothing.
        if (TextUtils.equals("1", chooseAction)) {
            pickFromAlbum();
        } else if (TextUtils.equals("2", chooseAction)) {
            takePhoto();
        }
    }

    @Override
    public void onDenied() {

    }

    /**
     * Runs the submission off the UI thread. Its field initializers run when the task is
     * constructed in onClick, so the text values are snapshots taken at submit time. showResult
     * runs back on the UI thread through onPostExecute.
     */
    private class SubmitFeedbackTask extends AsyncTask<Void, Void, String> {

        String userName = AppDroid.getInstance().getUserInfo().getName();
        String vaccineName = vaccineNameText.getText().toString().trim();
        String jzDate = vaccineTimeText.getText().toString().trim();
        String findDate = findTimeEdit.getText().toString().trim();
        String otherReaction = contentEdit.getText().toString().trim();

        String mobPhone = phoneEdit.getText().toString().trim();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Progress stays visible until showResult dismisses it.
            activity.showProgress("上传中,请稍后...");
        }

        @Override
        protected String doInBackground(Void... params) {
            String url = AppConfig.SAVE_ABNORMAL_REACTION_URL;
            Map<String, String> map = new HashMap<>();
            // Client identification, device and city fields are sent with every report.
            map.put("os", "android");
            map.put("version_name", "7.7.1");
            try {
                map.put("requestId", StringUtils.createRequestId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            map.put("device_id", SharedPrefsDbUtil.getInstance().getDeviceId());
            map.put("city_code", SharedPrefsDbUtil.getInstance().getSelectedCityCode());
            // This user_name is replaced unconditionally further down by the name captured when
            // the task was created.
            if (AppDroid.getInstance().isLoggedIn()) {
                map.put("user_name", AppDroid.getInstance().getUserInfo().getName());
            }
            map.put("login_password", AppDroid.getInstance().getUserInfo().getPassword());
            map.put("login_type", AppDroid.getInstance().getUserInfo().getLogin_type());
            // Codes are joined with commas and the trailing comma is cut off: [a, c] builds "a,c,"
            // (length 4), which becomes "a,c". An empty list leaves jz_site as an empty string.
            StringBuilder jz_site_builder = new StringBuilder();
            Iterator<String> iterator = primarySymptoms.iterator();
            while (iterator.hasNext()) {
                jz_site_builder.append(iterator.next() + ",");
            }
            String jz_site = "";
            if (jz_site_builder.toString().length() > 0) {
                jz_site = jz_site_builder.toString().substring(0, jz_site_builder.toString().length() - 1);
            }
            StringBuilder jz_reaction_builder = new StringBuilder();
            Iterator<String> iterator1 = secondarySymptoms.iterator();
            while (iterator1.hasNext()) {
                jz_reaction_builder.append(iterator1.next() + ",");
            }
            String jz_reaction = "";
            if (jz_reaction_builder.toString().length() > 0) {
                jz_reaction = jz_reaction_builder.toString().substring(0, jz_reaction_builder.toString().length() - 1);
            }

            String child_code = childCode;

            // Form values captured at construction, plus the joined code strings. has_img starts
            // at 0 and is raised below when any photo file exists.
            map.put("user_name", userName);
            map.put("vaccine_name", vaccineName);
            map.put("jz_date", jzDate);
            map.put("find_date", findDate);
            map.put("jz_site", jz_site);
            map.put("jz_reaction", jz_reaction);
            map.put("other_reaction", otherReaction);
            map.put("child_code", child_code);
            map.put("mobphone", mobPhone);
            map.put("has_img", "0");

            // Each slot's file becomes a part only if it exists, and its field name follows the
            // slot, not the count. With only slot 2 filled, one part named image1 is sent.
            List<FormPart> parts = new ArrayList<>();
            File file1 = new File(picturePath1);
            if (file1.exists()) {
                FormPart part1 = new FormPart(file1.getName(), file1, "image0", "text/plain");
                parts.add(part1);
            }
            File file2 = new File(picturePath2);
            if (file2.exists()) {
                FormPart part2 = new FormPart(file2.getName(), file2, "image1", "text/plain");
                parts.add(part2);
            }
            File file3 = new File(picturePath3);
            if (file3.exists()) {
                FormPart part3 = new FormPart(file3.getName(), file3, "image2", "text/plain");
                parts.add(part3);
            }
            if (parts.size() > 0) {
                map.put("has_img", "1");
            }

            // Both branches post multipart; without photos a null part is passed. Any exception is
            // logged and null is returned, which showResult treats as a failure.
            if (parts.size() > 0) {
                FormPart[] fileParts = new FormPart[parts.size()];
                for (int i = 0; i < parts.size(); i++) {
                    fileParts[i] = parts.get(i);
                }
                //有图片
                try {
                    String result = HttpUploader.postMultipart(url, map, fileParts);
                    return result;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                //无图片
                try {
                    String result = HttpUploader.postMultipart(url, map, (FormPart) null);
                    return result;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        /**
         * Checks connectivity first, then an empty reply, then the JSON code; only "0" counts as
         * success. Whenever JSON parsing succeeds, the server's message replaces the default
         * failure text, even when that message is empty.
         */
        protected void showResult(String result) {
            super.onPostExecute(result);
            activity.dismissProgress();
            ConnectivityManager connec = (ConnectivityManager)
                    AppDroid.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connec.getActiveNetworkInfo();
            // Connectivity is checked after the request has finished, so a missing or unavailable
            // network at this point reports a connection failure even if a result arrived.
            if (info == null || !info.isAvailable()) {
                activity.showMessage("网络连接失败");
                return;
            }
            if (TextUtils.isEmpty(result)) {
                activity.showMessage("提交失败");
                return;
            }
            boolean isSuccess = false;
            String message = "提交失败";
            try {
                JSONObject jobject = new JSONObject(result);
                String code = jobject.optString("code");
                if (!StringUtils.isEmpty(code) && "0".equals(code)) {
                    isSuccess = true;
                } else if (!StringUtils.isEmpty(code) && "1".equals(code)) {
                    isSuccess = false;
                }
                message = jobject.optString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // On success the form is cleared, the prompt is shown and the host activity is
            // finished.
            if (isSuccess) {
                resetForm();
                showPrompt("接种异常反馈报告提交成功，请等候医生回复，谢谢", true);
                activity.finish();
            } else {
                activity.showMessage(message);
            }
        }
    }

    /**
     * Unchecking each box fires onCheckedChanged, which is what empties the two code lists;
     * setChecked only fires for boxes whose state changes. Photo files are not deleted here, but
     * any slot whose file exists gets a new timestamped path, so later submissions no longer pick
     * it up.
     */
    private void resetForm() {
        pictureSelected.clear();
        findTimeEdit.setText("");
        contentEdit.setText("");
        cbRedness.setChecked(false);
        cbSwelling.setChecked(false);
        cbHeat.setChecked(false);
        cbRash.setChecked(false);
        cbNodule.setChecked(false);
        cbFever.setChecked(false);
        cbConvulsion.setChecked(false);
        cbSleepiness.setChecked(false);
        cbMuscleAche.setChecked(false);
        cbVomiting.setChecked(false);
        cbDiarrhea.setChecked(false);
        cbCrying.setChecked(false);
        picture1Button.setBackgroundResource(R.drawable.ic_feedback_default);
        picture2Button.setBackgroundResource(R.drawable.ic_feedback_default);
        picture3Button.setBackgroundResource(R.drawable.ic_feedback_default);

        if (new File(picturePath1).exists()) {
            picturePath1 = photoDir + StringUtils.getUserDirName() + "/fimg1" + System.currentTimeMillis() + ".jpg";
        }
        if (new File(picturePath2).exists()) {
            picturePath2 = photoDir + StringUtils.getUserDirName() + "/fimg2" + System.currentTimeMillis() + ".jpg";
        }
        if (new File(picturePath3).exists()) {
            picturePath3 = photoDir + StringUtils.getUserDirName() + "/fimg3" + System.currentTimeMillis() + ".jpg";
        }

    }

    /**
     * Shows the error view with the message object's text, or a default retry message when none is
     * given.
     */
    public void onEvaluateFailed(Message msg) {
        String errMsg = "获取信息失败，请重试！";
        if (msg.obj != null) {
            errMsg = msg.obj.toString();
        }
        showErrorView(errMsg);
    }

    /**
     * A null payload shows the no-content overlay, which swallows touches. Otherwise the record
     * fills the read-only fields and the phone field, and the child code stands in for an empty
     * child name.
     */
    public void onEvaluateLoaded(Message msg) {
        if (msg.obj != null) {
            evaluateInfo = (EvaluateInfo) msg.obj;
            if (evaluateInfo == null) {
                showErrorView("暂无数据");
                return;
            }

            hideLoading();
            vaccineNameText.setText(evaluateInfo.getJz_vaccine());
            vaccineTimeText.setText(evaluateInfo.getJz_date());
            if (!TextUtils.isEmpty(evaluateInfo.getChild_name())) {
                nameText.setText(evaluateInfo.getChild_name());
            } else {
                nameText.setText(evaluateInfo.getChild_code());
            }
            ageText.setText(evaluateInfo.getAge());
            phoneEdit.setText(evaluateInfo.getMobphone());
        } else {
            hideLoading();
            noContentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A new dialog is built only when none is showing, so repeated taps do not stack dialogs. Its
     * buttons share ids with the bottom panel but are wired to clickListener, which requests
     * permission first.
     */
    private void showPhotoChoiceDialog() {
        if (!(choiceDialog != null && choiceDialog.isShowing())) {
            choiceDialog = new CommonDialog(getActivity(), R.style.vaccine_price_dialog);
            choiceDialog.setContentLayout(R.layout.pop_mian_binding);
            Button btnOrdinary = choiceDialog.findViewById(R.id.btn_first_item);
            Button btnSpecial = choiceDialog.findViewById(R.id.btn_scend_item);
            Button btnCancel = choiceDialog.findViewById(R.id.main_choose_cancel);
            btnOrdinary.setText("手机相册");
            btnSpecial.setText("拍照上传");
            btnOrdinary.setOnClickListener(clickListener);
            btnSpecial.setOnClickListener(clickListener);
            btnCancel.setOnClickListener(clickListener);
            choiceDialog.show();
        }
    }

    /**
     * Called after permission is granted. Dismisses the dialog and opens the gallery with the
     * slot's gallery code, or -1 when no slot is pending.
     */
    private void pickFromAlbum() {
        if (choiceDialog != null) {
            choiceDialog.dismiss();
        }
        int requestCode = -1;
        if (pendingPictureId == R.id.picture1_btn) {
            requestCode = requestCodePicture1;
        } else if (pendingPictureId == R.id.picture2_btn) {
            requestCode = requestCodePicture2;
        } else if (pendingPictureId == R.id.picture3_btn) {
            requestCode = requestCodePicture3;
        }
        ImagePicker.launchGalleryPicker(this, requestCode);
    }

    /**
     * Maps the pending slot to its path and to camera code 1, 2 or 3, then launches the camera to
     * write straight to that path.
     */
    private void takePhoto() {
        if (choiceDialog != null && choiceDialog.isShowing()) {
            choiceDialog.dismiss();
        }

        String filePath = null;
        int requestCode = -1;
        if (pendingPictureId == R.id.picture1_btn) {
            filePath = picturePath1;
            requestCode = 1;
        } else if (pendingPictureId == R.id.picture2_btn) {
            requestCode = 2;
            filePath = picturePath2;
        } else if (pendingPictureId == R.id.picture3_btn) {
            requestCode = 3;
            filePath = picturePath3;
        }
        File file = new File(filePath);
        ImagePicker.launchCamera(this, file, requestCode);
    }

    /**
     * The album choice requests permission with option 3 and the camera choice with option 1. Both
     * record chooseAction first, so that onGranted can pick the matching action.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_first_item:
                    chooseAction = "1";
                    requestPhotoPermission(3);
                    break;
                case R.id.btn_scend_item:
                    chooseAction = "2";
                    requestPhotoPermission(1);
                    break;
                case R.id.main_choose_cancel:
                    if (choiceDialog != null) {
                        choiceDialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * 显示或隐藏底部选择框
     */
    public void toggleBottomPanel() {
        // Labels are reset on every toggle. The mask's visibility decides the direction: GONE
        // means show, with the slide-in animation and a translucent status bar; anything else
        // means slide out.
        firstItemButton.setText("手机相册");
        secondItemButton.setText("拍照上传");
        if (maskView.getVisibility() == View.GONE) {
            bottomLayout.setVisibility(View.VISIBLE);
            maskView.setVisibility(View.VISIBLE);
            Animation startAnimation = AnimationUtils.loadAnimation(activity,
                    R.anim.bottom_in);
            bottomLayout.startAnimation(startAnimation);
            activity.setStatusBarColor(getResources().getColor(R.color.translucence));
        } else {
            Animation endAnimation = AnimationUtils.loadAnimation(activity,
                    R.anim.bottom_out);
            // Hiding waits for the animation to end before the views go GONE, the blue status bar
            // returns and panelBusy is cleared, so a mask touch during the animation is ignored.
            endAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bottomLayout.setVisibility(View.GONE);
                    maskView.setVisibility(View.GONE);
                    activity.setStatusBarColor(getResources().getColor(R.color.blue));
                    panelBusy = false;
                }
            });
            bottomLayout.startAnimation(endAnimation);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void dismissPanel() {

    }
}
