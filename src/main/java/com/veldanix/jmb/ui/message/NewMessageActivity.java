/*
 * Shows a child's notifications in two swipeable tabs, a message list and a guide list, each
 * hosted by its own fragment inside a ViewPager, with a shared edit bar for select-all, mark-read
 * and delete. Header clicks, page swipes and new intents all funnel into switchTab, which leaves
 * edit mode, restyles both headers and asks the now-current fragment to refresh. Loader results
 * arrive as handler messages and are routed by their type code to the matching fragment. Public
 * methods let outside code load a detail, sync the select-all box, set header badges and show HTML
 * content. currentTab decides which fragment every edit-bar action reaches.
 */
package com.veldanix.jmb.ui.message;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.jauker.widget.BadgeView;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.NotificationUtils2;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.framework.logic.LogicResult;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.children.model.ChildrenDBInfo;
import com.veldanix.jmb.logic.message.logic.MessageLogic;
import com.veldanix.jmb.logic.message.model.MessageInfo;
import com.veldanix.jmb.logic.user.db.ChildrenDBManager;
import com.veldanix.jmb.logic.user.manager.UserInfoManager;
import com.veldanix.jmb.logic.user.model.UserInfo;
import com.veldanix.jmb.ui.adult.ui.view.AdultDialog;
import com.veldanix.jmb.ui.message.fragment.NewGuideFragment;
import com.veldanix.jmb.ui.message.fragment.NewMessageFragment;
import com.veldanix.jmb.ui.mine.view.MessageFragmentAdapter;
import com.veldanix.jmb.ui.setting.SettingsActivity;
import com.veldanix.jmb.ui.splash.SplashActivity;
import com.veldanix.jmb.ui.user.UserLoginActivity;

import java.util.ArrayList;
import java.util.List;

public class NewMessageActivity extends BasicActivity implements ViewPager.OnPageChangeListener{
	
