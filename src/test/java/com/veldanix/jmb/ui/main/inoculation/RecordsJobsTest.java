/*
 * Robolectric tests drive the app's records screens end to end against a local test backend: the
 * vaccination record, the electronic certificate, the paid SMS reminder service, and reaction
 * reports with the visit rating. Each test first calls loggedInWithChild, which seeds an account
 * and its children in the backend, opens the main page, logs in and waits for the city buttons. It
 * then uses clickCityButton to enter a feature and asserts on both the screens shown and what the
 * backend stored or was called with. The backend is reached once per class and shared by all
 * tests. The app and the payment plugin's result are reset before each test, while the static
 * account counter keeps growing, so every login uses a new phone number.
 */
package com.veldanix.jmb.ui.main.inoculation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.AppFlow;
import com.veldanix.jmb.R;
import com.veldanix.jmb.Screens;
import com.veldanix.jmb.TestBackend;
import com.veldanix.jmb.logic.binder.binderdb.BinderInfoDao;
import com.veldanix.jmb.logic.binder.model.BinderDBInfo;
import com.veldanix.jmb.ui.electronicjzz.ElectronicJzzActivity;
import com.veldanix.jmb.ui.electronicjzz.ElectronicJzzMessageActivity;
import com.veldanix.jmb.ui.electronicjzz.ElectronicJzzPersonInfoActivity;
import com.veldanix.jmb.ui.electronicjzz.ElectronicJzzShowCodeActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.main.dxdz.DxdzActivity;
import com.veldanix.jmb.ui.main.dxdz.DxdzBnAlreadyOpenedActivity;
import com.veldanix.jmb.ui.main.dxdz.DxdzBnNewOpenActivity;
import com.veldanix.jmb.ui.main.dxdz.DxdzBnPayActivity;
import com.veldanix.jmb.ui.main.dxdz.DxdzTKDetailsActivity;
import com.veldanix.jmb.ui.main.dxdz.DxdzTKOrderDetailsActivity;
import com.veldanix.jmb.ui.main.dxdz.DxdzTKdescActivity;
import com.veldanix.jmb.ui.main.feedback.FeedBackActivity2;
import com.veldanix.jmb.ui.main.feedback.HostoryInoculationDetailActivity;
import com.veldanix.jmb.ui.main.feedback.HostoryInoculationReactionActivity;
import com.veldanix.jmb.ui.main.feedback.InoculationReactionActivity;
import com.veldanix.jmb.ui.main.feedback.PhotoShowActivity;
import com.veldanix.jmb.ui.splash.StartJobsTest;
import com.veldanix.jmb.ui.user.UserJobsTest;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;
import com.veldanix.standin.BackendServer;
import com.veldanix.standin.RecordsBackend;
import com.veldanix.standin.UserBackend;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The records part's jobs: the vaccination record, the certificate, the SMS service, and reactions
 * with the visit rating (FeedBackActivity2, opened by a tapped reaction notice).
 */
@RunWith(RobolectricTestRunner.class)
public class RecordsJobsTest {

	/**
	 * The child bound by default; the reaction notices below and the backend lookups in the SMS
	 * and reaction tests use this same code.
	 */
	public static final String CHILD = "C3201001";
	private static int accounts;

	@BeforeClass
	public static void backend() {
		// Reaches the backend once before any test; the tests and helpers later call get() again
		// to seed data and read its recorded calls.
		TestBackend.get();
	}

	@Before
	public void firstInstall() {
		// Every test starts from a freshly installed app, so no login or stored person leaks from
		// the previous test.
		AppFlow.freshApp();
		UnifyPayPlugin.setTestResult(null, null);
	}

	/** Follows the screen the activity starts once a request has answered. */
	private static <T extends Activity> T next(Activity from, Class<T> expected) {
		// The target screen is started only after the backend has answered, so this waits until a
		// start is queued; calling follow before that would find nothing to follow.
		TestBackend.waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
		return AppFlow.follow(from, expected);
	}

	/**
	 * A new account with one child bound in 南京市, logged in through the real login screens
	 * (UserJobsTest.login); the home tab has reloaded its persons and shows the city buttons.
	 */
	public static MainPageUIActivity loggedInWithChild() throws Exception {
		// Same as the two-argument form with no siblings, so the bound child is the only one and
		// therefore the selected one.
		return loggedInWithChild(CHILD);
	}

