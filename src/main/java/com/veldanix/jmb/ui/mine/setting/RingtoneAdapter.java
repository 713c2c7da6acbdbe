/*
 * Builds the rows of a ringtone picker: one fixed first entry, then each notification ringtone
 * title read from a RingtoneManager cursor. The constructor marks the starting position as checked
 * and loads the titles at once, so getCount and getView work right after construction. getView
 * reads checkedStates to pick each row's check drawable, so code that changes the selection must
 * update that map and refresh the list.
 */
package com.veldanix.jmb.ui.mine.setting;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldanix.jmb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RingtoneAdapter extends BaseAdapter {
    private Context context;

    /**
     * 保存每个条目的选中状态
     */
    public Map<Integer, Boolean> checkedStates = new HashMap<Integer, Boolean>();

    public int selectedPosition;
    public Cursor cursor;
    public RingtoneManager ringtoneManager;
    private List<String> ringtoneTitles;

    /**
     * Set again on every getView call, so it holds the holder of the row bound last.
     */
    public RingtoneViewHolder viewHolder;

    public ListView listView;

    public boolean initializing = true;

    public RingtoneAdapter(Context context, int selectedPosition) {
        this.context = context;
        this.selectedPosition = selectedPosition;

        this.initializing = false;
        // 默认将传入的位置设为选中状态
        this.checkedStates.put(selectedPosition, true);

        loadRingtones();
    }

    /**
     * Position 0 is always the fixed entry and the cursor rows follow in order, so list position p
     * maps to cursor row p - 1; for example, position 3 is the third ringtone. Calling this again
     * replaces both the title list and the cursor.
     */
    public void loadRingtones() {
        ringtoneTitles = new ArrayList<>();
        ringtoneTitles.add("跟随系统");
        ringtoneManager = new RingtoneManager(context);
        ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
        cursor = ringtoneManager.getCursor();
        // A null or empty cursor leaves only the fixed entry, so getCount returns 1.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                ringtoneTitles.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
            } while (cursor.moveToNext());
        }
    }

    @Override
    public int getCount() {
        return ringtoneTitles.size();
    }

    @Override
    public Object getItem(int position) {
        return ringtoneTitles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.select_iamgebutton_adapter, null);
            // The holder is stored as the row's tag so a recycled row skips the findViewById
            // lookups.
            viewHolder = new RingtoneViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RingtoneViewHolder) convertView.getTag();
        }

        viewHolder.checkView.setBackgroundResource(checkedStates.get(position) == null ? R.drawable.pressed : R.drawable.checked);
        viewHolder.titleView.setText(ringtoneTitles.get(position));
        return convertView;
    }

    public static class RingtoneViewHolder {
        public TextView titleView;
        public ImageView checkView;
        public RingtoneViewHolder(View itemView) {
            titleView = itemView.findViewById(R.id.select_imagebtn_ring_tv);
            checkView = itemView.findViewById(R.id.select_imagebtn_btn);
        }
    }
}
