/*
 * Hosts the main screen inside a sliding-menu activity. onCreate installs the side-menu fragment
 * and registers with GCM. It then checks the stored login and sends the user to IntroActivity when
 * no ID is present, wires click listeners, rescales the views and loads the new-notice count. The
 * layout is sized for a 720x1280 screen, and initViewSize scales each listed view by the ratio of
 * the real display to that size. The new-notice badge is reloaded from the local SQLite Notice
 * table, and onResume shows or hides a ranking banner read from shared preferences. Lifecycle
 * callbacks keep the static ApplicationData.bAppRunned flag in step with whether this activity is
 * alive.
 */
package com.veltanor.smartqi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.veltanor.smartqi.utils.SmartQIDBHelper;

public class MainActivity extends SlidingFragmentActivity implements View.OnClickListener {
	
	/**
	 * Fragment shown in the slide-menu container; onCreate always assigns a new SlideMenuActivity
	 * here, even after the lookup from saved state.
	 */
	protected Fragment mFrag;
	/**
	 * Passed to SlideMenuActivity as its second constructor argument and stays 0 in this class.
	 */
	private int ROOT = 0;
	

	/**
	 * Registration ID that GCMRegistrar held before this onCreate called register().
	 */
	private String regId;
	
	/**
	 * Application object cast to ApplicationData; it carries the login data and the notice count
	 * that other screens read.
	 */
	private ApplicationData appData;
	
	/**
	 * Badge for the new-notice count, set visible with the number or hidden by initData.
	 */
	private Button btnNew;
	
	/**
	 * Shows "Ver " followed by the package version name.
	 */
	private TextView tv_v;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The behind view holds the container that the menu fragment is placed into, so it must be
		// set before the transaction below.
		setBehindContentView(R.layout.activity_slide_menu);
		
		// Looks up a fragment restored from saved state.
		if (savedInstanceState != null)
			mFrag = getSupportFragmentManager().findFragmentById(R.id.MainLinearLayout);
		
		// Puts a fresh side-menu fragment into the behind view's container on every create.
		FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
		mFrag = new SlideMenuActivity(this, ROOT);
		t.replace(R.id.SlideMenuLinearLayout, mFrag);
		t.commit();
		
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// 0.35 is the fade strength applied to the behind view while the menu slides.
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		
		// checkDevice and checkManifest throw when the device or manifest cannot support GCM, so
		// they run before register().
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		regId = GCMRegistrar.getRegistrationId(this);
		GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		
		// Must be set before the login check, because that check and the click handling read
		// appData.mLoginData.
		appData = ((ApplicationData)getApplicationContext());
		ApplicationData.bAppRunned = true;
		appData.setMainContext(this);
		
		//로그인 정보 확인
		try{
			// Any exception while reading the ID, such as missing login data, takes the same path
			// as an empty ID.
			if( appData.mLoginData.getID()!=null && !TextUtils.isEmpty(appData.mLoginData.getID()) ) {
				Log.e("xxxxxxxxxxxxxxxxxx", "xxxxxxxxxxxxx"+appData.mLoginData.getID());
			}else{
				//로그인 페이지로 이동해야 하는 부분.
				Intent i = new Intent(MainActivity.this, IntroActivity.class);	
   				// CLEAR_TOP plus finish() leaves IntroActivity as the visible screen; onCreate
   				// still runs to its end after finish().
   				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
   				MainActivity.this.startActivity(i);
   				MainActivity.this.finish();
			}
		}catch(Exception e){
			Intent i = new Intent(MainActivity.this, IntroActivity.class);	
   			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
   			MainActivity.this.startActivity(i);
   			MainActivity.this.finish();
		}
		
		// Every listener below is this activity; onClick tells them apart by view ID.
		Button btn = (Button)findViewById(R.id.MainSideMenuButton);
		btn.setOnClickListener(this);
		
		Button btn1 = (Button)findViewById(R.id.MainNoticeButton);
		btn1.setOnClickListener(this);
		
