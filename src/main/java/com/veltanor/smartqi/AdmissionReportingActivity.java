/*
 * Collects an admission report for a stroke patient and posts it to a registry server. The report
 * covers initials, age, gender, arrival time, NIHSS score, stroke subtype with its MAGIC or ABCD2
 * sub-result, thrombolysis choices, the responsible staff member and a memo. onCreate builds the
 * views and the sliding menu and seeds both date/time rows with the current moment; when an sid
 * extra is given, initData reloads the stored row from the local SQLite AdmissionData table and
 * locks every input. Child screens (NIHSS, TIA, MAGIC, time picker) report back through
 * onActivityResult, which updates the shared fields that the save path later reads. Saving runs on
 * worker threads chained through the handle handler: SendMagicData first when a step-based MAGIC
 * result is pending, then SendAdmissionData, then SendADMPush. finish deletes the local MAGIC row
 * unless the report was saved or opened with an sid.
 */
package com.veltanor.smartqi;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import java.util.List;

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

/**
 * The activity is its own click, spinner-selection, touch and async-request listener.
 * requestOnSuccess and requestOnError receive the reply of the MAGIC result fetch that initData
 * starts for a stored ischemic report.
 */
public class AdmissionReportingActivity extends SlidingFragmentActivity implements View.OnTouchListener, AdapterView.OnItemSelectedListener, View.OnClickListener,IRequestResult{

	private EditText etInitial;
	private EditText etAge;
	private EditText etNihss;
	private EditText etMemo;
	private LinearLayout ll_magic;
	private LinearLayout ll_tia;
	private EditText et_tia;
	private Button bt_tia;
	private Button bt_spmagic;
	private Button btnNihss;
	private Button btnMagic2;
	private Button btnMan;
	private Button btnWoman;
	private Button btnSave;
	private Button btnList;
	private Button bt1;
	private Button bt2;
	private Button bt3;
	private Button bt4;
	private ArrayAdapter<CharSequence> adSpin;
	
	/**
	 * Raw text of the last server reply. Each worker thread writes it, and handle reads it after
	 * the matching message arrives, so only one request chain may run at a time.
	 */
	private String strRes;
	/**
	 * Text shown by the default case of handle, filled by a worker thread just before it sends an
	 * error message.
	 */
	private String strErrorMsg;
	/**
	 * Is -1 for a new report, or the admission_id passed in the intent for a stored one. After a
	 * successful post it is replaced by the id parsed from the server reply.
	 */
	private int sid;
	private String regTime;
	/**
	 * Arrival time as a string. onCreate stores epoch milliseconds; initData replaces it with the
	 * stored column and parses that with toMillis; a time-picker result (request 3) rewrites it as
	 * epoch milliseconds again.
	 */
	private String millis;
	
	/**
	 * onCreate seeds this with the first staff name. onItemSelected then replaces it with that
	 * doctor's ID, which is posted as er_ones_staff and sent as the email parameter of the push
	 * request.
	 */
	private String strSpecialist;
	/**
	 * Text of the selected subtype entry. The save checks compare it with "TIA" and "Ischemic
	 * Stroke", and SendAdmissionData maps it to I, H or T.
	 */
	private String strSubType;
	
	private Spinner spSubType;
	private Spinner spSpecialist;
	
	protected Fragment mFrag;
	/**
	 * Non-cancelable progress dialog shown while a save chain runs. handle dismisses it on error
	 * or after the admission post, and SendADMPush dismisses it again.
	 */
	private ProgressDialog dialog;
	
	private ApplicationData appData;
	/**
	 * Doctors whose position code is 2, kept in the same order as the staff spinner entries so one
	 * spinner position indexes both lists.
	 */
	ArrayList<DoctorData> docSpecial;
	private ArrayAdapter<String> adSpinSpecial;
	private ArrayAdapter<CharSequence> adSpinMagic;
	
	/**
	 * Key of the MAGIC result. It is read from column 7 in initData, taken from the MAGIC post
	 * reply in handle case 1, and reset to -1 when MAGIC is restarted. It keys the local MAGICData
	 * row and is posted as magic_result_id.
	 */
	private int magicResultId;
	
	/**
	 * Set once the save button passes validation. finish then keeps the local MAGIC row even if
	 * the network chain later fails.
	 */
	private boolean saveFlag = false;
	private boolean magicFlag = false;
	/**
	 * True when MAGIC ended in a bypass text shown on bt_spmagic instead of a step result. In that
	 * case no MAGIC data is posted separately, and the text is sent as magic_bypass.
	 */
	private boolean magicsp = false;
	/**
	 * True once a MAGIC run has completed. Together with magicsp being false, it sends the save
	 * through SendMagicData and opens the result screen instead of the MAGIC intro.
	 */
	private boolean magicclear = false;
	
	/**
	 * Primary key (column 0) of a stored row, or -1 for a new report; posted as osid.
	 */
	private int osid = -1;
	/**
	 * Save refuses 0; SendAdmissionData posts "M" for 1 and "W" for any other value.
	 */
	private int gender = 0;//0->선택안함,1->남자,2->여자
	/**
	 * initData clears this when it has already shown the MAGIC panel for a stored ischemic report.
	 * The first onItemSelected for position 2 then only re-arms it instead of changing panel
	 * visibility.
	 */
	private boolean startFlag = true;
	
	/**
	 * Passed to MagicResultActivity as the "result" extra; set to 1 when a stored report has a
	 * MAGIC result id.
	 */
	private int result = 0;
	
	/**
	 * ABCD2 item detail returned by the TIA screen, posted as abcd2_arr.
	 */
	private String sp_total_string;
	/**
	 * MAGIC process taken from appData when MAGIC finished without a bypass; SendMagicData reads
	 * its steps and result, so it must be set before that thread runs.
	 */
	private MagicProcessData magicResultData;
	private String strMagic;
	/**
	 * Built by requestOnSuccess from the fetched JSON and stored as the only entry of
	 * appData.mMagicProcess.
	 */
	private MagicProcessData stepInfo;
	/**
	 * Per-item NIHSS detail from the NIHSS screen, posted as nihss_arr.
	 */
	private String nihss_arr;
	
	/**
	 * Thrombolysis date/time row; hidden whenever the "Nothing" option is selected.
	 */
	private LinearLayout ll_time;
	private TextView yearMonth;
	private TextView dayOfMonth;
	private TextView dayOfWeek;
	private TextView tvTime;
	
	/**
	 * Date last chosen in a date dialog; mMonth is zero-based like Calendar.MONTH. mHour and mMin
	 * are overwritten by every time-picker result.
	 */
	private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMin;
    
    /**
     * Tells updateDate which row to rewrite: DATE_DIALOG_ID for arrival, DATE_DIALOG_ID_THROM for
     * thrombolysis.
     */
    private int type;
	
	/**
	 * Each flag holds 'Y' or 'N' and is posted as a form value. The first four act as one radio
	 * group, with "Nothing" selected by default. The last four toggle independently.
	 */
	private char cIV = 'N';
	private char cIA = 'N';
	private char cIVIA = 'N';
	private char cNothing = 'Y';
	private char cAnother = 'N';
	private char cRTPA = 'N';
	private char cUroki = 'N';
	private char cAbcix = 'N';
	
	/**
	 * Thrombolysis start time as epoch milliseconds. Only its hour and minute are posted; the date
	 * part comes from the thrombolysis text views.
	 */
	private String millisThrom = "";
	private TextView tvThromYear;
	private TextView tvThromDayOfMonth;
	private TextView tvThromDayOfWeek;
	private TextView tvThromTime;
	
	private InputMethodManager imm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both the main and the behind content view must be set before getSlidingMenu is
		// configured below.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_admission_reporting);
		setBehindContentView(R.layout.activity_slide_menu);
		
		// A restored fragment is looked up, but the transaction below replaces it in every case.
		if(savedInstanceState == null) {
			
		}
		else {
			mFrag = (Fragment) this.getSupportFragmentManager().findFragmentById(R.id.MainLinearLayout);
		}
		
		// Installs a new SlideMenuActivity fragment, given this activity and 1, into the menu
		// container on every creation.
		FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
		mFrag = new SlideMenuActivity(this, 1);
		t.replace(R.id.SlideMenuLinearLayout, mFrag);
		t.commit();
		
		SlidingMenu sm = getSlidingMenu();

		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		// TOUCHMODE_FULLSCREEN lets a swipe anywhere on the content open the menu.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN); 
		
		ll_tia = (LinearLayout)findViewById(R.id.ll_tia);
		et_tia = (EditText)findViewById(R.id.et_tia);
		bt_tia = (Button)findViewById(R.id.bt_tia);
		bt_tia.setOnClickListener(this);
		// The ABCD2 field is filled only from the TIA screen result, never by typing.
		et_tia.setEnabled(false);
		
		tvThromDayOfWeek = (TextView)findViewById(R.id.AdmissionThromTimeDayOfWeekTextView);
		tvThromDayOfWeek.setClickable(true);
		tvThromDayOfWeek.setOnClickListener(this);
		
		ll_time = (LinearLayout)findViewById(R.id.AdmissionThromTimeDateTimeLinear);
		tvThromYear = (TextView)findViewById(R.id.AdmissionThromTimeYearMonthTextView);
		tvThromYear.setClickable(true);
		tvThromYear.setOnClickListener(this);
		
		tvThromDayOfMonth = (TextView)findViewById(R.id.AdmissionThromTimeDayOfMonthTextView);
		tvThromDayOfMonth.setClickable(true);
		tvThromDayOfMonth.setOnClickListener(this);
		
		tvThromTime = (TextView)findViewById(R.id.AdmissionThromTimeTimeTextView);
		tvThromTime.setClickable(true);
		tvThromTime.setOnClickListener(this);
		
		//날짜/시간 세팅
		yearMonth = (TextView)findViewById(R.id.AdmissionYearMonthTextView);
		yearMonth.setClickable(true);
		yearMonth.setOnClickListener(this);
		
		dayOfMonth = (TextView)findViewById(R.id.AdmissionDayOfMonthTextView);
		dayOfMonth.setClickable(true);
		dayOfMonth.setOnClickListener(this);
		
		dayOfWeek = (TextView)findViewById(R.id.AdmissionDayOfWeekTextView);
		dayOfWeek.setClickable(true);
		dayOfWeek.setOnClickListener(this);

		tvTime = (TextView)findViewById(R.id.AdmissionTimeTextView);
		tvTime.setClickable(true);
		tvTime.setOnClickListener(this);
		
		
		appData = (ApplicationData)getApplicationContext();
		
