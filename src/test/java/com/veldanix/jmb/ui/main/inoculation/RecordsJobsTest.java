package com.veldanix.jmb.ui.main.inoculation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.viewpager.widget.ViewPager;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.AppFlow;
import com.veldanix.jmb.R;
import com.veldanix.jmb.Screens;
import com.veldanix.jmb.TestBackend;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.splash.StartJobsTest;
import com.veldanix.jmb.ui.user.UserJobsTest;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;
import com.veldanix.standin.BackendServer;
import com.veldanix.standin.UserBackend;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The records part's jobs: the vaccination record, reactions, the certificate and the SMS service. */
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
}
