package com.veldanix.jmb.framework.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    /**
     * Built on the looper of the creating thread; messages go to dispatchMessage, which by default
     * hands them to the host activity.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (handler != null) {
                ownDispatchDepth++;
                try {
                    BaseFragment.this.dispatchMessage(msg);
                } finally {
                    ownDispatchDepth--;
                }
            }
        }
    };

    /**
     * 正在处理本 Fragment 自己的 Handler 收到的消息（嵌套层数）。宿主页面直接调用 Fragment 的方法转来的
     * 消息不再交回宿主，否则宿主会再次转给 Fragment，无限循环。
     */
    private int ownDispatchDepth;

    /** 正在交给宿主的消息，宿主转回来时不再交出 */
    private Message forwardingMessage;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // initialize runs on each attach, before any view exists.
        initialize();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    protected abstract void initialize();

    public final Handler getHandler() {
        return handler;
    }

    protected final void postEmptyMessage(int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    protected final void postEmptyMessageDelayed(int what, long delay) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(what, delay);
        }
        
    }

    protected final void sendMessage(Message msg) {
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    protected final void sendMessageDelayed(Message msg, long delay) {
        if (handler != null) {
            handler.sendMessageDelayed(msg, delay);
        }
        
    }

    protected void dispatchMessage(Message msg) {
        handleMessage(msg);
    }

    /*
     * 子类以下面几个名称之一接收消息。每个方法的默认实现调用下一个，最后交给宿主页面；
     * 子类覆写其中一个即可，调用 super 时消息继续向下传递。
     */

    protected void handleMessage(Message msg) {
        handleStateMessage(msg);
    }

    protected void handleStateMessage(Message msg) {
        handleNetMessage(msg);
    }

    protected void handleNetMessage(Message msg) {
        handleDataMessage(msg);
    }

    public void handleDataMessage(Message msg) {
        handleLogicMessage(msg);
    }

    protected void handleLogicMessage(Message msg) {
        onHandleMessage(msg);
    }

    protected void onHandleMessage(Message msg) {
        onMessageReceived(msg);
    }

    public void onMessageReceived(Message msg) {
        onLoadSuccess(msg);
    }

    public void onLoadSuccess(Message msg) {
        showIntroduce(msg);
    }

    public void showIntroduce(Message msg) {
        handleUiMessage(msg);
    }

    protected void handleUiMessage(Message msg) {
        dispatchToActivity(msg);
    }

    /**
     * Assumes the host is a BaseActivity; a fragment that is detached or hosted elsewhere fails on
     * this cast or call.
     */
    protected void dispatchToActivity(Message msg) {
        if (ownDispatchDepth == 0 || forwardingMessage == msg) {
            return;
        }
        forwardingMessage = msg;
        try {
            ((BaseActivity)getActivity()).dispatchMessage(msg);
        } finally {
            forwardingMessage = null;
        }
    }

}
