/*
 * Covers notices, the recanalization ranking and performance screens, push handling and two small
 * screens, all against the test server behind Screens. The ranking tests post reports straight to
 * the server's admission page through postReports. The Before/After pair sets aside the reports
 * other tests left there and restores them afterwards, so only these reports are ranked. Row tests
 * flatten each row's visible text views into "|"-joined strings and check that binding a row twice
 * scales it only once. Push tests start GCMIntentService with a message and watch the notification
 * posted under id 7349, the badge broadcasts and the shared preferences.
 */
package com.veltanor.smartqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanor.smartqi.data.LoginData;
import com.veltanor.smartqi.utils.SmartQIDBHelper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Notices, the ranking and performance screens, and push messages. */
@RunWith(RobolectricTestRunner.class)
public class NoticeRankingPushTest {

	private static final String KIM = "kim.resident@seoul.example";
	private static final String SEOUL = "Seoul Stroke Center";
	private static final String BUSAN = "Busan Neuro Hospital";
	/** The fields the detailed (A) and simple (S) admission forms post besides the ones each report sets. */
	private static final String DETAILED = "magic_bypass=&osid=0&admission_gubun=A&gender=M&age=70&onset_chk=U&nihss=4&nihss_arr="
			+ "&abcd2=&abcd2_arr=&mosaic=&mrs=0&sub_stroke=I&magic_result_id=0&heightv=170&weightv=70&Pr=N&HT=N&DM=N&Hy=N&sm=N"
			+ "&Af=N&Chd=N&incourse=2&transper_in=N&AcuteThrom_UK=N&AcuteThrom_done=N&AcuteThrom_rTPA=Y&AcuteThrom_UK2=N"
			+ "&AcuteThrom_ABC=N&memo=&reg_id=kim.resident%40seoul.example&org=1";
	private static final String SIMPLE = "magic_bypass=&osid=0&admission_gubun=S&gender=W&age=65&AcuteThrom_UK=N"
			+ "&AcuteThrom_done=N&transper_in=N&AcuteThrom_rTPA=Y&AcuteThrom_UK2=N&AcuteThrom_ABC=N&nihss=3&nihss_arr="
			+ "&abcd2=&abcd2_arr=&sub_stroke=I&magic_result_id=0&memo=&reg_id=jung.specialist%40busan.example&org=2";

	/**
	 * Holds the server's reports between putOthersReportsAside and restoreOthersReports; JUnit
	 * builds a new instance per test, so it starts empty each time.
	 */
	private final List<Map<String, String>> othersReports = new ArrayList<Map<String, String>>();

	/** The rankings are computed from every report held: other tests' reports are put aside meanwhile. */
	@Before
	public void putOthersReportsAside() {
		othersReports.addAll(Screens.server().admissions.reports);
		Screens.server().admissions.reports.clear();
	}

	@After
	public void restoreOthersReports() {
		// Drops the reports this test posted before putting the others back, so later tests never
		// rank them.
		Screens.server().admissions.reports.clear();
		Screens.server().admissions.reports.addAll(othersReports);
	}

