/*
 * Drives the app's first-run path end to end under Robolectric, tapping real views from the
 * launcher through the agreement dialog, guide pages and city list to the main page, then checks
 * the saved city, the base address, the tabs and a city switch. Every test starts from
 * AppFlow.freshApp(), so no city or login carries over from an earlier test, and
 * TestBackend.settle() runs after each one before the next fresh start. toMainPage is public and
 * is how other test classes, such as the user tests, reach the main page.
 */
package com.veldanix.jmb.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.AppFlow;
import com.veldanix.jmb.R;
import com.veldanix.jmb.Screens;
import com.veldanix.jmb.TestBackend;
import com.veldanix.jmb.logic.city.db.CityManager;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.SharedPrefsDbUtil;
import com.veldanix.standin.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start's jobs: guide pages, city choice, the main page and its tabs, a later start, a city switch. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	/**
	 * TestBackend.get() is called once per class here and again inside tests, which use it to read
	 * the server's url() and its recorded calls().
	 */
	@BeforeClass
	public static void backend() {
		TestBackend.get();
	}

	@Before
	public void firstInstall() {
		AppFlow.freshApp();
	}

	@After
	public void answersArrive() {
		TestBackend.settle();
	}

	/**
	 * Launcher, agreement, guide pages and the city list, up to the main page of the city picked. Agreeing
	 * runs the app-signature check, which refuses here, so the way in is the basic mode that declining
	 * gives; the test then begins behind that check, with the app initialised as a passed check leaves it.
	 */
	public static MainPageUIActivity toMainPage(String cityName) {
		// Basic mode reaches the main page without the setup a passed signature check performs, so
		// the initialised flag and the first-privacy mark are set by hand afterwards; they must
		// come after the walk, which runs with the app uninitialised.
		MainPageUIActivity main = toMainPageInBasicMode(cityName);
		AppDroid.getInstance().isInitialized = true;
		SharedPrefsDbUtil.getInstance().markFirstPrivacy();
		return main;
	}

	/**
	 * Declines the agreement with "不同意", so AppDroid stays uninitialised, as
	 * StartTest.decliningGoesOnToTheGuidePagesInBasicMode asserts.
	 */
	static MainPageUIActivity toMainPageInBasicMode(String cityName) {
		Activity splash = StartTest.launch();
		AppFlow.tap(Screens.withText(Screens.root(ShadowDialog.getLatestDialog()), "不同意"));
		// Four seconds of looper time let the splash's delayed move to the guide pages fire;
		// StartTest waits the same four seconds before reading the started activity.
		AppFlow.idleFor(4);
		NavigateActivity guide = AppFlow.follow(splash, NavigateActivity.class);
		ViewPager pages = guide.findViewById(R.id.navigate_pagers);
		// Jumps to the last page without animation, using the adapter's count, so the walk does
		// not depend on how many guide pages there are.
		pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
		AppFlow.idle();
		// Child order in a ViewPager need not match page order, so the loop keeps the last child
		// with a click listener; if no child has one, the first child is tapped.
		View last = pages.getChildAt(0);
		for (int i = 0; i < pages.getChildCount(); i++) {
			if (pages.getChildAt(i).hasOnClickListeners()) {
				last = pages.getChildAt(i);
			}
		}
		AppFlow.tap(last);
		AppFlow.idle();
		// clickRow taps the row showing cityName, and the main page is followed from the city
		// list.
		SelectCityActivity cities = AppFlow.follow(guide, SelectCityActivity.class);
		AppFlow.clickRow(cities, cityName);
		return AppFlow.follow(cities, MainPageUIActivity.class);
	}

	/**
	 * A second launch in the same test keeps what the earlier run stored, since freshApp runs only
	 * before each test; it declines again and waits so the next activity has been started.
	 */
	private static Activity restart() {
		Activity splash = StartTest.launch();
		AppFlow.tap(Screens.withText(Screens.root(ShadowDialog.getLatestDialog()), "不同意"));
		AppFlow.idleFor(4);
		return splash;
	}

	@Test
	public void firstStartPicksACityAndOpensTheMainPage() {
		MainPageUIActivity main = toMainPage("无锡市");

		// "3202" is the code stored for 无锡市; both the city's access address and AppConfig.BASE_URL
		// must equal the test backend's url, so later requests go there.
		assertEquals("3202", SharedPrefsDbUtil.getInstance().getSelectedCityCode());
		assertEquals(TestBackend.get().url(), CityManager.getInstance().getCityByCode("3202").getAccessIp());
		assertEquals(TestBackend.get().url(), AppConfig.BASE_URL);
		// All four tab labels must appear in the main page's visible text.
		String text = Screens.text(AppFlow.root(main));
		assertTrue(text.contains("首页"));
		assertTrue(text.contains("接种门诊"));
		assertTrue(text.contains("看点"));
		assertTrue(text.contains("我的"));
	}

	@Test
	public void laterStartGoesStraightToTheMainPage() {
		// Basic mode is enough here, since the test checks only where later launches land.
		toMainPageInBasicMode("南京市");
		// The guide pages lead to the city list without the splash's new-version flag, so the next
		// start asks for the city once more and sets it.
		AppFlow.follow(restart(), SelectCityActivity.class);

		// The third launch, with the city now set, skips the city list, and 南京市 stays stored as
		// "3201".
		AppFlow.follow(restart(), MainPageUIActivity.class);
		assertEquals("3201", SharedPrefsDbUtil.getInstance().getSelectedCityCode());
	}

	@Test
	public void switchingCityReloadsItsButtonsAndConfig() {
		BackendServer server = TestBackend.get();
		MainPageUIActivity main = toMainPage("南京市");
		AppFlow.tap(main.findViewById(R.id.tv_main_tab_mine));
		AppFlow.idle();
		// Counts are taken before the switch, so index configs is the first cityConfig call made
		// after it, and buttons is the level cityIndex must grow past.
		int configs = server.calls("city/cityConfig").size();
		int buttons = server.calls("city/cityIndex").size();

		AppFlow.tap(main.findViewById(R.id.text_choose_city));
		AppFlow.idle();
		SelectCityActivity cities = AppFlow.follow(main, SelectCityActivity.class);
		AppFlow.clickRow(cities, "苏州市");
		MainPageUIActivity again = AppFlow.follow(cities, MainPageUIActivity.class);
		// The button reload may still be in flight when the main page returns, so the asserts wait
		// for a new cityIndex call.
		TestBackend.waitFor(() -> server.calls("city/cityIndex").size() > buttons);

		assertEquals("3205", SharedPrefsDbUtil.getInstance().getSelectedCityCode());
		assertEquals("3205", server.calls("city/cityConfig").get(configs).params.get("city_code"));
		// The latest cityIndex call, not merely the first new one, must carry the new city's code.
		assertEquals("3205", server.calls("city/cityIndex").get(server.calls("city/cityIndex").size() - 1).params.get("city_code"));
	}

	@Test
	public void relocatingWithoutNetworkAsksForTheNetwork() {
		MainPageUIActivity main = toMainPage("南京市");
		AppFlow.tap(main.findViewById(R.id.tv_main_tab_mine));
		AppFlow.idle();
		AppFlow.tap(main.findViewById(R.id.text_choose_city));
		AppFlow.idle();
		SelectCityActivity cities = AppFlow.follow(main, SelectCityActivity.class);
		// Location permissions are granted so a missing permission cannot be what stops the
		// relocate, and a null active network makes the device report no connection.
		shadowOf(cities.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf(cities.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

		AppFlow.tap(cities.findViewById(R.id.lly_relocate));
		AppFlow.idle();
		// The latest dialog must carry the no-network message.
		assertTrue(Screens.text(Screens.root(ShadowDialog.getLatestDialog())).contains("当前网络不可用，请检查网络设置"));
	}

	@Test
	public void eachTabShowsItsScreen() {
		MainPageUIActivity main = toMainPage("南京市");
		// Home is tapped last, so every tab, including the one selected on arrival, is checked
		// after a real tap.
		int[] tabs = {R.id.tv_main_tab_point, R.id.tv_main_tab_kd, R.id.tv_main_tab_mine, R.id.tv_main_tab_home};
		for (int tab : tabs) {
			AppFlow.tap(main.findViewById(tab));
			AppFlow.idle();
			assertTrue(main.findViewById(tab).isSelected());
		}
		// Each tab contributes at least one fragment once shown, so four is the lower bound; more
		// may exist.
		assertTrue(main.getSupportFragmentManager().getFragments().size() >= 4);
	}
}
