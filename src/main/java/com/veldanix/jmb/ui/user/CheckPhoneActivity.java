/*
 * Lets the user confirm a phone number with an SMS code. Tapping the code button checks the number
 * and asks UserLogic to send a code. Submitting checks the number and the code, writes the number
 * into the UserInfo taken from the launch intent, and asks UserLogic to verify the code. Replies
 * come back through handleMessage: on success the updated UserInfo is returned to the caller as
 * the activity result, and each failure shows a toast. The TimeButton countdown length is set to 0
 * on every rejected input or failed send, and the timer is cleared in onDestroy.
 */
package com.veldanix.jmb.ui.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.veldanix.jmb.R;
import com.veldanix.jmb.utils.StringUtils;
import com.veldanix.jmb.framework.ui.base.BasicActivity;
import com.veldanix.jmb.logic.user.logic.UserLogic;
import com.veldanix.jmb.logic.user.model.UserInfo;
import com.veldanix.jmb.ui.user.view.TimeButton;

public class CheckPhoneActivity extends BasicActivity{

	private UserLogic userLogic;

	private Button submitButton;
	private TimeButton codeButton;
	private LinearLayout newPwdView; // 隐藏的新密码修改布局
	private EditText codeEdit;
	private EditText phoneEdit;
	private String phoneNumber;
	private UserInfo userInfo;
	
	@Override
	protected void initLogic() {
		// Registering with this activity's handler and lifecycle is what routes the logic object's
		// replies into handleMessage below.
		userLogic = new UserLogic();
		userLogic.register(getHandler(), getLifecycle());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgotpwd);
		initViews();
		initData();
		bindListeners();
	}

	private void initViews() {
		newPwdView = (LinearLayout) findViewById(R.id.ll_new_pwd_view);
		codeButton = (TimeButton) findViewById(R.id.fpwd_yzm_btn);
		submitButton = (Button) findViewById(R.id.fpwd_btn_submit);
		
		phoneEdit = (EditText) findViewById(R.id.fpwd_edt_phonenumber);
		codeEdit = (EditText) findViewById(R.id.fpwd_edt_yzm);
		
	}

	@SuppressLint("NewApi")
	private void initData() {
		newPwdView.setVisibility(View.GONE);
		// The caller must pass a UserInfo extra, because submit calls setMobile and getUserId on
		// it without checking for null.
		userInfo = (UserInfo) getIntent().getSerializableExtra("UserInfo");
		codeButton.setCountdownText("秒后重新获取").setNormalText("获取验证码").setLength(60000L);
		initTitleBar(true, "验证手机号码", false);
	}

	private void bindListeners() {
		titleLeftButton.setOnClickListener(this);
		codeButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.fpwd_yzm_btn:
			// The number is checked for emptiness first and then with isValid kind 4, and each
			// failure stops with a toast before any request. The length is 0 for every rejected
			// number and is 60000 only when a request is actually sent.
			String phone = phoneEdit.getText().toString().trim();
			if (StringUtils.isEmpty(phone)) {
				codeButton.setLength(0L);
				showToast("请输入手机号！");
				break;
			} else if (!StringUtils.isValid(4, phone)) {
				codeButton.setLength(0L);
				showToast("请输入有效手机号！");
				break;
			}
			codeButton.setLength(60000L);
			userLogic.requestSmsCode(phone, "VALIDATE_PHONE");
			break;
		case R.id.fpwd_btn_submit:
			// The number is read again here rather than kept from the code request, so the check
			// applies to whatever is typed at submit time.
			phoneNumber = phoneEdit.getText().toString().trim();
			String yzm = codeEdit.getText().toString().trim();
			if (StringUtils.isEmpty(phoneNumber)) {
				showToast(getString(R.string.phone_empty_error_info));
				break;
			} else if (!StringUtils.isValid(4, phoneNumber)) {
				showToast("请输入有效手机号！");
				break;
			} else if (StringUtils.isEmpty(yzm)) {
				showToast("请输入验证码！");
				break;
			} else if (!StringUtils.isValid(5, yzm)) {
				showToast("验证码不正确!");
				break;
			}
			showProgressDialog("正在验证验证码", false);
			// The number is stored before the server answers. The object returned on 2106 carries
			// it, and after a 2107 the object still holds it but is not returned.
			userInfo.setMobile(phoneNumber);
			userLogic.checkVerifyCode(phoneNumber, yzm, userInfo.getUserId());
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 2106: // 验证码校验成功
			if (msg.obj != null) {
				showToast(msg.obj.toString());
			}
			Intent i = new Intent();
			i.putExtra("UserInfo", userInfo);
			setResult(RESULT_OK, i);
			finish();
			break;
			
		case 2107: // 验证码校验失败
			if (msg.obj != null) {
				showToast(msg.obj.toString());
			} else {
				showToast("验证失败！");
			}
			break;
			
		case 1997: // 获取验证码失败
			String errorMsg = msg.obj != null ? (String) msg.obj : "获取验证码失败";
			// A failed send sets the countdown length back to 0, the same as the rejected-input
			// paths in onClick.
			codeButton.setLength(0L);
			showToast(errorMsg);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		codeButton.clearTimer();
		super.onDestroy();
	}
}
