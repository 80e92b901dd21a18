/*
 * Robolectric tests that drive the login, password change, registration check, startup and main
 * screens against the stubserver Server. They check the stored preferences, files, database rows,
 * dialogs, toasts and started activities. Screens supplies the server and opens each activity from
 * the intent the one before it started, so a test follows the app's own chain: LoginActivity,
 * sometimes PWActivity, then IntroActivity and MainActivity. Tests that mark pages down, delay
 * them or change the version undo this in finally blocks, because later tests use the same server.
 * Screens.waitFor waits on a named condition while background requests finish.
 */
package com.veltanor.smartqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.veltanor.smartqi.common.HttpErrorType;
import com.veltanor.smartqi.common.HttpRequest;
import com.veltanor.smartqi.data.DoctorData;
import com.veltanor.smartqi.utils.SmartQIDBHelper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Server;

/** Log in, remembered login, first password, registration check, version check, main screen, push registration. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	/**
	 * The stub server's accounts: KIM and LEE log in with stroke123, NEW still has the initial
	 * password 1111, and CHOI is registered under the hospital at spinner position 1.
	 */
	static final String KIM = "kim.resident@seoul.example";
	static final String LEE = "lee.specialist@seoul.example";
	static final String NEW = "new.doctor@seoul.example";
	static final String CHOI = "choi.resident@busan.example";

	/**
	 * Sets up the server, opens a new LoginActivity and types the credentials without pressing
	 * login, so callers can press the save toggles first.
	 */
	static LoginActivity loginScreen(String id, String password) {
		Screens.server();
		LoginActivity login = Screens.open(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.LoginIDEditText)).setText(id);
		((EditText) login.findViewById(R.id.LoginPWEditText)).setText(password);
		return login;
	}

	/**
	 * For a login already submitted: opens the IntroActivity that LoginActivity started, then the
	 * MainActivity that IntroActivity started.
	 */
	static MainActivity toMain(LoginActivity login) {
		IntroActivity intro = Screens.open(IntroActivity.class, Screens.next(login, IntroActivity.class));
		return Screens.open(MainActivity.class, Screens.next(intro, MainActivity.class));
	}

	/** The sids of the server's notices for hospital 1 (its own and those for every hospital). */
	static List<Integer> seoulNotices() {
		List<Integer> sids = new ArrayList<Integer>();
		for (Map<String, String> n : Screens.server().accounts.notices)
			if (!n.get("org").equals("2"))
				sids.add(Integer.valueOf(n.get("sid")));
		Collections.sort(sids);
		return sids;
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void loginFetchesColleaguesAndNoticesThenOpensMain() {
		MainActivity main = Screens.login(KIM, "stroke123");
		SharedPreferences prefs = main.getSharedPreferences("smartqi", 0);
		// A successful login stores 1 under login, and pw holds the account's MD5 rather than the
		// typed password.
		assertEquals(1, prefs.getInt("login", 0));
		assertEquals(KIM, prefs.getString("id", ""));
		assertEquals(Screens.server().accounts.find(KIM).md5, prefs.getString("pw", ""));
		ApplicationData app = ApplicationData.getInstance();
		assertEquals("김민수", app.mLoginData.getName());
		assertEquals(1, app.mLoginData.getAdmissionType());
		List<String> colleagues = new ArrayList<String>();
		for (DoctorData d : app.mDoctorData)
			colleagues.add(d.getID() + " " + d.getPositionCode() + " " + d.getSelected());
		// Colleagues keep the server's order, and only KIM and LEE start out selected.
		assertEquals("[" + KIM + " 1 true, " + LEE + " 2 true, park.nurse@seoul.example 3 false, " + NEW + " 1 false]", colleagues.toString());
		List<Integer> notices = new ArrayList<Integer>();
		// Every hospital 1 notice must be stored with New=1.
		Cursor c = new SmartQIDBHelper(main, "SmartQI_2.sqlite", null, 1).getReadableDatabase().rawQuery("select sid from Notice where New=1 order by sid", null);
		while (c.moveToNext())
			notices.add(c.getInt(0));
		c.close();
		assertEquals(seoulNotices(), notices);
		// Login also downloads magic.pdf to external storage, and a non-empty file is enough here.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "magic.pdf").length() > 0);
		// The check on server.plain requires login_ok.asp never to be recorded there.
		assertFalse(Screens.server().plain.contains("login_ok.asp"));
	}

	@Test
	public void wrongPasswordShowsLoginFailed() {
		LoginActivity login = loginScreen(KIM, "wrong-password");
		login.findViewById(R.id.LoginButton).performClick();
		// A progress dialog shows first, so the wait ends only when a different dialog has
		// replaced it.
		Screens.waitFor("the failure dialog", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("로그인 실패.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// No activity starts, and the login flag stays at its default of 0.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(0, login.getSharedPreferences("smartqi", 0).getInt("login", 0));
	}

	@Test
	public void lostNetworkAtLoginShowsTheErrorAndFreesTheScreen() {
		// Marking login_ok.asp down makes the server fail that page. The finally block clears it
		// again.
		Screens.server().down.add("login_ok.asp");
		try {
			LoginActivity login = loginScreen(KIM, "stroke123");
			login.findViewById(R.id.LoginButton).performClick();
			Screens.waitFor("the error", () -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.", ShadowToast.getTextOfLatestToast());
			// The progress dialog must be dismissed so the screen is usable again.
			assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		} finally {
			Screens.server().down.remove("login_ok.asp");
		}
	}

	@Test
	public void rememberedIdAndPasswordFillTheFieldsAndLogInByThemselves() throws Exception {
		LoginActivity login = loginScreen(LEE, "stroke123");
		// Both save toggles are ticked before logging in, so id.dat and pw.dat in the app's data
		// directory hold the ID and the password as typed.
		login.findViewById(R.id.LoginSaveIDButton).performClick();
		login.findViewById(R.id.LoginSavePWButton).performClick();
		login.findViewById(R.id.LoginButton).performClick();
		toMain(login);
		File dir = new File(login.getApplicationInfo().dataDir);
		assertEquals(LEE, new String(Files.readAllBytes(new File(dir, "id.dat").toPath())));
		assertEquals("stroke123", new String(Files.readAllBytes(new File(dir, "pw.dat").toPath())));
		// a colleague kept in MemberInfo is marked at the next login
		SQLiteDatabase db = new SmartQIDBHelper(login, "SmartQI_2.sqlite", null, 1).getWritableDatabase();
		db.execSQL("insert into MemberInfo (id, name, selected) values (?, ?, ?)", new Object[] { "park.nurse@seoul.example", "박서연", "1" });
		db.close();

		// A new LoginActivity fills both fields from the files and logs in without a click. toMain
		// then follows the intents it started.
		LoginActivity again = Screens.open(LoginActivity.class, new Intent());
		assertEquals(LEE, text(again, R.id.LoginIDEditText));
		assertEquals("stroke123", text(again, R.id.LoginPWEditText));
		toMain(again);
		// Index 2 is the third colleague in server order, the one inserted above as selected.
		DoctorData park = ApplicationData.getInstance().mDoctorData.get(2);
		assertEquals("park.nurse@seoul.example", park.getID());
		assertTrue(park.getSelected());

		// unticking the password toggle removes pw.dat at the next login
		again.findViewById(R.id.LoginSavePWButton).performClick();
		again.findViewById(R.id.LoginButton).performClick();
		// Only the Intro intent is taken, and the files are checked after this login has been
		// handled.
		Screens.next(again, IntroActivity.class);
		assertFalse(new File(dir, "pw.dat").exists());
		assertTrue(new File(dir, "id.dat").exists());
	}

	@Test
	public void initialPasswordMustBeChangedBeforeMain() {
		LoginActivity login = loginScreen(NEW, "1111");
		login.findViewById(R.id.LoginButton).performClick();
		PWActivity pw = Screens.open(PWActivity.class, Screens.next(login, PWActivity.class));
		EditText first = pw.findViewById(R.id.et_pw);
		EditText second = pw.findViewById(R.id.et_pw2);
		// Mismatched entries are refused first, and then the initial password 1111 is refused even
		// when both entries match.
		first.setText("sky2024");
		second.setText("sky2025");
		pw.findViewById(R.id.bt_ok).performClick();
		assertEquals("변경 비밀번호를 확인해 주세요.", ShadowToast.getTextOfLatestToast());
		first.setText("1111");
		second.setText("1111");
		pw.findViewById(R.id.bt_ok).performClick();
		assertEquals("초기 비밀번호(1111)은 설정하실 수 없습니다.", ShadowToast.getTextOfLatestToast());

		first.setText("Zero276!"); // its MD5 begins with 00
		second.setText("Zero276!");
		// pw_change.asp is delayed 3000 ms, so a click that returns in under 2500 ms shows the
		// change request runs off the UI thread.
		Screens.server().delay.put("pw_change.asp", 3000);
		try {
			long start = System.currentTimeMillis();
			pw.findViewById(R.id.bt_ok).performClick();
			assertTrue(System.currentTimeMillis() - start < 2500);
		} finally {
			Screens.server().delay.remove("pw_change.asp");
		}
		Screens.waitFor("the change", () -> "비밀번호가 변경되었습니다.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		// The check on server.plain requires pw_change.asp never to be recorded there.
		assertFalse(Screens.server().plain.contains("pw_change.asp"));
		// Confirming the success dialog leads through IntroActivity to MainActivity as the new
		// user.
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		IntroActivity intro = Screens.open(IntroActivity.class, Screens.next(pw, IntroActivity.class));
		MainActivity main = Screens.open(MainActivity.class, Screens.next(intro, MainActivity.class));
		assertEquals(NEW, ApplicationData.getInstance().mLoginData.getID());
		assertEquals(View.VISIBLE, main.findViewById(R.id.MainNoticeNewButton).getVisibility());

		// Logging in again with the changed password must reach the main screen.
		Screens.login(NEW, "Zero276!");
	}

	@Test
	public void registrationCheckShowsRegisteredOrNot() {
		Screens.server();
		LoginActivity login = Screens.open(LoginActivity.class, new Intent());
		// The two hospitals must be loaded before the registration screen's spinner can be set.
		Screens.waitFor("the hospitals", () -> ApplicationData.getInstance().mHospital != null && ApplicationData.getInstance().mHospital.size() == 2);
		login.findViewById(R.id.LoginCheckPermissionTextView).performClick();
		// This intent is opened twice below, once for each check.
		Intent open = Screens.next(login, CheckPermissionActivity.class);

		CheckPermissionActivity check = Screens.open(CheckPermissionActivity.class, open);
		// An empty email is refused before the name is checked.
		check.findViewById(R.id.PermissionOKButton).performClick();
		assertEquals("E-Mail 주소를 입력해주세요..", ShadowToast.getTextOfLatestToast());
		((EditText) check.findViewById(R.id.PermissionEmailDditText)).setText(CHOI);
		check.findViewById(R.id.PermissionOKButton).performClick();
		assertEquals("이름을 입력해주세요..", ShadowToast.getTextOfLatestToast());
		((EditText) check.findViewById(R.id.PermissionNameEditText)).setText("최도윤");
		((Spinner) check.findViewById(R.id.PermissionHospitalSpinner)).setSelection(1);
		// Idling the main looper lets the spinner selection take effect before the check is sent.
		shadowOf(Looper.getMainLooper()).idle();
		check.findViewById(R.id.PermissionOKButton).performClick();
		Screens.waitFor("the result", () -> check.findViewById(R.id.PermissionResultLinear).getVisibility() == View.VISIBLE);
		assertEquals("프로그램 사용등록이\n되어 있습니다.", text(check, R.id.PermissionResultTextView));
		assertEquals("최도윤님은", text(check, R.id.PermissionResulNameTextView));
		assertEquals("로그인 후 사용하세요.", text(check, R.id.PermissionResulContentTextView));

		// The second check leaves the spinner at its default position, so the same email and name
		// are reported as not registered.
		CheckPermissionActivity other = Screens.open(CheckPermissionActivity.class, open);
		((EditText) other.findViewById(R.id.PermissionEmailDditText)).setText(CHOI);
		((EditText) other.findViewById(R.id.PermissionNameEditText)).setText("최도윤");
		other.findViewById(R.id.PermissionOKButton).performClick();
		Screens.waitFor("the result", () -> other.findViewById(R.id.PermissionResultLinear).getVisibility() == View.VISIBLE);
		assertEquals("프로그램 사용등록이\n되어 있지 않습니다.", text(other, R.id.PermissionResultTextView));
		assertFalse(Screens.server().plain.contains("id_check.asp"));
	}

	@Test
	public void outdatedAppShowsTheUpdateDialog() {
		Server server = Screens.server();
		String current = server.accounts.version;
		// Version 9.9 must bring up the update dialog. The finally block restores the server's
		// version.
		server.accounts.version = "9.9";
		try {
			LoginActivity login = loginScreen(KIM, "stroke123");
			login.findViewById(R.id.LoginButton).performClick();
			IntroActivity intro = Screens.open(IntroActivity.class, Screens.next(login, IntroActivity.class));
			Screens.waitFor("the update dialog", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
			AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("업데이트", shadowOf(update).getTitle().toString());
			update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// The positive button starts one view intent and nothing else.
			Intent market = shadowOf(intro).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, market.getAction());
			assertNull(shadowOf(intro).getNextStartedActivity());
		} finally {
			server.accounts.version = current;
		}
	}

	/** Stores a login as LoginActivity does and opens IntroActivity as the launcher does. */
	static IntroActivity storedLoginStart(String id) {
		Screens.server();
		// pw is always KIM's MD5 whatever id is given, so callers change only the id.
		RuntimeEnvironment.getApplication().getSharedPreferences("smartqi", 0).edit().putInt("login", 1).putString("id", id)
				.putString("pw", Screens.server().accounts.find(KIM).md5).commit();
		return Screens.open(IntroActivity.class, new Intent(Intent.ACTION_MAIN));
	}

	@Test
	public void failedVersionCheckOrLoginAtStartShowsTheErrorAndCloses() {
		// Each page fails in turn. Either failure must show the communication error toast and
		// finish IntroActivity.
		for (String page : new String[] { "ver_chk.asp", "login_ok.asp" }) {
			Screens.server().down.add(page);
			try {
				IntroActivity intro = storedLoginStart(KIM);
				Screens.waitFor("the intro to close", intro::isFinishing);
				assertEquals("서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.", ShadowToast.getTextOfLatestToast());
			} finally {
				Screens.server().down.remove(page);
			}
		}
	}

	@Test
	public void storedLoginSendsTheIdEncoded() {
		// The plus sign is the point of the test. The login_ok.asp line in the server log must
		// contain the id exactly as given.
		String id = "kim+ward@seoul.example";
		Screens.next(storedLoginStart(id), MainActivity.class);
		Server server = Screens.server();
		// The log is read while holding the server's monitor.
		synchronized (server) {
			assertTrue(server.log.stream().anyMatch(l -> l.startsWith("login_ok.asp?") && l.contains("id=" + id)));
		}
	}

	@Test
	public void slowVersionCheckAndNoticesLeaveTheStartFree() {
		Screens.next(storedLoginStart(KIM), MainActivity.class); // a first start, so the timed one finds the app loaded
		Server server = Screens.server();
		server.delay.put("ver_chk.asp", 3000);
		server.delay.put("notice_list.php", 3000);
		try {
			long[] held = { System.currentTimeMillis(), 0 }; // the last return to the test, the longest the UI thread was held
			IntroActivity intro = storedLoginStart(KIM);
			// Each poll measures the gap since the previous return to the test. With both pages
			// delayed 3000 ms, the longest gap must stay under 2500 ms.
			Screens.waitFor("MainActivity", () -> {
				held[1] = Math.max(held[1], System.currentTimeMillis() - held[0]);
				held[0] = System.currentTimeMillis();
				return shadowOf(intro).peekNextStartedActivity() != null;
			});
			assertTrue("UI thread held " + held[1] + " ms", held[1] < 2500);
			Screens.next(intro, MainActivity.class);
			// The check on server.plain requires notice_list.php never to be recorded there.
			assertFalse(server.plain.contains("notice_list.php"));
		} finally {
			server.delay.remove("ver_chk.asp");
			server.delay.remove("notice_list.php");
		}
	}

	@Test
	public void lostNoticeListAtStartKeepsTheStoredNoticesAndOpensMainOnce() {
		// A first login stores the notices that the failed reload must keep.
		Screens.login(KIM, "stroke123");
		Screens.server().down.add("notice_list.php");
		try {
			IntroActivity intro = storedLoginStart(KIM);
			Screens.next(intro, MainActivity.class);
			// One more wait lets late work finish, so a second MainActivity start would show up as
			// a further intent.
			Screens.waitFor("idle", () -> true);
			assertNull(shadowOf(intro).getNextStartedActivity());
			Cursor c = new SmartQIDBHelper(intro, "SmartQI_2.sqlite", null, 1).getReadableDatabase().rawQuery("select sid from Notice", null);
			// The Notice table still holds all of hospital 1's notices after the list fails to
			// load.
			assertEquals(seoulNotices().size(), c.getCount());
			c.close();
		} finally {
			Screens.server().down.remove("notice_list.php");
		}
	}

	@Test
	public void failedRequestIsNotReportedAsSuccess() {
		Server server = Screens.server();
		HttpRequest ok = new HttpRequest();
		ok.setRequest("https://qi-registry.example/smartQI/ver_chk.asp?os=A");
		ok.requestHttpDocument();
		// getHttpReturnCode is static, so each check reads the result of the request made last.
		assertEquals(HttpErrorType.HTTP_SUCCEED, HttpRequest.getHttpReturnCode());
		HttpRequest lost = new HttpRequest();
		lost.setRequest("https://no-such-host.invalid/smartQI/ver_chk.asp?os=A");
		lost.requestHttpDocument();
		// An unresolvable host is reported as UNKNOWN_HOST_ERROR, not as success.
		assertEquals(HttpErrorType.UNKNOWN_HOST_ERROR, HttpRequest.getHttpReturnCode());
		ok.requestHttpDocument();
		server.delay.put("ver_chk.asp", 2000);
		try {
			// A 500 ms timeout against a 2000 ms delay must give SOCKET_TIME_OUT_ERROR.
			ok.setChangeTimeout(500);
			ok.requestHttpDocument();
			assertEquals(HttpErrorType.SOCKET_TIME_OUT_ERROR, HttpRequest.getHttpReturnCode());
		} finally {
			server.delay.remove("ver_chk.asp");
		}
	}

	@Test
	public void registrationTimesInTheTwelveOClockHourKeepTheirDay() {
		Screens.server();
		LoginActivity login = Screens.open(LoginActivity.class, new Intent());
		PWActivity pw = Screens.open(PWActivity.class, new Intent());
		// ApplicationData, LoginActivity and PWActivity each parse registration times, and all
		// three must agree.
		List<Function<String, String>> parsers = List.of(ApplicationData.getInstance()::getRegTimeMillis, login::getRegTimeMillis, pw::getRegTimeMillis);
		for (Function<String, String> parse : parsers) {
			// With the 오후 marker, 12:30 stays 12:30. With 오전, 12:05 becomes 0:05. 11:59 with 오후
			// becomes 23:59. The day stays 1 each time.
			assertEquals("1 12:30", dayAndTime(parse.apply("2024-05-01 오후 12:30:15")));
			assertEquals("1 0:05", dayAndTime(parse.apply("2024-05-01 오전 12:05:00")));
			assertEquals("1 23:59", dayAndTime(parse.apply("2024-05-01 오후 11:59:00")));
		}
	}

	/**
	 * Formats epoch millis in the default time zone as the day of month and 24-hour time, for
	 * example 1 0:05.
	 */
	static String dayAndTime(String millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(Long.parseLong(millis));
		return String.format("%d %d:%02d", c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
	}

	@Test
	public void mainScreenShowsBadgeAndVersionAndOpensItsScreens() {
		MainActivity first = Screens.login(KIM, "stroke123");
		int unread = seoulNotices().size();
		// Right after login every hospital 1 notice is unread, so the badge shows their count.
		assertEquals(String.valueOf(unread), text(first, R.id.MainNoticeNewButton));
		assertEquals("Ver " + Screens.server().accounts.version, text(first, R.id.tv_v));
		SQLiteDatabase db = new SmartQIDBHelper(first, "SmartQI_2.sqlite", null, 1).getWritableDatabase();
		// Notice sid 1 gets New=2, so a new MainActivity must show one fewer unread.
		db.execSQL("update Notice set New=? where sid=?", new Object[] { 2, 1 });
		db.close();
		MainActivity main = Screens.open(MainActivity.class, new Intent());
		assertEquals(String.valueOf(unread - 1), text(main, R.id.MainNoticeNewButton));

		// Each tile and the activity it must start are paired by index.
		int[] tiles = { R.id.MainENDImageView, R.id.MainAdmissionTextView, R.id.MainRecanalizationImageView, R.id.MainNoticeButton };
		Class<?>[] opened = { InputENDReportingActivity.class, AdmissionDetailActivity.class, RankingActivity.class, NoticeListActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			main.findViewById(tiles[i]).performClick();
			assertEquals(opened[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}

		main.findViewById(R.id.MainSideMenuButton).performClick();
		assertTrue(main.getSlidingMenu().isShown());
		View menu = main.getSupportFragmentManager().findFragmentById(R.id.SlideMenuLinearLayout).getView();
		ExpandableListView list = menu.findViewById(R.id.SlideMenuExpandableListView);
		Class<?>[] entries = { RankingActivity.class, PerformanceActivity.class, InputENDReportingActivity.class, ChattingListActivity.class };
		// Menu entries are clicked by flat list position. Each position is paired by index with
		// the activity it must start.
		int[] flat = { 1, 2, 4, 5 };
		for (int i = 0; i < entries.length; i++) {
			list.performItemClick(null, flat[i], 0);
			assertEquals(entries[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		menu.findViewById(R.id.SlideMenuNoticeTextView).performClick();
		assertEquals(NoticeListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.SlideMenuAdmissionTextView).performClick();
		assertEquals(AdmissionDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// After one second the menu must have closed after the last tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(main.getSlidingMenu().isShown());

		// For CHOI the admission image starts AdmissionReportingActivity.
		MainActivity busan = Screens.login(CHOI, "stroke123");
		busan.findViewById(R.id.MainAdmissionImageView).performClick();
		assertEquals(AdmissionReportingActivity.class.getName(), shadowOf(busan).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sideMenuRebuiltByTheSystemClosesOnATap() {
		MainActivity main = Screens.login(KIM, "stroke123");
		// after a rotation the fragment manager rebuilds the menu through its no-argument constructor
		main.getSupportFragmentManager().beginTransaction().replace(R.id.SlideMenuLinearLayout, new SlideMenuActivity()).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		main.getSlidingMenu().showMenu();
		View menu = main.getSupportFragmentManager().findFragmentById(R.id.SlideMenuLinearLayout).getView();
		((ExpandableListView) menu.findViewById(R.id.SlideMenuExpandableListView)).performItemClick(null, 1, 0);
		assertEquals(RankingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(main.getSlidingMenu().isShown());
	}

	@Test
	public void sideMenuRowsAreScaledOnceWhereTheHeightScaleIsOne() {
		// The test runs on an 800 by 1280 dp medium-density screen.
		RuntimeEnvironment.setQualifiers("+w800dp-h1280dp-mdpi");
		MainActivity main = Screens.login(KIM, "stroke123");
		ExpandableListView list = main.findViewById(R.id.SlideMenuExpandableListView);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Each row view is built twice, and the text size must match both times, so a rebuilt row
		// is not scaled again.
		float group = ((TextView) adapter.getGroupView(0, true, null, list).findViewById(R.id.LeftMenuGroupTextView)).getTextSize();
		float child = ((TextView) adapter.getChildView(0, 0, false, null, list).findViewById(R.id.LeftMenuChildTextView)).getTextSize();
		assertEquals(group, ((TextView) adapter.getGroupView(0, true, null, list).findViewById(R.id.LeftMenuGroupTextView)).getTextSize(), 0);
		assertEquals(child, ((TextView) adapter.getChildView(0, 0, false, null, list).findViewById(R.id.LeftMenuChildTextView)).getTextSize(), 0);
	}

	@Test
	public void mainRegistersThePushTokenWithTheUsersId() {
		MainActivity main = Screens.login(CHOI, "stroke123");
		// MainActivity starts GCMIntentService for push registration. The test creates the service
		// and runs onStartCommand itself.
		Intent registration = shadowOf(main).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class, registration).create().get();
		service.onStartCommand(registration, 0, 1);
		Server server = Screens.server();
		String token = GCMRegistrar.getRegistrationId(main);
		// The server must end up storing the device's registration ID under CHOI's login ID.
		Screens.waitFor("addpush.asp", () -> token.equals(server.accounts.tokens.get(CHOI)));
	}
}
