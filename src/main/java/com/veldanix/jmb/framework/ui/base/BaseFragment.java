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
                dispatchMessage(msg);
            }
        }
    };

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

    /**
     * Assumes the host is a BaseActivity; a fragment that is detached or hosted elsewhere fails on
     * this cast or call.
     */
    protected void dispatchMessage(Message msg) {
        ((BaseActivity)getActivity()).dispatchMessage(msg);
    }

}
