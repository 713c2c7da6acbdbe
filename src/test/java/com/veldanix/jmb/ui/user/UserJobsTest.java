/*
 * Robolectric tests that drive the user screens by tapping real views while a shared test backend
 * answers the app's requests. Each test then checks both sides: the app's state (AppDroid's login
 * and user info, the local user table) and the backend's accounts, sent codes and recorded calls.
 * The backend is set up once for the class, and each test starts from a fresh app. The helpers
 * openLogin, submitLogin and login are public or package-visible so other parts' tests can log in
 * through the same screens. openLogin must hand back the account login screen before submitLogin
 * can fill it.
 */
package com.veldanix.jmb.ui.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.AppFlow;
import com.veldanix.jmb.R;
import com.veldanix.jmb.Screens;
import com.veldanix.jmb.TestBackend;
import com.veldanix.jmb.logic.user.db.UserDbHelper;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.splash.StartJobsTest;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;
import com.veldanix.standin.BackendServer;
import com.veldanix.standin.UserBackend;


import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** The user part's jobs: registration, login, forgotten and changed passwords, the user's info. */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {

	@BeforeClass
	public static void backend() {
		// Touches the shared backend once for the whole class, so it is in place before the first
		// test's screens send any request.
		TestBackend.get();
	}

	@Before
	public void firstInstall() {
		// Each test starts from a fresh app, and the assertions on isLoggedIn rely on no login
		// carrying over from an earlier test.
		AppFlow.freshApp();
	}

	/** From the main page's "我的" tab to the account login screen. */
	public static UserAccountLoginActivity openLogin(MainPageUIActivity main) {
		AppFlow.tap(main.findViewById(R.id.tv_main_tab_mine));
		// After each tap, idle() runs the work the click queued, so the next findViewById or
		// follow sees the screen it opened.
		AppFlow.idle();
		AppFlow.tap(main.findViewById(R.id.user_name));
		AppFlow.idle();
		// The quick login screen is only crossed here; its account-login button leads on to the
		// screen that takes a password.
		UserLoginActivity quick = AppFlow.follow(main, UserLoginActivity.class);
		AppFlow.tap(quick.findViewById(R.id.btn_account_login));
		AppFlow.idle();
		return AppFlow.follow(quick, UserAccountLoginActivity.class);
	}

	/** Types the number and password into the account login screen and taps 登录. */
	static void submitLogin(UserAccountLoginActivity login, String phone, String password) {
		((EditText) login.findViewById(R.id.edt_userName)).setText(phone);
		((EditText) login.findViewById(R.id.edt_password)).setText(password);
		((CheckBox) login.findViewById(R.id.cb_agree_app_privacy)).setChecked(true);
		// The agreement box is ticked before the tap, and nothing waits for the answer; each
		// caller waits on its own sign, such as isLoggedIn, a toast or a started activity.
		AppFlow.tap(login.findViewById(R.id.btn_login));
		AppFlow.idle();
	}

	/**
	 * Logs in through the real screens ("我的" tab, quick login, account login); the account is made
	 * in the stand-in's state first when it does not exist yet. For other parts' tests.
	 */
	public static void login(MainPageUIActivity main, String phone, String password) {
		// The account is added only when no account has this number, so repeated calls add no
		// duplicate. An existing account keeps its own password, so passing a different one here
		// leaves the wait below unmet.
		if (TestBackend.get().user.findByMobile(phone) == null) {
			TestBackend.get().user.addAccount(phone, password);
		}
		UserAccountLoginActivity login = openLogin(main);
		submitLogin(login, phone, password);
		// The login answer arrives after the tap, so the condition is waited on; the idle after it
		// drains UI work the login result queued.
		TestBackend.waitFor(() -> AppDroid.getInstance().isLoggedIn());
		AppFlow.idle();
	}

	private static String toast() {
		// Only the newest toast is seen, which is why callers wait for one exact text rather than
		// reading it once.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void registerWithSmsCode() {
		// 南京市 is a city where the plain password login is used, in contrast to 无锡市 below.
		MainPageUIActivity main = StartJobsTest.toMainPage("南京市");
		UserAccountLoginActivity login = openLogin(main);
		AppFlow.tap(login.findViewById(R.id.btn_rigist));
		AppFlow.idle();
		UserRegisterActivity register = AppFlow.follow(login, UserRegisterActivity.class);

		((EditText) register.findViewById(R.id.edt_phonenumber)).setText("13800000001");
		AppFlow.tap(register.findViewById(R.id.yzm_btn));
		// The backend holding a code for the number shows the request reached it; the idle lets
		// the countdown text be drawn before it is checked.
		TestBackend.waitFor(() -> TestBackend.get().user.codes.containsKey("13800000001"));
		AppFlow.idle();
		assertTrue(Screens.text(register.findViewById(R.id.yzm_btn)).contains("秒后重新获取"));

		((EditText) register.findViewById(R.id.edt_yzm)).setText(UserBackend.SMS_CODE);
		((EditText) register.findViewById(R.id.edt_password)).setText("abc12345");
		((EditText) register.findViewById(R.id.edt_sure_password)).setText("abc12345");
		AppFlow.tap(register.findViewById(R.id.btn_regist));
		TestBackend.waitFor(() -> AppDroid.getInstance().isLoggedIn());

		UserBackend.Account account = TestBackend.get().user.findByMobile("13800000001");
		assertNotNull(account);
		// The backend keeps passwords in md5 form, so the typed password is compared hashed.
		assertEquals(UserBackend.md5("abc12345"), account.password);
		assertEquals("13800000001", AppDroid.getInstance().getUserInfo().getPhone());
	}

	@Test
	public void loginWithSmsCodeAndPasswordAndStayLoggedIn() {
		// The account exists before the app starts, so this test covers login only, not
		// registration.
		TestBackend.get().user.addAccount("13800000002", "abc12345");
		// 无锡市 asks for an SMS code to the account's number besides the password
		MainPageUIActivity main = StartJobsTest.toMainPage("无锡市");
		UserAccountLoginActivity login = openLogin(main);
		((EditText) login.findViewById(R.id.edt_userName)).setText("13800000002");
		AppFlow.tap(login.findViewById(R.id.btn_code));
		TestBackend.waitFor(() -> TestBackend.get().user.codes.containsKey("13800000002"));
		// the code's answer is shown before the login's, so the toasts below are the login's
		TestBackend.waitFor(() -> "验证码已发送".equals(toast()));
		((EditText) login.findViewById(R.id.edt_code)).setText(UserBackend.SMS_CODE);

		// A wrong password is tried first on the same screen; the code typed above stays in its
		// field for the second try.
		submitLogin(login, "13800000002", "wrong999");
		TestBackend.waitFor(() -> "用户名或密码错误".equals(toast()));
		assertTrue(!AppDroid.getInstance().isLoggedIn());

		submitLogin(login, "13800000002", "abc12345");
		TestBackend.waitFor(() -> AppDroid.getInstance().isLoggedIn());
		assertEquals("13800000002", AppDroid.getInstance().getUserInfo().getPhone());
		// A successful login also writes a row to the local user table, keyed by the selected
		// city's code.
		assertNotNull(UserDbHelper.getInstance().findByCityCode(SharedPrefsDbUtil.getInstance().getSelectedCityCode()));

		// a later start reads the user from the local table
		AppDroid.getInstance().loadUserInfo();
		assertEquals("13800000002", AppDroid.getInstance().getUserInfo().getPhone());
	}

	@Test
	public void forgottenPasswordIsReset() {
		TestBackend.get().user.addAccount("13800000003", "abc12345");
		MainPageUIActivity main = StartJobsTest.toMainPage("南京市");
		UserAccountLoginActivity login = openLogin(main);
		AppFlow.tap(login.findViewById(R.id.btn_forpwd));
		AppFlow.idle();
		ForgotPwdActivity forgot = AppFlow.follow(login, ForgotPwdActivity.class);

		((EditText) forgot.findViewById(R.id.fpwd_edt_phonenumber)).setText("13800000003");
		AppFlow.tap(forgot.findViewById(R.id.fpwd_yzm_btn));
		TestBackend.waitFor(() -> TestBackend.get().user.codes.containsKey("13800000003"));
		((EditText) forgot.findViewById(R.id.fpwd_edt_yzm)).setText(UserBackend.SMS_CODE);
		((EditText) forgot.findViewById(R.id.fpwd_edt_pwd)).setText("new12345");
		((EditText) forgot.findViewById(R.id.fpwd_edt_pwd_again)).setText("new12345");
		AppFlow.tap(forgot.findViewById(R.id.fpwd_btn_submit));
		// The reset succeeding is seen as the forgot screen starting the next activity; the stored
		// hash is checked only after that.
		TestBackend.waitFor(() -> org.robolectric.Shadows.shadowOf(forgot).peekNextStartedActivity() != null);
		assertEquals(UserBackend.md5("new12345"), TestBackend.get().user.findByMobile("13800000003").password);

		UserAccountLoginActivity again = AppFlow.follow(forgot, UserAccountLoginActivity.class);
		submitLogin(again, "13800000003", "new12345");
		TestBackend.waitFor(() -> AppDroid.getInstance().isLoggedIn());
	}


	@Test
	public void userInfoEditedAndLogOut() throws Exception {
		// addAccount returns the backend's live account, so setting nickName here is what the info
		// screen later loads.
		UserBackend.Account account = TestBackend.get().user.addAccount("13800000004", "abc12345");
		account.nickName = "小明妈妈";
		MainPageUIActivity main = StartJobsTest.toMainPage("南京市");
		login(main, "13800000004", "abc12345");
		// Brings the main page back to the front after the login screens, so its views can be
		// tapped again.
		AppFlow.backToFront(main);

		AppFlow.tap(main.findViewById(R.id.icon_change_info_flag));
		AppFlow.idle();
		UserInfoActivity info = AppFlow.follow(main, UserInfoActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(info)).contains("小明妈妈"));

		// a new nickname, and a photo picked from the album and cropped
		((EditText) info.findViewById(R.id.ed_user_nick)).setText("小明爸爸");
		// The picture file returned here is used twice: as the album's answer and as the expected
		// bytes of the uploaded photo.
		File picked = AppFlow.albumPicture(info, "me.png");
		assertNotNull(info.findViewById(R.id.user_photo).getBackground());
		AppFlow.tap(info.findViewById(R.id.user_photo));
		// The dialog's first item is what the next lines expect to start the album pick for a
		// result.
		AppFlow.tap(Screens.root(ShadowDialog.getLatestDialog()).findViewById(R.id.btn_first_item));
		AppFlow.idleFor(1);
		ShadowActivity.IntentForResult album = Shadows.shadowOf(info).getNextStartedActivityForResult();
		// No album app runs, so its result is handed back by hand with the picked file's address;
		// the app then starts the crop for a result.
		Shadows.shadowOf(info).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		ShadowActivity.IntentForResult crop = Shadows.shadowOf(info).getNextStartedActivityForResult();
		Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// the crop app is handed granted content addresses, not raw file addresses to the app's cache
		assertEquals("content content", crop.intent.getData().getScheme() + " " + cropped.getScheme());
		// No crop app runs either, so the test writes the cropped output itself by copying the
		// picked bytes into the crop's output address; the byte comparison further down depends on
		// this.
		try (java.io.OutputStream out = info.getContentResolver().openOutputStream(cropped)) {
			Files.copy(picked.toPath(), out);
		}
		// The crop result carries no data; the app reads the image from the output address it
		// chose.
		Shadows.shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		AppFlow.tap(info.findViewById(R.id.btn_confirmChange));
		TestBackend.waitFor(info::isFinishing);
		// the form names the platform "os", as the app's other requests do
		java.util.List<BackendServer.Call> saves = TestBackend.get().calls("user/saveUserPhoto");
		// Only the latest saveUserPhoto call is checked, because earlier calls may be recorded in
		// the same backend.
		assertEquals("android", saves.get(saves.size() - 1).params.get("os"));
		// the upload's loading dialog is closed, and no other dialog is left up
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());

		// the mine tab shows the new nickname; the photo the app now shows is the one sent
		AppFlow.backToFront(main);
		// The trailing newline is part of the text Screens.text gives for the name view.
		assertEquals("小明爸爸\n", Screens.text(main.findViewById(R.id.user_name)));
		String photoUrl = AppDroid.getInstance().getUserInfo().getPhotoUrl();
		// The photo address the app now holds is opened directly, and its bytes must equal the
		// picked file's.
		try (InputStream in = new URL(photoUrl).openStream()) {
			assertArrayEquals(Files.readAllBytes(picked.toPath()), in.readAllBytes());
		}
		// 个人信息 opened again draws the saved photo, loaded from its address
		AppFlow.tap(main.findViewById(R.id.icon_change_info_flag));
		AppFlow.idle();
		UserInfoActivity again = AppFlow.follow(main, UserInfoActivity.class);
		android.widget.ImageView photo = again.findViewById(R.id.user_photo);
		// The drawable becomes a bitmap only once the saved photo has been loaded from its
		// address, so this waits for that load.
		TestBackend.waitFor(() -> photo.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
		AppFlow.usable(photo);
		again.finish();

		// Logging out takes the exit button and then the dialog's confirm item; both the local
		// state and the backend's logout call are waited on.
		AppFlow.tap(main.findViewById(R.id.btn_exit));
		AppFlow.idle();
		AppFlow.tap(Screens.root(ShadowDialog.getLatestDialog()).findViewById(R.id.tv_relogin));
		TestBackend.waitFor(() -> !AppDroid.getInstance().isLoggedIn());
		TestBackend.waitFor(() -> TestBackend.get().calls("user/logout").size() > 0);
	}

	@Test
	public void userInfoSaveAnsweredWithOtherThanJsonThen201() {
		UserBackend.Account account = TestBackend.get().user.addAccount("13800000008", "abc12345");
		account.nickName = "小红妈妈";
		MainPageUIActivity main = StartJobsTest.toMainPage("南京市");
		login(main, "13800000008", "abc12345");
		AppFlow.backToFront(main);
		AppFlow.tap(main.findViewById(R.id.icon_change_info_flag));
		AppFlow.idle();
		UserInfoActivity info = AppFlow.follow(main, UserInfoActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(info)).contains("小红妈妈"));

		// an answer that is not JSON is told as a failure, and the screen stays
		((EditText) info.findViewById(R.id.ed_user_nick)).setText("小红爸爸");
		// The current handler is kept so the finally block can put it back, and later steps and
		// tests see normal answers again.
		BackendServer.Handler save = TestBackend.get().handler("user/saveUserPhoto");
		TestBackend.get().on("user/saveUserPhoto", params -> "<html>502 Bad Gateway</html>");
		try {
			AppFlow.tap(info.findViewById(R.id.btn_confirmChange));
			TestBackend.waitFor(() -> info.getString(R.string.submit_info_failure).equals(toast()));
		} finally {
			TestBackend.get().on("user/saveUserPhoto", save);
		}
		// The screen staying open shows the failed save did not close it.
		assertTrue(!info.isFinishing());

		// the server takes the new nickname and answers 201 with its JSON: the save succeeded
		TestBackend.get().answerNextWith("user/saveUserPhoto", 201);
		AppFlow.tap(info.findViewById(R.id.btn_confirmChange));
		TestBackend.waitFor(info::isFinishing);
		assertEquals("修改成功", toast());
		assertEquals("小红爸爸", account.nickName);
	}

	/** Clicks the row of a RecyclerView that shows this text. */
	private static void clickRecyclerRow(android.app.Activity activity, String text) {
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(activity)).contains(text));
		android.view.View row = Screens.withText(AppFlow.root(activity), text);
		// Walks up from the text's view until the parent is the RecyclerView, which makes the view
		// the row itself, or until a view has its own click listener. For example, a TextView
		// inside a LinearLayout row climbs to that LinearLayout.
		while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
			if (row.hasOnClickListeners()) {
				break;
			}
			row = (android.view.View) row.getParent();
		}
		AppFlow.tap(row);
		AppFlow.idle();
	}

	/** From the "我的" tab through the settings to the account info. */
	private static AccountInfoActivity openAccountInfo(MainPageUIActivity main) {
		AppFlow.tap(main.findViewById(R.id.tv_main_tab_mine));
		AppFlow.idle();
		AppFlow.tap(main.findViewById(R.id.ll_system_setting));
		AppFlow.idle();
		// The settings screen lists its entries in a RecyclerView, so the account info row is
		// clicked by its text.
		Activity settings = AppFlow.follow(main, com.veldanix.jmb.ui.mine.setting.SystemSettingActivity.class);
		clickRecyclerRow(settings, "账号信息");
		return AppFlow.follow(settings, AccountInfoActivity.class);
	}

	@Test
	public void changePasswordWithSmsCode() {
		MainPageUIActivity main = StartJobsTest.toMainPage("南京市");
		// login() creates this account first, since no test has added it.
		login(main, "13800000005", "abc12345");
		AccountInfoActivity account = openAccountInfo(main);
		clickRecyclerRow(account, "设置密码");
		ModifyPasswordActivity modify = AppFlow.follow(account, ModifyPasswordActivity.class);

		EditText phone = modify.findViewById(R.id.edt_phonenumber);
		// The number is typed only when the field is shown and editable; otherwise the screen is
		// expected to supply the logged-in user's number.
		if (phone.getVisibility() == android.view.View.VISIBLE && phone.isEnabled()) {
			phone.setText("13800000005");
		}
		AppFlow.tap(modify.findViewById(R.id.yzm_btn));
		TestBackend.waitFor(() -> TestBackend.get().user.codes.containsKey("13800000005"));
		((EditText) modify.findViewById(R.id.edt_yzm)).setText(UserBackend.SMS_CODE);
		((EditText) modify.findViewById(R.id.edt_password)).setText("xyz12345");
		((EditText) modify.findViewById(R.id.edt_sure_password)).setText("xyz12345");
		AppFlow.tap(modify.findViewById(R.id.btn_regist));
		// The screen finishing marks a saved password; the stored hash is checked after that.
		TestBackend.waitFor(modify::isFinishing);
		assertEquals(UserBackend.md5("xyz12345"), TestBackend.get().user.findByMobile("13800000005").password);
	}

	/** Types a number into a bind/modify phone screen, asks for the SMS code and submits it. */
	private static void submitPhone(Activity screen, String phone) {
		((EditText) screen.findViewById(R.id.edt_phone)).setText(phone);
		AppFlow.tap(screen.findViewById(R.id.btn_code));
		// Waits until the backend holds a code for this number before the fixed code is typed.
		TestBackend.waitFor(() -> TestBackend.get().user.codes.containsKey(phone));
		((EditText) screen.findViewById(R.id.edt_code)).setText(UserBackend.SMS_CODE);
		AppFlow.tap(screen.findViewById(R.id.btn_submit));
		// Returns only after the screen finishes, so callers can assert on the backend right away.
		TestBackend.waitFor(screen::isFinishing);
	}

	@Test
	public void bindAndChangePhoneNumber() {
		// an account without a number is sent to bind one when it logs in
		TestBackend.get().user.addAccount("zhangsan", "abc12345").mobile = "";
		// The account above has an empty number, which makes the login lead to the bind screen
		// instead of finishing.
		MainPageUIActivity main = StartJobsTest.toMainPage("南京市");
		UserAccountLoginActivity login = openLogin(main);
		submitLogin(login, "zhangsan", "abc12345");
		TestBackend.waitFor(() -> org.robolectric.Shadows.shadowOf(login).peekNextStartedActivity() != null);
		BindPhoneActivity bind = AppFlow.follow(login, BindPhoneActivity.class);
		submitPhone(bind, "13800000006");
		// The bind screen's result reaches the login screen only through receiveResult here; the
		// login then completes with the bound number.
		org.robolectric.Shadows.shadowOf(login).receiveResult(bind.getIntent(), Activity.RESULT_OK,
				org.robolectric.Shadows.shadowOf(bind).getResultIntent());
		TestBackend.waitFor(() -> AppDroid.getInstance().isLoggedIn());
		assertEquals("13800000006", TestBackend.get().user.findByName("zhangsan").mobile);

		// the bound number is then changed from the account info
		AccountInfoActivity account = openAccountInfo(main);
		// The account info row shows the bound number, and tapping it opens the change-number
		// screen.
		clickRecyclerRow(account, "13800000006");
		ModifyPhoneActivity modify = AppFlow.follow(account, ModifyPhoneActivity.class);
		submitPhone(modify, "13800000007");
		assertEquals("13800000007", TestBackend.get().user.findByName("zhangsan").mobile);
		// Changing the number updates both the backend account and the local table's row for the
		// selected city.
		assertEquals("13800000007", UserDbHelper.getInstance()
				.findByCityCode(SharedPrefsDbUtil.getInstance().getSelectedCityCode()).getPhone());
	}
}
