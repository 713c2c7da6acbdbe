/*
 * Turns a chain node into an on-screen dialog chosen by the node's level. Level one shows an
 * update or description dialog from a VersionInfo, level two shows the update-notes dialog from a
 * VersionInfo, and level three hands an AdvertInfo to the main activity. show2 stores the chain
 * callback, and complete reports through it: onFailure when the next node shares this level,
 * onSuccess when this node closes its level. The three custom dialogs share one dismiss listener
 * that clears widgetDialog and calls complete(true), so closing them resumes the chain. A non-null
 * widgetDialog also blocks stacking a second custom dialog.
 */
package com.veldanix.jmb.utils.dialogtask;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.widget.CommonDialog;
import com.veldanix.jmb.logic.city.model.AdvertInfo;
import com.veldanix.jmb.logic.message.model.VersionInfo;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;

public class DialogTask extends BasicDialogTask {

    /**
     * Non-null while a custom dialog is up; the dismiss listener resets it, which lets the next
     * show call through.
     */
    private CommonDialog widgetDialog = null;
    private AlertDialog alertDialog;
    /**
     * Set by show2 and read by complete, so complete relies on show2 having run first.
     */
    private DialogTaskCallback callback;

    public DialogTask(BasicDialogTask next, int level) {
        super(next, level);
    }

    public DialogTask(BasicDialogTask next, int level, int index) {
        super(next, level, index);
    }

    ///////////////////////////////////////////////////////////////////////////
    //                          Dialog Utils
    ///////////////////////////////////////////////////////////////////////////

