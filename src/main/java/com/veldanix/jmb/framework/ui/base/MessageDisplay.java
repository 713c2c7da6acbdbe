package com.veldanix.jmb.framework.ui.base;

/**
 * Message and dialog calls provided by the fragment's host activity.
 */
public interface MessageDisplay {
    void showMessage(CharSequence message);

    void showMessage(CharSequence message, boolean canCancelable);

    void showPrompt(String message, boolean canCancelable);

    void showError(String errorMessage);

    void dismissDialog();
}