		tv_v = (TextView)findViewById(R.id.tv_v);
		
		//Setting - Recanalization
		tvRecanalization = (TextView)findViewById(R.id.MainRecanalizationTextView);
		tvRecanalization.setClickable(true);
		tvRecanalization.setOnClickListener(this);
		
		ivRecanalization = (ImageView)findViewById(R.id.MainRecanalizationImageView);
		ivRecanalization.setClickable(true);
		ivRecanalization.setOnClickListener(this);
		
		tvEND = (TextView)findViewById(R.id.MainENDTextView);
		tvEND.setClickable(true);
		tvEND.setOnClickListener(this);
		
		ivEND = (ImageView)findViewById(R.id.MainENDImageView);
		ivEND.setClickable(true);
		ivEND.setOnClickListener(this);
		
		
		tvAdmission = (TextView)findViewById(R.id.MainAdmissionTextView);
		tvAdmission.setClickable(true);
		tvAdmission.setOnClickListener(this);
		
		ivAdmission = (ImageView)findViewById(R.id.MainAdmissionImageView);
		ivAdmission.setClickable(true);
		ivAdmission.setOnClickListener(this);
		
		/**
		 * New Notice Count
		 */
		btnNew = (Button)findViewById(R.id.MainNoticeNewButton);
		llPush = (LinearLayout)findViewById(R.id.MainRankPushLinear);
		
		// initViewSize uses the view fields assigned above, and initData needs appData and btnNew,
		// so both must come last.
		initViewSize();
		initData();
		
		
		String appVersion;
	    PackageInfo pi = null;
	    try {
	        // If the package lookup fails, pi stays null.
	        pi = getPackageManager().getPackageInfo( getPackageName(), 0);
	    } catch (PackageManager.NameNotFoundException e) {}
	    appVersion = pi.versionName;
	    
