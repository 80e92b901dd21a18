/*
 * Drives the admission-report screens under Robolectric against a stub server, acting as a user:
 * log in, open the simple or detailed form from the main screen, fill it through its real dialogs
 * and child screens, save, then check the fields the server received and the list the app shows. A
 * child screen is built from the intent its parent started, and its result is handed back by hand;
 * the static requests map links each child to that intent, so child must come before back. Most
 * helpers idle the main looper after acting, so posted work has run before the next assertion.
 * Other helpers read the app's SQLite file to check stored MAGIC paths and list rows. Some tests
 * post to the server directly, as a second phone would, or make a page slow, down or empty, to
 * check that the list loads off the UI thread and keeps its rows.
 */
package com.veltanor.smartqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.veltanor.smartqi.data.AdmissionDetailData;
import com.veltanor.smartqi.data.LoginData;
import com.veltanor.smartqi.utils.SmartQIDBHelper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Accounts;
import stubserver.Server;

/** Admission reports (simple and detailed), the admission list, the time picker and ABCD2. */
@RunWith(RobolectricTestRunner.class)
public class AdmissionTest {

	/**
	 * Keyed by the child screen and filled by child; back removes the entry, so each child is
	 * handed back at most once, and children never passed to back stay in the map.
	 */
	private static final Map<Activity, Intent> requests = new HashMap<Activity, Intent>();

	/** Opens the screen that `from` started, remembering the start so its result can go back. */
	static <T extends Activity> T child(Activity from, Class<T> type) {
		// The intent is taken from `from` before the child exists, because back needs this same
		// intent later: receiveResult matches a result to its request by the intent that started
		// it.
		Intent intent = Screens.next(from, type);
		T screen = Screens.open(type, intent);
		requests.put(screen, intent);
		return screen;
	}

