/*
 * Singleton entry point for starting an ID card scan. Each call looks up an IIdCardOcrService
 * through ComponentServiceFactory and forwards the request. If no implementation is found, the
 * call does nothing.
 */
package com.veldanix.cid_ocr_library.autoserviceimpl;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.veldanix.base_common.ComponentServiceFactory;
import com.veldanix.base_common.googleautoservice.IIdCardOcrService;

public class IdCardServiceManager {

    private static IdCardServiceManager idCardServiceManager;

    /**
     * Created on the first call and returned on every later call.
     */
    public static IdCardServiceManager getInstance(){
        if(idCardServiceManager == null){
            idCardServiceManager = new IdCardServiceManager();
        }
        return idCardServiceManager;
    }

    public void startIdCardService(Context context, int requestCode){
        // The service is looked up again on every call rather than cached.
        IIdCardOcrService idCardOcrService = ComponentServiceFactory.load(IIdCardOcrService.class);
        if (idCardOcrService != null) {
            idCardOcrService.startIdCardActivityForResult(context, requestCode);
        }
    }

    public void startIdCardService(Fragment fragment, int requestCode){
        IIdCardOcrService idCardOcrService = ComponentServiceFactory.load(IIdCardOcrService.class);
        if (idCardOcrService != null) {
            idCardOcrService.startIdCardActivityForResult(fragment, requestCode);
        }
    }
}
