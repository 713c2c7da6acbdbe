/*
 * Lists the current user's children from the local database and lets the user replace a child's
 * avatar. The list is filled from the database (queried with "1003") when the screen opens and
 * again on each ChildrenLogic success reply, and a refresh is requested on every resume. An avatar
 * tap in the adapter calls togglePickerPanel, which slides a bottom panel in or out; the album and
 * camera buttons start activities for result. Either result goes to startCrop, whose
 * buildChildPhotoUri sets photoFile, and the crop result decodes photoFile, caches the bitmap by
 * child code and stores its path in the database. pendingChildCode, avatarView and photoFile carry
 * state across these steps, and the first and last are saved in onSaveInstanceState.
 */
package com.veldanix.jmb.ui.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.PhotoFileHelper;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.framework.logging.Logger;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.children.logic.ChildrenLogic;
import com.veldanix.jmb.logic.children.model.ChildrenDBInfo;
import com.veldanix.jmb.logic.user.db.ChildrenDBManager;
import com.veldanix.jmb.ui.main.view.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChildrenListActivity extends BasicActivity implements OnItemClickListener {

	/**
	 * Request codes that onActivityResult switches on; the capture and pick results both lead into
	 * a crop request.
	 */
	public static final int REQUEST_CAPTURE = 1000, // 照相
			REQUEST_PICK = 1001, // 从相册选取
			REQUEST_CROP = 1002; // 相片截取

	public static final String LOG_TAG = "ChildrenListActivity"; // 日志

	private ListView listView;
	private ChildrenLogic logic;
	private List<ChildrenDBInfo> children;
	private ChildrenAdapter adapter;

	private RelativeLayout bottomView; // 相册和拍照框布局视图
	private Button firstItemButton;
	private Button secondItemButton;
	private Button cancelButton;
	private CircleImageView avatarView;

	/**
	 * childType comes from the "type" extra and is passed to every getChildrenList call;
	 * pendingChildCode is the child whose avatar is being changed, and the crop result writes its
	 * photo path under this code.
	 */
	private String childType = null, pendingChildCode; // 孩童码

	private View bgView; // 半透明背景

	private ImageLoader imageLoader = ImageLoader.getInstance(); // 异步加载图片实体类
	private DisplayImageOptions displayOptions;
	/**
	 * Set only by the background touch and cleared in onAnimationEnd, so further touches while the
	 * panel slides out do not restart the out animation.
	 */
	private boolean panelHiding = false; // 相册和拍照框正在隐藏

	/**
	 * First set by createPhotoFile on the camera button, then replaced by buildChildPhotoUri in
	 * startCrop; the crop result reads the replaced value.
	 */
	public File photoFile; // 图片地址
	/**
	 * Fixed file the camera app writes into; the capture result is judged only by whether this
	 * file exists.
	 */
	private File captureFile = PhotoFileHelper.getInstance().getCaptureFile(); // 拍摄的图片
	private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	/**
	 * Cropped avatars keyed by child code; getView checks this map before the stored path, so a
	 * new avatar shows at once.
	 */
	private Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

	private String[] avatarOptions = new String[] { "相册", "拍照" }; // 头像选择操作

	/**
	 * Receives the message sent when a picked image cannot be resolved to a file path, and shows a
	 * toast.
	 */
	private Handler errorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showToast("选取的图片数据有误，建议请选择本地图片");
		}
	};

	@Override
	protected void initLogic() {
		logic = new ChildrenLogic();
		// Replies from ChildrenLogic reach onLogicMessage through this handler as 2012 and 2013.
		logic.register(this.getHandler(), getLifecycle());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Restores the child code and crop target saved in onSaveInstanceState, so a result that
		// arrives after the activity is recreated still finds them.
		if (savedInstanceState != null) {
			pendingChildCode = savedInstanceState.getString("pending_child_code");
			String savedPhotoPath = savedInstanceState.getString("photo_file");
			if (savedPhotoPath != null) {
				photoFile = new File(savedPhotoPath);
			}
		}

		setContentView(R.layout.activity_children_list_layout);

		findViews();
		initViews();
		setListeners();

	}

	/**
	 * 布局控件定义
	 *
	 */
	private void findViews() {

		listView = this.findViewById(R.id.lv_children);
		bottomView = this.findViewById(R.id.rl_bottom_view);
		firstItemButton = this.findViewById(R.id.btn_first_item);
		secondItemButton = this.findViewById(R.id.btn_scend_item);
		cancelButton = this.findViewById(R.id.main_choose_cancel);
		bgView = this.findViewById(R.id.bg_view);

	}

	/**
	 * 初始化布局
	 *
	 */
	@SuppressLint("NewApi")
	private void initViews() {

		// 只解码图片信息
		decodeOptions.inJustDecodeBounds = true;

		initTitleBar(true, "儿童信息", true);
		// Read before onResume issues its first getChildrenList; null when the extra is absent.
		childType = getIntent().getStringExtra("type");

		titleRightButton.setText("绑定");
		titleRightButton.setTextSize(12);

		Drawable drawable = getResources().getDrawable(R.drawable.ic_add_child);
		titleRightButton.setGravity(Gravity.CENTER_VERTICAL);
		// setCompoundDrawables draws nothing unless the drawable already has bounds, so they are
		// set from its minimum size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		titleRightButton.setCompoundDrawables(null, drawable, null, null);

		// 图片配置
		displayOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(false)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(R.drawable.ic_child)
				.showImageOnFail(R.drawable.ic_child)
				.build();

		// 从数据库加载儿童信息
		children = ChildrenDBManager.getInstance().queryChildren(AppDroid.getInstance().getUserInfo(), "1003");
		// 初始化适配器
		adapter = new ChildrenAdapter(this, children);
		// The adapter holds the same list object as children until onLogicMessage hands it a newly
		// queried list.
		listView.setAdapter(adapter);

		// 无数据时显示提示，否则隐藏加载视图
		if (children.size() == 0) {

			this.showLoadingMessage("暂无儿童信息");

		} else {

			this.hideLoadingView();

		}

	}

	/**
	 * 设置监听事件
	 *
	 */
	private void setListeners() {

		// Clicks on the three panel buttons arrive in this class's onClick, which dispatches on
		// view id.
		listView.setOnItemClickListener(this);

		firstItemButton.setOnClickListener(this);
		secondItemButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		bgView.setOnTouchListener(new OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Touches are swallowed while the panel is hiding or already hidden; returning
				// true in every case keeps them from reaching the list below.
				if (panelHiding || bgView.getVisibility() != View.VISIBLE) {
					return true;
				}

				panelHiding = true;
				// The current avatarView and pendingChildCode are passed back so that closing the
				// panel does not clear them.
				togglePickerPanel(avatarView, pendingChildCode, null);

				return true;

			}
		});

	}

	@Override
	protected void onResume() {

		super.onResume();

		// Runs on every resume, including the return from the bind, camera and crop screens; the
		// reply arrives as message 2012 or 2013.
		logic.getChildrenList(AppDroid.getInstance().getUserInfo().getUserId(), childType);

	}

	/**
	 * 列表项点击事件
	 *
	 * @param parent parent
	 * @param view view
	 * @param position 位置
	 * @param id id
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// An isbespeak value of "0" blocks every child type from opening a detail screen.
		ChildrenDBInfo info = adapter.getChild(position);

		// 接种点未开通服务时提示
		if ("0".equals(info.getIsbespeak())) {
			showToast("所属接种点未开通服务");
			return;
		}

		Intent intent = new Intent();

		// Type "1002" opens the filing screen with can_view_enabled false, type "1001" opens the
		// bind detail screen, and any other type does nothing.
		if ("1002".equals(info.getChild_type())) {

			intent.setClass(this, ChildFilingActivity.class);
			intent.putExtra("can_view_enabled", false);
			intent.putExtra("child_code", info.getChild_code());

		} else if ("1001".equals(info.getChild_type())) {

			intent.setClass(this, NewBindChildDetailActivity.class);
			intent.putExtra("child_code", info.getChild_code());
			intent.putExtra("TAG", "ChildrenListActivity");

		} else {
			return;
		}

		this.startActivity(intent);

	}

	/**
	 * 按钮点击事件
	 *
	 * @param view view
	 */
	@Override
	public void onClick(View view) {

		super.onClick(view);

		switch (view.getId()) {

			case R.id.title_right_btn:

				// 绑定儿童
				Intent bindIntent = new Intent(this, BindChildrenActivity.class);
				bindIntent.putExtra("TAG", "ChildrenListActivity");
				this.startActivity(bindIntent);

				break;

			case R.id.btn_first_item:

				// 从相册中选择
				Intent picKIntent = new Intent(Intent.ACTION_PICK);
				picKIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				// The picked image comes back to the REQUEST_PICK branch of onActivityResult.
				this.startActivityForResult(picKIntent, REQUEST_PICK);

				// 关闭操作框
				togglePickerPanel(avatarView, pendingChildCode, null);

				break;

			case R.id.btn_scend_item:

				// 产生新的图片地址
				photoFile = PhotoFileHelper.getInstance().createPhotoFile(pendingChildCode);

				if (photoFile == null) {
					this.showToast("设备相机或存储有问题，请检查");
					return;
				}

				// 照相
				Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				takePhotoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
				// The camera writes into captureFile, not photoFile, and the REQUEST_CAPTURE
				// branch looks only at captureFile.
				takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
				this.startActivityForResult(takePhotoIntent, REQUEST_CAPTURE);

				// 关闭操作框
				togglePickerPanel(avatarView, pendingChildCode, null);

				break;

			case R.id.main_choose_cancel:

				togglePickerPanel(avatarView, pendingChildCode, null);

				break;

			case R.id.loading_view: // 点击重新加载时重新拉取列表信息

				// Tapping the loading view retries the same list request that onResume makes.
				logic.getChildrenList(AppDroid.getInstance().getUserInfo().getUserId(), childType);

				break;

		}

	}

	/**
	 * 系统消息
	 *
	 * @param msg msg
	 */
	@Override
	protected void onLogicMessage(Message msg) {

		super.onLogicMessage(msg);

		switch (msg.what) {

			case 2012: // 儿童列表获取成功

				// msg.obj is only checked for null; the list itself is read again from the
				// database with the same "1003" query as initViews.
				if (msg.obj != null) {

					children = ChildrenDBManager.getInstance().queryChildren(AppDroid.getInstance().getUserInfo(), "1003");

					adapter.setChildren(children);
					adapter.notifyDataSetChanged();

					if (children.size() == 0) {
						// Without a loading view there is nothing to show the empty message in, so
						// the method returns.
						if (loadingView == null) return;
						loadingView.setVisibility(View.VISIBLE);
						showLoadingMessage("暂无儿童信息");
					} else {
						this.hideLoadingView();
					}

				}

				break;

			case 2013: // 儿童列表获取失败

				this.showLoadingMessage("获取数据失败！");

				break;

		}

	}

	/**
	 * 相册和拍照选择弹出窗
	 *
	 * @param avatarView avatarView
	 * @param childCode childCode
	 * @param type type
	 */
	public void togglePickerPanel(final CircleImageView avatarView, final String childCode, String type) {

		// Stored even when the panel is closing, so later button clicks and the crop result use
		// this avatar and code.
		this.avatarView = avatarView;
		this.pendingChildCode = childCode;

		// The adapter passes its tag as type, which relabels both buttons; an empty type keeps the
		// current labels.
		if (!TextUtils.isEmpty(type)) {
			firstItemButton.setText("手机相册");
			secondItemButton.setText("拍照上传");
		}

		// The background's visibility decides the direction: when GONE, both views are shown and
		// slid in; otherwise they stay visible until the out animation ends and then both become
		// GONE.
		if (bgView.getVisibility() == View.GONE) {

			bottomView.setVisibility(View.VISIBLE);
			bgView.setVisibility(View.VISIBLE);

			Animation inAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
			bottomView.startAnimation(inAnim);

		} else {

			Animation outAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
			outAnim.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					bottomView.setVisibility(View.GONE);
					bgView.setVisibility(View.GONE);
					panelHiding = false;

				}
			});

			bottomView.startAnimation(outAnim);

		}

	}

	/**
	 * 裁剪图片
	 */
	private void startCrop(Uri imagePath) {

		// Asks for a square 1:1 crop scaled to 200 by 200, with return-data false so the result is
		// written to the output file rather than returned in the intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(imagePath, "image/*");

		intent.putExtra("crop", "true");// 才能出来最终的裁剪页面

		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);

		intent.putExtra("return-data", false);

		// 关闭人脸检测
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("scale", true);
		// buildChildPhotoUri sets photoFile as a side effect, which the REQUEST_CROP branch relies
		// on.
		intent.putExtra("output", buildChildPhotoUri(pendingChildCode));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

		startActivityForResult(intent, REQUEST_CROP);

	}

	/**
	 * 生成uri
	 */
	private Uri buildChildPhotoUri(String childCode) {

		// Crop outputs go under jmb/child_photo in external storage; the directory is created if
		// missing.
		File jmbRoot = new File(Environment.getExternalStorageDirectory() + "/jmb/child_photo/");

		if (!jmbRoot.exists()) {
			jmbRoot.mkdirs();
		}

		// The file name comes from PhotoFileHelper for this child code, and any existing file of
		// that name is deleted before its URI is returned.
		photoFile = new File(jmbRoot.getAbsolutePath() + File.separator + PhotoFileHelper.getPhotoFileName(childCode));

		if (photoFile.exists()) {
			photoFile.delete();
		}

		return Uri.fromFile(photoFile);

	}

	/**
	 * 处理相册选择事件 .
	 *
	 * @param requestCode requestCode
	 * @param resultCode resultCode
	 * @param data data
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		fromActivityResult = true;

		switch (requestCode) {
			// The camera result is judged by whether captureFile exists; resultCode is not
			// consulted.
			case REQUEST_CAPTURE: {
				// 检查文件是否存在
				if (!captureFile.exists()) {
					return;
				}
				// 拍照完成，进入裁剪
				startCrop(Uri.fromFile(captureFile));
				break;
			}
			case REQUEST_PICK: {

				if (data != null && data.getData() != null) {
					// 选取图片成功，进入裁剪功能
					Logger.e(LOG_TAG, "选取图片成功，进入裁剪功能");
					Uri uri = data.getData();
					String[] proj = {MediaStore.Images.Media.DATA};
					// The content URI is resolved to a file path through the DATA column; when the
					// query gives no cursor, the URI's own path is used.
					Cursor cursor = this.getContentResolver().query(uri, proj, null, null, null);
					String resultPath;
					if (cursor == null) {
						resultPath = uri.getPath();
					} else {
						int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						String path = cursor.getString(columnIndex);
						resultPath = new File(path).getAbsolutePath();
					}

					// An empty path shows a toast through errorHandler and skips the crop.
					if (TextUtils.isEmpty(resultPath)) {
						errorHandler.sendEmptyMessage(-1);
						return;
					}

					startCrop(Uri.fromFile(new File(resultPath)));

				} else {
					Logger.e(LOG_TAG, "选取图片失败，暂无操作");
				}
				break;
			}
			// photoFile must still hold the path set by buildChildPhotoUri in startCrop; if the
			// activity was recreated meanwhile, it is restored from the saved state. A missing file is only logged.
			case REQUEST_CROP: {

				FileInputStream outputStream;

				try {
					// Opens the crop output at photoFile; if it is missing, FileNotFoundException
					// is caught and printed and nothing is updated.
					outputStream = new FileInputStream(photoFile.getAbsolutePath());

					// With a null intent, nothing is decoded, cached or saved, even when the
					// output file exists.
					if (data != null) {

						Bitmap bitmap = BitmapFactory.decodeStream(outputStream);

						if (null != bitmap) {

							if (avatarView != null) {
								avatarView.setImageBitmap(bitmap);
							}
							// Keyed by pendingChildCode so getView shows this bitmap for that
							// child before any path lookup.
							bitmapCache.put(pendingChildCode, bitmap);

						}

						// 删除之前的图像
						String path = ChildrenDBManager.getInstance().queryChild(AppDroid.getInstance().getUserInfo(), pendingChildCode)
								.getPhotoLocalUrl();

						if (!TextUtils.isEmpty(path) && new File(path).exists()) {
							new File(path).delete();
						}

						// Stores the new path so later database queries give the adapter the new
						// photo.
						ChildrenDBManager.getInstance().updatePhotoLocalUrl(pendingChildCode, photoFile.getAbsolutePath());

						adapter.notifyDataSetChanged();

					}

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				break;

			}
		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void finish() {

		super.finish();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		// Read back in onCreate when the activity is recreated.
		outState.putString("pending_child_code", pendingChildCode);
		if (photoFile != null) {
			outState.putString("photo_file", photoFile.getAbsolutePath());
		}

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

	/**
	 * 头像点击事件，弹出相册和拍照选择框
	 *
	 */
	class AvatarClickListener implements OnClickListener {

		private String childCode;
		private CircleImageView avatar;

		public AvatarClickListener(String childCode, CircleImageView avatar) {
			this.childCode = childCode;
			this.avatar = avatar;
		}

		@Override
		@SuppressLint("NewApi")
		public void onClick(View view) {

			// Sets the same shared state as togglePickerPanel, so the later results apply to this
			// child and avatar.
			pendingChildCode = childCode;
			avatarView = avatar;

			AlertDialog.Builder builder = new AlertDialog.Builder(ChildrenListActivity.this, 3);
			builder.setTitle("头像设置").setItems(avatarOptions, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					// Item 0 picks from the album, item 1 takes a photo, and any other index does
					// nothing.
					if (which != 0) {
						if (which == 1) {
							// 照相
							photoFile = PhotoFileHelper.getInstance().createPhotoFile(childCode);
							if (photoFile == null) {
								showToast("设备相机或存储有问题，请检查");
								return;
							}
							Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							takePhotoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
							takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
							startActivityForResult(takePhotoIntent, REQUEST_CAPTURE);
						}
					} else {
						// 从相册中选择
						Intent pickIntent = new Intent(Intent.ACTION_PICK);
						pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						startActivityForResult(pickIntent, REQUEST_PICK);
					}

				}
			});
			builder.create().show();

		}
	}

	/**
	 * 列表适配器
	 *
	 */
	public class ChildrenAdapter extends BaseAdapter {

		/**
		 * Passed to togglePickerPanel as a non-empty type, which relabels the panel buttons.
		 */
		private final String tag = "ChildrenListAdapter";
		private Context context;
		private List<ChildrenDBInfo> children;
		private ViewHolder holder;

		@Override
		public Object getItem(int position) {

			return getChild(position);

		}

		/**
		 * 创建儿童列表适配器
		 *
		 * @param context context
		 * @param children children
		 */
		public ChildrenAdapter(Context context, List<ChildrenDBInfo> children) {
			this.context = context;
			this.children = children;
		}

		/**
		 * 更新数据项数据
		 *
		 * @param children children
		 */
		public void setChildren(List<ChildrenDBInfo> children) {
			this.children = children;
		}

		/**
		 * 儿童总数
		 *
		 * @return 儿童人数
		 */
		@Override
		public int getCount() {

			// A null list shows zero rows.
			return (children != null ? children.size() : 0);

		}

		/**
		 * 获取指定位置的儿童信息
		 *
		 * @param position position
		 * @return 儿童信息
		 */
		public ChildrenDBInfo getChild(int position) {

			return children.get(position);

		}

		@Override
		public long getItemId(int position) {

			return position;

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A row is inflated and given a ViewHolder only once; recycled rows reuse the holder
			// stored in the tag.
			if (convertView == null) {

				convertView = LayoutInflater.from(context).inflate(R.layout.children_list_item_layout, null);

				holder = new ViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				holder.authenticateView = (ImageView) convertView.findViewById(R.id.tv_authenticate);
				holder.photoView = (CircleImageView) convertView.findViewById(R.id.child_photo);
				holder.realNameView = (ImageView) convertView.findViewById(R.id.img_rz);

				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();

			}

			// 名字
			if (StringUtils.isEmpty(children.get(position).getChild_name())) {

				holder.nameView.setText(children.get(position).getChild_code());

			} else {

				holder.nameView.setText(children.get(position).getChild_name());

			}

			// Each branch sets both the filing badge and the real-name icon, so a recycled row
			// never keeps another child's badges. Type "1001" shows an icon for ischeck "1", "2"
			// or "3" and hides it for any other value; other types always hide it.
			if ("1001".equals(children.get(position).getChild_type())) {

				// 是否备案
				holder.authenticateView.setBackground(ContextCompat.getDrawable(context, R.drawable.icon_official_filing));
				// 实名认证图标
				holder.realNameView.setVisibility(View.VISIBLE);

				// 实名认证
				if ("1".equals(children.get(position).getIscheck())) {
					holder.realNameView.setBackgroundResource(R.drawable.icon_norz);
				} else if ("2".equals(children.get(position).getIscheck())) {
					holder.realNameView.setBackgroundResource(R.drawable.icon_yrz);
				} else if ("3".equals(children.get(position).getIscheck())) {
					holder.realNameView.setBackgroundResource(R.drawable.icon_rzwtg);
				} else {
					holder.realNameView.setVisibility(View.GONE);
				}

			} else if ("1002".equals(children.get(position).getChild_type())) {
				// 是否备案
				holder.authenticateView.setBackground(ContextCompat.getDrawable(context, R.drawable.icon_self_help_filing));
				// 实名认证图标
				holder.realNameView.setVisibility(View.GONE);
			} else {
				// 是否备案
				holder.authenticateView.setBackground(null);
				// 实名认证图标
				holder.realNameView.setVisibility(View.GONE);
			}

			// 儿童头像加载，先加载缓存的位图，后加载数据库中图片，没图片则显示默认图像
			if (bitmapCache.get(children.get(position).getChild_code()) != null) {
				holder.photoView.setImageBitmap(bitmapCache.get(children.get(position).getChild_code()));
			} else if (!TextUtils.isEmpty(children.get(position).getPhotoLocalUrl())) {
				try {
					imageLoader.displayImage("file://" + children.get(position).getPhotoLocalUrl(), holder.photoView, displayOptions);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				holder.photoView.setImageResource(R.drawable.ic_child);
			}

			// A new listener is set on each bind, so the child code it passes follows the position
			// being bound.
			holder.photoView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {

					togglePickerPanel(holder.photoView,
							children.get(position).getChild_code(),
							tag);

				}

			});

			return convertView;

		}

		// 视图集
		class ViewHolder {
			private TextView nameView;
			private ImageView authenticateView;
			private CircleImageView photoView;
			private ImageView realNameView;
		}
	}
}
