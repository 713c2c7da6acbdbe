/*
 * Orders startup dialogs across three levels with a cursor (level, index) and a per-level map of
 * chain nodes linked from level one to level three. Callers feed data through showLevel,
 * updateAndAdvance or setLevelDialogs; non-null data readies a node, and null marks it done so it
 * is skipped. showCurrent runs the node under the cursor, and the walk continues by itself until
 * it reaches a waiting or showing node. Its callback moves the cursor to the next index, or to
 * index 0 of the next level. Built with a MainPageUIActivity, it dismisses every task when that
 * activity is destroyed.
 */
package com.veldanix.jmb.utils.dialogtask;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.veldanix.jmb.framework.ui.widget.CommonDialog;
import com.veldanix.jmb.ui.main.MainPageUIActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DialogTaskManager implements LifecycleObserver {

    public static final int LEVEL_ONE = 1;
    public static final int LEVEL_TWO = 2;
    public static final int LEVEL_THREE = 3;

    private static final String TAG = "DialogTaskManager";

    /**
     * Callbacks from running nodes only move this cursor forward.
     */
    private int currentLevel = LEVEL_ONE;
    private int currentIndex = 0;
    private static final int MAX_LEVEL = 3;

    /* Map -> Level
        Map -> Index
          DialogTask -> task    */
    private Map<Integer, Map<Integer, BasicDialogTask>> tasks;
    private Context context;

    public DialogTaskManager(Context context) {
        // Only a MainPageUIActivity context gets destroy handling; with any other context
        // onDestroy never runs automatically.
        if (context instanceof MainPageUIActivity) {
            ((MainPageUIActivity)context).getLifecycle().addObserver(this);
        }
        this.context = context;
        // 设置对话框显示起始位置
        setPosition(1, 0);
        // 初始化单链表
        initChains();
    }

    public void setPosition(int currentLevel, int currentIndex) {
        this.currentLevel = currentLevel;
        this.currentIndex = currentIndex;
    }

    public int getLevel() {
        return currentLevel;
    }

    public void setLevel(int currentLevel) {
        this.currentLevel = currentLevel;
    }

    private void initChains() {
        tasks = new HashMap<>();
        BasicDialogTask next = null;
        // Built top down so each node can link to the already built node above it: level 3 gets
        // next null, level 2 links to level 3, and level 1 to level 2.
        for (int i = MAX_LEVEL; i >= 1; i--) {
            if (i != MAX_LEVEL) {
                next = Objects.requireNonNull(tasks.get(i + 1)).get(0);
            }
            // 默认情况下每个层级都设置一个对话框
            // 即默认情况下试图显示每一个的层级的一个对话框
            Map<Integer, BasicDialogTask> tmpMap = new HashMap<>();
            tmpMap.put(0, new DialogTask(next, i));
            tasks.put(i, tmpMap);
        }
    }

    public void setLevelDialogs(int level, List<Object> dialogs) {
        Map<Integer, BasicDialogTask> tmpTasks = tasks.get(level);
        // 默认至少有一个 level/index 的 Dialog 任务
        if (tmpTasks == null) {
            return;
        }
        // The index-0 node is reused as index 1 because the previous level's node still links to
        // this object; a fresh object would leave that link pointing at the old node.
        BasicDialogTask defaultTask = tmpTasks.get(0);
        // A second call for the same level finds no index 0 and returns here.
        if (defaultTask == null) {
            return;
        }
        if (dialogs.isEmpty()) {
            return;
        }
        BasicDialogTask next = null, tmp;
        Map<Integer, BasicDialogTask> levelOneTasks = new HashMap<>();
        // Built back to front so each node can link to its successor. Example with three entries
        // at level 2: entry 3 links to level 3's node, entry 2 to entry 3, and the reused default
        // becomes entry 1, linking to entry 2.
        for (int i = dialogs.size(); i >= 1; i--) {
            if (i != dialogs.size()) {
                next = Objects.requireNonNull(levelOneTasks.get(i + 1));
            } else {
                next = defaultTask.next;
            }
            Object data = dialogs.get(i - 1);
            if (i == 1) {
                defaultTask.setNextTask(next, level, i);
                // Null entries are marked done so the walk passes them without showing anything.
                defaultTask.setState(data != null ? BasicDialogTask.STATE_READY :
                        BasicDialogTask.STATE_DONE);
                defaultTask.setData(data);
                levelOneTasks.put(1, defaultTask);
            } else {
                tmp = new DialogTask(next, level, i);
                tmp.setState(data != null ? BasicDialogTask.STATE_READY :
                        BasicDialogTask.STATE_DONE);
                tmp.setData(data);
                levelOneTasks.put(i, tmp);
            }
        }
        // Replacing the map drops key 0, so setDialogData with index 0 on this level later finds
        // nothing.
        this.tasks.put(level, levelOneTasks);
        // Indices now start at 1; a cursor still at index 0 on this level moves on to index 1.
        showCurrent(level, 1);
    }

    ///////////////////////////////////////////////////////////////////////////

    public void reset() {

    }

    ///////////////////////////////////////////////////////////////////////////
    //                                   data store
    ///////////////////////////////////////////////////////////////////////////

    public void setDialogData(int level, int index, Object data) {
        // An unknown level or index is ignored silently.
        Map<Integer, BasicDialogTask> tmpTasks = tasks.get(level);
        if (tmpTasks == null) {
            return;
        }
        BasicDialogTask mTask = tmpTasks.get(index);
        if (mTask == null) {
            return;
        }
        // Only readiness changes here; nothing runs until showCurrent. A done node given new data
        // becomes ready again and shows on the next walk.
        mTask.setState(data != null ? BasicDialogTask.STATE_READY : BasicDialogTask.STATE_DONE);
        mTask.setData(data);
    }

    ///////////////////////////////////////////////////////////////////////////
    //                                    Show
    ///////////////////////////////////////////////////////////////////////////

    public void showLevel(int level, Object data) {
        // While the activity's own commonDialog is up, every task dialog is dismissed and this
        // data is dropped, not stored.
        if (context instanceof MainPageUIActivity) {
            CommonDialog dialog = ((MainPageUIActivity)context).commonDialog;
            if (dialog != null && dialog.isShowing()) {
                onDestroy();
                return;
            }
        }
        updateAndAdvance(level, 0, data);
    }

    public void updateAndAdvance(int level, int index, Object data) {
        setDialogData(level, index, data);
        // 从头到尾顺序执行
        showCurrent(level, index);
    }

    public void showCurrent(int level, int index) {
        // Requests behind the cursor are ignored; otherwise the node at the cursor, not at the
        // requested position, is run. Example: with the cursor at (1,0), a call for (3,0) runs
        // level 1's node, and if that node is still waiting nothing shows.
        if (currentLevel > level) {
            return;
        } else if (currentLevel == level && currentIndex > index) {
            return;
        }
        Map<Integer, BasicDialogTask> tmpTasks = tasks.get(currentLevel);
        if (tmpTasks == null) {
            return;
        }
        BasicDialogTask task = tmpTasks.get(currentIndex);
        if (task == null && currentIndex == 0 && tmpTasks.get(1) != null) {
            // Levels set through setLevelDialogs start at index 1.
            currentIndex = 1;
            task = tmpTasks.get(currentIndex);
        }
        if (task == null) {
            return;
        }
        task.run(context, new DialogTaskCallback() {

            @Override
            void onSuccess(boolean cancel) {
                // A node that closes its level moves the cursor to index 0 of the next level; the
                // fallback above then moves it to 1 where setLevelDialogs rebuilt that level.
                currentLevel++;
                currentIndex = 0;
            }

            @Override
            void onFailure(boolean cancel) {
                currentIndex++;
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    //                                   Destroy
    ///////////////////////////////////////////////////////////////////////////

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // Calls dismiss on every node of every level, whatever its state.
        for (Map.Entry<Integer, Map<Integer, BasicDialogTask>> ms: tasks.entrySet()) {
            for (Map.Entry<Integer, BasicDialogTask> entry : ms.getValue().entrySet()) {
                entry.getValue().dismiss();
            }
        }
    }
}