	private TextView titleBackImage;
	private TextView titleDeleteImage;
	public TextView messageHeader;
	private TextView guideHeader;
	private RelativeLayout goOpenView;
	private Button goOpenButton;
	private LinearLayout disposeView;
	private CheckBox disposeCheck;
	private LinearLayout disposeBtnView;
	private TextView hasReadButton, deleteButton;
	private ViewPager viewPager;
	/**
	 * The tab values double as ViewPager positions, so they must match the order in which initData
	 * adds the two fragments.
	 */
	private final int MESSAGE_TAB=0,GUIDE_TAB=1;
	private int currentTab=MESSAGE_TAB;
	private List<Fragment> fragments=new ArrayList<>();
	private NewMessageFragment messageFragment=new NewMessageFragment();
	private NewGuideFragment guideFragment=new NewGuideFragment();
	private MessageFragmentAdapter adapter;
	public MessageLogic messageLogic;
	/**
	 * Both lists hold the last data delivered by a successful query; updateCheckAll compares
	 * selection counts against their sizes.
	 */
	private List<MessageInfo> messageList=new ArrayList<>();
	private List<MessageInfo> guideList=new ArrayList<>();
	/**
	 * Stays empty when neither the stored child record nor the current child is found.
	 */
	public String checkState="";
	public boolean editMode=false;
	private String childCode;
	/**
	 * A value of -1 means no tab was requested, so applyInitialTab changes nothing.
	 */
	private int initialIndex=-1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_layout);
		// When not logged in, the login screen is started and setup is skipped here; onStart then
		// runs the same setup because viewPager is still null.
		if(!AppDroid.getInstance().isLogin()){
			Intent intent=new Intent(this, UserLoginActivity.class);
			startActivity(intent);
			return;
		}
		initViews();
		initData();
		setListeners();
	}
	
	/**
	 * Every field assigned here is used without a null check later, so this must run before
	 * initData and setListeners.
	 */
	private void initViews() {
		messageHeader=(TextView) findViewById(R.id.title_header_message);
		guideHeader=(TextView) findViewById(R.id.title_header_guide);
		titleBackImage=(TextView) findViewById(R.id.title_back_image);
		titleDeleteImage=(TextView) findViewById(R.id.title_delete_image);
		goOpenView=(RelativeLayout) findViewById(R.id.msg_go_open_view);
		goOpenButton=(Button) findViewById(R.id.msg_go_open);
		disposeView=(LinearLayout) findViewById(R.id.dispose_view);
		disposeCheck=(CheckBox) findViewById(R.id.dispose_check);
		disposeBtnView=(LinearLayout) findViewById(R.id.disposeBtn_view);
		hasReadButton=(TextView) findViewById(R.id.has_read_btn);
		deleteButton=(TextView) findViewById(R.id.delete_btn);
		viewPager=(ViewPager) findViewById(R.id.view_pager);
	}
	
	@SuppressLint("InlinedApi")
	private void initData() {
		Intent intent=getIntent();
		childCode=intent.getStringExtra("child_code");
		// An "index" extra of "1" selects the guide tab and "0" the message tab; once set, the
		// value is kept across later intents that carry no index.
		if(!StringUtils.isEmpty(intent.getStringExtra("index"))){
			initialIndex=Integer.parseInt(intent.getStringExtra("index"));
		}
		// Prefers the stored record for this user and child; the app's current child is the
		// fallback source for checkState.
		ChildrenDBInfo childInfo=ChildrenDBManager.getInstance().queryChild(AppDroid.getInstance().getUserCode(), childCode);
		if(childInfo!=null){
			checkState=childInfo.getIscheck();
		}else if(AppDroid.getInstance().getCurrentChild()!=null){
			checkState=AppDroid.getInstance().getCurrentChild().getIscheck();
		}
		fragments.add(messageFragment);
		fragments.add(guideFragment);
		adapter=new MessageFragmentAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(adapter);
		// A limit equal to the fragment count (two) keeps both fragments alive, so neither is torn
		// down while the other tab shows.
		viewPager.setOffscreenPageLimit(fragments.size());
		// This first moves to the default message tab; applyInitialTab below may then override it
		// from the intent.
		viewPager.setCurrentItem(currentTab, true);
		applyInitialTab();
		messageFragment.childCode=childCode;
	}
	
	
	private void setListeners() {
		titleBackImage.setOnClickListener(this);
		titleDeleteImage.setOnClickListener(this);
		messageHeader.setOnClickListener(this);
		guideHeader.setOnClickListener(this);
		disposeBtnView.setOnClickListener(this);
		goOpenButton.setOnClickListener(this);
		hasReadButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		viewPager.addOnPageChangeListener(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Guards the one-time setup, so it runs only while the views are still unbound, for
		// example after onCreate returned early.
		if(viewPager==null){
			initViews();
			initData();
			setListeners();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//判断是否打开 通知开关
		UserInfo info=UserInfoManager.getInstance().queryUser(AppConfig.getInstance().getUserId());
		// With no stored user the banner keeps its current visibility. Otherwise it is hidden only
		// when the user's switch is "1" and the system also allows notifications; every other
		// combination shows it.
		if(info!=null){
			if("1".equals(info.getNotifySwitch())){
				if(NotificationUtils2.isNotificationEnabled(this)){
					goOpenView.setVisibility(View.GONE);
				}else{
					goOpenView.setVisibility(View.VISIBLE);
				}
			}else{
				goOpenView.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	/**
	 * Delegates to the logic object with the child code taken from this activity's intent;
	 * messageLogic must already be set by initLogics.
	 */
	public void queryMessages(String messageCode,String type){
		messageLogic.loadMessageDetailWithType(childCode, messageCode, type);
	}
	
	@SuppressLint("NewApi")
	private void applyInitialTab() {
		// Also hands the child code to the guide fragment, which otherwise receives it only in
		// onNewIntent.
		if(initialIndex>=0){
			currentTab=initialIndex;
			guideFragment.childCode=childCode;
			viewPager.setCurrentItem(currentTab, true);
			// Header styling mirrors switchTab, but no data is requested here.
			if(currentTab==MESSAGE_TAB){
				messageHeader.setBackground(getResources().getDrawable(
						R.drawable.radius_for_tab_left_enable));
				messageHeader.setTextColor(getResources().getColor(
						R.color.blue));
				guideHeader.setBackground(getResources().getDrawable(
						R.drawable.radius_for_tab_right_disable));
				guideHeader.setTextColor(getResources().getColor(
						R.color.white));
			}else if(currentTab==GUIDE_TAB){
				messageHeader.setBackground(getResources().getDrawable(
						R.drawable.radius_for_tab_left_disable));
				messageHeader.setTextColor(getResources().getColor(
						R.color.white));
				guideHeader.setBackground(getResources().getDrawable(
						R.drawable.radius_for_tab_right_enable));
				guideHeader.setTextColor(getResources().getColor(
						R.color.blue));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.msg_go_open://需要打开通知权限
			if(!NotificationUtils2.isNotificationEnabled(this)){
				Intent intent = new Intent(); 
		        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		        // API 9 and above open this app's details page through the settings action. Older
		        // versions address the settings component directly and pass the package name as an
		        // extra.
		        if (Build.VERSION.SDK_INT >= 9) { 
		            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS"); 
		            intent.setData(Uri.fromParts("package", getPackageName(), null)); 
		         } else if (Build.VERSION.SDK_INT <= 8) { 
		            intent.setAction(Intent.ACTION_VIEW); 
		            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails"); 
		            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName()); 
		        } 
		        startActivity(intent);
			}else{
				startActivity(new Intent(this, SettingsActivity.class));
			}
			break;
		case R.id.title_back_image://返回
			// The delete icon is visible only outside edit mode, so back finishes the screen there
			// and otherwise just leaves edit mode.
			if(titleDeleteImage.getVisibility()==View.VISIBLE){
				finish();
			}else{
				exitEditMode();
			}
			break;
		case R.id.title_delete_image://弹出显示全选的框
			// Hides the delete icon and turns the back icon into a text "cancel" button, which is
			// what makes the back case above exit edit mode.
			editMode=true;
			disposeView.setVisibility(View.VISIBLE);
			titleDeleteImage.setVisibility(View.INVISIBLE);
				titleBackImage.setBackgroundDrawable(null);
				titleBackImage.setText("   取消");
				titleBackImage.setTextColor(Color.WHITE);
			if(currentTab==MESSAGE_TAB){
				messageFragment.setEditMode(true);
			}else if(currentTab==GUIDE_TAB){
				guideFragment.setEditMode(true);
			}
			break;
		case R.id.title_header_message://消息
			currentTab=MESSAGE_TAB;
			switchTab();
			break;
		case R.id.title_header_guide://指引
			currentTab=GUIDE_TAB;
			switchTab();
			break;
		case R.id.disposeBtn_view://checkbox
			// Clicking the row flips the checkbox itself, then selects or clears every item of the
			// current tab to match.
			if(!disposeCheck.isChecked()){
				disposeCheck.setChecked(true);
				if(currentTab==MESSAGE_TAB){
					messageFragment.selectAll(true);
				}else if(currentTab==GUIDE_TAB){
					guideFragment.selectAll(true);
				}
			}else if(disposeCheck.isChecked()){
				disposeCheck.setChecked(false);
				if(currentTab==MESSAGE_TAB){
					messageFragment.selectAll(false);
				}else if(currentTab==GUIDE_TAB){
					guideFragment.selectAll(false);
				}
			}
			break;
		case R.id.has_read_btn://已读
			if(currentTab==MESSAGE_TAB){
				messageFragment.markSelectedRead();
			}else if(currentTab==GUIDE_TAB){
				guideFragment.markSelectedRead();
			}
			break;
		case R.id.delete_btn:
			if(currentTab==MESSAGE_TAB){
				messageFragment.showDeleteDialog();
			}else if(currentTab==GUIDE_TAB){
				guideFragment.showDeleteDialog();
			}
			break;
		}
		// Runs for every click to keep the pager on currentTab; if the page really changes,
		// ViewPager calls onPageSelected, which runs switchTab a second time.
		viewPager.setCurrentItem(currentTab, true);
	}
	
	/**
	 * Restores the title bar that the delete click changed and turns off edit mode only in the
	 * current fragment.
	 */
	private void exitEditMode(){
		editMode=false;
		disposeCheck.setChecked(false);
		disposeView.setVisibility(View.GONE);
		titleDeleteImage.setVisibility(View.VISIBLE);
			titleBackImage.setBackgroundResource(R.drawable.btn_back_bg);
			titleBackImage.setText("");
		if(currentTab==MESSAGE_TAB){
			messageFragment.setEditMode(false);
		}else if(currentTab==GUIDE_TAB){
			guideFragment.setEditMode(false);
		}
	}
	
	/**
	 * Example: with 5 loaded messages, a count of 5 checks the box and a count of 3 clears it.
	 * Before any data arrives the list is empty, so a count of 0 checks it.
	 */
	public void updateCheckAll(int count){
		if(currentTab==MESSAGE_TAB){
			if(count!=messageList.size()){
				disposeCheck.setChecked(false);
			}else{
				disposeCheck.setChecked(true);
			}
		}else if(currentTab==GUIDE_TAB){
			if(count!=guideList.size()){
				disposeCheck.setChecked(false);
			}else{
				disposeCheck.setChecked(true);
			}
		}
	}
	
	@SuppressLint("NewApi")
	private void switchTab() {
		// Any tab change drops edit mode, so a selection never carries over to the other tab.
		editMode=false;
		disposeCheck.setChecked(false);
		disposeView.setVisibility(View.GONE);
		titleDeleteImage.setVisibility(View.VISIBLE);
			titleBackImage.setBackgroundResource(R.drawable.btn_back_bg);
			titleBackImage.setText("");
		if(currentTab==MESSAGE_TAB){
			messageFragment.setEditMode(false);
		}else if(currentTab==GUIDE_TAB){
			guideFragment.setEditMode(false);
		}
		if (currentTab == MESSAGE_TAB) {
			messageHeader.setBackground(getResources().getDrawable(
					R.drawable.radius_for_tab_left_enable));
			messageHeader.setTextColor(getResources().getColor(
					R.color.blue));
			guideHeader.setBackground(getResources().getDrawable(
					R.drawable.radius_for_tab_right_disable));
			guideHeader.setTextColor(getResources().getColor(
					R.color.white));
			// The message tab always re-requests its list. The guide tab reloads only once its
			// fragment is attached, because reloadData could not reach a detached fragment's
			// views.
			messageFragment.requestMessageList();
		} else if (currentTab == GUIDE_TAB) {
			messageHeader.setBackground(getResources().getDrawable(
					R.drawable.radius_for_tab_left_disable));
			messageHeader.setTextColor(getResources().getColor(
					R.color.white));
			guideHeader.setBackground(getResources().getDrawable(
					R.drawable.radius_for_tab_right_enable));
			guideHeader.setTextColor(getResources().getColor(
					R.color.blue));
			if(guideFragment!=null&&guideFragment.isAdded()){
				guideFragment.reloadData();
			}
		}
	}
	
	// 类型 "1001" 为消息，"1002" 为指引
	@Override
	protected void handleStateMessage(Message msg) {
		super.handleStateMessage(msg);
		String text="获取数据失败";
		LogicResult result;
		MessageInfo info;
		switch(msg.what){
		case 2074://查询成功
			result=(LogicResult) msg.obj;
			// Results are split by type code, and a fragment is updated only while attached; the
			// loaded list is still kept for updateCheckAll.
			if("1001".equals(result.getType())){
				messageList=(List<MessageInfo>) result.getData();
				if(messageFragment.isAdded()){
					messageFragment.showMessages(messageList,editMode);
				}
			}else if("1002".equals(result.getType())){
				guideList=(List<MessageInfo>) result.getData();
				if(guideFragment.isAdded()){
					guideFragment.showGuideMessages(guideList);
				}
			}
			break;
		case 2075://查询失败
			// A failure with no result object shows the tip on the message tab only, since its
			// type is unknown.
			if(msg.obj==null){
				if(messageFragment.isAdded()){
					messageFragment.showEmptyTip("访问失败");
				}
				return;
			}
			result=(LogicResult) msg.obj;
			if(result==null){
				return;
			}
			if("1001".equals(result.getType())){
				text=result.getMessage();
				if(messageFragment.isAdded()){
					messageFragment.showEmptyTip(text);
				}
			}else if("1002".equals(result.getType())){
				text=result.getMessage();
				if(guideFragment.isAdded()){
					guideFragment.showEmptyTip(text);
				}
			}
			break;
		case 2076://标记已读成功
			result=(LogicResult) msg.obj;
			if(result==null){
				showToast("读取消息内容失败");
				return;
			}
			// After a successful mark-read, the item identified by the result's param is updated
			// in the fragment matching the type, then edit mode ends.
			info=(MessageInfo) result.getData();
			if("1001".equals(result.getType())){
				messageFragment.markAsRead(result.getParam());
			}else if("1002".equals(result.getType())){
				guideFragment.markAsRead(result.getParam());
			}
			exitEditMode();
			break;
		case 2077:
			break;
		// Unlike the other cases, this passes the data on without checking whether the fragment is
		// attached.
		case 2220://点击条目查询成功
			if(msg.obj!=null){
				LogicResult logicResult=(LogicResult) msg.obj;
				if("1001".equals(logicResult.getType())){
					info=(MessageInfo) logicResult.getData();
					messageFragment.updateUnreadCount(info);
				}else if("1002".equals(logicResult.getType())){
					info=(MessageInfo) logicResult.getData();
					guideFragment.updateUnreadCount(info);
				}
			}
			break;
		case 2222://删除成功
			result=(LogicResult) msg.obj;
			if(result==null){
				showToast("删除失败");
				return;
			}
			info=(MessageInfo) result.getData();
			if("1001".equals(result.getType())){
				messageFragment.onDeleteSuccess();
			}else if("1002".equals(result.getType())){
				guideFragment.onDeleteSuccess();
			}
			exitEditMode();
			break;
		case 2223://删除失败
			// Shows the text carried by the message when present, otherwise a fixed failure text.
			showToast(msg.obj!=null?msg.obj.toString():"数据删除失败");
			break;
		case 2224://停留时间
			if(msg.obj!=null){
				MessageInfo obj=(MessageInfo) msg.obj;
				guideFragment.updateStayTime(obj.getStay_time());
			}
			break;
		case 2225:
			// Falls back to the generic load-failure text set at the top when the message carries
			// none.
			if(msg.obj!=null){
				text=msg.obj.toString();
			}
			if(guideFragment.isAdded()){
				guideFragment.showEmptyTip(text);
			}
			break;
		}
		
	}
	
	@Override
	protected void initLogics() {
		// Registers with this activity's handler and lifecycle; queryMessages relies on this
		// object existing.
		messageLogic = new MessageLogic();
		messageLogic.register(getHandler(), getLifecycle());
	}
	
	public void updateBadge(String type,int count){
		BadgeView badgeView=null;
		// Each header keeps its badge in its view tag, so the badge is created once and reused on
		// later calls.
		if(type.equals("1001")){
			if(messageHeader.getTag()!=null){
				badgeView=(BadgeView) messageHeader.getTag();
			}else{
				badgeView=new BadgeView(this);
				badgeView.setTargetView(messageHeader);      
				badgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
				messageHeader.setTag(badgeView);
			}
		}else if(type.equals("1002")){
			if(guideHeader.getTag()!=null){
				badgeView=(BadgeView) guideHeader.getTag();
			}else{
				badgeView=new BadgeView(this);
				badgeView.setTargetView(guideHeader);      
				badgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
				guideHeader.setTag(badgeView);
			}
		}
		// Hidden first, so a count of 0 or less clears the badge; a count of 3 shows it with 3.
		badgeView.setVisibility(View.INVISIBLE);
		if(count>0){
	    	badgeView.setBadgeCount(count);  
	    	badgeView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
		
	}

	@Override
	public void onPageSelected(int arg0) {
		// Swipes and programmatic page changes both run the same reset and refresh as a header
		// click.
		currentTab=arg0;
		switchTab();
		
	}

	public void onStatusText(String type) {
	}
	
	
	@SuppressLint("SetJavaScriptEnabled")
	public void showDetailDialog(final String html,String type){
		// 创建自定义样式dialog
		final AdultDialog dialog = new AdultDialog(this,
				R.style.adult_dialog);
		dialog.setLayout(R.layout.vaccine_detail);
		TextView closeTextView = (TextView) dialog.findViewById(R.id.tv_close);
		TextView vaccineNameTextView = (TextView) dialog.findViewById(R.id.tv_vaccine_name);
		WebView contentWebView = (WebView) dialog.findViewById(R.id.web_view);
		// The dialog is shown before its WebView is filled. The HTML is taken as-is and decoded as
		// UTF-8.
		dialog.show();
		contentWebView.getSettings().setJavaScriptEnabled(true);
		// Only the two known type codes set a title; any other type keeps the layout's default
		// title.
		if(type.equals("1001")){
			vaccineNameTextView.setText("消息");
		}else if(type.equals("1002")){
			vaccineNameTextView.setText("指引");
		}
		contentWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		// The dialog is closed only through this close text or the dialog's own default handling.
		closeTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only the fields are updated here; getIntent still returns the intent that first started
		// the activity.
		childCode=intent.getStringExtra("child_code");
		if(!StringUtils.isEmpty(intent.getStringExtra("index"))){
			initialIndex=Integer.parseInt(intent.getStringExtra("index"));
		}
		// applyInitialTab restyles the headers for the requested index, then switchTab leaves edit
		// mode and refreshes the current tab's data.
		applyInitialTab();
		switchTab();
		messageFragment.childCode=childCode;
		// The guide fragment gets the child code through a setter, while the message fragment's
		// field is assigned directly.
		guideFragment.setChildCode(childCode);
	}

	@Override
	public void onBackPressed() {
		// When the app has not been started, the splash screen is launched first; the default back
		// handling then closes this screen.
		if(!AppDroid.getInstance().isAppStarted()){
			Intent intent=new Intent(this, SplashActivity.class);
			startActivity(intent);
		}
		super.onBackPressed();
		
	}
}
