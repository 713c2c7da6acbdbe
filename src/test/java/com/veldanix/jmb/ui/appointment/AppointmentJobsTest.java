package com.veldanix.jmb.ui.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.AppFlow;
import com.veldanix.jmb.R;
import com.veldanix.jmb.Screens;
import com.veldanix.jmb.TestBackend;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.mine.vaccineorder.reservation.JzyydActivity;
import com.veldanix.jmb.ui.mine.vaccineorder.reservation.MineAppointMentDetailActivity;
import com.veldanix.jmb.ui.splash.StartJobsTest;
import com.veldanix.jmb.ui.user.UserAccountLoginActivity;
import com.veldanix.jmb.ui.user.UserLoginActivity;
import com.veldanix.standin.AppointmentBackend;
import com.veldanix.standin.BackendServer;
import com.veldanix.standin.UserBackend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The appointment part's jobs: child vaccination bookings, their records and details. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentJobsTest {

	private static final String STATION = "320102001";

	@BeforeClass
	public static void backend() {
		TestBackend.get();
	}

	@Before
	public void firstInstall() {
		AppFlow.freshApp();
	}

	/** Opens the mine tab's given entry; logged out, it leads through the account login screen first. */
	private static Activity openFromMine(MainPageUIActivity main, int entry, String phone, String password) {
		main.findViewById(R.id.tv_main_tab_mine).performClick();
		AppFlow.idle();
		main.findViewById(entry).performClick();
		AppFlow.idle();
		UserLoginActivity login = AppFlow.follow(main, UserLoginActivity.class);
		login.findViewById(R.id.btn_account_login).performClick();
		UserAccountLoginActivity account = AppFlow.follow(login, UserAccountLoginActivity.class);
		((EditText) account.findViewById(R.id.edt_userName)).setText(phone);
		((EditText) account.findViewById(R.id.edt_password)).setText(password);
		((CheckBox) account.findViewById(R.id.cb_agree_app_privacy)).setChecked(true);
		account.findViewById(R.id.btn_login).performClick();
		TestBackend.waitFor(() -> AppDroid.getInstance().isLoggedIn());
		AppFlow.idle();
		main.findViewById(entry).performClick();
		AppFlow.idle();
		return main;
	}

	private static View clickable(View view) {
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		return view;
	}

	@Test
	public void recordsShowABookingWithItsQrCodeAndCancelIt() throws Exception {
		BackendServer server = TestBackend.get();
		UserBackend.Account account = server.user.addAccount("13900009201", "yy123456");
		server.home.addBinder(account.userId, "3201", "320102001920", "王小明", "2024-05-01", "1001", STATION);
		JSONObject booking = server.appointment.addBooking("320102001920", "王小明", STATION,
				"2026-12-28", "08:30", "09:00", "乙肝疫苗");
		String station = booking.getString("stationName");

		MainPageUIActivity main = StartJobsTest.toMainPage("南京市");
		openFromMine(main, R.id.tv_mine_appointment_view, "13900009201", "yy123456");
		JzyydActivity records = AppFlow.follow(main, JzyydActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(records)).contains(station));
		String list = Screens.text(AppFlow.root(records));
		assertTrue(list, list.contains("乙肝疫苗"));
		assertTrue(list, list.contains("2026-12-28 08:30-09:00"));

		clickable(Screens.withText(AppFlow.root(records), station)).performClick();
		AppFlow.idle();
		MineAppointMentDetailActivity detail = AppFlow.follow(records, MineAppointMentDetailActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(detail)).contains("已预约"));

		detail.findViewById(R.id.btn_appointment_qr_code).performClick();
		TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, server.calls("share/qrCode").size());

		ShadowDialog.getLatestDialog().dismiss();
		detail.findViewById(R.id.tv_left_btn).performClick();
		AppFlow.idle();
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.tv_relogin).performClick();
		TestBackend.waitFor(() -> popupText().contains("孩子生病"));
		clickPopup("孩子生病");
		clickPopup("确定");
		TestBackend.waitFor(() -> AppointmentBackend.STATUS_CANCELLED.equals(booking.optString("reservationStatus")));
		assertEquals("孩子生病", booking.getString("cancelReason"));
	}

	/** The root views of all windows shown, popups included. */
	@SuppressWarnings("unchecked")
	private static java.util.List<View> windows() {
		Object global = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(
				AppointmentJobsTest.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
		return new java.util.ArrayList<>((java.util.List<View>) ReflectionHelpers.getField(global, "mViews"));
	}

	/** The text of the windows that BasePopup shows over the activity. */
	private static String popupText() {
		StringBuilder out = new StringBuilder();
		for (View root : windows()) {
			out.append(Screens.text(root));
		}
		return out.toString();
	}

	private static void clickPopup(String text) {
		for (View root : windows()) {
			if (Screens.text(root).contains(text)) {
				clickable(Screens.withText(root, text)).performClick();
				AppFlow.idle();
				return;
			}
		}
		throw new AssertionError("no popup shows " + text);
	}
}
