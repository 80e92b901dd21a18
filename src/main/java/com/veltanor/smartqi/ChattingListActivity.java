/*
 * Shows the logged-in user's chat rooms in a list under a sliding side menu and opens a room when
 * it is tapped. onCreate sends users without a login ID to IntroActivity. Otherwise setData
 * fetches the room list over HTTP on a background thread; then, on the UI thread, it rewrites the
 * ChattingRoom table, replaces the shared room list and rebuilds the adapter and total. onResume
 * repeats the fetch, so the list is refreshed on each return. The top buttons open the side menu,
 * the END report list or the member list, and two helpers turn date and time strings into
 * epoch-millisecond strings.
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

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.veltanor.smartqi.adapter.ChattingListAdapter;
import com.veltanor.smartqi.common.DebugSet;
import com.veltanor.smartqi.data.ChattingListData;
import com.veltanor.smartqi.utils.SmartQIDBHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChattingListActivity extends SlidingFragmentActivity  implements View.OnClickListener,View.OnTouchListener, AdapterView.OnItemClickListener{
	private Button btnSideMenu;	
	private Button btnEnd;
	private Button btnChatting;
	private Button btnMember;
	private TextView tvTotal;
	private ListView lvChattingList;	
	protected Fragment mFrag; 	
	private ChattingListAdapter adapter;
	/**
	 * Shared application object. Its mChattingList is replaced wholesale by setData, so the
	 * adapter must be rebuilt after each replacement to point at the new list.
	 */
	private ApplicationData appData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatting_list);
		setBehindContentView(R.layout.activity_slide_menu);
		if(savedInstanceState != null)
			mFrag = getSupportFragmentManager().findFragmentById(R.id.MainLinearLayout); 
				
		
		// Lifts the StrictMode thread checks for everything run on the UI thread, on SDK levels
		// above 9.
		if (Build.VERSION.SDK_INT > 9) {
			  StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			  StrictMode.setThreadPolicy(policy); 
		}
		
		FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();		
		mFrag = new SlideMenuActivity(this, 1);
		t.replace(R.id.SlideMenuLinearLayout, mFrag);
		t.commit();
		
        // Configures the sliding menu from dimension and drawable resources; full-screen touch
        // mode lets a swipe anywhere on the content open it.
        SlidingMenu sm = getSlidingMenu();
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.35f);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		
		appData = (ApplicationData)getApplicationContext();

		
		try{
			// A null or empty login ID, or any exception while reading it, sends the user to
			// IntroActivity with CLEAR_TOP and finishes. The return stops onCreate before the
			// views that depend on login data are set up.
			if(appData.mLoginData.getID()!=null&& !TextUtils.isEmpty(appData.mLoginData.getID())){
				DebugSet.d("xxxxxxxxxxxxxxxxxx", "xxxxxxxxxxxxx"+appData.mLoginData.getID());
			}else{
				Intent i = new Intent(this, IntroActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
				return;
			}
		}catch(Exception e){
			Intent i = new Intent(this, IntroActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			return;
		}
		
			
		
		// setData runs before the views below are looked up. Its UI update is posted from a
		// background thread, so it runs only after onCreate returns, by which time tvTotal and
		// lvChattingList are assigned.
		setData();							
		
		btnSideMenu = (Button)findViewById(R.id.ChattingListSideMenuButton);
		btnSideMenu.setOnClickListener(this);
		btnEnd = (Button)findViewById(R.id.ChattingListENDButton);
		btnEnd.setOnClickListener(this);
		btnChatting= (Button)findViewById(R.id.ChattingListChattingButton);
		btnChatting.setOnClickListener(this);		
		btnMember = (Button)findViewById(R.id.ChattingListMemberButton);
		btnMember.setOnClickListener(this);
				
		tvTotal = (TextView)findViewById(R.id.ChattingListTotalTextView);
		// setData has just reset the shared list, so this shows "TOTAL : 0" until the response
		// arrives.
		tvTotal.setText("TOTAL : "+Integer.toString(appData.mChattingList.size()));
		
		lvChattingList = (ListView)findViewById(R.id.ChattingListListView);
		lvChattingList.setDivider(null);
		adapter = new ChattingListAdapter(this, R.layout.end_report_list_item, appData.mChattingList);
		lvChattingList.setAdapter(adapter);
		lvChattingList.setOnItemClickListener(this);
		
	
		initViewSize();		
	}
	@Override
	protected void onResume(){
		// setData swaps in a new empty list, so the adapter is rebuilt to point at it, and the
		// list shows empty until the background answer replaces it again. On first launch this
		// follows the onCreate call, so two requests are made.
		setData();
		adapter = new ChattingListAdapter(this, R.layout.end_report_list_item, appData.mChattingList);
		lvChattingList.setAdapter(adapter);	
		super.onResume();
		
	}
	
	// Scales the layout, designed for a 720x1280 screen, to the actual display.
	public void initViewSize(){
	    WindowManager windowManager = (WindowManager)  getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
          
        int width = display.getWidth();
        int height = display.getHeight();
        float screenWidthRatio = (float)width/(float)720;
        float screenHeightRatio = (float)height/(float)1280;
	         
        float spValue;
        
        // Runs only on a display other than 720x1280. Heights scale by height/1280, and widths and
        // text sizes by width/720, each rounded up; on 1080x1920 both ratios are 1.5, so a 90px
        // top bar becomes 135px.
        if((width != 720)||(height != 1280)){
        	LinearLayout llTop = (LinearLayout)findViewById(R.id.ChattingListTopLinear);
        	llTop.getLayoutParams().height = (int)Math.ceil((llTop.getLayoutParams().height * screenHeightRatio));
        	
        	Button btnSideMenu = (Button)findViewById(R.id.ChattingListSideMenuButton);
        	btnSideMenu.getLayoutParams().width = (int)Math.ceil((btnSideMenu.getLayoutParams().width * screenWidthRatio));
        	btnSideMenu.getLayoutParams().height = (int)Math.ceil((btnSideMenu.getLayoutParams().height * screenHeightRatio));
        	
        	Button btnEnd = (Button)findViewById(R.id.ChattingListENDButton);
        	btnEnd.getLayoutParams().width = (int)Math.ceil((btnEnd.getLayoutParams().width * screenWidthRatio));
        	spValue = (float)Math.ceil(btnEnd.getTextSize()*screenWidthRatio);
        	btnEnd.setTextSize(TypedValue.COMPLEX_UNIT_PX , spValue);
        	
        	Button btnChatting = (Button)findViewById(R.id.ChattingListChattingButton);
        	btnChatting.getLayoutParams().width = (int)Math.ceil((btnChatting.getLayoutParams().width * screenWidthRatio));
        	Button btnMember = (Button)findViewById(R.id.ChattingListMemberButton);
        	btnMember.getLayoutParams().width = (int)Math.ceil((btnMember.getLayoutParams().width * screenWidthRatio));
        	
        	LinearLayout llTotal = (LinearLayout)findViewById(R.id.ChattingListTotalLinear);
        	llTotal.getLayoutParams().height = (int)Math.ceil((llTotal.getLayoutParams().height * screenHeightRatio));
        	TextView tvTotal = (TextView)findViewById(R.id.ChattingListTotalTextView);
        	spValue = (float)Math.ceil(tvTotal.getTextSize()*screenWidthRatio);
        	tvTotal.setTextSize(TypedValue.COMPLEX_UNIT_PX , spValue);
        }        
	}
	
	
	// Asks for the rooms on its own thread; the list stays empty until the answer replaces the stored
	// rooms and the list on the UI thread. A failed request keeps the stored rooms.
	public void setData(){
		appData.mChattingList = new ArrayList<ChattingListData>();
		new Thread() {
			public void run() {
				// Stays empty when the request fails or returns no entity. The JSON parse below
				// then throws, is caught, and leaves the table untouched.
				String strRes= "";
				HttpClient client;
				HttpGet get;
				try{
					client = new DefaultHttpClient();
					// The login ID is appended unchanged as the id query parameter.
					String url = "https://smartqi.example/smartQI/chat_room_list.asp?id="+appData.mLoginData.getID();
				    get = new HttpGet(url);
					HttpEntity resEntity = client.execute(get).getEntity();
					if(resEntity != null)
						strRes = new String(EntityUtils.toByteArray(resEntity), "UTF-8");
				}
				catch(IOException e){e.printStackTrace();}	
		
				final String res = strRes;
				// Database and view work is done on the UI thread, where the views may be touched.
				runOnUiThread(new Runnable() {
					public void run() {
						String sql;
						// Opens the local database on every refresh and closes it after the parse,
						// whether or not the parse succeeded.
						SQLiteDatabase db = (new SmartQIDBHelper(ChattingListActivity.this, "SmartQI_2.sqlite", null, 1)).getWritableDatabase();
		
						try{	
							JSONObject json = new JSONObject(res);
			
							JSONArray array = json.getJSONArray("chatroom_list");
							// Rows are deleted only after "chatroom_list" is found, so a response
							// without it keeps the old rows. A JSON failure partway through keeps
							// the rows and rooms added up to that point.
							sql = "delete from ChattingRoom";
							db.execSQL(sql);
							appData.mChattingList = new ArrayList<ChattingListData>();
							if(array.length()>0){
								for(int i=0;i<array.length();i++)
								{
									ChattingListData room = new ChattingListData();
									JSONObject obj = array.getJSONObject(i);				
									// Every value arrives as a string; the numeric fields are
									// converted with Integer.parseInt.
									room.setRid(Integer.parseInt(obj.getString("rid")));
									DebugSet.d("xxxxxxxxxxobj.getString",""+obj.getString("PatientName"));
									room.setPatientName(obj.getString("PatientName"));
									room.setMember(obj.getString("Member"));
									room.setMillis(obj.getString("Millis"));
									room.setReportID(Integer.parseInt(obj.getString("ReportID")));
									room.setNumberOfMember(Integer.parseInt(obj.getString("NumberOfMember")));
									room.setCount(obj.getString("count"));
									room.setChat(obj.getString("chat"));
									room.setSid(obj.getString("sid"));
									room.setOrg(obj.getString("org"));
									room.setEnd_gubun(obj.getString("end_gubun"));
									room.setLast_time(obj.getString("last_time"));
									room.setP_date(obj.getString("p_date"));
									room.setP_time(obj.getString("p_time"));
									room.setNihss(obj.getString("nihss"));
									room.setMemo(obj.getString("memo"));
									room.setD_name(obj.getString("d_name"));
					
									appData.mChattingList.add(room);					
					
									// Only seven columns are cached locally; the other fields
									// exist only in the in-memory list.
									sql = "insert into ChattingRoom (rid, PatientName, Member, Millis, NumberOfMember, ReportID, ID)"+
											" values (?, ?, ?, ?, ?, ?, ?)";
									// All values are bound as strings through String.valueOf,
									// which turns a null field into the text "null".
									db.execSQL(sql, new Object[] {
											String.valueOf(room.getRid()), String.valueOf(room.getPatientName()),
											String.valueOf(room.getMember()), String.valueOf(room.getMillis()),
											String.valueOf(room.getNumberOfMember()), String.valueOf(room.getReportID()),
											String.valueOf(room.getID())});
								}
							}
						} catch (JSONException e) {e.printStackTrace();}
						db.close();
						// The total and adapter are refreshed even after a failure, showing
						// whatever the shared list holds at that moment.
						tvTotal.setText("TOTAL : "+Integer.toString(appData.mChattingList.size()));
						adapter = new ChattingListAdapter(ChattingListActivity.this, R.layout.end_report_list_item, appData.mChattingList);
						lvChattingList.setAdapter(adapter);
					}
				});
			}
		}.start();
	}
	
	/**
	 * Reads fixed positions: the year from 0–4, the month from 5–7, the day from 8 to the end of
	 * date, the hour from 0–2 of time and the minute from 3 onward. The month is lowered by 1
	 * because Calendar months start at 0. Seconds and milliseconds are not set, so they keep the
	 * current clock's values. A string that is too short throws StringIndexOutOfBoundsException,
	 * and non-digits throw NumberFormatException.
	 */
	public String getMillis(String date, String time){
		Calendar c = Calendar.getInstance();
		int year = Integer.parseInt(date.substring(0,4));
		int mon = (Integer.parseInt(date.substring(5,7))-1);	
		int day = Integer.parseInt(date.substring(8));
		int hour = Integer.parseInt(time.substring(0,2));
		int min = Integer.parseInt(time.substring(3));
		c.set(year, mon, day, hour, min); 
		return Long.toString(c.getTimeInMillis());
	}
	
	/**
	 * Expects the same date layout, a two-character marker at 11–13, and the hour from 14 up to
	 * the first colon, so the date part must contain no colon. The minutes are the two digits
	 * after that colon, and the seconds start three characters further on. When the marker equals
	 * the literal in the code, the hour is kept; otherwise 12 is added, so hour 3 becomes 15.
	 */
	public String getRegTimeMillis(String date){
		Calendar c = Calendar.getInstance();
		int year = Integer.parseInt(date.substring(0,4));
		int mon = (Integer.parseInt(date.substring(5,7))-1);	
		int day = Integer.parseInt(date.substring(8,10));
		int hour;
		int min;
		int sec;
		int p = 0;
		if(date.substring(11,13).compareTo("오전") == 0){
			p = date.indexOf(":");
			hour = Integer.parseInt(date.substring(14,p));
		}
		else{
			p = date.indexOf(":");
			hour = Integer.parseInt(date.substring(14,p)) + 12;
		}
		min = Integer.parseInt(date.substring(p+1,p+3));
		sec= Integer.parseInt(date.substring(p+4));
		
		c.set(year, mon, day, hour, min, sec); 
		return Long.toString(c.getTimeInMillis());
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onClick(View v) {
		// Each target is started with CLEAR_TOP, so an instance already in the back stack is
		// brought forward and the activities above it are closed.
		switch(v.getId()){
		case R.id.ChattingListSideMenuButton:
			SlidingMenu sm = getSlidingMenu();
			sm.showMenu();
			break;
		case R.id.ChattingListENDButton:
			Intent i = new Intent(this, ENDReportListActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(i);
			break;		
		case R.id.ChattingListMemberButton:
			i = new Intent(this, MemberListActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(i);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {		
		// Takes the room from the adapter that backs the visible list and passes its fields to
		// ChattingRoomActivity as extras.
		ChattingListData data = adapter.getItem(position);
		Intent i = new Intent(this, ChattingRoomActivity.class);		
		i.putExtra("rid", data.getRid());
		i.putExtra("name", data.getPatientName());
		i.putExtra("end_gubun", data.getEnd_gubun());
		i.putExtra("p_date", data.getP_date());
		i.putExtra("p_time", data.getP_time());
		i.putExtra("nihss", data.getNihss());
		i.putExtra("memo", data.getMemo());
		i.putExtra("d_name", data.getD_name());		
        startActivity(i);		
	}

	@Override
	public void finish() {
		super.finish();		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Clearing first drops anything already placed in outState; super then writes its own
		// state.
		outState.clear();
		super.onSaveInstanceState(outState);
	}	
}