	    tv_v.setText("Ver "+appVersion);
	}
	
	 /**
	  * Scales sizes written for 720x1280 by width/720 horizontally and height/1280 vertically,
	  * rounding each result up. For example, on a 1080x1920 display both factors are 1.5, so a
	  * 100-pixel-tall row becomes 150 pixels. On exactly 720x1280, nothing changes.
	  */
	 public void initViewSize() {
	    	//Resolution - row 720 , col 1280
	    	Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    	int width = display.getWidth();
	    	int height = display.getHeight();
	    	
	    	float fScaleWidth = width/720.0f;
	    	float fScaleHeight = height/1280.0f;
	    	
	    	if(width != 720 || height != 1280){
	    	
		    	LinearLayout ll = (LinearLayout)findViewById(R.id.MainTopLinear);
		    	// The LayoutParams are edited in place, and this runs during onCreate, before the
		    	// first layout pass.
		    	ll.getLayoutParams().height = (int)Math.ceil(ll.getLayoutParams().height*fScaleHeight);
		    	int l = ll.getPaddingLeft();
		    	l = (int)Math.ceil(l*fScaleWidth);
		    	// Top, right and bottom padding become zero; only the left padding is kept and
		    	// scaled.
		    	ll.setPadding(l, 0, 0, 0);
		    	
		    	Button btn = (Button)findViewById(R.id.MainSideMenuButton);
		    	btn.getLayoutParams().height = (int)Math.ceil(btn.getLayoutParams().height*fScaleHeight);
		    	btn.getLayoutParams().width = (int)Math.ceil(btn.getLayoutParams().width*fScaleWidth);
		    	
		    	RelativeLayout rl = (RelativeLayout)findViewById(R.id.MainNoticeRelative);
		    	rl.getLayoutParams().width = (int)Math.ceil(rl.getLayoutParams().width*fScaleWidth);
		    	
		    	Button btn1 = (Button)findViewById(R.id.MainNoticeButton);
		    	btn1.getLayoutParams().height = (int)Math.ceil(btn1.getLayoutParams().height*fScaleHeight);
		    	btn1.getLayoutParams().width = (int)Math.ceil(btn1.getLayoutParams().width*fScaleWidth);
		    	RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)btn1.getLayoutParams();
		    	// The top margin is scaled by the width factor rather than the height factor.
		    	layoutParams.topMargin = (int)Math.ceil(layoutParams.topMargin*fScaleWidth);
		    	btn1.setLayoutParams(layoutParams);
		    	
		    	Button btn2 = (Button)findViewById(R.id.MainNoticeNewButton);
		    	btn2.getLayoutParams().height = (int)Math.ceil(btn2.getLayoutParams().height*fScaleHeight);
		    	btn2.getLayoutParams().width = (int)Math.ceil(btn2.getLayoutParams().width*fScaleWidth);
		    	// getTextSize returns pixels, so the scaled value is set back in COMPLEX_UNIT_PX;
		    	// the default sp unit would apply the screen density a second time.
		    	float size = btn2.getTextSize();
		    	size = size * fScaleWidth;
		    	size = (float) Math.ceil(size);
		    	btn2.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		    	
		    	LinearLayout ll1 = (LinearLayout)findViewById(R.id.MainTopImageLinear);
		    	ll1.getLayoutParams().height = (int)Math.ceil(ll1.getLayoutParams().height*fScaleHeight);
		    	
		    	LinearLayout ll2 = (LinearLayout)findViewById(R.id.MainRecanalizationLinear);
		    	ll2.getLayoutParams().height = (int)Math.ceil(ll2.getLayoutParams().height*fScaleHeight);
		    	int paddingLeft = ll2.getPaddingLeft();
		    	paddingLeft = (int)Math.ceil(paddingLeft*fScaleWidth);
		    	int paddingRight = (int)Math.ceil(ll2.getPaddingRight()*fScaleWidth);
		    	// Left and right padding are both scaled, while vertical padding is set to zero.
		    	ll2.setPadding(paddingLeft, 0, paddingRight, 0);
		    	
		    	float fTextSize = tvRecanalization.getTextSize();
		    	fTextSize = fTextSize*fScaleWidth;
		    	fTextSize = (float)Math.ceil(fTextSize);
		    	tvRecanalization.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextSize);
		    	ivRecanalization.getLayoutParams().height = (int)Math.ceil(ivRecanalization.getLayoutParams().height*fScaleHeight);
		    	ivRecanalization.getLayoutParams().width = (int)Math.ceil(ivRecanalization.getLayoutParams().width*fScaleWidth);
		    	
		    	LinearLayout ll3 = (LinearLayout)findViewById(R.id.MainENDLinear);
		    	ll3.getLayoutParams().height = (int)Math.ceil(ll3.getLayoutParams().height*fScaleHeight);
		    	paddingLeft = ll3.getPaddingLeft();
		    	paddingLeft = (int)Math.ceil(paddingLeft*fScaleWidth);
		    	paddingRight = (int)Math.ceil(ll3.getPaddingRight()*fScaleWidth);
		    	ll3.setPadding(paddingLeft, 0, paddingRight, 0);
		    	
		    	fTextSize = tvEND.getTextSize();
		    	fTextSize = fTextSize*fScaleWidth;
		    	fTextSize = (float)Math.ceil(fTextSize);
		    	tvEND.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextSize);
		    	ivEND.getLayoutParams().height = (int)Math.ceil(ivEND.getLayoutParams().height*fScaleHeight);
		    	ivEND.getLayoutParams().width = (int)Math.ceil(ivEND.getLayoutParams().width*fScaleWidth);
		    	
		    	LinearLayout ll4 = (LinearLayout)findViewById(R.id.MainAdmissionLinear);
		    	ll4.getLayoutParams().height = (int)Math.ceil(ll4.getLayoutParams().height*fScaleHeight);
		    	paddingLeft = ll4.getPaddingLeft();
		    	paddingLeft = (int)Math.ceil(paddingLeft*fScaleWidth);
		    	paddingRight = (int)Math.ceil(ll4.getPaddingRight()*fScaleWidth);
		    	ll4.setPadding(paddingLeft, 0, paddingRight, 0);
		    	
		    	fTextSize = tvAdmission.getTextSize();
		    	fTextSize = fTextSize*fScaleWidth;
		    	fTextSize = (float)Math.ceil(fTextSize);
		    	tvAdmission.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextSize);
		    	ivAdmission.getLayoutParams().height = (int)Math.ceil(ivAdmission.getLayoutParams().height*fScaleHeight);
		    	ivAdmission.getLayoutParams().width = (int)Math.ceil(ivAdmission.getLayoutParams().width*fScaleWidth);
		    	
		    	// The ranking banner's height scales even while the banner is hidden.
		    	llPush.getLayoutParams().height  = (int)Math.ceil(llPush.getLayoutParams().height*fScaleHeight);
		    	
		    	TextView tv = (TextView)findViewById(R.id.MainPushTextView);
		    	fTextSize = tv.getTextSize();
		    	fTextSize = fTextSize*fScaleWidth;
		    	fTextSize = (float)Math.ceil(fTextSize);
		    	tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextSize);
		    	
		    	Button btn3 = (Button)findViewById(R.id.MainPushCloseButton);
		    	btn3.getLayoutParams().width  = (int)Math.ceil(btn3.getLayoutParams().width*fScaleWidth);
		    	btn3.getLayoutParams().height  = (int)Math.ceil(btn3.getLayoutParams().height*fScaleHeight);
		    	
		    	LinearLayout ll5 = (LinearLayout)findViewById(R.id.MainPushBlankLinear);
		    	ll5.getLayoutParams().width  = (int)Math.ceil(ll5.getLayoutParams().width*fScaleWidth);
	    	}
	 }

	 /**
	  * Shows the ranking banner when the "smartqi" preferences hold a ranking. The default "null"
	  * stands for a missing key, so a stored string equal to "null" also hides the banner.
	  */
	 public void setPush(){
		SharedPreferences prefer = getSharedPreferences("smartqi", MODE_PRIVATE);
	    String ranking = prefer.getString("ranking","null");
	    
	    Log.e("xxxxxxxxxxxxranking11",""+ranking);
	    
	    if(ranking.equals("null")){
	    	//gone
	    	llPush.setVisibility(View.GONE);
	    }else{
	    	llPush.setVisibility(View.VISIBLE);
	    	Log.e("xxxxxxxxxxxxranking22",""+ranking);
	    	TextView tv = (TextView)findViewById(R.id.MainPushTextView);
	    	tv.setText(ranking);
	    	
	    	Button btn = (Button)findViewById(R.id.MainPushCloseButton);
			// The close button gets its listener only when the banner is shown.
			btn.setOnClickListener(this);
	    }
		
	}
	 
	/**
	 * Counts Notice rows whose New column is '1', stores the count in appData as a string and
	 * shows it on the badge. For example, 3 matching rows give a visible badge reading "3"; 0
	 * hides it. Each call opens and closes its own database handle.
	 */
	public void initData(){
		SQLiteDatabase db = new SmartQIDBHelper(this, "SmartQI_2.sqlite", null, 1).getReadableDatabase();
		
		String sql = "select * from Notice where New='1'";
		Cursor c = db.rawQuery(sql, null);
		int cc = c.getCount();
		c.close();
		db.close();
		// Stored before the UI branch, so the side menu and other screens see the count even when
		// the badge is hidden.
		appData.setNoticeCount(Integer.toString(cc));
		
		if( cc != 0 ) {
			Log.e("xxxxxxcount", ""+cc);
			btnNew.setVisibility(View.VISIBLE);
			btnNew.setText(Integer.toString(cc));
		}else{
			Log.e("xxxxxxcount", "else");
			btnNew.setVisibility(View.GONE);
		}
	}
	
	private LinearLayout llPush;
	@Override
	protected void onResume() {
		// Runs on every resume, so a ranking saved while this screen was paused appears on return.
		setPush();
		super.onResume();
	}
	
	 /**
	  * Created as a field of the activity on the main thread, so handleMessage runs on the UI
	  * thread; what 0 closes the menu, and other values are ignored.
	  */
	 final Handler handle = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case 0:
    				SlidingMenu sm = getSlidingMenu();
    				sm.showContent();
    			break;
    		}
    	}
    };

    /**
    * close slide menu
    */
    public void closeSlideMenu()	{
    	// Returns at once; the menu closes about one second later through the handler.
    	handle.sendEmptyMessageDelayed(0, 1000);
    }
    
    /**
     * Icon and label views of the three main-screen entries; each is clickable and resized in
     * initViewSize.
     */
    private ImageView ivRecanalization;
    private ImageView ivEND;
    private ImageView ivAdmission;

	private TextView tvRecanalization;
	private TextView tvEND;
	private TextView tvAdmission;
	
	@Override
	public void onClick(View v) {
		// Each case starts its screen with CLEAR_TOP, so an existing instance in the back stack is
		// brought forward instead of stacked again.
		switch(v.getId()) {
		case R.id.MainSideMenuButton:
			SlidingMenu sm = getSlidingMenu();
			sm.showMenu();
			break;
		case R.id.MainNoticeButton:
			Intent intent = new Intent(this, NoticeListActivity.class);	
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.MainPushCloseButton:
			// Hides the banner only until the next resume, because the stored ranking is left
			// unchanged.
			llPush.setVisibility(View.GONE);
			break;
		case R.id.MainRecanalizationTextView:
		case R.id.MainRecanalizationImageView:
			Intent i = new Intent(this, RankingActivity.class);	
   			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
   			startActivity(i);
			break;
		case R.id.MainENDTextView:
		case R.id.MainENDImageView:
			
			Intent i1 = new Intent(MainActivity.this, InputENDReportingActivity.class);	
			// The input screen starts with an empty name and millis "0", both as strings.
			i1.putExtra("name", "");
   			i1.putExtra("millis", "0");
   			i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
   			MainActivity.this.startActivity(i1);
			
			break;
		case R.id.MainAdmissionLinear:
		case R.id.MainAdmissionTextView:
		case R.id.MainAdmissionImageView:
			
			Intent i2=null;
			// Admission type 1 opens the detail screen; any other value opens the reporting form.
			if(appData.mLoginData.getAdmissionType() == 1){
				i2 = new Intent(MainActivity.this, AdmissionDetailActivity.class);	
				Log.e("xxxxxxAdmissionDetailActivity",""+appData.mLoginData.getAdmissionType());
			}else{
				i2 = new Intent(MainActivity.this, AdmissionReportingActivity.class);	
				Log.e("xxxxxxAdmissionReportingActivity",""+appData.mLoginData.getAdmissionType());
			}
   			i2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
   			MainActivity.this.startActivity(i2);
			
			break;
		
		}
	}

	@Override
	protected void onPostResume() {
		// Reloads the badge after each resume, so returning from the notice list shows the new
		// count.
		super.onPostResume();
		ApplicationData.bAppRunned = true;
		initData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		ApplicationData.bAppRunned = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		ApplicationData.bAppRunned = true;
	}

	@Override
	public void finish() {
		// Also reached from the login redirect in onCreate, which clears the flag there.
		super.finish();
		ApplicationData.bAppRunned = false;
	}

	@Override
	protected void onRestart() {
		// After a stop, initData runs here and again in onPostResume.
		super.onRestart();
		ApplicationData.bAppRunned = true;
		initData();
	}

	@Override
	protected void onDestroy() {
		// Clears the flag whenever the activity is destroyed, including by the system.
		super.onDestroy();
		ApplicationData.bAppRunned = false;
	}
}
