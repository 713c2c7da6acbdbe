/*
 * Maps a numbered use case (camera, phone call, storage, location, photograph) to a permission
 * group, a display name and a description string, then hands them to a headless
 * PermissionsFragment attached to the host activity or fragment, which does the actual prompting.
 * Each constructor looks the fragment up by tag and adds it only when it is absent. Requests are
 * posted through a Handler, by default after 100 ms. The last code, callback and delay flag are
 * kept so requestAgain can replay the request. An MMKV store travels with each request so the
 * fragment can remember which groups were already asked for.
 */
package com.veldanix.jmb.framework.permissions;

import android.Manifest;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.veldanix.jmb.R;
import com.tencent.mmkv.MMKV;

public class PermissionHelper {

    /**
     * One tag per fragment manager, so several helpers created on the same host reuse a single
     * PermissionsFragment instead of adding another.
     */
    public static final String FRAGMENT_TAG = "PermissionsFragment";
    //跳转至设置页面
    public static final int REQUEST_CODE_SETTINGS = 1024;

    //根据权限的使用场景定义的请求码
    public static final int REQUEST_CODE_CAMERA = 1;
    public static final int REQUEST_CODE_CALL_PHONE = 2;
    public static final int REQUEST_CODE_STORAGE = 3;
    public static final int REQUEST_CODE_LOCATION = 4;
    public static final int REQUEST_CODE_PHOTOGRAPH = 5;


    /**
     * These keys are stored as MMKV booleans, and PermissionsFragment also matches them as
     * substrings of permission names, e.g. "android.permission.CAMERA" contains "CAMERA".
     */
    public static final String KEY_CAMERA = "CAMERA";
    public static final String KEY_CALL_PHONE = "CALL_PHONE";
    public static final String KEY_STORAGE = "STORAGE";
    public static final String KEY_LOCATION = "LOCATION";
    public static final String KEY_PHOTOGRAPH = "PHOTOGRAPH";

    PermissionsFragment fragment;
    /**
     * Set by every request call and read later by postRequest and requestAgain.
     */
    private boolean useDelay;
    MMKV store;

    public PermissionHelper(FragmentActivity activity) {
        if (store == null) {
            store = MMKV.defaultMMKV();
        }
        fragment = (PermissionsFragment) activity.getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            // executePendingTransactions runs the add at once, so the fragment is attached and
            // fragment.getString in request works straight after construction.
            fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
    }

    public PermissionHelper(Fragment activity) {
        if (store == null) {
            store = MMKV.defaultMMKV();
        }
        // Same as the activity constructor, but the fragment goes into the child fragment manager,
        // so it is tied to the host fragment.
        fragment = (PermissionsFragment) activity.getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            FragmentManager fragmentManager = activity.getChildFragmentManager();
            fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
    }

    public static final class PermissionGroups {
        public static final String[] CAMERA = {Manifest.permission.CAMERA};
        public static final String[] CALL_PHONE = {Manifest.permission.CALL_PHONE};
        public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        public static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};
        /**
         * The only three-element group; PermissionsFragment relies on a length of 3 to recognise
         * it.
         */
        public static final String[] PHOTOGRAPH = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}; //集合权限
    }

    /**
     * -1 means no request has been made yet.
     */
    private int lastRequestCode = -1;
    private PermissionCallback lastListener;

    /**
     * Repeats the last request with the same callback; does nothing before the first request.
     */
    public void requestAgain() {
        if (lastRequestCode != -1) {
            request(lastRequestCode, lastListener, useDelay);
        }
    }

    public interface PermissionCallback {

        void onGranted();

        void onDenied();
    }

    public void request(int requestCode, PermissionCallback listener) {
        // The default path always waits 100 ms before prompting.
        request(requestCode, listener, true);
    }

    public void request(int requestCode, PermissionCallback listener, boolean useDelay) {
        lastRequestCode = requestCode;
        lastListener = listener;
        this.useDelay = useDelay;
        // An unknown code matches no case, so the callback is never called, though it is still
        // saved for requestAgain.
        switch (requestCode) {
            case REQUEST_CODE_CAMERA:
                postRequest(KEY_CAMERA, "摄像头", fragment.getString(R.string.permission_camera_desc), PermissionGroups.CAMERA, listener);
                break;
            case REQUEST_CODE_CALL_PHONE:
                postRequest(KEY_CALL_PHONE, "拨打电话", fragment.getString(R.string.permission_call_desc), PermissionGroups.CALL_PHONE, listener);
                break;
            case REQUEST_CODE_STORAGE:
                postRequest(KEY_STORAGE, "存储", fragment.getString(R.string.permission_storage_desc), PermissionGroups.STORAGE, listener);
                break;
            case REQUEST_CODE_LOCATION:
                postRequest(KEY_LOCATION, "位置", fragment.getString(R.string.permission_location_desc), PermissionGroups.LOCATION, listener);
                break;
            case REQUEST_CODE_PHOTOGRAPH:
                postRequest(KEY_PHOTOGRAPH, "摄像头和存储", fragment.getString(R.string.permission_take_photo_desc), PermissionGroups.PHOTOGRAPH, listener);
                break;

        }
    }

    private void postRequest(String groupName, String permission, String desc, String[] permissions, PermissionCallback listener) {
        if (fragment != null) {
            // new Handler() binds to the calling thread's looper; when fragment is null the
            // request is dropped without any callback.
            new Handler().postDelayed(() -> doRequest(groupName, permission, desc, permissions, listener), useDelay ? 100 : 0);
        }
    }

    private void doRequest(String groupName, String permission, String desc, String[] permissions, PermissionCallback listener) {
        fragment.request(groupName, permission, desc, permissions, listener, store);
    }

    public boolean hasPermissions(String[] permissions) {
        if (fragment != null) {
            return fragment.hasAllPermissions(permissions);
        }
        // With no fragment there is nothing to check against, so the answer is false.
        return false;
    }

    /**
     * 消除权限设置弹框
     */
    public void dismissDialogs() {
        if (fragment != null) {
            fragment.dismissSettingsDialog();
        }
    }

}
