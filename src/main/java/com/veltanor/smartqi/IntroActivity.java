/*
 * Runs the splash screen that loads everything the app needs before its main screens. With no
 * saved login it only fetches the hospital list and hands over to the login screen. With a saved
 * login it refreshes the bundled SQLite database and PDF from assets and checks the app version
 * against the server. It then walks a fixed chain: hospital list, IV and IA rankings, IV, IA and
 * NR performance, login, hospital doctors and notices. Each network step runs on a worker thread
 * that stores its raw response in a field and posts a numbered message; the handler parses that
 * field on the UI thread and starts the next step, so the chain's order is the order of those
 * messages. Parsed results go onto the shared ApplicationData object, and most network failures
 * end the activity with a toast.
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
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.veltanor.smartqi.common.HttpRequest;
import com.veltanor.smartqi.common.IRequestResult;
import com.veltanor.smartqi.common.RequestAsync;
import com.veltanor.smartqi.data.DoctorData;
import com.veltanor.smartqi.data.HospitalData;
import com.veltanor.smartqi.data.LoginData;
import com.veltanor.smartqi.data.PerformListData;
import com.veltanor.smartqi.data.PerformanceData;
import com.veltanor.smartqi.data.RankerData;
import com.veltanor.smartqi.data.RankingData;
import com.veltanor.smartqi.utils.SmartQIDBHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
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
 * Implements IRequestResult so the login and doctor-list requests started by updateDoctor report
 * back through requestOnSuccess and requestOnError.
 */
public class IntroActivity extends Activity implements IRequestResult {
	/**
	 * Application object cast in onCreate; every parsed result is stored here for the later
	 * screens.
	 */
	private ApplicationData appData;	

	/**
	 * Selects which branch of requestOnSuccess handles a response: 0 for login, 1 for the doctor
	 * list. Both requests share one callback, so it must be set before each request is executed.
	 */
	private int requestType = 0;
	private ProgressDialog dialog;
	private String id;
	private String pw;
	/**
	 * Value of the saved "login" preference; 0 means no stored login, which limits the chain to
	 * the hospital list and the login screen.
	 */
	private int login = 0;
	
	/**
	 * Text shown by message 5; workers set it just before sending that message.
	 */
	private String strErrorMsg;
	/**
	 * Raw body shared by two steps: first the hospital list XML, later replaced by the notice list
	 * JSON that parseNoticeData reads.
	 */
	private String strRes;
	/**
	 * Raw ranking XML per period and treatment type, filled by the two ranking threads and parsed
	 * together by parseIVIAList when message 1 arrives.
	 */
	private String strIVQuarter;
	private String strIVMonth;
	private String strIVWeek;
	private String strIAQuarter;
	private String strIAMonth;
	private String strIAWeek;
	
	/**
	 * Raw performance XML per staff group and treatment type, filled by the performance threads
	 * and parsed when messages 2 to 4 arrive.
	 */
	private String strIVSpecialist;
	private String strIVCenter;
	private String strIVResident;
	private String strIASpecialist;
	private String strIACenter;
	private String strIAResident;
	private String strNRSpecialist;
	private String strNRCenter;
	private String strNRResident;

