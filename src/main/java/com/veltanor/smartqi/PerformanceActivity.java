/*
 * Shows one performance list that depends on two settings: the data source (NR, IV or IA data held
 * in ApplicationData) and the group (residents, specialists or centres). onCreate sets up the
 * sliding side menu and sends the user back to IntroActivity when no login ID is held. It then
 * connects the seven buttons to onClick and shows the IV data for residents. Each click changes
 * one of the two settings and calls setData, which rebuilds the header texts and the list adapter
 * from the current pair.
 */
package com.veltanor.smartqi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.veltanor.smartqi.adapter.PerformanceListAdapter;
import com.veltanor.smartqi.data.PerformListData;
import com.veltanor.smartqi.data.PerformanceData;

/**
 * The last week's NR, IV or IA performance of residents, specialists or centres, with the side
 * menu.
 */
public class PerformanceActivity extends SlidingFragmentActivity implements View.OnClickListener
{
	protected Fragment mFrag;
	private ListView lvPerformance;
	private TextView tvPeriod;
	private TextView tvType;
	private TextView tvAverage;
	private ApplicationData appData;
	/**
	 * The data source chosen last. onCreate starts it as IV, and the NR, IV and IA buttons replace
	 * it.
	 */
	private PerformanceData performance;
	/**
	 * Picks which list of performance setData shows. It keeps its value when the source changes,
	 * so a source switch stays on the same group.
	 */
	private int kind = 1; //1 전공의, 2 전문의, 3 센터

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_performance);
		
		setBehindContentView(R.layout.activity_slide_menu);

		if(savedInstanceState != null)mFrag = getSupportFragmentManager().findFragmentById(R.id.MainLinearLayout);
		
		FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
		// The menu container always gets a new SlideMenuActivity built with this activity and 1,
		// replacing whatever fragment it held.
		mFrag = new SlideMenuActivity(this, 1);
		t.replace(R.id.SlideMenuLinearLayout, mFrag);
		t.commit();

		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		
		// The application object carries the login data and the NR, IV and IA performance data
		// that this screen reads.
		appData = (ApplicationData)getApplicationContext();
		
		try
		{
			// Two cases send the user to IntroActivity and finish this screen: a null or empty
			// login ID, or any exception while reading it, such as missing login data.
			if(appData.mLoginData.getID() == null || TextUtils.isEmpty(appData.mLoginData.getID()))
			{
				Intent i = new Intent(this, IntroActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}
		}
		catch(Exception e)
		{
			Intent i = new Intent(this, IntroActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}
		
		Button btn = (Button)findViewById(R.id.PerformanceSideMenuButton);
		btn.setOnClickListener(this);
		btn = (Button)findViewById(R.id.PerformanceNRButton);
		btn.setOnClickListener(this);
		btn = (Button)findViewById(R.id.PerformanceIVButton);
		btn.setOnClickListener(this);
		btn = (Button)findViewById(R.id.PerformanceIAButton);
		btn.setOnClickListener(this);
		btn = (Button)findViewById(R.id.PerformanceResidentButton);
		btn.setOnClickListener(this);
		btn = (Button)findViewById(R.id.PerformanceSpecialistButton);
		btn.setOnClickListener(this);
		btn = (Button)findViewById(R.id.PerformanceCenterButton);
		btn.setOnClickListener(this);
		
		tvPeriod = (TextView)findViewById(R.id.PerformancePeriodTextView);
		tvType = (TextView)findViewById(R.id.PerformanceTypeTextView);
		tvAverage = (TextView)findViewById(R.id.PerformanceAverageTextView);
		lvPerformance = (ListView)findViewById(R.id.PerformanceListView);
		
		// IV is the default source, and kind already defaults to 1, so the first view is IV for
		// residents.
		performance = appData.mPerformanceIV;
		setData();
	}
	
	public void setData()
	{
		PerformListData data;
		// Any kind other than 1 or 2 falls through to the centre list.
		if(kind == 1)
			data = performance.mResident;
		else if(kind == 2)
			data = performance.mSpecialList;
		else
			data = performance.mCenter;
		
		tvPeriod.setText(data.getDate());
		tvType.setText(data.getType());
		// The average is an int shown with the 분 suffix, so 42 is shown as 42분.
		tvAverage.setText(Integer.toString(data.getAvrTime()) + "분");
		
		// A new adapter is built on every call, so the rows always come from the current source
		// and group.
		PerformanceListAdapter adapter = new PerformanceListAdapter(this, R.layout.performance_list_item, data.mRankerData);
		// Only the centre list turns on the adapter's centre flag.
		if(kind == 3)
			adapter.setCenterFlag(true);
		lvPerformance.setAdapter(adapter);
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.PerformanceSideMenuButton:
			{
				SlidingMenu sm = getSlidingMenu();
				sm.showMenu();
			}
			break;
			
			case R.id.PerformanceNRButton:
				// Source buttons keep the current group. For example, pressing IA and then
				// Specialist shows mPerformanceIA.mSpecialList.
				performance = appData.mPerformanceNR;
				setData();
				break;
				
			case R.id.PerformanceIVButton:
				performance = appData.mPerformanceIV;
				setData();
				break;
				
			case R.id.PerformanceIAButton:
				performance = appData.mPerformanceIA;
				setData();
				break;
				
			case R.id.PerformanceResidentButton:
				// Group buttons keep the current source and change only kind.
				kind = 1;
				setData();
				break;
				
			case R.id.PerformanceSpecialistButton:
				kind = 2;
				setData();
				break;
				
			case R.id.PerformanceCenterButton:
				kind = 3;
				setData();
				break;
		}
	}
}
