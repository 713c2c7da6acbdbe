/*
 * Feeds a list of CityInfo rows to an AdapterView, reusing each row's inflated layout through a
 * ViewHolder kept in the view's tag. Each row shows the city name and, when is_last is "0", a
 * right-arrow drawable. setCities only swaps the list reference and does not call
 * notifyDataSetChanged, so the list on screen changes only after the caller notifies the adapter.
 */
package com.veldanix.jmb.ui.splash.city;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.city.model.CityInfo;

import java.util.List;

public class CityListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<CityInfo> cities;

    public CityListAdapter(Context context, List<CityInfo> cities) {
        inflater = LayoutInflater.from(context);
        this.cities = cities;
        this.context = context;
    }

    public void setCities(List<CityInfo> cities) {
        this.cities = cities;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so an adapter built with null shows nothing and is
        // never asked for a row view.
        if (cities == null) {
            return 0;
        }
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return getCity(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, not anything from the city, so it changes whenever the
        // list order or contents change.
        return position;
    }

    public CityInfo getCity(int position) {
        return cities.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        // The layout is inflated only when there is no recycled view; a recycled view already
        // carries its holder in the tag set below.
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.activity_select_inoculation_point_item, parent, false);
            holder.nameView = view.findViewById(R.id.tv_point_name);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Colour and size are set again on every bind so that a recycled row never keeps styling
        // left on it by a previous use.
        holder.nameView.setTextColor(Color.parseColor("#333333"));
        holder.nameView.setTextSize(14);
        holder.nameView.setText(cities.get(position).getCityName());
        Drawable drawableRight = ContextCompat.getDrawable(context, R.drawable.list_arrow);
        drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
        // "0" shows the arrow and "1" clears it; any other is_last value leaves whatever compound
        // drawables the recycled row already had.
        if (TextUtils.equals("0", cities.get(position).getIs_last())) {
            holder.nameView.setCompoundDrawables(null, null, drawableRight, null);
        } else if (TextUtils.equals("1", cities.get(position).getIs_last())) {
            holder.nameView.setCompoundDrawables(null, null, null, null);
        }

        return view;

    }

    public final class ViewHolder {
        public TextView nameView;
    }
}
