/*
 * Contract for starting an ID-card OCR screen from either a Context or a Fragment host, with
 * cardType passed through.
 */
package com.veldanix.base_common.googleautoservice;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * 身份证ocr
 */
public interface IIdCardOcrService {
    void startIdCardActivityForResult(Context context, int cardType);
    void startIdCardActivityForResult(Fragment fragment, int cardType);
}
