package com.veldanix.jmb.ui.xgjz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.veldanix.jmb.AppFlow;
import com.veldanix.jmb.R;
import com.veldanix.jmb.Screens;
import com.veldanix.jmb.TestBackend;
import com.veldanix.jmb.ui.adult.ui.AdultAppointTimeActivity;
import com.veldanix.jmb.ui.adult.ui.QxMzActivity;
import com.veldanix.jmb.ui.adult.ui.SelectYdMzActivity;
import com.veldanix.jmb.ui.appointment.AppointmentJobsTest;
import com.veldanix.jmb.ui.appointment.HandWriteActivity;
import com.veldanix.jmb.ui.main.inoculation.RecordsJobsTest;
import com.veldanix.jmb.ui.xgjz.activity.AdultXgjzQrCodeAndOrderInfoActivity;
import com.veldanix.jmb.ui.xgjz.activity.CheckXgOrderActivity;
import com.veldanix.jmb.ui.xgjz.activity.XgVaccineOrderActivity;
import com.veldanix.standin.BackendServer;
import com.veldanix.standin.CovidBackend;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The COVID vaccination jobs (ui/xgjz), reached from the app's start: log in, then the tapped push
 * "1002_3" opens the list of the account's COVID recipients.
 */
@RunWith(RobolectricTestRunner.class)
public class CovidJobsTest {

	private static final String PUSH = "{\"type\":\"1002\",\"subType\":\"1002_3\"}";

	@BeforeClass
	public static void backend() {
		TestBackend.get();
	}

	@Before
	public void firstInstall() {
		AppFlow.freshApp();
		TestBackend.get().covid.signFirst = true;
	}

	private static String shown(Activity activity) {
		return Screens.text(AppFlow.root(activity));
	}

