package com.veldanix.jmb.ui.znqa.view;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.veldanix.jmb.ui.znqa.fragment.ChatFragment;

/**
 * 智能问答界面：把聊天页（ChatFragment）放进宿主 activity 中 id 为 containerId 的 view 里。
 */
public class ZnChatView {

    public interface Listener {
        /**
         * @param isValid 聊天页是否可用
         * @param process 0 表示已显示，-1 表示已销毁
         */
        void onStatusChanged(boolean isValid, int process);
    }

    private static final String FRAGMENT_TAG = "ZnChatView";

    private final Activity activity;
    private final int containerId;
    private Listener listener;
    private ChatFragment chatFragment;

    public ZnChatView(Activity activity, int containerId) {
        this.activity = activity;
        this.containerId = containerId;
        if (activity instanceof FragmentActivity) {
            FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
            Fragment existing = fm.findFragmentByTag(FRAGMENT_TAG);
            if (existing instanceof ChatFragment) {
                chatFragment = (ChatFragment) existing;
            } else {
                chatFragment = new ChatFragment();
                fm.beginTransaction().replace(containerId, chatFragment, FRAGMENT_TAG).commitAllowingStateLoss();
            }
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
        if (listener != null) {
            listener.onStatusChanged(chatFragment != null, chatFragment != null ? 0 : -1);
        }
    }

    public void destroy() {
        if (chatFragment != null && activity instanceof FragmentActivity) {
            FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
            if (!fm.isDestroyed() && !fm.isStateSaved()) {
                fm.beginTransaction().remove(chatFragment).commitAllowingStateLoss();
            }
        }
        chatFragment = null;
        if (listener != null) {
            listener.onStatusChanged(false, -1);
            listener = null;
        }
    }
}
