package com.exidcard;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the exidcard ID-card camera capture SDK, whose native recogniser cannot run here.
 * The screen recognises nothing: it closes at once with RESULT_CANCELED and no
 * "idcard_scan_result", so the caller goes on with manual input.
 */
public class IdCardCaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