	/** With siblings: children of the account bound before it, so that the first of them is the selected one. */
	public static MainPageUIActivity loggedInWithChild(String child, String... siblings) throws Exception {
		BackendServer server = TestBackend.get();
		// Builds an 11-digit number from a fixed prefix and the counter padded to four digits, for
		// example "1390000" + "0007".
		String phone = "1390000" + String.format("%04d", ++accounts);
		UserBackend.Account account = server.user.addAccount(phone, "abc123");
		for (String sibling : siblings) {
			server.home.addBinder(account.userId, "3201", sibling, "小红", "2022-01-01", "1001", "320102001");
		}
		server.home.addBinder(account.userId, "3201", child, "小明", "2023-01-01", "1001", "320102001");
		server.records.names.put(child, "小明");
		// Opens the main page with 南京市 chosen, the city whose buttons the tests click.
		MainPageUIActivity main = StartJobsTest.toMainPage("南京市");
		// The way in leaves the privacy flag unset (the splash marks it only after the native
		// device check), so the main page's buttons would only ask for the agreement again: it is
		// kept here as an accepted agreement keeps it.
		SharedPrefsDbUtil.getInstance().markFirstPrivacy();
		UserJobsTest.login(main, phone, "abc123");
		// Tapping the home tab makes it reload the persons bound to the just-logged-in account.
		AppFlow.tap(main.findViewById(R.id.tv_main_tab_home));
		// Waits for both the selected child and the "接种信息" city button, so a caller can click city
		// buttons at once.
		TestBackend.waitFor(() -> AppDroid.getInstance().loadSelectedBinder() != null
				&& find(AppFlow.root(main), "接种信息") != null);
		return main;
	}

	/**
	 * Returns null instead of failing when no view shows the text, so callers can probe many roots
	 * or poll in a wait.
	 */
	private static View find(View root, String text) {
		try {
			return Screens.withText(root, text);
		} catch (AssertionError e) {
			return null;
		}
	}

	/** Clicks the main page's city button with this name, turning its button pages to it first. */
	public static void clickCityButton(MainPageUIActivity main, String name) {
		// Searches every AdapterView on the page and takes the first that contains a view with the
		// name; the assert fails the test if none does.
		View item = null;
		AdapterView<?> grid = null;
		for (AdapterView<?> candidate : grids(AppFlow.root(main), new ArrayList<>())) {
			item = find(candidate, name);
			if (item != null) {
				grid = candidate;
				break;
			}
		}
		assertTrue("no city button " + name, grid != null);
		// The match may be a text inside a cell, so it climbs to the grid's direct child, the row
		// view that getPositionForView and performItemClick need.
		while (item.getParent() != grid) {
			item = (View) item.getParent();
		}
		// Climbs from the grid to the ViewPager page holding it and selects that page without
		// animation, so the button is on screen before it is clicked.
		View page = grid;
		while (!(page.getParent() instanceof ViewPager)) {
			page = (View) page.getParent();
		}
		ViewPager pager = (ViewPager) page.getParent();
		pager.setCurrentItem(pager.indexOfChild(page), false);
		AppFlow.idle();
		// The position is taken after the idle above, once the page switch has settled.
		int position = grid.getPositionForView(item);
		AppFlow.usable(item);
		// Performs the grid's item click with the row view, position and id, as a tap on that cell
		// would.
		grid.performItemClick(item, position, grid.getItemIdAtPosition(position));
		AppFlow.idle();
	}

	/**
	 * Depth-first collection into the list passed in, which is also returned; it does not descend
	 * into an AdapterView, since its cells are searched later by find.
	 */
	private static List<AdapterView<?>> grids(View view, List<AdapterView<?>> found) {
		if (view instanceof AdapterView) {
			found.add((AdapterView<?>) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				grids(((ViewGroup) view).getChildAt(i), found);
			}
		}
		return found;
	}

	/**
	 * All the text under the activity's root as one string, used for the contains checks
	 * throughout.
	 */
	private static String shown(android.app.Activity activity) {
		return Screens.text(AppFlow.root(activity));
	}

