/*
 * Holds the app-wide login, list and ranking data as a per-process singleton, and keeps a local
 * SQLite cache of chat rooms, chat lines, END reports and notices in step with push events. Each
 * push entry point starts a worker thread that sends one HTTP GET and then posts itself to the
 * main-thread handler. The handler copies that thread's answer and ids into the shared strRes,
 * rid, cid and room fields and calls the matching parse method. The parsers slice XML by tag
 * offsets (notices arrive as JSON) and write rows through SmartQIDBHelper. A new-room push chains
 * three requests: the room list, then the END report list, then the chat list, ending with a
 * notice screen. setMainContext and setChatContext must run before the parsers need those
 * activities.
 */
package com.veltanor.smartqi;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.veltanor.smartqi.data.AdmissionDetailData;
import com.veltanor.smartqi.data.ChatListData;
import com.veltanor.smartqi.data.ChattingListData;
import com.veltanor.smartqi.data.DoctorData;
import com.veltanor.smartqi.data.ENDReportListData;
import com.veltanor.smartqi.data.GroupInfo;
import com.veltanor.smartqi.data.HospitalData;
import com.veltanor.smartqi.data.LoginData;
import com.veltanor.smartqi.data.MagicAnswerData;
import com.veltanor.smartqi.data.MagicData;
import com.veltanor.smartqi.data.MagicProcessData;
import com.veltanor.smartqi.data.NIHSSDataList;
import com.veltanor.smartqi.data.NIHSSSelectData;
import com.veltanor.smartqi.data.NoticeData;
import com.veltanor.smartqi.data.PerformanceData;
import com.veltanor.smartqi.data.RankerData;
import com.veltanor.smartqi.data.RankingData;
import com.veltanor.smartqi.utils.SmartQIDBHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android creates one instance per process, and its constructor publishes it through getInstance.
 * The fields are public, so screens read and replace the shared lists directly.
 */
public class ApplicationData extends Application {
	
	/**
	 * Set only by the constructor, so it is null until the framework has built the Application.
	 */
	private static ApplicationData mInstance = null;
	
	public static boolean bChatRunned = false;		//채팅 기능 스레드 구동 유무
	public static boolean bAppRunned = false;
	/**
	 * parseChatData forwards a newly stored chat to the room screen only when that chat's rid
	 * equals this value.
	 */
	public static int curRid = -1;			//현재 대화방의 rid

	public LoginData mLoginData;
	public ArrayList<AdmissionDetailData> mAdmissionData;
	public ArrayList<HospitalData> mHospital;
	public ArrayList<DoctorData> mDoctorData;
	public ArrayList<NIHSSDataList> mNihssData;
	public ArrayList<MagicData> mMagic;
	public ArrayList<MagicAnswerData> mMagicAnswer;
	public ArrayList<ChatListData> mChatList;
	public ArrayList<ENDReportListData> mEndReportList;
	public ArrayList<ChattingListData> mChattingList;
	public ArrayList<NoticeData> mNotice;
	public ArrayList<MagicProcessData> mMagicProcess;
	public ArrayList<NIHSSSelectData> mSelectedNihss;

	/**
	 * Assigned by setChatContext; parseChatData calls getMessage on it.
	 */
	private ChattingRoomActivity context = null;
	/**
	 * Assigned by setMainContext. It is the Context for the databases and activity launch in the
	 * room, END and chat list parsers, and it gets initData after notices load.
	 */
	private MainActivity main_context = null;
	public ArrayList<GroupInfo> mGroupInfo;
	
	/**
	 * Holds the answer body of the latest thread result, which the handler copies in just before
	 * calling a parser. Every parser reads its input from here rather than from a parameter.
	 */
	private String strRes;
	/**
	 * Written by any failing thread just before it posts message 9, so the latest failure
	 * overwrites earlier ones.
	 */
	private String strErrorMsg;
	
	/**
	 * Shared state of the new-room chain. parseChattingRoomList fills room, and
	 * ENDReportListThread copies it when constructed.
	 */
	private ChattingListData room;
	/**
	 * Set by getRoomPush and restored by handler cases 1 and 3. RoomThread, ENDReportListThread
	 * and ChatListThread each copy it at construction.
	 */
	private int rid;
	
	public RankingData mIARankingInfo;
	public RankingData mIVRankingInfo;
	public RankerData quarter;
	
