/*
 * Drives the growth section through its screens in Robolectric against a shared in-process
 * backend, and checks both what the screens show and what the backend stored or was asked. Before
 * each test the app is reset and the backend's growth records and height and weight lists are
 * emptied. Most tests then go through openGrowthFile, which registers a new account bound to one
 * child, logs in and opens the growth file from the home page. From the growth file the tests add
 * a record (empty-text refusal, date checked against the birth date, gallery photo), list records,
 * add measurements and read their levels; the guide test starts from the knowledge tab instead.
 */
package com.veldanix.jmb.ui.growthrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.veldanix.customerdatepickerviewlibrary.DatePickerJobsTest;
import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.AppFlow;
import com.veldanix.jmb.R;
import com.veldanix.jmb.Screens;
import com.veldanix.jmb.TestBackend;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.main.knowledge.KnowledgeActivity;
import com.veldanix.jmb.ui.main.inoculation.RecordsJobsTest;
import com.veldanix.jmb.ui.splash.StartJobsTest;
import com.veldanix.jmb.ui.user.UserJobsTest;
import com.veldanix.standin.GrowthBackend;
import com.veldanix.standin.UserBackend;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The growth part's jobs: growth records, the growth file, height and weight, the growth guide. */
@RunWith(RobolectricTestRunner.class)
public class GrowthJobsTest {

	/**
	 * Child code shared by every test: it keys the backend's childInfo, records and heightWeights
	 * maps and is the binder's person code, so each test starts from the lists that firstInstall
	 * emptied.
	 */
	private static final String CHILD = "C3201501";
	/**
	 * Static, so it keeps counting across tests in a run; each openGrowthFile call increments it
	 * first, giving every login an account the backend has not seen.
	 */
	private static int accounts;

	@BeforeClass
	public static void backend() {
		TestBackend.get();
	}

	@Before
	public void firstInstall() {
		AppFlow.freshApp();
		// The backend outlives a single test, so records and measurements left by an earlier test
		// are removed here; the child's lists are rebuilt on first use.
		TestBackend.get().growth.records.clear();
		TestBackend.get().growth.heightWeights.clear();
	}

