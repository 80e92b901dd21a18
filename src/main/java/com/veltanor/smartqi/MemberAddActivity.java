/*
 * Lets the logged-in user add doctors to an existing chat room, whose id arrives in the "rid"
 * extra, and returns the combined member list to the caller. onCreate checks the login and then
 * starts a worker thread that downloads the room list into strRes and signals the main-thread
 * handler. The handler runs initData, updateSelected and setListView in that order, and only then
 * enables OK. initData rebuilds the ChattingRoom table, marks the room's current members in the
 * shared appData.mDoctorData and locks them through disableList; updateSelected turns those marks
 * into the fixed prefix prevMember and memberIdList. Each tap rebuilds addIdList and the shown
 * text through updateSelectedAdd, and OK writes the result back to the room's row and returns it
 * with result code 4.
 */
package com.veltanor.smartqi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.TextView;

import com.veltanor.smartqi.adapter.MemberInviteListAdapter;
import com.veltanor.smartqi.data.ChattingListData;
import com.veltanor.smartqi.utils.SmartQIDBHelper;

import java.io.IOException;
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

public class MemberAddActivity extends Activity implements AdapterView.OnItemClickListener,
														View.OnClickListener {
	
	/**
	 * Ratios of the screen size to the 720x1280 reference used by initViewSize.
	 */
	private float 		widthScale, heightScale;
	/**
	 * Number of people in the selection; set by updateSelected and updateSelectedAdd and returned
	 * as "member number".
	 */
	private int 		selectedNum = 0;
	
	private MemberInviteListAdapter 	adapter;
	private ListView 	lvMember;
	private Button 		btnClose;
	private Button 		btnOK;
	private TextView tvSelectedMember;
	
	private ApplicationData appData;
	
	private int rid;
	/**
	 * Names of the room's existing members, beginning with the user's own name, as built by
	 * updateSelected; updateSelectedAdd appends new picks after it.
	 */
	private String prevMember;
	/**
	 * memberIdList holds the IDs of the user and the existing members joined by ", "; addIdList
	 * holds only the newly picked IDs and is rebuilt on every tap.
	 */
	private String memberIdList, addIdList;
	/**
	 * Raw room-list response, written on the worker thread and read by initData on the main thread
	 * after the handler message; it stays empty when the request fails or has no body, so parsing
	 * fails and the stored rooms are kept.
	 */
	private String strRes = "";
	
	/**
	 * IDs of doctors already in the room; onItemClick ignores taps on them so existing members
	 * can't be deselected. It is null until initData runs.
	 */
	private ArrayList<String> disableList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_add);

		appData = (ApplicationData)getApplicationContext();
		
		try{
			// Without a login ID, or if reading it throws, the screen hands over to IntroActivity
			// with FLAG_ACTIVITY_CLEAR_TOP, and return skips all setup below.
			if(appData.mLoginData.getID() != null && !TextUtils.isEmpty(appData.mLoginData.getID())){
				Log.e("xxxxxxxxxxxxxxxxxx","xxxxxxxxxxxxx"+appData.mLoginData.getID());
			} else{ 
				Intent i = new Intent(MemberAddActivity.this, IntroActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
				return;
			}
		}catch(Exception e){
			Intent i = new Intent(MemberAddActivity.this, IntroActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			return;
		}
		
		btnOK = (Button)findViewById(R.id.MemberInviteOKButton);
		btnOK.setOnClickListener(this);
		btnClose = (Button)findViewById(R.id.MemberInviteCloseButton);
		btnClose.setOnClickListener(this);
		tvSelectedMember = (TextView)findViewById(R.id.MemberInviteSelectedMemberTextView);
		tvSelectedMember.setText(appData.mLoginData.getName());
		Log.e("xxxxxxxxxxxgetName",""+appData.mLoginData.getName());
		initViewSize();
		
		// A missing "rid" extra gives 0, which is then used as-is in the room queries.
		rid = getIntent().getIntExtra("rid", 0);
		
		// updateSelected appends to this value, so it must hold the user's ID before the handler
		// runs.
		memberIdList = appData.mLoginData.getID();
		addIdList = "";
		
		// The room list is fetched on a worker thread; OK waits until it has arrived.
		btnOK.setEnabled(false);
		new Thread(new GetRoomListThread()).start();
	}

	
	public void initViewSize(){
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		int width = d.getWidth();
		int height = d.getHeight();
		// Example: a 1080x1920 screen gives both scales 1.5, so a 40px title becomes ceil(60.0) =
		// 60px; a screen of exactly 720x1280 skips the whole block.
		widthScale = (float)width/720;
		heightScale = (float)height/1280;
		
		if(width != 720 || height != 1280){
			
			LinearLayout ll1 = (LinearLayout) findViewById(R.id.MemberInviteTopLinear);
			ll1.getLayoutParams().height = (int)Math.ceil(heightScale*(float)ll1.getLayoutParams().height);
			
			TextView tv1 = (TextView) findViewById(R.id.MemberInviteTitleTextView);
			float f = (float)Math.ceil(widthScale*tv1.getTextSize());
			tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, f);
			
			btnClose.getLayoutParams().width = (int)Math.ceil(widthScale*(float)btnClose.getLayoutParams().width);
			btnOK.getLayoutParams().width = (int)Math.ceil(widthScale*(float)btnOK.getLayoutParams().width);
			
			f = (float)Math.ceil(widthScale*tvSelectedMember.getTextSize());
			tvSelectedMember.setTextSize(TypedValue.COMPLEX_UNIT_PX, f);
			
			LinearLayout ll3 = (LinearLayout) findViewById(R.id.MemberInviteSelectedMemberLinear);
			// The scaled bottom padding is reused for left and right, and top and bottom padding
			// are set to zero.
			int padding = (int)Math.ceil(widthScale*ll3.getPaddingBottom());
			ll3.setPadding(padding, 0, padding, 0);
			
		}
	}
	
	
	public void initData(){
		SQLiteDatabase db;
		String	sql;
		SmartQIDBHelper helper;

		// Uses the same database file and version as saveData, so both work on the same
		// ChattingRoom table.
		helper = new SmartQIDBHelper(MemberAddActivity.this, "SmartQI_2.sqlite", null, 1);
		db = helper.getWritableDatabase();
		
		// The shared room list is replaced before parsing, so it is left empty when parsing fails.
		appData.mChattingList = new ArrayList<ChattingListData>();
		
		JSONObject json;
		try {
			json = new JSONObject(strRes);
			JSONArray jArray = json.getJSONArray("chatroom_list");
			// the stored rooms are replaced only by a list that arrived
			sql = "delete from ChattingRoom";
			db.execSQL(sql);
			if (jArray.length() > 0) {
				for (int i=0; i<jArray.length() ; i++) {
					ChattingListData room = new ChattingListData();
					JSONObject jObj = jArray.getJSONObject(i);
					// Numeric fields arrive as strings and are parsed here; the catch below covers
					// only JSONException.
					room.setRid(Integer.parseInt(jObj.getString("rid")));
					room.setPatientName(jObj.getString("PatientName"));
					room.setMember(jObj.getString("Member"));
					room.setMillis(jObj.getString("Millis"));
					room.setReportID(Integer.parseInt(jObj.getString("ReportID")));
					room.setNumberOfMember(Integer.parseInt(jObj.getString("NumberOfMember")));

					room.setCount(jObj.getString("count"));
					room.setChat(jObj.getString("chat"));
					room.setSid(jObj.getString("sid"));
					room.setOrg(jObj.getString("org"));
					room.setEnd_gubun(jObj.getString("end_gubun"));
					room.setLast_time(jObj.getString("last_time"));
					room.setP_date(jObj.getString("p_date"));
					room.setP_time(jObj.getString("p_time"));
					room.setNihss(jObj.getString("nihss"));
					room.setMemo(jObj.getString("memo"));

					
					appData.mChattingList.add(room);
					
					// Only these seven columns are stored locally; the other fields are kept only
					// in appData.mChattingList.
					sql = "insert into ChattingRoom " + 
						   "(rid, PatientName, Member, Millis, NumberOfMember, ReportID, ID) values " +
						   "(?, ?, ?, ?, ?, ?, ?)";
					db.execSQL(sql, new Object[] {
						   String.valueOf(room.getRid()),
						   String.valueOf(room.getPatientName()),
						   String.valueOf(room.getMember()),
						   String.valueOf(room.getMillis()),
						   String.valueOf(room.getNumberOfMember()),
						   String.valueOf(room.getReportID()),
						   String.valueOf(room.getID())});
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		// Reads back the Member string just stored for this room, a list of names separated by ",
		// ".
		sql = "select Member from ChattingRoom where rid='" + rid + "'";
		Log.e("xxxxxxxxxrid",""+rid);
		Cursor c = db.rawQuery(sql, null);
		ArrayList<String> idList = new ArrayList<String>();
		
		// no stored row for the room: no member is marked
		String strId = c.moveToFirst() ? c.getString(0) : "";
		Log.e("xxxxxxxstrId",""+strId);
		// Splits the names. For "A, B" the index is 1, so "A" is taken and "B" remains; with no
		// further comma the loop ends and the add after the loop appends "B". A comma at position
		// 0 also stops the split.
		int index = strId.indexOf(", ");
		while(index > 0){
			String id = strId.substring(0, index);
			Log.e("xxxxxxxid",""+strId);
			idList.add(id);
			strId = strId.substring(index+2);
			index = strId.indexOf(",");
		}
		
		idList.add(strId);
		
		disableList = new ArrayList<String>();
		
		// Clears every doctor's selected flag first, because mDoctorData is shared application
		// state and may still carry marks from an earlier screen.
		for(int i = 0; i < idList.size(); i++){
			for(int j = 0; j < appData.mDoctorData.size() ; j++){
				appData.mDoctorData.get(j).setSelected(false);
			}
		}
		
		// Members are matched by name, not by ID; the first doctor with a matching name is marked
		// and its ID is locked in disableList.
		for(int i = 0; i < idList.size(); i++){
			for(int j = 0; j < appData.mDoctorData.size(); j++){
				if(appData.mDoctorData.get(j).getName().compareTo(idList.get(i)) == 0){
					appData.mDoctorData.get(j).setSelected(true);
					Log.e("xxxxxxxappData.mDoctorData.get(j).getID()",""+appData.mDoctorData.get(j).getID());
					disableList.add(appData.mDoctorData.get(j).getID());
					break;
				}
			}
		}
		
		c.close();
		db.close();
	}
	
	/**
	 * Runs off the main thread, and strRes is its only output. The handler message is sent even
	 * after an IOException, so the screen always finishes loading.
	 */
	class GetRoomListThread extends Thread {
		public void run() {
			try {
				HttpClient client = new DefaultHttpClient();
				String getURL = "https://smartqi.example/smartQI/chat_room_list.asp?id="+appData.mLoginData.getID();
				HttpGet get = new HttpGet(getURL);
				HttpResponse responseGet = client.execute(get);
				HttpEntity resEntityGet = responseGet.getEntity();

				if (resEntityGet != null) {
					strRes = new String(EntityUtils.toByteArray(resEntityGet), "UTF-8");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			handle.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views. The flags and disableList must be set before updateSelected reads them
	 * and before the list gets its click listener.
	 */
	final Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			initData();
			updateSelected();
			setListView();
			btnOK.setEnabled(true);
		}
	};
	
	public void setListView(){
		adapter = new MemberInviteListAdapter(MemberAddActivity.this, R.layout.member_invite_list_item, appData.mDoctorData);
		
		lvMember = (ListView)findViewById(R.id.MemberInviteMemberListView);
		lvMember.setAdapter(adapter);
		lvMember.setOnItemClickListener(this);
		
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case	R.id.MemberInviteCloseButton:
			finish();
			break;
		// Returns result code 4 with the displayed names, the total count, the existing member IDs
		// and the newly added IDs under separate keys.
		case	R.id.MemberInviteOKButton:
			saveData();
			Bundle extras = new Bundle();
			Intent intent = new Intent();
			extras.putString("member", tvSelectedMember.getText().toString());
			extras.putInt("member number", selectedNum);
			extras.putString("member id", memberIdList);
			extras.putString("add member", addIdList);
			intent.putExtras(extras);
			setResult(4, intent);
			finish();
			break;			
		}
	}
	
	/**
	 * Updates the row for rid with three statements; if no such row exists, nothing changes.
	 */
	public void saveData(){
		SQLiteDatabase db;		
		SmartQIDBHelper helper;
		String	sql;
		
		helper = new SmartQIDBHelper(MemberAddActivity.this, "SmartQI_2.sqlite", null, 1);
		db = helper.getWritableDatabase();
		
		sql = "update ChattingRoom set Member=?" + 
			   " where rid='" + rid + "'";
		db.execSQL(sql, new Object[] {tvSelectedMember.getText().toString()});
		
		sql = "update ChattingRoom set NumberOfMember='" + selectedNum + 
				   "' where rid='" + rid + "'";
		db.execSQL(sql);
		
		sql = "update ChattingRoom set ID=? where rid='" + rid + "'";
		// Stores the existing and the new IDs joined by ", ".
		db.execSQL(sql, new Object[] {memberIdList + ", " + addIdList});
		
		db.close();
	}
	
	/**
	 * Called once after loading. Starting at count 1 for the user, each selected doctor whose name
	 * differs from the user's is appended to prevMember and memberIdList. Example: user U with
	 * marked doctors U and D2 gives "U, D2", memberIdList "<user id>, <D2 id>" and selectedNum 2.
	 */
	public void updateSelected(){
		prevMember = appData.mLoginData.getName();
		Log.e("xxxxxxxxxxxxxxprevMember",""+prevMember);
		
		int count = 1;
		
		for(int i = 0; i < appData.mDoctorData.size(); i++){
			if(appData.mDoctorData.get(i).getSelected()){
				if(count == 0){
	    			prevMember = prevMember + appData.mDoctorData.get(i).getName();
	    			memberIdList = prevMember + appData.mDoctorData.get(i).getID();
	    		}else{
	    			if(!appData.mLoginData.getName().equals(appData.mDoctorData.get(i).getName())){
		    			prevMember = prevMember + ", " + appData.mDoctorData.get(i).getName();
		    			memberIdList = memberIdList + ", " + appData.mDoctorData.get(i).getID();
		    			count++;
	    			}
	    		}
	    	}
			
		}
		Log.e("xxxxxxxxxxxxxxprevMember2222",""+prevMember);
		tvSelectedMember.setText(prevMember);
		selectedNum = count;
	}
	
	
	/**
	 * Rebuilds addIdList and the text from scratch on each tap. Selected doctors whose ID is not
	 * found as a substring of memberIdList are appended after prevMember. Example: prevMember "U,
	 * D2" plus a new pick D3 shows "U, D2, D3", with addIdList set to D3's ID.
	 */
	public void updateSelectedAdd(){
		
		int count = 0;
		String selected = "";
		addIdList = "";
		for(int i = 0; i < appData.mDoctorData.size(); i++){
			if(appData.mDoctorData.get(i).getSelected()){
				if(memberIdList.indexOf(appData.mDoctorData.get(i).getID()) < 0){
					if(addIdList.isEmpty()){
		    			addIdList= appData.mDoctorData.get(i).getID();
		    			selected = selected + ", " + appData.mDoctorData.get(i).getName();
		    		}else{
		    			addIdList = addIdList + ", " + appData.mDoctorData.get(i).getID();
		    			selected = selected + ", " + appData.mDoctorData.get(i).getName();
		    		}
				}
	    		// Counts every selected doctor, not only the newly added ones.
	    		count++;
	    	}
			
		}
		
		Log.e("xxxxxxxxxxxselected",""+selected);
		tvSelectedMember.setText(prevMember + selected);
		
		selectedNum = count;
		
		Log.e("xxxxxxxxxtv_selectedMember",""+prevMember);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		
		// Taps on locked existing members are ignored. adapter.getItem and mDoctorData share
		// positions because the adapter was built on that list.
		for(int i = 0; i < disableList.size(); i++){
			if(disableList.get(i).compareTo(adapter.getItem(position).getID()) == 0){
				return;
			}
		}
		
		if(appData.mDoctorData.get(position).getSelected() == false){
			adapter.setSelected(position);
		}
		else{
			adapter.setDeselected(position);
		}
		updateSelectedAdd();
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Anything already in the bundle is dropped before the framework adds its own state.
        outState.clear();
        super.onSaveInstanceState(outState);
    }	
}