	public PerformanceData mPerformanceIA;
	public PerformanceData mPerformanceIV;
	public PerformanceData mPerformanceNR;

	private int cid;		//GCM 푸시시 받은 cid값 임시저장
	/**
	 * Holds the room id of the last chat inserted by parseChatData, and stays -2 until one is
	 * inserted.
	 */
	private int recvRid = -2;
	/**
	 * Only grows, by one per setNoticeNewCount call; nothing here resets it.
	 */
	private int noticeNewCount = 0;
	private int noticeFullCount;
	private String noticeCount = "";
	
	private String str_Magic = "";
	public ApplicationData() {
	    mInstance = this;
	}
	     
	public static ApplicationData getInstance() {
	    return mInstance;
	}
	
	/**
	 * Takes no argument and adds one to the counter on each call.
	 */
	public void setNoticeNewCount(){
		++noticeNewCount;
	}
	
	/**
	 * parseNoticeData writes the number of entries in the last notice answer here, counting
	 * entries that were already stored.
	 */
	public void setNoticeFullCount(int i){
		noticeFullCount = i;
	}
	
	public String getStr_Magic(){
		return str_Magic;
	}
	
	public void setstr_Magic(String s){
		str_Magic = s;
	}
	
	public int getNoticeNewCount(){
		return noticeNewCount;
	}
	
	public void setNoticeCount(String s){
		noticeCount = s;
	}
	
	public String getNoticeCount(){
		return noticeCount;
	}
	
	public int getNoticeFullCount(){
		return noticeFullCount;
	}
	//채팅방 정보 업데이트 받을때
    public void getRoomPush(int id)
    {
    	// RoomThread's field initializer copies this value when the thread object is built. A
    	// later push may overwrite the field without changing a thread that is already running.
    	rid = id;	
    	Thread th = new Thread(new RoomThread());
    	th.start();
    }
    
    /**
     * Refetches notices for the logged-in hospital; the handler then stores them and refreshes the
     * main screen.
     */
    public void getNoticePush(){
    	Thread th = new Thread(new NoticeListThread());
    	th.start();
    }
    
    //Push메세지를 받을때
    public void getPush( int id )
    {
    	// The id is kept on the application and also handed to the thread, which carries its own
    	// copy back for the handler to restore.
    	cid = id;	
    	Thread th = new Thread( new MessageThread( cid ) );
    	th.start();
    }
	
    //채팅방 정보 변화시 얻어오는 같은 클래스
	public class RoomThread extends Thread{
		// Each push thread keeps its own ids and answer and hands itself to the handler with its
		// message, so pushes that overlap do not parse one another's answers.
		private int rid = ApplicationData.this.rid;
		private String strRes = "";

		public RoomThread(){}

		public void run(){
			try{
				// A failed check only posts message 6; the request is still attempted, and any
				// exception lands in the catch below.
				if(!checkNetworkState())
					handle.sendEmptyMessage(6);
				
				HttpClient client = new DefaultHttpClient();
				// Lists every room of the logged-in user; the parser later keeps only the room
				// whose rid matches this thread's rid.
				String url = "https://stroke-crc.or.kr/smartQI/chat_room_list.asp?id=" + mLoginData.getID();
				HttpGet get = new HttpGet( url );
				HttpResponse httpres = client.execute(get);
				
				HttpEntity resEntity = httpres.getEntity();
				// A null entity leaves strRes empty. The room parser then finds no <chat_list> and
				// stores nothing.
				if(resEntity != null)
					strRes = new String(EntityUtils.toByteArray(resEntity), "UTF-8");
				
				// Message 1 carries this thread object, so the handler can read its rid and answer
				// on the main thread.
				handle.obtainMessage( 1, this ).sendToTarget();
				
			}catch(Exception e){
				// The error text is stored on the application for whatever consumes message 9.
				strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
				handle.sendEmptyMessage( 9 );
				e.printStackTrace();
			}
			
		}
	}

    
    //푸시시 얻어오는 메세지 클래스
    public class MessageThread extends Thread{
    	/**
    	 * Stays -1 when the thread is built with the no-argument constructor.
    	 */
    	private int cid = -1;
    	private String strRes = "";
    	
    	public MessageThread(){}
    	public MessageThread(int cid){
    		this.cid = cid;
    	}
    	
