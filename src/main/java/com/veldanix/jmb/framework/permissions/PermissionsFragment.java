/*
 * Runs one permission request at a time for PermissionHelper. request either reports a grant at
 * once, sends an already-asked group to a settings dialog, or shows a purpose dialog and asks the
 * system only for the still-denied permissions. onRequestPermissionsResult closes the purpose
 * dialog, reports success or opens the settings dialog, and records the group in MMKV.
 * requestedPermissions, listener, permissionDesc and store are shared fields overwritten by each
 * request, so a new request replaces the state of any earlier one.
 */
package com.veldanix.jmb.framework.permissions;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.AppOpsManagerCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.widget.CommonDialog;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;

/**
 * 无界面Fragment，负责申请权限、提示权限用途以及引导用户去设置页授权。
 */
public class PermissionsFragment extends Fragment {

    /**
     * This is the only code treated as a real answer; results with any other code fall into the
     * not-granted branch.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 1;

    private String[] requestedPermissions;

    /**
     * Null until the first request passes the location check; wasRequested and markRequested need
     * it set.
     */
    private MMKV store;

    private PermissionHelper.PermissionCallback listener;

    private PermissionsDialogFragment dialogFragment;

    private CommonDialog confirmDialog;

    private String permissionDesc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is retained across configuration changes, so listener and dialog references
        // survive a rotation.
        setRetainInstance(true);
    }

    void request(String groupName, String purpose, String desc, String[] permissions,
                 PermissionHelper.PermissionCallback listener, MMKV store) {
        // With location services off, a bold settings dialog leads to the location settings
        // screen; no callback fires and no field is updated. == compares references, so this
        // matches only when the PermissionHelper constant itself is passed, as PermissionHelper
        // does.
        if (groupName == PermissionHelper.KEY_LOCATION && !isLocationEnabled()) {
            this.showSettingsDialog(getString(R.string.location_service_desc), true);
            return;
        }
        permissionDesc = desc;
        requestedPermissions = permissions;
        this.listener = listener;
        this.store = store;
        if (hasAllPermissions(permissions)) {
            listener.onGranted();
        } else {
            //该权限组已请求过，则通过弹框进行提示
            if (wasRequested(groupName)) {
                showSettingsDialog(desc, false);
                return;
            }
            // For the photograph group, text is narrowed to the half not yet covered: if camera
            // alone was asked before, the storage description is shown, and the reverse for
            // storage.
            if (permissions.length == 3) {
                if (wasRequested(PermissionHelper.KEY_CAMERA)) {
                    purpose = "存储";
                    desc = getString(R.string.permission_storage_desc);
                    permissionDesc = desc;
                } else if (wasRequested(PermissionHelper.KEY_STORAGE)) {
                    purpose = "摄像头";
                    desc = getString(R.string.permission_camera_desc);
                    permissionDesc = desc;
                }
            }
            requestWithRationale(purpose, desc);
        }
    }

    private void showPurposeDialog(String permission, String desc) {
        // Avoids stacking a second purpose dialog over one that is already resumed.
        if (dialogFragment != null && dialogFragment.isResumed()) return;
        dialogFragment = new PermissionsDialogFragment();
        // showNow commits synchronously, so onActivityCreated has found the text views before
        // setPurpose uses them.
        dialogFragment.showNow(getFragmentManager(), PermissionHelper.FRAGMENT_TAG);
        dialogFragment.setPurpose(permission, desc);
    }

    private void requestWithRationale(String permission, String desc) {
        showPurposeDialog(permission, desc);
        // Only still-denied permissions are asked for, and this replaces requestedPermissions,
        // which handleResult reads later; e.g. a photograph request with camera granted asks for
        // the two storage permissions, giving length 2.
        this.requestedPermissions = getDeniedPermissions();
        requestPermissions(requestedPermissions, REQUEST_CODE_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        dismissPurposeDialog();
        // An empty grantResults means the prompt was interrupted, so it counts as not granted.
        if (requestCode == REQUEST_CODE_PERMISSIONS && grantResults.length > 0 && allGranted(grantResults)) {
            handleResult(true);
            // handleResult(true) only records the group; the grant is reported afterwards.
            listener.onGranted();
        } else {
            handleResult(false);
        }
    }


    //在授权结果为false情况下，如果授权组包含多个权限，根据授权结果提示相应的用途
    private void handleResult(boolean allGranted) {
        if (!allGranted) {
            // Length 3 here means all three photograph permissions were still denied at request
            // time; the description is then narrowed to whichever half the user still refused.
            if (requestedPermissions.length == 3) {
                if (hasAllPermissions(PermissionHelper.PermissionGroups.CAMERA)) {
                    permissionDesc = getString(R.string.permission_storage_desc);
                } else if (hasAllPermissions(PermissionHelper.PermissionGroups.STORAGE)) {
                    permissionDesc = getString(R.string.permission_camera_desc);
                }
            }
            showSettingsDialog(permissionDesc, false);
        }
        // 记录该权限组已被请求过
        if (requestedPermissions.length > 0) {
            if (requestedPermissions.length == 3) {
                markRequested(PermissionHelper.KEY_PHOTOGRAPH, true); //集合权限
            } else if (requestedPermissions[0].contains(PermissionHelper.KEY_CAMERA)) {
                markRequested(PermissionHelper.KEY_CAMERA, true); //相机权限
            } else if (requestedPermissions[0].contains(PermissionHelper.KEY_CALL_PHONE)) {
                markRequested(PermissionHelper.KEY_CALL_PHONE, true); //电话权限
            } else if (requestedPermissions[0].contains(PermissionHelper.KEY_STORAGE)) {
                markRequested(PermissionHelper.KEY_STORAGE, true); //存储权限
            } else if (requestedPermissions[0].contains(PermissionHelper.KEY_LOCATION)) {
                markRequested(PermissionHelper.KEY_LOCATION, true); //位置权限
            }
        }
    }

    private void markRequested(String groupName, boolean requested) {
        // Once a key is true it is never rewritten.
        if (!wasRequested(groupName))
            store.putBoolean(groupName, requested);
    }

    public boolean wasRequested(String groupName) {
        return store.getBoolean(groupName, false);
    }

    public void showSettingsDialog(String desc, boolean to_open_location) {
        // Only one settings dialog is shown at a time; a second call while it is visible does
        // nothing.
        if (confirmDialog != null && confirmDialog.isShowing())
            return;
        confirmDialog = new CommonDialog(getActivity(), R.style.adult_dialog);
        confirmDialog.setContentLayout(R.layout.dialog_exit_layout);
        TextView title = confirmDialog.findViewById(R.id.tv_error_title);
        TextView cancel = confirmDialog.findViewById(R.id.tv_cancel);
        TextView relogin = confirmDialog.findViewById(R.id.tv_relogin);
        if (to_open_location) {
            title.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            title.setTypeface(Typeface.DEFAULT);
        }
        title.setText(desc);
        cancel.setText(getString(R.string.person_dialog_cancel));
        relogin.setText(to_open_location ? "去开启" : "去手动授权");
        cancel.setOnClickListener((v) -> {
            // In location mode, cancelling just closes the dialog without reporting a denial.
            if (!to_open_location)
                listener.onDenied();
            confirmDialog.dismiss();
        });
        relogin.setOnClickListener((v) -> {
            confirmDialog.dismiss();
            openSettings(to_open_location);
        });
        // Clearing the reference on dismiss lets the next call build a fresh dialog.
        confirmDialog.setOnDismissListener(dialogInterface -> confirmDialog = null);
        confirmDialog.setCanceledOnTouchOutside(false);
        // Back and outside touches are disabled, so the user must pick one of the two buttons.
        confirmDialog.setCancelable(false);
        confirmDialog.show();
    }

    private void showSettingsSnackbar() {
        // Falls back to a fixed word when no description was set; the Snackbar's action opens app
        // settings, and any other way of dismissing it reports onDenied.
        String desc = String.format(getString(R.string.com_permission_desc_text),
                TextUtils.isEmpty(permissionDesc) ? "必要" : permissionDesc);
        Snackbar.make(getActivity().getWindow().getDecorView().findViewById(android.R.id.content), desc,
                Snackbar.LENGTH_LONG).setAction(R.string.com_settings, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSettings(false);
            }
        }).setCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                if (event != Snackbar.Callback.DISMISS_EVENT_ACTION) {
                    listener.onDenied();
                }
            }
        }).show();
    }

    private boolean allGranted(int[] grantResults) {
        for (int granted : grantResults) {
            // Any denied entry fails the check; an empty array passes, which is why the caller
            // also checks the length.
            if (granted == PackageManager.PERMISSION_DENIED) return false;
        }
        return true;
    }

    public boolean hasAllPermissions(final String[] permissions) {
        for (String perm : permissions) {
            if (!hasPermission(getActivity(), perm))
                return false;
        }
        return true;
    }

    private static boolean hasPermission(Context context, String perm) {
        /**如果是小米的国产ROM，判断是否因为在权限管理中拒绝权限导致不能弹框申请权限*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            return isOpAllowed(context, perm);
        }
        try {
            return ActivityCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static boolean isOpAllowed(Context context, String perm) {
        String op = AppOpsManagerCompat.permissionToOp(perm);
        // A permission with no matching app op is treated as allowed on this path.
        if (op == null) return true;
        int mode = AppOpsManagerCompat.noteOp(context, op, Process.myUid(), context.getPackageName());
        return mode == AppOpsManagerCompat.MODE_ALLOWED &&
                ActivityCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED;
    }

    private String[] getDeniedPermissions() {
        ArrayList<String> deniedPermissions = new ArrayList<>();
        for (String perm : requestedPermissions) {
            if (!hasPermission(getActivity(), perm))
                deniedPermissions.add(perm);
        }
        // Copying into an exact-size array returns an empty array when nothing is denied.
        String[] permArray = new String[deniedPermissions.size()];
        deniedPermissions.toArray(permArray);
        return permArray;
    }

    private void openSettings(boolean to_open_location) {
        if (to_open_location) {
            Intent intent_to_open_location = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent_to_open_location);
        } else {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + getActivity().getPackageName());
            intent.setData(uri);
            // If no activity can show the app details screen, the denial is reported immediately.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivityForResult(intent, PermissionHelper.REQUEST_CODE_SETTINGS);
            } else {
                listener.onDenied();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Both dialogs are closed here so neither window outlives the fragment.
        dismissPurposeDialog();
        dismissSettingsDialog();
        super.onDestroy();
    }

    private void dismissPurposeDialog() {
        // The reference is cleared only when the dialog was showing; otherwise it is kept.
        if (dialogFragment != null && dialogFragment.getDialog() != null && dialogFragment.getDialog().isShowing()) {
            dialogFragment.dismiss();
            dialogFragment = null;
        }
    }

    public void dismissSettingsDialog() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    private boolean isLocationEnabled() {
        // From KitKat the location mode setting decides; a missing setting counts as off. Older
        // versions count location as on when the allowed-provider list is non-empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                int locationMode = Settings.Secure.getInt(AppDroid.getInstance().getContentResolver(),
                        Settings.Secure.LOCATION_MODE);
                return locationMode != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            String locationProviders = Settings.Secure.getString(AppDroid.getInstance().getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }
}
