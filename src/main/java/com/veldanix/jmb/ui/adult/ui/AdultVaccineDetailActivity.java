/*
 * Shows a vaccine's details in a ViewPager holding a single VaccineJsFragment page, with radio
 * tabs kept in step with the selected page. Handler messages 2032 and 2033 pass the loaded vaccine
 * or a failure on to that fragment. On success the activity keeps the VaccineInfo and uses it to
 * show or hide the link to the list screen and the description icon. Tapping the icon opens a
 * full-screen popup with the shot-object text; popupWindow stays non-null while it is open, so
 * only one exists at a time.
 */
package com.veldanix.jmb.ui.adult.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.DensityUtil2;
import com.veldanix.jmb.logic.adult.logic.AdultLogic;
import com.veldanix.jmb.logic.vaccine.logic.VaccineLogic;
import com.veldanix.jmb.logic.vaccine.model.VaccineInfo;
import com.veldanix.jmb.ui.adult.AdultBaseActivity;
import com.veldanix.jmb.ui.adult.ui.fragment.VaccineJsFragment;
import com.veldanix.jmb.ui.main.inoculation.view.InoculationFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class AdultVaccineDetailActivity extends AdultBaseActivity implements ViewPager.OnPageChangeListener {
		
		
    private final int defaultTab = 0;
	private ViewPager viewPager;
	/**
	 * Index of the page that the tabs and pager should show; it is updated by tab clicks and by
	 * swipes.
	 */
	public int currentPage =0;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Created with the activity so handleMessage can pass results to it before or after it is
	 * shown.
	 */
	private VaccineJsFragment jsFragment = new VaccineJsFragment();
	private InoculationFragmentAdapter pagerAdapter;
	private RadioButton jsRadio;
	private RadioButton wdRadio;
	private TextView listLink;
	private VaccineInfo vaccine;
	public AdultLogic adultLogic;
	/**
	 * Both logic objects are bound to this activity's handler in initLogic, so their replies come
	 * through handleMessage.
	 */
	public VaccineLogic vaccineLogic;
	
    private PopupWindow popupWindow;
    private ImageView descImage;
	@Override
	protected void initLogic(){
		adultLogic = new AdultLogic();
		adultLogic.bind(getHandler(), getLifecycle());
		vaccineLogic = new VaccineLogic();
		vaccineLogic.bind(getHandler(), getLifecycle());
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adult_vaccine_detail_layout);
		
		initViews();
		initPager();
		setListeners();
	}
	
	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		listLink = (TextView)findViewById(R.id.tv_yd);
		jsRadio = (RadioButton) findViewById(R.id.rb_js);
		wdRadio = (RadioButton) findViewById(R.id.rb_wd);
		descImage = (ImageView) findViewById(R.id.adult_vaccine_desc);
	}
	
	private void initPager() {
		fragments.add(jsFragment);
		pagerAdapter = new InoculationFragmentAdapter(
				getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		// A limit equal to the page count keeps every page alive instead of rebuilding it on
		// swipe.
		viewPager.setOffscreenPageLimit(fragments.size());
	}
	
	public void showMessage(final String msg){
		initTitle(true, msg,false);
	}
	private void setListeners() {
		jsRadio.setOnClickListener(this);
		wdRadio.setOnClickListener(this);
		descImage.setOnClickListener(this);
		viewPager.addOnPageChangeListener(this);
		
		listLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This reuses the activity's own intent object, changed in place, so every extra
				// this screen received goes on to the list screen along with "TAG".
				Intent intent = getIntent();
				intent.setClass(AdultVaccineDetailActivity.this,AdultVaccineListActivity.class);
				intent.putExtra("TAG", "AdultListFragment");
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Every handled click ends by moving the pager to currentPage, and the description tap
		// leaves the page unchanged.
		case R.id.rb_js:
			currentPage = 0;
			break;
			case R.id.adult_vaccine_desc:
				if(vaccine != null){
					showPopup(vaccine.getShotObject());
				}

		default:
			break;
		}
		viewPager.setCurrentItem(currentPage, true);
	}
	
	private void syncTabChecked() {
		// Only page 0 exists, so this is the only case that sets the radio buttons.
		if (currentPage == 0) {
			jsRadio.setChecked(true);
			wdRadio.setChecked(false);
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
		// Swipes update currentPage and the tabs, which keeps them in step with tab clicks.
		currentPage = arg0;
		syncTabChecked();		
	}
	
	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		// msg.obj must be a VaccineInfo: a non-empty notBespeakMsg hides the list link, and a
		// missing shot object makes the icon INVISIBLE, keeping its layout space.
		case 2032:
			jsFragment.onMessageReceived(msg);
			vaccine = (VaccineInfo)msg.obj;
			if(!TextUtils.isEmpty(vaccine.getNotBespeakMsg())){
				listLink.setVisibility(View.GONE);
			}else{
				listLink.setVisibility(View.VISIBLE);
			}
			if(!TextUtils.isEmpty(vaccine.getShotObject())){
				descImage.setVisibility(View.VISIBLE);
			}else{
				descImage.setVisibility(View.INVISIBLE);
			}
			break;
		case 2033:
			jsFragment.onRequestFailed(msg);
			break;
		default:
			break;
		}
	}

    private void showPopup(String more) {
        // A non-null popupWindow means one is already showing, so repeat taps do nothing.
        if (popupWindow != null) {
            return;
        }
        // The icon is hidden while the popup is open and shown again by the dismiss listener.
        descImage.setVisibility(View.GONE);

        // The constructor height is screen plus status bar, but setHeight below replaces it with
        // MATCH_PARENT before the popup is shown.
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, AppDroid.getInstance().screenHeight + DensityUtil2.getStatusBarHeight(this));
        View view = LayoutInflater.from(this).inflate(R.layout.adult_vaccine_pop_sheet, null);
        ImageView close = (ImageView) view.findViewById(R.id.tv_close);
        TextView moreContent = (TextView) view.findViewById(R.id.tv_more_content);
        RelativeLayout rlPopupView = (RelativeLayout) view.findViewById(R.id.rl_popup_view);
        // Touching the popup's background layer dismisses it and consumes the touch.
        rlPopupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        moreContent.setText(more);
        // A scrolling movement method lets long text scroll inside the TextView.
        moreContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setContentView(view);
        popupWindow.setAnimationStyle(R.style.pop_animation);
        // A background drawable, outside touchability and focus together let outside touches and
        // the back key dismiss the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Turning off clipping lets the popup extend past the screen bounds, so it can cover the
        // status bar area.
        popupWindow.setClippingEnabled(false);
        // Anchored at the bottom and raised by the navigation bar height, so the sheet sits above
        // that bar.
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, DensityUtil2.getNavigationBarHeight(this));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the field lets the next icon tap open a new popup.
                popupWindow = null;
                descImage.setVisibility(View.VISIBLE);
            }
        });
    }
}
