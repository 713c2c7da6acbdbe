/*
 * Implements IIdCardOcrService by starting IdCardScannerActivity for a result. The result returns
 * with the caller's requestCode to whichever activity or fragment started it.
 */
package com.veldanix.cid_ocr_library.autoserviceimpl;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.veldanix.base_common.googleautoservice.IIdCardOcrService;
import com.veldanix.idcard_library.IdCardScannerActivity;

public class IIdCardOcrServiceImpl implements IIdCardOcrService {

    @Override
    public void startIdCardActivityForResult(Context context, int requestCode) {
        // The context must be an AppCompatActivity, or the cast throws ClassCastException.
        Intent intent = new Intent(context, IdCardScannerActivity.class);
        ((AppCompatActivity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    public void startIdCardActivityForResult(Fragment fragment, int requestCode) {
        // The fragment must be attached, since its activity serves as the Intent's context.
        Intent intent = new Intent(fragment.getActivity(), IdCardScannerActivity.class);
        // Started through the fragment, so onActivityResult is delivered to the fragment.
        fragment.startActivityForResult(intent, requestCode);
    }
}
