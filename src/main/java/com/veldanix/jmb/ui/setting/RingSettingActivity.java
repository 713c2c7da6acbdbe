/*
 * Lets the user pick a notification tone. The list starts with the position stored in AppConfig, a
 * tap marks that row and plays a preview, and the save button writes the ListView's checked
 * position back to AppConfig. Row 0 stands for the system default notification tone, and row n for
 * entry n-1 of RingtoneManager's notification list.
 */
package com.veldanix.jmb.ui.setting;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.ui.mine.setting.RingtoneAdapter;

public class RingSettingActivity extends BasicActivity implements AdapterView.OnItemClickListener {

    private ListView ringListView;
    private RingtoneAdapter ringAdapter;

    @Override
    protected void initLogic() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ring_setting_layout);
        bindViews();
        initData();
        setListeners();
    }

    private void bindViews() {
        ringListView = (ListView) findViewById(R.id.ring_lv);
    }

    private void initData() {
        initTitle(true, "消息提醒设置", true);
        titleRightButton.setText("保存");
        // The adapter is given the saved position when it is created.
        ringAdapter = new RingtoneAdapter(this, AppConfig.getInstance().getRingPosition());
        ringListView.setAdapter(ringAdapter);
        // Single choice mode is what lets getCheckedItemPosition report the picked row at save
        // time.
        ringListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
    }

    private void setListeners() {
        ringListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_right_btn:  //完成
                // Saves the ListView's checked position; with nothing checked
                // (ListView.INVALID_POSITION) the stored choice is kept.
                int checkedPosition = ringListView.getCheckedItemPosition();
                if (checkedPosition != ListView.INVALID_POSITION) {
                    AppConfig.getInstance().setRingPosition(checkedPosition);
                }
                // The confirmation toast and finish happen whether or not a position was stored.
                Toast.makeText(this, "提示音保存成功", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RingtoneAdapter.RingtoneViewHolder ringViewHolder = new RingtoneAdapter.RingtoneViewHolder(parent);
        ringViewHolder.checkView.setClickable(false);
        // Clearing before the put leaves exactly one marked entry in the adapter's map.
        ringAdapter.checkedStates.clear();
        ringAdapter.checkedStates.put(position, true);
        ringAdapter.notifyDataSetChanged();
        if (position == 0) {
            // The default tone is looked up fresh on each tap rather than read from the list.
            Uri uri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION);
            Ringtone rt = RingtoneManager.getRingtone(this, uri);
            // getRingtone can return null when no default notification tone is set.
            if (rt != null) {
                rt.play();
            }
        } else {
            try {
                RingtoneManager ringtoneManager = new RingtoneManager(this);
                ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
                // getCursor loads the tone list, and the index-based getRingtone below relies on
                // it being loaded.
                ringtoneManager.getCursor();  //加载提示音列表
                //列表第0项为默认提示音，其余项下标减一
                Ringtone ringtone = ringtoneManager.getRingtone(position - 1);
                // Any failure while loading or playing, including a null ringtone, is caught and
                // only printed.
                ringtone.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
