/*
 * Shows the doctor entries held in the shared application data as a list, with a sliding side menu
 * and buttons that open the report and chat screens. onCreate installs the menu fragment and
 * configures the sliding menu. It then sends users without a login ID back to the intro screen,
 * wires the buttons, rescales the layout and binds the list adapter. initViewSize must run after
 * btnSlide is assigned, because it resizes that button directly.
 */
package com.veltanor.smartqi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.veltanor.smartqi.adapter.MemberListAdapter;

public class MemberListActivity extends SlidingFragmentActivity implements OnClickListener 
{
	private ListView lvMember;
	private MemberListAdapter adapter;
	private Button btnSlide;
	/**
	 * Application-wide object that holds the login data and the doctor entries bound to the list.
	 */
	private ApplicationData appData;
	protected Fragment mFrag;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_list);
		
		setBehindContentView(R.layout.activity_slide_menu);
		if (savedInstanceState != null) {
			mFrag = this.getSupportFragmentManager().findFragmentById(R.id.MainLinearLayout);
		}
		// The menu fragment is created anew on every call, even when one was found in the restored
		// state above, and replaces whatever sits in SlideMenuLinearLayout.
		FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
		mFrag=new SlideMenuActivity(MemberListActivity.this, 1);
		t.replace(R.id.SlideMenuLinearLayout, mFrag);
		t.commit();
		
		// Shadow width and menu offset come from dimension resources, and full-screen touch mode
		// lets the menu be dragged open from anywhere on the main content.
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		
		appData=(ApplicationData)getApplicationContext();
		
		// Without a logged-in user (or on any failure reading it) go back to the intro screen
		try{
			if(appData.mLoginData.getID() == null || TextUtils.isEmpty(appData.mLoginData.getID())){
				Intent i = new Intent(MemberListActivity.this, IntroActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				// finish() does not end this method, so the view setup below still runs before the
				// activity closes.
				finish();
			}else{
				Log.e("xxxxxxxxxxxxxxxxxx","xxxxxxxxxxxxx"+appData.mLoginData.getID());
			}
		}catch(Exception e){
			Intent i = new Intent(MemberListActivity.this, IntroActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}

		btnSlide = (Button)findViewById(R.id.MemberListSideMenuButton);
		btnSlide.setOnClickListener(this);
		Button btn = (Button)findViewById(R.id.MemberListENDButton);
		btn.setOnClickListener(this);
		btn = (Button)findViewById(R.id.MemberListChattingButton);
		btn.setOnClickListener(this);
		initViewSize();
		
		// The adapter is given appData.mDoctorData itself, with member_list_item as the row
		// layout.
		adapter = new MemberListAdapter(this, R.layout.member_list_item, appData.mDoctorData);
		lvMember = (ListView)findViewById(R.id.MemberListView);
		lvMember.setAdapter(adapter);
	}
	
	/**
	 * Scales views laid out for a 720x1280 screen to the real display, rounding up. On a 1080x1920
	 * display both scales are 1.5, so a 100 px wide button becomes 150 px. On exactly 720x1280
	 * nothing changes.
	 */
	public void initViewSize(){
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		int deviceWidth = display.getWidth();
		int deviceHeight = display.getHeight();
		
		float widthScale = (float)deviceWidth / (float)720;
		float heightScale = (float)deviceHeight / (float)1280;

		if(deviceWidth != 720 || deviceHeight != 1280){
			LinearLayout ll = (LinearLayout)findViewById(R.id.MemberListTopLinear);
			ll.getLayoutParams().height = (int)Math.ceil((float)ll.getLayoutParams().height * heightScale);

			btnSlide.getLayoutParams().width = (int)Math.ceil((float)btnSlide.getLayoutParams().width * widthScale);

			Button btn = (Button)findViewById(R.id.MemberListENDButton);
			btn.getLayoutParams().width = (int)Math.ceil((float)btn.getLayoutParams().width * widthScale);
			// getTextSize returns pixels, so the size is set back in pixel units; otherwise the
			// density would be applied a second time.
			float size = (float)Math.ceil(btn.getTextSize() * widthScale);
			btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

			btn = (Button)findViewById(R.id.MemberListChattingButton);
			btn.getLayoutParams().width = (int)Math.ceil((float)btn.getLayoutParams().width * widthScale);

			btn = (Button)findViewById(R.id.MemberListMemberButton);
			btn.getLayoutParams().width = (int)Math.ceil((float)btn.getLayoutParams().width * widthScale);
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId()){
		case R.id.MemberListSideMenuButton:
			SlidingMenu sm = getSlidingMenu();
			sm.showMenu();
			
			break;
		// If the target is already in the task, FLAG_ACTIVITY_CLEAR_TOP removes the activities
		// above it; this activity itself is not finished here.
		case R.id.MemberListENDButton:
			Intent intent = new Intent(this, ENDReportListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
			
		case R.id.MemberListChattingButton:
			Intent intent2 = new Intent(this, ChattingListActivity.class);
			intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent2);
			break;	
		}
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    // Drops anything already in the bundle before the superclass writes its own state.
	    outState.clear();
	    super.onSaveInstanceState(outState);
	}
	
}
