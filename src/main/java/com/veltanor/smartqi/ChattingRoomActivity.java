/*
 * Shows one chat room. On creation it fills a header from the launching intent and the local
 * SQLite tables, loads the room's stored messages into a list adapter, and starts a polling
 * thread. Each poll fetches the room's full message list on the background thread. The UI thread
 * then replaces chatData and the room's ChatList rows whenever the list has grown past chatNum,
 * rebuilds chat_id and sends a push request. Sending, inviting and leaving each run an HTTP
 * request on a new thread and report back through the Handler by message code, so strRes,
 * strErrorMsg, chatNum, chat_id and stopFlag are shared between those threads and the UI thread.
 */
package com.veltanor.smartqi;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanor.smartqi.adapter.ChatListAdapter;
import com.veltanor.smartqi.common.DebugSet;
import com.veltanor.smartqi.data.ChatListData;
import com.veltanor.smartqi.data.DoctorData;
import com.veltanor.smartqi.utils.SmartQIDBHelper;

import java.io.IOException;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as both the button click listener and the list item listener; only button clicks do
 * anything, and the item handler is empty.
 */
public class ChattingRoomActivity extends Activity implements OnClickListener, OnItemClickListener {

	private Button btnSend;
	private Button btnBack;
	private Button btnInvite;

	private ListView lv_chat;
	private ChatListAdapter adapter;
	private ArrayList<ChatListData> chatData;

	private TextView tvChattingDate;
	private TextView tvMember;
	private TextView tvNumMem;
	private TextView tvPatientName;
	private TextView tvEND;
	private TextView tvDate;
	private TextView tvTime;
	private TextView tvNIHSS;
	private TextView tvMemo;

	private EditText etChat;
	private ScrollView svChat;

	/**
	 * Room id from the "rid" extra, defaulting to 0; it keys every ChattingRoom and ChatList query
	 * and every server request, and is published as ApplicationData.curRid.
	 */
	private int rid;
	private String name;

	/**
	 * Set from the invite result extra "add member"; SendChattingRoomPush splits it on ", " and
	 * sends one request per id.
	 */
	private String addMemberList;

	private String strPatientName;
	/**
	 * Last response body read by any of the request threads; each thread overwrites it, and the
	 * handler reads it for codes 3 and 6.
	 */
	private String strRes;
	private String strErrorMsg;
	/**
	 * Send time in epoch milliseconds, captured on the UI thread before SendMessageThread starts,
	 * and sent as the Millis parameter.
	 */
	private String millis;
	/**
	 * Set by getMessage and read by the GetMessageThread and SendPushThread requests.
	 */
	private int cid;

	/**
	 * Filled by initInsertChatting and appended to by insertChatting2; handler codes 0, 4 and 7
	 * resize the tvChat views it holds.
	 */
	private ArrayList<DynamicLayout> c_dynamic;

	/**
	 * Screen size divided by the 720 by 1280 design size, set in initViewSize; both stay 0 until
	 * that runs, so any size scaled before then comes out as 0.
	 */
	private float widthScale;
	private float heightScale;

	private ApplicationData appData;

	private Thread mTimerThread;

	/**
	 * Number of messages this screen knows of; -1 means none loaded, so the first poll answer
	 * always counts as growth, even an empty list (0 > -1). With 5 stored rows it becomes 5, an
	 * answer of 5 leaves everything alone, and an answer of 6 replaces the whole list.
	 */
	private int chatNum = -1;
	/**
	 * Raised by Back and onDestroy to end the polling loop; the poll's UI-thread handler also
	 * raises it while it replaces the list and lowers it again at the end.
	 */
	private boolean stopFlag = false;

	/**
	 * Display name of the doctor whose ID equals the "d_name" extra; it stays null when no doctor
	 * matches. It is shown as the title and, with its spaces removed, sent in the room push.
	 */
	private String d_name = null;

