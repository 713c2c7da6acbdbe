/*
 * A TabLayout whose tabs use the tablayout_item custom view and are restyled as the selection
 * changes. Titles arrive as plain strings through setTitle or as AdultVaccineInfo entries through
 * setTitleObj. setTitleObj also keeps its list so the selection listener registered in initTabs
 * can look up the entry at the selected tab's position. Selecting a tab recolours its text, shows
 * an indicator sized to that text and, for entries of type "4", adds an icon; unselecting undoes
 * the colour, icon and indicator. applyTabSpacing separately resizes tab views and sets their
 * margins once layout has run.
 */
package com.veldanix.jmb.ui.adult.ui.view;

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
import com.veldanix.jmb.utils.DensityUtils;
import com.veldanix.jmb.logic.adult.model.AdultVaccineInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MyTabLayout extends TabLayout {
    private List<String> titles;
    /**
     * Filled only by setTitleObj; while it is non-empty the listener indexes it by tab position,
     * so it needs an entry for each tab. After setTitle it stays empty and the icon step is
     * skipped.
     */
    private List<AdultVaccineInfo> vaccineTabs;
    private Drawable recommendIcon = null;
    /**
     * Kept to load the recommend drawable inside the listener.
     */
    private Context context;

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

    /**
     * Every constructor calls this, so both lists are non-null and the listener is in place before
     * any tab is added.
     */
    private void initTabs() {
        titles = new ArrayList<>();
        vaccineTabs = new ArrayList<>();

        MyTabLayout.this.addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                if (tab != null && tab.getCustomView() != null) {
                    TextView textView = tab.getCustomView().findViewById(R.id.tab_layout_text);
                    // Tabs of type "4" get the recommend icon next to their title
                    if (vaccineTabs != null && vaccineTabs.size() > 0 &&
                            TextUtils.equals("4", vaccineTabs.get(tab.getPosition()).getType())) {

                        recommendIcon = context.getResources().getDrawable(R.drawable.department_recommend_icon);
                        // setCompoundDrawables draws a drawable only within its bounds, so the
                        // icon gets bounds of its minimum size first.
                        recommendIcon.setBounds(0, 0, recommendIcon.getMinimumWidth(), recommendIcon.getMinimumHeight());
                        textView.setCompoundDrawablePadding(10);
                        textView.setCompoundDrawables(recommendIcon, null, null, null);
                    }
                    textView.setTextColor(Color.parseColor("#2e2d2d"));
                    // The text is measured after the icon is added, so the measured width includes
                    // the icon and its padding.
                    textView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    int textWidth = textView.getMeasuredWidth();
                    TextView indicator = tab.getCustomView().findViewById(R.id.tab_indicator);
                    indicator.setVisibility(VISIBLE);
                    // The indicator is 40 px wider than the measured text; for example, text
                    // measuring 120 px gives a 160 px indicator.
                    indicator.setWidth(textWidth + 40);
                    indicator.setBackgroundResource(R.drawable.tab_indictor_bg);

                }
            }

            @Override
            public void onTabUnselected(Tab tab) {
                if (tab != null && tab.getCustomView() != null) {
                    TextView textView = tab.getCustomView().findViewById(R.id.tab_layout_text);
                    textView.setTextColor(Color.parseColor("#aeaeae"));
                    // This runs for every unselected tab, whatever its type, and clears any icon
                    // added on selection.
                    textView.setCompoundDrawables(null, null, null, null);
                    TextView indicator = tab.getCustomView().findViewById(R.id.tab_indicator);
                    // INVISIBLE rather than GONE keeps the indicator's space, so the tab's height
                    // stays the same.
                    indicator.setVisibility(INVISIBLE);
                }
            }

            @Override
            public void onTabReselected(Tab tab) {

            }
        });
    }

    /**
     * Each call appends one tab per item without removing existing tabs and tags each tab with its
     * item. A null list throws when the loop starts.
     */
    public void setTitleObj(List<AdultVaccineInfo> items) {
        vaccineTabs = items;
        for (AdultVaccineInfo item : vaccineTabs) {
            Tab tab = newTab();
            tab.setCustomView(R.layout.tablayout_item);
            if (tab.getCustomView() != null) {
                TextView textView = tab.getCustomView().findViewById(R.id.tab_layout_text);
                textView.setText(item.getName());
                tab.setTag(item);
            }
            addTab(tab);
        }
    }

    /**
     * A null or empty list adds nothing; otherwise this appends one plain tab per string.
     */
    public void setTitle(List<String> items) {
        titles = items;
        if (titles != null && titles.size() > 0) {
            for (String item : titles) {
                Tab tab = newTab();
                tab.setCustomView(R.layout.tablayout_item);
                if (tab.getCustomView() != null) {
                    TextView textView = tab.getCustomView().findViewById(R.id.tab_layout_text);
                    textView.setText(item);
                }
                addTab(tab);
            }
        }
    }

    public void applyTabSpacing(final TabLayout tabLayout) {
        // Posting defers the work until the view has been laid out, so getWidth below returns real
        // sizes where possible.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The first child is cast to a LinearLayout that holds one view per tab.
                    LinearLayout layout = (LinearLayout) tabLayout.getChildAt(0);
                    int leftRightMarginDefault = 5;
                    // Each side gets a 5 dp margin, converted to pixels here.
                    leftRightMarginDefault = DensityUtils.dpToPx(tabLayout.getContext(), leftRightMarginDefault);

                    for(int i=0; i<layout.getChildCount(); i++) {
                        View view = layout.getChildAt(i);

                        // Read the tab view's private text view to size the tab to its text
                        Field textViewField = view.getClass().getDeclaredField("mTextView");
                        textViewField.setAccessible(true);
                        TextView textView = (TextView) textViewField.get(view);

                        // Padding is cleared so that the tab's width comes from its text alone.
                        view.setPadding(0, 0, 0, 0);

                        int width = textView.getWidth();

                        // A width of zero means the text view has not been laid out; measure(0, 0)
                        // passes UNSPECIFIED specs, which gives its natural size.
                        if (width == 0) {
                            textView.measure(0, 0);
                            width = textView.getMeasuredWidth();
                        }

                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                        params.width = width;
                        params.leftMargin = leftRightMarginDefault;
                        params.rightMargin = leftRightMarginDefault;
                        view.setLayoutParams(params);
                        view.invalidate();
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