	/** Hands the finished child's result back to the screen that started it. */
	static void back(Activity from, Activity child) {
		// A result from a child that has not called finish() is one Android would never deliver,
		// so the assertion stops the test here.
		assertTrue(child.getClass().getSimpleName() + " finished", child.isFinishing());
		// remove both finds the intent and clears the entry; a child that was never opened through
		// child yields a null intent here.
		shadowOf(from).receiveResult(requests.remove(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		// Idling lets onActivityResult and whatever it posts finish before the caller's next
		// assertion.
		idle();
	}

	static void idle() {
		// Runs the tasks that are due on the main looper now; later-dated tasks and work on other
		// threads are not waited for.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Activity screen, int id) {
		// performClick calls the listener at once, but anything the listener posts runs only in
		// the idle that follows.
		screen.findViewById(id).performClick();
		idle();
	}

	static void text(Activity screen, int id, String value) {
		((EditText) screen.findViewById(id)).setText(value);
	}

	static String shown(Activity screen, int id) {
		// Reads the displayed text of any TextView, EditText included, as a String, so the
		// assertions compare Strings rather than CharSequences.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static void select(Activity screen, int id, int position) {
		((Spinner) screen.findViewById(id)).setSelection(position);
		// A Spinner reports a new selection through a posted callback, so without this idle the
		// screen would not yet have reacted to the choice.
		idle();
	}

	/** Picks a date in the dialog that a click on the view opens. */
	static void date(Activity screen, int id, int year, int month, int day) {
		click(screen, id);
		// The latest dialog is the one the click just opened; a view that opens something other
		// than a DatePickerDialog fails here with a ClassCastException.
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based in DatePickerDialog, so date(report, id, 2024, 2, 9) ends up as
		// "2024.03.09" in the posted report.
		dialog.updateDate(year, month, day);
		// Pressing the positive button is what delivers the chosen date to the screen's listener;
		// updateDate alone only moves the picker.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Picks a time on the TimeSetActivity that a click on the view opens. */
	static void time(Activity screen, int id, int hour, int min) {
		click(screen, id);
		// The click must have started TimeSetActivity for a result; child builds it from that
		// intent so back can answer the same request.
		TimeSetActivity picker = child(screen, TimeSetActivity.class);
		TimePicker tp = picker.findViewById(R.id.timePicker1);
		// The picker is set directly rather than through its spinners; for example, time(report,
		// id, 7, 5) later reads "07:05" on the field and "07.05" in the posted time.
		tp.setCurrentHour(hour);
		tp.setCurrentMinute(min);
		click(picker, R.id.TimeSetOKButton);
		back(screen, picker);
	}

	/** Fills the NIHSS form that the report's button opens with the given answer positions. */
	static void nihss(Activity report, int... positions) {
		click(report, R.id.AdmissionCalNHISSButton);
		NIHSSCalcListActivity form = child(report, NIHSSCalcListActivity.class);
		LinearLayout rows = form.findViewById(R.id.NIHSSScrollLinear);
		// Each row of the form is a LinearLayout whose second child is its answer Spinner, and
		// answer i goes to row i; rows past the given positions keep their default answer, so
		// nihss(report) with no positions accepts the defaults.
		for (int i = 0; i < positions.length; i++)
			((Spinner) ((LinearLayout) rows.getChildAt(i)).getChildAt(1)).setSelection(positions[i]);
		idle();
		click(form, R.id.NIHSSCompleteButton);
		back(report, form);
	}

	/** The shortest MAGIC path: Work-up not done (Vessel imaging missing) -> UD-IC, completed. */
	static void magicIncomplete(Activity report) {
		click(report, R.id.magicbutton2);
		MagicIntroActivity intro = child(report, MagicIntroActivity.class);
		click(intro, R.id.MagicStartButton);
		MagicActivity magic = child(intro, MagicActivity.class);
		click(magic, R.id.MagicQuestionNoButton);
		// The answer views carry Integer tags; the one tagged 1 is stored as answer1, which the
		// simple-report test later expects to read "Vessel imaging missing".
		magic.findViewById(R.id.MagicAnswerLinear).findViewWithTag(1).performClick();
		click(magic, R.id.MagicNextButton);
		// The second Next is what starts MagicResultActivity; after a single Next, child would
		// find no result screen started.
		click(magic, R.id.MagicNextButton);
		MagicResultActivity result = child(magic, MagicResultActivity.class);
		click(result, R.id.MagicResultViewCompleteButton);
		// Results go back innermost first, so each parent has its child's result before it
		// finishes and hands its own result on.
		back(magic, result);
		back(intro, magic);
		back(report, intro);
	}

	/** Saves the report and waits for the list it opens. */
	static MagicListActivity save(Activity report) {
		click(report, R.id.AdmissionSaveButton);
		// The list is started by the report itself after saving; listed then waits for the
		// server's rows, since the report shows nothing of its own to assert on.
		return listed(Screens.open(MagicListActivity.class, Screens.next(report, MagicListActivity.class)));
	}

	/** Waits until the admission list shows the newest report first, as the server answers it. */
	static MagicListActivity listed(MagicListActivity list) {
		ListView rows = list.findViewById(R.id.MagicDataListView);
		// The sid of the report the server stored last must match row 0, so rows stored on the
		// phone from an earlier run cannot pass the wait.
		String sid = lastReport().get("sid");
		Screens.waitFor("the admission list", () -> rows.getCount() > 0
				&& sid.equals(String.valueOf(((AdmissionDetailData) rows.getItemAtPosition(0)).getAdmissionID())));
		return list;
	}

	/** Leaves each popup that a click on a view opens without a result intent, as Android may. */
	static void leaveWithoutResult(Activity report, int... ids) {
		for (int id : ids) {
			click(report, id);
			shadowOf(report).receiveResult(shadowOf(report).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
			idle();
		}
	}

	/** Whether this phone's database still holds the MAGIC path of that data id. */
	static boolean magicStored(Activity screen, String dataId) {
		// The same file name and version the app uses, so this reads the app's own tables rather
		// than creating a new database.
		SQLiteDatabase db = new SmartQIDBHelper(screen, "SmartQI_2.sqlite", null, 1).getReadableDatabase();
		Cursor c = db.rawQuery("select * from MAGICData where data_id=?", new String[] { dataId });
		// Exactly one row must match; two rows for the same data id count as not stored.
		boolean stored = c.getCount() == 1;
		c.close();
		db.close();
		return stored;
	}

	/** Opens the list's first report read-only and leaves it, then tells whether its MAGIC path is still stored. */
	static boolean magicKeptAfterViewing(MagicListActivity list, Class<? extends Activity> form) {
		// A click on row 0 opens the newest report, because listed has already checked that row 0
		// is the last report the server stored.
		shadowOf((ListView) list.findViewById(R.id.MagicDataListView)).performItemClick(0);
		Activity shownReport = Screens.open(form, Screens.next(list, form));
		// Finishing the shown report is what runs its teardown; the MAGIC row must survive that
		// for the method to return true.
		shownReport.finish();
		return magicStored(shownReport, lastReport().get("magic_result_id"));
	}

	static Map<String, String> lastReport() {
		List<Map<String, String>> reports = Screens.server().admissions.reports;
		// The newest report is the last one in the server's list; with no reports stored, get(-1)
		// throws.
		return reports.get(reports.size() - 1);
	}

	@Test
	public void simpleReportIsSavedWithItsMagicPathAndListed() {
		MainActivity main = Screens.login("choi.resident@busan.example", "stroke123");
		click(main, R.id.MainAdmissionTextView);
		AdmissionReportingActivity report = child(main, AdmissionReportingActivity.class);
		// Each popup is first left with no result, so the rest of the test also shows that a null
		// result intent leaves the form in working order.
		leaveWithoutResult(report, R.id.AdmissionCalNHISSButton, R.id.bt_tia, R.id.AdmissionTimeTextView);
		text(report, R.id.AdmissionPatientNameEditText, "Simple Kang");
		text(report, R.id.AdmissionAgeEditText, "71");
		click(report, R.id.AdmissionWomanButton);
		// With the 7:05 picked next, this gives the firstAtime "2024.03.09.07.05" checked below:
		// zero-based month 2 becomes "03".
		date(report, R.id.AdmissionYearMonthTextView, 2024, 2, 9);
		time(report, R.id.AdmissionTimeTextView, 7, 5);
		// Seven answer positions are given and the form's score reads "3"; the score is the form's
		// own calculation and is not the sum of the positions.
		nihss(report, 1, 0, 0, 0, 0, 2, 5);
		assertEquals("3", shown(report, R.id.AdmissionNHISSEditText));
		// Subtype position 2 is posted as sub_stroke "I"; position 1 would make the form ask for
		// an ABCD2 score instead, as the missing-field test shows.
		select(report, R.id.AdmissionSubtypeSpinner, 2);
		magicIncomplete(report);
		// The IV button is posted as AcuteThrom_IV "Y", and the thrombolysis date and time picked
		// after it, 2024-03-09 at 7:50, become AcuteStime "2024.03.09.07.50".
		click(report, R.id.AdmissionThromInfoIVButton);
		date(report, R.id.AdmissionThromTimeYearMonthTextView, 2024, 2, 9);
		time(report, R.id.AdmissionThromTimeTimeTextView, 7, 50);
		// Staff position 0 is the colleague posted as er_ones_staff below.
		select(report, R.id.AdmissionStaffSpinner, 0);
		text(report, R.id.AdmissionMemoEditText, "left weakness");
		MagicListActivity list = save(report);

		Map<String, String> sent = lastReport();
		assertEquals("S", sent.get("admission_gubun"));
		assertEquals("Simple Kang", sent.get("name_kr"));
		assertEquals("W", sent.get("gender"));
		assertEquals("2024.03.09.07.05", sent.get("firstAtime"));
		assertEquals("2024.03.09.07.50", sent.get("AcuteStime"));
		assertEquals("Y", sent.get("AcuteThrom_IV"));
		assertEquals("I", sent.get("sub_stroke"));
		assertEquals("3", sent.get("nihss"));
		assertEquals("jung.specialist@busan.example", sent.get("er_ones_staff"));
		assertEquals("left weakness", sent.get("memo"));
		// The MAGIC path is read at position id minus one, so a magic_result_id of 1 names the
		// first path the server stored.
		Map<String, String> path = Screens.server().admissions.magicPaths.get(Integer.parseInt(sent.get("magic_result_id")) - 1);
		assertEquals("1", path.get("step1"));
		assertEquals("No", path.get("select1"));
		assertEquals("Vessel imaging missing", path.get("answer1"));
		assertEquals("Undetermined cause: incomplete evaluation.", path.get("result"));
		List<Map<String, String>> pushes = Screens.server().admissions.pushes;
		assertEquals("Simple Kang", pushes.get(pushes.size() - 1).get("name"));

		ListView rows = list.findViewById(R.id.MagicDataListView);
		// A null convertView makes the adapter inflate a fresh row, so the check does not depend
		// on which rows the ListView has laid out.
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("Simple Kang", ((TextView) row.findViewById(R.id.AdmissionListAdapterPatientNameTextView)).getText().toString());
		// The registration time on the row must be two digits, a colon and two digits, such as
		// "07:58", whatever the current time is.
		assertTrue(((TextView) row.findViewById(R.id.AdmissionListAdapterRegTimeTextView)).getText().toString().matches("\\d\\d:\\d\\d"));
		// Asserts that the admission list page does not appear in the server's plain collection.
		assertFalse(Screens.server().plain.contains("admission_list.asp"));
		// Opening the saved report read-only and leaving it must keep the MAGIC path in the
		// phone's database.
		assertTrue(magicKeptAfterViewing(list, AdmissionReportingActivity.class));
	}

	@Test
	public void detailedReportSurvivesPopupsLeftWithoutAResultAndKeepsItsMagicPathWhenViewed() {
		MainActivity main = Screens.login("kim.resident@seoul.example", "stroke123");
		click(main, R.id.MainAdmissionTextView);
		AdmissionDetailActivity report = child(main, AdmissionDetailActivity.class);
		// The arrival-time popup is left without a result here, where the simple form has its
		// single time field.
		leaveWithoutResult(report, R.id.AdmissionCalNHISSButton, R.id.bt_tia, R.id.AdmissionArrivalTimeTextView);
		text(report, R.id.AdmissionPatientNameEditText, "Viewed Oh");
		text(report, R.id.AdmissionAgeEditText, "75");
		click(report, R.id.AdmissionManButton);
		// Only the first NIHSS row is answered, at position 1.
		nihss(report, 1);
		select(report, R.id.AdmissionSubtypeSpinner, 2);
		magicIncomplete(report);
		text(report, R.id.AdmissionHeightEditText, "168");
		text(report, R.id.AdmissionWeightEditText, "61");
		MagicListActivity list = save(report);
		assertEquals("Viewed Oh", lastReport().get("name_kr"));
		// The detailed form must keep the MAGIC path too when it is opened from the list and left.
		assertTrue(magicKeptAfterViewing(list, AdmissionDetailActivity.class));
	}

	@Test
	public void detailedReportIsSavedWithABypassedMagicAndOpensReadOnly() {
		MainActivity main = Screens.login("kim.resident@seoul.example", "stroke123");
		click(main, R.id.MainAdmissionTextView);
		AdmissionDetailActivity report = child(main, AdmissionDetailActivity.class);
		text(report, R.id.AdmissionPatientNameEditText, "Detail Yoon");
		text(report, R.id.AdmissionAgeEditText, "66");
		click(report, R.id.AdmissionManButton);
		// The unclear-onset button is posted as onset_chk "U" and is what brings up the
		// last-normal and first-abnormal date fields used below.
		click(report, R.id.UnclearOnSetButton);
		// The last-normal date is picked first as 2024-04-30 (zero-based month 3), but the
		// day-of-month pick further down sets it to 2024-05-01, which is what lastNtime carries.
		date(report, R.id.AdmissionUnClearLNTYearMonthTextView, 2024, 3, 30);
		// Zero-based month 4 is May, so with the 6:30 below firstAtime becomes "2024.05.02.06.30".
		date(report, R.id.AdmissionUnClearFATYearMonthTextView, 2024, 4, 2);
		// Picking on the day-of-month field replaces the last-normal day: the report posts
		// "2024.05.01.22.10" and shows "01" when reopened.
		date(report, R.id.AdmissionUnClearLNTDayOfMonthTextView, 2024, 4, 1);
		time(report, R.id.AdmissionUnClearLNTTimeTextView, 22, 10);
		time(report, R.id.AdmissionUnClearFATTimeTextView, 6, 30);
		date(report, R.id.AdmissionArrivalDayOfWeekTextView, 2024, 4, 2);
		time(report, R.id.AdmissionArrivalTimeTextView, 7, 0);
		// Three answers (0, 1, 1) give a posted NIHSS of "2".
		nihss(report, 0, 1, 1);
		// MRS position 2 is posted as mrs "2".
		select(report, R.id.AdmissionMRSSpinner, 2);
		select(report, R.id.AdmissionSubtypeSpinner, 2);
		click(report, R.id.magicbutton2);
		MagicIntroActivity intro = child(report, MagicIntroActivity.class);
		click(intro, R.id.MagicStartButton);
		MagicActivity magic = child(intro, MagicActivity.class);
		// The No answer followed by spinner position 1 bypasses MAGIC: Next ends MagicActivity
		// without opening a result screen, so only magic and intro are handed back, and the report
		// posts magic_bypass "Delayed arrival" with magic_result_id "-1".
		click(magic, R.id.MagicQuestionNoButton);
		select(magic, R.id.spmagic, 1);
		click(magic, R.id.MagicNextButton);
		back(intro, magic);
		back(report, intro);
		text(report, R.id.AdmissionHeightEditText, "172.5");
		text(report, R.id.AdmissionWeightEditText, "70");
		// HT and Af are the only risk factors pressed, so the seven flags in the order Pr, HT, DM,
		// Hy, sm, Af, Chd read "NYNNNYN".
		click(report, R.id.AdmissionRiskFactorHTButton);
		click(report, R.id.AdmissionRiskFactorAfButton);
		// Specialist position 0 becomes er_ones_staff, while er_ones_doctor is the logged-in
		// account.
		select(report, R.id.AdmissionSpecialistSpinner, 0);
		// Only the time of the specialist review is picked, so the assertion below compares just
		// the part after the date.
		time(report, R.id.AdmissionNRTimeTimeTextView, 7, 20);
		click(report, R.id.bt_mosaic_1);
		click(report, R.id.AdmissionThromInfoIAButton);
		date(report, R.id.AdmissionThromTimeYearMonthTextView, 2024, 4, 2);
		time(report, R.id.AdmissionThromTimeTimeTextView, 8, 5);
		text(report, R.id.AdmissionMemoEditText, "wake-up stroke");
		// Counted before saving: an unchanged count afterwards shows that a bypassed MAGIC posts
		// no path.
		int posted = Screens.server().admissions.magicPaths.size();
		MagicListActivity list = save(report);

		Map<String, String> sent = lastReport();
		assertEquals(posted, Screens.server().admissions.magicPaths.size());
		assertEquals("A", sent.get("admission_gubun"));
		assertEquals("M", sent.get("gender"));
		assertEquals("U", sent.get("onset_chk"));
		assertEquals("2024.05.01.22.10", sent.get("lastNtime"));
		assertEquals("2024.05.02.06.30", sent.get("firstAtime"));
		assertEquals("2024.05.02.07.00", sent.get("arrival"));
		assertEquals("2", sent.get("nihss"));
		assertEquals("2", sent.get("mrs"));
		assertEquals("I", sent.get("sub_stroke"));
		assertEquals("Delayed arrival", sent.get("magic_bypass"));
		assertEquals("-1", sent.get("magic_result_id"));
		assertEquals("172.5", sent.get("heightv"));
		assertEquals("NYNNNYN", sent.get("Pr") + sent.get("HT") + sent.get("DM") + sent.get("Hy") + sent.get("sm") + sent.get("Af") + sent.get("Chd"));
		assertEquals("2", sent.get("incourse"));
		assertEquals("kim.resident@seoul.example", sent.get("er_ones_doctor"));
		assertEquals("lee.specialist@seoul.example", sent.get("er_ones_staff"));
		// In the format "yyyy.MM.dd.HH.mm" the date and its trailing dot take eleven characters,
		// so substring(11) leaves "HH.mm", here "07.20".
		assertEquals("07.20", sent.get("NR_expertise_time").substring(11));
		assertEquals("1", sent.get("mosaic"));
		assertEquals("Y", sent.get("AcuteThrom_IA"));
		assertEquals("2024.05.02.08.05", sent.get("AcuteStime"));
		// Asserts that the report page does not appear in the server's plain collection.
		assertFalse(Screens.server().plain.contains("admission_post.asp"));
		List<Map<String, String>> pushes = Screens.server().admissions.pushes;
		// The push for the new report goes to the specialist picked on the form.
		assertEquals("lee.specialist@seoul.example", pushes.get(pushes.size() - 1).get("email"));

		ListView rows = list.findViewById(R.id.MagicDataListView);
		shadowOf(rows).performItemClick(0);
		AdmissionDetailActivity shownReport = Screens.open(AdmissionDetailActivity.class, Screens.next(list, AdmissionDetailActivity.class));
		assertEquals("Detail Yoon", shown(shownReport, R.id.AdmissionPatientNameEditText));
		// Reopened read-only, the form shows the last-normal date as it was posted, so its day
		// field reads "01" and its time fields show the picked times.
		assertEquals("01", shown(shownReport, R.id.AdmissionUnClearLNTDayOfMonthTextView));
		assertEquals("22:10", shown(shownReport, R.id.AdmissionUnClearLNTTimeTextView));
		assertEquals("08:05", shown(shownReport, R.id.AdmissionThromTimeTimeTextView));
		assertEquals("Delayed arrival", shown(shownReport, R.id.bt_spmagic));
		// The detailed form hides its save button with GONE, while the simple form uses INVISIBLE,
		// as the next test asserts.
		assertEquals(View.GONE, shownReport.findViewById(R.id.AdmissionSaveButton).getVisibility());
	}

	@Test
	public void listedReportOpensReadOnlyWithItsMagicResult() throws Exception {
		Screens.server();
		// The server's answer carries the new data id before a "||" separator; three steps are
		// posted, and the result screen must later show three step views.
		String dataId = post("MAGICData_post.asp", "Reg_id", "jung.specialist@busan.example", "step1", "1", "select1", "Yes",
				"answer1", "", "step2", "2", "select2", "No", "answer2", "", "step3", "4", "select3", "Medium-risk source",
				"answer3", "", "result", "Possible cardioembolism: a medium-risk source.");
		// Only the part before "||" is passed on; an answer shaped like "id||rest" passes just the
		// id.
		postSimpleReport("Listed Han", dataId.substring(0, dataId.indexOf("||")));

		MainActivity main = Screens.login("choi.resident@busan.example", "stroke123");
		click(main, R.id.MainAdmissionTextView);
		AdmissionReportingActivity form = child(main, AdmissionReportingActivity.class);
		click(form, R.id.AdmissionListButton);
		MagicListActivity list = listed(Screens.open(MagicListActivity.class, Screens.next(form, MagicListActivity.class)));
		ListView rows = list.findViewById(R.id.MagicDataListView);
		// getChildAt(0) is the first laid-out row view, which listed has already tied to the
		// newest report.
		assertEquals("Listed Han", ((TextView) rows.getChildAt(0).findViewById(R.id.AdmissionListAdapterPatientNameTextView)).getText().toString());
		shadowOf(rows).performItemClick(0);
		AdmissionReportingActivity report = Screens.open(AdmissionReportingActivity.class, Screens.next(list, AdmissionReportingActivity.class));
		assertEquals("Listed Han", shown(report, R.id.AdmissionPatientNameEditText));
		// The posted nihss "12" and firstAtime "2024.06.01.09.00" come back on the form as "12"
		// and "09:00".
		assertEquals("12", shown(report, R.id.AdmissionNHISSEditText));
		assertEquals("09:00", shown(report, R.id.AdmissionTimeTextView));
		assertTrue(!report.findViewById(R.id.AdmissionPatientNameEditText).isEnabled());
		assertEquals(View.INVISIBLE, report.findViewById(R.id.AdmissionSaveButton).getVisibility());
		// The stored MAGIC result reaches ApplicationData.mMagicProcess off the main path, so the
		// MAGIC button is pressed only once it is there.
		Screens.waitFor("the MAGIC result", () -> ApplicationData.getInstance().mMagicProcess != null);

		click(report, R.id.magicbutton2);
		MagicResultActivity result = child(report, MagicResultActivity.class);
		assertEquals("Possible cardioembolism: a medium-risk source.", shown(result, R.id.MagicResultContentTextView));
		LinearLayout steps = result.findViewById(R.id.MagicResultStepViewLinear);
		assertEquals(3, steps.getChildCount());
		// The result screen shows a stored path for viewing only, so its complete button is
		// INVISIBLE.
		assertEquals(View.INVISIBLE, result.findViewById(R.id.MagicResultViewCompleteButton).getVisibility());
	}

	/** Posts a simple report of hospital 2 with that MAGIC data id, as a colleague's phone would. */
	static void postSimpleReport(String name, String dataId) throws Exception {
		// A complete simple report of org 2 with fixed values (age 80, NIHSS 12, onset at 09:00),
		// so the tests know exactly what the list and the reopened form must show.
		post("admission_post.asp", "admission_gubun", "S", "name_kr", name, "gender", "M", "age", "80", "nihss", "12",
				"firstAtime", "2024.06.01.09.00", "sub_stroke", "I", "magic_result_id", dataId, "magic_bypass", "",
				"er_ones_staff", "jung.specialist@busan.example", "memo", "from a colleague", "abcd2", "",
				"AcuteThrom_IV", "N", "AcuteThrom_IA", "N", "AcuteThrom_UK", "N", "AcuteThrom_done", "Y", "AcuteStime", "",
				"transper_in", "N", "AcuteThrom_rTPA", "N", "AcuteThrom_UK2", "N", "AcuteThrom_ABC", "N",
				"reg_id", "jung.specialist@busan.example", "org", "2");
	}

	@Test
	public void admissionListLoadsOffTheUiThreadBuildsAFarRowFirstAndKeepsItsRowsWhenTheFetchFails() throws Exception {
		// Fixes screen size and density for the text-size checks on the rows below.
		RuntimeEnvironment.setQualifiers("+w800dp-h1280dp-mdpi");
		Server server = Screens.server();
		// Two reports so that the list has at least two rows, which the far-row check needs.
		postSimpleReport("Early Ko", "-1");
		postSimpleReport("Late Ryu", "-1");
		Screens.login("choi.resident@busan.example", "stroke123");
		Intent open = new Intent(ApplicationData.getInstance(), MagicListActivity.class);
		// The list page answers only after 3000 ms, so an open that returned within 2500 ms cannot
		// have waited for the fetch on the UI thread.
		server.delay.put("admission_list.asp", 3000);
		try {
			long start = System.currentTimeMillis();
			MagicListActivity list = Screens.open(MagicListActivity.class, open);
			assertTrue(System.currentTimeMillis() - start < 2500);
			listed(list);
		} finally {
			// The delay is removed in finally so later tests meet a server that answers at once
			// even when the timing check fails.
			server.delay.remove("admission_list.asp");
		}

		// create() alone builds the screen without showing it; listed then waits for the rows
		// fetched in the background.
		ListView rows = listed(Robolectric.buildActivity(MagicListActivity.class, open).create().get()).findViewById(R.id.MagicDataListView);
		int n = rows.getCount();
		assertTrue(n >= 2);
		// The last row is built before any other, so a row built first at a far position must not
		// disturb how later rows are built.
		rows.getAdapter().getView(n - 1, null, rows);
		for (int i = 0; i < n; i++) {
			TextView name = rows.getAdapter().getView(i, null, rows).findViewById(R.id.AdmissionListAdapterPatientNameTextView);
			// Binding the same position again with a fresh view must leave the first view's text
			// size alone; a second scaling of the same row would change it.
			float size = name.getTextSize();
			rows.getAdapter().getView(i, null, rows);
			assertEquals(size, name.getTextSize(), 0);
			assertEquals(((AdmissionDetailData) rows.getItemAtPosition(i)).getPatientName(), name.getText().toString());
		}

		// The phone stores exactly the rows it shows; this count is the baseline that both failing
		// fetches below must keep.
		assertEquals(n, storedRows());
		server.down.add("admission_list.asp"); // a lost network
		try {
			keepsItsRows(open, n);
		} finally {
			server.down.remove("admission_list.asp");
		}
		List<Map<String, String>> reports = server.admissions.reports;
		reports.add(new HashMap<String, String>()); // a report the list page fails on: an empty answer
		try {
			keepsItsRows(open, n);
		} finally {
			// The empty report is removed in finally so other tests never see it.
			reports.remove(reports.size() - 1);
		}
	}

	static long storedRows() {
		SQLiteDatabase db = new SmartQIDBHelper(ApplicationData.getInstance(), "SmartQI_2.sqlite", null, 1).getReadableDatabase();
		// Counts all rows of AdmissionData without loading them, and closes the database before
		// returning.
		long rows = DatabaseUtils.queryNumEntries(db, "AdmissionData");
		db.close();
		return rows;
	}

	/** Opens the list while its page fails: the rows shown and stored stay as they were. */
	static void keepsItsRows(Intent open, int rows) throws Exception {
		ListView shown = Screens.open(MagicListActivity.class, open).findViewById(R.id.MagicDataListView);
		// Gives the failing fetch time to finish in the background; the idle then delivers
		// whatever it posted back to the UI before the counts are compared.
		Thread.sleep(1500);
		idle();
		assertEquals(rows, shown.getCount());
		assertEquals(rows, storedRows());
	}

	@Test
	public void admissionListAsksWithTheEncodedIdAndScreensWithoutLoginDataGoBackToIntro() throws Exception {
		Screens.login("choi.resident@busan.example", "stroke123");
		ApplicationData app = ApplicationData.getInstance();
		// The id is changed after login to one holding a '+', which the list must send encoded;
		// the check below looks for it in the server's log.
		app.mLoginData.setID("choi+er@busan.example");
		Screens.open(MagicListActivity.class, new Intent(app, MagicListActivity.class));
		Screens.waitFor("the list asked", () -> asked("id=choi+er@busan.example"));
		Thread.sleep(1000); // its answer is shown before the login data goes
		idle();

		// A LoginData with nothing set: the list must send the user to IntroActivity and finish
		// without asking the server, which the "org=0" check a second later confirms.
		app.mLoginData = new LoginData();
		MagicListActivity list = Screens.open(MagicListActivity.class, new Intent(app, MagicListActivity.class));
		Screens.next(list, IntroActivity.class);
		assertTrue(list.isFinishing());
		Thread.sleep(1000);
		assertFalse(asked("org=0"));
		app.mLoginData = null; // as after a restart of the app's process
		app.mDoctorData = null;
		for (Class<? extends Activity> form : Arrays.asList(AdmissionReportingActivity.class, AdmissionDetailActivity.class)) {
			Activity screen = Screens.open(form, new Intent(app, form));
			Screens.next(screen, IntroActivity.class);
			assertTrue(screen.isFinishing());
		}
	}

	/** Whether the admission list was asked for with that parameter. */
	static boolean asked(String param) {
		// Synchronized on the server while its log is read, since the server may be appending to
		// the log at the same moment.
		synchronized (Screens.server()) {
			return Screens.server().log.stream().anyMatch(l -> l.startsWith("admission_list.asp?") && l.contains(param));
		}
	}

	/** Posts a form to a page of the registry, as a colleague's phone would. */
	static String post(String page, String... pairs) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2)
			form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL("https://qi-registry.example/smartQI/" + page).openConnection();
		// setDoOutput makes the connection send a request body, which makes it a POST.
		c.setDoOutput(true);
		c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
		// Reading the response is what sends the request and waits for the server; the whole
		// answer comes back as a UTF-8 String.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void timePickerOpensOnItsFieldsTimeAndCancelKeepsIt() {
		MainActivity main = Screens.login("kim.resident@seoul.example", "stroke123");
		click(main, R.id.MainAdmissionTextView);
		AdmissionDetailActivity report = child(main, AdmissionDetailActivity.class);
		// Two different fields are set so the picker's start time can be seen to come from the
		// field that opened it, not from the last time picked.
		time(report, R.id.AdmissionArrivalTimeTextView, 8, 15);
		time(report, R.id.AdmissionThromTimeTimeTextView, 10, 30);
		assertEquals("08:15", shown(report, R.id.AdmissionArrivalTimeTextView));
		assertEquals("10:30", shown(report, R.id.AdmissionThromTimeTimeTextView));

		click(report, R.id.AdmissionArrivalTimeTextView);
		TimeSetActivity picker = child(report, TimeSetActivity.class);
		TimePicker tp = picker.findViewById(R.id.timePicker1);
		// The picker opens on the field's current time, 8:15.
		assertEquals(8, (int) tp.getCurrentHour());
		assertEquals(15, (int) tp.getCurrentMinute());
		tp.setCurrentHour(23);
		// Cancel after moving the hour to 23 must leave the field at "08:15".
		click(picker, R.id.TimeSetCancelButton);
		back(report, picker);
		assertEquals("08:15", shown(report, R.id.AdmissionArrivalTimeTextView));
	}

	@Test
	public void abcd2ScoreAndRiskBandComeBackToTheReport() {
		MainActivity main = Screens.login("choi.resident@busan.example", "stroke123");
		click(main, R.id.MainAdmissionTextView);
		AdmissionReportingActivity report = child(main, AdmissionReportingActivity.class);
		// Subtype position 1 is the one that needs an ABCD2 score, which the missing-field test
		// also shows.
		select(report, R.id.AdmissionSubtypeSpinner, 1);
		click(report, R.id.bt_tia);
		TIAListActivity tia = child(report, TIAListActivity.class);
		// Completing with nothing chosen must be refused with a toast naming the first missing
		// item; with two items chosen, the toast names the next missing one.
		click(tia, R.id.NIHSSCompleteButton);
		assertEquals("Clinical feature을 선택해주세요.", ShadowToast.getTextOfLatestToast());
		select(tia, R.id.sp_1, 1);
		select(tia, R.id.sp_3, 3);
		click(tia, R.id.NIHSSCompleteButton);
		assertEquals("Duration of symptom을 선택해주세요.", ShadowToast.getTextOfLatestToast());
		select(tia, R.id.sp_4, 2);
		// With answers 1, 3 and 2 on sp_1, sp_3 and sp_4, the score is 4 and the band moderate;
		// adding sp_2 and sp_5 at position 1 raises it to 6, high, with the 7-day risk shown
		// below.
		assertEquals("4", shown(tia, R.id.NIHSSScoreTextView));
		assertEquals("moderate", shown(tia, R.id.tv_risk));
		select(tia, R.id.sp_2, 1);
		select(tia, R.id.sp_5, 1);
		assertEquals("6", shown(tia, R.id.NIHSSScoreTextView));
		assertEquals("high", shown(tia, R.id.tv_risk));
		assertEquals("11.7%", shown(tia, R.id.tv_7day_risk));
		click(tia, R.id.NIHSSCompleteButton);
		back(report, tia);
		// The score comes back to the report's ABCD2 field as "6".
		assertEquals("6", shown(report, R.id.et_tia));
	}

	@Test
	public void simpleReportAsksForEachMissingField() {
		MainActivity main = Screens.login("choi.resident@busan.example", "stroke123");
		click(main, R.id.MainAdmissionTextView);
		AdmissionReportingActivity report = child(main, AdmissionReportingActivity.class);
		// Counted first: no refused save may reach the server, which the last assertion checks.
		int stored = Screens.server().admissions.reports.size();
		click(report, R.id.AdmissionSaveButton);
		assertEquals("환자명을 입력해주세요.", ShadowToast.getTextOfLatestToast());
		text(report, R.id.AdmissionPatientNameEditText, "Missing Seo");
		click(report, R.id.AdmissionSaveButton);
		assertEquals("나이를 입력해주세요.", ShadowToast.getTextOfLatestToast());
		text(report, R.id.AdmissionAgeEditText, "58");
		click(report, R.id.AdmissionSaveButton);
		assertEquals("NIHSS 점수를 입력해주세요.", ShadowToast.getTextOfLatestToast());
		// Accepting the NIHSS form's default answers is enough to fill the score field.
		nihss(report);
		select(report, R.id.AdmissionSubtypeSpinner, 1);
		click(report, R.id.AdmissionSaveButton);
		assertEquals("ABCD2 점수를 입력해주세요.", ShadowToast.getTextOfLatestToast());
		// Moving back to subtype 2 drops the ABCD2 requirement, so the next missing field reported
		// is the gender.
		select(report, R.id.AdmissionSubtypeSpinner, 2);
		click(report, R.id.AdmissionSaveButton);
		assertEquals("성별을 선택해주세요.", ShadowToast.getTextOfLatestToast());
		click(report, R.id.AdmissionManButton);
		click(report, R.id.AdmissionSaveButton);
		assertEquals("MAGIC을 입력해주세요.", ShadowToast.getTextOfLatestToast());
		// None of the six refused saves reached the server.
		assertEquals(stored, Screens.server().admissions.reports.size());
	}

	@Test
	public void refusedDetailedReportLeavesTheFormUsable() {
		MainActivity main = Screens.login("lee.specialist@seoul.example", "stroke123");
		click(main, R.id.MainAdmissionTextView);
		AdmissionDetailActivity report = child(main, AdmissionDetailActivity.class);
		text(report, R.id.AdmissionPatientNameEditText, "Refused Bae");
		text(report, R.id.AdmissionAgeEditText, "49");
		click(report, R.id.AdmissionWomanButton);
		nihss(report);
		text(report, R.id.AdmissionHeightEditText, "160");
		text(report, R.id.AdmissionWeightEditText, "52");
		// The logged-in account is taken out of the server's staff list so the server refuses the
		// report, and the app shows that refusal as the toast "N".
		List<Accounts.Staff> staff = Screens.server().accounts.staff;
		Accounts.Staff me = Screens.server().accounts.find("lee.specialist@seoul.example");
		int at = staff.indexOf(me);
		staff.remove(me);
		try {
			click(report, R.id.AdmissionSaveButton);
			Screens.waitFor("the refusal", () -> "N".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// The account goes back at its old index even when the wait fails, so later lookups
			// see the staff list unchanged.
			staff.add(at, me);
		}
		// After a refusal the progress dialog is closed and the form stays open, so the user can
		// correct it and save again.
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		assertTrue(!report.isFinishing());
	}
}