	/**
	 * Comma-joined cids of the last list a poll stored, for example "12,13,14"; sent as cid_arr by
	 * ChatPushThread and OutPushThread.
	 */
	private String chat_id = "";
	/**
	 * Only the first ChatPushThread of this activity adds bnum=Y; every later one omits bnum.
	 */
	private boolean firstpush = true;

	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper, and every code below runs on the UI thread. Codes: 0 and 4/7 resize bubbles, 1 shows
	 * the no-network toast, 2 shows strErrorMsg, 3 handles a send result, 6 shows strRes, 8 starts
	 * the room push, 10 polls once.
	 */
	final Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			// Heights scale with heightScale and the wide-bubble width with widthScale, rounded
			// up; on a 1920-pixel-tall screen heightScale is 1.5, so 65 becomes 97.5 and then 98.
			int _65dp = (int) Math.ceil(heightScale * 65);
			int _50dp = (int) Math.ceil(heightScale * 50);
			int _520dp = (int) Math.ceil(widthScale * 520);
			switch (msg.what) {
			case 0: {
				// The member header grows by 70 design pixels per line of member names: 3 lines at
				// heightScale 1.0 give a height of 210.
				if (tvMember.getLineCount() > 1) {
					LinearLayout ll = (LinearLayout) findViewById(R.id.ChattingRoomMemberLinear);
					ll.getLayoutParams().height = (int) Math.ceil(heightScale
							* (tvMember.getLineCount() * 70));
					ll.requestLayout();
					ll.refreshDrawableState();
					ll.invalidate();
				}

				for (int i = 0; i < c_dynamic.size(); i++) {
					int line = c_dynamic.get(i).tvChat.getLineCount();
					// A one-line bubble gets a height of 65 scaled pixels. A wrapped bubble gets
					// 50 per line and a fixed width of 520, so 3 lines at scale 1.0 give 150 by
					// 520.
					if (line == 1) {
						c_dynamic.get(i).tvChat.getLayoutParams().height = _65dp * line;
					} else {
						c_dynamic.get(i).tvChat.getLayoutParams().height = _50dp * line;
						c_dynamic.get(i).tvChat.getLayoutParams().width = _520dp;
					}

					c_dynamic.get(i).tvChat.requestLayout();
					c_dynamic.get(i).tvChat.refreshDrawableState();
					c_dynamic.get(i).tvChat.invalidate();
				}
				break;
			}
			case 1: {
				Toast.makeText(ChattingRoomActivity.this,
						"테이터 통신이나 WiFi가 활성화 되어있지 않습니다..", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			case 2: {
				Toast.makeText(ChattingRoomActivity.this, strErrorMsg,
						Toast.LENGTH_SHORT).show();
				break;
			}
			case 3: {
				// Only a body of exactly "N" counts as a failure; any other body clears the input
				// box. The sent text is never added locally, so it appears only when a later poll
				// returns the longer list.
				if (strRes.compareTo("N") == 0) {
					Toast.makeText(ChattingRoomActivity.this, "메세지 전송에 실패하였습니다.",
							Toast.LENGTH_SHORT).show();
				} else {
					etChat.setText("");
				}
				break;
			}

			case 6: {
				Toast.makeText(ChattingRoomActivity.this, strRes,
						Toast.LENGTH_LONG).show();
				break;
			}
			// Posted when UpdateThread finishes, so the new members are notified only after the
			// room update request has answered.
			case 8: {
				new Thread(new SendChattingRoomPush()).start();
				break;
			}
			case 4: {
				int index = c_dynamic.size() - 1;
				int line = c_dynamic.get(index).tvChat.getLineCount();
				if (line == 1) {
					c_dynamic.get(index).tvChat.getLayoutParams().height = _65dp
							* line;
				} else {
					c_dynamic.get(index).tvChat.getLayoutParams().height = _50dp
							* line;
					c_dynamic.get(index).tvChat.getLayoutParams().width = _520dp;
				}

				c_dynamic.get(index).tvChat.requestLayout();
				c_dynamic.get(index).tvChat.refreshDrawableState();
				c_dynamic.get(index).tvChat.invalidate();
				break;
			}
			case 7: {
				int index = c_dynamic.size() - 1;
				int line = c_dynamic.get(index).tvChat.getLineCount();
				if (line == 1) {
					c_dynamic.get(index).tvChat.getLayoutParams().height = _65dp
							* line;
				} else {
					c_dynamic.get(index).tvChat.getLayoutParams().height = _50dp
							* line;
					c_dynamic.get(index).tvChat.getLayoutParams().width = _520dp;
				}

				c_dynamic.get(index).tvChat.requestLayout();
				c_dynamic.get(index).tvChat.refreshDrawableState();
				c_dynamic.get(index).tvChat.invalidate();
				break;
			}
			// Runs a poll from the UI thread, where its HTTP call is allowed only because onCreate
			// relaxed StrictMode.
			case 10:{
				reChatting();
				break;
			}

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatting_room);
		
		// The application object holds the login data, the doctor list and the shared chat list;
		// this activity registers itself there as the chat context.
		appData = (ApplicationData)getApplicationContext();
		appData.setChatContext(this);
		
		// Without a non-empty login ID, or if reading it throws, the activity goes back to
		// IntroActivity with CLEAR_TOP and finishes, and the return stops the rest of onCreate.
		try{
			if(appData.mLoginData.getID() != null && !TextUtils.isEmpty(appData.mLoginData.getID())){
				DebugSet.d("xxxxxxxxxxxxxxxxxx", "xxxxxxxxxxxxx"+appData.mLoginData.getID());
			}else{
				Intent i = new Intent(this, IntroActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i); 
				finish(); 
				return;
			}
		}catch (Exception e) {
			Intent i = new Intent(this, IntroActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i); 
			finish(); 
			return;
		}

		// 메인스레드에서 HTTP통신을 허용하기 위해서.
		if (Build.VERSION.SDK_INT > 9) {
			// permitAll lifts every thread-policy check, not only network access, for the main
			// thread of the whole process.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		chatData = new ArrayList<ChatListData>();

		// The header is inflated without a parent and added to the list, so its text views must be
		// found through header. It also takes list position 0, which puts the first message at
		// position 1.
		View header = getLayoutInflater().inflate(
				R.layout.chatting_room_header, null, false);
		lv_chat = (ListView) findViewById(R.id.lv_chat);
		lv_chat.addHeaderView(header);
		btnSend = (Button) findViewById(R.id.ChattingRoomSendChatButton);
		btnSend.setOnClickListener(this);
		btnBack = (Button) findViewById(R.id.ChattingRoomBackButton);
		btnBack.setOnClickListener(this);
		btnInvite = (Button) findViewById(R.id.ChattingRoomInviteButton);
		btnInvite.setOnClickListener(this);
		tvChattingDate = (TextView) header
				.findViewById(R.id.ChattingRoomChatDateTextView);
		tvMember = (TextView) header
				.findViewById(R.id.ChattingRoomMemberTextView);
		tvPatientName = (TextView) header
				.findViewById(R.id.ChattingRoomPatientNameTextView);
		tvEND = (TextView) header.findViewById(R.id.ChattingRoomENDTextView);
		tvDate = (TextView) header.findViewById(R.id.ChattingRoomDateTextView);
		tvTime = (TextView) header.findViewById(R.id.ChattingRoomTimeTextView);
		tvNIHSS = (TextView) header
				.findViewById(R.id.ChattingRoomNIHSSTextView);
		tvMemo = (TextView) header.findViewById(R.id.ChattingRoomMemoTextView);
		etChat = (EditText) findViewById(R.id.ChattingRoomInputChatEditText);
		// A missing extra gives room 0, which matches no ChattingRoom row, so setData then
		// finishes the activity.
		rid = getIntent().getIntExtra("rid", 0);
		strPatientName = getIntent().getStringExtra("name");

		// Static flags that say a room screen is open and which room; finish() resets them to
		// false and -1.
		ApplicationData.bChatRunned = true;
		ApplicationData.curRid = rid;
		
		// Linear search over the doctor list; if several IDs match, the last one wins, and if none
		// matches, d_name stays null.
		for(int i = 0 ; i < appData.mDoctorData.size() ; i++){
			 DoctorData data = appData.mDoctorData.get(i);
				if(data.getID().equals(getIntent().getStringExtra("d_name"))){
					d_name = data.getName();
				}
		 }
		
		TextView tvTitle = (TextView) findViewById(R.id.ChattingRoomTitleTextView);
		tvTitle.setText(d_name);
		
		// The header is first filled from the extras; setData overwrites these fields when exactly
		// one ENDReporting row matches.
		name = getIntent().getStringExtra("name");
		tvPatientName.setText("환자명 : " + name);
		tvEND.setText("END : " + getIntent().getStringExtra("end_gubun"));
		tvDate.setText("발생날짜 : " + getIntent().getStringExtra("p_date"));
		tvTime.setText("발생시간 : " + getIntent().getStringExtra("p_time"));
		tvNIHSS.setText("NIHSS : " + getIntent().getStringExtra("nihss"));
		tvMemo.setText("Memo : " + getIntent().getStringExtra("memo"));

		// Order matters: setData fills the header and may finish the activity, initViewSize scales
		// the header views it just filled, and setChatting fills chatData before the adapter is
		// built, so the first draw already shows the stored messages.
		setData();
		initViewSize();
		setChatting();
		lv_chat.setDivider(null);
		adapter = new ChatListAdapter(this, R.layout.chat_list_item, chatData);
		lv_chat.setAdapter(adapter);
		lv_chat.setSelection(chatData.size()); // the stored chat opens at its last message, as a poll's update scrolls to it
		
		 Log.e("yyyyyyyyyyyyyyyyyyyy", ""+adapter.getCount());
		 // Polling starts only when the adapter reports all its items enabled.
		 if(adapter.areAllItemsEnabled()) {
		startTimerThread();
		 }

	}
	void startTimerThread(){
		// Polls the room every two seconds: reChatting asks the server on this thread and hands
		// the answer to the UI thread.
		mTimerThread = new Thread() {
			// The InterruptedException is swallowed, so only stopFlag ends the loop; the interrupt
			// from onDestroy just cuts the two-second sleep short so the flag is checked at once.
			public void run() {
				while (!stopFlag) {
					try {
						reChatting();
						Thread.sleep(2000);
					} catch (InterruptedException ir) {

					}
				}
			}
		};

		mTimerThread.start();
	}
	/**
	 * Rescales fixed pixel sizes that the layouts were designed for on a 720 by 1280 screen. On
	 * 1080 by 1920 both scales are 1.5, so a 90-pixel button becomes 135, and a text size read in
	 * pixels is written back in pixels after rounding up.
	 */
	public void initViewSize() {
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();

		// For example, 540 / 720 gives 0.75 and 960 / 1280 gives 0.75; integer division would give
		// 0, which is why the divisor is a float.
		widthScale = width / (float) 720; // 위젯 크기를 조절하기 위한 스케일 변수
		heightScale = height / (float) 1280;

		// On the exact design size the scales are 1.0 and nothing is changed.
		if (width != 720 || height != 1280) {
			int padding;
			// Top Linear
			LinearLayout ll = (LinearLayout) findViewById(R.id.ChattingRoomTopLinear);
			ll.getLayoutParams().height = (int) Math.ceil(ll.getLayoutParams().height * heightScale);
			padding = ll.getPaddingLeft();
			padding = (int) Math.ceil(padding * widthScale);
			ll.setPadding(padding, 0, padding, 0);
			// Back Button
			btnBack.getLayoutParams().width = (int) Math.ceil(btnBack.getLayoutParams().width * widthScale);
			// Invite Button
			btnInvite.getLayoutParams().width = (int) Math.ceil(btnInvite.getLayoutParams().width * widthScale);
			// Chatting Date
			float size = (float) Math.ceil(tvChattingDate.getTextSize() * widthScale);
			tvChattingDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			// Member
			size = (float) Math.ceil(tvMember.getTextSize() * widthScale);
			tvMember.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			// Info Linear
			LinearLayout ll1 = (LinearLayout) findViewById(R.id.ChattingRoomInfoLinear);
			padding = ll1.getPaddingLeft();
			padding = (int) Math.ceil(padding * widthScale);
			ll1.setPadding(padding, 0, 0, 0);
			// Patient
			size = (float) Math.ceil(tvPatientName.getTextSize() * widthScale);
			tvPatientName.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			// END
			size = (float) Math.ceil(tvEND.getTextSize() * widthScale);
			tvEND.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			// tvDate
			size = (float) Math.ceil(tvDate.getTextSize() * widthScale);
			tvDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			// Time
			size = (float) Math.ceil(tvTime.getTextSize() * widthScale);
			tvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			// NIHSS
			size = (float) Math.ceil(tvNIHSS.getTextSize() * widthScale);
			tvNIHSS.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			// Memo
			size = (float) Math.ceil(tvMemo.getTextSize() * widthScale);
			tvMemo.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			// InputTextLinear
			LinearLayout ll2 = (LinearLayout) findViewById(R.id.ChattingRoomInputTextLinear);
			ll2.getLayoutParams().height = (int) Math.ceil(ll2
					.getLayoutParams().height * heightScale);
			padding = ll2.getPaddingLeft();
			int padding_y = ll2.getPaddingTop();
			padding = (int) Math.ceil(padding * widthScale);
			padding_y = (int) Math.ceil(padding_y * heightScale);
			ll2.setPadding(padding, padding_y, padding, padding_y);
			// Send Button
			btnSend.getLayoutParams().width = (int) Math.ceil(btnSend.getLayoutParams().width * widthScale);
		}
	}

	/**
	 * Fills the header from the local database; it must run after the header views are found and
	 * before initViewSize scales their text.
	 */
	public void setData() {
		SQLiteDatabase db = new SmartQIDBHelper(this, "SmartQI_2.sqlite",
				null, 1).getReadableDatabase();

		Calendar cal = Calendar.getInstance();

		String sql = "select * from ChattingRoom where rid='" + rid + "'";
		Cursor c = db.rawQuery(sql, null);
		// Column 3 of ChattingRoom holds the creation time in milliseconds and column 2 the member
		// text.
		c.moveToFirst();

		// Exactly one room row is required; with none or several the activity finishes, although
		// onCreate still runs its remaining steps after this returns.
		if (c.getCount() == 1) {
			cal.setTimeInMillis(Long.parseLong(c.getString(3)));

			// Calendar months start at 0, hence the +1. Month index 2 and day 5 become "03" and
			// "05", giving "YYYY.03.05 " followed by the weekday letter from getDayOfWeek.
			String mon = Integer.toString(cal.get(Calendar.MONTH) + 1);
			String day = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));

			if (mon.length() == 1) {
				mon = "0" + mon;
			}

			if (day.length() == 1) {
				day = "0" + day;
			}

			String date = Integer.toString(cal.get(Calendar.YEAR)) + "." + mon
					+ "." + day + " "
					+ getDayOfWeek(cal.get(Calendar.DAY_OF_WEEK));

			tvChattingDate.setText(date);
			tvMember.setText(c.getString(2));
		} else {
			c.close();
			db.close();
			finish();
			return;
		}
		c.close();

		// Bound arguments; String.valueOf turns a null patient name into the text "null", which
		// matches no row.
		sql = "select * from ENDReporting where PatientName=? and rid=?";
		c = db.rawQuery(sql, new String[] { String.valueOf(strPatientName), Integer.toString(rid) });
		c.moveToFirst();

		// Only a single matching report overwrites the title and header, using columns 1 to 4, 6
		// and 7; otherwise the values from the extras stay.
		if (c.getCount() == 1) {
			Log.e("xxxxxxxxxxxxno", "no");
			TextView tv = (TextView) findViewById(R.id.ChattingRoomTitleTextView);
			tv.setText(c.getString(1) + " 환자");
			tvPatientName.setText("환자명 : " + c.getString(1));
			tvEND.setText("END : " + c.getString(2));
			tvDate.setText("발생날짜 : " + c.getString(3));
			tvTime.setText("발생시간 : " + c.getString(4));
			tvNIHSS.setText("NIHSS : " + c.getString(6));
			tvMemo.setText("Memo : " + c.getString(7));
		} else {
			Log.e("xxxxxxxxxxxxok", "ok");
			c.close();
			db.close();
		}
		c.close();
		db.close();

	}

