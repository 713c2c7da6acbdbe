package com.veldanix.jmb.ui.main.home.view.gridviewpager;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.city.model.CityBtnsInfo;
import com.jauker.widget.BadgeView;
import com.veldanix.jmb.ui.main.view.CrjzBadgeView;
import com.veldanix.jmb.utils.inject.AnalyticsTracker;

import java.util.List;

public class CityBtnsGridAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<CityBtnsInfo> cityBtns;
    /**
     * Zero-based page number; this page covers list indexes pageIndex*pageSize up to the next
     * pageSize entries.
     */
    private int pageIndex;
    private int pageSize;
    /**
     * Supplied through setBadgeViews or setMessageBadge before binding; getView attaches it only
     * to the button whose id is "4".
     */
    private BadgeView messageBadge;
    private CrjzBadgeView crjzBadge;

    public CityBtnsGridAdapter(Context context, List<CityBtnsInfo> cityBtns, int pageIndex, int pageSize) {
        inflater = LayoutInflater.from(context);
        this.cityBtns = cityBtns;
        this.pageIndex = pageIndex;
        this.context = context;
        this.pageSize = pageSize;
    }

    @Override
    public int getCount() {
        // With 23 buttons and a page size of 10, pages 0 and 1 report 10. Page 2 reports 23 - 20 =
        // 3, because 23 <= 30.
        int size = pageSize;
        if (cityBtns.size() <= (pageIndex + 1) * pageSize) {
            size = cityBtns.size() - pageIndex * this.pageSize;
        }
        return size;
    }

    public CityBtnsInfo getCityBtnsInfo(int position) {
        return null;
    }

    @Override
    public Object getItem(int position) {
        return getCityBtnsInfo(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the button's index in the whole list; with a page size of 10, row 1 of page 2
        // gets 21.
        return position + pageIndex * pageSize;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        ViewHolder viewHolder;
        // A view is inflated only when none is offered for reuse, and its holder is kept in the
        // tag for later binds.
        if (view == null) {
            view = inflater.inflate(R.layout.city_btn_view_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) view.findViewById(R.id.img_pic);
            viewHolder.name = (TextView) view.findViewById(R.id.tv_name);
            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        AnalyticsTracker.getInstance().hookViewListener(null, view);
        // This converts the in-page row into an index into the shared list; row 3 of page 1 with a
        // page size of 10 reads index 13.
        int index = (position + pageIndex * pageSize);
        final CityBtnsInfo cityBtnsInfo = cityBtns.get(index);
        // An empty id keeps -1 and falls to the default icon; an id that is not numeric makes
        // parseInt throw NumberFormatException.
        int cityBtnId = -1;
        if (!TextUtils.isEmpty(cityBtnsInfo.getId())) {
            cityBtnId = Integer.parseInt(cityBtnsInfo.getId());
        }
        // Each known numeric id picks its own icon and any other value shows the default. The
        // cases are not in numeric order, and ids 6 and 21 share the same drawable.
        switch (cityBtnId) {

            case 1:
                viewHolder.icon.setBackgroundResource(R.drawable.ic_appointment);
                break;
            case 2:
                viewHolder.icon.setBackgroundResource(R.drawable.ic_vaccination_information);
                break;
            case 3:
                viewHolder.icon.setBackgroundResource(R.drawable.ic_vaccine_knowledge);
                break;
            case 4:
                viewHolder.icon.setBackgroundResource(R.drawable.ic_message);
                break;
            case 5:
                viewHolder.icon.setBackgroundResource(R.drawable.ic_feed_back);
                break;
            case 6:
                viewHolder.icon.setBackgroundResource(R.drawable.ic_rxjc);
                break;
            case 7:
                viewHolder.icon.setBackgroundResource(R.drawable.img_message_dxdz);
                break;
            case 8:
                viewHolder.icon.setBackgroundResource(R.drawable.icon_zzjk);
                break;
            case 17:
                viewHolder.icon.setBackgroundResource(R.drawable.icon_czda);
                break;
            case 18:
                viewHolder.icon.setBackgroundResource(R.drawable.icon_czzd);
                break;
            case 19:
                viewHolder.icon.setBackgroundResource(R.drawable.icon_elmyd);
                break;
            case 20:
                viewHolder.icon.setBackgroundResource(R.drawable.icon_tsjket);
                break;
            case 21:
                viewHolder.icon.setBackgroundResource(R.drawable.ic_rxjc);
                break;
            case 12:
                viewHolder.icon.setBackgroundResource(R.drawable.icon_zqgzs);
                break;
            case 22:
                viewHolder.icon.setBackgroundResource(R.drawable.icon_dzyfjzz);
                break;
            case 14:
                viewHolder.icon.setBackgroundResource(R.drawable.icon_jzkt);
                break;
            case 23:
                viewHolder.icon.setBackgroundResource(R.drawable.icon_jzpz);
                break;
            case 13:
                viewHolder.icon.setBackgroundResource(R.drawable.icon_dzjzz);
                break;
            case 99:
                viewHolder.icon.setBackgroundResource(R.drawable.icon_dzjk);
                break;
            case 35:
                viewHolder.icon.setBackgroundResource(R.drawable.icon_syyb);
                break;
            default:
                //默认显示
                viewHolder.icon.setBackgroundResource(R.drawable.icon_btn_default);
                break;
        }
        // The icon is tagged with the button id under the img_pic key, which
        // GridViewPager.findImageViewByTag compares against the id it is given.
        viewHolder.icon.setTag(R.id.img_pic, cityBtnsInfo.getId());
        viewHolder.name.setTag(cityBtnsInfo.getId());
        // Both colours are set explicitly because a reused view may still carry the other one:
        // type "3" is grey and every other type is black.
        if (TextUtils.equals("3", cityBtnsInfo.getType())) {
            viewHolder.name.setTextColor(Color.parseColor("#6D6D6D"));
        } else {
            viewHolder.name.setTextColor(Color.parseColor("#000000"));
        }
        viewHolder.name.setText(cityBtnsInfo.getName());
        // 图标角标显示数据
        if (TextUtils.equals(cityBtnsInfo.getId(), String.valueOf(4)) && messageBadge != null) {
            // The badge is attached at the icon's top right and given the unread count; a count of
            // zero also hides it.
            if (cityBtnsInfo.getNoReadCount() == 0) {
                messageBadge.setVisibility(View.GONE);
            }
            messageBadge.setTargetView(viewHolder.icon);
            messageBadge.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
            messageBadge.setBadgeCount(cityBtnsInfo.getNoReadCount());
        }
        return view;
    }


    /**
     * Caches the icon and name views so a reused row skips findViewById.
     */
    private class ViewHolder {
        ImageView icon;
        TextView name;
    }

    /**
     * 角标数据
     *
     */
    public void setMessageBadge(BadgeView messageBadge) {
        this.messageBadge = messageBadge;
    }

    /**
     * GridViewPager calls this before setAdapter, so the adapter already holds the badges when
     * rows are first bound.
     */
    public void setBadgeViews(BadgeView messageBadge, CrjzBadgeView crjzBadge) {
        this.messageBadge = messageBadge;
        this.crjzBadge = crjzBadge;
    }
}
