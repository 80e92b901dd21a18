/*
 * Records a stroke-registry admission. In new mode it collects patient data, onset and treatment
 * times, risk factors, and MAGIC or ABCD2 results; in read-only mode it fills the same widgets
 * from the local SQLite row chosen by the "sid" extra and disables them. Saving runs on worker
 * threads that post form fields to the server, and a main-thread Handler chains the steps by
 * message code: an optional MAGIC upload (1), the admission upload (0), then a push to the other
 * doctor (6), with 5 for any failure. The date of each time field lives in its text views, while
 * hour and minute live in a millis string that TimeSetActivity results update. Child screens
 * report back through onActivityResult request codes 0 to 8.
 */
package com.veltanor.smartqi;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.veltanor.smartqi.common.HttpRequest;
import com.veltanor.smartqi.common.IRequestResult;
import com.veltanor.smartqi.common.RequestAsync;
import com.veltanor.smartqi.data.DoctorData;
import com.veltanor.smartqi.data.MagicProcessData;
import com.veltanor.smartqi.data.MagicResultData;
import com.veltanor.smartqi.data.MagicStepData;
import com.veltanor.smartqi.utils.SmartQIDBHelper;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdmissionDetailActivity extends SlidingFragmentActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, View.OnTouchListener, IRequestResult{
	/**
	 * Onset-clear time as text. In new mode it holds epoch milliseconds written by Long.toString,
	 * which onActivityResult parses and toHourMinute turns into the hour and minute that get sent.
	 * In read-only mode initData replaces it with the stored text and reads it through toMillis.
	 * The five fields below follow the same rule for the Lnt, Fat, Arrival, NR and Throm times.
	 */
	private String millisClear = "";
	private String millisLnt = "";
	private String millisFat = "";
	private String millisArrival = "";
	private String millisNR = "";
	private String millisThrom = "";
	/**
	 * Bypass text taken from appData.getStr_Magic after a MAGIC result with resultCode 1; a
	 * non-empty value is shown on bt_spmagic and switches magicsp on.
	 */
	private String strMagic;
	
	/**
	 * Server id of the MAGIC record. It stays -1 until handler case 1 parses it from the upload
	 * reply or initData reads it from column 35. It is the data_id that saveMagic writes and
	 * deleteResult removes, and it is posted as magic_result_id.
	 */
	private int magicResultId = -1;
	
	/**
	 * -1 means a new record; any other value from the "sid" extra makes onCreate call initData for
	 * read-only display. Handler case 0 overwrites it with the id the server returns. Until
	 * onCreate reads the extra it holds the default 0, which matters to the finish override.
	 */
	private int sid;
	/**
	 * Registration time as millisecond text, derived by getTimeMillis from the part of the
	 * admission reply after "||".
	 */
	private String regTime;
	/**
	 * Risk-factor flags kept as 'Y' or 'N'. Each button flips its own flag, and SendAdmissionData
	 * posts the character unchanged under Pr, HT, DM, Hy, sm, Af and Chd.
	 */
	private char cStroke = 'N';
	private char cHT = 'N';
	private char cDM = 'N';
	private char cHL = 'N';
	private char cSmok = 'N';
	private char cAf = 'N';
	private char cCHD = 'N';
	
	/**
	 * Thrombolysis choice. onClick keeps exactly one of these four at 'Y' once any of their
	 * buttons is pressed. cNothing starts at 'Y', so an untouched form sends AcuteThrom_done as
	 * 'Y' and an empty AcuteStime.
	 */
	private char cIV = 'N';
	private char cIA = 'N';
	private char cIVIA = 'N';
	private char cNothing = 'Y'; 
	
	/**
	 * Independent yes/no toggles, unlike the four-way choice above; each is posted as its own
	 * field.
	 */
	private char cAnother = 'N'; 
	private char cRTPA = 'N'; 
	private char cUroki = 'N';
	private char cAbcix = 'N'; 
	
	/**
	 * 0 means nothing chosen and blocks saving; 1 is posted as gender "M" and any other value as
	 * "W".
	 */
	private int gender = 0;
	/**
	 * When true, the post carries onset_chk "C" with the clear-onset time; when false, it carries
	 * "U" with the Lnt and Fat times instead.
	 */
	private boolean clearFlag = true;
	
	/**
	 * magicFlag is set and cleared together with magicclear. magicsp is true while a bypass text
	 * stands in for a MAGIC result: that text is then posted as magic_bypass, the MAGIC button is
	 * hidden, and Save skips SendMagicData.
	 */
	private boolean magicFlag = false;
	private boolean magicsp = false;
	
	/**
	 * Server-side id of a loaded record, read from column 0; it stays -1 for a new record and is
	 * posted as osid.
	 */
	private int osid = -1;
	
	protected Fragment mFrag;
	private ApplicationData appData;
	
	private Button btnMan, btnWoman;
	private Button btnClear, btnUnClear;
	private Button AdmissionSaveButton;
	private Spinner spSubtype, spRoute, spResident, spSpecialist, spPrevmRS;
	private ArrayAdapter<CharSequence> adSpinMrs, adSpinSub, adSpinRoute, adSpinMagic;
	private ArrayAdapter<String> adSpinResi, adSpinSpecial;
	private String strMrs, strSubtype, strRoute, strResident, strSpecialist, strRes;
	/**
	 * docRegi and docSpecial hold the DoctorData behind each spinner entry, in the same order as
	 * the name adapters. A spinner position therefore indexes straight into them to get the doctor
	 * ID.
	 */
	ArrayList<DoctorData> docRegi;
	ArrayList<DoctorData> docSpecial;
	
	//select flag
	private boolean startFlag = true;
	/**
	 * Set to false when the hospital-route spinner is at position 1 or 2; the send thread then
	 * posts empty doctor and NR fields.
	 */
	private boolean HospitalRoute = true;
	
	private TextView tvClearYear, tvClearDayOfMonth, tvClearDayOfWeek, tvClearTime;
	private TextView tvLntYear, tvLntDayOfMonth, tvLntDayOfWeek, tvLntTime;
	private TextView tvFatYear, tvFatDayOfMonth, tvFatDayOfWeek, tvFatTime;
	private TextView tvArrivalYear, tvArrivalDayOfMonth, tvArrivalDayOfWeek, tvArrivalTime;
	private TextView tvNRYear, tvNRDayOfMonth, tvNRDayOfWeek, tvNRTime;
	private TextView tvThromYear, tvThromDayOfMonth, tvThromDayOfWeek, tvThromTime;
	private LinearLayout llClear, llUnClear, ll_AdmissionNRTimeDateTimeLinear;
	private EditText etPatientName, etAge, etNihss, etHeight, etWeight, etMemo;
	private InputMethodManager imm;
	private LinearLayout ll_time;
	
	private Button bt1;
	private Button bt2;
	private Button bt3;
	private Button bt4;
	
	private LinearLayout ll_magic;
	private Button btnMagic2;
	private Button bt_spmagic;
	private Button bt_tia;
	private LinearLayout ll_tia;
	private EditText et_tia;
	
	/**
	 * Names the date group that updateDate writes to. It holds one of the DATE_DIALOG_ID constants
	 * and is set before each showDialog call.
	 */
	private int type;
	private static final int DATE_DIALOG_ID_CLEAR      = 0;
	private static final int DATE_DIALOG_ID_UNCLEAR_LNT = 1;
	private static final int DATE_DIALOG_ID_UNCLEAR_FAT = 2;
	private static final int DATE_DIALOG_ID_ARRIVAL = 3;
	private static final int DATE_DIALOG_ID_NR = 4;
	private static final int DATE_DIALOG_ID_THROM = 5;
	
	/** year, month and day to show at dateTimePicker */
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * mHour and mMin take the last time returned by TimeSetActivity; mMonth above is zero-based,
	 * as in Calendar.
	 */
	private int mHour;
	private int mMin;
	
	/**
	 * MAGIC steps and result, taken from appData.mMagicProcess.get(0) when the result has no
	 * bypass text. SendMagicData reads it, so it must be set before Save takes that path.
	 */
	private MagicProcessData magicResultData;
	
	/**
	 * True once a MAGIC result exists. With magicsp false, Save uploads the MAGIC data first, and
	 * the MAGIC button opens the result screen instead of the intro.
	 */
	private boolean magicclear = false;
	/**
	 * Detail string returned by the TIA calculator, posted as abcd2_arr next to the ABCD2 score.
	 */
	private String sp_total_string;
	
	
	//Mosaic
	private String mosaic = "2";
	/**
	 * mosaic holds "1", "0" or "2" for the first, second and third button, in that order. It
	 * starts at "2", so a new form has the third button chosen, and it is posted unchanged.
	 */
	private Button bt_mosaic_1;
	private Button bt_mosaic_2;
	private Button bt_mosaic_3;
	
	/**
	 * NIHSS item detail returned by the calculator, posted as nihss_arr.
	 */
	private String nihss_arr;
	
	/**
	 * Progress dialog shown from Save until the send chain ends: in handler case 0, in case 1 on a
	 * server error, in case 5, or in the push thread.
	 */
	private ProgressDialog dialog;
	/**
	 * Text of the last send failure. A worker thread writes it just before posting message 5, and
	 * the handler shows it.
	 */
	private String strErrorMsg;
	
	
	/**
	 * Builds the screen in a fixed order: sliding menu, login check, widget lookup, today's date
	 * in every date group, spinner adapters and doctor lists, then the stored record when a sid
	 * extra is present. Layout scaling runs last, so it applies in both modes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_admission_detail);
		
		/** slide menu */
		setBehindContentView(R.layout.activity_slide_menu);

		if (savedInstanceState != null)
			mFrag = getSupportFragmentManager().findFragmentById(R.id.MainLinearLayout);
		
		// The slide-menu fragment goes into SlideMenuLinearLayout of the behind view and is
		// committed here; the menu itself opens from the side button in onClick.
		FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
		mFrag = new SlideMenuActivity(this, 1);
		
		t.replace(R.id.SlideMenuLinearLayout, mFrag);
		t.commit();

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		// Shadow, offset and fade come from resources; TOUCHMODE_FULLSCREEN lets a swipe anywhere
		// on the content open the menu.
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		
	
		// The ABCD2 field is filled only from the TIA calculator result (request 7), so typing
		// into it is disabled.
		ll_tia = (LinearLayout)findViewById(R.id.ll_tia);
		et_tia = (EditText)findViewById(R.id.et_tia);
		bt_tia = (Button) findViewById(R.id.bt_tia);
		bt_tia.setOnClickListener(this);
		et_tia.setEnabled(false);
		
		bt_mosaic_1 = (Button)findViewById(R.id.bt_mosaic_1);
		bt_mosaic_2 = (Button)findViewById(R.id.bt_mosaic_2);
		bt_mosaic_3 = (Button)findViewById(R.id.bt_mosaic_3);
		
		bt_mosaic_1.setOnClickListener(this);
		bt_mosaic_2.setOnClickListener(this);
		bt_mosaic_3.setOnClickListener(this);
		
		// Later steps read the login name, position and hospital code. So a missing login ID, or
		// any exception while reading it, sends the user back to IntroActivity with
		// FLAG_ACTIVITY_CLEAR_TOP and stops onCreate.
		appData = ((ApplicationData) this.getApplicationContext());
		try {
			if(appData.mLoginData.getID() == null || TextUtils.isEmpty(appData.mLoginData.getID())){
				Intent i = new Intent(this, IntroActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
				// This early finish runs before sid is read from the intent, so sid is still 0 and
				// the finish override does not call deleteResult.
				return;
			}else{
				Log.e("xxxxxxxxxxxxxxxxxx", "xxxxxxxxxxxxx"+appData.mLoginData.getID());
			}
		} catch (Exception e) {
			Intent i = new Intent(this, IntroActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			return;
		}
	
		
		ll_AdmissionNRTimeDateTimeLinear = (LinearLayout)findViewById(R.id.AdmissionNRTimeDateTimeLinear);
		// The side-menu button is handled in onClick, which opens the sliding menu.
		Button btn = (Button)findViewById(R.id.AdmissionSideMenuButton);
		btn.setOnClickListener(this);
		btnMan = (Button)findViewById(R.id.AdmissionManButton);
		btnMan.setOnClickListener(this);
		btnWoman = (Button)findViewById(R.id.AdmissionWomanButton);
		btnWoman.setOnClickListener(this);
		btnClear = (Button)findViewById(R.id.ClearOnSetButton);
		btnClear.setOnClickListener(this);
		
		// bt1 to bt4 are kept so that a click on one thrombolysis choice can reset the backgrounds
		// of the other three.
		bt1 = (Button)findViewById(R.id.AdmissionThromInfoIVButton);
		bt2 = (Button)findViewById(R.id.AdmissionThromInfoIAButton);
		bt3 = (Button)findViewById(R.id.AdmissionThromInfoIVIAButton);
		bt4 = (Button)findViewById(R.id.AdmissionThromInfoNothingButton);
		
		ll_time = (LinearLayout)findViewById(R.id.AdmissionThromTimeDateTimeLinear);
		
		llClear = (LinearLayout)findViewById(R.id.AdmissionClearOnsetDateTimeLinear);
		llUnClear = (LinearLayout)findViewById(R.id.AdmissionUnClearOnsetMainLinear);
		btnUnClear = (Button)findViewById(R.id.UnclearOnSetButton);
		btnUnClear.setOnClickListener(this);
		
		Button btn1 = (Button)findViewById(R.id.AdmissionCalNHISSButton);
		btn1.setOnClickListener(this);
		
		btnMagic2 = (Button)findViewById(R.id.magicbutton2);
		btnMagic2.setOnClickListener(this);
		
		Button btn2 = (Button)findViewById(R.id.AdmissionRiskFactorStrokeButton);
		btn2.setOnClickListener(this);
		Button btn3 = (Button)findViewById(R.id.AdmissionRiskFactorHTButton);
		btn3.setOnClickListener(this);
		Button btn4 = (Button)findViewById(R.id.AdmissionRiskFactorDMButton);
		btn4.setOnClickListener(this);
		Button btn5 = (Button)findViewById(R.id.AdmissionRiskFactorHLButton);
		btn5.setOnClickListener(this);
		Button btn6 = (Button)findViewById(R.id.AdmissionRiskFactorSmokButton);
		btn6.setOnClickListener(this);
		Button btn7 = (Button)findViewById(R.id.AdmissionRiskFactorAfButton);
		btn7.setOnClickListener(this);
		Button btn8 = (Button)findViewById(R.id.AdmissionRiskFactorCHDButton);
		btn8.setOnClickListener(this);
		
		// These look up the same four thrombolysis ids as bt1 to bt4; here they only get the click
		// listener.
		Button btn9 = (Button)findViewById(R.id.AdmissionThromInfoIVButton);
		btn9.setOnClickListener(this);
		Button btn10 = (Button)findViewById(R.id.AdmissionThromInfoIAButton);
		btn10.setOnClickListener(this);
		Button btn11 = (Button)findViewById(R.id.AdmissionThromInfoIVIAButton);
		btn11.setOnClickListener(this);
		Button btn12 = (Button)findViewById(R.id.AdmissionThromInfoNothingButton);
		btn12.setOnClickListener(this);
		Button btn13 = (Button)findViewById(R.id.AdmissionThromAnotherHospitalButton);
		btn13.setOnClickListener(this);
		Button btn14 = (Button)findViewById(R.id.AdmissionThromRTPAButton);
		btn14.setOnClickListener(this);
		Button btn15 = (Button)findViewById(R.id.AdmissionThromAbciximabButton);
		btn15.setOnClickListener(this);
		Button btn16 = (Button)findViewById(R.id.AdmissionThromUrokinaseButton);
		btn16.setOnClickListener(this);
		
		// Kept as a field because initData hides it for a stored record.
		AdmissionSaveButton = (Button)findViewById(R.id.AdmissionSaveButton);
		AdmissionSaveButton.setOnClickListener(this);
		
	    Button btn17 = (Button)findViewById(R.id.AdmissionListButton);
		btn17.setOnClickListener(this);
		
		tvClearYear = (TextView)findViewById(R.id.AdmissionClearYearMonthTextView);
		tvClearYear.setClickable(true);
		tvClearYear.setOnClickListener(this);
		tvClearDayOfMonth = (TextView)findViewById(R.id.AdmissionClearDayOfMonthTextView);
		tvClearDayOfMonth.setClickable(true);
		tvClearDayOfMonth.setOnClickListener(this);
		tvClearDayOfWeek = (TextView)findViewById(R.id.AdmissionClearDayOfWeekTextView);
		tvClearDayOfWeek.setClickable(true);
		tvClearDayOfWeek.setOnClickListener(this);
		tvClearTime = (TextView)findViewById(R.id.AdmissionClearTimeTextView);
		tvClearTime.setClickable(true);
		tvClearTime.setOnClickListener(this);
		
		tvLntYear = (TextView)findViewById(R.id.AdmissionUnClearLNTYearMonthTextView);
		tvLntYear.setClickable(true);
		tvLntYear.setOnClickListener(this);
		tvLntDayOfMonth = (TextView)findViewById(R.id.AdmissionUnClearLNTDayOfMonthTextView);
		tvLntDayOfMonth.setClickable(true);
		tvLntDayOfMonth.setOnClickListener(this);
		tvLntDayOfWeek = (TextView)findViewById(R.id.AdmissionUnClearLNTDayOfWeekTextView);
		tvLntDayOfWeek.setClickable(true);
		tvLntDayOfWeek.setOnClickListener(this);
		tvLntTime = (TextView)findViewById(R.id.AdmissionUnClearLNTTimeTextView);
		tvLntTime.setClickable(true);
		tvLntTime.setOnClickListener(this);
		
		tvFatYear = (TextView)findViewById(R.id.AdmissionUnClearFATYearMonthTextView);
		tvFatYear.setClickable(true);
		tvFatYear.setOnClickListener(this);
		tvFatDayOfMonth = (TextView)findViewById(R.id.AdmissionUnClearFATDayOfMonthTextView);
		tvFatDayOfMonth.setClickable(true);
		tvFatDayOfMonth.setOnClickListener(this);
		tvFatDayOfWeek = (TextView)findViewById(R.id.AdmissionUnClearFATDayOfWeekTextView);
		tvFatDayOfWeek.setClickable(true);
		tvFatDayOfWeek.setOnClickListener(this);
		tvFatTime = (TextView)findViewById(R.id.AdmissionUnClearFATTimeTextView);
		tvFatTime.setClickable(true);
		tvFatTime.setOnClickListener(this);
		
		tvArrivalYear = (TextView)findViewById(R.id.AdmissionArrivalYearMonthTextView);
		tvArrivalYear.setClickable(true);
		tvArrivalYear.setOnClickListener(this);
		tvArrivalDayOfMonth = (TextView)findViewById(R.id.AdmissionArrivalDayOfMonthTextView);
		tvArrivalDayOfMonth.setClickable(true);
		tvArrivalDayOfMonth.setOnClickListener(this);
		tvArrivalDayOfWeek = (TextView)findViewById(R.id.AdmissionArrivalDayOfWeekTextView);
		tvArrivalDayOfWeek.setClickable(true);
		tvArrivalDayOfWeek.setOnClickListener(this);
		tvArrivalTime = (TextView)findViewById(R.id.AdmissionArrivalTimeTextView);
		tvArrivalTime.setClickable(true);
		tvArrivalTime.setOnClickListener(this);
		
		tvNRYear = (TextView)findViewById(R.id.AdmissionNRTimeYearMonthTextView);
		tvNRYear.setClickable(true);
		tvNRYear.setOnClickListener(this);
		tvNRDayOfMonth = (TextView)findViewById(R.id.AdmissionNRTimeDayOfMonthTextView);
		tvNRDayOfMonth.setClickable(true);
		tvNRDayOfMonth.setOnClickListener(this);
		tvNRDayOfWeek = (TextView)findViewById(R.id.AdmissionNRTimeDayOfWeekTextView);
		tvNRDayOfWeek.setClickable(true);
		tvNRDayOfWeek.setOnClickListener(this);
		tvNRTime = (TextView)findViewById(R.id.AdmissionNRTimeTimeTextView);
		tvNRTime.setClickable(true);
		tvNRTime.setOnClickListener(this);
		
		tvThromYear = (TextView)findViewById(R.id.AdmissionThromTimeYearMonthTextView);
		tvThromYear.setClickable(true);
		tvThromYear.setOnClickListener(this);
		tvThromDayOfMonth = (TextView)findViewById(R.id.AdmissionThromTimeDayOfMonthTextView);
		tvThromDayOfMonth.setClickable(true);
		tvThromDayOfMonth.setOnClickListener(this);
		tvThromDayOfWeek = (TextView)findViewById(R.id.AdmissionThromTimeDayOfWeekTextView);
		tvThromDayOfWeek.setClickable(true);
		tvThromDayOfWeek.setOnClickListener(this);
		tvThromTime = (TextView)findViewById(R.id.AdmissionThromTimeTimeTextView);
		tvThromTime.setClickable(true);
		tvThromTime.setOnClickListener(this);
		
		// MAGIC section; it is shown by subtype position 2, in the selection callback or in
		// initData.
		ll_magic = (LinearLayout)findViewById(R.id.ll_magic);
		
		/** get Date, Time today */
		final Calendar c = Calendar.getInstance();
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
		// Every time field starts at the current moment, so a field the user never touches is
		// posted as now.
		millisNR = millisLnt = millisFat = millisClear = millisArrival = millisThrom = Long.toString(c.getTimeInMillis());
		String strMon;
		// Calendar.MONTH is zero-based, hence the +1; a month below 10 gets a leading zero, so 3
		// becomes "03".
		int month = c.get(Calendar.MONTH)+1;
		if(month < 10)
			strMon = "0"+month;
		else
			strMon = Integer.toString(month);
		
		// Gives "yyyy.MM" text. The send threads later append "." plus the day plus "." plus
		// "HH.mm", which yields the "yyyy.MM.dd.HH.mm" form that toMillis parses.
		String year = Integer.toString(c.get(Calendar.YEAR))+"."+strMon;
		tvClearYear.setText(year);
		tvLntYear.setText(year);
		tvFatYear.setText(year);
		tvArrivalYear.setText(year);
		tvNRYear.setText(year);
		tvThromYear.setText(year);

		String day;
		if(c.get(Calendar.DAY_OF_MONTH) < 10)
			day = "0"+c.get(Calendar.DAY_OF_MONTH);
		else
			day = Integer.toString(c.get(Calendar.DAY_OF_MONTH));
		tvClearDayOfMonth.setText(day);
		tvLntDayOfMonth.setText(day);
		tvFatDayOfMonth.setText(day);
		tvArrivalDayOfMonth.setText(day);
		tvNRDayOfMonth.setText(day);
		tvThromDayOfMonth.setText(day);

		// All six groups start with the same weekday name from getDayOfWeek.
		tvClearDayOfWeek.setText(getDayOfWeek(c.get(Calendar.DAY_OF_WEEK)));
		tvLntDayOfWeek.setText(getDayOfWeek(c.get(Calendar.DAY_OF_WEEK)));
		tvFatDayOfWeek.setText(getDayOfWeek(c.get(Calendar.DAY_OF_WEEK)));
		tvArrivalDayOfWeek.setText(getDayOfWeek(c.get(Calendar.DAY_OF_WEEK)));
		tvNRDayOfWeek.setText(getDayOfWeek(c.get(Calendar.DAY_OF_WEEK)));
		tvThromDayOfWeek.setText(getDayOfWeek(c.get(Calendar.DAY_OF_WEEK)));
		
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int min = c.get(Calendar.MINUTE);
		
		String str_hour, str_min;
		if(hour < 10)
			str_hour = "0"+hour;
		else
			str_hour = Integer.toString(hour);
		if(min < 10)
			str_min = "0"+min;
		else
			str_min = Integer.toString(min);
		
		String time = str_hour + ":"+str_min;
		tvClearTime.setText(time);
		tvLntTime.setText(time);
		tvFatTime.setText(time);
		tvArrivalTime.setText(time);
		tvNRTime.setText(time);
		tvThromTime.setText(time);
		
		// Seeds the date fields that onDateSet overwrites and updateDate reads.
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMin = c.get(Calendar.MINUTE);
		
		spSubtype = (Spinner)findViewById(R.id.AdmissionSubtypeSpinner);
		
		// Shows the MAGIC bypass text; it is made visible only when such a text exists.
		bt_spmagic = (Button)findViewById(R.id.bt_spmagic);
		
		spRoute = (Spinner)findViewById(R.id.AdmissionHospitalRouteSpinner);
		spResident = (Spinner)findViewById(R.id.AdmissionResidentSpinner);
		spSpecialist = (Spinner)findViewById(R.id.AdmissionSpecialistSpinner);
		spPrevmRS = (Spinner)findViewById(R.id.AdmissionMRSSpinner);
		spPrevmRS.setPrompt("Previous mRS");
		// Each fixed-list spinner gets a resource-backed adapter. The matching string field is
		// seeded with item 0, so it holds a value even before the first selection callback
		// arrives.
		adSpinMrs = ArrayAdapter.createFromResource(this, R.array.mrs, android.R.layout.simple_spinner_item);
		
		adSpinMrs.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spPrevmRS.setAdapter(adSpinMrs);
		spPrevmRS.setOnItemSelectedListener(this);
		strMrs = adSpinMrs.getItem(0).toString();
		
		spSubtype.setPrompt("SubType");
		adSpinSub = ArrayAdapter.createFromResource(this, R.array.sub_type, android.R.layout.simple_spinner_item);
		
		adSpinSub.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spSubtype.setAdapter(adSpinSub);
		spSubtype.setOnItemSelectedListener(this);
		strSubtype = adSpinSub.getItem(0).toString();
		
		 
		adSpinMagic = ArrayAdapter.createFromResource(this, R.array.magic_type, android.R.layout.simple_spinner_item);
		adSpinMagic.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		spRoute.setPrompt("내원경로");
		adSpinRoute = ArrayAdapter.createFromResource(this, R.array.incourse, android.R.layout.simple_spinner_item);
		adSpinRoute.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spRoute.setAdapter(adSpinRoute);
		spRoute.setOnItemSelectedListener(this);
		strRoute = adSpinRoute.getItem(0).toString();
		
		// Doctors are split by position code: 1 goes to the resident spinner, 2 to the specialist
		// spinner, and any other code is left out. The name lists and the DoctorData lists grow in
		// the same order.
		docRegi = new ArrayList<DoctorData>();
		ArrayList<String> strRegi = new ArrayList<String>();
		docSpecial = new ArrayList<DoctorData>();
		ArrayList<String> strSpecial = new ArrayList<String>();
		
		int i;
		for(i=0; i<appData.mDoctorData.size(); i++)
		{
			if(appData.mDoctorData.get(i).getPositionCode() == 1)
			{
				docRegi.add(appData.mDoctorData.get(i));
				strRegi.add(appData.mDoctorData.get(i).getName());
			}
			else if(appData.mDoctorData.get(i).getPositionCode() == 2)
			{
				docSpecial.add(appData.mDoctorData.get(i));
				strSpecial.add(appData.mDoctorData.get(i).getName());
			}
		}
		
		spResident.setPrompt("응급실 전공의");
		adSpinResi = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strRegi);
		adSpinResi.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spResident.setAdapter(adSpinResi);
		spResident.setOnItemSelectedListener(this);
		
		// Preselects the logged-in user's name; if several entries match, the last one wins.
		// strResident briefly holds that name until the selection callback replaces it with the
		// doctor's ID.
		for(i=0; i<adSpinResi.getCount(); i++)
		{
			if(appData.mLoginData.getName().compareTo(adSpinResi.getItem(i).toString()) == 0)
			{
				spResident.setSelection(i);
				strResident = adSpinResi.getItem(i);
			}
		
		}
		
		spSpecialist.setPrompt("응급실 전문의");
		adSpinSpecial = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strSpecial);
		adSpinSpecial.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spSpecialist.setAdapter(adSpinSpecial);
		spSpecialist.setOnItemSelectedListener(this);
		
		
		// Same preselection for the specialist spinner; strSpecialist likewise holds a name until
		// the callback stores the ID.
		for(i=0; i<adSpinSpecial.getCount(); i++)
		{
			if(appData.mLoginData.getName().compareTo(adSpinSpecial.getItem(i).toString()) == 0)
			{
				spSpecialist.setSelection(i);
				strSpecialist = adSpinSpecial.getItem(i);
			}
			
		}
		
		
		etPatientName = (EditText)findViewById(R.id.AdmissionPatientNameEditText);
		etAge = (EditText)findViewById(R.id.AdmissionAgeEditText);
		etNihss = (EditText)findViewById(R.id.AdmissionNHISSEditText);
		// NIHSS is filled only from the calculator result (request 6), so the field is not
		// editable.
		etNihss.setEnabled(false);
		etHeight = (EditText)findViewById(R.id.AdmissionHeightEditText);
		etWeight = (EditText)findViewById(R.id.AdmissionWeightEditText);
		
		etMemo = (EditText)findViewById(R.id.AdmissionMemoEditText);
		
		// Used by onClick and onTouch to hide the soft keyboard.
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		
		/** an existing record is shown read-only */
		sid = getIntent().getIntExtra("sid", -1);
		
	    if(sid != -1){
	    	
		// The text "null" is treated like a missing value; in that case the whole MOSAIC section
		// is hidden instead of showing a choice.
		mosaic = getIntent().getStringExtra("mosaic");
		if(mosaic != null && !mosaic.equals("") && !mosaic.equals("null"))
		{
			showMosaic(mosaic);
		}
		else
		{
			LinearLayout ll_mosaic = (LinearLayout)findViewById(R.id.ll_mosaic);
			ll_mosaic.setVisibility(View.GONE);
		}
		
		// ABCD2 score of the stored record. When it is absent, both the field and its label are
		// hidden.
		String st_abcd2 = getIntent().getStringExtra("abcd2");
		if(st_abcd2 != null && !st_abcd2.equals("") && !st_abcd2.equals("null"))
		{
			et_tia.setText(st_abcd2);
		}
		else
		{
			et_tia.setVisibility(View.GONE);
			TextView tv_tia = (TextView)findViewById(R.id.tv_tia);
			tv_tia.setVisibility(View.GONE);
		}
	    
	    // Runs after all widgets and adapters exist, because it selects spinner items and disables
	    // views.
	    initData();
	    }
	    
	    etMemo.setOnTouchListener(new View.OnTouchListener()
	    {
	    	
	        @Override
	        public boolean onTouch(View view, MotionEvent event)
	        {
	            // let the memo field scroll inside the ScrollView while touched
	            if(view.getId()==R.id.AdmissionMemoEditText)
	            {
	                // Asking the parent not to intercept lets the memo scroll its own text instead
	                // of the outer scroll view. The request is released again on ACTION_UP.
	                view.getParent().requestDisallowInterceptTouchEvent(true);
	                switch (event.getAction() & MotionEvent.ACTION_MASK)
	                {
	                    case MotionEvent.ACTION_UP:
	                        view.getParent().requestDisallowInterceptTouchEvent(false);
	                        break;
	                }
	            }

	            // Returning false leaves the event to the EditText, so focus and cursor placement
	            // still work.
	            return false;
	        }
	    });
	    
	    // Called last, so scaling also covers views that initData filled or hid.
	    initViewSize();
	    
	}
	
	/**
	 * Rescales fixed pixel sizes, paddings, margins and text sizes taken from the layout, treating
	 * the layout as designed for a 720x1280 screen and using the ratio of the real display size.
	 * Each view is found by id and its LayoutParams are changed in place. This assumes the XML
	 * gives these views explicit sizes.
	 */
	public void initViewSize(){ 
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		// Example: on a 1080x1920 display both scales are 1.5, so a 40 px height becomes
		// ceil(60.0) = 60 and a 24 px text becomes 36 px. On 480x800 the scales are about 0.667
		// and 0.625.
		float widthScale = (float)width/(float)720;
		float heightScale = (float)height/(float)1280;
		// At exactly 720x1280 both scales would be 1, so nothing is changed.
		if(width != 720 || height != 1280){
			//TOP LINEAR LAYOUT
			LinearLayout ll = (LinearLayout)findViewById(R.id.AdmissionTopLinear);
			// Editing the returned LayoutParams object changes the view's own params; the new size
			// takes effect in the layout pass that follows onCreate.
			ll.getLayoutParams().height = (int) Math.ceil(ll.getLayoutParams().height * heightScale);
			
			Button btn = (Button)findViewById(R.id.AdmissionSideMenuButton);
			btn.getLayoutParams().width = (int)Math.ceil(btn.getLayoutParams().width * widthScale);
			
			TextView tv = (TextView)findViewById(R.id.AdmissionTextView);
			tv.getLayoutParams().height = (int) Math.ceil(tv.getLayoutParams().height * heightScale);
			// getTextSize returns pixels, so the scaled value is set back with COMPLEX_UNIT_PX;
			// setting it in sp would apply the font density a second time.
			float size = (float) Math.ceil(tv.getTextSize() * widthScale);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			

			/* Patient information LinearLayout Code */
			LinearLayout ll1 = (LinearLayout)findViewById(R.id.AdmissionPatientInfoLinear);
			// The left padding, scaled by width, is reused for both sides, and the top padding,
			// scaled by height, is reused for top and bottom.
			int vPadding = (int) Math.ceil(ll1.getPaddingLeft() * widthScale);
			int hPadding = (int) Math.ceil(ll1.getPaddingTop() * heightScale);
			ll1.setPadding(vPadding, hPadding, vPadding, hPadding);
			
			LinearLayout ll2 = (LinearLayout)findViewById(R.id.AdmissionPatientNameLinear);
			ll2.getLayoutParams().height = (int) Math.ceil(ll2.getLayoutParams().height * heightScale);
			// The cast requires the parent to be a LinearLayout; the scaled margin is written back
			// with setLayoutParams.
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)ll2.getLayoutParams();
			param.bottomMargin = (int) Math.ceil(param.bottomMargin * heightScale);
			ll2.setLayoutParams(param);
			
			TextView tv1 = (TextView)findViewById(R.id.AdmissionPatientNameTextView);
			tv1.getLayoutParams().width = (int) Math.ceil(tv1.getLayoutParams().width * widthScale);
			float size1 = (float) Math.ceil(tv1.getTextSize() * widthScale);
			tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			
			EditText et = (EditText)findViewById(R.id.AdmissionPatientNameEditText);
			// The input text reuses the label's scaled size, so both read alike.
			et.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			
			LinearLayout ll3 = (LinearLayout)findViewById(R.id.AdmissionAgeLinear);
			ll3.getLayoutParams().height = (int) Math.ceil(ll3.getLayoutParams().height * heightScale);
			
			TextView tv2 = (TextView)findViewById(R.id.AdmissionInputAgeTextView);
			tv2.getLayoutParams().width = (int) Math.ceil(tv2.getLayoutParams().width * widthScale);
			size = (float) Math.ceil(tv2.getTextSize() * widthScale);
			tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			Button btn1 = (Button)findViewById(R.id.AdmissionManButton);
			btn1.getLayoutParams().width = (int) Math.ceil(btn1.getLayoutParams().width * widthScale);
			btn1.getLayoutParams().height = (int) Math.ceil(btn1.getLayoutParams().height * heightScale);
			TextView tv3 = (TextView)findViewById(R.id.AdmissionManTextView);
			size1 = (float) Math.ceil(tv3.getTextSize() * widthScale);
			tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			
			Button btn2 = (Button)findViewById(R.id.AdmissionWomanButton);
			btn2.getLayoutParams().width = (int) Math.ceil(btn2.getLayoutParams().width * widthScale);
			btn2.getLayoutParams().height = (int) Math.ceil(btn2.getLayoutParams().height * heightScale);
			TextView tv4 = (TextView)findViewById(R.id.AdmissionWomanTextView);
			size1 = (float) Math.ceil(tv4.getTextSize() * widthScale);
			tv4.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			
			LinearLayout ll4 = (LinearLayout)findViewById(R.id.SelectClearLinear);
			vPadding = (int) Math.ceil(ll4.getPaddingLeft() * widthScale);
			hPadding = (int) Math.ceil(ll4.getPaddingTop() * heightScale);
			// The bottom padding is set to 0 here rather than scaled.
			ll4.setPadding(vPadding, hPadding, vPadding, 0);
			
			Button btn3 = (Button)findViewById(R.id.ClearOnSetButton);
			btn3.getLayoutParams().width = (int) Math.ceil(btn3.getLayoutParams().width * widthScale);
			btn3.getLayoutParams().height = (int) Math.ceil(btn3.getLayoutParams().height * heightScale);
			
			TextView tv5 = (TextView)findViewById(R.id.ClearOnSetTextView);
			size1 = (float) Math.ceil(tv5.getTextSize() * widthScale);
			tv5.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			
			Button btn4 = (Button)findViewById(R.id.UnclearOnSetButton);
			btn4.getLayoutParams().width = (int) Math.ceil(btn4.getLayoutParams().width * widthScale);
			btn4.getLayoutParams().height = (int) Math.ceil(btn4.getLayoutParams().height * heightScale);
			TextView tv6 = (TextView)findViewById(R.id.UnclearOnSetTextView);
			size1 = (float) Math.ceil(tv6.getTextSize() * widthScale);
			tv6.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			
			LinearLayout ll5 = (LinearLayout)findViewById(R.id.AdmissionClearOnsetDateTimeLinear);
			vPadding = (int) Math.ceil(ll5.getPaddingLeft() * widthScale);
			int top = (int) Math.ceil(ll5.getPaddingTop() * heightScale);
			int bot = (int) Math.ceil(ll5.getPaddingBottom() * heightScale);
			ll5.setPadding(vPadding, top, vPadding, bot);
			
			LinearLayout ll6 = (LinearLayout)findViewById(R.id.AdmissionClearDateMainLinear);
			int left = (int) Math.ceil(ll6.getPaddingLeft() * widthScale);
			int right = (int) Math.ceil(ll6.getPaddingRight() * widthScale);
			ll6.setPadding(left, 0, right, 0);
			
			LinearLayout ll7 = (LinearLayout)findViewById(R.id.AdmissionClearDateLinear);
			ll7.getLayoutParams().height = (int) Math.ceil(ll7.getLayoutParams().height * heightScale);
			ll7.getLayoutParams().width = (int) Math.ceil(ll7.getLayoutParams().width * widthScale);
			TextView tv7 = (TextView)findViewById(R.id.AdmissionClearYearMonthTextView);
			tv7.getLayoutParams().height = (int) Math.ceil(tv7.getLayoutParams().height * heightScale);
			size1 = (float) Math.ceil(tv7.getTextSize() * widthScale);
			tv7.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			TextView tv8 = (TextView)findViewById(R.id.AdmissionClearDayOfMonthTextView);
			tv8.getLayoutParams().height = (int) Math.ceil(tv8.getLayoutParams().height * heightScale);
			size1 = (float) Math.ceil(tv8.getTextSize() * widthScale);
			tv8.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			TextView tv9 = (TextView)findViewById(R.id.AdmissionClearDayOfWeekTextView);
			tv9.getLayoutParams().height = (int) Math.ceil(tv9.getLayoutParams().height * heightScale);
			size1 = (float) Math.ceil(tv9.getTextSize() * widthScale);
			tv9.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			
			LinearLayout ll8 = (LinearLayout)findViewById(R.id.AdmissionClearTimeMainLinear);
			left = (int) Math.ceil(ll8.getPaddingLeft() * widthScale);
			ll8.setPadding(left, 0, 0, 0);
			LinearLayout ll9 = (LinearLayout)findViewById(R.id.AdmissionClearTimeLinear);
			ll9.getLayoutParams().height = (int) Math.ceil(ll9.getLayoutParams().height * heightScale);
			ll9.getLayoutParams().width = (int) Math.ceil(ll9.getLayoutParams().width * widthScale);
			TextView tv10 = (TextView)findViewById(R.id.AdmissionClearTimeTextView);
			size1 = (float) Math.ceil(tv10.getTextSize() * widthScale);
			tv10.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);

			TextView tv11 = (TextView)findViewById(R.id.AdmissionUnClearLNTtextView);
			tv11.getLayoutParams().width = (int) Math.ceil(tv11.getLayoutParams().width * widthScale);
			size1 = (float) Math.ceil(tv11.getTextSize() * widthScale);
			tv11.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			
			LinearLayout ll10 = (LinearLayout)findViewById(R.id.AdmissionUnClearLNTDateTimeLinear);
			vPadding = (int) Math.ceil(ll10.getPaddingLeft() * widthScale);
			top = (int) Math.ceil(ll10.getPaddingTop() * heightScale);
			bot = (int) Math.ceil(ll10.getPaddingBottom() * heightScale);
			ll10.setPadding(vPadding, top, vPadding, bot);
			
			LinearLayout ll11 = (LinearLayout)findViewById(R.id.AdmissionUnClearLNTDateMainLinear);
			left = (int) Math.ceil(ll11.getPaddingLeft() * widthScale);
			right = (int) Math.ceil(ll11.getPaddingRight() * widthScale);
			ll11.setPadding(left, 0, right, 0);
			
			LinearLayout ll12 = (LinearLayout)findViewById(R.id.AdmissionUnClearLNTDateLinear);
			ll12.getLayoutParams().height = (int) Math.ceil(ll12.getLayoutParams().height * heightScale);
			ll12.getLayoutParams().width = (int) Math.ceil(ll12.getLayoutParams().width * widthScale);
			TextView tv12 = (TextView)findViewById(R.id.AdmissionUnClearLNTYearMonthTextView);
			tv12.getLayoutParams().height = (int) Math.ceil(tv12.getLayoutParams().height * heightScale);
			size1 = (float) Math.ceil(tv12.getTextSize() * widthScale);
			tv12.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			TextView tv13 = (TextView)findViewById(R.id.AdmissionUnClearLNTDayOfMonthTextView);
			tv13.getLayoutParams().height = (int) Math.ceil(tv13.getLayoutParams().height * heightScale);
			size1 = (float) Math.ceil(tv13.getTextSize() * widthScale);
			tv13.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			TextView tv14 = (TextView)findViewById(R.id.AdmissionUnClearLNTDayOfWeekTextView);
			tv14.getLayoutParams().height = (int) Math.ceil(tv14.getLayoutParams().height * heightScale);
			size1 = (float) Math.ceil(tv14.getTextSize() * widthScale);
			tv14.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			
			LinearLayout ll13 = (LinearLayout)findViewById(R.id.AdmissionUnClearLNTTimeMainLinear);
			left = (int) Math.ceil(ll13.getPaddingLeft() * widthScale);
			ll13.setPadding(left, 0, 0, 0);
			LinearLayout ll14 = (LinearLayout)findViewById(R.id.AdmissionUnClearLNTTimeLinear);
			ll14.getLayoutParams().height = (int) Math.ceil(ll14.getLayoutParams().height * heightScale);
			ll14.getLayoutParams().width = (int) Math.ceil(ll14.getLayoutParams().width * widthScale);
			TextView tv15 = (TextView)findViewById(R.id.AdmissionUnClearLNTTimeTextView);
			size1 = (float) Math.ceil(tv15.getTextSize() * widthScale);
			tv15.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			
			TextView tv16 = (TextView)findViewById(R.id.AdmissionUnclearFATTextView);
			tv16.getLayoutParams().width = (int) Math.ceil(tv16.getLayoutParams().width * widthScale);
			size1 = (float) Math.ceil(tv16.getTextSize() * widthScale);
			tv16.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			
			LinearLayout ll15 = (LinearLayout)findViewById(R.id.AdmissionUnClearFATDateTimeLinear);
			vPadding = (int) Math.ceil(ll15.getPaddingLeft() * widthScale);
			top = (int) Math.ceil(ll15.getPaddingTop() * heightScale);
			bot = (int) Math.ceil(ll15.getPaddingBottom() * heightScale);
			ll15.setPadding(vPadding, top, vPadding, bot);
			
			LinearLayout ll16 = (LinearLayout)findViewById(R.id.AdmissionUnClearFATDateMainLinear);
			left = (int) Math.ceil(ll16.getPaddingLeft() * widthScale);
			right = (int) Math.ceil(ll16.getPaddingRight() * widthScale);
			ll16.setPadding(left, 0, right, 0);
			
			LinearLayout ll17 = (LinearLayout)findViewById(R.id.AdmissionUnClearFATDateLinear);
			ll17.getLayoutParams().height = (int) Math.ceil(ll17.getLayoutParams().height * heightScale);
			ll17.getLayoutParams().width = (int) Math.ceil(ll17.getLayoutParams().width * widthScale);
			TextView tv17 = (TextView)findViewById(R.id.AdmissionUnClearFATYearMonthTextView);
			tv17.getLayoutParams().height = (int) Math.ceil(tv17.getLayoutParams().height * heightScale);
			size1 = (float) Math.ceil(tv17.getTextSize() * widthScale);
			tv17.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			TextView tv18 = (TextView)findViewById(R.id.AdmissionUnClearFATDayOfMonthTextView);
			tv18.getLayoutParams().height = (int) Math.ceil(tv18.getLayoutParams().height * heightScale);
			size1 = (float) Math.ceil(tv18.getTextSize() * widthScale);
			tv18.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			TextView tv19 = (TextView)findViewById(R.id.AdmissionUnClearFATDayOfWeekTextView);
			tv19.getLayoutParams().height = (int) Math.ceil(tv19.getLayoutParams().height * heightScale);
			size1 = (float) Math.ceil(tv19.getTextSize() * widthScale);
			tv19.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			
			LinearLayout ll18 = (LinearLayout)findViewById(R.id.AdmissionUnClearFATTimeMainLinear);
			left = (int) Math.ceil(ll18.getPaddingLeft() * widthScale);
			ll18.setPadding(left, 0, 0, 0);
			LinearLayout ll19 = (LinearLayout)findViewById(R.id.AdmissionUnClearFATTimeLinear);
			ll19.getLayoutParams().height = (int) Math.ceil(ll19.getLayoutParams().height * heightScale);
			ll19.getLayoutParams().width = (int) Math.ceil(ll19.getLayoutParams().width * widthScale);
			TextView tv20 = (TextView)findViewById(R.id.AdmissionUnClearFATTimeTextView);
			size1 = (float) Math.ceil(tv20.getTextSize() * widthScale);
			tv20.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			
			TextView tv21 = (TextView)findViewById(R.id.AdmissionArrivalTextView);
			tv21.getLayoutParams().width = (int) Math.ceil(tv21.getLayoutParams().width * widthScale);
			size1 = (float) Math.ceil(tv21.getTextSize() * widthScale);
			tv21.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			
			LinearLayout ll20 = (LinearLayout)findViewById(R.id.AdmissionArrivalDateTimeLinear);
			vPadding = (int) Math.ceil(ll20.getPaddingLeft() * widthScale);
			top = (int) Math.ceil(ll20.getPaddingTop() * heightScale);
			bot = (int) Math.ceil(ll20.getPaddingBottom() * heightScale);
			ll20.setPadding(vPadding, top, vPadding, bot);
			
			LinearLayout ll21 = (LinearLayout)findViewById(R.id.AdmissionArrivalDateMainLinear);
			left = (int) Math.ceil(ll21.getPaddingLeft() * widthScale);
			right = (int) Math.ceil(ll21.getPaddingRight() * widthScale);
			ll21.setPadding(left, 0, right, 0);
			
			LinearLayout ll22 = (LinearLayout)findViewById(R.id.AdmissionArrivalDateLinear);
			ll22.getLayoutParams().height = (int) Math.ceil(ll22.getLayoutParams().height * heightScale);
			ll22.getLayoutParams().width = (int) Math.ceil(ll22.getLayoutParams().width * widthScale);
			TextView tv22 = (TextView)findViewById(R.id.AdmissionArrivalYearMonthTextView);
			tv22.getLayoutParams().height = (int) Math.ceil(tv22.getLayoutParams().height * heightScale);
			size1 = (float) Math.ceil(tv22.getTextSize() * widthScale);
			tv22.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			TextView tv23 = (TextView)findViewById(R.id.AdmissionArrivalDayOfMonthTextView);
			tv23.getLayoutParams().height = (int) Math.ceil(tv23.getLayoutParams().height * heightScale);
			size1 = (float) Math.ceil(tv23.getTextSize() * widthScale);
			tv23.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			TextView tv24 = (TextView)findViewById(R.id.AdmissionArrivalDayOfWeekTextView);
			tv24.getLayoutParams().height = (int) Math.ceil(tv24.getLayoutParams().height * heightScale);
			size1 = (float) Math.ceil(tv24.getTextSize() * widthScale);
			tv24.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			
			LinearLayout ll23 = (LinearLayout)findViewById(R.id.AdmissionArrivalTimeMainLinear);
			left = (int) Math.ceil(ll23.getPaddingLeft() * widthScale);
			ll23.setPadding(left, 0, 0, 0);
			LinearLayout ll24 = (LinearLayout)findViewById(R.id.AdmissionArrivalTimeLinear);
			ll24.getLayoutParams().height = (int) Math.ceil(ll24.getLayoutParams().height * heightScale);
			ll24.getLayoutParams().width = (int) Math.ceil(ll24.getLayoutParams().width * widthScale);
			TextView tv25 = (TextView)findViewById(R.id.AdmissionArrivalTimeTextView);
			size1 = (float) Math.ceil(tv25.getTextSize() * widthScale);
			tv25.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			
			LinearLayout ll25 = (LinearLayout)findViewById(R.id.AdmissionBotLinear);
			vPadding = (int) Math.ceil(ll25.getPaddingLeft() * widthScale);
			top = (int) Math.ceil(ll25.getPaddingTop() * heightScale);
			ll25.setPadding(vPadding, top, vPadding, 0);
			
			LinearLayout ll26 = (LinearLayout)findViewById(R.id.AdmissionNHISSLinear);
			ll26.getLayoutParams().height = (int) Math.ceil(ll26.getLayoutParams().height * heightScale);
			
			TextView tv26 = (TextView)findViewById(R.id.AdmissionNHISSTextView);
			tv26.getLayoutParams().width = (int) Math.ceil(tv26.getLayoutParams().width * widthScale);
			size1 = (float) Math.ceil(tv26.getTextSize() * widthScale);
			tv26.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			EditText et1 = (EditText)findViewById(R.id.AdmissionNHISSEditText);
			et1.getLayoutParams().width = (int) Math.ceil(et1.getLayoutParams().width * widthScale);
			// The NIHSS input reuses its label's scaled size, while the calculator button text is
			// scaled separately into size.
			et1.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			Button btn5 = (Button)findViewById(R.id.AdmissionCalNHISSButton);
			size = (float) Math.ceil(btn5.getTextSize() * widthScale);
			btn5.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			LinearLayout ll27 = (LinearLayout)findViewById(R.id.AdmissionPrevMRSLinear);
			ll27.getLayoutParams().height = (int) Math.ceil(ll27.getLayoutParams().height * heightScale);
			
			TextView tv27 = (TextView)findViewById(R.id.AdmissionPrevMRSTextView);
			tv27.getLayoutParams().width = (int) Math.ceil(tv27.getLayoutParams().width * widthScale);
			size1 = (float) Math.ceil(tv27.getTextSize() * widthScale);
			tv27.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			
			LinearLayout ll28 = (LinearLayout)findViewById(R.id.AdmissionSubtypeLinear);
			ll28.getLayoutParams().height = (int) Math.ceil(ll28.getLayoutParams().height * heightScale);
			
			TextView tv28 = (TextView)findViewById(R.id.AdmissionSubtypeTextView);
			tv28.getLayoutParams().width = (int) Math.ceil(tv28.getLayoutParams().width * widthScale);
			size1 = (float) Math.ceil(tv28.getTextSize() * widthScale);
			tv28.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			
			LinearLayout ll29 = (LinearLayout)findViewById(R.id.AdmissionHeightWeightLinear);
			ll29.getLayoutParams().height = (int) Math.ceil(ll29.getLayoutParams().height * heightScale);
			
			TextView tv29 = (TextView)findViewById(R.id.AdmissionHeightWeightTextView);
			tv29.getLayoutParams().width = (int) Math.ceil(tv29.getLayoutParams().width * widthScale);
			size1 = (float) Math.ceil(tv29.getTextSize() * widthScale);
			tv29.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			
			EditText et2 = (EditText)findViewById(R.id.AdmissionHeightEditText);
			et2.getLayoutParams().width = (int) Math.ceil(et2.getLayoutParams().width * widthScale);
			et2.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			
			TextView tv30 = (TextView)findViewById(R.id.AdmissionHeightWeightDividerTextView);
			size1 = (float) Math.ceil(tv30.getTextSize() * widthScale);
			tv30.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			
			EditText et3 = (EditText)findViewById(R.id.AdmissionWeightEditText);
			et3.getLayoutParams().width = (int) Math.ceil(et3.getLayoutParams().width * widthScale);
			et3.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			
			TextView tv31 = (TextView)findViewById(R.id.AdmissionRiskFactorTextView);
			size1 = (float) Math.ceil(tv31.getTextSize() * widthScale);
			tv31.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			
			LinearLayout ll30 = (LinearLayout)findViewById(R.id.AdmissionRiskFactorContent1Linear);
			vPadding = (int) Math.ceil(ll30.getPaddingLeft() * widthScale);
			top = (int) Math.ceil(ll30.getPaddingTop() * widthScale);
			ll30.setPadding(vPadding, top, vPadding, 0);
			
			Button btn6 = (Button)findViewById(R.id.AdmissionRiskFactorStrokeButton);
			btn6.getLayoutParams().width = (int) Math.ceil(btn6.getLayoutParams().width * widthScale);
			btn6.getLayoutParams().height = (int) Math.ceil(btn6.getLayoutParams().height * heightScale);
			TextView tv32 = (TextView)findViewById(R.id.AdmissionRiskFactorStrokeTextView);
			tv32.getLayoutParams().width = (int) Math.ceil(tv32.getLayoutParams().width * widthScale);
			size1 = (float) Math.ceil(tv32.getTextSize() * widthScale);
			tv32.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			
			Button btn7 = (Button)findViewById(R.id.AdmissionRiskFactorHTButton);
			btn7.getLayoutParams().width = (int) Math.ceil(btn7.getLayoutParams().width * widthScale);
			btn7.getLayoutParams().height = (int) Math.ceil(btn7.getLayoutParams().height * heightScale);
			TextView tv33 = (TextView)findViewById(R.id.AdmissionRiskFactorHTTextView);
			tv33.getLayoutParams().width = (int) Math.ceil(tv33.getLayoutParams().width * widthScale);
			size1 = (float) Math.ceil(tv33.getTextSize() * widthScale);
			tv33.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			
			Button btn8 = (Button)findViewById(R.id.AdmissionRiskFactorDMButton);
			btn8.getLayoutParams().width = (int) Math.ceil(btn8.getLayoutParams().width * widthScale);
			btn8.getLayoutParams().height = (int) Math.ceil(btn8.getLayoutParams().height * heightScale);
			TextView tv34 = (TextView)findViewById(R.id.AdmissionRiskFactorDMTextView);
			tv34.getLayoutParams().width = (int) Math.ceil(tv34.getLayoutParams().width * widthScale);
			size1 = (float) Math.ceil(tv34.getTextSize() * widthScale);
			tv34.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			
			Button btn9 = (Button)findViewById(R.id.AdmissionRiskFactorHLButton);
			btn9.getLayoutParams().width = (int) Math.ceil(btn9.getLayoutParams().width * widthScale);
			btn9.getLayoutParams().height = (int) Math.ceil(btn9.getLayoutParams().height * heightScale);
			TextView tv35 = (TextView)findViewById(R.id.AdmissionRiskFactorHLTextView);
			tv35.getLayoutParams().width = (int) Math.ceil(tv35.getLayoutParams().width * widthScale);
			size1 = (float) Math.ceil(tv35.getTextSize() * widthScale);
			tv35.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			
			LinearLayout ll31 = (LinearLayout)findViewById(R.id.AdmissionRiskFactorContent2Linear);
			vPadding = (int) Math.ceil(ll31.getPaddingLeft() * widthScale);
			top = (int) Math.ceil(ll31.getPaddingTop() * widthScale);
			ll31.setPadding(vPadding, top, vPadding, 0);
			
			Button btn10 = (Button)findViewById(R.id.AdmissionRiskFactorSmokButton);
			btn10.getLayoutParams().width = (int) Math.ceil(btn10.getLayoutParams().width * widthScale);
			btn10.getLayoutParams().height = (int) Math.ceil(btn10.getLayoutParams().height * heightScale);
			TextView tv36 = (TextView)findViewById(R.id.AdmissionRiskFactorSmokTextView);
			tv36.getLayoutParams().width = (int) Math.ceil(tv36.getLayoutParams().width * widthScale);
			size1 = (float) Math.ceil(tv36.getTextSize() * widthScale);
			tv36.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			
			Button btn11 = (Button)findViewById(R.id.AdmissionRiskFactorAfButton);
			btn11.getLayoutParams().width = (int) Math.ceil(btn11.getLayoutParams().width * widthScale);
			btn11.getLayoutParams().height = (int) Math.ceil(btn11.getLayoutParams().height * heightScale);
			TextView tv37 = (TextView)findViewById(R.id.AdmissionRiskFactorAfTextView);
			tv37.getLayoutParams().width = (int) Math.ceil(tv37.getLayoutParams().width * widthScale);
			size1 = (float) Math.ceil(tv37.getTextSize() * widthScale);
			tv37.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			
			Button btn12 = (Button)findViewById(R.id.AdmissionRiskFactorCHDButton);
			btn12.getLayoutParams().width = (int) Math.ceil(btn12.getLayoutParams().width * widthScale);
			btn12.getLayoutParams().height = (int) Math.ceil(btn12.getLayoutParams().height * heightScale);
			TextView tv38 = (TextView)findViewById(R.id.AdmissionRiskFactorCHDTextView);
			tv38.getLayoutParams().width = (int) Math.ceil(tv38.getLayoutParams().width * widthScale);
			size1 = (float) Math.ceil(tv38.getTextSize() * widthScale);
			tv38.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			
			LinearLayout ll32 = (LinearLayout)findViewById(R.id.AdmissionHospitalInfoLinear);
			vPadding = (int) Math.ceil(ll32.getPaddingLeft() * widthScale);
			top = (int) Math.ceil(ll32.getPaddingTop() * widthScale);
			ll32.setPadding(vPadding, top, vPadding, 0);
			
			LinearLayout ll33 = (LinearLayout)findViewById(R.id.AdmissionHospitalRouteLinear);
			ll33.getLayoutParams().height = (int) Math.ceil(ll33.getLayoutParams().height * heightScale);
			
			TextView tv39 = (TextView)findViewById(R.id.AdmissionHospitalRouteTextView);
			tv39.getLayoutParams().width = (int) Math.ceil(tv39.getLayoutParams().width * widthScale);
			size1 = (float) Math.ceil(tv39.getTextSize() * widthScale);
			tv39.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			
			LinearLayout ll34 = (LinearLayout)findViewById(R.id.AdmissionResidentLinear);
			ll34.getLayoutParams().height = (int) Math.ceil(ll34.getLayoutParams().height * heightScale);
			
			TextView tv40 = (TextView)findViewById(R.id.AdmissionResidentTextView);
			tv40.getLayoutParams().width = (int) Math.ceil(tv40.getLayoutParams().width * widthScale);
			size1 = (float) Math.ceil(tv40.getTextSize() * widthScale);
			tv40.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			
			LinearLayout ll35 = (LinearLayout)findViewById(R.id.AdmissionSpecialistLinear);
			ll35.getLayoutParams().height = (int) Math.ceil(ll35.getLayoutParams().height * heightScale);
			
			TextView tv41 = (TextView)findViewById(R.id.AdmissionSpecialistTextView);
			tv41.getLayoutParams().width = (int) Math.ceil(tv41.getLayoutParams().width * widthScale);
			size1 = (float) Math.ceil(tv41.getTextSize() * widthScale);
			tv41.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			
			// This label also gets a scaled left padding; its top, right and bottom paddings are
			// set to 0.
			TextView tv42 = (TextView)findViewById(R.id.AdmissionNRTimeTextView);
			tv42.getLayoutParams().width = (int) Math.ceil(tv42.getLayoutParams().width * widthScale);
			size1 = (float) Math.ceil(tv42.getTextSize() * widthScale);
			tv42.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			left = (int) Math.ceil(tv42.getPaddingLeft() * widthScale);
			tv42.setPadding(left, 0, 0, 0);
			
			LinearLayout ll36 = (LinearLayout)findViewById(R.id.AdmissionNRTimeDateTimeLinear);
			vPadding = (int) Math.ceil(ll36.getPaddingLeft() * widthScale);
			top = (int) Math.ceil(ll36.getPaddingTop() * heightScale);
			bot = (int) Math.ceil(ll36.getPaddingBottom() * heightScale);
			ll36.setPadding(vPadding, top, vPadding, bot);
			
			LinearLayout ll37 = (LinearLayout)findViewById(R.id.AdmissionNRTimeDateMainLinear);
			left = (int) Math.ceil(ll37.getPaddingLeft() * widthScale);
			right = (int) Math.ceil(ll37.getPaddingRight() * widthScale);
			ll37.setPadding(left, 0, right, 0);
			
			LinearLayout ll38 = (LinearLayout)findViewById(R.id.AdmissionNRTimeDateLinear);
			ll38.getLayoutParams().height = (int) Math.ceil(ll38.getLayoutParams().height * heightScale);
			ll38.getLayoutParams().width = (int) Math.ceil(ll38.getLayoutParams().width * widthScale);
			TextView tv43 = (TextView)findViewById(R.id.AdmissionNRTimeYearMonthTextView);
			tv43.getLayoutParams().height = (int) Math.ceil(tv43.getLayoutParams().height * heightScale);
			size1 = (float) Math.ceil(tv43.getTextSize() * widthScale);
			tv43.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			TextView tv44 = (TextView)findViewById(R.id.AdmissionNRTimeDayOfMonthTextView);
			tv44.getLayoutParams().height = (int) Math.ceil(tv44.getLayoutParams().height * heightScale);
			size1 = (float) Math.ceil(tv44.getTextSize() * widthScale);
			tv44.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			TextView tv45 = (TextView)findViewById(R.id.AdmissionNRTimeDayOfWeekTextView);
			tv45.getLayoutParams().height = (int) Math.ceil(tv45.getLayoutParams().height * heightScale);
			size1 = (float) Math.ceil(tv45.getTextSize() * widthScale);
			tv45.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			
			LinearLayout ll39 = (LinearLayout)findViewById(R.id.AdmissionNRTimeTimeMainLinear);
			left = (int) Math.ceil(ll39.getPaddingLeft() * widthScale);
			ll39.setPadding(left, 0, 0, 0);
			LinearLayout ll40 = (LinearLayout)findViewById(R.id.AdmissionNRTimeTimeLinear);
			ll40.getLayoutParams().height = (int) Math.ceil(ll40.getLayoutParams().height * heightScale);
			ll40.getLayoutParams().width = (int) Math.ceil(ll40.getLayoutParams().width * widthScale);
			TextView tv46 = (TextView)findViewById(R.id.AdmissionNRTimeTimeTextView);
			size1 = (float) Math.ceil(tv46.getTextSize() * widthScale);
			tv46.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			
			LinearLayout ll41 = (LinearLayout)findViewById(R.id.AdmissionThromInfoLinear);
			vPadding = (int) Math.ceil(ll41.getPaddingLeft() * widthScale);
			top = (int) Math.ceil(ll41.getPaddingTop() * heightScale);
			ll41.setPadding(vPadding, top, vPadding, 0);
			
			TextView tv47 = (TextView)findViewById(R.id.AdmissionThromTextView);
			size1 = (float) Math.ceil(tv47.getTextSize() * widthScale);
			tv47.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			
			LinearLayout ll42 = (LinearLayout)findViewById(R.id.AdmissionThromInfoContentLinear);
			vPadding = (int) Math.ceil(ll42.getPaddingLeft() * widthScale);
			hPadding = (int) Math.ceil(ll42.getPaddingTop() * heightScale);
			ll42.setPadding(vPadding, hPadding, vPadding, hPadding);
			
			Button btn13 = (Button)findViewById(R.id.AdmissionThromInfoIVButton);
			btn13.getLayoutParams().width = (int) Math.ceil(btn13.getLayoutParams().width * widthScale);
			btn13.getLayoutParams().height = (int) Math.ceil(btn13.getLayoutParams().height * heightScale);
			TextView tv48 = (TextView)findViewById(R.id.AdmissionThromInfoIVTextView);
			tv48.getLayoutParams().width = (int) Math.ceil(tv48.getLayoutParams().width * widthScale);
			size1 = (float) Math.ceil(tv48.getTextSize() * widthScale);
			tv48.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			
			Button btn14 = (Button)findViewById(R.id.AdmissionThromInfoIAButton);
			btn14.getLayoutParams().width = (int) Math.ceil(btn14.getLayoutParams().width * widthScale);
			btn14.getLayoutParams().height = (int) Math.ceil(btn14.getLayoutParams().height * heightScale);
			TextView tv49 = (TextView)findViewById(R.id.AdmissionThromInfoIATextView);
			tv49.getLayoutParams().width = (int) Math.ceil(tv49.getLayoutParams().width * widthScale);
			size1 = (float) Math.ceil(tv49.getTextSize() * widthScale);
			tv49.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			
			Button btn15 = (Button)findViewById(R.id.AdmissionThromInfoIVIAButton);
			btn15.getLayoutParams().width = (int) Math.ceil(btn15.getLayoutParams().width * widthScale);
			btn15.getLayoutParams().height = (int) Math.ceil(btn15.getLayoutParams().height * heightScale);
			TextView tv50 = (TextView)findViewById(R.id.AdmissionThromInfoIVIATextView);
			tv50.getLayoutParams().width = (int) Math.ceil(tv50.getLayoutParams().width * widthScale);
			size1 = (float) Math.ceil(tv50.getTextSize() * widthScale);
			tv50.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			
			Button btn16 = (Button)findViewById(R.id.AdmissionThromInfoNothingButton);
			btn16.getLayoutParams().width = (int) Math.ceil(btn16.getLayoutParams().width * widthScale);
			btn16.getLayoutParams().height = (int) Math.ceil(btn16.getLayoutParams().height * heightScale);
			TextView tv51 = (TextView)findViewById(R.id.AdmissionThromInfoNothingTextView);
			tv51.getLayoutParams().width = (int) Math.ceil(tv51.getLayoutParams().width * widthScale);
			size1 = (float) Math.ceil(tv51.getTextSize() * widthScale);
			tv51.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			
			TextView tv52 = (TextView)findViewById(R.id.AdmissionThromTimeTextView);
			tv52.getLayoutParams().width = (int) Math.ceil(tv52.getLayoutParams().width * widthScale);
			size1 = (float) Math.ceil(tv52.getTextSize() * widthScale);
			tv52.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			left = (int) Math.ceil(tv52.getPaddingLeft() * widthScale);
			tv52.setPadding(left, 0, 0, 0);
			
			LinearLayout ll43 = (LinearLayout)findViewById(R.id.AdmissionThromTimeDateTimeLinear);
			vPadding = (int) Math.ceil(ll43.getPaddingLeft() * widthScale);
			top = (int) Math.ceil(ll43.getPaddingTop() * heightScale);
			bot = (int) Math.ceil(ll43.getPaddingBottom() * heightScale);
			ll43.setPadding(vPadding, top, vPadding, bot);
			
			LinearLayout ll44 = (LinearLayout)findViewById(R.id.AdmissionThromTimeDateMainLinear);
			left = (int) Math.ceil(ll44.getPaddingLeft() * widthScale);
			right = (int) Math.ceil(ll44.getPaddingRight() * widthScale);
			ll44.setPadding(left, 0, right, 0);
			
			LinearLayout ll45 = (LinearLayout)findViewById(R.id.AdmissionThromTimeDateLinear);
			ll45.getLayoutParams().height = (int) Math.ceil(ll45.getLayoutParams().height * heightScale);
			ll45.getLayoutParams().width = (int) Math.ceil(ll45.getLayoutParams().width * widthScale);
			TextView tv53 = (TextView)findViewById(R.id.AdmissionThromTimeYearMonthTextView);
			tv53.getLayoutParams().height = (int) Math.ceil(tv53.getLayoutParams().height * heightScale);
			size1 = (float) Math.ceil(tv53.getTextSize() * widthScale);
			tv53.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			TextView tv54 = (TextView)findViewById(R.id.AdmissionThromTimeDayOfMonthTextView);
			tv54.getLayoutParams().height = (int) Math.ceil(tv54.getLayoutParams().height * heightScale);
			size1 = (float) Math.ceil(tv54.getTextSize() * widthScale);
			tv54.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			TextView tv55 = (TextView)findViewById(R.id.AdmissionThromTimeDayOfWeekTextView);
			tv55.getLayoutParams().height = (int) Math.ceil(tv55.getLayoutParams().height * heightScale);
			size1 = (float) Math.ceil(tv55.getTextSize() * widthScale);
			tv55.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			
			LinearLayout ll46 = (LinearLayout)findViewById(R.id.AdmissionThromTimeTimeMainLinear);
			left = (int) Math.ceil(ll46.getPaddingLeft() * widthScale);
			ll46.setPadding(left, 0, 0, 0);
			LinearLayout ll47 = (LinearLayout)findViewById(R.id.AdmissionThromTimeTimeLinear);
			ll47.getLayoutParams().height = (int) Math.ceil(ll47.getLayoutParams().height * heightScale);
			ll47.getLayoutParams().width = (int) Math.ceil(ll47.getLayoutParams().width * widthScale);
			TextView tv56 = (TextView)findViewById(R.id.AdmissionThromTimeTimeTextView);
			size1 = (float) Math.ceil(tv56.getTextSize() * widthScale);
			tv56.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			
			LinearLayout ll48 = (LinearLayout)findViewById(R.id.AdmissionThromContent2Linear);
			vPadding = (int) Math.ceil(ll48.getPaddingLeft() * widthScale);
			hPadding = (int) Math.ceil(ll48.getPaddingTop() * heightScale);
			ll48.setPadding(vPadding, hPadding, vPadding, hPadding);
			
			Button btn17 = (Button)findViewById(R.id.AdmissionThromAnotherHospitalButton);
			btn17.getLayoutParams().width = (int) Math.ceil(btn17.getLayoutParams().width * widthScale);
			btn17.getLayoutParams().height = (int) Math.ceil(btn17.getLayoutParams().height * heightScale);
			TextView tv57 = (TextView)findViewById(R.id.AdmissionThromAnotherHospitalTextView);
			tv57.getLayoutParams().width = (int) Math.ceil(tv57.getLayoutParams().width * widthScale);
			size1 = (float) Math.ceil(tv57.getTextSize() * widthScale);
			tv57.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			
			Button btn18 = (Button)findViewById(R.id.AdmissionThromRTPAButton);
			btn18.getLayoutParams().width = (int) Math.ceil(btn18.getLayoutParams().width * widthScale);
			btn18.getLayoutParams().height = (int) Math.ceil(btn18.getLayoutParams().height * heightScale);
			TextView tv58 = (TextView)findViewById(R.id.AdmissionThromRTPATextView);
			tv58.getLayoutParams().width = (int) Math.ceil(tv58.getLayoutParams().width * widthScale);
			size1 = (float) Math.ceil(tv58.getTextSize() * widthScale);
			tv58.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			
			Button btn19 = (Button)findViewById(R.id.AdmissionThromUrokinaseButton);
			btn19.getLayoutParams().width = (int) Math.ceil(btn19.getLayoutParams().width * widthScale);
			btn19.getLayoutParams().height = (int) Math.ceil(btn19.getLayoutParams().height * heightScale);
			TextView tv59 = (TextView)findViewById(R.id.AdmissionThromUrokinaseTextView);
			tv59.getLayoutParams().width = (int) Math.ceil(tv59.getLayoutParams().width * widthScale);
			size1 = (float) Math.ceil(tv59.getTextSize() * widthScale);
			tv59.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			
			Button btn20 = (Button)findViewById(R.id.AdmissionThromAbciximabButton);
			btn20.getLayoutParams().width = (int) Math.ceil(btn20.getLayoutParams().width * widthScale);
			btn20.getLayoutParams().height = (int) Math.ceil(btn20.getLayoutParams().height * heightScale);
			TextView tv60 = (TextView)findViewById(R.id.AdmissionThromAbciximabTextView);
			tv60.getLayoutParams().width = (int) Math.ceil(tv60.getLayoutParams().width * widthScale);
			size1 = (float) Math.ceil(tv60.getTextSize() * widthScale);
			tv60.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			
			LinearLayout ll49 = (LinearLayout)findViewById(R.id.AdmissionMemoSaveLinear);
			vPadding = (int) Math.ceil(ll49.getPaddingLeft() * widthScale);
			hPadding = (int) Math.ceil(ll49.getPaddingTop() * heightScale);
			ll49.setPadding(vPadding, hPadding, vPadding, hPadding);
			
			LinearLayout ll50 = (LinearLayout)findViewById(R.id.AdmissionMemoLinear);
			hPadding = (int) Math.ceil(ll50.getPaddingTop() * heightScale);
			ll50.setPadding(0, hPadding, 0, hPadding);
			
			TextView tv61 = (TextView)findViewById(R.id.AdmissionMemoTextView);
			size1 = (float) Math.ceil(tv61.getTextSize() * widthScale);
			tv61.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			
			EditText et4 = (EditText)findViewById(R.id.AdmissionMemoEditText);
			et4.getLayoutParams().height = (int) Math.ceil(et4.getLayoutParams().height * heightScale);
			et4.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			
			LinearLayout ll51 = (LinearLayout)findViewById(R.id.AdmissionButtonLinear);
			ll51.getLayoutParams().height = (int) Math.ceil(ll51.getLayoutParams().height * heightScale);
			vPadding = (int) Math.ceil(ll51.getPaddingLeft() * widthScale);
			bot = (int) Math.ceil(ll51.getPaddingBottom() * heightScale);
			ll51.setPadding(vPadding, 0, vPadding, bot);
			
			/** AdmissionSaveButton */
			Button btn21 = (Button)findViewById(R.id.AdmissionSaveButton);
			size1 = (float) Math.ceil(btn21.getTextSize() * widthScale);
			btn21.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
			
	         /** AdmissionListButton */
	         Button btn22 = (Button)findViewById(R.id.AdmissionListButton);
	         btn22.getLayoutParams().width = (int)Math.ceil(btn22.getLayoutParams().width * widthScale);
	         btn22.getLayoutParams().height = (int)Math.ceil(btn22.getLayoutParams().height * heightScale);
	         
	         // The list button sits in a RelativeLayout, so its margins are scaled through
	         // RelativeLayout.LayoutParams.
	         RelativeLayout.LayoutParams param4 = (RelativeLayout.LayoutParams) btn22.getLayoutParams();
	         param4.rightMargin = (int)Math.ceil(param4.rightMargin * widthScale);
	         param4.bottomMargin = (int)Math.ceil(param4.bottomMargin * heightScale);
	         
	         btn22.setLayoutParams(param4);
			
		}
	}
	
	/**
	 * Loads the stored admission whose admission_detail_id equals sid, writes each column into its
	 * widget, and disables that widget so the screen is read-only. When column 37 holds a MAGIC
	 * result id, it also starts an asynchronous fetch of that result. Column use is fixed: 0 osid,
	 * 1 name, 2 age, 3 gender, 4 onset kind, 5 to 7 times, 8 NIHSS, 9 and 10 mRS and subtype, 11
	 * and 12 height and weight, 13 to 19 risk factors, 20 to 22 route and doctors, 23 and 24
	 * times, 25 to 32 treatment flags, 33 memo.
	 */
	public void initData(){
		SQLiteDatabase db = new SmartQIDBHelper(this, "SmartQI_2.sqlite", null, 1).getReadableDatabase();
		// sid is an int, so the text concatenated into the query is only digits and possibly a
		// minus sign.
		String sql = "select * from AdmissionDetailData where admission_detail_id='"+sid+"'";
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		// With no matching row nothing is loaded, and every widget stays editable with today's
		// defaults.
		if(c.getCount() != 0)
		{
		osid = c.getInt(0);
		
		// Name and age are shown as stored and their fields disabled.
		etPatientName.setText(c.getString(1));
		etPatientName.setEnabled(false);
		etAge.setText(c.getString(2));
		etAge.setEnabled(false);
		gender = c.getInt(3);
		// A stored 1 marks the man button; any other value marks the woman button.
		if(gender == 1){
			btnMan.setBackgroundResource(R.drawable.magic_check_o);
			btnWoman.setBackgroundResource(R.drawable.magic_check);
		}else{
			btnMan.setBackgroundResource(R.drawable.magic_check);
			btnWoman.setBackgroundResource(R.drawable.magic_check_o);
		}
		
		btnMan.setClickable(false);
		btnWoman.setClickable(false);
		// Column 4 equal to 1 means a clear onset: the clear time group is shown and clearFlag is
		// set. Otherwise the Lnt/Fat group is shown.
		if(c.getInt(4) == 1){
			btnClear.setBackgroundResource(R.drawable.magic_check_o);
			btnUnClear.setBackgroundResource(R.drawable.magic_check);
			llClear.setVisibility(View.VISIBLE);
			llUnClear.setVisibility(View.GONE);
			clearFlag = true;
		}else{
			btnClear.setBackgroundResource(R.drawable.magic_check);
			btnUnClear.setBackgroundResource(R.drawable.magic_check_o);
			llClear.setVisibility(View.GONE);
			llUnClear.setVisibility(View.VISIBLE);
			clearFlag = false;
		}
		btnClear.setClickable(false);
		btnUnClear.setClickable(false);
		// Column 6 holds either the clear-onset time or the Fat time, depending on column 4. The
		// unused one is set to "" so the display step further down skips it.
		millisLnt = c.getString(5);
		if(clearFlag)
		{
			millisClear = c.getString(6);
			millisFat = "";
		}
		else
		{
			millisFat = c.getString(6);
			millisClear = "";
		}
		// Column 7, the arrival time, is always shown later without an empty check.
		millisArrival = c.getString(7);
		etNihss.setText(c.getString(8));
		etNihss.setEnabled(false);
		
		// The NIHSS and ABCD2 calculator buttons are hidden but keep their space (INVISIBLE).
		Button btn = (Button)findViewById(R.id.AdmissionCalNHISSButton);
		btn.setVisibility(View.INVISIBLE);
		bt_tia.setVisibility(View.INVISIBLE);
		
		// The stored text is compared with every adapter item; a value with no match leaves the
		// spinner on item 0.
		strMrs = c.getString(9);
		for(int i=0; i<adSpinMrs.getCount(); i++){
			if(strMrs.compareTo(adSpinMrs.getItem(i).toString()) == 0)
			{
				spPrevmRS.setSelection(i);
			}
		}
		spPrevmRS.setEnabled(false);
		strSubtype = c.getString(10);
		for(int i=0; i<adSpinSub.getCount(); i++){
			if(strSubtype.compareTo(adSpinSub.getItem(i).toString()) == 0)
			{
				spSubtype.setSelection(i);
				
				// Position 2 is the subtype that shows the MAGIC section. startFlag is cleared so
				// that the selection callback following this setSelection only resets the flag and
				// leaves the section as set here.
				if(i == 2)
				{
					// Column 35 is the MAGIC record id and column 38 the bypass text; a non-empty
					// bypass is shown on bt_spmagic in place of a result.
					magicResultId = c.getInt(35);
					String magic_bypass = c.getString(38);
					
					ll_magic.setVisibility(View.VISIBLE);
					startFlag = false;
					
					
					if(magic_bypass != null && !magic_bypass.equals(""))
					{
						bt_spmagic.setVisibility(View.VISIBLE);
						bt_spmagic.setText(magic_bypass);
						magicsp = true;
					}
					else
					{
						bt_spmagic.setVisibility(View.INVISIBLE);
						magicsp = false;
					}
					
					try
 					{
 						// Column 37 is read as text. "-1" means there is no MAGIC result, so the
 						// MAGIC button is hidden; any other value is the id appended to the result
 						// request.
 						String resultid = c.getString(37);
 						if(resultid.equals("-1")){
 							btnMagic2.setVisibility(View.INVISIBLE);
 						}
 						else{
 							magicFlag = true;
  							magicclear = true;
  							
  							btnMagic2.setText("MAGIC 결과");
  							
  							// The class field result, set to 1 here, is what the MAGIC button
  							// later passes to MagicResultActivity.
  							result =1;
  							
 							
 							String url = "https://www.qi-registry.example/smartQI/MAGIC_result.asp?data_id="+resultid;
 		    				
 							HttpRequest httpReq = new HttpRequest();
 							httpReq.setRequest(url);
 							
 							// The reply arrives in requestOnSuccess, which rebuilds
 							// appData.mMagicProcess from it.
 							RequestAsync loadPost = new RequestAsync(this, this, false);
 							loadPost.setHttpRequest(httpReq);
 							loadPost.execute("");
 						}
 						
						// When a bypass is present, the MAGIC button is hidden whatever column 37
						// held.
						if(magicsp){
							btnMagic2.setVisibility(View.INVISIBLE);
						}
 					}
 					catch(Exception e)
 					{
 						// Any exception in this block, for example a null column 37, is only
 						// printed, and loading continues with the fields below.
 						e.printStackTrace();
 					}
				}
			}
		}
		spSubtype.setEnabled(false);
		
		etHeight.setText(c.getString(11));
		etHeight.setEnabled(false);
		etWeight.setText(c.getString(12));
		etWeight.setEnabled(false);
		Button btn1 = (Button)findViewById(R.id.AdmissionRiskFactorStrokeButton);
		btn1.setClickable(false);
		// Only the first character of columns 13 to 19 is tested: 'Y' sets the flag and the
		// checked background, and anything else keeps the 'N' default. These columns are expected
		// to hold non-empty text.
		if(c.getString(13).charAt(0) == 'Y'){
			cStroke = 'Y';
			btn1.setBackgroundResource(R.drawable.magic_check_o);
		}
		Button btn2 = (Button)findViewById(R.id.AdmissionRiskFactorHTButton);
		btn2.setClickable(false);
		if(c.getString(14).charAt(0) == 'Y'){
			cHT = 'Y';
			btn2.setBackgroundResource(R.drawable.magic_check_o);
		}
		Button btn3 = (Button)findViewById(R.id.AdmissionRiskFactorDMButton);
		btn3.setClickable(false);
		if(c.getString(15).charAt(0) == 'Y'){
			cDM = 'Y';
			btn3.setBackgroundResource(R.drawable.magic_check_o);
		}
		Button btn4 = (Button)findViewById(R.id.AdmissionRiskFactorHLButton);
		btn4.setClickable(false);
		if(c.getString(16).charAt(0) == 'Y'){
			cHL = 'Y';
			btn4.setBackgroundResource(R.drawable.magic_check_o);
		}
		Button btn5 = (Button)findViewById(R.id.AdmissionRiskFactorSmokButton);
		btn5.setClickable(false);
		if(c.getString(17).charAt(0) == 'Y'){
			cSmok = 'Y';
			btn5.setBackgroundResource(R.drawable.magic_check_o);
		}
		Button btn6 = (Button)findViewById(R.id.AdmissionRiskFactorAfButton);
		btn6.setClickable(false);
		if(c.getString(18).charAt(0) == 'Y'){
			cAf = 'Y';
			btn6.setBackgroundResource(R.drawable.magic_check_o);
		}
		Button btn7 = (Button)findViewById(R.id.AdmissionRiskFactorCHDButton);
		btn7.setClickable(false);
		if(c.getString(19).charAt(0) == 'Y'){
			cCHD = 'Y';
			btn7.setBackgroundResource(R.drawable.magic_check_o);
		}

		// NR_gone keeps the index of the matched route. Later, index 0 keeps the NR time visible
		// and any other index hides it.
		strRoute = c.getString(20);
		int NR_gone = 0;
		for(int i=0; i<adSpinRoute.getCount(); i++){
			if(strRoute.compareTo(adSpinRoute.getItem(i).toString()) == 0)
			{
				spRoute.setSelection(i);
				NR_gone = i;
			}
		}
		spRoute.setEnabled(false);
		

		// Column 21 stores a doctor ID. It is mapped to the doctor's name through
		// appData.mDoctorData, and that name then picks the spinner entry; an ID with no match
		// stays as it is and selects nothing.
		strResident = c.getString(21);
		for(int i=0; i<appData.mDoctorData.size(); i++){
			DoctorData data = appData.mDoctorData.get(i);
			if(data.getID().equals(strResident)){
				strResident = data.getName();
			}
		}
		for(int i=0; i<adSpinResi.getCount(); i++){
			if(strResident.compareTo(adSpinResi.getItem(i).toString()) == 0)
			{
				spResident.setSelection(i);
			}
		}
		spResident.setEnabled(false);
		
		// The same ID-to-name mapping is applied to the specialist stored in column 22.
		strSpecialist = c.getString(22);
		for(int i=0; i<appData.mDoctorData.size(); i++){
			DoctorData data = appData.mDoctorData.get(i);
			if(data.getID().equals(strSpecialist)){
				strSpecialist = data.getName();
			}
		}
		for(int i=0; i<adSpinSpecial.getCount(); i++){
			if(strSpecialist.compareTo(adSpinSpecial.getItem(i).toString()) == 0)
			{
				spSpecialist.setSelection(i);
			}
		}
		spSpecialist.setEnabled(false);
		
		// Columns 23 and 24 are the NR and Throm times; further down they are shown only when the
		// route and the treatment choice allow it.
		millisNR = c.getString(23);
		millisThrom = c.getString(24);
		
		Button btn8 = (Button)findViewById(R.id.AdmissionThromInfoIAButton);
		btn8.setClickable(false);
		// The columns run IA, IV, IV+IA, none, which differs from the button order on screen.
		if(c.getString(25).charAt(0) == 'Y'){
			cIA = 'Y';
			btn8.setBackgroundResource(R.drawable.magic_check_o);
		}
		Button btn9 = (Button)findViewById(R.id.AdmissionThromInfoIVButton);
		btn9.setClickable(false);
		if(c.getString(26).charAt(0) == 'Y'){
			cIV = 'Y';
			btn9.setBackgroundResource(R.drawable.magic_check_o);
		}
		Button btn10 = (Button)findViewById(R.id.AdmissionThromInfoIVIAButton);
		btn10.setClickable(false);
		if(c.getString(27).charAt(0) == 'Y'){
			cIVIA = 'Y';
			btn10.setBackgroundResource(R.drawable.magic_check_o);
		}
		Button btn11 = (Button)findViewById(R.id.AdmissionThromInfoNothingButton);
		btn11.setClickable(false);
		// Unlike the other flags, both branches are written here because cNothing defaults to 'Y'.
		if(c.getString(28).charAt(0) == 'Y'){
			cNothing = 'Y';
			btn11.setBackgroundResource(R.drawable.magic_check_o);
		}
		else{
			cNothing = 'N';
			btn11.setBackgroundResource(R.drawable.magic_check);
		}
		Button btn12 = (Button)findViewById(R.id.AdmissionThromAnotherHospitalButton);
		btn12.setClickable(false);
		if(c.getString(29).charAt(0) == 'Y'){
			cAnother = 'Y';
			btn12.setBackgroundResource(R.drawable.magic_check_o);
		}
		Button btn13 = (Button)findViewById(R.id.AdmissionThromRTPAButton);
		btn13.setClickable(false);
		if(c.getString(30).charAt(0) == 'Y'){
			cRTPA = 'Y';
			btn13.setBackgroundResource(R.drawable.magic_check_o);
		}
		Button btn14 = (Button)findViewById(R.id.AdmissionThromUrokinaseButton);
		btn14.setClickable(false);
		if(c.getString(31).charAt(0) == 'Y'){
			cUroki = 'Y';
			btn14.setBackgroundResource(R.drawable.magic_check_o);
		}
		Button btn15 = (Button)findViewById(R.id.AdmissionThromAbciximabButton);
		btn15.setClickable(false);
		if(c.getString(32).charAt(0) == 'Y'){
			cAbcix = 'Y';
			btn15.setBackgroundResource(R.drawable.magic_check_o);
		}
		etMemo.setText(c.getString(33));
		// The memo text stays visible, but touch can no longer give the field focus, so it cannot
		// be edited.
		etMemo.setFocusableInTouchMode(false);
		
		// Clickability is turned off on every date and time view, so none of them opens a picker.
		tvClearYear.setClickable(false);
		tvClearDayOfMonth.setClickable(false);
		tvClearDayOfWeek.setClickable(false);
		tvClearTime.setClickable(false);
		
		tvLntYear.setClickable(false);
		tvLntDayOfMonth.setClickable(false);
		tvLntDayOfWeek.setClickable(false);
		tvLntTime.setClickable(false);
		
		tvFatYear.setClickable(false);
		tvFatDayOfMonth.setClickable(false);
		tvFatDayOfWeek.setClickable(false);
		tvFatTime.setClickable(false);
		
		tvArrivalYear.setClickable(false);
		tvArrivalDayOfMonth.setClickable(false);
		tvArrivalDayOfWeek.setClickable(false);
		tvArrivalTime.setClickable(false);
		
		tvNRYear.setClickable(false);
		tvNRDayOfMonth.setClickable(false);
		tvNRDayOfWeek.setClickable(false);
		tvNRTime.setClickable(false);
		
		tvThromYear.setClickable(false);
		tvThromDayOfMonth.setClickable(false);
		tvThromDayOfWeek.setClickable(false);
		tvThromTime.setClickable(false);
		
		bt_mosaic_1.setClickable(false);
		bt_mosaic_2.setClickable(false);
		bt_mosaic_3.setClickable(false);
		
		// The stored time text goes through toMillis, so it must be in the "yyyy.MM.dd.HH.mm"
		// form. The resulting Calendar refills the year-month, day, weekday and time views, while
		// an empty string leaves today's default.
		if(millisClear.compareTo("")!=0){
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(toMillis(millisClear));
			tvClearYear.setText(getYear(cal));
			tvClearDayOfMonth.setText(getDay(cal));
			tvClearDayOfWeek.setText(getDayOfWeek(cal.get(Calendar.DAY_OF_WEEK)));
			tvClearTime.setText(getTime(cal));
		}
		
		if(millisLnt.compareTo("") != 0){
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(toMillis(millisLnt));
			tvLntYear.setText(getYear(cal));
			tvLntDayOfMonth.setText(getDay(cal));
			tvLntDayOfWeek.setText(getDayOfWeek(cal.get(Calendar.DAY_OF_WEEK)));
			tvLntTime.setText(getTime(cal));
		}
		
		if(millisFat.compareTo("") != 0){
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(toMillis(millisFat));
			tvFatYear.setText(getYear(cal));
			tvFatDayOfMonth.setText(getDay(cal));
			tvFatDayOfWeek.setText(getDayOfWeek(cal.get(Calendar.DAY_OF_WEEK)));
			tvFatTime.setText(getTime(cal));
		}
		{
			// Arrival is read unconditionally, because every record carries it.
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(toMillis(millisArrival));
			tvArrivalYear.setText(getYear(cal));
			tvArrivalDayOfMonth.setText(getDay(cal));
			tvArrivalDayOfWeek.setText(getDayOfWeek(cal.get(Calendar.DAY_OF_WEEK)));
			tvArrivalTime.setText(getTime(cal));
		}
		
		// Route index 0 shows the NR time; other routes hide the whole NR row, in line with how
		// onItemSelected treats route positions 1 and 2.
		if(NR_gone == 0)
		{
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(toMillis(millisNR));
			tvNRYear.setText(getYear(cal));
			tvNRDayOfMonth.setText(getDay(cal));
			tvNRDayOfWeek.setText(getDayOfWeek(cal.get(Calendar.DAY_OF_WEEK)));
			tvNRTime.setText(getTime(cal));
		}
		else
		{
			ll_AdmissionNRTimeDateTimeLinear.setVisibility(View.GONE);
		}
		
		// Column 28 'Y' means no treatment, so the treatment time row is hidden; otherwise it is
		// shown and filled from millisThrom.
		if(c.getString(28).charAt(0) == 'Y'){	
			ll_time.setVisibility(View.INVISIBLE);
		}
		else
		{	
			ll_time.setVisibility(View.VISIBLE);
		{
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(toMillis(millisThrom));
			tvThromYear.setText(getYear(cal));
			tvThromDayOfMonth.setText(getDay(cal));
			tvThromDayOfWeek.setText(getDayOfWeek(cal.get(Calendar.DAY_OF_WEEK)));
			tvThromTime.setText(getTime(cal));
		}
		}
		
		// A stored record cannot be saved again from this screen.
		AdmissionSaveButton.setVisibility(View.GONE);
		
		c.close();
		db.close();
		}
	}
	
	/**
	 * Formats a Calendar as "yyyy.MM" with a zero-padded month; a MONTH field of 2 becomes "03".
	 */
	public String getYear(Calendar cal){
		String strMon;
		int month = cal.get(Calendar.MONTH)+1;
		if(month < 10)
			strMon = "0"+month;
		else
			strMon = Integer.toString(month);
		
		return Integer.toString(cal.get(Calendar.YEAR))+"."+strMon;
	}
	
	/**
	 * Returns the day of month as two digits, so 7 becomes "07" and 21 stays "21".
	 */
	public String getDay(Calendar cal){
		String day;
		if(cal.get(Calendar.DAY_OF_MONTH) < 10)
			day = "0"+cal.get(Calendar.DAY_OF_MONTH);
		else
			day = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
		
		return day;
	}
	
	/**
	 * Returns "HH:mm" on a 24-hour clock, so 9:05 becomes "09:05" and 21:30 stays "21:30".
	 */
	public String getTime(Calendar cal){
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		
		String str_hour, str_min;
		if(hour < 10)
			str_hour = "0"+hour;
		else
			str_hour = Integer.toString(hour);
		if(min < 10)
			str_min = "0"+min;
		else
			str_min = Integer.toString(min);
		
		return str_hour + ":"+str_min;
	}
	

	/**
	 * Single dispatcher for every button and date/time view registered in onCreate. It hides the
	 * keyboard first, then updates a form flag and its checked background, opens a picker or child
	 * screen, or starts the save chain.
	 */
	@Override
	public void onClick(View v) {
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		switch(v.getId()){
		case R.id.AdmissionSideMenuButton:
	    {
			SlidingMenu sm = getSlidingMenu();
			sm.showMenu();
	    }
		break;
		// The gender buttons act as a two-way choice: the pressed one turns checked and the other
		// unchecked.
		case R.id.AdmissionManButton:
		{
			gender = 1;
			btnMan.setBackgroundResource(R.drawable.magic_check_o);
			btnWoman.setBackgroundResource(R.drawable.magic_check);
		}
		break;
		case R.id.AdmissionWomanButton:
		{
			gender = 2;
			btnMan.setBackgroundResource(R.drawable.magic_check);
			btnWoman.setBackgroundResource(R.drawable.magic_check_o);
		}
		break;
		// Shows one onset group and hides the other; clearFlag then decides which times are
		// posted.
		case R.id.ClearOnSetButton:{
			btnClear.setBackgroundResource(R.drawable.magic_check_o);
			btnUnClear.setBackgroundResource(R.drawable.magic_check);
			llClear.setVisibility(View.VISIBLE);
			llUnClear.setVisibility(View.GONE);
			clearFlag = true;
		}
		break;
		case R.id.UnclearOnSetButton:{
			btnClear.setBackgroundResource(R.drawable.magic_check);
			btnUnClear.setBackgroundResource(R.drawable.magic_check_o);
			llClear.setVisibility(View.GONE);
			llUnClear.setVisibility(View.VISIBLE);
			clearFlag = false;
		}
		break;
		case R.id.AdmissionClearYearMonthTextView :
		{
			// type must be set here because showDialog reuses the dialog it built for an id.
			// onCreateDialog, which also sets type, therefore runs only the first time each date
			// group opens.
			type = DATE_DIALOG_ID_CLEAR;
			showDialog(DATE_DIALOG_ID_CLEAR);
		}
		break;
		case R.id.AdmissionClearDayOfMonthTextView:
			{
			type = DATE_DIALOG_ID_CLEAR;
			showDialog(DATE_DIALOG_ID_CLEAR);
			}
		break;
		case R.id.AdmissionClearDayOfWeekTextView : {
			type = DATE_DIALOG_ID_CLEAR;
			showDialog(DATE_DIALOG_ID_CLEAR);
		}
		break;
		case R.id.AdmissionClearTimeTextView:
			{
				// TimeSetActivity receives the current millis text. Request codes 0 to 5 tell
				// onActivityResult which of the six time fields to update.
				Intent i = new Intent(this, TimeSetActivity.class);
				i.putExtra("millis", millisClear);
				startActivityForResult(i, 0);
			}
		break;
		case R.id.AdmissionUnClearLNTYearMonthTextView :
		case R.id.AdmissionUnClearLNTDayOfMonthTextView :
		case R.id.AdmissionUnClearLNTDayOfWeekTextView :
		{
			type = DATE_DIALOG_ID_UNCLEAR_LNT;
			showDialog(DATE_DIALOG_ID_UNCLEAR_LNT);
		}
		break;
		case R.id.AdmissionUnClearLNTTimeTextView:
			{
				Intent i = new Intent(this, TimeSetActivity.class);
				i.putExtra("millis", millisLnt);
				startActivityForResult(i, 1);
			}
		break;
		case R.id.AdmissionUnClearFATYearMonthTextView :
		case R.id.AdmissionUnClearFATDayOfMonthTextView : 
		case R.id.AdmissionUnClearFATDayOfWeekTextView :
		{
			 type = DATE_DIALOG_ID_UNCLEAR_FAT;
			 showDialog(DATE_DIALOG_ID_UNCLEAR_FAT);
		}
		break;
		case R.id.AdmissionUnClearFATTimeTextView:
			{
				Intent i = new Intent(this, TimeSetActivity.class);
				i.putExtra("millis", millisFat);
				startActivityForResult(i, 2);
			}
		break;
		case R.id.AdmissionArrivalYearMonthTextView :
		case R.id.AdmissionArrivalDayOfMonthTextView:
		case R.id.AdmissionArrivalDayOfWeekTextView:
		{
			type = DATE_DIALOG_ID_ARRIVAL;
			showDialog(DATE_DIALOG_ID_ARRIVAL);
		}
		break;
		case R.id.AdmissionArrivalTimeTextView:
			{
				Intent i = new Intent(this, TimeSetActivity.class);
				i.putExtra("millis", millisArrival);
				startActivityForResult(i, 3);
			}
		break;
		case R.id.AdmissionCalNHISSButton:
			{
				// Request 6 returns the NIHSS score and its item detail.
				Intent i = new Intent(this, NIHSSCalcListActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(i, 6);
			}
		break;
		case R.id.bt_tia:
		{
			// Request 7 returns the ABCD2 score and its detail string.
			Intent tia = new Intent(this, TIAListActivity.class);
			tia.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(tia, 7);	
		}
		break;
		case R.id.magicbutton2:
			{
				// With a MAGIC result and no bypass, the stored result is shown; otherwise the
				// MAGIC flow starts from the intro. Both return under request 8.
				if(magicclear==true&&magicsp==false)
				{
				  Intent i = new Intent(this, MagicResultActivity.class);
  				  i.putExtra("result", result);
  				  i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  				  startActivityForResult(i, 8);
				}
				else
				{
				 Intent i = new Intent(this,MagicIntroActivity.class);
				 i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 startActivityForResult(i, 8);
				}
			}
		break;
		case R.id.AdmissionRiskFactorStrokeButton:
			{
				// Each risk-factor button flips its flag between 'N' and 'Y' and shows the
				// matching background.
				if(cStroke == 'N'){
					cStroke = 'Y';
					v.setBackgroundResource(R.drawable.magic_check_o);
				}else{
					cStroke = 'N';
					v.setBackgroundResource(R.drawable.magic_check);
				}
			}
		break;
		case R.id.AdmissionRiskFactorHTButton:
			{
				if(cHT == 'N'){
					cHT = 'Y';
					v.setBackgroundResource(R.drawable.magic_check_o);
				}else{
					cHT = 'N';
					v.setBackgroundResource(R.drawable.magic_check);
				}
			}
		break;
		case R.id.AdmissionRiskFactorDMButton:
			{
				if(cDM == 'N'){
					cDM = 'Y';
					v.setBackgroundResource(R.drawable.magic_check_o);
				}else{
					cDM = 'N';
					v.setBackgroundResource(R.drawable.magic_check);
				}
			}
			break;
		case R.id.AdmissionRiskFactorHLButton:
			{
				if(cHL == 'N'){
					cHL = 'Y';
					v.setBackgroundResource(R.drawable.magic_check_o);
				}else{
					cHL = 'N';
					v.setBackgroundResource(R.drawable.magic_check);
				}
			}
			break;
		case R.id.AdmissionRiskFactorSmokButton:
			{
				if(cSmok == 'N'){
					cSmok = 'Y';
					v.setBackgroundResource(R.drawable.magic_check_o);
				}else{
					cSmok = 'N';
					v.setBackgroundResource(R.drawable.magic_check);
				}
			}
			break;
		case R.id.AdmissionRiskFactorAfButton:
			{
				if(cAf == 'N'){
					cAf = 'Y';
					v.setBackgroundResource(R.drawable.magic_check_o);
				}else{
					cAf = 'N';
					v.setBackgroundResource(R.drawable.magic_check);
				}
			}
			break;
		case R.id.AdmissionRiskFactorCHDButton:
			{
				if(cCHD == 'N'){
					cCHD = 'Y';
					v.setBackgroundResource(R.drawable.magic_check_o);
				}else{
					cCHD = 'N';
					v.setBackgroundResource(R.drawable.magic_check);
				}
			}
			break;
			
		case R.id.bt_mosaic_1:
		{
			// The first button stores "1", the second "0" and the third "2"; showMosaic maps these
			// values back to the same buttons.
			mosaic = "1";
			showMosaic(mosaic);
		}
		break;
		case R.id.bt_mosaic_2:
			{
				mosaic = "0";
				showMosaic(mosaic);
			}
		break;
	case R.id.bt_mosaic_3:
	{   mosaic = "2";
		showMosaic(mosaic);
	}
	break;
			
		case R.id.AdmissionNRTimeYearMonthTextView :
		case R.id.AdmissionNRTimeDayOfMonthTextView:
		case R.id.AdmissionNRTimeDayOfWeekTextView:
		{
			type = DATE_DIALOG_ID_NR;
			showDialog(DATE_DIALOG_ID_NR);
		}
		break;
		case R.id.AdmissionNRTimeTimeTextView:
			{
				Intent i = new Intent(this, TimeSetActivity.class);
				i.putExtra("millis", millisNR);
				startActivityForResult(i, 4);
			}
		break;
		case R.id.AdmissionThromInfoIVButton:
			{
				// The four thrombolysis buttons behave as one choice. The pressed one sets its
				// flag to 'Y', the others go to 'N' with unchecked backgrounds, and the treatment
				// time row is shown.
				cIV = 'Y';
				v.setBackgroundResource(R.drawable.magic_check_o);
				bt2.setBackgroundResource(R.drawable.magic_check);
				bt3.setBackgroundResource(R.drawable.magic_check);
				bt4.setBackgroundResource(R.drawable.magic_check);
				
				cIA	=  'N';
				cIVIA = 'N';	
				cNothing = 'N';
				ll_time.setVisibility(View.VISIBLE);
			}						
		break;
		case R.id.AdmissionThromInfoIAButton:
			{
				cIA = 'Y';
				v.setBackgroundResource(R.drawable.magic_check_o);
				bt1.setBackgroundResource(R.drawable.magic_check);
				bt3.setBackgroundResource(R.drawable.magic_check);
				bt4.setBackgroundResource(R.drawable.magic_check);
				
				cIV = 'N';
				cIVIA = 'N';
				cNothing = 'N';
				ll_time.setVisibility(View.VISIBLE);
			}
		break;
		case R.id.AdmissionThromInfoIVIAButton:
			{
				cIVIA = 'Y';
				v.setBackgroundResource(R.drawable.magic_check_o);
				bt1.setBackgroundResource(R.drawable.magic_check);
				bt2.setBackgroundResource(R.drawable.magic_check);
				bt4.setBackgroundResource(R.drawable.magic_check);
				
				cIV =  'N';
				cIA =  'N';
				cNothing = 'N';
				ll_time.setVisibility(View.VISIBLE);
			}
		break;
		case R.id.AdmissionThromInfoNothingButton:
			{
				cNothing = 'Y';
				v.setBackgroundResource(R.drawable.magic_check_o);
				bt1.setBackgroundResource(R.drawable.magic_check);
				bt2.setBackgroundResource(R.drawable.magic_check);
				bt3.setBackgroundResource(R.drawable.magic_check);
				
				cIV = 'N';
				cIA = 'N';
				cIVIA = 'N';
				// "None" hides the time row with INVISIBLE, which keeps its space;
				// SendAdmissionData then posts AcuteStime empty.
				ll_time.setVisibility(View.INVISIBLE);
			}
		break;
		case R.id.AdmissionThromTimeYearMonthTextView :
		case R.id.AdmissionThromTimeDayOfMonthTextView :
		case R.id.AdmissionThromTimeDayOfWeekTextView :
		{
			type = DATE_DIALOG_ID_THROM;
			showDialog(DATE_DIALOG_ID_THROM);
		}
		break;
		case R.id.AdmissionThromTimeTimeTextView:
			{
				Intent i = new Intent(this, TimeSetActivity.class);
				i.putExtra("millis", millisThrom);
				startActivityForResult(i, 5);
			}
		break;
		case R.id.AdmissionThromAnotherHospitalButton:
			{
				// The treatment-detail buttons toggle independently, each flag being posted as its
				// own field.
				if(cAnother == 'N'){
					cAnother = 'Y';
					v.setBackgroundResource(R.drawable.magic_check_o);
				}else{
					cAnother = 'N';
					v.setBackgroundResource(R.drawable.magic_check);
				}
			}
		break;
		case R.id.AdmissionThromRTPAButton:
			{
				if(cRTPA == 'N'){
					cRTPA = 'Y';
					v.setBackgroundResource(R.drawable.magic_check_o);
				}else{
					cRTPA = 'N';
					v.setBackgroundResource(R.drawable.magic_check);
				}
			}
		break;
		case R.id.AdmissionThromUrokinaseButton:
			{
				if(cUroki == 'N'){
					cUroki = 'Y';
					v.setBackgroundResource(R.drawable.magic_check_o);
				}else{
					cUroki = 'N';
					v.setBackgroundResource(R.drawable.magic_check);
				}
			}
		break;
		case R.id.AdmissionThromAbciximabButton:
			{
				if(cAbcix == 'N'){
					cAbcix = 'Y';
					v.setBackgroundResource(R.drawable.magic_check_o);
				}else{
					cAbcix = 'N';
					v.setBackgroundResource(R.drawable.magic_check);
				}
			}
		break;
		case R.id.AdmissionSaveButton:
			
			{
			if(startFlag == false)
			{
				finish();
			}
			
			// gonna check everything before saving to server.
			if(etPatientName.getText().length() == 0){
				Toast.makeText(this, "환자명을 입력해주세요.", Toast.LENGTH_SHORT).show();
				break;
			}else if(etAge.getText().length() == 0){
				Toast.makeText(this, "나이를 입력해주세요.", Toast.LENGTH_SHORT).show();
				break;
			}else if(etNihss.getText().length() == 0){
				Toast.makeText(this, "NIHSS 점수를 입력해주세요.", Toast.LENGTH_SHORT).show();
				break;
			}
			
			else if(strSubtype.compareTo("TIA") == 0 && et_tia.getText().length() == 0){
				Toast.makeText(this, "ABCD2 점수를 입력해주세요.", Toast.LENGTH_SHORT).show();
				break;
			}	
			else if(strMrs.length() == 0){
				Toast.makeText(this, "Previous mRS를 입력해주세요.", Toast.LENGTH_SHORT).show();
				break;
			}
			else if(etHeight.getText().length() == 0){
				Toast.makeText(this, "키를 입력해주세요.", Toast.LENGTH_SHORT).show();
				break;
			}else if(etWeight.getText().length() == 0){
				Toast.makeText(this, "몸무게를 입력해주세요.", Toast.LENGTH_SHORT).show();
				break;
			}else if(gender == 0){
				Toast.makeText(this, "성별을 선택해주세요.", Toast.LENGTH_SHORT).show();
				break;
			}
			else if(strSubtype.compareTo("Ischemic Stroke") == 0 && magicsp !=true&& magicclear !=true)
			{
				Toast.makeText(this, "MAGIC을 입력해주세요.", Toast.LENGTH_SHORT).show();
				break;
			}
			
			else if(strSubtype.compareTo("TIA") == 0 && et_tia.equals(""))
			{
				Toast.makeText(this, "ABCD2 계산기를 입력해 주세요.", Toast.LENGTH_SHORT).show();
				break;
			}
		
			else if(mosaic.equals("4"))
			{
				Toast.makeText(this, "MOSAIC 동의를 선택해주세요.", Toast.LENGTH_SHORT).show();
				break;
			}
			
			// Set before the upload starts, so any later finish keeps the local MAGIC record.
			saveFlag = true;
			dialog = new ProgressDialog(this);
			dialog.setMessage("Send...");
			dialog.setCancelable(false);
			dialog.show();
			
			// A MAGIC result without bypass goes through SendMagicData first, and its success
			// message starts SendAdmissionData; otherwise the admission is sent directly.
			if(magicclear&&!magicsp)
			{
				new Thread(new SendMagicData()).start();
			}
			
			else
			{
				new Thread(new SendAdmissionData()).start();
			}
		}
			break;
			
		case R.id.AdmissionListButton :
        {
          // Opens the list screen without finishing this one, so the finish cleanup does not run
          // here.
          Intent intent = new Intent(AdmissionDetailActivity.this, MagicListActivity.class);
          startActivity(intent);
          break;
        }
		}
	}
	
	/**
	 * Checks the button that matches the value ("1" first, "0" second, "2" third) and unchecks the
	 * others; any other value leaves the backgrounds as they are.
	 */
	private void showMosaic(String choice) {
		Log.e("xxxxxxxxxxxxmosaic2",""+choice);
		
		if (choice.equals("1")) 
		{
		bt_mosaic_1.setBackgroundResource(R.drawable.magic_check_o);
		bt_mosaic_2.setBackgroundResource(R.drawable.magic_check);
		bt_mosaic_3.setBackgroundResource(R.drawable.magic_check);
		} 
		
		else if (choice.equals("0")) 
		{
		bt_mosaic_1.setBackgroundResource(R.drawable.magic_check);
		bt_mosaic_2.setBackgroundResource(R.drawable.magic_check_o);
		bt_mosaic_3.setBackgroundResource(R.drawable.magic_check);
		}
	
		else if (choice.equals("2")) 
		{
		bt_mosaic_1.setBackgroundResource(R.drawable.magic_check);
		bt_mosaic_2.setBackgroundResource(R.drawable.magic_check);
		bt_mosaic_3.setBackgroundResource(R.drawable.magic_check_o);
		}
	}
	
	/**
	 * Maps Calendar.DAY_OF_WEEK (1 = Sunday to 7 = Saturday) to a Korean weekday name; values
	 * outside 1 to 7 give an empty string.
	 */
	public String getDayOfWeek(int day){
		String strDayOfWeek = "";
		switch(day) {
		case 1:
			strDayOfWeek = "일요일";
			break;
		case 2:
			strDayOfWeek = "월요일";
			break;
		case 3:
			strDayOfWeek = "화요일";
			break;
		case 4:
			strDayOfWeek = "수요일";
			break;
		case 5:
			strDayOfWeek = "목요일";
			break;
		case 6:
			strDayOfWeek = "금요일";
			break;
		case 7:
			strDayOfWeek = "토요일";
			break;
		}
		return strDayOfWeek;

	}

	/**
	 * Runs for each of the five spinners, including selections made in code. It copies the chosen
	 * item into the string field that the send thread reads, and for subtype and route it also
	 * changes which sections are visible.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		switch(parent.getId()){
		case R.id.AdmissionMRSSpinner:
		{
			strMrs = adSpinMrs.getItem(position).toString();
		}
		break;
		case R.id.AdmissionSubtypeSpinner:
		{
			strSubtype = adSpinSub.getItem(position).toString();
			
			// Position 2 shows the MAGIC section and hides TIA; position 1 shows TIA and hides
			// MAGIC. Any other position hides both and clears magicclear and magicsp, so an
			// earlier MAGIC result no longer counts for saving.
			if(position == 2)
			{
				// the first selection made while loading a saved record is skipped
				if(startFlag == false)
				{
					startFlag = true;
				}
				else
				{
					ll_magic.setVisibility(View.VISIBLE);
					ll_tia.setVisibility(View.GONE);
				}	
			}
			else if(position ==1)
			{
				ll_tia.setVisibility(View.VISIBLE);
				ll_magic.setVisibility(View.GONE);
			}
			else
			{
				ll_magic.setVisibility(View.GONE);
				ll_tia.setVisibility(View.GONE);
				magicclear = false;
				magicsp = false;
			}
		}
		break;
		case R.id.AdmissionHospitalRouteSpinner:
		{
			strRoute = adSpinRoute.getItem(position).toString();
			// Positions 1 and 2 hide the doctor spinners and the NR time and disable the NR views;
			// HospitalRoute then makes the send thread post empty doctor and NR fields.
			if(position == 1 || position == 2){
				spResident.setVisibility(View.INVISIBLE);
				spSpecialist.setVisibility(View.INVISIBLE);
				ll_AdmissionNRTimeDateTimeLinear.setVisibility(View.INVISIBLE);
				tvNRYear.setEnabled(false);
				tvNRDayOfMonth.setEnabled(false);
				tvNRDayOfWeek.setEnabled(false);
				tvNRTime.setEnabled(false);
				HospitalRoute = false;
			}else{
				spResident.setVisibility(View.VISIBLE);
				spSpecialist.setVisibility(View.VISIBLE);
				ll_AdmissionNRTimeDateTimeLinear.setVisibility(View.VISIBLE);
				tvNRYear.setEnabled(true);
				tvNRDayOfMonth.setEnabled(true);
				tvNRDayOfWeek.setEnabled(true);
				tvNRTime.setEnabled(true);
				HospitalRoute = true;
			}
		}
		break;
		case R.id.AdmissionResidentSpinner:
		{
			// The position indexes docRegi directly, so strResident ends up as the doctor ID, not
			// the name shown.
			strResident = docRegi.get(position).getID();
		}
		break;
		case R.id.AdmissionSpecialistSpinner:
		{
			// Same mapping for the specialist: strSpecialist becomes the ID at that position in
			// docSpecial.
			strSpecialist = docSpecial.get(position).getID();
		}
		break;
		}
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
	
	/**
	 * Rewrites the year-month, day and weekday views of the group chosen by type, using mYear,
	 * mMonth and mDay. The millis strings are left alone, because the send threads take the date
	 * from these views and only hour and minute from the millis text.
	 */
	private void updateDate(int type){
        Calendar c = Calendar.getInstance();
        c.set(mYear, mMonth, mDay);
        String mon, day;
        
        // mMonth is zero-based, so mMonth < 9 means a one-digit month: 8 becomes "09" and 9
        // becomes "10".
        if(mMonth < 9)
        	mon = "0"+(mMonth+1);
        else
        	mon = Integer.toString(mMonth + 1);
        
        if(mDay < 10)
        	day = "0"+mDay;
        else
        	day = Integer.toString(mDay);

        // Example: mMonth 2 and mDay 7 give "YYYY.03" and "07", and the weekday comes from the
        // Calendar set to that date.
        String strYearMonth = Integer.toString(mYear)+"."+mon;
        String strDayOfWeek = getDayOfWeek(c.get(Calendar.DAY_OF_WEEK));
        
        switch(type)
        {
        case DATE_DIALOG_ID_CLEAR:
        	tvClearYear.setText(strYearMonth);
        	tvClearDayOfMonth.setText(day);
        	tvClearDayOfWeek.setText(strDayOfWeek);
        	break;
        case DATE_DIALOG_ID_UNCLEAR_LNT:
        	tvLntYear.setText(strYearMonth);
        	tvLntDayOfMonth.setText(day);
        	tvLntDayOfWeek.setText(strDayOfWeek);
        	break;
        case DATE_DIALOG_ID_UNCLEAR_FAT:
        	tvFatYear.setText(strYearMonth);
        	tvFatDayOfMonth.setText(day);
        	tvFatDayOfWeek.setText(strDayOfWeek);
        	break;
        case DATE_DIALOG_ID_ARRIVAL:
        	tvArrivalYear.setText(strYearMonth);
        	tvArrivalDayOfMonth.setText(day);
        	tvArrivalDayOfWeek.setText(strDayOfWeek);
        	break;
        case DATE_DIALOG_ID_NR:
        	tvNRYear.setText(strYearMonth);
        	tvNRDayOfMonth.setText(day);
        	tvNRDayOfWeek.setText(strDayOfWeek);
        	break;
        case DATE_DIALOG_ID_THROM:
        	tvThromYear.setText(strYearMonth);
        	tvThromDayOfMonth.setText(day);
        	tvThromDayOfWeek.setText(strDayOfWeek);
        	break;
        }
    }
	
	/** datepicker callback shared by all date fields, target chosen by type */
	private DatePickerDialog.OnDateSetListener mDateSetListener =
			new DatePickerDialog.OnDateSetListener() {
				// monthOfYear arrives zero-based and is kept that way in mMonth, as updateDate
				// expects.
				public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
					mYear = year;
					mMonth = monthOfYear;
					mDay = dayOfMonth;
					updateDate(type);
				}
			};

	/**
	 * Builds a DatePickerDialog for any of the six date ids, opening on today's date and sharing
	 * mDateSetListener; an unknown id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		final Dialog dialog;
		switch(id) {
		case DATE_DIALOG_ID_CLEAR:
		{
			type = DATE_DIALOG_ID_CLEAR;
			Calendar c = Calendar.getInstance();
			dialog = new DatePickerDialog(this, mDateSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		}
		break;
		case DATE_DIALOG_ID_UNCLEAR_LNT:
		{
			type = DATE_DIALOG_ID_UNCLEAR_LNT;
			Calendar c = Calendar.getInstance();
			dialog = new DatePickerDialog(this, mDateSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		}
		break;
		case DATE_DIALOG_ID_UNCLEAR_FAT:
		{
			type = DATE_DIALOG_ID_UNCLEAR_FAT;
			Calendar c = Calendar.getInstance();
			dialog = new DatePickerDialog(this, mDateSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		}
		break;
		case DATE_DIALOG_ID_ARRIVAL:
		{
			type = DATE_DIALOG_ID_ARRIVAL;
			Calendar c = Calendar.getInstance();
			dialog = new DatePickerDialog(this, mDateSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		}
		break;
		case DATE_DIALOG_ID_NR:
		{
			type = DATE_DIALOG_ID_NR;
			Calendar c = Calendar.getInstance();
			dialog = new DatePickerDialog(this, mDateSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		}
		break;
		case DATE_DIALOG_ID_THROM:
		{
			type = DATE_DIALOG_ID_THROM;
			Calendar c = Calendar.getInstance();
			dialog = new DatePickerDialog(this, mDateSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		}
		break;
		default:
			dialog = null;
			break;
		}
		return dialog;
		
	}
	
	/**
	 * Deletes the local MAGICData row whose data_id equals magicResultId; with the default -1,
	 * this targets rows stored under "-1".
	 */
	public void deleteResult(){
		SQLiteDatabase db = new SmartQIDBHelper(this, "SmartQI_2.sqlite", null, 1).getWritableDatabase();
		String sql = "delete from MAGICData where data_id='"+magicResultId+"'";
		db.execSQL(sql);
	}
	
	/**
	 * Routes child-screen results by request code: 0 to 5 update one time field, 6 and 7 fill
	 * calculator results, and 8 handles the MAGIC flow.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// backing out of a popup gives no result intent
		if(data == null) return;
		
		// Request codes 0 to 5 follow one pattern. Each keeps the date of the current millis,
		// replaces hour and minute with the returned extras (falling back to the current ones),
		// stores new millis text and shows "HH:mm". For example, extras 7 and 5 display "07:05".
		if(requestCode == 0){
			Calendar c = Calendar.getInstance();
			// Long.parseLong needs epoch-millisecond text here; this holds because the time views
			// are clickable only in new mode.
			c.setTimeInMillis(Long.parseLong(millisClear));
			String hour = Integer.toString(data.getIntExtra("hour", c.get(Calendar.HOUR_OF_DAY)));
			String min = Integer.toString(data.getIntExtra("min", c.get(Calendar.MINUTE)));
			
			// Only hour and minute change; the seconds and milliseconds of the earlier value stay.
			c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), Integer.parseInt(hour), Integer.parseInt(min));
			
			mHour = Integer.parseInt(hour);
			mMin = Integer.parseInt(min);
			
			millisClear = Long.toString(c.getTimeInMillis());
			
			// Single-digit values get a leading zero for display only, since millis already holds
			// the numbers.
			if(hour.length() == 1)
				hour = "0"+hour;
			if(min.length() == 1)
				min = "0"+min;
			tvClearTime.setText(hour+":"+min);
		}
		
		else if(requestCode == 1){
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(Long.parseLong(millisLnt));
			String hour = Integer.toString(data.getIntExtra("hour", c.get(Calendar.HOUR_OF_DAY)));
			String min = Integer.toString(data.getIntExtra("min", c.get(Calendar.MINUTE)));
			
			c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), Integer.parseInt(hour), Integer.parseInt(min));
			
			mHour = Integer.parseInt(hour);
			mMin = Integer.parseInt(min);
			
			millisLnt = Long.toString(c.getTimeInMillis());
			
			if(hour.length() == 1)
				hour = "0"+hour;
			if(min.length() == 1)
				min = "0"+min;
			tvLntTime.setText(hour+":"+min);
		}
		
		else if(requestCode == 2){
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(Long.parseLong(millisFat));
			String hour = Integer.toString(data.getIntExtra("hour", c.get(Calendar.HOUR_OF_DAY)));
			String min = Integer.toString(data.getIntExtra("min", c.get(Calendar.MINUTE)));
			
			c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), Integer.parseInt(hour), Integer.parseInt(min));
			
			mHour = Integer.parseInt(hour);
			mMin = Integer.parseInt(min);
			
			millisFat = Long.toString(c.getTimeInMillis());
			
			if(hour.length() == 1)
				hour = "0"+hour;
			if(min.length() == 1)
				min = "0"+min;
			tvFatTime.setText(hour+":"+min);
		}
		else if(requestCode == 3){
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(Long.parseLong(millisArrival));
			String hour = Integer.toString(data.getIntExtra("hour", c.get(Calendar.HOUR_OF_DAY)));
			String min = Integer.toString(data.getIntExtra("min", c.get(Calendar.MINUTE)));
			
			c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), Integer.parseInt(hour), Integer.parseInt(min));
			
			mHour = Integer.parseInt(hour);
			mMin = Integer.parseInt(min);
			
			millisArrival = Long.toString(c.getTimeInMillis());
			
			if(hour.length() == 1)
				hour = "0"+hour;
			if(min.length() == 1)
				min = "0"+min;
			
			tvArrivalTime.setText(hour+":"+min);
		}
		
		else if(requestCode == 4){
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(Long.parseLong(millisNR));
			String hour = Integer.toString(data.getIntExtra("hour", c.get(Calendar.HOUR_OF_DAY)));
			String min = Integer.toString(data.getIntExtra("min", c.get(Calendar.MINUTE)));
			
			c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), Integer.parseInt(hour), Integer.parseInt(min));
			
			mHour = Integer.parseInt(hour);
			mMin = Integer.parseInt(min);
			
			millisNR = Long.toString(c.getTimeInMillis());
			
			if(hour.length() == 1)
				hour = "0"+hour;
			if(min.length() == 1)
				min = "0"+min;
			tvNRTime.setText(hour+":"+min);
		}
		
		else if(requestCode == 5){
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(Long.parseLong(millisThrom));
			String hour = Integer.toString(data.getIntExtra("hour", c.get(Calendar.HOUR_OF_DAY)));
			String min = Integer.toString(data.getIntExtra("min", c.get(Calendar.MINUTE)));
			
			c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), Integer.parseInt(hour), Integer.parseInt(min));
			
			mHour = Integer.parseInt(hour);
			mMin = Integer.parseInt(min);
			
			millisThrom = Long.toString(c.getTimeInMillis());
			
			if(hour.length() == 1)
				hour = "0"+hour;
			if(min.length() == 1)
				min = "0"+min;
			tvThromTime.setText(hour+":"+min);
		}
		else if(requestCode == 6){
			// Fills the NIHSS field and keeps the item detail for nihss_arr.
			etNihss.setText(data.getStringExtra("score"));
			nihss_arr=data.getStringExtra("nihss_arr");
		}
		else if(requestCode == 7){
			// Fills the ABCD2 field and keeps the detail string for abcd2_arr.
			et_tia.setText(data.getStringExtra("tia_score"));
			sp_total_string=data.getStringExtra("sp_total_string");
			Log.e("xxxxxxsp_total_string",""+sp_total_string);
		}
		else if(requestCode == 8)
		{
			// resultCode 1 marks a finished MAGIC. A non-empty appData bypass text goes onto
			// bt_spmagic and sets magicsp; otherwise the first entry of appData.mMagicProcess
			// becomes magicResultData for upload. In both cases the MAGIC button is relabelled as
			// a result.
			if(resultCode == 1)
			{       
				magicFlag = true;
				magicclear = true;
				
				strMagic = appData.getStr_Magic();
				Log.e("strMagic",strMagic);
				 
				if(strMagic.equals("") ==false)
				{
				 bt_spmagic.setVisibility(View.VISIBLE);
				 magicsp = true;
				 bt_spmagic.setText(strMagic);
				}
				
				else
				{
					bt_spmagic.setVisibility(View.INVISIBLE);
					magicResultData = appData.mMagicProcess.get(0);
					magicsp = false;
				}
				
				btnMagic2.setText("MAGIC 결과");
			}
			
			else if(resultCode == 2)
			{
				Intent i = new Intent(AdmissionDetailActivity.this, MagicIntroActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(i, 8);
				
				Log.e("xxxxxxxxxxxxxresultCode44444","444");
				
				magicFlag = false;
				magicclear = false;
				magicsp = false;
				bt_spmagic.setText("");
				
				bt_spmagic.setVisibility(View.INVISIBLE);
				
				magicResultId = -1;
				
				btnMagic2.setText("MAGIC 입력");
			}
		}
		
	}
	/**
	 * Passed to MagicResultActivity as the "result" extra; initData sets it to 1 when a stored
	 * result exists. The local of the same name in saveMagic does not touch it.
	 */
	private int result = 0;
	/**
	 * Inserts the MAGIC steps of appData.mMagicProcess.get(0) into the local MAGICData table under
	 * magicResultId. Step values use '?' placeholders, while the padding uses literal empty
	 * strings. Handler case 1 calls it after the server has assigned the id.
	 */
	public int saveMagic(){
		int result = -1;
		SQLiteDatabase db = new SmartQIDBHelper(this, "SmartQI_2.sqlite", null, 1).getWritableDatabase();
		String sql = "insert into MAGICData ('data_id', ";
		String dataSql = "values (?, ";
		ArrayList<Object> args = new ArrayList<Object>();
		// The args line up with the placeholders: the id first, then three values per real step,
		// then the result text. For example, 3 steps give 1 + 9 + 1 = 11 arguments and 5 padded
		// steps.
		args.add(String.valueOf(magicResultId));
		
		MagicProcessData data = appData.mMagicProcess.get(0);
		
		int i;
		// Column names are built from the step index, so step 1 fills '1_step', '1_select' and
		// '1_answer'.
		for(i = 0;i<data.step.size(); i++){
			sql = sql + "'"+(i+1)+"_step', ";
			dataSql = dataSql + "?, ";
			args.add(String.valueOf(data.step.get(i).getStep()));
			sql = sql + "'"+(i+1)+"_select', ";
			dataSql = dataSql + "?, ";
			args.add(String.valueOf(data.step.get(i).getSelect()));
			sql = sql + "'"+(i+1)+"_answer', ";
			dataSql = dataSql + "?, ";
			args.add(String.valueOf(data.step.get(i).getAnsSelect()));
		}
		
		// remaining columns up to 8 steps are filled with empty values
		for(int j=i; j<8; j++){
			sql = sql + "'"+(j+1)+"_step', ";
			dataSql = dataSql + "'', ";
			sql = sql + "'"+(j+1)+"_select', ";
			dataSql = dataSql + "'', ";
			sql = sql + "'"+(j+1)+"_answer', ";
			dataSql = dataSql + "'', ";
		}
		
		// The result column closes both lists; sql then joins the column list and the values list
		// into one INSERT.
		sql = sql + "'result') ";
		dataSql = dataSql + "?)";
		args.add(data.result.getResultContent());
		sql = sql + dataSql;
		
		db.execSQL(sql, args.toArray());
		db.close();
		// Returns the local value -1; the handler ignores the return value.
		return result;
	}

	/**
	 * True from Save onward; finish reads it.
	 */
	private boolean saveFlag;
	/**
	 * For a new record (sid -1) that is closed without saving, the MAGIC row stored under
	 * magicResultId is deleted before the activity ends.
	 */
	@Override
	public void finish() {
		// a report opened from the list (sid given) keeps its stored MAGIC record
		if(!saveFlag && sid == -1)
		{
			deleteResult();
		}
		super.finish();
	}
	
	/**
	 * Hides the keyboard for any touch and returns false, so the view still handles the event.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		return false;
	}
	
	/**
	 * Posts the login ID, eight step/select/answer triples and the result text of magicResultData
	 * as a UTF-8 form, stores the reply in strRes and posts message 1. Any exception posts message
	 * 5 with its text. It runs on a worker thread and reports only through handle.
	 */
	class SendMagicData extends Thread{
		public void run(){
			try
			{
				String url = "https://qi-registry.example/smartQI/MAGICData_post.asp";
				
				HttpClient http = new DefaultHttpClient();
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				
				nameValuePairs.add( new BasicNameValuePair("Reg_id", appData.mLoginData.getID()));
				
				int i;
				// Always posts eight triples; steps beyond the size of magicResultData.step are
				// sent empty, so 3 steps leave step4 to step8 as "".
				for(i=0; i<8; i++)
				{
					String step = Integer.toString(i+1);
					if(magicResultData.step.size() > i) {
						nameValuePairs.add(new BasicNameValuePair("step"+step, magicResultData.step.get(i).getStep()));
						nameValuePairs.add(new BasicNameValuePair("select"+step, magicResultData.step.get(i).getSelect()));
						nameValuePairs.add(new BasicNameValuePair("answer"+step, magicResultData.step.get(i).getAnsSelect()));
					} else {
						nameValuePairs.add(new BasicNameValuePair("step"+step, ""));
						nameValuePairs.add(new BasicNameValuePair("select"+step, ""));
						nameValuePairs.add(new BasicNameValuePair("answer"+step, ""));	
					}
				}
			
				nameValuePairs.add(new BasicNameValuePair("result", magicResultData.result.getResultContent()));
				
				HttpParams param = http.getParams();
				// Both the connection wait and the read wait are limited to 5000 ms; a timeout
				// throws and ends in the catch with message 5.
				HttpConnectionParams.setConnectionTimeout(param, 5000);
				HttpConnectionParams.setSoTimeout(param, 5000);
				
				HttpPost httpPost = new HttpPost( url );

				UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");

				httpPost.setEntity(entityRequest);
				HttpResponse responsePost = http.execute(httpPost);
				HttpEntity resEntity = responsePost.getEntity();

				if (resEntity != null) {
					// The whole body is decoded as UTF-8; strRes is shared with the handler, which
					// reads it after the message arrives.
					strRes = new String(EntityUtils.toByteArray(resEntity), "UTF-8");
				}
				
				handle.sendEmptyMessage(1);
			}
			catch(Exception e){
				e.printStackTrace();
				strErrorMsg = e.toString();
				handle.sendEmptyMessage(5);
			}
				
		}
	}

	/**
	 * Gathers every form value into one UTF-8 form post, stores the reply in strRes and posts
	 * message 0, or message 5 with the exception text on any failure.
	 */
	class SendAdmissionData extends Thread{
		public void run(){
			try
			{
				String url = "https://qi-registry.example/smartQI/admission_post.asp";
				
				HttpClient http = new DefaultHttpClient();
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				
				// bt_spmagic holds the bypass text only while magicsp is set, so otherwise an
				// empty magic_bypass is posted.
				if(magicsp){
				nameValuePairs.add(new BasicNameValuePair("magic_bypass", bt_spmagic.getText().toString()));
				}
				else{
					nameValuePairs.add(new BasicNameValuePair("magic_bypass", ""));
				}
				
				// -1 for a new record; the stored server id for one loaded by initData.
				nameValuePairs.add(new BasicNameValuePair("osid", Integer.toString(osid)));
				nameValuePairs.add(new BasicNameValuePair("admission_gubun", "A"));
				nameValuePairs.add(new BasicNameValuePair("name_kr", etPatientName.getText().toString()));
				if(gender == 1){
					nameValuePairs.add(new BasicNameValuePair("gender", "M"));
				}else{
					nameValuePairs.add(new BasicNameValuePair("gender", "W"));
				}
				nameValuePairs.add(new BasicNameValuePair("age"	, etAge.getText().toString()));
				if(clearFlag){
					nameValuePairs.add(new BasicNameValuePair("onset_chk", "C"));
					// Each time is sent as year-month view + "." + day view + "." + toHourMinute,
					// giving "YYYY.MM.DD.HH.mm". The date part follows the date pickers, and the
					// hour and minute follow the millis text.
					String t_Clear = tvClearYear.getText().toString()+"."+tvClearDayOfMonth.getText().toString()+"."+toHourMinute(millisClear);
					nameValuePairs.add(new BasicNameValuePair("onset_c", t_Clear));
				}
				else{
					nameValuePairs.add(new BasicNameValuePair("onset_chk", "U"));
					String t_Lnt = tvLntYear.getText().toString()+"."+tvLntDayOfMonth.getText().toString()+"."+toHourMinute(millisLnt);
					nameValuePairs.add(new BasicNameValuePair("lastNtime", t_Lnt));
					String t_Fat = tvFatYear.getText().toString()+"."+tvFatDayOfMonth.getText().toString()+"."+toHourMinute(millisFat);
					nameValuePairs.add(new BasicNameValuePair("firstAtime", t_Fat));
				}
				
				String t_Arrival = tvArrivalYear.getText().toString()+"."+tvArrivalDayOfMonth.getText().toString()+"."+toHourMinute(millisArrival);
				nameValuePairs.add(new BasicNameValuePair("arrival", t_Arrival));
				nameValuePairs.add(new BasicNameValuePair("nihss", etNihss.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("nihss_arr", nihss_arr));
				
				nameValuePairs.add(new BasicNameValuePair("abcd2", et_tia.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("abcd2_arr", sp_total_string));
				
				nameValuePairs.add(new BasicNameValuePair("mosaic", mosaic));
				
				nameValuePairs.add(new BasicNameValuePair("mrs", strMrs));
				
				// The subtype text maps to one letter: I, H, or T for any other entry.
				if(strSubtype.compareTo("Ischemic Stroke") == 0){
					nameValuePairs.add(new BasicNameValuePair("sub_stroke","I"));
				}
				else if(strSubtype.compareTo("Hemorrhagic Stroke") == 0){
					nameValuePairs.add(new BasicNameValuePair("sub_stroke","H"));
				}
				else{
					nameValuePairs.add(new BasicNameValuePair("sub_stroke", "T"));
				}
				nameValuePairs.add(new BasicNameValuePair("magic_result_id", Integer.toString(magicResultId)));
				nameValuePairs.add(new BasicNameValuePair("heightv", etHeight.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("weightv", etWeight.getText().toString()));
				
				nameValuePairs.add(new BasicNameValuePair("Pr", String.valueOf(cStroke)));
				nameValuePairs.add(new BasicNameValuePair("HT", String.valueOf(cHT)));
				nameValuePairs.add(new BasicNameValuePair("DM", String.valueOf(cDM)));
				nameValuePairs.add(new BasicNameValuePair("Hy", String.valueOf(cHL)));
				nameValuePairs.add(new BasicNameValuePair("sm", String.valueOf(cSmok)));
				nameValuePairs.add(new BasicNameValuePair("Af", String.valueOf(cAf)));
				nameValuePairs.add(new BasicNameValuePair("Chd", String.valueOf(cCHD)));
				
				// The route text maps to "1" or "2", or "3" for any other entry.
				if(strRoute.compareTo("OPD") == 0){
					nameValuePairs.add(new BasicNameValuePair("incourse", "1"));
				}else if(strRoute.compareTo("ER") == 0){
					nameValuePairs.add(new BasicNameValuePair("incourse", "2"));
				}else{
					nameValuePairs.add(new BasicNameValuePair("incourse", "3"));
				}
				nameValuePairs.add(new BasicNameValuePair("transper_in", String.valueOf(cAnother)));
				// When HospitalRoute is set, the doctor IDs from the selection callbacks and the
				// NR time are posted; otherwise all three go empty.
				if(HospitalRoute){
					nameValuePairs.add(new BasicNameValuePair("er_ones_doctor", strResident));
					nameValuePairs.add(new BasicNameValuePair("er_ones_staff", strSpecialist));
					String t_NR = tvNRYear.getText().toString()+"."+tvNRDayOfMonth.getText().toString()+"."+toHourMinute(millisNR);
					nameValuePairs.add(new BasicNameValuePair("NR_expertise_time", t_NR));
				}else{
					nameValuePairs.add(new BasicNameValuePair("er_ones_doctor", ""));
					nameValuePairs.add(new BasicNameValuePair("er_ones_staff", ""));
					nameValuePairs.add(new BasicNameValuePair("NR_expertise_time",""));
				}
				nameValuePairs.add(new BasicNameValuePair("AcuteThrom_IA", String.valueOf(cIA)));
				nameValuePairs.add(new BasicNameValuePair("AcuteThrom_IV", String.valueOf(cIV)));
				// The IV+IA flag is posted under AcuteThrom_UK, and the urokinase toggle under
				// AcuteThrom_UK2 below.
				nameValuePairs.add(new BasicNameValuePair("AcuteThrom_UK", String.valueOf(cIVIA)));
				nameValuePairs.add(new BasicNameValuePair("AcuteThrom_done", String.valueOf(cNothing)));
				// With no treatment chosen, the treatment time goes empty and millisThrom is not
				// read.
				if(cNothing == 'Y')
				{
					Log.e("XxxxxxxxxxxxOK", "OK");
					nameValuePairs.add(new BasicNameValuePair("AcuteStime", ""));
				}
				else
				{
					Log.e("XxxxxxxxxxxxOK", "NO");
					String t_Throm = tvThromYear.getText().toString()+"."+tvThromDayOfMonth.getText().toString()+"."+toHourMinute(millisThrom);
					nameValuePairs.add(new BasicNameValuePair("AcuteStime", t_Throm));
				}
				 
				nameValuePairs.add(new BasicNameValuePair("AcuteThrom_rTPA", String.valueOf(cRTPA)));
				nameValuePairs.add(new BasicNameValuePair("AcuteThrom_UK2", String.valueOf(cUroki)));
				nameValuePairs.add(new BasicNameValuePair("AcuteThrom_ABC", String.valueOf(cAbcix)));
				
				nameValuePairs.add(new BasicNameValuePair("memo", etMemo.getText().toString()));
				
				// reg_id and org come from the login data that onCreate checked.
				nameValuePairs.add(new BasicNameValuePair("reg_id", appData.mLoginData.getID()));
				nameValuePairs.add(new BasicNameValuePair("org", Integer.toString(appData.mLoginData.getHospitalCode())));
				
				HttpParams param = http.getParams();
				HttpConnectionParams.setConnectionTimeout(param, 5000);
				HttpConnectionParams.setSoTimeout(param, 5000);
				HttpPost httpPost = new HttpPost( url );
				UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
				httpPost.setEntity(entityRequest);
				HttpResponse responsePost = http.execute(httpPost);
				HttpEntity resEntity = responsePost.getEntity();
				if (resEntity != null) {
					strRes = new String(EntityUtils.toByteArray(resEntity), "UTF-8");
					Log.e("xxxxxxxstrRes",""+strRes);
				}
				
				// Parsing the reply is left to the handler on the main thread.
				handle.sendEmptyMessage(0);
			}
			catch(Exception e){
				e.printStackTrace();
				strErrorMsg = e.toString();
				handle.sendEmptyMessage(5);
			}
				
		}
	}
	
	/**
	 * Sends a GET push naming the new patient to the doctor of the other position, then closes the
	 * dialog, opens the list screen with FLAG_ACTIVITY_CLEAR_TOP and finishes. saveFlag is already
	 * true, so finish keeps the MAGIC row. Any failure posts message 5 with a fixed server-error
	 * text.
	 */
	class SendADMPush extends Thread{
		public void run(){
			try{
					HttpClient httpClient = new DefaultHttpClient();
					String doctorId = "";
					
					// the push goes to the doctor of the other position
					if(appData.mLoginData.getPosition().equals("전문의")){
						// Both strResident and strSpecialist hold doctor IDs by now; a login
						// position other than the two compared leaves doctorId empty.
						doctorId = strResident;
					}
					else if(appData.mLoginData.getPosition().equals("전공의")){
						doctorId = strSpecialist;
					}
					
					doctorId.replaceAll(" ", "");
					
					// The doctor ID and the patient name are URL-encoded as UTF-8; the hospital
					// code is numeric and appended as it is.
					String url = "https://app.push-service.example/smartqi/adm_push.php?email="+URLEncoder.encode(String.valueOf(doctorId), "UTF-8")+"&org="+appData.mLoginData.getHospitalCode()+"&name="+URLEncoder.encode(etPatientName.getText().toString(), "UTF-8");
					Log.e("xxxaaaxaxaxaxaxaxurl",""+url);
					HttpGet get = new HttpGet(url);
					HttpResponse response = httpClient.execute(get);
					HttpEntity resEntity = response.getEntity();
					if (resEntity != null) {
						strRes = new String(EntityUtils.toByteArray(resEntity), "UTF-8");
					}
				
					dialog.dismiss();
					Intent intent = new Intent(AdmissionDetailActivity.this, MagicListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
			}
			catch(Exception e){
				strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
				handle.sendEmptyMessage(5);
				e.printStackTrace();
			}
		}
	}
	
	// 0: admission saved, 1: MAGIC data saved, 5: error, 6: send push
	final Handler handle = new Handler(){
		// Runs on the main thread, because the Handler is created with the activity. The worker
		// threads therefore leave toasts, dialog handling and the local MAGIC write to it.
		public void handleMessage(Message msg){
			
			switch(msg.what){
			
			case 0:
				// Any "N" in the reply is taken as a server error, and the reply is shown as it
				// is.
				if(strRes.indexOf("N") >=0)
					Toast.makeText(AdmissionDetailActivity.this, strRes, Toast.LENGTH_SHORT).show();
				else
				{
					String divider = "||";
					int end = strRes.indexOf(divider);
					
					// The reply has the form "<id>||<time>". For example, "57||..." yields sid 57,
					// and the text after the divider goes to getTimeMillis.
					sid = Integer.parseInt(strRes.substring(0, end));
					
					regTime =  getTimeMillis((strRes.substring(strRes.indexOf(divider)+2)));
					sendPush();
				}
				// The dialog is closed here while the push from message 6 has yet to run.
				dialog.dismiss();
				break;
				
			// Case 1 continues the chain. The id before "||" becomes magicResultId, the MAGIC
			// steps are saved locally under it, and the admission upload starts carrying that id.
			// The dialog stays up until that upload reports.
			case 1:
				if(strRes.indexOf("N") >=0){
					Toast.makeText(AdmissionDetailActivity.this, strRes, Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
				else{
					String divider = "||";
					
					magicResultId = Integer.parseInt(strRes.substring(0, strRes.indexOf(divider)));
					
					saveMagic();
					new Thread(new SendAdmissionData()).start();
				}
				break;
				
			// Shows the error text stored by the failing thread and ends the save attempt; the
			// form stays open for another try.
			case 5: {
				Toast.makeText(AdmissionDetailActivity.this, strErrorMsg, Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
			break;
			
			// The push runs on its own thread because network calls are not allowed on the main
			// thread.
			case 6: {
				new Thread(new SendADMPush()).start();
			}
			break;
			}
		}
	};
	
	/**
	 * Posts message 6 so that the push thread is started from the handler.
	 */
	public void sendPush(){
		handle.sendEmptyMessage(6);
	}
	
	/**
	 * Parses text of the form "year-month-day hour:minute" with a four-digit year. The year is
	 * taken from characters 0 to 3, and the remainder is cut at "-", " " and ":" in turn. For
	 * example, "YYYY-5-17 9:30" gives month 5, day 17, hour 9 and minute 30, which are set into a
	 * Calendar and returned as millisecond text.
	 */
	public String getTimeMillis(String date){
		Calendar c= Calendar.getInstance();
		String tmp = date.substring(0, 4);
		int year = Integer.parseInt(tmp);
		String s = date.substring(5);
    	int e = s.indexOf("-");
		int mon = Integer.parseInt(s.substring(0, e));
		
    	String s1 = s.substring(e+1);
    	e = s1.indexOf(" ");
    	int day = Integer.parseInt(s1.substring(0,e));
    	
    	String s2 = s1.substring(e+1);
    	e = s2.indexOf(":");
    	int hour = Integer.parseInt(s2.substring(0,e));
    	int min= Integer.parseInt(s2.substring(e+1));
    	
		c.set(year, mon, day, hour, min);
		return Long.toString(c.getTimeInMillis());
		
	}
	
	/**
	 * Takes epoch-millisecond text and returns the local time as "HH.mm", so 7:05 gives "07.05".
	 * Non-numeric text throws NumberFormatException, which inside the send threads ends in message
	 * 5.
	 */
	public String toHourMinute(String strMillis)
	{
		long time = Long.parseLong(strMillis);
		Log.e("xxxxtime",""+time);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		Date tempDate = c.getTime();
		
		SimpleDateFormat sdFormat = new SimpleDateFormat("HH.mm");
		
		String strDate = sdFormat.format(tempDate);
		
		Log.e("xxxxxxstrDate",""+strDate);
		
		return strDate;
		
	}
	
	/**
	 * Parses text in the "yyyy.MM.dd.HH.mm" form, which is the form the send threads build, into
	 * epoch milliseconds in the default time zone. Callers must pass text in that form.
	 */
	public Long toMillis(String strDate)
	{
		SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy.MM.dd.HH.mm");
		Date date = null;
		try {
			date = sdFormat.parse(strDate);
		} catch (ParseException e) {
			Log.e("xxxxxxxxxeeee",""+e);
			e.printStackTrace();
		}
		long time = date.getTime();
		
		return time;
		
	}
	
	/**
	 * Removes any entries already in the bundle before the superclass writes its own state.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.clear();
		super.onSaveInstanceState(outState);
	}

	/**
	 * Callback for the MAGIC result request started in initData. It parses the "magic_result"
	 * array, turns each entry into a step or, when its step is "result", into the result, and
	 * replaces appData.mMagicProcess with one MagicProcessData holding them. The list is replaced
	 * before parsing, so a JSON error leaves it empty.
	 */
	@Override
	public void requestOnSuccess(String data) {
		try {
				stepInfo = new MagicProcessData();
				
				appData.mMagicProcess = new ArrayList<MagicProcessData>();
				MagicResultData resultData = new MagicResultData();
				
				JSONArray array = new JSONObject(data).getJSONArray("magic_result");
				if(array.length() > 0){
					for (int i = 0; i < array.length(); i++) 
					{
						MagicStepData stepData = new MagicStepData();
						JSONObject obj = array.getJSONObject(i);
						// An entry whose step is "result" supplies the result text from "sel"; its
						// title is a fixed string.
						if("result".equals(obj.getString("step")))
						{
							resultData.setResultTitle("aa");
							resultData.setResultContent(obj.getString("sel"));
							stepInfo.result = resultData;
						}
						else
						{
							// For an ordinary step, the display text comes from the local MAGIC
							// table and is set only when exactly one row matches; the step and
							// selection come from the JSON.
							SQLiteDatabase db1 = new SmartQIDBHelper(this, "SmartQI_2.sqlite", null, 1).getReadableDatabase();
							String sql1 = "select step_string from MAGIC where step=?";
							Cursor c1 = db1.rawQuery(sql1, new String[]{ obj.getString("step") });
							c1.moveToFirst();
							if(c1.getCount() == 1)
							{
								stepData.setStepString(c1.getString(0));
							}
							stepData.setStep(obj.getString("step"));
							stepData.setSelect(obj.getString("sel"));
							stepInfo.step.add(stepData);
						}
					}
				}
				
				// Added even when the array is empty, so a later get(0) finds an entry.
				appData.mMagicProcess.add(stepInfo);
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The MagicProcessData being built by requestOnSuccess; it is replaced on each reply.
	 */
	private MagicProcessData stepInfo;
	 
	/**
	 * Request errors are ignored: the MAGIC button keeps the label set in initData, and no result
	 * data is loaded.
	 */
	@Override
	public void requestOnError(String errorCode, String message) {
	}
}
