package com.veldanix.idcard_library;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the idcard_library module's ID-card scanner screen (camera plus native OCR),
 * which is not part of this project and cannot run here. It recognises nothing: it closes at
 * once with RESULT_CANCELED, so the caller goes on with manual input.
 */
public class IdCardScannerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
