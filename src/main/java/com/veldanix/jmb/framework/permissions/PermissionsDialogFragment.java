/*
 * Shows a dialog pinned to the top of the screen, full width on a transparent background, telling
 * the user which permission is being asked for and why. The text views are found in
 * onActivityCreated, so setPurpose only works after the dialog has gone through that step;
 * PermissionsFragment ensures this by calling showNow before setPurpose.
 */
package com.veldanix.jmb.framework.permissions;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.veldanix.jmb.R;

public class PermissionsDialogFragment extends DialogFragment {

    private View rootView;

    private TextView titleView;

    private TextView descView;

    public void setPurpose(String permissionName, String desc) {
        // The permission display name is filled into the title template through its %s.
        titleView.setText(String.format("金苗宝需要申请%s权限：", permissionName));
        descView.setText(desc);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_permission_layout, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog window only exists once the dialog is created, which is why the window is set
        // up here and not in onCreateView.
        configureWindow();
    }

    private void configureWindow() {
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(Color.TRANSPARENT);
        //设置Dialog顶部显示
        getDialog().getWindow().setGravity(Gravity.TOP);
        //设置Dialog背景色
        getDialog().getWindow().setBackgroundDrawable(colorDrawable);
        //设置Dialog宽度
        getDialog().getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;

        titleView = rootView.findViewById(R.id.tv_permission_purpose_title);
        descView = rootView.findViewById(R.id.tv_permission_purpose_desc);
    }
}