		public void run(){
			try{
				if(!checkNetworkState())
					handle.sendEmptyMessage(6);
				
		
				HttpClient client = new DefaultHttpClient();
				// Fetches a single chat line; parseChatData expects it wrapped in an element named
				// after the cid.
				String url = "https://www.stroke-crc.or.kr/smartQI/chat_getone.asp?cid="+cid;
				HttpGet get = new HttpGet( url );
				HttpResponse httpres = client.execute(get);
				
				HttpEntity resEntity = httpres.getEntity();
				if(resEntity != null)
					strRes = new String(EntityUtils.toByteArray(resEntity), "UTF-8");
				
				handle.obtainMessage( 0, this ).sendToTarget();
				
			}catch(Exception e){
				strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
				handle.sendEmptyMessage(9);
				e.printStackTrace();
			}
			
		}
	}
    //Notice 얻어오는 같은 클래스
    class NoticeListThread extends Thread{
		private String strRes = "";
		
		public NoticeListThread(){}
		

		public void run(){
			try{
				if(!checkNetworkState())
					handle.sendEmptyMessage(6);
				
				HttpClient client = new DefaultHttpClient();
				
				// Notices are keyed by hospital code and come back as JSON, while the chat
				// requests return XML.
				String url = "https://app.m2comm.co.kr/smartqi/notice_list.php?org="+mLoginData.getHospitalCode();	
				HttpGet get = new HttpGet( url );
				HttpResponse httpres = client.execute(get);
				
				HttpEntity resEntity = httpres.getEntity();
				if(resEntity != null)
					strRes = new String(EntityUtils.toByteArray(resEntity), "UTF-8");
				
				// Message 8 makes the handler store the notices and then call initData on the main
				// screen.
				handle.obtainMessage( 8, this ).sendToTarget();
				
			}catch(Exception e){
				strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
				handle.sendEmptyMessage( 9 );
				e.printStackTrace();
			}
			
		}
	}
	
    //END 보고 목록 얻어오는 쓰레드
	class ENDReportListThread extends Thread {
			/**
			 * These copies are taken when the object is built. parseChattingRoomList builds it
			 * right after filling room, so a later push cannot swap the report being matched.
			 */
			private ChattingListData room = ApplicationData.this.room;
			private int rid = ApplicationData.this.rid;
			private String strRes = "";
			
			public ENDReportListThread() { }

			public void run() {
				try {
					if (!checkNetworkState())
						handle.sendEmptyMessage(6);
					
					HttpClient client = new DefaultHttpClient();
					// Returns the full END report list; the parser keeps only the entry whose sid
					// equals room's ReportID.
					String url = "https://www.stroke-crc.or.kr/smartQI/end_list.asp";
					HttpGet get = new HttpGet(url);
					HttpResponse httpres = client.execute(get);

					HttpEntity resEntity = httpres.getEntity();
					if (resEntity != null)
						strRes = new String(EntityUtils.toByteArray(resEntity),
								"UTF-8");
					// Message 3 lets the handler restore this thread's room and rid before
					// parsing.
					handle.obtainMessage(3, this).sendToTarget();
					
				} catch (Exception e) {
					strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
					handle.sendEmptyMessage(9);
					e.printStackTrace();
				}

			}
	}

    //chat_list 얻어오는 쓰레드
	class ChatListThread extends Thread {
		/**
		 * Copied from the shared rid at construction; by then handler case 3 has restored that
		 * field from the END thread.
		 */
		private int rid = ApplicationData.this.rid;
		private String strRes = "";

		public ChatListThread() {
		}

		public void run() {
			try {
				if (!checkNetworkState())
					handle.sendEmptyMessage(6);
					
				HttpClient client = new DefaultHttpClient();
				// Requests the chat lines of one room; parseChatList replaces the whole ChatList
				// table with them.
				String url = "https://www.stroke-crc.or.kr/smartQI/chat_list.asp?rid=" + rid;		
				HttpGet get = new HttpGet(url);
				HttpResponse httpres = client.execute(get);

				HttpEntity resEntity = httpres.getEntity();
				if (resEntity != null) 
					strRes = new String(EntityUtils.toByteArray(resEntity), "UTF-8");

				// Message 2 stores the list and then opens the room-created notice screen.
				handle.obtainMessage(2, this).sendToTarget();
			} catch (Exception e) {
				
				strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
				handle.sendEmptyMessage(9);
				e.printStackTrace();
			}

		}
	}