		// Without a login ID, whether it is null, empty, or reading it throws, the user is sent to
		// IntroActivity with CLEAR_TOP. The method returns before any further view setup runs.
		try {
			String id = appData.mLoginData.getID();
			if (id == null || TextUtils.isEmpty(id)) {
				Intent i = new Intent(AdmissionReportingActivity.this, IntroActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
				return;
			}else{
				Log.e("xxxxxxxxxxxxxxxxxx", "xxxxxxxxxxxxx"+appData.mLoginData.getID());
			}
		}catch (Exception e) {
			Intent i = new Intent(AdmissionReportingActivity.this, IntroActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			return;
		}
		
		
		// Arrival and thrombolysis times start at the same current instant, stored as
		// epoch-millisecond strings.
		Calendar c = Calendar.getInstance();
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
		millisThrom = Long.toString(c.getTimeInMillis());
		millis = millisThrom;
		
		// Calendar.MONTH counts from 0, so 1 is added and single digits are padded: MONTH 2
		// becomes "03", giving "<year>.03".
		int month = c.get(Calendar.MONTH)+1;
		String strMon = "";
		
		if(month<10) strMon = "0" + month;
		else strMon = Integer.toString(month);
		
		String year = Integer.toString(c.get(Calendar.YEAR)) + "." + strMon;
		yearMonth.setText(year);
		tvThromYear.setText(year);
		
		String day;
		if(c.get(Calendar.DATE)<10) day = "0" + c.get(Calendar.DATE);
		else day = Integer.toString(c.get(Calendar.DATE));
		dayOfMonth.setText(day);
		tvThromDayOfMonth.setText(day);
		
		dayOfWeek.setText(getDayOfWeek(c.get(Calendar.DAY_OF_WEEK)));
		tvThromDayOfWeek.setText(getDayOfWeek(c.get(Calendar.DAY_OF_WEEK)));
		
		// Builds "HH:MM" in 24-hour form; hour 9 and minute 5 become "09:05". Both time rows start
		// with this text.
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int min = c.get(Calendar.MINUTE);
		
		String str_hour = "";
		String str_min = "";
		if(hour<10) str_hour = "0" + hour;
		else str_hour = Integer.toString(hour);
		
		if(min<10) str_min = "0" + min;
		else str_min = Integer.toString(min);
		
		String time = str_hour + ":" + str_min;
		tvTime.setText(time);
		tvThromTime.setText(time);
		
		// Seeds the date fields that updateDate reads; only onDateSet changes them later.
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DATE);
		
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMin = c.get(Calendar.MINUTE);
		
		// Entries come from R.array.sub_type. onItemSelected and initData branch on positions 0, 1
		// and 2, while the save path compares the entry text.
		spSubType = (Spinner)findViewById(R.id.AdmissionSubtypeSpinner);
		spSubType.setPrompt("SubType");
		adSpin = ArrayAdapter.createFromResource(this, R.array.sub_type, android.R.layout.simple_spinner_item);
		adSpin.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spSubType.setAdapter(adSpin);
		spSubType.setOnItemSelectedListener(this);
		spSubType.setOnTouchListener(this);
		
		
		etInitial = (EditText)findViewById(R.id.AdmissionPatientNameEditText);
		etAge = (EditText)findViewById(R.id.AdmissionAgeEditText);
		etNihss = (EditText)findViewById(R.id.AdmissionNHISSEditText);
		etNihss.setEnabled(false);
		etMemo = (EditText)findViewById(R.id.AdmissionMemoEditText);
		
		// Only doctors with position code 2 are offered as staff. Names go into the spinner and
		// the DoctorData objects into docSpecial, in the same order.
		docSpecial = new ArrayList<DoctorData>();
		ArrayList<String> strSpecial = new ArrayList<String>();
		
		for(int i = 0; i < appData.mDoctorData.size(); i++) {
			
			if(appData.mDoctorData.get(i).getPositionCode() == 2) {
				docSpecial.add(appData.mDoctorData.get(i));
				strSpecial.add(appData.mDoctorData.get(i).getName());
			}
		}
			
		spSpecialist = (Spinner)findViewById(R.id.AdmissionStaffSpinner);
		spSpecialist.setPrompt("담당 Staff");
		adSpinSpecial = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strSpecial);
		adSpinSpecial.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		spSpecialist.setAdapter(adSpinSpecial);
		spSpecialist.setOnItemSelectedListener(this);
		// Requires at least one doctor with position code 2. The spinner's first selection
		// callback later replaces this name with the doctor's ID.
		strSpecialist = adSpinSpecial.getItem(0);
		
		bt_spmagic = (Button)findViewById(R.id.bt_spmagic);
		adSpinMagic = ArrayAdapter.createFromResource(this, R.array.magic_type, android.R.layout.simple_spinner_item);
		adSpinMagic.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		btnNihss = (Button)findViewById(R.id.AdmissionCalNHISSButton);
		btnNihss.setOnClickListener(this);
		btnMagic2 = (Button)findViewById(R.id.magicbutton2);
		btnMagic2.setOnClickListener(this);
		
		btnMan = (Button)findViewById(R.id.AdmissionManButton);
		btnMan.setOnClickListener(this);
		btnWoman = (Button)findViewById(R.id.AdmissionWomanButton);
		btnWoman.setOnClickListener(this);
		
		btnSave = (Button)findViewById(R.id.AdmissionSaveButton);
		btnSave.setOnClickListener(this);
		
		btnList = (Button)findViewById(R.id.AdmissionListButton);
		btnList.setOnClickListener(this);
		
		ll_magic = (LinearLayout)findViewById(R.id.ll_magic);

		Button btn = (Button)findViewById(R.id.AdmissionSideMenuButton);
		btn.setOnClickListener(this);
		
		// Must run after all views exist and before initData changes them, because it scales the
		// sizes set in the layout.
		this.initViewSize();
		
		// An sid other than -1 opens a stored report read-only; its ABCD2 score arrives as the
		// abcd2 extra rather than from the database row.
		sid = this.getIntent().getIntExtra("sid", -1);
		
