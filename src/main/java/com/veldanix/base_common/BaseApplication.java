/*
 * Application subclass that stores itself in a static instance, tries to load the native library
 * used for OAID and creates an OaidHelper with itself as the id callback. The OAID is set by
 * onIdsValid or setOaid. setOaidCertContent stores a certificate and asks the helper for ids only
 * while no OAID is held. It needs onCreate to have run first, because oaidHelper is null until
 * then.
 */
package com.veldanix.base_common;

import android.app.Application;
import android.text.TextUtils;

import com.veldanix.base_common.oaid.OaidContentInfo;
import com.veldanix.base_common.oaid.OaidHelper;

/**
 * app基类
 */
public class BaseApplication extends Application implements OaidHelper.AppIdsUpdater  {

    public static BaseApplication instance;
    private final String lib = "msaoaidsec";
    private String oaid;
    private OaidContentInfo oaidCertContent;
    public boolean isOaidRequesting = false;
    private OaidHelper oaidHelper;

    public BaseApplication() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // 加载libmsaoaidsec库（库不存在时 oaid 取不到，应用照常运行）
        try {
            // A missing library is logged and ignored, so startup continues and the OAID just
            // stays unset.
            System.loadLibrary(lib);
        } catch (UnsatisfiedLinkError e) {
            android.util.Log.w("BaseApplication", "lib" + lib + " not loaded: " + e.getMessage());
        }
        oaidHelper = new OaidHelper(this,lib);
    }

    @Override
    public void onIdsValid(String[] idses,String packName) {
        // Keeps only the first id, so the array must hold at least one element.
        oaid = idses[0];
    }

    /**
     * 获取oaid
     * @return
     */
    public String getOaid() {
        return oaid;
    }

    /**
     * 设置oaid
     * @param oaid
     */
    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    /**
     * 获取 oaid证书
     * @return
     */
    public OaidContentInfo getOaidCertContent(){
        return oaidCertContent;
    }

    /**
     * 设置oaid证书，oaid为空时用证书获取设备id。
     * @param oaidCertContent
     */
    public void setOaidCertContent(OaidContentInfo oaidCertContent) {
        this.oaidCertContent = oaidCertContent;
        // Requests ids only while the OAID is null or empty, so a later certificate does not
        // trigger a new query; the certificate passed in must be non-null here.
        if(TextUtils.isEmpty(oaid)){
            oaidHelper.getDeviceIds(this,oaidCertContent.getKey());
        }
    }


}
