/*
 * Host activity calls used by fragments to show short tips and to show or dismiss a loading
 * dialog.
 */
package com.veldanix.jmb.framework.ui.base;

public interface MessageDisplay {
    void showTip(CharSequence message);

    void showTip(CharSequence message, boolean forceTip);

    void showLoadingDialog(String message, boolean cancelable);

    void showLoadingDialog(String message);

    void dismissLoadingDialog();
}
