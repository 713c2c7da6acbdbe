/*
 * Robolectric UI tests that walk the app through non-programme vaccine jobs against an in-process
 * test backend: applications, bookings and their payment, registrations at clinics that queue,
 * arrival notices, and orders and bookings opened from pushes. Each test seeds the backend
 * returned by TestBackend.get(), drives screens with AppFlow taps, follow and waits, and then
 * checks both the screen text and the backend's recorded calls or its stored JSON objects. The
 * helpers build on each other: the login overload of nonProgrammeVaccines hands over to the
 * main-page overload, pneumoniaStations builds on both, action finds a station row's button, and
 * pay completes a pay page. The teardown resets the pay plugin's test answer and the location
 * property that the login helper sets.
 */
package com.veldanix.jmb.ui.appointment.specific;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.AppFlow;
import com.veldanix.jmb.R;
import com.veldanix.jmb.ui.appointment.AppointmentJobsTest;
import com.veldanix.jmb.Screens;
import com.veldanix.jmb.TestBackend;
import com.veldanix.jmb.ui.appointment.AppointmentNewActivity;
import com.veldanix.jmb.ui.appointment.CheckPayActivity;
import com.veldanix.jmb.ui.adult.ui.AdultQmdjDetailActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.main.elm.activity.ElmAppointMentDetailActivity;
import com.veldanix.jmb.ui.main.elm.activity.ElmOrderActivity;
import com.veldanix.jmb.ui.main.elm.activity.ElmOrderDetailActivity;
import com.veldanix.jmb.ui.main.elm.activity.NewElmTgActivity;
import com.veldanix.jmb.ui.main.inoculation.RecordsJobsTest;
import com.veldanix.jmb.ui.mine.vaccineorder.apply.ApplyForVaccineDetailActivity;
import com.veldanix.jmb.ui.mine.vaccineorder.apply.ApplyForVaccineListActivity;
import com.veldanix.jmb.ui.mine.vaccineorder.reservation.JzyydActivity;
import com.veldanix.jmb.ui.mine.vaccineorder.reservation.MineAppointMentDetailActivity;
import com.veldanix.jmb.ui.splash.StartJobsTest;
import com.veldanix.jmb.ui.user.UserAccountLoginActivity;
import com.veldanix.jmb.ui.user.UserLoginActivity;
import com.veldanix.standin.BackendServer;
import com.veldanix.standin.SpecificBackend;
import com.veldanix.standin.UserBackend;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The specific part's jobs: non-programme vaccines, their applications, orders and payments. */
@RunWith(RobolectricTestRunner.class)
public class SpecificJobsTest {

	/**
	 * Station code given to every seeded child as home station, used for bookings, and compared
	 * with the stationCode the backend records.
	 */
	private static final String STATION = "320102001";

	/**
	 * Fetches the backend once before any test runs; each test then fetches it again with the same
	 * call to seed its own data.
	 */
	@BeforeClass
	public static void backend() {
		TestBackend.get();
	}

	@Before
	public void firstInstall() {
		// Runs before every test, so each test starts from the app's fresh state and does its own
		// login.
		AppFlow.freshApp();
	}

	@After
	public void payAnswersUnpaidAgain() {
		// Sets the pay plugin's test answer back to null; the tests read a null answer as unpaid,
		// so a success code set in one test does not carry into the next.
		UnifyPayPlugin.setTestResult(null, null);
		// Clears the location that nonProgrammeVaccines sets, so a later test does not inherit it.
		System.clearProperty("jmb.location");
	}

