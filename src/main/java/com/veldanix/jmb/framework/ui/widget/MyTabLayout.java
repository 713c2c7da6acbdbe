/*
 * Extends the Material TabLayout so each tab added here uses a custom view with a text view and an
 * indicator view, built from plain strings or from AdultVaccineInfo or KdTypeInfo objects. A
 * selection listener registered at construction recolours the text, sizes and shows the indicator,
 * and adds a left icon for vaccine items whose type is "4". Unselecting a tab reverses these
 * changes. Whether a KdTypeInfo list has been given decides the unselected text colour, both for
 * tabs created afterwards and for every later unselect. applyTabPadding separately narrows the
 * tabs of a given TabLayout by reflection after its next layout pass.
 */
package com.veldanix.jmb.framework.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.adult.model.AdultVaccineInfo;
import com.veldanix.jmb.logic.message.model.KdTypeInfo;
import com.veldanix.jmb.utils.DensityUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MyTabLayout extends TabLayout {
    private Drawable recommendIcon = null;
    private List<String> titles;

    /**选中文字颜色，为-1时使用默认色*/
    private int selectedTextColor = -1;
    private List<AdultVaccineInfo> vaccineInfos;
    /**
     * Kept so the selection listener can load resources.
     */
    private Context                context;
    /**
     * Stays null until setTitleObj receives KdTypeInfo items; from then on, unselected text uses
     * the darker grey.
     */
    private List<KdTypeInfo>       kdTypes;

    /**
     * Every constructor stores the context and registers the selection listener through initTabs.
     */
    public MyTabLayout(Context context) {
        super(context);
        this.context = context;
        initTabs();
    }

    public MyTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initTabs();
    }

    public MyTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initTabs();
    }

    private void initTabs() {
        titles = new ArrayList<>();
        vaccineInfos = new ArrayList<>();
        addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                // Tabs without a custom view are skipped, so they keep the default TabLayout look.
                if (tab == null || tab.getCustomView() == null) return;
                View tabView = tab.getCustomView();
                TextView textView = (TextView) tabView.findViewById(R.id.tab_layout_text);
                // Each tab's tag holds its own source object, so the icon follows that entry.
                // Tabs added by setTitle have no tag and never get the icon.
                Object tag = tab.getTag();
                if (tag instanceof AdultVaccineInfo){
                    if (TextUtils.equals("4",((AdultVaccineInfo)tag).getType())){
                        // Bounds are taken from the drawable's minimum size because
                        // setCompoundDrawables draws with whatever bounds are already set.
                        recommendIcon = context.getResources().
                                getDrawable(R.drawable.department_recommend_icon);
                        recommendIcon.setBounds(0, 0, recommendIcon.getMinimumWidth(),
                                recommendIcon.getMinimumHeight());
                        // Puts 10 px between the icon and the text.
                        textView.setCompoundDrawablePadding(10);
                        textView.setCompoundDrawables(recommendIcon,null,null,null);
                    }
                }
                if (selectedTextColor!=-1){
                    textView.setTextColor(selectedTextColor);
                }else {
                    textView.setTextColor(Color.parseColor("#2E2D2D"));
                }
                //设置选中的tab宽度
                textView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int width = textView.getMeasuredWidth();
                TextView indicatorView = (TextView) tab.getCustomView().findViewById(R.id.tab_indicator);
                indicatorView.setVisibility(View.VISIBLE);
                indicatorView.setWidth(width + 40);
                indicatorView.setBackgroundResource(R.drawable.tab_indictor_bg);
            }

            @Override
            public void onTabUnselected(Tab tab) {
                if (tab == null || tab.getCustomView() == null) return;
                View tabView = tab.getCustomView();
                TextView textView = (TextView) tabView.findViewById(R.id.tab_layout_text);
                // Picks the same grey the tab was created with, based only on whether kdTypes has
                // ever been set.
                if(kdTypes != null){
                    textView.setTextColor(Color.parseColor("#858585"));
                }else{
                    textView.setTextColor(Color.parseColor("#AEAEAE"));
                }
                // Clearing the drawables removes the recommend icon, so only the selected tab
                // shows it.
                textView.setCompoundDrawables(null,null,null,null);
                TextView indicatorView = (TextView) tab.getCustomView().findViewById(R.id.tab_indicator);
                // INVISIBLE keeps the indicator's space, so the tabs do not shift when the
                // selection moves.
                indicatorView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTabReselected(Tab tab) {

            }
        });
    }

    public void setTitleObj(List object){
        // The element type is decided by the first item alone, and an empty list adds no tabs. Tabs
        // are appended; existing ones are not replaced.
        if (object.isEmpty()) return;
        Object object1 = object.get(0);
        if (object1 instanceof AdultVaccineInfo){
            // kdTypes is set before the loop so the new tabs are created with the matching grey.
            vaccineInfos = object;
        }else if (object1 instanceof KdTypeInfo){
            kdTypes = object;
        }
        for (Object str: object) {
            TabLayout.Tab tab = newTab();
            tab.setCustomView(R.layout.tablayout_item);
            if (tab.getCustomView() != null) {
                View tabView = tab.getCustomView();
                TextView textView = (TextView) tabView.findViewById(R.id.tab_layout_text);
                // Items of neither type produce a tab with null text.
                String title = null;
                if (str instanceof AdultVaccineInfo){
                    title = ((AdultVaccineInfo)str).getName();
                }else if (str instanceof KdTypeInfo){
                    title = ((KdTypeInfo)str).getTypeName();
                }
                textView.setText(title);
                if(kdTypes != null){
                    textView.setTextColor(Color.parseColor("#858585"));
                }else{
                    textView.setTextColor(Color.parseColor("#AEAEAE"));
                }
                // The tag is set before addTab so the listener can read the source object once the
                // tab is selected.
                tab.setTag(str);
            }
            addTab(tab);
        }
    }

    /**
     * The list is stored even when it is null or empty. Tabs are appended and carry no tag.
     */
    public void setTitle(List<String> titles) {
        this.titles = titles;
        if (titles != null && titles.size() > 0) {
            for (String str: titles) {
                TabLayout.Tab tab = newTab();
                tab.setCustomView(R.layout.tablayout_item);
                if (tab.getCustomView() != null) {
                    View tabView = tab.getCustomView();
                    TextView textView = (TextView) tabView.findViewById(R.id.tab_layout_text);
                    textView.setText(str);
                    if(kdTypes != null){
                        textView.setTextColor(Color.parseColor("#858585"));
                    }else{
                        textView.setTextColor(Color.parseColor("#AEAEAE"));
                    }
                }
                addTab(tab);
            }
        }
    }

    public void applyTabPadding(final TabLayout tabLayout) {
        // Posted so it runs after the layout pass, once the tab views exist.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Relies on the first child being the strip that holds one view per tab.
                    LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
                    int margin = DensityUtils.dpToPx(tabLayout.getContext(), 5.0F);
                    for (int i = 0; i < tabStrip.getChildCount(); i++) {
                        View tabView = tabStrip.getChildAt(i);
                        // Reads each tab view's private mTextView field by reflection. If the
                        // field is missing or inaccessible, the exception is printed and the
                        // remaining tabs are left unchanged.
                        Field textViewField = tabView.getClass().getDeclaredField("mTextView");
                        textViewField.setAccessible(true);
                        TextView mTextView = (TextView) textViewField.get(tabView);
                        tabView.setPadding(0, 0, 0, 0);
                        int width = mTextView.getWidth();
                        // Before layout the width is 0, so the text is measured with 0,0, an
                        // UNSPECIFIED spec, to get its natural width.
                        if (width == 0) {
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }
                        // Each tab becomes as wide as its text, with equal margins on both sides
                        // taken from DensityUtils.dpToPx for 5.
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        params.width = width;
                        params.leftMargin = margin;
                        params.rightMargin = margin;
                        tabView.setLayoutParams(params);
                        tabView.invalidate();
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Takes effect on the next selection; the currently selected tab keeps its colour until then.
     */
    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
    }

}