	/** "接种信息" opens the child's record: the reminder, the base info and the doses given, by programme and vaccine. */
	@Test
	public void recordShowsTheDosesGiven() throws Exception {
		MainPageUIActivity main = loggedInWithChild();
		clickCityButton(main, "接种信息");
		// Follows at once rather than through next, as the record screen starts directly on the
		// click; it gets the child's code as "child_code".
		NewInoculationInfoActivity record = AppFlow.follow(main, NewInoculationInfoActivity.class);
		assertEquals(CHILD, record.getIntent().getStringExtra("child_code"));
		TextView birth = record.findViewById(R.id.tv_person_birthday);
		// The birthday arrives with the backend's answer; waiting on it shows the base info has
		// loaded.
		TestBackend.waitFor(() -> "2023-01-01".equals(birth.getText().toString()));
		AppFlow.usable(birth);
		((ViewPager) record.findViewById(R.id.view_pager)).setCurrentItem(1, false);
		AppFlow.idle();
		TestBackend.waitFor(() -> shown(record).contains("2023-02-01"));

		String text = shown(record);
		assertTrue(text.contains("已接种5剂次，请按时完成后续接种。"));
		assertTrue(text.contains("乙肝疫苗"));
		// Tapping a dose starts a detail screen whose "load_data" carries the vaccine name; the
		// first history request is checked to ask for class 1001.
		AppFlow.tap(AppFlow.clickable(Screens.withText(AppFlow.root(record), "第2剂")));
		TestBackend.waitFor(() -> Shadows.shadowOf(record).peekNextStartedActivity() != null);
		assertTrue(Shadows.shadowOf(record).getNextStartedActivity().getStringExtra("load_data").contains("乙肝疫苗"));
		assertEquals("1001", TestBackend.get().calls("person/childVaccineHistory").get(0).params.get("vaccine_class"));
		// The other programme's tab slides its list in; computeScroll on the pager inside the
		// tab's parent runs a scroll step so the list is drawn before it is checked.
		View otherTab = Screens.withText(AppFlow.root(record), "非免疫规划疫苗");
		AppFlow.tap(otherTab);
		// the list slides in: a second goes by and a frame is drawn
		AppFlow.idleFor(1);
		((View) otherTab.getParent()).findViewById(R.id.view_pager).computeScroll();
		TestBackend.waitFor(() -> shown(record).contains("13价肺炎球菌结合疫苗"));
		AppFlow.usable(Screens.withText(AppFlow.root(record), "13价肺炎球菌结合疫苗"));
		// The app name is used as a loading tip, so its absence from the tab's container means
		// loading has finished.
		assertFalse("a loading tip stays", Screens.text((View) otherTab.getParent()).contains(record.getString(R.string.app_name)));

		// a health evaluation is due: the next-vaccine tab says so and asks for no booking; evaluated
		// meanwhile, the tab asks for it when the parent comes back
		BinderInfoDao binders = BinderInfoDao.getInstance();
		BinderDBInfo binder = binders.queryBinder(AppDroid.getInstance().getUserInfo(), CHILD);
		binder.setHealthEval("1");
		binder.setHealthEvalStatus("0");
		binders.saveBinders(Collections.singletonList(binder), true);
		AppFlow.backToFront(record);
		((ViewPager) record.findViewById(R.id.view_pager)).setCurrentItem(2, false);
		AppFlow.idle();
		TextView tips = record.findViewById(R.id.tv_valuation_tips);
		assertEquals(record.getString(R.string.dialog_home_tsjket_not_valuation), tips.getText().toString());
		// With the evaluation marked done, the tab fills its appointment frame and the tip becomes
		// empty.
		binder.setHealthEvalStatus("1");
		binder.setHealthEvalResult("1");
		binders.saveBinders(Collections.singletonList(binder), true);
		AppFlow.backToFront(record);
		ViewGroup appointment = record.findViewById(R.id.frameLayout_next_appointment);
		TestBackend.waitFor(() -> appointment.getChildCount() > 0);
		assertEquals("", tips.getText().toString());
	}

