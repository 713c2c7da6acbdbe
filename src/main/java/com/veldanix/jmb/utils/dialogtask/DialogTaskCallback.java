/*
 * Carries dialog outcomes: onSuccess ends a level, onFailure steps within it.
 */
package com.veldanix.jmb.utils.dialogtask;

abstract class DialogTaskCallback {
    abstract void onSuccess(boolean cancel);

    abstract void onFailure(boolean cancel);
}
