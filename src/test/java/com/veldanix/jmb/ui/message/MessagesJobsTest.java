/*
 * Robolectric tests drive the message, visit-feedback and suggestion screens by tapping through
 * the app, then check both what the screens show and what the shared in-process backend recorded.
 * Each test starts from a fresh app state, logs in with a child through
 * RecordsJobsTest.loggedInWithChild, and picks up each newly started screen with AppFlow.follow.
 * Network replies arrive asynchronously, so every check on them is polled with
 * TestBackend.waitFor. Request parameters are read back from server.calls(path), and kept data is
 * read from server.records.
 */
package com.veldanix.jmb.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.veldanix.jmb.AppFlow;
import com.veldanix.jmb.R;
import com.veldanix.jmb.Screens;
import com.veldanix.jmb.TestBackend;
import com.veldanix.jmb.kotlin.message.JztzMessageActivity;
import com.veldanix.jmb.kotlin.message.SystemMessageActivity;
import com.veldanix.jmb.ui.main.FeedBackActivity;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.main.inoculation.RecordsJobsTest;
import com.veldanix.jmb.ui.feedback.MineFeedbackActivity;
import com.veldanix.jmb.ui.feedback.MineFeedbackRecordActivity;
import com.veldanix.jmb.ui.main.knowledge.KnowledgeActivity;
import com.veldanix.jmb.ui.mine.setting.SystemSettingActivity;
import com.veldanix.standin.BackendServer;
import com.veldanix.standin.RecordsBackend;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The messages part's jobs: messages, feedback, the pre-vaccination inquiry and the inform detail. */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobsTest {

	/**
	 * Starts the shared backend once for the class; the TestBackend.get() calls inside the tests
	 * return that same server.
	 */
	@BeforeClass
	public static void backend() {
		TestBackend.get();
	}

	/**
	 * Resets the app before every test, so a login or setting left by an earlier test cannot
	 * change the screens this test walks through.
	 */
	@Before
	public void firstInstall() {
		AppFlow.freshApp();
	}

	/**
	 * Joins all the text under the activity's root view; the waits below only check whether it
	 * contains a substring.
	 */
	private static String shown(android.app.Activity activity) {
		return Screens.text(AppFlow.root(activity));
	}

	/**
	 * The message button lists the system messages; a tapped one is read and opens the page it
	 * names; in edit mode a chosen one is deleted; the "接种通知" button lists the notices.
	 */
	@Test
	public void messagesAreListedReadOpenedAndDeleted() throws Exception {
		BackendServer server = TestBackend.get();
		MainPageUIActivity main = RecordsJobsTest.loggedInWithChild();
		// The idle run lets the click's activity start go through before AppFlow.follow looks for
		// the started screen.
		AppFlow.tap(main.findViewById(R.id.ll_all_msg_view));
		AppFlow.idle();
		SystemMessageActivity messages = AppFlow.follow(main, SystemMessageActivity.class);
		TestBackend.waitFor(() -> shown(messages).contains("系统升级通知"));
		// The list request must ask for category "1010", the same category the loop below uses to
		// pick the row that was tapped.
		assertEquals("1010", server.calls("message/messageList").get(0).params.get("message_type_code"));

		// Keeps the last message of category "1010" among the child's messages; the assertions
		// below expect one to exist.
		RecordsBackend.Message system = null;
		for (RecordsBackend.Message message : server.records.messagesOf(RecordsJobsTest.CHILD)) {
			if ("1010".equals(message.category)) {
				system = message;
			}
		}
		// An effectively final copy, because the lambda cannot capture system, which is reassigned
		// in the loop.
		RecordsBackend.Message read = system;
		AppFlow.clickRow(messages, "系统升级通知");
		// The message only turns read on the backend once the tap has sent its read request.
		TestBackend.waitFor(() -> read.read);
		KnowledgeActivity page = AppFlow.follow(messages, KnowledgeActivity.class);
		// The opened page gets its URL in the "intent_url" extra, and that URL must end with the
		// message's code.
		assertTrue(page.getIntent().getStringExtra("intent_url").endsWith("code=" + system.code));

		// In edit mode a row tap selects the row instead of opening it.
		AppFlow.tap(messages.findViewById(R.id.iv_edit_home));
		AppFlow.idle();
		AppFlow.clickRow(messages, "系统升级通知");
		AppFlow.tap(messages.findViewById(R.id.new_delete_btn));
		AppFlow.idle();
		AppFlow.tap(Screens.withText(Screens.root(ShadowDialog.getLatestDialog()), "是"));
		// The empty-list text appears only when the deleted message was the only one in the list.
		TestBackend.waitFor(() -> shown(messages).contains("您当前无消息"));
		assertEquals(system.code, server.calls("message/deleteMessage").get(0).params.get("message_code"));
		assertTrue(!server.records.messagesOf(RecordsJobsTest.CHILD).contains(system));

		// A category "1011" notice is added next to the existing hepatitis-B notice, so the notice
		// list holds two rows.
		RecordsBackend.Message second = server.records.addMessage(RecordsJobsTest.CHILD, "1011", "a", "接种提醒", "脊灰灭活疫苗第2剂请按时接种。");
		RecordsJobsTest.clickCityButton(main, "接种通知");
		JztzMessageActivity notices = AppFlow.follow(main, JztzMessageActivity.class);
		TestBackend.waitFor(() -> shown(notices).contains("您的宝宝下次接种疫苗为乙肝疫苗第3剂"));

		// a notice chosen in a cancelled edit is not deleted with the one chosen afterwards
		AppFlow.tap(notices.findViewById(R.id.iv_edit_home));
		// This selection is made and then cancelled; the cancel must clear it, or it would be
		// deleted together with the later choice.
		AppFlow.clickRow(notices, "您的宝宝下次接种疫苗为乙肝疫苗第3剂，请按时到接种点接种。");
		AppFlow.tap(notices.findViewById(R.id.iv_edit_cancel));
		AppFlow.tap(notices.findViewById(R.id.iv_edit_home));
		AppFlow.clickRow(notices, "脊灰灭活疫苗第2剂请按时接种。");
		AppFlow.tap(notices.findViewById(R.id.new_delete_btn));
		AppFlow.idle();
		AppFlow.tap(Screens.withText(Screens.root(ShadowDialog.getLatestDialog()), "是"));
		// Two delete calls in all: the system message's at index 0 and this one's at index 1,
		// which must carry only the second notice's code.
		TestBackend.waitFor(() -> server.calls("message/deleteMessage").size() == 2);
		assertEquals(second.code, server.calls("message/deleteMessage").get(1).params.get("message_code"));
	}

	/** "家长反馈" rates the child's latest dose with text and stars; the stand-in keeps it. */
	@Test
	public void visitFeedbackIsSent() throws Exception {
		BackendServer server = TestBackend.get();
		MainPageUIActivity main = RecordsJobsTest.loggedInWithChild();
		RecordsJobsTest.clickCityButton(main, "家长反馈");
		FeedBackActivity feedback = AppFlow.follow(main, FeedBackActivity.class);
		// Polls the activity's private reservationId field by reflection; the submit below depends
		// on the latest dose having loaded first.
		TestBackend.waitFor(() -> org.robolectric.util.ReflectionHelpers.getField(feedback, "reservationId") != null);
		((EditText) feedback.findViewById(R.id.ed_feedback_content)).setText("接种很顺利，医生很耐心");
		((RatingBar) feedback.findViewById(R.id.rb_view)).setRating(5);
		AppFlow.tap(feedback.findViewById(R.id.btn_submit));
		// The screen finishes only after the submit is accepted, and the toast is checked after
		// that.
		TestBackend.waitFor(feedback::isFinishing);

		assertEquals("意见反馈成功！", ShadowToast.getTextOfLatestToast());
		// The backend keeps each visit feedback under the child code joined with "_5101_1", as a
		// pair of content and rating.
		String[] sent = server.records.visitFeedbacks.get(RecordsJobsTest.CHILD + "_5101_1");
		assertEquals("接种很顺利，医生很耐心", sent[0]);
		// The bar's float rating of 5 reaches the backend as "5.0".
		assertEquals("5.0", sent[1]);
	}

	/**
	 * A label is often not clickable itself, so this climbs from the text view to the nearest
	 * ancestor that has a click listener. If no ancestor has one, it taps the topmost view it
	 * reached.
	 */
	private static void clickText(android.app.Activity activity, String text) {
		android.view.View view = Screens.withText(AppFlow.root(activity), text);
		while (!view.hasOnClickListeners() && view.getParent() instanceof android.view.View) {
			view = (android.view.View) view.getParent();
		}
		AppFlow.tap(view);
		AppFlow.idle();
	}

	/** "我的" → 设置 → 建议反馈: a suggestion is sent, then shown in the feedback records. */
	@Test
	public void suggestionIsSentAndShownInTheRecords() throws Exception {
		BackendServer server = TestBackend.get();
		MainPageUIActivity main = RecordsJobsTest.loggedInWithChild();
		AppFlow.tap(main.findViewById(R.id.tv_main_tab_mine));
		AppFlow.idle();
		AppFlow.tap(main.findViewById(R.id.ll_system_setting));
		AppFlow.idle();
		SystemSettingActivity settings = AppFlow.follow(main, SystemSettingActivity.class);
		clickText(settings, "建议反馈");
		MineFeedbackActivity write = AppFlow.follow(settings, MineFeedbackActivity.class);
		// The question types load asynchronously; "预约问题" showing means the type list has arrived.
		TestBackend.waitFor(() -> shown(write).contains("预约问题"));
		AppFlow.usable(Screens.withText(AppFlow.root(write), "问题描述*"));
		((EditText) write.findViewById(R.id.ed_problem_description)).setText("预约时间选不了周末");
		((EditText) write.findViewById(R.id.ed_contact_phone)).setText("13900001111");
		AppFlow.tap(write.findViewById(R.id.btn_feedback));
		// Polled, because the backend stores the suggestion only once the request arrives.
		TestBackend.waitFor(() -> server.records.feedbacks.size() > 0);
		assertEquals("预约时间选不了周末", server.records.feedbacks.get(0).content);
		assertEquals("13900001111", server.records.feedbacks.get(0).mobphone);
		// an older suggestion of the same account
		RecordsBackend.Feedback older = new RecordsBackend.Feedback();
		// The older record uses the logged-in account's userId, so the records list for that
		// account returns it together with the new one.
		older.userId = server.home.currentAccount().userId;
		older.typeName = "功能建议";
		older.content = "希望增加夜间门诊";
		older.createTime = "2023-06-01 10:00";
		server.records.feedbacks.add(older);

		// The title's right button opens the feedback records screen.
		AppFlow.tap(write.findViewById(R.id.title_right_btn));
		AppFlow.idle();
		MineFeedbackRecordActivity records = AppFlow.follow(write, MineFeedbackRecordActivity.class);
		TestBackend.waitFor(() -> shown(records).contains("预约时间选不了周末"));
		assertTrue(shown(records).contains("预约问题"));
		// both rows are shown in the list, each with its status tag (the row's first character, drawn as the tag)
		AppFlow.usable(Screens.withText(AppFlow.root(records), "0希望增加夜间门诊"));
		// Each row's text begins with the status character "0"; an ImageSpan of nonzero width over
		// index 0 to 1 shows that the character is drawn as a tag image.
		Spanned row = (Spanned) ((TextView) AppFlow.usable(Screens.withText(AppFlow.root(records), "0预约时间选不了周末"))).getText();
		assertTrue(row.getSpans(0, 1, ImageSpan.class)[0].getDrawable().getBounds().width() > 0);
	}
}
