/*
 * Hosts two tabbed pages of vaccination history inside a ViewPager, each an
 * InoculationHistoryFragment built with its own type code. After the activity is created,
 * initViews finds the tab titles, indicators and pager, initPager attaches both pages, and
 * bindListeners wires taps and page changes. The order matters because the listeners and the style
 * update use the views and pages set up before them. Tapping a title moves the pager, and each
 * page selection restyles the tabs and asks the selected page to load history for the host's
 * childCode, only when the host is a NewInoculationInfoActivity.
 */
package com.veldanix.jmb.ui.main.inoculation.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicFragment;
import com.veldanix.jmb.framework.ui.widget.CommonDialog;
import com.veldanix.jmb.logic.vaccine.model.VaccineHistoryInfo;
import com.veldanix.jmb.logic.vaccine.model.VaccineInfo;
import com.veldanix.jmb.ui.main.inoculation.NewInoculationInfoActivity;
import com.veldanix.jmb.ui.main.view.OutpatientFragmentAdapter;
import com.veldanix.jmb.utils.Base64Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 接种史Fragment
 */
public class InoculationAllHistoryFragment extends BasicFragment
        implements ViewPager.OnPageChangeListener{

    /**
     * Type codes for the first and second history pages; updateTabStyles passes them unchanged
     * into each page's history query.
     */
    public static final String TYPE_CODE_FIRST="1001";
    public static final String TYPE_CODE_SECOND="1002";

    /**
     * Pager positions of the two pages; they match the order in which initPager adds them to
     * fragments.
     */
    private final int FIRST_POSITION=0;
    private final int SECOND_POSITION=1;

    private TextView leftTitleView;
    private ImageView leftIndicatorView;
    private TextView rightTitleView;
    private ImageView rightIndicatorView;

    /**
     * Selected page index, set by onClick and onPageSelected; updateTabStyles reads it to pick the
     * highlighted tab and the page that loads.
     */
    private int currentPage=0;
    /**
     * Both pages are created with this fragment; initPager adds them in this order, so
     * firstHistoryFragment is position 0 and secondHistoryFragment is position 1.
     */
    public InoculationHistoryFragment firstHistoryFragment=new InoculationHistoryFragment(TYPE_CODE_FIRST);
    public InoculationHistoryFragment secondHistoryFragment=new InoculationHistoryFragment(TYPE_CODE_SECOND);

    private ViewPager viewPager;
    private OutpatientFragmentAdapter pagerAdapter;

    private List<Fragment> fragments=new ArrayList<Fragment>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflateRootView(inflater, container, R.layout.fragment_inoculation_history_layout, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
        initPager();
        bindListeners();
    }


    /**
     * 初始化控件
     */
    private void initViews() {

        leftTitleView =rootView.findViewById(R.id.tv_left_view);
        leftIndicatorView =rootView.findViewById(R.id.left_view);
        rightTitleView =rootView.findViewById(R.id.tv_right_view);
        rightIndicatorView = rootView.findViewById(R.id.right_view);
        viewPager=rootView.findViewById(R.id.view_pager);
    }

    /**
     * 加载已接种列表
     */
    private void initPager(){

        fragments.add(firstHistoryFragment);
        fragments.add(secondHistoryFragment);

        pagerAdapter=new OutpatientFragmentAdapter(this,fragments);
        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the page count keeps both pages retained by the pager, so neither page
        // is torn down while the other is shown.
        viewPager.setOffscreenPageLimit(fragments.size());
        // currentPage is still 0 here, so the pager opens on the first page.
        viewPager.setCurrentItem(currentPage,true);
    }


    private void bindListeners() {
        leftTitleView.setOnClickListener(this);
        rightTitleView.setOnClickListener(this);
        viewPager.setOnPageChangeListener(this);
        // The first page is selected before the listener is set, so it is loaded here.
        updateTabStyles();
    }

    public void refresh()
    {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the two title views change currentPage; any other click id leaves it as it is, and
        // the pager is asked to show that same page.
        switch (v.getId()) {
            case R.id.tv_left_view: {
                currentPage=FIRST_POSITION;
                break;
            }
            case R.id.tv_right_view: {
                currentPage=SECOND_POSITION;
                break;
            }
        }
        // Restyling and loading come from onPageSelected when the page changes: tapping the right
        // title on page 0 sets currentPage to 1, and the pager then reports position 1.
        viewPager.setCurrentItem(currentPage,true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        updateTabStyles();
    }

    private void updateTabStyles() {
        // Highlights the selected title in black with the gradient indicator and dims the other to
        // grey with a transparent indicator, then asks the selected page to load; loadHistoryFor
        // only queries while that page's list is empty.
        if (currentPage == FIRST_POSITION) {
            leftTitleView.setTextColor(Color.parseColor("#000000"));
            leftIndicatorView.setBackground(getResources().getDrawable(R.drawable.ract_gradual_change));
            rightTitleView.setTextColor(Color.parseColor("#858585"));
            rightIndicatorView.setBackgroundColor(getResources().getColor(R.color.transparent));
            if(hostActivity instanceof NewInoculationInfoActivity)
                firstHistoryFragment.loadHistoryFor(((NewInoculationInfoActivity)hostActivity).childCode,TYPE_CODE_FIRST);
        } else if (currentPage == SECOND_POSITION) {
            leftTitleView.setTextColor(Color.parseColor("#858585"));
            leftIndicatorView.setBackgroundColor(getResources().getColor(R.color.transparent));
            rightTitleView.setTextColor( Color.parseColor("#000000"));
            rightIndicatorView.setBackground(getResources().getDrawable(R.drawable.ract_gradual_change));
            if(hostActivity instanceof NewInoculationInfoActivity)
                secondHistoryFragment.loadHistoryFor(((NewInoculationInfoActivity)hostActivity).childCode,TYPE_CODE_SECOND);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * 展示历史信息加载失败提示
     */
    public void showError(String msg) {
        showLoadFailed(msg);
    }


    /**
     * 显示疫苗介绍dialog
     */
    public void showVaccineDetail(VaccineInfo vaccineInfo) {

        // The dialog is shown before it is filled; with a null vaccineInfo it shows the detail
        // title and no-introduction text from resources.
        final CommonDialog infoDialog = new CommonDialog(hostActivity, R.style.adult_dialog);

        infoDialog.setContentLayout(R.layout.vaccine_detail);

        TextView tv_close = infoDialog.findViewById(R.id.tv_close);
        TextView tv_vaccine_name = infoDialog.findViewById(R.id.tv_vaccine_name);
        WebView webView = infoDialog.findViewById(R.id.web_view);
        infoDialog.show();

        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);

        String title=getString(R.string.str_detail);
        String html= getString(R.string.tip_no_introduction);
        if(null != vaccineInfo){
            title=vaccineInfo.getVaccine_name();
            html=vaccineInfo.getVaccine_desc();
        }

        tv_vaccine_name.setText(title);

        String mimeType = "text/html; charset=UTF-8";
        String encood = "base64";
        // The HTML is Base64-encoded and loaded with the base64 flag, and the MIME type declares
        // UTF-8, so non-ASCII text reaches the WebView intact.
        webView.loadData(Base64Utils.encodeBase64(html), mimeType, encood);

        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoDialog.dismiss();
            }
        });

    }

    public void onHistoryLoaded(List<VaccineHistoryInfo> historyInfoList){}

}
