/*
 * Lists the people bound to the logged-in user and lets the user replace each person's photo. The
 * list is read from the local BinderInfoDao store in refreshList, both at start-up and whenever
 * the BinderLogic request started in onResume reports success through dispatchMessage. Tapping a
 * row opens a detail screen chosen by person type. Tapping a photo opens a bottom menu; once
 * permission is granted, the flow runs the album picker or the camera, then crop, and
 * onActivityResult saves the new path and caches the bitmap. currentImageView, currentPersonCode,
 * photoFile and photoSourceType carry state between these separate callbacks.
 */
package com.veldanix.jmb.ui.mine.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.permissions.PermissionHelper;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.binder.binderdb.BinderInfoDao;
import com.veldanix.jmb.logic.binder.logic.BinderLogic;
import com.veldanix.jmb.logic.binder.model.BinderDBInfo;
import com.veldanix.jmb.logic.user.model.UserInfo;
import com.veldanix.jmb.ui.bind.NewBindActivity;
import com.veldanix.jmb.ui.main.view.CircleImageView;
import com.veldanix.jmb.utils.FileUtils;
import com.veldanix.jmb.utils.ImagePicker;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.utils.UriUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BinderListActivity extends BasicActivity
        implements AdapterView.OnItemClickListener, PermissionHelper.PermissionCallback {
    public final static String TAG = "BinderListActivity";
    /**
     * Request codes handed to ImagePicker and matched again in onActivityResult, so each must stay
     * distinct from the others.
     */
    public final static int REQUEST_CAMERA = 1000;
    public final static int REQUEST_ALBUM = 1001;
    public final static int REQUEST_CROP = 1002;
    private BinderLogic binderLogic;

    private BinderAdapter adapter;
    private ListView listView;

    private DisplayImageOptions displayOptions;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    private RelativeLayout bottomMenu;
    private View bgView;
    private Button firstItemButton;
    /**
     * Records which menu button was pressed: "1" for the first (album) and "2" for the second
     * (camera). onGranted reads it once the permission result comes back.
     */
    private String photoSourceType;
    private PermissionHelper permissionRequester;
    private boolean isMenuHiding = false;
    private Button secondItemButton;
    private Button cancelButton;
    private String listType = null;
    /**
     * Person code and image view of the photo last tapped, stored by toggleBottomMenu. The camera
     * file name and the crop result both use them.
     */
    private String currentPersonCode;
    private CircleImageView currentImageView;
    /**
     * Photos cropped on this screen, keyed by person code. getView shows these ahead of anything
     * loaded from disk.
     */
    private Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
    private File cacheDir = FileUtils.getInstance().getTakePhotoFile();
    /**
     * File that the current capture or crop writes to. takeCameraPhoto and the album branch of
     * onActivityResult set it, and cropImage then replaces it with the crop output.
     */
    public File photoFile;

    /**
     * Shows the photo-selection error dialog. The album branch sends an empty message here when
     * the picked Uri resolves to no path.
     */
    private Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showLongMessageDialog(getString(R.string.select_photos_error));
        }
    };

    @Override
    protected void initView() {
        // Builds BinderLogic and wires it to this activity's handler and lifecycle, so its results
        // arrive in dispatchMessage. It must exist before onResume calls loadBinderList.
        binderLogic = new BinderLogic();
        binderLogic.attach(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_children_list_layout);
        // Views must be found before initData runs, because refreshList there sets the adapter on
        // listView.
        initViews();
        initData();
        initListeners();
    }

    private void initViews() {
        listView = findViewById(R.id.lv_children);
        bottomMenu = findViewById(R.id.rl_bottom_view);
        firstItemButton = findViewById(R.id.btn_first_item);
        secondItemButton = findViewById(R.id.btn_scend_item);
        cancelButton = findViewById(R.id.main_choose_cancel);
        bgView = findViewById(R.id.bg_view);
    }

    private void initData() {
        permissionRequester = new PermissionHelper(this);
        decodeOptions.inJustDecodeBounds = true;
        setTitleBar(true, getString(R.string.person_info_title), true);
        listType = getIntent().getStringExtra("type");
        this.titleRightButton.setText(getString(R.string.home_bind));
        titleRightButton.setTextSize(12);
        Drawable icon = getResources().getDrawable(R.drawable.icon_add_child);
        this.titleRightButton.setGravity(Gravity.CENTER_VERTICAL);
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        this.titleRightButton.setCompoundDrawables(icon, null, null, null);
        // Images with no Uri, or that fail to load, fall back to the default child drawable.
        // RGB_565 uses two bytes per pixel instead of four.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(false)
                .bitmapConfig(Bitmap.Config.RGB_565).showImageForEmptyUri(R.drawable.ic_child)
                .showImageOnFail(R.drawable.ic_child).build();
        // Shows whatever is already stored locally before any network reply arrives.
        refreshList();
    }

    private void initListeners() {
        this.listView.setOnItemClickListener(this);
        this.firstItemButton.setOnClickListener(this);
        this.secondItemButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        // The dimmed background is visible only while the menu is open, and touching it hides the
        // menu. Returning true consumes every touch, so views beneath the overlay never receive
        // it.
        this.bgView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isMenuHiding && bgView.getVisibility() == View.VISIBLE) {
                    isMenuHiding = true;
                    toggleBottomMenu(currentImageView, currentPersonCode, null);
                }
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests the list again each time the screen returns to the foreground, for example
        // after binding a new person or leaving a detail screen.
        loadBinderList();
    }

    //网络请求孩子列表
    private void loadBinderList() {
        binderLogic.requestBinderList("1");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        BinderDBInfo binderBean = adapter.getItemAt(position);
        Intent intent = new Intent();
        // Person type picks the target. "1002" or "2002" opens the self-filing detail; "1001" or
        // "2001" opens the binder detail with a TAG naming this screen. Any other type returns, so
        // the tap does nothing.
        if ("1002".equals(binderBean.getPersonType()) || "2002".equals(binderBean.getPersonType())) {
            intent.setClass(this, FilingBySelfDetailActivity.class);
        } else if ("1001".equals(binderBean.getPersonType()) || "2001".equals(binderBean.getPersonType())) {
            intent.setClass(this, BinderDetailActivity.class);
            intent.putExtra("TAG", "BinderListActivity");
        } else {
            return;
        }
        intent.putExtra("personCode", binderBean.getPersonCode());
        intent.putExtra("personType", binderBean.getPersonType());
        intent.putExtra("isFromChildList", true);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_first_item:
                photoSourceType = "1";
                // Only the photo source is recorded here. The picker opens from onGranted after
                // PermissionHelper reports the grant, and onDenied does nothing.
                permissionRequester.request(3, this);
                break;
            case R.id.btn_scend_item:
                photoSourceType = "2";
                permissionRequester.request(1, this);
                break;
            case R.id.loading_view:
                loadBinderList();
                break;
            // Cancel reuses the toggle: the menu is open at this point, so this call plays the
            // slide-out.
            case R.id.main_choose_cancel:
                toggleBottomMenu(currentImageView, currentPersonCode, null);
                break;
            case R.id.title_right_btn:
                // Reuses this activity's own launch Intent, so any extras it arrived with, such as
                // "type", travel on to NewBindActivity along with the TAG.
                Intent intent = getIntent();
                intent.setClass(this, NewBindActivity.class);
                intent.putExtra("TAG", "BinderListActivity");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void takeAlbumPhoto() {
        ImagePicker.launchGalleryPicker(this, REQUEST_ALBUM);
        // The picker is launched first and the menu is then closed. Passing the stored view and
        // code keeps them unchanged for the crop result.
        toggleBottomMenu(currentImageView, currentPersonCode, null);
    }

    private void takeCameraPhoto() {
        // The capture file is named from the current person code. If creation fails, the error
        // dialog appears and the menu stays open, because the toggle below is never reached.
        File file = photoFile = FileUtils.getInstance().createFile(currentPersonCode);
        if (file == null) {
            showLongMessageDialog(getString(R.string.camera_failure));
            return;
        }
        ImagePicker.launchCamera(this, file, REQUEST_CAMERA);
        toggleBottomMenu(currentImageView, currentPersonCode, null);
    }

    @Override
    protected void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
        switch (msg.what) {
            case R.id.getListByUserIdUrl_action_success:
                // The rows are reread from BinderInfoDao rather than taken from msg.obj, which is
                // only checked for null. A null reply leaves both the list and the loading view as
                // they are.
                if (msg.obj != null) {
                    closeLoadingView();
                    refreshList();
                }
                break;
            case R.id.getListByUserIdUrl_action_failure:
                showErrorTip(getString(R.string.common_request_failure_and_retry));
                break;
            default:
                break;
        }
    }

    /**
     * With no logged-in user the list becomes empty and the empty tip appears. The adapter is
     * created once; later calls only swap its list and notify it.
     */
    private void refreshList() {
        UserInfo userInfo = AppDroid.getInstance().getUserInfo();
        List<BinderDBInfo> data = new ArrayList<>();
        if (userInfo != null) {
            data = BinderInfoDao.getInstance().queryBinders(
                    userInfo,
                    "1003");
        }
        if (adapter == null) {
            adapter = new BinderAdapter(this, data);
            listView.setAdapter(adapter);
        } else {
            adapter.setData(data);
            adapter.notifyDataSetChanged();
        }

        // A null result from the DAO is handled here and in getCount, which then reports zero
        // rows.
        if (data == null || data.size() == 0) {
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
                showErrorTip(getString(R.string.common_empty_tip));
            }
        }
    }

    @Override
    public void onGranted() {
        // "1" comes from the first menu button and opens the album; "2" comes from the second and
        // opens the camera. Any other value does nothing.
        if (TextUtils.equals("1", photoSourceType)) {
            takeAlbumPhoto();
        } else if (TextUtils.equals("2", photoSourceType)) {
            takeCameraPhoto();
        }
    }

    @Override
    public void onDenied() {

    }

    public class BinderAdapter extends BaseAdapter {
        private final String logTag = "ChildrenListAdapter";
        private List<BinderDBInfo> data;
        private Context context;
        /**
         * A single holder field shared by all rows. getView reassigns it on every call, so it
         * always refers to the row currently being bound.
         */
        private ChildViewHolder holder;

        private BinderAdapter(Context context, List<BinderDBInfo> data) {
            this.context = context;
            this.data = data;
        }

        private void setData(List<BinderDBInfo> suggestionInfos) {
            this.data = suggestionInfos;
        }

        @Override
        public int getCount() {
            if (this.data != null) {
                return this.data.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public BinderDBInfo getItemAt(int position) {
            // Throws if data is null or the position is out of range. The list only passes
            // positions below getCount.
            return this.data.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final BinderDBInfo info = getItemAt(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.children_list_item_layout, null);
                holder = new ChildViewHolder();
                holder.nameView = convertView.findViewById(R.id.tv_name);
                holder.authenticateIcon = convertView.findViewById(R.id.tv_authenticate);
                holder.photoView = convertView.findViewById(R.id.child_photo);
                holder.rzLayout = convertView.findViewById(R.id.ll_rz);
                holder.dividerView = convertView.findViewById(R.id.divider_line);
                holder.rzIcon = convertView.findViewById(R.id.img_rz);
                holder.relationshipView = convertView.findViewById(R.id.tv_relationship);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            // Recycled rows keep their earlier state, so the certification area is reset first and
            // each branch below sets the views it uses.
            holder.rzLayout.setVisibility(View.INVISIBLE);
            if ("1001".equals(info.getPersonType())
                    || "2001".equals(info.getPersonType())) {//是建档儿童
                holder.authenticateIcon.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_official_filing));
                holder.rzLayout.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(info.getRelationshipName())) {
                    holder.dividerView.setVisibility(View.GONE);
                    holder.relationshipView.setVisibility(View.GONE);
                } else {
                    holder.dividerView.setVisibility(View.VISIBLE);
                    holder.relationshipView.setVisibility(View.VISIBLE);
                }
                // isCheck values "1", "2" and "3" each choose a certification icon; any other
                // value hides the area again.
                if ("1".equals(info.getIsCheck())) {
                    holder.rzIcon.setBackgroundResource(R.drawable.ic_norz);
                } else if ("2".equals(info.getIsCheck())) {
                    holder.rzIcon.setBackgroundResource(R.drawable.ic_yrz);
                } else if ("3".equals(info.getIsCheck())) {
                    holder.rzIcon.setBackgroundResource(R.drawable.ic_rzwtg);
                } else {
                    holder.rzLayout.setVisibility(View.INVISIBLE);
                }

            } else if ("1002".equals(info.getPersonType())
                    || "2002".equals(info.getPersonType())) {//自助建档查询结果
                holder.authenticateIcon.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_self_help_filing));
                holder.rzLayout.setVisibility(View.INVISIBLE);
            } else {//未建档
                holder.authenticateIcon.setBackground(null);
                holder.rzLayout.setVisibility(View.INVISIBLE);
            }
            StringUtils.setText(holder.nameView, info.getName());
            // Grey is applied first so that a recycled row which last showed relationship code
            // "2001" in blue does not keep that colour.
            holder.relationshipView.setTextColor(ContextCompat.getColor(BinderListActivity.this, R.color.grey_8E9EA7));
            if (TextUtils.equals("2001", info.getRelationshipCode())){
                holder.relationshipView.setTextColor(ContextCompat.getColor(BinderListActivity.this, R.color.blue6c7de3));
            }
            holder.relationshipView.setVisibility(!(TextUtils.isEmpty(info.getRelationshipName())) ?
                    View.VISIBLE : View.GONE);
            holder.relationshipView.setText(info.getRelationshipName());
            if (bitmapCache.get(info.getPersonCode()) != null) {
                holder.photoView.setImageBitmap(bitmapCache.get(info.getPersonCode()));
            } else if (!TextUtils.isEmpty(info.getPhotoLocalUrl())) {
                try {
                    imageLoader.displayImage("file://" + info.getPhotoLocalUrl(),
                            holder.photoView,
                            displayOptions);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                holder.photoView.setImageResource(R.drawable.ic_child);
            }
            // The listener is set on every bind so that it captures this row's info, not the info
            // of the row the view was first built for. The non-empty tag makes the menu relabel
            // its buttons.
            holder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleBottomMenu((CircleImageView) v, info.getPersonCode(), "ChildrenListAdapter");
                }
            });
            return convertView;
        }

        class ChildViewHolder {
            private TextView nameView;
            private ImageView authenticateIcon;
            private CircleImageView photoView;
            private LinearLayout rzLayout;
            private ImageView rzIcon;
            private TextView relationshipView;
            private View dividerView;
        }
    }

    /**
     * Opens the menu when bgView is GONE and closes it otherwise, storing the view and person code
     * in both cases. A non-empty fromAdapter relabels the two buttons as album and camera; null
     * leaves the labels as they are. On close, both views turn GONE only when the slide-out ends,
     * so bgView still reads VISIBLE while the animation runs.
     */
    public void toggleBottomMenu(CircleImageView circleImageView,
                                 final String personCode,
                                 String fromAdapter) {
        currentImageView = circleImageView;
        currentPersonCode = personCode;
        if (!TextUtils.isEmpty(fromAdapter)) {
            firstItemButton.setText(getString(R.string.photo_album));
            secondItemButton.setText(getString(R.string.take_photos));
        }
        if (bgView.getVisibility() == View.GONE) {
            bottomMenu.setVisibility(View.VISIBLE);
            bgView.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
            bottomMenu.startAnimation(animation);
        } else {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bottomMenu.setVisibility(View.GONE);
                    bgView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            bottomMenu.startAnimation(animation);
        }
    }

    private void cropImage(Uri uri) {
        // photoFile now points at the crop output, which the REQUEST_CROP branch reads back.
        photoFile = ImagePicker.launchCrop(this, uri, REQUEST_CROP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        isForeground = true;
        switch (requestCode) {
            case REQUEST_CAMERA:
                // A camera result counts only if the file exists and is non-empty. Otherwise the
                // method returns without reaching the superclass call at the end.
                if (photoFile != null && photoFile.exists() && photoFile.length() != 0) {
                    cropImage(Uri.fromFile(photoFile));
                    break;
                }
                return;
            case REQUEST_ALBUM:
                if (data != null && data.getData() != null) {
                    // The picked Uri is resolved to a file path. The image is then decoded,
                    // rotated by its EXIF angle, saved as a new file through FileUtils, and that
                    // file is sent to crop.
                    String path = UriUtils.getPathFromUri(this, data.getData());
                    if (TextUtils.isEmpty(path)) {
                        errorHandler.sendEmptyMessage(-1);
                        return;
                    }
                    int degree = FileUtils.getExifRotation(path);
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    bitmap = FileUtils.rotateBitmap(degree, bitmap);
                    photoFile = FileUtils.getInstance().saveBitmap(bitmap);
                    cropImage(Uri.fromFile(photoFile));
                }
                break;
            case REQUEST_CROP:
                // The stream is opened before the data check, so a missing crop file skips the
                // whole branch through FileNotFoundException.
                try {
                    FileInputStream localFileInput =
                            new FileInputStream(photoFile.getAbsolutePath());
                    if (data != null) {
                        Bitmap bitmap = BitmapFactory.decodeStream(localFileInput);
                        if (bitmap != null) {
                            // The tapped view and the cache are updated with the new bitmap, so
                            // getView keeps showing it after notifyDataSetChanged.
                            currentImageView.setImageBitmap(bitmap);
                            bitmapCache.put(currentPersonCode, bitmap);
                        }
                        BinderDBInfo binderDBInfo =
                                BinderInfoDao.getInstance().queryBinder(
                                        AppDroid.getInstance().getUserInfo(),
                                        currentPersonCode);
                        // The person's previous local photo file is deleted before the new path is
                        // stored, leaving only the latest crop recorded in the DAO for that
                        // person.
                        String localPhotoPath = binderDBInfo.getPhotoLocalUrl();
                        if (!TextUtils.isEmpty(localPhotoPath)) {
                            File file = new File(localPhotoPath);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        BinderInfoDao.getInstance().updatePhotoUrl(currentPersonCode,
                                photoFile.getAbsolutePath());
                        adapter.notifyDataSetChanged();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        // The superclass handler runs after the local handling for every path except the camera
        // branch's early return.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            listType = getIntent().getStringExtra("type");
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
