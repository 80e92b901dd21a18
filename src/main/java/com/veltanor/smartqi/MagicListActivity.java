/*
 * Shows the signed-in user's admission list under a sliding side menu and opens one of two
 * admission screens when a row or the admission button is tapped. onCreate first checks the login
 * held in the shared ApplicationData and sends the user back to IntroActivity if it is missing. It
 * then binds the list to the previously kept records. initData downloads a fresh list on a worker
 * thread into strRes and hands it to the UI thread. There, the admission type picks one of two
 * parsers, which replace appData.mAdmissionData, rewrite the matching SQLite table and lead to a
 * new adapter being bound. initViewSize rescales the header views from a 720 x 1280 design to the
 * real display.
 */
package com.veltanor.smartqi;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.veltanor.smartqi.adapter.MagicListAdapter;
import com.veltanor.smartqi.data.AdmissionDetailData;
import com.veltanor.smartqi.utils.SmartQIDBHelper;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MagicListActivity extends SlidingFragmentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Application-wide object holding the login data and the admission list; the list survives
	 * this screen, so it is shown again the next time it opens.
	 */
	private ApplicationData appData;
	/**
	 * Slide menu fragment; always ends up as the fragment created in onCreate, even after a
	 * restore.
	 */
	protected Fragment mFrag;

	/**
	 * Rebuilt after every successful download, because the parsers swap in a new list object
	 * rather than filling the old one.
	 */
	private MagicListAdapter adapter;
	private ListView lvMagic;

	private Button AdmissionButton;

	/**
	 * Raw response body, written by the download thread and read by both parsers; it stays null
	 * until a response with a body has arrived.
	 */
	private String strRes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_magic_list);

		// 슬라이딩 메뉴
		setBehindContentView(R.layout.activity_slide_menu);

		AdmissionButton = (Button) findViewById(R.id.AdmissionButton);
		AdmissionButton.setOnClickListener(this);

		// On recreation this looks up the fragment restored into MainLinearLayout, but the
		// assignment a few lines below replaces it.
		if (savedInstanceState != null) {
			mFrag = getSupportFragmentManager().findFragmentById(
					R.id.MainLinearLayout);
		}

		// 메인 스레드에서의 네트워크 통신을 허용한다.
		if (android.os.Build.VERSION.SDK_INT > 9) {

			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();

			StrictMode.setThreadPolicy(policy);

		}

		// 슬라이드 메뉴 프래그먼트를 붙인다.
		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();
		// Builds the menu fragment and places it in the behind-view container set just above.
		mFrag = new SlideMenuActivity(this, 1);
		t.replace(R.id.SlideMenuLinearLayout, mFrag);
		t.commit();

		// 슬라이딩 메뉴 설정
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// 0.35 sets how much the menu fades while it slides in.
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		appData = (ApplicationData) getApplicationContext();

		// 로그인 정보를 확인한다.
		try {
			// A null or empty ID sends the user to IntroActivity; the return keeps the list setup
			// below from running on a finished activity.
			if (appData.mLoginData.getID() == null
					|| TextUtils.isEmpty(appData.mLoginData.getID())) {
				// 값이 없을 경우 로그인 시작 화면으로 넘어가자.
				Intent i = new Intent(this, IntroActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
				return;
			} else {
				Log.e("xxxxxxxxxxxxxxxxxx", "xxxxxxxxxxxxx"
						+ appData.mLoginData.getID());
			}
		} catch (Exception e) {
			// Any exception while reading the login, for example when mLoginData is null, is
			// handled the same way as a missing ID.
			Intent i = new Intent(this, IntroActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			return;
		}

		// 서버에서 목록을 받아온다.
		initData();

		// 데이터 연결
		lvMagic = (ListView) findViewById(R.id.MagicDataListView);
		// First binding shows the previously kept records, or the empty list that initData creates
		// when there are none.
		adapter = new MagicListAdapter(this, R.layout.magic_list_item,
				appData.mAdmissionData);
		lvMagic.setDivider(null);
		lvMagic.setAdapter(adapter);
		lvMagic.setOnItemClickListener(this);

		initViewSize();
	}

	/**
	 * Scales the header views by the ratio of the display to the 720 x 1280 design. For example,
	 * 480 x 800 gives fx = 0.667 and fy = 0.625, so a height of 100 becomes ceil(62.5) = 63. The
	 * sizes read here are expected to be fixed pixel values from the layout.
	 */
	public void initViewSize() {
		// 화면 사이즈 알아오자.
		WindowManager window_manager = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display disp = window_manager.getDefaultDisplay();
		int nWidth = disp.getWidth();
		int nHeight = disp.getHeight();

		// 최초 화면 디자인 사이즈는 720 * 1280디자인 이다. 이 사이즈가 아닐경우 조절해줘야함.
		float fx = (float) nWidth / 720;
		float fy = (float) nHeight / 1280;

		// Only an exact 720 x 1280 display skips scaling; any other size, including a rotated one,
		// is adjusted.
		if (!(nWidth == 720 && nHeight == 1280)) {
			LinearLayout ll = (LinearLayout) findViewById(R.id.MagicTopLinear);
			ll.getLayoutParams().height = (int) Math.ceil((float) ll
					.getLayoutParams().height * fy);

			Button btnSide = (Button) findViewById(R.id.MagicSideMenuButton);
			btnSide.getLayoutParams().width = (int) Math.ceil((float) btnSide
					.getLayoutParams().width * fx);

			TextView tvTitle = (TextView) findViewById(R.id.MagicTitleTextView);
			tvTitle.getLayoutParams().height = (int) Math.ceil((float) tvTitle
					.getLayoutParams().height * fy);

			// getTextSize returns pixels, so the scaled size is also set in pixels; this avoids
			// applying the sp density a second time.
			float size = (float) Math.ceil(tvTitle.getTextSize() * fx);
			tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

			Button btnAdmission = (Button) findViewById(R.id.AdmissionButton);
			btnAdmission.getLayoutParams().width = (int) Math.ceil(btnAdmission
					.getLayoutParams().width * fx);
			btnAdmission.getLayoutParams().height = (int) Math
					.ceil(btnAdmission.getLayoutParams().height * fy);

			// This cast requires AdmissionButton's parent to be a RelativeLayout, otherwise a
			// ClassCastException is thrown.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btnAdmission.getLayoutParams();
			lp.rightMargin = (int) Math.ceil(lp.rightMargin * fx);
			// Both margins are scaled by the width ratio fx, including the bottom one.
			lp.bottomMargin = (int) Math.ceil(lp.bottomMargin * fx);
			btnAdmission.setLayoutParams(lp);
		}
	}

	public void initData() {
		// 목록이 오기 전에는 지난번 목록을 보여준다.
		if (appData.mAdmissionData == null) {
			appData.mAdmissionData = new ArrayList<AdmissionDetailData>();
		}

		// 목록은 작업 스레드에서 받아오고, 받은 뒤의 처리는 UI 스레드에서 한다.
		new Thread() {
			public void run() {
				try {
					HttpClient client = new DefaultHttpClient();
					// The login ID is URL-encoded; the hospital code is appended as it is.
					String sUrl = "https://www.qi-server.example/smartQI/admission_list.asp?id="
							+ URLEncoder.encode(appData.mLoginData.getID(), "UTF-8")
							+ "&org="
							+ appData.mLoginData.getHospitalCode();
					HttpGet clientRequest = new HttpGet(sUrl);

					HttpResponse response = null;
					HttpEntity resEntity = null;
					response = client.execute(clientRequest);
					resEntity = response.getEntity();
					if (resEntity != null) {
						// The body is decoded as UTF-8 whatever charset the response declares.
						strRes = new String(EntityUtils.toByteArray(resEntity), "UTF-8");
					}
				} catch (Exception e) {
					// On any failure strRes keeps its earlier value, which is null on a first
					// attempt.
					Log.e("admission_list.asp", "admission_list.asp");
					e.printStackTrace();
				}

				// 받지 못했으면 저장된 목록을 그대로 둔다.
				if (strRes == null) {
					return;
				}

				// Parsing, the table rewrite and the adapter rebinding run on the UI thread,
				// because they replace the list the ListView is showing.
				runOnUiThread(new Runnable() {
					public void run() {
						// Admission type 1 uses the detail parser and the AdmissionDetailData
						// table; every other type uses AdmissionData.
						if (appData.mLoginData.getAdmissionType() == 1) {
							parseAdmissionDetailReporting2();
						} else {
							parseAdmissionReporting2();
						}

						SmartQIDBHelper mDBHelper = new SmartQIDBHelper(MagicListActivity.this,
								"SmartQI_2.sqlite", null,
								1);
						mDBHelper.getReadableDatabase();

						// A new adapter is needed because the parser replaced
						// appData.mAdmissionData, and the old adapter still holds the previous
						// list.
						adapter = new MagicListAdapter(MagicListActivity.this,
								R.layout.magic_list_item, appData.mAdmissionData);
						lvMagic.setAdapter(adapter);
					}
				});
			}
		}.start();
	}

	/**
	 * Replaces the in-memory list and the AdmissionData table with the rows under admission_list.
	 * If the JSON cannot be parsed, both are left unchanged, since the clearing happens only after
	 * getJSONArray succeeds. If a row fails partway, the rows before it stay in both the list and
	 * the table. A non-numeric number field throws NumberFormatException, which is not caught
	 * here.
	 */
	public void parseAdmissionReporting2() {
		SmartQIDBHelper mDBHelper = new SmartQIDBHelper(MagicListActivity.this,
				"SmartQI_2.sqlite", null,
				1);
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		String query = "delete from AdmissionData";

		try {
			JSONObject jObjectAdmissionDetail = new JSONObject(strRes);
			JSONArray array = null;
			array = jObjectAdmissionDetail.getJSONArray("admission_list");

			// 목록을 읽은 뒤에만 지난 목록을 지운다.
			appData.mAdmissionData = new ArrayList<AdmissionDetailData>();
			// The old rows are deleted only after the new array has been read, so a bad response
			// keeps the stored list.
			db.execSQL(query);

			if (array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					AdmissionDetailData data = new AdmissionDetailData();
					JSONObject json = array.getJSONObject(i);

					data.setAdmissionID(Integer.parseInt(json.getString("sid")));
					data.setAbcd2(json.getString("abcd2"));
					data.setPatientName(json.getString("name_kr"));

					// 성별 정보를 확인한다.
					if (json.getString("sex").compareTo("M") == 0) {
						data.setPatientGender(1);
					} else {
						data.setPatientGender(2);
					}

					data.setPatientAge(Integer.parseInt(json.getString("age")));
					data.setMillisFat(json.getString("firstAtime"));
					data.setNihssScore(Integer.parseInt(json.getString("nihss")));

					// "I" means ischemic and "H" hemorrhagic; any other code, including an empty
					// one, becomes TIA.
					if (json.getString("sub_stroke").compareTo("I") == 0) {
						data.setSubtype("Ischemic Stroke");
					} else if (json.getString("sub_stroke").compareTo("H") == 0) {
						data.setSubtype("Hemorrhagic Stroke");
					} else {
						data.setSubtype("TIA");
					}

					data.setMagicResultID(Integer.parseInt(json
							.getString("magic_result_id")));
					data.setSpecialistID(json.getString("er_ones_staff"));
					data.setMemo(json.getString("memo"));
					data.setRegTime(json.getString("regdate"));
					// The same magic_result_id is kept both as an int above and as a string here.
					data.setResultId(json.getString("magic_result_id"));
					data.setMagic_bypass(json.getString("magic_bypass"));

					// Each flag keeps only the first character of its string; an empty string
					// throws StringIndexOutOfBoundsException.
					data.setIV(json.getString("AcuteThrom_IV").charAt(0));
					data.setIA(json.getString("AcuteThrom_IA").charAt(0));
					data.setIVAIA(json.getString("AcuteThrom_UK").charAt(0));
					data.setNothing(json.getString("AcuteThrom_done").charAt(0));
					data.setAnother(json.getString("transper_in").charAt(0));
					data.setRTPA(json.getString("AcuteThrom_rTPA").charAt(0));
					data.setUrokinase(json.getString("AcuteThrom_UK2").charAt(0));
					data.setAbciximab(json.getString("AcuteThrom_ABC").charAt(0));
					data.setMillisThrom(json.getString("AcuteStime"));

					appData.mAdmissionData.add(data);

					// The insert has no column list, so the 23 arguments below must follow the
					// column order of the AdmissionData table.
					query = "insert into AdmissionData values"
							+ " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
					// admission list table
					Object[] args = new Object[] {
							String.valueOf(data.getAdmissionID()), // ID
							String.valueOf(data.getPatientName()), // NAME
							String.valueOf(data.getPatientAge()), // AGE
							String.valueOf(data.getPatientGender()), // SEX
							String.valueOf(data.getMillisFat()), // FIRST ATIME
							String.valueOf(data.getNihssScore()), // NIHSS
							String.valueOf(data.getSubtype()), // STROKE TYPE
							String.valueOf(data.getMagicResultID()), // magic id
							// specialist reporting
							String.valueOf(data.getMemo()), // memo
							String.valueOf(data.getSpecialistID()), // specialist id
							String.valueOf(appData.mLoginData.getID()), // reporter id
							String.valueOf(data.getRegTime()), // date
							String.valueOf(data.getResultId()), // result id
							String.valueOf(data.getMagic_bypass()), // magic bypass
							String.valueOf(data.getIV()), // IV
							String.valueOf(data.getIA()), // IA
							String.valueOf(data.getIVAIA()), // IV >> IA
							String.valueOf(data.getNothing()), // nothing
							String.valueOf(data.getAnother()), // another
							String.valueOf(data.getRTPA()), // RT-PA
							String.valueOf(data.getUrokinase()), // Urokinase
							String.valueOf(data.getAbciximab()), // Abciximab
							String.valueOf(data.getMillisThrom()) // Second Onset Time Thrombolysis
					};

					db.execSQL(query, args);
				}

				db.close();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does the same job as parseAdmissionReporting2, but for the detail fields and the
	 * AdmissionDetailData table. It has the same rule: nothing is cleared unless admission_list is
	 * read successfully.
	 */
	public void parseAdmissionDetailReporting2() {
		SmartQIDBHelper mDBHelper = new SmartQIDBHelper(MagicListActivity.this,
				"SmartQI_2.sqlite", null,
				1);
		SQLiteDatabase db = mDBHelper.getWritableDatabase();
		String query = "delete from AdmissionDetailData";

		try {
			JSONObject jObjectAdmissionDetail = new JSONObject(strRes);
			JSONArray array = null;
			array = jObjectAdmissionDetail.getJSONArray("admission_list");

			// 목록을 읽은 뒤에만 지난 목록을 지운다.
			appData.mAdmissionData = new ArrayList<AdmissionDetailData>();
			db.execSQL(query);

			if (array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					AdmissionDetailData data = new AdmissionDetailData();
					JSONObject json = array.getJSONObject(i);

					data.setAdmissionID(Integer.parseInt(json.getString("sid")));
					data.setMosaic(json.getString("mosaic"));
					data.setAbcd2(json.getString("abcd2"));
					data.setPatientName(json.getString("name_kr"));

					// 성별 정보를 확인한다.
					if (json.getString("sex").compareTo("M") == 0) {
						data.setPatientGender(1);
					} else {
						data.setPatientGender(2);
					}

					data.setPatientAge(Integer.parseInt(json.getString("age")));

					// KNOWN TIME 확인
					// onset_chk 정보를 확인한다.
					if (json.getString("onset_chk").compareTo("C") == 0) {
						data.setClearType(1);
						data.setMillisClear(json.getString("onset_C"));
					} else {
						data.setClearType(2);
						data.setMillisLnt(json.getString("lastNtime"));
						data.setMillisFat(json.getString("firstAtime"));
					}

					data.setMillisArrival(json.getString("arrival"));
					data.setNihssScore(Integer.parseInt(json.getString("nihss")));
					data.setPrevious_mRS(Integer.parseInt(json.getString("mrs")));

					// TYPE 정보를 확인한다.
					if (json.getString("sub_stroke").compareTo("I") == 0) {
						data.setSubtype("Ischemic Stroke");
					} else if (json.getString("sub_stroke").compareTo("H") == 0) {
						data.setSubtype("Hemorrhagic Stroke");
					} else {
						data.setSubtype("TIA");
					}

					data.setMagicResultID(Integer.parseInt(json
							.getString("magic_result_id")));

					// Height and weight must be decimal strings; an empty value throws
					// NumberFormatException.
					data.setHeight(Float.parseFloat(json.getString("heightv")));
					data.setWeight(Float.parseFloat(json.getString("weightv")));
					data.setStroke(json.getString("Pr").charAt(0));
					data.setHT(json.getString("HT").charAt(0));
					data.setDM(json.getString("DM").charAt(0));
					data.setHL(json.getString("Hy").charAt(0));
					data.setSmok(json.getString("sm").charAt(0));
					data.setAf(json.getString("Af").charAt(0));
					data.setCHD(json.getString("Chd").charAt(0));

					// 경로를 체크한다.
					if (json.getString("incourse").compareTo("1") == 0) {
						data.setRoute("OPD");
					} else if (json.getString("incourse").compareTo("2") == 0) {
						data.setRoute("ER");
					} else {
						data.setRoute("In-hospital");
					}

					data.setResidentID(json.getString("er_ones_doctor"));
					data.setSpecialistID(json.getString("er_ones_staff"));
					data.setMillisNR(json.getString("NR_expertise_time"));
					data.setIV(json.getString("AcuteThrom_IV").charAt(0));
					data.setIA(json.getString("AcuteThrom_IA").charAt(0));
					data.setIVAIA(json.getString("AcuteThrom_UK").charAt(0));
					data.setNothing(json.getString("AcuteThrom_done").charAt(0));
					data.setAnother(json.getString("transper_in").charAt(0));
					data.setMillisThrom(json.getString("AcuteStime"));
					data.setRTPA(json.getString("AcuteThrom_rTPA").charAt(0));
					data.setUrokinase(json.getString("AcuteThrom_UK2").charAt(0));
					data.setAbciximab(json.getString("AcuteThrom_ABC").charAt(0));
					data.setMemo(json.getString("memo"));
					data.setRegTime(json.getString("regdate"));
					data.setResultId(json.getString("magic_result_id"));
					data.setMagic_bypass(json.getString("magic_bypass"));

					appData.mAdmissionData.add(data);

					// There are 39 placeholders, matching the 39 arguments below in the table's
					// column order; here IA comes before IV, unlike in the AdmissionData insert.
					query = "insert into AdmissionDetailData values"
							+ " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,"
							+ " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
					// admission list table
					String knownTime;
					// For type 1 the known-time column holds the clear time; for type 2 it holds
					// the first-abnormal time, and the last-normal time has its own column.
					if (data.getClearType() == 1) { // fat
													// or
													// clear
						knownTime = String.valueOf(data.getMillisClear());
					} else {
						knownTime = String.valueOf(data.getMillisFat());
					}

					Object[] args = new Object[] {
							String.valueOf(data.getAdmissionID()), // id
							String.valueOf(data.getPatientName()), // name
							String.valueOf(data.getPatientAge()), // age
							String.valueOf(data.getPatientGender()), // sex
							String.valueOf(data.getClearType()), // knowntype
							String.valueOf(data.getMillisLnt()), // last normal
							knownTime, // First ATime or Clear Known Time
							String.valueOf(data.getMillisArrival()), // ED Arrival
							String.valueOf(data.getNihssScore()), // nihss
							String.valueOf(data.getPrevious_mRS()), // previous mRS
							String.valueOf(data.getSubtype()), // stroke type
							String.valueOf(data.getHeight()), // height
							String.valueOf(data.getWeight()), // weight
							// past medical history
							String.valueOf(data.getStroke()),
							String.valueOf(data.getHT()),
							String.valueOf(data.getDM()),
							String.valueOf(data.getHL()),
							String.valueOf(data.getSmok()),
							String.valueOf(data.getAf()),
							String.valueOf(data.getCHD()),
							String.valueOf(data.getRoute()), // route
							String.valueOf(data.getResidentID()), // R id
							String.valueOf(data.getSpecialistID()), // specialist id
							String.valueOf(data.getMillisNR()), // NR Expertise Time
							String.valueOf(data.getMillisThrom()), // 2nd ATime
							String.valueOf(data.getIA()), // IA Thrombolysis
							String.valueOf(data.getIV()), // IV Thrombolysis
							String.valueOf(data.getIVAIA()), // IV > ia
							String.valueOf(data.getNothing()), // not performed
							String.valueOf(data.getAnother()), // another hospital
							String.valueOf(data.getRTPA()), // rt-PA
							String.valueOf(data.getUrokinase()), // Urokinase
							String.valueOf(data.getAbciximab()), // Abciximab
							String.valueOf(data.getMemo()), // Magic Memo
							String.valueOf(data.getReporterID()), // reporter ID
							String.valueOf(data.getMagicResultID()), // magic result ID
							String.valueOf(data.getRegTime()), // time
							String.valueOf(data.getResultId()), // result ID
							String.valueOf(data.getMagic_bypass()) // magic bypass
					};

					db.execSQL(query, args);
				}
				db.close();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The row is taken from the current adapter, so the position refers to the list most
		// recently bound.
		AdmissionDetailData data = adapter.getItem(position);
		// 로그인 타입을 확인한다.

		Intent intent;
		// The target screen depends on the admission type, as it does in initData. The sid, abcd2
		// and mosaic of the row are passed as extras.
		if (appData.mLoginData.getAdmissionType() == 1) {
			intent = new Intent(MagicListActivity.this,
					AdmissionDetailActivity.class);
		} else {
			intent = new Intent(MagicListActivity.this,
					AdmissionReportingActivity.class);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("sid", data.getAdmissionID());
		intent.putExtra("abcd2", data.getAbcd2());
		intent.putExtra("mosaic", data.getMosaic());
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.MagicSideMenuButton:
			SlidingMenu sm = getSlidingMenu();
			sm.showMenu();
			break;
		// Rechecks the login before opening a screen, because the ID may have been cleared since
		// onCreate.
		case R.id.AdmissionButton: {
			// 로그인 아이디를 체크한다.
			if (TextUtils.isEmpty(appData.mLoginData.getID())) {
				// 값이 없을 경우 로그인 시작 화면으로 넘어가자.
				Intent i = new Intent(this, IntroActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);

				finish();
			} else {
				// 로그인 타입을 확인한다.
				Intent intent;
				// Opens the same screen as a row tap, but without any sid extra, and then closes
				// this list.
				if (appData.mLoginData.getAdmissionType() == 1) {
					intent = new Intent(MagicListActivity.this,
							AdmissionDetailActivity.class);
				} else {
					intent = new Intent(MagicListActivity.this,
							AdmissionReportingActivity.class);
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

				finish();
			}
		}
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Empties whatever the bundle already holds before the superclass writes its own state;
		// the fragment and view state saved by super still goes in after the clear.
		outState.clear();
		super.onSaveInstanceState(outState);
	}
}
