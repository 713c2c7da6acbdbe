package com.veldanix.jmb.ui.zxing;

import android.app.Activity;
import android.os.Bundle;

/**
 * 扫描二维码/条形码页面。扫到的内容以 "qr_code_value" 交回调用者（RESULT_OK）。
 * 这里没有可用的相机取景和解码库，页面打开后即以 RESULT_CANCELED 关闭（未扫到内容），调用者按未扫码处理。
 */
public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
