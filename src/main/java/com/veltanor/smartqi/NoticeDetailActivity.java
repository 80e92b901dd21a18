/*
 * Shows one notice from appData.mNotice, picked by the position extra, inside a sliding-menu
 * screen, and marks it in the local database once opened. onCreate installs the side menu
 * fragment, checks the login, fills the title, formatted date and body, scales the layout, then
 * calls setData with the notice's sid. The List button closes the screen and the side menu button
 * opens the menu.
 */
package com.veltanor.smartqi;

import android.content.Intent;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.veltanor.smartqi.data.NoticeData;
import com.veltanor.smartqi.utils.SmartQIDBHelper;

import java.util.Calendar;

public class NoticeDetailActivity extends SlidingFragmentActivity implements View.OnClickListener {
	/**
	 * Fragment placed in the menu area behind the content.
	 */
	protected Fragment mFrag;
	private Button btnList;
	private Button btnSlide;
	/**
	 * Index into appData.mNotice, from the position extra, 1 when absent.
	 */
	private int position; 
	private ApplicationData appData; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detail);
		
		setBehindContentView(R.layout.activity_slide_menu);
		if (savedInstanceState != null) {
			mFrag = getSupportFragmentManager().findFragmentById(R.id.MainLinearLayout);
		}
		
		// The menu fragment goes into SlideMenuLinearLayout, inside the behind view set just
		// above.
		FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
		mFrag = new SlideMenuActivity(this, 1);
		t.replace(R.id.SlideMenuLinearLayout, mFrag);
		t.commit();
		
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		// Full-screen touch lets a swipe anywhere on the content open the menu.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		
		appData = ((ApplicationData)getApplicationContext()); 
		 
		// Without a non-empty login ID, or if reading it throws, the user is sent to IntroActivity
		// with CLEAR_TOP.
		try{
			if (appData.mLoginData.getID()!=null && TextUtils.isEmpty(appData.mLoginData.getID())==false) {
				Log.e("xxxxxxxxxxxxxxxxxx", "xxxxxxxxxxxxx"+appData.mLoginData.getID()); 
			}else{
				Intent i = new Intent(this, IntroActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}
		}catch(Exception e){
			Intent i = new Intent(this, IntroActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}
		 
		position = getIntent().getIntExtra("position", 1);
		// The lookup needs position to lie within appData.mNotice.
		NoticeData data = appData.mNotice.get(position); 
		
		TextView titleTextView = (TextView) findViewById(R.id.NoticeDetailTitleTextView);
		titleTextView.setText(data.getTitle());
		
		TextView dateTextView = (TextView) findViewById(R.id.NoticeDetailDateTextView);
		dateTextView.setText(getDate(data.getDate()));
		
		TextView contentTextView = (TextView) findViewById(R.id.NoticeDetailContentTextView);
		contentTextView.setText(data.getNotice());
		
		btnList = (Button) findViewById(R.id.NoticeListButton);
		btnList.setOnClickListener(this);
		btnSlide = (Button) findViewById(R.id.NoticeDetailSideMenuButton);
		btnSlide.setOnClickListener(this);
		
		// Runs after btnList and btnSlide are assigned, since initViewSize resizes both.
		initViewSize();

		setData(data.getSid());
	}

	public void initViewSize() {
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth();  // deprecated
		int height = display.getHeight();  // deprecated
		
		// Layout sizes are taken as made for 720 by 1280; on 1440 by 2560 both scales are 2.0, so
		// a 40 px margin becomes 80.
		float widthScale = width/(float)720;
		float heightScale = height/(float)1280;
		
		if(width != 720 || height != 1280) {
			LinearLayout topLinear = (LinearLayout) findViewById(R.id.NoticeDetailTopLinear);
			topLinear.getLayoutParams().height = (int)Math.ceil(topLinear.getLayoutParams().height * heightScale);
			
			btnSlide.getLayoutParams().width = (int)Math.ceil(btnSlide.getLayoutParams().width * widthScale);
			
			LinearLayout titleLinear = (LinearLayout) findViewById(R.id.NoticeDetailTitleLinear);
			// Left padding is scaled by width and top by height, then reused for right and bottom.
			int vPadding = titleLinear.getPaddingLeft();
			vPadding = (int)Math.ceil(vPadding * widthScale);
			int hPadding = titleLinear.getPaddingTop();
			hPadding = (int)Math.ceil(hPadding * heightScale);
			titleLinear.setPadding(vPadding, hPadding, vPadding, hPadding);
			
			TextView titleTextView = (TextView)findViewById(R.id.NoticeDetailTitleTextView); 
			// getTextSize returns pixels, so the size is set back with COMPLEX_UNIT_PX to avoid sp
			// scaling.
			float size = (float)Math.ceil(titleTextView.getTextSize()*widthScale);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			TextView dateTextView = (TextView)findViewById(R.id.NoticeDetailDateTextView);
			size = (float)Math.ceil(dateTextView.getTextSize()*widthScale);
			dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			LinearLayout contentLinear = (LinearLayout) findViewById(R.id.NoticeDetailContentLinear);
			vPadding = contentLinear.getPaddingLeft();
			vPadding = (int)Math.ceil(vPadding * widthScale);
			hPadding = contentLinear.getPaddingTop();
			hPadding = (int)Math.ceil(hPadding * heightScale);
			contentLinear.setPadding(vPadding, hPadding, vPadding, hPadding);
			
			TextView contentTextView = (TextView)findViewById(R.id.NoticeDetailContentTextView);
			size = (float)Math.ceil(contentTextView.getTextSize()*widthScale);
			contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			
			btnList.getLayoutParams().width = (int)Math.ceil(btnList.getLayoutParams().width * widthScale);
			btnList.getLayoutParams().height = (int)Math.ceil(btnList.getLayoutParams().height * heightScale);
			
			// btnList sits in a RelativeLayout, so its margins are scaled through that
			// LayoutParams type and set back.
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) btnList.getLayoutParams();
			
			param.bottomMargin = (int)Math.ceil(param.bottomMargin * heightScale);
			param.rightMargin = (int)Math.ceil(param.rightMargin * widthScale);
			
			btnList.setLayoutParams(param);
		}
	}
	
	/**
	 * Sets the New column of the Notice row with this sid to '2'; it needs getWritableDatabase
	 * because it changes data.
	 */
	public void setData(int sid)
	{
		SmartQIDBHelper dbHelper = new SmartQIDBHelper(this,"SmartQI_2.sqlite",null,1);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		String sql = "update Notice set New='2' where sid='"+sid+"'";
		db.execSQL(sql);
		
		db.close();
	}
	
	/**
	 * Converts a count of seconds since the epoch, held as a string, to year/month/day hour:minute
	 * in the device's default time zone. Month, day and minute are padded to two digits but the
	 * hour is not, so month 3, day 5, hour 9, minute 7 give "03/05 9:07" after the year.
	 * Long.parseLong throws NumberFormatException on text that is not a whole number.
	 */
	public String getDate(String seconds) 
	{
		Calendar cal = Calendar.getInstance();
        // Calendar takes milliseconds, hence the factor of 1000.
        long millis = Long.parseLong(seconds) * 1000;
        cal.setTimeInMillis(millis);
        
        String year = Integer.toString(cal.get(Calendar.YEAR));
        // Calendar.MONTH counts from 0, so one is added.
        String mon = Integer.toString(cal.get(Calendar.MONTH)+1);
        String day = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
        String min = Integer.toString(cal.get(Calendar.MINUTE));
        
        if(mon.length() == 1)
        {
        	mon = "0" + mon;
        }
        
        if(day.length() == 1)
        {
        	day = "0" + day;
        }
        
        if(min.length() == 1)
        {
        	min = "0" + min;
        }
        
        String date = year + "/" + mon + "/" + day + " " 
        			+ cal.get(Calendar.HOUR_OF_DAY) + ":" + min;
        
        return date;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		// Closes this screen.
		case R.id.NoticeListButton:
			
			finish();

			break;
		case R.id.NoticeDetailSideMenuButton:
			
			// Opens the menu in code, besides the swipe set up in onCreate.
			SlidingMenu sm = getSlidingMenu();
			sm.showMenu();
			
			break;
		}
	}
	
    @Override    
    protected void onSaveInstanceState(Bundle outState) 
    {    
    	// Anything already in the bundle is removed before the framework adds its own state.
    	outState.clear();    
    	super.onSaveInstanceState(outState);    
    }
    
}
