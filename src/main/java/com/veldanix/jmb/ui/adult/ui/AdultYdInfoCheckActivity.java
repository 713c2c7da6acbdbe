/*
 * Hosts pages that SelectTabAdapter builds for the "SelectYdmzFragment" name in a ViewPager, with
 * four radio buttons as tab headers. The activity listens to the pager: each page selection stores
 * the position in currentTab and checks the matching button. A click on any button moves the pager
 * to currentTab with smooth scrolling. No logic object is created, and handleMessage only passes
 * messages to the base class.
 */
package com.veldanix.jmb.ui.adult.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;

import androidx.viewpager.widget.ViewPager;

import com.veldanix.jmb.R;
import com.veldanix.jmb.ui.adult.AdultBaseActivity;
import com.veldanix.jmb.ui.adult.ui.view.SelectTabAdapter;

public class AdultYdInfoCheckActivity extends AdultBaseActivity implements ViewPager.OnPageChangeListener {
    private SelectTabAdapter tabAdapter;
    private ViewPager viewPager;
    /**
     * Tab headers that updateTabChecked keeps in step with the pager; bindListeners sets this
     * activity as the click listener on all four.
     */
    private RadioButton firstTabButton,secondTabButton,thirdTabButton,fourthTabButton;
    private final int TAB_INDEX_0 = 0;
    private final int TAB_INDEX_1 = 1;
    private final int TAB_INDEX_2 = 2;
    private final int TAB_INDEX_3 = 3;
    /**
     * Index of the page selected last; it starts at 0 and only onPageSelected changes it.
     */
    public int currentTab = TAB_INDEX_0;

    @Override
    protected void initLogic() {

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_ydmz_layout);
        bindViews();
        initAdapter();
        bindListeners();
    }

    private void bindViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    private void initAdapter() {
        tabAdapter = new SelectTabAdapter(this,getSupportFragmentManager(),"SelectYdmzFragment");
        viewPager.setAdapter(tabAdapter);
    }

    private void bindListeners() {
        firstTabButton.setOnClickListener(this);
        secondTabButton.setOnClickListener(this);
        thirdTabButton.setOnClickListener(this);
        fourthTabButton.setOnClickListener(this);

        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Scrolls to currentTab rather than to an index taken from the clicked view, so the target
        // is the page selected last.
        viewPager.setCurrentItem(currentTab,true);
    }

    /**
     * Checks exactly one button for positions 0 to 3, so position 2 checks the third; any other
     * position leaves all four as they were.
     */
    private void updateTabChecked() {
        if(currentTab == TAB_INDEX_0){
            firstTabButton.setChecked(true);
            secondTabButton.setChecked(false);
            thirdTabButton.setChecked(false);
            fourthTabButton.setChecked(false);
        }else if(currentTab == TAB_INDEX_1){
            firstTabButton.setChecked(false);
            secondTabButton.setChecked(true);
            thirdTabButton.setChecked(false);
            fourthTabButton.setChecked(false);
        }else if(currentTab == TAB_INDEX_2){
            firstTabButton.setChecked(false);
            secondTabButton.setChecked(false);
            thirdTabButton.setChecked(true);
            fourthTabButton.setChecked(false);
        }else if(currentTab == TAB_INDEX_3){
            firstTabButton.setChecked(false);
            secondTabButton.setChecked(false);
            thirdTabButton.setChecked(false);
            fourthTabButton.setChecked(true);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps currentTab equal to the page on screen, so both updateTabChecked and onClick use
        // it.
        currentTab = position;
        updateTabChecked();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