	/**
	 * This handler is built while the Application is constructed on the main thread, so it binds
	 * the main looper and every parse runs there, one message at a time. Each case copies the
	 * posting thread's fields into the shared ones first, because the parse methods read only
	 * those fields.
	 */
	final Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:	//push로 실제 대화내용이 들어왔을 때
				cid = ((MessageThread) msg.obj).cid;
				strRes = ((MessageThread) msg.obj).strRes;
				parseChatData();
				break;
			case 1: //채팅방 목록을 서버에서 받아와 저장할 때
				rid = ((RoomThread) msg.obj).rid;
				strRes = ((RoomThread) msg.obj).strRes;
				parseChattingRoomList();
				break;
			case 2: //채팅방이 새로 개설되었을 경우
				strRes = ((ChatListThread) msg.obj).strRes;
				parseChatList();
				
				// The notice screen is started through a one-shot PendingIntent that is sent at
				// once; the title and msg extras supply its text.
				Intent i = new Intent(main_context, GCMViewerActivity.class);
	    		Bundle b = new Bundle();
	    		b.putString("title", "SmartQI");
	    		b.putString("msg", "채팅방이 개설되었습니다.");
	    		i.putExtras(b);
	    		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	    		PendingIntent pi = PendingIntent.getActivity(main_context, 0, i, PendingIntent.FLAG_ONE_SHOT);
	    		
