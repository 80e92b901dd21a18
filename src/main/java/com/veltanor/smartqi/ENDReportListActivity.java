/*
 * Shows the signed-in doctor's END reports in a list behind a sliding side menu, and creates or
 * opens the chat room tied to a report. On create, a background thread fetches the chat-room list
 * and the END list from the server. It then posts message 7 so that setData, on the UI thread,
 * rewrites the local SQLite tables and reloads the list from them. Tapping a row opens the report
 * editor. The send button either opens the report's existing room or runs member invitation, a
 * room-insert request, local bookkeeping in makeChattingRoom, and a push request to each invited
 * member. Worker threads and the UI thread communicate only through the handle message codes and
 * shared fields such as strRes, rid, millis and data.
 */
package com.veltanor.smartqi;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.veltanor.smartqi.adapter.EndReportListAdapter;
import com.veltanor.smartqi.data.ChattingListData;
import com.veltanor.smartqi.data.DoctorData;
import com.veltanor.smartqi.data.ENDReportListData;
import com.veltanor.smartqi.utils.SmartQIDBHelper;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ENDReportListActivity extends SlidingFragmentActivity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener{

	
	private Button btnENDReporting;
	private Button btnChatting;
	private Button btnMember;
	private Button btnSideMenu;
	private Button btnInput;
	
	private TextView tvTotal;
	
	private EndReportListAdapter adapter;
	private ListView lvEndList;

	/**
	 * Report the user last acted on, from a row tap or a send button; makeChattingRoom, sendEnd
	 * and SendChattingData all read this one instance, so it must be set before the invite flow
	 * starts.
	 */
	private ENDReportListData data;	
	protected Fragment mFrag;
	//---------------XML Data-------------------
  	private String strRes;
  	// 서버에서 받은 채팅방 목록과 END 목록 (받지 못하면 "")
  	private String strRoomRes = "", strEndRes = "";
  	//---------------Handler & Thread-----------
  	private String strErrorMsg;
  	//---------------Activity Request ID--------
  	private static final int REQUEST_MEMBER_INVITE_ID = 2;
  	//---------------Activity Result ID---------
  	private static final int RESULT_MEMBER_INVITE_ID = 4;
  	//---------------Intent Result--------------
  	private String memberList;
  	private int numOfMember;
  	private String memberIdList;

	/**
	 * Created without an explicit looper during activity construction, so every message runs on
	 * the UI thread; worker threads post here instead of touching views directly.
	 */
	final Handler handle = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:			
				// Message 0 is posted one second after onCreate, and by SendENDData with flag 0,
				// to force the list to lay out again and take focus.
				lvEndList.requestLayout();
				lvEndList.requestFocus();
				break;				

			case 1:			
				break;

			case 2:
				// Message 2 comes from SendENDData(1) after member invitation and starts the
				// room-insert request off the UI thread.
				new Thread(new SendChattingData()).start();
				break;

			case 3:		// N이나 방 번호가 아닌 응답은 생성 실패
				// matches("\\d+") accepts only a body made entirely of digits, such as "57"; an
				// empty body, whitespace or any text fails, so rid becomes -1 and no room is
				// recorded.
				if (strRes == null || !strRes.matches("\\d+")) {
					Toast.makeText(ENDReportListActivity.this, "채팅방 생성에 실패하였습니다.",
							Toast.LENGTH_SHORT).show();
	         
					rid = -1;
				} else {
					rid = Integer.parseInt(strRes);
					sendEnd();
				}
				break;
			case 4:
				break;
			case 5:
				break;
			case 7:		// 받아 온 목록(받지 못했으면 저장된 목록)을 보여 준다
				// This runs after onCreate has returned, so tvTotal and lvEndList are already
				// bound even though the fetch thread started before findViewById.
				setData();
				// The count shown is the size of the list reloaded from the local table, so it
				// includes stored reports even when the server could not be reached.
				tvTotal.setText("TOTAL : " + Integer.toString(appData.mEndReportList.size()));
				adapter = new EndReportListAdapter(ENDReportListActivity.this, R.layout.end_report_list_item, appData.mEndReportList);
				lvEndList.setAdapter(adapter);
				break;
			default:
				break;
			}
		}
	};
	
	//--------------Variable Data---------------
    private ApplicationData appData;
    
    /**
     * sid of the row that saveData deletes before inserting the current report.
     */
    private int osid;
    private int position;
    /**
     * Room number returned by the server, or -1 after a failed creation; makeChattingRoom and the
     * push requests use it.
     */
    private int rid;

    /**
     * Room creation time in milliseconds, set by SendChattingData just before the request and
     * reused by makeChattingRoom for the local row.
     */
    private String millis;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_endreport_list);
		setBehindContentView(R.layout.activity_slide_menu);
		
		// permitAll lifts StrictMode thread checks, including network access on the UI thread.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
      
		if (savedInstanceState != null) 
			mFrag = getSupportFragmentManager().findFragmentById(R.id.MainLinearLayout);

		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();

		// The slide menu fragment is always built anew here and placed in the behind-view
		// container, replacing whatever the fragment manager had restored.
		mFrag = new SlideMenuActivity(this, 1);
		t.replace(R.id.SlideMenuLinearLayout, mFrag);
		t.commit();

		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		
        // The application object holds shared login data, the doctor list and the cached report
        // and room lists used throughout this class.
        appData = (ApplicationData)getApplicationContext();

        try {
        	// A null or empty login ID, or any exception while reading it, sends the user to
        	// IntroActivity and returns before any view is bound or any fetch starts.
        	if(appData.mLoginData.getID() != null && !TextUtils.isEmpty(appData.mLoginData.getID())) {
        		Log.e("xxxxxxxxxxxxxxxxxx","xxxxxxxxxxxxx"+appData.mLoginData.getID());
        	}else {
        		 Intent i = new Intent(ENDReportListActivity.this, IntroActivity.class);
                 i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                 startActivity(i);
                 finish();
                 return;
        	}
        } catch (Exception e) {
        	  Intent i = new Intent(ENDReportListActivity.this, IntroActivity.class);
              i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              startActivity(i);
              finish();
              return;
        }

        // 목록은 스레드에서 받아 오고, 도착하면 handler(7)가 저장하고 화면에 보여 준다
        new GetListData().start();
        
		btnSideMenu = (Button)findViewById(R.id.ENDReportListSideMenuButton);
		btnSideMenu.setOnClickListener(this);
		
		btnENDReporting = (Button)findViewById(R.id.ENDReportListENDButton);
		btnENDReporting.setOnClickListener(this);
		
		btnChatting = (Button)findViewById(R.id.ENDReportListChattingButton);
		btnChatting.setOnClickListener(this);
		
		btnMember = (Button)findViewById(R.id.ENDReportListMemberButton);
		btnMember.setOnClickListener(this);
		
		btnInput = (Button)findViewById(R.id.InputENDReportingButton);
		btnInput.setOnClickListener(this);
		
		tvTotal = (TextView)findViewById(R.id.ENDReportListTotalTextView);
		
		lvEndList = (ListView)findViewById(R.id.ENDReportListListView);
		lvEndList.setDivider(null);
		
		lvEndList.setOnItemClickListener(this);

		initViewSize();
		
		handle.sendEmptyMessageDelayed(0, 1000);
	}
	
	/**
	 * Rescales sizes defined for a 720x1280 screen to the current display. For example, on
	 * 1080x1920 both scales are 1.5, so a 100 px top bar becomes ceil(150) = 150 px. Heights use
	 * the height scale, while widths and text sizes use the width scale.
	 */
	public void initViewSize() {
		  Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		  int width = display.getWidth();		  
		  int height = display.getHeight();		  
		  float widthScale;	  
		  float heightScale;
		   
		  widthScale = (float)width / 720;	  
		  heightScale = (float)height / 1280;	  
		   
		  // On the reference size both scales are exactly 1, so nothing needs changing.
		  if (width == 720 && height == 1280) 
		   return;

		  LinearLayout ll = (LinearLayout) findViewById(R.id.ENDReportListTopLinear);
		  int hPixels = ll.getLayoutParams().height;
		  hPixels = (int)Math.ceil(hPixels * heightScale);
		  
		  ll.getLayoutParams().height = hPixels;
		  
		  Button btn = (Button) findViewById(R.id.ENDReportListSideMenuButton);
		  int wPixels = btn.getLayoutParams().width;
		  wPixels = (int)Math.ceil(wPixels * widthScale);
		  
		  btn.getLayoutParams().width = wPixels;
		  
		  btn = (Button) findViewById(R.id.ENDReportListENDButton);
		  wPixels = btn.getLayoutParams().width;
		  wPixels = (int)Math.ceil(wPixels * widthScale);
		  btn.getLayoutParams().width = wPixels;
		  
		  // getTextSize returns pixels, so the new size is set with COMPLEX_UNIT_PX to avoid a
		  // second density scaling.
		  float size = btn.getTextSize();
		  size = (float)Math.ceil(size * widthScale);
		  btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		  
		  btn = (Button) findViewById(R.id.ENDReportListChattingButton);
		  wPixels = btn.getLayoutParams().width;
		  wPixels = (int)Math.ceil(wPixels * widthScale);
		  btn.getLayoutParams().width = wPixels;
		  
		  btn = (Button) findViewById(R.id.ENDReportListMemberButton);
		  wPixels = btn.getLayoutParams().width;
		  wPixels = (int)Math.ceil(wPixels * widthScale);
		  btn.getLayoutParams().width = wPixels;

		  ll = (LinearLayout) findViewById(R.id.ENDReportListTotalLinear);
		  hPixels = ll.getLayoutParams().height;
		  hPixels = (int)Math.ceil(hPixels * heightScale);
		  
		  ll.getLayoutParams().height = hPixels;
		  
		  TextView tv = (TextView) findViewById(R.id.ENDReportListTotalTextView);
		  size = tv.getTextSize();
		  size = (float)Math.ceil(size * widthScale);
		  tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

		  // btnInput is read from the field, so this must run after onCreate has bound it.
		  hPixels = btnInput.getLayoutParams().height;
		  hPixels = (int)Math.ceil(hPixels * heightScale);
		  btnInput.getLayoutParams().height = hPixels;

		  wPixels = btnInput.getLayoutParams().width;
		  wPixels = (int)Math.ceil(wPixels * widthScale);
		  btnInput.getLayoutParams().width = wPixels;
		 }

	// GetListData가 받아 온 두 목록을 내부 DB에 저장하고 END 목록을 불러온다 (UI 스레드에서 호출)
	public void setData() {
		SQLiteDatabase db = new SmartQIDBHelper(ENDReportListActivity.this, "SmartQI_2.sqlite", null,
				1).getWritableDatabase();
		
		String sql;
		
		try {
			// The room list is handled first because the END insert below looks up each report's
			// rid in the freshly rewritten ChattingRoom table.
			ChattingListData room;
			// An empty strRoomRes makes this constructor throw JSONException, so the delete and
			// inserts are skipped. If parsing fails after the delete, only the rows inserted so
			// far remain.
			JSONObject json = new JSONObject(strRoomRes);
			JSONArray array = json.getJSONArray("chatroom_list");
			// 목록을 받았을 때만 내부 DB에서 채팅방 정보 삭제 (받지 못하면 저장된 정보를 둔다)
			sql = "delete from ChattingRoom";
			db.execSQL(sql);
			// The in-memory room list is replaced together with the table, so both hold the same
			// rooms after a successful parse.
			appData.mChattingList = new ArrayList<ChattingListData>();
			if(array.length()>0){
				for (int i = 0; i < array.length(); i++) { // 하나씩 읽어오기
					room = new ChattingListData();
					JSONObject obj = array.getJSONObject(i);
					room.setRid(Integer.parseInt(obj.getString("rid")));
					room.setPatientName(obj.getString("PatientName"));
					room.setMember(obj.getString("Member"));
					room.setMillis(obj.getString("Millis"));
					room.setReportID(Integer.parseInt(obj.getString("ReportID")));
					room.setNumberOfMember(Integer.parseInt(obj.getString("NumberOfMember")));
					appData.mChattingList.add(room);
					sql = "insert into ChattingRoom (rid, PatientName, Member, Millis, NumberOfMember, ReportID, ID) values (?, ?, ?, ?, ?, ?, ?)";
					db.execSQL(sql, new Object[] { String.valueOf(room.getRid()),
							String.valueOf(room.getPatientName()), String.valueOf(room.getMember()), String.valueOf(room.getMillis()),
							String.valueOf(room.getNumberOfMember()), String.valueOf(room.getReportID()), String.valueOf(room.getID()) });					}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Only JSONException is caught in these blocks; a NumberFormatException or
		// StringIndexOutOfBoundsException from the numeric or time parsing leaves setData and the
		// handler.
		db = new SmartQIDBHelper(ENDReportListActivity.this, "SmartQI_2.sqlite", null,1).getWritableDatabase();
		// 내부DB에 저장
		try {

			JSONObject json = new JSONObject(strEndRes);
			JSONArray array = json.getJSONArray("end_list");
			// 목록을 받았을 때만 내부 DB에서 ENDReporting 정보 삭제 (받지 못하면 저장된 보고를 둔다)
			sql = "delete from ENDReporting";
			db.execSQL(sql);
            Cursor c;
			if (array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					ENDReportListData data = new ENDReportListData();
					JSONObject obj = array.getJSONObject(i);
					// Only reports whose d_name equals the logged-in ID are stored; everything
					// else in the hospital's list is dropped.
					if (obj.getString("d_name").equals(
							appData.mLoginData.getID())) {

						data.setSid(Integer.parseInt(obj.getString("sid")));
						data.setPatientName(obj.getString("p_name"));
						data.setEND(obj.getString("end_gubun"));
						data.setDate(obj.getString("p_date"));
						data.setTime(obj.getString("p_time"));
						data.setMemo(obj.getString("memo"));
						data.setNIHSS_ARR(obj.getString("nihss_arr"));
						Log.e("Xxxxxxxxxxxxxxxxxobj.getString(nihss_arr)", ""+obj.getString("nihss_arr"));
						
						data.setNIHSS(Integer.parseInt(obj.getString("nihss")));
						// signdate carries an AM or PM marker and seconds, unlike p_date and
						// p_time, so it goes through getRegTimeMillis while the Millis column
						// comes from getMillis.
						data.setRegistTime(getRegTimeMillis(obj.getString("signdate")));
						int rid = -1;
						int chatCreated =0;
						// A matching room marks the report as having a chat (ChattingCreated 1)
						// and records its rid; otherwise the row keeps rid -1 and 0.
						sql = "select rid from ChattingRoom where ReportID='"+data.getSid()+"'";
						c = db.rawQuery(sql, null);
						c.moveToFirst();
						if(c.getCount() >0){
							rid = c.getInt(0);
							chatCreated = 1;
							Log.e("xxxxdata.getSid()",rid+"");
						}
						c.close();
						sql = "insert into ENDReporting (sid, PatientName, END, Date, Time, Millis, NHISS, Memo, RegistTime, Hospital, ChattingCreated, rid, nihss_arr) "
								+ "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
						db.execSQL(sql, new Object[] {
								String.valueOf(data.getSid()),
								String.valueOf(data.getPatientName()),
								String.valueOf(data.getEND()),
								String.valueOf(data.getDate()),
								String.valueOf(data.getTime()),
								String.valueOf(getMillis(data.getDate(), data.getTime())),
								String.valueOf(data.getNIHSS()),
								String.valueOf(data.getMemo()),
								String.valueOf(data.getRegistTime()),
								String.valueOf(appData.mLoginData.getHospitalCode()),
								String.valueOf(chatCreated),
								String.valueOf(rid),
								String.valueOf(data.getNIHSS_ARR()) });
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 내부 DB에서 불러오기
		db = new SmartQIDBHelper(ENDReportListActivity.this, "SmartQI_2.sqlite", null,
				1).getReadableDatabase();

		// Newest registration first; the adapter shows rows in this order.
		sql = "select * from ENDReporting order by RegistTime DESC";
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		appData.mEndReportList = new ArrayList<ENDReportListData>();
		
		// Columns are read by position in the table definition, which differs from the insert list
		// above: index 12 is skipped and nihss_arr is read from 13. These indexes must follow the
		// table's column order.
		for (int i = 0; i < c.getCount(); i++) {
			ENDReportListData data = new ENDReportListData();
			data.setSid(c.getInt(0));
			data.setPatientName(c.getString(1));
			data.setEND(c.getString(2));
			data.setDate(c.getString(3));
			data.setTime(c.getString(4));
			data.setMillis(c.getString(5));
			data.setNIHSS(c.getInt(6));
			data.setMemo(c.getString(7));
			data.setRegistTime(c.getString(8));
			data.setHospitalCode(c.getInt(9));
			data.setChattingCreated(c.getInt(10));
			data.setRid(c.getInt(11));
			data.setNIHSS_ARR(c.getString(13));
			appData.mEndReportList.add(data);
			c.moveToNext();
		}
		c.close();
		db.close();

	}

	// 채팅방 목록과 END 목록을 서버에서 받아 오는 스레드; 받은 뒤 handler(7)가 setData로 저장한다
	class GetListData extends Thread {
		/**
		 * Makes two sequential GET requests. A failed request leaves its result field at "", which
		 * setData treats as nothing received.
		 */
		public void run() {
			try {

				HttpClient client = new DefaultHttpClient();
				String url = "https://clinic-server.example/smartQI/chat_room_list.asp?id="
						+ appData.mLoginData.getID();
				HttpGet get = new HttpGet(url);
				HttpResponse response = client.execute(get);
		        HttpEntity resEntity = response.getEntity();

		        if (resEntity != null) {    
		        		strRoomRes = new String(EntityUtils.toByteArray(resEntity),"UTF-8");
		            }	          

		         } catch (IOException e) {
		        	 e.printStackTrace();	
		         }

			try {

				HttpClient client = new DefaultHttpClient();
				String url = "https://www.clinic-server.example/smartQI/end_list.asp?org="
						+ appData.mLoginData.getHospitalCode();
				HttpGet get = new HttpGet(url);
				HttpResponse response = client.execute(get);
		        HttpEntity resEntity = response.getEntity();

		        if (resEntity != null) {                 
		        		strEndRes = new String(EntityUtils.toByteArray(resEntity),"UTF-8");
		            }	          
	         } catch (Exception e) {         
	        	e.printStackTrace();

	         }

			// Sent whether or not the requests succeeded, so the list is always shown, from stored
			// rows if needed.
			handle.sendEmptyMessage(7);
		}
	};

	// 입력한 날짜와 시간을 Millisecond로 변환
	public String getMillis(String date, String time) {
		Calendar c = Calendar.getInstance();
		int year, mon, day, hour, min;

		year = Integer.parseInt(date.substring(0, 4));
		mon = Integer.parseInt(date.substring(5, 7)) - 1;
		day = Integer.parseInt(date.substring(8));
		hour = Integer.parseInt(time.substring(0, 2));
		min = Integer.parseInt(time.substring(3));
		c.set(year, mon, day, hour, min);

		return Long.toString(c.getTimeInMillis());
	}

	/**
	 * Expects yyyy-MM-dd, a space, a two-character AM/PM marker at 11–13, a space, then h:mm:ss
	 * starting at 14. The hour may be one or two digits, so the colon position is searched rather
	 * than fixed.
	 */
	public String getRegTimeMillis(String date) {
		Calendar c = Calendar.getInstance();

		int year, mon, day, hour, min, sec;

		year = Integer.parseInt(date.substring(0, 4)); // 년
		mon = Integer.parseInt(date.substring(5, 7)) - 1; // 월
		day = Integer.parseInt(date.substring(8, 10)); // 일

		// 오전/오후 12시간제를 24시간제로 변환
		int end;
		// AM maps 12 to 0 via % 12. Any other marker is taken as PM: "3:07:09" gives 3 % 12 + 12 =
		// 15, and 12 PM gives 0 + 12 = 12.
		if (date.substring(11, 13).compareTo("오전") == 0) {
			end = date.indexOf(":");
			hour = Integer.parseInt(date.substring(14, end)) % 12;
		} else {
			end = date.indexOf(":");
			hour = Integer.parseInt(date.substring(14, end)) % 12 + 12;
		}

		// Minutes are the two characters after the first colon and seconds everything after the
		// second.
		min = Integer.parseInt(date.substring(end + 1, end + 3));
		sec = Integer.parseInt(date.substring(end + 4));

		c.set(year, mon, day, hour, min, sec);

		return Long.toString(c.getTimeInMillis());
	}
	/**
	 * Same decision as the send button case in onClick, but driven by a list position.
	 */
	public void onSendButtonEvent(int position)
	{
		data = adapter.getItem(position);
		if(!checkRoomExisted(data.getSid())) {
   		 Intent i = new Intent(ENDReportListActivity.this, MemberInviteActivity.class);
         i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         startActivityForResult(i, REQUEST_MEMBER_INVITE_ID);
	}
	else {
		finish();
	}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ENDReportListSideMenuButton:
			SlidingMenu sm = getSlidingMenu();
			sm.showMenu();
			break;

		case R.id.ENDReportListChattingButton:
			Intent i2 = new Intent(ENDReportListActivity.this, ChattingListActivity.class);
			i2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i2);
			break;

		case R.id.ENDReportListMemberButton:
			Intent i3 = new Intent(ENDReportListActivity.this, MemberListActivity.class);
			i3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i3);
			break;

		case R.id.InputENDReportingButton:
			Intent i4 = new Intent(ENDReportListActivity.this, InputENDReportingActivity.class);
			i4.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i4.putExtra("name", "");
			i4.putExtra("millis", "0");
			startActivity(i4);
			break;

		case R.id.ENDReportListAdapterSendButton:
		      // The adapter stores the row position in the send button's tag as text.
		      position = Integer.parseInt(v.getTag().toString());
		      data = adapter.getItem(position);
		      // checkRoomExisted has already opened the existing room when it returns true, so
		      // this activity only closes itself. Otherwise the invite screen's result continues
		      // the flow in onActivityResult.
		      if(!checkRoomExisted(data.getSid())) {
				  Intent i5 = new Intent(ENDReportListActivity.this, MemberInviteActivity.class);
		         i5.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		         startActivityForResult(i5, REQUEST_MEMBER_INVITE_ID);
		      }
		      else {
		    	  finish();
		      }
		      break;

		default:
			break;
		}
	}
	
	/**
	 * Returns true only when exactly one local room references the report, and in that case also
	 * starts ChattingRoomActivity with that room's rid, name and millis. Zero or several matching
	 * rooms return false.
	 */
	public boolean checkRoomExisted(int id) {
		boolean ret = true;
		SQLiteDatabase db = new SmartQIDBHelper(ENDReportListActivity.this, "SmartQI_2.sqlite", null,1).getWritableDatabase();
   	 	String sql = "select * from ChattingRoom where ReportID='"+id+"'";
		Cursor c = db.rawQuery(sql, null);
		if(c.getCount()==1)
		{
			c.moveToFirst();
			Intent i2 = new Intent(ENDReportListActivity.this, ChattingRoomActivity.class);
	         // Positions follow the ChattingRoom column order used by the inserts: 0 rid, 1
	         // PatientName, 3 Millis.
	         i2.putExtra("rid", c.getInt(0));
	         i2.putExtra("name", c.getString(1));
	         i2.putExtra("millis", c.getString(3));
	         i2.putExtra("d_name", appData.mLoginData.getID());
	         startActivity(i2);
		}
		else ret = false;
		return ret;
	}

	public boolean onTouch(View v, MotionEvent event) {

		return false;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Opens the report editor prefilled from the tapped row; the Input button instead opens it
		// empty with millis "0".
		data = adapter.getItem(position);
		
  		Intent i3 = new Intent(ENDReportListActivity.this, InputENDReportingActivity.class);
  		i3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  		i3.putExtra("name", data.getPatientName());
  		i3.putExtra("millis", data.getMillis());
		i3.putExtra("strnihss_arr", data.getNIHSS_ARR());
		i3.putExtra("ChattingCreated", Integer.toString(data.getChattingCreated()));
		i3.putExtra("strsid", data.getSid());

		startActivity(i3);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == REQUEST_MEMBER_INVITE_ID && resultCode == RESULT_MEMBER_INVITE_ID) {

			memberList = data.getStringExtra("member");
	        // Defaults to one member if the invite screen omits the count.
	        numOfMember = data.getIntExtra("member number", 1);
	        memberIdList = data.getStringExtra("member id");
	        
	        // Flag 1 makes SendENDData post message 2, which starts the room-insert request.
	        new Thread(new SendENDData(1)).start();
		}
	}
	
	/**
	 * Records the room just created on the server, using rid, millis and the invite fields already
	 * set, then links the report to it. Success requires exactly one local room for the report. If
	 * a room for the same ReportID already existed, the count is two and a failure toast is shown.
	 */
	public boolean makeChattingRoom() {
		boolean ret = true;
		SQLiteDatabase db = new SmartQIDBHelper(ENDReportListActivity.this, "SmartQI_2.sqlite", null, 1).getWritableDatabase();

        String patientName = data.getPatientName();
        String sql = "insert into ChattingRoom (rid, PatientName, Member, Millis, NumberOfMember, ReportID, ID) values (?, ?, ?, ?, ?, ?, ?)";
        db.execSQL(sql, new Object[] { String.valueOf(rid),
              String.valueOf(patientName), String.valueOf(memberList), String.valueOf(millis), String.valueOf(numOfMember),
              String.valueOf(data.getSid()), String.valueOf(memberIdList) });
        sql = "select rid from ChattingRoom where ReportID='"+data.getSid()+"'";
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        if(c.getCount() ==1) {
           c.close();

           // 생성 여부 true로 변경
           sql = "update ENDReporting set ChattingCreated='1' where sid='"+data.getSid()+"'";
           db.execSQL(sql);
           
           // rid값 변경
           sql = "update ENDReporting set rid='"+rid+"' where sid='"+data.getSid()+"'";
           db.execSQL(sql);

           db.close();
        }
        else
        {
           Toast.makeText(ENDReportListActivity.this, "채팅방 생성에 실패하였습니다.", Toast.LENGTH_SHORT).show();
           c.close();
           
           ret = false;
        }
        
        return ret;
     }
	
	class SendENDData extends Thread {
		private int flag;

		public SendENDData() {
			flag = 0;
		}

		/**
		 * Selects which handler message follows: 0 relays out the list, 1 starts room creation,
		 * and any other value posts the no-op message 4.
		 */
		public SendENDData(int flag) {
			this.flag = flag;
		}

		public void run() {
			try {
				// Whatever the network check returns, the message chosen by flag is still posted
				// next.
				if (!checkNetworkState()) {
					handle.sendEmptyMessage(6);
				}
				if(flag == 0)
					handle.sendEmptyMessage(0);
				else if(flag == 1)
					handle.sendEmptyMessage(2);
				else 
					handle.sendEmptyMessage(4);
			} catch (Exception e) {
				strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
				handle.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	};

	/**
	 * Runs on the UI thread from handler case 3, only after rid holds a valid room number. The
	 * room screen opens and pushes go out only when the local insert succeeded.
	 */
	public void sendEnd() {
		if (makeChattingRoom()){
			Intent i3 = new Intent(ENDReportListActivity.this,
					ChattingRoomActivity.class);
			i3.putExtra("rid", rid);
			i3.putExtra("name", data.getPatientName());
			i3.putExtra("millis", data.getMillis());
			i3.putExtra("d_name", appData.mLoginData.getID());
			startActivity(i3);
			// Push requests run on a separate thread after the room screen has opened, so the user
			// does not wait for them.
			new Thread(new SendChattingRoomPush()).start();
		}
	}

	class SendChattingRoomPush extends Thread {
		public void run() {
			String dName = null;
			String name = null;
			try {
				if (!checkNetworkState()) {
					handle.sendEmptyMessage(1);
				}
				HttpClient client = new DefaultHttpClient();				
				int end = 0;
				// Walks the comma-separated ID list: "a,b,c" yields a, then b, then c, where no
				// comma remains, iIsLast is -1 and the loop ends.
				String temp = memberIdList;

				while(temp!=null) {
					String id;
					String divider = ",";
					end = temp.indexOf(divider);
					int iIsLast = 0;
					if(end < 0)
					{
						iIsLast = -1;
						id = temp;
					}
					else
					{
						iIsLast = 1;
						id = temp.substring(0, end);
					}
					// The sender's own ID is skipped, so only the other members are notified.
					if (id.compareTo(appData.mLoginData.getID()) != 0) {
						dName = appData.mLoginData.getID();
						// The sender's display name comes from the doctor list entry whose ID
						// equals the login ID; if several match, the last one wins.
						for(int i=0;i<appData.mDoctorData.size();i++){
			    			DoctorData data = appData.mDoctorData.get(i);
							if(data.getID().equals(dName)){
								name = data.getName();
							}
						}
						Log.e("xxxxxxxxxxxxxxx", name.replaceAll("\\p{Space} ","")+"");
						
		  		   		String url = "https://push-server.example/smartqi/room_push.php?email="
		  		   				+id+"&rid="+rid+"&name="+name.replaceAll(" ", "");
		  		   		HttpGet get = new HttpGet(url);
				        HttpResponse response = client.execute(get);
				        HttpEntity resEntity = response.getEntity();
				        
				        if (resEntity != null) {                 
			        		// Each push response overwrites strRes, the same field handler case 3
			        		// reads, but by this point the room number has already been parsed.
			        		strRes = new String(EntityUtils.toByteArray(resEntity),"UTF-8");
				        }	          
						
					}
					if(iIsLast == -1) break;
					temp = temp.substring(end + 1);
				}

				handle.sendEmptyMessage(5);
			} catch (Exception e) {
				strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
				handle.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	};

	class SendChattingData extends Thread {
		public void run() {
			try {
				if (!checkNetworkState()) {
					handle.sendEmptyMessage(6);
				}
				Calendar c = Calendar.getInstance();
				// Taken just before the request so the server and the local row built in
				// makeChattingRoom share the same creation time.
				millis = Long.toString(c.getTimeInMillis());

				HttpClient client = new DefaultHttpClient();
	      	   		String url = "https://www.clinic-server.example/smartQI/chat_room_insert.asp?"
	      	   				+"PatientName="+URLEncoder.encode(data.getPatientName())+"&Member="
	      	   				+URLEncoder.encode(memberList)+"&Millis="+URLEncoder.encode(millis)+
	      	   				"&NumberOfMember="+numOfMember+"&ReportID="+data.getSid()
	      	   				+"&id="+URLEncoder.encode(memberIdList);
	      	   		
	      	   		HttpGet get = new HttpGet(url);
	              HttpResponse response = client.execute(get);
	              HttpEntity resEntity = response.getEntity();  
	                         
	              if (resEntity != null) {                 
	        		strRes = new String(EntityUtils.toByteArray(resEntity),"UTF-8");
	              }	          
				// Message 3 is posted only after a response arrived; an exception takes the catch
				// path and posts 1 instead, leaving rid unchanged.
				handle.sendEmptyMessage(3);
			} catch (Exception e) {
				strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
				handle.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	};

	/**
	 * Parses a strRes of the form sid||yyyy-M-d H:mm into the current report. Because the
	 * separators are searched for, month, day and hour may each be one or two digits. The year
	 * must be four characters.
	 */
	public void saveRegTime() {
		Calendar c = Calendar.getInstance();

		int year, mon, day, hour, min;
		int end;
		String tmp;

		// An strRes without "||" makes indexOf return -1 and substring throw, so this expects
		// exactly the sid||date response.
		end = strRes.indexOf("||");
		String sidTmp = strRes.substring(0, end);
		tmp = strRes.substring(end + 2);

		data.setSid(Integer.parseInt(sidTmp));

		year = Integer.parseInt(tmp.substring(0, 4));
		tmp = tmp.substring(5);
		end = tmp.indexOf("-");
		mon = Integer.parseInt(tmp.substring(0, end)) - 1;
		tmp = tmp.substring(end + 1);
		end = tmp.indexOf(" ");
		day = Integer.parseInt(tmp.substring(0, end));
		tmp = tmp.substring(end + 1);
		end = tmp.indexOf(":");
		hour = Integer.parseInt(tmp.substring(0, end));
		// The minute is everything after the colon; seconds and milliseconds keep the current
		// time's values, as in getMillis.
		min = Integer.parseInt(tmp.substring(end + 1));

		c.set(year, mon, day, hour, min);

		String regMillis = Long.toString(c.getTimeInMillis());
		data.setRegistTime(regMillis);
	}
	
	/**
	 * Replaces the stored row whose sid is osid with the current report, writing rid and the
	 * login's hospital code with it.
	 */
	public void saveData(int flag) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(Long.parseLong(data.getMillis()));
		SQLiteDatabase db = new SmartQIDBHelper(ENDReportListActivity.this,
				"SmartQI_2.sqlite", null, 1).getWritableDatabase();

		String sql;
		
		sql = "delete from ENDReporting where sid='" + osid + "'";
		db.execSQL(sql);

		sql = "insert into ENDReporting (sid, PatientName, END, Date, Time, Millis, NHISS, "
				+ "Memo, RegistTime, Hospital, ChattingCreated, rid, nihss_id) "
				+ "values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

		db.execSQL(sql, new Object[] { String.valueOf(data.getSid()), String.valueOf(data.getPatientName()), String.valueOf(data.getEND()),
				String.valueOf(data.getDate()), String.valueOf(data.getTime()), String.valueOf(data.getMillis()),
				String.valueOf(data.getNIHSS()), String.valueOf(data.getMemo()),
				String.valueOf(data.getRegistTime()), String.valueOf(appData.mLoginData.getHospitalCode()), String.valueOf(data.getChattingCreated()), String.valueOf(rid), String.valueOf(data.getNIHSS()) });

		db.close();
	}
	
	// 와이파이나 LTE, 3G 모드 연결 체크
	public boolean checkNetworkState() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		NetworkInfo ni;
		boolean netState = false;

		// 모바일 체크
		ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (ni != null)
			netState = ni.isConnected();

		if (!netState) { // 모바일 사용할 수 없는 경우
			netState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
					.isConnected(); // 와이파이 상태 체크
		}

		return netState;
	}
	
	
	@Override
	public void finish() {
		super.finish();
		
	}
	public void onBackPressed() {		
		super.onBackPressed();					
		
	}
	
	/**
	 * Clears any entries already in the bundle before the superclass writes its own state into it.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		outState.clear();

		super.onSaveInstanceState(outState);
	}

}