	/**
	 * Appends, without clearing, every stored message of the room in millis order to chatData,
	 * then marks all of them read. chatNum becomes the row count, or stays -1 when the room has no
	 * rows.
	 */
	public void setChatting() {
		SQLiteDatabase db = new SmartQIDBHelper(this, "SmartQI_2.sqlite",
				null, 1).getReadableDatabase();
		chatNum = -1;
			String sql = "select * from ChatList where rid='" + rid + "' order by millis";
			Cursor c = db.rawQuery(sql, null);
			c.moveToFirst();
			// Columns 2, 3 and 4 are Chat, Name and Millis; the cid is not set here, unlike in the
			// poll.
			for (int i = 0; i < c.getCount(); i++) {
				chatNum = c.getCount();
				ChatListData data = new ChatListData();
				data.setChat(c.getString(2));
				data.setName(c.getString(3));
				data.setMillis(c.getString(4));
				chatData.add(data);
				c.moveToNext();
			} 
			c.close();
			
			// Rows are marked read only after they have been loaded into chatData.
			sql = "update ChatList set Read='1' where rid='" + rid + "'";
			db.execSQL(sql);
			db.close();
	}

	/**
	 * Reloads the room's stored rows in full, with the cid from column 0, but only when their
	 * count exceeds chatNum. It raises stopFlag while replacing and always lowers it at the end.
	 */
	public void setChatting2() {
		SQLiteDatabase db = new SmartQIDBHelper(this, "SmartQI_2.sqlite",null, 1).getReadableDatabase();

		String sql = "select * from ChatList where rid='" + rid + "' order by millis";
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		
		Log.e("zzzzzzzzzzzchatNum", ""+chatNum);
		Log.e("zzzzzzzzzzzc.getCount()", ""+c.getCount());
		if(chatNum < c.getCount()){
			stopFlag = true;
			chatNum = c.getCount();
			
			// Replaces the shared chat list with a new, empty one; chatData alone is refilled
			// below.
			appData.mChatList = new ArrayList<ChatListData>();
			chatData.clear();
			
			for (int j = 0; j < c.getCount(); j++) {
				ChatListData data = new ChatListData();
				data.setCid(Integer.parseInt(c.getString(0)));
				data.setChat(c.getString(2));
				data.setName(c.getString(3));
				data.setMillis(c.getString(4));

				chatData.add(data);
				c.moveToNext();
			}
			 Log.e("xxxxxxxxxChatData.size", ""+chatData.size());
			
			 Log.e("ppppp1appData.mChatList.szie",""+ chatData.size());
			adapter.notifyDataSetChanged();
			// Sleeps one second on the calling thread after refreshing the adapter.
			try {
				Thread.sleep(1000);	
			} catch (Exception e) {
			}
		}
		stopFlag = false;
		db.close();
	}

