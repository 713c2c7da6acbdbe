/*
 * Models one queued dialog as a node in a singly linked chain that a manager walks in order. The
 * node's state decides what run does. A waiting node halts the walk, and a showing node halts it
 * without change. A ready node shows its dialog through the subclass's show2 and resumes the walk
 * once that dialog reports back, and a done node is passed over. The callback given to run travels
 * unchanged down the chain, so every node reports to the same receiver.
 */
package com.veldanix.jmb.utils.dialogtask;

import android.content.Context;
import android.util.Log;

public abstract class BasicDialogTask {
    public static final String TAG = "BasicDialogTask";

    public static final int STATE_WAITING = 1;
    public static final int STATE_READY = 2;
    public static final int STATE_SHOWING = 3;
    public static final int STATE_DONE = 4;

    /**
     * New nodes start waiting, so a walk stops at them until their data is set and they are marked
     * ready or done.
     */
    private int state = STATE_WAITING;
    /**
     * Following node, possibly on the next level; null ends the walk. Subclasses read it to tell
     * whether they close their level.
     */
    protected BasicDialogTask next;
    private int level;
    /**
     * Stays 0 under the two-argument constructor until setNextTask assigns one; here it only
     * appears in log messages.
     */
    private int index;
    protected Object data;

    public BasicDialogTask(BasicDialogTask next, int level) {
        this.next = next;
        this.level = level;
    }

    public BasicDialogTask(BasicDialogTask next, int level, int index) {
        this.next = next;
        this.level = level;
        this.index = index;
    }

    protected void run(Context context, DialogTaskCallback callback) {
        switch (state) {
            case STATE_WAITING:
            default:
                Log.d(TAG, "Waiting dialog " + level + "/" + index);
                break;
            case STATE_READY:
                // Marked showing before show2, so a second run arriving while the dialog is up
                // lands in the showing case and does not open it again.
                state = STATE_SHOWING;
                show2(context, new DialogTaskCallback() {
                    @Override
                    void onSuccess(boolean cancel) {
                        Log.d(TAG, "Dialog " + level + " has complete");
                        // Both outcomes mark the node done and forward to the caller's callback
                        // before continuing, so the receiver sees this result before any later
                        // node reports.
                        state = STATE_DONE;
                        callback.onSuccess(cancel);
                        runNext(context, callback);
                    }

                    @Override
                    void onFailure(boolean cancel) {
                        Log.d(TAG, "Dialog " + level + "/" + index + " has complete");
                        state = STATE_DONE;
                        callback.onFailure(cancel);
                        runNext(context, callback);
                    }
                });
                break;
            case STATE_SHOWING:
                // The walk stops here and resumes only from the visible dialog's callback.
                Log.d(TAG, "Dialog " + level + "/" + index + " is showing");
                // 两种方案
                // 1. dismiss 当前对话框
                // 2. 不理会当前对话框
                break;
            case STATE_DONE:
                Log.d(TAG, "Pass dialog " + level + "/" + index);
                // 1. 只有每一层的最后一个对话框返回结果时才会进行回调
                if (isNextSameLevel()) {
                    callback.onSuccess(true);
                }
                runNext(context, callback);
                break;
        }
    }

    private void runNext(Context context, DialogTaskCallback callback) {
        if (next != null) {
            next.run(context, callback);
        } else {
            Log.d(TAG, "No next Dialog");
        }
    }

    /**
     * True when this node is the last of its level: next is null or has a different level.
     */
    private Boolean isNextSameLevel() {
        if (next == null || next.level != level) {
            return true;
        }
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////
    //                                    初始化
    ///////////////////////////////////////////////////////////////////////////

    abstract void show2(Context context, DialogTaskCallback callback);

    /**
     * Rewires link, level and index in one call; the manager uses it to give an existing node
     * object a new index, so links already pointing at it stay valid.
     */
    public void setNextTask(BasicDialogTask next, int level, int index) {
        this.next = next;
        this.level = level;
        this.index = index;
    }

    public boolean isShowing() {
        return state == STATE_SHOWING;
    }

    public int getState() {
        return state;
    }

    /**
     * No transition check is made; any int is accepted, and values other than 2, 3 or 4 make run
     * behave as waiting.
     */
    public void setState(int state) {
        this.state = state;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public int getLevel() {
        return level;
    }

    public int getIndex() {
        return index;
    }


    abstract void dismiss();
}