    @Override
    void show2(Context context, DialogTaskCallback callback) {
        this.callback = callback;
        // Data must be a VersionInfo at levels one and two and an AdvertInfo at level three, or
        // the cast throws ClassCastException. Any other level shows nothing and never calls back,
        // leaving the node in the showing state.
        switch (getLevel()) {
            case DialogTaskManager.LEVEL_ONE:
                showVersionDialog(context, (VersionInfo) this.data);
                break;
            case DialogTaskManager.LEVEL_TWO:
                showForceExitDialog(context, ((VersionInfo) this.data).getVersionDesc());
                break;
            case DialogTaskManager.LEVEL_THREE:
                AdvertInfo advertInfo = (AdvertInfo) this.data;
                ((MainPageUIActivity)context).showAdvert(advertInfo, this);
                break;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //                                   Show
    ///////////////////////////////////////////////////////////////////////////

    private void showDescDialog(Context mContext, String message) {
        if (widgetDialog != null) {	// 检查对话框状态，不要重复或遮挡弹出弹窗
            return;
        }

        widgetDialog = new CommonDialog(mContext, R.style.adult_dialog);
        widgetDialog.setLayoutRes(R.layout.dialog_select_city_desc_layout);
        TextView tvMessage = widgetDialog.findViewById(R.id.tv_content);
        TextView tvOk = widgetDialog.findViewById(R.id.tv_ok);
        tvMessage.setText(message);
        tvOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                widgetDialog.dismiss();
            }
        });
        widgetDialog.setOnDismissListener(dismissListener);
        // Neither outside taps nor back cancel it, so the OK button is the only way to close it.
        widgetDialog.setCanceledOnTouchOutside(false);
        widgetDialog.setCancelable(false);
        widgetDialog.show();
    }

    private void showVersionDialog(Context context, VersionInfo versionInfo) {
        // 如果是描述弹窗
        if (TextUtils.equals("1", versionInfo.getData_type())) {
            showDescDialog(context, versionInfo.getCheck_msg());
            return;
        }
        if (widgetDialog != null) {	// 检查对话框状态，不要重复或遮挡弹出弹窗
            return;
        }
        final String downloadUrl = versionInfo.getVersionAddress();
        widgetDialog = new CommonDialog(context, R.style.adult_dialog);
        widgetDialog.setLayoutRes(R.layout.dialog_version_layout);
        ImageButton btnClose = widgetDialog.findViewById(R.id.btn_version_close);
        TextView tvVersionName = widgetDialog.findViewById(R.id.tv_version_name);
        TextView tvTipContent = widgetDialog.findViewById(R.id.tv_tip_content);
        TextView tvUpdate = widgetDialog.findViewById(R.id.tv_update);
        tvVersionName.setText("V" + versionInfo.getVersionNumber());
        tvTipContent.setText(versionInfo.getVersionDesc());
        // In force mode the dialog cannot be closed from its own controls: close is hidden, cancel
        // is off, and the update button below keeps it open.
        if (TextUtils.equals("1", versionInfo.getIsForceUpdate())) { // 1: force
            btnClose.setVisibility(View.GONE);
            tvTipContent.setGravity(Gravity.CENTER);
            widgetDialog.setCanceledOnTouchOutside(false);
            widgetDialog.setCancelable(false);
        } else {
            btnClose.setVisibility(View.VISIBLE);
            tvTipContent.setGravity(8388611);
        }
        tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Optional updates close the prompt first, which also resumes the chain; forced
                // ones stay up.
                if (!TextUtils.equals("1",
                        versionInfo.getIsForceUpdate())) {
                    widgetDialog.dismiss();
                }
                // With an empty URL and a MainPageUIActivity context, the activity's showMessage
                // gets an error string and no intent is started.
                if (TextUtils.isEmpty(downloadUrl)) {
                    if (context instanceof MainPageUIActivity) {
                        ((MainPageUIActivity)context).showMessage(
                            (CharSequence) context.getString(R.string.get_download_url_failure));
                        return;
                    }
                }
                // ACTION_VIEW on the download URI lets the system choose an app to open it.
                Uri uri = Uri.parse(downloadUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                widgetDialog.dismiss();
            }
        });
        widgetDialog.setOnDismissListener(dismissListener);
        widgetDialog.show();
    }

    private void showForceExitDialog(Context mContext, String desc) {
        if (widgetDialog != null) {	// 检查对话框状态，不要重复或遮挡弹出弹窗
            return;
        }
        // The read flag is recorded when the dialog is built, before the user sees or closes it.
        SharedPrefsDbUtil.getInstance().markUpdateDescRead();	// 标记
        // A null or empty desc falls back to a stock string resource.
        desc = TextUtils.isEmpty(desc) ? mContext.getString(R.string.no_update_desc_tip)
                : desc;
        widgetDialog = new CommonDialog(mContext, R.style.adult_dialog);
        widgetDialog.setLayoutRes(R.layout.dialog_force_exit_layout);
        TextView tvErrorTitle = widgetDialog.findViewById(R.id.tv_error_title);
        TextView tvTopTip = widgetDialog.findViewById(R.id.tv_top_tip);
        TextView tvRelogin = widgetDialog.findViewById(R.id.tv_relogin);
        tvTopTip.setText(mContext.getString(R.string.update_desc_tip));
        tvErrorTitle.setGravity(Gravity.LEFT);
        tvErrorTitle.setText(desc);   // 显示 versionDesc

        tvRelogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                widgetDialog.dismiss();
            }
        });
        widgetDialog.setOnDismissListener(dismissListener);
        widgetDialog.show();
    }

    /**
     * Two-button AlertDialog whose buttons report through complete, OK with true and CANCEL with
     * false; it has no reuse guard and no dismiss listener.
     */
    private void showConfirmDialog(Context mContext, String message) {
        alertDialog = new AlertDialog.Builder(mContext).setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        complete(true);
                    }
                }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        complete(false);
                    }
                }).create();
        alertDialog.show();
    }

    public void complete(boolean cancel) {
        // Example: with level-two nodes 1 and 2, node 1's next shares level 2, so it reports
        // onFailure and the manager moves its index from 1 to 2. Node 2's next is level three's
        // node, so it reports onSuccess and the manager moves to level three, index 0.
        if (next != null && getLevel() == next.getLevel()) {
            callback.onFailure(cancel);
        } else {
            callback.onSuccess(cancel);
        }
    }
    ///////////////////////////////////////////////////////////////////////////
    //                                Inherit
    ///////////////////////////////////////////////////////////////////////////

    @Override
    void dismiss() {
        // Each dialog is dismissed only if showing, so calling this on a task that never showed or
        // already closed does nothing.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (widgetDialog != null && widgetDialog.isShowing()) {
            widgetDialog.dismiss();
        }
    }

    ///////////////////////////////////////////////////////////////////////////

    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            widgetDialog = null;
            complete(true);
        }
    };
}
