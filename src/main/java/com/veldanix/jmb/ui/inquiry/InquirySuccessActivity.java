/*
 * Shows the inquiry success screen, where the only way forward is the button back to the main
 * page. The title's left button is hidden and the back key is consumed, so the user cannot back
 * out to the inquiry screens.
 */
package com.veldanix.jmb.ui.inquiry;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.veldanix.jmb.R;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;

/**
 * 
 * 问诊成功的界面
 */
public class InquirySuccessActivity extends BasicActivity {
	/**
	 * 文件TAG
	 */
	public static final String TAG = "InquirySuccessActivity";
	

    /**
     * ui组件
     */
    private ImageView successButton;


	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
        setContentView(R.layout.activity_inquiry_success_layout);
        bindViews();
        initData();
        bindListeners();
	}

    private void bindViews(){

        successButton = (ImageView)findViewById(R.id.sub_btn);
    }

    private void initData(){
        // Hides the inherited title left button on this screen.
        titleLeftButton.setVisibility(View.GONE);
        refresh();
    }

    private void bindListeners(){
        successButton.setOnClickListener(this);
    }
	
	
	@Override
	protected void initView() {
		// StubView
	}

	@Override
	protected void dispatchMessage(Message msg) {
		super.dispatchMessage(msg);
		switch (msg.what) { // 数据变更后在这更新

		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
            case R.id.loading_view: {// 重新加载
                refresh();
                break;
            }
            case R.id.sub_btn: { // 返回主页
                Intent intent = new Intent(this, MainPageUIActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, if the main page is already in the task, the
                // activities above it, including this one, are closed and the main page is brought
                // forward.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            }
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Returning true consumes the back key, so pressing it does nothing here; other keys
            // fall through to the default handling.
            case KeyEvent.KEYCODE_BACK: {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 刷新接口
     */
	private void refresh( ) {

	}
}
