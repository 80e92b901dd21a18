/*
 * Lets a signed-in user enter a new END report for a patient, or view an existing one, with
 * patient name, END type, occurrence date and time, NIHSS score and memo. Save posts the report to
 * the server on a worker thread and then stores it in the local SQLite table ENDReporting. Send
 * first collects chat members through MemberInviteActivity, posts the report, asks the server for
 * a chat room, records the room locally and opens ChattingRoomActivity. Worker threads reach the
 * UI only through the Handler `handle`, passing data through the shared fields strRes and
 * strErrorMsg. The date and time fields mYear to mMin, and millis, link the pickers and
 * TimeSetActivity to what saveData writes.
 */
package com.veltanor.smartqi;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.veltanor.smartqi.data.DoctorData;
import com.veltanor.smartqi.data.ENDReportListData;
import com.veltanor.smartqi.utils.SmartQIDBHelper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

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

/**
 * The activity is its own click, touch and spinner listener, so each handler below branches on the
 * view id or the spinner position rather than on separate listener objects.
 */
public class InputENDReportingActivity extends SlidingFragmentActivity implements OnClickListener, OnTouchListener, OnItemSelectedListener {
	// 액티비티의 멤버 및 데이터 변수
	protected Fragment mFrag;

	/**
	 * The application object holds the login data and the doctor list; onCreate leaves for
	 * IntroActivity before any view is bound if the login id cannot be read.
	 */
	private ApplicationData appData;
	/**
	 * These values come from the launching intent. The name and millis pick the row to show in
	 * edit mode, strNihss_arr is forwarded to the NIHSS calculator, and a non-null strChatCreated
	 * selects the list-report chat path in onClick and onActivityResult.
	 */
	private String	strPatientName = "", strMillis = "", strNihss_arr = "", strChatCreated = "";
	/**
	 * Read from the "strsid" extra with a default of 0; it is used as ReportID when a room is
	 * looked up or created for a report opened from the list.
	 */
	private int listSid;

	// UI Control 변수
	
	private EditText	etPatientName, etNHISS, etMemo;
	private Button		btnEnd, btnSave, btnSend, btnNHISS; 
	private Spinner		ENDType;
	private ArrayAdapter<CharSequence> adSpin;
	private String		strENDType;
	private TextView	yearMonth, dayOfMonth, dayOfWeek, tvTime;
    /**
     * millis is the occurrence time as an epoch-millisecond string and, with the patient name,
     * keys the ENDReporting and ChattingRoom lookups; regMillis is filled only by saveRegTime from
     * the server reply and is stored as RegistTime.
     */
    private String		millis, regMillis;
    private TimePickerDialog dialogTime = null;
	
    private String		strErrorMsg;
    /**
     * Holds the body of the most recent server reply. Every worker thread overwrites it, and the
     * handler reads it on the UI thread in cases 0, 2 and 3, so only one request should be in
     * flight at a time.
     */
    private String		strRes;
    
    /**
     * memberList, numOfMember and memberIdList are filled only from a MemberInviteActivity result
     * with request code 2 and result code 4; memberIdList is split on commas by
     * SendChattingRoomPush.
     */
    private String 		memberList;		// 그룹채팅에 포함될 멤버 목록
    private int			numOfMember;	// 그룹채팅에 포함될 멤버 수
    private String		memberIdList;
    
    /**
     * saveRegTime puts the server's report sid here, and saveData then replaces it with the local
     * row values, including the local sid that makeChattingRoom uses as ReportID.
     */
    private ENDReportListData curData;			// 현재 렌더링되고 있는 EndReporting 리스트 데이터
    /**
     * rid is the chat room id, and -1 means no room; saveData writes ChattingCreated as 1 only
     * when rid is not -1.
     */
    private int			rid;
    /**
     * Stays -1 until it is read from column 12 of the stored row or returned by the NIHSS
     * calculator, and it is saved with the report.
     */
    private int			nihss_id = -1;
    private String		dName;
    /**
     * True only when onCreate entered edit mode. It makes saveData delete the old row by sid
     * instead of by patient name and millis.
     */
    private boolean		bModify = false;		// 수정 모드 상태 플래그
    
    /**
     * Set only from the NIHSS calculator result and posted as "nihss_arr"; it stays null if the
     * calculator never returns data.
     */
    private String nihss_arr;
    
