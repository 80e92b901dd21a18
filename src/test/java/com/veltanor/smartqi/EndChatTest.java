/*
 * Plays the END-report and chat features under Robolectric against a stub server, as users reach
 * them from the main screen or the END input screen. A report is posted and listed, a chat room is
 * made for it through the member picker, and messages move between two accounts through the room's
 * polling of the chat-list page. The tests check the server's stored reports, rooms, chats and
 * pushes, and use the phone's SQLite file to show that stored rows survive slow, failing or empty
 * answers. Child screens are opened from the intents their parents started, and results are
 * returned with receiveResult. Server lists are always read through copy, which holds the server's
 * lock.
 */
package com.veltanor.smartqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.veltanor.smartqi.adapter.ChattingListAdapter;
import com.veltanor.smartqi.data.ChatListData;
import com.veltanor.smartqi.data.ChattingListData;
import com.veltanor.smartqi.data.DoctorData;
import com.veltanor.smartqi.utils.SmartQIDBHelper;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.LongSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Accounts;
import stubserver.EndChat;

/** END reports, chat rooms and members, as a new user reaches them from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class EndChatTest {

	/**
	 * Account ids and the shared password of the stub server's staff; KIM is the user in most
	 * tests, and NEW is only ever tapped twice in the add-member picker.
	 */
	private static final String KIM = "kim.resident@seoul.example", LEE = "lee.specialist@seoul.example",
			PARK = "park.nurse@seoul.example", NEW = "new.doctor@seoul.example", PW = "stroke123";

	@Test
	public void newEndReportIsPostedSavedAndListed() {
		MainActivity main = Screens.login(KIM, PW);
		main.findViewById(R.id.MainENDTextView).performClick();
		InputENDReportingActivity input = Screens.open(InputENDReportingActivity.class, Screens.next(main, InputENDReportingActivity.class));
		input.findViewById(R.id.ENDReportingSaveButton).performClick();
		// Saving with nothing filled must be refused with a toast for the patient name; with a
		// name in place, the next refusal is for the NIHSS score.
		assertEquals("환자명을 입력해 주세요.", ShadowToast.getTextOfLatestToast());
		((EditText) input.findViewById(R.id.ENDReportingPatientNameEditText)).setText("END-One");
		input.findViewById(R.id.ENDReportingSaveButton).performClick();
		assertEquals("NHISS 점수를 입력해 주세요.", ShadowToast.getTextOfLatestToast());

		((Spinner) input.findViewById(R.id.ENDReportingENDSpinner)).setSelection(1);
		// These fields react to a touch-down event rather than a click, so a touch event opens the
		// date dialog and the time screen.
		touch(input.findViewById(R.id.ENDReportingYearMonthTextView));
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Zero-based month 2 gives the p_date "2025.03.07" checked below.
		date.updateDate(2025, 2, 7);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		touch(input.findViewById(R.id.ENDReportingTimeTextView));
		Intent timeIntent = Screens.next(input, TimeSetActivity.class);
		TimeSetActivity time = Screens.open(TimeSetActivity.class, timeIntent);
		((TimePicker) time.findViewById(R.id.timePicker1)).setCurrentHour(9);
		((TimePicker) time.findViewById(R.id.timePicker1)).setCurrentMinute(5);
		time.findViewById(R.id.TimeSetOKButton).performClick();
		shadowOf(input).receiveResult(timeIntent, shadowOf(time).getResultCode(), shadowOf(time).getResultIntent());
		input.findViewById(R.id.ENDReportingCalNHISSButton).performClick();
		Intent nihssIntent = Screens.next(input, NIHSSCalcListActivity.class);
		NIHSSCalcListActivity nihss = Screens.open(NIHSSCalcListActivity.class, nihssIntent);
		List<Spinner> answers = new ArrayList<Spinner>();
		// Collects the form's spinners in layout order; answering the first two with 2 and 1 gives
		// the score "3" and the nihss_arr "2,1,0,...", fifteen values in all.
		spinners(nihss.findViewById(R.id.NIHSSScrollLinear), answers);
		answers.get(0).setSelection(2);
		answers.get(1).setSelection(1);
		// The score is waited for rather than read at once, because the spinners report a
		// selection through posted work.
		Screens.waitFor("the NIHSS score", () -> ((TextView) nihss.findViewById(R.id.NIHSSScoreTextView)).getText().toString().equals("3"));
		nihss.findViewById(R.id.NIHSSCompleteButton).performClick();
		shadowOf(input).receiveResult(nihssIntent, shadowOf(nihss).getResultCode(), shadowOf(nihss).getResultIntent());
		assertEquals("3", ((EditText) input.findViewById(R.id.ENDReportingNHISSEditText)).getText().toString());
		((EditText) input.findViewById(R.id.ENDReportingMemoEditText)).setText("worse at 9");
		input.findViewById(R.id.ENDReportingSaveButton).performClick();

		// The save runs in the background; the date dialog is passed so that it is not taken for
		// the saved dialog.
		AlertDialog saved = savedDialog(date);
		Map<String, String> report = report("END-One");
		// d_name is the logged-in account and org "1" its hospital, next to the values picked and
		// typed above.
		assertEquals(Arrays.asList(KIM, "Stroke progression", "2025.03.07", "09:05", "3", "2,1,0,0,0,0,0,0,0,0,0,0,0,0,0", "worse at 9", "1"),
				Arrays.asList(report.get("d_name"), report.get("end_gubun"), report.get("p_date"), report.get("p_time"), report.get("nihss"),
						report.get("nihss_arr"), report.get("memo"), report.get("org")));
		// Asserts that the report page does not appear in the server's plain collection.
		assertFalse(copy(Screens.server().plain).contains("end_post.asp"));
		saved.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.next(input, ENDReportListActivity.class);
		// OK on the saved dialog opens the END list and finishes the input screen.
		assertTrue(input.isFinishing());
	}

	@Test
	public void endListShowsOnlyOwnReportsWithDelayAndOpensViewMode() {
		save(newReport(Screens.login(LEE, PW), "END-Lee"));
		ENDReportListActivity list = save(newReport(Screens.login(KIM, PW), "END-Two"));
		int own = 0;
		// Counts only reports by KIM in org 1, which is what the list's total must show; the
		// report by LEE saved first must not be listed.
		for (Map<String, String> e : copy(Screens.server().endChat.reports))
			own += e.get("d_name").equals(KIM) && e.get("org").equals("1") ? 1 : 0;
		assertEquals("TOTAL : " + own, text(list, R.id.ENDReportListTotalTextView));
		ListView lv = list.findViewById(R.id.ENDReportListListView);
		assertEquals(-1, position(lv, R.id.ENDReportListAdapterPatientNameTextView, "END-Lee"));
		int at = position(lv, R.id.ENDReportListAdapterPatientNameTextView, "END-Two");
		View row = lv.getChildAt(at - lv.getFirstVisiblePosition());
		assertEquals("NIHSS: 4", text(row, R.id.ENDReportListAdapterNIHSSTextView));
		assertEquals("END: Stroke recurrence", text(row, R.id.ENDReportListAdapterENDTextView));
		assertEquals("안보냄", text(row, R.id.ENDReportListAdapterSendButton));
		Map<String, String> report = report("END-Two");
		// p_date and p_time are when the END happened; signdate is when the server registered the
		// report.
		LocalDateTime happened = LocalDateTime.parse(report.get("p_date") + " " + report.get("p_time"), DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm"));
		// The Korean morning and afternoon markers are swapped for AM and PM so the US-locale
		// pattern can parse the 12-hour time.
		String sign = report.get("signdate").replace("오전 ", "AM ").replace("오후 ", "PM ");
		LocalDateTime registered = LocalDateTime.parse(sign, DateTimeFormatter.ofPattern("yyyy-MM-dd a h:mm:ss", java.util.Locale.US));
		// Example: happened at 09:05 and registered at 10:47:30 is 102 minutes, shown as "01:42";
		// if the day differs, a "+" comes first.
		long minutes = Duration.between(happened, registered).toMinutes();
		String day = happened.toLocalDate().equals(registered.toLocalDate()) ? "" : "+";
		String delay = text(row, R.id.ENDReportListAdapterRegTimeTextView);
		// The one-minute-less value is accepted too, so a difference of a minute between the app's
		// reckoning and this one does not fail the test.
		assertTrue(delay, delay.equals(String.format("%s%02d:%02d", day, minutes / 60, minutes % 60))
				|| delay.equals(String.format("%s%02d:%02d", day, (minutes - 1) / 60, (minutes - 1) % 60)));

		lv.performItemClick(row, at, 0);
		InputENDReportingActivity view = Screens.open(InputENDReportingActivity.class, Screens.next(list, InputENDReportingActivity.class));
		assertEquals("END-Two", text(view, R.id.ENDReportingPatientNameEditText));
		assertEquals("4", text(view, R.id.ENDReportingNHISSEditText));
		assertFalse(view.findViewById(R.id.ENDReportingPatientNameEditText).isEnabled());
		// Opened from the list the report is view-only: its fields are disabled and its save
		// button is GONE.
		assertEquals(View.GONE, view.findViewById(R.id.ENDReportingSaveButton).getVisibility());
	}

	@Test
	public void sendFromInputCreatesRoomAndListRowThenOpensIt() {
		InputENDReportingActivity input = newReport(Screens.login(KIM, PW), "END-Three");
		input.findViewById(R.id.ENDReportingSendButton).performClick();
		// Sending from the input screen first asks for colleagues; only once they are chosen does
		// the room screen open.
		invite(input, LEE);
		Intent opened = Screens.next(input, ChattingRoomActivity.class);
		EndChat.Room room = room("END-Three");
		// The room is tied to the report by its sid, so the report is posted before the room is
		// made.
		assertEquals(report("END-Three").get("sid"), room.reportId);
		assertEquals(Arrays.asList(KIM, LEE), room.ids);
		assertEquals("김민수, 이지은", room.member);
		assertEquals("2", room.numberOfMember);
		assertEquals(room.rid, opened.getIntExtra("rid", 0));
		assertEquals(KIM, opened.getStringExtra("d_name"));
		// Exactly one room push, for the one invited colleague, carrying the patient's name.
		List<Map<String, String>> pushes = pushes("room_push.php", room.rid, 1);
		assertEquals(LEE, pushes.get(0).get("email"));
		assertEquals("END-Three", pushes.get(0).get("pname"));

		ENDReportListActivity list = filled(Screens.open(ENDReportListActivity.class, new Intent()));
		ListView lv = list.findViewById(R.id.ENDReportListListView);
		View row = lv.getChildAt(position(lv, R.id.ENDReportListAdapterPatientNameTextView, "END-Three") - lv.getFirstVisiblePosition());
		// The row's send button now shows the sent text, and pressing it reopens the existing room
		// rather than making a second one, as the room count checks.
		assertEquals("보냄", text(row, R.id.ENDReportListAdapterSendButton));
		row.findViewById(R.id.ENDReportListAdapterSendButton).performClick();
		Intent reopened = Screens.next(list, ChattingRoomActivity.class);
		assertEquals(room.rid, reopened.getIntExtra("rid", 0));
		assertEquals(KIM, reopened.getStringExtra("d_name"));
		assertEquals(1, copy(Screens.server().endChat.rooms).stream().filter(r -> r.patientName.equals("END-Three")).count());
	}

	@Test
	public void sendFromListRowMakesRoomForTheStoredReport() {
		ENDReportListActivity list = save(newReport(Screens.login(KIM, PW), "END-Four"));
		// Counted before sending: the send must reuse the stored report and post none.
		int posted = Screens.server().endChat.reports.size();
		ListView lv = list.findViewById(R.id.ENDReportListListView);
		View row = lv.getChildAt(position(lv, R.id.ENDReportListAdapterPatientNameTextView, "END-Four") - lv.getFirstVisiblePosition());
		row.findViewById(R.id.ENDReportListAdapterSendButton).performClick();
		invite(list, PARK);
		Intent opened = Screens.next(list, ChattingRoomActivity.class);
		EndChat.Room room = room("END-Four");
		assertEquals(posted, Screens.server().endChat.reports.size());
		assertEquals(report("END-Four").get("sid"), room.reportId);
		assertEquals(Arrays.asList(KIM, PARK), room.ids);
		assertEquals(room.rid, opened.getIntExtra("rid", 0));
		assertEquals(KIM, opened.getStringExtra("d_name"));
		assertEquals(PARK, pushes("room_push.php", room.rid, 1).get(0).get("email"));
		// Asserts that none of these pages appears in the server's plain collection.
		for (String page : new String[] { "chat_room_insert.asp", "chat_room_list.asp", "end_list.asp" })
			assertFalse(page, copy(Screens.server().plain).contains(page));
	}

	@Test
	public void endScreensWithoutLoginDataGoBackToTheIntro() {
		List<Throwable> thrown = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler crash = Thread.getDefaultUncaughtExceptionHandler();
		// Only exceptions from the list's fetch thread are collected; the test fails if that
		// thread crashes after the screen has already left for the intro.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			if (t instanceof ENDReportListActivity.GetListData)
				thrown.add(e);
		});
		try {
			for (Class<? extends Activity> type : Arrays.<Class<? extends Activity>>asList(ENDReportListActivity.class, InputENDReportingActivity.class)) {
				ApplicationData.getInstance().mLoginData = null;
				// The extras are ones the input screen may read in view mode; with login data
				// gone, both screens must still send the user to the intro and finish.
				Activity screen = Screens.open(type, new Intent().putExtra("name", "").putExtra("millis", "0"));
				Screens.next(screen, IntroActivity.class);
				assertTrue(type.getSimpleName(), screen.isFinishing());
			}
			// Waits until no fetch thread is left, so any late crash has happened before the
			// collected list is checked.
			Screens.waitFor("the list's fetch to end", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof ENDReportListActivity.GetListData));
		} finally {
			// The default handler is put back even when an assertion fails, so other tests keep
			// the usual crash handling.
			Thread.setDefaultUncaughtExceptionHandler(crash);
		}
		assertEquals(new ArrayList<Throwable>(), thrown);
	}

	@Test
	public void endInputKeepsItsValuesWhenTheCalculatorOrTimeScreenReturnsNothing() {
		InputENDReportingActivity input = newReport(Screens.login(KIM, PW), "END-Back");
		String time = text(input, R.id.ENDReportingTimeTextView);
		input.findViewById(R.id.ENDReportingCalNHISSButton).performClick();
		// A canceled result with null data, as Android may deliver, must leave the typed NIHSS of
		// 4 and the shown time as they were.
		shadowOf(input).receiveResult(Screens.next(input, NIHSSCalcListActivity.class), Activity.RESULT_CANCELED, null);
		touch(input.findViewById(R.id.ENDReportingTimeTextView));
		shadowOf(input).receiveResult(Screens.next(input, TimeSetActivity.class), Activity.RESULT_CANCELED, null);
		assertEquals("4", text(input, R.id.ENDReportingNHISSEditText));
		assertEquals(time, text(input, R.id.ENDReportingTimeTextView));
	}

	@Test
	public void endListLoadsOffTheUiThreadAndKeepsStoredRowsWhenAFetchFails() {
		sendReport(Screens.login(KIM, PW), "END-Kept", LEE);
		// The list page answers only after 3000 ms, so an open that returned within 2500 ms did
		// not wait for it on the UI thread.
		Screens.server().delay.put("end_list.asp", 3000);
		try {
			long start = System.currentTimeMillis();
			ENDReportListActivity list = Screens.open(ENDReportListActivity.class, new Intent());
			assertTrue("opening waited for the list", System.currentTimeMillis() - start < 2500);
			assertEquals("보냄", sent(filled(list), "END-Kept"));
		} finally {
			Screens.server().delay.remove("end_list.asp");
		}
		// Each page is taken down on its own; the row must still show the sent text, which is
		// stored on the phone.
		for (String page : new String[] { "chat_room_list.asp", "end_list.asp" }) {
			Screens.server().down.add(page);
			try {
				assertEquals(page + " down", "보냄", sent(filled(Screens.open(ENDReportListActivity.class, new Intent())), "END-Kept"));
			} finally {
				Screens.server().down.remove(page);
			}
		}
	}

	@Test
	public void endListRowsAreScaledOnceWhenTheHeightScaleIsOne() {
		// Fixes the screen size and density for the text-size check on the row.
		RuntimeEnvironment.setQualifiers("+w800dp-h1280dp-mdpi");
		ListView lv = save(newReport(Screens.login(KIM, PW), "END-Scale")).findViewById(R.id.ENDReportListListView);
		View row = lv.getAdapter().getView(0, null, lv);
		TextView name = row.findViewById(R.id.ENDReportListAdapterPatientNameTextView);
		float size = name.getTextSize();
		// The row is bound again through its own view as convertView; the name's text size must
		// not change a second time.
		lv.getAdapter().getView(0, row, lv);
		assertEquals(size, name.getTextSize(), 0f);
	}

	@Test
	public void emptyServerAnswersAreShownAsFailures() {
		// The server answers room creation with an empty body; the list and the input screen must
		// both show the failure toast rather than open a room.
		Screens.server().empty.add("chat_room_insert.asp");
		try {
			ENDReportListActivity list = save(newReport(Screens.login(KIM, PW), "END-NoRoom"));
			ListView lv = list.findViewById(R.id.ENDReportListListView);
			lv.getChildAt(position(lv, R.id.ENDReportListAdapterPatientNameTextView, "END-NoRoom") - lv.getFirstVisiblePosition())
					.findViewById(R.id.ENDReportListAdapterSendButton).performClick();
			invite(list, PARK);
			Screens.waitFor("the failure toast", () -> "채팅방 생성에 실패하였습니다.".equals(ShadowToast.getTextOfLatestToast()));

			InputENDReportingActivity input = newReport(Screens.login(KIM, PW), "END-NoRoom2");
			input.findViewById(R.id.ENDReportingSendButton).performClick();
			invite(input, LEE);
			// From the input screen the report itself is saved first, so the saved dialog still
			// comes before the failed room.
			savedDialog(null);
			assertEquals("채팅방 생성에 실패하였습니다.", ShadowToast.getTextOfLatestToast());

			// An empty answer to the report post must lead to the communication-error toast rather
			// than the saved dialog.
			Screens.server().empty.add("end_post.asp");
			InputENDReportingActivity unsaved = newReport(Screens.login(KIM, PW), "END-Unsaved");
			unsaved.findViewById(R.id.ENDReportingSaveButton).performClick();
			Screens.waitFor("the error toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("서버와 통신이"));
		} finally {
			// Both pages are cleared in finally so later tests get normal answers even when this
			// one fails.
			Screens.server().empty.remove("chat_room_insert.asp");
			Screens.server().empty.remove("end_post.asp");
		}
	}

	@Test
	public void chatListShowsRoomsWithLastMessageAndUnreadCount() {
		ChattingRoomActivity kim = Screens.open(ChattingRoomActivity.class, sendReport(Screens.login(KIM, PW), "END-ChatList", LEE));
		type(kim, "bp 180/100");
		back(kim);

		InputENDReportingActivity input = newReport(Screens.login(LEE, PW), "unused");
		input.findViewById(R.id.ENDReportingChattingButton).performClick();
		// Cleared so that notLogged below sees only what was logged while LEE's list was loading
		// and shown.
		ShadowLog.clear();
		ChattingListActivity list = Screens.open(ChattingListActivity.class, Screens.next(input, ChattingListActivity.class));
		ListView lv = list.findViewById(R.id.ChattingListListView);
		// The row is found by its ChattingListAdapterDayOfMonthTextView, which holds the patient's
		// name.
		Screens.waitFor("the room row", () -> position(lv, R.id.ChattingListAdapterDayOfMonthTextView, "END-ChatList") >= 0);
		int at = position(lv, R.id.ChattingListAdapterDayOfMonthTextView, "END-ChatList");
		View row = lv.getChildAt(at - lv.getFirstVisiblePosition());
		EndChat.Chat chat = copy(Screens.server().endChat.chats).stream().filter(c -> c.chat.equals("bp 180/100")).findFirst().get();
		assertEquals("김민수, 이지은", text(row, R.id.ChattingListAdapterMemberListTextView));
		assertEquals("(2명)", text(row, R.id.ChattingListAdapterMemberNumTextView));
		assertEquals("bp 180/100", text(row, R.id.ChattingListAdapterLastChatTextView));
		// The shown time is the last chat's millis formatted as "HH:mm".
		assertEquals(new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date(Long.parseLong(chat.millis))),
				text(row, R.id.ChattingListAdapterTimeTextView));
		// LEE has not read KIM's one message, so the unread count is "1".
		assertEquals("1", text(row, R.id.ChattingListAdapterChatNumTextView));
		assertFalse(Screens.server().plain.contains("chat_room_list.asp"));
		// Neither the patient's name nor LEE's id may appear in what the app logged while loading
		// the list.
		notLogged("END-ChatList", LEE);
		lv.performItemClick(row, at, 0);
		Intent opened = Screens.next(list, ChattingRoomActivity.class);
		assertEquals(chat.rid, opened.getIntExtra("rid", 0));
		assertEquals(KIM, opened.getStringExtra("d_name"));
		// The room's intent carries the room id, the report's author and its NIHSS.
		assertEquals("4", opened.getStringExtra("nihss"));
	}

	@Test
	public void chatRoomPollsMessagesForBothMembersAndBackPushes() throws InterruptedException {
		Intent roomIntent = sendReport(Screens.login(KIM, PW), "END Room", LEE);
		ChattingRoomActivity kim = Screens.open(ChattingRoomActivity.class, roomIntent);
		int rid = roomIntent.getIntExtra("rid", 0);
		assertEquals("환자명 : END Room", text(kim, R.id.ChattingRoomPatientNameTextView));
		assertEquals("김민수, 이지은", text(kim, R.id.ChattingRoomMemberTextView));
		type(kim, "hello lee");
		// The own message must come back through the room's polling before the test goes on.
		Screens.waitFor("own message", () -> shown(kim.getWindow().getDecorView(), "hello lee"));
		Thread.sleep(2500); // without idling: a poll waits on the main looper when Back is pressed
		kim.findViewById(R.id.ChattingRoomBackButton).performClick();
		Screens.next(kim, ChattingListActivity.class);
		// One full period is waited before counting, so a poll already under way when Back was
		// pressed is counted; an unchanged count over the next period shows that polling stopped.
		long later = System.currentTimeMillis() + 2500;
		Screens.waitFor("a poll period", () -> System.currentTimeMillis() > later);
		long polls = polls(rid, KIM);
		long last = System.currentTimeMillis() + 2500;
		Screens.waitFor("another poll period", () -> System.currentTimeMillis() > last);
		assertEquals("polling after Back", polls, polls(rid, KIM));
		// Leaving the room sends a chat push with bnum "N" for KIM and the patient's name.
		Screens.waitFor("the leaving push", () -> copy(Screens.server().endChat.pushes).stream()
				.anyMatch(p -> p.get("page").equals("chat_push.php") && p.get("rid").equals("" + rid) && p.get("id").equals(KIM) && "N".equals(p.get("bnum"))
				&& p.get("name").equals("END Room")));

		InputENDReportingActivity input = newReport(Screens.login(LEE, PW), "unused");
		input.findViewById(R.id.ENDReportingChattingButton).performClick();
		ChattingListActivity list = Screens.open(ChattingListActivity.class, Screens.next(input, ChattingListActivity.class));
		ListView lv = list.findViewById(R.id.ChattingListListView);
		Screens.waitFor("the room row", () -> position(lv, R.id.ChattingListAdapterDayOfMonthTextView, "END Room") >= 0);
		int at = position(lv, R.id.ChattingListAdapterDayOfMonthTextView, "END Room");
		lv.performItemClick(lv.getChildAt(at - lv.getFirstVisiblePosition()), at, 0);
		ShadowLog.clear();
		Intent leeRoom = Screens.next(list, ChattingRoomActivity.class);
		ChattingRoomActivity lee = Screens.open(ChattingRoomActivity.class, leeRoom);
		Screens.waitFor("kim's message", () -> shown(lee.getWindow().getDecorView(), "hello lee"));
		assertTrue(shown(lee.getWindow().getDecorView(), "김민수"));
		assertEquals("NIHSS : 4", text(lee, R.id.ChattingRoomNIHSSTextView));
		type(lee, "on my way");
		Screens.waitFor("lee's reply", () -> shown(lee.getWindow().getDecorView(), "on my way"));
		back(lee);
		Screens.waitFor("the leaving push", () -> copy(Screens.server().endChat.pushes).stream().anyMatch(p -> "N".equals(p.get("bnum")) && p.get("id").equals(LEE)));
		// Neither the patient's name, LEE's reply nor LEE's id may appear in what the app logged.
		notLogged("END Room", "on my way", LEE);
		// opened again with both messages stored, the room starts at its last one
		ChattingRoomActivity again = Screens.open(ChattingRoomActivity.class, leeRoom);
		assertTrue(shown(again.getWindow().getDecorView(), "on my way"));
		assertTrue(shown(again.getWindow().getDecorView(), "hello lee"));
		back(again);
	}

	@Test
	public void chatRoomPollsOffTheUiThreadAndKeepsItsStoredChatWhenPollsFail() {
		Intent roomIntent = sendReport(Screens.login(KIM, PW), "END-Slow", LEE);
		int rid = roomIntent.getIntExtra("rid", 0);
		try (SQLiteDatabase db = chatDb()) {
			// A stored chat of another room, rid + 1, which a failing poll must also leave in
			// place.
			db.execSQL("insert into ChatList (cid, rid, Chat, Name, Millis, ID) values (?, ?, ?, ?, ?, ?)", new Object[] { 1, rid + 1, "other room", "이지은", "1", LEE });
		}
		Screens.server().delay.put("chat_list.asp", 3000);
		// the network recovers after 5 s, so a poll on the UI thread freezes the screen, not the test, for good
		CompletableFuture.delayedExecutor(5, TimeUnit.SECONDS).execute(() -> Screens.server().delay.remove("chat_list.asp"));
		long start = System.currentTimeMillis(), opened;
		ChattingRoomActivity kim;
		try {
			kim = Screens.open(ChattingRoomActivity.class, roomIntent);
			// Gives the first poll time to start, so the open-time check below covers a poll
			// already waiting on the slow page.
			Screens.waitFor("the first poll under way", () -> System.currentTimeMillis() > start + 300);
			opened = System.currentTimeMillis() - start;
		} finally {
			Screens.server().delay.remove("chat_list.asp");
		}
		assertTrue("the room waited for its poll", opened < 2500);
		type(kim, "slow hello");
		Screens.waitFor("the poll's answer", () -> shown(kim.getWindow().getDecorView(), "slow hello"));
		// The message is stored exactly once on the phone, even though both the send and the poll
		// brought it.
		assertEquals(1, stored(rid, "slow hello"));

		try {
			Screens.server().down.add("chat_list.asp");
			long later = System.currentTimeMillis() + 2500;
			// One poll period with the page down: the shown and stored chat, and the other room's
			// stored row, must all remain.
			Screens.waitFor("a failed poll", () -> System.currentTimeMillis() > later);
			assertTrue(shown(kim.getWindow().getDecorView(), "slow hello"));
			assertEquals(1, stored(rid, "slow hello"));
			assertEquals(1, stored(rid + 1, "other room"));
			back(kim);
			ChattingRoomActivity again = Screens.open(ChattingRoomActivity.class, roomIntent);
			long last = System.currentTimeMillis() + 2500;
			// A reopened room whose first poll fails must still show the chat stored on the phone.
			Screens.waitFor("a failed first poll", () -> System.currentTimeMillis() > last);
			assertTrue(shown(again.getWindow().getDecorView(), "slow hello"));
			back(again);
		} finally {
			Screens.server().down.remove("chat_list.asp");
		}
	}

	@Test
	public void chatRoomShowsAPushedMessageAndStopsPollingWhenDestroyed() {
		Intent roomIntent = sendReport(Screens.login(KIM, PW), "END-Gone", LEE);
		int rid = roomIntent.getIntExtra("rid", 0);
		ActivityController<ChattingRoomActivity> controller = Robolectric.buildActivity(ChattingRoomActivity.class, roomIntent).setup();
		ChattingRoomActivity room = controller.get();
		// Two polls mean the room is polling on its own before the message is stored.
		Screens.waitFor("two polls", () -> polls(rid, KIM) >= 2);
		try (SQLiteDatabase db = chatDb()) {
			// The message is stored directly on the phone under its own cid, and getMessage is
			// then called with that cid.
			db.execSQL("insert into ChatList (cid, rid, Chat, Name, Millis, ID) values (?, ?, ?, ?, ?, ?)",
					new Object[] { 900000 + rid, rid, "pushed", "이지은", "" + System.currentTimeMillis(), LEE });
		}
		room.getMessage(900000 + rid);
		ListView lv = room.findViewById(R.id.lv_chat);
		// The new message must be the last item of the room's list.
		assertEquals("pushed", ((ChatListData) lv.getItemAtPosition(lv.getCount() - 1)).getChat());

		// Destroying without Back: the room must stop polling through its lifecycle alone,
		// measured the same way as after Back.
		controller.pause().stop().destroy();
		long later = System.currentTimeMillis() + 2500;
		Screens.waitFor("a poll period", () -> System.currentTimeMillis() > later);
		long polls = polls(rid, KIM);
		long last = System.currentTimeMillis() + 2500;
		Screens.waitFor("another poll period", () -> System.currentTimeMillis() > last);
		assertEquals("polling after destroy", polls, polls(rid, KIM));
	}

	@Test
	public void chatScreensWithoutLoginGoBackToIntro() {
		Screens.login(KIM, PW);
		ApplicationData.getInstance().mLoginData = null; // as after the process was recreated
		List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e)); // a crash on any of the app's threads
		try {
			for (Class<? extends Activity> screen : Arrays.asList(ChattingListActivity.class, ChattingRoomActivity.class)) {
				// create only: Android neither starts nor resumes a screen that finished in onCreate
				Activity shown = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).create().get();
				List<String> started = new ArrayList<String>();
				// Every intent the screen started is drained, so the intro is found even when
				// other screens were started first.
				for (Intent i; (i = shadowOf(shown).getNextStartedActivity()) != null;)
					started.add(i.getComponent().getClassName());
				assertTrue(started.toString(), started.contains(IntroActivity.class.getName()));
				assertTrue(shown.isFinishing());
			}
			long later = System.currentTimeMillis() + 1000;
			// Gives any thread the screens started a second to crash before the collected crashes
			// are checked.
			Screens.waitFor("the screens' threads", () -> System.currentTimeMillis() > later);
			assertEquals("[]", crashes.toString());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void chatListLoadsOffTheUiThreadAndKeepsStoredRoomsOffline() {
		sendReport(Screens.login(KIM, PW), "END-SlowList", LEE);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChattingListActivity.class);
		// The room-list page answers only after 3000 ms; an open under 2500 ms shows the list did
		// not wait on the UI thread.
		Screens.server().delay.put("chat_room_list.asp", 3000);
		long start = System.currentTimeMillis(), opened;
		ChattingListActivity list;
		try {
			list = Screens.open(ChattingListActivity.class, intent);
			opened = System.currentTimeMillis() - start;
		} finally {
			Screens.server().delay.remove("chat_room_list.asp");
		}
		assertTrue("the list waited for the server", opened < 2500);
		ListView lv = list.findViewById(R.id.ChattingListListView);
		Screens.waitFor("the room row", () -> position(lv, R.id.ChattingListAdapterDayOfMonthTextView, "END-SlowList") >= 0);
		// The total shown equals the rows the list holds.
		assertEquals("TOTAL : " + lv.getCount(), text(list, R.id.ChattingListTotalTextView));
		// Stored rooms on the phone; with the page down, reopening the list must leave this count
		// unchanged.
		long rooms = rooms();
		assertTrue(rooms > 0);

		Screens.server().down.add("chat_room_list.asp");
		try {
			Screens.open(ChattingListActivity.class, intent);
			long later = System.currentTimeMillis() + 2000;
			Screens.waitFor("the failed load", () -> System.currentTimeMillis() > later);
			assertEquals(rooms, rooms());
		} finally {
			Screens.server().down.remove("chat_room_list.asp");
		}
	}

	@Test
	public void chatListRowsScaleOnceWhicheverRowIsAskedFirst() {
		RuntimeEnvironment.setQualifiers("+w800dp-h1280dp-mdpi");
		MainActivity main = Screens.login(KIM, PW);
		sendReport(main, "END-Scale1", LEE);
		sendReport(main, "END-Scale2", PARK);
		ChattingListActivity list = Screens.open(ChattingListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChattingListActivity.class));
		ListView lv = list.findViewById(R.id.ChattingListListView);
		Screens.waitFor("the rooms", () -> lv.getAdapter().getCount() >= 2);
		List<ChattingListData> rooms = ApplicationData.getInstance().mChattingList;
		// A second adapter over the same rooms: its last row is built before any other, then every
		// row is bound; the first-built row's member text must keep its size, and every row must
		// show its own room's patient name.
		ChattingListAdapter adapter = new ChattingListAdapter(list, R.layout.end_report_list_item, rooms);
		TextView member = adapter.getView(rooms.size() - 1, null, lv).findViewById(R.id.ChattingListAdapterMemberListTextView);
		float size = member.getTextSize();
		for (int i = 0; i < rooms.size(); i++)
			assertEquals(rooms.get(i).getPatientName(), text(adapter.getView(i, null, lv), R.id.ChattingListAdapterDayOfMonthTextView));
		assertEquals("a row bound again is not scaled again", size, member.getTextSize(), 0);
	}

	@Test
	public void addMembersUpdatesRoomAndPushesOnlyTheAdded() {
		ChattingRoomActivity first = Screens.open(ChattingRoomActivity.class, sendReport(Screens.login(KIM, PW), "END-Add", LEE));
		ChattingListActivity list = Screens.open(ChattingListActivity.class, back(first));
		ListView lv = list.findViewById(R.id.ChattingListListView);
		Screens.waitFor("the room row", () -> position(lv, R.id.ChattingListAdapterDayOfMonthTextView, "END-Add") >= 0);
		int at = position(lv, R.id.ChattingListAdapterDayOfMonthTextView, "END-Add");
		lv.performItemClick(lv.getChildAt(at - lv.getFirstVisiblePosition()), at, 0);
		ChattingRoomActivity room = Screens.open(ChattingRoomActivity.class, Screens.next(list, ChattingRoomActivity.class));
		room.findViewById(R.id.ChattingRoomInviteButton).performClick();
		Intent addIntent = Screens.next(room, MemberAddActivity.class);
		MemberAddActivity add = listed(Screens.open(MemberAddActivity.class, addIntent));
		// The double tap on NEW must leave them out, so the room's new members are LEE, who is
		// already in it, and PARK.
		tap(add, LEE);
		tap(add, PARK);
		tap(add, NEW);
		tap(add, NEW);
		assertEquals("김민수, 이지은, 박서연", text(add, R.id.MemberInviteSelectedMemberTextView));
		add.findViewById(R.id.MemberInviteOKButton).performClick();
		shadowOf(room).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());

		EndChat.Room stored = room("END-Add");
		// Two room pushes in all: LEE's from making the room and PARK's now, so adding members
		// pushes only those added.
		List<Map<String, String>> pushes = pushes("room_push.php", stored.rid, 2);
		assertEquals(PARK, pushes.get(1).get("email"));
		assertEquals("김민수, 이지은, 박서연", stored.member);
		assertEquals("3", stored.numberOfMember);
		assertEquals(Arrays.asList(KIM, LEE, PARK), stored.ids);
		assertEquals("김민수, 이지은, 박서연", text(room, R.id.ChattingRoomMemberTextView));

		LongSupplier updates = () -> copy(Screens.server().log).stream().filter(l -> l.startsWith("chat_room_update.asp?")).count();
		long before = updates.getAsLong();
		room.findViewById(R.id.ChattingRoomInviteButton).performClick();
		addIntent = Screens.next(room, MemberAddActivity.class);
		// With the room list slow, the picker must open at once and keep OK disabled until its
		// list is filled.
		Screens.server().delay.put("chat_room_list.asp", 3000);
		try {
			long start = System.currentTimeMillis();
			add = Screens.open(MemberAddActivity.class, addIntent);
			assertTrue("opened while the room list is on its way", System.currentTimeMillis() - start < 2500);
			assertFalse(add.findViewById(R.id.MemberInviteOKButton).isEnabled());
			listed(add);
		} finally {
			Screens.server().delay.remove("chat_room_list.asp");
		}
		add.findViewById(R.id.MemberInviteOKButton).performClick();
		shadowOf(room).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		Screens.waitFor("the room updated again", () -> updates.getAsLong() > before);
		// OK with nobody new still updates the room, and its member count stays "3".
		assertEquals("adding nobody keeps the count", "3", room("END-Add").numberOfMember);

		Screens.server().down.add("chat_room_list.asp");
		try {
			// With the room list down, the picker marks members from the rooms stored on the
			// phone.
			add = listed(Screens.open(MemberAddActivity.class, new Intent(room, MemberAddActivity.class).putExtra("rid", stored.rid)));
			assertEquals("stored rooms kept on a lost network", "김민수, 이지은, 박서연", text(add, R.id.MemberInviteSelectedMemberTextView));
		} finally {
			Screens.server().down.remove("chat_room_list.asp");
		}
		// A room id of -1 matches no stored room, so only the own account is marked.
		add = listed(Screens.open(MemberAddActivity.class, new Intent(room, MemberAddActivity.class).putExtra("rid", -1)));
		assertEquals("a room not stored marks nobody", "김민수", text(add, R.id.MemberInviteSelectedMemberTextView));
		back(room);
	}

	@Test
	public void memberDirectoryListsStaffAndItsTabsNavigate() {
		InputENDReportingActivity input = newReport(Screens.login(KIM, PW), "unused");
		input.findViewById(R.id.ENDReportingMemberButton).performClick();
		MemberListActivity members = Screens.open(MemberListActivity.class, Screens.next(input, MemberListActivity.class));
		ListView lv = members.findViewById(R.id.MemberListView);
		int staff = 0;
		for (Accounts.Staff s : Screens.server().accounts.staff) {
			// The directory lists only staff of org 1, each with a space before their position.
			if (s.org != 1)
				continue;
			staff++;
			View row = lv.getChildAt(position(lv, R.id.MemberListAdapterNameTextView, s.name));
			assertEquals(" " + s.position(), text(row, R.id.MemberListAdapterPositionTextView));
		}
		assertEquals(staff, lv.getCount());
		members.findViewById(R.id.MemberListENDButton).performClick();
		Screens.next(members, ENDReportListActivity.class);
		members.findViewById(R.id.MemberListChattingButton).performClick();
		Screens.next(members, ChattingListActivity.class);
	}

	@Test
	public void groupScreenShowsStaffAndReturnsTheGroupName() {
		Screens.login(KIM, PW);
		AddGroupActivity group = Screens.open(AddGroupActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddGroupActivity.class));
		ListView lv = group.findViewById(R.id.AddGroupMemberListView);
		assertTrue(position(lv, R.id.MemberInviteListAdapterNameTextView, "박서연") >= 0);
		((EditText) group.findViewById(R.id.AddGroupNameEditText)).setText("Night team");
		for (DoctorData d : ApplicationData.getInstance().mDoctorData)
			d.setSelected(d.getID().equals(LEE));
		group.updateSelected();
		group.updateSelected();
		group.findViewById(R.id.AddGroupOKButton).performClick();
		// The result carries the group name, the member ids with the own account first, and their
		// number.
		assertEquals(1, shadowOf(group).getResultCode());
		assertEquals("Night team", shadowOf(group).getResultIntent().getStringExtra("name"));
		assertEquals(KIM + "," + LEE, shadowOf(group).getResultIntent().getStringExtra("member id"));
		assertEquals(2, shadowOf(group).getResultIntent().getIntExtra("member number", 0));
		assertTrue(group.isFinishing());
	}

	@Test
	public void memberPickersWithoutALoginGoBackToTheIntro() {
		// No Screens.login here, so the pickers are opened without login data.
		Screens.server();
		for (Class<? extends Activity> c : Arrays.asList(MemberAddActivity.class, MemberInviteActivity.class)) {
			Activity picker = Screens.open(c, new Intent(RuntimeEnvironment.getApplication(), c));
			Screens.next(picker, IntroActivity.class);
			assertTrue(picker.isFinishing());
		}
	}

	@Test
	public void memberListsBuildAFarRowFirstAndScaleEachRowOnce() {
		Screens.login(KIM, PW);
		RuntimeEnvironment.setQualifiers("+w800dp-h1280dp-mdpi");
		rows(MemberInviteActivity.class, R.id.MemberInviteMemberListView, R.id.MemberInviteListAdapterNameTextView);
		rows(MemberListActivity.class, R.id.MemberListView, R.id.MemberListAdapterNameTextView);
		rows(AddGroupActivity.class, R.id.AddGroupMemberListView, R.id.MemberInviteListAdapterNameTextView);
	}

	/**
	 * Builds the screen without showing it, asks its list for the last row first, then binds each
	 * row twice: the staff member's name (the own row may be hidden), and a text size that the
	 * second bind leaves alone.
	 */
	private static void rows(Class<? extends Activity> screen, int listId, int nameId) {
		Activity a = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).create().get();
		ListView lv = a.findViewById(listId);
		int n = lv.getCount();
		assertTrue(n >= 2);
		// The last row is built first; every row is then bound twice and must keep its text size,
		// and every row but KIM's must show its staff member's name.
		lv.getAdapter().getView(n - 1, null, lv);
		for (int i = 0; i < n; i++) {
			DoctorData d = (DoctorData) lv.getItemAtPosition(i);
			TextView name = lv.getAdapter().getView(i, null, lv).findViewById(nameId);
			float size = name.getTextSize();
			lv.getAdapter().getView(i, null, lv);
			assertEquals(d.getName(), size, name.getTextSize(), 0);
			if (!d.getID().equals(KIM))
				assertEquals(d.getName(), name.getText().toString());
		}
	}

	/** Waits until a member picker's list is filled (MemberAddActivity fills it when the room list has arrived). */
	private static <T extends Activity> T listed(T picker) {
		Screens.waitFor("the member list", () -> ((ListView) picker.findViewById(R.id.MemberInviteMemberListView)).getAdapter() != null);
		return picker;
	}

	/** The main screen's END tile, then a patient name and a typed NIHSS of 4. */
	private static InputENDReportingActivity newReport(MainActivity main, String patient) {
		main.findViewById(R.id.MainENDTextView).performClick();
		InputENDReportingActivity input = Screens.open(InputENDReportingActivity.class, Screens.next(main, InputENDReportingActivity.class));
		((EditText) input.findViewById(R.id.ENDReportingPatientNameEditText)).setText(patient);
		((EditText) input.findViewById(R.id.ENDReportingNHISSEditText)).setText("4");
		return input;
	}

	/** Save, the saved dialog's OK, and the END list it opens. */
	private static ENDReportListActivity save(InputENDReportingActivity input) {
		input.findViewById(R.id.ENDReportingSaveButton).performClick();
		savedDialog(null).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return filled(Screens.open(ENDReportListActivity.class, Screens.next(input, ENDReportListActivity.class)));
	}

	/** Waits until the END list shows what it fetched (or, when a fetch fails, what it stored). */
	private static ENDReportListActivity filled(ENDReportListActivity list) {
		Screens.waitFor("the END list", () -> ((ListView) list.findViewById(R.id.ENDReportListListView)).getAdapter() != null);
		return list;
	}

	/** The send button's text on the END list row of the patient, or "no row". */
	private static String sent(ENDReportListActivity list, String patient) {
		ListView lv = list.findViewById(R.id.ENDReportListListView);
		int at = position(lv, R.id.ENDReportListAdapterPatientNameTextView, patient);
		return at < 0 ? "no row" : text(lv.getChildAt(at - lv.getFirstVisiblePosition()), R.id.ENDReportListAdapterSendButton);
	}

	/** A new report sent to the given colleagues from the input screen: the room screen's intent. */
	private static Intent sendReport(MainActivity main, String patient, String... ids) {
		InputENDReportingActivity input = newReport(main, patient);
		input.findViewById(R.id.ENDReportingSendButton).performClick();
		invite(input, ids);
		Intent opened = Screens.next(input, ChattingRoomActivity.class);
		// Waits for one room push per invited colleague, so the room is complete on the server
		// before the intent is returned.
		pushes("room_push.php", opened.getIntExtra("rid", 0), ids.length);
		return opened;
	}

	private static AlertDialog savedDialog(Object before) {
		// An array holds the dialog because the lambda can only capture effectively final locals.
		AlertDialog[] saved = new AlertDialog[1];
		// A dialog identical to before is skipped, so a date dialog or a saved dialog from an
		// earlier save is not taken for the new one.
		Screens.waitFor("the saved dialog", () -> (saved[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && saved[0] != before
				&& shadowOf(saved[0]).getMessage().toString().contains("저장"));
		return saved[0];
	}

	/**
	 * MemberInviteActivity, started for a result by from: the colleagues chosen (staff with end_chk
	 * Y come preselected), then OK.
	 */
	private static void invite(Activity from, String... ids) {
		Intent intent = Screens.next(from, MemberInviteActivity.class);
		MemberInviteActivity invite = Screens.open(MemberInviteActivity.class, intent);
		// A colleague is tapped only when their selection differs from whether they are wanted: a
		// preselected PARK is tapped off, an unselected LEE is tapped on, and a preselected LEE is
		// left alone.
		for (DoctorData d : ApplicationData.getInstance().mDoctorData)
			if (!d.getID().equals(KIM) && d.getSelected() != Arrays.asList(ids).contains(d.getID()))
				tap(invite, d.getID());
		invite.findViewById(R.id.MemberInviteOKButton).performClick();
		shadowOf(from).receiveResult(intent, shadowOf(invite).getResultCode(), shadowOf(invite).getResultIntent());
	}

	/** Taps the staff member's row on a member picker. */
	private static void tap(Activity picker, String id) {
		ListView lv = picker.findViewById(R.id.MemberInviteMemberListView);
		int at = 0;
		// Searched by staff id in the adapter's items; the view passed to the click is taken from
		// the laid-out children.
		while (!((DoctorData) lv.getItemAtPosition(at)).getID().equals(id))
			at++;
		lv.performItemClick(lv.getChildAt(at - lv.getFirstVisiblePosition()), at, 0);
		Screens.waitFor("the tap", () -> true);
	}

	private static void type(ChattingRoomActivity room, String message) {
		((EditText) room.findViewById(R.id.ChattingRoomInputChatEditText)).setText(message);
		room.findViewById(R.id.ChattingRoomSendChatButton).performClick();
		// Waits until the server has stored the message and the input box is empty again, so the
		// next step sees the message sent.
		Screens.waitFor("the message stored", () -> copy(Screens.server().endChat.chats).stream().anyMatch(c -> c.chat.equals(message)));
		Screens.waitFor("the input cleared", () -> text(room, R.id.ChattingRoomInputChatEditText).isEmpty());
	}

	/** The room's Back button (it also ends the room's polling thread): the room list's intent. */
	private static Intent back(ChattingRoomActivity room) {
		Screens.waitFor("a pending poll", () -> true);
		room.findViewById(R.id.ChattingRoomBackButton).performClick();
		return Screens.next(room, ChattingListActivity.class);
	}

	/** Waits for count pushes of the page for the room, and returns them. */
	private static List<Map<String, String>> pushes(String page, int rid, int count) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		Screens.waitFor(page, () -> {
			found.clear();
			for (Map<String, String> p : copy(Screens.server().endChat.pushes))
				if (p.get("page").equals(page) && p.get("rid").equals(String.valueOf(rid)))
					found.add(p);
			// found is rebuilt from a fresh copy on every pass, and the exact count is asserted
			// afterwards, so a push too many also fails.
			return found.size() >= count;
		});
		assertEquals(count, found.size());
		return found;
	}

	/** How many times the reader's room screen has asked chat_list.asp for the room. */
	private static long polls(int rid, String reader) {
		return copy(Screens.server().log).stream()
				.filter(l -> l.startsWith("chat_list.asp?") && l.matches(".*[{ ]rid=" + rid + "[,}].*") && l.contains("readid=" + reader)).count();
	}

	/** Fails when a log line written since ShadowLog.clear() holds one of the texts. */
	private static void notLogged(String... texts) {
		for (ShadowLog.LogItem log : ShadowLog.getLogs())
			for (String text : texts)
				assertFalse(log.msg, log.msg.contains(text));
	}

	/** The app's database, as its screens open it. */
	private static SQLiteDatabase chatDb() {
		// Opened writable so tests can insert chat rows straight into the app's tables.
		return new SmartQIDBHelper(RuntimeEnvironment.getApplication(), "SmartQI_2.sqlite", null, 1).getWritableDatabase();
	}

	/** How many stored chat rows of the room hold the message. */
	private static long stored(int rid, String chat) {
		try (SQLiteDatabase db = chatDb()) {
			// Counts matching rows; try-with-resources closes the database whether or not the
			// query throws.
			return DatabaseUtils.longForQuery(db, "select count(*) from ChatList where rid=? and Chat=?", new String[] { "" + rid, chat });
		}
	}

	/** How many chat rooms are stored on the device. */
	private static long rooms() {
		try (SQLiteDatabase db = chatDb()) {
			return DatabaseUtils.queryNumEntries(db, "ChattingRoom");
		}
	}

	/** A copy of one of the server's lists, taken while the server answers no page. */
	private static <T> List<T> copy(List<T> list) {
		synchronized (Screens.server()) {
			return new ArrayList<T>(list);
		}
	}

	private static Map<String, String> report(String patient) {
		for (Map<String, String> e : copy(Screens.server().endChat.reports))
			if (e.get("p_name").equals(patient))
				return e;
		throw new AssertionError("no report for " + patient);
	}

	private static EndChat.Room room(String patient) {
		for (EndChat.Room r : copy(Screens.server().endChat.rooms))
			if (r.patientName.equals(patient))
				return r;
		throw new AssertionError("no room for " + patient);
	}

	/** The position of the shown row whose view textId reads text, or -1. */
	private static int position(ListView lv, int textId, String text) {
		// Only laid-out children are searched, and the result is an adapter position (first
		// visible position plus the child index); a row scrolled out of view gives -1.
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView tv = lv.getChildAt(i).findViewById(textId);
			if (tv != null && tv.getText().toString().equals(text))
				return lv.getFirstVisiblePosition() + i;
		}
		return -1;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static boolean shown(View v, String text) {
		// Only a visible TextView with exactly that text counts; groups are searched depth first.
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (shown(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	private static void touch(View v) {
		// A single touch-down event at 0,0 with no matching touch-up.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	private static void spinners(View v, List<Spinner> out) {
		// Depth first, so spinners are collected in layout order, matching the order of the NIHSS
		// items.
		if (v instanceof Spinner)
			out.add((Spinner) v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				spinners(((ViewGroup) v).getChildAt(i), out);
	}
}
