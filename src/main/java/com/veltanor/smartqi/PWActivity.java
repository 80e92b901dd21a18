/*
 * Changes the user's password and holds a staged routine that rebuilds the local SQLite tables
 * from the server. On confirm, both password fields are hashed and compared, and the hash is sent
 * from a worker thread. A "Y" reply stores the login in the "smartqi" preferences and shows a
 * dialog that opens IntroActivity. updateDB steps 2 to 5 fetch user info through RequestAsync,
 * then chat rooms, chat messages, END reports and admission records, and each table is emptied
 * before it is refilled. The field strRes carries each response body from its fetch to its parser,
 * and ridList and chatList pass data from step 3 to step 4.
 */
package com.veltanor.smartqi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanor.smartqi.common.HttpRequest;
import com.veltanor.smartqi.common.IRequestResult;
import com.veltanor.smartqi.common.RequestAsync;
import com.veltanor.smartqi.data.AdmissionDetailData;
import com.veltanor.smartqi.data.ChatListData;
import com.veltanor.smartqi.data.ChattingListData;
import com.veltanor.smartqi.data.ENDReportListData;
import com.veltanor.smartqi.data.LoginData;
import com.veltanor.smartqi.utils.SmartQIDBHelper;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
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

public class PWActivity extends Activity implements View.OnClickListener, View.OnTouchListener, IRequestResult
{
	private Button btnSaveID, btnSavePW, bt_ok;
	/**
	 * strPwMd5 is set on the UI thread in step 1 and read later by the worker thread and the
	 * handler. strRes is the latest response body shared between the fetch and parse stages.
	 * strErrorMsg must be set before message 1 is sent, because the handler toasts whatever it
	 * holds.
	 */
	private String strPwMd5, strRes, strErrorMsg;
	private InputMethodManager imm;
	private Context context;
	private ProgressDialog dialog;
	private EditText et_pw, et_pw2;
	
	/**
	 * Both lists are recreated at the start of step 3. Step 4 iterates them, so it depends on step
	 * 3 having run first in the same chain.
	 */
	private ArrayList<String> chatList, ridList;
	
	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the activity, which
	 * is the UI thread. Messages sent and Runnables posted from worker threads therefore touch
	 * views and dialogs safely on that thread.
	 */
	final Handler handle = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Only two message codes are handled: 1 toasts strErrorMsg and 8 finishes a login. Any
			// other code is ignored.
			switch (msg.what)
			{
			case 1:
				Toast.makeText(PWActivity.this, strErrorMsg, Toast.LENGTH_SHORT).show();
				break;
			case 8:
				// Saves the logged-in flag, the text of et_pw as the id and the stored hash.
				// commit() writes synchronously, so the values are on disk before MainActivity
				// starts.
				SharedPreferences prefs = getSharedPreferences("smartqi", Activity.MODE_PRIVATE);
				SharedPreferences.Editor spe = prefs.edit();
		    	spe.putInt("login", 1);
		        spe.putString("id", et_pw.getText().toString());
		        spe.putString("pw", strPwMd5);
		        spe.commit();
		        dialog.dismiss();
		        Intent i = new Intent(PWActivity.this, MainActivity.class);
		        // CLEAR_TOP removes any activities above an existing MainActivity in the task, and
		        // finish() removes this screen as well.
		        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
		        break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pw);
		
		// Lifts StrictMode thread checks. Without this, the blocking HTTP calls in updateDB steps
		// 3 to 5 would throw NetworkOnMainThreadException if run on the UI thread on API 11 and
		// later.
		if (Build.VERSION.SDK_INT > 9)
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
		LinearLayout ll = (LinearLayout)findViewById(R.id.LoginTopLinear);
		// Touching the top area hides the keyboard; see onTouch.
		ll.setOnTouchListener(this);
		
		et_pw = (EditText)findViewById(R.id.et_pw);
		et_pw2 = (EditText)findViewById(R.id.et_pw2);
		
		bt_ok = (Button)findViewById(R.id.bt_ok);
		bt_ok.setOnClickListener(this);
		
		btnSaveID = (Button)findViewById(R.id.LoginSaveIDButton);
		btnSaveID.setOnClickListener(this);
		
		btnSavePW = (Button)findViewById(R.id.LoginSavePWButton);
		btnSavePW.setOnClickListener(this);
		
		context = this;
		
		// The cast requires the application object to be an ApplicationData, otherwise it throws
		// ClassCastException. appData must be set before any updateDB step runs, because they all
		// read mLoginData.
		appData = ((ApplicationData)getApplicationContext());
		
