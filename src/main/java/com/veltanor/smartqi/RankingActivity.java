/*
 * Shows IV or IA rankings in an expandable list with three groups. onCreate sets up the sliding
 * side menu and returns to IntroActivity when no login ID is held. It then connects the side menu,
 * IV and IA buttons and shows the IV data. Each IV or IA click rebuilds the whole list through
 * setData, which also records the first quarter ranker in ApplicationData.
 */
package com.veltanor.smartqi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.veltanor.smartqi.adapter.RankingExpandableAdapter;
import com.veltanor.smartqi.data.RankerData;
import com.veltanor.smartqi.data.RankingData;
import com.veltanor.smartqi.data.RankingGroupData;

import java.util.ArrayList;

/**
 * Quarter, month and week rankings of IV or IA recanalization, with the side menu.
 */
public class RankingActivity extends SlidingFragmentActivity implements View.OnClickListener
{
	protected Fragment mFrag;
	private ExpandableListView elvRanking;
	private ApplicationData appData;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking);
		
		setBehindContentView(R.layout.activity_slide_menu);

		if(savedInstanceState != null)mFrag = getSupportFragmentManager().findFragmentById(R.id.MainLinearLayout);
		
		FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
		// The menu container always gets a new SlideMenuActivity built with this activity and 1.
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
			// Two cases send the user to IntroActivity and finish this screen: a null or empty
			// login ID, or any exception while reading it.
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
		
		Button btn = (Button)findViewById(R.id.RankingSideMenuButton);
		btn.setOnClickListener(this);
		btn = (Button)findViewById(R.id.RankingIVButton);
		btn.setOnClickListener(this);
		btn = (Button)findViewById(R.id.RankingIAButton);
		btn.setOnClickListener(this);
		
		elvRanking = (ExpandableListView)findViewById(R.id.RankingExpandableListView);
		
		// IV is the data shown first.
		setData(appData.mIVRankingInfo);
	}
	
	/**
	 * Groups quarter, month, week. The week group starts with the two last-week entries.
	 */
	public void setData(RankingData data)
	{
		// The adapter pairs groups and children by index, so both lists must be built in the same
		// quarter, month, week order.
		ArrayList<RankingGroupData> groups = new ArrayList<RankingGroupData>();
		groups.add(new RankingGroupData("Quarter", data.getQuarterDate()));
		groups.add(new RankingGroupData("Month", data.getMonthDate()));
		groups.add(new RankingGroupData("Week", data.getWeekDate()));
		
		ArrayList<RankerData> week = new ArrayList<RankerData>();
		for(int i = 0; i < data.lastWeek.length; i++)
		{
			// A null slot becomes an empty RankerData, so every slot still takes a row. For
			// example, lastWeek {a, null} and mWeekList [c, d] give [a, empty, c, d].
			if(data.lastWeek[i] == null)
				week.add(new RankerData());
			else
				week.add(data.lastWeek[i]);
		}
		week.addAll(data.mWeekList);
		
		ArrayList<ArrayList<RankerData>> children = new ArrayList<ArrayList<RankerData>>();
		children.add(data.mQuarterList);
		children.add(data.mMonthList);
		children.add(week);
		
		// appData.quarter holds the first quarter ranker of the data shown last, or null when that
		// list is empty. Switching between IV and IA therefore replaces it.
		if(data.mQuarterList.size() > 0)
			appData.quarter = data.mQuarterList.get(0);
		else
			appData.quarter = null;
		
		// A new adapter is built on each call from the lists above.
		elvRanking.setAdapter(new RankingExpandableAdapter(this, groups, children));
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.RankingSideMenuButton:
			{
				SlidingMenu sm = getSlidingMenu();
				sm.showMenu();
			}
			break;
			
			case R.id.RankingIVButton:
				setData(appData.mIVRankingInfo);
				break;
				
			case R.id.RankingIAButton:
				setData(appData.mIARankingInfo);
				break;
		}
	}
}
