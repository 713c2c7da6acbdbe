package com.veldanix.jmb.ui.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;


import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.AppFlow;
import com.veldanix.jmb.R;
import com.veldanix.jmb.Screens;
import com.veldanix.jmb.TestBackend;
import com.veldanix.jmb.logic.binder.binderdb.BinderInfoDao;
import com.veldanix.jmb.kotlin.appointment.InformDetailsActivity;
import com.veldanix.jmb.kotlin.appointment.NewMessageAndGuideActivity;
import com.veldanix.jmb.ui.appointment.specific.AppointmentSuccessActivity;
import com.veldanix.jmb.ui.appointment.specific.CheckAppointmentInfoActivity;
import com.veldanix.jmb.ui.appointment.specific.FillInAppointmentInfoActivity;
import com.veldanix.jmb.ui.adult.ui.AdultQmdjDetailActivity;
import com.veldanix.jmb.ui.adult.ui.AdultYdDetailActivity;
import com.veldanix.jmb.ui.inoculationpoint.InoculationPointDetialActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.main.elm.activity.FmyghVaccineListActivity;
import com.veldanix.jmb.ui.main.elm.activity.NewElmTgActivity;
import com.veldanix.jmb.ui.main.inoculation.RecordsJobsTest;
import com.veldanix.jmb.ui.main.knowledge.KnowledgeActivity;
import com.veldanix.jmb.ui.mine.vaccineorder.reservation.JzyydActivity;
import com.veldanix.jmb.ui.mine.vaccineorder.reservation.MineAppointMentDetailActivity;
import com.veldanix.jmb.ui.splash.StartJobsTest;
import com.veldanix.jmb.ui.user.UserAccountLoginActivity;
import com.veldanix.jmb.ui.user.UserLoginActivity;
import com.veldanix.standin.AppointmentBackend;
import com.veldanix.standin.BackendServer;
import com.veldanix.standin.UserBackend;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The appointment part's jobs: child vaccination bookings, their records and details, notices and messages. */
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
		System.setProperty("jmb.location", "32.0370,118.8630");
	}

	@After
	public void noLocation() {
		System.clearProperty("jmb.location");
		UnifyPayPlugin.setTestResult(null, null);
	}

	/** Opens the mine tab's given entry; logged out, it leads through the account login screen first. */
	public static Activity openFromMine(MainPageUIActivity main, int entry, String phone, String password) {
		AppFlow.tap(main.findViewById(R.id.tv_main_tab_mine));
		AppFlow.idle();
		AppFlow.tap(main.findViewById(entry));
		AppFlow.idle();
		UserLoginActivity login = AppFlow.follow(main, UserLoginActivity.class);
		AppFlow.tap(login.findViewById(R.id.btn_account_login));
		UserAccountLoginActivity account = AppFlow.follow(login, UserAccountLoginActivity.class);
		((EditText) account.findViewById(R.id.edt_userName)).setText(phone);
		((EditText) account.findViewById(R.id.edt_password)).setText(password);
		((CheckBox) account.findViewById(R.id.cb_agree_app_privacy)).setChecked(true);
		AppFlow.tap(account.findViewById(R.id.btn_login));
		TestBackend.waitFor(() -> AppDroid.getInstance().isLoggedIn());
		// the login screens close and the main page comes to the front again
		AppFlow.backToFront(main);
		AppFlow.tap(main.findViewById(entry));
		AppFlow.idle();
		return main;
	}

	@Test
	public void recordsShowABookingWithItsQrCodeAndCancelIt() throws Exception {
		BackendServer server = TestBackend.get();
		UserBackend.Account account = server.user.addAccount("13900009201", "yy123456");
		server.home.addBinder(account.userId, "3201", "320102001920", "王小明", "2024-05-01", "1001", STATION);
		JSONObject booking = server.appointment.addBooking("320102001920", "王小明", STATION,
				"2026-12-28", "08:30", "09:00", "乙肝疫苗");
		server.appointment.requirePay(booking, "80.00");
		server.appointment.orderPaid(booking.getString("bespeakId"));
		String station = booking.getString("stationName");
		// its notice, as the booking call gives one
		booking.put("showMsgList", AppointmentBackend.notice(booking));
		String payNo = "PAY" + booking.getString("bespeakId");

		MainPageUIActivity main = StartJobsTest.toMainPage("南京市");
		openFromMine(main, R.id.tv_mine_appointment_view, "13900009201", "yy123456");
		JzyydActivity records = AppFlow.follow(main, JzyydActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(records)).contains(station));
		String list = Screens.text(AppFlow.root(records));
		assertTrue(list, list.contains("乙肝疫苗"));
		assertTrue(list, list.contains("2026-12-28 08:30-09:00"));
		// pulled up for more while the network is down: the footer springs back, and the next pull asks for the page again
		com.scwang.smartrefresh.layout.SmartRefreshLayout refresh = AppFlow.find(AppFlow.root(records), com.scwang.smartrefresh.layout.SmartRefreshLayout.class);
		int pages = server.calls("bespeak/bespeakList").size();
		server.failNext("bespeak/bespeakList", 500);
		assertTrue(refresh.autoLoadMore());
		TestBackend.waitFor(() -> {
			AppFlow.idleFor(1);
			return server.calls("bespeak/bespeakList").size() > pages
					&& refresh.getState() == com.scwang.smart.refresh.layout.constant.RefreshState.None;
		});
		AppFlow.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_relogin));
		assertTrue(refresh.autoLoadMore());
		TestBackend.waitFor(() -> server.calls("bespeak/bespeakList").size() == pages + 2);
		assertEquals("2", server.calls("bespeak/bespeakList").get(pages + 1).params.get("pageIndex"));
		AppFlow.idleFor(2);

		AppFlow.tap(AppFlow.clickable(Screens.withText(AppFlow.root(records), station)));
		AppFlow.idle();
		MineAppointMentDetailActivity detail = AppFlow.follow(records, MineAppointMentDetailActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(detail)).contains("已预约"));
		assertFalse(detail.findViewById(R.id.loading_view).isShown());
		// the paid vaccine's payment detail (缴费明细)
		AppFlow.tap(Screens.withText(AppFlow.root(detail), "缴费明细"));
		TestBackend.waitFor(() -> popupText().contains(payNo));
		assertTrue(popupText().contains("已支付"));
		clickPopup("关闭");

		AppFlow.tap(detail.findViewById(R.id.btn_appointment_qr_code));
		TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, server.calls("share/qrCode").size());

		AppFlow.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_qr_code_close));
		assertFalse(detail.findViewById(R.id.loading_view).isShown());
		AppFlow.tap(detail.findViewById(R.id.tv_left_btn));
		AppFlow.idle();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("确定取消本次预约吗？\n取消\n确定\n", Screens.text(Screens.root(ask)));
		AppFlow.tap(ask.findViewById(R.id.tv_relogin));
		TestBackend.waitFor(() -> popupText().contains("孩子生病"));
		clickPopup("孩子生病");
		clickPopup("确定");
		TestBackend.waitFor(() -> AppointmentBackend.STATUS_CANCELLED.equals(booking.optString("reservationStatus")));
		assertEquals("孩子生病", booking.getString("cancelReason"));
		// opened again from 我的预约: 已取消, without the booking's notice
		AppFlow.tap(AppFlow.clickable(Screens.withText(AppFlow.root(records), station)));
		AppFlow.idle();
		MineAppointMentDetailActivity cancelled = AppFlow.follow(records, MineAppointMentDetailActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(cancelled)).contains("已取消"));
		assertFalse(Screens.text(AppFlow.root(cancelled)).contains("预约成功"));
		// the phone turns: the detail, built again from its saved state, is shown once
		org.robolectric.android.controller.ActivityController<?> controller =
				org.robolectric.util.ReflectionHelpers.getField(shadowOf(cancelled), "controller");
		controller.recreate();
		AppFlow.idle();
		Activity turned = (Activity) controller.get();
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(turned)).contains("已取消"));
		String shown = Screens.text(AppFlow.root(turned));
		assertEquals(shown, shown.indexOf(station), shown.lastIndexOf(station));
	}

	/**
	 * 我的预约 with three children: the third, tapped before the children's reload answers (a slow network), stays
	 * marked after it, and her bookings are the ones listed.
	 */
	@Test
	public void tappedChildKeepsHerBookingsAfterTheChildrensReload() throws Exception {
		BackendServer server = TestBackend.get();
		UserBackend.Account account = server.user.addAccount("13900009207", "yy123456");
		server.home.addBinder(account.userId, "3201", "320102001930", "周一一", "2022-01-01", "1001", STATION);
		server.home.addBinder(account.userId, "3201", "320102001931", "周二二", "2023-01-01", "1001", STATION);
		server.home.addBinder(account.userId, "3201", "320102001932", "周三三", "2024-01-01", "1001", STATION);
		String day = java.time.LocalDate.now().plusDays(20).toString();
		server.appointment.addBooking("320102001930", "周一一", STATION, day, "08:30", "09:00", "乙肝疫苗");
		server.appointment.addBooking("320102001931", "周二二", "320104001", day, "08:30", "09:00", "脊灰疫苗");
		server.appointment.addBooking("320102001932", "周三三", "320106001", day, "08:30", "09:00", "百白破疫苗");

		MainPageUIActivity main = StartJobsTest.toMainPage("南京市");
		openFromMine(main, R.id.tv_mine_appointment_view, "13900009207", "yy123456");
		JzyydActivity records = tapBeforeTheChildrensReload(() -> AppFlow.follow(main, JzyydActivity.class), "周三三",
				"周一一", "周二二", "周三三");
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(records)).contains(day + " 08:30-09:00"));
		String list = Screens.text(AppFlow.root(records));
		assertTrue(list, list.contains("百白破疫苗"));
		assertFalse(list, list.contains("乙肝疫苗"));
	}

	/**
	 * Opens a screen of the logged-in account's children (child_listview) and their pages (view_pager) with the
	 * children's reload (person/personList) held, as on a slow network: taps the named child in the list that the
	 * local store fills, lets the reload answer and waits for the pages that it rebuilds. Only the tapped child is
	 * marked then.
	 */
	public static <T extends Activity> T tapBeforeTheChildrensReload(Supplier<T> open, String tapped, String... children) {
		BackendServer server = TestBackend.get();
		// the list's first fill reads the children kept at login
		TestBackend.waitFor(() -> BinderInfoDao.getInstance().queryBinders(AppDroid.getInstance().getUserInfo(), "1001").size() == children.length);
		// the children's reload answers only when the test lets it
		BackendServer.Handler persons = server.handler("person/personList");
		CountDownLatch reload = new CountDownLatch(1);
		server.on("person/personList", params -> {
			try {
				reload.await(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return persons.handle(params);
		});
		try {
			T screen = open.get();
			ListView list = screen.findViewById(R.id.child_listview);
			ViewPager pages = screen.findViewById(R.id.view_pager);
			assertEquals(children.length, list.getCount());
			// the search, tapped before there are pages, does nothing yet
			AppFlow.tap(screen.findViewById(R.id.btn_search));
			assertEquals(null, pages.getAdapter());
			AppFlow.clickRow(list, tapped);
			PagerAdapter shown = pages.getAdapter();
			reload.countDown();
			// the reload rebuilds the pages
			TestBackend.waitFor(() -> pages.getAdapter() != shown);
			// only the tapped child is marked
			for (String name : children) {
				View row = Screens.withText(list, name);
				while (row.getParent() != list) {
					row = (View) row.getParent();
				}
				assertEquals(name, name.equals(tapped) ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.ic_chosen).getVisibility());
			}
			return screen;
		} finally {
			reload.countDown();
			server.on("person/personList", persons);
		}
	}

	/** Logged in with one child due a dose of the given vaccine, opens the home tab's 接种预约 button. */
	private static AppointmentNewActivity bookingPage(String phone, String personCode, String vaccineCode,
			String vaccineName) throws Exception {
		BackendServer server = TestBackend.get();
		UserBackend.Account account = server.user.addAccount(phone, "yy123456");
		server.home.addBinder(account.userId, "3201", personCode, "张小华", "2024-03-01", "1001", STATION);
		server.appointment.nextDose(personCode, STATION, "2026-12-30", vaccineCode, vaccineName, "2");
		MainPageUIActivity main = StartJobsTest.toMainPage("南京市");
		com.veldanix.jmb.utils.SharedPrefsDbUtil.getInstance().markFirstPrivacy();
		openFromMine(main, R.id.tv_mine_appointment_view, phone, "yy123456");
		AppFlow.follow(main, JzyydActivity.class);
		AppFlow.tap(main.findViewById(R.id.tv_main_tab_home));
		AppFlow.idle();
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(main)).contains("张小华"));
		clickItem(AppFlow.root(main), "接种预约");
		TestBackend.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		AppointmentNewActivity choose = AppFlow.follow(main, AppointmentNewActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(choose)).contains(vaccineName));
		return choose;
	}

	/**
	 * From the booking page of a child due a dose of the given vaccine: chooses it (after trying
	 * without a choice), picks the afternoon of the one open day (the morning is full), and goes on to
	 * the vaccine's informed-consent page.
	 */
	private static InformDetailsActivity bookUntilConsent(String phone, String personCode, String vaccineCode,
			String vaccineName) throws Exception {
		TestBackend.get().appointment.openDay(STATION, "2026-12-30", 0, 5);
		AppointmentNewActivity choose = bookingPage(phone, personCode, vaccineCode, vaccineName);
		AppFlow.tap(choose.findViewById(R.id.rtv_next));
		AppFlow.idle();
		assertEquals(choose.getString(R.string.tip_select_vaccine), ShadowToast.getTextOfLatestToast());
		View row = Screens.withText(AppFlow.root(choose), vaccineName);
		while (row.findViewById(R.id.rl_right_cb_view) == null) {
			row = (View) row.getParent();
		}
		AppFlow.tap(row.findViewById(R.id.rl_right_cb_view));
		AppFlow.tap(choose.findViewById(R.id.rtv_next));
		TestBackend.waitFor(() -> shadowOf(choose).peekNextStartedActivity() != null);

		FillInAppointmentInfoActivity fill = AppFlow.follow(choose, FillInAppointmentInfoActivity.class);
		TestBackend.waitFor(() -> fill.findViewById(R.id.ib_appointment_time) != null);
		AppFlow.tap(fill.findViewById(R.id.ib_appointment_time));
		AppFlow.idle();
		Intent toTime = shadowOf(fill).peekNextStartedActivity();
		AppointTimeActivity time = AppFlow.follow(fill, AppointTimeActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(time)).contains("14:00"));
		assertFalse(time.findViewById(R.id.ll_am_view).isEnabled());
		AppFlow.tap(time.findViewById(R.id.af_btn_submit));
		assertEquals(time.getString(R.string.appointment_time_null_tip), ShadowToast.getTextOfLatestToast());
		AppFlow.tap(time.findViewById(R.id.ll_pm_view));
		AppFlow.tap(time.findViewById(R.id.af_btn_submit));
		shadowOf(fill).receiveResult(toTime, Activity.RESULT_OK, shadowOf(time).getResultIntent());
		AppFlow.idle();
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(fill)).contains("14:00"));
		AppFlow.tap(fill.findViewById(R.id.text_next));
		AppFlow.idle();
		InformDetailsActivity consent = AppFlow.follow(fill, InformDetailsActivity.class);
		TestBackend.waitFor(() -> consent.findViewById(R.id.btn_next) != null);
		return consent;
	}

	@Test
	public void bookingAChildsNextVaccinationIsKept() throws Exception {
		BackendServer server = TestBackend.get();
		// its registration in stock here, paid at ¥612.00, prices the booking, which holds it when moved
		server.adult.addRegistration("320102001921", "张小华", "", STATION, "0101", "乙肝疫苗", "")
				.put("flag", "1").put("vaccinePrice", "612.00").put("payStatus", AppointmentBackend.PAY_PAID);
		InformDetailsActivity consent = bookUntilConsent("13900009202", "320102001921", "0101", "乙肝疫苗");
		// 乙肝疫苗 has no notice to read: the consent page goes straight on
		AppFlow.tap(consent.findViewById(R.id.btn_next));
		AppFlow.idle();
		CheckAppointmentInfoActivity check = AppFlow.follow(consent, CheckAppointmentInfoActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(check)).contains("乙肝疫苗"));
		AppFlow.usable(Screens.withText(check.findViewById(R.id.frame_vaccine_layout), "乙肝疫苗-江苏生物制品有限公司"));
		shadowOf(check.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		AppFlow.tap(check.findViewById(R.id.text_confirm));
		AppFlow.idleFor(1);
		TestBackend.waitFor(() -> shadowOf(check).peekNextStartedActivity() != null);
		AppointmentSuccessActivity success = AppFlow.follow(check, AppointmentSuccessActivity.class);
		assertTrue(Screens.text(AppFlow.root(success)).contains("预约成功"));
		JSONObject booking = server.appointment.bookings.get(server.appointment.bookings.size() - 1);
		assertEquals("320102001921", booking.getString("personCode"));
		assertEquals("2026-12-30 14:00", booking.getString("reservationDate") + " " + booking.getString("reservationBeginTime"));
		assertEquals("乙肝疫苗", booking.getJSONArray("vaccineNameList").getString(0));
		String notice = "预约成功，请于2026-12-30 14:00前往" + booking.getString("stationName") + "接种";
		assertTrue(Screens.text(AppFlow.root(success)).contains(notice));

		// 改期 from 我的预约's detail (我知道了), to the morning of its day: the booking moves and the detail's notice gives the new time
		server.appointment.openDay(STATION, "2026-12-30", 5, 5);
		AppFlow.tap(success.findViewById(R.id.text_has_know));
		MineAppointMentDetailActivity detail = AppFlow.follow(success, MineAppointMentDetailActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(detail)).contains("14:00-16:30"));
		assertTrue(detail.findViewById(R.id.ll_bottom_gq_view).isShown());
		AppFlow.tap(detail.findViewById(R.id.img_gq));
		TestBackend.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		FillInAppointmentInfoActivity fill = AppFlow.follow(detail, FillInAppointmentInfoActivity.class);
		pickMorning(fill);
		// without a location fix the wait ends and 下一步 can be tapped again
		System.setProperty("jmb.location", "none");
		AppFlow.tap(fill.findViewById(R.id.text_next));
		AppFlow.idleFor(1);
		assertFalse(fill.isLoadingShowing());
		System.setProperty("jmb.location", "32.0370,118.8630");
		AppFlow.tap(fill.findViewById(R.id.text_next));
		AppFlow.idleFor(1);
		TestBackend.waitFor(() -> shadowOf(fill).peekNextStartedActivity() != null);
		AppFlow.follow(fill, AppointmentSuccessActivity.class);
		assertEquals("2026-12-30 08:00", booking.getString("reservationDate") + " " + booking.getString("reservationBeginTime"));
		AppFlow.backToFront(detail);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(detail)).contains("08:00-11:30"));
		String shown = Screens.text(AppFlow.root(detail));
		assertTrue(shown, shown.contains(notice.replace("14:00", "08:00")) && !shown.contains(notice));
		// at the price of the registration it holds, still paid: no ¥0.00, nothing to pay
		assertTrue(shown, shown.contains("¥612.00") && !shown.contains("¥0.00") && !shown.contains("去支付"));
	}

	@Test
	public void consentBeforeTheDoseIsSignedByHand() throws Exception {
		BackendServer server = TestBackend.get();
		server.appointment.notice("0303", "<p>脊灰疫苗接种知情告知书</p>", true);
		InformDetailsActivity consent = bookUntilConsent("13900009203", "320102001922", "0303", "脊灰疫苗");
		// the notice is read for its time (3 s) before it can be answered
		AppFlow.idle();
		assertFalse(Screens.text(consent.findViewById(R.id.btn_next)), consent.findViewById(R.id.btn_next).isEnabled());
		AppFlow.idleFor(4);
		assertFalse(Screens.text(AppFlow.root(consent)).contains("签名同意"));
		AppFlow.tap(consent.findViewById(R.id.rb_accept));
		AppFlow.tap(consent.findViewById(R.id.btn_next));
		AppFlow.idle();
		Intent toSign = shadowOf(consent).peekNextStartedActivity();
		HandWriteActivity sign = AppFlow.follow(consent, HandWriteActivity.class);
		AppFlow.tap(sign.findViewById(R.id.btn_confirm));
		assertFalse(sign.isFinishing());
		drawSignature(sign);
		AppFlow.idleFor(1);
		AppFlow.tap(sign.findViewById(R.id.btn_confirm));
		assertTrue(sign.isFinishing());
		assertEquals("0303", shadowOf(sign).getResultIntent().getStringExtra("vaccine_code"));
		shadowOf(consent).receiveResult(toSign, Activity.RESULT_OK, shadowOf(sign).getResultIntent());
		AppFlow.idleFor(1);
		AppFlow.usable(consent.findViewById(R.id.img_signed_flag));
		AppFlow.tap(consent.findViewById(R.id.btn_next));
		AppFlow.idle();
		AppFlow.follow(consent, CheckAppointmentInfoActivity.class);
		TestBackend.waitFor(() -> !server.appointment.consents.isEmpty());
		assertEquals("0", server.appointment.consents.get(0).get("signFlag"));
		assertEquals("N0303", server.appointment.consents.get(0).get("noticeId"));
	}

	@Test
	public void bookingPageShowsTheClinicsBookingNotice() throws Exception {
		BackendServer server = TestBackend.get();
		AppointmentNewActivity choose = bookingPage("13900009204", "320102001923", "0201", "卡介苗");
		assertTrue(Screens.text(AppFlow.root(choose)).contains("2026年12月30日"));
		AppFlow.tap(choose.findViewById(R.id.tv_check_appoint_ment_instruction));
		AppointMentDescActivity desc = AppFlow.follow(choose, AppointMentDescActivity.class);
		android.webkit.WebView page = desc.findViewById(R.id.web_view);
		TestBackend.waitFor(() -> shadowOf(page).getLastLoadData() != null);
		String html = new String(android.util.Base64.decode(shadowOf(page).getLastLoadData().data, android.util.Base64.DEFAULT), "UTF-8");
		assertTrue(html, html.contains("玄武区孝陵卫社区卫生服务中心儿童预约须知"));
		assertTrue(html, html.contains("周一至周五 8:00-11:30"));
		assertEquals(STATION, server.calls("vaccine/vaccineDescription").get(0).params.get("station_code"));
	}

	/** Job 5: tapped pushes open the vaccination notices, adult notices and messages; each opens its screen, is read, deleted. */
	@Test
	public void pushedNoticesAndMessagesOpenAreReadAndDeleted() throws Exception {
		BackendServer server = TestBackend.get();
		String child = RecordsJobsTest.CHILD;
		server.records.addMessage(child, "1011", "1", "水痘疫苗推荐", "").vaccineCode = "1601";
		server.records.addMessage(child, "1012", "8", "成人预约提醒", "").code = "8Y31";
		server.records.addMessage(child, "1012", "7", "成人登记提醒", "").code = "7R42";
		RecordsJobsTest.loggedInWithChild();
		// 接种通知: the child's vaccination notices
		NewMessageAndGuideActivity notices = AppFlow.openPush("{\"type\":\"1001\",\"fchildno\":\"" + child + "\"}",
				NewMessageAndGuideActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(notices)).contains("接种提醒"));
		assertTrue(Screens.text(AppFlow.root(notices)).contains("接种通知"));
		AppFlow.clickRow(notices, "接种提醒");
		KnowledgeActivity page = AppFlow.follow(notices, KnowledgeActivity.class);
		assertEquals("您的宝宝下次接种疫苗为乙肝疫苗第3剂，请按时到接种点接种。", page.getIntent().getStringExtra("load_data"));
		TestBackend.waitFor(() -> !server.calls("message/readMessage").isEmpty());
		AppFlow.clickRow(notices, "水痘疫苗推荐");
		NewElmTgActivity vaccine = AppFlow.follow(notices, NewElmTgActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(vaccine)).contains("水痘疫苗"));
		assertEquals("1601", server.calls("elm/vaccineDetail").get(0).params.get("vaccine_code"));
		// a dose given just now: the stay countdown, started again on each return to the notices, runs its whole time
		com.veldanix.standin.RecordsBackend.Dose given = new com.veldanix.standin.RecordsBackend.Dose("1601", "水痘疫苗", "1002", 1,
				new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.CHINA).format(new java.util.Date()));
		server.records.dosesOf(child).add(given);
		try {
			AppFlow.backToFront(notices);
			TestBackend.waitFor(() -> notices.findViewById(R.id.ll_stay_time).getVisibility() == View.VISIBLE);
			AppFlow.idleFor(10 * 60);
			android.widget.TextView stay = notices.findViewById(R.id.new_staytime_message_text);
			String earlier = stay.getText().toString();
			AppFlow.backToFront(notices);
			TestBackend.waitFor(() -> !stay.getText().toString().equals(earlier));
			AppFlow.idleFor(21 * 60);
			assertEquals(View.VISIBLE, notices.findViewById(R.id.ll_stay_time).getVisibility());
		} finally {
			server.records.dosesOf(child).remove(given);
		}

		// 成人通知: each names its booking or registration
		NewMessageAndGuideActivity adult = AppFlow.openPush("{\"type\":\"1013\",\"subType\":\"1013_3\",\"fchildno\":\"" + child + "\"}",
				NewMessageAndGuideActivity.class);
		AppFlow.clickRow(adult, "成人预约提醒");
		assertEquals("Y31", AppFlow.follow(adult, AdultYdDetailActivity.class).getIntent().getStringExtra("reservation_code"));
		AppFlow.clickRow(adult, "成人登记提醒");
		assertEquals("R42", AppFlow.follow(adult, AdultQmdjDetailActivity.class).getIntent().getStringExtra("registerId"));

		// 消息: marked read, then deleted
		NewMessageAndGuideActivity messages = AppFlow.openPush("{\"type\":\"1013\",\"subType\":\"1013_1\",\"fchildno\":\"" + child + "\"}",
				NewMessageAndGuideActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(messages)).contains("系统升级通知"));
		AppFlow.tap(messages.findViewById(R.id.msg_title_right_btn));
		AppFlow.clickRow(messages, "系统升级通知");
		AppFlow.tap(messages.findViewById(R.id.new_delete_btn));
		TestBackend.waitFor(() -> messages.findViewById(R.id.new_dispose_view).getVisibility() == View.GONE);
		assertTrue(server.records.messagesOf(child).stream().anyMatch(m -> m.title.equals("系统升级通知") && m.read));
		AppFlow.tap(messages.findViewById(R.id.msg_title_right_btn));
		AppFlow.tap(messages.findViewById(R.id.new_dispose_all));
		AppFlow.tap(messages.findViewById(R.id.new_disposeBtn_view));
		AppFlow.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_call));
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(messages)).contains("您当前无消息！"));
		assertTrue(server.records.messagesOf(child).stream().noneMatch(m -> m.title.equals("系统升级通知")));
	}

	/** Job 4: a booking opened from its push shows the station's temporary outbreak notice before the consent. */
	@Test
	public void pushedBookingShowsTheStationsOutbreakNoticeBeforeConsent() throws Exception {
		BackendServer server = TestBackend.get();
		String child = RecordsJobsTest.CHILD;
		server.appointment.nextDose(child, STATION, "2026-12-30", "0101", "乙肝疫苗", "2");
		server.appointment.outbreak(STATION, "临时疫情通知", "<p>近期本地出现麻疹病例，请做好防护。</p>");
		RecordsJobsTest.loggedInWithChild();
		AppointMentActivity book = AppFlow.openPush("{\"type\":\"1003\",\"subType\":\"1003_1\",\"fchildno\":\"" + child + "\"}",
				AppointMentActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(book)).contains("乙肝疫苗（第2剂次）"));
		assertTrue(Screens.text(AppFlow.root(book)).contains("2026年12月30日"));
		AppFlow.usable(Screens.withText(AppFlow.root(book), "预约须知"));
		AppFlow.tap(book.findViewById(R.id.btn_pay));
		AppFlow.idle();
		assertEquals("请选择接种疫苗", ShadowToast.getTextOfLatestToast());
		AppFlow.tap(book.findViewById(R.id.rl_right_cb_view));
		AppFlow.tap(book.findViewById(R.id.btn_pay));
		TestBackend.waitFor(() -> shadowOf(book).peekNextStartedActivity() != null);

		TemporaryOutbreakActivity notice = AppFlow.follow(book, TemporaryOutbreakActivity.class);
		assertTrue(Screens.text(AppFlow.root(notice)).contains("临时疫情通知"));
		android.webkit.WebView page = notice.findViewById(R.id.outbreak_web_view);
		assertEquals("<p>近期本地出现麻疹病例，请做好防护。</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);
		AppFlow.tap(notice.findViewById(R.id.detail_button));
		InformDetailsActivity consent = AppFlow.follow(notice, InformDetailsActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(consent)).contains("乙肝疫苗暂无电子知情告知书"));
		assertEquals(child, server.calls("message/remindAll").get(0).params.get("personCode"));
	}

	/**
	 * A pushed booking not yet due changes its time (改期) and the changed order opens its clinic; pushed again it is
	 * cancelled, and with no booking and no dose due the push lists the non-programme vaccines.
	 */
	@Test
	public void pushedBookingChangesItsTimeAndIsCancelled() throws Exception {
		BackendServer server = TestBackend.get();
		String child = RecordsJobsTest.CHILD;
		// at a clinic whose open days no other test changes
		String station = "320104001";
		JSONObject booking = server.appointment.addBooking(child, "小明", station, java.time.LocalDate.now().plusDays(30).toString(),
				"08:00", "11:30", "乙肝疫苗");
		String moved = java.time.LocalDate.now().plusDays(31).toString();
		server.appointment.openDay(station, moved, 5, 5);
		RecordsJobsTest.loggedInWithChild();
		String push = "{\"type\":\"1003\",\"subType\":\"1003_1\",\"fchildno\":\"" + child + "\"}";
		AppointMentActivity book = AppFlow.openPush(push, AppointMentActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(book)).contains("08:00-11:30"));
		// 修改时间: the afternoon of another open day
		com.veldanix.jmb.ui.appointment.MineAppointMentDetailActivity order = changeTime(book, station, moved + "    14:00-16:30");
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(order)).contains("14:00-16:30"));
		assertEquals(moved + " 14:00-16:30", booking.getString("reservationDate") + " " + booking.getString("reservationBeginTime")
				+ "-" + booking.getString("reservationEndTime"));
		AppFlow.tap(order.findViewById(R.id.tv_department_details));
		assertEquals(station, AppFlow.follow(order, InoculationPointDetialActivity.class).getIntent().getStringExtra("station_code"));

		AppointMentActivity again = AppFlow.openPush(push, AppointMentActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(again)).contains("取消预约"));
		AppFlow.tap(again.findViewById(R.id.tv_left));
		AppFlow.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_relogin));
		TestBackend.waitFor(again::isFinishing);
		assertEquals(AppointmentBackend.STATUS_CANCELLED, booking.getString("reservationStatus"));

		AppointMentActivity none = AppFlow.openPush(push, AppointMentActivity.class);
		TestBackend.waitFor(() -> none.findViewById(R.id.btn_ck_fmygh).isShown());
		AppFlow.tap(none.findViewById(R.id.btn_ck_fmygh));
		FmyghVaccineListActivity list = AppFlow.follow(none, FmyghVaccineListActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(list)).contains("水痘疫苗"));
	}

	/** A pushed child due a dose with a price (a registration of it) pays it directly: the booking is kept and its pay page opens. */
	@Test
	public void pushedDoseWithAPriceIsPaidDirectly() throws Exception {
		BackendServer server = TestBackend.get();
		String child = "320102001925";
		UserBackend.Account account = server.user.addAccount("13900009206", "yy123456");
		server.home.addBinder(account.userId, "3201", child, "刘小雨", "2024-03-01", "1001", STATION).put("isPay", "1");
		// its registration is in stock (已备苗), so the dose is priced
		server.adult.addRegistration(child, "刘小雨", "", STATION, "1601", "水痘疫苗", "1").put("flag", "1");
		server.appointment.nextDose(child, STATION, java.time.LocalDate.now().plusDays(30).toString(), "1601", "水痘疫苗", "1");
		MainPageUIActivity main = StartJobsTest.toMainPage("南京市");
		openFromMine(main, R.id.tv_mine_appointment_view, "13900009206", "yy123456");
		AppFlow.follow(main, JzyydActivity.class);
		AppointMentActivity book = AppFlow.openPush("{\"type\":\"1003\",\"subType\":\"1003_1\",\"fchildno\":\"" + child + "\"}",
				AppointMentActivity.class);
		TestBackend.waitFor(() -> book.findViewById(R.id.btn_direct_payment).isShown());
		AppFlow.tap(book.findViewById(R.id.rl_right_cb_view));
		AppFlow.tap(book.findViewById(R.id.btn_direct_payment));
		TestBackend.waitFor(() -> shadowOf(book).peekNextStartedActivity() != null);
		JSONObject booking = server.appointment.bookings.get(server.appointment.bookings.size() - 1);
		// the clinic takes Alipay for it
		booking.put("isAlipay", "1");
		PayCheckAppointMentActivity pay = AppFlow.follow(book, PayCheckAppointMentActivity.class);
		assertEquals(child + " 水痘疫苗 128.00", booking.getString("personCode") + " "
				+ booking.getJSONArray("vaccineNameList").getString(0) + " " + booking.getString("allPrice"));
		assertEquals(booking.getString("bespeakId"), pay.getIntent().getStringExtra("reservation_code"));
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(pay)).contains("水痘疫苗"));
		// no price shows until a product is picked
		assertFalse(Screens.text(AppFlow.root(pay)).contains("¥"));
		// 水痘疫苗 comes as two products: the user picks the second (选择疫苗商品), which the page shows and the order pays for
		AppFlow.tap(pay.findViewById(R.id.tv_select_ymsp));
		TestBackend.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.vaccine_list_view) != null);
		Dialog prices = ShadowDialog.getLatestDialog();
		AppFlow.tap(((android.view.ViewGroup) prices.findViewById(R.id.vaccine_list_view)).getChildAt(1));
		AppFlow.tap(prices.findViewById(R.id.tv_confirm));
		assertTrue(Screens.text(AppFlow.root(pay)).contains("水痘减毒活疫苗（冻干）-华东生物制品研究所"));
		AppFlow.tap(pay.findViewById(R.id.rb_btn));
		AppFlow.tap(pay.findViewById(R.id.cb_btn));
		AppFlow.tap(pay.findViewById(R.id.tv_left));
		TestBackend.waitFor(() -> Screens.text(Screens.root(ShadowDialog.getLatestDialog())).contains("支付失败"));
		java.util.List<BackendServer.Call> orders = server.calls("pay/payOrder");
		assertEquals("P1601-2", orders.get(orders.size() - 1).params.get("price_ids"));
	}

	/**
	 * A pushed unpaid booking with a price goes to its pay page and pays by Alipay: unpaid until the pay SDK answers
	 * paid; once paid, its push opens the order, which is cancelled with a refund.
	 */
	@Test
	public void pushedBookingIsPaidThenCancelledWithARefund() throws Exception {
		BackendServer server = TestBackend.get();
		String child = RecordsJobsTest.CHILD;
		JSONObject booking = server.appointment.addBooking(child, "小明", STATION, java.time.LocalDate.now().plusDays(30).toString(),
				"08:00", "11:30", "水痘疫苗");
		server.appointment.requirePay(booking, "128.00");
		// the clinic takes Alipay and WeChat Pay for it
		booking.put("isAlipay", "1").put("isWpay", "1");
		// its pay detail comes with no type: the pay page and the paid page show it all the same
		BackendServer.Handler detail = server.handler("pay/reservationPayDetail");
		server.on("pay/reservationPayDetail", params -> {
			JSONObject answer = (JSONObject) detail.handle(params);
			answer.getJSONObject("data").remove("type");
			return answer;
		});
		RecordsJobsTest.loggedInWithChild();
		AppointMentActivity book = AppFlow.openPush("{\"type\":\"1003\",\"subType\":\"1003_1\",\"fchildno\":\"" + child + "\"}",
				AppointMentActivity.class);
		// the booking's detail, once loaded
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(book)).contains("08:00-11:30"));
		AppFlow.tap(Screens.withText(AppFlow.root(book), "去支付"));
		PayCheckAppointMentActivity pay = AppFlow.follow(book, PayCheckAppointMentActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(pay)).contains("水痘疫苗"));
		// WeChat is not installed: the user is told so, and the page is not left waiting
		AppFlow.tap(pay.findViewById(R.id.cb_pay_wx));
		AppFlow.tap(pay.findViewById(R.id.cb_btn));
		AppFlow.tap(pay.findViewById(R.id.tv_left));
		assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
		assertFalse(pay.isLoadingShowing());
		AppFlow.tap(pay.findViewById(R.id.rb_btn));
		AppFlow.tap(pay.findViewById(R.id.tv_left));
		TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& Screens.text(Screens.root(ShadowDialog.getLatestDialog())).contains("支付失败"));
		assertTrue(UnifyPayPlugin.getInstance(pay).getLastRequest().payData.contains("128.00"));
		assertEquals("2001", booking.getString("payStatus"));

		UnifyPayPlugin.setTestResult("0000", "支付成功");
		AppFlow.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_pay));
		TestBackend.waitFor(pay::isFinishing);
		com.veldanix.jmb.ui.payment.PaymentSuccessActivity paid = AppFlow.follow(pay, com.veldanix.jmb.ui.payment.PaymentSuccessActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(paid)).contains("水痘疫苗"));
		// the total shows with its word
		assertTrue(Screens.text(AppFlow.root(paid)).contains("合计：\n¥128.00"));
		server.on("pay/reservationPayDetail", detail);
		assertEquals(2, server.calls("pay/payOrder").size());
		// the payment provider tells the backend that the order was paid
		server.appointment.orderPaid(booking.getString("bespeakId"));
		com.veldanix.jmb.ui.appointment.MineAppointMentDetailActivity order = AppFlow.openPush("{\"type\":\"1003\",\"subType\":\"1003_4\","
				+ "\"fchildno\":\"" + child + "\",\"ispay\":\"1\",\"reservation_code\":\"" + booking.getString("bespeakId") + "\"}",
				com.veldanix.jmb.ui.appointment.MineAppointMentDetailActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(order)).contains("取消预约并申请退款"));
		AppFlow.tap(Screens.withText(AppFlow.root(order), "取消预约并申请退款"));
		// the question is about the refund of the paid order
		assertTrue(Screens.text(Screens.root(ShadowDialog.getLatestDialog())).contains("已支付的费用将原路退回"));
		AppFlow.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_pay));
		TestBackend.waitFor(() -> AppointmentBackend.STATUS_CANCELLED.equals(booking.optString("reservationStatus")));
		assertEquals("2004", booking.getString("payStatus"));
		// the answer reaches the screen, which goes back to the main page
		TestBackend.waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
	}

	public static void pickMorning(FillInAppointmentInfoActivity fill) {
		pickSlot(fill, R.id.ll_am_view);
	}

	/**
	 * On the fill page, 选择时间 opens the time page; its first open day's slot (ll_am_view or ll_pm_view) is picked and
	 * handed back, and the fill page has loaded its vaccines again for that time.
	 */
	public static void pickSlot(FillInAppointmentInfoActivity fill, int slot) {
		TestBackend.waitFor(() -> fill.findViewById(R.id.ib_appointment_time) != null);
		AppFlow.tap(fill.findViewById(R.id.ib_appointment_time));
		AppFlow.idle();
		Intent toTime = shadowOf(fill).peekNextStartedActivity();
		AppointTimeActivity time = AppFlow.follow(fill, AppointTimeActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(time)).contains("08:00"));
		AppFlow.tap(time.findViewById(slot));
		AppFlow.tap(time.findViewById(R.id.af_btn_submit));
		shadowOf(fill).receiveResult(toTime, Activity.RESULT_OK, shadowOf(time).getResultIntent());
		TestBackend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Draws one stroke on the hand-signing pad. */
	public static void drawSignature(HandWriteActivity sign) {
		View pad = sign.findViewById(R.id.signature_view);
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
			pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 20 + action * 30, 40 + action * 10, 0));
		}
	}

	/**
	 * 改期 from a pushed booking's page: picks the morning or the afternoon (as the slot "date    begin-end" says) of
	 * the day that the time page offers, finds the slot on the check page, submits it and opens the changed order; a first
	 * submit, when the day's places at the station are gone meanwhile, is refused and the page stays.
	 */
	private static com.veldanix.jmb.ui.appointment.MineAppointMentDetailActivity changeTime(AppointMentActivity book, String station, String slot) throws Exception {
		boolean morning = slot.endsWith("08:00-11:30");
		AppFlow.tap(book.findViewById(R.id.img_gq));
		CheckAppointMentActivity check = AppFlow.follow(book, CheckAppointMentActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(check)).contains("乙肝疫苗"));
		View row = ((android.view.ViewGroup) check.findViewById(R.id.ll_vaccine_container_view)).getChildAt(0);
		AppFlow.tap(check.findViewById(R.id.tv_edit_time));
		Intent toTime = shadowOf(check).peekNextStartedActivity();
		AppointTimeActivity time = AppFlow.follow(check, AppointTimeActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(time)).contains(morning ? "08:00" : "14:00"));
		AppFlow.tap(time.findViewById(morning ? R.id.ll_am_view : R.id.ll_pm_view));
		AppFlow.tap(time.findViewById(R.id.af_btn_submit));
		shadowOf(check).receiveResult(toTime, Activity.RESULT_OK, shadowOf(time).getResultIntent());
		assertTrue(Screens.text(AppFlow.root(check)).contains(slot));
		// the vaccines are listed again for that day
		TestBackend.waitFor(() -> row.getParent() == null);
		BackendServer server = TestBackend.get();
		int tries = server.calls("childbespeak/modifyAppointment").size();
		server.appointment.openDay(station, slot.substring(0, 10), 0, 0);
		AppFlow.tap(check.findViewById(R.id.tv_right));
		TestBackend.waitFor(() -> server.calls("childbespeak/modifyAppointment").size() > tries && !check.isLoadingShowing());
		assertEquals(null, shadowOf(check).peekNextStartedActivity());
		server.appointment.openDay(station, slot.substring(0, 10), 5, 5);
		AppFlow.tap(check.findViewById(R.id.tv_right));
		TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree_tixing) != null);
		AppFlow.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree_tixing));
		return AppFlow.follow(check, com.veldanix.jmb.ui.appointment.MineAppointMentDetailActivity.class);
	}

	/** Clicks the item of an adapter view (the button grid) that shows the given text. */
	private static void clickItem(View root, String text) {
		View item = Screens.withText(root, text);
		while (!(item.getParent() instanceof android.widget.AdapterView)) {
			item = (View) item.getParent();
		}
		android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) item.getParent();
		int position = list.getPositionForView(item);
		AppFlow.usable(item);
		list.performItemClick(item, position, list.getItemIdAtPosition(position));
		AppFlow.idle();
	}

	/** The root views of all windows shown, popups included. */
	@SuppressWarnings("unchecked")
	private static java.util.List<View> windows() {
		Object global = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(
				AppointmentJobsTest.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
		return new java.util.ArrayList<>((java.util.List<View>) ReflectionHelpers.getField(global, "mViews"));
	}

	/** The text of the windows that BasePopup shows over the activity. */
	public static String popupText() {
		StringBuilder out = new StringBuilder();
		for (View root : windows()) {
			out.append(Screens.text(root));
		}
		return out.toString();
	}

	public static void clickPopup(String text) {
		AppFlow.tap(AppFlow.clickable(Screens.withText(popupWith(text), text)));
		AppFlow.idle();
	}

	/** The window (a popup) that shows the text. */
	public static View popupWith(String text) {
		for (View root : windows()) {
			if (Screens.text(root).contains(text)) {
				return root;
			}
		}
		throw new AssertionError("no popup shows " + text);
	}
}
