/*
 * Robolectric tests of the content screens: the vaccine knowledge web page and how it treats
 * links, the informed consent lists and notices, the parents' classroom, and PDFs downloaded,
 * saved and shown. Each test resets the app, reaches the main page for Nanjing and moves on by
 * finding a view by its text, climbing to its clickable view or adapter row and clicking it. Tests
 * that change the backend's data make the change inside try blocks and put the original back in
 * finally, so later tests see the usual data. Checks cover the screens, the activities started,
 * the files written and the calls the backend recorded.
 */
package com.veldanix.jmb.ui.jzkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.veldanix.jmb.AppFlow;
import com.veldanix.jmb.R;
import com.veldanix.jmb.Screens;
import com.veldanix.jmb.TestBackend;
import com.veldanix.jmb.ui.main.MainPageUIActivity;
import com.veldanix.jmb.ui.main.informed.InformedConsentActivity;
import com.veldanix.jmb.ui.main.informed.InformedConsentDetailActivity;
import com.veldanix.jmb.ui.main.knowledge.KnowledgeActivity;
import com.veldanix.jmb.ui.main.knowledge.PhotoBrowserActivity;
import com.veldanix.jmb.ui.main.inoculation.RecordsJobsTest;
import com.veldanix.jmb.ui.pdfview.activity.NoServiceActivity;
import com.veldanix.jmb.ui.pdfview.activity.ReadPdfActivity;
import com.veldanix.jmb.utils.AppConfig;
import com.veldanix.jmb.utils.FileUtils;
import com.veldanix.jmb.ui.splash.StartJobsTest;
import com.veldanix.standin.BackendServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/** The content part's jobs: web pages, informed consent, the parents' classroom. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {

	@BeforeClass
	public static void backend() {
		TestBackend.get();
	}

	@Before
	public void firstInstall() {
		// Each test starts from a newly installed app; the backend's data is not reset here.
		AppFlow.freshApp();
	}

	/** Clicks the button of a city button grid that shows the given text. */
	private static void clickButton(Activity activity, String name) {
		// Gives the home page time to lay out its button grids before the search.
		AppFlow.idleFor(2);
		// The lambda can only report that a grid exists, so the grid is looked up again once the
		// wait ends.
		TestBackend.waitFor(() -> gridWith(AppFlow.root(activity), name) != null);
		GridView grid = gridWith(AppFlow.root(activity), name);
		View cell = Screens.withText(grid, name);
		// Climbs to the grid's own child so that performItemClick receives the cell itself.
		while (cell.getParent() != grid) {
			cell = (View) cell.getParent();
		}
		int position = grid.getPositionForView(cell);
		AppFlow.usable(cell);
		// Fires the grid's item listener with the cell's position and id, as a tap on that cell
		// would.
		grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
		AppFlow.idle();
	}

	/**
	 * Depth-first search in child order: a view that is not VISIBLE returns null with all its
	 * children, and a GridView whose text holds the name is returned before its own children are
	 * searched. Grids without the name are still searched, so a nested grid can match.
	 */
	private static GridView gridWith(View view, String name) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof GridView && Screens.text(view).contains(name)) {
			return (GridView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				GridView found = gridWith(((ViewGroup) view).getChildAt(i), name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks the nearest clickable view around the one that shows the text. */
	private static void clickText(View root, String text) {
		View view = Screens.withText(root, text);
		// Climbs until a view has its own click listener; rows inside an AdapterView are clicked
		// as items instead, because those rows are handled by the list's item listener.
		while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
			if (view.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) view.getParent();
				int position = list.getPositionForView(view);
				AppFlow.usable(view);
				list.performItemClick(view, position, list.getItemIdAtPosition(position));
				AppFlow.idle();
				return;
			}
			view = (View) view.getParent();
		}
		// Reached when the text's view or an ancestor has a listener, or when the climb ends at
		// the root, which is then tapped.
		AppFlow.tap(view);
		AppFlow.idle();
	}

	private static MainPageUIActivity kdTab() {
		MainPageUIActivity main = StartJobsTest.toMainPage("南京市");
		AppFlow.tap(main.findViewById(R.id.tv_main_tab_kd));
		AppFlow.idle();
		// The knowledge tab is ready when its tab layout is shown.
		TestBackend.waitFor(() -> main.findViewById(R.id.kdTabLayout).isShown());
		return main;
	}

	@Test
	public void knowledgePageLoadsItsUrlAndHandlesItsLinks() {
		MainPageUIActivity main = StartJobsTest.toMainPage("南京市");
		clickButton(main, "疫苗知识");
		KnowledgeActivity page = AppFlow.follow(main, KnowledgeActivity.class);
		WebView web = AppFlow.find(AppFlow.root(page), WebView.class);
		assertNotNull(web);
		// Nanjing's city code 3201 goes into the page's address; the message prints the address if
		// the check fails.
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("content/vaccineKnowledge?city_code=3201"));

		String next = TestBackend.get().url() + "content/article?item_id=102";
		// A link on the backend's own host is handled by the client and loaded into the same web
		// view.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next));
		assertEquals(next, shadowOf(web).getLastLoadedUrl());
		// a link to an outside site opens in the browser, not in the page that holds the app's bridge
		String outside = "https://news.example.org/item.html";
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, outside));
		// The outside link is also handled, but the web view keeps the last page and an activity
		// is started with the link as its data.
		assertEquals(next, shadowOf(web).getLastLoadedUrl());
		assertEquals(outside, shadowOf(page).getNextStartedActivity().getDataString());

		// A photo link carries, URL-encoded in its parameters query, JSON with active index 1 and
		// two image sources; the client opens the photo browser for it.
		String photos = "http://webhost.example/?parameters=" + java.net.URLEncoder.encode(
				"{\"active\":1,\"imgs\":[{\"src\":\"" + TestBackend.get().url() + "a.png\"},{\"src\":\"" + TestBackend.get().url() + "b.png\"}]}");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, photos);
		AppFlow.follow(page, PhotoBrowserActivity.class);
	}

	@Test
	public void informedConsentListsAndShowsTheVaccinesNotices() throws Exception {
		BackendServer server = TestBackend.get();
		MainPageUIActivity main = kdTab();
		clickButton(main, "知情告知");
		InformedConsentActivity consents = AppFlow.follow(main, InformedConsentActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(consents)).contains("乙肝疫苗"));
		clickText(AppFlow.root(consents), "乙肝疫苗");
		InformedConsentDetailActivity detail = AppFlow.follow(consents, InformedConsentDetailActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(detail)).contains("重组乙型肝炎疫苗（酵母）"));
		// The detail asked for the notices of the tapped vaccine, 0101.
		assertEquals("0101", server.calls("bespeak/bactNotices").get(server.calls("bespeak/bactNotices").size() - 1).params.get("bact_id"));

		// A vaccine of the second tab with many products of two notices each: scrolled down, a recycled
		// row opens its own product's notice. Back on the second tab, a list with the first type only
		// comes as no data.
		org.json.JSONObject notices = server.data.getJSONObject("bact_notices");
		org.json.JSONArray varicella = notices.getJSONArray("1601");
		org.json.JSONArray bacts = server.data.getJSONArray("bacts");
		org.json.JSONArray products = new org.json.JSONArray();
		// Twelve products, each with a type 1 and a type 2 notice whose content carries the
		// product number, so a row's notice can be traced to its product.
		for (int i = 1; i <= 12; i++) {
			products.put(new org.json.JSONObject().put("product_name", "水痘疫苗" + i).put("notices_list", new org.json.JSONArray()
					.put(new org.json.JSONObject().put("type", "1").put("type_name", "儿童").put("content", "<p>儿童" + i + "</p>"))
					.put(new org.json.JSONObject().put("type", "2").put("type_name", "成人").put("content", "<p>成人" + i + "</p>"))));
		}
		try {
			// Replaced inside the try so the restore in finally runs even when an assertion fails.
			notices.put("1601", products);
			AppFlow.tap(consents.findViewById(R.id.title_typeII));
			AppFlow.idleFor(1);
			// Lets the pager finish the slide to the second tab before the text is looked up.
			consents.<androidx.viewpager.widget.ViewPager>findViewById(R.id.informed_view_pager).computeScroll();
			clickText(AppFlow.root(consents), "水痘疫苗");
			InformedConsentDetailActivity many = AppFlow.follow(consents, InformedConsentDetailActivity.class);
			TestBackend.waitFor(() -> Screens.text(AppFlow.root(many)).contains("水痘疫苗1"));
			android.widget.ListView list = AppFlow.find(AppFlow.root(many), android.widget.ListView.class);
			// Scrolls 50 pixels at a time until position 11, the twelfth product, is on screen;
			// earlier rows are recycled on the way.
			while (list.getLastVisiblePosition() < 11) {
				list.scrollListBy(50);
				AppFlow.idle();
			}
			View row = Screens.withText(list, "水痘疫苗12");
			// Climbs to the list's own row so the 成人 tap is limited to product 12.
			while (row.getParent() != list) {
				row = (View) row.getParent();
			}
			AppFlow.tap(Screens.withText(row, "成人"));
			// The notice opened carries product 12's adult content, so the recycled row is bound
			// to its own product.
			assertEquals("<p>成人12</p>", shadowOf(many).getNextStartedActivity().getStringExtra("load_data"));

			// Keeps only the first vaccine; the list reloads when consents comes back to the
			// front.
			server.data.put("bacts", new org.json.JSONArray().put(bacts.get(0)));
			AppFlow.backToFront(consents);
			TestBackend.waitFor(() -> Screens.text(AppFlow.root(consents)).contains("暂无数据"));
		} finally {
			// Restores both changed entries whether or not the checks passed.
			notices.put("1601", varicella);
			server.data.put("bacts", bacts);
		}
	}

	@Test
	public void parentsClassroomShowsLessonsByTypeAndOpensOne() {
		BackendServer server = TestBackend.get();
		MainPageUIActivity main = kdTab();
		// the banners fail on the server, then so does a pull of the list: the classroom stays open with its lessons
		server.failNext("content/bannerContent", 500);
		clickButton(main, "家长课堂");
		JzktActivity classroom = AppFlow.follow(main, JzktActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(classroom)).contains("一类疫苗和二类疫苗有什么区别"));
		// The pull starts on the lesson row while the list request fails.
		AppFlow.pullWhileServerFails(Screens.withText(AppFlow.root(classroom), "一类疫苗和二类疫苗有什么区别"),
				"content/parentClassTypeContent");
		String text = Screens.text(AppFlow.root(classroom));
		assertTrue(text, text.contains("一类疫苗和二类疫苗有什么区别"));
		assertTrue(text, text.contains("疫苗知识"));
		// The type tabs stay as well as the lesson.
		assertTrue(text, text.contains("育儿知识"));

		// The count before opening the lesson is the index at which its read call will appear.
		int reads = server.calls("content/readContent").size();
		clickText(AppFlow.root(classroom), "一类疫苗和二类疫苗有什么区别");
		KnowledgeActivity lesson = AppFlow.follow(classroom, KnowledgeActivity.class);
		WebView web = AppFlow.find(AppFlow.root(lesson), WebView.class);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("content/article?item_id=102"));
		TestBackend.waitFor(() -> server.calls("content/readContent").size() > reads);
		// The read call names the opened lesson, 102, matching the article address.
		assertEquals("102", server.calls("content/readContent").get(reads).params.get("item_id"));
	}

	@Test
	public void pdfLinkIsDownloadedSavedAndShown() throws Exception {
		// Mounted external storage and granted storage permissions are set up before the download.
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// a page image the user saved from the reader earlier, in the same download folder
		File image = new File(FileUtils.getExternalDir(), "jmb/download/1700000000000.jpg");
		image.getParentFile().mkdirs();
		// Three bytes are enough, since only the file's existence is checked after the download.
		Files.write(image.toPath(), new byte[] {1, 2, 3});
		MainPageUIActivity main = StartJobsTest.toMainPage("南京市");
		clickButton(main, "疫苗知识");
		KnowledgeActivity page = AppFlow.follow(main, KnowledgeActivity.class);
		WebView web = AppFlow.find(AppFlow.root(page), WebView.class);
		// The checkup PDF link with a child code is handled by the page's client and opens the
		// reader.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, AppConfig.CHILD_CHECK_PDF_URL + "?child_code=320100001"));
		ReadPdfActivity reader = AppFlow.follow(page, ReadPdfActivity.class);
		PDFView pdf = reader.findViewById(R.id.pdfView);
		// Each round runs a second of scheduled work until the PDF has pages.
		TestBackend.waitFor(() -> {
			AppFlow.idleFor(1);
			return pdf.getPageCount() > 0;
		});

		assertEquals("rxjc.pdf", pdf.getDocumentName());
		assertTrue(Screens.text(pdf).contains("rxjc.pdf"));
		File saved = new File(FileUtils.getExternalDir(), "jmb/download/rxjc.pdf");
		// ISO-8859-1 maps each byte to one character, so the marker can be searched in binary PDF
		// bytes.
		assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.ISO_8859_1).contains("rxjc-320100001"));
		// the download leaves the folder's other files alone
		assertTrue(image.exists());
	}

	/**
	 * "查接种证明": a child with records gets the certificate PDF, downloaded, saved and shown; the
	 * "入学入托查验" report is sent to the cloud platform from the reader's menu; without
	 * records the reader shows the server's tip, and "入学入托查验" opens the no-service page. A file
	 * lesson of the parents' classroom is downloaded and shown in the file reader.
	 */
	@Test
	public void certificatePdfIsShownOrMissingAndFileLessonOpens() throws Exception {
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		BackendServer server = TestBackend.get();
		// Logs in with the shared child; its doses decide whether a certificate can be issued.
		MainPageUIActivity main = RecordsJobsTest.loggedInWithChild();
		RecordsJobsTest.clickCityButton(main, "查接种证明");
		// The reader starts only after the backend answers, so next waits for it.
		ReadPdfActivity reader = next(main, ReadPdfActivity.class);
		PDFView pdf = reader.findViewById(R.id.pdfView);
		TestBackend.waitFor(() -> {
			AppFlow.idleFor(1);
			return pdf.getPageCount() > 0;
		});
		assertEquals(RecordsJobsTest.CHILD, server.calls("person/csVaccinationCert").get(0).params.get("personCode"));
		File saved = new File(FileUtils.getExternalDir(), "jmb/download/rxjc.pdf");
		// The certificate is saved under the same file name as the checkup report, with the
		// certificate's content.
		assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.ISO_8859_1).contains("jzzm-" + RecordsJobsTest.CHILD));

		// "入学入托查验": the check page's report opens in the reader, whose menu sends it to the cloud platform and opens the print help
		RecordsJobsTest.clickCityButton(main, "入学入托查验");
		KnowledgeActivity check = next(main, KnowledgeActivity.class);
		WebView page = AppFlow.find(AppFlow.root(check), WebView.class);
		// the page links to the child's report; the user follows the link
		String html;
		// The page's HTML is fetched from its own address, served by the backend.
		try (java.io.InputStream in = new java.net.URL(shadowOf(page).getLastLoadedUrl()).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// With (?s) the dot also matches newlines, and the greedy start makes the capture the last
		// href holding childCheckPdf; with no such href the HTML comes back unchanged and the next
		// assertion fails.
		String link = html.replaceFirst("(?s).*href=\"([^\"]*childCheckPdf[^\"]*)\".*", "$1");
		assertEquals(AppConfig.CHILD_CHECK_PDF_URL + "?child_code=" + RecordsJobsTest.CHILD, link);
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
		ReadPdfActivity report = AppFlow.follow(check, ReadPdfActivity.class);
		TestBackend.waitFor(() -> {
			AppFlow.idleFor(1);
			return ((PDFView) report.findViewById(R.id.pdfView)).getPageCount() > 0;
		});
		AppFlow.tap(report.findViewById(R.id.title_right_btn));
		AppFlow.tap(report.findViewById(R.id.tv_send_ypt));
		TestBackend.waitFor(() -> "已发送到云平台".equals(ShadowToast.getTextOfLatestToast()));
		// Exactly one report was sent, this child's.
		assertEquals("[rxjc-" + RecordsJobsTest.CHILD + "]", server.content.sentReports.toString());
		// Lets the send finish before the menu is opened again.
		AppFlow.idleFor(1);
		AppFlow.tap(report.findViewById(R.id.title_right_btn));
		AppFlow.tap(report.findViewById(R.id.tv_help));
		AppFlow.follow(report, KnowledgeActivity.class);

		// An empty dose list for the child makes the certificate and check requests find no
		// records; finally removes it again.
		server.records.doses.put(RecordsJobsTest.CHILD, new ArrayList<>());
		try {
			RecordsJobsTest.clickCityButton(main, "查接种证明");
			ReadPdfActivity missing = next(main, ReadPdfActivity.class);
			TestBackend.waitFor(() -> {
				AppFlow.idleFor(1);
				return Screens.text(AppFlow.root(missing)).contains("该儿童暂无接种记录，无法出具接种证明");
			});
			RecordsJobsTest.clickCityButton(main, "入学入托查验");
			// Without records, the check opens the no-service page.
			NoServiceActivity none = next(main, NoServiceActivity.class);
			assertTrue(Screens.text(AppFlow.root(none)).contains("入学查证"));
		} finally {
			server.records.doses.remove(RecordsJobsTest.CHILD);
		}

		// Back on the knowledge tab for the classroom's file lesson.
		AppFlow.tap(main.findViewById(R.id.tv_main_tab_kd));
		AppFlow.idle();
		TestBackend.waitFor(() -> main.findViewById(R.id.kdTabLayout).isShown());
		clickButton(main, "家长课堂");
		JzktActivity classroom = AppFlow.follow(main, JzktActivity.class);
		TestBackend.waitFor(() -> Screens.text(AppFlow.root(classroom)).contains("儿童免疫规划疫苗接种时间表"));
		clickText(AppFlow.root(classroom), "儿童免疫规划疫苗接种时间表");
		TbsReadFileActivity file = AppFlow.follow(classroom, TbsReadFileActivity.class);
		TestBackend.waitFor(() -> {
			AppFlow.idleFor(1);
			// The file reader shows the lesson's text once its download is done.
			return Screens.text(AppFlow.root(file)).contains("2月龄：脊灰灭活疫苗");
		});
	}

	private static <T extends Activity> T next(Activity from, Class<T> expected) {
		// Waits for the started activity first, since it may start only after a backend reply;
		// follow then opens it.
		TestBackend.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return AppFlow.follow(from, expected);
	}
}