		// This must run after the buttons and edit texts are looked up, because initViewSize
		// resizes them through these fields.
		initViewSize();
		
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	/**
	 * Scales sizes from a 720x1280 design to the real display. Heights use the height ratio, and
	 * widths, paddings and text sizes use the width ratio. On a 1080x1920 screen both ratios are
	 * 1.5, so a 100 px height becomes ceil(150.0) = 150. This expects fixed pixel sizes in the
	 * layout params.
	 */
	public void initViewSize()
	{
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		int width = display.getWidth();
		int height = display.getHeight();
		
		float widthScale = width / (float)720;
		float heightScale = height / (float)1280;
		
		// An exact 720x1280 display keeps the layout as inflated.
		if (width != 720 || height != 1280)
		{
			LinearLayout ll = (LinearLayout)findViewById(R.id.LoginTopLinear);
			ll.getLayoutParams().height = (int)Math.ceil(ll.getLayoutParams().height * heightScale);
			
			ll = (LinearLayout)findViewById(R.id.LoginInputLinear);
			// Only the horizontal padding is scaled. setPadding writes 0 to top and bottom,
			// discarding any vertical padding this layout had.
			int left = ll.getPaddingLeft(), right = ll.getPaddingRight();
			left = (int)Math.ceil(left * widthScale);
			right = (int)Math.ceil(right * widthScale);
			ll.setPadding(left, 0, right, 0);
			
			ll = (LinearLayout)findViewById(R.id.LoginInputInfoLinear);
			// The vertical padding here is scaled by the width ratio, not the height ratio, and
			// the left and right padding are set to 0.
			int top = ll.getPaddingTop(), bot = ll.getPaddingBottom();
			top = (int)Math.ceil(top * widthScale);
			bot = (int)Math.ceil(bot * widthScale);
			ll.setPadding(0, top, 0, bot);
			
			bt_ok.getLayoutParams().height = (int)Math.ceil(bt_ok.getLayoutParams().height * heightScale);
			// getTextSize returns pixels, so the new size is applied in COMPLEX_UNIT_PX to keep it
			// from being scaled again by density.
			float size = (float)Math.ceil(bt_ok.getTextSize() * widthScale);
			bt_ok.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			btnSaveID.getLayoutParams().height = (int)Math.ceil(btnSaveID.getLayoutParams().height * heightScale);
			btnSaveID.getLayoutParams().width = (int)Math.ceil(btnSaveID.getLayoutParams().width * widthScale);
			
			TextView tv = (TextView)findViewById(R.id.LoginSaveIDTextView);
			size = (float)Math.ceil(tv.getTextSize() * widthScale);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			btnSavePW.getLayoutParams().height = (int)Math.ceil(btnSavePW.getLayoutParams().height * heightScale);
			btnSavePW.getLayoutParams().width = (int)Math.ceil(btnSavePW.getLayoutParams().width * widthScale);
			
			tv = (TextView)findViewById(R.id.LoginSavePWTextView);
			size = (float)Math.ceil(tv.getTextSize() * widthScale);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			et_pw.getLayoutParams().height = (int)Math.ceil(et_pw.getLayoutParams().height * heightScale);
			et_pw2.getLayoutParams().height = (int)Math.ceil(et_pw2.getLayoutParams().height * heightScale);
		}
	}
	
