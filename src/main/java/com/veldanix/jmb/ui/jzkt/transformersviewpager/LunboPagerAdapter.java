/*
 * Supplies the carousel pages of a SimpleViewPager from a list of TypeContentInfo items, each page
 * showing an image loaded through Glide and the item's title. Clicking the page that matches the
 * pager's current item records the click through the host JzktActivity and opens the item in
 * another screen; clicking any other page scrolls the pager one step toward it. The adapter keeps
 * the caller's list and the pager it was given, reading the pager's current item on each click.
 * Static helpers for dp conversion, view measuring, Glide options and a sample URL list sit
 * alongside.
 */
package com.veldanix.jmb.ui.jzkt.transformersviewpager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.jzkt.model.TypeContentInfo;
import com.veldanix.jmb.ui.jzkt.JzktActivity;
import com.veldanix.jmb.ui.jzkt.TbsReadFileActivity;
import com.veldanix.jmb.ui.main.knowledge.KnowledgeActivity;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 轮播图适配器
 */
public class LunboPagerAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    private String[] pageTitles = new String[]{"P5", "十六夜泪", "屠苏", "Oricon", "白羊", "周刊", "幻音", "NEWS"};
    private List<TypeContentInfo> items;
    private SimpleViewPager viewPager;

    /**
     * The context is later cast to JzktActivity when content is opened, so clicks only work when
     * the adapter is created from that activity.
     */
    public LunboPagerAdapter(Context context, List<TypeContentInfo> items, SimpleViewPager viewPager) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.viewPager = viewPager;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = inflater.inflate(R.layout.fragment_jzkt_content_viewpager_item_layout, container, false);
        ImageView imgPic = v.findViewById(R.id.img_pic);
        TextView tvContent = v.findViewById(R.id.tv_content);
        // Corners are 5dp converted to pixels, and the same drawable serves as both placeholder
        // and error image.
        Glide.with(context).load(items.get(position).getImage_url()).apply(createRequestOptions(dpToPx(context, 5), R.drawable.ad_default, R.drawable.ad_default)).into(imgPic);
        tvContent.setText(items.get(position).getTitle());

        // inflate with attachToRoot false returns an unattached view; this guard keeps addView
        // below from throwing if the view somehow has a parent.
        ViewParent vp = v.getParent();
        if (vp != null) {
            ViewGroup parent = (ViewGroup) vp;
            parent.removeView(v);
        }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is unboxed to a float; its sign only decides the direction when the
                // clicked page sits across the wrap-around seam.
                float of = (float) v.getTag();
                // Folds the pager's index into the item range, e.g. current item 9 with 4 items
                // gives 1, which is then compared with this page's position.
                int selectTeacherPageInAdapterSize = viewPager.getCurrentItem() % items.size();
                if (selectTeacherPageInAdapterSize == position) {
                    openContent(items.get(position));
                } else if ((selectTeacherPageInAdapterSize == items.size() - 1 && position == 0)
                        || (selectTeacherPageInAdapterSize == 0 && position == items.size() - 1)) {
                    // With 4 items, selected 3 and clicked 0 are neighbours across the seam, so
                    // comparing indexes (3 > 0) would scroll backwards; the tag's sign is used
                    // instead.
                    if (of < 0) {
                        viewPager.showPreviousPage();
                    } else if (of > 0) {
                        viewPager.showNextPage();
                    }
                } else {
                    // Non-adjacent or ordinary neighbours move only one page per click, toward the
                    // clicked page.
                    if (selectTeacherPageInAdapterSize > position) {
                        viewPager.showPreviousPage();
                    } else if (selectTeacherPageInAdapterSize < position) {
                        viewPager.showNextPage();
                    }
                }
            }
        });

        container.addView(v);
        return v;
    }

    @Override
    public int getCount() {
        if (items == null) return 0;
        return items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so
        // changes in the list always show.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity comparison is
        // enough.
        return view == object;
    }

    /**
     * Crops to fill first, then rounds only the top corners with radius x pixels and no margin;
     * ALL caches both the original and the transformed image on disk.
     */
    public static RequestOptions createRequestOptions(int x, int place, int error) {
        return RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCornersTransformation(x, 0, RoundedCornersTransformation.CornerType.TOP)))
                .placeholder(place)
                .error(error)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    //将dp转换为px
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel, e.g. 5dp at density 2.75 gives 13.75 + 0.5 =
        // 14.25, truncated to 14.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 获取一个view测量之后的高度
     *
     * @param view 要测量高度的view
     * @return 这个view的高度
     */
    public static int measureHeight(View view) {
        if (view == null) {
            return 0;
        } else {
            // UNSPECIFIED specs let the view report the height it wants, free of any parent limit.
            int width = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED); // 宽度测量规格（未指定）
            int height = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED); // 高度测量规格（未指定）
            view.measure(width, height); // 根据设置的宽高来测量
            return view.getMeasuredHeight(); // 返回View的实际高度
        }
    }

    public static List<String> getSampleImageUrls() {
        // Builds a new list on each call, so callers may modify it.
        List<String> list = new ArrayList<>();
        list.add("http://pic1.win4000.com/wallpaper/9/5450ae2fdef8a.jpg");
        list.add("http://pic32.nipic.com/20130823/13339320_183302468194_2.jpg");
        list.add("http://pic40.nipic.com/20140412/18428321_144447597175_2.jpg");
        list.add("http://pic40.nipic.com/20140331/9469669_142840860000_2.jpg");
        return list;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles come from the fixed array, indexed directly by the page position, not from the
        // items.
        return pageTitles[position];
    }

    private String label;

    private void openContent(TypeContentInfo mCarouselInfo) {
        // Items without an id are ignored: no click is recorded and nothing opens.
        if (TextUtils.isEmpty(mCarouselInfo.getItem_id())) {
            return;
        }
        ((JzktActivity) context).jzktLogic.recordItemClick(mCarouselInfo.getItem_id());
        Intent intent = new Intent();
        // Content type "2" opens the file reader; every other type opens the knowledge screen.
        if ("2".equals(mCarouselInfo.getContent_type())) {//文件类型内容
            intent.setClass(context, TbsReadFileActivity.class);
        } else {//其他内容
            intent.setClass(context, KnowledgeActivity.class);
        }
        intent.putExtra("isNeedShare", true);
        intent.putExtra("intent_url", mCarouselInfo.getContent_url());
        intent.putExtra("image_url", mCarouselInfo.getImage_url());
        intent.putExtra("title", mCarouselInfo.getTitle());
        // Passes the name of the tab currently selected in the host activity, read at click time.
        intent.putExtra("content", ((JzktActivity) context).ktClassList.get(((JzktActivity) context).selectedTabPosition).getName());

        context.startActivity(intent);
    }
}