	/** Logged in with a child; the home page's "成长档案" button opens the growth file. */
	private static GrowthFileActivity openGrowthFile() throws Exception {
		// The counter is padded to four digits after a seven-digit prefix, so the third call gives
		// "13700000003", an eleven-digit number.
		String phone = "1370000" + String.format("%04d", ++accounts);
		UserBackend.Account account = TestBackend.get().user.addAccount(phone, "abc123");
		// Name, sex and birth date; the birth date is what the record form's date check in
		// addGrowthRecord compares against.
		TestBackend.get().growth.childInfo.put(CHILD, new String[]{"小明", "男", "2023-01-01"});
		// The binder ties the new account to the child in city 3201 and has to exist before the
		// login below, which loads the account's binders.
		TestBackend.get().home.addBinder(account.userId, "3201", CHILD, "小明", "2023-01-01", "1001", "320102001");
		MainPageUIActivity main = StartJobsTest.toMainPage("南京市");
		UserJobsTest.login(main, phone, "abc123");
		AppFlow.tap(main.findViewById(R.id.tv_main_tab_home));
		// Clicks only once a binder is selected and the home page shows the growth file button.
		TestBackend.waitFor(() -> AppDroid.getInstance().loadSelectedBinder() != null
				&& Screens.text(AppFlow.root(main)).contains("成长档案"));
		RecordsJobsTest.clickCityButton(main, "成长档案");
		GrowthFileActivity file = AppFlow.follow(main, GrowthFileActivity.class);
		// The child's name on the screen shows that the file has loaded the child's data.
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(file)).contains("小明"));
		return file;
	}

	private static void addRecord(String content) {
		GrowthBackend.Record record = new GrowthBackend.Record();
		// nanoTime keeps ids apart when a test adds several records.
		record.id = String.valueOf(System.nanoTime());
		record.recordTime = "2024-05-01";
		record.content = content;
		record.tags = "生日";
		// computeIfAbsent creates the child's list on the first record after firstInstall emptied
		// the map.
		TestBackend.get().growth.records.computeIfAbsent(CHILD, k -> new java.util.ArrayList<>()).add(record);
	}

	/** Opens the form's date wheel, turns its year and confirms. */
	private static void pickYear(TextView field, int year) {
		AppFlow.tap(field);
		AppFlow.idle();
		View picker = DatePickerJobsTest.pickerRoot();
		// The wheel's position for a year is taken as year minus 1930, so 2022 turns it 92 steps
		// and 2024 turns it 94.
		DatePickerJobsTest.turn(picker.findViewById(com.veldanix.customerdatepickerviewlibrary.R.id.year), year - 1930);
		AppFlow.tap(Screens.withText(picker, "确定"));
		AppFlow.idle();
	}

	@Test
	public void addGrowthRecord() throws Exception {
		GrowthFileActivity file = openGrowthFile();
		// With no records the file shows its empty text, and that text leads to the add form.
		AppFlow.tap(file.findViewById(R.id.empty_tv));
		AppFlow.idle();
		AddGrowthRecordActivity add = AppFlow.follow(file, AddGrowthRecordActivity.class);
		// The tags are loaded before the form is used; 第一次 is the tag the saved record carries
		// below, though no tag is tapped here.
		TestBackend.waitFor(() -> Screens.text(add.findViewById(R.id.id_flowlayout)).contains("第一次"));

		AppFlow.tap(add.findViewById(R.id.btn_sure_record));
		AppFlow.idle();
		// Saving with an empty description is refused with this toast and nothing reaches the
		// backend.
		assertEquals("请描述成长记录", ShadowToast.getTextOfLatestToast());

		// The record date comes from the date wheel: a day before the child's birth (2023-01-01) is refused.
		TextView date = add.findViewById(R.id.tv_select_record_time);
		// The field's starting date; the checks below keep its month and day, which follow the
		// four-digit year.
		String today = date.getText().toString();
		pickYear(date, 2022);
		assertTrue(Screens.text(Screens.root(ShadowDialog.getLatestDialog())).contains("记录日期早于儿童出生时间，不能保存哦"));
		// A refused date leaves the field as it was.
		assertEquals(today, date.getText().toString());
		pickYear(date, 2024);
		// An accepted year replaces only the first four characters.
		assertEquals("2024" + today.substring(4), date.getText().toString());

		// A photo from the gallery goes with the record.
		java.io.File photo = AppFlow.albumPicture(add, "gallery.png");
		AppFlow.tap(add.findViewById(R.id.picture1_btn));
		AppFlow.idle();
		AppFlow.tap(Screens.withText(Screens.root(ShadowDialog.getLatestDialog()), "手机相册"));
		AppFlow.idleFor(1);
		// The photo dialog's gallery choice starts an ACTION_PICK for a result; the reply carries
		// RESULT_OK and a file URI, as a gallery would.
		ShadowActivity.IntentForResult gallery = shadowOf(add).getNextStartedActivityForResult();
		assertEquals(android.content.Intent.ACTION_PICK, gallery.intent.getAction());
		shadowOf(add).receiveResult(gallery.intent, android.app.Activity.RESULT_OK,
				new android.content.Intent().setData(android.net.Uri.fromFile(photo)));
		AppFlow.idle();
		// The first photo slot's close button appears once the picked photo is attached.
		assertEquals(View.VISIBLE, add.findViewById(R.id.picture1_close_btn).getVisibility());

		((EditText) add.findViewById(R.id.ed_more_record)).setText("第一次叫妈妈");
		AppFlow.tap(add.findViewById(R.id.btn_sure_record));
		// Saving finishes the form; the backend is read only after that.
		TestBackend.waitFor(add::isFinishing);

		List<GrowthBackend.Record> saved = TestBackend.get().growth.records.get(CHILD);
		assertEquals(1, saved.size());
		assertEquals("第一次叫妈妈", saved.get(0).content);
		assertEquals("第一次", saved.get(0).tags);
		assertEquals("2024" + today.substring(4), saved.get(0).recordTime);
		// The record holds exactly the one attached photo.
		assertEquals(1, saved.get(0).photos.size());

		// Back on the growth file, the new record shows without a pull, with its photo drawn from the saved file.
		AppFlow.backToFront(file);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(file)).contains("第一次叫妈妈"));
		// the pull that the screen starts on its return springs back once its load has answered
		TestBackend.waitFor(() -> {
			// Each round lets a second of scheduled work run before the pull's state is read
			// again.
			AppFlow.idleFor(1);
			return ((com.scwang.smartrefresh.layout.SmartRefreshLayout) file.findViewById(R.id.smartRefreshLayout)).getState()
					== com.scwang.smart.refresh.layout.constant.RefreshState.None;
		});
		android.widget.ImageView shown = file.findViewById(R.id.iv_record_photo1);
		// The photo slot shows a decoded bitmap once the image has loaded.
		TestBackend.waitFor(() -> shown.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
		AppFlow.usable(shown);
	}

	@Test
	public void recordsListAndGrowthFile() throws Exception {
		// Seeded before the file opens, so the file's first load already contains it.
		addRecord("会走路了");
		GrowthFileActivity file = openGrowthFile();
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(file)).contains("会走路了"));
		assertTrue(Screens.text(AppFlow.root(file)).contains("小明"));

		// The "more" link opens the full record list, which shows the same record.
		AppFlow.tap(file.findViewById(R.id.tv_more_record));
		AppFlow.idle();
		GrowthRecordActivity list = AppFlow.follow(file, GrowthRecordActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(list)).contains("会走路了"));
	}

	@Test
	public void addHeightWeightAndSeeRecords() throws Exception {
		GrowthFileActivity file = openGrowthFile();
		// The tips link opens the measurement form.
		AppFlow.tap(file.findViewById(R.id.tv_record_tips));
		AppFlow.idle();
		AddHeightWeightActivity add = AppFlow.follow(file, AddHeightWeightActivity.class);
		((EditText) add.findViewById(R.id.edit_height)).setText("80.5");
		((EditText) add.findViewById(R.id.edit_weight)).setText("11");
		AppFlow.tap(add.findViewById(R.id.btn_record_sure));
		TestBackend.waitFor(add::isFinishing);
		// The height is stored as typed, keeping "80.5" rather than a converted number.
		assertEquals("80.5", TestBackend.get().growth.heightWeights.get(CHILD).get(0).height);
		// a boy of nearly four: 80.5 cm and 11 kg are both more than 2 SD below the reference's median
		GrowthRecordSuccessActivity saved = AppFlow.follow(add, GrowthRecordSuccessActivity.class);
		String levels = Screens.text(AppFlow.root(saved));
		assertTrue(levels.contains("身高\n下"));
		assertTrue(levels.contains("体重\n下"));
		// Closing the success screen leaves the growth file next in line.
		saved.finish();

		// Back from the saved record, the growth file comes to the front again and shows the new measurements.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(file);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(file);
		TestBackend.waitFor(() -> file.findViewById(R.id.tv_child_growth_record).isShown());
		AppFlow.tap(file.findViewById(R.id.tv_child_growth_record));
		AppFlow.idle();
		HeightWeightRecordActivity records = AppFlow.follow(file, HeightWeightRecordActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(records)).contains("80.5"));
		// The list row is checked as usable, not just present in the text.
		AppFlow.usable(Screens.withText(AppFlow.root(records), "身高：80.5cm"));

		// an older measurement entered afterwards does not become the file's current one
		AppFlow.tap(records.findViewById(R.id.img_growth_record));
		AppFlow.idle();
		AddHeightWeightActivity older = AppFlow.follow(records, AddHeightWeightActivity.class);
		// Only the year is changed through the wheel; the first measurement kept the form's
		// starting date.
		pickYear(older.findViewById(R.id.edit_record_time), 2024);
		((EditText) older.findViewById(R.id.edit_height)).setText("75");
		((EditText) older.findViewById(R.id.edit_weight)).setText("9.5");
		AppFlow.tap(older.findViewById(R.id.btn_record_sure));
		TestBackend.waitFor(older::isFinishing);
		// Both the success screen and the records list are closed so the growth file is the screen
		// that resumes.
		AppFlow.follow(older, GrowthRecordSuccessActivity.class).finish();
		records.finish();
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(file);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(file);
		// Waits until the app no longer marks the file for reload, so the check below reads the
		// file after its refresh.
		TestBackend.waitFor(() -> !AppDroid.getInstance().growthFileNeedsReload);
		assertTrue(Screens.text(AppFlow.root(file)).contains("身高：80.5cm"));
	}

	@Test
	public void growthGuideShowsContentsByType() throws Exception {
		// The guide needs no login: the main page for Nanjing is enough.
		MainPageUIActivity main = StartJobsTest.toMainPage("南京市");
		AppFlow.tap(main.findViewById(R.id.tv_main_tab_kd));
		AppFlow.idleFor(2);
		// Both the guide button and the knowledge tab layout must be shown before the click.
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(main)).contains("成长指导") && main.findViewById(R.id.kdTabLayout).isShown());
		RecordsJobsTest.clickCityButton(main, "成长指导");
		GrowthGuideActivity guide = AppFlow.follow(main, GrowthGuideActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(guide)).contains("宝宝接种疫苗前要做哪些准备"));
		List<com.veldanix.standin.BackendServer.Call> types = TestBackend.get().calls("content/parentClassType");
		// The guide asked for the types of parent class 1 on its last call.
		assertEquals("1", types.get(types.size() - 1).params.get("c_type"));

		// A type with sub-types shows them as tabs over their own lists.
		// The tapped tab slides the pager to its page over the next frames: the test draws the frame at the slide's end.
		AppFlow.tap(((com.google.android.material.tabs.TabLayout) guide.findViewById(R.id.tab_layout)).getTabAt(1).view);
		AppFlow.idleFor(1);
		// computeScroll lets the pager finish the slide that the tab tap started.
		guide.findViewById(R.id.viewPager).computeScroll();
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(guide)).contains("接种前需要告诉医生的情况"));
		assertTrue(Screens.text(AppFlow.root(guide)).contains("接种后"));
		View row = Screens.withText(AppFlow.root(guide), "接种前需要告诉医生的情况");
		// Climbs from the text to the row that is a direct child of the ListView, since position
		// lookup and performItemClick work on those rows.
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		ListView list = (ListView) row.getParent();
		AppFlow.usable(row);

		// A pull while the server errs leaves the guide open with its list.
		AppFlow.pullWhileServerFails(list, "content/parentClassTypeContent");
		assertTrue(Screens.text(AppFlow.root(guide)).contains("接种前需要告诉医生的情况"));
		// Clicking the row as an item opens the article page for item 111.
		list.performItemClick(row, list.getPositionForView(row), 0);
		KnowledgeActivity page = AppFlow.follow(guide, KnowledgeActivity.class);
		assertTrue(page.getIntent().getStringExtra("intent_url").contains("item_id=111"));
	}
}