	public String getTimeMillis(String date)
	{
		Calendar c = Calendar.getInstance();
		int year = Integer.parseInt(date.substring(0, 4));
		String fromMonth = date.substring(5);
		int pos = fromMonth.indexOf("-");
		int mon = Integer.parseInt(fromMonth.substring(0, pos));
		String fromDay = fromMonth.substring(pos + 1);
		pos = fromDay.indexOf(" ");
		int day = Integer.parseInt(fromDay.substring(0, pos));
		
		int hour;
		if (fromDay.substring(0, 2).compareTo("오전") == 0)
			hour = 0;
		else
			hour = 12;
		
		String fromHour = fromDay.substring(3).substring(pos+1);
		pos = fromHour.indexOf(":");
		hour += Integer.parseInt(fromHour.substring(0, pos));
		String fromMinute = fromHour.substring(pos+1);
		pos = fromMinute.indexOf(":");
		int min = Integer.parseInt(fromMinute.substring(0, pos));
		c.set(year, mon, day, hour, min);
		
		return Long.toString(c.getTimeInMillis());
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// Only the confirm button is handled. Clicks on btnSaveID and btnSavePW reach this switch
		// and do nothing.
		case R.id.bt_ok:
			updateDB(1);
			break;
		}
	}
	
	// Quotes a value for use inside a '...' SQL literal
	private static String escapeSql(Object value)
	{
		// Doubling each single quote keeps the value inside the literal: O'Neil becomes O''Neil.
		// String.valueOf turns a null into the four-letter text null, and a boxed char becomes a
		// one-character string.
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * Runs one stage of the password-change or sync work, chosen by step. Step 1 validates and
	 * sends the new password. Step 2 starts an asynchronous user-info request. Steps 3, 4 and 5
	 * call each other in sequence, so starting at 3 runs the whole chain synchronously on the
	 * caller's thread.
	 */
	private void updateDB(int step)
	{
		if (step == 1)
		{
			// Compares hashes of the two fields. Equal inputs give equal hashes, so a mismatch
			// means the fields differ.
			strPwMd5 = getMD5Hash(et_pw2.getText().toString());
			String strPwMd52 = getMD5Hash(et_pw.getText().toString());
			// The first check rejects differing entries. The second rejects the initial password
			// 1111 as read from et_pw. Only input that passes both checks reaches the network
			// request.
			if (!strPwMd5.equals(strPwMd52)) Toast.makeText(this, "변경 비밀번호를 확인해 주세요.", Toast.LENGTH_SHORT).show();
			else if (et_pw.getText().toString().equals("1111")) Toast.makeText(this, "초기 비밀번호(1111)은 설정하실 수 없습니다.", Toast.LENGTH_SHORT).show();
			else
			{
				// the request runs on a worker thread; its answer is handled on the UI thread
				new Thread()
				{
					@Override
					public void run()
					{
						try
						{
							HttpClient client = new DefaultHttpClient();
							// The login id, hospital code and new hash are appended as query
							// parameters, so mLoginData must already be filled.
							String url = "https://www.clinic-server.example/smartqi/pw_change.asp?id=" + appData.mLoginData.getID() + "&org=" + appData.mLoginData.getHospitalCode() + "&pw=" + strPwMd5;
							HttpGet get = new HttpGet(url);
					
							HttpResponse response = client.execute(get);
							HttpEntity resEntity = response.getEntity();
					
							// If the response has no entity, strRes keeps whatever value it held
							// before.
							if (resEntity != null)
							{
								strRes = new String(EntityUtils.toByteArray(resEntity), "UTF-8");
							}
					
							// post() runs the Runnable on the handler's UI thread, because
							// preferences and dialogs are handled there rather than on this worker
							// thread.
							handle.post(new Runnable()
							{
								@Override
								public void run()
								{
									// Only the exact reply "Y" counts as success. Any other body
									// leaves the screen unchanged with no message.
									if (strRes.equals("Y"))
									{
										SharedPreferences prefs = getSharedPreferences("smartqi", Activity.MODE_PRIVATE);
										SharedPreferences.Editor spe = prefs.edit();
								    	// Writes the same keys that handler case 8 writes, but
								    	// takes the id from the session instead of from et_pw.
								    	spe.putInt("login", 1);
								        spe.putString("id", appData.mLoginData.getID());
								        spe.putString("pw", strPwMd5);
								        spe.commit();
				        
								        // Keeps the session's plain password in step with the new
								        // one.
								        appData.mLoginData.setPW(et_pw.getText().toString());
				        
								        new AlertDialog.Builder(PWActivity.this)
										.setMessage("비밀번호가 변경되었습니다.")
										.setPositiveButton("확인", new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int whichButton) {
												// Opens IntroActivity with a slide animation. This
												// activity is not finished, so it stays on the back
												// stack.
												startActivity(new Intent(getApplication(), IntroActivity.class));
												overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
											}
										}).show();
						
								        return;
									}
								}
							});
						}
				
						catch(IOException e)
						{
							Log.e("chat_room_list.asp", "chat_room_list.asp");
							// The error text is set before message 1 is sent, so the toast runs on
							// the UI thread with this message.
							strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
							handle.sendEmptyMessage(1);
							e.printStackTrace();
						}
					}
				}.start();
			}
		}
		
		else if (step == 2)
		{
			// Requests the hospital's user data. The result arrives asynchronously in
			// requestOnSuccess or requestOnError, because this activity is passed as the
			// IRequestResult callback.
			String url = "https://www.clinic-server.example/smartQI/hos_user.asp?org=" + appData.mLoginData.getHospitalCode();
			HttpRequest httpRequest = new HttpRequest();
			httpRequest.setRequest(url);
			
			RequestAsync doReq = new RequestAsync(this, this, false);
			doReq.setHttpRequest(httpRequest);
			doReq.execute("");
		}
		
		else if (step == 3)
		{
			// This local variable shadows the field, so step 3 parses only its own fetch. If the
			// request fails it stays empty, and the JSONException branch below reports the error.
			String strRes = "";
			
			ridList = new ArrayList<String>();
			chatList = new ArrayList<String>();
			
			// The table is cleared before the fetch, so a failed request leaves ChattingRoom empty
			// rather than stale.
			SQLiteDatabase db1 = new SmartQIDBHelper(this, "SmartQI_2.sqlite", null, 1).getWritableDatabase();
			String sql = "delete from ChattingRoom";
			db1.execSQL(sql);
			
			try
			{
				HttpClient client = new DefaultHttpClient();
				String url = "https://clinic-server.example/smartQI/chat_room_list.asp?id=" + appData.mLoginData.getID();
				HttpGet get = new HttpGet(url);
				
				HttpResponse response = client.execute(get);
				HttpEntity resEntity = response.getEntity();
				
				if (resEntity != null)
				{
					strRes = new String(EntityUtils.toByteArray(resEntity), "UTF-8");
				}
			}
			
			catch (IOException e)
			{
				e.printStackTrace();
			}
			
			// The in-memory room list is replaced even when parsing fails, and in that case it
			// ends up empty.
			appData.mChattingList = new ArrayList<ChattingListData>();
			
			try
			{
				JSONObject json = new JSONObject(strRes);
				JSONArray array = json.getJSONArray("chatroom_list");
				if (array.length() > 0)
				{
					for (int i=0; i<array.length(); i++)
					{
						ChattingListData room = new ChattingListData();
						JSONObject obj = array.getJSONObject(i);
						
						// The rid is kept as text for the step 4 requests and as an int on the
						// room object.
						ridList.add(obj.getString("rid"));
						room.setRid(Integer.parseInt(obj.getString("rid")));
						room.setPatientName(obj.getString("PatientName"));
						room.setMember(obj.getString("Member"));
						room.setMillis(obj.getString("Millis"));
						room.setNumberOfMember(Integer.parseInt(obj.getString("NumberOfMember")));
						appData.mChattingList.add(room);
						
						// ReportID and ID are written from the room object, but the JSON loop
						// above never sets them.
						sql = "insert into ChattingRoom (rid, PatientName, Member, Millis, NumberOfMember, ReportID, ID) values ('" + room.getRid() +
								"', '" + escapeSql(room.getPatientName()) +
								"', '" + escapeSql(room.getMember()) +
								"', '" + escapeSql(room.getMillis()) + 
								"', '" + room.getNumberOfMember() + 
								"', '" + escapeSql(room.getReportID()) + 
								"', '" + escapeSql(room.getID()) + 
								"')";
						db1.execSQL(sql);
					}
				}
			}
			
			catch (JSONException e)
			{
				Log.e("chat_room_list.asp", "chat_room_list.asp");
				strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
				handle.sendEmptyMessage(1);
				e.printStackTrace();
			}
			
			// Step 4 always follows, even after a fetch or parse error, and it uses whatever rids
			// were collected.
			updateDB(4);
		}
		
		else if (step == 4)
		{
			try
			{
				// One request is made per room. An IOException ends the loop, so the messages
				// fetched before the failure are still parsed below.
				for (int i=0; i<ridList.size(); i++)
				{
					HttpClient client = new DefaultHttpClient();
					String url = "https://www.clinic-server.example/smartQI/chat_list.asp?rid=" + ridList.get(i);
					HttpGet get = new HttpGet(url);
					
					HttpResponse response = client.execute(get);
					HttpEntity resEntity = response.getEntity();
					
					// A response without an entity adds nothing to chatList. This cannot misalign
					// rooms, because every message carries its own rid.
					if (resEntity != null)
					{
						strRes = new String(EntityUtils.toByteArray(resEntity), "UTF-8");
						chatList.add(strRes);
					}
				}
			}
				
			catch (IOException e)
			{
				strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
				handle.sendEmptyMessage(1);
				e.printStackTrace();
			}
			
			SQLiteDatabase db1 = new SmartQIDBHelper(this, "SmartQI_2.sqlite", null, 1).getWritableDatabase();
			// ChatList is cleared only after all fetches finish, just before it is refilled.
			String sql = "delete from ChatList";
			db1.execSQL(sql);
			
			for (int i=0; i<chatList.size(); i++)
			{
				// Each response has its own try block, so malformed JSON for one room skips only
				// that room's messages.
				try
				{
					JSONObject json = new JSONObject(chatList.get(i));
					JSONArray array = json.getJSONArray("chat_list");
					if (array.length() > 0)
					{
						for (int j=0; j<array.length(); j++)
						{
							ChatListData chat = new ChatListData();
							JSONObject obj = array.getJSONObject(j);
							
							chat.setCid(Integer.parseInt(obj.getString("cid")));
							chat.setRid(Integer.parseInt(obj.getString("rid")));
							chat.setChat(obj.getString("Chat"));
							chat.setName(obj.getString("Name"));
							chat.setMillis(obj.getString("Millis"));
							chat.setID(obj.getString("id"));
							
							sql = "insert into ChatList (cid, rid, Chat, Name, Millis, ID) values ('" + chat.getCid() +
									"', '" + chat.getRid() +
									"', '" + escapeSql(chat.getChat()) +
									"', '" + escapeSql(chat.getName()) +
									"', '" + escapeSql(chat.getMillis()) + 
									"', '" + escapeSql(chat.getID()) + 
									"')";
							db1.execSQL(sql);
						}
					}
				}
				
				catch (JSONException e)
				{
					Log.e("chat_list.asp", "chat_list.asp");
					strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
					handle.sendEmptyMessage(1);
					e.printStackTrace();
				}
			}
			
			// Continues the chain to END reports and admissions.
			updateDB(5);
		}
		
		else if (step == 5)
		{
			try
			{
				HttpClient client = new DefaultHttpClient();
				String url = "https://www.clinic-server.example/smartQI/end_list.asp?org=" + appData.mLoginData.getHospitalCode();
				HttpGet get = new HttpGet(url);
				
				HttpResponse response = client.execute(get);
				HttpEntity resEntity = response.getEntity();
				
				if (resEntity != null)
				{
					strRes = new String(EntityUtils.toByteArray(resEntity), "UTF-8");
				}
			}
			
			catch(Exception e)
			{
				strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
				handle.sendEmptyMessage(1);
				e.printStackTrace();
			}
			
			SQLiteDatabase db1 = new SmartQIDBHelper(this, "SmartQI_2.sqlite", null, 1).getWritableDatabase();
			String sql = "delete from ENDReporting";
			db1.execSQL(sql);
			
			try
			{
				JSONObject json = new JSONObject(strRes);
				JSONArray array = json.getJSONArray("end_list");
				if (array.length() > 0)
				{
					for (int i=0; i<array.length(); i++)
					{
						ENDReportListData data = new ENDReportListData();
						JSONObject obj = array.getJSONObject(i);
						
						data.setSid(Integer.parseInt(obj.getString("sid")));
						data.setPatientName(obj.getString("p_name"));
						data.setEND(obj.getString("end_gubun"));
						data.setDate(obj.getString("p_date"));
						data.setTime(obj.getString("p_time"));
						data.setMemo(obj.getString("memo"));
						data.setNIHSS(Integer.parseInt(obj.getString("nihss")));
						// signdate is converted to epoch milliseconds text by getRegTimeMillis.
						data.setRegistTime(getRegTimeMillis(obj.getString("signdate")));
						
						// -1 and 0 mark a report that has no chat room; they are replaced below
						// when a room matches.
						int rid = -1, chatCreated = 0;
						
						// This depends on the ChattingRoom rows written in step 3. It links a
						// report to the first room whose ReportID equals the report's sid.
						sql = "select rid from ChattingRoom where ReportID='" + data.getSid() + "'";
						Cursor c = db1.rawQuery(sql, null);
						// On an empty cursor, getCount is 0, so getInt is never reached.
						c.moveToFirst();
						Log.e("xxxxdata.getSid()", "" + data.getSid());
						
						if (c.getCount() > 0)
						{
							rid = c.getInt(0);
							chatCreated = 1;
						}
						
						c.close();
						
						Log.e("xxxxxdata.getNIHSS()", "" + data.getNIHSS());
						
						// The Millis column is derived from p_date and p_time by getMillis, and
						// the NHISS column stores the nihss value.
						sql = "insert into ENDReporting (sid, PatientName, END, Date, Time, Millis, NHISS, Memo, RegistTime, Hospital, ChattingCreated, rid) values ('" + data.getSid() +
								"', '" + escapeSql(data.getPatientName()) +
								"', '" + escapeSql(data.getEND()) +
								"', '" + escapeSql(data.getDate()) + 
								"', '" + escapeSql(data.getTime()) +
								"', '" + getMillis(data.getDate(), data.getTime()) +
								"', '" + data.getNIHSS() +
								"', '" + escapeSql(data.getMemo()) +
								"', '" + escapeSql(data.getRegistTime()) +
								"', '" + appData.mLoginData.getHospitalCode() +
								"', '" + chatCreated +
								"', '" + rid +
								"')";
						db1.execSQL(sql);
						
						
					}
				}
				db1.close();
			}
			
			catch(JSONException e)
			{
				Log.e("end_list.asp", "end_list.asp");
				strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
				handle.sendEmptyMessage(1);
				e.printStackTrace();
			}
			
			// The admission list overwrites strRes, which one of the two parsers below then reads.
			try
			{
				HttpClient client = new DefaultHttpClient();
				String url = "https://www.clinic-server.example/smartQI/admission_list.asp?id=" + appData.mLoginData.getID();
				HttpGet get = new HttpGet(url);
				
				HttpResponse response = client.execute(get);
				HttpEntity resEntity = response.getEntity();
				
				if (resEntity != null)
				{
					strRes = new String(EntityUtils.toByteArray(resEntity), "UTF-8");
				}
			}
			
			catch(Exception e)
			{
				Log.e("admission_list.asp", "admission_list.asp");
				strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
				handle.sendEmptyMessage(1);
				e.printStackTrace();
			}
			
			// Type 1 comes from admission_gubun "A" in requestOnSuccess and fills
			// AdmissionDetailData. Every other type fills the shorter AdmissionData table.
			if (appData.mLoginData.getAdmissionType() == 1) parseAdmissionDetailReporting2();
			else parseAdmissionReporting2();
		}
	}
	
	/**
	 * Rebuilds AdmissionData from the admission list in strRes. The table is emptied first, so an
	 * empty or unparsable response leaves it empty.
	 */
	public void parseAdmissionReporting2()
	{
		SQLiteDatabase db1 = new SmartQIDBHelper(this, "SmartQI_2.sqlite", null, 1).getWritableDatabase();
		String sql = "delete from AdmissionData";
		db1.execSQL(sql);
		
		try
		{
			JSONObject json = new JSONObject(strRes);
			JSONArray array = json.getJSONArray("admission_list");
			if (array.length() > 0)
			{
				for (int i=0; i<array.length(); i++)
				{
					AdmissionDetailData data = new AdmissionDetailData();
					JSONObject obj = array.getJSONObject(i);
					
					data.setAdmissionID(Integer.parseInt(obj.getString("sid")));
					data.setPatientName(obj.getString("name_kr"));
					
					// "M" maps to 1; any other value, including an empty one, maps to 2.
					if (obj.getString("sex").compareTo("M") == 0) data.setPatientGender(1);
					else data.setPatientGender(2);
					
					data.setPatientAge(Integer.parseInt(obj.getString("age")));
					data.setMillisFat(obj.getString("firstAtime"));
					
					data.setNihssScore(Integer.parseInt(obj.getString("nihss")));
					
					// "I" and "H" select the named subtypes; every other code becomes TIA.
					if (obj.getString("sub_stroke").compareTo("I") == 0) data.setSubtype("Ischemic Stroke");
					else if (obj.getString("sub_stroke").compareTo("H") == 0) data.setSubtype("Hemorrhagic Stroke");
					else data.setSubtype("TIA");
					
					data.setMagicResultID(Integer.parseInt(obj.getString("magic_result_id")));
					data.setSpecialistID(obj.getString("er_ones_staff"));
					data.setMemo(obj.getString("memo"));
					data.setRegTime(obj.getString("regdate"));
					
					// No column list is given, so these twelve values must follow the table's
					// column order exactly.
					sql = "insert into AdmissionData values('" + data.getAdmissionID() +
							"', '" + escapeSql(data.getPatientName()) +
							"', '" + data.getPatientAge() +
							"', '" + data.getPatientGender() + 
							"', '" + escapeSql(data.getMillisFat()) +
							"', '" + data.getNihssScore() +
							"', '" + data.getSubtype() +
							"', '" + data.getMagicResultID() +
							"', '" + escapeSql(data.getMemo()) + 
							"', '" + escapeSql(data.getSpecialistID()) +
							"', '" + escapeSql(appData.mLoginData.getID()) +
							"', '" + escapeSql(data.getRegTime()) +
							"')";
					
					db1.execSQL(sql);
				}
				db1.close();
			}
		}
		
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds AdmissionDetailData from the admission list in strRes, using the same
	 * delete-then-insert pattern as parseAdmissionReporting2 but with many more fields.
	 */
	public void parseAdmissionDetailReporting2()
	{
		SQLiteDatabase db1 = new SmartQIDBHelper(this, "SmartQI_2.sqlite", null, 1).getWritableDatabase();
		String sql = "delete from AdmissionDetailData";
		db1.execSQL(sql);
		
		try
		{
			JSONObject json = new JSONObject(strRes);
			JSONArray array = json.getJSONArray("admission_list");
			if (array.length() > 0)
			{
				for (int i=0; i<array.length(); i++)
				{
					AdmissionDetailData data = new AdmissionDetailData();
					JSONObject obj = array.getJSONObject(i);
					
					data.setAdmissionID(Integer.parseInt(obj.getString("sid")));
					data.setPatientName(obj.getString("name_kr"));
					
					if (obj.getString("sex").compareTo("M") == 0) data.setPatientGender(1);
					else data.setPatientGender(2);
					
					data.setPatientAge(Integer.parseInt(obj.getString("age")));
					
					// onset_chk "C" gives clear type 1 with the onset_C time. Any other value
					// gives type 2, which reads the lastNtime and firstAtime times instead.
					if (obj.getString("onset_chk").compareTo("C") == 0)
					{
						data.setClearType(1);
						data.setMillisClear(obj.getString("onset_C"));
					}
					
					else
					{
						data.setClearType(2);
						data.setMillisLnt(obj.getString("lastNtime"));
						data.setMillisFat(obj.getString("firstAtime"));
					}
					
					data.setMillisArrival(obj.getString("arrival"));
					data.setNihssScore(Integer.parseInt(obj.getString("nihss")));
					data.setPrevious_mRS(Integer.parseInt(obj.getString("mrs")));
					
					if (obj.getString("sub_stroke").compareTo("I") == 0) data.setSubtype("Ischemic Stroke");
					else if (obj.getString("sub_stroke").compareTo("H") == 0) data.setSubtype("Hemorrhagic Stroke");
					else data.setSubtype("TIA");
					
					data.setMagicResultID(Integer.parseInt(obj.getString("magic_result_id")));
					data.setHeight(Float.parseFloat(obj.getString("heightv")));
					data.setWeight(Float.parseFloat(obj.getString("weightv")));
					
					// Each flag keeps only the first character of its field. An empty string
					// throws StringIndexOutOfBoundsException, which the JSONException handler here
					// does not catch.
					data.setStroke(obj.getString("Pr").charAt(0));
					data.setHT(obj.getString("HT").charAt(0));
					data.setDM(obj.getString("DM").charAt(0));
					data.setHL(obj.getString("Hy").charAt(0));
					data.setSmok(obj.getString("sm").charAt(0));
					data.setAf(obj.getString("Af").charAt(0));
					data.setCHD(obj.getString("Chd").charAt(0));
					
					// incourse "1" maps to OPD and "2" maps to ER; every other value maps to
					// In-hospital.
					if (obj.getString("incourse").compareTo("1") == 0) data.setRoute("OPD");
					else if (obj.getString("incourse").compareTo("2") == 0) data.setRoute("ER");
					else data.setRoute("In-hospital");
					
					data.setAnother(obj.getString("transper_in").charAt(0));
					data.setResidentID(obj.getString("er_ones_doctor"));
					data.setSpecialistID(obj.getString("er_ones_staff"));
					data.setMillisNR(obj.getString("NR_expertise_time"));
					data.setIA(obj.getString("AcuteThrom_IA").charAt(0));
					data.setIV(obj.getString("AcuteThrom_IV").charAt(0));
					data.setIVAIA(obj.getString("AcuteThrom_UK").charAt(0));
					data.setNothing(obj.getString("AcuteThrom_done").charAt(0));
					data.setMillisThrom(obj.getString("AcuteStime"));
					
					data.setRTPA(obj.getString("AcuteThrom_rTPA").charAt(0));
					data.setUrokinase(obj.getString("AcuteThrom_UK2").charAt(0));
					data.setAbciximab(obj.getString("AcuteThrom_ABC").charAt(0));
					
					data.setMemo(obj.getString("memo"));
					data.setRegTime(obj.getString("regdate"));
					
					// The insert is positional and is built in pieces so one column can depend on
					// the clear type.
					sql = "insert into AdmissionDetailData values ('" + data.getAdmissionID() +
							"', '" + escapeSql(data.getPatientName()) +
							"', '" + data.getPatientAge() +
							"', '" + data.getPatientGender() + 
							"', '" + data.getClearType() + 
							"', '" + escapeSql(data.getMillisLnt()) +
							"', '";
					
					// For clear type 1 this column takes the onset_C time, and otherwise it takes
					// firstAtime. For type 1 the lastNtime column above gets the object's unset
					// value.
					if (data.getClearType() == 1) sql += escapeSql(data.getMillisClear());
					else sql += escapeSql(data.getMillisFat());
							
							sql += "', '" +
							escapeSql(data.getMillisArrival()) +
							"', '" +  data.getNihssScore() +
							"', '" + data.getPrevious_mRS() +
							"', '" +data.getSubtype() +
							"', '" +  data.getHeight() +
							"', '" + data.getWeight() +
							"', '" + escapeSql(data.getStroke()) +
							"', '" + escapeSql(data.getHT()) +
							"', '" + escapeSql(data.getDM()) +
							"', '" + escapeSql(data.getHL()) +
							"', '" + escapeSql(data.getSmok()) +
							"', '" + escapeSql(data.getAf()) +
							"', '" + escapeSql(data.getCHD()) +
							"', '" + data.getRoute() +
							"', '" + escapeSql(data.getResidentID()) +
							"', '" + escapeSql(data.getSpecialistID()) +
							"', '" + escapeSql(data.getMillisNR()) +
							"', '" + escapeSql(data.getMillisThrom()) +
							"', '" + escapeSql(data.getIA()) +
							"', '" + escapeSql(data.getIV()) + 
							"', '" + escapeSql(data.getIVAIA()) + 
							"', '" + escapeSql(data.getNothing()) + 
							"', '" + escapeSql(data.getAnother()) + 
							"', '" + escapeSql(data.getRTPA()) + 
							"', '" + escapeSql(data.getUrokinase()) + 
							"', '" + escapeSql(data.getAbciximab()) + 
							"', '" + escapeSql(data.getMemo()) + 
							"', '" + escapeSql(data.getReporterID()) +
							"', '" + data.getMagicResultID() +
							"', '" + escapeSql(data.getRegTime()) + 
							"')";
					
					db1.execSQL(sql);
				}
				db1.close();
			}
		}
		
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Shared session data: mLoginData is read by every request, and step 3 replaces mChattingList.
	 */
	private ApplicationData appData;
	
	/**
	 * Handles the step 2 reply. Each element of the "login" array overwrites the same LoginData,
	 * so the last element wins. A non-empty array ends with message 8. An empty array shows a
	 * login-failure dialog. Any exception is only printed.
	 */
	@Override
	public void requestOnSuccess(String data)
	{
		// The session's login data is replaced before parsing, so a failed parse leaves it as a
		// fresh, unfilled object.
		appData.mLoginData = new LoginData();
		
		try
		{
			JSONObject json = new JSONObject(data);
			JSONArray array = json.getJSONArray("login");
			if (array.length() > 0)
			{
				for (int i=0; i<array.length(); i++)
				{
					JSONObject obj = array.getJSONObject(i);
					
					appData.mLoginData.setName(obj.getString("name_kr"));
					appData.mLoginData.setPositionCode(Integer.parseInt(obj.getString("d_gubun_code")));
					
					// Code "1" selects one position label; every other code selects the other.
					if (obj.getString("d_gubun_code").equals("1")) appData.mLoginData.setPosition("전공의");
					else appData.mLoginData.setPosition("전문의");
					
					appData.mLoginData.setHospitalCode(Integer.parseInt(obj.getString("org_Num")));
					
					// "A" sets admission type 1, which makes step 5 use the detailed admission
					// parser.
					if (obj.getString("admission_gubun").equals("A")) appData.mLoginData.setAdmissionType(1);
					else appData.mLoginData.setAdmissionType(2);
					
					// The id and password here are taken from the two password fields, the same
					// way handler case 8 takes the id from et_pw.
					appData.mLoginData.setID(et_pw.getText().toString());
					appData.mLoginData.setPW(et_pw2.getText().toString());
				}
					
				handle.sendEmptyMessage(8);
				return;
			}
			
			else
			{
				dialog.dismiss();
				new AlertDialog.Builder(this)
				.setTitle("로그인 실패.")
				.setMessage("없는 아이디거나 비밀번호가 틀립니다.")
				.setPositiveButton("확인", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						
					}
				}).show();
			}
		}
		
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void requestOnError(String errorCode, String message)
	{
		
	}
	
	/**
	 * Reports true when the mobile network is connected and otherwise falls back to the Wi-Fi
	 * state. It uses the context field when it is set and this activity otherwise.
	 */
	public boolean checkNetworkState()
	{
		ConnectivityManager cm;
		if (context == null)
		{
			cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		
		else cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean netState = false;
		if (ni != null) netState = ni.isConnected();
		if (!netState)
		{
			netState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
		}
		
		return netState;
	}
	
	/**
	 * BigInteger(1, digest) reads the 16 digest bytes as a positive number, and toString(16) drops
	 * leading zero digits. The loop pads the result back to 32 hex characters, so a digest whose
	 * first byte is 0x0a gives 31 characters and gets one "0" prepended.
	 */
	public static String getMD5Hash(String ori)
	{
		MessageDigest md;
		String hash = null;
		try
		{
			md = MessageDigest.getInstance("MD5");
			// The text is encoded with the platform default charset.
			md.update(ori.getBytes(), 0, ori.length());

			hash = new BigInteger(1, md.digest()).toString(16);
		}
		
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		
		while (hash.length() < 32)
		{
			hash = "0" + hash;
		}
		
		return hash;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch (v.getId())
		{
		case R.id.LoginTopLinear:
			// Hides the keyboard for both fields, whichever of them has focus.
			imm.hideSoftInputFromWindow(et_pw.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(et_pw2.getWindowToken(), 0);
			break;
		}
		// Returning false leaves the touch unconsumed, so normal view handling still runs.
		return false;
	}
	
	/**
	 * Parses a sign date into epoch milliseconds text. It expects yyyy-MM-dd at indices 0 to 9, a
	 * two-character AM/PM marker at 11 to 12, and then h:mm:ss from index 14. "오전" counts as AM
	 * and any other marker as PM. For "오후 3:07:45", hour = 3 % 12 + 12 = 15, minute = 7 and second
	 * = 45. The % 12 maps 12 AM to 0 and 12 PM to 12.
	 */
	public String getRegTimeMillis(String date)
	{
		Calendar c = Calendar.getInstance();
		
		int year = Integer.parseInt(date.substring(0, 4));
		// Calendar months are zero-based, so the text month is reduced by one.
		int mon = Integer.parseInt(date.substring(5, 7)) - 1;
		int day = Integer.parseInt(date.substring(8, 10));
		
		int pos, hour;
		if (date.substring(11, 13).compareTo("오전") == 0)
		{
			// The date part has no colon, so the first colon found is the one after the hour.
			pos = date.indexOf(":");
			hour = Integer.parseInt(date.substring(14, pos)) % 12;
		}
		
		else
		{
			pos = date.indexOf(":");
			hour = Integer.parseInt(date.substring(14, pos)) % 12 + 12;
		}
		
		int min = Integer.parseInt(date.substring(pos + 1, pos + 3));
		int sec = Integer.parseInt(date.substring(pos + 4));
		// set() does not touch MILLISECOND, so the result keeps the current time's milliseconds.
		c.set(year, mon, day, hour, min, sec);

		return Long.toString(c.getTimeInMillis());
	}
	
	/**
	 * Combines a yyyy-MM-dd date and an HH:mm time into epoch milliseconds text. For "09:30", hour
	 * = 9 and minute = 30, and the month is reduced by one for Calendar. Seconds and milliseconds
	 * keep their values from the current time, because set() does not change them.
	 */
	public String getMillis(String date, String time)
	{
		Calendar c = Calendar.getInstance();
		
		int year = Integer.parseInt(date.substring(0, 4));
		int mon = Integer.parseInt(date.substring(5, 7)) - 1;
		int day = Integer.parseInt(date.substring(8));
		
		int hour = Integer.parseInt(time.substring(0, 2));
		int min = Integer.parseInt(time.substring(3));
		
		c.set(year, mon, day, hour, min);

		return Long.toString(c.getTimeInMillis());
	}
}
