/*
 * Signs a user in against the server and mirrors server data into local SQLite tables. At start it
 * restores an ID and password saved as files in the app data directory, logging in at once when
 * both exist, and loads the hospital list on a worker thread. RequestAsync delivers the login
 * reply to requestOnSuccess, which saves or deletes the credential files and posts message 8 to
 * store preferences and leave the screen. Two sync paths share the strRes buffer: updateDB stages
 * 3 to 5 call each other synchronously over JSON, while an XML chain alternates fetch threads with
 * Handler messages 3 to 7.
 */
package com.veltanor.smartqi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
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
import com.veltanor.smartqi.data.HospitalData;
import com.veltanor.smartqi.data.LoginData;
import com.veltanor.smartqi.data.MagicProcessData;
import com.veltanor.smartqi.data.MagicStepData;
import com.veltanor.smartqi.utils.SmartQIDBHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, touch and RequestAsync listener, so one instance handles the
 * buttons, the keyboard-hiding touch and the login reply. The handle field at the end carries
 * worker-thread results back to the thread that created the activity.
 */
public class LoginActivity extends Activity implements View.OnClickListener, View.OnTouchListener, IRequestResult 
{
	/**
	 * Application-wide object from getApplicationContext; the login result, hospital list and chat
	 * list are stored on it so later screens can read them.
	 */
	private ApplicationData appData;
	private EditText		etID;
	private EditText 		etPW;
	private Button 			btnLogin;
	/**
	 * Single response buffer shared by every fetch thread and by the parsers. Each parser reads
	 * whatever the last fetch stored, so a fetch must finish before its parser runs; the message
	 * chain keeps that order by posting the next message only after the fetch has written here.
	 */
	private String			strRes;
	/**
	 * Text shown by Handler case 1; every error path sets it just before posting that message.
	 */
	private String			strErrorMsg;
	private Button			btnSaveID;
	/**
	 * Set by checkSaved when id.dat is non-empty and flipped by the save-ID button. It is only
	 * read by checkSave after a successful login, so toggling the button alone changes no file.
	 */
	private boolean			flagSaveID;
	private Button			btnSavePW;
	private boolean			flagSavePW;
	private Context 		context;
	private TextView 		tvPermission;
	private ProgressDialog 	dialog;
	private InputMethodManager imm;
	/**
	 * Room ids collected from the chat-room list; ChatListThread and updateDB stage 4 fetch one
	 * chat list per entry, in this order.
	 */
	private ArrayList<String> ridList;
	/**
	 * Raw chat-list responses in ridList order, parsed afterwards by parseChatList or by updateDB
	 * stage 4.
	 */
	private ArrayList<String> chatList;
	/**
	 * ReportID of every chat room seen by parseChattingRoomList; parseEndReportingList keeps
	 * another user's report only when its sid is in this list.
	 */
	private ArrayList<String> end_id_list;
	/**
	 * Tells requestOnSuccess which request a reply belongs to: 1 for the login, 2 for the stage-2
	 * request.
	 */
	private int requestType = 0;
	/**
	 * Hex MD5 of the typed password; sent with the login request and written to preferences on
	 * success instead of the plain text.
	 */
	private String strPwMd5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		// permitAll lifts StrictMode's checks for this thread, so the synchronous HttpClient and
		// SQLite work that updateDB and the Handler-driven parsers do is not flagged when it runs
		// on the main thread.
		if(android.os.Build.VERSION.SDK_INT>9)
        {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
        }
		
		// Touches on the top area go to onTouch, which hides the keyboard.
		LinearLayout ll = (LinearLayout)findViewById(R.id.LoginTopLinear);
		ll.setOnTouchListener(this);
		
		etID = (EditText)findViewById(R.id.LoginIDEditText);
		etPW = (EditText)findViewById(R.id.LoginPWEditText);
		btnLogin = (Button)findViewById(R.id.LoginButton);
		btnLogin.setOnClickListener(this);
		tvPermission = (TextView)findViewById(R.id.LoginCheckPermissionTextView);
		tvPermission.setClickable(true);
		tvPermission.setOnClickListener(this);
		btnSaveID = (Button)findViewById(R.id.LoginSaveIDButton);
		btnSaveID.setOnClickListener(this);
		btnSavePW = (Button)findViewById(R.id.LoginSavePWButton);
		btnSavePW.setOnClickListener(this);
		
		// checkNetworkState reads context from worker threads; it is assigned here, before any
		// worker thread is started below.
		context = this;
		appData = (ApplicationData)getApplicationContext();
		
		initViewSize();
		
		// Fills the fields and the two save flags from id.dat and pw.dat; it must run before the
		// auto-login test below, which reads those flags.
		checkSaved();
		
		// Auto-login: with both ID and password restored, the login request is sent straight away
		// with the restored field text, exactly as a press of the login button would.
		if(flagSaveID == true && flagSavePW == true)
		{
			updateDB(1);
		}
		