	/**
	 * "申领接种证" opens the electronic certificate: holder, each vaccine given, the code to show, personal
	 * data, messages.
	 */
	@Test
	public void certificateShowsCodeInfoAndMessages() throws Exception {
		String child = "C3201002";
		List<RecordsBackend.Dose> doses = TestBackend.get().records.dosesOf(child);
		doses.clear();
		doses.add(new RecordsBackend.Dose("1201", "麻腮风疫苗", "1001", 1, "2023-09-01"));
		doses.add(new RecordsBackend.Dose("1401", "乙脑减毒活疫苗", "1001", 1, "2023-09-01"));
		MainPageUIActivity main = loggedInWithChild(child);
		clickCityButton(main, "申领接种证");
		// The certificate opens only after a backend answer, hence next.
		ElectronicJzzActivity jzz = next(main, ElectronicJzzActivity.class);
		TestBackend.waitFor(() -> shown(jzz).contains("麻腮风疫苗"));
		AppFlow.usable(Screens.withText(AppFlow.root(jzz), "乙脑减毒活疫苗"));
		assertTrue(shown(jzz).contains("小明"));
		// The certificate request carries the city code 3201 the child was bound with.
		assertEquals("3201", TestBackend.get().calls("person/jzzInfo").get(0).params.get("city_code"));

		// Each tile opens a sub-screen started by the certificate itself, so each is followed from
		// jzz.
		AppFlow.tap(jzz.findViewById(R.id.ll_jzz_show_code));
		ElectronicJzzShowCodeActivity code = AppFlow.follow(jzz, ElectronicJzzShowCodeActivity.class);
		// The code to show is built from "JZZ" and the child's code.
		TestBackend.waitFor(() -> shown(code).contains("JZZ" + child));
		AppFlow.usable(Screens.withText(AppFlow.root(code), "查看"));

		AppFlow.tap(jzz.findViewById(R.id.ll_jzz_person_info));
		ElectronicJzzPersonInfoActivity person = AppFlow.follow(jzz, ElectronicJzzPersonInfoActivity.class);
		TestBackend.waitFor(() -> shown(person).contains("市妇幼保健院"));
		AppFlow.usable(Screens.withText(AppFlow.root(person), "出生医院"));

		AppFlow.tap(jzz.findViewById(R.id.ll_jzz_message));
		ElectronicJzzMessageActivity messages = AppFlow.follow(jzz, ElectronicJzzMessageActivity.class);
		TestBackend.waitFor(() -> shown(messages).contains("您的电子接种证已生成"));
		AppFlow.usable(messages.findViewById(R.id.image_edit));

		// the phone turns: the certificate, built again from its saved state, lists each vaccine given once
		ActivityController<?> controller = ReflectionHelpers.getField(Shadows.shadowOf(jzz), "controller");
		controller.recreate();
		AppFlow.idle();
		Activity turned = (Activity) controller.get();
		TestBackend.waitFor(() -> shown(turned).contains("麻腮风疫苗"));
		// The first and last positions of the name match only if it appears exactly once after the
		// rebuild.
		assertEquals(shown(turned).indexOf("麻腮风疫苗"), shown(turned).lastIndexOf("麻腮风疫苗"));
	}

	/**
	 * "短信提醒": the offer, a number to open, payment (unpaid, then paid), the opened service,
	 * and a refund of that number, its terms read, with its details.
	 */
	@Test
	public void smsServiceOpensPaysAndRefunds() throws Exception {
		RecordsBackend records = TestBackend.get().records;
		MainPageUIActivity main = loggedInWithChild();
		clickCityButton(main, "短信提醒");
		// The offer screen opens after a backend answer, as do the open and pay screens after it.
		DxdzActivity offer = next(main, DxdzActivity.class);
		TestBackend.waitFor(() -> shown(offer).contains("年度短信提醒服务"));
		AppFlow.usable(offer.findViewById(R.id.img_kt_desc));
		AppFlow.tap(offer.findViewById(R.id.btn_open));
		DxdzBnNewOpenActivity open = next(offer, DxdzBnNewOpenActivity.class);
		// No submitting tip is shown before the form is sent.
		assertFalse(shown(open).contains("正在提交"));
		AppFlow.usable(open.findViewById(R.id.ll_add_newphone));
		((EditText) open.findViewById(R.id.ed_phone1)).setText("13912345678");
		AppFlow.tap(open.findViewById(R.id.tv_submit));
		DxdzBnPayActivity pay = next(open, DxdzBnPayActivity.class);
		// The backend's price for one number, shown before the payment is chosen.
		TestBackend.waitFor(() -> shown(pay).contains("¥  10.00"));
		AppFlow.tap(Screens.withText(AppFlow.root(pay), "微信支付"));
		AppFlow.tap(Screens.withText(AppFlow.root(pay), "我已阅读并同意支付条款"));
		AppFlow.tap(pay.findViewById(R.id.btn_go_pay));
		// With no plugin result set in the reset above, the payment fails and a dialog says so;
		// the backend has the number stored with status "0".
		TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& Screens.text(Screens.root(ShadowDialog.getLatestDialog())).contains("支付未成功"));
		assertEquals("0", records.smsPhonesOf(CHILD).get(0).payStatus);

