/*
 * Runs the adult vaccine journeys end to end under Robolectric. Each test seeds BackendServer with
 * an account, bound people, registrations or orders, and logs in through the real start and login
 * screens. It then moves from screen to screen with AppFlow.follow and checks what is shown and
 * what the server recorded. @Before empties the app's tables before every test, but the server and
 * its call log are shared, so each test uses its own phone number and person code. Tests set the
 * jmb.location property before submitting.
 */
package com.veldanix.jmb.ui.adult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldanix.jmb.AppFlow;
import com.veldanix.jmb.R;
import com.veldanix.jmb.Screens;
import com.veldanix.jmb.TestBackend;
import com.veldanix.jmb.ui.adult.ui.AdultAppointTimeActivity;
import com.veldanix.jmb.ui.adult.ui.AdultCheckOrderActivity;
import com.veldanix.jmb.ui.adult.ui.AdultQmdjDetailActivity;
import com.veldanix.jmb.ui.adult.ui.AdultYdDetailActivity;
import com.veldanix.jmb.ui.adult.ui.AdultYdListActivity;
import com.veldanix.jmb.ui.appointment.AppointmentJobsTest;
import com.veldanix.jmb.ui.appointment.specific.AppointmentSuccessActivity;
import com.veldanix.jmb.ui.appointment.specific.CheckAppointmentInfoActivity;
import com.veldanix.jmb.ui.appointment.specific.FillInAppointmentInfoActivity;
import com.veldanix.jmb.ui.inoculationpoint.InoculationPointDetialActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.mine.vaccineorder.reservation.MineAppointMentDetailActivity;
import com.veldanix.jmb.ui.mine.vaccineorder.registration.AdultQmdjdListActivity;
import com.veldanix.jmb.ui.splash.StartJobsTest;
import com.veldanix.jmb.ui.user.UserJobsTest;
import com.veldanix.standin.BackendServer;
import com.veldanix.standin.UserBackend;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The adult part's jobs: full-course registrations (list, detail, cancel), booking an adult dose, a pushed booking's detail and cancel. */
@RunWith(RobolectricTestRunner.class)
public class AdultJobsTest {

	@BeforeClass
	public static void backend() {
		// Starts the server and publishes its address before any test of the class builds a
		// screen.
		TestBackend.get();
	}

	@Before
	public void firstInstall() {
		// Runs before each test, so rows one test left in the app's tables never show in the next.
		AppFlow.freshApp();
	}

	/** Makes an account with one bound adult in 南京市 and logs in through the real screens. */
	private static MainPageUIActivity loggedInWithAdult(String phone, String personCode) throws Exception {
		BackendServer server = TestBackend.get();
		MainPageUIActivity main = StartJobsTest.toMainPage("南京市");
		// An existing account for the phone is reused, so no duplicate account is added for the
		// same number.
		UserBackend.Account account = server.user.findByMobile(phone);
		if (account == null) {
			account = server.user.addAccount(phone, "abc12345");
		}
		// The adult is bound under the given person code, which the later requests carry as
		// personCode or child_code.
		server.home.addBinder(account.userId, "3201", personCode, "王成人", "1985-03-02", "2001", "320102001");
		// The adult is bound before login, so whatever the login loads already includes the adult.
		UserJobsTest.login(main, phone, "abc12345");
		return main;
	}

