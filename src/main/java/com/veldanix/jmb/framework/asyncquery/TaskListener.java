/*
 * Contract for an owner that queues AsyncTaskX tasks, maps task names to codes, and takes scene
 * flags and an enabled switch.
 */
package com.veldanix.jmb.framework.asyncquery;

/**
 * 异步任务接口
 */
public interface TaskListener {

    /**
     * 添加要执行的异步任务
     *
     * @param task 要执行的任务
     */
    void addTask(AsyncTaskX<?, ?, ?> task);


    int getTaskCode(String taskName);

    void setTaskFlag(String sceneId, boolean value);

    void setEnabled(boolean enabled);
}
