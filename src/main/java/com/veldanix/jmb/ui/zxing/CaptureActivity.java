package com.veldanix.jmb.ui.zxing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * 扫描二维码/条形码页面。扫到的内容以 "qr_code_value" 交回调用者（RESULT_OK）。
 * 这里没有可用的相机取景：扫到的内容取自设置（系统属性 "jmb.scan"），页面打开后即把它交回并关闭；
 * 没有设置时以 RESULT_CANCELED 关闭（未扫到内容），调用者按未扫码处理。
 */
public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String scanned = System.getProperty("jmb.scan");
        if (TextUtils.isEmpty(scanned)) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("qr_code_value", scanned));
        }
        finish();
    }
}
