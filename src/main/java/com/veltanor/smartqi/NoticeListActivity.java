/*
 * Shows the signed-in user's notice list. It first checks the login, shows the notices already
 * cached in the local SQLite Notice table, then refreshes them from the server in the background.
 * updateNotices fetches on a worker thread and hands the body to parseNoticeData on the UI thread,
 * which rebuilds the table. initData then reads the table into appData.mNotice, the shared list
 * that the adapter wraps and the detail screen is opened against. A slide-out menu fragment sits
 * behind the content, and tapping a row opens the detail screen with that row's position.
 */
package com.veltanor.smartqi;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.veltanor.smartqi.adapter.NoticeListAdapter;
import com.veltanor.smartqi.common.IRequestResult;
import com.veltanor.smartqi.data.NoticeData;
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

public class NoticeListActivity extends SlidingFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, IRequestResult
{
	protected Fragment 			mFrag;
	private NoticeListAdapter 	adapter;
	private ListView 			lvNotice;
	private ApplicationData 	appData;
	private Button 		btnSlide;
	private TextView 	tvNoticeNum;
	/**
	 * Number of rows read by the last initData call, which is shown as the list total.
	 */
	private int count;
	
	/**
	 * Response body handed from the fetch thread to parseNoticeData; it is null when the request
	 * threw or the response had no entity.
	 */
	private String strRes;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_list);
		
		setBehindContentView(R.layout.activity_slide_menu);

		if(savedInstanceState != null)mFrag = getSupportFragmentManager().findFragmentById(R.id.MainLinearLayout);
		
		FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
		// Built with parent 1 so the menu's endActivity finishes this screen instead of casting
		// the host to MainActivity.
		mFrag = new SlideMenuActivity(this, 1);
		t.replace(R.id.SlideMenuLinearLayout, mFrag);
		t.commit();

		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		
		appData = (ApplicationData)getApplicationContext();
		
		try
		{
			// A null or empty ID, or any exception while reading the login (such as a null
			// mLoginData), sends the user to IntroActivity; the return stops onCreate from wiring
			// views on an activity that is finishing.
			if(appData.mLoginData.getID() == null || TextUtils.isEmpty(appData.mLoginData.getID()))
			{
				Intent i = new Intent(this, IntroActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
				return;
			}
			else
			{
				Log.e("xxxxxxxxxxxxxxxxxx", "xxxxxxxxxxxxx"+appData.mLoginData.getID());
			}
		}
		catch(Exception e)
		{
			Intent i = new Intent(this, IntroActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			return;
		}
		
		btnSlide = (Button)findViewById(R.id.NoticeListSideMenuButton);
		btnSlide.setOnClickListener(this);
		
		tvNoticeNum = (TextView)findViewById(R.id.NoticeListNumberTextView);
		
		// This only starts the thread; initData right after fills the list from what is already
		// stored, and the fetched result replaces it later.
		updateNotices();
		
		initData();
		
		lvNotice = (ListView)findViewById(R.id.NoticeListListView);
		adapter = new NoticeListAdapter(this, R.layout.notice_list_item, appData.mNotice);
		lvNotice.setAdapter(adapter);
		lvNotice.setOnItemClickListener(this);
		
		initViewSize();
	}
	
	private void updateNotices()
	{
		// the request runs on a worker thread; the parse and the list refresh on the UI thread
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String body = null;
				try
				{
					HttpClient c = new DefaultHttpClient();
					

					// The login's hospital code selects which notices the server returns.
					String url = "https://app.notice-host.example/smartqi/notice_list.php?org="+appData.mLoginData.getHospitalCode();
					HttpGet g = new HttpGet(url);
					

					HttpResponse res = c.execute(g);
					HttpEntity entity = res.getEntity();

					if(entity != null)
					{
						// Any entity becomes the body, whatever the status code, and it is always
						// decoded as UTF-8.
						body = new String(EntityUtils.toByteArray(entity), "UTF-8");
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
				final String result = body;
				// Posting from this worker queues the runnable on the main thread, so on first
				// launch it runs after onCreate has returned and lvNotice has been assigned.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						strRes = result;
						parseNoticeData();
						
						initData();
						// A new adapter is needed because initData replaced appData.mNotice with a
						// new list object, and the old adapter still holds the previous one.
						adapter = new NoticeListAdapter(NoticeListActivity.this, R.layout.notice_list_item, appData.mNotice);
						lvNotice.setAdapter(adapter);
					}
				});
			}
		}).start();
	}
	
	

	/**
	 * Replaces the Notice table with the fetched set while keeping each notice's read state, then
	 * records how many notices came in.
	 */
	public void parseNoticeData()
	{
		// a failed fetch leaves no body: the stored notices stay
		if(strRes == null)
			return;
		
		SmartQIDBHelper dbHelper = new SmartQIDBHelper(this, "SmartQI_2.sqlite", null, 1);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// remember the notices already read (New=2) before the table is refilled
		ArrayList<String> readSids = new ArrayList<String>();
		String sql = "select sid from Notice where New=2";
		Cursor cs = db.rawQuery(sql, null);
		cs.moveToFirst();
		
		while(!cs.isAfterLast())
		{
			Log.e("xxxxxcs.getString", ""+cs.getString(0));
			readSids.add(cs.getString(0));
			cs.moveToNext();
		}
		
		try
		{
			// Expects a top-level object whose every value is an object with sid, subject, content
			// and signdate; the keys themselves are not stored.
			JSONObject notice = new JSONObject(strRes);
			
			// the table is emptied only once the body has parsed
			sql = "delete from Notice";
			db.execSQL(sql);
			
			int count = 0;
			
			if(notice != null)
			{
				Iterator<String> it = notice.keys();
				
				while(it.hasNext())
				{
					String key = it.next();
					JSONObject obj = notice.getJSONObject(key);
					
					ContentValues cv = null;
					// Counts every entry received, and this number becomes the full notice count.
					count++;

					cv = new ContentValues();
					cv.put("sid", obj.getInt("sid"));

					cv.put("Title", obj.getString("subject"));
					cv.put("Content", obj.getString("content"));
					cv.put("RegTime", obj.getString("signdate"));
					
					if(readSids.size()>0)
					{
						// The value written last wins: for example, with readSids ["5","9"], sid 9
						// gets New=1 on "5" and then New=2 on "9" and breaks, while sid 7 ends
						// with New=1. Sids are compared as strings.
						for(int i=0; i<readSids.size(); i++)
						{
							if(readSids.get(i).equals(obj.getString("sid")))
							{
								cv.put("New", 2);
								break;
							}
							else
							{
								cv.put("New", 1);
							}
						}
					}
					else
					{
						cv.put("New", 1);
					}

					db.insert("Notice", null, cv);
				}
				
				db.close();
				
				// Skipped when parsing throws, so the stored full count stays at its previous
				// value.
				appData.setNoticeFullCount(count);
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Layouts are sized for 720x1280 and scaled to the real display. For example, a 1080x1920
	 * screen gives a factor of 1.5 on both axes, so a 100 px top bar becomes 150 px.
	 */
	public void initViewSize()
	{
		Display dp = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		int nWidth  = dp.getWidth();
		int nHeight = dp.getHeight();
		
		float widthScale = (float)nWidth/(float)720;
		float heightScale = (float)nHeight/(float)1280;		
		
		if(nWidth != 720 || nHeight != 1280)
		{
			LinearLayout ll = (LinearLayout)findViewById(R.id.NoticeListTopLinear);
			ll.getLayoutParams().height = (int)Math.ceil((float)ll.getLayoutParams().height * heightScale);
			btnSlide.getLayoutParams().width = (int)Math.ceil((float)btnSlide.getLayoutParams().width * widthScale);
			
			ll = (LinearLayout)findViewById(R.id.NoticeListNumberLinear);
			ll.getLayoutParams().height = (int)Math.ceil((float)ll.getLayoutParams().height * heightScale);

			TextView tv = (TextView)findViewById(R.id.NoticeListNumberTextView);
			// getTextSize returns pixels, so the scaled size is set back in COMPLEX_UNIT_PX to
			// avoid being scaled a second time by density.
			float tvSize = (float)Math.ceil(tv.getTextSize() * widthScale);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvSize);
		}
	}
	
	/**
	 * Rebuilds appData.mNotice as a new list from the whole Notice table, newest RegTime first,
	 * and updates the total label. Callers must rebuild the adapter afterwards.
	 */
	public void initData()
	{
		SmartQIDBHelper dbHelper = new SmartQIDBHelper(this, "SmartQI_2.sqlite", null, 1);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String sql = "select * from Notice order by RegTime DESC";  
		Cursor c = db.rawQuery(sql, null);    
		c.moveToFirst();
		
		count = c.getCount();
		
		appData.mNotice = new ArrayList<NoticeData>();
		for(int i = 0; i < c.getCount(); i++)
		{
			NoticeData data = new NoticeData();
			// Column indexes follow the table order sid, Title, Content, RegTime, New, which are
			// the same fields parseNoticeData writes.
			data.setSid(c.getInt(0));
			data.setTitle(c.getString(1));
			data.setNotice(c.getString(2));
			data.setDate(c.getString(3));
			data.setIsNew(c.getInt(4));
			appData.mNotice.add(data);
			c.moveToNext();
		}
		
		tvNoticeNum.setText("Total : "+Integer.toString(count));
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.NoticeListSideMenuButton:
			{				
				SlidingMenu sm = getSlidingMenu();
				sm.showMenu();
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		Intent intent = new Intent(this, NoticeDetailActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The position matches an index in appData.mNotice, because the adapter was built from
		// that list in the same order.
		intent.putExtra("position", position);
		startActivity(intent);
	}

	@Override
	protected void onPostResume()
	{
		super.onPostResume();
		
		// This also runs on first start right after onCreate, so a launch begins two fetches; the
		// synchronous reload below shows stored rows until they finish.
		updateNotices();

		initData();
		adapter = new NoticeListAdapter(this, R.layout.notice_list_item, appData.mNotice);
		lvNotice.setAdapter(adapter);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Only removes whatever the bundle already held; the superclass still writes its own state
		// afterwards.
		outState.clear();
		super.onSaveInstanceState(outState);
	}

	/**
	 * Merges a notice response into the table without deleting anything: sids already stored are
	 * skipped. The count still includes them, so 3 entries with 1 already stored give 2 inserts
	 * and a count of 3.
	 */
	@Override
	public void requestOnSuccess(String data)
	{
		SmartQIDBHelper dbHelper = new SmartQIDBHelper(this, "SmartQI_2.sqlite", null, 1);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		try
		{
			JSONObject notice = new JSONObject(data);
			
			int count = 0;
			
			if(notice != null)
			{
				Iterator<String> it = notice.keys();
				
				while(it.hasNext())
				{
					String key = it.next();
					JSONObject obj = notice.getJSONObject(key);
					
					ContentValues cv = null;
					count++;
					
					String sql = "select sid from Notice where sid=?";
					Cursor cs = db.rawQuery(sql, new String[] { obj.getString("sid") });
				
					// A stored row keeps its title, content and New flag unchanged.
					if(cs.getCount() > 0)
					{
						cs.close();
						continue;
					}
					
					cs.close();
					
					String signdate = obj.getString("signdate");
					
					cv = new ContentValues();
					cv.put("sid", obj.getInt("sid"));
					
					cv.put("Title", obj.getString("subject"));
					cv.put("Content", obj.getString("content"));
					cv.put("RegTime", signdate);
					
					// Both values are in seconds. A difference below 2,592,000 s divides to under
					// 2592, so for example 2,591,999 s gives 2591 and the notice is new. A
					// non-numeric signdate throws NumberFormatException, which the JSONException
					// handler does not catch.
					long nowtime = Calendar.getInstance().getTimeInMillis()/1000;

					// notices younger than about 30 days are marked new
					if((nowtime - Long.parseLong(signdate))/1000 < 2592)
					{
						cv.put("New", 1); // NEW
					}
					else
					{
						cv.put("New", 2); //OLD
					}

					db.insert("Notice", null, cv);
				}
				
				db.close();
				
				appData.setNoticeFullCount(count);
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		
	}

	/**
	 * Errors are ignored, so the stored notices and count stay as they were.
	 */
	@Override
	public void requestOnError(String errorCode, String message)
	{
	}
}