	    		try {
					pi.send();
				} catch (PendingIntent.CanceledException e) {
					e.printStackTrace();
				}	    			    		
				break;
			case 3:
				// Restoring room and rid before parsing lets the END parser match the room this
				// chain just inserted.
				room = ((ENDReportListThread) msg.obj).room;
				rid = ((ENDReportListThread) msg.obj).rid;
				strRes = ((ENDReportListThread) msg.obj).strRes;
				parseEndReportingList();
				break;
			case 8:
				strRes = ((NoticeListThread) msg.obj).strRes;
				parseNoticeData();
				// Runs after the notices are stored, so main_context must already be set through
				// setMainContext.
				main_context.initData();
				break;
			}
		}
	};

	public void setChatContext(Context c){
		// The cast throws ClassCastException unless the Context is a ChattingRoomActivity.
		context = (ChattingRoomActivity)c;
	}
	
	public void setMainContext(Context c){
		// The cast throws ClassCastException unless the Context is a MainActivity.
		main_context = (MainActivity)c;
	}
	/**
	 * Expects a JSON object whose values are notice objects with sid, subject, content and
	 * signdate. Any sid already in Notice is skipped, so repeated pushes add only new notices.
	 */
	public void parseNoticeData() {
		SmartQIDBHelper helper = new SmartQIDBHelper(this, "SmartQI_2.sqlite", null, 1);
		SQLiteDatabase db = helper.getWritableDatabase();
		
		try {
			JSONObject notice = new JSONObject(strRes);
			// Counts every entry, including skipped duplicates, so the full count equals the
			// number of entries in the answer.
			int count = 0;
			if (notice != null) {
				Iterator<String> noticekeys = notice.keys();
				while (noticekeys.hasNext()) {
					String key = noticekeys.next();
					JSONObject obj = notice.getJSONObject(key);
					
					count++;
					String sql = "select sid from Notice where sid=?";
					Cursor cs = db.rawQuery(sql, new String[] { obj.getString("sid") });
					if(cs.getCount() > 0){
						cs.close();
						continue;
					}
					
					cs.close();
					
					String signDate = obj.getString("signdate");
					
					ContentValues cv = new ContentValues();
					cv.put("sid", obj.getInt("sid"));
					cv.put("Title", obj.getString("subject"));
					cv.put("Content", obj.getString("content"));
					cv.put("RegTime", signDate);	//날짜 30일이 지나지 않은 것이라면 new에 넣어준다.
					long now = Calendar.getInstance().getTimeInMillis() / 1000;
					// now is in seconds. Dividing the age by 1000 and comparing it with 2592 marks
					// New=1 when the age is under 2,592,000 seconds, which is 30 days. For
					// example, an age of 86,400 gives 86, which is below 2592, so New=1.
					if( (now - Long.parseLong(signDate)) / 1000 < 2592 ){
						cv.put("New", 1);
					}else{
						cv.put("New", 2);
					}
					db.insert("Notice", null, cv);
					
					
				}
				db.close();
				setNoticeFullCount(count);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Scans the room list for the room whose rid equals the shared rid and ignores every other
	 * room.
	 */
	public void parseChattingRoomList() {
		String xml = strRes;

		SQLiteDatabase db = new SmartQIDBHelper(main_context, "SmartQI_2.sqlite", null, 1).getWritableDatabase();

		int start = 0;
		int end = 0;

		start = xml.indexOf("<chat_list>");

		if (-1 < start) {
			// 12 is the length of </chat_list>, so the slice keeps the closing tag; likewise 7
			// below is the length of </room>.
			end = xml.indexOf("</chat_list>") + 12;
			xml = xml.substring(start, end);
			start = xml.indexOf("<room>");
			if (start >= 0) {
				end = xml.indexOf("</room>") + 7;
				String tmp = xml.substring(start, end);

				String item;
				int tmpEnd = end;

				// The loop always leaves through a break: either after the matching room is
				// handled, or when no further <room> follows tmpEnd.
				while (start > 0) {
					room = new ChattingListData();
					// Each field is sliced from the end of its opening tag (its index plus the tag
					// length, 5 for <rid>) up to its closing tag. A missing closing tag gives -1
					// and makes substring throw.
					start = tmp.indexOf("<rid>") + 5;
					end = tmp.indexOf("</rid>");

					item = tmp.substring(start, end);
					
					int cur_rid = Integer.parseInt(item);
					
					if(cur_rid == rid){
						room.setRid(Integer.parseInt(item));

						start = tmp.indexOf("<PatientName>") + 13;
						end = tmp.indexOf("</PatientName>");

						item = tmp.substring(start, end);
						room.setPatientName(item);

						start = tmp.indexOf("<Member>") + 8;
						end = tmp.indexOf("</Member>");

						item = tmp.substring(start, end);
						room.setMember(item);
						
						start = tmp.indexOf("<Millis>") + 8;
						end = tmp.indexOf("</Millis>");

						item = tmp.substring(start, end);
						room.setMillis(item);
						
						start = tmp.indexOf("<NumberOfMember>") + 16;
						end = tmp.indexOf("</NumberOfMember>");

						item = tmp.substring(start, end);
						room.setNumberOfMember(Integer.parseInt(item));
						
						start = tmp.indexOf("<ReportID>") + 10;
						end = tmp.indexOf("</ReportID>");

						item = tmp.substring(start, end);
						room.setReportID(Integer.parseInt(item));
						
						start = tmp.indexOf("<id>") + 4;
						end = tmp.indexOf("</id>");

						item = tmp.substring(start, end);
						room.setID(item);

						// A rid that is already cached is left untouched, so the chain stops here
						// for rooms that are already known.
						String sql = "select * from ChattingRoom where rid='"
								+ room.getRid() + "'";
						Cursor c = db.rawQuery(sql, null);

						if (c.getCount() == 0) {
							c.close();
							sql = "insert into ChattingRoom (rid, PatientName, Member, Millis, NumberOfMember, ReportID, ID) values (?, ?, ?, ?, ?, ?, ?)";

							db.execSQL(sql, new Object[] {
									String.valueOf(room.getRid()),
									String.valueOf(room.getPatientName()),
									String.valueOf(room.getMember()),
									String.valueOf(room.getMillis()),
									String.valueOf(room.getNumberOfMember()),
									String.valueOf(room.getReportID()),
									String.valueOf(room.getID()) });
							// Only a newly inserted room fetches its END report; the thread copies
							// room as it was just filled.
							Thread th = new Thread( new ENDReportListThread() );
							th.start();
						} else{
							c.close();
						}
						break;
					}else{
						// Searching from tmpEnd, the end of the previous room, moves on to the
						// next <room> element.
						start = xml.indexOf("<room>", tmpEnd);
						if (start >= 0) {
							end = xml.indexOf("</room>", start) + 7;
							tmp = xml.substring(start, end);
							tmpEnd = end;
						}
						else 
							break;
					}
				}
				db.close();
			}
		}
	}
	
	/**
	 * Clears ChatList first, so afterwards the table holds exactly the chats of the last answer.
	 * An answer without <chat_list> leaves the table empty.
	 */
	public void parseChatList(){
		SQLiteDatabase db = new SmartQIDBHelper(main_context, "SmartQI_2.sqlite", null, 1).getWritableDatabase();
		
		String sql = "delete from ChatList";
		db.execSQL(sql);
		
		String xml = strRes;
		int start = 0;
		int end = 0;

		start = xml.indexOf("<chat_list>");

		if (-1 < start) {
			end = xml.indexOf("</chat_list>") + 12;
			xml = xml.substring(start, end);
			start = xml.indexOf("<chat>");
			if (start >= 0) {
				end = xml.indexOf("</chat>") + 7;
				String tmp = xml.substring(start, end);

				ChatListData chat;
				String item;
				int tmpEnd = end;

				// start is at least 11 on entry, because <chat> follows the 11-character
				// <chat_list>. The loop ends by break once no <chat> follows tmpEnd.
				while (start > 0) {
					chat = new ChatListData();
					start = tmp.indexOf("<cid>") + 5;
					end = tmp.indexOf("</cid>");

					item = tmp.substring(start, end);
					chat.setCid(Integer.parseInt(item));

					start = tmp.indexOf("<rid>") + 5;
					end = tmp.indexOf("</rid>");

					item = tmp.substring(start, end);
					chat.setRid(Integer.parseInt(item));

					start = tmp.indexOf("<Chat>") + 6;
					end = tmp.indexOf("</Chat>");

					item = tmp.substring(start, end);
					chat.setChat(item);

					start = tmp.indexOf("<Name>") + 6;
					end = tmp.indexOf("</Name>");

					item = tmp.substring(start, end);
					chat.setName(item);

					start = tmp.indexOf("<Millis>") + 8;
					end = tmp.indexOf("</Millis>");

					item = tmp.substring(start, end);
					chat.setMillis(item);

					start = tmp.indexOf("<id>") + 4;
					end = tmp.indexOf("</id>");

					item = tmp.substring(start, end);
					chat.setID(item);

					sql = "insert into ChatList ("
							+ "cid, rid, Chat, Name, Millis, ID) values (?, ?, ?, ?, ?, ?)";
					db.execSQL(sql, new Object[] {
							String.valueOf(chat.getCid()),
							String.valueOf(chat.getRid()),
							String.valueOf(chat.getChat()),
							String.valueOf(chat.getName()),
							String.valueOf(chat.getMillis()),
							String.valueOf(chat.getID()) });

					start = xml.indexOf("<chat>", tmpEnd);
					if (start >= 0) {
						end = xml.indexOf("</chat>", start) + 7;
						tmp = xml.substring(start, end);
						tmpEnd = end;
					} else
						break;

				}
				
				db.close();
			}
		}
	}

	/**
	 * Handles one pushed chat: it inserts the chat unless its cid is already stored, and asks the
	 * chat screen to show it when its rid is the open room.
	 */
	public void parseChatData() {
		int start = 0;
		int end = 0;
		
		if (strRes == null)
			return;

		String xml = strRes;
		// The answer wraps the chat in a tag built from the cid, for example <chat42> for cid 42.
		start = xml.indexOf("<chat" + cid + ">");
		
		if (start >= 0) {
			end = xml.indexOf("</chat" + cid + ">") + 7;
			String tmp = xml.substring(start, end);
			start = tmp.indexOf("<cid>") + 5;
			end = tmp.indexOf("</cid>");

			String strCid = tmp.substring(start, end);
			
			// indexOf returns -1 when <cid> is absent, which gives start 4, so start > 4 means the
			// tag was found.
			if (start > 4) {
				start = tmp.indexOf("<rid>") + 5;
				end = tmp.indexOf("</rid>");

				String strRid = tmp.substring(start, end);
				
				start = tmp.indexOf("<Chat>") + 6;
				end = tmp.indexOf("</Chat>");

				String strChat = tmp.substring(start, end);

				start = tmp.indexOf("<Name>") + 6;
				end = tmp.indexOf("</Name>");

				String strName = tmp.substring(start, end);

				start = tmp.indexOf("<Millis>") + 8;
				end = tmp.indexOf("</Millis>");

				String strMillis = tmp.substring(start, end);

				start = tmp.indexOf("<id>") + 4;
				end = tmp.indexOf("</id>");
				String strId = tmp.substring(start, end);
				
				SmartQIDBHelper helper = new SmartQIDBHelper(this,
						"SmartQI_2.sqlite", null, 1);
				SQLiteDatabase db = helper.getWritableDatabase();

				// The cid check keeps a chat that parseChatList or an earlier push already stored
				// from being inserted twice.
				String sql = "select * from ChatList where cid=?";
				Cursor c = db.rawQuery(sql, new String[] { strCid });

				if (c.getCount() == 0) {
					c.close();
					sql = "insert into ChatList (cid, rid, Chat, Name, Millis, ID) values (?, ?, ?, ?, ?, ?)";

					db.execSQL(sql, new Object[] { strCid, strRid, strChat, strName, strMillis, strId });
					
					recvRid = Integer.parseInt(strRid);
					
					// context is used only when the rids match, so setChatContext must have run
					// whenever curRid names a room.
					if( recvRid == curRid )
						context.getMessage(Integer.parseInt(strCid));
				} else{
					c.close();					
				}
				
				db.close();
			}
		}		
	}

	/**
	 * Finds the END report whose sid equals room's ReportID and stores it with its chatting-room
	 * link. Whenever the list had at least one <end>, it then starts ChatListThread.
	 */
	public void parseEndReportingList(){
		
		SQLiteDatabase db = new SmartQIDBHelper(main_context, "SmartQI_2.sqlite", null, 1).getWritableDatabase();
	
		String xml = strRes;
		int start = 0;
		int end = 0;

		start = xml.indexOf("<end_list>");

		if (-1 < start) {
			// 11 and 6 are the lengths of </end_list> and </end>, so each slice includes its
			// closing tag.
			end = xml.indexOf("</end_list>") + 11;
			xml = xml.substring(start, end);
			start = xml.indexOf("<end>");
			if (start >= 0) {
				end = xml.indexOf("</end>") + 6;
				String tmp = xml.substring(start, end);

				ENDReportListData data;
				String item;
				int tmpEnd = end;

				while (start > 0) {
					data = new ENDReportListData();
					int sid;
					start = tmp.indexOf("<sid>") + 5;
					end = tmp.indexOf("</sid>");

					item = tmp.substring(start, end);
					sid = Integer.parseInt(item);
					
					// Only the report tied to the current room is stored; the else branch moves
					// past all the others.
					if(sid == room.getReportID()){
						data.setSid(Integer.parseInt(item));
						start = tmp.indexOf("<d_name>") + 8;
						end = tmp.indexOf("</d_name>");
	
						item = tmp.substring(start, end);
	
						start = tmp.indexOf("<p_name>") + 8;
						end = tmp.indexOf("</p_name>");
	
						item = tmp.substring(start, end);
						data.setPatientName(item);
	
						start = tmp.indexOf("<end_gubun>") + 11;
						end = tmp.indexOf("</end_gubun>");
	
						item = tmp.substring(start, end);
						data.setEND(item);
	
						start = tmp.indexOf("<p_date>") + 8;
						end = tmp.indexOf("</p_date>");
	
						item = tmp.substring(start, end);
						data.setDate(item);
	
						start = tmp.indexOf("<p_time>") + 8;
						end = tmp.indexOf("</p_time>");
	
						item = tmp.substring(start, end);
						data.setTime(item);
	
						start = tmp.indexOf("<nhiss>") + 7;
						end = tmp.indexOf("</nhiss>");
	
						item = tmp.substring(start, end);
						// <nhiss> must hold an integer; any other text throws
						// NumberFormatException and ends the parse.
						data.setNIHSS(Integer.parseInt(item));
	
						start = tmp.indexOf("<memo>") + 6;
						end = tmp.indexOf("</memo>");
	
						item = tmp.substring(start, end);
						data.setMemo(item);
	
						start = tmp.indexOf("<signdate>") + 10;
						end = tmp.indexOf("</signdate>");	
						item = tmp.substring(start, end);
						// getRegTimeMillis turns the text form of signdate into epoch milliseconds
						// before it is stored.
						item = getRegTimeMillis(item);
						data.setRegistTime(item);
						
						int rid = -1;
						int chatCreated = 0;
						String sql;
						
						// If a ChattingRoom row already references this report, its rid is linked
						// and ChattingCreated becomes 1. Otherwise rid stays -1 and the flag stays
						// 0.
						sql = "select rid from ChattingRoom where ReportID='"+ data.getSid() +"'";
						Cursor c = db.rawQuery(sql, null);
						c.moveToFirst();
						
						if(c.getCount() > 0){
							rid = c.getInt(0);
							chatCreated = 1;
						}
						
						c.close();
						
						sql = "insert into ENDReporting "
								+ "(sid, PatientName, END, Date, Time, Millis, NHISS, Memo, RegistTime, Hospital, ChattingCreated, rid) values ("
								+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
	
							// The Millis column is derived from p_date and p_time by getMillis,
							// separately from RegistTime.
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
									String.valueOf(mLoginData.getHospitalCode()),
									String.valueOf(chatCreated),
									String.valueOf(rid) });
							
							break;
					}else{
						start = xml.indexOf("<end>", tmpEnd);
						if (start >= 0) {
							end = xml.indexOf("</end>", start) + 6;
							tmp = xml.substring(start, end);
							tmpEnd = end;
						} else
							break;
					}
				}
				db.close();
				
				// Fetches chats for the shared rid, which handler case 3 set from the END thread,
				// so the chain continues to message 2.
				Thread th = new Thread( new ChatListThread() );
				th.start();
			}
		}
	}
	
	/**
	 * Expects yyyy-MM-dd, a space, a two-character marker at indexes 11 and 12, a space, then
	 * h:mm:ss. The hour is taken modulo 12, and 12 is added unless the marker is 오전. So 오전
	 * 12:05:09 gives hour 0, and any other marker with 3:05:09 gives 15.
	 */
	public String getRegTimeMillis(String date){
		Calendar c = Calendar.getInstance();
		
		int year, mon, day, hour, min, sec;
		int endOffset = 0;
		
		year = Integer.parseInt( date.substring(0, 4) );
		// Calendar months are zero-based, hence the minus one.
		mon = Integer.parseInt( date.substring(5, 7) ) - 1;
		day = Integer.parseInt( date.substring(8, 10) );
		
		if( (date.substring(11, 13)).compareTo("오전") == 0 ){
			endOffset = date.indexOf(":");
			hour = Integer.parseInt( date.substring(14, endOffset) ) % 12;
		}else{
			endOffset = date.indexOf(":");
			hour = Integer.parseInt( date.substring(14, endOffset) ) % 12 + 12;
		}
		
		// Minutes are the two digits after the colon; seconds are everything from three characters
		// past the colon to the end.
		min = Integer.parseInt( date.substring(endOffset + 1, endOffset + 3) );
		sec = Integer.parseInt( date.substring(endOffset + 4) );
		
		c.set(year, mon, day, hour, min, sec);
		
		return Long.toString( c.getTimeInMillis() );
	}
	
	/**
	 * Expects date as yyyy-MM-dd and time as HH:mm; for example, time 09:30 gives hour 9 and
	 * minute 30. The seconds are not set, so they keep the current time's value.
	 */
	public String getMillis(String date, String time){
		Calendar c = Calendar.getInstance();
		
		int year, mon, day, hour, min;
		
		year = Integer.parseInt( date.substring(0, 4) );
		mon = Integer.parseInt( date.substring(5, 7) ) - 1;
		// The day is read from index 8 to the end of the string.
		day = Integer.parseInt( date.substring(8) );
		
		
		hour = Integer.parseInt( time.substring(0, 2) );
		
		min = Integer.parseInt( time.substring(3) );
		
		c.set(year, mon, day, hour, min);
		
		return Long.toString( c.getTimeInMillis() );
	}
	
	/**
	 * Returns true when the mobile network is connected; otherwise the Wi-Fi state decides. The
	 * null check covers devices whose getNetworkInfo has no mobile entry.
	 */
	public boolean checkNetworkState() {
	    ConnectivityManager cm = (ConnectivityManager) this.getSystemService( Context.CONNECTIVITY_SERVICE);
	    NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    boolean netState = false;
	    
	    if(ni != null)
	    	netState = ni.isConnected();
	    
	    if(!netState)
	    	netState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
	    
	    return netState;
	}
	
	/**
	 * PushMsg is emptied before the insert, so it holds only the latest message together with its
	 * save time in milliseconds.
	 */
	public void saveToDB(String message){
		SmartQIDBHelper helper = new SmartQIDBHelper(this, "SmartQI_2.sqlite", null, 1);
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = "delete from PushMsg";
		db.execSQL(sql);
		
		Calendar c = Calendar.getInstance();
		
		sql = "insert into PushMsg values (?, ?)";
		db.execSQL( sql, new Object[] { message, String.valueOf(c.getTimeInMillis()) } );
		
		db.close();
	}
	
	
}
