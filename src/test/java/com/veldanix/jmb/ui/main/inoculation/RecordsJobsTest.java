package com.veldanix.jmb.ui.main.inoculation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.AppFlow;
import com.veldanix.jmb.R;
import com.veldanix.jmb.Screens;
import com.veldanix.jmb.TestBackend;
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
import com.veldanix.jmb.ui.splash.StartJobsTest;
import com.veldanix.jmb.ui.user.UserJobsTest;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;
import com.veldanix.standin.BackendServer;
import com.veldanix.standin.RecordsBackend;
import com.veldanix.standin.UserBackend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * The records part's jobs: the vaccination record, the certificate and the SMS service. Reactions
 * and visit rating (FeedBackActivity2 and its screens) are opened only from screens left out of the
 * build (HomeChildFragment, HomeAdultFragment, HomeFragment2) and the undeclared push receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordsJobsTest {

	public static final String CHILD = "C3201001";
	private static int accounts;

	@BeforeClass
	public static void backend() {
		TestBackend.get();
	}

	@Before
	public void firstInstall() {
		AppFlow.freshApp();
		UnifyPayPlugin.setTestResult(null, null);
	}

	/** Follows the screen the activity starts once a request has answered. */
	private static <T extends Activity> T next(Activity from, Class<T> expected) {
		TestBackend.waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
		return AppFlow.follow(from, expected);
	}

	/**
	 * A new account with one child bound in 南京市, logged in through the real login screens
	 * (UserJobsTest.login); the home tab has reloaded its persons and shows the city buttons.
	 */
	public static MainPageUIActivity loggedInWithChild() throws Exception {
		BackendServer server = TestBackend.get();
		String phone = "1390000" + String.format("%04d", ++accounts);
		UserBackend.Account account = server.user.addAccount(phone, "abc123");
		server.home.addBinder(account.userId, "3201", CHILD, "小明", "2023-01-01", "1001", "320102001");
		server.records.names.put(CHILD, "小明");
		MainPageUIActivity main = StartJobsTest.toMainPage("南京市");
		// The way in leaves the privacy flag unset (the splash marks it only after the native
		// device check), so the main page's buttons would only ask for the agreement again: it is
		// kept here as an accepted agreement keeps it.
		SharedPrefsDbUtil.getInstance().markFirstPrivacy();
		UserJobsTest.login(main, phone, "abc123");
		main.findViewById(R.id.tv_main_tab_home).performClick();
		TestBackend.waitFor(() -> AppDroid.getInstance().loadSelectedBinder() != null
				&& find(AppFlow.root(main), "接种信息") != null);
		return main;
	}

	private static View find(View root, String text) {
		try {
			return Screens.withText(root, text);
		} catch (AssertionError e) {
			return null;
		}
	}

	/** Clicks the main page's city button with this name, turning its button pages to it first. */
	public static void clickCityButton(MainPageUIActivity main, String name) {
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
		while (item.getParent() != grid) {
			item = (View) item.getParent();
		}
		View page = grid;
		while (!(page.getParent() instanceof ViewPager)) {
			page = (View) page.getParent();
		}
		ViewPager pager = (ViewPager) page.getParent();
		pager.setCurrentItem(pager.indexOfChild(page), false);
		AppFlow.idle();
		int position = grid.getPositionForView(item);
		grid.performItemClick(item, position, grid.getItemIdAtPosition(position));
		AppFlow.idle();
	}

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

	private static String shown(android.app.Activity activity) {
		return Screens.text(AppFlow.root(activity));
	}

	/** "接种信息" opens the child's record: the reminder and the doses given, by vaccine. */
	@Test
	public void recordShowsTheDosesGiven() throws Exception {
		MainPageUIActivity main = loggedInWithChild();
		clickCityButton(main, "接种信息");
		NewInoculationInfoActivity record = AppFlow.follow(main, NewInoculationInfoActivity.class);
		assertEquals(CHILD, record.getIntent().getStringExtra("child_code"));
		((ViewPager) record.findViewById(R.id.view_pager)).setCurrentItem(1);
		AppFlow.idle();
		TestBackend.waitFor(() -> shown(record).contains("2023-02-01"));

		String text = shown(record);
		assertTrue(text.contains("已接种5剂次，请按时完成后续接种。"));
		assertTrue(text.contains("乙肝疫苗"));
		assertTrue(text.contains("第2剂"));
		assertEquals("1001", TestBackend.get().calls("person/childVaccineHistory").get(0).params.get("vaccine_class"));
	}

	/** "申领接种证" opens the electronic certificate: holder, doses, the code to show, personal data, messages. */
	@Test
	public void certificateShowsCodeInfoAndMessages() throws Exception {
		MainPageUIActivity main = loggedInWithChild();
		clickCityButton(main, "申领接种证");
		ElectronicJzzActivity jzz = next(main, ElectronicJzzActivity.class);
		TestBackend.waitFor(() -> shown(jzz).contains("乙肝疫苗"));
		assertTrue(shown(jzz).contains("小明"));
		assertEquals("3201", TestBackend.get().calls("person/jzzInfo").get(0).params.get("city_code"));

		jzz.findViewById(R.id.ll_jzz_show_code).performClick();
		ElectronicJzzShowCodeActivity code = AppFlow.follow(jzz, ElectronicJzzShowCodeActivity.class);
		TestBackend.waitFor(() -> shown(code).contains("JZZ" + CHILD));

		jzz.findViewById(R.id.ll_jzz_person_info).performClick();
		ElectronicJzzPersonInfoActivity person = AppFlow.follow(jzz, ElectronicJzzPersonInfoActivity.class);
		TestBackend.waitFor(() -> shown(person).contains("市妇幼保健院"));

		jzz.findViewById(R.id.ll_jzz_message).performClick();
		ElectronicJzzMessageActivity messages = AppFlow.follow(jzz, ElectronicJzzMessageActivity.class);
		TestBackend.waitFor(() -> shown(messages).contains("您的电子接种证已生成"));
	}

	/**
	 * "短信提醒": the offer, a number to open, payment (unpaid, then paid), the opened service,
	 * and a refund of that number with its details.
	 */
	@Test
	public void smsServiceOpensPaysAndRefunds() throws Exception {
		RecordsBackend records = TestBackend.get().records;
		MainPageUIActivity main = loggedInWithChild();
		clickCityButton(main, "短信提醒");
		DxdzActivity offer = next(main, DxdzActivity.class);
		TestBackend.waitFor(() -> shown(offer).contains("年度短信提醒服务"));
		offer.findViewById(R.id.btn_open).performClick();
		DxdzBnNewOpenActivity open = next(offer, DxdzBnNewOpenActivity.class);
		((EditText) open.findViewById(R.id.ed_phone1)).setText("13912345678");
		open.findViewById(R.id.tv_submit).performClick();
		DxdzBnPayActivity pay = next(open, DxdzBnPayActivity.class);
		TestBackend.waitFor(() -> shown(pay).contains("¥  10.00"));
		pay.findViewById(R.id.cb_pay_wx).performClick();
		pay.findViewById(R.id.cb_btn).performClick();
		pay.findViewById(R.id.btn_go_pay).performClick();
		TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& Screens.text(Screens.root(ShadowDialog.getLatestDialog())).contains("支付未成功"));
		assertEquals("0", records.smsPhonesOf(CHILD).get(0).payStatus);

		UnifyPayPlugin.setTestResult("0000", "支付成功");
		Screens.withText(Screens.root(ShadowDialog.getLatestDialog()), "是").performClick();
		TestBackend.waitFor(() -> Shadows.shadowOf(pay).peekNextStartedActivity() != null);
		assertEquals(MainPageUIActivity.class.getName(), Shadows.shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
		// the payment provider tells the backend that the paid order went through
		records.smsOrderPaid(new JSONObject(UnifyPayPlugin.getInstance(pay).getLastRequest().payData).getString("orderId"));

		clickCityButton(main, "短信提醒");
		DxdzBnAlreadyOpenedActivity opened = next(main, DxdzBnAlreadyOpenedActivity.class);
		TestBackend.waitFor(() -> shown(opened).contains("139****5678"));
		opened.findViewById(R.id.btn_tk).performClick();
		DxdzTKDetailsActivity refund = AppFlow.follow(opened, DxdzTKDetailsActivity.class);
		ListView phones = refund.findViewById(R.id.xfinfo_listview);
		TestBackend.waitFor(() -> phones.getCount() == 1);
		phones.performItemClick(phones.getChildAt(0), 0, 0);
		refund.findViewById(R.id.rl_check_view).performClick();
		refund.findViewById(R.id.btn_go_pay).performClick();
		DxdzTKOrderDetailsActivity details = AppFlow.follow(refund, DxdzTKOrderDetailsActivity.class);
		TestBackend.waitFor(() -> shown(details).contains("¥ 10.00"));
		assertTrue(shown(details).contains("13912345678"));
		details.findViewById(R.id.tv_confirm_tk).performClick();
		Screens.root(ShadowDialog.getLatestDialog()).findViewById(R.id.tv_ok).performClick();
		TestBackend.waitFor(() -> "3".equals(records.smsPhonesOf(CHILD).get(0).payStatus));
	}
}