	/** 我的 → 成人全面登记单: the registration's detail with its place in the queue, then its cancel. */
	@Test
	public void registrationListDetailAndCancel() throws Exception {
		BackendServer server = TestBackend.get();
		UserBackend.Account account = server.user.addAccount("13900001101", "abc12345");
		// Two children and a vaccine registration for the first child exist before login, so the
		// list must pick the adult's rows by person.
		server.home.addBinder(account.userId, "3201", "320102001960", "王一一", "2022-01-01", "1001", "320102001");
		server.home.addBinder(account.userId, "3201", "320102001961", "王二二", "2023-01-01", "1001", "320102001");
		server.adult.addRegistration("320102001960", "王一一", "320102202201011234", "320102001", "1601", "水痘疫苗", "3");
		MainPageUIActivity main = loggedInWithAdult("13900001101", "A0001101");
		// Added after login, so the registration can only reach the screen through the list's own
		// request.
		JSONObject registration = server.adult.addRegistration("A0001101", "王成人", "320102198503021234",
				"320102001", "1301", "13价肺炎球菌多糖结合疫苗", "5");

		// the login screens close and the main page, in front again, keeps the children in the phone's store
		AppFlow.backToFront(main);
		AppFlow.tap(main.findViewById(R.id.tv_main_tab_mine));
		AppFlow.idle();
		AppFlow.tap(main.findViewById(R.id.tv_adult_qmdjd));
		AppFlow.idle();
		// the third person, tapped before the children's reload answers, keeps her registrations after it
		AdultQmdjdListActivity list = AppointmentJobsTest.tapBeforeTheChildrensReload(
				() -> AppFlow.follow(main, AdultQmdjdListActivity.class), "王成人", "王一一", "王二二", "王成人");
		// Rows come from a background request, so the wait is on the shown text.
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(list)).contains("13价肺炎球菌多糖结合疫苗"));
		RecyclerView rows = list.findViewById(R.id.record_listView);
		assertFalse(Screens.text(rows).contains("水痘疫苗"));
		// The last call to the list endpoint is read, not the first, since earlier calls in the
		// shared log may ask for other people.
		List<BackendServer.Call> asked = server.calls("bespeak/registerBactList");
		assertEquals("A0001101", asked.get(asked.size() - 1).params.get("personCode"));
		// The first row on screen is the adult's only registration.
		AppFlow.tap(rows.getChildAt(0));
		AppFlow.idle();

		AdultQmdjDetailActivity detail = AppFlow.follow(list, AdultQmdjDetailActivity.class);
		TestBackend.waitFor(() -> !textOf(detail, R.id.tv_appointment_jzmzname).isEmpty());
		assertEquals("玄武区孝陵卫社区卫生服务中心", textOf(detail, R.id.tv_appointment_jzmzname));
		// The queue figure 5 given when the registration was added.
		assertEquals("5", textOf(detail, R.id.tv_qmdj_dd_num));
		assertTrue(Screens.text(AppFlow.root(detail)).contains("320102198503021234"));

		View cancel = detail.findViewById(R.id.btn_qmdj_cancel_pm);
		assertTrue(cancel.isShown());
		AppFlow.tap(cancel);
		AppFlow.idle();
		// The whole dialog is compared: the message, then both buttons, each ending in a newline
		// as Screens.text joins them.
		assertEquals("若取消缺苗登记，将需要重新排队等待，您确认取消登记吗？\n取消\n确定\n", Screens.text(Screens.root(ShadowDialog.getLatestDialog())));
		AppFlow.tap(Screens.withText(Screens.root(ShadowDialog.getLatestDialog()), "确定"));
		// The detail finishing is the sign that the cancel request has answered.
		TestBackend.waitFor(detail::isFinishing);

		// The server keeps the very JSONObject the test holds, so its flag changes in place; 3 is
		// what a cancel leaves.
		assertEquals("3", registration.getString("flag"));
		// The call log is shared by the class's tests, so this count of one also covers every test
		// that ran before.
		assertEquals(1, server.calls("adult/queryRegisterId").size());
	}

	/**
	 * A registration whose vaccine is in stock: 去预订 on its detail, a slot of the station's schedule,
	 * the order check with the price, the voice code, the order made.
	 */
	@Test
	public void bookAStockedRegistration() throws Exception {
		BackendServer server = TestBackend.get();
		MainPageUIActivity main = loggedInWithAdult("13900001102", "A0001102");
		JSONObject registration = server.adult.addRegistration("A0001102", "李成人", "320102198001011234",
				"320102001", "1601", "水痘疫苗", "");
		// An empty queue figure and flag 1 on the returned object let the detail offer 去预订, as the
		// wait below shows.
		registration.put("flag", "1");

		AdultQmdjdListActivity list = registrations(main);
		AppFlow.tap(((RecyclerView) list.findViewById(R.id.record_listView)).getChildAt(0));
		AppFlow.idle();
		AdultQmdjDetailActivity detail = AppFlow.follow(list, AdultQmdjDetailActivity.class);
		// The button shows only after the detail's request answers, so its visibility is awaited.
		TestBackend.waitFor(() -> detail.findViewById(R.id.btn_goto_yd).isShown());
		AppFlow.tap(detail.findViewById(R.id.btn_goto_yd));
		AppFlow.idle();

		AdultAppointTimeActivity time = AppFlow.follow(detail, AdultAppointTimeActivity.class);
		TestBackend.waitFor(() -> time.findViewById(R.id.ll_am_view).isShown());
		assertTrue(Screens.text(AppFlow.root(time)).contains("上午(08:00-11:30)"));
		AppFlow.tap(time.findViewById(R.id.ll_am_view));
		// The morning slot is picked and then next is tapped; the check screen's intent must carry
		// its start 08:00 as beginTime.
		AppFlow.tap(time.findViewById(R.id.img_btn_next));
		AppFlow.idle();

		AdultCheckOrderActivity check = AppFlow.follow(time, AdultCheckOrderActivity.class);
		assertEquals("08:00", check.getIntent().getStringExtra("beginTime"));
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(check)).contains("¥128.00/剂次"));
		// The first recorded vaccineDate call, which carries the registration's station and the
		// adult's person code as child_code.
		BackendServer.Call priced = server.calls("adult/vaccineDate").get(0);
		assertEquals("320102001", priced.params.get("station_code"));
		assertEquals("A0001102", priced.params.get("child_code"));

		// with no fix the submit tries again a few times, then closes its loading dialog and says so; 重试 reloads
		System.setProperty("jmb.location", "none");
		View submit = check.findViewById(R.id.btn_adult_submit_appointment);
		AppFlow.tap(submit);
		// The failure message shows in the page's loading view, and no dialog may still show a
		// loading text, so the retries closed theirs.
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(check)).contains("定位失败,请重试"));
		assertFalse(shownText(), shownText().contains("正在获取数据"));
		// Tapping the loading view is the retry; the wait ends when the view is hidden again after
		// the reload.
		AppFlow.tap(check.findViewById(R.id.loading_view));
		TestBackend.waitFor(() -> !check.findViewById(R.id.loading_view).isShown());

		// Coordinates give the second submit a fix; the button must still be enabled after the
		// failed attempt.
		System.setProperty("jmb.location", "32.0370,118.8630");
		assertTrue(submit.isEnabled());
		AppFlow.tap(submit);
		// The voice-code dialog is recognised by its ed_ver_code field, since the latest dialog
		// may be another one at first.
		TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.ed_ver_code) != null);
		android.app.Dialog voice = ShadowDialog.getLatestDialog();
		AppFlow.usable(voice.findViewById(R.id.rl_play_view));
		((android.widget.EditText) AppFlow.usable(voice.findViewById(R.id.ed_ver_code))).setText(server.adult.voiceCodes.get("A0001102"));
		AppFlow.tap(voice.findViewById(R.id.tv_confirm));
		TestBackend.waitFor(() -> shownText().contains("已成功预订接种疫苗"));
		JSONObject order = server.adult.orders.get(0);
		assertEquals("08:00", order.getString("reservationBeginTime"));
		assertEquals("李成人", order.getString("adultName"));
		// Flag 2 on the same registration object is what the order leaves.
		assertEquals("2", registration.getString("flag"));

		AppFlow.tap(Screens.withText(Screens.root(ShadowDialog.getLatestDialog()), "我知道了"));
		AppFlow.idle();
		// Closing the success dialog with 我知道了 opens the order list from the check screen, and the
		// new order must show there.
		AdultYdListActivity orders = AppFlow.follow(check, AdultYdListActivity.class);
		String shown = Screens.text(AppFlow.root(orders));
		assertTrue(shown, shown.contains("水痘疫苗"));
		assertTrue(shown, shown.contains("李成人") && shown.contains("预订成功"));
	}

	/**
	 * A paid registration in stock booked from its list (登记预约) at 秦淮, a station that registers 13价: it is
	 * booked, not registered again: the slot, the check and the order's detail at its price, not at an earlier
	 * cancelled registration's price for the vaccine.
	 */
	@Test
	public void bookAPaidRegistrationFromItsList() throws Exception {
		BackendServer server = TestBackend.get();
		MainPageUIActivity main = loggedInWithAdult("13900001104", "A0001104");
		// Both registrations are for the same 13价 vaccine at the same station. The first has flag
		// 3 and a vaccinePrice of 98.00; the second has flag 1 and payStatus 2003. Every price
		// checked later is 128.00, never 98.00.
		server.adult.addRegistration("A0001104", "王成人", "320102198503021234", "320104001", "1301", "13价肺炎球菌多糖结合疫苗", "")
				.put("flag", "3").put("vaccinePrice", "98.00");
		server.adult.addRegistration("A0001104", "王成人", "320102198503021234", "320104001", "1301", "13价肺炎球菌多糖结合疫苗", "")
				.put("flag", "1").put("payStatus", "2003");
		// Opens a day at the station, so the booking form has slots to pick.
		server.appointment.openDay("320104001", "2026-12-31", 5, 5);

		AdultQmdjdListActivity list = registrations(main);
		// the registration in stock is the second row, below the cancelled one
		((RecyclerView) list.findViewById(R.id.record_listView)).scrollToPosition(1);
		AppFlow.idle();
		// 登记预约 is found by its text on the whole list screen, so the scroll above must first bring
		// the in-stock row into view.
		AppFlow.tap(Screens.withText(AppFlow.root(list), "登记预约"));
		// The next screen starts after a background answer, so its intent is only peeked here and
		// follow then takes it.
		TestBackend.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);

		FillInAppointmentInfoActivity fill = AppFlow.follow(list, FillInAppointmentInfoActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(fill)).contains("13价肺炎球菌多糖结合疫苗"));
		assertTrue(Screens.text(AppFlow.root(fill)).contains("填写预约信息"));
		AppointmentJobsTest.pickMorning(fill);
		AppFlow.tap(fill.findViewById(R.id.text_next));
		AppFlow.idle();
		CheckAppointmentInfoActivity check = AppFlow.follow(fill, CheckAppointmentInfoActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(check)).contains("¥128.00"));
		System.setProperty("jmb.location", "32.0370,118.8630");
		// The fix and the location permissions are both in place before the confirm tap.
		shadowOf(check.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		AppFlow.tap(check.findViewById(R.id.text_confirm));
		// idleFor(1) runs the posts delayed by up to a second before the next screen is awaited.
		AppFlow.idleFor(1);
		TestBackend.waitFor(() -> shadowOf(check).peekNextStartedActivity() != null);
		AppointmentSuccessActivity success = AppFlow.follow(check, AppointmentSuccessActivity.class);
		AppFlow.tap(success.findViewById(R.id.text_has_know));
		MineAppointMentDetailActivity detail = AppFlow.follow(success, MineAppointMentDetailActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(detail)).contains("13价肺炎球菌多糖结合疫苗"));
		// The total is scrolled into view and checked as uncovered before its text is read.
		AppFlow.usable(detail.findViewById(R.id.tv_all_price));
		assertEquals("¥128.00", textOf(detail, R.id.tv_all_price));
		// The vaccine block shows 小计 with its amount on the next line, as Screens.text joins them.
		assertTrue(Screens.text(detail.findViewById(R.id.ll_vaccine_container_view)).contains("小计\n¥128.00"));

		// 改期 from the detail, where the clinic registers 13价: the booking form at the price of the paid registration
		// that the booking holds, and the same booking moved to the afternoon, still at that price
		JSONObject booking = server.appointment.bookings.get(server.appointment.bookings.size() - 1);
		AppFlow.tap(detail.findViewById(R.id.img_gq));
		TestBackend.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		FillInAppointmentInfoActivity move = AppFlow.follow(detail, FillInAppointmentInfoActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(move)).contains("¥128.00"));
		assertTrue(Screens.text(AppFlow.root(move)).contains("填写预约信息"));
		AppointmentJobsTest.pickSlot(move, R.id.ll_pm_view);
		AppFlow.tap(move.findViewById(R.id.text_next));
		AppFlow.idleFor(1);
		TestBackend.waitFor(() -> shadowOf(move).peekNextStartedActivity() != null);
		AppFlow.follow(move, AppointmentSuccessActivity.class);
		// org.json's JSONObject does not override equals, so this checks that the last booking is
		// still the same object.
		assertEquals(booking, server.appointment.bookings.get(server.appointment.bookings.size() - 1));
		// The booking's date, its afternoon start time and its price are joined into one string,
		// so one failure shows all three.
		assertEquals("2026-12-31 14:00 128.00", booking.getString("reservationDate") + " "
				+ booking.getString("reservationBeginTime") + " " + booking.getString("allPrice"));

		// back on the list the registration is booked: neither 登记预约, nor the row's box (查看) that showed it,
		// nor its detail's 去预订 books it twice; the box opens the detail, as the row does
		RecyclerView rows = list.findViewById(R.id.record_listView);
		// Resuming the list makes it load again. The scroll is repeated inside the wait because
		// the rows are rebound when the data arrives.
		AppFlow.backToFront(list);
		TestBackend.waitFor(() -> {
			rows.scrollToPosition(1);
			return Screens.text(rows).contains("已预订");
		});
		assertFalse(Screens.text(rows).contains("登记预约"));
		// The last child on screen is the scrolled-to booked row; its 查看 box must open the detail
		// as the row does.
		AppFlow.tap(rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.order_info_item_look));
		TestBackend.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		AdultQmdjDetailActivity booked = AppFlow.follow(list, AdultQmdjDetailActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(booked)).contains("已预订"));
		// 去预订 must stay hidden on a registration that is already booked.
		assertFalse(booked.findViewById(R.id.btn_goto_yd).isShown());
	}

	/**
	 * A tapped push about an adult booking: its detail (person, clinic, time, vaccine), the clinic's page
	 * behind 门诊详情, then 取消预订 confirmed: the booking is cancelled and the screen closes.
	 */
	@Test
	public void pushedBookingDetailAndCancel() throws Exception {
		BackendServer server = TestBackend.get();
		// Only the login matters here; the push opens its screen from the application.
		loggedInWithAdult("13900001103", "A0001103");
		JSONObject order = server.adult.addOrder("A0001103", "320102001", "1601", "2026-12-21", "08:00", "11:30");

		// The extra's JSON carries type, subType and the order's reservation_code, and the app
		// must open the adult order detail for it.
		AdultYdDetailActivity detail = AppFlow.openPush("{\"type\":\"1009\",\"subType\":\"1009_1\",\"reservation_code\":\""
				+ order.getString("reservationCode") + "\"}", AdultYdDetailActivity.class);
		TestBackend.waitFor(() -> !textOf(detail, R.id.tv_appointment_jzmzname).isEmpty());
		assertEquals("王成人", textOf(detail, R.id.tv_appointment_adultname));
		assertEquals("玄武区孝陵卫社区卫生服务中心", textOf(detail, R.id.tv_appointment_jzmzname));
		// The date and the start-end range are shown with two spaces between them, and the start
		// and end are joined by a dash.
		assertEquals("2026-12-21  08:00-11:30", textOf(detail, R.id.tv_appointment_order_time));
		assertEquals("待确认", textOf(detail, R.id.tv_yd_status));
		assertTrue(Screens.text(detail.findViewById(R.id.ll_vaccine_container_view)).contains("水痘疫苗"));

		// The clinic page opens over the detail, which stays underneath, so the cancel below still
		// taps the detail's button.
		AppFlow.tap(detail.findViewById(R.id.tv_yd_department_details));
		InoculationPointDetialActivity station = AppFlow.follow(detail, InoculationPointDetialActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(station)).contains("南京市玄武区孝陵卫街道卫岗1号"));

		// On this screen the cancel button has the id btn_adult_submit_appointment.
		AppFlow.tap(detail.findViewById(R.id.btn_adult_submit_appointment));
		AppFlow.idle();
		assertEquals("确定要取消订单吗？\n取消\n确定\n", Screens.text(Screens.root(ShadowDialog.getLatestDialog())));
		AppFlow.tap(Screens.withText(Screens.root(ShadowDialog.getLatestDialog()), "确定"));
		TestBackend.waitFor(detail::isFinishing);
		// Status 0 on the same order object is what the cancel leaves.
		assertEquals("0", order.getString("status"));
		// The detail asked for the order by the code that came in the push.
		assertEquals(order.getString("reservationCode"),
				server.calls("adult/reservationDetail").get(0).params.get("reservation_code"));
	}

	/** The text of the dialogs showing now. */
	/** 我的 → 成人全面登记单: the account's registrations, listed. */
	private static AdultQmdjdListActivity registrations(MainPageUIActivity main) {
		AppFlow.tap(main.findViewById(R.id.tv_main_tab_mine));
		AppFlow.idle();
		AppFlow.tap(main.findViewById(R.id.tv_adult_qmdjd));
		AppFlow.idle();
		AdultQmdjdListActivity list = AppFlow.follow(main, AdultQmdjdListActivity.class);
		// Waits until the adapter has items and the RecyclerView has laid out at least one child,
		// so callers can take getChildAt(0) as a row.
		TestBackend.waitFor(() -> {
			RecyclerView rows = list.findViewById(R.id.record_listView);
			return rows != null && rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0
					&& rows.getChildCount() > 0;
		});
		return list;
	}

	private static String shownText() {
		StringBuilder text = new StringBuilder();
		// Robolectric keeps every dialog ever shown, so only those still showing are read, and a
		// dismissed loading dialog's text does not count.
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				text.append(Screens.text(Screens.root(dialog)));
			}
		}
		return text.toString();
	}

	private static String textOf(android.app.Activity activity, int id) {
		// The view with that id must be a TextView on the activity, or the cast fails.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