		if(sid != -1){
			et_tia.setText(this.getIntent().getStringExtra("abcd2"));
			this.initData();
		}
		
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		// keep the memo field scrollable inside the scrolling parent
		etMemo.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v,MotionEvent event) {
				if(v.getId() == R.id.AdmissionMemoEditText){
					// Returning false below lets the EditText still handle the touch itself.
					// Releasing on ACTION_UP gives scrolling back to the parent.
					v.getParent().requestDisallowInterceptTouchEvent(true);
					switch(event.getAction() & MotionEvent.ACTION_MASK){
					case MotionEvent.ACTION_UP:
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
					}
				}
				return false;
			}
		});
		
		// bt1 to bt4 form the radio group; onClick uses these references to clear the buttons that
		// were not pressed.
		bt1 = (Button)findViewById(R.id.AdmissionThromInfoIVButton);
		bt2 = (Button)findViewById(R.id.AdmissionThromInfoIAButton);
		bt3 = (Button)findViewById(R.id.AdmissionThromInfoIVIAButton);
		bt4 = (Button)findViewById(R.id.AdmissionThromInfoNothingButton);
		
		Button btn1 = (Button)findViewById(R.id.AdmissionThromInfoIVButton);
		btn1.setOnClickListener(this);
		
		Button btn2 = (Button)findViewById(R.id.AdmissionThromInfoIAButton);
		btn2.setOnClickListener(this);
		
		Button btn3 = (Button)findViewById(R.id.AdmissionThromInfoIVIAButton);
		btn3.setOnClickListener(this);
		
		Button btn4 = (Button)findViewById(R.id.AdmissionThromInfoNothingButton);
		btn4.setOnClickListener(this);
		
		Button btn5 = (Button)findViewById(R.id.AdmissionThromAnotherHospitalButton);
		btn5.setOnClickListener(this);
		
		Button btn6 = (Button)findViewById(R.id.AdmissionThromRTPAButton);
		btn6.setOnClickListener(this);
		
		Button btn7 = (Button)findViewById(R.id.AdmissionThromAbciximabButton);
		btn7.setOnClickListener(this);
		
		Button btn8 = (Button)findViewById(R.id.AdmissionThromUrokinaseButton);
		btn8.setOnClickListener(this);
	}
	
	/**
	 * Loads the AdmissionData row whose admission_id equals sid, fills every view with it and
	 * disables editing. It also hides the save button, and for an ischemic report with a MAGIC
	 * result id it starts an async fetch answered in requestOnSuccess. Column indexes are fixed: 0
	 * id, 1 initials, 2 age, 3 gender, 4 arrival time, 5 NIHSS, 6 subtype, 7 MAGIC id, 8 memo, 9
	 * staff ID, 12 MAGIC result id, 13 bypass text, 14–21 thrombolysis flags, 22 thrombolysis
	 * time.
	 */
	public void initData() {
		
		SmartQIDBHelper dbHelper = new SmartQIDBHelper(AdmissionReportingActivity.this, "SmartQI_2.sqlite", null, 1);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		String sql = "select * from AdmissionData where admission_id='" + sid + "'";
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		
		// With no matching row nothing is filled, the database is closed, and the form keeps the
		// editable state set by onCreate.
		if(c.getCount() != 0) {
			osid = c.getInt(0);
			etInitial.setText(c.getString(1));
			etInitial.setEnabled(false);
			
			etAge.setText(c.getString(2));
			etAge.setEnabled(false);
			
			// Gender 1 highlights the man button; every other stored value highlights the woman
			// button.
			if(c.getInt(3) == 1) {
				btnMan.setBackgroundResource(R.drawable.magic_check_o);
				btnWoman.setBackgroundResource(R.drawable.magic_check);
				gender = 1;
			}
			else {
				btnMan.setBackgroundResource(R.drawable.magic_check);
				btnWoman.setBackgroundResource(R.drawable.magic_check_o);
				gender = 1;
			}
			btnMan.setClickable(false);
			btnWoman.setClickable(false);
			btnNihss.setVisibility(View.INVISIBLE);
			
			// These two columns hold "yyyy.MM.dd.HH.mm" text, which toMillis parses further down
			// when the date rows are rebuilt.
			millis = c.getString(4);
			millisThrom = c.getString(22);
			
			Log.e("xxxxxxxxxxxc.getString(4)","" + c.getString(4));
			Log.e("xxxxxxxxxxxc.getString(22)","" + c.getString(22));
			
			etNihss.setText(c.getString(5));
			etNihss.setEnabled(false);
			btnNihss.setClickable(false);
			
			strSubType = c.getString(6);
			
			int i;
			// Selects the spinner entry whose text equals the stored subtype. The position then
			// decides which sub-panel is shown: 2 MAGIC, 1 TIA, 0 neither.
			for(i = 0; i < adSpin.getCount(); i++) {
				if(strSubType.compareTo(adSpin.getItem(i).toString()) == 0) {
					spSubType.setSelection(i);
					if(i == 2){
						magicResultId = c.getInt(7);
						String magic_bypass = c.getString(13);
						ll_magic.setVisibility(View.VISIBLE);
						ll_tia.setVisibility(View.GONE);
						// Stops the coming onItemSelected call for this selection from touching
						// panel visibility that is already set here.
						startFlag = false;
						
						
						// A non-empty bypass text means MAGIC was skipped; the text is shown on
						// bt_spmagic and the MAGIC button is hidden below.
						if(magic_bypass!=null&&!magic_bypass.equals("")){
							bt_spmagic.setVisibility(View.VISIBLE);
							bt_spmagic.setText(magic_bypass);
							magicsp = true;
						}else{
							bt_spmagic.setVisibility(View.INVISIBLE);
							magicsp = false;
						}
						
						try {
							String resultid = c.getString(12);
							// A stored result id of "-1" means no MAGIC result exists. Any other
							// id is fetched asynchronously, and the reply rebuilds
							// appData.mMagicProcess in requestOnSuccess.
							if(resultid.equals("-1")){
								btnMagic2.setVisibility(View.INVISIBLE);
							}else{
								magicFlag = true;
								magicclear = true;
								btnMagic2.setText("MAGIC 결과");
								result = 1;
								
	                            
	                            String url = "https://www.qi-registry.example/smartQI/MAGIC_result.asp?data_id="+resultid;
	                            
								HttpRequest httpRequest = new HttpRequest();
								httpRequest.setRequest(url);
								
								RequestAsync doReq = new RequestAsync(AdmissionReportingActivity.this, this, false );
				        		doReq.setHttpRequest(httpRequest);
				        		doReq.execute("");
							}
							if(magicsp){
								btnMagic2.setVisibility(View.INVISIBLE);
							}
							
						} catch(Exception e) {
							e.printStackTrace();
						}
						
					}else if(i == 1){
						// For TIA the panel stays visible with the stored score, but the ABCD2
						// button cannot reopen the TIA screen.
						bt_tia.setEnabled(false);
					}else if(i == 0){
						ll_tia.setVisibility(View.GONE);
					}
				}
			}
			
			spSubType.setEnabled(false);
			
			// Column 7 is read here for every subtype, so magicResultId matches the stored row
			// even when the MAGIC branch above did not run.
			magicResultId = c.getInt(7);
			etMemo.setText(c.getString(8));
			etMemo.setEnabled(false);

			// Column 9 holds a doctor ID. It is converted to that doctor's name because the
			// spinner entries are names. Without a matching doctor the stored value is compared as
			// is.
			strSpecialist = c.getString(9);
			DoctorData data;
			
			for(i = 0; i < appData.mDoctorData.size(); i++) {	
				data = appData.mDoctorData.get(i);
				if(data.getID().equals(strSpecialist))
					strSpecialist = data.getName();
			}
			
			for(i = 0; i < adSpinSpecial.getCount(); i++) {
				if(strSpecialist.compareTo(adSpinSpecial.getItem(i).toString()) == 0) {
					spSpecialist.setSelection(i);
				}
			}
			spSpecialist.setEnabled(false);
			
			Calendar cal = Calendar.getInstance();
			// Rebuilds the arrival date and time texts from the stored string through toMillis.
			cal.setTimeInMillis(toMillis(millis));
			
			yearMonth.setText(getYear(cal));
			dayOfMonth.setText(getDay(cal));
			dayOfWeek.setText(getDayOfWeek(cal.get(Calendar.DAY_OF_WEEK)));
			tvTime.setText(getTime(cal));
			yearMonth.setClickable(false);
			dayOfMonth.setClickable(false);
			dayOfWeek.setClickable(false);
			tvTime.setClickable(false);
		
			btnSave.setVisibility(View.INVISIBLE);
			
			Button btn = (Button)findViewById(R.id.AdmissionThromInfoIVButton);
			btn.setEnabled(false);
			
			// Columns 14 to 21 hold the flags for IV, IA, IV+IA, Nothing, another hospital, rTPA,
			// urokinase and abciximab. Each column must hold at least one character, because only
			// charAt(0) is checked.
			if(c.getString(14).charAt(0) == 'Y'){
				cIV = 'Y';
				btn.setBackgroundResource(R.drawable.magic_check_o);
			}
			
			Button btn1 = (Button)findViewById(R.id.AdmissionThromInfoIAButton);
			btn1.setEnabled(false);
			
			if(c.getString(15).charAt(0) == 'Y'){
				cIA = 'Y';
				btn1.setBackgroundResource(R.drawable.magic_check_o);
			}
			
			Button btn2 = (Button)findViewById(R.id.AdmissionThromInfoIVIAButton);
			btn2.setEnabled(false);
			
			if(c.getString(16).charAt(0) == 'Y'){
				cIVIA = 'Y';
				btn2.setBackgroundResource(R.drawable.magic_check_o);
			}
			
			Button btn3 = (Button)findViewById(R.id.AdmissionThromInfoNothingButton);
			btn3.setEnabled(false);
			
			if(c.getString(17).charAt(0) == 'Y'){
				cNothing = 'Y';
				btn3.setBackgroundResource(R.drawable.magic_check_o);
			}else{
				cNothing = 'N';
				btn3.setBackgroundResource(R.drawable.magic_check);
			}
			
			Button btn4 = (Button)findViewById(R.id.AdmissionThromAnotherHospitalButton);
			btn4.setEnabled(false);
			
			if(c.getString(18).charAt(0) == 'Y'){
				cAnother = 'Y';
				btn4.setBackgroundResource(R.drawable.magic_check_o);
			}
			
			Button btn5 = (Button)findViewById(R.id.AdmissionThromRTPAButton);
			btn5.setEnabled(false);
			
			if(c.getString(19).charAt(0) == 'Y'){
				cRTPA = 'Y';
				btn5.setBackgroundResource(R.drawable.magic_check_o);
			}
			
			Button btn6 = (Button)findViewById(R.id.AdmissionThromUrokinaseButton);
			btn6.setEnabled(false);
			
			if(c.getString(20).charAt(0) == 'Y'){
				cUroki = 'Y';
				btn6.setBackgroundResource(R.drawable.magic_check_o);
			}
			
			Button btn7 = (Button)findViewById(R.id.AdmissionThromAbciximabButton);
			btn7.setEnabled(false);
			
			if(c.getString(21).charAt(0) == 'Y'){
				cAbcix = 'Y';
				btn7.setBackgroundResource(R.drawable.magic_check_o);
			}
			// The thrombolysis date/time row is shown and filled only when "Nothing" is not stored
			// as 'Y'.
			if(c.getString(17).charAt(0) == 'Y'){
				ll_time.setVisibility(View.INVISIBLE);
			}else{
				ll_time.setVisibility(View.VISIBLE);
				
				Calendar cal1 = Calendar.getInstance();
				cal1.setTimeInMillis(toMillis(millisThrom));

				tvThromYear.setText(getYear(cal1));
				tvThromDayOfMonth.setText(getDay(cal1));
				tvThromDayOfWeek.setText(getDayOfWeek(cal1.get(Calendar.DAY_OF_WEEK)));
				tvThromTime.setText(getTime(cal1));
				
				tvThromYear.setClickable(false);
				tvThromDayOfMonth.setClickable(false);
				tvThromDayOfWeek.setClickable(false);
				tvThromTime.setClickable(false);
			}
		}
		
		db.close();
	}
	
		/**
		 * Parses "yyyy.MM.dd.HH.mm" in the default time zone into epoch milliseconds. If parsing
		 * fails, date stays null and the getTime call throws NullPointerException.
		 */
		public Long toMillis(String strDate){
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
	 * Scales layout sizes, paddings, margins and text sizes from the 720x1280 reference layout to
	 * the real screen. Widths use width/720 and heights height/1280, rounded up with Math.ceil; on
	 * a 1080x1920 screen both scales are 1.5, so a 48 px text becomes 72 px. On exactly 720x1280
	 * nothing changes.
	 */
	public void initViewSize() {

		final Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		
		float widthScale = (float)width / 720.0f;
		float heightScale = (float)height / 1280.0f;
		
		// Each view is scaled only once per creation; calling this twice would scale the already
		// scaled values again.
		if(width != 720 || height != 1280) {
			
			LinearLayout ll = (LinearLayout)findViewById(R.id.AdmissionTopLinear);
			ll.getLayoutParams().height = (int)Math.ceil(ll.getLayoutParams().height*heightScale);
			
			Button btn = (Button)findViewById(R.id.AdmissionSideMenuButton);
			btn.getLayoutParams().width = (int)Math.ceil(btn.getLayoutParams().width*widthScale);
			
			TextView tv = (TextView)findViewById(R.id.AdmissionTextView);
			tv.getLayoutParams().height = (int)Math.ceil(tv.getLayoutParams().height*heightScale);
			// getTextSize returns pixels, and the new size is set in COMPLEX_UNIT_PX so it is not
			// scaled by density a second time.
			float size = (float)Math.ceil(tv.getTextSize()*widthScale);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			ll = (LinearLayout)findViewById(R.id.AdmissionPatientInfoLinear);
			int vPadding = (int)Math.ceil(ll.getPaddingLeft()*widthScale);
			int hPadding = (int)Math.ceil(ll.getPaddingTop()*heightScale);
			ll.setPadding(vPadding, hPadding, vPadding, hPadding);
			
			ll = (LinearLayout)findViewById(R.id.AdmissionPatientNameLinear);
			ll.getLayoutParams().height = (int)Math.ceil(ll.getLayoutParams().height*heightScale);
			
			// Changed margins are reassigned with setLayoutParams so the view is laid out again
			// with them.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)ll.getLayoutParams();
			params.bottomMargin = (int)Math.ceil(params.bottomMargin*heightScale);
			ll.setLayoutParams(params);
			
			ll = (LinearLayout)findViewById(R.id.AdmissionPatientNameLinear_2);
			ll.getLayoutParams().height = (int)Math.ceil(ll.getLayoutParams().height*heightScale);
			params = (LinearLayout.LayoutParams)ll.getLayoutParams();
			params.bottomMargin = (int)Math.ceil(params.bottomMargin*heightScale);
			ll.setLayoutParams(params);
			
			TextView tv1 = (TextView)findViewById(R.id.AdmissionPatientNameTextView);
			tv1.getLayoutParams().width = (int)Math.ceil(tv1.getLayoutParams().width*widthScale);
			size = (float)Math.ceil(tv1.getTextSize()*widthScale);
			tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			// The name EditText reuses the text size just computed for its label, so both match.
			EditText et = (EditText)findViewById(R.id.AdmissionPatientNameEditText);
			et.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			ll = (LinearLayout)findViewById(R.id.AdmissionAgeLinear);
			ll.getLayoutParams().height = (int)Math.ceil(ll.getLayoutParams().height*heightScale);
			
			TextView tv2 = (TextView)findViewById(R.id.AdmissionInputAgeTextView);
			tv2.getLayoutParams().width = (int)Math.ceil(tv2.getLayoutParams().width*widthScale);
			size = (float)Math.ceil(tv2.getTextSize()*widthScale);
			tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			Button btn1 = (Button)findViewById(R.id.AdmissionManButton);
			btn1.getLayoutParams().width = (int)Math.ceil(btn1.getLayoutParams().width*widthScale);
			btn1.getLayoutParams().height = (int)Math.ceil(btn1.getLayoutParams().height*heightScale);
			
			TextView tv3 = (TextView)findViewById(R.id.AdmissionManTextView);
			size = (float)Math.ceil(tv3.getTextSize()*widthScale);
			tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			Button btn2 = (Button)findViewById(R.id.AdmissionWomanButton);
			btn2.getLayoutParams().width = (int)Math.ceil(btn2.getLayoutParams().width*widthScale);
			btn2.getLayoutParams().height = (int)Math.ceil(btn2.getLayoutParams().height*heightScale);
			
			TextView tv4 = (TextView)findViewById(R.id.AdmissionWomanTextView);
			size = (float)Math.ceil(tv4.getTextSize()*widthScale);
			tv4.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			ll = (LinearLayout)findViewById(R.id.AdmissionDateTimeLinear);
			vPadding = (int)Math.ceil(ll.getPaddingLeft()*widthScale);
			hPadding = (int)Math.ceil(ll.getPaddingTop()*widthScale);
			ll.setPadding(vPadding, hPadding, vPadding, hPadding);
			
			TextView tv5 = (TextView)findViewById(R.id.AdmissionDateTextView);
			tv5.getLayoutParams().width = (int)Math.ceil(tv5.getLayoutParams().width*widthScale);
			int left = (int)Math.ceil(tv5.getPaddingLeft()*widthScale);
			tv5.setPadding(left, 0, 0, 0);
			size = (float)Math.ceil(tv5.getTextSize()*widthScale);
			tv5.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			ll = (LinearLayout)findViewById(R.id.AdmissionDateMainLinear);
			left = (int)Math.ceil(ll.getPaddingLeft()*widthScale);
			int right = (int)Math.ceil(ll.getPaddingRight()*widthScale);
			ll.setPadding(left, 0, right, 0);
			
			ll = (LinearLayout)findViewById(R.id.AdmissionDateLinear);
			ll.getLayoutParams().height = (int)Math.ceil(ll.getLayoutParams().height*heightScale);
			ll.getLayoutParams().width = (int)Math.ceil(ll.getLayoutParams().width*widthScale);
			
			TextView tv6 = (TextView)findViewById(R.id.AdmissionYearMonthTextView);
			tv6.getLayoutParams().height = (int)Math.ceil(tv6.getLayoutParams().height*heightScale);
			size = (float)Math.ceil(tv6.getTextSize()*widthScale);
			tv6.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			ll = (LinearLayout)findViewById(R.id.AdmissionDayLinear);
			int top = (int)Math.ceil(ll.getPaddingTop()*widthScale);
			ll.setPadding(0, top, 0, 0);
			
			TextView tv7 = (TextView)findViewById(R.id.AdmissionDayOfMonthTextView);
			tv7.getLayoutParams().height = (int)Math.ceil(tv7.getLayoutParams().height*heightScale);
			size = (float)Math.ceil(tv7.getTextSize()*widthScale);
			tv7.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			TextView tv8 = (TextView)findViewById(R.id.AdmissionDayOfWeekTextView);
			tv8.getLayoutParams().height = (int)Math.ceil(tv8.getLayoutParams().height*heightScale);
			size = (float)Math.ceil(tv8.getTextSize()*widthScale);
			tv8.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			ll = (LinearLayout)findViewById(R.id.AdmissionTimeMainLinear);
			left = (int)Math.ceil(ll.getPaddingLeft()*widthScale);
			ll.setPadding(left, 0, 0, 0);
			
			ll = (LinearLayout)findViewById(R.id.AdmissionTimeLinear);
			ll.getLayoutParams().height = (int)Math.ceil(ll.getLayoutParams().height*heightScale);
			ll.getLayoutParams().width = (int)Math.ceil(ll.getLayoutParams().width*widthScale);
			
			TextView tv9 = (TextView)findViewById(R.id.AdmissionTimeTextView);
			size = (float)Math.ceil(tv9.getTextSize()*widthScale);
			tv9.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			ll = (LinearLayout)findViewById(R.id.AdmissionBotLinear);
			vPadding = (int)Math.ceil(ll.getPaddingLeft()*widthScale);
			hPadding = (int)Math.ceil(ll.getPaddingTop()*widthScale);
			ll.setPadding(vPadding, hPadding, vPadding, 0);
			
			ll = (LinearLayout)findViewById(R.id.AdmissionBotLinear2);
			vPadding = (int)Math.ceil(ll.getPaddingLeft()*widthScale);
			hPadding = (int)Math.ceil(ll.getPaddingTop()*widthScale);
			ll.setPadding(vPadding, hPadding, vPadding, 0);
			
			ll = (LinearLayout)findViewById(R.id.AdmissionNHISSLinear);
			ll.getLayoutParams().height = (int)Math.ceil(ll.getLayoutParams().height*heightScale);
			
			TextView tv10 = (TextView)findViewById(R.id.AdmissionNHISSTextView);
			tv10.getLayoutParams().width = (int)Math.ceil(tv10.getLayoutParams().width*widthScale);
			size = (float)Math.ceil(tv10.getTextSize()*widthScale);
			tv10.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			EditText et1 = (EditText)findViewById(R.id.AdmissionNHISSEditText);
			et1.getLayoutParams().width = (int)Math.ceil(et1.getLayoutParams().width*widthScale);
			// The NIHSS field takes the same scaled text size as its label.
			et1.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			ll = (LinearLayout)findViewById(R.id.AdmissionSubtypeLinear);
			ll.getLayoutParams().height = (int)Math.ceil(ll.getLayoutParams().height*heightScale);
			
			TextView tv11 = (TextView)findViewById(R.id.AdmissionSubtypeTextView);
			tv11.getLayoutParams().width = (int)Math.ceil(tv11.getLayoutParams().width*widthScale);
			size = (float)Math.ceil(tv11.getTextSize()*widthScale);
			tv11.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			Button btn3 = (Button)findViewById(R.id.AdmissionCalNHISSButton);
			size = (float)Math.ceil(btn3.getTextSize()*widthScale);
			btn3.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			ll = (LinearLayout)findViewById(R.id.AdmissionMemoLinear);
			vPadding = (int)Math.ceil(ll.getPaddingLeft()*widthScale);
			hPadding = (int)Math.ceil(ll.getPaddingBottom()*widthScale);
			ll.setPadding(vPadding, 0, vPadding, hPadding);
			
			TextView tv12 = (TextView)findViewById(R.id.AdmissionMemoTextView);
			size = (float)Math.ceil(tv12.getTextSize()*widthScale);
			tv12.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			EditText et2 = (EditText)findViewById(R.id.AdmissionMemoEditText);
			et2.getLayoutParams().height = (int)Math.ceil(et2.getLayoutParams().height*heightScale);
			et2.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			ll = (LinearLayout)findViewById(R.id.AdmissionStaffLinear);
			ll.getLayoutParams().height = (int)Math.ceil(ll.getLayoutParams().height*heightScale);
			
			TextView tv13 = (TextView)findViewById(R.id.AdmissionStaffTextView);
			tv13.getLayoutParams().width = (int)Math.ceil(tv13.getLayoutParams().width*widthScale);
			size = (float)Math.ceil(tv13.getTextSize()*widthScale);
			tv13.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			ll = (LinearLayout)findViewById(R.id.AdmissionButtonLinear);
			ll.getLayoutParams().height = (int)Math.ceil(ll.getLayoutParams().height*heightScale);
			
			int bot = (int)Math.ceil(ll.getPaddingBottom()*widthScale);
			left = (int)Math.ceil(ll.getPaddingLeft()*widthScale);
			right = (int)Math.ceil(ll.getPaddingRight()*widthScale);
			ll.setPadding(left, 0, right, bot);
			
			Button btn4 = (Button)findViewById(R.id.AdmissionSaveButton);
			btn4.getLayoutParams().width = (int)Math.ceil(btn4.getLayoutParams().width*widthScale);
			
			Button btn5 = (Button)findViewById(R.id.AdmissionListButton);
			btn5.getLayoutParams().width = (int)Math.ceil(btn5.getLayoutParams().width*widthScale);
			btn5.getLayoutParams().height = (int)Math.ceil(btn5.getLayoutParams().height*heightScale);
			
			// The list button sits in a RelativeLayout, so its margins are read through
			// RelativeLayout.LayoutParams.
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)btn5.getLayoutParams();
			param.rightMargin = (int)Math.ceil(param.rightMargin*widthScale);
			param.bottomMargin = (int)Math.ceil(param.bottomMargin*heightScale);
			
			btn5.setLayoutParams(param);
			
			
			// From here the thrombolysis section is scaled the same way: radio buttons, toggles,
			// their labels and the thrombolysis date/time row.
			ll = (LinearLayout)findViewById(R.id.AdmissionThromInfoLinear);
			vPadding = (int)Math.ceil(ll.getPaddingLeft()*widthScale);
			top = (int)Math.ceil(ll.getPaddingTop()*heightScale);
			ll.setPadding(vPadding, top, vPadding, 0);
			
			TextView tv14 = (TextView)findViewById(R.id.AdmissionThromTextView);
			size = (float)Math.ceil(tv14.getTextSize()*widthScale);
			tv14.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			ll = (LinearLayout)findViewById(R.id.AdmissionThromInfoContentLinear);
			vPadding = (int)Math.ceil(ll.getPaddingLeft()*widthScale);
			hPadding = (int)Math.ceil(ll.getPaddingTop()*heightScale);
			ll.setPadding(vPadding, hPadding, vPadding, hPadding);
			
			Button btn6 = (Button)findViewById(R.id.AdmissionThromInfoIVButton);
			btn6.getLayoutParams().width = (int)Math.ceil(btn6.getLayoutParams().width*widthScale);
			btn6.getLayoutParams().height = (int)Math.ceil(btn6.getLayoutParams().height*heightScale);
			
			TextView tv15 = (TextView)findViewById(R.id.AdmissionThromInfoIVTextView);
			tv15.getLayoutParams().width = (int)Math.ceil(tv15.getLayoutParams().width*widthScale);
			size = (float)Math.ceil(tv15.getTextSize()*widthScale);
			tv15.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			Button btn7 = (Button)findViewById(R.id.AdmissionThromInfoIAButton);
			btn7.getLayoutParams().width = (int)Math.ceil(btn7.getLayoutParams().width*widthScale);
			btn7.getLayoutParams().height = (int)Math.ceil(btn7.getLayoutParams().height*heightScale);
			
			TextView tv16 = (TextView)findViewById(R.id.AdmissionThromInfoIATextView);
			tv16.getLayoutParams().width = (int)Math.ceil(tv16.getLayoutParams().width*widthScale);
			size = (float)Math.ceil(tv16.getTextSize()*widthScale);
			tv16.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			Button btn8 = (Button)findViewById(R.id.AdmissionThromInfoIVIAButton);
			btn8.getLayoutParams().width = (int)Math.ceil(btn8.getLayoutParams().width*widthScale);
			btn8.getLayoutParams().height = (int)Math.ceil(btn8.getLayoutParams().height*heightScale);
			
			TextView tv17 = (TextView)findViewById(R.id.AdmissionThromInfoIVIATextView);
			tv17.getLayoutParams().width = (int)Math.ceil(tv17.getLayoutParams().width*widthScale);
			size = (float)Math.ceil(tv17.getTextSize()*widthScale);
			tv17.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			Button btn9 = (Button)findViewById(R.id.AdmissionThromInfoNothingButton);
			btn9.getLayoutParams().width = (int)Math.ceil(btn9.getLayoutParams().width*widthScale);
			btn9.getLayoutParams().height = (int)Math.ceil(btn9.getLayoutParams().height*heightScale);
			
			TextView tv18 = (TextView)findViewById(R.id.AdmissionThromInfoNothingTextView);
			tv18.getLayoutParams().width = (int)Math.ceil(tv18.getLayoutParams().width*widthScale);
			size = (float)Math.ceil(tv18.getTextSize()*widthScale);
			tv18.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			TextView tv19 = (TextView)findViewById(R.id.AdmissionThromTimeTextView);
			tv19.getLayoutParams().width = (int)Math.ceil(tv19.getLayoutParams().width*widthScale);
			size = (float)Math.ceil(tv19.getTextSize()*widthScale);
			tv19.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			left = (int)Math.ceil(tv19.getPaddingLeft()*widthScale);
			tv19.setPadding(left, 0, 0, 0);
			
			ll = (LinearLayout)findViewById(R.id.AdmissionThromTimeDateTimeLinear);
			vPadding = (int)Math.ceil(ll.getPaddingLeft()*widthScale);
			top = (int)Math.ceil(ll.getPaddingTop()*heightScale);
			bot = (int)Math.ceil(ll.getPaddingBottom()*heightScale);
			ll.setPadding(vPadding, top, vPadding, bot);
			
			ll = (LinearLayout)findViewById(R.id.AdmissionThromTimeDateMainLinear);
			left = (int)Math.ceil(ll.getPaddingLeft()*widthScale);
			right = (int)Math.ceil(ll.getPaddingRight()*widthScale);
			ll.setPadding(left, 0, right, 0);
			
			ll = (LinearLayout)findViewById(R.id.AdmissionThromTimeDateLinear);
			ll.getLayoutParams().height = (int)Math.ceil(ll.getLayoutParams().height*heightScale);
			ll.getLayoutParams().width = (int)Math.ceil(ll.getLayoutParams().width*widthScale);
			
			TextView tv20 = (TextView)findViewById(R.id.AdmissionThromTimeYearMonthTextView);
			tv20.getLayoutParams().height = (int)Math.ceil(tv20.getLayoutParams().height*heightScale);
			size = (float)Math.ceil(tv20.getTextSize()*widthScale);
			tv20.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			TextView tv21 = (TextView)findViewById(R.id.AdmissionThromTimeDayOfMonthTextView);
			tv21.getLayoutParams().height = (int)Math.ceil(tv21.getLayoutParams().height*heightScale);
			size = (float)Math.ceil(tv21.getTextSize()*widthScale);
			tv21.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			TextView tv22 = (TextView)findViewById(R.id.AdmissionThromTimeDayOfWeekTextView);
			tv22.getLayoutParams().height = (int)Math.ceil(tv22.getLayoutParams().height*heightScale);
			size = (float)Math.ceil(tv22.getTextSize()*widthScale);
			tv22.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			ll = (LinearLayout)findViewById(R.id.AdmissionThromTimeTimeMainLinear);
			left = (int)Math.ceil(ll.getPaddingLeft()*widthScale);
			ll.setPadding(left, 0, 0, 0);
			
			ll = (LinearLayout)findViewById(R.id.AdmissionThromTimeTimeLinear);
			ll.getLayoutParams().height = (int)Math.ceil(ll.getLayoutParams().height*heightScale);
			ll.getLayoutParams().width = (int)Math.ceil(ll.getLayoutParams().width*widthScale);
			
			TextView tv23 = (TextView)findViewById(R.id.AdmissionThromTimeTimeTextView);
			size = (float)Math.ceil(tv23.getTextSize()*widthScale);
			tv23.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			ll = (LinearLayout)findViewById(R.id.AdmissionThromContent2Linear);
			vPadding = (int)Math.ceil(ll.getPaddingLeft()*widthScale);
			hPadding = (int)Math.ceil(ll.getPaddingTop()*heightScale);
			ll.setPadding(vPadding, hPadding, vPadding, hPadding);
			
			Button btn10 = (Button)findViewById(R.id.AdmissionThromAnotherHospitalButton);
			btn10.getLayoutParams().width = (int)Math.ceil(btn10.getLayoutParams().width*widthScale);
			btn10.getLayoutParams().height = (int)Math.ceil(btn10.getLayoutParams().height*heightScale);
			
			TextView tv24 = (TextView)findViewById(R.id.AdmissionThromAnotherHospitalTextView);
			tv24.getLayoutParams().width = (int)Math.ceil(tv24.getLayoutParams().width*widthScale);
			size = (float)Math.ceil(tv24.getTextSize()*widthScale);
			tv24.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			Button btn11 = (Button)findViewById(R.id.AdmissionThromRTPAButton);
			btn11.getLayoutParams().width = (int)Math.ceil(btn11.getLayoutParams().width*widthScale);
			btn11.getLayoutParams().height = (int)Math.ceil(btn11.getLayoutParams().height*heightScale);
			
			TextView tv25 = (TextView)findViewById(R.id.AdmissionThromRTPATextView);
			tv25.getLayoutParams().width = (int)Math.ceil(tv25.getLayoutParams().width*widthScale);
			size = (float)Math.ceil(tv25.getTextSize()*widthScale);
			tv25.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			Button btn12 = (Button)findViewById(R.id.AdmissionThromUrokinaseButton);
			btn12.getLayoutParams().width = (int)Math.ceil(btn12.getLayoutParams().width*widthScale);
			btn12.getLayoutParams().height = (int)Math.ceil(btn12.getLayoutParams().height*heightScale);
			
			TextView tv26 = (TextView)findViewById(R.id.AdmissionThromUrokinaseTextView);
			tv26.getLayoutParams().width = (int)Math.ceil(tv26.getLayoutParams().width*widthScale);
			size = (float)Math.ceil(tv26.getTextSize()*widthScale);
			tv26.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			Button btn13 = (Button)findViewById(R.id.AdmissionThromAbciximabButton);
			btn13.getLayoutParams().width = (int)Math.ceil(btn13.getLayoutParams().width*widthScale);
			btn13.getLayoutParams().height = (int)Math.ceil(btn13.getLayoutParams().height*heightScale);
			
			TextView tv27 = (TextView)findViewById(R.id.AdmissionThromAbciximabTextView);
			tv27.getLayoutParams().width = (int)Math.ceil(tv27.getLayoutParams().width*widthScale);
			size = (float)Math.ceil(tv27.getTextSize()*widthScale);
			tv27.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
	
	/**
	 * Returns "<year>.MM" with a one-based month padded to two digits; MONTH 0 gives "<year>.01".
	 */
	public String getYear(Calendar cal) {
		int month = cal.get(Calendar.MONTH)+1;
		String strMon = "";
		
		if(month<10) strMon = "0" + month;
		else strMon = Integer.toString(month);
		
		String date = Integer.toString(cal.get(Calendar.YEAR)) + "." + strMon;
		return date;
	}
	
	/**
	 * Returns the day of the month padded to two digits; 7 gives "07".
	 */
	public String getDay(Calendar cal) {
		String day;
		if(cal.get(Calendar.DATE)<10) day = "0" + cal.get(Calendar.DATE);
		else day = Integer.toString(cal.get(Calendar.DATE));
		
		return day;
	}
	
	/**
	 * Returns "HH:MM" in 24-hour form; 13:07 gives "13:07" and 7:03 gives "07:03".
	 */
	public String getTime(Calendar cal) {
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		
		String str_hour = "";
		String str_min = "";
		if(hour<10) str_hour = "0" + hour;
		else str_hour = Integer.toString(hour);
		
		if(min<10) str_min = "0" + min;
		else str_min = Integer.toString(min);
		
		String time = str_hour + ":" + str_min;
		return time;
	}
	
	/**
	 * Maps a Calendar day-of-week constant to its Korean weekday name; any other value gives an
	 * empty string.
	 */
	public String getDayOfWeek(int day) {
		String strDayOfWeek = "";
		
		switch(day) {
			
	  		case Calendar.SUNDAY:
	  			strDayOfWeek = "일요일"; break;
	  		case Calendar.MONDAY:
	  			strDayOfWeek = "월요일"; break;
	  		case Calendar.TUESDAY:
	  			strDayOfWeek = "화요일"; break;
	  		case Calendar.WEDNESDAY:
	  			strDayOfWeek = "수요일"; break;
	  		case Calendar.THURSDAY:
	  			strDayOfWeek = "목요일"; break;
	  		case Calendar.FRIDAY:
	  			strDayOfWeek = "금요일"; break;
	  		case Calendar.SATURDAY:
	  			strDayOfWeek = "토요일"; break;
	  		default:
	  			break;
  		}
		return strDayOfWeek;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		
		// Position 2 shows the MAGIC panel, position 1 the TIA panel, and any other position hides
		// both. Leaving the MAGIC subtype also clears magicclear, so an earlier MAGIC result no
		// longer sends the save through SendMagicData.
		switch(parent.getId()) {
			
			case R.id.AdmissionSubtypeSpinner:
				strSubType = adSpin.getItem(position).toString();
				if(position == 2) {
					
					if(startFlag == false){
						startFlag = true;
					}else{
						ll_magic.setVisibility(View.VISIBLE);
						ll_tia.setVisibility(View.GONE);
					}
					
				}else if(position == 1){
					ll_tia.setVisibility(View.VISIBLE);
					ll_magic.setVisibility(View.GONE);
				}else {
					ll_magic.setVisibility(View.GONE);
					ll_tia.setVisibility(View.GONE);
					magicclear = false;
				}
				
				break;
			
			case R.id.AdmissionStaffSpinner:
				// Stores the doctor ID rather than the displayed name, using the shared index of
				// docSpecial and the spinner.
				strSpecialist = docSpecial.get(position).getID();
				break;
			default:
				break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * Returning false lets the subtype spinner handle the touch normally.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		
		switch(id) {
		
			case R.id.AdmissionSideMenuButton:
				SlidingMenu sm = getSlidingMenu();
				sm.showMenu();
				break;
			case R.id.AdmissionManButton:
				
				// The gender buttons also close the soft keyboard left open from the name or age
				// field.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				
				btnMan.setBackgroundResource(R.drawable.magic_check_o);
				btnWoman.setBackgroundResource(R.drawable.magic_check);
				gender = 1;
				break;
			case R.id.AdmissionWomanButton:
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				
				btnMan.setBackgroundResource(R.drawable.magic_check);
				btnWoman.setBackgroundResource(R.drawable.magic_check_o);
				gender = 2;
				break;
				
			case R.id.AdmissionCalNHISSButton:
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				Intent i = new Intent(AdmissionReportingActivity.this, NIHSSCalcListActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Request code 1 routes the NIHSS score back to onActivityResult.
				startActivityForResult(i, 1);
				break;
				
			case R.id.bt_tia:
				Intent tia = new Intent(AdmissionReportingActivity.this, TIAListActivity.class);
				tia.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Request code 11 routes the ABCD2 score and detail back to onActivityResult.
				startActivityForResult(tia, 11);
				break;
				
			case R.id.magicbutton2:
				// A completed step-based MAGIC opens the result screen; otherwise the intro starts
				// a new run. Both use request code 8, so their results are handled in the same
				// branch.
				if(magicclear&&(!magicsp)){
					Intent i2 = new Intent(AdmissionReportingActivity.this, MagicResultActivity.class);
					i2.putExtra("result", result);
					i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(i2, 8);
				}else{
					Intent i1 = new Intent(AdmissionReportingActivity.this, MagicIntroActivity.class);
					i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(i1, 8);
				}
				break;

			case R.id.AdmissionThromInfoIVButton:
				// Radio behaviour: the pressed option becomes 'Y' and highlighted, and the other
				// three become 'N' with plain backgrounds. Any option except "Nothing" shows the
				// time row.
				cIV = 'Y';
				v.setBackgroundResource(R.drawable.magic_check_o);
				bt2.setBackgroundResource(R.drawable.magic_check);
				bt3.setBackgroundResource(R.drawable.magic_check);
				bt4.setBackgroundResource(R.drawable.magic_check);
				cIA = 'N';
				cIVIA = 'N';
				cNothing = 'N';
				ll_time.setVisibility(View.VISIBLE);
				break;
				
			case R.id.AdmissionThromInfoIAButton:
				cIA = 'Y';
				v.setBackgroundResource(R.drawable.magic_check_o);
				bt1.setBackgroundResource(R.drawable.magic_check);
				bt3.setBackgroundResource(R.drawable.magic_check);
				bt4.setBackgroundResource(R.drawable.magic_check);
				cIV = 'N';
				cIVIA = 'N';
				cNothing = 'N';
				ll_time.setVisibility(View.VISIBLE);
				break;
				
			case R.id.AdmissionThromInfoIVIAButton:
				cIVIA = 'Y';
				v.setBackgroundResource(R.drawable.magic_check_o);
				bt1.setBackgroundResource(R.drawable.magic_check);
				bt2.setBackgroundResource(R.drawable.magic_check);
				bt4.setBackgroundResource(R.drawable.magic_check);
				cIV = 'N';
				cIA = 'N';
				cNothing = 'N';
				ll_time.setVisibility(View.VISIBLE);
				break;
				
			case R.id.AdmissionThromInfoNothingButton:
				cNothing = 'Y';
				v.setBackgroundResource(R.drawable.magic_check_o);
				bt1.setBackgroundResource(R.drawable.magic_check);
				bt2.setBackgroundResource(R.drawable.magic_check);
				bt3.setBackgroundResource(R.drawable.magic_check);
				cIV = 'N';
				cIA = 'N';
				cIVIA = 'N';
				ll_time.setVisibility(View.INVISIBLE);
				break;
				
			case R.id.AdmissionThromTimeYearMonthTextView:
			case R.id.AdmissionThromTimeDayOfMonthTextView:
			case R.id.AdmissionThromTimeDayOfWeekTextView:
				// Any part of the thrombolysis date opens the date dialog; type makes onDateSet
				// update the thrombolysis texts.
				type = DATE_DIALOG_ID_THROM;
				showDialog(DATE_DIALOG_ID_THROM);
				break;
				
			case R.id.AdmissionThromTimeTimeTextView:
				Intent i3 = new Intent(AdmissionReportingActivity.this, TimeSetActivity.class);
				// Request code 5 returns the chosen hour and minute, which are applied to
				// millisThrom.
				i3.putExtra("millis", millisThrom);
				startActivityForResult(i3, 5);
				break;
				
			case R.id.AdmissionThromAnotherHospitalButton:
				// The four additional options toggle on each press, independently of the radio
				// group and of each other.
				if(cAnother == 'N') {
					cAnother = 'Y';
					v.setBackgroundResource(R.drawable.magic_check_o);
				}
				else {
					cAnother = 'N';
					v.setBackgroundResource(R.drawable.magic_check);
				}
				break;
				
			case R.id.AdmissionThromRTPAButton:
				if(cRTPA == 'N') {
					cRTPA = 'Y';
					v.setBackgroundResource(R.drawable.magic_check_o);
				}
				else {
					cRTPA = 'N';
					v.setBackgroundResource(R.drawable.magic_check);
				}
				break;
				
			case R.id.AdmissionThromUrokinaseButton:
				if(cUroki == 'N') {
					cUroki = 'Y';
					v.setBackgroundResource(R.drawable.magic_check_o);
				}
				else {
					cUroki = 'N';
					v.setBackgroundResource(R.drawable.magic_check);
				}
				break;
				
			case R.id.AdmissionThromAbciximabButton:
				if(cAbcix == 'N') {
					cAbcix = 'Y';
					v.setBackgroundResource(R.drawable.magic_check_o);
				}
				else {
					cAbcix = 'N';
					v.setBackgroundResource(R.drawable.magic_check);
				}
				break;
		
			case R.id.AdmissionSaveButton:

				if(!startFlag){
					finish();
				}
				
				// Validation stops at the first failure and shows a Korean toast: initials, age,
				// NIHSS, ABCD2 for TIA, gender, then MAGIC for ischemic stroke.
				if(etInitial.getText().length() == 0) {
					Toast.makeText(this, "환자명을 입력해주세요.", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(etAge.getText().length() == 0) {
					Toast.makeText(this, "나이를 입력해주세요.", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(etNihss.getText().length() == 0) {
					Toast.makeText(this, "NIHSS 점수를 입력해주세요.", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(strSubType.compareTo("TIA") == 0){
					if(et_tia.getText().length() == 0){
						Toast.makeText(this, "ABCD2 점수를 입력해주세요.", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				
				if(gender == 0) {
					Toast.makeText(this, "성별을 선택해주세요.", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// An ischemic report needs either a bypass text or a completed MAGIC run.
				if(strSubType.compareTo("Ischemic Stroke") == 0 && (!magicsp)&& (!magicclear)) { 
					Toast.makeText(this, "MAGIC을 입력해주세요.", Toast.LENGTH_SHORT).show();
					return;
				}
				
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				
				// Set before any request starts, so finish keeps the local MAGIC row from here on,
				// whatever the network result.
				saveFlag = true;
				
				dialog = new ProgressDialog(AdmissionReportingActivity.this);
				dialog.setMessage("Login...");
				dialog.setCancelable(false);
				dialog.show();
				
				// A step-based MAGIC result is posted first; its reply supplies magicResultId, and
				// handle case 1 then starts SendAdmissionData. Otherwise the admission is posted
				// directly.
				if(magicclear&&(!magicsp)){
					new Thread(new SendMagicData()).start();
				}else{
					new Thread(new SendAdmissionData()).start();
				}
				break;
				
			case R.id.AdmissionListButton:
				Intent intent3 = new Intent(this, MagicListActivity.class);
				intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent3);
				break;
						
			case R.id.AdmissionYearMonthTextView:
			case R.id.AdmissionDayOfMonthTextView:
			case R.id.AdmissionDayOfWeekTextView:
				type = DATE_DIALOG_ID;
				showDialog(DATE_DIALOG_ID);
				break;
				
			case R.id.AdmissionTimeTextView:
				Intent i2 = new Intent(AdmissionReportingActivity.this, TimeSetActivity.class);
				i2.putExtra("millis", millis);
				// Request code 3 returns the arrival hour and minute, which are applied to millis.
				startActivityForResult(i2, 3);
				
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				
				break;
				
		}
	}
	
	/**
	 * Dialog ids for showDialog; they are also stored in type to tell the two date rows apart.
	 */
	private static final int DATE_DIALOG_ID = 0;
    private static final int DATE_DIALOG_ID_THROM = 5;
    
    /**
     * Records the picked date and rewrites the row selected by type; neither millis nor
     * millisThrom is touched.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = 
        new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, 
					int monthOfYear, int dayOfMonth) {
				mYear = year;
				mMonth = monthOfYear;
				mDay = dayOfMonth;

		        updateDate(type);
			}
       };
       
    /**
     * Rewrites only the three date texts of one row. SendAdmissionData later reads the posted date
     * from these texts, not from millis or millisThrom.
     */
    private void updateDate(int type) {
    	String day;
        
        Calendar c = Calendar.getInstance();
        c.set(mYear, mMonth, mDay);

        String mon;
        
        // mMonth is zero-based, so values below 9 need padding after adding 1: mMonth 8 gives
        // "09", mMonth 9 gives "10".
        if(mMonth<9) mon = "0" + (mMonth+1);
        else mon = Integer.toString(mMonth+1);
        
        if(mDay<10) day = "0" + mDay;
        else day = Integer.toString(mDay);
        
		String strYearMonth = Integer.toString(mYear) + "." + mon;
		String strDayOfWeek = getDayOfWeek(c.get(Calendar.DAY_OF_WEEK));
		
		switch(type) {
		
			case DATE_DIALOG_ID:
				yearMonth.setText(strYearMonth);
				dayOfMonth.setText(day);
				dayOfWeek.setText(strDayOfWeek);
				break;
				
			case DATE_DIALOG_ID_THROM:
				tvThromYear.setText(strYearMonth);
				tvThromDayOfMonth.setText(day);
				tvThromDayOfWeek.setText(strDayOfWeek);
				break;	
		}
    }
    
    /**
     * The activity caches each managed dialog, so this runs only on the first showDialog for an
     * id. Both pickers start at the current date.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DATE_DIALOG_ID: {
                type = DATE_DIALOG_ID;
            	Calendar c = Calendar.getInstance();
            	dialog = new DatePickerDialog(this, mDateSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
                break;
            }
            case DATE_DIALOG_ID_THROM: {
                type = DATE_DIALOG_ID_THROM;
            	Calendar c = Calendar.getInstance();
            	dialog = new DatePickerDialog(this, mDateSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
                break;
            }
        }
        return dialog;
    }
	
	/**
	 * Removes the local MAGICData row keyed by magicResultId; finish calls it when an unsaved new
	 * report is left.
	 */
	public void deleteResult() {
		SmartQIDBHelper dbHelper = new SmartQIDBHelper(this, "SmartQI_2.sqlite", null, 1);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "delete from MAGICData where data_id='" + magicResultId + "'";
		db.execSQL(sql);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// backing out of a popup gives no result intent
		if(data == null) return;
		
		Calendar c;
		String hour;
		String min;
		
		// Stores the total score for display and the per-item string for the post.
		if(requestCode == 1) {//NIHSSpopup
			etNihss.setText(data.getStringExtra("score"));
			nihss_arr = data.getStringExtra("nihss_arr");
		}
		else if(requestCode == 3) {//시간
			// Keeps the date in millis and replaces only hour and minute, defaulting to the
			// current values. For example, hour 7 and minute 5 give the text "07:05".
			c = Calendar.getInstance();
			c.setTimeInMillis(Long.parseLong(millis));
			hour = Integer.toString(data.getIntExtra("hour", c.get(Calendar.HOUR_OF_DAY)));
			min = Integer.toString(data.getIntExtra("min", c.get(Calendar.MINUTE)));
			c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), Integer.parseInt(hour), Integer.parseInt(min));
			mHour = Integer.parseInt(hour);
			mMin = Integer.parseInt(min);
			millis = Long.toString(c.getTimeInMillis());
			if(hour.length() == 1) hour = "0" + hour;
			if(min.length() == 1) min = "0" + min;
			tvTime.setText(hour + ":" + min);
		}else if(requestCode == 7) {//매직팝업
			// Request code 7 restarts MAGIC: the completed state is dropped and the intro opens
			// with request code 8.
			magicclear = false;
			Intent i = new Intent(AdmissionReportingActivity.this, MagicIntroActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(i, 8);
		}else if(requestCode == 11) {//TIA popup
			et_tia.setText(data.getStringExtra("tia_score"));
			sp_total_string = data.getStringExtra("sp_total_string");
			Log.e("xxxxxxsp_total_string",""+sp_total_string);
			
		}else if(requestCode == 8) {
			
			// Result code 1 means MAGIC finished. A non-empty bypass text from appData is shown on
			// bt_spmagic; otherwise the first process in appData.mMagicProcess becomes
			// magicResultData for SendMagicData.
			if(resultCode == 1) {//매직수행후 결과획득
				magicFlag = true;
				magicclear = true;
				strMagic = appData.getStr_Magic();
				Log.e("strMagic",strMagic);
				
				if(!strMagic.equals("")){
					bt_spmagic.setVisibility(View.VISIBLE);
					magicsp = true;
					bt_spmagic.setText(strMagic);
				}else{
					bt_spmagic.setVisibility(View.INVISIBLE);
					magicResultData = appData.mMagicProcess.get(0);
					magicsp = false;
				}
				btnMagic2.setText("MAGIC 결과");
			}else if(resultCode == 2){
				Intent i1 = new Intent(AdmissionReportingActivity.this, MagicIntroActivity.class);
				i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(i1, 8);
				magicclear = false;
				magicResultId = -1;
				bt_spmagic.setText("");
				bt_spmagic.setVisibility(View.INVISIBLE);
				magicsp = false;
				btnMagic2.setText("MAGIC 입력");
			}
		}else if(requestCode == 5) {
			// Same as request 3, but it changes millisThrom and the thrombolysis time text.
			c = Calendar.getInstance();
			c.setTimeInMillis(Long.parseLong(millisThrom));
			hour = Integer.toString(data.getIntExtra("hour", c.get(Calendar.HOUR_OF_DAY)));
			min = Integer.toString(data.getIntExtra("min", c.get(Calendar.MINUTE)));
			c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), Integer.parseInt(hour), Integer.parseInt(min));
			mHour = Integer.parseInt(hour);
			mMin = Integer.parseInt(min);
			millisThrom = Long.toString(c.getTimeInMillis());
			if(hour.length() == 1) hour = "0" + hour;
			if(min.length() == 1) min = "0" + min;
			tvThromTime.setText(hour + ":" + min);
		}
	}

	@Override
	public void finish() {
		
		// a report opened from the list (sid given) keeps its stored MAGIC record
		if(!saveFlag && sid == -1) {
			deleteResult();
		}
		super.finish();
	}
	
	/**
	 * Inserts the current MAGIC process into the local MAGICData table under magicResultId. It
	 * always writes 8 step/select/answer column triplets plus result, with values bound as
	 * arguments. Three recorded steps give three filled triplets and five empty ones, 26
	 * placeholders in all. The return value is always -1.
	 */
	public int saveMagic() {
		int result = -1;
		SmartQIDBHelper dbHelper = new SmartQIDBHelper(this, "SmartQI_2.sqlite", null, 1);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		String sql = "insert into MAGICData ('data_id', ";
		String dataSql = "values (?, ";
		ArrayList<String> args = new ArrayList<String>();
		args.add(Integer.toString(magicResultId));
		
		// Reads the first process in appData.mMagicProcess, the one filled by the MAGIC screens or
		// by requestOnSuccess.
		MagicProcessData data = appData.mMagicProcess.get(0);
		int i;
		for(i = 0; i < data.step.size(); i++) {
			sql += "'" + (i + 1) + "_step', ";
			dataSql += "?, ";
			args.add(String.valueOf(data.step.get(i).getStep()));
			
			sql += "'" + (i + 1) + "_select', ";
			dataSql += "?, ";
			args.add(String.valueOf(data.step.get(i).getSelect()));
			
			sql += "'" + (i + 1) + "_answer', ";
			dataSql += "?, ";
			args.add(String.valueOf(data.step.get(i).getAnsSelect()));
		}
		
		// the table always holds 8 steps; unused ones are stored empty
		for(int j = i; j < 8; j++) {
			sql += "'" + (j + 1) + "_step', ";
			dataSql += "?, ";
			args.add("");
			
			sql += "'" + (j + 1) + "_select', ";
			dataSql += "?, ";
			args.add("");
			
			sql += "'" + (j + 1) + "_answer', ";
			dataSql += "?, ";
			args.add("");
		}
		
		sql += "'result') ";
		dataSql += "?)";
		// The closing placeholder carries the MAGIC result text.
		args.add(data.result.getResultContent());
		
		sql += dataSql;
		db.execSQL(sql, args.toArray());
		db.close();
		return result;
	}
	
	
	/**
	 * Runs on a worker thread. It reads the form state, posts it as a UTF-8 form, stores the reply
	 * in strRes and sends message 0 on completion or 5 on any exception.
	 */
	class SendAdmissionData extends Thread {
		
		@Override
		public void run() {
			
			try {
				String url = "https://qi-registry.example/smartQI/admission_post.asp";
				
				HttpClient http = new DefaultHttpClient();
				
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                
                // A bypass sends its text; otherwise magic_bypass is posted empty.
                if(magicsp){
                	nameValuePairs.add(new BasicNameValuePair("magic_bypass", bt_spmagic.getText().toString()));
                }else{
                	nameValuePairs.add(new BasicNameValuePair("magic_bypass", ""));
                }
                
                nameValuePairs.add(new BasicNameValuePair("osid", Integer.toString(osid)));
                nameValuePairs.add(new BasicNameValuePair("admission_gubun", "S"));
                nameValuePairs.add(new BasicNameValuePair("name_kr", etInitial.getText().toString()));
                Log.e("name_kr", etInitial.getText().toString());
                
                if(gender == 1) nameValuePairs.add(new BasicNameValuePair("gender", "M"));
                else nameValuePairs.add(new BasicNameValuePair("gender", "W"));
 
                nameValuePairs.add(new BasicNameValuePair("age", etAge.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("AcuteThrom_IA", String.valueOf(cIA)));
                nameValuePairs.add(new BasicNameValuePair("AcuteThrom_IV", String.valueOf(cIV)));
                // The IV+IA flag is posted as AcuteThrom_UK and the urokinase flag as
                // AcuteThrom_UK2.
                nameValuePairs.add(new BasicNameValuePair("AcuteThrom_UK", String.valueOf(cIVIA)));
                nameValuePairs.add(new BasicNameValuePair("AcuteThrom_done", String.valueOf(cNothing)));
                
                // With "Nothing" selected the start time is posted empty. Otherwise it is
                // "<yyyy.MM>.<dd>.<HH.mm>", joining the date texts with the hour and minute of
                // millisThrom, for example "<year>.03" + ".07" + ".09.05".
                if(cNothing == 'Y'){
                	Log.e("XxxxxxxxxxxxOK","OK");
                	nameValuePairs.add(new BasicNameValuePair("AcuteStime", ""));
                }else{
                	Log.e("XxxxxxxxxxxxOK","NO");
                	String t_Throm = tvThromYear.getText().toString() + "." + tvThromDayOfMonth.getText().toString()
                			+ "." + toHourMinute(millisThrom);
                	
                	Log.e("XxxxxxxxxxxxxtoHourMinute(millisThrom)",""+t_Throm);
                	nameValuePairs.add(new BasicNameValuePair("AcuteStime", t_Throm));
                }
                
                nameValuePairs.add(new BasicNameValuePair("transper_in", String.valueOf(cAnother)));
                nameValuePairs.add(new BasicNameValuePair("AcuteThrom_rTPA", String.valueOf(cRTPA)));
                nameValuePairs.add(new BasicNameValuePair("AcuteThrom_UK2", String.valueOf(cUroki)));
                nameValuePairs.add(new BasicNameValuePair("AcuteThrom_ABC", String.valueOf(cAbcix)));
                Log.e("XxxxxxxxxxxxxtoHourMinute(millis)",""+toHourMinute(millis));
                
                // Arrival time uses the same shape, built from the arrival date texts and millis.
                String t_at = yearMonth.getText().toString() + "." + dayOfMonth.getText().toString()
                		+ "." + toHourMinute(millis);
                nameValuePairs.add(new BasicNameValuePair("firstAtime", t_at));
                
                
                nameValuePairs.add(new BasicNameValuePair("nihss", etNihss.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("nihss_arr", nihss_arr));
                
				nameValuePairs.add(new BasicNameValuePair("abcd2", et_tia.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("abcd2_arr", sp_total_string));
                
                if(strSubType.compareTo("Ischemic Stroke") == 0) nameValuePairs.add(new BasicNameValuePair("sub_stroke", "I"));
                else if(strSubType.compareTo("Hemorrhagic Stroke") == 0) nameValuePairs.add(new BasicNameValuePair("sub_stroke", "H"));
                else nameValuePairs.add(new BasicNameValuePair("sub_stroke", "T"));
                
                nameValuePairs.add(new BasicNameValuePair("magic_result_id", Integer.toString(magicResultId)));
                Log.e("xxxxxxxxxmagicResultId",""+magicResultId);
                nameValuePairs.add(new BasicNameValuePair("er_ones_staff",strSpecialist));
                nameValuePairs.add(new BasicNameValuePair("memo", etMemo.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("reg_id", appData.mLoginData.getID()));
                nameValuePairs.add(new BasicNameValuePair("org", Integer.toString(appData.mLoginData.getHospitalCode())));//hospital_code

                //메모
                Log.e("memo", etMemo.getText().toString());

                HttpParams params = http.getParams();
                // Allows 5.5 s to connect and 5 s between received bytes.
                HttpConnectionParams.setConnectionTimeout(params, 5500);
                HttpConnectionParams.setSoTimeout(params, 5000);
                for (NameValuePair nameValuePair : nameValuePairs) {  
                	Log.e("xxxxxxnameValuePair.getName()",""+nameValuePair.getName());
                	Log.e("xxxxxxnameValuePair.getValue()",""+nameValuePair.getValue());
                }
    			HttpPost httpPost = new HttpPost(url);
    			
                UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(nameValuePairs,"UTF-8");
                httpPost.setEntity(entityRequest);
                HttpResponse responsePost = http.execute(httpPost);
                
                HttpEntity resEntity = responsePost.getEntity();
                if(resEntity != null) {
                	strRes = new String(EntityUtils.toByteArray(resEntity), "UTF-8");
                }
                
                // Message 0 is sent even when the reply has no entity; strRes then still holds the
                // previous reply.
                handle.sendEmptyMessage(0);
            }
            catch (Exception e) {
            	
                e.printStackTrace();
                strErrorMsg = e.toString();
                handle.sendEmptyMessage(5);
            }
		}
	}
	
	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and can
	 * update views. Messages 0 and 1 are the admission and MAGIC replies; every other code shows
	 * strErrorMsg.
	 */
	final Handler handle = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what) {
			
				case 0:
					// Any "N" in the reply counts as a rejection and is shown as is. Otherwise the
					// reply is "id||time": for "123||…" the new sid is 123 and the time part goes
					// to getTimeMillis.
					if(strRes.indexOf("N") >= 0) {
						Toast.makeText(AdmissionReportingActivity.this, strRes, Toast.LENGTH_SHORT).show();
					}
					else {
						String divider = "||";
						int end = strRes.indexOf(divider);
						sid = Integer.parseInt(strRes.substring(0, end));
						regTime = getTimeMillis(strRes.substring(strRes.indexOf(divider) + 2));
						
						// The push request runs next; it opens the list and finishes this activity
						// when it completes.
						new Thread(new SendADMPush()).start();
					}
					dialog.dismiss();
					break;
					
				case 1://데이터가 넘어갔을때
					if(strRes.indexOf("N") >= 0) {
						Toast.makeText(AdmissionReportingActivity.this, strRes, Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}
					else {
						String divider = "||";
						// The id before "||" is the server's MAGIC result id. It is stored locally
						// through saveMagic before the admission post, so that post carries it as
						// magic_result_id. The dialog stays up for that post.
						magicResultId = Integer.parseInt(strRes.substring(0, strRes.indexOf(divider)));
						
						saveMagic();
						
						new Thread(new SendAdmissionData()).start();
					}
					break;
				
				default:
					Toast.makeText(AdmissionReportingActivity.this, strErrorMsg, Toast.LENGTH_SHORT).show();
					dialog.dismiss();
					break;
			}
		}
	};
	
	/**
	 * Sends a GET to the push service with the staff ID as email, the hospital code and the
	 * URL-encoded initials. After any reply it dismisses the dialog, opens MagicListActivity with
	 * CLEAR_TOP and finishes. An exception sends message 2 with a Korean retry message.
	 */
	class SendADMPush extends Thread {
		
		@Override
		public void run() {
			
			try {
				
				HttpClient client = new DefaultHttpClient();
				
				String doctor_email = strSpecialist;
						
				String url = "https://push.example/smartqi/adm_push.php?email=" + doctor_email + "&org="
						  + appData.mLoginData.getHospitalCode() + "&name=" + URLEncoder.encode(etInitial.getText().toString(), "UTF-8");
				
				Log.e("xxxaaaxaxaxaxaxaxurl",""+url);
                
    			HttpGet get = new HttpGet(url);
    			
                HttpResponse response = client.execute(get);
                
                HttpEntity resEntity = response.getEntity();
                if(resEntity != null) {
                	strRes = new String(EntityUtils.toByteArray(resEntity), "UTF-8");
                }
				
                dialog.dismiss();
    			Intent intent = new Intent(AdmissionReportingActivity.this, MagicListActivity.class);
    			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			startActivity(intent);
    			finish();
                
            }
            catch (Exception e) {
            	strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
            	handle.sendEmptyMessage(2);
                e.printStackTrace();
            }
		}
	}
	
	/**
	 * Parses text shaped like "YYYY-M-D H:M". The first four characters are the year, index 4 is
	 * skipped, and the rest is split at "-", " " and ":". For "…-03-07 09:05" this gives month 3,
	 * day 7, hour 9 and minute 5, which go unchanged into Calendar.set; seconds keep the current
	 * value.
	 */
	public String getTimeMillis(String date) {
		
		Calendar c = Calendar.getInstance();
		
		String tmp = date.substring(0, 4);
		int year = Integer.parseInt(tmp);
		
		String s = date.substring(5);
		int e = s.indexOf("-");
		int mon = Integer.parseInt(s.substring(0, e));
		
		String s1 = s.substring(e+1);
		e = s1.indexOf(" ");
		int day = Integer.parseInt(s1.substring(0, e));
		
		String s2 = s1.substring(e+1);
		e = s2.indexOf(":");
		int hour = Integer.parseInt(s2.substring(0, e));
		int min = Integer.parseInt(s2.substring(e+1));
		
		c.set(year, mon, day, hour, min);
		return Long.toString(c.getTimeInMillis());
	}
	
	/**
	 * Posts the MAGIC steps on a worker thread: Reg_id, step/select/answer for positions 1 to 8
	 * (blank beyond the recorded steps) and result. It uses 2 s timeouts and sends message 1 so
	 * handle can continue with the admission post, or 5 on any exception.
	 */
	class SendMagicData extends Thread {
		
		@Override
		public void run() {
			
			try {
				String url = "https://qi-registry.example/smartQI/MAGICData_post.asp";
				
				HttpClient http = new DefaultHttpClient();
				
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("Reg_id", appData.mLoginData.getID()));
                
                for(int i = 0; i < 8; i++) {
                	String step = Integer.toString(i + 1);
                	
                	// Steps past the recorded count are posted as empty strings, so the server
                	// always receives all 24 step fields.
                	if(magicResultData.step.size() > i) {
                		nameValuePairs.add(new BasicNameValuePair("step" + step, magicResultData.step.get(i).getStep()));
                		nameValuePairs.add(new BasicNameValuePair("select" + step, magicResultData.step.get(i).getSelect()));
                		nameValuePairs.add(new BasicNameValuePair("answer" + step, magicResultData.step.get(i).getAnsSelect()));
                	}
                	else {
                		nameValuePairs.add(new BasicNameValuePair("step" + step, ""));
                		nameValuePairs.add(new BasicNameValuePair("select" + step, ""));
                		nameValuePairs.add(new BasicNameValuePair("answer" + step, ""));
                	}
                }
                
                nameValuePairs.add(new BasicNameValuePair("result", magicResultData.result.getResultContent()));
                HttpParams params = http.getParams();
                HttpConnectionParams.setConnectionTimeout(params, 2000);
                HttpConnectionParams.setSoTimeout(params, 2000);
                
                HttpPost httpPost = new HttpPost(url);
    			
                UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(nameValuePairs,"UTF-8");
                httpPost.setEntity(entityRequest);
                HttpResponse responsePost = http.execute(httpPost);
                
                HttpEntity resEntity = responsePost.getEntity();
                if(resEntity != null) {
                	strRes = new String(EntityUtils.toByteArray(resEntity), "UTF-8");
                }
                
                handle.sendEmptyMessage(1);
            }
            catch (Exception e) {

                e.printStackTrace();
                strErrorMsg = e.toString();
                handle.sendEmptyMessage(5);
            }
		}
	}
	
	/**
	 * Formats an epoch-millisecond string as local "HH.mm"; 9:05 becomes "09.05". A value that is
	 * not a number makes Long.parseLong throw.
	 */
	public String toHourMinute(String strMillis){
		
        long time = Long.parseLong(strMillis);
		
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		
		Date tempDate = c.getTime();
        SimpleDateFormat sdFormat = new SimpleDateFormat("HH.mm");

        String strDate = sdFormat.format(tempDate);
        Log.e("xxxxxxstrDate",""+strDate);
        
        return strDate;
	}
	
    @Override
    protected void onSaveInstanceState(Bundle pOutState) {
        // Clears whatever the bundle already holds before the superclass writes its own state into
        // it.
        pOutState.clear();
        super.onSaveInstanceState(pOutState);
    }

	/**
	 * Handles the MAGIC fetch started in initData. It expects a "magic_result" array of {step,
	 * sel} objects. The entry whose step is "result" becomes the result content; every other entry
	 * becomes a step with its display text looked up in the local MAGIC table.
	 * appData.mMagicProcess is replaced with a list holding only this process.
	 */
	@Override
	public void requestOnSuccess(String data) {
		try {
			stepInfo = new MagicProcessData();
			// The list is replaced before parsing, so a JSONException leaves appData.mMagicProcess
			// empty.
			appData.mMagicProcess = new ArrayList<MagicProcessData>();
			MagicResultData resultData = new MagicResultData();
			JSONObject jsObj = new JSONObject(data);
            JSONArray jsArr = jsObj.getJSONArray("magic_result");

			if(jsArr.length() > 0) {
				
				for(int i = 0; i < jsArr.length(); i++) {
					
					MagicStepData stepData = new MagicStepData();
					JSONObject jsTempObj = jsArr.getJSONObject(i);

					if("result".equals(jsTempObj.getString("step"))) {
						resultData.setResultTitle("aa");
						resultData.setResultContent(jsTempObj.getString("sel"));
						stepInfo.result = resultData;
					}
					else {
						
						SmartQIDBHelper dbHelper = new SmartQIDBHelper(AdmissionReportingActivity.this, "SmartQI_2.sqlite", null, 1);
						SQLiteDatabase db = dbHelper.getReadableDatabase();
						
						String sql = "select step_string from MAGIC where step=?";
						Cursor c = db.rawQuery(sql, new String[] { jsTempObj.getString("step") });
						c.moveToFirst();
						
						// The step text is set only when exactly one row matches; otherwise the
						// step keeps no display string.
						if(c.getCount() == 1) {
							stepData.setStepString(c.getString(0));
						}
						
						stepData.setStep(jsTempObj.getString("step"));
						stepData.setSelect(jsTempObj.getString("sel"));
						stepInfo.step.add(stepData);
					}
				} 
			}
			appData.mMagicProcess.add(stepInfo);
		}catch (JSONException e) {
			e.printStackTrace();
		} 
	}

	/**
	 * Fetch errors are ignored; the stored report stays shown with its MAGIC button labelled as a
	 * result.
	 */
	@Override
	public void requestOnError(String errorCode, String message) {
		
	}

}
