/*
 * Robolectric tests that drive the app's child-related screens end to end: each test logs in, taps
 * through real activities, popups and dialogs, and then checks what the screens show and the
 * requests the shared BackendServer recorded under each path. Helpers such as loggedIn, openBind,
 * pickRelation, pick and openBinder chain AppFlow taps with AppFlow.follow to reach the next
 * activity, so they must be called in screen order. Request counts are read before an action and
 * used as list indexes afterwards, because earlier steps may already have added calls to the same
 * path. Where a test swaps a server handler or sets a system property, a finally block or the
 * @After method puts it back.
 */
package com.veldanix.jmb.ui.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldanix.customerdatepickerviewlibrary.DatePickerJobsTest;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.AppFlow;
import com.veldanix.jmb.R;
import com.veldanix.jmb.Screens;
import com.veldanix.jmb.TestBackend;
import com.veldanix.jmb.logic.inoculationpoint.model.InoculationPointAreaInfo;
import com.veldanix.jmb.logic.inoculationpoint.model.InoculationPointInfo;
import com.veldanix.jmb.ui.appointment.AppointmentJobsTest;
import com.veldanix.jmb.ui.electronicjzz.ElectronicJzzActivity;
import com.veldanix.jmb.ui.main.ChildFilingInstructionActivity;
import com.veldanix.jmb.ui.main.ChildrenAuthenticateActivity;
import com.veldanix.jmb.ui.main.ElectronicCardActivity;
import com.veldanix.jmb.ui.main.ElectronicResultActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.main.RxCheckActivity;
import com.veldanix.jmb.ui.main.SYMedicalInsuranceAuthorizeActivity;
import com.veldanix.jmb.ui.main.VaccinationInformationActivity;
import com.veldanix.jmb.ui.main.inoculation.RecordsJobsTest;
import com.veldanix.jmb.ui.main.knowledge.KnowledgeActivity;
import com.veldanix.jmb.ui.main.view.EditItemView;
import com.veldanix.jmb.ui.mine.ui.BinderDetailActivity;
import com.veldanix.jmb.ui.mine.ui.BinderListActivity;
import com.veldanix.jmb.ui.mine.ui.FilingBySelfDetailActivity;
import com.veldanix.jmb.ui.pdfview.activity.ReadPdfActivity;
import com.veldanix.jmb.ui.splash.StartJobsTest;
import com.veldanix.jmb.ui.user.UserJobsTest;
import com.veldanix.jmb.ui.zxing.CaptureActivity;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;
import com.veldanix.standin.BackendServer;
import com.veldanix.standin.RecordsBackend;
import com.veldanix.standin.UserBackend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.github.barteksc.pdfviewer.PDFView;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The children part's jobs: binding a child by its vaccination record, filing a child by oneself,
 * authenticating its guardian and the medical-insurance authorisation, the electronic health card and
 * the school-entry check.
 */
@RunWith(RobolectricTestRunner.class)
public class ChildrenJobsTest {

	@BeforeClass
	public static void backend() {
		// Fetches the backend once before any test runs; each test reaches it again through
		// TestBackend.get() to read recorded calls and stored records.
		TestBackend.get();
	}

	@Before
	public void firstInstall() {
		// Every test starts from AppFlow.freshApp() with the location property set, so screens
		// that read a location get the same coordinates in each test.
		AppFlow.freshApp();
		// the user is in 南京: the location stand-in reads this setting
		System.setProperty("jmb.location", "32.0370,118.8630");
	}

	@After
	public void noLocation() {
		// System properties are process-wide, so clearing this one after each test keeps it from
		// reaching other tests run in the same JVM.
		System.clearProperty("jmb.location");
	}

	/**
	 * Opens the main page with 南京市 chosen, logs in with the given phone and the shared password,
	 * then taps back to the home tab so the bind fragment and city buttons are showing; the final
	 * idle lets the tab switch settle before callers look up views.
	 */
	private static MainPageUIActivity loggedIn(String phone) {
		MainPageUIActivity main = StartJobsTest.toMainPage("南京市");
		UserJobsTest.login(main, phone, "abc12345");
		AppFlow.tap(main.findViewById(R.id.tv_main_tab_home));
		AppFlow.idle();
		return main;
	}

	/** From the home tab's 绑定 button to the bind form of a way: record number (接种证编号) or phone. */
	private static BindSubmitActivity openBind(MainPageUIActivity main, int way) {
		// tv_right is looked up inside bindFragment's own view, so the home tab must be showing
		// with its fragment attached, which is why callers go through loggedIn first.
		AppFlow.tap(main.bindFragment.getView().findViewById(R.id.tv_right));
		AppFlow.idle();
		NewBindActivity choose = AppFlow.follow(main, NewBindActivity.class);
		// way is the id of one layout on NewBindActivity, R.id.rl_bar_code_bind_layout,
		// R.id.rl_phone_bind_layout or R.id.rl_id_card_bind_layout; the tap starts
		// BindSubmitActivity, which follow returns.
		AppFlow.tap(choose.findViewById(way));
		AppFlow.idle();
		return AppFlow.follow(choose, BindSubmitActivity.class);
	}

	/**
	 * Writes straight into the EditTexts without any picker; passing an empty string leaves that
	 * field blank, which the first test uses to trigger the required-field message.
	 */
	private static void fill(BindSubmitActivity bind, String name, String code, String birth) {
		((EditText) bind.findViewById(R.id.ed_name)).setText(name);
		((EditText) bind.findViewById(R.id.ed_child_code)).setText(code);
		((EditText) bind.findViewById(R.id.ed_birthday)).setText(birth);
	}

	/** Lays the view out at a phone's width, so that its lists make their rows. */
	private static void laidOut(View view) {
		// The width is fixed at 1080 and the height capped at 1920, then the view is placed at its
		// measured height; without this pass a RecyclerView inside a popup has no row views for
		// Screens.withText to find.
		view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
		view.layout(0, 0, 1080, view.getMeasuredHeight());
	}