		//--- 키보드 매니저 얻어오기 ---//
		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		//--- 병원 리스트 얻어오기 ---//
		Thread th = new Thread(new HospitalListThread());
		// The hospital list loads in parallel with any auto-login. The login reply reaches
		// requestOnSuccess as a parameter rather than through strRes, so it does not depend on
		// this thread's writes to that buffer.
		th.start();
	}
	
	/**
	 * Fetches the hospital list and parses it on the worker thread itself, not via the Handler.
	 * Every exception, from the network or from the string parsing, is swallowed, so a failure
	 * leaves appData.mHospital with whatever entries were added before it.
	 */
	class HospitalListThread extends Thread
	{
		@Override
		public void run() 
		{
			try 
			{
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet();
				String url = "https://qi-registry.example/smartQI/hos_list.asp";
				get.setURI(URI.create(url));
				HttpResponse res = client.execute(get);
				HttpEntity resEntity = res.getEntity();
				if(resEntity != null)
				{
					// The bytes are decoded as UTF-8 whatever charset the response declares.
					strRes = new String(EntityUtils.toByteArray(resEntity), "UTF-8");
				}
				// Runs even when the entity was null, in which case strRes still holds whatever an
				// earlier fetch left there.
				parseHospitalList();
			}
			catch(Exception e)
			{}
		}
	}
	
	/**
	 * Scans the XML by string search, not with a parser: it cuts out the <org_list> block, then
	 * walks the <org> elements by searching from count, the index reached at the end of the
	 * previous element. Each element becomes a HospitalData, added only when its name is
	 * non-empty; an empty number leaves the code at the HospitalData default. The list on appData
	 * is replaced at the first element, not appended to.
	 */
	public void parseHospitalList()
	{
		int start, end;
		String tmp;
		
		String xml = strRes;
		
		start = xml.indexOf("<org_list>");
		if(start >= 0)
		{
			// +11 is the length of "</org_list>", so the cut keeps the whole closing tag.
			end = xml.indexOf("</org_list>") + 11;
			xml = xml.substring(start, end);
			start = xml.indexOf("<org>");
			if(start >= 0)
			{
				// "</org>" is six characters, so +5 stops at its '>'; the field searches only need
				// the inner tags, and the next search from count cannot match an <org> at that
				// '>'.
				end = xml.indexOf("</org>") + 5;
				tmp = xml.substring(start, end);
				int count = end;
				appData.mHospital = new ArrayList<HospitalData>();
				// After the cut xml begins with "<org_list>", so the first <org> sits at index 10
				// or later and the loop is entered; it ends only through the break. Example: for
				// <org_list><org><org_Num>12</org_Num><org_name>A</org_name></org></org_list> one
				// HospitalData with code 12 and name A is added, then the search from count finds
				// no further <org> and breaks.
				while(start > 0)
				{
					HospitalData data = new HospitalData();
					// +9 skips "<org_Num>". A missing tag makes indexOf return -1, so substring
					// throws; the thread's catch absorbs it and the parse ends with the entries
					// added so far.
					start = tmp.indexOf("<org_Num>") + 9;
					end = tmp.indexOf("</org_Num>");
					String item = tmp.substring(start, end);
					if(!item.equals(""))
					{
						data.setHospitalCode(Integer.parseInt(item));
					}
					
					start = tmp.indexOf("<org_name>") + 10;
					end = tmp.indexOf("</org_name>");
					item = tmp.substring(start, end);
					if(!item.equals(""))
					{
						data.setHospitalName(item);
						appData.mHospital.add(data);
					}
					
					// Searching from count moves on to the next <org>; start is reassigned here,
					// and this is the value the while test sees.
					start = xml.indexOf("<org>", count);
					if(start >= 0)
					{
						end = xml.indexOf("</org>", start) + 5;
						tmp = xml.substring(start, end);
						count = end;
					}
					else
						break;
				}
			}	
		}
	}
	
	/**
	 * Scales the fixed sizes in the layout by the ratio of the screen to a 720x1280 reference.
	 * Heights use the height ratio; widths, horizontal paddings and text sizes use the width
	 * ratio. Each value is rounded up with Math.ceil. Example: on 1080x1920 both ratios are 1.5,
	 * so a 90-pixel height becomes 135; on 480x800 the ratios are 0.667 and 0.625, so a 90-pixel
	 * height becomes ceil(56.25) = 57.
	 */
	public void initViewSize()
	{
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		int iWidth = display.getWidth();
		int iHeight = display.getHeight();
		float fWidthScale = iWidth / 720.0f;
		float fHeightScale = iHeight / 1280.0f;
		
		// Only an exact 720x1280 screen is left untouched; any other size, larger or smaller, is
		// scaled.
		if(iWidth == 720 && iHeight == 1280)
			return;
		
		LinearLayout topLinear = (LinearLayout)findViewById(R.id.LoginTopLinear);
		int height = topLinear.getLayoutParams().height;
		height = (int) Math.ceil(height * fHeightScale);
		topLinear.getLayoutParams().height = height;
		
		LinearLayout inputLinear = (LinearLayout)findViewById(R.id.LoginInputLinear);
		int paddingLeft = inputLinear.getPaddingLeft();
		int paddingRight = inputLinear.getPaddingRight();
		paddingLeft = (int) Math.ceil(paddingLeft * fWidthScale);
		paddingRight = (int) Math.ceil(paddingRight * fWidthScale);
		// setPadding writes 0 for top and bottom here, so any vertical padding the layout gave
		// this container is replaced.
		inputLinear.setPadding(paddingLeft, 0, paddingRight, 0);
		
		LinearLayout inputInfoLinear = (LinearLayout)findViewById(R.id.LoginInputInfoLinear);
		// The vertical paddings of this container are scaled by the width ratio, not the height
		// ratio.
		int paddingTop = inputInfoLinear.getPaddingTop();
		int paddingBottom = inputInfoLinear.getPaddingBottom(); 
		paddingTop = (int) Math.ceil(paddingTop * fWidthScale);
		paddingBottom = (int) Math.ceil(paddingBottom * fWidthScale);
		inputInfoLinear.setPadding(0, paddingTop, 0, paddingBottom);
		
		height = btnLogin.getLayoutParams().height;
		height = (int) Math.ceil(height * fHeightScale);
		btnLogin.getLayoutParams().height = height;
		// getTextSize returns pixels, which is why the scaled value is set back with
		// COMPLEX_UNIT_PX; passing it as sp would multiply it by the font scale a second time.
		float textSize = btnLogin.getTextSize();
		textSize = (float) Math.ceil(textSize * fWidthScale);
		btnLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		
		height = btnSaveID.getLayoutParams().height;
		height = (int) Math.ceil(height * fHeightScale);
		btnSaveID.getLayoutParams().height = height;
		int width = btnSaveID.getLayoutParams().width;
		width = (int) Math.ceil(width * fWidthScale);
		btnSaveID.getLayoutParams().width = width;
		TextView tv = (TextView)findViewById(R.id.LoginSaveIDTextView);
		textSize = tv.getTextSize();
		textSize = (float) Math.ceil(textSize * fWidthScale);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		
		height = btnSavePW.getLayoutParams().height;
		height = (int) Math.ceil(height * fHeightScale);
		btnSavePW.getLayoutParams().height = height;
		width = btnSavePW.getLayoutParams().width;
		width = (int) Math.ceil(width * fWidthScale);
		btnSavePW.getLayoutParams().width = width;
		tv = (TextView)findViewById(R.id.LoginSavePWTextView);
		textSize = tv.getTextSize();
		textSize = (float) Math.ceil(textSize * fWidthScale);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		
		LinearLayout bottomLinear = (LinearLayout)findViewById(R.id.LoginCheckPermissionLinear);
		height = bottomLinear.getLayoutParams().height;
		height = (int) Math.ceil(height * fHeightScale);
		bottomLinear.getLayoutParams().height = height;
		textSize = tvPermission.getTextSize();
		textSize = (float) Math.ceil(textSize * fWidthScale);
		tvPermission.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		
		TextView tvBottomArrow = (TextView)findViewById(R.id.LoginCheckPermissionArrowTextView);
		height = tvBottomArrow.getLayoutParams().height;
		height = (int) Math.ceil(height * fHeightScale);
		tvBottomArrow.getLayoutParams().height = height;
		width = tvBottomArrow.getLayoutParams().width;
		width = (int) Math.ceil(width * fWidthScale);
		tvBottomArrow.getLayoutParams().width = width;
		textSize = tvBottomArrow.getTextSize();
		textSize = (float) Math.ceil(textSize * fWidthScale);
		tvBottomArrow.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		
		// The edit fields only change height; their text size stays as laid out.
		etID.getLayoutParams().height = (int) Math.ceil(etID.getLayoutParams().height * fHeightScale);
		etPW.getLayoutParams().height = (int) Math.ceil(etPW.getLayoutParams().height * fHeightScale);
	}
	/**
	 * Reads id.dat, then pw.dat, from the app's data directory, joining all lines with no
	 * separator, and restores each non-empty value into its field, check-button image and flag. A
	 * missing id.dat throws before pw.dat is opened, so a saved password is restored only when an
	 * ID file exists. Both exits return false, so the result carries nothing; callers read the
	 * flags instead.
	 */
	public boolean checkSaved()
	{
		PackageManager packageManager = getPackageManager(); 
		
		String savedId = new String();
		String savedPw = new String();
        try 
        {
			// dataDir from the package's ApplicationInfo is the app's private data directory;
			// checkSave, saveID and savePW build the same two file paths from it.
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
			ApplicationInfo appInfo = packageInfo.applicationInfo;
			String pathPackage = appInfo.dataDir;
			String filePath = pathPackage + "/id.dat";
			
           	FileInputStream fis = new FileInputStream(filePath);
           	BufferedReader bufferReader = new BufferedReader(new InputStreamReader(fis));
       		String temp = "";
           	
       		while((temp = bufferReader.readLine()) != null)
           	{
       			savedId += temp;
           	}
       		
       		// compareTo("") != 0 is a non-empty test; an empty file leaves the field blank and the
       		// flag false.
       		if(savedId.compareTo("") != 0)
       		{
       			etID.setText(savedId);
       			btnSaveID.setBackgroundResource(R.drawable.login_check_o);
       			flagSaveID = true;
       		}
			
   			filePath = pathPackage + "/pw.dat";
   			fis = new FileInputStream(filePath);
           	bufferReader = new BufferedReader(new InputStreamReader(fis));
       		temp = "";
           	
       		while((temp = bufferReader.readLine()) != null)
           	{
       			savedPw += temp;
           	}
       		
       		if(savedPw.compareTo("") != 0)
       		{
       			etPW.setText(savedPw);
       			btnSavePW.setBackgroundResource(R.drawable.login_check_o);
       			flagSavePW = true;
       		}
   			return false;
		}
        catch (Exception e) 
		{ 
			e.printStackTrace();
		}
        return false;
    }
	/**
	 * Applies the two save choices after a successful login. A set flag rewrites the file with the
	 * current field text; a cleared flag deletes it. File.delete on a missing file just returns
	 * false, so clearing an already absent file does no harm.
	 */
	public void checkSave()
	{
		if(flagSaveID)
		{
			saveID();
		}
		else
		{
			PackageManager packageManager = getPackageManager(); 
	        try 
	        {
				PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
				ApplicationInfo appInfo = packageInfo.applicationInfo;
				String pathPackage = appInfo.dataDir;
				String filePath = pathPackage + "/id.dat";
				File file=new File(filePath);
				file.delete();
			}
	        catch (Exception e) 
			{ 
				e.printStackTrace();
			}
		}
		
		if(flagSavePW)
		{
			savePW();
		}
		else
		{
			PackageManager packageManager = getPackageManager(); 
	        try 
	        {
				PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
				ApplicationInfo appInfo = packageInfo.applicationInfo;
				String pathPackage = appInfo.dataDir;
				String filePath = pathPackage + "/pw.dat";
				File file=new File(filePath);
				file.delete();
			}
	        catch (Exception e) 
			{ 
				e.printStackTrace();
			}
		}
	}
	/**
	 * Overwrites id.dat (append false) with the ID field's text, encoded in the platform default
	 * charset; checkSaved reads it back through an InputStreamReader with the same default. Any
	 * failure is only printed.
	 */
	public void saveID()
	{
		PackageManager packageManager = getPackageManager(); 
        try 
        {
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
			ApplicationInfo appInfo = packageInfo.applicationInfo;
			String pathPackage = appInfo.dataDir;
			String filePath = pathPackage + "/id.dat";
			
			String strSaveText = etID.getText().toString();
            File savefile = new File(filePath);
            FileOutputStream fos = new FileOutputStream(savefile, false);        
            fos.write(strSaveText.getBytes());
            fos.close();
		}
        catch (Exception e) 
		{ 
			e.printStackTrace();
		}
	}
	/**
	 * Same as saveID for pw.dat. It stores the password exactly as typed, not the MD5 value;
	 * checkSaved relies on that to refill the field, which is hashed again at the next login.
	 */
	public void savePW()
	{
		PackageManager packageManager = getPackageManager(); 
        try 
        {
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
			ApplicationInfo appInfo = packageInfo.applicationInfo;
			String pathPackage = appInfo.dataDir;
			String filePath = pathPackage + "/pw.dat";
			
			String strSaveText = etPW.getText().toString();
            File savefile = new File(filePath);
            FileOutputStream fos = new FileOutputStream(savefile, false);
            fos.write(strSaveText.getBytes());
            fos.close();
		}
        catch (Exception e) 
		{ 
			e.printStackTrace();
		}
	}
	
	/**
	 * Dispatches on the view id. The save buttons only flip their flag and image; the files follow
	 * at the next successful login through checkSave.
	 */
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.LoginButton:
			updateDB(1);
			break;
		case R.id.LoginSaveIDButton:
			if(flagSaveID)
			{
				flagSaveID = false;
				btnSaveID.setBackgroundResource(R.drawable.login_check);
			}
			else
			{
				flagSaveID = true;
				btnSaveID.setBackgroundResource(R.drawable.login_check_o);
			}
			break;
		case R.id.LoginSavePWButton:
			if(flagSavePW)
			{
				flagSavePW = false;
				btnSavePW.setBackgroundResource(R.drawable.login_check);
			}
			else
			{
				flagSavePW = true;
				btnSavePW.setBackgroundResource(R.drawable.login_check_o);
			}
			break;
		case R.id.LoginCheckPermissionTextView:
			Intent intent = new Intent(this, CheckPermissionActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP reuses an existing CheckPermissionActivity in the task and
			// closes the activities above it, instead of stacking another copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
	}
	/**
	 * Stage dispatcher. Stages 1 and 2 send asynchronous requests through RequestAsync; the
	 * stage-2 reply leads into stage 3. Stages 3, 4 and 5 run synchronously on the calling thread,
	 * each calling the next: chat rooms, then the chat list of every room, then end reports and
	 * admission reports, and finally NoticeListThread, whose message 8 completes login. Any other
	 * value does nothing.
	 */
	private void updateDB(int i)
	{
		if(i == 1)
		{
			// The dialog is not cancelable, so it stays up until Handler case 8, requestOnError, a
			// failed login or the login parse error dismisses it.
			dialog = new ProgressDialog(this);
	        dialog.setMessage("Login...");
	        dialog.setCancelable(false);
	        dialog.show();	
	        
	        // The MD5 hex holds only 0-9 and a-f, so unlike the ID it needs no URL encoding.
	        strPwMd5 = getMD5Hash(etPW.getText().toString());
	        
	        String url = "https://www.qi-registry.example/smartQI/login_ok.asp?id=" + Uri.encode(etID.getText().toString()) + "&pw=" + strPwMd5;
	    	HttpRequest httpRequest = new HttpRequest();
	    	httpRequest.setRequest(url);
	    	RequestAsync doReq = new RequestAsync(this, this, false);
	    	doReq.setHttpRequest(httpRequest);
	    	// requestType must be set before execute, because requestOnSuccess switches on it when
	    	// the reply arrives.
	    	requestType = 1;
	    	doReq.execute("");
		}
		else if(i == 2)
		{
			String url = "https://www.qi-registry.example/smartQI/hos_user.asp?org=" + appData.mLoginData.getHospitalCode();
	    	HttpRequest httpRequest = new HttpRequest();
	    	httpRequest.setRequest(url);
	    	RequestAsync doReq = new RequestAsync(this, this, false);
	    	doReq.setHttpRequest(httpRequest);
	    	requestType = 2;
	    	doReq.execute("");
		}
		else if(i == 3)
		{
			// This local strRes hides the shared field, so the chat-room reply stays private to
			// this stage and no other thread can overwrite it; stages 4 and 5 write the field
			// again.
			String strRes = "";
			ridList = new ArrayList<String>();
			chatList = new ArrayList<String>();
			// ChattingRoom is cleared before the fetch, so a failed fetch leaves the table empty
			// rather than holding the previous rows.
			SQLiteDatabase db = new SmartQIDBHelper(this, "SmartQI_2.sqlite", null, 1).getWritableDatabase();
			String sql = "delete from ChattingRoom";
			db.execSQL(sql);
			try 
	        {
				HttpClient client = new DefaultHttpClient();
				String url = "https://qi-registry.example/smartQI/chat_room_list.asp?id=" + Uri.encode(appData.mLoginData.getID());
				HttpGet get = new HttpGet(url);
				HttpResponse res = client.execute(get);
				HttpEntity resEntity = res.getEntity();
				if(resEntity != null)
				{
					strRes = new String(EntityUtils.toByteArray(resEntity), "UTF-8");
				}
			} 
	        catch (IOException e) 
			{
				// After a network failure strRes is still "", so the JSON parse below throws and
				// posts the error toast; the chain still goes on to stage 4 with the empty ridList
				// created above.
				e.printStackTrace();
			}
			// The in-memory chat list on appData is rebuilt alongside the table.
			appData.mChattingList = new ArrayList<ChattingListData>();
			
			try 
			{
				JSONObject json = new JSONObject(strRes);
				JSONArray array = json.getJSONArray("chatroom_list");
				
				if(array.length() > 0)
				{
					for(int a = 0; a < array.length(); a++)
					{
						ChattingListData room = new ChattingListData();
						JSONObject obj = array.getJSONObject(a);
						// rid is kept as the raw string for the stage-4 URL and parsed to int for
						// the row. A non-numeric rid throws NumberFormatException, which is not a
						// JSONException and escapes to the caller; requestOnSuccess case 2 catches
						// it.
						ridList.add(obj.getString("rid"));
						room.setRid(Integer.parseInt(obj.getString("rid")));
						room.setPatientName(obj.getString("PatientName"));
						room.setMember(obj.getString("Member"));
						room.setMillis(obj.getString("Millis"));
						room.setNumberOfMember(Integer.parseInt(obj.getString("NumberOfMember")));
						appData.mChattingList.add(room);
						
						// The ReportID and ID columns take whatever the ChattingListData getters
						// return, since this branch sets neither from the JSON.
						sql = "insert into ChattingRoom (rid, PatientName, Member, Millis, NumberOfMember, ReportID, ID) values " + 
			    				"(?, ?, ?, ?, ?, ?, ?)";
						db.execSQL(sql, new String[] {
								String.valueOf(room.getRid()), String.valueOf(room.getPatientName()), String.valueOf(room.getMember()),
								String.valueOf(room.getMillis()), String.valueOf(room.getNumberOfMember()), String.valueOf(room.getReportID()),
								String.valueOf(room.getID()) });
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
			// Reached whether or not the parse above succeeded.
			updateDB(4);
		}
		else if(i == 4)
		{
			int b = 0;
			
			try
			{
				// The whole loop sits in one try, so the first failed fetch skips the remaining
				// rooms; chatList keeps the responses already received.
				for(b = 0; b < ridList.size(); b++)
				{
					HttpClient client = new DefaultHttpClient();
					String url = "https://www.qi-registry.example/smartQI/chat_list.asp?rid=" + ridList.get(b);
					HttpGet get = new HttpGet(url);
					HttpResponse res = client.execute(get);
					HttpEntity resEntity = res.getEntity();
					if(resEntity != null)
					{
						strRes = new String(EntityUtils.toByteArray(resEntity), "UTF-8");
						chatList.add(strRes);
					}
				}
			}
			catch(IOException e)
			{
				strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
	    		handle.sendEmptyMessage(1);
				e.printStackTrace();
			}
			
			// ChatList is cleared even when no response arrived, then refilled from chatList. Each
			// response is parsed in its own try, so one malformed reply does not stop the others,
			// but it posts its own error toast.
			SQLiteDatabase db = new SmartQIDBHelper(this, "SmartQI_2.sqlite", null, 1).getWritableDatabase();
			String sql = "delete from ChatList";
			db.execSQL(sql);
			
			for(int c = 0; c < chatList.size(); c++)
			{	
				try
				{
					JSONObject json = new JSONObject(chatList.get(c));
					JSONArray array = json.getJSONArray("chat_list");
					
					if(array.length() > 0)
					{
						for(int y = 0; y < array.length(); y++)
						{
							ChatListData chat = new ChatListData();
							JSONObject obj = array.getJSONObject(y);
							chat.setCid(Integer.parseInt(obj.getString("cid")));
							chat.setRid(Integer.parseInt(obj.getString("rid")));
							chat.setChat(obj.getString("Chat"));
							chat.setName(obj.getString("Name"));
							chat.setMillis(obj.getString("Millis"));
							chat.setID(obj.getString("id"));
							
							String sql1 = "insert into ChatList (cid, rid, Chat, Name, Millis, ID) values " + 
				    				"(?, ?, ?, ?, ?, ?)";
							db.execSQL(sql1, new String[] {
									String.valueOf(chat.getCid()), String.valueOf(chat.getRid()), String.valueOf(chat.getChat()),
									String.valueOf(chat.getName()), String.valueOf(chat.getMillis()), String.valueOf(chat.getID()) });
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
			// Stage 5 follows whatever errors occurred above.
			updateDB(5);
		}
		else if(i == 5)
		{
			// The end-report list is requested by the logged-in user's hospital code. If the fetch
			// fails, strRes keeps the last value stage 4 wrote, and the parse below works on that.
			try 
			{
				HttpClient client = new DefaultHttpClient();
				String url = "https://www.qi-registry.example/smartQI/end_list.asp?org=" + appData.mLoginData.getHospitalCode();
				HttpGet get = new HttpGet(url);
				HttpResponse res = client.execute(get);
				HttpEntity resEntity = res.getEntity();
				if(resEntity != null)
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
			SQLiteDatabase db = new SmartQIDBHelper(this, "SmartQI_2.sqlite", null, 1).getWritableDatabase();
			String sql = "delete from ENDReporting";
			db.execSQL(sql);
			try
			{	
				JSONObject json = new JSONObject(strRes);
				JSONArray array = json.getJSONArray("end_list");
				
				if(array.length() > 0)
				{
					for(int b = 0; b < array.length(); b++)
					{
						ENDReportListData data = new ENDReportListData();
						JSONObject obj = array.getJSONObject(b);
						data.setSid(Integer.parseInt(obj.getString("sid")));
						
						data.setPatientName(obj.getString("p_name"));
						data.setEND(obj.getString("end_gubun"));
						data.setDate(obj.getString("p_date"));
						data.setTime(obj.getString("p_time"));
						data.setMemo(obj.getString("memo"));
						data.setNIHSS(Integer.parseInt(obj.getString("nihss")));
						data.setRegistTime(getRegTimeMillis(obj.getString("signdate")));
						
						int rid = -1;
						int chattingCreated = 0;
						// Links the report to a chat room. If ChattingRoom, filled in stage 3, has
						// a row whose ReportID equals this sid, its rid is stored and
						// ChattingCreated becomes 1; otherwise rid stays -1 and ChattingCreated 0.
						// Stage 3 must run first for any link to be found.
						String sql1 = "select rid from ChattingRoom where ReportID='" + data.getSid() + "'";
						Cursor c = db.rawQuery(sql1, null);
						c.moveToFirst();
						Log.e("xxxxdata.getSid()", "" + data.getSid());
						if(c.getCount() > 0)
						{
							rid = c.getInt(0);
							chattingCreated = 1;
						}
						c.close();
						
						Log.e("xxxxxdata.getNIHSS()", "" + data.getNIHSS());
						// Millis is computed by getMillis from the report's date and time strings,
						// and RegistTime by getRegTimeMillis from signdate; the columns in the
						// statement match the argument array one for one.
						sql1 = "insert into ENDReporting (sid, PatientName, END, Date, Time, Millis, NHISS, Memo, RegistTime, Hospital, ChattingCreated, rid) values " + 
			    				"(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
						db.execSQL(sql1, new String[] {
								String.valueOf(data.getSid()), String.valueOf(data.getPatientName()), String.valueOf(data.getEND()),
								String.valueOf(data.getDate()), String.valueOf(data.getTime()), getMillis(data.getDate(), data.getTime()),
								String.valueOf(data.getNIHSS()), String.valueOf(data.getMemo()), String.valueOf(data.getRegistTime()),
								String.valueOf(appData.mLoginData.getHospitalCode()), String.valueOf(chattingCreated), String.valueOf(rid) });
					}
				}
				// The database is closed only on this success path; the catch below does not close
				// it.
				db.close();
			}
			catch (JSONException e) 
			{
				Log.e("end_list.asp", "end_list.asp");
				strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
	    		handle.sendEmptyMessage(1);
				e.printStackTrace();
			}
			// The admission list is written into strRes, and the parser chosen below reads it from
			// there, so this fetch must come first.
			try 
			{
				HttpClient client = new DefaultHttpClient();
				String url = "https://www.qi-registry.example/smartQI/admission_list.asp?id=" + Uri.encode(appData.mLoginData.getID());
				HttpGet get = new HttpGet(url);
				HttpResponse res = client.execute(get);
				HttpEntity resEntity = res.getEntity();
				if(resEntity != null)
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
			
			// Admission type 1, set when the login reply's admission_gubun is "A", selects the
			// detailed table; any other value selects the brief one.
			if(appData.mLoginData.getAdmissionType() == 1)
				parseAdmissionDetailReporting2();
			else
				parseAdmissionReporting2();
			
			// Ends the synchronous stages; the notice fetch on its own thread posts message 8,
			// which dismisses the dialog and leaves the screen.
			new Thread(new NoticeListThread()).start();
		}
	}
	
	//--- 간략보고 파싱하기 ---//
	public void parseAdmissionReporting2()
	{
		// JSON counterpart of parseAdmissionReporting. It clears AdmissionData and inserts every
		// entry of admission_list from strRes, without the XML version's filter on the reporter
		// ID. Gender becomes 1 for "M" and 2 for anything else; sub_stroke "I" and "H" map to
		// named subtypes and any other value to TIA. regdate is stored as received, whereas the
		// XML version converts it with getTimeMillis.
		SQLiteDatabase db = new SmartQIDBHelper(this, "SmartQI_2.sqlite", null, 1).getWritableDatabase();
		String sql = "delete from AdmissionData";
		db.execSQL(sql);
		
		try
		{
			JSONObject json = new JSONObject(strRes);
			JSONArray array = json.getJSONArray("admission_list");
			if(array.length() > 0)
			{
				for(int i = 0; i < array.length(); i++)
				{
					AdmissionDetailData data = new AdmissionDetailData();
					JSONObject obj = array.getJSONObject(i);
					
					data.setAdmissionID(Integer.parseInt(obj.getString("sid")));
					data.setPatientName(obj.getString("name_kr"));
					
					if(obj.getString("sex").compareTo("M") == 0)
						data.setPatientGender(1);
					else
						data.setPatientGender(2);
					
					data.setPatientAge(Integer.parseInt(obj.getString("age")));
					data.setMillisFat(obj.getString("firstAtime"));
					data.setNihssScore(Integer.parseInt(obj.getString("nihss")));
					if(obj.getString("sub_stroke").compareTo("I") == 0)
						data.setSubtype("Ischemic Stroke");
					else if(obj.getString("sub_stroke").compareTo("H") == 0)
						data.setSubtype("Hemorrhagic Stroke");
					else
						data.setSubtype("TIA");
					data.setMagicResultID(Integer.parseInt(obj.getString("magic_result_id")));
					data.setSpecialistID(obj.getString("er_ones_staff"));
					data.setMemo(obj.getString("memo"));
					data.setRegTime(obj.getString("regdate"));
					
					// The INSERT has no column list, so the twelve values must follow the table's
					// column order exactly; the eleventh is the logged-in user's ID.
					sql = "insert into AdmissionData values" +
							"(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
					db.execSQL(sql, new String[] {
							String.valueOf(data.getAdmissionID()),
							String.valueOf(data.getPatientName()),
							String.valueOf(data.getPatientAge()),
							String.valueOf(data.getPatientGender()),
							String.valueOf(data.getMillisFat()),
							String.valueOf(data.getNihssScore()),
							String.valueOf(data.getSubtype()),
							String.valueOf(data.getMagicResultID()),
							String.valueOf(data.getMemo()),
							String.valueOf(data.getSpecialistID()),
							String.valueOf(appData.mLoginData.getID()),
							String.valueOf(data.getRegTime()) });
				}
				db.close();
			}
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	//--- 상세보고 파싱하기 ---//
	public void parseAdmissionDetailReporting2()
	{
		// JSON counterpart of parseAdmissionDetailReporting; it clears AdmissionDetailData and
		// inserts every admission_list entry. onset_chk "C" gives clear type 1 with onset_C as the
		// time; any other value gives type 2 with lastNtime and firstAtime. The one-letter flags
		// take the first character of their strings, so an empty string throws
		// StringIndexOutOfBoundsException, which the JSONException catch does not handle and which
		// propagates to the caller.
		SQLiteDatabase db = new SmartQIDBHelper(this, "SmartQI_2.sqlite", null, 1).getWritableDatabase();
		String sql = "delete from AdmissionDetailData";
		db.execSQL(sql);
		
		try
		{
			JSONObject json = new JSONObject(strRes);
			JSONArray array = json.getJSONArray("admission_list");
			if(array.length() > 0)
			{
				for(int i = 0; i < array.length(); i++)
				{
					AdmissionDetailData data = new AdmissionDetailData();
					JSONObject obj = array.getJSONObject(i);
					
					data.setAdmissionID(Integer.parseInt(obj.getString("sid")));
					data.setPatientName(obj.getString("name_kr"));
					
					if(obj.getString("sex").compareTo("M") == 0)
						data.setPatientGender(1);
					else
						data.setPatientGender(2);
					
					data.setPatientAge(Integer.parseInt(obj.getString("age")));
					
					if(obj.getString("onset_chk").compareTo("C") == 0)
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
					if(obj.getString("sub_stroke").compareTo("I") == 0)
						data.setSubtype("Ischemic Stroke");
					else if(obj.getString("sub_stroke").compareTo("H") == 0)
						data.setSubtype("Hemorrhagic Stroke");
					else
						data.setSubtype("TIA");
					data.setMagicResultID(Integer.parseInt(obj.getString("magic_result_id")));
					
					data.setHeight(Float.parseFloat(obj.getString("heightv")));
					data.setWeight(Float.parseFloat(obj.getString("weightv")));
					data.setStroke(obj.getString("Pr").charAt(0));
					data.setHT(obj.getString("HT").charAt(0));
					data.setDM(obj.getString("DM").charAt(0));
					data.setHL(obj.getString("Hy").charAt(0));
					data.setSmok(obj.getString("sm").charAt(0));
					data.setAf(obj.getString("Af").charAt(0));
					data.setCHD(obj.getString("Chd").charAt(0));
					
					// incourse "1" maps to OPD, "2" to ER and any other value to In-hospital.
					if(obj.getString("incourse").compareTo("1") == 0)
						data.setRoute("OPD");
					else if(obj.getString("incourse").compareTo("2") == 0)
						data.setRoute("ER");
					else
						data.setRoute("In-hospital");
					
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
					
					// 37 placeholders, matched one for one by the 37 values below, in table column
					// order.
					sql = "insert into AdmissionDetailData values " +
				    				"(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
				    				"?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
				    				"?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
				    				"?, ?, ?, ?, ?, ?, ?)";
					
					// A single onset column holds onset_C for clear type 1 and firstAtime for type
					// 2; lastNtime has its own column and is whatever the getter returns when type
					// 1 left it unset.
					String onsetTime;
					if(data.getClearType() == 1)
						onsetTime = String.valueOf(data.getMillisClear());
					else
						onsetTime = String.valueOf(data.getMillisFat());
					// This path never calls setReporterID, so that column gets the getter's
					// default value.
					db.execSQL(sql, new String[] {
							String.valueOf(data.getAdmissionID()), String.valueOf(data.getPatientName()), String.valueOf(data.getPatientAge()),
							String.valueOf(data.getPatientGender()), String.valueOf(data.getClearType()),
							String.valueOf(data.getMillisLnt()), onsetTime,
							String.valueOf(data.getMillisArrival()),
							String.valueOf(data.getNihssScore()), String.valueOf(data.getPrevious_mRS()),
							String.valueOf(data.getSubtype()), String.valueOf(data.getHeight()), String.valueOf(data.getWeight()),
							String.valueOf(data.getStroke()), String.valueOf(data.getHT()),
							String.valueOf(data.getDM()), String.valueOf(data.getHL()), String.valueOf(data.getSmok()), String.valueOf(data.getAf()),
							String.valueOf(data.getCHD()), String.valueOf(data.getRoute()),
							String.valueOf(data.getResidentID()), String.valueOf(data.getSpecialistID()), String.valueOf(data.getMillisNR()),
							String.valueOf(data.getMillisThrom()),
							String.valueOf(data.getIA()), String.valueOf(data.getIV()), String.valueOf(data.getIVAIA()), String.valueOf(data.getNothing()),
							String.valueOf(data.getAnother()),
							String.valueOf(data.getRTPA()), String.valueOf(data.getUrokinase()),
							String.valueOf(data.getAbciximab()), String.valueOf(data.getMemo()),
							String.valueOf(data.getReporterID()), String.valueOf(data.getMagicResultID()),
							String.valueOf(data.getRegTime()) });
				}
				db.close();
			}
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * XML parse for Handler message 3. It clears ChattingRoom, rebuilds end_id_list, and for every
	 * <room> appends its rid to ridList, its ReportID to end_id_list and a row to the table. Every
	 * branch ends by starting ChatListThread, so the chain continues even when there are no rooms.
	 * ridList must already be a fresh list; Handler case 3 creates it, and chatList, just before
	 * calling.
	 */
	public void parseChattingRoomList()
	{
		int start, end;
		String tmp;
		
		String xml = strRes;
		SQLiteDatabase db = new SmartQIDBHelper(this, "SmartQI_2.sqlite", null, 1).getWritableDatabase();
		String sql = "delete from ChattingRoom";
		db.execSQL(sql);
		end_id_list = new ArrayList<String>();
		
		start = xml.indexOf("<chat_list>");
		if(start < 0)
		{
			Thread th = new Thread(new ChatListThread());
			th.start();
		}
		else
		{
			// +12 is the length of "</chat_list>", and +7 below is that of "</room>", so each
			// slice includes its closing tag.
			end = xml.indexOf("</chat_list>") + 12;
			xml = xml.substring(start, end);
			start = xml.indexOf("<room>");
			if(start >= 0)
			{
				end = xml.indexOf("</room>") + 7;
				tmp = xml.substring(start, end);
				int count = end;
				// Same walk as in parseHospitalList: start is positive after the first match, and
				// the loop leaves only through the break.
				while(start > 0)
				{
					ChattingListData room = new ChattingListData();
					// Each offset is its opening tag's length, for example 13 for "<PatientName>"
					// and 16 for "<NumberOfMember>". A missing tag makes substring throw; nothing
					// here catches it, so it propagates out of handleMessage.
					start = tmp.indexOf("<rid>") + 5;
					end = tmp.indexOf("</rid>");
					String item = tmp.substring(start, end);
					ridList.add(item);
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
					room.setNumberOfMember(Integer.parseInt(tmp.substring(start, end)));
					
					start = tmp.indexOf("<ReportID>") + 10;
					end = tmp.indexOf("</ReportID>");
					item = tmp.substring(start, end);
					// ReportID is recorded both in the row and in end_id_list, which
					// parseEndReportingList later uses to admit other users' reports.
					end_id_list.add(item);
					room.setReportID(Integer.parseInt(item));
					
					start = tmp.indexOf("<id>") + 4;
					end = tmp.indexOf("</id>");
					item = tmp.substring(start, end);
					room.setID(item);

					sql = "insert into ChattingRoom (rid, PatientName, Member, Millis, NumberOfMember, ReportID, ID) values " + 
		    				"(?, ?, ?, ?, ?, ?, ?)";
					db.execSQL(sql, new String[] {
							String.valueOf(room.getRid()), String.valueOf(room.getPatientName()), String.valueOf(room.getMember()),
							String.valueOf(room.getMillis()), String.valueOf(room.getNumberOfMember()), String.valueOf(room.getReportID()),
							String.valueOf(room.getID()) });
					
					start = xml.indexOf("<room>", count);
					if(start >= 0)
					{
						end = xml.indexOf("</room>", start) + 7;
						tmp = xml.substring(start, end);
						count = end;
					}
					else
						break;
				}
				db.close();
				Thread th = new Thread(new ChatListThread());
				th.start();
			}
			else
			{
				Thread th = new Thread(new ChatListThread());
				th.start();
			}
		}
	}
	
	/**
	 * XML parse for Handler message 4. It clears ChatList and walks every stored response in
	 * order; a response without <chat_list> is skipped. Each <chat> element becomes a row with its
	 * cid, rid, text, name, time and id. When done it closes the database and starts
	 * ENDReportListThread, the next link in the chain.
	 */
	public void parseChatList()
	{
		int start, end;
		String tmp;
		
		SQLiteDatabase db = new SmartQIDBHelper(this, "SmartQI_2.sqlite", null, 1).getWritableDatabase();
		String sql = "delete from ChatList";
		db.execSQL(sql);
		
		for(int i = 0; i < chatList.size(); i++)
		{
			String xml = chatList.get(i);
			
			start = xml.indexOf("<chat_list>");
			if(start < 0)
				continue;
			end = xml.indexOf("</chat_list>") + 12;
			xml = xml.substring(start, end);
			start = xml.indexOf("<chat>");
			if(start >= 0)
			{
				// "</chat>" is seven characters, so the slice includes the closing tag and count
				// points just past it.
				end = xml.indexOf("</chat>") + 7;
				tmp = xml.substring(start, end);
				int count = end;
				while(start > 0)
				{
					ChatListData chat = new ChatListData();
					start = tmp.indexOf("<cid>") + 5;
					end = tmp.indexOf("</cid>");
					String item = tmp.substring(start, end);
					chat.setCid(Integer.parseInt(item));
					
					start = tmp.indexOf("<rid>") + 5;
					end = tmp.indexOf("</rid>");
					chat.setRid(Integer.parseInt(tmp.substring(start, end)));
					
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
					
					sql = "insert into ChatList (cid, rid, Chat, Name, Millis, ID) values " + 
		    				"(?, ?, ?, ?, ?, ?)";
					db.execSQL(sql, new String[] {
							String.valueOf(chat.getCid()), String.valueOf(chat.getRid()), String.valueOf(chat.getChat()),
							String.valueOf(chat.getName()), String.valueOf(chat.getMillis()), String.valueOf(chat.getID()) });
					
					start = xml.indexOf("<chat>", count);
					if(start >= 0)
					{
						end = xml.indexOf("</chat>", start) + 7;
						tmp = xml.substring(start, end);
						count = end;
					}
					else
						break;
				}
			}
		}
		db.close();
		
		Thread th = new Thread(new ENDReportListThread());
		th.start();
	}
	
	/**
	 * Fetches the end-report list, with no parameters, into strRes and posts message 5 for
	 * parseEndReportingList. With no network up it first posts message 6 but does not return, so
	 * the request is still attempted. A failure posts the error toast instead of 5, and no later
	 * message follows, so the chain stops there.
	 */
	class ENDReportListThread extends Thread
	{
		@Override
		public void run() 
		{
			try 
			{
				boolean networkFlag = checkNetworkState();
		    	if(networkFlag == false)
		    	{
		    		handle.sendEmptyMessage(6);
		    	}
				
				HttpClient client = new DefaultHttpClient();
				String url = "https://www.qi-registry.example/smartQI/end_list.asp";
				HttpGet get = new HttpGet(url);
				HttpResponse res = client.execute(get);
				HttpEntity resEntity = res.getEntity();
				if(resEntity != null)
				{
					strRes = new String(EntityUtils.toByteArray(resEntity), "UTF-8");
				}
				
				handle.sendEmptyMessage(5);
			}
			catch(Exception e)
			{
				strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
	    		handle.sendEmptyMessage(1);
				e.printStackTrace();
			}
		}
	}	
	
	/**
	 * A Handler created with no Looper binds to the thread that builds the activity, the main
	 * thread, so every case below runs there, including the SQLite parsing. Messages 3 to 7 form
	 * the XML chain: each case parses the last response in strRes and starts the thread that will
	 * post the next number. 8 finishes login and 1 shows strErrorMsg. Case 1 only shows the toast;
	 * it neither dismisses the progress dialog nor continues the chain.
	 */
	final Handler handle = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg)
    	{
	    	switch(msg.what)
	    	{
	    	case 1:	//--- 에러 메시지 ---//
	    		Toast.makeText(LoginActivity.this, strErrorMsg, Toast.LENGTH_SHORT).show();
	    		break;
	    	// Fresh lists are created here because parseChattingRoomList appends to ridList and
	    	// ChatListThread appends to chatList.
	    	case 3:
	    		chatList = new ArrayList<String>();
	    		ridList = new ArrayList<String>();
	    		parseChattingRoomList();
	    		break;
	    	case 4:
	    		parseChatList();
    			break;
	    	case 5:
	    		parseEndReportingList();
	    		break;
	    	// Message 6 also comes from any fetch thread that found no network; strRes then still
	    	// holds the previous response when the admission parser reads it.
	    	case 6:
	    		if(appData.mLoginData.getAdmissionType() == 1)
	    			parseAdmissionDetailReporting();
	    		else
	    			parseAdmissionReporting();
	    		Thread th = new Thread(new MagicDataThread());
	    		th.start();
	    		break;
	    	case 7:
	    		parseMagicData();
	    		break;
	    	// Final step of both login paths: requestOnSuccess posts 8 directly, and
	    	// NoticeListThread posts it at the end of a sync.
	    	case 8:
	    		dialog.dismiss();
	    		
	    		imm.hideSoftInputFromWindow(etPW.getWindowToken(), 0);
	    		
		    	// A typed password of "1111" sends the user to PWActivity; preferences are not
		    	// written on that path.
		    	if(etPW.getText().toString().equals("1111"))
		    	{
		    		Intent intent = new Intent(LoginActivity.this, PWActivity.class);
	    			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    			startActivity(intent);
		    	}
		    	else
		    	{
		    		// Preferences keep the login flag, the ID and the MD5 hash, never the plain
		    		// password; commit writes synchronously before the next screen starts.
		    		SharedPreferences prefs = getSharedPreferences("smartqi", Activity.MODE_PRIVATE);
		    		SharedPreferences.Editor editor = prefs.edit();
		    		editor.putInt("login", 1);
		    		editor.putString("id", etID.getText().toString());
		    		editor.putString("pw", strPwMd5);
		    		editor.commit();
		    		
		    		Intent intent = new Intent(LoginActivity.this, IntroActivity.class);
	    			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    			startActivity(intent);
		    	}
				// finish runs on both paths, so the login screen does not stay on the back stack
				// behind the next one.
				finish();
	    		break;
	    	}
		}
	};
    
    /**
     * Fetches the MAGIC list into strRes and posts message 7 for parseMagicData; the offline case
     * and failures behave as in ENDReportListThread.
     */
    class MagicDataThread extends Thread
    {
    	@Override
    	public void run() 
    	{
    		try 
	        {
    			boolean networkFlag = checkNetworkState();
    	    	if(networkFlag == false)
    	    	{
    	    		handle.sendEmptyMessage(6);
    	    	}
    			
    			HttpClient client = new DefaultHttpClient();
    			String url = "https://www.qi-registry.example/smartQI/magic_list.asp";
    			HttpGet get = new HttpGet(url);
    			HttpResponse res = client.execute(get);
    			HttpEntity resEntity = res.getEntity();
    			if(resEntity != null)
    			{
    				strRes = new String(EntityUtils.toByteArray(resEntity), "UTF-8");
    			}
    			handle.sendEmptyMessage(7);
    		}
            catch(Exception e)
            {
            	strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
	    		handle.sendEmptyMessage(1);
            	e.printStackTrace();
            }
    		
    	}
    }
    
	/**
	 * XML parse for message 5: clears ENDReporting and inserts <end> elements. A report whose
	 * <d_name> equals the logged-in ID is always kept; another user's report is kept only when its
	 * sid appears in end_id_list. Example: logged in as u1, an element with d_name u2 and sid 17
	 * is kept when end_id_list holds "17" and skipped when it holds only "18". end_id_list must
	 * have been built by parseChattingRoomList earlier in the chain. Every branch ends by starting
	 * AdmissionReportListThread.
	 */
	public void parseEndReportingList()
	{
		int start, end;
		String tmp;
		
		SQLiteDatabase db = new SmartQIDBHelper(this, "SmartQI_2.sqlite", null, 1).getWritableDatabase();
		String sql = "delete from ENDReporting";
		db.execSQL(sql);
		
		String xml = strRes;
		start = xml.indexOf("<end_list>");
		if(start < 0)
		{
			new Thread(new AdmissionReportListThread()).start();
		}
		else
		{
			end = xml.indexOf("</end_list>") + 11;
			xml = xml.substring(start, end);
			start = xml.indexOf("<end>");
			if(start >= 0)
			{
				end = xml.indexOf("</end>") + 6;
				tmp = xml.substring(start, end);
				int count = end;
				while(start > 0)
				{
					ENDReportListData data = new ENDReportListData();
					start = tmp.indexOf("<d_name>") + 8;
					end = tmp.indexOf("</d_name>");
					String item = tmp.substring(start, end);
					if(item.compareTo(appData.mLoginData.getID()) != 0)
					{
						boolean parseFlag = false;
						
						start = tmp.indexOf("<sid>") + 5;
						end = tmp.indexOf("</sid>");
						item = tmp.substring(start, end);
						// Linear scan of end_id_list; a match sets parseFlag, and the loop runs on
						// without changing that result.
						for(int i = 0; i < end_id_list.size(); i++)
						{
							if(end_id_list.get(i).compareTo(item) == 0)
								parseFlag = true;
						}
						// A skipped element still moves count to the next <end>, and continue
						// re-tests start, which is positive after a match.
						if(parseFlag == false)
						{
							start = xml.indexOf("<end>", count);
							if(start >= 0)
							{
								end = xml.indexOf("</end>", start) + 6;
								tmp = xml.substring(start, end);
								count = end;
								continue;
							}
							else
								break;
						}
					}
					
					start = tmp.indexOf("<sid>") + 5;
					end = tmp.indexOf("</sid>");
					data.setSid(Integer.parseInt(tmp.substring(start, end)));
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
					
					// This XML reads the <nhiss> tag, while the JSON path in updateDB stage 5
					// reads the key nihss.
					start = tmp.indexOf("<nhiss>") + 7;
					end = tmp.indexOf("</nhiss>");
					data.setNIHSS(Integer.parseInt(tmp.substring(start, end)));
					
					start = tmp.indexOf("<memo>") + 6;
					end = tmp.indexOf("</memo>");
					item = tmp.substring(start, end);
					data.setMemo(item);
					
					start = tmp.indexOf("<signdate>") + 10;
					end = tmp.indexOf("</signdate>");
					item = tmp.substring(start, end);
					data.setRegistTime(getRegTimeMillis(item));
					
					// Same chat-room lookup as updateDB stage 5: ChattingCreated becomes 1 and rid
					// the room's id when ChattingRoom has a row with this ReportID, otherwise 0
					// and -1.
					int rid = -1;
					int chattingCreated = 0;
					sql = "select rid from ChattingRoom where ReportID='" + data.getSid() + "'";
					Cursor c = db.rawQuery(sql, null);
					c.moveToFirst();
					if(c.getCount() > 0)
					{
						rid = c.getInt(0);
						chattingCreated = 1;
					}
					c.close();
					sql = "insert into ENDReporting (sid, PatientName, END, Date, Time, Millis, NHISS, Memo, RegistTime, Hospital, ChattingCreated, rid) values " + 
		    				"(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
					db.execSQL(sql, new String[] {
							String.valueOf(data.getSid()), String.valueOf(data.getPatientName()), String.valueOf(data.getEND()),
							String.valueOf(data.getDate()), String.valueOf(data.getTime()), getMillis(data.getDate(), data.getTime()),
							String.valueOf(data.getNIHSS()), String.valueOf(data.getMemo()), String.valueOf(data.getRegistTime()),
							String.valueOf(appData.mLoginData.getHospitalCode()), String.valueOf(chattingCreated), String.valueOf(rid) });
					
					start = xml.indexOf("<end>", count);
					if(start >= 0)
					{
						end = xml.indexOf("</end>", start) + 6;
						tmp = xml.substring(start, end);
						count = end;
					}
					else
						break;
				}
				db.close();
				new Thread(new AdmissionReportListThread()).start();
			}
			else
			{
				new Thread(new AdmissionReportListThread()).start();
			}
		}
	}
	
	//--- 간략보고 파싱하기 (XML) ---//
	public void parseAdmissionReporting()
	{
		// XML parse for message 6 when the admission type is not 1. It clears AdmissionData and
		// keeps only <admission> elements whose <Reg_id> equals the logged-in ID. regdate is
		// converted to epoch milliseconds with getTimeMillis before storing. Every branch ends by
		// starting MagicDataThread.
		int start, end;
		String tmp;
		
		SQLiteDatabase db = new SmartQIDBHelper(this, "SmartQI_2.sqlite", null, 1).getWritableDatabase();
		String sql = "delete from AdmissionData";
		db.execSQL(sql);
		
		String xml = strRes;
		start = xml.indexOf("<admission_list>");
		if(start < 0)
		{
			Thread th = new Thread(new MagicDataThread());
			th.start();
		}
		else
		{
			// +17 is the length of "</admission_list>", and +12 below is that of "</admission>".
			end = xml.indexOf("</admission_list>") + 17;
			xml = xml.substring(start, end);
			start = xml.indexOf("<admission>");
			if(start >= 0)
			{
				end = xml.indexOf("</admission>") + 12;
				tmp = xml.substring(start, end);
				int count = end;
				while(start > 0)
				{
					AdmissionDetailData data = new AdmissionDetailData();
					start = tmp.indexOf("<Reg_id>") + 8;
					end = tmp.indexOf("</Reg_id>");
					String item = tmp.substring(start, end);
					// An entry reported by anyone else is skipped by moving straight to the next
					// <admission>; continue re-tests start, which is positive after a match.
					if(item.compareTo(appData.mLoginData.getID()) != 0)
					{
						start = xml.indexOf("<admission>", count);
						if(start >= 0)
						{
							end = xml.indexOf("</admission>", start) + 12;
							tmp = xml.substring(start, end);
							count = end;
							continue;
						}
						else
							break;
					}
					
					data.setReporterID(item);
					start = tmp.indexOf("<sid>") + 5;
					end = tmp.indexOf("</sid>");
					data.setAdmissionID(Integer.parseInt(tmp.substring(start, end)));
					
					start = tmp.indexOf("<name_kr>") + 9;
					end = tmp.indexOf("</name_kr>");
					item = tmp.substring(start, end);
					data.setPatientName(item);
					
					start = tmp.indexOf("<sex>") + 5;
					end = tmp.indexOf("</sex>");
					if(tmp.substring(start, end).compareTo("M") == 0)
						data.setPatientGender(1);
					else
						data.setPatientGender(2);
					
					start = tmp.indexOf("<age>") + 5;
					end = tmp.indexOf("</age>");
					data.setPatientAge(Integer.parseInt(tmp.substring(start, end)));
					
					start = tmp.indexOf("<firstAtime>") + 12;
					end = tmp.indexOf("</firstAtime>");
					item = tmp.substring(start, end);
					data.setMillisFat(item);
					
					start = tmp.indexOf("<nihss>") + 7;
					end = tmp.indexOf("</nihss>");
					data.setNihssScore(Integer.parseInt(tmp.substring(start, end)));
					
					start = tmp.indexOf("<sub_stroke>") + 12;
					end = tmp.indexOf("</sub_stroke>");
					item = tmp.substring(start, end);
					if(item.compareTo("I") == 0)
						data.setSubtype("Ischemic Stroke");
					else if(item.compareTo("H") == 0)
						data.setSubtype("Hemorrhagic Stroke");
					else
						data.setSubtype("TIA");
					
					start = tmp.indexOf("<magic_result_id>") + 17;
					end = tmp.indexOf("</magic_result_id>");
					data.setMagicResultID(Integer.parseInt(tmp.substring(start, end)));
					
					start = tmp.indexOf("<er_ones_staff>") + 15;
					end = tmp.indexOf("</er_ones_staff>");
					item = tmp.substring(start, end);
					data.setSpecialistID(item);
					
					start = tmp.indexOf("<memo>") + 6;
					end = tmp.indexOf("</memo>");
					item = tmp.substring(start, end);
					data.setMemo(item);
					
					start = tmp.indexOf("<regdate>") + 9;
					end = tmp.indexOf("</regdate>");
					item = tmp.substring(start, end);
					data.setRegTime(getTimeMillis(item));
					
					sql = "insert into AdmissionData values" +
							"(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
					db.execSQL(sql, new String[] {
							String.valueOf(data.getAdmissionID()),
							String.valueOf(data.getPatientName()),
							String.valueOf(data.getPatientAge()),
							String.valueOf(data.getPatientGender()),
							String.valueOf(data.getMillisFat()),
							String.valueOf(data.getNihssScore()),
							String.valueOf(data.getSubtype()),
							String.valueOf(data.getMagicResultID()),
							String.valueOf(data.getMemo()),
							String.valueOf(data.getSpecialistID()),
							String.valueOf(appData.mLoginData.getID()),
							String.valueOf(data.getRegTime()) });
					
					start = xml.indexOf("<admission>", count);
					if(start >= 0)
					{
						end = xml.indexOf("</admission>", start) + 12;
						tmp = xml.substring(start, end);
						count = end;
					}
					else
						break;
				}
				db.close();
				Thread th = new Thread(new MagicDataThread());
				th.start();
			}
			else
			{
				Thread th = new Thread(new MagicDataThread());
				th.start();
			}
		}
	}
	
	//--- 상세보고 파싱하기 (XML) ---//
	public void parseAdmissionDetailReporting()
	{
		// XML parse for message 6 when the admission type is 1. It uses the same filter, element
		// walk and follow-on thread as parseAdmissionReporting, and the same detailed fields and
		// 37-column insert as parseAdmissionDetailReporting2. Unlike that JSON version it sets
		// ReporterID and converts regdate with getTimeMillis.
		int start, end;
		String tmp;
		
		SQLiteDatabase db = new SmartQIDBHelper(this, "SmartQI_2.sqlite", null, 1).getWritableDatabase();
		String sql = "delete from AdmissionDetailData";
		db.execSQL(sql);
		
		String xml = strRes;
		start = xml.indexOf("<admission_list>");
		if(start < 0)
		{
			Thread th = new Thread(new MagicDataThread());
			th.start();
		}
		else
		{
			end = xml.indexOf("</admission_list>") + 17;
			xml = xml.substring(start, end);
			start = xml.indexOf("<admission>");
			if(start >= 0)
			{
				end = xml.indexOf("</admission>") + 12;
				tmp = xml.substring(start, end);
				int count = end;
				while(start > 0)
				{
					AdmissionDetailData data = new AdmissionDetailData();
					start = tmp.indexOf("<Reg_id>") + 8;
					end = tmp.indexOf("</Reg_id>");
					String item = tmp.substring(start, end);
					if(item.compareTo(appData.mLoginData.getID()) != 0)
					{
						start = xml.indexOf("<admission>", count);
						if(start >= 0)
						{
							end = xml.indexOf("</admission>", start) + 12;
							tmp = xml.substring(start, end);
							count = end;
							continue;
						}
						else
							break;
					}
					
					// ReporterID is Reg_id, which equals the logged-in ID after the filter, and it
					// is one of the inserted columns.
					data.setReporterID(item);
					start = tmp.indexOf("<sid>") + 5;
					end = tmp.indexOf("</sid>");
					data.setAdmissionID(Integer.parseInt(tmp.substring(start, end)));
					
					start = tmp.indexOf("<name_kr>") + 9;
					end = tmp.indexOf("</name_kr>");
					item = tmp.substring(start, end);
					data.setPatientName(item);
					
					start = tmp.indexOf("<sex>") + 5;
					end = tmp.indexOf("</sex>");
					if(tmp.substring(start, end).compareTo("M") == 0)
						data.setPatientGender(1);
					else
						data.setPatientGender(2);
					
					start = tmp.indexOf("<age>") + 5;
					end = tmp.indexOf("</age>");
					data.setPatientAge(Integer.parseInt(tmp.substring(start, end)));
					
					start = tmp.indexOf("<onset_chk>") + 11;
					end = tmp.indexOf("</onset_chk>");
					// onset_chk "C" stores onset_C as clear type 1; any other value reads
					// lastNtime and firstAtime as type 2.
					if(tmp.substring(start, end).compareTo("C") == 0)
					{
						data.setClearType(1);
						start = tmp.indexOf("<onset_C>") + 9;
						end = tmp.indexOf("</onset_C>");
						item = tmp.substring(start, end);
						data.setMillisClear(item);
					}
					else
					{
						data.setClearType(2);
						start = tmp.indexOf("<lastNtime>") + 11;
						end = tmp.indexOf("</lastNtime>");
						item = tmp.substring(start, end);
						data.setMillisLnt(item);
						start = tmp.indexOf("<firstAtime>") + 12;
						end = tmp.indexOf("</firstAtime>");
						item = tmp.substring(start, end);
						data.setMillisFat(item);
					}
					
					start = tmp.indexOf("<arrival>") + 9;
					end = tmp.indexOf("</arrival>");
					item = tmp.substring(start, end);
					data.setMillisArrival(item);
					
					start = tmp.indexOf("<nihss>") + 7;
					end = tmp.indexOf("</nihss>");
					data.setNihssScore(Integer.parseInt(tmp.substring(start, end)));
					
					start = tmp.indexOf("<mrs>") + 5;
					end = tmp.indexOf("</mrs>");
					data.setPrevious_mRS(Integer.parseInt(tmp.substring(start, end)));
					
					start = tmp.indexOf("<sub_stroke>") + 12;
					end = tmp.indexOf("</sub_stroke>");
					item = tmp.substring(start, end);
					if(item.compareTo("I") == 0)
						data.setSubtype("Ischemic Stroke");
					else if(item.compareTo("H") == 0)
						data.setSubtype("Hemorrhagic Stroke");
					else
						data.setSubtype("TIA");
					
					start = tmp.indexOf("<magic_result_id>") + 17;
					end = tmp.indexOf("</magic_result_id>");
					data.setMagicResultID(Integer.parseInt(tmp.substring(start, end)));
					
					start = tmp.indexOf("<heightv>") + 9;
					end = tmp.indexOf("</heightv>");
					data.setHeight(Float.parseFloat(tmp.substring(start, end)));
					
					start = tmp.indexOf("<weightv>") + 9;
					end = tmp.indexOf("</weightv>");
					data.setWeight(Float.parseFloat(tmp.substring(start, end)));
					
					// Each one-letter flag takes the first character between its tags; an empty
					// element throws StringIndexOutOfBoundsException out of handleMessage.
					start = tmp.indexOf("<Pr>") + 4;
					end = tmp.indexOf("</Pr>");
					data.setStroke(tmp.substring(start, end).charAt(0));
					
					start = tmp.indexOf("<HT>") + 4;
					end = tmp.indexOf("</HT>");
					data.setHT(tmp.substring(start, end).charAt(0));
					
					start = tmp.indexOf("<DM>") + 4;
					end = tmp.indexOf("</DM>");
					data.setDM(tmp.substring(start, end).charAt(0));
					
					start = tmp.indexOf("<Hy>") + 4;
					end = tmp.indexOf("</Hy>");
					data.setHL(tmp.substring(start, end).charAt(0));
					
					start = tmp.indexOf("<sm>") + 4;
					end = tmp.indexOf("</sm>");
					data.setSmok(tmp.substring(start, end).charAt(0));
					
					start = tmp.indexOf("<Af>") + 4;
					end = tmp.indexOf("</Af>");
					data.setAf(tmp.substring(start, end).charAt(0));
					
					start = tmp.indexOf("<Chd>") + 5;
					end = tmp.indexOf("</Chd>");
					data.setCHD(tmp.substring(start, end).charAt(0));
					
					start = tmp.indexOf("<incourse>") + 10;
					end = tmp.indexOf("</incourse>");
					item = tmp.substring(start, end);
					if(item.compareTo("1") == 0)
						data.setRoute("OPD");
					else if(item.compareTo("2") == 0)
						data.setRoute("ER");
					else
						data.setRoute("In-hospital");
					
					start = tmp.indexOf("<transper_in>") + 13;
					end = tmp.indexOf("</transper_in>");
					data.setAnother(tmp.substring(start, end).charAt(0));
					
					start = tmp.indexOf("<er_ones_doctor>") + 16;
					end = tmp.indexOf("</er_ones_doctor>");
					item = tmp.substring(start, end);
					data.setResidentID(item);
					
					start = tmp.indexOf("<er_ones_staff>") + 15;
					end = tmp.indexOf("</er_ones_staff>");
					item = tmp.substring(start, end);
					data.setSpecialistID(item);
					
					start = tmp.indexOf("<NR_expertise_time>") + 19;
					end = tmp.indexOf("</NR_expertise_time>");
					item = tmp.substring(start, end);
					data.setMillisNR(item);
					
					start = tmp.indexOf("<AcuteThrom_IA>") + 15;
					end = tmp.indexOf("</AcuteThrom_IA>");
					data.setIA(tmp.substring(start, end).charAt(0));
					
					start = tmp.indexOf("<AcuteThrom_IV>") + 15;
					end = tmp.indexOf("</AcuteThrom_IV>");
					data.setIV(tmp.substring(start, end).charAt(0));
					
					start = tmp.indexOf("<AcuteThrom_UK>") + 15;
					end = tmp.indexOf("</AcuteThrom_UK>");
					data.setIVAIA(tmp.substring(start, end).charAt(0));
					
					start = tmp.indexOf("<AcuteThrom_done>") + 17;
					end = tmp.indexOf("</AcuteThrom_done>");
					data.setNothing(tmp.substring(start, end).charAt(0));
					
					start = tmp.indexOf("<AcuteStime>") + 12;
					end = tmp.indexOf("</AcuteStime>");
					item = tmp.substring(start, end);
					data.setMillisThrom(item);
					
					start = tmp.indexOf("<AcuteThrom_rTPA>") + 17;
					end = tmp.indexOf("</AcuteThrom_rTPA>");
					data.setRTPA(tmp.substring(start, end).charAt(0));
					
					start = tmp.indexOf("<AcuteThrom_UK2>") + 16;
					end = tmp.indexOf("</AcuteThrom_UK2>");
					data.setUrokinase(tmp.substring(start, end).charAt(0));
					
					start = tmp.indexOf("<AcuteThrom_ABC>") + 16;
					end = tmp.indexOf("</AcuteThrom_ABC>");
					data.setAbciximab(tmp.substring(start, end).charAt(0));
					
					start = tmp.indexOf("<memo>") + 6;
					end = tmp.indexOf("</memo>");
					item = tmp.substring(start, end);
					data.setMemo(item);
					
					start = tmp.indexOf("<regdate>") + 9;
					end = tmp.indexOf("</regdate>");
					item = tmp.substring(start, end);
					data.setRegTime(getTimeMillis(item));
					
					sql = "insert into AdmissionDetailData values " +
				    				"(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
				    				"?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
				    				"?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
				    				"?, ?, ?, ?, ?, ?, ?)";
					
					String onsetTime;
					if(data.getClearType() == 1)
						onsetTime = String.valueOf(data.getMillisClear());
					else
						onsetTime = String.valueOf(data.getMillisFat());
					db.execSQL(sql, new String[] {
							String.valueOf(data.getAdmissionID()), String.valueOf(data.getPatientName()), String.valueOf(data.getPatientAge()),
							String.valueOf(data.getPatientGender()), String.valueOf(data.getClearType()),
							String.valueOf(data.getMillisLnt()), onsetTime,
							String.valueOf(data.getMillisArrival()),
							String.valueOf(data.getNihssScore()), String.valueOf(data.getPrevious_mRS()),
							String.valueOf(data.getSubtype()), String.valueOf(data.getHeight()), String.valueOf(data.getWeight()),
							String.valueOf(data.getStroke()), String.valueOf(data.getHT()),
							String.valueOf(data.getDM()), String.valueOf(data.getHL()), String.valueOf(data.getSmok()), String.valueOf(data.getAf()),
							String.valueOf(data.getCHD()), String.valueOf(data.getRoute()),
							String.valueOf(data.getResidentID()), String.valueOf(data.getSpecialistID()), String.valueOf(data.getMillisNR()),
							String.valueOf(data.getMillisThrom()),
							String.valueOf(data.getIA()), String.valueOf(data.getIV()), String.valueOf(data.getIVAIA()), String.valueOf(data.getNothing()),
							String.valueOf(data.getAnother()),
							String.valueOf(data.getRTPA()), String.valueOf(data.getUrokinase()),
							String.valueOf(data.getAbciximab()), String.valueOf(data.getMemo()),
							String.valueOf(data.getReporterID()), String.valueOf(data.getMagicResultID()),
							String.valueOf(data.getRegTime()) });
					
					start = xml.indexOf("<admission>", count);
					if(start >= 0)
					{
						end = xml.indexOf("</admission>", start) + 12;
						tmp = xml.substring(start, end);
						count = end;
					}
					else
						break;
				}
				db.close();
				Thread th = new Thread(new MagicDataThread());
				th.start();
			}
			else
			{
				Thread th = new Thread(new MagicDataThread());
				th.start();
			}
		}
	}
	
	/**
	 * Fetches the admission list into strRes and posts message 6, which picks the brief or
	 * detailed parser from the admission type. When offline, message 6 is posted before the
	 * request, and again if the request then succeeds.
	 */
	class AdmissionReportListThread extends Thread
	{
		@Override
		public void run() 
		{
			try 
			{
				boolean networkFlag = checkNetworkState();
		    	if(networkFlag == false)
		    	{
		    		handle.sendEmptyMessage(6);
		    	}
				HttpClient client = new DefaultHttpClient();
				String url = "https://www.qi-registry.example/smartQI/admission_list.asp";
				HttpGet get = new HttpGet(url);
				HttpResponse res = client.execute(get);
				HttpEntity resEntity = res.getEntity();
				if(resEntity != null)
				{
					strRes = new String(EntityUtils.toByteArray(resEntity), "UTF-8");
				}
				handle.sendEmptyMessage(6);
			}
            catch(Exception e)
            {
            	strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
	    		handle.sendEmptyMessage(1);
            	e.printStackTrace();
            }
		}
	}
	/**
	 * Fetches one chat list per entry of ridList, in order, appending each body to chatList, then
	 * posts message 4. It reads ridList and appends to chatList on the worker thread, so neither
	 * list should be replaced until message 4 arrives.
	 */
	class ChatListThread extends Thread
	{
		int rid;
		
		public ChatListThread()
		{
		}
		public ChatListThread(int position)
		{
			rid = position;
		}
		@Override
		public void run() 
		{
			try
			{
				boolean networkFlag = checkNetworkState();
		    	if(networkFlag == false)
		    	{
		    		handle.sendEmptyMessage(6);
		    	}
				HttpClient client = new DefaultHttpClient();
				// One client and one HttpGet serve every room; EntityUtils.toByteArray consumes
				// each body, which releases DefaultHttpClient's connection for the next execute.
				HttpGet get = new HttpGet();
				// Any exception ends the loop, skips message 4 and posts the error toast, so the
				// chain stops here.
				for(int i = 0; i < ridList.size(); i++)
				{
					String url = "https://www.qi-registry.example/smartQI/chat_list.asp?rid=" + ridList.get(i);
					get.setURI(URI.create(url));
					HttpResponse res = client.execute(get);
					HttpEntity resEntity = res.getEntity();
					if(resEntity != null)
					{
						String result = new String(EntityUtils.toByteArray(resEntity), "UTF-8");
						chatList.add(result);
					}
				}
				handle.sendEmptyMessage(4);
			}
            catch(Exception e)
            {
            	strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
	    		handle.sendEmptyMessage(1);
            	e.printStackTrace();
            }
		}
	}
	/**
	 * Start of the XML chain: fetches the chat-room list for the logged-in ID into strRes and
	 * posts message 3, which resets ridList and chatList and runs parseChattingRoomList.
	 */
	class ChattingRoomListThread extends Thread
	{
		@Override
		public void run() 
		{
			try 
	        {
				boolean networkFlag = checkNetworkState();
		    	if(networkFlag == false)
		    	{
		    		handle.sendEmptyMessage(6);
		    	}
				HttpClient client = new DefaultHttpClient();
				String url = "https://qi-registry.example/smartQI/chat_room_list.asp?id=" + Uri.encode(appData.mLoginData.getID());
				HttpGet get = new HttpGet(url);
				HttpResponse res = client.execute(get);
				HttpEntity resEntity = res.getEntity();
				if(resEntity != null)
				{
					strRes = new String(EntityUtils.toByteArray(resEntity), "UTF-8");
				}
				
				handle.sendEmptyMessage(3);
			}
            catch(Exception e)
            {
            	strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
	    		handle.sendEmptyMessage(1);
            	e.printStackTrace();
            }
		}
	}
	/**
	 * XML parse for message 7. It clears MAGICData, and for each <MAGICData> element whose
	 * <Reg_id> equals the logged-in ID it reads data_id, result and up to eight numbered step
	 * groups. It then inserts one row whose column list is built to fit the groups found. Elements
	 * by other users are skipped. Every branch ends by starting NoticeListThread.
	 */
	public void parseMagicData()
	{
		int start, end;
		String tmp;
		
		SQLiteDatabase db = new SmartQIDBHelper(this, "SmartQI_2.sqlite", null, 1).getWritableDatabase();
		String sql = "delete from MAGICData";
		db.execSQL(sql);
		
		String xml = strRes;
		start = xml.indexOf("<MAGICData_list>");
		if(start < 0)
		{
			new Thread(new NoticeListThread()).start();
		}
		else
		{
			end = xml.indexOf("</MAGICData_list>") + 17;
			xml = xml.substring(start, end);
			start = xml.indexOf("<MAGICData>");
			if(start >= 0)
			{
				end = xml.indexOf("</MAGICData>") + 12;
				tmp = xml.substring(start, end);
				int count = end;
				while(start > 0)
				{
					MagicProcessData data = new MagicProcessData();
					start = tmp.indexOf("<Reg_id>") + 8;
					end = tmp.indexOf("</Reg_id>");
					String item = tmp.substring(start, end);
					// Both branches advance to the next element the same way; only a matching
					// element is parsed and inserted.
					if(item.compareTo(appData.mLoginData.getID()) == 0)
					{
						start = tmp.indexOf("<data_id>") + 9;
						end = tmp.indexOf("</data_id>");
						data.setDataId(Integer.parseInt(tmp.substring(start, end)));
						
						start = tmp.indexOf("<result>") + 8;
						end = tmp.indexOf("</result>");
						item = tmp.substring(start, end);
						data.result.setResultContent(item);
						
						data.step = new ArrayList<MagicStepData>();
						for(int i = 0; i < 8; i++)
						{
							boolean addFlag = false; 
							MagicStepData stepData = new MagicStepData();
							String step = Integer.toString(i + 1);
							// "<stepN>" is seven characters for N from 1 to 8, so a missing tag
							// gives -1 + 7 = 6, and start > 6 means the tag was found.
							start = tmp.indexOf("<step" + step + ">") + 7;
							if(start > 6)
							{
								end = tmp.indexOf("</step" + step + ">");
								item = tmp.substring(start, end);
								stepData.setStep(item);
								addFlag = true;
							}
							start = tmp.indexOf("<select" + step + ">") + 9;
							if(start > 6)
							{
								end = tmp.indexOf("</select" + step + ">");
								item = tmp.substring(start, end);
								stepData.setSelect(item);
								addFlag = true;
							}
							start = tmp.indexOf("<answer" + step + ">") + 9;
							if(start > 6)
							{
								end = tmp.indexOf("</answer" + step + ">");
								item = tmp.substring(start, end);
								stepData.setAnsSelect(item);
								addFlag = true;
							}
							// A group is added when any of its three tags was read; groups are
							// appended in order.
							if(addFlag)
								data.step.add(stepData);
						}
						// Column names are numbered by position in data.step, from 1. Example:
						// with two groups the statement lists data_id, 1_step, 1_select, 1_answer,
						// 2_step, 2_select, 2_answer and result, with eight placeholders built in
						// step with the argument list.
						sql = "insert into MAGICData ('data_id', ";
						String dataSql = "values (?, ";
						ArrayList<String> args = new ArrayList<String>();
						args.add(String.valueOf(data.getDataId()));
						
						for(int i = 0; i < data.step.size(); i++)
						{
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
						sql += "'result') ";
						dataSql += "?)";
						args.add(String.valueOf(data.result.getResultContent()));
						sql += dataSql;
						// args.toArray() yields an Object[] that execSQL binds in order; there is
						// one argument per placeholder: 1 for data_id, plus 3 per group, plus 1
						// for result.
						db.execSQL(sql, args.toArray());
						
						start = xml.indexOf("<MAGICData>", count);
						if(start >= 0)
						{
							end = xml.indexOf("</MAGICData>", start) + 12;
							tmp = xml.substring(start, end);
							count = end;
						}
						else
							break;
					}
					else
					{
						start = xml.indexOf("<MAGICData>", count);
						if(start >= 0)
						{
							end = xml.indexOf("</MAGICData>", start) + 12;
							tmp = xml.substring(start, end);
							count = end;
						}
						else
							break;
					}
				}
				db.close();
				new Thread(new NoticeListThread()).start();
			}
			else
			{
				new Thread(new NoticeListThread()).start();
			}
		}
	}
	/**
	 * Last fetch of every sync path: reads the notice list into strRes and posts message 8 to
	 * finish login. A failure posts the error toast instead of 8, so the dialog stays and the
	 * screen does not advance.
	 */
	class NoticeListThread extends Thread
	{
		@Override
		public void run() 
		{
			try 
	        {
				boolean networkFlag = checkNetworkState();
		    	if(networkFlag == false)
		    	{
		    		handle.sendEmptyMessage(6);
		    	}
				HttpClient client = new DefaultHttpClient();
				String url = "https://app.qi-vendor.example/smartqi/notice_list.php";
				HttpGet get = new HttpGet(url);
				HttpResponse res = client.execute(get);
				HttpEntity resEntity = res.getEntity();
				if(resEntity != null)
				{
					strRes = new String(EntityUtils.toByteArray(resEntity), "UTF-8");
				}
				handle.sendEmptyMessage(8);
			}
            catch(Exception e)
            {
            	strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
	    		handle.sendEmptyMessage(1);
            	e.printStackTrace();
            }
		}
	}
	/**
	 * Reads strRes as a JSON object whose values are all notice objects, and inserts each notice
	 * whose sid is not yet in the Notice table, with its subject, content and signdate. New marks
	 * recent notices. count includes notices skipped as duplicates, so setNoticeFullCount receives
	 * the total number of keys, not the number inserted.
	 */
	public void parseNoticeData()
	{
		SQLiteDatabase db = new SmartQIDBHelper(this, "SmartQI_2.sqlite", null, 1).getWritableDatabase();
		
		try 
		{
			JSONObject notice = new JSONObject(strRes);
			int count = 0;
			if(notice != null)
			{
				Iterator<String> keys = notice.keys();
			   	while (keys.hasNext())
			   	{
			   		String key = keys.next();
			   		JSONObject obj = notice.getJSONObject(key);
			   		count++;
			   		
			   		// Duplicates are detected by sid, so parsing the same response again adds
			   		// nothing, and existing rows keep their earlier New value.
			   		String sql = "select sid from Notice where sid=?";
			   		Cursor cs = db.rawQuery(sql, new String[] { obj.getString("sid") });
			   		if(cs.getCount() > 0)
			   		{
			   			cs.close();
			   			continue;
			   		}
			   		cs.close();
			   		
			   		String signDate = obj.getString("signdate");
			   		ContentValues cv = new ContentValues();
			   		cv.put("sid", obj.getInt("sid"));
			   		cv.put("Title", obj.getString("subject"));
			   		cv.put("Content", obj.getString("content"));
			   		cv.put("RegTime", signDate);
			   		Calendar c = Calendar.getInstance();
			   		long now = c.getTimeInMillis() / 1000;
			   		
			   		// now is in seconds, and signdate is compared with it on that scale. Integer
			   		// division makes the test hold exactly when the difference is under 2,592,000:
			   		// a difference of 1,000,000 gives 1000 and New = 1, while 3,000,000 gives 3000
			   		// and New = 2.
			   		if(((now - Long.parseLong(signDate)) / 1000) < 2592)
		   				cv.put("New", 1);
		   			else
		   				cv.put("New", 2);
			   		
			   		db.insert("Notice", null, cv);
			   	}
				db.close();
				// Set after the loop and the close, so it reflects the whole response.
				appData.setNoticeFullCount(count);
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	/**
	 * Returns true when the mobile network is connected; otherwise it returns the Wi-Fi state, and
	 * other network types are not consulted. context is this activity once onCreate has run, so
	 * both branches query the same service.
	 */
	public boolean checkNetworkState()
	{
		ConnectivityManager cm;
		if(context == null)
		{
			cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		}
		else
		{
			cm = (ConnectivityManager)context.getSystemService(CONNECTIVITY_SERVICE);
		}
		boolean netState = false;
		NetworkInfo wifiInfo;
		NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if(mobileInfo != null)
		{
			netState = mobileInfo.isConnected();
		}
		if(netState == false)
		{
			wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			netState = wifiInfo.isConnected();
		}
		return netState;
	}
	/**
	 * Converts a string like "2000-3-07 오후 2:05:09" to epoch milliseconds in the device time zone.
	 * Year, month and day are split by '-' and the day by a space, and a two-character marker
	 * follows: 오전 starts the hour at 0, anything else at 12. Trace: year 2000, month 3 becomes
	 * index 2, day 07, marker not 오전, so hour 12 + 2 = 14, minute 5. Seconds are ignored.
	 */
	public String getTimeMillis(String date)
	{
		Calendar c = Calendar.getInstance();
		int year = Integer.parseInt(date.substring(0, 4));
		String fromMonth = date.substring(5);
		int pos = fromMonth.indexOf("-");
		int mon = Integer.parseInt(fromMonth.substring(0, pos)) - 1;
		String fromDay = fromMonth.substring(pos+1);
		pos = fromDay.indexOf(" ");
		int day = Integer.parseInt(fromDay.substring(0, pos));
		int hour;
		if(fromDay.substring(pos+1, pos+3).compareTo("오전") == 0)
			hour = 0;
		else
			hour = 12;
		// The two substrings together skip pos + 4 characters (the space, the two-character marker
		// and the next space), so a one- or two-digit day both reach the hour.
		String fromHour = fromDay.substring(3).substring(pos+1);
		pos = fromHour.indexOf(":");
		hour = hour + Integer.parseInt(fromHour.substring(0, pos));
		String fromMinute = fromHour.substring(pos+1);
		pos = fromMinute.indexOf(":");
		int min = Integer.parseInt(fromMinute.substring(0, pos));
		
		// The five-argument set leaves SECOND and MILLISECOND untouched, so they keep the current
		// clock's values from getInstance.
		c.set(year, mon, day, hour, min);
		
		return Long.toString(c.getTimeInMillis());
	}
	/**
	 * Reads fixed positions of "yyyy-MM-dd M h:mm:ss", with a two-character marker M at index 11.
	 * The hour runs from index 14 to the first ':', the minute is the two digits after it and the
	 * seconds are the rest. Example "2000-03-07 오후 12:30:15": ':' at 16, hour 12 % 12 + 12 = 12,
	 * minute 30, second 15. Milliseconds keep the current clock's value.
	 */
	public String getRegTimeMillis(String date)
	{
		Calendar c = Calendar.getInstance();
		int year = Integer.parseInt(date.substring(0, 4));
		int mon = Integer.parseInt(date.substring(5, 7)) - 1;
		int day = Integer.parseInt(date.substring(8, 10));
		int pos, hour, min, sec;
		// With 오전 the hour is taken modulo 12, so 12 becomes 0; any other marker adds 12 after the
		// modulo, so 12 stays 12 and 3 becomes 15.
		if(date.substring(11, 13).compareTo("오전") == 0)
		{
			pos = date.indexOf(":");
			hour = Integer.parseInt(date.substring(14, pos)) % 12;
		}
		else
		{
			pos = date.indexOf(":");
			hour = Integer.parseInt(date.substring(14, pos)) % 12 + 12;
		}
		min = Integer.parseInt(date.substring(pos+1, pos+3));
		sec = Integer.parseInt(date.substring(pos+4));
		
		c.set(year, mon, day, hour, min, sec);
		
		return Long.toString(c.getTimeInMillis());
	}
	/**
	 * Builds epoch milliseconds from a zero-padded "yyyy-MM-dd" date and an "HH:mm" time read by
	 * position. For "2000-03-07" with "09:45" it sets month index 2, day 7 and 09:45. The day and
	 * the minute take the rest of their strings, and seconds and milliseconds keep the current
	 * clock's values.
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
	/**
	 * Returns the lowercase hex MD5 of the text. BigInteger with signum 1 reads the 16 digest
	 * bytes as a non-negative number, so toString(16) never gives a minus sign.
	 */
	public static String getMD5Hash(String text)
	{	            
        String hash=null;
        try 
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(text.getBytes(),0,text.length());
            hash = new BigInteger(1, md.digest()).toString(16);
        } 
        catch(NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        // BigInteger drops leading zeros; pad back to 32 hex digits
        while(hash.length() < 32)
        	hash = "0" + hash;
        return hash;
    }
	/**
	 * RequestAsync calls this with the response body; requestType picks the handling. For the
	 * login reply an empty login array means a failed login and shows an alert. Otherwise each
	 * entry fills a new LoginData on appData (with several entries, the last one wins), checkSave
	 * applies the save choices and message 8 completes login. Any parse or number error dismisses
	 * the dialog and shows the error toast. The stage-2 reply starts updateDB stage 3, whose
	 * exceptions are caught the same way.
	 */
	@Override
	public void requestOnSuccess(String data) 
	{
		switch(requestType)
		{
		case 1:
			appData.mLoginData = new LoginData();
			try 
			{
				JSONObject json = new JSONObject(data);
				JSONArray array = json.getJSONArray("login");
				if(array.length() > 0)
				{
					for(int i = 0; i < array.length(); i++)
					{
						JSONObject obj = array.getJSONObject(i);
						appData.mLoginData.setName(obj.getString("name_kr"));
						appData.mLoginData.setPositionCode(Integer.parseInt(obj.getString("d_gubun_code")));
						// d_gubun_code 1, 2 and 3 map to Korean position titles; any other code
						// still sets the numeric code but leaves the title unset.
						if(obj.getString("d_gubun_code").equals("1"))
						{
							appData.mLoginData.setPosition("전공의");
						}
						else if(obj.getString("d_gubun_code").equals("2"))
						{
							appData.mLoginData.setPosition("전문의");
						}
						else if(obj.getString("d_gubun_code").equals("3"))
						{
							appData.mLoginData.setPosition("간호사/코디네이터");
						}
						appData.mLoginData.setHospitalCode(Integer.parseInt(obj.getString("org_Num")));
						
						// admission_gubun "A" gives admission type 1, which sends later syncs to
						// the detailed admission parsers.
						if(obj.getString("admission_gubun").equals("A"))
							appData.mLoginData.setAdmissionType(1);
						else
							appData.mLoginData.setAdmissionType(2);
						
						// The ID and password come from the fields as typed, not from the
						// response; the plain password is kept here, while the MD5 goes to
						// preferences.
						appData.mLoginData.setID(etID.getText().toString());
						appData.mLoginData.setPW(etPW.getText().toString());
					}
					// checkSave runs only for a non-empty login array, so a failed login never
					// changes the saved files.
					checkSave();
					handle.sendEmptyMessage(8);
				}
				else
				{
					dialog.dismiss();
					new AlertDialog.Builder(LoginActivity.this)
					.setTitle("로그인 실패.")
					.setMessage("없는 아이디거나 비밀번호가 틀립니다.")
					.setPositiveButton("확인", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int whichButton)
						{
						}
					}).show();
				}
			} 
			catch(Exception e)
			{
				dialog.dismiss();
	    		strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
	    		handle.sendEmptyMessage(1);
				e.printStackTrace(); 
			}
			break;
		case 2:
			try 
			{
				updateDB(3);
			} 
			catch (Exception e)
			{
				dialog.dismiss();
	    		strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
	    		handle.sendEmptyMessage(1);
				e.printStackTrace();
			}
			break;
		}
	}
	/**
	 * Any request failure only dismisses the dialog and shows the toast; the fields keep their
	 * text, so the user can press login again.
	 */
	@Override
	public void requestOnError(String errorCode, String message) 
	{
		dialog.dismiss();
		strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
		handle.sendEmptyMessage(1);
	}
	
	/**
	 * Hides the keyboard from either field when the top area is touched; returning false leaves
	 * the event unconsumed, so normal handling continues.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		switch(v.getId())
		{
		case R.id.LoginTopLinear:
			imm.hideSoftInputFromWindow(etID.getWindowToken(), 0);
    		imm.hideSoftInputFromWindow(etPW.getWindowToken(), 0);
    		break;
		}
		return false;
	}
}
