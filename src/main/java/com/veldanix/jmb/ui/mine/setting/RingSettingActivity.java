/*
 * Lets the user pick a notification sound from a single-choice list and save the choice.
 * RingtoneAdapter is created with the stored ring key. Each tap marks that row in the adapter and
 * plays a preview. The save button stores the ListView's checked position back as the ring key.
 * Row 0 plays the default notification sound, and row n plays system notification ringtone n-1.
 */
package com.veldanix.jmb.ui.mine.setting;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;

public class RingSettingActivity extends BasicActivity implements AdapterView.OnItemClickListener{
    private ListView ringListView;
    private RingtoneAdapter adapter;

    @Override
    protected void initView() {

    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The content view must be set before findViews, and the adapter must exist before
        // initListeners can route clicks to it.
        setContentView(R.layout.activity_ring_setting_layout);
        findViews();
        initData();
        initListeners();
    }

    private void findViews() {
        ringListView = findViewById(R.id.ring_lv);
    }

    private void initData() {
        initTitleBar(true, "消息提醒设置", true);
        titleRightButton.setText("保存");

        adapter = new RingtoneAdapter(this, SharedPrefsDbUtil.getInstance().getRingKey());
        ringListView.setAdapter( adapter);
        // Single choice mode makes the ListView track the tapped row, which the save button reads
        // through getCheckedItemPosition.
        ringListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    private void initListeners() {
        ringListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.title_right_btn) {
            // The ListView's checked position is set only by taps, not by the adapter's initial
            // ring key. Saving without tapping returns INVALID_POSITION and leaves the stored key
            // unchanged, but still shows the tip and closes.
            int checkedPosition = ringListView.getCheckedItemPosition();
            if (checkedPosition != ListView.INVALID_POSITION) {
                SharedPrefsDbUtil.getInstance().setRingKey(checkedPosition);
            }
            showTip("提示音保存成功", true);
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RingtoneAdapter.RingtoneViewHolder holder = new RingtoneAdapter.RingtoneViewHolder(view);
        holder.checkView.setClickable(false);
        // Clearing before putting keeps exactly one row marked in the adapter's checkedStates.
        adapter.checkedStates.clear();
        adapter.checkedStates.put(position, true);
        adapter.notifyDataSetChanged();
        if (position == 0) {
            Uri uri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION);
            Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
            if (ringtone != null) {
                ringtone.play();
            }
        } else {
            try {
                // getCursor loads the notification ringtone list that getRingtone(int) reads. For
                // example, row 3 maps to cursor index 2. Any failure is caught and printed, so a
                // bad preview does not close the screen.
                RingtoneManager ringtoneManager = new RingtoneManager(this);
                ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
                ringtoneManager.getCursor();
                Ringtone ringtone = ringtoneManager.getRingtone(position - 1);
                ringtone.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