	/**
	 * Created on the UI thread, so every case runs there. 5 and 6 end the activity, 7 follows the
	 * hospital list, 8 the IV rankings, 1 the IA rankings, and 2 to 4 the IV, IA and NR
	 * performance lists. Each case parses what its thread stored and starts the next thread.
	 */
	final Handler handle = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 5:
				Toast.makeText(IntroActivity.this, strErrorMsg, Toast.LENGTH_SHORT).show();
				endActivity();
				break;
			case 6:
				Toast.makeText(IntroActivity.this, "인터넷 연결이 끊어져 있습니다.", Toast.LENGTH_SHORT).show();
				endActivity();
				break;
			case 7:
				// With no saved login the list is parsed and control passes to LoginActivity. This
				// activity finishes so that Back does not return to it.
				if(login == 0){
					parseHospitalList();
					startActivity(new Intent(getApplication(), LoginActivity.class));
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
					finish();
				}else{
					parseHospitalList();
					new IVRankListThread().start();
				}
				break;
			case 8:
				new IARankListThread().start();
				break;
			case 1:
				// Both ranking sets are parsed here because message 1 arrives only after the IV
				// thread and then the IA thread have stored all six responses.
				parseIVIAList(0);
				parseIVIAList(1);
				new IVPerformanceListThread().start();
				break;
			case 2:
				// parsePerformance returns null when a body lacks its performance tags, and that
				// null is stored as is.
				appData.mPerformanceIV.mResident = parsePerformance(strIVResident);
				appData.mPerformanceIV.mSpecialList = parsePerformance(strIVSpecialist);
				appData.mPerformanceIV.mCenter = parsePerformance(strIVCenter);
				new IAPerformanceListThread().start();
				break;
			case 3:
				appData.mPerformanceIA.mResident = parsePerformance(strIAResident);
				appData.mPerformanceIA.mSpecialList = parsePerformance(strIASpecialist);
				appData.mPerformanceIA.mCenter = parsePerformance(strIACenter);
				new NRPerformanceListThread().start();
				break;
			case 4:
				appData.mPerformanceNR.mResident = parsePerformance(strNRResident);
				appData.mPerformanceNR.mSpecialList = parsePerformance(strNRSpecialist);
				appData.mPerformanceNR.mCenter = parsePerformance(strNRCenter);
				// Last data step: starts the login with the saved credentials, whose callbacks
				// continue with the doctor and notice requests.
				updateDoctor(0);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);

		// The application context is cast directly, so the manifest must declare ApplicationData
		// as the application class.
		appData = (ApplicationData)getApplicationContext();

		// Fresh containers replace anything left from an earlier launch before the loaders add to
		// them.
		appData.mIVRankingInfo= new RankingData();
		appData.mIARankingInfo= new RankingData();
		appData.mPerformanceIV = new PerformanceData();
		appData.mPerformanceIA = new PerformanceData();
		appData.mPerformanceNR = new PerformanceData();

		// Lifts all StrictMode thread checks on API levels above 9, so the file copies below and
		// other blocking work on the UI thread do not trip the policy.
		if (Build.VERSION.SDK_INT > 9) { 
			StrictMode.ThreadPolicy policy = 
					new StrictMode.ThreadPolicy.Builder().permitAll().build(); 
					StrictMode.setThreadPolicy(policy); 
		}

		SharedPreferences pref1 = getSharedPreferences("smartqi", Context.MODE_PRIVATE);
		login = pref1.getInt("login", 0);

		// No saved login: skip the asset refresh and version check and go straight to the hospital
		// list.
		if(login == 0){
			Thread th = new Thread(new HospitalListThread());
			th.start();
		}else{
			AssetManager assetManager = getAssets();
			// Path where Android keeps this app's database named SmartQI_2.sqlite; the bundled
			// asset is copied over it.
			String destDir = getApplicationContext().getDatabasePath("SmartQI_2.sqlite").getPath();
			File destFile = new File(destDir);

			//파일 읽기
			try 
			{

				// db.version 읽어오기

				InputStream fis_version = assetManager.open("db.version");
				BufferedReader bufferReader = new BufferedReader(new InputStreamReader(fis_version));

				String temp, new_ver = "" ;
				// Lines are joined without separators, so a file holding "1" and "2" on two lines
				// reads as "12". The stored record is read the same way, which keeps the
				// comparison consistent.
				while ((temp = bufferReader.readLine()) != null) {
					new_ver += temp;
				}

				//내부에 숨겨진 db의 버전 확인

				PackageManager pm = getPackageManager();
				PackageInfo pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
				String packagePath = pi.applicationInfo.dataDir;
				// db.version in the app's data directory records which asset version was last
				// copied.
				File ori_version = new File(packagePath + "/db.version");
				String ori_ver = "";
				// A missing record counts as "0", which forces a copy on first run unless the
				// asset also says "0".
				if (ori_version.exists())
				{
					InputStream fis_version1 = new FileInputStream(ori_version);
					BufferedReader bufferReader1 = new BufferedReader(new InputStreamReader(fis_version1));
					while ((temp = bufferReader1.readLine()) != null) {
						ori_ver += temp;
					}
				
				}
				else
					ori_ver = "0";

				//두개 버전체크. 서로다를 경우 새로 설치
				if (ori_ver.compareTo(new_ver) != 0)
				{

					// Any difference triggers the copy, not only a higher version: stored "5"
					// against asset "4" also reinstalls. The copy replaces the whole database
					// file, including local rows.
					InputStream is = assetManager.open("SmartQI_2.sqlite");
					BufferedInputStream bis = new BufferedInputStream(is);

					// 파일이 없는 경우 해당 파일 정보의 디비 객체를 받아온다
					if(!destFile.exists()){
					
						// When the file does not exist yet, opening it through the helper creates
						// it and its directory, so the FileOutputStream below has somewhere to
						// write.
						SmartQIDBHelper dbHelper = new SmartQIDBHelper(this, "SmartQI_2.sqlite", null, 1);
						SQLiteDatabase db = dbHelper.getReadableDatabase();
						db.close();
						destFile = new File(destDir);
					}
					FileOutputStream fos = new FileOutputStream(destFile);
					BufferedOutputStream bos = new BufferedOutputStream(fos);
					// Copies in 1024-byte chunks until read returns -1 at the end of the asset.
					byte[] buffer = new byte[1024];
					int read = 0;
					while (-1 != (read = bis.read(buffer, 0, buffer.length))) {
						bos.write(buffer, 0, read);
					}
					bos.flush();            
					bos.close();
					fos.close();
					bis.close();
					is.close();

					//db 새롭게  설치

					ori_version.delete(); // 원래 버전 지우기
					// The version record is written only after the database copy finished. If the
					// copy throws, the old record stays and the next launch tries again.
					FileOutputStream fos_version = new FileOutputStream(ori_version, false);
					fos_version.write(new_ver.getBytes()); 
					fos_version.close(); // 새로운 버전으로 바꿔주기

				}
				// Copied on every launch with a saved login, overwriting magic.pdf at the root of
				// external storage.
				String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
				File magicFile = new File(sdPath + "/magic.pdf");		
				InputStream magic = assetManager.open("magic.pdf");
				BufferedInputStream magicBis = new BufferedInputStream(magic);
				FileOutputStream magicFos = new FileOutputStream(magicFile);
				BufferedOutputStream magicBos = new BufferedOutputStream(magicFos);
				byte[] buffer = new byte[1024];
				int read = 0;
				while (-1 != (read = magicBis.read(buffer, 0, buffer.length))) {
					magicBos.write(buffer, 0, read);
				}
				magicBos.flush();            
				magicBos.close();
				magicFos.close();
				magicBis.close();
				magic.close();
			} catch (Exception e) {
				// Any asset or file failure is only logged, and loading continues with whatever
				// database is already in place.
				e.printStackTrace();
			}

			// Non-cancelable, so the user cannot dismiss the spinner while the loading chain runs.
			dialog = new ProgressDialog(IntroActivity.this);
			dialog.setMessage("Receive Data....");
			dialog.setCancelable(false);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.show();
			// Loading goes on only if checkVersion finds the installed version equal to the
			// server's.
			checkVersion();

		}
	}

	/**
	 * Fetches the server's current version string and compares it exactly with the installed
	 * versionName, with no trimming or ordering, so a body of "1.2 " does not match "1.2". A
	 * mismatch shows a non-cancelable dialog that opens the store listing and does not resume the
	 * chain; a match starts HospitalListThread.
	 */
	private void checkVersion() {

		// the version page is asked on a worker thread; its answer is handled on the UI thread
		new Thread() {
			public void run() {
				try {
					if(!checkNetworkState()){	
						handle.sendEmptyMessage(6);
					} 
					HttpClient httpClient;
					httpClient = new DefaultHttpClient();

					HttpGet httpget = new HttpGet();

					String url = "https://www.stroke-crc.or.kr/smartqi/ver_chk.asp?os=A";
					httpget.setURI(URI.create(url));

					HttpResponse httpResponse = httpClient.execute(httpget);

					HttpEntity resEntity = httpResponse.getEntity();
					String ver = new String(EntityUtils.toByteArray(resEntity),"UTF-8");

					if (resEntity != null) {
						// The comparison and the dialog run on the UI thread through the handler,
						// since dialogs must be built there.
						handle.post(new Runnable() {
							public void run() {
								//로컬 버전 가져오기
								PackageInfo pi = null;
								try {
									pi = getPackageManager().getPackageInfo(getPackageName(), 0);
								} catch (PackageManager.NameNotFoundException e) {}

								String appVersion = pi.versionName;  //리모트 버전이랑 비교

								if(!appVersion.equals(ver)) {
									//버전 업데이트 화면 설정

									AlertDialog.Builder builder = new AlertDialog.Builder(IntroActivity.this);
									builder.setTitle("업데이트")
									.setMessage("버전이 업데이트 되었습니다. 구글플레이에서 업데이트 해주세요.")
									.setCancelable(false)
									.setPositiveButton("확인",
											new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {

											Intent intent = new Intent(Intent.ACTION_VIEW);
											intent.setData(Uri.parse("market://details?id=com.veltanor.smartqi"));
											startActivity(intent);
											// The dialog's only button opens the store, so the
											// loading chain does not continue from this branch.
											return;

										}
									});

									AlertDialog dialog = builder.create();
									dialog.show();

									return;
								} else {
									Thread th = new Thread(new HospitalListThread());
									th.start();
								}
							}
						});
					}
				} catch (Exception e) {
					// Any failure of the version request ends the activity through message 5.
					strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
					handle.sendEmptyMessage(5);
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	/**
	 * Parses the stored ranking XML for one treatment type into the matching RankingData, where iv
	 * 0 means IV and any other value means IA. It uses plain string search: each value is the text
	 * between an opening tag, found with indexOf plus the tag length, and its closing tag. Because
	 * indexOf returns -1 for a missing tag, a test such as tmpLoc > 13 after adding 14 means the
	 * tag was found. Nothing is set when <Ranking> is absent.
	 */
	public void parseIVIAList(int iv){
		String xml_item = "";
		if(iv==0) xml_item = strIVQuarter;
		else xml_item = strIAQuarter;

		int tmpLoc = 0;
		int endLoc = 0;

		tmpLoc = xml_item.indexOf("<Ranking>");
		if (tmpLoc >= 0){
			// For example, if <quarter_date> starts at 40, tmpLoc becomes 54, the first character
			// of its content; if the tag is missing, -1 + 14 = 13 fails the test.
			tmpLoc = xml_item.indexOf("<quarter_date>") + 14;
			if(tmpLoc > 13){
				endLoc = xml_item.indexOf("</quarter_date>");
				String strItems = xml_item.substring(tmpLoc, endLoc);

				tmpLoc = strItems.indexOf("<quarter_sdate>") + 15;
				endLoc = strItems.indexOf("</quarter_sdate>");
				String strItem = strItems.substring(tmpLoc, endLoc);			
				// Period text is start, " - ", end: sdate "A" and edate "B" give "A - B".
				strItem += " - ";
				tmpLoc = strItems.indexOf("<quarter_edate>") + 15;
				endLoc = strItems.indexOf("</quarter_edate>");
				strItem += strItems.substring(tmpLoc, endLoc);
				if(iv==0) appData.mIVRankingInfo.setQuarterDate(strItem);
				else appData.mIARankingInfo.setQuarterDate(strItem);
			}
			tmpLoc = xml_item.indexOf("<month_date>") + 12;
			if(tmpLoc > 11){
				endLoc = xml_item.indexOf("</month_date>");
				String strItems = xml_item.substring(tmpLoc, endLoc);

				tmpLoc = strItems.indexOf("<month_sdate>") + 13;
				endLoc = strItems.indexOf("</month_sdate>");
				String strItem = strItems.substring(tmpLoc, endLoc);
				strItem += " - ";
				tmpLoc = strItems.indexOf("<month_edate>") + 13;
				endLoc = strItems.indexOf("</month_edate>");
				strItem += strItems.substring(tmpLoc, endLoc);
				if(iv==0) appData.mIVRankingInfo.setMonthDate(strItem);
				else appData.mIARankingInfo.setMonthDate(strItem);
			}		
			tmpLoc = xml_item.indexOf("<week_date>") + 11;
			String strItem;
			if(tmpLoc > 10){
				endLoc = xml_item.indexOf("</week_date>");
				String strItems = xml_item.substring(tmpLoc, endLoc);

				tmpLoc = strItems.indexOf("<week_sdate>") + 12;
				endLoc = strItems.indexOf("</week_sdate>");
				strItem = strItems.substring(tmpLoc, endLoc);
				strItem += " - ";
				tmpLoc = strItems.indexOf("<week_edate>") + 12;
				endLoc = strItems.indexOf("</week_edate>");
				strItem += strItems.substring(tmpLoc, endLoc);
				if(iv==0) appData.mIVRankingInfo.setWeekDate(strItem);
				else appData.mIARankingInfo.setWeekDate(strItem);

				// The previous-week IV and IA rankings are read from anywhere in the document, not
				// only inside week_date.
				tmpLoc = xml_item.indexOf("<w1_iv_ranking>") + 15;
				endLoc = xml_item.indexOf("</w1_iv_ranking>");
				strItem = xml_item.substring(tmpLoc, endLoc);
				if(iv==0) appData.mIVRankingInfo.setLastIV(strItem);
				else appData.mIARankingInfo.setLastIV(strItem);

				tmpLoc = xml_item.indexOf("<w1_ia_ranking>") + 15;
				endLoc = xml_item.indexOf("</w1_ia_ranking>");
				strItem = xml_item.substring(tmpLoc, endLoc);
				if(iv==0) appData.mIVRankingInfo.setLastIA(strItem);
				else appData.mIARankingInfo.setLastIA(strItem);		
			}
			tmpLoc = xml_item.indexOf("<w1_iv_ranking>") + 15;
			endLoc = xml_item.indexOf("</w1_iv_ranking>");
			strItem = xml_item.substring(tmpLoc, endLoc);
			if(iv==0) appData.mIVRankingInfo.setLastIV(strItem);
			else appData.mIARankingInfo.setLastIV(strItem);

			tmpLoc = xml_item.indexOf("<w1_ia_ranking>") + 15;
			endLoc = xml_item.indexOf("</w1_ia_ranking>");
			strItem = xml_item.substring(tmpLoc, endLoc);
			if(iv==0) appData.mIVRankingInfo.setLastIA(strItem);
			else appData.mIARankingInfo.setLastIA(strItem);
			
			// Quarter rankers come from the quarter document's <Ranking_list>; the search starts
			// over from the whole string.
			tmpLoc = xml_item.indexOf("<Ranking_list>");
			if (tmpLoc >= 0){			

				endLoc = xml_item.indexOf("</Ranking_list>") + 14;
				String strRanks = xml_item.substring(tmpLoc, endLoc);

				// Rankers sit in numbered tags <ranking1>, <ranking2> and so on. After each one
				// the loop looks for the next number and stops at the first missing one, so the
				// list must be numbered without gaps; a missing tag gives -1 + 10 = 9, which fails
				// tmpLoc > 9.
				tmpLoc = strRanks.indexOf("<ranking1>") + 10;
				int nCount = 1;
				while(tmpLoc > 9){
					RankerData rankerInfo = new RankerData();
					endLoc = strRanks.indexOf("</ranking" + nCount + ">");
					String strRanker = strRanks.substring(tmpLoc, endLoc);
					tmpLoc = strRanker.indexOf("<ranking_num>") + 13;
					endLoc = strRanker.indexOf("</ranking_num>");
					// Integer.parseInt requires ranking_num and delay_time to be plain integers;
					// empty or other text throws NumberFormatException.
					rankerInfo.setRank(Integer.parseInt(strRanker.substring(tmpLoc, endLoc)));
					tmpLoc = strRanker.indexOf("<name1>") + 7;
					endLoc = strRanker.indexOf("</name1>");
					strItem = strRanker.substring(tmpLoc, endLoc);
					tmpLoc = strRanker.indexOf("<name2>") + 7;
					endLoc = strRanker.indexOf("</name2>");
					// The name is name1 and name2 joined by a slash, so "A" and "B" become "A/B".
					strItem += "/" + strRanker.substring(tmpLoc, endLoc);
					rankerInfo.setName(strItem);
					tmpLoc = strRanker.indexOf("<org_Num>") + 9;
					endLoc = strRanker.indexOf("</org_Num>");	
					strItem = strRanker.substring(tmpLoc, endLoc);
					rankerInfo.setHospital(strItem);
					tmpLoc = strRanker.indexOf("<delay_time>") + 12;
					endLoc = strRanker.indexOf("</delay_time>");
					rankerInfo.setDelayTime(Integer.parseInt(strRanker.substring(tmpLoc, endLoc)));				
					if(iv==0) appData.mIVRankingInfo.mQuarterList.add(rankerInfo);
					else appData.mIARankingInfo.mQuarterList.add(rankerInfo);	
					nCount++;
					tmpLoc = strRanks.indexOf("<ranking" + nCount + ">") + 10;
				}

				// month list is parsed only when the quarter list was found
				if(iv==0) xml_item = strIVMonth;
				else xml_item = strIAMonth;

				tmpLoc = xml_item.indexOf("<Ranking_list>");
				if (tmpLoc >= 0){
					endLoc = xml_item.indexOf("</Ranking_list>") + 14;
					strRanks = xml_item.substring(tmpLoc, endLoc);
					tmpLoc = strRanks.indexOf("<ranking1>") + 10;
					nCount = 1;
					while(tmpLoc > 9){
						RankerData rankerInfo = new RankerData();
						endLoc = strRanks.indexOf("</ranking" + nCount + ">");
						String strRanker = strRanks.substring(tmpLoc, endLoc);
						tmpLoc = strRanker.indexOf("<ranking_num>") + 13;
						endLoc = strRanker.indexOf("</ranking_num>");
						rankerInfo.setRank(Integer.parseInt(strRanker.substring(tmpLoc, endLoc)));
						tmpLoc = strRanker.indexOf("<name1>") + 7;
						endLoc = strRanker.indexOf("</name1>");
						strItem = strRanker.substring(tmpLoc, endLoc);
						tmpLoc = strRanker.indexOf("<name2>") + 7;
						endLoc = strRanker.indexOf("</name2>");
						strItem += "/" + strRanker.substring(tmpLoc, endLoc);
						rankerInfo.setName(strItem);
						tmpLoc = strRanker.indexOf("<org_Num>") + 9;
						endLoc = strRanker.indexOf("</org_Num>");	
						strItem = strRanker.substring(tmpLoc, endLoc);
						rankerInfo.setHospital(strItem);
						tmpLoc = strRanker.indexOf("<delay_time>") + 12;
						endLoc = strRanker.indexOf("</delay_time>");
						rankerInfo.setDelayTime(Integer.parseInt(strRanker.substring(tmpLoc, endLoc)));				
						if(iv==0) appData.mIVRankingInfo.mMonthList.add(rankerInfo);
						else appData.mIARankingInfo.mMonthList.add(rankerInfo);	
						nCount++;
						tmpLoc = strRanks.indexOf("<ranking" + nCount + ">") + 10;
					}

					// week list is parsed only when the month list was found
					if(iv==0) xml_item = strIVWeek;
					else xml_item = strIAWeek;

					// last_week2_list fills lastWeek[0] and last_week1_list fills lastWeek[1].
					// Each slot holds one entry whose rank is always set to 1, and the RankerData
					// is created only if the slot is empty, so an existing entry is overwritten
					// field by field.
					tmpLoc = xml_item.indexOf("<last_week2_list>") + 17;
					if(tmpLoc > 16){
						endLoc = xml_item.indexOf("</last_week2_list>");
						strRanks = xml_item.substring(tmpLoc, endLoc);

						tmpLoc = strRanks.indexOf("<name1>") + 7;
						endLoc = strRanks.indexOf("</name1>");
						strItem = strRanks.substring(tmpLoc, endLoc);
						tmpLoc = strRanks.indexOf("<name2>") + 7;
						endLoc = strRanks.indexOf("</name2>");
						strItem += "/" + strRanks.substring(tmpLoc, endLoc);
						if(iv==0){
							if(appData.mIVRankingInfo.lastWeek[0] == null) appData.mIVRankingInfo.lastWeek[0] = new RankerData();	
							appData.mIVRankingInfo.lastWeek[0].setName(strItem);
						}else{
							if(appData.mIARankingInfo.lastWeek[0] == null) appData.mIARankingInfo.lastWeek[0] = new RankerData();	
							appData.mIARankingInfo.lastWeek[0].setName(strItem);
						}
						tmpLoc = strRanks.indexOf("<org_Num>") + 9;
						endLoc = strRanks.indexOf("</org_Num>");	
						strItem = strRanks.substring(tmpLoc, endLoc);
						if(iv==0) appData.mIVRankingInfo.lastWeek[0].setHospital(strItem);
						else appData.mIARankingInfo.lastWeek[0].setHospital(strItem);

						tmpLoc = strRanks.indexOf("<delay_time>") + 12;
						endLoc = strRanks.indexOf("</delay_time>");
						strItem = strRanks.substring(tmpLoc, endLoc);
						if(iv==0){
							appData.mIVRankingInfo.lastWeek[0].setDelayTime(Integer.parseInt(strItem));
							appData.mIVRankingInfo.lastWeek[0].setRank(1);			
						}else{
							appData.mIARankingInfo.lastWeek[0].setDelayTime(Integer.parseInt(strItem));
							appData.mIARankingInfo.lastWeek[0].setRank(1);
						}
					}

					tmpLoc = xml_item.indexOf("<last_week1_list>") + 17;
					if(tmpLoc > 16){
						endLoc = xml_item.indexOf("</last_week1_list>");
						strRanks = xml_item.substring(tmpLoc, endLoc);

						tmpLoc = strRanks.indexOf("<name1>") + 7;
						endLoc = strRanks.indexOf("</name1>");
						strItem = strRanks.substring(tmpLoc, endLoc);
						tmpLoc = strRanks.indexOf("<name2>") + 7;
						endLoc = strRanks.indexOf("</name2>");
						strItem += "/" + strRanks.substring(tmpLoc, endLoc);

						if(iv==0){
							if(appData.mIVRankingInfo.lastWeek[1] == null) appData.mIVRankingInfo.lastWeek[1] = new RankerData();	
							appData.mIVRankingInfo.lastWeek[1].setName(strItem);
						}else{
							if(appData.mIARankingInfo.lastWeek[1] == null) appData.mIARankingInfo.lastWeek[1] = new RankerData();	
							appData.mIARankingInfo.lastWeek[1].setName(strItem);
						}
						tmpLoc = strRanks.indexOf("<org_Num>") + 9;
						endLoc = strRanks.indexOf("</org_Num>");	
						strItem = strRanks.substring(tmpLoc, endLoc);

						if(iv==0) appData.mIVRankingInfo.lastWeek[1].setHospital(strItem);
						else appData.mIARankingInfo.lastWeek[1].setHospital(strItem);

						tmpLoc = strRanks.indexOf("<delay_time>") + 12;
						endLoc = strRanks.indexOf("</delay_time>");
						strItem = strRanks.substring(tmpLoc, endLoc);

						if(iv==0){
							appData.mIVRankingInfo.lastWeek[1].setDelayTime(Integer.parseInt(strItem));
							appData.mIVRankingInfo.lastWeek[1].setRank(1);		
						}else{
							appData.mIARankingInfo.lastWeek[1].setDelayTime(Integer.parseInt(strItem));
							appData.mIARankingInfo.lastWeek[1].setRank(1);					
						}
					}

					// The week document's own ranking list follows the same gap-free numbered-tag
					// scheme as the quarter and month lists.
					tmpLoc = xml_item.indexOf("<Ranking_list>");
					if (tmpLoc >= 0){

						endLoc = xml_item.indexOf("</Ranking_list>") + 14;
						strRanks = xml_item.substring(tmpLoc, endLoc);

						tmpLoc = strRanks.indexOf("<ranking1>") + 10;
						nCount = 1;
						while(tmpLoc > 9){
							RankerData rankerInfo = new RankerData();
							endLoc = strRanks.indexOf("</ranking" + nCount + ">");
							String strRanker = strRanks.substring(tmpLoc, endLoc);
							tmpLoc = strRanker.indexOf("<ranking_num>") + 13;
							endLoc = strRanker.indexOf("</ranking_num>");
							rankerInfo.setRank(Integer.parseInt(strRanker.substring(tmpLoc, endLoc)));
							tmpLoc = strRanker.indexOf("<name1>") + 7;
							endLoc = strRanker.indexOf("</name1>");
							strItem = strRanker.substring(tmpLoc, endLoc);
							tmpLoc = strRanker.indexOf("<name2>") + 7;
							endLoc = strRanker.indexOf("</name2>");
							strItem += "/" + strRanker.substring(tmpLoc, endLoc);
							rankerInfo.setName(strItem);
							tmpLoc = strRanker.indexOf("<org_Num>") + 9;
							endLoc = strRanker.indexOf("</org_Num>");	
							strItem = strRanker.substring(tmpLoc, endLoc);
							rankerInfo.setHospital(strItem);
							tmpLoc = strRanker.indexOf("<delay_time>") + 12;
							endLoc = strRanker.indexOf("</delay_time>");
							rankerInfo.setDelayTime(Integer.parseInt(strRanker.substring(tmpLoc, endLoc)));				
							if(iv==0) appData.mIVRankingInfo.mWeekList.add(rankerInfo);
							else appData.mIARankingInfo.mWeekList.add(rankerInfo);
							nCount++;
							tmpLoc = strRanks.indexOf("<ranking" + nCount + ">") + 10;
						}
					}
				}
			}
		}
	}

	/**
	 * Turns one performance XML body into a PerformListData, or returns null when either
	 * <performance> or <performance_list> is missing; in the second case the date and average
	 * already parsed are dropped with it. The date is "sdate - edate", the type comes from
	 * d_gubun, and the average time is set only when total_avg_time is not empty. Entries are
	 * numbered <performance1>, <performance2> and so on, in the same gap-free scheme as the
	 * ranking lists. Each gives a rank from avg_rnk, an optional name_kr, org_Num and delay_time.
	 */
	public PerformListData parsePerformance(String xml_item){

		PerformListData tmpPerformData = new PerformListData();

		int tmpLoc = 0;
		int endLoc = 0;

		tmpLoc = xml_item.indexOf("<performance>");
		if (tmpLoc < 0){
			tmpPerformData = null;
		}else{
			tmpLoc = xml_item.indexOf("<date>") + 6;
			if(tmpLoc > 5){
				endLoc = xml_item.indexOf("</date>");
				String strItems = xml_item.substring(tmpLoc, endLoc);

				tmpLoc = strItems.indexOf("<sdate>") + 7;
				endLoc = strItems.indexOf("</sdate>");
				String strItem = strItems.substring(tmpLoc, endLoc);			
				strItem += " - ";
				tmpLoc = strItems.indexOf("<edate>") + 7;
				endLoc = strItems.indexOf("</edate>");
				strItem += strItems.substring(tmpLoc, endLoc);
				tmpPerformData.setDate(strItem);			
			}

			tmpLoc = xml_item.indexOf("<avg_time>") + 10;
			if(tmpLoc > 9){
				endLoc = xml_item.indexOf("</avg_time>");
				String strItems = xml_item.substring(tmpLoc, endLoc);
				tmpLoc = strItems.indexOf("<d_gubun>") + 9;
				endLoc = strItems.indexOf("</d_gubun>");			
				String strItem = strItems.substring(tmpLoc, endLoc);			
				tmpPerformData.setType(strItem);
				tmpLoc = strItems.indexOf("<total_avg_time>") + 16;
				endLoc = strItems.indexOf("</total_avg_time>");			
				strItem = strItems.substring(tmpLoc, endLoc);
				// An empty total_avg_time leaves the default average, but any other non-numeric
				// text makes parseInt throw.
				if(!"".equals(strItem)) tmpPerformData.setAvrTime(Integer.parseInt(strItem));
			}

			tmpLoc = xml_item.indexOf("<performance_list>");
			if (tmpLoc < 0){
				tmpPerformData = null;
			}else{
				endLoc = xml_item.indexOf("</performance_list>") + 19;
				String strRanks = xml_item.substring(tmpLoc, endLoc);
				tmpLoc = strRanks.indexOf("<performance1>") + 14;
				int nCount = 1;
				while(tmpLoc > 13){
					RankerData rankerInfo = new RankerData();
					endLoc = strRanks.indexOf("</performance" + nCount + ">");
					String strRanker = strRanks.substring(tmpLoc, endLoc);
					tmpLoc = strRanker.indexOf("<avg_rnk>") + 9;
					endLoc = strRanker.indexOf("</avg_rnk>");
					String strItem = strRanker.substring(tmpLoc, endLoc);
					rankerInfo.setRank(Integer.parseInt(strItem));
					tmpLoc = strRanker.indexOf("<name_kr>") + 9;
					// name_kr is optional; when it is absent the entry gets no name.
					if(tmpLoc > 8){
						endLoc = strRanker.indexOf("</name_kr>");
						strItem = strRanker.substring(tmpLoc, endLoc);
						rankerInfo.setName(strItem);
					}
					tmpLoc = strRanker.indexOf("<org_Num>") + 9;
					endLoc = strRanker.indexOf("</org_Num>");
					strItem = strRanker.substring(tmpLoc, endLoc);
					rankerInfo.setHospital(strItem);
					tmpLoc = strRanker.indexOf("<delay_time>") + 12;
					endLoc = strRanker.indexOf("</delay_time>");
					rankerInfo.setDelayTime(Integer.parseInt(strRanker.substring(tmpLoc, endLoc)));
					tmpPerformData.mRankerData.add(rankerInfo);
					nCount++;
					tmpLoc = strRanks.indexOf("<performance" + nCount + ">") + 14;
				}
			}
		}

		return tmpPerformData;
	}		

	/**
	 * Reads the hospital list XML held in strRes into a new appData.mHospital list. Each <org>
	 * block is cut out in turn, and nCount holds the search start just after the previous block.
	 * The loop ends at the first search that finds no further <org>. A hospital is added only when
	 * org_name is non-empty, and its code is set only when org_Num is non-empty. With no
	 * <org_list> or no <org>, mHospital is left unchanged.
	 */
	public void parseHospitalList(){
		String xml_item = strRes;
		int tmpLoc = 0;
		int endLoc = 0;
		tmpLoc = xml_item.indexOf("<org_list>");
		if (tmpLoc >= 0){
			endLoc = xml_item.indexOf("</org_list>") + 11;
			String strReturn = xml_item.substring(tmpLoc, endLoc); 
			tmpLoc = strReturn.indexOf("<org>");
			if(tmpLoc >= 0){
				String temp=null; 
				int nCount=0;
				endLoc= strReturn.indexOf("</org>")+5;
				temp = strReturn.substring(tmpLoc, endLoc);					
				nCount = endLoc;

				appData.mHospital = new ArrayList<HospitalData>();
				// tmpLoc starts as the position of the first <org> inside a string that begins
				// with <org_list>, so it is above 0 and the loop is entered; it is then reassigned
				// inside, and the loop leaves through the break.
				while(tmpLoc>0){

					HospitalData hospital = new HospitalData();
					tmpLoc = temp.indexOf("<org_Num>")+9;	
					endLoc = temp.indexOf("</org_Num>");
					String strTmp = temp.substring(tmpLoc, endLoc);

					if(!strTmp.equals("")){
						hospital.setHospitalCode(Integer.parseInt(strTmp));					
					}

					tmpLoc = temp.indexOf("<org_name>")+10;
					endLoc = temp.indexOf("</org_name>");
					strTmp = temp.substring(tmpLoc, endLoc);

					if(!strTmp.equals("")){
						hospital.setHospitalName(strTmp);

						appData.mHospital.add(hospital);	
					}

					tmpLoc = strReturn.indexOf("<org>", nCount);

					if(tmpLoc >=0){

						endLoc = strReturn.indexOf("</org>",  tmpLoc) + 5;
						temp = strReturn.substring(tmpLoc, endLoc); 
						nCount = endLoc;

					}else break;
				}
			}
		}
	}

	/**
	 * Used by messages 5 and 6 to close the intro after their toast.
	 */
	public void endActivity() {
		finish();
	}

	/**
	 * True when the mobile network is connected or, failing that, when Wi-Fi is. A null mobile
	 * info, as on devices without a mobile radio, counts as not connected.
	 */
	public boolean checkNetworkState() {
		boolean flag = false;
		ConnectivityManager manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (info != null) flag = info.isConnected();   
		if (flag == false) flag = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
		return flag;
	}
	/**
	 * Picks the next screen from the "move" extra of the launching intent: 1 chat list, 2 magic
	 * list, 4 notice list, and 0, also the default when the extra is absent, the main screen. Any
	 * other value, such as 3, starts nothing.
	 */
	public void moveActivity() {

		int i = getIntent().getIntExtra("move", 0);
		if(i==1)
			startActivity(new Intent(getApplication(), ChattingListActivity.class));		
		else if(i==2)
			startActivity(new Intent(getApplication(), MagicListActivity.class));
		else if(i==0)
			startActivity(new Intent(getApplication(), MainActivity.class));
		else if(i==4)
			startActivity(new Intent(getApplication(), NoticeListActivity.class));
	}
	/**
	 * Posted at the end of the notice step, or when that step fails: closes the intro and opens
	 * the screen chosen by moveActivity.
	 */
	private class GoMain implements Runnable{

		@Override
		public void run() {
			finish();
			moveActivity();

		}

	}
	@Override
	public void requestOnSuccess(String response) {
		// requestType was set by updateDoctor just before the request ran.
		switch (requestType) {
		case 0:
			appData.mLoginData = new LoginData();

			try {
				JSONObject j = new JSONObject(response);
				JSONArray array = j.getJSONArray("login");
				// Each array entry overwrites the same LoginData, so with several entries the last
				// one wins.
				if(array.length()>0){
					for(int i=0;i<array.length();i++){
						JSONObject obj = array.getJSONObject(i);
						appData.mLoginData.setName(obj.getString("name_kr"));
						appData.mLoginData.setPositionCode(Integer.parseInt(obj.getString("d_gubun_code")));

						// Codes 1, 2 and 3 get position labels; any other code leaves the label
						// unset while still storing the number.
						if(obj.getString("d_gubun_code").equals("1"))
							appData.mLoginData.setPosition("전공의");
						else if(obj.getString("d_gubun_code").equals("2"))
							appData.mLoginData.setPosition("전문의");
						else if(obj.getString("d_gubun_code").equals("3"))
							appData.mLoginData.setPosition("간호사/코디네이터");

						appData.mLoginData.setHospitalCode(Integer.parseInt(obj.getString("org_Num")));

						// admission_gubun "A" maps to type 1 and every other value maps to 2.
						if(obj.getString("admission_gubun").equals("A"))
							appData.mLoginData.setAdmissionType(1);
						else
							appData.mLoginData.setAdmissionType(2);

					
						// ID and password come from the preferences read in updateDoctor(0), not
						// from the response.
						appData.mLoginData.setID(id);
						appData.mLoginData.setPW(pw);

					}
				}
			} catch (Exception e) {

			}
			// Reached even when the login JSON failed to parse, because that catch is empty; the
			// doctor request then uses whatever hospital code LoginData holds at that point.
			updateDoctor(1);
			break;
		case 1:
			try {
				appData.mDoctorData = new ArrayList<DoctorData>();
				JSONObject j = new JSONObject(response);
				JSONArray array = j.getJSONArray("doctor_list");
				Log.e("xxxxxxxxxxxarraySize",""+array.length());
				if(array.length()>0){
					for(int i=0;i<array.length();i++){
						DoctorData doc = new DoctorData();
						JSONObject obj = array.getJSONObject(i);

						doc.setName(obj.getString("name"));
						doc.setPosition(obj.getString("d_gubun"));
						doc.setPositionCode(Integer.parseInt(obj.getString("d_gubun_code")));
						doc.setID(obj.getString("email"));
						// end_chk "Y" marks the doctor selected.
						if(obj.getString("end_chk").equals("Y"))
							doc.setSelected(true);

						appData.mDoctorData.add(doc);
					}


					// A doctor is also marked selected when its email is found as an id in the
					// local MemberInfo table.
					SQLiteDatabase db = new SmartQIDBHelper(IntroActivity.this,"SmartQI_2.sqlite",null,1).getWritableDatabase();

					for(int i=0;i<appData.mDoctorData.size();i++){
						DoctorData dd = appData.mDoctorData.get(i);

						String sql = "select mid from MemberInfo where id=?";
						Cursor c = db.rawQuery(sql, new String[]{dd.getID()});

						if(c.getCount()!=0){
							appData.mDoctorData.get(i).setSelected(true);
						}else
							c.close();
					}
					Log.e("xxxmDoctorData2",""+appData.mDoctorData.size());
					db.close();
					// Both a filled and an empty doctor list go on to the notice step.
					updateDoctor(2);

				}else
					updateDoctor(2);

			} catch (Exception e) {
				// A malformed doctor list ends the activity through message 5.
				strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
				handle.sendEmptyMessage(5);
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void requestOnError(String error_code, String errorMsg) {
		// Any failure of the login or doctor request ends the activity with the generic server
		// message.
		strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
		handle.sendEmptyMessage(5);
	}
	/**
	 * Runs one of the last three steps by number: 0 logs in with the saved id and pw, 1 asks for
	 * the users of the logged-in hospital, 2 fetches the notices. Steps 0 and 1 go through
	 * RequestAsync and answer in requestOnSuccess, which calls the next number, so the three
	 * always run in this order.
	 */
	private void updateDoctor(int num) {
		if(num==0){
			SharedPreferences pref1 = getSharedPreferences("smartqi", Context.MODE_PRIVATE);
			id = pref1.getString("id", "");
			pw = pref1.getString("pw", "");
			// Uri.encode keeps characters such as & or = in the credentials from splitting the
			// query string.
			String url = "https://www.stroke-crc.or.kr/smartQI/login_ok.asp?id="+Uri.encode(id)+"&pw="+Uri.encode(pw);
			HttpRequest httpRequest = new HttpRequest();
			httpRequest.setRequest(url);				
			RequestAsync doReq = new RequestAsync(IntroActivity.this, IntroActivity.this, false);
			doReq.setHttpRequest(httpRequest);

			requestType = 0;

			doReq.execute("");
		}else if(num==1){
			String url = "https://www.stroke-crc.or.kr/smartQI/hos_user.asp?id="+id+"&org="+appData.mLoginData.getHospitalCode();
			Log.e("xxxxxxxxxxxxxxxurl",""+url);
			HttpRequest httpRequest = new HttpRequest();
			httpRequest.setRequest(url);				
			RequestAsync doReq = new RequestAsync(IntroActivity.this, IntroActivity.this, false);
			doReq.setHttpRequest(httpRequest);

			requestType = 1;

			doReq.execute("");
		}else if(num==2){
			// the notice list is asked on a worker thread and parsed on the UI thread
			new Thread() {
				public void run() {
					String result;
					try {
						HttpClient httpClient = new DefaultHttpClient();
						// Notices are requested for the hospital code set during login.
						String url = "https://app.m2comm.co.kr/smartqi/notice_list.php?org="+appData.mLoginData.getHospitalCode();
				
						HttpGet httpget = new HttpGet(url);

						HttpResponse response = httpClient.execute(httpget);
						HttpEntity resEntity = response.getEntity();

						if (resEntity != null) {
							result = new String(EntityUtils.toByteArray(resEntity),"UTF-8");
							// strRes now holds the notice JSON, replacing the hospital list XML
							// that message 7 has already parsed.
							strRes = result;

						}
					} catch (Exception e) {
						e.printStackTrace();
						// a failed fetch keeps the stored notices and goes on to the main screen
						handle.postDelayed(new GoMain(), 0);
						return;
					} 
					handle.post(new Runnable() {
						public void run() {
							// Parsing on the UI thread keeps the database write and the hand-off
							// to GoMain on the same thread as the rest of the chain.
							parseNoticeData();
						}
					});
				}
			}.start();
		}
	}
	/**
	 * First network step in both the logged-out and logged-in paths. It fetches the hospital list
	 * into strRes and sends message 7; any exception sends message 5 instead.
	 */
	class HospitalListThread extends Thread{
		public void run() {
			try {
				if(!checkNetworkState()){	
					handle.sendEmptyMessage(6);
				} 
				HttpClient httpClient;
				httpClient = new DefaultHttpClient();

				HttpGet httpget = new HttpGet();

				String url = "https://stroke-crc.or.kr/smartQI/hos_list.asp";
				httpget.setURI(URI.create(url));

				HttpResponse httpResponse = httpClient.execute(httpget);

				HttpEntity resEntity = httpResponse.getEntity();

				if (resEntity != null) {
					strRes = new String(EntityUtils.toByteArray(resEntity),"UTF-8");

				}
				handle.sendEmptyMessage(7);
			} catch (Exception e) {
				strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
				handle.sendEmptyMessage(5);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fetches ranking tabs 1, 2 and 3 for IV in order, which map to quarter, month and week, then
	 * sends message 8. The three fields are assigned only after all three requests succeed; a
	 * failure on any tab sends message 5 and leaves them as they were.
	 */
	class IVRankListThread extends Thread{
		public void run() {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				String[] result = new String[3];
				for(int i=1;i<4;i++){
					HttpGet httpget = new HttpGet("https://www.stroke-crc.or.kr/smartQI/ranking_list.asp?tab=" + i + "&time_gubun=IV");
					result[i-1] = new String(EntityUtils.toByteArray(httpClient.execute(httpget).getEntity()),"UTF-8");
				}
				strIVQuarter = result[0];
				strIVMonth = result[1];
				strIVWeek = result[2];
				handle.sendEmptyMessage(8);
			} catch (Exception e) {
				strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
				handle.sendEmptyMessage(5);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fetches the same three tabs for IA, but each field is set as soon as its response arrives.
	 * Message 1 then starts the parsing of both sets. One HttpGet is reused with a new URI for
	 * each tab.
	 */
	class IARankListThread extends Thread{
		public void run() {
			try {
				if(!checkNetworkState()){	
					handle.sendEmptyMessage(6);
				} 
				String url, result;

				HttpClient httpClient;

				httpClient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet();
				for(int i=1;i<4;i++){
					url = "https://www.stroke-crc.or.kr/smartQI/ranking_list.asp?tab=" + i + "&time_gubun=IA";
					httpget.setURI(URI.create(url));

					HttpResponse httpResponse = httpClient.execute(httpget);

					HttpEntity resEntity = httpResponse.getEntity();

					if (resEntity != null) {
						result = new String(EntityUtils.toByteArray(resEntity),"UTF-8");
						switch(i){
						case 1:
							strIAQuarter = result;
							break;
						case 2:
							strIAMonth = result;
							break;
						case 3:
							strIAWeek = result;
							break;
						}
					}
				}

				handle.sendEmptyMessage(1);
			} catch (Exception e) {
				strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
				handle.sendEmptyMessage(5);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fetches IV performance for kind 1, 2 and 3, stored as resident, specialist and center, then
	 * sends message 2.
	 */
	class IVPerformanceListThread extends Thread{
		public void run() {
			try {
				if(!checkNetworkState()){	
					handle.sendEmptyMessage(6);
				} 
				String url, result;

				HttpClient httpClient;

				httpClient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet();
				for(int i=1;i<4;i++){
					url = "https://www.stroke-crc.or.kr/smartQI/performance_list.asp?time_gubun=iv&kind="+i;

					httpget.setURI(URI.create(url));

					HttpResponse httpResponse = httpClient.execute(httpget);

					HttpEntity resEntity = httpResponse.getEntity();

					if (resEntity != null) {
						result = new String(EntityUtils.toByteArray(resEntity),"UTF-8");
						switch(i){
						case 1:
							strIVResident = result;
							break;
						case 2:
							strIVSpecialist = result;
							break;
						case 3:
							strIVCenter = result;
							break;
						}

					}

				}
				handle.sendEmptyMessage(2);
			} catch (Exception e) {
				strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
				handle.sendEmptyMessage(5);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fetches the same three kinds for IA, with a new client per request, then sends message 3.
	 * Each body is read inside its case, so the entity is consumed exactly once.
	 */
	class IAPerformanceListThread extends Thread{
		public void run() {
			try {
				if(!checkNetworkState()){	
					handle.sendEmptyMessage(6);
				} 
				String url;

				HttpClient httpClient;

				for(int i=1;i<4;i++){
					httpClient = new DefaultHttpClient();
					url = "https://www.stroke-crc.or.kr/smartQI/performance_list.asp?time_gubun=ia&kind="+i;

					HttpGet httpget = new HttpGet(url);
					HttpResponse response = httpClient.execute(httpget);
					HttpEntity resEntity = response.getEntity();

					if (resEntity != null) {
						switch(i){
						case 1:
							strIAResident= new String(EntityUtils.toByteArray(resEntity),"UTF-8");
							break;
						case 2:
							strIASpecialist = new String(EntityUtils.toByteArray(resEntity),"UTF-8");
							break;
						case 3:
							strIACenter = new String(EntityUtils.toByteArray(resEntity),"UTF-8");
							break;
						}
					}
				}

				handle.sendEmptyMessage(3);
			} catch (Exception e) {
				strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
				handle.sendEmptyMessage(5);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fetches the same three kinds for NR and ends with message 4, which starts the login step.
	 */
	class NRPerformanceListThread extends Thread{
		public void run() {
			try {
				if(!checkNetworkState()){	
					handle.sendEmptyMessage(6);
				} 
				String url, result;

				HttpClient httpClient;

				for(int i=1;i<4;i++){
					httpClient = new DefaultHttpClient();
					url = "https://www.stroke-crc.or.kr/smartQI/performance_list.asp?time_gubun=nr&kind="+i;

					HttpGet httpget = new HttpGet(url);

					HttpResponse httpResponse = httpClient.execute(httpget);

					HttpEntity resEntity = httpResponse.getEntity();

					if (resEntity != null) {
						result = new String(EntityUtils.toByteArray(resEntity),"UTF-8");
						switch(i){
						case 1:
							strNRResident= result;
							break;
						case 2:
							strNRSpecialist = result;
							break;
						case 3:
							strNRCenter = result;
							break;
						}
					}
				}

				handle.sendEmptyMessage(4);
			} catch (Exception e) {
				strErrorMsg = "서버와 통신이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.";
				handle.sendEmptyMessage(5);
				e.printStackTrace();
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event opens the exit dialog; repeats from a held key are ignored,
		// and returning true stops the default Back handling. Confirming moves the task to the
		// background and finishes the intro.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			new AlertDialog.Builder(IntroActivity.this)
			.setMessage("종료하시겠습니까")
			.setPositiveButton(IntroActivity.this.getString(android.R.string.yes),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					moveTaskToBack(true);
					finish();
				}
			})
			.setNegativeButton(IntroActivity.this.getString(android.R.string.no),
					null).show();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Rebuilds the local Notice table from the notice JSON in strRes while keeping read state.
	 * Sids whose New is 2 are collected first, since the delete below removes every row together
	 * with its flag. Each top-level key of the JSON holds one notice, inserted with New 2 when its
	 * sid was collected and New 1 otherwise. The number inserted is stored on appData, and GoMain
	 * then opens the next screen, which also happens when the JSON cannot be parsed.
	 */
	public void parseNoticeData() {
		SQLiteDatabase mDB;
		SmartQIDBHelper dbHelper = new SmartQIDBHelper(this, "SmartQI_2.sqlite", null, 1);
		mDB = dbHelper.getWritableDatabase();
		ArrayList<String> read = new ArrayList<String>();
	    String sql = "select sid from Notice where New=2";
	    Cursor c = mDB.rawQuery(sql, null);
	    c.moveToFirst();
		while (!c.isAfterLast()) {		
			Log.e("xxxxxcs.getString",""+c.getString(0));
			read.add(c.getString(0));
			c.moveToNext();
		}
		sql = "delete from Notice";
		mDB.execSQL(sql);
		try {
			JSONObject obj = new JSONObject(strRes);
			int nCnt = 0;
			if(obj!=null){
				for(Iterator<String> i = obj.keys(); i.hasNext();) {
					JSONObject j = obj.getJSONObject(i.next());
					nCnt++;
					ContentValues cv = new ContentValues();
					
					cv.put("sid", j.getInt("sid"));
					cv.put("Title", j.getString("subject"));
					cv.put("Content", j.getString("content"));
					cv.put("RegTime", j.getString("signdate"));
					
					    if(read.size()>0){
					    	for(int k=0; k<read.size();k++){
					    		// The inner loop writes New 1 for each non-matching entry and
					    		// overwrites it with 2 on a match before breaking, so the final
					    		// value is 2 exactly when the sid was marked read. Both sids are
					    		// compared as text.
					    		if(read.get(k).equals(j.getString("sid"))){
					    			cv.put("New", 2);
					    			break;
					    		}
					    		cv.put("New", 1);
					    	}
					    }else
					    	cv.put("New", 1);
					
					mDB.insert("Notice", null, cv);
					
				}
	
				mDB.close();
				appData.setNoticeFullCount(nCnt);
				
				Handler handler = new Handler();
				// The new Handler belongs to the UI thread this runs on, so GoMain runs after the
				// current message finishes.
				handler.postDelayed(new GoMain(), 0);
			
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Handler handler = new Handler();
			handler.postDelayed(new GoMain(), 0);


		}
	}

}