	private static void pickRelation(BindSubmitActivity bind, String relation) {
		RecyclerView relations = bind.findViewById(R.id.recycler_relation);
		// The relations arrive from the backend asynchronously, so this waits for an adapter with
		// at least one item, then idles once more so rows are bound before the loading view is
		// checked.
		TestBackend.waitFor(() -> relations.getAdapter() != null && relations.getAdapter().getItemCount() > 0);
		AppFlow.idle();
		// the loading view is gone once the relations are in
		assertFalse(bind.findViewById(R.id.loading_view).isShown());
		// The row is found by its visible text, so relation must match a label exactly, such as 母亲
		// or 父亲.
		View row = Screens.withText(relations, relation);
		AppFlow.tap(row);
		AppFlow.idle();
	}

	/** The account is not the bound record's guardian: the bind asks for authentication, which is put off (取消), closing the form. */
	private static void putOffAuthentication(BindSubmitActivity bind) {
		// Waiting for a dialog that has tv_refuse means an older dialog that is still the latest
		// one does not satisfy the wait.
		TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_refuse) != null);
		AppFlow.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_refuse));
		// isFinishing is checked right after the tap, without idling, so the form is expected to
		// close as part of handling 取消.
		assertTrue(bind.isFinishing());
	}

	@Test
	public void bindAChildByItsVaccinationRecord() {
		BackendServer server = TestBackend.get();
		MainPageUIActivity main = loggedIn("13900000071");
		// The account is read from the backend so the bound records can be looked up by its userId
		// once the bind is done.
		UserBackend.Account account = server.user.findByMobile("13900000071");
		BindSubmitActivity bind = openBind(main, R.id.rl_bar_code_bind_layout);

		// an empty field stops the search with the form's message
		int searches = server.calls("person/personSearch").size();
		fill(bind, "王小明", "", "2023-03-15");
		pickRelation(bind, "母亲");
		AppFlow.tap(bind.findViewById(R.id.tv_submit));
		AppFlow.idle();
		assertEquals(bind.getString(R.string.bind_bar_code_required_text), ShadowToast.getTextOfLatestToast());
		assertEquals(searches, server.calls("person/personSearch").size());

		// the scan button hands the scanned record number to a popup that asks the birth date and relation
		System.setProperty("jmb.scan", "3201020012023000101");
		// The scan property is set only while CaptureActivity is built below, and finally clears
		// it even if a step in between throws.
		try {
			AppFlow.tap(bind.findViewById(R.id.img_child_scan_bind));
			// The Intent the scan button started is taken from the shadow; the test builds
			// CaptureActivity from it and hands that activity's result code and intent back to the
			// form with receiveResult, in place of the system's result delivery.
			Intent scan = shadowOf(bind).getNextStartedActivity();
			CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).create().get();
			shadowOf(bind).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		} finally {
			System.clearProperty("jmb.scan");
		}
		AppFlow.idle();
		// The scanned number appearing in the popup shows the scan result reached the form; 取消
		// closes the popup without binding.
		assertTrue(AppointmentJobsTest.popupText().contains("3201020012023000101"));
		AppointmentJobsTest.clickPopup("取消");

		// the form's 接种单位 row lists the city's inoculation points, once the location may be used
		shadowOf(bind.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		// Location permissions are granted just before the tap so the point list may use the
		// location; the wait below holds until the list has loaded from the backend.
		AppFlow.tap(bind.findViewById(R.id.tv_inoculation_station));
		BindInoculationPointActivity points = AppFlow.follow(bind, BindInoculationPointActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(points)).contains("秦淮区夫子庙社区卫生服务中心"));
		AppFlow.usable(Screens.withText(AppFlow.root(points), "玄武区孝陵卫社区卫生服务中心"));
		// A point outside the listed set must be absent, so the list is filtered rather than
		// showing every point; finishing the chooser returns to the form with no point chosen.
		assertFalse(Screens.text(AppFlow.root(points)).contains("梁溪区崇安寺社区卫生服务中心"));
		points.finish();

		// The relation picked before the empty submit is still selected, so this fill with the
		// scanned number is enough for the submit to search and bind; the form finishing marks
		// success.
		fill(bind, "王小明", "3201020012023000101", "2023-03-15");
		AppFlow.tap(bind.findViewById(R.id.tv_submit));
		TestBackend.waitFor(() -> bind.isFinishing());

		// get(searches) is the first personSearch after the count taken above, since the empty
		// submit sent none, so it is the search from this submit.
		BackendServer.Call search = server.calls("person/personSearch").get(searches);
		assertEquals("王小明", search.params.get("name"));
		assertEquals("2023-03-15", search.params.get("birth"));
		// bindersOf(userId, "3201") returns the account's bound persons as the backend stored
		// them; exactly one entry must hold the scanned record number and the picked relation.
		List<JSONObject> bound = server.home.bindersOf(account.userId, "3201");
		assertEquals(1, bound.size());
		assertEquals("3201020012023000101", bound.get(0).optString("personCode"));
		assertEquals("母亲", bound.get(0).optString("relationshipName"));

		// Switching to 我的 and back to the home tab makes the home page load again, after which the
		// bound child's name must show.
		AppFlow.tap(main.findViewById(R.id.tv_main_tab_mine));
		AppFlow.idle();
		AppFlow.tap(main.findViewById(R.id.tv_main_tab_home));
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(main)).contains("王小明"));
	}

	@Test
	public void bindAChildByTheGuardiansPhone() {
		BackendServer server = TestBackend.get();
		MainPageUIActivity main = loggedIn("13812340005");
		UserBackend.Account account = server.user.findByMobile("13812340005");
		// the relations (app/baseData type 13) fail to come: the form says so and is not left under its loading view
		BackendServer.Handler baseDataFirst = server.handler("app/baseData");
		server.on("app/baseData", params -> "13".equals(params.get("type")) ? BackendServer.fail("系统繁忙") : baseDataFirst.handle(params));
		try {
			BindSubmitActivity failed = openBind(main, R.id.rl_phone_bind_layout);
			// The failure is shown as a toast; the loading view must then be hidden, so a failed
			// relations load does not leave the form covered.
			TestBackend.waitFor(() -> "系统繁忙".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(failed.findViewById(R.id.loading_view).isShown());
			failed.finish();
		} finally {
			server.on("app/baseData", baseDataFirst);
		}
		AppFlow.idleFor(1); // the home page drops a second start of the same page within a second
		BindSubmitActivity bind = openBind(main, R.id.rl_phone_bind_layout);
		((EditText) bind.findViewById(R.id.ed_name)).setText("赵一诺");
		((EditText) bind.findViewById(R.id.ed_birthday)).setText("2021-05-03");
		// a phone the record does not hold is refused, naming what the form sends
		((EditText) bind.findViewById(R.id.ed_phone_number)).setText("13812340006");
		pickRelation(bind, "父亲");
		// The check dialog appears instead of a bind; tv_ok dismisses it and the form stays open,
		// so the phone can be corrected and submitted again.
		AppFlow.tap(bind.findViewById(R.id.tv_submit));
		TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& Screens.text(Screens.root(ShadowDialog.getLatestDialog())).contains("请核对姓名、出生日期和手机号码"));
		AppFlow.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok));
		((EditText) bind.findViewById(R.id.ed_phone_number)).setText("13812340005");
		AppFlow.tap(bind.findViewById(R.id.tv_submit));
		TestBackend.waitFor(() -> bind.isFinishing());

		// The last personSearch is the second submit, so its mobPhone must be the corrected
		// number.
		assertEquals("13812340005", server.calls("person/personSearch").get(server.calls("person/personSearch").size() - 1).params.get("mobPhone"));
		List<JSONObject> bound = server.home.bindersOf(account.userId, "3201");
		assertEquals("3201020012021000303", bound.get(0).optString("personCode"));
		assertEquals("父亲", bound.get(0).optString("relationshipName"));

		// the account is the record's guardian: the child's 认证信息 tab shows the guardian as passed
		BinderListActivity binders = openBinder(main, "赵一诺");
		BinderDetailActivity detail = AppFlow.follow(binders, BinderDetailActivity.class);
		AppFlow.tap(AppFlow.clickable(Screens.withText(AppFlow.root(detail), "认证信息")));
		// the pager slides to the tab: a second goes by and a frame is drawn
		AppFlow.idleFor(1);
		// computeScroll is called by hand so the ViewPager applies its pending scroll toward the
		// tapped tab before the wait reads the tab's text.
		detail.findViewById(R.id.view_pager).computeScroll();
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(detail)).contains("13812340005"));
		assertTrue(Screens.text(AppFlow.root(detail)).contains("赵刚"));
		AppFlow.usable(Screens.withText(AppFlow.root(detail), "认证通过"));

		// then the ID-card form: its 证件类型 lists the ID types and its chips the relations; the search sends the ID type, the bind the relation.
		// The ID types (app/baseData type 15) answer late, one ask at a time: the relations are in from the phone form, and 证件类型 is tapped before the form's own ask has answered
		AppFlow.tap(main.findViewById(R.id.tv_main_tab_home));
		AppFlow.idle();
		// The existing handler is wrapped: each type-15 request is counted and held on the
		// semaphore before being answered, while every other type passes straight through.
		BackendServer.Handler baseData = server.handler("app/baseData");
		AtomicInteger typeAsks = new AtomicInteger();
		Semaphore typeAnswers = new Semaphore(0);
		server.on("app/baseData", params -> {
			if ("15".equals(params.get("type"))) {
				typeAsks.incrementAndGet();
				try {
					// With a 10-second timeout, a request whose permit never comes still answers
					// instead of holding its thread forever; if the wait is interrupted, the
					// interrupt flag is set again.
					typeAnswers.tryAcquire(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			return baseData.handle(params);
		});
		BindSubmitActivity byId;
		try {
			byId = openBind(main, R.id.rl_id_card_bind_layout);
			pickRelation(byId, "祖父母");
			// typeAsks reaching 1 means the form's own ID-type request is in flight and held, so
			// the 证件类型 tap below lands before that request has answered.
			TestBackend.waitFor(() -> typeAsks.get() == 1);
			// The latest popup before the tap is kept so the wait below can tell when a different
			// one is showing.
			PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			AppFlow.tap(byId.findViewById(R.id.tv_id_card_type));
			// the form's ask answers, then the tap's, which opens the list
			typeAnswers.release();
			TestBackend.waitFor(() -> AppDroid.getInstance().dataTypesFirst != null);
			// The second permit releases the request the tap made, whose answer opens the type
			// list as a new popup.
			typeAnswers.release();
			TestBackend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != shown);
		} finally {
			// release(2) frees any type-15 request still waiting, whichever step failed, before
			// the original handler goes back.
			typeAnswers.release(2);
			server.on("app/baseData", baseData);
		}
		View types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		laidOut(types);
		String listed = Screens.text(types);
		// The popup must list the three ID types in this order and no relation label, showing it
		// was filled from the ID types and not from the relations loaded earlier.
		assertTrue(listed, listed.contains("居民身份证\n居民户口簿\n护照") && !listed.contains("父亲"));
		// 护照: the number keeps its letters, and the child of that passport is found
		pick("护照");
		((EditText) byId.findViewById(R.id.ed_id_card)).setText("EA7654321");
		assertEquals("EA7654321", ((EditText) byId.findViewById(R.id.ed_id_card)).getText().toString());
		((EditText) byId.findViewById(R.id.ed_name)).setText("李朵朵");
		// The bind count taken before submitting is the index of this submit's personBind call;
		// the wait is for that call to arrive, and only then is the authentication prompt put off.
		int binds = server.calls("person/personBind").size();
		AppFlow.tap(byId.findViewById(R.id.tv_submit));
		TestBackend.waitFor(() -> server.calls("person/personBind").size() == binds + 1);
		putOffAuthentication(byId);
		// The test expects 护照 to be sent as idType 03 on the search, the found record's number on
		// the bind, and the 祖父母 chip as relationshipCode 3.
		assertEquals("03", server.calls("person/personSearch").get(server.calls("person/personSearch").size() - 1).params.get("idType"));
		assertEquals("3201040012024000202", server.calls("person/personBind").get(binds).params.get("personCode"));
		assertEquals("3", server.calls("person/personBind").get(binds).params.get("relationshipCode"));
	}

	@Test
	public void bindAChildByItsIdNumber() {
		BackendServer server = TestBackend.get();
		MainPageUIActivity main = loggedIn("13900000074");
		BindSubmitActivity bind = openBind(main, R.id.rl_id_card_bind_layout);
		pickRelation(bind, "母亲");
		// No ID type is picked here: the wait holds until the form shows 居民身份证 as its type once
		// the types have loaded.
		TestBackend.waitFor(() -> "居民身份证".equals(((TextView) bind.findViewById(R.id.tv_id_card_type)).getText().toString()));
		((EditText) bind.findViewById(R.id.ed_id_card)).setText("320102202303150013");
		((EditText) bind.findViewById(R.id.ed_name)).setText("王小明");
		int binds = server.calls("person/personBind").size();
		AppFlow.tap(bind.findViewById(R.id.tv_submit));
		// the record of that ID number is bound
		TestBackend.waitFor(() -> server.calls("person/personBind").size() == binds + 1);
		putOffAuthentication(bind);
		// The ID number leads to the same record number the vaccination-record test bound by scan,
		// and 母亲 goes out as relationshipCode 2.
		assertEquals("3201020012023000101", server.calls("person/personBind").get(binds).params.get("personCode"));
		assertEquals("2", server.calls("person/personBind").get(binds).params.get("relationshipCode"));

		// then the phone form: its chips are the relations, not the ID types that the ID-card form loaded
		AppFlow.idleFor(1); // the screen drops a second start of the same page within a second
		BindSubmitActivity byPhone = openBind(main, R.id.rl_phone_bind_layout);
		((EditText) byPhone.findViewById(R.id.ed_name)).setText("赵一诺");
		((EditText) byPhone.findViewById(R.id.ed_birthday)).setText("2021-05-03");
		((EditText) byPhone.findViewById(R.id.ed_phone_number)).setText("13812340005");
		pickRelation(byPhone, "父亲");
		// The phone form opened after the ID-card form must show only relations in its chips, none
		// of the ID types the other form loaded.
		assertFalse(Screens.text(byPhone.findViewById(R.id.recycler_relation)).contains("居民身份证"));
		AppFlow.tap(byPhone.findViewById(R.id.tv_submit));
		TestBackend.waitFor(() -> server.calls("person/personBind").size() == binds + 2);
		putOffAuthentication(byPhone);
		// binds + 1 indexes this second bind; 父亲 is expected as relationshipCode 1.
		assertEquals("3201020012021000303", server.calls("person/personBind").get(binds + 1).params.get("personCode"));
		assertEquals("1", server.calls("person/personBind").get(binds + 1).params.get("relationshipCode"));
	}

	@Test
	public void authenticateTheGuardianAndAuthoriseTheMedicalInsurance() {
		BackendServer server = TestBackend.get();
		MainPageUIActivity main = loggedIn("13900000073");
		UserBackend.Account account = server.user.findByMobile("13900000073");
		BindSubmitActivity bind = openBind(main, R.id.rl_bar_code_bind_layout);
		// the account is not the guardian the record names, so the bind asks for authentication
		fill(bind, "李朵朵", "3201040012024000202", "2024-06-01");
		pickRelation(bind, "父亲");
		// Both counts are read before submitting so the checks below can show the bind was sent
		// while authentication is still pending.
		int binds = server.calls("person/personBind").size();
		int auths = server.calls("user/submitAuthenticate").size();
		AppFlow.tap(bind.findViewById(R.id.tv_submit));
		TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok) != null);
		// The dialog's text sits in a container that must have a background drawable.
		assertNotNull(((View) ShadowDialog.getLatestDialog().findViewById(R.id.mid_text).getParent()).getBackground());
		assertEquals(binds + 1, server.calls("person/personBind").size());
		// isCheck reads 0 right after the bind, before any authentication; it must turn to 2 after
		// the matching authentication below.
		assertEquals("0", server.home.bindersOf(account.userId, "3201").get(0).optString("isCheck"));
		AppFlow.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok));
		AppFlow.idle();
		ChildrenAuthenticateActivity auth = AppFlow.follow(bind, ChildrenAuthenticateActivity.class);

		// an empty phone shows the form's message; a phone the record does not hold is refused
		((EditText) auth.findViewById(R.id.tv_name)).setText("李华");
		AppFlow.tap(auth.findViewById(R.id.btn_confirm));
		AppFlow.idle();
		assertEquals(auth.getString(R.string.authenticate_phone_null_tip), ShadowToast.getTextOfLatestToast());
		((EditText) auth.findViewById(R.id.tv_phone)).setText("13900000098");
		AppFlow.idleFor(1); // the screen ignores a second tap within half a second
		AppFlow.tap(auth.findViewById(R.id.btn_confirm));
		TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& Screens.text(Screens.root(ShadowDialog.getLatestDialog())).contains("认证信息与接种档案中的监护人信息不一致"));
		// The refused authentication leaves isCheck at 0 and starts no activity.
		assertEquals("0", server.home.bindersOf(account.userId, "3201").get(0).optString("isCheck"));
		assertTrue(shadowOf(auth).peekNextStartedActivity() == null);

		((EditText) auth.findViewById(R.id.tv_phone)).setText("13900000099");
		AppFlow.idleFor(1);
		AppFlow.tap(auth.findViewById(R.id.btn_confirm));
		// auths + 2 counts both authentication submits, the refused one and this one, so both
		// reached the backend; the wait also needs the next activity to have been started.
		TestBackend.waitFor(() -> server.calls("user/submitAuthenticate").size() == auths + 2 && shadowOf(auth).peekNextStartedActivity() != null);
		assertEquals("2", server.home.bindersOf(account.userId, "3201").get(0).optString("isCheck"));
		// After a passed authentication the screen starts NewBindActivity.
		assertEquals(NewBindActivity.class.getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());

		// the medical-insurance authorisation of the child, asked once; then its button opens the page directly
		SharedPrefsDbUtil.getInstance().markFirstPrivacy();
		AppFlow.tap(main.findViewById(R.id.tv_main_tab_mine));
		AppFlow.idle();
		AppFlow.tap(main.findViewById(R.id.tv_main_tab_home));
		TestBackend.waitFor(() -> AppDroid.getInstance().loadSelectedBinder() != null);
		RecordsJobsTest.clickCityButton(main, "医保授权");
		TestBackend.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		SYMedicalInsuranceAuthorizeActivity insurance = AppFlow.follow(main, SYMedicalInsuranceAuthorizeActivity.class);
		// The test expects the authorisation page to be started with typeId 35, and the backend to
		// record the authorisation under the key personCode/35 once confirmed.
		assertEquals("35", insurance.getIntent().getStringExtra("typeId"));
		AppFlow.tap(insurance.findViewById(R.id.text_confirm));
		TestBackend.waitFor(() -> insurance.isFinishing());
		assertTrue(server.children.authorised.contains("3201040012024000202/35"));
		// After confirming, the authorisation page starts the insurance page itself; the second
		// 医保授权 tap then starts that page straight from the main page, without the authorisation
		// step.
		assertInsurancePage(shadowOf(insurance).getNextStartedActivity());
		RecordsJobsTest.clickCityButton(main, "医保授权");
		TestBackend.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertInsurancePage(shadowOf(main).getNextStartedActivity());
	}

	private static void assertInsurancePage(Intent page) {
		// The insurance page must be a KnowledgeActivity whose intent_url ends with the authorised
		// child's personCode query.
		assertEquals(KnowledgeActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("intent_url").endsWith("personCode=3201040012024000202"));
	}

	private static String toast() {
		// Idles first so a toast posted by the last tap is shown before the latest one is read;
		// otherwise an older toast would be returned.
		AppFlow.idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks the row that shows this text in the popup window shown last. */
	private static void pick(String text) {
		// The popup's content is laid out before the search, because its list rows exist only
		// after layout.
		AppFlow.idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View root = popup.getContentView();
		laidOut(root);
		View row = Screens.withText(root, text);
		// Climbs from the matched text until a view with a click listener or a direct child of a
		// RecyclerView, which is the row a list handles clicks on, so the tap reaches the row's
		// handling rather than only the text view.
		while (!row.hasOnClickListeners() && !(row.getParent() instanceof RecyclerView)) {
			row = (View) row.getParent();
		}
		AppFlow.tap(row);
		AppFlow.idle();
	}

	/**
	 * Sets the text of the EditText with this id directly; the view must be an EditText or the
	 * cast throws.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void fileAChildBySelf() throws Exception {
		BackendServer server = TestBackend.get();
		// Starts from an account that already has a child and opens 自助建档 from the city buttons.
		MainPageUIActivity main = RecordsJobsTest.loggedInWithChild();
		RecordsJobsTest.clickCityButton(main, "自助建档");
		FilingBySelfPreActivity pre = AppFlow.follow(main, FilingBySelfPreActivity.class);
		AppFlow.tap(pre.findViewById(R.id.tv_filing_instruction));
		AppFlow.idle();
		ChildFilingInstructionActivity instruction = AppFlow.follow(pre, ChildFilingInstructionActivity.class);
		// The instruction page is started with an intent_url ending in person/jiandang.
		assertTrue(instruction.getIntent().getStringExtra("intent_url").endsWith("person/jiandang"));
		// the page has room under its title
		assertTrue(instruction.findViewById(R.id.web_view).getMeasuredHeight() > 0);

		// the child's ID, birth date (from the date wheel) and sex are entered before the form
		AppFlow.tap(pre.findViewById(R.id.tv_person_id_type));
		// The ID-type chooser is a popup that appears once its types load; 居民户口簿 picked here is
		// later expected in the filing as idType 02.
		TestBackend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		pick("居民户口簿");
		type(pre, R.id.et_person_id_no, "HB3201022211");
		AppFlow.tap(pre.findViewById(R.id.tv_birthday));
		AppFlow.idle();
		View wheels = DatePickerJobsTest.pickerRoot();
		// The year wheel is turned 2020 - 1930 = 90 rows; the startsWith check below confirms it
		// landed on 2020.
		DatePickerJobsTest.turn(wheels.findViewById(com.veldanix.customerdatepickerviewlibrary.R.id.year), 2020 - 1930);
		AppFlow.tap(Screens.withText(wheels, "确定"));
		AppFlow.idle();
		String birth = ((TextView) pre.findViewById(R.id.tv_birthday)).getText().toString();
		assertTrue(birth.startsWith("2020-"));
		AppFlow.tap(Screens.withText(AppFlow.root(pre), "女"));
		AppFlow.tap(pre.findViewById(R.id.btn_start_filing));
		AppFlow.idle();
		FilingBySelfActivity filing = AppFlow.follow(pre, FilingBySelfActivity.class);

		// an empty form stops at the name; a dose date before the birth date is refused
		TestBackend.waitFor(() -> !filing.findViewById(R.id.loading_view).isShown());
		AppFlow.tap(filing.findViewById(R.id.btn_submit));
		assertEquals(filing.getString(R.string.person_tip_input_name), toast());
		AppFlow.tap(filing.findViewById(R.id.tv_kjm_bacteria_date));
		AppFlow.idle();
		wheels = DatePickerJobsTest.pickerRoot();
		// 2019 - 1930 = 89 rows gives a dose year of 2019, earlier than the 2020 birth date, so
		// the form answers with the person_tip_date4 dialog.
		DatePickerJobsTest.turn(wheels.findViewById(com.veldanix.customerdatepickerviewlibrary.R.id.year), 2019 - 1930);
		AppFlow.tap(Screens.withText(wheels, "确定"));
		AppFlow.idle();
		View told = Screens.root(ShadowDialog.getLatestDialog());
		assertTrue(Screens.text(told).contains(filing.getString(R.string.person_tip_date4)));
		assertNotNull(((View) told.findViewById(R.id.tv_error_title).getParent()).getBackground());
		// tv_relogin closes the refusal dialog, and the refused date is not kept in the field.
		AppFlow.tap(told.findViewById(R.id.tv_relogin));
		assertEquals("", ((TextView) filing.findViewById(R.id.tv_kjm_bacteria_date)).getText().toString());

		// the point and the addresses as their choosers (PointsJobsTest) hand them back
		type(filing, R.id.et_name, "张小花");
		AppFlow.tap(filing.findViewById(R.id.tv_bacteria_location));
		AppFlow.idle();
		InoculationPointInfo point = new InoculationPointInfo();
		point.setStation_name("秦淮区夫子庙社区卫生服务中心");
		point.setStation_code("320104001");
		// The point chooser is not run; the intent the tap started gets back a result carrying an
		// InoculationPointInfo, as the chooser would return it.
		shadowOf(filing).receiveResult(shadowOf(filing).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("InoculationPointInfo", point));
		// Both address fields get the same area; each result answers the intent that its own tap
		// started.
		for (int id : new int[]{R.id.tv_huji_address, R.id.tv_live_address}) {
			AppFlow.idleFor(1); // the screen drops a second start of the same page within a second
			AppFlow.tap(filing.findViewById(id));
			AppFlow.idle();
			InoculationPointAreaInfo area = new InoculationPointAreaInfo();
			area.setStation_area_name("江苏省.南京市.秦淮区.夫子庙街道");
			area.setStation_area_code("32010401");
			shadowOf(filing).receiveResult(shadowOf(filing).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().putExtra("InoculationPointAreaInfo", area));
		}
		AppFlow.idle();
		type(filing, R.id.et_huji_address_detail, "贡院街1号");
		type(filing, R.id.et_live_address_detail, "贡院街1号");
		// a wrong phone number shows the form's message
		type(filing, R.id.et_person_phone, "1390000");
		AppFlow.tap(filing.findViewById(R.id.btn_submit));
		// A seven-digit phone fails the form's number check.
		assertEquals(filing.getString(R.string.person_tip_check_input_mobile_number), toast());
		type(filing, R.id.et_person_phone, "13900000011");
		AppFlow.tap(filing.findViewById(R.id.tv_relation_with_self));
		// Choosing 母亲 as the relation to the filer also fills the guardian relation, which is
		// checked below.
		pick("母亲");
		assertEquals(filing.getString(R.string.person_tip_covid_infected), ((TextView) filing.findViewById(R.id.tv_covid_infected)).getHint().toString());
		AppFlow.tap(filing.findViewById(R.id.tv_covid_infected));
		pick("否");
		assertEquals("母亲", ((TextView) filing.findViewById(R.id.tv_guardian_relation)).getText().toString());
		type(filing, R.id.et_guardian_name, "张华");
		type(filing, R.id.et_guardian_phone, "13900000011");
		// The covid popup is kept so the wait below recognises the guardian ID-type popup as a new
		// one.
		PopupWindow covid = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		AppFlow.tap(filing.findViewById(R.id.tv_guardian_id_type));
		TestBackend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != covid);
		pick("居民身份证");
		type(filing, R.id.et_guardian_id_no, "320102198805060043");
		type(filing, R.id.et_pregnant_week, "39");
		type(filing, R.id.et_pregnant_week_days, "2");
		type(filing, R.id.et_parity, "1");
		// The number of filings before the submit is the index of this filing in the backend's
		// list.
		int sent = server.children.filings.size();
		AppFlow.tap(filing.findViewById(R.id.btn_submit));
		TestBackend.waitFor(() -> filing.isFinishing());

		assertEquals(sent + 1, server.children.filings.size());
		Map<String, String> filed = server.children.filings.get(sent);
		assertEquals("张小花", filed.get("name"));
		assertEquals("320104001", filed.get("stationCode"));
		// hjAddress is the area name and the detail joined with a dot; relationshipCode 2 and
		// idType 02 are the codes expected for 母亲 and 居民户口簿.
		assertEquals("江苏省.南京市.秦淮区.夫子庙街道.贡院街1号", filed.get("hjAddress"));
		assertEquals("2", filed.get("relationshipCode"));
		assertEquals("52", filed.get("parentsType"));
		assertEquals("320102198805060043", filed.get("parentsCid"));
		assertEquals(birth, filed.get("birth"));
		assertEquals("女", filed.get("sex"));
		assertEquals("02", filed.get("idType"));
		assertEquals("HB3201022211", filed.get("cid"));
		assertEquals("建档信息已提交", ShadowToast.getTextOfLatestToast());

		// the filed child's detail shows its clinic, guardian and pregnancy, not an adult's 基础疾病
		BinderListActivity binders = openBinder(main, "张小花");
		// The list row shows the relation; openBinder has already tapped the row, so follow
		// returns the detail page.
		assertTrue(Screens.text(AppFlow.root(binders)).contains("母亲"));
		FilingBySelfDetailActivity detail = AppFlow.follow(binders, FilingBySelfDetailActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(detail)).contains("13900000011"));
		String shown = Screens.text(AppFlow.root(detail));
		// Each expected entry pairs a label with its value on the next line; 基础疾病 must not appear
		// for a child.
		for (String row : new String[]{"证件类型\n居民户口簿", "建档接种单位\n秦淮区夫子庙社区卫生服务中心", "出生孕周\n39周2天", "胎次\n1", "监护人关系\n母亲",
				"监护人姓名\n张华", "监护人电话\n13900000011", "监护人证件类型\n居民身份证", "监护人证件号码\n320102198805060043"}) {
			assertTrue(shown, shown.contains(row));
		}
		assertFalse(shown, shown.contains("基础疾病"));
		// its 编辑 opens the child form filled, and changes its record; its 删除, confirmed, takes it off the list
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		AppFlow.tap(detail.findViewById(R.id.ll_edit_filing));
		TestBackend.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		FilingBySelfActivity edit = AppFlow.follow(detail, FilingBySelfActivity.class);
		AppFlow.idle();
		String form = Screens.text(AppFlow.root(edit));
		// The edit form opens filled with the clinic, the guardian's name and ID number, and the
		// gestational weeks.
		for (String row : new String[]{"秦淮区夫子庙社区卫生服务中心", "张华", "320102198805060043", "39"}) {
			assertTrue(form, form.contains(row));
		}
		assertFalse(form, form.contains("基础疾病"));
		assertEquals("母亲", ((TextView) edit.findViewById(R.id.tv_guardian_relation)).getText().toString());
		type(edit, R.id.et_name, "张小朵");
		// the guardian's 护照 number is kept whole
		PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		AppFlow.tap(edit.findViewById(R.id.tv_guardian_id_type));
		TestBackend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
		pick("护照");
		type(edit, R.id.et_guardian_id_no, "EJ2468013");
		AppFlow.tap(edit.findViewById(R.id.btn_submit));
		TestBackend.waitFor(() -> edit.isFinishing());
		// backToFront resumes the detail page, which must then show the new name.
		AppFlow.backToFront(detail);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(detail)).contains("张小朵"));
		// the edit changed the filed child, no second one was filed
		assertEquals(2, server.home.bindersOf(server.home.currentAccount().userId, "3201").size());
		// the untouched ID type, address, clinic, guardian and pregnancy went back whole, with the new 护照
		Map<String, String> edited = server.children.filings.get(sent + 1);
		assertEquals("江苏省*南京市*秦淮区*夫子庙街道.贡院街1号", edited.get("hjAddress"));
		assertEquals("320104001", edited.get("stationCode"));
		assertEquals("52", edited.get("parentsType"));
		assertEquals("张华", edited.get("parentsName"));
		assertEquals("13900000011", edited.get("parentsPhone"));
		assertEquals("02", edited.get("idType"));
		assertEquals("03", edited.get("parentsIdType"));
		assertEquals("EJ2468013", edited.get("parentsCid"));
		assertEquals("39", edited.get("gestationalWeeks"));
		assertEquals("2", edited.get("gestationalDays"));
		assertEquals("1", edited.get("parity"));
		// Delete asks first; tv_relogin in that dialog confirms it, the detail closes, and the
		// list must then lack the child.
		AppFlow.tap(detail.findViewById(R.id.ll_del_filing));
		TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_relogin) != null);
		AppFlow.tap(Screens.root(ShadowDialog.getLatestDialog()).findViewById(R.id.tv_relogin));
		TestBackend.waitFor(() -> detail.isFinishing());
		AppFlow.backToFront(binders);
		TestBackend.waitFor(() -> !Screens.text(AppFlow.root(binders)).contains("张小朵"));
		// the camera, opened from the list, answers the list that the system has built again meanwhile
		org.robolectric.android.controller.ActivityController<?> controller =
				org.robolectric.util.ReflectionHelpers.getField(shadowOf(binders), "controller");
		controller.recreate();
		AppFlow.idle();
		BinderListActivity rebuilt = (BinderListActivity) controller.get();
		// The camera result goes to the rebuilt instance, which must handle it without finishing.
		rebuilt.onActivityResult(BinderListActivity.REQUEST_CAMERA, Activity.RESULT_OK, null);
		AppFlow.idle();
		assertFalse(rebuilt.isFinishing());
	}

	@Test
	public void electronicHealthCardAndSchoolEntryCheck() throws Exception {
		BackendServer server = TestBackend.get();
		MainPageUIActivity main = RecordsJobsTest.loggedInWithChild();
		RecordsJobsTest.clickCityButton(main, "电子接种卡");
		ElectronicCardActivity card = AppFlow.follow(main, ElectronicCardActivity.class);
		EditItemView name = card.findViewById(R.id.item_name);
		// The card form is ready once its name item shows the child's name.
		TestBackend.waitFor(() -> "小明".equals(name.getText()));

		// an empty number, then an unchosen child type, show the form's messages
		AppFlow.tap(card.findViewById(R.id.btn_submit));
		// Each message is a hint string followed by the field's label, so the expected text joins
		// two resources.
		assertEquals(card.getString(R.string.electronic_input_hint_can_empty) + card.getString(R.string.electronic_card_number), toast());
		((EditItemView) card.findViewById(R.id.electronic_card_number)).setText("320102198805060043");
		AppFlow.tap(card.findViewById(R.id.btn_submit));
		assertEquals(card.getString(R.string.electronic_choose_hint_can_empty) + card.getString(R.string.electronic_user_type), toast());
		// The user-type row is found by its label and lifted to its clickable ancestor; its popup
		// offers 普通.
		AppFlow.tap(AppFlow.clickable(Screens.withText(AppFlow.root(card), card.getString(R.string.electronic_user_type))));
		pick("普通");
		AppFlow.tap(card.findViewById(R.id.btn_submit));
		TestBackend.waitFor(() -> shadowOf(card).peekNextStartedActivity() != null);
		ElectronicResultActivity result = AppFlow.follow(card, ElectronicResultActivity.class);
		AppFlow.usable(Screens.withText(AppFlow.root(result), "电子健康卡ID"));
		// The card ID is EHC followed by the child's code, and the backend stores the card under
		// that code with the chosen user type.
		assertEquals("EHC" + RecordsJobsTest.CHILD, ((EditItemView) result.findViewById(R.id.item_card_id)).getText());
		assertEquals("普通", server.children.healthCards.get(RecordsJobsTest.CHILD).optString("userType"));
		// the ID type the new card's form shows, 居民身份证, is the one sent
		assertEquals("01", server.children.healthCards.get(RecordsJobsTest.CHILD).optString("idType"));

		// the school-entry check: the child's record (乙肝疫苗 2 doses, 脊灰 1) misses doses due by its age
		RecordsJobsTest.clickCityButton(main, "入学查证");
		RxCheckActivity check = AppFlow.follow(main, RxCheckActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(check)).contains("评估未通过"));
		String missing = Screens.text(AppFlow.root(check));
		assertTrue(missing.contains("未完成入学所需疫苗接种，需补种：乙肝疫苗、脊灰疫苗"));
		assertTrue(missing.contains("乙肝疫苗\n第3剂\n未种"));
		assertTrue(missing.contains("脊灰疫苗\n第2剂\n未种"));
		// The check request carries the child's personCode; index 0 is the first rxrtInfo call
		// recorded.
		assertEquals(RecordsJobsTest.CHILD, server.calls("app/rxrtInfo").get(0).params.get("personCode"));
		// every missing dose's row shows on the page
		RecyclerView rows = check.findViewById(R.id.rv_vaccine_list);
		// Equal item and child counts mean every missing dose has a laid-out row, none left off
		// the page.
		assertEquals(rows.getAdapter().getItemCount(), rows.getChildCount());

		// a vaccine on the electronic certificate opens its doses
		RecordsJobsTest.clickCityButton(main, "申领接种证");
		TestBackend.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		ElectronicJzzActivity certificate = AppFlow.follow(main, ElectronicJzzActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(certificate)).contains("乙肝疫苗"));
		AppFlow.tap(AppFlow.clickable(Screens.withText(AppFlow.root(certificate), "乙肝疫苗")));
		AppFlow.idle();
		VaccinationInformationActivity doses = AppFlow.follow(certificate, VaccinationInformationActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(doses)).contains("2023-01-01"));
		// The doses page asks for the 乙肝疫苗 details with bactId 0101, the same code the doses carry
		// in the records backend.
		assertEquals("0101", server.calls("person/vaccineCertJzjlDetail").get(0).params.get("bactId"));

		// a second child of the account, with every programme dose due by its age, passes the check;
		// the server gives no bind date for it
		server.home.addBinder(server.home.currentAccount().userId, "3201", "C3201102", "小红", "2022-09-01", "1001", "320102001")
				.remove("bindDate");
		server.records.doses.put("C3201102", new java.util.ArrayList<>(java.util.Arrays.asList(
				new RecordsBackend.Dose("0101", "乙肝疫苗", "1001", 1, "2022-09-01"), new RecordsBackend.Dose("0201", "卡介苗", "1001", 1, "2022-09-01"),
				new RecordsBackend.Dose("0101", "乙肝疫苗", "1001", 2, "2022-10-01"), new RecordsBackend.Dose("0303", "脊灰疫苗", "1001", 1, "2022-11-01"),
				new RecordsBackend.Dose("0303", "脊灰疫苗", "1001", 2, "2022-12-01"), new RecordsBackend.Dose("0303", "脊灰疫苗", "1001", 3, "2023-01-01"),
				new RecordsBackend.Dose("0101", "乙肝疫苗", "1001", 3, "2023-03-01"), new RecordsBackend.Dose("0303", "脊灰疫苗", "1001", 4, "2026-09-01"))));
		int lists = server.calls("person/personList").size();
		AppFlow.backToFront(main);
		androidx.viewpager.widget.ViewPager cards = main.findViewById(R.id.children_viewpager);
		// Returning to the main page reloads the person list; the wait needs a new personList call
		// and a pager holding two cards.
		TestBackend.waitFor(() -> server.calls("person/personList").size() > lists && cards.getAdapter().getCount() == 2);
		AppFlow.tap(Screens.withText(AppFlow.root(main), "切换"));
		AppFlow.idle();
		View row = Screens.withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "小红");
		// Climbs from the name to the list row so the tap reaches the row's click handling.
		while (!(row.getParent() instanceof RecyclerView)) {
			row = (View) row.getParent();
		}
		AppFlow.tap(row);
		// The switch is done once the selected binder is the new child and the home page shows
		// 入学查证 again.
		TestBackend.waitFor(() -> "C3201102".equals(AppDroid.getInstance().loadSelectedBinder().getPersonCode())
				&& Screens.text(AppFlow.root(main)).contains("入学查证"));
		RecordsJobsTest.clickCityButton(main, "入学查证");
		RxCheckActivity passed = AppFlow.follow(main, RxCheckActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(passed)).contains("评估通过"));
		assertTrue(Screens.text(AppFlow.root(passed)).contains("已完成入学所需疫苗接种。"));
		// its 中文报告 is downloaded and shown in the reader
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		shadowOf(passed.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		AppFlow.tap(passed.findViewById(R.id.btn_chinese_report));
		ReadPdfActivity report = AppFlow.follow(passed, ReadPdfActivity.class);
		TestBackend.waitFor(() -> {
			AppFlow.idleFor(1);
			return ((PDFView) report.findViewById(R.id.pdfView)).getPageCount() > 0;
		});
		// and its 英文报告, the child's English report
		report.finish();
		AppFlow.tap(passed.findViewById(R.id.btn_english_report));
		ReadPdfActivity english = AppFlow.follow(passed, ReadPdfActivity.class);
		TestBackend.waitFor(() -> {
			AppFlow.idleFor(1);
			return ((PDFView) english.findViewById(R.id.pdfView)).getPageCount() > 0;
		});
		List<BackendServer.Call> englishReports = server.calls("person/childCheckEnPdf");
		// The last English-report request must carry the selected child's code as child_code.
		assertEquals("C3201102", englishReports.get(englishReports.size() - 1).params.get("child_code"));
	}

	/** 我的 → 成员信息: the bound persons' list, with the named child's row tapped. */
	private static BinderListActivity openBinder(MainPageUIActivity main, String name) {
		// The row is tapped only after the list shows the name, since the list loads from the
		// backend.
		AppFlow.tap(main.findViewById(R.id.tv_main_tab_mine));
		AppFlow.idle();
		AppFlow.tap(main.findViewById(R.id.tv_child_info_view));
		BinderListActivity binders = AppFlow.follow(main, BinderListActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(binders)).contains(name));
		AppFlow.clickRow(binders, name);
		return binders;
	}
}