	/**
	 * Builds one DynamicLayout per entry in appData.mChatList and collects them in c_dynamic.
	 * Messages whose name differs from the login name get a name label above a bubble with the
	 * time to its right. The user's own messages get a weighted blank that pushes the time and
	 * bubble to the right.
	 */
	public void initInsertChatting() {

		int size = appData.mChatList.size();
		c_dynamic = new ArrayList<DynamicLayout>();
		Calendar cal = Calendar.getInstance();
		Calendar calMsg = Calendar.getInstance();

		// -------------------- Dmensions DP Variable -----------------------//
		float scale = getResources().getDisplayMetrics().density;
		// Converts dp to pixels with rounding: at density 2.0, 3dp is (int)(6 + 0.5) = 6 pixels.
		int _3dp = (int) (3 * scale + 0.5f);
		int _4dp = (int) (4 * scale + 0.5f);
		int _5dp = (int) (5 * scale + 0.5f);
		int _7dp = (int) (7 * scale + 0.5f);

		// Text sizes follow the design-size scale rather than density: 32 at widthScale 1.5 gives
		// 48 pixels.
		float textSize = (float) Math.ceil(32 * widthScale);
		float textSize_18 = (float) Math.ceil(18 * widthScale);

		// Each message is compared by display name with the logged-in user's name, so two users
		// with the same name look alike.
		for (int i = 0; i < size; i++) {
			if (appData.mChatList.get(i).getName()
					.compareTo(appData.mLoginData.getName()) != 0) { // 상대방 메세지

				DynamicLayout layout = new DynamicLayout();

				// llMain LinearLayout
				layout.llMain = new LinearLayout(this);
				LayoutParams params_main = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params_main.bottomMargin = _7dp;
				layout.llMain.setLayoutParams(params_main);
				layout.llMain.setOrientation(LinearLayout.VERTICAL);
				layout.llMain.setVisibility(View.VISIBLE);

				// TextView tvName
				layout.tvName = new TextView(this);
				LayoutParams params_tv_name = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params_tv_name.bottomMargin = _5dp;
				layout.tvName.setLayoutParams(params_tv_name);
				layout.tvName.setVisibility(View.VISIBLE);
				layout.tvName.setText(appData.mChatList.get(i).getName());
				layout.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				layout.tvName.setTextColor(Color.parseColor("#FFFFFF"));
				layout.tvName.setTypeface(Typeface.createFromAsset(getAssets(),
						"DroidSans.ttf"), Typeface.NORMAL);

				// LinearLayout llChatMain
				layout.llChatMain = new LinearLayout(this);
				LayoutParams params_ll_chat_main = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layout.llChatMain.setLayoutParams(params_ll_chat_main);
				layout.llChatMain.setOrientation(LinearLayout.HORIZONTAL);
				layout.llChatMain.setVisibility(View.VISIBLE);

				// LinearLayout llChat
				layout.llChat = new LinearLayout(this);
				LayoutParams params_ll_chat = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params_ll_chat.rightMargin = _3dp;
				layout.llChat.setLayoutParams(params_ll_chat);
				layout.llChat.setOrientation(LinearLayout.VERTICAL);
				layout.llChat.setVisibility(View.VISIBLE);

				// tvChatTime
				layout.tvChatTime = new TextView(this);
				LayoutParams params_tv_chat_time = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				layout.tvChatTime.setLayoutParams(params_tv_chat_time);
				layout.tvChatTime.setVisibility(View.VISIBLE);

				// 채팅시간 String 만들기
				String time = "";
				// Millis must be a decimal number string; Long.parseLong throws on anything else.
				calMsg.setTimeInMillis(Long.parseLong(appData.mChatList.get(i)
						.getMillis()));

				String timeNow = Integer.toString(cal.get(Calendar.YEAR))
						+ "."
						+ Integer.toString(cal.get(Calendar.MONTH) + 1)
						+ "."
						+ Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
				String timeMsg = Integer.toString(calMsg.get(Calendar.YEAR))
						+ "."
						+ Integer.toString(calMsg.get(Calendar.MONTH) + 1)
						+ "."
						+ Integer.toString(calMsg.get(Calendar.DAY_OF_MONTH));

				// The date strings are unpadded, but both sides are built the same way, so they
				// are equal only on the same calendar day. Today shows only hour and minute, for
				// example 9:5 for five past nine; other days prefix the date.
				if (timeMsg.compareTo(timeNow) != 0) { // 오늘보낸 메세지가 아니면
					time = timeMsg + " "
							+ Integer.toString(calMsg.get(Calendar.HOUR_OF_DAY))
							+ ":"
							+ Integer.toString(calMsg.get(Calendar.MINUTE));

				} else {
					time = Integer.toString(calMsg
							.get(Calendar.HOUR_OF_DAY))
							+ ":"
							+ Integer.toString(calMsg.get(Calendar.MINUTE));
				}

				layout.tvChatTime.setText(time);
				layout.tvChatTime
						.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize_18);
				layout.tvChatTime.setSingleLine(false);
				layout.tvChatTime.setTypeface(Typeface.createFromAsset(
						getAssets(), "DroidSans.ttf"), Typeface.NORMAL);
				layout.tvChatTime.setGravity(Gravity.BOTTOM);

				// tvRightPadding
				layout.tvRightPadding = new TextView(this);
				LayoutParams params_tv_right_padding = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// Weight 1 lets this empty view take the remaining width, keeping another user's
				// bubble and time on the left.
				params_tv_right_padding.weight = 1;
				layout.tvRightPadding.setLayoutParams(params_tv_right_padding);
				layout.tvRightPadding.setVisibility(View.VISIBLE);

				// tvChat
				layout.tvChat = new TextView(this);
				LayoutParams params_tv_chat = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layout.tvChat.setLayoutParams(params_tv_chat);
				layout.tvChat.setVisibility(View.VISIBLE);
				layout.tvChat.setText(appData.mChatList.get(i).getChat());
				layout.tvChat.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				layout.tvChat.setSingleLine(false);
				layout.tvChat.setTypeface(Typeface.createFromAsset(getAssets(),
						"DroidSans.ttf"), Typeface.NORMAL);

				// View Relationship
				layout.llChat.addView(layout.tvChat);
				layout.llChatMain.addView(layout.llChat);
				layout.llChatMain.addView(layout.tvChatTime);
				layout.llChatMain.addView(layout.tvRightPadding);
				layout.llMain.addView(layout.tvName);
				layout.llMain.addView(layout.llChatMain);

				c_dynamic.add(layout);

			} else { // 내 메세지

				DynamicLayout layout = new DynamicLayout();

				// llMain LinearLayout
				layout.llMain = new LinearLayout(this);
				LayoutParams params = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.bottomMargin = _4dp;
				layout.llMain.setLayoutParams(params);
				layout.llMain.setOrientation(LinearLayout.HORIZONTAL);
				layout.llMain.setVisibility(View.VISIBLE);

				// llLeftBlank LinearLayout
				layout.llLeftBlank = new LinearLayout(this);
				LayoutParams params_left = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// Weight 1 lets this empty block take the left-hand space, pushing the user's own
				// time and bubble to the right edge.
				params_left.weight = 1;
				layout.llLeftBlank.setLayoutParams(params_left);
				layout.llLeftBlank.setOrientation(LinearLayout.VERTICAL);
				layout.llLeftBlank.setVisibility(View.VISIBLE);

				// tvChatTime
				layout.tvChatTime = new TextView(this);
				LayoutParams params_tv_chat_time = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				layout.tvChatTime.setLayoutParams(params_tv_chat_time);
				layout.tvChatTime.setVisibility(View.VISIBLE);

				// 채팅시간 string 만듬
				String time = "";
				calMsg.setTimeInMillis(Long.parseLong(appData.mChatList.get(i)
						.getMillis()));

				String timeNow = Integer.toString(cal.get(Calendar.YEAR))
						+ "."
						+ Integer.toString(cal.get(Calendar.MONTH) + 1)
						+ "."
						+ Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
				String timeMsg = Integer.toString(calMsg.get(Calendar.YEAR))
						+ "."
						+ Integer.toString(calMsg.get(Calendar.MONTH) + 1)
						+ "."
						+ Integer.toString(calMsg.get(Calendar.DAY_OF_MONTH));

				if (timeMsg.compareTo(timeNow) != 0) { // 오늘보낸 메세지가 아니면
					time = timeMsg + " "
							+ Integer.toString(calMsg.get(Calendar.HOUR_OF_DAY))
							+ ":"
							+ Integer.toString(calMsg.get(Calendar.MINUTE));

				} else {
					time = Integer.toString(calMsg
							.get(Calendar.HOUR_OF_DAY))
							+ ":"
							+ Integer.toString(calMsg.get(Calendar.MINUTE));
				}
				layout.tvChatTime.setText(time);
				layout.tvChatTime
						.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize_18);
				layout.tvChatTime.setSingleLine(false);
				layout.tvChatTime.setTypeface(Typeface.createFromAsset(
						getAssets(), "DroidSans.ttf"), Typeface.NORMAL);
				layout.tvChatTime.setGravity(Gravity.BOTTOM);

				// Linear chat String 입력
				layout.llChat = new LinearLayout(this);
				LayoutParams params_ll_chat = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params_ll_chat.rightMargin = _3dp;
				layout.llChat.setLayoutParams(params_ll_chat);
				layout.llChat.setOrientation(LinearLayout.VERTICAL);
				layout.llChat.setVisibility(View.VISIBLE);

				layout.tvChat = new TextView(this);
				LayoutParams params_tv_chat = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layout.tvChat.setLayoutParams(params_tv_chat);
				layout.tvChat.setGravity(Gravity.LEFT);
				layout.tvChat.setVisibility(View.VISIBLE);
				layout.tvChat.setText(appData.mChatList.get(i).getChat());
				layout.tvChat.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				layout.tvChat.setTypeface(Typeface.createFromAsset(getAssets(),
						"DroidSans.ttf"), Typeface.NORMAL);
				layout.tvChat.setBackgroundResource(R.drawable.chat_talk_y);

				// View Relationship
				layout.llChat.addView(layout.tvChat);
				layout.llMain.addView(layout.llLeftBlank);
				layout.llMain.addView(layout.tvChatTime);
				layout.llMain.addView(layout.llChat);

				c_dynamic.add(layout);

			}

		}

		// Code 0 runs 300 ms later, so line counts are read after the views have been laid out.
		handle.sendEmptyMessageDelayed(0, 300);
		svChat.fullScroll(View.FOCUS_DOWN);
		svChat.postDelayed(new Runnable() {
			@Override
			public void run() {
				svChat.scrollTo(0, 65000);
			}
		}, 350);

	}

	/**
	 * Maps a Calendar weekday constant to a one-letter Korean weekday; any other value gives an
	 * empty string.
	 */
	public String getDayOfWeek(int day) {
		String strDayOfWeek = "";

		switch (day) {
		case Calendar.SUNDAY:
			strDayOfWeek = "일";
			break;
		case Calendar.MONDAY:
			strDayOfWeek = "월";
			break;
		case Calendar.TUESDAY:
			strDayOfWeek = "화";
			break;
		case Calendar.WEDNESDAY:
			strDayOfWeek = "수";
			break;
		case Calendar.THURSDAY:
			strDayOfWeek = "목";
			break;
		case Calendar.FRIDAY:
			strDayOfWeek = "금";
			break;
		case Calendar.SATURDAY:
			strDayOfWeek = "토";
			break;
		}

		return strDayOfWeek;
	}

	/**
	 * Back raises stopFlag, sends the leave push and finishes; Invite opens MemberAddActivity with
	 * request code 2; Send ignores an empty input box.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ChattingRoomBackButton: {
			// Raising the flag first makes any poll answer still queued on the UI thread return
			// without touching chatData or the database.
			stopFlag = true;
			new Thread(new OutPushThread()).start();
			finish();
			break;
		}
		case R.id.ChattingRoomInviteButton: {
			Intent i = new Intent(ChattingRoomActivity.this,
					MemberAddActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("rid", rid);
			startActivityForResult(i, 2);

			break;
		}
		case R.id.ChattingRoomSendChatButton: {
			if (etChat.getText().toString().length() != 0) {
				Calendar c = Calendar.getInstance();
				millis = Long.toString(c.getTimeInMillis());
				// SendMessageThread is itself a Thread but is passed as a Runnable, so its run
				// method executes on the outer new Thread; the same pattern is used for every
				// request thread here.
				new Thread(new SendMessageThread()).start();
			}

			break;
		}
		}
	}

	/**
	 * Builds one bubble for a single message the same way initInsertChatting does, except that the
	 * time shown is always the current hour and minute rather than the message's own time. Code 7
	 * then resizes the newest entry in c_dynamic.
	 */
	public void insertChatting2(ChatListData data) {
		Calendar c = Calendar.getInstance();
		String time = Long.toString(c.getTimeInMillis());

		// -------------------- Dmensions DP Variable -----------------------//
		float scale = getResources().getDisplayMetrics().density;
		int _3dp = (int) (3 * scale + 0.5f);
		int _4dp = (int) (4 * scale + 0.5f);
		int _5dp = (int) (5 * scale + 0.5f);
		int _7dp = (int) (7 * scale + 0.5f);

		float textSize = (float) Math.ceil(32 * widthScale);
		float textSize_18 = (float) Math.ceil(18 * widthScale);

		// vPadding, from widthScale, goes on the left and right sides, and hPadding, from
		// heightScale, on the top and bottom: 15 and 10 pixels at scale 1.0.
		int vPadding = (int) Math.ceil(15 * widthScale);
		int hPadding = (int) Math.ceil(10 * heightScale);

		// Another user's message gets the chat_talk_w background; the user's own gets chat_talk_y.
		if (data.getName().compareTo(appData.mLoginData.getName()) != 0) {
			DynamicLayout layout = new DynamicLayout();

			// llMain
			layout.llMain = new LinearLayout(this);
			LayoutParams params_main = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params_main.bottomMargin = _7dp;
			layout.llMain.setLayoutParams(params_main);
			layout.llMain.setOrientation(LinearLayout.VERTICAL);
			layout.llMain.setVisibility(View.VISIBLE);
			layout.llMain.setPadding(vPadding, hPadding, vPadding, hPadding);

			// TextView tvName
			layout.tvName = new TextView(this);
			LayoutParams params_tv_name = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params_tv_name.bottomMargin = _5dp;
			layout.tvName.setLayoutParams(params_tv_name);
			layout.tvName.setVisibility(View.VISIBLE);
			layout.tvName.setText(data.getName());
			layout.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			layout.tvName.setTextColor(Color.parseColor("#FFFFFF"));
			layout.tvName.setTypeface(Typeface.createFromAsset(getAssets(),
					"DroidSans.ttf"), Typeface.NORMAL);

			// LinearLayout llChatMain
			layout.llChatMain = new LinearLayout(this);
			LayoutParams params_ll_chat_main = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layout.llChatMain.setLayoutParams(params_ll_chat_main);
			layout.llChatMain.setOrientation(LinearLayout.HORIZONTAL);
			layout.llChatMain.setVisibility(View.VISIBLE);
			layout.llChatMain.setPadding(vPadding, hPadding, vPadding,
					hPadding);

			// LinearLayout llChat
			layout.llChat = new LinearLayout(this);
			LayoutParams params_ll_chat = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params_ll_chat.rightMargin = _3dp;
			layout.llChat.setLayoutParams(params_ll_chat);
			layout.llChat.setOrientation(LinearLayout.VERTICAL);
			layout.llChat.setVisibility(View.VISIBLE);
			layout.llChat.setPadding(0, hPadding, vPadding, hPadding);

			// tvChatTime
			layout.tvChatTime = new TextView(this);
			LayoutParams params_tv_chat_time = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			layout.tvChatTime.setLayoutParams(params_tv_chat_time);
			layout.tvChatTime.setVisibility(View.VISIBLE);

			// 채팅시간 String 만들기
			time = Integer.toString(c.get(Calendar.HOUR_OF_DAY)) + ":"
					+ Integer.toString(c.get(Calendar.MINUTE));

			// time now holds the current hour and minute, replacing the millis string assigned at
			// the top of the method.
			layout.tvChatTime.setText(time);
			layout.tvChatTime
					.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize_18);
			layout.tvChatTime.setSingleLine(false);
			layout.tvChatTime.setTypeface(Typeface.createFromAsset(getAssets(),
					"DroidSans.ttf"), Typeface.NORMAL);
			layout.tvChatTime.setGravity(Gravity.BOTTOM);

			// tvRightPadding
			layout.tvRightPadding = new TextView(this);
			LayoutParams params_tv_right_padding = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			params_tv_right_padding.weight = 1;
			layout.tvRightPadding.setLayoutParams(params_tv_right_padding);
			layout.tvRightPadding.setVisibility(View.VISIBLE);

			// tvChat
			layout.tvChat = new TextView(this);
			LayoutParams params_tv_chat = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layout.tvChat.setLayoutParams(params_tv_chat);
			layout.tvChat.setVisibility(View.VISIBLE);
			layout.tvChat.setText(data.getChat());
			layout.tvChat.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			layout.tvChat.setSingleLine(false);
			layout.tvChat.setBackgroundResource(R.drawable.chat_talk_w);

			// View Relationship
			layout.llChat.addView(layout.tvChat);
			layout.llChatMain.addView(layout.llChat);
			layout.llChatMain.addView(layout.tvChatTime);
			layout.llChatMain.addView(layout.tvRightPadding);

			layout.llMain.addView(layout.tvName);
			layout.llMain.addView(layout.llChatMain);

			c_dynamic.add(layout);

		} else { // 내 메세지
			DynamicLayout layout = new DynamicLayout();

			// llMain
			layout.llMain = new LinearLayout(this);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			params.bottomMargin = _4dp;
			layout.llMain.setLayoutParams(params);
			layout.llMain.setOrientation(LinearLayout.HORIZONTAL);
			layout.llMain.setVisibility(View.VISIBLE);

			// llLeftBlank
			layout.llLeftBlank = new LinearLayout(this);
			LayoutParams params_left = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params_left.weight = 1;
			layout.llLeftBlank.setLayoutParams(params_left);
			layout.llLeftBlank.setOrientation(LinearLayout.VERTICAL);
			layout.llLeftBlank.setVisibility(View.VISIBLE);

			// tvChatTime
			layout.tvChatTime = new TextView(this);
			LayoutParams params_tv_chat_time = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			layout.tvChatTime.setLayoutParams(params_tv_chat_time);
			layout.tvChatTime.setVisibility(View.VISIBLE);

			// 채팅시간 string 만듬
			time = Integer.toString(c.get(Calendar.HOUR_OF_DAY)) + ":"
					+ Integer.toString(c.get(Calendar.MINUTE));

			layout.tvChatTime.setText(time);
			layout.tvChatTime
					.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize_18);
			layout.tvChatTime.setSingleLine(false);
			layout.tvChatTime.setTypeface(Typeface.createFromAsset(getAssets(),
					"DroidSans.ttf"), Typeface.NORMAL);
			layout.tvChatTime.setGravity(Gravity.BOTTOM);

			layout.tvChat = new TextView(this);
			LayoutParams params_tv_chat = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layout.tvChat.setLayoutParams(params_tv_chat);
			layout.tvChat.setGravity(Gravity.LEFT);
			layout.tvChat.setVisibility(View.VISIBLE);
			layout.tvChat.setText(data.getChat());
			layout.tvChat.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			layout.tvChat.setBackgroundResource(R.drawable.chat_talk_y);

			// Linear chat String 입력
			layout.llChat = new LinearLayout(this);
			LayoutParams params_ll_chat = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params_ll_chat.rightMargin = _3dp;
			layout.llChat.setLayoutParams(params_ll_chat);
			layout.llChat.setOrientation(LinearLayout.VERTICAL);
			layout.llChat.setVisibility(View.VISIBLE);
			layout.llChat.setPadding(vPadding, hPadding, 0, hPadding);

			// View Relationship
			layout.llChat.addView(layout.tvChat);

			layout.llMain.addView(layout.llLeftBlank);
			layout.llMain.addView(layout.tvChatTime);
			layout.llMain.addView(layout.llChat);

			c_dynamic.add(layout);

		}

		// Only the last entry needs resizing, because the earlier bubbles were sized when they
		// were added.
		handle.sendEmptyMessageDelayed(7, 300);
		svChat.fullScroll(View.FOCUS_DOWN);
		svChat.postDelayed(new Runnable() {
			@Override
			public void run() {
				svChat.scrollTo(0, 65000);
			}
		}, 350);
	}

	/**
	 * Builds a new HTTP client for each poll; the readid parameter carries the login ID with the
	 * room id.
	 */
	private void reChatting() {
		// 반복적으로 chatlist 가져오기 (on the timer thread; the answer is handled on the UI thread)
		String strRes = null; // this poll's own answer, not the field the other threads write
		try {

			// Only IOException is caught here; a successful request with an empty entity also
			// leaves strRes null and ends the poll early.
			HttpClient client = new DefaultHttpClient();

			String url = "https://www.qi-records.example/smartQI/chat_list.asp?rid="
					+ rid + "&readid=" + appData.mLoginData.getID();	
			DebugSet.d("xxxxxxxxxxxxxxxxxxxxreCahtting", url + "");
			HttpGet get = new HttpGet(url);

			HttpEntity resEntity = client.execute(get).getEntity();

			if (resEntity != null) {
				strRes = new String(EntityUtils.toByteArray(resEntity), "UTF-8");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// a failed poll leaves the shown and the stored chat as they are
		if (strRes == null)
			return;
		// Copied into a final local so the runnable posted to the UI thread can read it.
		final String res = strRes;
		handle.post(new Runnable() {
			public void run() {
				// Back or onDestroy came first: leave stopFlag set, so the timer ends
				if (stopFlag)
					return;

				// Opened writable for each answer, because a grown list deletes and re-inserts the
				// room's rows.
				SQLiteDatabase db = new SmartQIDBHelper(ChattingRoomActivity.this, "SmartQI_2.sqlite", null, 1 ).getWritableDatabase();

				String sql;

				// json...
				JSONObject json;
				JSONArray array;
				
				try {

					// Expects an object whose "chat_list" array holds objects with cid, rid, Chat,
					// Name, Millis and id. A missing key or malformed text lands in the
					// JSONException handler, which lowers stopFlag.
					json = new JSONObject(res);
					array = json.getJSONArray("chat_list");
					Log.e("11xxxxxxxchat_list1", array.length() + "");
					Log.e("11xxxxxxxxxxxxxchatNum", chatNum + "");

					// Strictly greater: an answer of the same length or shorter leaves chatData,
					// the database and chat_id untouched, so a changed message that does not add
					// to the count is not picked up.
					if (array.length() > chatNum){
						Log.e("firstfirstfirst", "firstfirstfirst");
						chat_id = "";
						stopFlag = true;
						chatData.clear();
						// Set before the rows are written, so the next poll compares against this
						// answer's length.
						chatNum = array.length();
						// the room's stored rows are replaced by the list just fetched, as chatData is
						sql = "delete from ChatList where rid=?";
						db.execSQL(sql, new Object[] { rid });

						for (int i = 0; i < array.length(); i++) {

							ChatListData data = new ChatListData();
							JSONObject obj = array.getJSONObject(i);

							data.setCid(Integer.parseInt(obj.getString("cid")));
							data.setChat(obj.getString("Chat"));
							data.setName(obj.getString("Name"));
							data.setMillis(obj.getString("Millis"));
							chatData.add(data);
							sql = "insert into ChatList (cid, rid, Chat, Name, Millis, ID) values (?, ?, ?, ?, ?, ?)";
							db.execSQL(sql, new Object[] { obj.getString("cid"), obj.getString("rid"), obj.getString("Chat"),
									obj.getString("Name"), obj.getString("Millis"), obj.getString("id") });

							// The first cid starts the string and the rest are comma-prefixed:
							// cids 12, 13 and 14 give "12,13,14".
							if (i == 0) {
								chat_id = chat_id + obj.getString("cid");

							} else {
								chat_id = chat_id + ","
										+ obj.getString("cid");
							}
						}
						// Started only after chat_id holds the whole list, because the push thread
						// reads that field.
						new Thread(new ChatPushThread()).start();

						adapter.notifyDataSetChanged();
						// The header sits at position 0, so the last of n messages is at position
						// n: with 3 messages, positions 1 to 3, the list scrolls to 3.
						lv_chat.smoothScrollToPosition(chatData.size());
						
					}
				
				
				} catch (JSONException e) {
					stopFlag = false;
					e.printStackTrace();		
				}
				// Lowered on every path, so the polling loop keeps running after each answer
				// unless Back or onDestroy raises it again.
				stopFlag = false;
				db.close();
			}
		});
	}

	/**
	 * Returns true if either mobile data or Wi-Fi is connected. Mobile is checked first, and Wi-Fi
	 * is checked only when mobile is absent or disconnected.
	 */
	public boolean checkNetworkState() {// 기기의 와이파이나 모바일 데이터가 활성화 되어 있는지 확인하는 함수
		boolean netState = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (ni != null) // 모바일 데이터가 연결 되어있는지 확인하는 부분
			netState = ni.isConnected();
		if (netState == false) // 와이파이가 연결 되어있는지 확인하는 부분
			netState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
					.isConnected();

		return netState;
	}

	/**
	 * Stores cid for the single-message requests, then appends that one stored row to chatData.
	 * When no row has that cid, an empty ChatListData is appended. It then refreshes the adapter
	 * and lowers stopFlag.
	 */
	public void getMessage(int cid) {
		SQLiteDatabase db = new SmartQIDBHelper(ChattingRoomActivity.this,
				"SmartQI_2.sqlite", null, 1).getWritableDatabase();

        this.cid = cid;
		ChatListData data = new ChatListData();
		Log.e("zzzzcid", ""+cid);
		String sql = "select * from ChatList where cid='" + cid + "'";
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		Log.e("zzzzc.getCount", ""+c.getCount());
		if (c.getCount() != 0) {
			data.setChat(c.getString(2));
			data.setName(c.getString(3));
			data.setMillis(c.getString(4));
			Log.e("xxxxxxxxChatData.size2", ""+chatData.size());
			c.moveToNext();
		}
		Log.e("xxxxxxxxChatData.size3", ""+chatData.size());
		chatData.add(data);

		Log.e("ppppp1appData.mChatList.szie", "" + chatData.size());
		adapter.notifyDataSetChanged();
		// notifyAll may only be called while holding the object's monitor, which is why the call
		// is synchronized on lv_chat.
		synchronized (lv_chat) {
			lv_chat.notifyAll();
		}
		stopFlag = false;

	}

	/**
	 * Fetches one message by the cid that getMessage stored and shows the raw response body as a
	 * long toast through code 6.
	 */
	public class GetMessageThread extends Thread {

		public void run() {

			try {
				// The no-network toast is only posted; the request is still attempted, and if it
				// fails the exception branch reports code 2 as well.
				if (!checkNetworkState()) {
					handle.sendEmptyMessage(1);
				}

				HttpClient client = new DefaultHttpClient();

				String url = "https://www.qi-records.example/smartQI/chat_getone.asp?cid="
						+ cid;

				HttpGet get = new HttpGet(url);
				
				HttpEntity resEntity = client.execute(get).getEntity();

				if (resEntity != null) {
					strRes = new String(EntityUtils.toByteArray(resEntity),
							"UTF-8");
				}

				handle.sendEmptyMessage(6);
			} catch (Exception e) {
				strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
				handle.sendEmptyMessage(2);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the input box text with the login name, ID and the millis captured in onClick, then
	 * reports through code 3.
	 */
	class SendMessageThread extends Thread {
		public void run() {

			try {
				if (!checkNetworkState()) {
					handle.sendEmptyMessage(1);
				}

				HttpClient client = new DefaultHttpClient();

				// Text, name and ID are URL-encoded; rid and millis are plain numbers and go in as
				// they are.
				String url = "https://www.qi-records.example/smartQI/chat_list_insert.asp?rid="
						+ rid
						+ "&Chat="
						+ URLEncoder.encode(etChat.getText().toString())
						+ "&Name="
						+ URLEncoder.encode(appData.mLoginData.getName())
						+ "&Millis="
						+ millis
						+ "&id="
						+ URLEncoder.encode(appData.mLoginData.getID());	

				HttpGet get = new HttpGet(url);
				DebugSet.d("xxxxurl", ""+url);
				HttpEntity resEntity = client.execute(get).getEntity();

				if (resEntity != null) {
					strRes = new String(EntityUtils.toByteArray(resEntity),
							"UTF-8");
				}

				// Code 3 reads strRes, which is the body just received unless the entity was null,
				// in which case it still holds an earlier thread's body.
				handle.sendEmptyMessage(3);

			} catch (Exception e) {
				strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
				handle.sendEmptyMessage(2);
				e.printStackTrace();
			}

		}
	}

	/**
	 * List taps do nothing; the listener exists only to satisfy the interface.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	/**
	 * Views built for one message. Another user's message uses tvName, llChatMain and
	 * tvRightPadding; the user's own uses llLeftBlank; the members a layout does not use stay
	 * null.
	 */
	private class DynamicLayout {
		public TextView tvChat = null;
		public TextView tvName = null;
		public TextView tvRightPadding = null;
		public TextView tvChatTime = null;

		public LinearLayout llChat = null;
		public LinearLayout llChatMain = null;
		public LinearLayout llLeftBlank = null;
		public LinearLayout llMain = null;
	}

	/**
	 * Every way out of this screen, including the error finishes in onCreate and setData, resets
	 * the open-room flags and brings ChattingListActivity forward. SINGLE_TOP reuses that activity
	 * if it is already on top of the stack.
	 */
	@Override
	public void finish() {
		super.finish();
		ApplicationData.bChatRunned = false;
		ApplicationData.curRid = -1;

		Intent i = new Intent(ChattingRoomActivity.this,
				ChattingListActivity.class);
		// setFlags replaces any flags on the intent instead of adding to them.
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);

	}

	/**
	 * Sends the push relay the room, the patient name from the extras, the login ID and the cids
	 * of the list just stored.
	 */
	class ChatPushThread extends Thread {
	public void run(){	
			
		try {
			if (!checkNetworkState()) {
					handle.sendEmptyMessage(1);
			}
			
			HttpClient client = new DefaultHttpClient();
			String url = "";
			// Only the first push of this activity instance carries bnum=Y; firstpush is cleared
			// as soon as that URL is built.
			if (firstpush) { 
				url = "https://app.push-relay.example/smartqi/chat_push.php?rid="
						+ rid
						+ "&name="
						+ URLEncoder.encode(name)
						+ "&id="
						+ URLEncoder.encode(appData.mLoginData.getID())
						+ "&cid_arr="
						+ chat_id
						+ "&bnum=Y"
				;
				firstpush = false;
			} else { 
				url = "https://app.push-relay.example/smartqi/chat_push.php?rid="
						+ rid
						+ "&name="
						+ URLEncoder.encode(name)
						+ "&id="
						+ URLEncoder.encode(appData.mLoginData.getID())
						+ "&cid_arr="
						+ chat_id;
			}
					
			HttpGet get = new HttpGet(url);
			DebugSet.d("xxxxurl", ""+url);
			HttpEntity resEntity = client.execute(get).getEntity();

			if (resEntity != null) {
				strRes = new String(EntityUtils.toByteArray(resEntity),
						"UTF-8");
			}
		} catch (Exception e) {
			strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
			handle.sendEmptyMessage(2);
			e.printStackTrace();
			}
	}
}
	
	/**
	 * Sent when leaving the room, with bnum=N and the cids of the last stored list; chat_id is
	 * empty if no poll ever stored one.
	 */
	class OutPushThread extends Thread { // 채팅방에서 나갈 때 실행되는 쓰레드
		public void run() {
            
		try {
			if (!checkNetworkState()) {
					handle.sendEmptyMessage(1);
			}
			HttpClient client = new DefaultHttpClient();
			String url = "";
			
			// Same endpoint and parameters as ChatPushThread; only the bnum=N flag differs.
			url = "https://app.push-relay.example/smartqi/chat_push.php?rid="
					+ rid
					+ "&name="
					+ URLEncoder.encode(name)
					+ "&id="
					+ URLEncoder.encode(appData.mLoginData.getID())
					+ "&cid_arr="
					+ chat_id
					+ "&bnum=N"
			;
			
			HttpGet get = new HttpGet(url);
			DebugSet.d("xxxxOuturl", ""+url);
			HttpEntity resEntity = client.execute(get).getEntity();

			if (resEntity != null) {
				strRes = new String(EntityUtils.toByteArray(resEntity),
						"UTF-8");
			}
		} catch (Exception e) {
			strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
			handle.sendEmptyMessage(2);
			e.printStackTrace();
			}
		}
	}
	
	/**
	 * Asks the push relay to push the message stored in cid by getMessage.
	 */
	class SendPushThread extends Thread { 

		public void run() {

			try {
				if (!checkNetworkState()) {
					handle.sendEmptyMessage(1);
				}

				HttpClient client = new DefaultHttpClient();

				String url = "https://app.push-relay.example/smartqi/push.php?cid="+ cid;
				HttpGet get = new HttpGet(url);
				HttpEntity resEntity = client.execute(get).getEntity();

				if (resEntity != null) {
					strRes = new String(EntityUtils.toByteArray(resEntity),
							"UTF-8");
				}

				// Code 5 has no case in handleMessage, so a successful request shows nothing.
				handle.sendEmptyMessage(5);
			} catch (Exception e) {
				strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
				handle.sendEmptyMessage(2);
				e.printStackTrace();
			}

		}
	}

	/**
	 * POSTs the room's member text, owner ID and member count as a UTF-8 form, with connect and
	 * read timeouts of 2000 ms each.
	 */
	class UpdateThread extends Thread { 

		private String member;
		private int num;
		private String id;

		/**
		 * Leaves member, id and num null and 0, so they would be posted as empty values.
		 */
		public UpdateThread() {

		}

		public UpdateThread(String member, int num,String id) { 

			this.member = member;
			this.num = num;
			this.id = id;

		}

		public void run() {
			try {
				

				String url = "https://www.qi-records.example/smartQI/chat_room_update.asp";

				HttpClient http = new DefaultHttpClient();
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				nameValuePairs.add(new BasicNameValuePair("rid", Integer
						.toString(rid))); 
				nameValuePairs.add(new BasicNameValuePair("Member", member)); 
				nameValuePairs.add(new BasicNameValuePair("ID", id)); 
				nameValuePairs.add(new BasicNameValuePair("NumberOfMember",
						Integer.toString(num))); 
                
				// The timeouts are set on the params of this one client before executing, so they
				// apply only to this request.
				HttpParams params = http.getParams();
				HttpConnectionParams.setConnectionTimeout(params, 2000);
				HttpConnectionParams.setSoTimeout(params, 2000);

				HttpPost httpPost = new HttpPost(url);
				UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(
						nameValuePairs, "UTF-8");
				httpPost.setEntity(entityRequest);

				HttpResponse responsePost = http.execute(httpPost);

				HttpEntity resEntity = responsePost.getEntity();
				if (resEntity != null) {
					strRes = new String(EntityUtils.toByteArray(resEntity),
							"UTF-8");
				}

				// Code 8 starts SendChattingRoomPush, which is how invited members get notified
				// once the room update has answered; on failure the catch posts code 1, the
				// network toast.
				handle.sendEmptyMessage(8);
			} catch (Exception e) {
				strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
				handle.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Notifies each newly added member except the user, in the order they appear in addMemberList;
	 * a null list sends nothing.
	 */
	class SendChattingRoomPush extends Thread {
	public void run(){
            
		try {
			if( ! checkNetworkState() )
				handle.sendEmptyMessage(1);
            
			HttpClient client = new DefaultHttpClient();
			String url = "";
			int end;
			
			String idList = addMemberList;	
			String id;
			String doctorName;
			String divider = ", ";  
			
			// Splits on ", ": "a, b" gives id "a" and leaves "b", then the last id "b" has no
			// divider and sets idList to null, ending the loop. Any exception stops the remaining
			// ids.
			while ( idList != null ) {
				end = idList.indexOf(divider);
				if ( end < 0 ) {
					id = idList;
					idList = null;
				} else {
					id = idList.substring(0, end);
					idList = idList.substring(end + 2);
				}

				// The user's own ID is skipped, so the inviter is not pushed.
				if ( id.compareTo( appData.mLoginData.getID() ) != 0 ) { 

					// Spaces are removed because the name goes into the query string without
					// encoding; a null d_name throws here and lands in the catch.
					doctorName = d_name.replaceAll(" ","");
					 
					url = "https://app.push-relay.example/smartqi/room_push.php?email="
						+ id
						+ "&rid="
						+ rid 
						+ "&name=" 
						+ doctorName
				     ;
					HttpGet get = new HttpGet(url);
					HttpEntity resEntity = client.execute(get).getEntity();
                    
					if (resEntity != null) {
						strRes = new String(EntityUtils.toByteArray(resEntity),
								"UTF-8");
					}
				}
			} 
		} catch (Exception e) {
			strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
			handle.sendEmptyMessage(2);
			e.printStackTrace();
			}
		}
	}

	/**
	 * Only request 2 returned with result code 4 acts: it refreshes the header, appends the stored
	 * messages again and sends the member update, which then leads to the invite pushes.
	 */
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 2:
			// The member list must be read from the result before updateAndSendPush, because the
			// push thread started after the update reads addMemberList.
			if (resultCode == 4) {
				setData();
				setChatting();

				addMemberList = data.getStringExtra("add member");
				updateAndSendPush();
			}
		}
	}

	/**
	 * Reads the room's Member, NumberOfMember and ID from the local table and sends them to the
	 * server on UpdateThread, so the server receives whatever the local row holds at this moment.
	 */
	public void updateAndSendPush() {

		SQLiteDatabase db = new SmartQIDBHelper(this, "SmartQI_2.sqlite",
				null, 1).getReadableDatabase();

		String sql = "select Member, NumberOfMember, ID from ChattingRoom where rid='"
				+ rid + "'";
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();

		// Nothing is sent unless exactly one room row exists.
		if (c.getCount() == 1) {
			new Thread(new UpdateThread(c.getString(0), c
					.getInt(1), c.getString(2))).start();
		}

		c.close();
		db.close();
	}

	/**
	 * Clears the bundle before the superclass writes its own state into it.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.clear();
		super.onSaveInstanceState(outState);
	}

	/**
	 * Does the same as the Back button; super.onBackPressed ends in finish, which resets the
	 * open-room flags.
	 */
	@Override
	public void onBackPressed() {
		stopFlag = true;
		new Thread(new OutPushThread()).start();
			
		super.onBackPressed();
	}

	/**
	 * Adds nothing to the default; polling is not restarted here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// ends the polling thread, however the room is closed
		stopFlag = true;
		// mTimerThread is null when onCreate returned early or polling never started; otherwise
		// the interrupt wakes the sleeping thread so it sees the raised flag at once.
		if (mTimerThread != null)
			mTimerThread.interrupt();
		super.onDestroy();
	}
	


}