	@Test
	public void noticeListMarksUnreadAndReadingOneDropsTheBadge() {
		ActivityController<MainActivity> mainScreen = login(KIM);
		MainActivity main = mainScreen.get();
		// The badge at login equals the count of the first hospital's notices, all of them unread.
		int held = noticesOfSeoul().size();
		TextView badge = main.findViewById(R.id.MainNoticeNewButton);
		assertEquals(String.valueOf(held), badge.getText().toString());

		// Both the slide menu entry and the main notice button start the list; the second started
		// intent is built with a controller, so the list's lifecycle can be driven below.
		main.findViewById(R.id.SlideMenuNoticeTextView).performClick();
		Screens.next(main, NoticeListActivity.class);
		main.findViewById(R.id.MainNoticeButton).performClick();
		ActivityController<NoticeListActivity> listScreen = Robolectric.buildActivity(NoticeListActivity.class,
				Screens.next(main, NoticeListActivity.class)).setup();
		// Main is paused and stopped as it would be behind the list; its restart at the end
		// re-reads the badge.
		mainScreen.pause().stop();
		Screens.waitFor("idle", () -> true);
		NoticeListActivity list = listScreen.get();
		assertEquals("Total : " + held, ((TextView) list.findViewById(R.id.NoticeListNumberTextView)).getText().toString());
		ListView rows = list.findViewById(R.id.NoticeListListView);
		Map<String, String> newest = noticesOfSeoul().get(0);
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals(newest.get("subject"), ((TextView) first.findViewById(R.id.NoticeListTitleTextView)).getText().toString());
		// An unread notice shows its new icon.
		assertEquals(View.VISIBLE, first.findViewById(R.id.NoticeListNewImageView).getVisibility());

		rows.performItemClick(first, 0, 0);
		NoticeDetailActivity detail = Screens.open(NoticeDetailActivity.class, Screens.next(list, NoticeDetailActivity.class));
		assertEquals(newest.get("subject"), text(detail, R.id.NoticeDetailTitleTextView));
		// signdate holds seconds, hence the × 1000 before formatting.
		assertEquals(new SimpleDateFormat("yyyy/MM/dd H:mm").format(new Date(Long.parseLong(newest.get("signdate")) * 1000)),
				text(detail, R.id.NoticeDetailDateTextView));
		assertEquals(newest.get("content"), text(detail, R.id.NoticeDetailContentTextView));
		detail.findViewById(R.id.NoticeListButton).performClick();
		assertTrue(detail.isFinishing());

		// Pausing and resuming rebuilds the rows, and the read notice has lost its icon;
		// restarting main then shows one fewer unread.
		listScreen.pause().resume();
		rows = list.findViewById(R.id.NoticeListListView);
		assertEquals(View.GONE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.NoticeListNewImageView).getVisibility());
		listScreen.pause().stop().destroy();
		mainScreen.restart().start().resume();
		assertEquals(String.valueOf(held - 1), badge.getText().toString());
	}

	@Test
	public void noticeListFetchesOffTheUiThreadAndKeepsItsNoticesWhenTheFetchFails() throws Exception {
		Screens.login(KIM, "stroke123");
		int held = noticesOfSeoul().size();
		// Adds a notice a day old for hospital 1, so the fetch brings held + 1 notices.
		Screens.server().accounts.addNotice(String.valueOf(1000 + held), "1", "Ward round", "Now at 8 am.",
				String.valueOf(System.currentTimeMillis() / 1000 - 86400));
		// With a 3000 ms delay on the list page, setup returning within 2500 ms shows the fetch is
		// not made on the UI thread; until it answers, the screen shows the stored count.
		Screens.server().delay.put("notice_list.php", 3000);
		ActivityController<NoticeListActivity> screen;
		try {
			long start = System.currentTimeMillis();
			screen = Robolectric.buildActivity(NoticeListActivity.class).setup();
			assertTrue(System.currentTimeMillis() - start < 2500);
			assertEquals("Total : " + held, text(screen.get(), R.id.NoticeListNumberTextView));
			Screens.waitFor("the new notice", () -> text(screen.get(), R.id.NoticeListNumberTextView).equals("Total : " + (held + 1)));
			settle(500);
		} finally {
			Screens.server().delay.remove("notice_list.php");
		}

		// resuming fetches again; this time the page fails (after a second, so the answer comes after the screen is back)
		Screens.server().delay.put("notice_list.php", 1000);
		Screens.server().down.add("notice_list.php");
		try {
			ListView rows = screen.get().findViewById(R.id.NoticeListListView);
			screen.pause().resume();
			Object stored = rows.getAdapter();
			// A new adapter marks that the failed fetch has been handled; count and rows stay at
			// held + 1, the notices already stored.
			Screens.waitFor("the failed fetch", () -> rows.getAdapter() != stored);
			assertEquals("Total : " + (held + 1), text(screen.get(), R.id.NoticeListNumberTextView));
			assertEquals(held + 1, rows.getAdapter().getCount());
		} finally {
			Screens.server().down.remove("notice_list.php");
			Screens.server().delay.remove("notice_list.php");
		}
	}

	@Test
	public void noticeListWithoutLoginGoesBackToIntroAndKeepsTheNotices() throws Exception {
		Screens.login(KIM, "stroke123");
		ApplicationData.getInstance().mLoginData = new LoginData();
		// a screen that finishes in onCreate goes no further on Android (no start, no resume)
		NoticeListActivity list = Robolectric.buildActivity(NoticeListActivity.class).create().get();
		Screens.next(list, IntroActivity.class);
		assertTrue(list.isFinishing());
		settle(1000);
		Cursor c = new SmartQIDBHelper(list, "SmartQI_2.sqlite", null, 1).getReadableDatabase().rawQuery("select sid from Notice", null);
		assertEquals(noticesOfSeoul().size(), c.getCount());
		c.close();
	}

	/** On a 720x1100 display (width factor 1) the notice rows, asked last first, are built right and scaled once. */
	@Test
	public void noticeRowsComeInAnyOrderAndScaleOnce() throws Exception {
		Screens.login(KIM, "stroke123");
		RuntimeEnvironment.setQualifiers("+w720dp-h1100dp-mdpi");
		ActivityController<NoticeListActivity> screen = Robolectric.buildActivity(NoticeListActivity.class).setup();
		settle(500);
		screen.pause().resume();
		ListView rows = screen.get().findViewById(R.id.NoticeListListView);
		ListAdapter adapter = rows.getAdapter(); // set by the resume, no row built yet
		List<Map<String, String>> held = noticesOfSeoul();
		// At least two rows, so building the last one first differs from building them in order.
		assertTrue(held.size() >= 2 && adapter.getCount() == held.size());
		// Binds the rows last to first; each one must carry its own notice's subject.
		for (int i = held.size() - 1; i >= 0; i--)
			assertEquals(held.get(i).get("subject"),
					((TextView) adapter.getView(i, null, rows).findViewById(R.id.NoticeListTitleTextView)).getText().toString());
		// The new icon's layout height must not change when the same row is bound again.
		assertScaledOnce(() -> adapter.getView(held.size() - 1, null, rows), R.id.NoticeListNewImageView);
		settle(500);
	}

	@Test
	public void rankingShowsQuarterMonthAndWeekOfIvAndIa() throws Exception {
		postReports();
		MainActivity main = Screens.login(KIM, "stroke123");
		main.findViewById(R.id.MainRecanalizationTextView).performClick();
		RankingActivity ranking = Screens.open(RankingActivity.class, Screens.next(main, RankingActivity.class));
		ExpandableListView groups = ranking.findViewById(R.id.RankingExpandableListView);
		LocalDate today = LocalDate.now();
		// Quarter start: in May, (5 - 1) / 3 * 3 + 1 = 4, so April 1, ending three months on less
		// a day, June 30; the week runs Monday to Sunday.
		LocalDate quarter = today.withDayOfMonth(1).withMonth((today.getMonthValue() - 1) / 3 * 3 + 1);
		LocalDate week = today.with(java.time.DayOfWeek.MONDAY);
		List<List<String>> iv = read(groups);
		// Rows read rank|resident/specialist|hospital|minutes; the simple report names only a
		// specialist, so the resident half is empty, and its 20 minutes beat the Seoul pair's 40,
		// the mean of 30 and 50.
		assertEquals("Quarter|" + quarter + " - " + quarter.plusMonths(3).minusDays(1) + "|/정우진|" + BUSAN + "|20분", iv.get(0).get(0));
		assertEquals("1|/정우진|" + BUSAN + "|20분", iv.get(0).get(1));
		assertEquals("2|김민수/이지은|" + SEOUL + "|40분", iv.get(0).get(2));
		assertEquals("Month|" + today.withDayOfMonth(1) + " - " + today.withDayOfMonth(today.lengthOfMonth()), iv.get(1).get(0));
		assertEquals("1|/정우진|" + BUSAN + "|20분", iv.get(1).get(1));
		assertEquals("2|김민수/이지은|" + SEOUL + "|40분", iv.get(1).get(2));
		// The week group puts two rows before the ranks, the week before last (110) and last week
		// (90), from the reports posted 14 and 7 days back.
		assertEquals(List.of("Week|" + week + " - " + week.plusDays(6), "지지난주|정하늘/이지은|" + SEOUL + "|110분",
				"지난주|정하늘/이지은|" + SEOUL + "|90분", "1|/정우진|" + BUSAN + "|20분", "2|김민수/이지은|" + SEOUL + "|40분"), iv.get(2));

		// IA counts only the second Seoul report, 50 minutes; neither past week has an IA report,
		// so their rows are empty with 0 minutes.
		ranking.findViewById(R.id.RankingIAButton).performClick();
		List<List<String>> ia = read(groups);
		assertEquals(List.of("Quarter|" + quarter + " - " + quarter.plusMonths(3).minusDays(1) + "|김민수/이지은|" + SEOUL + "|50분",
				"1|김민수/이지은|" + SEOUL + "|50분"), ia.get(0));
		assertEquals(List.of("Week|" + week + " - " + week.plusDays(6), "지지난주|||0분", "지난주|||0분", "1|김민수/이지은|" + SEOUL + "|50분"),
				ia.get(2));
	}

	@Test
	public void rankingWithoutReportsShowsEmptyLists() {
		MainActivity main = Screens.login(KIM, "stroke123");
		main.findViewById(R.id.MainRecanalizationTextView).performClick();
		RankingActivity ranking = Screens.open(RankingActivity.class, Screens.next(main, RankingActivity.class));
		List<List<String>> iv = read(ranking.findViewById(R.id.RankingExpandableListView));
		// With no reports the quarter group holds only its header, and the week group only its
		// header and the two past-week rows.
		assertEquals(1, iv.get(0).size());
		assertEquals(List.of("지지난주|||0분", "지난주|||0분"), iv.get(2).subList(1, 3));
		assertEquals(3, iv.get(2).size());
	}

	@Test
	public void performanceShowsResidentsSpecialistsAndCentresOfIvIaNr() throws Exception {
		postReports();
		MainActivity main = Screens.login(KIM, "stroke123");
		ExpandableListView menu = main.findViewById(R.id.SlideMenuExpandableListView);
		menu.performItemClick(null, 2, 0);
		PerformanceActivity screen = Screens.open(PerformanceActivity.class, Screens.next(main, PerformanceActivity.class));
		// The period is the last seven days including today, so the reports posted 7 and 14 days
		// back fall outside it.
		String period = LocalDate.now().minusDays(6) + " - " + LocalDate.now();
		assertEquals(List.of(period, "전공의", "40분", "1|김민수|" + SEOUL + "|40분"), performance(screen));
		screen.findViewById(R.id.PerformanceSpecialistButton).performClick();
		// The specialist average runs over three reports, (30 + 50 + 20) / 3 = 33.3, shown as 33;
		// the Seoul specialist ranks at 40, the mean of 30 and 50.
		assertEquals(List.of(period, "전문의", "33분", "1|정우진|" + BUSAN + "|20분", "2|이지은|" + SEOUL + "|40분"), performance(screen));
		screen.findViewById(R.id.PerformanceCenterButton).performClick();
		// The centre view gives the same 33 average, Busan at 20 and Seoul at 40.
		assertEquals(List.of(period, "센터", "33분", "1|" + BUSAN + "|20분", "2|" + SEOUL + "|40분"), performance(screen));
		// IA keeps the centre view and counts only the 50-minute report.
		screen.findViewById(R.id.PerformanceIAButton).performClick();
		assertEquals(List.of(period, "센터", "50분", "1|" + SEOUL + "|50분"), performance(screen));
		screen.findViewById(R.id.PerformanceNRButton).performClick();
		screen.findViewById(R.id.PerformanceResidentButton).performClick();
		// NR with residents averages NR_expertise_time, 10 and 20 minutes, giving 15.
		assertEquals(List.of(period, "전공의", "15분", "1|김민수|" + SEOUL + "|15분"), performance(screen));
	}

	/** On an 800x1280 display (height factor 1) ranking and performance rows, asked last first, are built right and scaled once. */
	@Test
	public void rankingAndPerformanceRowsComeInAnyOrderAndScaleOnce() throws Exception {
		postReports();
		MainActivity main = Screens.login(KIM, "stroke123");
		RuntimeEnvironment.setQualifiers("+w800dp-h1280dp-mdpi");
		main.findViewById(R.id.MainRecanalizationTextView).performClick();
		RankingActivity ranking = Screens.open(RankingActivity.class, Screens.next(main, RankingActivity.class));
		ExpandableListView groups = ranking.findViewById(R.id.RankingExpandableListView);
		ranking.findViewById(R.id.RankingIVButton).performClick();
		ExpandableListAdapter ranks = groups.getExpandableListAdapter(); // set by the click, no row built yet
		// Clicking IV set a fresh adapter, so child (2, 3), the week group's second rank row after
		// the two past-week rows, is the first row built.
		assertEquals("2|김민수/이지은|" + SEOUL + "|40분", String.join("|", texts(ranks.getChildView(2, 3, true, null, groups))));
		assertEquals("지지난주|정하늘/이지은|" + SEOUL + "|110분", read(groups).get(2).get(1));
		assertScaledOnce(() -> ranks.getChildView(2, 3, true, null, groups), R.id.RankingChildRankTextView);
		// The same check on a group header's champion name.
		assertScaledOnce(() -> ranks.getGroupView(0, true, null, groups), R.id.RankingQuarterChampionNameTextView);

		ExpandableListView menu = main.findViewById(R.id.SlideMenuExpandableListView);
		menu.performItemClick(null, 2, 0);
		PerformanceActivity screen = Screens.open(PerformanceActivity.class, Screens.next(main, PerformanceActivity.class));
		screen.findViewById(R.id.PerformanceSpecialistButton).performClick();
		ListView list = screen.findViewById(R.id.PerformanceListView);
		// Performance rows too are built second one first.
		assertEquals("2|이지은|" + SEOUL + "|40분", String.join("|", texts(list.getAdapter().getView(1, null, list))));
		assertEquals("1|정우진|" + BUSAN + "|20분", String.join("|", texts(list.getAdapter().getView(0, null, list))));
		assertScaledOnce(() -> list.getAdapter().getView(1, null, list), R.id.RankingChildRankTextView);
	}

	@Test
	public void pushMessagesNotifyBroadcastTheBadgeAndShowTheRankingBanner() {
		// The main screen is finished, so the pushes arrive with no screen in front.
		Screens.login(KIM, "stroke123").finish();
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Each case gives the message, the notification text, the move extra of the tap intent and
		// the screen the intro then opens.
		Object[][] cases = { { "rid|12", "12", 1, ChattingListActivity.class }, { "ADM|Hong", "Hong", 2, MagicListActivity.class },
				{ "[알림] Ward notice", "[알림] Ward notice", 4, NoticeListActivity.class } };
		for (Object[] c : cases) {
			push((String) c[0]);
			Screens.waitFor(c[1] + " notification", () -> c[1].equals(notificationText(notifications)));
			Intent tap = shadowOf(shadowOf(notifications).getNotification(7349).contentIntent).getSavedIntent();
			// A tap always goes through the intro, which routes by move.
			assertEquals(IntroActivity.class.getName(), tap.getComponent().getClassName());
			assertEquals(c[2], tap.getIntExtra("move", 0));
			IntroActivity intro = Screens.open(IntroActivity.class, tap);
			Screens.next(intro, (Class<? extends android.app.Activity>) c[3]);
		}

		// bcnt carries a badge count and a text: the notification shows 15 and opens like the chat
		// case, and its 3 and then bnum's 5 are the two badge broadcasts.
		push("bcnt|3|15");
		Screens.waitFor("bcnt notification", () -> "15".equals(notificationText(notifications)));
		assertEquals(1, shadowOf(shadowOf(notifications).getNotification(7349).contentIntent).getSavedIntent().getIntExtra("move", 0));
		push("bnum|5");
		Screens.waitFor("two badge broadcasts", () -> badges(app).size() == 2);
		assertEquals(List.of(3, 5), badges(app));
		assertEquals("com.veltanor.smartqi", badgeBroadcast(app).getStringExtra("badge_count_package_name"));

		// A ranking push is saved under ranking in the smartqi preferences; the next intro-to-main
		// start shows it as a banner, which close hides.
		push("[랭킹] 이번 주 IV 1위 정우진");
		Screens.waitFor("ranking saved", () -> app.getSharedPreferences("smartqi", 0).getString("ranking", null) != null);
		IntroActivity intro = Screens.open(IntroActivity.class, new Intent(Intent.ACTION_MAIN));
		MainActivity main = Screens.open(MainActivity.class, Screens.next(intro, MainActivity.class));
		assertEquals(View.VISIBLE, main.findViewById(R.id.MainRankPushLinear).getVisibility());
		assertEquals("[랭킹] 이번 주 IV 1위 정우진", text(main, R.id.MainPushTextView));
		main.findViewById(R.id.MainPushCloseButton).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.MainRankPushLinear).getVisibility());
	}

	@Test
	public void noticePushWhileRunningFetchesNoticesAndCountsTheNewOne() {
		MainActivity main = Screens.login(KIM, "stroke123");
		TextView badge = main.findViewById(R.id.MainNoticeNewButton);
		int before = Integer.parseInt(badge.getText().toString());
		// a notice push on a lost network keeps the badge and parses nothing else
		Screens.server().down.add("notice_list.php");
		try {
			push("[알림] Day shift");
			// Waits a full second for the failed fetch; the badge must not move.
			long until = System.currentTimeMillis() + 1000;
			Screens.waitFor("the failed fetch", () -> System.currentTimeMillis() > until);
			assertEquals(String.valueOf(before), badge.getText().toString());
		} finally {
			Screens.server().down.remove("notice_list.php");
		}
		long now = System.currentTimeMillis() / 1000;
		int sid = 0;
		for (Map<String, String> n : Screens.server().accounts.notices)
			sid = Math.max(sid, Integer.parseInt(n.get("sid")));
		// Three notices: one 31 days old, one now, and one now for hospital 2; the badge rises by
		// exactly one, so only the recent notice of this hospital counts.
		Screens.server().accounts.addNotice(String.valueOf(sid + 1), "1", "Old audit", "Older than 30 days.", String.valueOf(now - 31 * 86400));
		Screens.server().accounts.addNotice(String.valueOf(sid + 2), "1", "Night shift", "New rota from Monday.", String.valueOf(now));
		Screens.server().accounts.addNotice(String.valueOf(sid + 3), "2", "Busan only", "Another hospital's notice.", String.valueOf(now));
		push("[알림] Night shift");
		Screens.waitFor("badge " + (before + 1), () -> badge.getText().toString().equals(String.valueOf(before + 1)));
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("[알림] Night shift", notificationText(notifications));
		// With the app in front, the notification carries no tap intent.
		assertNull(shadowOf(notifications).getNotification(7349).contentIntent);
		assertFalse(Screens.server().plain.contains("notice_list.php"));
	}

	@Test
	public void gcmViewerShowsTheMessageAndOkOpensTheChatList() {
		// The dialog shows the title and msg extras; OK opens the chat list and finishes the
		// viewer.
		GCMViewerActivity viewer = Screens.open(GCMViewerActivity.class,
				new Intent().putExtra("title", "SmartQI").putExtra("msg", "채팅방이 개설되었습니다."));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("SmartQI", shadowOf(dialog).getTitle().toString());
		assertEquals("채팅방이 개설되었습니다.", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.next(viewer, ChattingListActivity.class);
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void magicLastShowsItsScreen() {
		MagicLastActivity screen = Screens.open(MagicLastActivity.class, new Intent());
		// This is the only visible text under the content view.
		assertEquals("MAGIC complete", String.join("|", texts(screen.findViewById(android.R.id.content))));
	}

	/**
	 * Reports as the admission forms post them: today Kim/Lee (IV 30 and 50 minutes, the second also
	 * IA; NR 10 and 20) and Busan's simple report with Jung (IV 20); Jeong/Lee last week (IV 90) and
	 * the week before (IV 110).
	 */
	private static void postReports() throws Exception {
		// Midnight today; the minute offsets below give times such as 00:30.
		LocalDateTime today = LocalDate.now().atStartOfDay();
		postAdmission(DETAILED, "name_kr", "KA", "arrival", at(today, 0), "lastNtime", at(today, 0), "firstAtime", at(today, 0),
				"er_ones_doctor", KIM, "er_ones_staff", "lee.specialist@seoul.example", "NR_expertise_time", at(today, 10),
				"AcuteThrom_IV", "Y", "AcuteThrom_IA", "N", "AcuteStime", at(today, 30));
		postAdmission(DETAILED, "name_kr", "KB", "arrival", at(today, 0), "lastNtime", at(today, 0), "firstAtime", at(today, 0),
				"er_ones_doctor", KIM, "er_ones_staff", "lee.specialist@seoul.example", "NR_expertise_time", at(today, 20),
				"AcuteThrom_IV", "Y", "AcuteThrom_IA", "Y", "AcuteStime", at(today, 50));
		postAdmission(SIMPLE, "name_kr", "BS", "firstAtime", at(today, 0), "er_ones_staff", "jung.specialist@busan.example",
				"AcuteThrom_IV", "Y", "AcuteThrom_IA", "N", "AcuteStime", at(today, 20));
		// Past reports 7 and 14 days back, with an empty NR time and IV at 90 and 110 minutes.
		for (int days : new int[] { 7, 14 })
			postAdmission(DETAILED, "name_kr", "J" + days, "arrival", at(today.minusDays(days), 0), "lastNtime",
					at(today.minusDays(days), 0), "firstAtime", at(today.minusDays(days), 0), "er_ones_doctor",
					"new.doctor@seoul.example", "er_ones_staff", "lee.specialist@seoul.example", "NR_expertise_time", "",
					"AcuteThrom_IV", "Y", "AcuteThrom_IA", "N", "AcuteStime", at(today.minusDays(days), days == 7 ? 90 : 110));
	}

	private static String at(LocalDateTime day, int minutes) {
		// Today's start plus 30 minutes formats with the hour and minute as its last two fields,
		// 00.30.
		return day.plusMinutes(minutes).format(DateTimeFormatter.ofPattern("yyyy.MM.dd.HH.mm"));
	}

	private static void postAdmission(String form, String... fields) throws Exception {
		// fields alternate names and values; only the values are URL-encoded, and an odd count
		// throws on the missing last value.
		StringBuilder body = new StringBuilder(form);
		for (int i = 0; i < fields.length; i += 2)
			body.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		HttpURLConnection http = (HttpURLConnection) new URL("https://qi-registry.example/smartQI/admission_post.asp").openConnection();
		http.setDoOutput(true);
		http.getOutputStream().write(body.toString().getBytes("UTF-8"));
		// Any N in the server's reply fails the post.
		assertFalse(new String(http.getInputStream().readAllBytes(), "UTF-8").contains("N"));
	}

	/** The notices of Kim's hospital (its own and those for every hospital) as the server holds them, newest first. */
	private static List<Map<String, String>> noticesOfSeoul() {
		List<Map<String, String>> held = new ArrayList<Map<String, String>>();
		for (Map<String, String> n : Screens.server().accounts.notices)
			if (n.get("org").equals("0") || n.get("org").equals("1"))
				held.add(n);
		// Compares signdate as a number, largest first; List.sort is stable, so ties keep the
		// server's order.
		held.sort((a, b) -> Long.compare(Long.parseLong(b.get("signdate")), Long.parseLong(a.get("signdate"))));
		return held;
	}

	/** Lets the app's own threads run for a while, then runs what they posted to the UI thread. */
	private static void settle(long millis) throws InterruptedException {
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Binds a row twice: the second bind leaves the view's size (text size, or height of an image) as the first left it. */
	private static void assertScaledOnce(Supplier<View> bind, int id) {
		View first = bind.get().findViewById(id);
		// A text view compares its text size and any other view its layout height, with no
		// tolerance.
		float size = first instanceof TextView ? ((TextView) first).getTextSize() : first.getLayoutParams().height;
		View second = bind.get().findViewById(id);
		assertEquals(size, second instanceof TextView ? ((TextView) second).getTextSize() : second.getLayoutParams().height, 0f);
	}

	/** Logs in as Screens.login does, keeping the main screen's controller to drive its lifecycle. */
	private static ActivityController<MainActivity> login(String id) {
		Screens.server();
		LoginActivity login = Screens.open(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.LoginIDEditText)).setText(id);
		((EditText) login.findViewById(R.id.LoginPWEditText)).setText("stroke123");
		login.findViewById(R.id.LoginButton).performClick();
		IntroActivity intro = Screens.open(IntroActivity.class, Screens.next(login, IntroActivity.class));
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, Screens.next(intro, MainActivity.class)).setup();
		// Runs what main posted during setup before its controller is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Each group's rows as the ranking list shows them expanded: the header, then its children. */
	private static List<List<String>> read(ExpandableListView list) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		List<List<String>> groups = new ArrayList<List<String>>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			// Each group is expanded before its rows are built, and only the last child is built
			// with isLastChild true.
			list.expandGroup(g);
			List<String> rows = new ArrayList<String>();
			rows.add(String.join("|", texts(adapter.getGroupView(g, true, null, list))));
			for (int c = 0; c < adapter.getChildrenCount(g); c++)
				rows.add(String.join("|", texts(adapter.getChildView(g, c, c == adapter.getChildrenCount(g) - 1, null, list))));
			groups.add(rows);
		}
		return groups;
	}

	/** The performance screen's period, type, average and rows. */
	private static List<String> performance(PerformanceActivity screen) {
		List<String> shown = new ArrayList<String>(List.of(text(screen, R.id.PerformancePeriodTextView),
				text(screen, R.id.PerformanceTypeTextView), text(screen, R.id.PerformanceAverageTextView)));
		ListView list = screen.findViewById(R.id.PerformanceListView);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			shown.add(String.join("|", texts(list.getAdapter().getView(i, null, list))));
		return shown;
	}

	/** The texts of the visible text views under a view, in layout order. */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// A view that is not VISIBLE hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return texts;
		// Depth first: a text view's own text comes before anything under it.
		if (view instanceof TextView)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Delivers a push message to the app's GCMIntentService as the push client does. */
	private static void push(String msg) {
		// The receive action with the message under msg, started with flags 0 and start id 1.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", msg);
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
	}

	private static String notificationText(NotificationManager notifications) {
		Notification n = shadowOf(notifications).getNotification(7349);
		// Null when nothing is posted under that id.
		return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	private static List<Integer> badges(Application app) {
		List<Integer> counts = new ArrayList<Integer>();
		// a copy: the push service's own thread may still be adding broadcasts
		for (Intent i : new ArrayList<Intent>(shadowOf(app).getBroadcastIntents()))
			if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction()))
				counts.add(i.getIntExtra("badge_count", -1));
		return counts;
	}

	private static Intent badgeBroadcast(Application app) {
		// The latest broadcast of any action; it is read only after two badge broadcasts have been
		// seen.
		return shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
	}
}
