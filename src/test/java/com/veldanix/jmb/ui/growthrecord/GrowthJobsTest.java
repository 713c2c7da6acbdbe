package com.veldanix.jmb.ui.growthrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.veldanix.jmb.AppDroid;
import com.veldanix.jmb.AppFlow;
import com.veldanix.jmb.R;
import com.veldanix.jmb.Screens;
import com.veldanix.jmb.TestBackend;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.main.inoculation.RecordsJobsTest;
import com.veldanix.jmb.ui.splash.StartJobsTest;
import com.veldanix.jmb.ui.user.UserJobsTest;
import com.veldanix.standin.GrowthBackend;
import com.veldanix.standin.UserBackend;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The growth part's jobs: growth records, the growth file, height and weight, the growth guide. */
@RunWith(RobolectricTestRunner.class)
public class GrowthJobsTest {

	private static final String CHILD = "C3201501";
	private static int accounts;

	@BeforeClass
	public static void backend() {
		TestBackend.get();
	}

	@Before
	public void firstInstall() {
		AppFlow.freshApp();
		TestBackend.get().growth.records.clear();
		TestBackend.get().growth.heightWeights.clear();
	}

	/** Logged in with a child; the home page's "成长档案" button opens the growth file. */
	private static GrowthFileActivity openGrowthFile() throws Exception {
		String phone = "1370000" + String.format("%04d", ++accounts);
		UserBackend.Account account = TestBackend.get().user.addAccount(phone, "abc123");
		TestBackend.get().growth.childInfo.put(CHILD, new String[]{"小明", "男", "2023-01-01"});
		TestBackend.get().home.addBinder(account.userId, "3201", CHILD, "小明", "2023-01-01", "1001", "320102001");
		MainPageUIActivity main = StartJobsTest.toMainPage("南京市");
		UserJobsTest.login(main, phone, "abc123");
		main.findViewById(R.id.tv_main_tab_home).performClick();
		TestBackend.waitFor(() -> AppDroid.getInstance().loadSelectedBinder() != null
				&& Screens.text(AppFlow.root(main)).contains("成长档案"));
		RecordsJobsTest.clickCityButton(main, "成长档案");
		GrowthFileActivity file = AppFlow.follow(main, GrowthFileActivity.class);
		TestBackend.waitFor(() -> TestBackend.get().calls("growth/growthList").size() > 0);
		AppFlow.idle();
		return file;
	}

	private static void addRecord(String content) {
		GrowthBackend.Record record = new GrowthBackend.Record();
		record.id = String.valueOf(System.nanoTime());
		record.recordTime = "2024-05-01";
		record.content = content;
		record.tags = "生日";
		TestBackend.get().growth.records.computeIfAbsent(CHILD, k -> new java.util.ArrayList<>()).add(record);
	}

	@Test
	public void addGrowthRecord() throws Exception {
		GrowthFileActivity file = openGrowthFile();
		file.findViewById(R.id.empty_tv).performClick();
		AppFlow.idle();
		AddGrowthRecordActivity add = AppFlow.follow(file, AddGrowthRecordActivity.class);
		TestBackend.waitFor(() -> Screens.text(add.findViewById(R.id.id_flowlayout)).contains("第一次"));

		add.findViewById(R.id.btn_sure_record).performClick();
		AppFlow.idle();
		assertEquals("请描述成长记录", ShadowToast.getTextOfLatestToast());

		((EditText) add.findViewById(R.id.ed_more_record)).setText("第一次叫妈妈");
		add.findViewById(R.id.btn_sure_record).performClick();
		TestBackend.waitFor(add::isFinishing);

		List<GrowthBackend.Record> saved = TestBackend.get().growth.records.get(CHILD);
		assertEquals(1, saved.size());
		assertEquals("第一次叫妈妈", saved.get(0).content);
		assertEquals("第一次", saved.get(0).tags);
		assertEquals(((TextView) add.findViewById(R.id.tv_select_record_time)).getText().toString(), saved.get(0).recordTime);
	}

	@Test
	public void recordsListAndGrowthFile() throws Exception {
		addRecord("会走路了");
		GrowthFileActivity file = openGrowthFile();
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(file)).contains("会走路了"));
		assertTrue(Screens.text(AppFlow.root(file)).contains("小明"));

		file.findViewById(R.id.tv_more_record).performClick();
		AppFlow.idle();
		GrowthRecordActivity list = AppFlow.follow(file, GrowthRecordActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(list)).contains("会走路了"));
	}

	@Test
	public void addHeightWeightAndSeeRecords() throws Exception {
		GrowthFileActivity file = openGrowthFile();
		file.findViewById(R.id.tv_record_tips).performClick();
		AppFlow.idle();
		AddHeightWeightActivity add = AppFlow.follow(file, AddHeightWeightActivity.class);
		((EditText) add.findViewById(R.id.edit_height)).setText("80.5");
		((EditText) add.findViewById(R.id.edit_weight)).setText("11");
		add.findViewById(R.id.btn_record_sure).performClick();
		TestBackend.waitFor(add::isFinishing);
		assertEquals("80.5", TestBackend.get().growth.heightWeights.get(CHILD).get(0).height);
		AppFlow.follow(add, GrowthRecordSuccessActivity.class);

		file.findViewById(R.id.tv_child_growth_record).performClick();
		AppFlow.idle();
		HeightWeightRecordActivity records = AppFlow.follow(file, HeightWeightRecordActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(records)).contains("80.5"));
	}
}