	/** Clicks the row with this text in the list popup once it shows (the popup lays out its list first). */
	private static void pick(String text) {
		TestBackend.waitFor(() -> {
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			if (popup == null || !popup.isShowing()) {
				return false;
			}
			return Screens.text(popup.getContentView()).contains(text);
		});
		View row = Screens.withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text);
		AppFlow.tap(AppFlow.clickable(row));
		AppFlow.idle();
	}

	/**
	 * From the recipients list's add button: the ID number is looked up, the registration web form
	 * opens for it and is sent under this name; returns the form, which has started the next screen.
	 */
	private static EditCOVIDPatientInfoActivity register(Activity list, String cid, String name) throws Exception {
		QueryXgAccierActivity query = AppFlow.follow(list, QueryXgAccierActivity.class);
		// a number whose check digit is wrong is refused before any lookup
		((EditText) AppFlow.usable(query.findViewById(R.id.edt_card_number))).setText(cid.substring(0, 17) + (cid.endsWith("1") ? "2" : "1"));
		AppFlow.tap(query.findViewById(R.id.btn_submit));
		assertTrue(Screens.text(Screens.root(ShadowDialog.getLatestDialog())).contains("请输入有效的身份证号！"));
		assertFalse(shadowOf(query).peekNextStartedActivity() != null);
		((EditText) query.findViewById(R.id.edt_card_number)).setText(cid);
		AppFlow.tap(query.findViewById(R.id.btn_submit));
		TestBackend.waitFor(() -> shadowOf(query).peekNextStartedActivity() != null);
		EditCOVIDPatientInfoActivity form = AppFlow.follow(query, EditCOVIDPatientInfoActivity.class);
		WebView page = form.findViewById(R.id.edit_covid_inform_web);
		String addUrl = shadowOf(page).getLastLoadedUrl();
		assertTrue(addUrl, addUrl.endsWith("mobileVaccine/add?cid=" + cid));
		// the web form is sent: the page goes on to its success address
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, TestBackend.get().covid.submitForm(addUrl, name));
		AppFlow.idle();
		return form;
	}

	/**
	 * The recipients list shows the account's recipient with its code; a new one is looked up by ID
	 * number, registered on the web form, signs the consent by hand and gets its QR code page.
	 */
	@Test
	public void recipientIsAddedSignsConsentAndGetsQrCode() throws Exception {
		BackendServer server = TestBackend.get();
		CovidBackend covid = server.covid;
		RecordsJobsTest.loggedInWithChild();
		covid.addPatient(server.home.currentAccount().userId, "王芳", "320102198001011238");
		XgPatientActivity list = AppFlow.openPush(PUSH, XgPatientActivity.class);
		TestBackend.waitFor(() -> shown(list).contains("王芳"));
		assertTrue(shown(list).contains("XGJZ-"));

		AppFlow.tap(list.findViewById(R.id.btn_add_xg_patient));
		EditCOVIDPatientInfoActivity form = register(list, "11010519491231002X", "李强");
		COVIDInformActivity consent = AppFlow.follow(form, COVIDInformActivity.class);
		WebView notice = consent.findViewById(R.id.covid_inform_web_view);
		TestBackend.waitFor(() -> shadowOf(notice).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(notice).getLastLoadDataWithBaseURL().data.contains("新冠病毒疫苗接种知情同意书"));
		AppFlow.idleFor(4);
		AppFlow.tap(consent.findViewById(R.id.covid_rb_accept));
		AppFlow.tap(consent.findViewById(R.id.confirm_button));
		AppFlow.idle();
		Intent toSign = shadowOf(consent).peekNextStartedActivity();
		HandWriteActivity sign = AppFlow.follow(consent, HandWriteActivity.class);
		AppointmentJobsTest.drawSignature(sign);
		AppFlow.tap(sign.findViewById(R.id.btn_confirm));
		shadowOf(consent).receiveResult(toSign, Activity.RESULT_OK, shadowOf(sign).getResultIntent());
		AppFlow.idle();
		AppFlow.usable(consent.findViewById(R.id.img_covid_signed_flag));
		AppFlow.tap(consent.findViewById(R.id.confirm_button));
		AdultXgjzQrCodeInfoActivity code = AppFlow.follow(consent, AdultXgjzQrCodeInfoActivity.class);
		TestBackend.waitFor(() -> shown(code).contains("李强"));
		assertTrue(shown(code).contains("11010519491231002X"));
		TestBackend.waitFor(() -> !covid.signs.isEmpty());
		assertEquals(CovidBackend.BACT_ID, covid.signs.get(0).get("bact_id"));
		assertEquals(2, covid.patientsOfCaller().size());
	}

	/** The consent notice of a new recipient, failed on the server, is told on the consent screen. */
	@Test
	public void consentThatFailsToLoadIsTold() throws Exception {
		RecordsJobsTest.loggedInWithChild();
		XgPatientActivity list = AppFlow.openPush(PUSH, XgPatientActivity.class);
		TestBackend.waitFor(() -> list.findViewById(R.id.ll_empty_view).getVisibility() == View.VISIBLE);
		TestBackend.get().failNext("vaccine/vaccineNoticeInfo", 500);
		AppFlow.tap(list.findViewById(R.id.iv_register));
		AppFlow.follow(register(list, "11010519491231002X", "李强"), COVIDInformActivity.class);
		TestBackend.waitFor(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The list's add button, tapped while the list has not come yet, opens the ID number lookup. */
	@Test
	public void recipientIsAddedBeforeTheListHasCome() throws Exception {
		BackendServer server = TestBackend.get();
		RecordsJobsTest.loggedInWithChild();
		BackendServer.Handler items = server.handler("adult/typeItems");
		CountDownLatch slow = new CountDownLatch(1);
		server.on("adult/typeItems", params -> {
			try {
				slow.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return items.handle(params);
		});
		try {
			XgPatientActivity list = AppFlow.openPush(PUSH, XgPatientActivity.class);
			AppFlow.tap(list.findViewById(R.id.btn_add_xg_patient));
			AppFlow.follow(list, QueryXgAccierActivity.class);
			// the list, let go, comes in before the test ends
			slow.countDown();
			TestBackend.waitFor(() -> org.robolectric.util.ReflectionHelpers.getField(list, "xgInfo") != null);
		} finally {
			server.on("adult/typeItems", items);
			slow.countDown();
		}
	}

	/**
	 * A recipient is removed from the list; one booked already gets the QR code and booking page and
	 * cancels the booking; a new one without a booking orders: the vaccine's product and factory, a
	 * clinic by district, a date and slot, the check; the booking is kept and shown with its QR code.
	 */
	@Test
	public void bookingIsShownAndCancelledAndANewRecipientOrders() throws Exception {
		BackendServer server = TestBackend.get();
		CovidBackend covid = server.covid;
		RecordsJobsTest.loggedInWithChild();
		covid.addPatient(server.home.currentAccount().userId, "王芳", "320102198001011238");
		JSONObject booking = covid.addBooking("赵敏", "320102199001011232", "玄武区孝陵卫社区卫生服务中心", "2026-12-30 08:00-11:30");
		XgPatientActivity list = AppFlow.openPush(PUSH, XgPatientActivity.class);
		TestBackend.waitFor(() -> shown(list).contains("王芳"));
		AppFlow.tap(list.findViewById(R.id.tv_patient_delete));
		AppFlow.idle();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(Screens.text(Screens.root(confirm)).contains("确定删除新冠受种者王芳吗？"));
		AppFlow.tap(confirm.findViewById(R.id.tv_relogin));
		TestBackend.waitFor(() -> list.findViewById(R.id.ll_empty_view).getVisibility() == View.VISIBLE);
		assertTrue(covid.patientsOfCaller().isEmpty());

		AppFlow.tap(list.findViewById(R.id.iv_register));
		EditCOVIDPatientInfoActivity form = register(list, "320102199001011232", "赵敏");
		AdultXgjzQrCodeAndOrderInfoActivity order = AppFlow.follow(form, AdultXgjzQrCodeAndOrderInfoActivity.class);
		TestBackend.waitFor(() -> shown(order).contains("玄武区孝陵卫社区卫生服务中心"));
		assertTrue(shown(order).contains("赵敏"));
		assertTrue(shown(order).contains("2026-12-30 08:00-11:30"));
		AppFlow.tap(order.findViewById(R.id.btn_cancel_order));
		TestBackend.waitFor(() -> order.findViewById(R.id.btn_cancel_order).getVisibility() == View.GONE);
		assertEquals("0", booking.getString("canCancel"));

		// back on the list, its first recipient is shown with the list's own add button
		covid.signFirst = false;
		AppFlow.backToFront(list);
		TestBackend.waitFor(() -> shown(list).contains("赵敏"));
		AppFlow.idleFor(2); // the list drops a second start of the same screen within a second
		AppFlow.tap(list.findViewById(R.id.btn_add_xg_patient));
		XgVaccineOrderActivity vaccine = AppFlow.follow(register(list, "320104197005050013", "李强"), XgVaccineOrderActivity.class);
		TestBackend.waitFor(() -> shown(vaccine).contains("北京科兴中维生物技术有限公司"));
		assertTrue(shown(vaccine).contains("新冠病毒灭活疫苗(Vero细胞)"));
		AppFlow.tap(vaccine.findViewById(R.id.tv_vaccine_product_name));
		pick("新冠病毒灭活疫苗(Vero细胞)");
		assertFalse(vaccine.findViewById(R.id.btn_next_operation).isEnabled());
		AppFlow.tap(vaccine.findViewById(R.id.tv_vaccine_factory_name));
		pick("北京生物制品研究所");
		assertTrue(vaccine.findViewById(R.id.btn_next_operation).isEnabled());
		AppFlow.tap(vaccine.findViewById(R.id.btn_next_operation));
		Intent clinic = shadowOf(vaccine).peekNextStartedActivity();
		assertEquals("fromXg", clinic.getStringExtra("fromWhere"));
		assertEquals("P01", clinic.getStringExtra("productNo"));
		assertEquals("F02", clinic.getStringExtra("factoryNo"));
		assertEquals("5601", clinic.getStringExtra("vaccineCode"));

		// the clinic by district, a slot, the check, the booking kept and shown with its QR code
		System.setProperty("jmb.location", "32.0370,118.8630");
		SelectYdMzActivity clinics = AppFlow.follow(vaccine, SelectYdMzActivity.class);
		AppFlow.clickRow(clinics, "秦淮区");
		QxMzActivity district = AppFlow.follow(clinics, QxMzActivity.class);
		TestBackend.waitFor(() -> shown(district).contains("秦淮区夫子庙社区卫生服务中心"));
		AppFlow.tap(Screens.withText(AppFlow.root(district), "预约"));
		TestBackend.waitFor(() -> shadowOf(district).peekNextStartedActivity() != null);
		AdultAppointTimeActivity time = AppFlow.follow(district, AdultAppointTimeActivity.class);
		TestBackend.waitFor(() -> time.findViewById(R.id.ll_pm_view).isShown());
		AppFlow.tap(time.findViewById(R.id.ll_pm_view));
		AppFlow.tap(time.findViewById(R.id.img_btn_next));
		CheckXgOrderActivity check = AppFlow.follow(time, CheckXgOrderActivity.class);
		String checked = shown(check);
		assertTrue(checked, checked.contains("李强") && checked.contains("320104197005050013")
				&& checked.contains("秦淮区夫子庙社区卫生服务中心") && checked.contains("13:30-16:30"));
		AppFlow.tap(check.findViewById(R.id.btn_submit_appointment));
		TestBackend.waitFor(() -> shadowOf(check).peekNextStartedActivity() != null);
		AdultXgjzQrCodeAndOrderInfoActivity booked = AppFlow.follow(check, AdultXgjzQrCodeAndOrderInfoActivity.class);
		TestBackend.waitFor(() -> shown(booked).contains("秦淮区夫子庙社区卫生服务中心"));
		JSONObject kept = covid.bookingOf("cid", "320104197005050013");
		assertTrue(shown(booked).contains("李强") && shown(booked).contains(kept.getString("yydate")));
		assertTrue(kept.getString("yydate").endsWith(" 13:30-16:30"));
		assertEquals(View.VISIBLE, booked.findViewById(R.id.btn_cancel_order).getVisibility());
		assertTrue(((ImageView) booked.findViewById(R.id.img_qr_code)).getDrawable() != null);
		System.clearProperty("jmb.location");
	}
}
