/*
 * Checks the certificate and then only logs warnings; neither path calls onIdsValid, so callers
 * never receive an oaid from this class. A null or empty cert stops at the first warning, and any
 * other cert logs the second one, which names the library.
 */
package com.veldanix.base_common.oaid;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/**
 * 获取 oaid 的辅助类。
 * 设备标识由移动安全联盟（MSA）SDK 的本地库提供，本地库不可用时（如在 JVM 上运行）
 * getDeviceIds 不回调，oaid 保持为空。
 */
public class OaidHelper {

    private static final String TAG = "OaidHelper";

    /**
     * 获取到设备标识后的回调
     */
    public interface AppIdsUpdater {
        /**
         * @param ids      设备标识，第一个为 oaid
         * @param packName 包名
         */
        void onIdsValid(String[] ids, String packName);
    }

    private final String libName;

    /**
     * @param libName MSA SDK 的本地库名（由 BaseApplication 加载）
     */
    public OaidHelper(AppIdsUpdater updater, String libName) {
        // Read only when building the "lib" + libName text of the warning in getDeviceIds.
        this.libName = libName;
    }

    /**
     * 用证书请求设备标识
     *
     * @param context 上下文
     * @param cert    证书内容
     */
    public void getDeviceIds(Context context, String cert) {
        // TextUtils.isEmpty is true for both null and "", so either value returns before the
        // library warning is logged.
        if (TextUtils.isEmpty(cert)) {
            Log.w(TAG, "getDeviceIds: empty cert");
            return;
        }
        // MSA SDK（lib + libName）在此不可用，不回调，oaid 保持为空
        Log.w(TAG, "getDeviceIds: MSA SDK (lib" + libName + ") is not available, no oaid");
    }
}
