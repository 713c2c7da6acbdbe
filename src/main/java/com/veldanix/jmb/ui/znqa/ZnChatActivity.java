/*
 * Hosts a chat screen: onCreate sets the layout and title bar, then builds a ZnChatView inside
 * R.id.container with this activity as its listener. initLogic creates a CityLogic registered with
 * the activity's handler and lifecycle, and state messages arrive through handleStateMessage. On
 * destroy, the chat view is released before the base class tears down.
 */
package com.veldanix.jmb.ui.znqa;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.city.logic.CityLogic;
import com.veldanix.jmb.ui.znqa.view.ZnChatView;

/**
 * 智能答疑activity
 */
public class ZnChatActivity extends BasicActivity implements ZnChatView.Listener {

    /**
     * service
     **/
    public CityLogic cityLogic;
    /**
     * view
     **/
    private ZnChatView chatView;

    @Override
    protected void initLogic() {
        cityLogic = new CityLogic();
        cityLogic.register(getHandler(), getLifecycle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_znqa_layout);
        initTitleBar(true, "智能问答", false);
        getSupportFragmentManager().beginTransaction();

        initChatView();

    }


    private void initChatView() {
        // Runs after setContentView, so the layout holding R.id.container is in place when
        // ZnChatView receives the id.
        chatView = new ZnChatView(this, R.id.container);
        chatView.setListener(this);
    }

    @Override
    public void onClick(View v) {
        // The title bar's left button acts as back. super.onClick still runs afterwards for every
        // click, including this one.
        if (v.getId() == R.id.title_left_btn) {
            onBackPressed();
        }
        super.onClick(v);
    }

    @Override
    protected void handleStateMessage(Message msg) {
        super.handleStateMessage(msg);

        if (msg.what == 2178) {
            Object obj = msg.obj;
        }
    }

    @Override
    public void onStatusChanged(boolean isValid, int process) {

    }

    @Override
    protected void onDestroy() {

        // chatView is released before super.onDestroy while the activity is still valid. The null
        // check covers a create that failed before initChatView ran.
        if (chatView != null) {
            chatView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