    private InputMethodManager	imm;
    /**
     * Posted to the server as "osid", so the server receives -1 for a new report and the local row
     * id when an existing row was loaded.
     */
    private int osid = -1;					// 기존 END Reporting에서 생성된 END의 sid (신규일때는 -1)
    /**
     * Set together with osid in setData, and used by saveData in edit mode to remove the row being
     * replaced.
     */
    private int sid;						// 기존 END Reporting에서 생성된 END의 sid
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_endreporting);
        setBehindContentView(R.layout.activity_slide_menu);
        // Any fragment restored here is replaced straight away below, so mFrag always ends up as a
        // fresh slide menu fragment bound to this activity.
        if (savedInstanceState != null) {
			mFrag = getSupportFragmentManager()
					.findFragmentById(R.id.MainLinearLayout);
		}

		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();
		mFrag = new SlideMenuActivity(this, 1);
		t.replace(R.id.SlideMenuLinearLayout, mFrag);
		t.commit();

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        
        // 어플리케이션 데이터 획득 및 컨트롤 초기화
        appData = (ApplicationData) getApplicationContext();
        
        // Login guard: when the id is empty, or reading it throws, the user is sent to
        // IntroActivity with CLEAR_TOP and this activity finishes and returns before any view is
        // bound.
        try {
            if (appData.mLoginData.getID() != null && !TextUtils.isEmpty(appData.mLoginData.getID())) {
                Log.e("xxxxxxxxxxxxxxxxxx","xxxxxxxxxxxxx"+appData.mLoginData.getID());
            } else {
                Intent i = new Intent(InputENDReportingActivity.this, IntroActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
                return;
            }
        } catch (Exception e) {
            Intent i = new Intent(InputENDReportingActivity.this, IntroActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
            return;
        }
        
        // 현재 End Reporting 데이터 객체 생성
        curData = new ENDReportListData();
        
        // 수정 모드 일 경우 환자 이름과 밀리초 데이터 획득
        strPatientName = getIntent().getStringExtra("name");
        strMillis = getIntent().getStringExtra("millis");
        strNihss_arr = getIntent().getStringExtra("strnihss_arr");
        strChatCreated = getIntent().getStringExtra("ChattingCreated");
        listSid = getIntent().getIntExtra("strsid", 0);
        Log.e("strChatCreated", ""+strChatCreated);
        Log.e("xxxxxxstrnihss_arr", ""+strNihss_arr);
        // UI Control 초기화
        etPatientName = (EditText) findViewById(R.id.ENDReportingPatientNameEditText);
        etNHISS = (EditText)	findViewById(R.id.ENDReportingNHISSEditText);
        etMemo = (EditText)	findViewById(R.id.ENDReportingMemoEditText);
        
        Button btn = (Button) findViewById(R.id.ENDReportingSideMenuButton);
        btn.setOnClickListener(this);
        
        btnSave = (Button) findViewById(R.id.ENDReportingSaveButton);
        btnSave.setOnClickListener(this);
        btnSend = (Button) findViewById(R.id.ENDReportingSendButton);
        btnSend.setOnClickListener(this);
        btnNHISS = (Button) findViewById(R.id.ENDReportingCalNHISSButton);
        btnNHISS.setOnClickListener(this);
        
        // Calendar.set with year to minute does not clear seconds or milliseconds, so millis still
        // carries the current second and millisecond.
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        millis = Long.toString(c.getTimeInMillis());
        // The spinner also gets the touch listener, so touching it hides the soft keyboard through
        // onTouch.
        ENDType = (Spinner) findViewById(R.id.ENDReportingENDSpinner);
        ENDType.setPrompt("END");
        // Entries come from R.array.end_type; getEndType maps a stored END string back to a
        // position, so the array order must match its indices.
        adSpin = ArrayAdapter.createFromResource(this, R.array.end_type, android.R.layout.simple_spinner_item);
        adSpin.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		
        ENDType.setAdapter(adSpin);
        ENDType.setOnItemSelectedListener(this);
        ENDType.setOnTouchListener(this);
        
        yearMonth = (TextView) findViewById(R.id.ENDReportingYearMonthTextView);
        yearMonth.setOnTouchListener(this);
        String strMon;
        // Calendar.MONTH is zero-based, so 1 is added before padding; month index 2 becomes 3 and
        // is shown as "03".
        int month = c.get(Calendar.MONTH) + 1;
        if (month < 10) {
        	strMon = "0" + month;
        } else {
        	strMon = Integer.toString(month);
        }
        // The label has the form "YYYY.MM"; SendENDData and saveData append "." and the day label
        // to build the stored date.
        String year = Integer.toString(c.get(Calendar.YEAR)) + "." + strMon;
        
        yearMonth.setText(year);
        dayOfMonth = (TextView) findViewById(R.id.ENDReportingDayOfMonthTextView);
        dayOfMonth.setOnTouchListener(this);
        String day;
        if (c.get(Calendar.DAY_OF_MONTH) < 10) {
        	day = "0" + c.get(Calendar.DAY_OF_MONTH);
        } else {
        	day = Integer.toString(c.get(Calendar.DAY_OF_MONTH));
        }
        
        dayOfMonth.setText(day);
        dayOfWeek = (TextView) findViewById(R.id.ENDReportingDayOfWeekTextView);
        dayOfWeek.setOnTouchListener(this);
        dayOfWeek.setText(getDayOfWeek(c.get(Calendar.DAY_OF_WEEK)));
        
        tvTime = (TextView) findViewById(R.id.ENDReportingTimeTextView);
        tvTime.setOnTouchListener(this);
        
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        String str_hour, str_min;
        if (hour < 10) {
        	str_hour = "0" + hour;
        } else {
        	str_hour = Integer.toString(hour);
        }
        if (min < 10) {
        	str_min = "0" + min;
        } else {
        	str_min = Integer.toString(min);
        }
        String time = str_hour + ":" + str_min;
        tvTime.setText(time);
        
        // These fields mirror the date and time shown on screen; updateDate, updateTime and
        // saveData read them rather than parsing the labels.
        mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMin = c.get(Calendar.MINUTE);
        
        // 하단탭 버튼 Listener 연결
        btnEnd = (Button)	findViewById(R.id.ENDReportingENDButton);
        btnEnd.setOnClickListener(this);
        btn = (Button) findViewById(R.id.ENDReportingChattingButton);
        btn.setOnClickListener(this);
        btn = (Button) findViewById(R.id.ENDReportingMemberButton);
        btn.setOnClickListener(this);
        btn = (Button)	findViewById(R.id.ENDReportingListButton);
        btn.setOnClickListener(this);
        
        // Runs after every view it resizes has been bound. It scales layout params in place, so
        // calling it twice would scale them twice.
        initViewSize();
        
        // 날짜 및 시간 선택을 위한 리스너 추가
        LinearLayout ll = (LinearLayout)	findViewById(R.id.ENDReportingDateLinear);
        ll.setOnTouchListener(this);
        ll = (LinearLayout)	findViewById(R.id.ENDReportingTimeLinear);
        ll.setOnTouchListener(this);
        ll = (LinearLayout)	findViewById(R.id.ENDReportingDateTimeLinear);
        ll.setOnTouchListener(this);
        
        // 수정 모드 설정
        if (strPatientName.compareTo("") != 0 && strMillis.compareTo("0") != 0) {
        	bModify = true;
			setData();
			etPatientName.setEnabled(false);
			ENDType.setEnabled(false);
			yearMonth.setClickable(false);
			yearMonth.setEnabled(false);
			dayOfMonth.setClickable(false);
			dayOfMonth.setEnabled(false);
			dayOfWeek.setClickable(false);
			dayOfWeek.setEnabled(false);
			tvTime.setClickable(false);
			tvTime.setEnabled(false);
			if (strChatCreated.equals("1")) { 
				btnSend.setVisibility(View.INVISIBLE);
			}
			
			btnSave.setVisibility(View.GONE);
			c.setTimeInMillis(Long.parseLong(millis));
			c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
			
		}
        
        // Used by onTouch to hide the keyboard from all three edit fields.
        imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// The login id is posted as d_name and is also used by SendChattingRoomPush to find the
		// sender's display name.
		dName = appData.mLoginData.getID();
		
		// Memo editView 터치시 터치 이벤트를 부모뷰가 가로채지 못하게 처리함
		etMemo.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if (view.getId() == R.id.ENDReportingMemoEditText) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK){
                        case MotionEvent.ACTION_UP:
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    }
                }
                return false;
            }
    	});
	}
	
	/**
	 * Scales sizes designed for a 720 by 1280 screen by the ratio of the real screen to that size.
	 * On a 1080-pixel-wide screen widthScale is 1.5, so a 120-pixel width becomes ceil(120 * 1.5)
	 * = 180.
	 */
	public void initViewSize() {
		// 화면 크기에 따른 뷰 사이즈 변경
		// 단말기별 기존 디바이스 이미지 사이즈는 720 * 1280을 기준으로 한다.
		// 커스텀 사이즈의 경우 정의된 축소/확대 비율을 구하여 비율로 처리한다.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth();		// 스크린의 가로 길이
		int height = display.getHeight();	// 스크린의 세로 길이
		
		float widthScale = (float) width / 720;		// 스크린 가로 길이 비율
		float heightScale = (float) height / 1280;	// 스크린 세로 길이 비율
		
		// 720 * 1280 사이즈일 경우 리사이즈 하지 않음
		if (width != 720 || height != 1280) {
			LinearLayout ll = (LinearLayout)	findViewById(R.id.ENDReportingTopLinear);
			ll.getLayoutParams().height = (int) Math.ceil(ll.getLayoutParams().height * heightScale);
			Button btn = (Button) findViewById(R.id.ENDReportingSideMenuButton);
			btn.getLayoutParams().width = (int) Math.ceil(btn.getLayoutParams().width * widthScale);
			Button btn1 = (Button)	findViewById(R.id.ENDReportingENDButton);
			btn1.getLayoutParams().width = (int) Math.ceil(btn1.getLayoutParams().width * widthScale);
			// getTextSize returns pixels and the new size is set with COMPLEX_UNIT_PX, so density
			// is not applied a second time; a 30px label becomes 45px at a scale of 1.5.
			float size = (float) Math.ceil(btn1.getTextSize() * widthScale);
			btn1.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			btn1 = (Button) findViewById(R.id.ENDReportingChattingButton);
			btn1.getLayoutParams().width = (int) Math.ceil(btn1.getLayoutParams().width * widthScale);
			btn1 = (Button) findViewById(R.id.ENDReportingMemberButton);
			btn1.getLayoutParams().width = (int) Math.ceil(btn1.getLayoutParams().width * widthScale);
			
			TextView tv = (TextView)findViewById(R.id.ENDReportingTextView);
			tv.getLayoutParams().height = (int) Math.ceil(tv.getLayoutParams().height * heightScale);
			size = (float) Math.ceil(tv.getTextSize() * widthScale);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			LinearLayout ll2 = (LinearLayout)findViewById(R.id.ENDReportingPatientInfoLinear);
			int hPadding = (int) Math.ceil(ll2.getPaddingLeft() * widthScale);
			int vPadding = (int) Math.ceil(ll2.getPaddingTop() * heightScale);
			ll2.setPadding(hPadding, vPadding, hPadding, vPadding);
			
			LinearLayout ll3 = (LinearLayout)findViewById(R.id.ENDReportingPatientNameLinear);
			ll3.getLayoutParams().height = (int) Math.ceil(ll3.getLayoutParams().height * heightScale);
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) ll3.getLayoutParams();
			param.bottomMargin = (int) Math.ceil(param.bottomMargin * heightScale);
			ll3.setLayoutParams(param);
			
			tv = (TextView) findViewById(R.id.ENDReportingPatientNameTextView);
			tv.getLayoutParams().width = (int) Math.ceil(tv.getLayoutParams().width * widthScale);
			size = (float) Math.ceil(tv.getTextSize() * widthScale);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			// The name field reuses the size just computed for its label, so both render at the
			// same pixel size.
			EditText et = (EditText) findViewById(R.id.ENDReportingPatientNameEditText);
			et.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			ll3 = (LinearLayout)findViewById(R.id.ENDReportingENDLinear);
			ll3.getLayoutParams().height = (int) Math.ceil(ll3.getLayoutParams().height * heightScale);
			tv = (TextView) findViewById(R.id.ENDReportingInputENDTextView);
			tv.getLayoutParams().width = (int) Math.ceil(tv.getLayoutParams().width * widthScale);
			size = (float) Math.ceil(tv.getTextSize() * widthScale);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			ll3 = (LinearLayout)findViewById(R.id.ENDReportingDateTimeLinear);
			hPadding = (int) Math.ceil(ll3.getPaddingLeft() * widthScale);
			// These top and bottom paddings are scaled by widthScale, as are several vertical
			// paddings below, so they follow screen width rather than height.
			vPadding = (int) Math.ceil(ll3.getPaddingTop() * widthScale);
			ll3.setPadding(hPadding, vPadding, hPadding, vPadding);
			tv = (TextView) findViewById(R.id.ENDReportingDateTextView);
			size = (float) Math.ceil(tv.getTextSize() * widthScale);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			ll3 = (LinearLayout)findViewById(R.id.ENDReportingDateMainLinear);
			int left = (int) Math.ceil(ll3.getPaddingLeft() * widthScale);
			int right = (int) Math.ceil(ll3.getPaddingRight() * widthScale);
			ll3.setPadding(left, 0, right, 0);
			ll3 = (LinearLayout) findViewById(R.id.ENDReportingDateLinear);
			ll3.getLayoutParams().height = (int) Math.ceil(ll3.getLayoutParams().height * heightScale);
			ll3.getLayoutParams().width = (int) Math.ceil(ll3.getLayoutParams().width * widthScale);
			
			tv = (TextView) findViewById(R.id.ENDReportingYearMonthTextView);
			tv.getLayoutParams().height = (int) Math.ceil(tv.getLayoutParams().height * heightScale);
			size = (float) Math.ceil(tv.getTextSize() * widthScale);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			ll3 = (LinearLayout) findViewById(R.id.ENDReportingDayLinear);
			int top = (int) Math.ceil(ll3.getPaddingTop() * widthScale);
			ll3.setPadding(0, top, 0, 0);
			tv = (TextView) findViewById(R.id.ENDReportingDayOfMonthTextView);
			tv.getLayoutParams().height = (int) Math.ceil(tv.getLayoutParams().height * heightScale);
			size = (float) Math.ceil(tv.getTextSize() * widthScale);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			tv = (TextView) findViewById(R.id.ENDReportingDayOfWeekTextView);
			tv.getLayoutParams().height = (int) Math.ceil(tv.getLayoutParams().height * heightScale);
			size = (float) Math.ceil(tv.getTextSize() * widthScale);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			tv = (TextView) findViewById(R.id.ENDReportingOccurrenceTimeTextView);
			size = (float) Math.ceil(tv.getTextSize() * widthScale);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			ll3 = (LinearLayout)findViewById(R.id.ENDReportingTimeMainLinear);
			left = (int) Math.ceil(ll3.getPaddingLeft() * widthScale);
			ll3.setPadding(left, 0, 0 ,0);
			ll3 = (LinearLayout) findViewById(R.id.ENDReportingTimeLinear);
			ll3.getLayoutParams().height = (int) Math.ceil(ll3.getLayoutParams().height * heightScale);
			ll3.getLayoutParams().width = (int) Math.ceil(ll3.getLayoutParams().width * widthScale);
			tv = (TextView) findViewById(R.id.ENDReportingTimeTextView);
			size = (float) Math.ceil(tv.getTextSize() * widthScale);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			ll3 = (LinearLayout) findViewById(R.id.ENDReportingBotLinear);
			hPadding = (int) Math.ceil(ll3.getPaddingLeft() * widthScale);
			vPadding = (int) Math.ceil(ll3.getPaddingTop() * widthScale);
			ll3.setPadding(hPadding, vPadding, hPadding, 0);
			
			ll3 = (LinearLayout)findViewById(R.id.ENDReportingNHISSLinear);
			ll3.getLayoutParams().height = (int) Math.ceil(ll3.getLayoutParams().height * heightScale);
			tv = (TextView) findViewById(R.id.ENDReportingNHISSTextView);
			tv.getLayoutParams().width = (int) Math.ceil(tv.getLayoutParams().width * widthScale);
			size = (float) Math.ceil(tv.getTextSize() * widthScale);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			et = (EditText) findViewById(R.id.ENDReportingNHISSEditText);
			et.getLayoutParams().width = (int) Math.ceil(et.getLayoutParams().width * widthScale);
			et.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			btn = (Button) findViewById(R.id.ENDReportingCalNHISSButton);
			size = (float) Math.ceil(btn.getTextSize() * widthScale);
			btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			ll3 = (LinearLayout)findViewById(R.id.ENDReportingMemoLinear);
			hPadding = (int) Math.ceil(ll3.getPaddingLeft() * widthScale);
			vPadding = (int) Math.ceil(ll3.getPaddingBottom() * widthScale);
			ll3.setPadding(hPadding, 0, hPadding, vPadding);
			tv = (TextView)findViewById(R.id.ENDReportingMemoTextView);
			size = (float) Math.ceil(tv.getTextSize() * widthScale);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			et = (EditText) findViewById(R.id.ENDReportingMemoEditText);
			et.getLayoutParams().height = (int) Math.ceil(et.getLayoutParams().height * heightScale);
			et.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			ll3 = (LinearLayout)findViewById(R.id.ENDReportingButtonLinear);
			ll3.getLayoutParams().height = (int) Math.ceil(ll3.getLayoutParams().height * heightScale);
			top = (int) Math.ceil(ll3.getPaddingTop() * widthScale);
			left = (int) Math.ceil(ll3.getPaddingLeft() * widthScale);
			right = (int) Math.ceil(ll3.getPaddingRight() * widthScale);
			ll3.setPadding(left, top, right, 0);
			
			btn = (Button) findViewById(R.id.ENDReportingSaveButton);
			btn.getLayoutParams().width = (int) Math.ceil(btn.getLayoutParams().width * widthScale);
			btn = (Button) findViewById(R.id.ENDReportingSendButton);
			btn.getLayoutParams().width = (int) Math.ceil(btn.getLayoutParams().width * widthScale);
			btn = (Button) findViewById(R.id.ENDReportingListButton);
			btn.getLayoutParams().width = (int) Math.ceil(btn.getLayoutParams().width * widthScale);
			btn.getLayoutParams().height = (int) Math.ceil(btn.getLayoutParams().height * heightScale);
			// The cast requires the list button's parent to be a RelativeLayout; any other parent
			// type would throw ClassCastException here.
			RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams) btn.getLayoutParams();
			param2.rightMargin = (int) Math.ceil(param2.rightMargin * widthScale);
			param2.bottomMargin = (int) Math.ceil(param2.bottomMargin * heightScale);
			btn.setLayoutParams(param2);
		}
	}
	
	/**
	 * Loads the row matching the intent's patient name and millis and fills the form from it. It
	 * reads by column position: 0 sid, 2 END, 5 Millis, 6 NHISS, 7 Memo, 12 nihss_id, so it
	 * depends on the table's column order.
	 */
	public void setData() {
		// 수정된 데이터로 화면을 재구성함
		SmartQIDBHelper helper = new SmartQIDBHelper(InputENDReportingActivity.this, "SmartQI_2.sqlite", null, 1);
		SQLiteDatabase db = helper.getWritableDatabase();
		// millis now takes the stored key, so room lookups, TimeSetActivity and saveData work on
		// the edited report's time and not on the current time.
		millis = strMillis;
		String sql = "select * from ENDReporting where PatientName=? and Millis=?";
		Cursor c = db.rawQuery(sql, new String[] { strPatientName, strMillis });
		c.moveToFirst();
		// If no row matches, the screen keeps its current-time defaults while edit mode stays on,
		// and sid and osid keep their initial 0 and -1.
		if (c.getCount() != 0) {
			osid = sid = c.getInt(0);
			etPatientName.setText(strPatientName);
			etNHISS.setText(c.getString(6));
			etMemo.setText(c.getString(7));
			// Turning off focus in touch mode keeps the stored memo from being edited by tapping.
			etMemo.setFocusableInTouchMode(false);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(Long.parseLong(c.getString(5)));
			mYear = cal.get(Calendar.YEAR);
			String year = Integer.toString(mYear);
			mMonth = cal.get(Calendar.MONTH);
			String mon = Integer.toString(mMonth + 1);
			mDay = cal.get(Calendar.DAY_OF_MONTH);
			String day = Integer.toString(mDay);
			mHour = cal.get(Calendar.HOUR_OF_DAY);
			String hour = Integer.toString(mHour);
			mMin = cal.get(Calendar.MINUTE);
			String min = Integer.toString(mMin);
			nihss_id = c.getInt(12);
			// Each value is padded to two digits; month index 2 becomes "3" and then "03", and
			// hour 9 becomes "09".
			if (mon.length() == 1) mon = "0" + mon;
			if (day.length() == 1) day = "0" + day;
			if (hour.length() == 1) hour = "0" + hour;
			if (min.length() == 1) min = "0" + min;
			Log.e("Xxxxxxxxxxxxxxxyear", year);
			yearMonth.setText(year + "." + mon);
			dayOfMonth.setText(day);
			dayOfWeek.setText(getDayOfWeek(cal.get(Calendar.DAY_OF_WEEK)));
			tvTime.setText(hour + ":" + min);
			// Changing the selection fires onItemSelected, which updates strENDType to the stored
			// type.
			ENDType.setSelection(getEndType(c.getString(2)));
		}
	}
	
	@Override
	public void onClick(View v) {
		// 버튼을 클릭하였을 경우 처리
		// 버튼 아이디 별 처리됨
		switch (v.getId()) {
		case R.id.ENDReportingSideMenuButton:	// Left On/Off 버튼
			SlidingMenu sm = getSlidingMenu();
			sm.showMenu();
			break;
		case R.id.ENDReportingENDButton:		// END 버튼
			Intent i = new Intent(this, ENDReportListActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;
		case R.id.ENDReportingChattingButton:	// Chatting 버튼
			i = new Intent(this, ChattingListActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;
		case R.id.ENDReportingMemberButton:		// Member 버튼
			i = new Intent(this, MemberListActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;
		// Opens the NIHSS calculator with the current nihss_id and the intent's strNihss_arr; the
		// score comes back in onActivityResult under request code 1.
		case R.id.ENDReportingCalNHISSButton:
			i = new Intent(this, NIHSSCalcListActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("nihss_id", nihss_id);
			i.putExtra("strNihss_arr", strNihss_arr);
			startActivityForResult(i, 1);
			break;
		// Both the name and the score must be non-empty; otherwise a toast is shown and nothing is
		// sent. SendENDData(0) reports success through handler case 0.
		case R.id.ENDReportingSaveButton:		// Save 버튼
			if (etPatientName.getText().toString().compareTo("") == 0) {
				Toast.makeText(InputENDReportingActivity.this, "환자명을 입력해 주세요.", Toast.LENGTH_SHORT).show();
				break;
			}
			if (etNHISS.getText().toString().compareTo("") == 0) {
				Toast.makeText(InputENDReportingActivity.this, "NHISS 점수를 입력해 주세요.", Toast.LENGTH_SHORT).show();
				break;
			}
			new Thread(new SendENDData(0)).start();
			break;
		case R.id.ENDReportingSendButton:		// Send 버튼
			if (etPatientName.getText().toString().compareTo("") == 0) {
				Toast.makeText(InputENDReportingActivity.this, "환자명을 입력해 주세요.", Toast.LENGTH_SHORT).show();
				break;
			}
			if (etNHISS.getText().toString().compareTo("") == 0) {
				Toast.makeText(InputENDReportingActivity.this, "NHISS 점수를 입력해 주세요.", Toast.LENGTH_SHORT).show();
				break;
			}
			// A report opened with a chat flag is matched to a room by listSid; a new report is
			// matched by name and millis. When a room exists, checkRoomExisted has already opened
			// it, so this screen just finishes; otherwise members are chosen first, under request
			// code 2.
			if (strChatCreated != null) {
				if (!checkRoomExisted(listSid)) {
					Log.e("1111111111111111111111", "111111111");
					i = new Intent(this, MemberInviteActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(i, 2);
				}  else {
					finish();
				}
			} else {
				if (!checkRoomExisted()) {
					i = new Intent(this, MemberInviteActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(i, 2);
				} else {
					finish();
				}
			}
			break;
		case R.id.ENDReportingListButton:	// List 버튼
			i = new Intent(this, ChattingListActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;
		}
	}

	/**
	 * Acts on every MotionEvent of a gesture, because the action is not checked. Returning false
	 * lets the touched view go on handling the event, so for example the spinner still opens.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touch 이벤트 핸들러
		switch (v.getId()) {
		case R.id.ENDReportingTextLinear:
		case R.id.ENDReportingENDSpinner:
		case R.id.ENDReportingDateTimeLinear:
		case R.id.ENDReportingDateMainLinear:
		case R.id.ENDReportingTimeMainLinear:
			imm.hideSoftInputFromWindow(etMemo.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(etNHISS.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(etPatientName.getWindowToken(), 0);
			break;
		case R.id.ENDReportingYearMonthTextView:
		case R.id.ENDReportingDayOfMonthTextView:
		case R.id.ENDReportingDayOfWeekTextView:
			// Opens the managed date dialog; its result is handled in mDateSetListener.
			showDialog(DATE_DIALOG_ID);
			break;
		case R.id.ENDReportingTimeTextView:
			// The time is chosen in TimeSetActivity, which receives the current millis; the result
			// comes back under request code 3 and updates millis, mHour and mMin.
			Intent i = new Intent(this, TimeSetActivity.class);
			i.putExtra("millis", millis);
			startActivityForResult(i, 3);
			break;
		}
		return false;
	}
	
	// 요일을 문자열로 반환하는 멤버 메소드
	public String getDayOfWeek(int day) {
		String strDayOfWeek = "";
		switch (day) {
		case Calendar.SUNDAY:
			strDayOfWeek = "일요일";
			break;
		case Calendar.MONDAY:
			strDayOfWeek = "월요일";
			break;
		case Calendar.TUESDAY:
			strDayOfWeek = "화요일";
			break;
		case Calendar.WEDNESDAY:
			strDayOfWeek = "수요일";
			break;
		case Calendar.THURSDAY:
			strDayOfWeek = "목요일";
			break;
		case Calendar.FRIDAY:
			strDayOfWeek = "금요일";
			break;
		case Calendar.SATURDAY:
			strDayOfWeek = "토요일";
			break;
		}
		return strDayOfWeek;
	}
	
	// END 타입(문자열)을 정수형으로 반환하는 멤버 메소드
	public int getEndType(String end) {
		int endType = 0;
		if (end.compareTo("Stroke recurrence") == 0) {
			endType = 0;
		} else if (end.compareTo("Stroke progression") == 0) {
			endType = 1;
		} else if (end.compareTo("Symptomatic. HT") == 0) {
			endType = 2;
		} else if (end.compareTo("others") == 0) {
			endType = 3;
		} else if (end.compareTo("unknown") == 0) {
			endType = 4;
		} else if (end.compareTo("TIA") == 0) {
			endType = 5;
		}
		return endType;
	}
	
	// 날짜 변환 멤버 메소드
	private void updateDate() {
		Calendar c = Calendar.getInstance();
		
		c.set(mYear, mMonth, mDay);

		String mon;
		// mMonth is zero-based, so the test uses 9: mMonth 8 is shown as "09" and mMonth 9 as
		// "10".
		if (mMonth < 9) {
			mon = "0" + (mMonth + 1);
		} else {
			mon = Integer.toString(mMonth + 1);
		}
		String day;
		if (mDay < 10) {
			day = "0" + mDay;
		} else {
			day = Integer.toString(mDay);
		}
		String strYearMonth = Integer.toString(mYear) + "." + mon;
		String strDayOfWeek = getDayOfWeek(c.get(Calendar.DAY_OF_WEEK));
		yearMonth.setText(strYearMonth);
		dayOfMonth.setText(day);
		dayOfWeek.setText(strDayOfWeek);
	}
	
	// 시간 변환 멤버 메소드
		private void updateTime() {
			String strHour;
			if (mHour < 10) {
				strHour = "0" + mHour;
			} else {
				strHour = Integer.toString(mHour);
			}
			String strMin;
			if (mMin < 10) {
				strMin = "0" + mMin;
			} else {
				strMin = Integer.toString(mMin);
			}
			String time = strHour + ":" + strMin;
			tvTime.setText(time);
		}
	
	// 날짜 Picker Dialog 상수
	private static final int DATE_DIALOG_ID = 0;
	// 시간 Picker Dialog 상수
	private static final int TIME_DIALOG_ID = 1;

	// 날짜 Picker Dialog 객체 생성 멤버 변수 초기화
	private int mYear;
	/**
	 * mMonth is zero-based, as in Calendar.MONTH.
	 */
	private int mMonth;
	private int mDay;
	
	// 시간 Picker Dialog 객체 생성 멤버 변수 초기화
	private int mHour;
	private int mMin;
	
	/**
	 * The framework calls this for a managed dialog the first time its id is shown and reuses the
	 * dialog afterward, so the date picker opens at the date it was created with, not at mYear,
	 * mMonth and mDay.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// 다이얼로그 생성을 위한 핸들러
		Dialog dialog = null;
		
		Calendar c;
		switch (id) {
		case DATE_DIALOG_ID:
			c = Calendar.getInstance();
			return new DatePickerDialog(this, mDateSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			
		case TIME_DIALOG_ID:
			c = Calendar.getInstance();
			// The time dialog cannot be cancelled by touching outside it or by back, so it closes
			// only through a time choice.
			dialogTime = new TimePickerDialog(this, mTimeSetListener, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
			dialogTime.setCanceledOnTouchOutside(false);
			dialogTime.setCancelable(false);
			
			return dialogTime;
		}
		return dialog;
	}
	
	// 날짜 선택 Dialog Listener 생성
	private OnDateSetListener mDateSetListener = new OnDateSetListener() {

		// monthOfYear is zero-based, matching mMonth and Calendar.MONTH.
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
					
			updateDate();
		}
	};
	
	// 시간 선택 Dialog Listener 생성
	private OnTimeSetListener mTimeSetListener = new OnTimeSetListener() {
		
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMin = minute;
			
			// These calls affect only how the picker view saves its own state; the chosen time is
			// carried by mHour and mMin.
			view.setSaveFromParentEnabled(false);
			view.setSaveEnabled(true);
			
			updateTime();
		}
	};
	
	/**
	 * Created on the UI thread as a field initializer, so handleMessage runs on the main looper
	 * and may touch views and the database. The `what` codes are 0 (report saved through Save), 1
	 * (error toast), 2 (report saved through Send), 3 (chat room reply) and 10 (room for a listed
	 * report).
	 */
	final Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 0:		// 서버 전송 성공시 호출
				// END Reporting 정보 저장
				saveRegTime();
				// rid is reset before saving, so the Save path always stores ChattingCreated 0 and
				// rid -1.
				rid = -1;
				saveData(0);
				saveEnd();
				break;
			case 1:		// Error 메시지 표시
				Toast.makeText(InputENDReportingActivity.this, strErrorMsg, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				saveRegTime();
				new Thread(new SendChattingData()).start();
				break;
			case 3:		// N이나 방 번호가 아닌 응답은 생성 실패
				// A reply made only of digits is the new room id; for example "57" sets rid to 57,
				// and the report is then saved with the room and the room is opened. Any other
				// reply saves the report without a room.
				if (strRes == null || !strRes.matches("\\d+")) {
					Toast.makeText(InputENDReportingActivity.this, "채팅방 생성에 실패하였습니다.", Toast.LENGTH_SHORT).show();
					rid = -1;
					saveData(1);
					saveEnd();
				} else {
					rid = Integer.parseInt(strRes);
					saveData(1);
					sendEnd();
				}
				break;
			case 10:
				new Thread(new SendListReportChattingData()).start();
				break;
			}
		};
	};
	
	/**
	 * Extends Thread but is passed to new Thread, so only its run method is used. The flag picks
	 * the success code: 0 sends 0 (Save) and 1 sends 2 (Send).
	 */
	class SendENDData extends Thread {
		private int flag;
		
		public SendENDData() {
			flag = 0;
		}
		
		public SendENDData(int flag) {
			this.flag = flag;
		}
		
		public void run() {
			// END Reporting 정보를 서버에 전송하는 스레드
			Log.e("XxxxxxxxxxxxstrChatCreated", ""+strChatCreated);
			try {
				if (!checkNetworkState()) {		// 네트워크 상태 확인
					handle.sendEmptyMessage(6);
				}
				String memo = etMemo.getText().toString();
				// An empty memo is sent as a single space, so the memo parameter is never empty.
				if (memo.length() == 0) memo = " ";
				
				// Joins "YYYY.MM" and the day label into "YYYY.MM.DD".
				String date = yearMonth.getText().toString() + "." + dayOfMonth.getText().toString();
				String url = "https://www.qi-registry.example/smartQI/end_post.asp";
				
				HttpClient http = new DefaultHttpClient();
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				
				nameValuePairs.add(new BasicNameValuePair("p_name", etPatientName.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("end_gubun", strENDType));
				nameValuePairs.add(new BasicNameValuePair("p_date", date));
				nameValuePairs.add(new BasicNameValuePair("p_time", tvTime.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("nihss", etNHISS.getText().toString()));
				nameValuePairs.add(new BasicNameValuePair("nihss_arr", nihss_arr));
				nameValuePairs.add(new BasicNameValuePair("org", String.valueOf(appData.mLoginData.getHospitalCode())));
				nameValuePairs.add(new BasicNameValuePair("memo", memo));
				nameValuePairs.add(new BasicNameValuePair("d_name", dName));
				// -1 for a new report; otherwise the local sid of the row loaded in setData.
				nameValuePairs.add(new BasicNameValuePair("osid", Integer.toString(osid)));
				
				HttpParams params = http.getParams();
		        // Connection and read timeouts are two seconds each; a timeout throws into the
		        // catch below, which shows the generic error toast.
		        HttpConnectionParams.setConnectionTimeout(params, 2000);
				HttpConnectionParams.setSoTimeout(params, 2000);
				HttpPost httpPost = new HttpPost(url);

				UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
				httpPost.setEntity(entityRequest);
				
				HttpResponse responsePost = http.execute(httpPost);
				HttpEntity resEntity = responsePost.getEntity();
				
				if (resEntity != null) {
					strRes = new String(EntityUtils.toByteArray(resEntity), "UTF-8");
				}
				// Success requires a reply that contains "||", in the form "sid||yyyy-MM-dd
				// HH:mm"; anything else, or no body at all, is reported as a failure.
				if (strRes == null || strRes.indexOf("||") < 0) {	// "sid||등록시간"이 아닌 응답은 저장 실패
					strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
					handle.sendEmptyMessage(1);
				} else if (flag == 0) {
					handle.sendEmptyMessage(0);
				} else if (flag == 1) {
					handle.sendEmptyMessage(2);
				} else {
					handle.sendEmptyMessage(4);
				}
			} catch (Exception e) {
				// 서버와 통신 에러 발생시 메시지를 띄운다.
				strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
				handle.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Asks the server to create a chat room with a GET request. ReportID is curData's sid, which
	 * saveRegTime set from the report reply just before this thread was started in case 2.
	 */
	class SendChattingData extends Thread{
		public void run() {
			// 채팅방 생성 정보를 서버에 전달하는 스레드
			try {
				if (!checkNetworkState()) {		// 네트워크 상태 확인
					handle.sendEmptyMessage(6);
				}
				HttpClient client = new DefaultHttpClient();
				// The one-argument URLEncoder.encode uses the platform default charset; the
				// numeric parameters are appended without encoding.
				String url = "https://www.qi-registry.example/smartQI/chat_room_insert.asp?PatientName=" + URLEncoder.encode(etPatientName.getText().toString())
						+ "&Member=" + URLEncoder.encode(memberList) + "&Millis=" + URLEncoder.encode(millis) + "&NumberOfMember=" + numOfMember + "&ReportID="
						+ curData.getSid() + "&id=" + URLEncoder.encode(memberIdList);
				HttpGet get = new HttpGet(url);
				HttpResponse response = client.execute(get);
				HttpEntity resEntity = response.getEntity();
				if (resEntity != null) {
					strRes = new String(EntityUtils.toByteArray(resEntity), "UTF-8");
				}
				// Code 3 is sent even when the body is null. strRes then still holds the report
				// reply, which contains "||" and so fails the digit test in case 3.
				handle.sendEmptyMessage(3);
			} catch (Exception e) {
				// 서버와 통신 에러 발생시 메시지를 띄운다.
				strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
				handle.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same request as SendChattingData, but ReportID is listSid from the intent, for a report
	 * opened from the list with a chat flag. millis here is the stored key from setData or the
	 * value set by TimeSetActivity.
	 */
	class SendListReportChattingData extends Thread{
		public void run() {
			// 채팅방 생성 정보를 서버에 전달하는 스레드
			try {
				Log.e("xxxxxxxx9658", "9658");
				if (!checkNetworkState()) {		// 네트워크 상태 확인
					handle.sendEmptyMessage(6);
				}
				HttpClient client = new DefaultHttpClient();
				String url = "https://www.qi-registry.example/smartQI/chat_room_insert.asp?PatientName=" + URLEncoder.encode(etPatientName.getText().toString())
						+ "&Member=" + URLEncoder.encode(memberList) + "&Millis=" + URLEncoder.encode(millis) + "&NumberOfMember=" + numOfMember + "&ReportID="
						+ listSid + "&id=" + URLEncoder.encode(memberIdList);
				HttpGet get = new HttpGet(url);
				HttpResponse response = client.execute(get);
				HttpEntity resEntity = response.getEntity();
				if (resEntity != null) {
					strRes = new String(EntityUtils.toByteArray(resEntity), "UTF-8");
				}
				handle.sendEmptyMessage(3);
			} catch (Exception e) {
				// 서버와 통신 에러 발생시 메시지를 띄운다.
				strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
				handle.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends one push request per invited member other than the current user, carrying the room id,
	 * the sender's display name with spaces removed, and the patient name.
	 */
	class SendChattingRoomPush extends Thread {
		public void run() {
			try {
				if (!checkNetworkState()) {		// 네트워크 상태 확인
					handle.sendEmptyMessage(1);
				}
				HttpClient client = new DefaultHttpClient();
				
				String idList = memberIdList;
				String divider = ",";
				// Walks the comma-separated id list: for "a,b,c" it takes "a" and keeps "b,c",
				// then "b" and keeps "c", and finally takes "c" and sets idList to null to end the
				// loop.
				while (idList != null) {
					int end = idList.indexOf(divider);
					String id;
					if (end < 0) {
						id = idList;
						idList = null;
					} else {
						id = idList.substring(0, end);
						idList = idList.substring(end + 1);
					}
					if (id.compareTo(appData.mLoginData.getID()) != 0) {
						String name = null;
						// Looks up the sender (dName), not the recipient, so every push carries
						// the same name. If no doctor matches, name stays null and the call below
						// throws, which the catch absorbs and which ends the remaining pushes.
						for (int i = 0; i < appData.mDoctorData.size(); i++) {
							DoctorData data = appData.mDoctorData.get(i);
							if (data.getID().equals(dName)) {
								name = data.getName();
							}
						}
						Log.e("xxxxxxxxxxxxxxx", ""+name.replaceAll("\\p{Space} ","" ));
						
						String url = "https://push.qi-app.example/smartqi/room_push.php?email=" + id + "&rid=" + rid + "&name=" + URLEncoder.encode(name.replaceAll(" ", "")) + "&pname=" + URLEncoder.encode(etPatientName.getText().toString());
						
						HttpGet get = new HttpGet(url);
						Log.e("xxxxxxxxxxxxxxxxxxxpushRoomurl", url+"");
						HttpResponse response = client.execute(get);
						HttpEntity resEntity = response.getEntity();
						if (resEntity != null) {
							strRes = new String(EntityUtils.toByteArray(resEntity), "UTF-8");
						}
					}
				}
				handle.sendEmptyMessage(5);
			} catch (Exception e) {
				// Failures here only set strErrorMsg and print the stack trace; no handler message
				// is sent.
				strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
				e.printStackTrace();
			}
		}
	}
	/**
	 * Replaces the report row by deleting the old one and inserting the current form, then reloads
	 * the new row into curData. The flag argument is not read in the shown body.
	 */
	public void saveData(int flag) {
		// 데이터 저장 멤버메소드
		Calendar c = Calendar.getInstance();
		c.set(mYear, mMonth, mDay, mHour, mMin);
		SmartQIDBHelper helper = new SmartQIDBHelper(InputENDReportingActivity.this, "SmartQI_2.sqlite", null, 1);
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql;
		Object[] args;
		if (!bModify) {
			// In new mode the delete uses millis as it was before this call, so saving the same
			// report again replaces its earlier row instead of adding another.
			sql = "delete from ENDReporting where PatientName=? and Millis=?";
			args = new Object[] { etPatientName.getText().toString(), millis };
		} else {
			sql = "delete from ENDReporting where sid='" + sid + "'";
			args = new Object[0];
		}
		// millis is rebuilt from the picked fields only after the delete arguments were captured.
		// Seconds and milliseconds come from the current time, so each save gives a new key.
		millis = Long.toString(c.getTimeInMillis());
		db.execSQL(sql, args);
		int created = 0;
		// ChattingCreated is 1 only when a room id is known; handler cases 0 and 3 set rid to -1
		// on the paths without a room.
		if (rid != -1) {
			created = 1;
		} 
		sql = "insert into ENDReporting (PatientName, END, Date, Time, Millis, NHISS, Memo, RegistTime, Hospital, ChattingCreated, rid, nihss_id) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		db.execSQL(sql, new Object[] {
				etPatientName.getText().toString(), strENDType, yearMonth.getText().toString() + "." + dayOfMonth.getText().toString(),
				tvTime.getText().toString(), millis, etNHISS.getText().toString(), etMemo.getText().toString(), regMillis,
				String.valueOf(appData.mLoginData.getHospitalCode()), String.valueOf(created), String.valueOf(rid), String.valueOf(nihss_id) });
		// The row is looked up again by name and the new millis to learn its local sid; columns 8
		// and 12 (RegistTime and nihss_id) are not copied into curData.
		sql = "select * from ENDReporting where PatientName=? and Millis=?";
		Cursor cur = db.rawQuery(sql, new String[] { etPatientName.getText().toString(), millis });
		cur.moveToFirst();
		if (cur.getCount() != 0) {
			// This replaces the server sid set by saveRegTime with the local row id, which
			// makeChattingRoom then uses to update this row.
			curData.setSid(cur.getInt(0));
			curData.setPatientName(cur.getString(1));
			curData.setEND(cur.getString(2));
			curData.setDate(cur.getString(3));
			curData.setTime(cur.getString(4));
			curData.setMillis(cur.getString(5));
			curData.setNIHSS(cur.getInt(6));
			curData.setMemo(cur.getString(7));
			curData.setHospitalCode(cur.getInt(9));
			curData.setChattingCreated(cur.getInt(10));
			curData.setRid(cur.getInt(11));
		}
		cur.close();
		db.close();
	}
	
	/**
	 * Returns true only when exactly one ChattingRoom row has this ReportID, and in that case also
	 * opens that room (rid from column 0, name from 1, millis from 3). Zero rows or several rows
	 * return false.
	 */
	public boolean checkRoomExisted(int id) {
		boolean ret = true;
		SmartQIDBHelper helper = new SmartQIDBHelper(InputENDReportingActivity.this, "SmartQI_2.sqlite", null, 1);
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = "select * from ChattingRoom where ReportID='" + id + "'";
		Cursor c = db.rawQuery(sql, null);
		
		if (c.getCount() == 1) {
			c.moveToFirst();
			Intent i = new Intent(this, ChattingRoomActivity.class);
			i.putExtra("rid", c.getInt(0));
			i.putExtra("name", c.getString(1));
			i.putExtra("millis", c.getString(3));
			i.putExtra("d_name", appData.mLoginData.getID());
			startActivity(i);
		} else {
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Parses strRes: the sid comes before "||", then the year is the first four characters and the
	 * month, day, hour and minute are each cut at the next "-", space or ":". Cutting at
	 * delimiters means one-digit values like "3" parse as well. The month is reduced by 1 for
	 * Calendar.
	 */
	public void saveRegTime() {
		// Regist Time 시간 필드값 저장을 위한 멤버 메소드
		// 서버 응답 형식: "sid||yyyy-MM-dd HH:mm"
		Calendar c = Calendar.getInstance();
		Log.e("xxxxxxxxxstrRes",""+strRes);
		int end = strRes.indexOf("||");
		Log.e("xxxxxxxxxend",""+end);
		String sidTmp = strRes.substring(0, end);
		String tmp = strRes.substring(end + 2);
		// curData's sid is the server's report sid from here until saveData replaces it.
		curData.setSid(Integer.parseInt(sidTmp));
		
		int year = Integer.parseInt(tmp.substring(0, 4));
		tmp = tmp.substring(5);
		end = tmp.indexOf("-");
		int mon = Integer.parseInt(tmp.substring(0, end)) - 1;
		tmp = tmp.substring(end+1);
		end = tmp.indexOf(" ");
		int day = Integer.parseInt(tmp.substring(0, end));
		tmp = tmp.substring(end+1);
		end = tmp.indexOf(":");
		int hour = Integer.parseInt(tmp.substring(0, end));
		int min = Integer.parseInt(tmp.substring(end+1));
		
		// Seconds and milliseconds are not cleared, so regMillis keeps the current second and
		// millisecond.
		c.set(year, mon, day,  hour, min);
		
		regMillis = Long.toString(c.getTimeInMillis());
		
		curData.setRegistTime(regMillis);
	}
	
	/**
	 * Confirms the save. The button goes to the report list with CLEAR_TOP and finishes this
	 * screen; dismissing the dialog any other way leaves this screen open.
	 */
	public void saveEnd() {
		new AlertDialog.Builder(this).setTitle("Smart QI.").setMessage("END Reporting 정보가 저장 되었습니다.").setPositiveButton("확인",
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// END Reporting 리스트 화면으로 전환
						Intent i = new Intent(InputENDReportingActivity.this, ENDReportListActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						finish();
					}
				}).show();
	}
	
	/**
	 * The local room row is written before ChattingRoomActivity opens. The push thread is started
	 * and this screen is finished in the same call.
	 */
	public void sendEnd() {
		makeChattingRoom();
		Intent i = new Intent(this, ChattingRoomActivity.class);
		i.putExtra("rid", rid);
		i.putExtra("name", etPatientName.getText().toString());
		i.putExtra("millis", millis);
		i.putExtra("d_name", appData.mLoginData.getID());
		startActivity(i);
		new Thread(new SendChattingRoomPush()).start();
		finish();
	}
	
	/**
	 * Matches a room by patient name and the current millis. Like the overload, it opens the room
	 * and returns true only for exactly one match, and it closes the cursor and the database on
	 * both paths.
	 */
	public boolean checkRoomExisted() {
		boolean ret = true;
		SmartQIDBHelper helper = new SmartQIDBHelper(InputENDReportingActivity.this, "SmartQI_2.sqlite", null, 1);
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = "select * from ChattingRoom where PatientName=? and Millis=?";
		Cursor c = db.rawQuery(sql, new String[] { etPatientName.getText().toString(), millis });
		
		if (c.getCount() == 1) {
			c.moveToFirst();
			Intent i = new Intent(this, ChattingRoomActivity.class);
			i.putExtra("rid", c.getInt(0));
			i.putExtra("name", c.getString(1));
			i.putExtra("millis", c.getString(3));
			i.putExtra("d_name", appData.mLoginData.getID());
			startActivity(i);
			c.close();
			db.close();
		} else {
			c.close();
			db.close();
			ret = false;
		}
		return ret;
	}
	
	/**
	 * The spinner usually reports its first item when it is laid out, so strENDType normally holds
	 * position 0's text even if the user never opens it.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		// Spinner Item Seletion Listener
		// END Type 필드값을 저장
		strENDType = adSpin.getItem(position).toString();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Spinner Item Seletion Listener
		// END Type 필드값을 공백으로 설정
		strENDType = "";
	}

	/**
	 * A result without data is ignored. Code 1 returns the NIHSS score, code 2 the invited members
	 * (acted on only for result code 4), and code 3 the time from TimeSetActivity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 하위 액티비티 요청에 의해 리턴된 값을 현재 뷰에 갱신 (결과 없이 돌아오면 그대로 둔다)
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) return;
		if (requestCode == 1) {
			etNHISS.setText(data.getStringExtra("score"));
			nihss_arr = data.getStringExtra("nihss_arr");
			nihss_id = data.getIntExtra("nihss_id", -1);
		} else if (requestCode == 2) {
			if (resultCode == 4) {
				memberList = data.getStringExtra("member");
				// Falls back to one member when the extra is missing.
				numOfMember = data.getIntExtra("member number", 1);
				memberIdList = data.getStringExtra("member id");
				// A new report is posted first with SendENDData(1), which leads to cases 2 and 3.
				// A report opened with a chat flag already exists on the server, so handler case
				// 10 asks for its room directly.
				if (strChatCreated == null) {
					new Thread(new SendENDData(1)).start();
				} else {
					handle.sendEmptyMessage(10);
				}
				
			}
		} else if (requestCode == 3) {
			// The returned hour and minute default to those in the current millis and are applied
			// to its date, so the date, seconds and milliseconds stay the same. Unlike the date
			// picker, this path updates millis at once.
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(Long.parseLong(millis));
			String hour = Integer.toString(data.getIntExtra("hour", c.get(Calendar.HOUR_OF_DAY)));
			String min = Integer.toString(data.getIntExtra("min", c.get(Calendar.MINUTE)));
			c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), Integer.parseInt(hour), Integer.parseInt(min));
			mHour = Integer.parseInt(hour);
			mMin = Integer.parseInt(min);
			millis = Long.toString(c.getTimeInMillis());
			// Single digits are padded for the label; hour 9 is shown as "09".
			if (hour.length() == 1) hour = "0" + hour;
			if (min.length() == 1) min = "0" + min;
			tvTime.setText(hour + ":" + min);
		}
	}
	
	/**
	 * Inserts the room row keyed by rid, with curData's sid as ReportID; in the Send path saveData
	 * has set that sid to the local row id. It then marks that ENDReporting row with
	 * ChattingCreated 1 and the room id, and always returns true.
	 */
	public boolean makeChattingRoom() {
		// 채팅방 생성 멤버 메소드
		SmartQIDBHelper helper = new SmartQIDBHelper(InputENDReportingActivity.this, "SmartQI_2.sqlite", null, 1);
		SQLiteDatabase db = helper.getWritableDatabase();
		String patientName = etPatientName.getText().toString();
		
		String sql = "insert into ChattingRoom (rid, PatientName, Member, Millis, NumberOfMember, ReportID, ID) values (?, ?, ?, ?, ?, ?, ?)";
		db.execSQL(sql, new Object[] {
				String.valueOf(rid), patientName, memberList, millis, String.valueOf(numOfMember), String.valueOf(curData.getSid()), memberIdList });
		sql = "update ENDReporting set ChattingCreated='1' where sid='" + curData.getSid() + "'";
		db.execSQL(sql);
		sql = "update ENDReporting set rid='" + rid + "' where sid='" + curData.getSid() + "'";
		db.execSQL(sql);
		
		db.close();
		
		return true;
	}
	
	public boolean checkNetworkState() {
		// 네트워크 상태 점검
		ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		// Mobile data is checked first and Wi-Fi only when mobile is missing or not connected; the
		// result is true if either one is connected.
		NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
		boolean netState;
		
		if (ni != null) {
			netState = ni.isConnected();
		} else {
			netState = false;
		}
		
		if (!netState) {
			ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			netState = ni.isConnected();
		}
		
		return netState;
	}
	
	@Override
    public void onBackPressed() {
        super.onBackPressed();
    }
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        // Clearing before the super call drops anything already in the bundle; the super call then
        // writes the framework's own view and fragment state.
        outState.clear();
        super.onSaveInstanceState(outState);
    }
}
