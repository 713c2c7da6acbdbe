/*
 * Shows a swipeable ViewPager of full-screen images, one ImageView per entry in imageResIds, with
 * a close text that finishes the screen. initData builds all page views up front. The adapter
 * hands out those same instances, so each page's key object is the view itself.
 */
package com.veldanix.jmb.ui.pdfview.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;

import java.util.ArrayList;
import java.util.List;

public class PrintHelperActivity extends BasicActivity {
    private ViewPager viewPager;
    /**
     * Its length fixes the page count: initData builds one ImageView per slot, and the offscreen
     * limit is set to this length.
     */
    private int[] imageResIds = new int[6];
    private ViewPagerAdapter adapter;
    private TextView closeView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_helper_layout);
        initViews(); //控件初始化放这
        initData();  //数据初始化放这
        initListeners(); //事件监听放这
    }

    private void initViews() {
        viewPager = findViewById(R.id.view_pager);
        closeView = findViewById(R.id.tv_close);
    }

    private void initData() {
        List<ImageView> images = new ArrayList<>();
        for(int i=0; i < imageResIds.length; i++) {
            ImageView imageView = new ImageView(this);
            // The image is set as the view's background, so it is drawn across the whole
            // MATCH_PARENT page.
            imageView.setBackgroundResource(imageResIds[i]);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(layoutParams);
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            images.add(imageView);
        }
        adapter = new ViewPagerAdapter(images);
        viewPager.setAdapter(adapter);
        // Setting the limit to the page count keeps every page attached once created, instead of
        // recreating pages while the user swipes.
        viewPager.setOffscreenPageLimit(imageResIds.length);
    }

    private void initListeners() {
        closeView.setOnClickListener(this);
    }

    public class ViewPagerAdapter extends PagerAdapter{

        private List<ImageView> images;

        public ViewPagerAdapter(List<ImageView> images) {
            this.images = images;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key object.
            return view == object;
        }

        /**
         * Adds the prebuilt view for this position to the pager and returns that same view as the
         * page key.
         */
        @Override
        public Object instantiateItem(@NonNull View container, int position) {
            ((ViewGroup)container).addView(images.get(position));
            return images.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.destroyItem(container, position, object);
            ((ViewPager)container).removeView(images.get(position));//删除页卡
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the close text finishes the screen; other clicks go just to the base handler.
        if (v.getId() == R.id.tv_close){
            finish();
        }
    }

    @Override
    protected void initView() {

    }
}
