/*
 * Shows the logged-in user's binders as pages of a non-swipeable ViewPager and keeps the app-wide
 * selected binder in step with the page shown. Each resume asks BinderLogic for the binder list
 * when logged in. On success handleLogicMessage sets dataLoaded, and reloadPager re-reads the
 * binders from BinderInfoDao, restores the last-selected one and moves the pager to it. Page
 * changes go through pageChangeListener, which swaps the stored last-selected mark and updates the
 * adapter. Once data has loaded or the user is logged out, it also notifies the host activity and
 * posts an event. A logout event from EventBus rebuilds the pager.
 */
package com.veldanix.jmb.ui.main.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.logic.binder.binderdb.BinderInfoDao;
import com.veldanix.jmb.logic.binder.logic.BinderLogic;
import com.veldanix.jmb.logic.binder.model.BinderDBInfo;
import com.veldanix.jmb.logic.user.model.UserInfo;
import com.veldanix.jmb.logic.vaccine.logic.VaccineLogic;
import com.veldanix.jmb.ui.jzkt.view.SelfAdaptionViewPager;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.main.home.view.MyDynamicFragmentStatePagerAdapter1;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeBinderFragment extends BasicFragment {
	public static final String TAG = "HomeBinderFragment";

	/**
	 * The host must be a MainPageUIActivity; the cast in onActivityCreated throws under any other
	 * host.
	 */
	private MainPageUIActivity activity;

	private SelfAdaptionViewPager viewPager;

	private MyDynamicFragmentStatePagerAdapter1 pagerAdapter;

	/**
	 * Number of binders from the last reloadPager; used to wrap positions in onPageSelected.
	 */
	private int pageCount;

	/**
	 * Index into binders of the page treated as selected; reloadPager resets it to 0 on each call.
	 */
	private int currentIndex = 0;
	
    private BinderLogic binderLogic;
    
    private VaccineLogic vaccineLogic;
    
    private List<BinderDBInfo> binders = new ArrayList<>();
    
    /**
     * Set once a binder list request succeeds and never cleared afterwards. Until then, page
     * selections by a logged-in user do not notify the host.
     */
    private boolean dataLoaded = false;
	
    public MyDynamicFragmentStatePagerAdapter1 getPagerAdapter() {
		return pagerAdapter;
	}

	@Override
	protected void initLogics() {
    	super.initLogics();
    	binderLogic = new BinderLogic();
    	binderLogic.bind(getHandler(), getLifecycle());
    	
    	vaccineLogic = new VaccineLogic();
    	vaccineLogic.bind(getHandler(), getLifecycle());
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflateView(inflater, container, R.layout.fragment_home_binder_layout, this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		activity = (MainPageUIActivity) hostActivity;
		// Registers for the logout event that onEventBusMessage handles.
		EventBus.getDefault().register(this);

		bindViews();
		// The pager needs viewPager from bindViews. The first reloadPager runs before the listener
		// is added, so it notifies only through its direct onPageSelected call.
		resetViewPager();
		registerPageListener();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume either requests the binder list again or, when logged out, rebuilds from
		// local data.
		refreshData();
	}



	private void bindViews() {
		viewPager = (SelfAdaptionViewPager) rootView
				.findViewById(R.id.children_viewpager);
	}

	public void resetViewPager() {
		// Swiping is off, so pages change only through setCurrentItem.
		viewPager.setScrollble(false);
		reloadPager();
	}
	
	public void refreshData() {
		loadBinders(null);
	}
	
	/**
	 * When logged in, the result comes back later as a logic message. When logged out, the pager
	 * is rebuilt at once; refreshData passes a null personCode.
	 */
	public void loadBinders(String personCode) {
        if (AppDroid.getInstance().isLoggedIn()) {
        	binderLogic.requestBinderList(personCode);
        } else {
        	reloadPager();
        }
    }

	private void registerPageListener() {
		viewPager.addOnPageChangeListener(pageChangeListener);
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			Log.d("onPageSelected", "---------" + position);
			
			// The position is wrapped into the binder range when any binders exist: position 5
			// with 3 binders gives index 2. With none, currentIndex keeps its value.
			viewPager.resetHeight(position);
			if (pageCount > 0) {
				currentIndex = position % pageCount;
			}
			
			// When the page's binder differs from the current selection, the DAO swaps the
			// last-selected mark and the app-wide selection moves to that binder.
			if (binders.size() > 0 && binders.get(currentIndex) != null && !TextUtils.isEmpty(binders.get(currentIndex).getPersonCode())
                    && AppDroid.getInstance().loadSelectedBinder() != null
                    && !binders.get(currentIndex).getPersonCode().equals(AppDroid.getInstance().loadSelectedBinder().getPersonCode())) {
				
				BinderInfoDao.getInstance().switchLastSelected(binders.get(currentIndex), AppDroid.getInstance().loadSelectedBinder());
				AppDroid.getInstance().setSelectedBinder(binders.get(currentIndex));
            }
			
			if(binders != null && binders.size() > 0) {
				pagerAdapter.replaceBinder(currentIndex, binders.get(currentIndex));
			} else {
				pagerAdapter.replaceBinder(currentIndex, null);
			}
			
			// While logged in but before the list request has succeeded, the host is not told yet;
			// logged-out users are notified at once.
			if(!dataLoaded && AppDroid.getInstance().isLoggedIn()) {
				return; 
			}
			
			notifySelectedBinder();
			activity.onBinderSelected(AppDroid.getInstance().loadSelectedBinder(), false);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

	};

	/**
	 * Rebuilds from the database. The first binder whose is_last_selected is "1" becomes current,
	 * otherwise index 0, and it becomes the app-wide selection. With no binders the selection is
	 * cleared. The adapter is created once and afterwards only given the new list.
	 */
	private void reloadPager() {
		currentIndex = 0;
		UserInfo userInfo = AppDroid.getInstance().getUserInfo();
        if (userInfo == null) {
        	binders = new ArrayList<BinderDBInfo>();
        } else {
        	binders = BinderInfoDao.getInstance().queryBinders(userInfo, "1001");
        }
        
        pageCount = binders.size();
        for (int i = 0; i < binders.size(); i++) {
            if (TextUtils.equals("1", (binders.get(i).getIs_last_selected()))) {
                currentIndex = i;
                AppDroid.getInstance().setSelectedBinder(binders.get(currentIndex));
                break;
            }
        }
        
        if (binders.size() > 0) {
			AppDroid.getInstance().setSelectedBinder(binders.get(currentIndex));
        } else {
			AppDroid.getInstance().setSelectedBinder(null);
        }
        
		if (pagerAdapter == null) {
			pagerAdapter = new MyDynamicFragmentStatePagerAdapter1(getActivity(),
					getChildFragmentManager(), binders, viewPager);
			viewPager.setAdapter(pagerAdapter);
		} else {
			pagerAdapter.setBinders(binders);
		}
		
		// Keeps every binder page alive off screen.
		viewPager.setOffscreenPageLimit(binders.size());
		int oldIndex = viewPager.getCurrentItem();
		// setCurrentItem does not fire onPageSelected when the page stays the same
		boolean shouldNotify = false;
		if (oldIndex == currentIndex) {
			shouldNotify = true;
		} else if (currentIndex == 0) {
			shouldNotify = true;
		}
		
		viewPager.setCurrentItem(currentIndex, false);
		if (shouldNotify) {
			pageChangeListener.onPageSelected(currentIndex);
		}

		// After real data has loaded and the point tab is open, the point page is refreshed 200 ms
		// later through a Handler on the current thread's looper.
		if (activity.getCurrentTab() == MainPageUIActivity.TAB_POINT && dataLoaded) {
		    new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.refreshPointPage();
                }
            }, 200);
        }
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		v.getId();
	}

	/**
	 * ThreadMode.MAIN delivers this on the main thread; only the logout action is handled.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventBusMessage(Message msg) {
		int id = msg.what;
		switch (id) {
		case R.id.event_bus_notify_logout_action:
			resetViewPager();
			break;
		}
	}

	/**
	 * Posts the current binder, or null when there are none.
	 */
	private void notifySelectedBinder() {
		if(binders.size() > 0) {
			activity.postEvent(R.id.event_bus_binder_data_init_and_selected_success_action, binders.get(currentIndex));
		} else {
			activity.postEvent(R.id.event_bus_binder_data_init_and_selected_success_action, null);
		}
	}
	
	/**
	 * Moves the selection to the binder named by the "child_code" extra when logged in with a
	 * selection. Otherwise it clears the selection and empties the adapter. Only the selection and
	 * currentIndex change; the pager item itself is not moved here.
	 */
	public void handleIntent(Intent intent) {
        String childCode = intent.getStringExtra("child_code");
        intent.getStringExtra("type");
        intent.getStringExtra("subType");
        
        if (AppDroid.getInstance().isLoggedIn() && AppDroid.getInstance().loadSelectedBinder() != null) {
            selectBinderByCode(childCode);
        } else {
            ArrayList<BinderDBInfo> binderDBInfos = new ArrayList<>();
            AppDroid.getInstance().setSelectedBinder(null);
            pagerAdapter.setBinders(binderDBInfos);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns early when nothing is selected or the code is empty. The list is searched only when
     * the code differs from the selected one and there are at least two binders. If no binder
     * matches, currentIndex keeps its previous value.
     */
    public void selectBinderByCode(String personCode) {
        if (AppDroid.getInstance().loadSelectedBinder() == null) {
            return;
        }
        String personCode0 = AppDroid.getInstance().loadSelectedBinder().getPersonCode();
        if (TextUtils.isEmpty(personCode)) {
            return;
        }

        if (!personCode.equals(personCode0) && binders.size() > 1) {
            for (int i = 0; i < binders.size(); i++) {
                if (personCode.equals(binders.get(i).getPersonCode())) {
                    currentIndex = i;
                    break;
                }
            }
        }
        
        if (binders.size() > 0 && !TextUtils.isEmpty(binders.get(currentIndex).getPersonCode())
                && !binders.get(currentIndex).getPersonCode().equals(AppDroid.getInstance().loadSelectedBinder().getPersonCode())) {
            BinderInfoDao.getInstance().switchLastSelected(binders.get(currentIndex), AppDroid.getInstance().loadSelectedBinder());
            AppDroid.getInstance().setSelectedBinder(binders.get(currentIndex));
        }
    }
    
    @Override
    protected void handleLogicMessage(Message msg) {
    	super.handleLogicMessage(msg);
    	switch (msg.what) {
		case R.id.getListByUserIdUrl_action_failure://按用户查询接口失败
			
			activity.refreshYmzsUrl();
			break;
		case R.id.getListByUserIdUrl_action_success://按用户查询接口成功
			
			activity.refreshYmzsUrl();
			dataLoaded = true;
			reloadPager();
			break;
		}
    }
}