		// Sets a successful result before the dialog's retry, so the second attempt succeeds and
		// the app returns to the main page.
		UnifyPayPlugin.setTestResult("0000", "支付成功");
		AppFlow.tap(Screens.withText(Screens.root(ShadowDialog.getLatestDialog()), "是"));
		TestBackend.waitFor(() -> Shadows.shadowOf(pay).peekNextStartedActivity() != null);
		assertEquals(MainPageUIActivity.class.getName(), Shadows.shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
		// the payment provider tells the backend that the paid order went through
		records.smsOrderPaid(new JSONObject(UnifyPayPlugin.getInstance(pay).getLastRequest().payData).getString("orderId"));

		// With a paid number the same button now opens the already-opened screen, which masks the
		// number as 139****5678.
		clickCityButton(main, "短信提醒");
		DxdzBnAlreadyOpenedActivity opened = next(main, DxdzBnAlreadyOpenedActivity.class);
		TestBackend.waitFor(() -> shown(opened).contains("139****5678"));
		AppFlow.tap(opened.findViewById(R.id.btn_tk));
		DxdzTKDetailsActivity refund = AppFlow.follow(opened, DxdzTKDetailsActivity.class);
		ListView phones = refund.findViewById(R.id.xfinfo_listview);
		// One refundable number is listed; clicking its row selects it, and the check view is
		// ticked next.
		TestBackend.waitFor(() -> phones.getCount() == 1);
		AppFlow.usable(phones.getChildAt(0));
		phones.performItemClick(phones.getChildAt(0), 0, 0);
		AppFlow.tap(refund.findViewById(R.id.rl_check_view));
		TextView terms = (TextView) AppFlow.usable(Screens.withText(AppFlow.root(refund), "查看《退款说明》"));
		((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
		// The terms screen receives the refund rules as "intent_data".
		assertTrue(next(refund, DxdzTKdescActivity.class).getIntent().getStringExtra("intent_data").contains("15天内可原路退款"));
		AppFlow.tap(Screens.withText(AppFlow.root(refund), "申请退款"));
		DxdzTKOrderDetailsActivity details = AppFlow.follow(refund, DxdzTKOrderDetailsActivity.class);
		TestBackend.waitFor(() -> shown(details).contains("¥ 10.00"));
		assertTrue(shown(details).contains("13912345678"));
		AppFlow.tap(details.findViewById(R.id.tv_confirm_tk));
		AppFlow.tap(Screens.root(ShadowDialog.getLatestDialog()).findViewById(R.id.tv_ok));
		// After confirming in the dialog, the backend record's status changes to "3".
		TestBackend.waitFor(() -> "3".equals(records.smsPhonesOf(CHILD).get(0).payStatus));
	}

	/** The reaction notice a tap on which opens 接种反馈 (first tab 接种评价, second 接种异常反馈). */
	private static FeedBackActivity2 reactionNotice() {
		// Opens the app as a tap on a push with this payload would, then waits for the last dose's
		// vaccine name, which shows the notice's data has loaded.
		FeedBackActivity2 feedback = AppFlow.openPush("{\"type\":\"1007\",\"subType\":\"1007_1\",\"child_code\":\"" + CHILD + "\"}",
				FeedBackActivity2.class);
		TestBackend.waitFor(() -> shown(feedback).contains("13价肺炎球菌结合疫苗"));
		return feedback;
	}

	/** The reaction reported below, as the history and its detail show it: the symptoms in words. */
	private static final String REPORTED = "接种部位红；综合反应体温升高；其他症状夜里哭闹。";

	/**
	 * A tapped reaction notice: the last dose's visit is rated; a reaction to it is reported with a
	 * photo from the gallery (shown full size before sending); the history lists it, with its detail
	 * and the photo sent; once the doctor has written, the parent's text and photo join the conversation.
	 */
	@Test
	public void reactionReportAndVisitRating() throws Exception {
		RecordsBackend records = TestBackend.get().records;
		// the notice is of 小明, while the home tab has his sister selected
		loggedInWithChild(CHILD, "C3201003");
		assertEquals("C3201003", AppDroid.getInstance().loadSelectedBinder().getPersonCode());
		// a reaction notice of another subtype names no screen: its tap opens nothing
		Shadows.shadowOf(AppDroid.getInstance()).clearNextStartedActivities();
		// A notification-opened broadcast with another subtype of the same type; the app starts
		// nothing for it.
		AppDroid.getInstance().sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage("com.veldanix.jmb")
				.putExtra("cn.jpush.android.EXTRA", "{\"type\":\"1007\",\"subType\":\"1007_2\",\"child_code\":\"" + CHILD + "\"}"));
		AppFlow.idle();
		assertNull(Shadows.shadowOf(AppDroid.getInstance()).getNextStartedActivity());
		FeedBackActivity2 feedback = reactionNotice();
		((RatingBar) feedback.findViewById(R.id.rb_station_evaluate)).setRating(4);
		((EditText) feedback.findViewById(R.id.ed_evaluate_content)).setText("医生很耐心");
		AppFlow.tap(feedback.findViewById(R.id.btn_submit_evaluate));
		TestBackend.waitFor(() -> "评价成功，感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
		// The rating is stored under the child's code and the date of the visit rated.
		String[] rating = records.visitFeedbacks.get(CHILD + "_2023-03-15");
		assertEquals("医生很耐心", rating[0]);
		assertEquals("4", rating[1]);

		AppFlow.tap(AppFlow.clickable(Screens.withText(AppFlow.root(feedback), "接种异常反馈")));
		AppFlow.idle();
		EditText phone = feedback.findViewById(R.id.ed_phone);
		TestBackend.waitFor(() -> phone.getText().toString().startsWith("1390000"));
		AppFlow.tap(feedback.findViewById(R.id.tv_inoculation_reaction));
		AppFlow.follow(feedback, InoculationReactionActivity.class);
		// The reaction choices come from a backend request; waiting for it ensures the option
		// texts exist before they are tapped.
		TestBackend.waitFor(() -> !TestBackend.get().calls("feedback/jzReactionDesc").isEmpty());
		AppFlow.tap(Screens.withText(AppFlow.root(feedback), "红"));
		AppFlow.tap(Screens.withText(AppFlow.root(feedback), "体温升高"));
		((EditText) feedback.findViewById(R.id.ed_feedback_content)).setText("夜里哭闹");

		// Places a picture in the album, so the gallery pick below can return it.
		File photo = AppFlow.albumPicture(feedback, "arm.png");
		AppFlow.tap(feedback.findViewById(R.id.picture1_btn));
		AppFlow.idle();
		AppFlow.tap(Screens.withText(Screens.root(ShadowDialog.getLatestDialog()), "手机相册"));
		AppFlow.idleFor(1);
		// Choosing the album starts a pick for result, answered here with the picture's file URI.
		ShadowActivity.IntentForResult gallery = Shadows.shadowOf(feedback).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		Shadows.shadowOf(feedback).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		AppFlow.idle();
		// a long press on the photo offers its deletion, and only that
		View picture = AppFlow.usable(feedback.findViewById(R.id.picture1_btn));
		Shadows.shadowOf(feedback).clearNextStartedActivities();
		long down = SystemClock.uptimeMillis();
		picture.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		AppFlow.idleFor(1);
		picture.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		AppFlow.idle();
		Screens.withText(Screens.root(ShadowDialog.getLatestDialog()), "删除");
		assertNull(Shadows.shadowOf(feedback).peekNextStartedActivity());
		ShadowDialog.getLatestDialog().dismiss();
		AppFlow.tap(feedback.findViewById(R.id.picture1_btn));
		PhotoShowActivity chosen = AppFlow.follow(feedback, PhotoShowActivity.class);
		assertTrue(chosen.getIntent().getStringExtra("paths").startsWith("file://"));
		TestBackend.waitFor(() -> chosen.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
		AppFlow.usable(chosen.findViewById(R.id.photo_view));

		// Sending finishes the form; the backend's first stored reaction carries the child,
		// vaccine, chosen fields, typed text and one image.
		AppFlow.tap(feedback.findViewById(R.id.btn_submit));
		TestBackend.waitFor(feedback::isFinishing);
		RecordsBackend.Reaction sent = records.reactions.get(0);
		assertEquals(CHILD, sent.childCode);
		assertEquals("13价肺炎球菌结合疫苗", sent.vaccineName);
		assertEquals("a", sent.jzSite);
		assertEquals("a", sent.jzReaction);
		assertEquals("夜里哭闹", sent.otherReaction);
		assertEquals(1, sent.images.size());

		// Opens the notice again for a new form, whose abnormal-reaction tab links to the history.
		FeedBackActivity2 again = reactionNotice();
		AppFlow.tap(AppFlow.clickable(Screens.withText(AppFlow.root(again), "接种异常反馈")));
		AppFlow.idle();
		AppFlow.tap(Screens.withText(AppFlow.root(again), "历史反馈"));
		HostoryInoculationReactionActivity history = AppFlow.follow(again, HostoryInoculationReactionActivity.class);
		TestBackend.waitFor(() -> shown(history).contains(REPORTED));
		AppFlow.usable(Screens.withText(AppFlow.root(history), REPORTED));
		// The history row shows the child's age as years and months, such as 1岁2月.
		assertTrue(((TextView) AppFlow.usable(history.findViewById(R.id.tv_age))).getText().toString().matches("\\d+岁\\d+月"));
		AppFlow.clickRow(history, "13价肺炎球菌结合疫苗");
		HostoryInoculationDetailActivity detail = AppFlow.follow(history, HostoryInoculationDetailActivity.class);
		TestBackend.waitFor(() -> shown(detail).contains(REPORTED));
		AppFlow.usable(Screens.withText(AppFlow.root(detail), REPORTED));
		// With no doctor's message yet, the detail asks the parent to wait for a reply.
		assertTrue(shown(detail).contains("请等待医生回复！"));
		AppFlow.tap(detail.findViewById(R.id.img1));
		PhotoShowActivity sentPhoto = AppFlow.follow(detail, PhotoShowActivity.class);
		// The photo opened from the detail is the image name the backend stored for the reaction.
		assertTrue(sentPhoto.getIntent().getStringExtra("paths").endsWith("/" + sent.images.get(0)));

		// once the doctor has written, the parent answers with a text and a photo, which the conversation keeps
		sent.chat.add(new String[]{"1", "0", "请多喝水，观察体温", "2023-03-16 09:00"});
		AppFlow.idleFor(2);
		AppFlow.clickRow(history, "13价肺炎球菌结合疫苗");
		HostoryInoculationDetailActivity talk = AppFlow.follow(history, HostoryInoculationDetailActivity.class);
		TestBackend.waitFor(() -> shown(talk).contains("请多喝水，观察体温"));
		((EditText) talk.findViewById(R.id.fb_reply_content)).setText("体温已正常");
		AppFlow.tap(talk.findViewById(R.id.fb_send));
		// Waits until the reply shows and the upload tip is gone, so the photo is sent only after
		// the text has finished.
		TestBackend.waitFor(() -> shown(talk).contains("体温已正常") && !shown(talk).contains("上传中"));
		AppFlow.tap(talk.findViewById(R.id.img_btn_take_pic));
		AppFlow.tap(Screens.withText(Screens.root(ShadowDialog.getLatestDialog()), "手机相册"));
		AppFlow.idleFor(1);
		gallery = Shadows.shadowOf(talk).getNextStartedActivityForResult();
		Shadows.shadowOf(talk).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The chat now has the doctor's message, the text reply and the photo, in that order; the
		// assertions check the second and third entries.
		TestBackend.waitFor(() -> sent.chat.size() == 3 && !shown(talk).contains("上传中"));
		assertEquals("体温已正常", sent.chat.get(1)[2]);
		assertEquals("1", sent.chat.get(2)[1]);
	}
}
