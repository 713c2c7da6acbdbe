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
     * Nesting depth of messages from this fragment's own Handler being handled. A message that the
     * host forwarded by calling the fragment's method directly is not handed back to the host, or
     * the host would forward it again, without end.
     */
    private int ownDispatchDepth;

    /** The message being handed to the host; forwarded back, it is not handed out again. */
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
     * Subclasses receive messages under one of the names below. Each default calls the next one
     * and the last hands the message to the host; a subclass overrides one, and calling super
     * passes it on.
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
     * Assumes the host is a BaseActivity; a fragment that is detached drops the message, and one
     * hosted elsewhere fails on this cast.
     */
    protected void dispatchToActivity(Message msg) {
        if (ownDispatchDepth == 0 || forwardingMessage == msg || getActivity() == null) {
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
