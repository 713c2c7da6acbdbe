/*
 * A ListView adapter for message rows, with an unread dot and an optional check box per row. Rows
 * are built in getView and reuse their view through a ViewHolder kept in the view tag. Check state
 * lives in checkedStates, keyed by list position, and is shown only while edit mode is on. Setters
 * that change the list or the mode do not refresh the list themselves, except setAllChecked.
 */
package com.veldanix.jmb.ui.message.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.logic.message.model.MessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表：未读消息有红点，编辑模式下每行有选择框.
 */
public class MessageAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Never null. Both constructors and setMessages replace null with an empty list, so getCount
     * is 0 instead of failing.
     */
    private List<MessageInfo> messages;
    /**
     * Checked rows by position; only touched rows have an entry.
     */
    public SparseBooleanArray checkedStates = new SparseBooleanArray();
    private boolean editMode;
    /**
     * Notice mode (接种通知 1110) shows the message title as the first line.
     */
    private boolean noticeMode;
    private String msgType;
    private int mode;
    private boolean isThread;
    private int selection;

    public MessageAdapter(Context context, List<MessageInfo> messages) {
        this.context = context;
        this.messages = messages != null ? messages : new ArrayList<MessageInfo>();
    }

    public MessageAdapter(Context context, List<MessageInfo> messages, boolean noticeMode) {
        this(context, messages);
        this.noticeMode = noticeMode;
    }

    public MessageAdapter(Context context, List<MessageInfo> messages, String msgType) {
        this(context, messages);
        this.msgType = msgType;
    }

    public void setMessages(List<MessageInfo> messages) {
        // Does not notify the list. Callers must call notifyDataSetChanged afterwards for the
        // change to show.
        this.messages = messages != null ? messages : new ArrayList<MessageInfo>();
    }

    public void updateMessages(List<MessageInfo> messages, boolean isThread) {
        this.isThread = isThread;
        setMessages(messages);
    }

    public MessageInfo getMessage(int position) {
        // Positions follow the current list. An index outside it throws from List.get.
        return messages.get(position);
    }

    /**
     * Checks or unchecks every row of the given list.
     */
    public void setAllChecked(List<MessageInfo> list, boolean checked) {
        // Earlier checks are dropped, so rows beyond the given list become unchecked.
        checkedStates.clear();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // Keys are positions 0..size-1 of the given list. It should be the list being
                // shown. For example, a 3-item list checked true sets keys 0, 1 and 2.
                checkedStates.put(i, checked);
            }
        }
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        // Does not redraw. Rows switch between check box and arrow on the next getView.
        this.editMode = editMode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setSelection(int selection) {
        this.selection = selection;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and looks up views only for new rows. Recycled rows take their holder from the
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.message_list_item, parent, false);
            holder = new ViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.message_title);
            holder.timeText = (TextView) convertView.findViewById(R.id.message_time);
            holder.contentText = (TextView) convertView.findViewById(R.id.message_content);
            holder.dotImage = (ImageView) convertView.findViewById(R.id.img_dot);
            holder.arrowImage = (ImageView) convertView.findViewById(R.id.list_arrow);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MessageInfo info = messages.get(position);
        String title = info.getMessage_title();
        holder.titleText.setText(title);
        // An empty or null title removes the title line instead of leaving a blank one.
        holder.titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        holder.timeText.setText(info.getMessage_time());
        holder.contentText.setText(info.getMessage_content());
        // Only "0" counts as unread.
        holder.dotImage.setVisibility("0".equals(info.getIs_read()) ? View.VISIBLE : View.INVISIBLE);
        if (editMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.arrowImage.setVisibility(View.GONE);
            // SparseBooleanArray.get gives false for positions never stored, so untouched rows
            // show unchecked.
            holder.checkBox.setChecked(checkedStates.get(position));
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.arrowImage.setVisibility(View.VISIBLE);
            // Resets the check because a recycled row could otherwise keep a previous row's tick.
            holder.checkBox.setChecked(false);
        }
        return convertView;
    }

    public static class ViewHolder {
        public TextView titleText;
        public TextView timeText;
        public TextView contentText;
        public ImageView dotImage;
        public ImageView arrowImage;
        public CheckBox checkBox;
    }
}