	@Test
	public void applicationsListShowsOneAndCancelsIt() throws Exception {
		BackendServer server = TestBackend.get();
		// One account with three bound children; the binding order matters because the children's
		// list is expected in that order further on.
		UserBackend.Account account = server.user.addAccount("13900009401", "sq123456");
		server.home.addBinder(account.userId, "3201", "320102001940", "李小红", "2023-08-01", "1001", STATION);
		server.home.addBinder(account.userId, "3201", "320102001941", "李小明", "2023-09-01", "1001", STATION);
		server.home.addBinder(account.userId, "3201", "320102001942", "李小兰", "2023-10-01", "1001", STATION);
		// The first child's application is the one that must not show, which proves the list is
		// filtered by the chosen child.
		server.specific.addApplication("320102001940", "李小红", STATION, "1601", "水痘减毒活疫苗", "1", "13900009401");
		// The third child's application is kept so its flag can be read after the cancel, and its
		// stationName gives the row text to tap.
		JSONObject application = server.specific.addApplication("320102001942", "李小兰", STATION, "1301",
				"13价肺炎球菌多糖结合疫苗", "1", "13900009401");
		String station = application.getString("stationName");

		MainPageUIActivity main = StartJobsTest.toMainPage("南京市");
		// 疫苗申请 shows only to a logged-in user: the user logs in from the mine tab's name line first
		AppointmentJobsTest.openFromMine(main, R.id.user_name, "13900009401", "sq123456");
		// Opens the applications list from its entry on the mine tab.
		AppFlow.tap(main.findViewById(R.id.tv_ymsq_list_view));
		// the third child, tapped before the children's reload answers, keeps her applications after it
		ApplyForVaccineListActivity list = AppointmentJobsTest.tapBeforeTheChildrensReload(
				() -> AppFlow.follow(main, ApplyForVaccineListActivity.class), "李小兰", "李小红", "李小明", "李小兰");
		// Waits until the third child's own application row has loaded.
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(list)).contains("13价肺炎球菌多糖结合疫苗"));
		String rows = Screens.text(AppFlow.root(list));
		assertTrue(rows, rows.contains("待确认"));
		assertTrue(rows, rows.contains(station));
		assertFalse(rows, rows.contains("水痘减毒活疫苗"));
		// The last list request must carry the third child's code, which shows the children's
		// reload did not switch the choice back.
		List<BackendServer.Call> asked = server.calls("bespeak/erBactYyList");
		assertEquals("320102001942", asked.get(asked.size() - 1).params.get("personCode"));

		// Taps the row through its station name, since the row has no text of its own to match.
		AppFlow.tap(AppFlow.clickable(Screens.withText(AppFlow.root(list), station)));
		AppFlow.idle();
		ApplyForVaccineDetailActivity detail = AppFlow.follow(list, ApplyForVaccineDetailActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(detail)).contains("申请已提交，等待接种门诊确认"));

		// The detail's button opens a confirm dialog, and that dialog's tv_relogin view confirms
		// the cancel.
		AppFlow.tap(detail.findViewById(R.id.order_info_brn));
		AppFlow.idle();
		AppFlow.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_relogin));
		// The detail finishes only after the cancel succeeds; the backend must then hold the
		// cancelled flag and exactly one cancel call.
		TestBackend.waitFor(detail::isFinishing);
		assertEquals(SpecificBackend.FLAG_CANCELLED, application.getString("flag"));
		assertEquals(1, server.calls("bespeak/cancelErBactYy").size());
	}

	/** Clicks the item of an adapter view (the home tab's button grid) that shows the given text. */
	private static void clickItem(View root, String text) {
		// Climbs from the matching text up to the direct child of the AdapterView, because
		// performItemClick needs that item view and its position in the grid.
		View item = Screens.withText(root, text);
		while (!(item.getParent() instanceof android.widget.AdapterView)) {
			item = (View) item.getParent();
		}
		android.widget.AdapterView<?> grid = (android.widget.AdapterView<?>) item.getParent();
		// getPositionForView works only for a direct child of the grid, which is why the climb
		// stops just below the AdapterView.
		int position = grid.getPositionForView(item);
		AppFlow.usable(item);
		grid.performItemClick(item, position, grid.getItemIdAtPosition(position));
		AppFlow.idle();
	}

	@Test
	public void bookingANonProgrammeVaccineAtAChosenClinic() throws Exception {
		BackendServer server = TestBackend.get();
		// Opens bookable slots at the station on the day that the later notice text expects.
		server.appointment.openDay(STATION, "2026-12-31", 3, 3);
		// the child's registration of 水痘疫苗 is in stock here, at a price still to pay; the one in stock at 秦淮 is not booked here
		JSONObject elsewhere = server.adult.addRegistration("320102001942", "周小雨", "", "320104001", "1601", "水痘疫苗", "")
				.put("flag", "1").put("vaccinePrice", "300.00");
		// This is the registration the booking should take: its price of 236.50, not the 300.00 at
		// the other clinic, must reach the pay request.
		JSONObject registration = server.adult.addRegistration("320102001942", "周小雨", "", STATION, "1601", "水痘疫苗", "")
				.put("flag", "1").put("vaccinePrice", "236.50");
		// No programme dose is due: the booking page offers the non-programme vaccines; the first is open on its products
		FmyghVaccineListActivity list = nonProgrammeVaccines("13900009403", "320102001942", "周小雨");
		// the questionnaire: its page ends on the app's success link
		assertTrue(Screens.text(AppFlow.root(list)).contains("请先填写非免疫规划疫苗接种意向问卷"));
		AppFlow.tap(list.findViewById(R.id.btn_to_edit));
		// The intent is peeked before follow consumes it, because receiveResult on the list needs
		// the very intent that started the survey.
		android.content.Intent toSurvey = shadowOf(list).peekNextStartedActivity();
		FmyghWjdcActivity survey = AppFlow.follow(list, FmyghWjdcActivity.class);
		android.webkit.WebView page = survey.findViewById(R.id.web_view);
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("survey?personCode=320102001942"));
		// Simulates the survey page loading the app's success link; the web client's override
		// handles it by finishing the survey.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://com.veldanix.jmb/intent/success_survey");
		assertTrue(survey.isFinishing());
		// Robolectric does not hand activity results back on its own, so the survey's result code
		// is fed back to the list, which then hides its survey prompt.
		shadowOf(list).receiveResult(toSurvey, shadowOf(survey).getResultCode(), null);
		AppFlow.idle();
		assertEquals(View.GONE, list.findViewById(R.id.ll_survey_layout).getVisibility());
		// the second vaccine, further down, opens on its products from its 展开 label
		((androidx.recyclerview.widget.RecyclerView) list.findViewById(R.id.recycler_view)).scrollToPosition(1);
		AppFlow.idle();
		View second = AppFlow.clickable(Screens.withText(AppFlow.root(list), "展开"));
		AppFlow.tap(second);
		// The product search is limited to the tapped row's product layout so that a same-named
		// product under another row cannot be matched.
		AppFlow.tap(AppFlow.clickable(Screens.withText(((View) second.getParent()).findViewById(R.id.ll_product_layout), "水痘疫苗")));
		AppFlow.idle();
		VaccineDetailActivity detail = AppFlow.follow(list, VaccineDetailActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(detail)).contains("请阅读疫苗说明后预约"));
		// 预订 waits for the consent to be ticked
		assertFalse(detail.findViewById(R.id.tv_yd).isEnabled());
		AppFlow.tap(detail.findViewById(R.id.ll_check_agree));
		assertTrue(detail.findViewById(R.id.tv_yd).isEnabled());
		AppFlow.tap(detail.findViewById(R.id.tv_yd));
		SelectJzStationActivity stations = AppFlow.follow(detail, SelectJzStationActivity.class);
		AppFlow.idleFor(1);
		// Waits for the station list to load before searching in it.
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(stations)).contains("玄武区孝陵卫社区卫生服务中心"));
		// a search for no such clinic shows the empty tip; a maker picked under 厂家 lists only the clinic with its vaccine
		((EditText) stations.findViewById(R.id.edit_search_key)).setText("无此门诊");
		AppFlow.tap(stations.findViewById(R.id.text_search));
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(stations)).contains("附近暂无可预约的接种点"));
		((EditText) stations.findViewById(R.id.edit_search_key)).setText("");
		AppFlow.tap(stations.findViewById(R.id.ll_factory_layout));
		// 重置 clears any earlier maker choice, so exactly one maker is picked and the tab label
		// reads 厂家(1).
		AppointmentJobsTest.clickPopup("重置");
		AppointmentJobsTest.clickPopup("华东生物制品研究所");
		AppointmentJobsTest.clickPopup("确定");
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(stations)).contains("玄武区孝陵卫社区卫生服务中心"));
		assertTrue(Screens.text(AppFlow.root(stations)).contains("厂家(1)"));
		// The maker filter must leave a single station row in the adapter.
		assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) stations.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
		View row = Screens.withText(AppFlow.root(stations), "玄武区孝陵卫社区卫生服务中心");
		// Climbs from the station name to the row that holds its action button.
		while (row.findViewById(R.id.text_action) == null) {
			row = (View) row.getParent();
		}
		AppFlow.tap(row.findViewById(R.id.text_action));
		// The next page starts only after the backend answers, so the test waits for the started
		// intent before following it.
		TestBackend.waitFor(() -> shadowOf(stations).peekNextStartedActivity() != null);

		FillInAppointmentInfoActivity fill = AppFlow.follow(stations, FillInAppointmentInfoActivity.class);
		AppointmentJobsTest.pickMorning(fill);
		// 水痘疫苗 comes in two products here: 同类疫苗, on its card below the form, swaps in the second
		View sameKind = fill.findViewById(R.id.image_same_kind_vaccine);
		// The same-kind card sits below the form, so it is scrolled into view before the tap.
		sameKind.requestRectangleOnScreen(new android.graphics.Rect(0, 0, sameKind.getWidth(), sameKind.getHeight()), true);
		AppFlow.idle();
		AppFlow.tap(sameKind);
		TestBackend.waitFor(() -> AppointmentJobsTest.popupText().contains("华东生物制品研究所"));
		View product = Screens.withText(AppointmentJobsTest.popupWith("华东生物制品研究所"), "华东生物制品研究所");
		// Climbs from the maker's name to the product row that holds its choose button.
		while (product.findViewById(R.id.text_appointment_or_register) == null) {
			product = (View) product.getParent();
		}
		AppFlow.tap(product.findViewById(R.id.text_appointment_or_register));
		AppFlow.idle();
		AppFlow.tap(fill.findViewById(R.id.text_next));
		AppFlow.idle();
		CheckAppointmentInfoActivity check = AppFlow.follow(fill, CheckAppointmentInfoActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(check)).contains("水痘疫苗"));
		assertTrue(Screens.text(AppFlow.root(check)).contains("水痘减毒活疫苗（冻干）-华东生物制品研究所"));
		// ¥236.50 is paid online: 确认 asks for a pay method first, then the pay SDK leaves it unpaid
		AppFlow.tap(check.findViewById(R.id.text_confirm));
		assertTrue(AppointmentJobsTest.popupText().contains("请选择支付方式并阅读支付条款"));
		AppointmentJobsTest.clickPopup("我知道了");
		// Picks a pay method and ticks the pay terms; only then does 确认 go on to the pay SDK.
		AppFlow.tap(check.findViewById(R.id.cb_pay_wx));
		AppFlow.tap(check.findViewById(R.id.cb_btn));
		AppFlow.idleFor(1);
		AppFlow.tap(check.findViewById(R.id.text_confirm));
		AppFlow.idleFor(1);
		TestBackend.waitFor(() -> shadowOf(check).peekNextStartedActivity() != null);
		AppointmentSuccessActivity unpaid = AppFlow.follow(check, AppointmentSuccessActivity.class);
		assertTrue(Screens.text(AppFlow.root(unpaid)).contains("支付失败"));
		// The newest stored booking is the one just made; it is kept for the checks after payment
		// and for the push later on.
		JSONObject kept = server.appointment.bookings.get(server.appointment.bookings.size() - 1);
		// The pay request must carry this registration's price, which proves the booking priced
		// from the clinic that was chosen.
		assertTrue(UnifyPayPlugin.getInstance(unpaid).getLastRequest().payData.contains("236.50"));
		// left unpaid for the home page: 我的 → 我的预约 → the booking shows the minutes left to pay and its notice
		String notice = "预约成功，请于2026-12-31 08:00前往玄武区孝陵卫社区卫生服务中心接种";
		// The title's back button returns to the main page, from where the unpaid booking is
		// reached through the mine tab.
		AppFlow.tap(unpaid.findViewById(R.id.title_left_btn));
		MainPageUIActivity main = AppFlow.follow(unpaid, MainPageUIActivity.class);
		AppFlow.tap(main.findViewById(R.id.tv_main_tab_mine));
		AppFlow.idle();
		AppFlow.tap(main.findViewById(R.id.tv_mine_appointment_view));
		AppFlow.idle();
		JzyydActivity records = AppFlow.follow(main, JzyydActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(records)).contains("玄武区孝陵卫社区卫生服务中心"));
		AppFlow.tap(AppFlow.clickable(Screens.withText(AppFlow.root(records), "玄武区孝陵卫社区卫生服务中心")));
		AppFlow.idle();
		MineAppointMentDetailActivity toPay = AppFlow.follow(records, MineAppointMentDetailActivity.class);
		// Looks the pay button up inside the detail view, so that it is the detail's own
		// tv_right_btn.
		View payButton = toPay.findViewById(R.id.fl_detail_view).findViewById(R.id.tv_right_btn);
		TestBackend.waitFor(() -> "去支付".equals(Screens.text(payButton).trim()));
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(toPay)).contains("超时未支付订单将自动取消"));
		String shown = Screens.text(AppFlow.root(toPay));
		// The unpaid booking must show both the fifteen-minute timeout text and the same notice
		// that the success page shows.
		assertTrue(shown, shown.contains("剩15分钟，超时未支付订单将自动取消") && shown.contains(notice));
		// paid from 去支付: 预约成功 shows the booking's notice
		UnifyPayPlugin.setTestResult("0000", "支付成功");
		AppFlow.tap(payButton);
		AppFlow.idle();
		AppointmentSuccessActivity success = pay(AppFlow.follow(toPay, CheckPayActivity.class), "水痘疫苗", AppointmentSuccessActivity.class);
		shown = Screens.text(AppFlow.root(success));
		assertTrue(shown, shown.contains("支付成功") && shown.contains(notice));
		// the payment provider tells the backend; the booking's detail shows it paid
		server.appointment.orderPaid(kept.getString("bespeakId"));
		AppFlow.tap(success.findViewById(R.id.text_has_know));
		MineAppointMentDetailActivity paid = AppFlow.follow(success, MineAppointMentDetailActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(paid)).contains("缴费明细"));
		assertEquals("320102001942", kept.getString("personCode"));
		assertEquals(STATION, kept.getString("stationCode"));
		assertEquals("水痘疫苗", kept.getJSONArray("vaccineNameList").getString(0));
		// The booking's date and begin time, joined, must equal the time in the notice.
		assertEquals("2026-12-31 08:00", kept.getString("reservationDate") + " " + kept.getString("reservationBeginTime"));
		// the registration it booked is booked (flag 2), and paid with it
		assertEquals("2/2003", registration.getString("flag") + "/" + registration.getString("payStatus"));
		assertEquals("1/2000", elsewhere.getString("flag") + "/" + elsewhere.getString("payStatus"));

		// 取消预约并申请退款 (the booking's push): the registration is in stock again, unpaid
		com.veldanix.jmb.ui.appointment.MineAppointMentDetailActivity order = AppFlow.openPush("{\"type\":\"1003\",\"subType\":\"1003_4\","
				+ "\"fchildno\":\"320102001942\",\"ispay\":\"1\",\"reservation_code\":\"" + kept.getString("bespeakId") + "\"}",
				com.veldanix.jmb.ui.appointment.MineAppointMentDetailActivity.class);
		// The push opens the appointment package's detail class, which shares its simple name with
		// the mine one, and its actions appear only once the backend has answered.
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(order)).contains("取消预约并申请退款"));
		AppFlow.tap(Screens.withText(AppFlow.root(order), "取消预约并申请退款"));
		// tv_pay in the dialog confirms the cancel and refund; afterwards the registration must
		// return to the values it had before booking.
		AppFlow.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_pay));
		TestBackend.waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
		assertEquals("1/2000", registration.getString("flag") + "/" + registration.getString("payStatus"));
		// booked again at 玄武 from the main page: at its price, to pay, and left unpaid
		UnifyPayPlugin.setTestResult(null, null);
		// This overload reuses the logged-in session and starts from the main page that the cancel
		// returned to.
		FmyghVaccineListActivity vaccines = nonProgrammeVaccines(AppFlow.follow(order, MainPageUIActivity.class), "周小雨");
		((androidx.recyclerview.widget.RecyclerView) vaccines.findViewById(R.id.recycler_view)).scrollToPosition(1);
		AppFlow.idle();
		View chickenpox = AppFlow.clickable(Screens.withText(AppFlow.root(vaccines), "展开"));
		AppFlow.tap(chickenpox);
		AppFlow.tap(AppFlow.clickable(Screens.withText(((View) chickenpox.getParent()).findViewById(R.id.ll_product_layout), "水痘疫苗")));
		AppFlow.idle();
		VaccineDetailActivity about = AppFlow.follow(vaccines, VaccineDetailActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(about)).contains("请阅读疫苗说明后预约"));
		AppFlow.tap(about.findViewById(R.id.ll_check_agree));
		AppFlow.tap(about.findViewById(R.id.tv_yd));
		SelectJzStationActivity clinics = AppFlow.follow(about, SelectJzStationActivity.class);
		AppFlow.idleFor(1);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(clinics)).contains("玄武区孝陵卫社区卫生服务中心"));
		// action scrolls the list until the station's row is bound before returning its button.
		AppFlow.tap(action(clinics, "玄武区孝陵卫社区卫生服务中心"));
		TestBackend.waitFor(() -> shadowOf(clinics).peekNextStartedActivity() != null);
		FillInAppointmentInfoActivity again = AppFlow.follow(clinics, FillInAppointmentInfoActivity.class);
		AppointmentJobsTest.pickMorning(again);
		AppFlow.tap(again.findViewById(R.id.text_next));
		AppFlow.idle();
		CheckAppointmentInfoActivity checkAgain = AppFlow.follow(again, CheckAppointmentInfoActivity.class);
		// The check page must show the registration's price again, which proves the cancel freed
		// it for booking.
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(checkAgain)).contains("¥236.50"));
		AppFlow.tap(checkAgain.findViewById(R.id.cb_pay_wx));
		AppFlow.tap(checkAgain.findViewById(R.id.cb_btn));
		AppFlow.tap(checkAgain.findViewById(R.id.text_confirm));
		AppFlow.idleFor(1);
		TestBackend.waitFor(() -> shadowOf(checkAgain).peekNextStartedActivity() != null);
		AppointmentSuccessActivity unpaidAgain = AppFlow.follow(checkAgain, AppointmentSuccessActivity.class);
		assertTrue(Screens.text(AppFlow.root(unpaidAgain)).contains("支付失败"));
		// The new booking's allPrice and the registration's flag of 2 together show that the
		// registration was booked again.
		assertEquals("236.50/2", server.appointment.bookings.get(server.appointment.bookings.size() - 1).getString("allPrice") + "/"
				+ registration.getString("flag"));
		// 取消订单 of the unpaid booking: the registration is in stock again
		AppFlow.tap(unpaidAgain.findViewById(R.id.text_has_know));
		MineAppointMentDetailActivity cancel = AppFlow.follow(unpaidAgain, MineAppointMentDetailActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(cancel)).contains("去支付"));
		// tv_left_btn is the cancel-order button of the unpaid booking; tv_relogin in the dialog
		// confirms it, and a reason must be chosen next.
		AppFlow.tap(cancel.findViewById(R.id.tv_left_btn));
		AppFlow.idle();
		AppFlow.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_relogin));
		TestBackend.waitFor(() -> AppointmentJobsTest.popupText().contains("时间冲突"));
		AppointmentJobsTest.clickPopup("时间冲突");
		// the reasons' 确定 (the time page's window also shows one)
		AppFlow.tap(AppFlow.clickable(Screens.withText(AppointmentJobsTest.popupWith("时间冲突"), "确定")));
		// Uses optString while polling, so a missing key reads as empty and the wait keeps going
		// instead of throwing.
		TestBackend.waitFor(() -> "1/2000".equals(registration.optString("flag") + "/" + registration.optString("payStatus")));
	}

	/**
	 * Logged in with a child due no programme dose, opens the non-programme vaccines from the home tab's 接种预约, the
	 * first open on its products.
	 */
	private static FmyghVaccineListActivity nonProgrammeVaccines(String phone, String personCode, String name) throws Exception {
		// Seeds an account with a fixed password and one child bound at the test station, with the
		// phone and code the caller gives.
		BackendServer server = TestBackend.get();
		UserBackend.Account account = server.user.addAccount(phone, "fm123456");
		server.home.addBinder(account.userId, "3201", personCode, name, "2023-06-01", "1001", STATION);
		// Sets the location property that the teardown clears, and grants both location
		// permissions so no permission prompt blocks the station list.
		System.setProperty("jmb.location", "32.0370,118.8630");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		MainPageUIActivity main = StartJobsTest.toMainPage("南京市");
		com.veldanix.jmb.utils.SharedPrefsDbUtil.getInstance().markFirstPrivacy();
		// Logs in through the mine tab's appointment entry; following the records page consumes
		// that start, so the next intent peeked on main is the booking page.
		AppointmentJobsTest.openFromMine(main, R.id.tv_mine_appointment_view, phone, "fm123456");
		AppFlow.follow(main, JzyydActivity.class);
		return nonProgrammeVaccines(main, name);
	}

	/** From the main page, the non-programme vaccines of the home tab's 接种预约, the first open on its products. */
	private static FmyghVaccineListActivity nonProgrammeVaccines(MainPageUIActivity main, String name) {
		// Switches to the home tab and waits for both the child's name and the 接种预约 button, since
		// the grid fills only after the child loads.
		AppFlow.tap(main.findViewById(R.id.tv_main_tab_home));
		AppFlow.idle();
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(main)).contains(name) && Screens.text(AppFlow.root(main)).contains("接种预约"));
		clickItem(AppFlow.root(main), "接种预约");
		TestBackend.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		AppointmentNewActivity booking = AppFlow.follow(main, AppointmentNewActivity.class);
		// rtv_look is polled for being present and shown, because the booking page shows it only
		// after its data loads.
		TestBackend.waitFor(() -> booking.findViewById(R.id.rtv_look) != null && booking.findViewById(R.id.rtv_look).isShown());
		AppFlow.tap(booking.findViewById(R.id.rtv_look));
		FmyghVaccineListActivity list = AppFlow.follow(booking, FmyghVaccineListActivity.class);
		// 收起 appears only when the first vaccine is expanded on its products, so callers can
		// search its product layout straight away.
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(list)).contains("收起"));
		return list;
	}

	/** Logged in with a child due no programme dose, opens the stations of 13价肺炎球菌多糖结合疫苗 from the home tab. */
	private static SelectJzStationActivity pneumoniaStations(String phone, String personCode) throws Exception {
		// The first vaccine is open, so findViewById on the list returns that row's product
		// layout, where the 13价 product is found.
		FmyghVaccineListActivity list = nonProgrammeVaccines(phone, personCode, "吴小溪");
		AppFlow.tap(AppFlow.clickable(Screens.withText(list.findViewById(R.id.ll_product_layout), "13价肺炎球菌多糖结合疫苗")));
		AppFlow.idle();
		VaccineDetailActivity detail = AppFlow.follow(list, VaccineDetailActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(detail)).contains("请阅读疫苗说明后预约"));
		AppFlow.tap(detail.findViewById(R.id.ll_check_agree));
		AppFlow.tap(detail.findViewById(R.id.tv_yd));
		SelectJzStationActivity stations = AppFlow.follow(detail, SelectJzStationActivity.class);
		AppFlow.idleFor(1);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(stations)).contains("玄武区孝陵卫社区卫生服务中心"));
		return stations;
	}

	/** The button of the station row that shows the station's name, scrolled to. */
	private static View action(SelectJzStationActivity stations, String name) {
		androidx.recyclerview.widget.RecyclerView list = stations.findViewById(R.id.recycler_view);
		// Scrolls one position at a time until the name's text is in the list or every position
		// has been tried, because RecyclerView binds only visible rows.
		for (int i = 0; !Screens.text(list).contains(name) && i < list.getAdapter().getItemCount(); i++) {
			list.scrollToPosition(i);
			AppFlow.idle();
		}
		View row = Screens.withText(list, name);
		// Climbs from the name's text to the row that holds the text_action button.
		while (row.findViewById(R.id.text_action) == null) {
			row = (View) row.getParent();
		}
		return row.findViewById(R.id.text_action);
	}

	@Test
	public void stationsOfferTheArrivalNoticeOrTakeAnApplication() throws Exception {
		BackendServer server = TestBackend.get();
		SelectJzStationActivity stations = pneumoniaStations("13900009404", "320102001943");
		// 玄武 has none in stock, 秦淮 registers, 鼓楼 takes applications
		assertEquals("到货通知", Screens.text(action(stations, "玄武区孝陵卫社区卫生服务中心")).trim());
		assertEquals("缺苗登记", Screens.text(action(stations, "秦淮区夫子庙社区卫生服务中心")).trim());
		assertEquals("预约", Screens.text(action(stations, "鼓楼区宁海路社区卫生服务中心")).trim());
		AppFlow.tap(action(stations, "玄武区孝陵卫社区卫生服务中心"));
		TestBackend.waitFor(() -> AppointmentJobsTest.popupText().contains("已订阅"));
		assertTrue(AppointmentJobsTest.popupText().contains("已订阅13价肺炎球菌多糖结合疫苗的到货通知，玄武区孝陵卫社区卫生服务中心到货后将短信通知您"));
		AppointmentJobsTest.clickPopup("我知道了");
		// The newest stored notice must name the child and the station whose button was tapped.
		java.util.Map<String, String> notice = server.specific.notices.get(server.specific.notices.size() - 1);
		assertEquals("320102001943/" + STATION, notice.get("personCode") + "/" + notice.get("stationCode"));

		AppFlow.tap(action(stations, "鼓楼区宁海路社区卫生服务中心"));
		TestBackend.waitFor(() -> shadowOf(stations).peekNextStartedActivity() != null);
		ApplyForAppointmentActivity apply = AppFlow.follow(stations, ApplyForAppointmentActivity.class);
		((EditText) apply.findViewById(R.id.info_phone)).setText("13900009404");
		AppFlow.tap(apply.findViewById(R.id.order_submit_btn));
		TestBackend.waitFor(() -> AppointmentJobsTest.popupText().contains("申请提交成功"));
		// 我已阅读 on the success popup leads to the application's detail.
		AppFlow.tap(Screens.withText(AppointmentJobsTest.popupWith("申请提交成功"), "我已阅读"));
		ApplyForVaccineDetailActivity detail = AppFlow.follow(apply, ApplyForVaccineDetailActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(detail)).contains("申请已提交，等待接种门诊确认"));
		JSONObject kept = server.specific.applications.get(server.specific.applications.size() - 1);
		// The stored application records the child, 鼓楼's station code and the vaccine code.
		assertEquals("320102001943/320106001/1301", kept.getString("personCode") + "/" + kept.getString("stationCode") + "/"
				+ kept.getString("vaccineCode"));
	}

	@Test
	public void aStationThatRegistersQueuesTheChild() throws Exception {
		BackendServer server = TestBackend.get();
		// the child's 13价 is in stock at 鼓楼 at a price still to pay (¥128.00), which registering again takes
		server.adult.addRegistration("320102001944", "吴小溪", "", "320106001", "1301", "13价肺炎球菌多糖结合疫苗", "").put("flag", "1");
		SelectJzStationActivity stations = pneumoniaStations("13900009405", "320102001944");
		AppFlow.tap(action(stations, "秦淮区夫子庙社区卫生服务中心"));
		TestBackend.waitFor(() -> shadowOf(stations).peekNextStartedActivity() != null);
		FillInAppointmentInfoActivity fill = AppFlow.follow(stations, FillInAppointmentInfoActivity.class);
		// 登记接种点 shows that the fill page opened in registration mode instead of booking mode.
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(fill)).contains("登记接种点"));
		assertTrue(Screens.text(AppFlow.root(fill)).contains("填写登记信息"));
		// 13价 is a course of four doses, all due: the second is chosen
		AppFlow.tap(fill.findViewById(R.id.ib_select_vaccine_count));
		TestBackend.waitFor(() -> AppointmentJobsTest.popupText().contains("4剂(库存5)"));
		// The price-call count is taken before choosing the dose, so the wait can detect the new
		// price request that the choice triggers.
		int loads = server.calls("bespeak/priceByBact").size();
		AppointmentJobsTest.clickPopup("2剂(库存5)");
		TestBackend.waitFor(() -> server.calls("bespeak/priceByBact").size() > loads);
		// Waits until the chosen dose count is shown before going on, so the next page gets the
		// second dose.
		TestBackend.waitFor(() -> "2剂".equals(Screens.text(fill.findViewById(R.id.tv_vaccine_count)).trim()));
		AppFlow.tap(fill.findViewById(R.id.text_next));
		AppFlow.idle();
		CheckRegisterInfoActivity check = AppFlow.follow(fill, CheckRegisterInfoActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(check)).contains("13价肺炎球菌多糖结合疫苗(第2剂次)"));
		// Picks a pay method and ticks the terms, as booking does, before confirming the
		// registration.
		AppFlow.tap(check.findViewById(R.id.cb_pay_yun));
		AppFlow.tap(check.findViewById(R.id.cb_btn));
		AppFlow.tap(check.findViewById(R.id.text_confirm));
		TestBackend.waitFor(() -> shadowOf(check).peekNextStartedActivity() != null);
		QmRegisterSuccessActivity success = AppFlow.follow(check, QmRegisterSuccessActivity.class);
		JSONObject registration = server.adult.registrations.get(server.adult.registrations.size() - 1);
		// The new registration is stored at 秦淮 with a vaccineCount of 2, and its sortNum is the
		// queue place that the success page shows.
		assertEquals("320102001944/320104001/1301/2", registration.getString("personCode") + "/"
				+ registration.getString("stationCode") + "/" + registration.getString("vaccineCode") + "/"
				+ registration.getString("vaccineCount"));
		String shown = Screens.text(AppFlow.root(success));
		assertTrue(shown, shown.contains("秦淮区夫子庙社区卫生服务中心") && shown.contains(registration.getString("sortNum")));
		// the pay SDK left it unpaid: 继续支付 opens its pay page, where it is paid
		assertTrue(shown, shown.contains("支付失败") && shown.contains("请在15分钟内完成支付"));
		UnifyPayPlugin.setTestResult("0000", "支付成功");
		// text_continue_pay opens the pay page for the same registration; the plugin now answers
		// paid.
		AppFlow.tap(success.findViewById(R.id.text_continue_pay));
		AppFlow.idle();
		QmRegisterSuccessActivity paid = pay(AppFlow.follow(success, CheckPayActivity.class), "13价肺炎球菌多糖结合疫苗", QmRegisterSuccessActivity.class);
		assertTrue(Screens.text(AppFlow.root(paid)).contains("支付成功"));
		AppFlow.tap(paid.findViewById(R.id.text_has_know));
		AdultQmdjDetailActivity detail = AppFlow.follow(paid, AdultQmdjDetailActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(detail)).contains("秦淮区夫子庙社区卫生服务中心"));

		// its dose arrives: back on the station list, searched again, 秦淮 offers 预约 of the child's registration there
		registration.put("flag", "1");
		AppFlow.backToFront(stations);
		AppFlow.tap(stations.findViewById(R.id.text_search));
		TestBackend.waitFor(() -> "预约".equals(Screens.text(action(stations, "秦淮区夫子庙社区卫生服务中心")).trim()));
	}

	/** Picks WeChat pay, agrees to the terms and pays; returns the result page that follows. */
	private static <T extends android.app.Activity> T pay(CheckPayActivity checkPay, String vaccine, Class<T> result) {
		// Waits until the pay page has built its views, then idles so its order info is filled in.
		TestBackend.waitFor(() -> checkPay.findViewById(R.id.cb_pay_wx) != null);
		AppFlow.idle();
		assertTrue(Screens.text(AppFlow.usable(checkPay.findViewById(R.id.text_order_info))).contains(vaccine));
		AppFlow.tap(checkPay.findViewById(R.id.cb_pay_wx));
		((CheckBox) checkPay.findViewById(R.id.cb_btn)).setChecked(true);
		AppFlow.tap(checkPay.findViewById(R.id.text_confirm));
		// The pay page finishes once the pay SDK answers, paid or not, and the page that follows
		// is returned.
		TestBackend.waitFor(checkPay::isFinishing);
		return AppFlow.follow(checkPay, result);
	}

	@Test
	public void payingABookingIsUnpaidUntilThePaySdkAnswersPaid() throws Exception {
		BackendServer server = TestBackend.get();
		UserBackend.Account account = server.user.addAccount("13900009402", "zf123456");
		server.home.addBinder(account.userId, "3201", "320102001941", "赵小刚", "2023-02-01", "1001", STATION);
		JSONObject booking = server.appointment.addBooking("320102001941", "赵小刚", STATION,
				"2026-12-29", "09:00", "09:30", "13价肺炎球菌多糖结合疫苗");
		// The booking must be paid at 698.00, which must appear in the pay request.
		server.appointment.requirePay(booking, "698.00");
		String station = booking.getString("stationName");
		// Counts the earlier pay calls, so that this test's first call is read at that index and
		// its total is checked as a difference.
		int payInfos = server.calls("pay/payInfo").size();

		MainPageUIActivity main = StartJobsTest.toMainPage("南京市");
		AppointmentJobsTest.openFromMine(main, R.id.tv_mine_appointment_view, "13900009402", "zf123456");
		JzyydActivity records = AppFlow.follow(main, JzyydActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(records)).contains(station));
		AppFlow.tap(AppFlow.clickable(Screens.withText(AppFlow.root(records), station)));
		AppFlow.idle();
		MineAppointMentDetailActivity detail = AppFlow.follow(records, MineAppointMentDetailActivity.class);
		View payButton = detail.findViewById(R.id.fl_detail_view).findViewById(R.id.tv_right_btn);
		TestBackend.waitFor(() -> "去支付".equals(Screens.text(payButton).trim()));
		AppFlow.tap(payButton);
		AppFlow.idle();

		AppointmentSuccessActivity unpaid = pay(AppFlow.follow(detail, CheckPayActivity.class), "13价肺炎球菌多糖结合疫苗", AppointmentSuccessActivity.class);
		// The first pay call must carry the payType of the pay method that pay picks.
		assertEquals("wpay", server.calls("pay/payInfo").get(payInfos).params.get("payType"));
		assertTrue(UnifyPayPlugin.getInstance(unpaid).getLastRequest().payData.contains("698.00"));
		assertTrue(Screens.text(AppFlow.root(unpaid)).contains("支付失败"));

		UnifyPayPlugin.setTestResult("0000", "支付成功");
		AppFlow.tap(unpaid.findViewById(R.id.text_continue_pay));
		AppFlow.idle();
		AppointmentSuccessActivity paid = pay(AppFlow.follow(unpaid, CheckPayActivity.class), "13价肺炎球菌多糖结合疫苗", AppointmentSuccessActivity.class);
		assertTrue(Screens.text(AppFlow.root(paid)).contains("支付成功"));
		// Each attempt, the unpaid one and the paid one, makes exactly one payInfo call.
		assertEquals(payInfos + 2, server.calls("pay/payInfo").size());
	}

	@Test
	public void orderingAVaccineFromItsPushKeepsTheOrder() throws Exception {
		BackendServer server = TestBackend.get();
		String child = RecordsJobsTest.CHILD;
		RecordsJobsTest.loggedInWithChild();
		// A push of subType 1005_1 for the child and vaccine 1601 opens the offer page, whose
		// order button shows once it has loaded.
		NewElmTgActivity offer = AppFlow.openPush("{\"type\":\"1005\",\"subType\":\"1005_1\",\"child_code\":\"" + child
				+ "\",\"vaccine_code\":\"1601\",\"message_code\":\"M1\",\"user_name\":\"u\"}", NewElmTgActivity.class);
		TestBackend.waitFor(() -> offer.findViewById(R.id.want_order_btn).isShown());
		AppFlow.tap(offer.findViewById(R.id.want_order_btn));
		ElmOrderActivity order = AppFlow.follow(offer, ElmOrderActivity.class);
		assertTrue(Screens.text(AppFlow.root(order)).contains("水痘疫苗"));
		((EditText) order.findViewById(R.id.info_phone)).setText("13900009501");
		AppFlow.tap(order.findViewById(R.id.order_submit_btn));
		// Submitting shows a dialog, and its btn_agree_tixing button leads to the order's detail.
		TestBackend.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree_tixing) != null);
		AppFlow.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree_tixing));
		ElmOrderDetailActivity detail = AppFlow.follow(order, ElmOrderDetailActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(detail)).contains("未确认"));
		assertTrue(Screens.text(AppFlow.root(detail)).contains("13900009501"));
		// The newest stored order must carry the child and the vaccine from the push.
		JSONObject kept = server.specific.orders.get(server.specific.orders.size() - 1);
		assertEquals(child + "/1601", kept.getString("child_code") + "/" + kept.getString("vaccine_code"));

		// the order's own push opens its detail, where it is cancelled
		ElmOrderDetailActivity pushed = AppFlow.openPush("{\"type\":\"1005\",\"subType\":\"1005_2\",\"child_code\":\""
				+ child + "\",\"yy_id\":\"" + kept.getString("yy_id") + "\"}", ElmOrderDetailActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(pushed)).contains("未确认"));
		AppFlow.tap(pushed.findViewById(R.id.order_info_brn));
		// tv_ok confirms the cancel; the detail finishes and the stored order takes the cancelled
		// flag.
		AppFlow.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok));
		TestBackend.waitFor(pushed::isFinishing);
		assertEquals(SpecificBackend.ORDER_CANCELLED, kept.getString("flag"));
	}

	@Test
	public void aBookedVaccinePushShowsItsReservation() throws Exception {
		BackendServer server = TestBackend.get();
		RecordsJobsTest.loggedInWithChild();
		JSONObject booking = server.appointment.addBooking(RecordsJobsTest.CHILD, "小明", STATION,
				"2026-12-30", "09:00", "09:30", "水痘疫苗");
		// A push of type 1006 carrying the booking's bespeakId opens the booking detail.
		ElmAppointMentDetailActivity detail = AppFlow.openPush("{\"type\":\"1006\",\"child_code\":\"" + RecordsJobsTest.CHILD
				+ "\",\"reservation_code\":\"" + booking.getString("bespeakId") + "\"}", ElmAppointMentDetailActivity.class);
		// The time range appears only once the detail has loaded; then the station, vaccine and
		// displayCode must show as well.
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(detail)).contains("09:00-09:30"));
		String shown = Screens.text(AppFlow.root(detail));
		assertTrue(shown, shown.contains(booking.getString("stationName")) && shown.contains("水痘疫苗")
				&& shown.contains(booking.getString("displayCode")));
	}
}
