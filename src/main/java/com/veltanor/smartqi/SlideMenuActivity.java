/*
 * Builds the slide-out navigation menu shown behind an activity: home and settings buttons,
 * admission and notice rows with the notice count from ApplicationData, and a fixed two-group
 * expandable list. Most destinations first call endActivity, which either finishes the host
 * (parent_act nonzero) or asks MainActivity to close its menu (parent_act zero), and then start
 * the chosen screen. initViewSize scales the views from a 720x1280 design. requestKillProcess
 * restarts the app's package, directly on old platforms or from a polling thread.
 */
package com.veltanor.smartqi;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanor.smartqi.adapter.SlideMenuExpandableListAdapter;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"ValidFragment", "Instantiatable"})
public class SlideMenuActivity extends Fragment implements View.OnClickListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener
{
	private SlideMenuExpandableListAdapter adapter;
	
	private ExpandableListView 	exMenu;
	private Button 	btnHome;
	private Button 	btnSetting;
	private TextView 	tvNotice;
	private TextView 	tvAdmission;
	private TextView 	tvNoticeCount;
	
	private float widthScale;
	private float heightScale;
	
	private int prevGroup = -1;

	ActivityManager am;
	private ApplicationData appData;
		
	private Context mContext;
	// Zero means the host is MainActivity and only its menu is closed; any other value means the
	// host activity is finished when leaving.
	private int parent_act = 0;
	
	// The system uses this constructor when it recreates the fragment, which leaves mContext null
	// and parent_act at 0.
	public SlideMenuActivity()
	{		
	}
	
	public SlideMenuActivity(Context cxt, int parentAct)
	{		
		mContext = cxt;
		parent_act = parentAct;
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) 
    {
        View view = layoutInflater.inflate(R.layout.activity_slide_menu, viewGroup, false);
        
        appData = (ApplicationData)getActivity().getApplicationContext();

        am = (ActivityManager)getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        
        btnHome = (Button)view.findViewById(R.id.SlideMenuHomeButton);
        btnHome.setOnClickListener(this);
        
        btnSetting = (Button)view.findViewById(R.id.SlideMenuSettingButton);
        btnSetting.setOnClickListener(this);
        
        tvNotice = (TextView)view.findViewById(R.id.SlideMenuNoticeTextView);
        tvNotice.setClickable(true);
        tvNotice.setOnClickListener(this);

        tvAdmission = (TextView)view.findViewById(R.id.SlideMenuAdmissionTextView);
        tvAdmission.setClickable(true);
        tvAdmission.setOnClickListener(this);

        tvNoticeCount = (TextView)view.findViewById(R.id.SlideMenuNoticeCountTextView);

        // The count is read when the view is built and read again in onResume, because it can
        // change while the fragment stays attached.
        tvNoticeCount.setText(appData.getNoticeCount());
        Log.e("xxxxxxxxxxxxxxappData.getNoticeCount()", ""+appData.getNoticeCount());
        
        tvNoticeCount.setClickable(true);
        tvNoticeCount.setOnClickListener(this);

        exMenu = (ExpandableListView)view.findViewById(R.id.SlideMenuExpandableListView);
        
        ArrayList<String> group = new ArrayList<String>();
        ArrayList<ArrayList<String>> child = new ArrayList<ArrayList<String>>();
        ArrayList<String> childTmp = new ArrayList<String>();
        
        // Group and child order here fixes the positions that onChildClick maps to screens.
        group.add("Recanalization Therapy");
        group.add("END Reporting");
        
        childTmp.add("Ranking");
        childTmp.add("Performance");
        
        child.add(childTmp);
        
        childTmp = new ArrayList<String>();
        childTmp.add("Reporting");
        childTmp.add("Chatting");
        
        child.add(childTmp);
        
        adapter = new SlideMenuExpandableListAdapter(getActivity(), group, child);
        exMenu.setAdapter(adapter); 
        exMenu.setOnGroupClickListener(this);
        exMenu.setOnChildClickListener(this);
        
        // Both groups start expanded, and onGroupClick consumes taps so they never collapse.
        exMenu.expandGroup(0);
        exMenu.expandGroup(1);
        
        initViewSize(view);

        return view;
    }

    @Override
    public void onResume() {
    	tvNoticeCount.setText(appData.getNoticeCount());
    	super.onResume();
    }
    
    public void initViewSize(View view)
    {    	
    	Display dp = ((WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

    	int nWidth  = dp.getWidth();
    	int nHeight = dp.getHeight();
    	
    	widthScale = (float)nWidth/(float)720;
    	heightScale = (float)nHeight/(float)1280;		
    	
    	if(nWidth != 720 || nHeight != 1280)
    	{
    		LinearLayout ll = (LinearLayout)view.findViewById(R.id.SlideMenuTopLinear);
    		ll.getLayoutParams().height = (int)Math.ceil((float)ll.getLayoutParams().height * heightScale);
    		// Left padding is scaled and used on both sides, with top and bottom set to zero; for
    		// example, 20 px on a 1080-wide screen becomes 30 px.
    		int padding = ll.getPaddingLeft();
    		padding = (int)Math.ceil((float)padding * widthScale);
    		ll.setPadding(padding, 0, padding, 0);
    		btnHome.getLayoutParams().width = (int)Math.ceil((float) btnHome.getLayoutParams().width * widthScale);
    		btnSetting.getLayoutParams().width = (int)Math.ceil((float) btnSetting.getLayoutParams().width * widthScale);

    		
    		ll = (LinearLayout)view.findViewById(R.id.SlideMenuAdmissionLinear);
    		ll.getLayoutParams().height = (int)Math.ceil((float)ll.getLayoutParams().height * heightScale);
    		padding = ll.getPaddingLeft();
    		padding = (int)Math.ceil((float)padding * widthScale);
    		ll.setPadding(padding, 0, padding, 0);
    		
    		float tvSize = (float)Math.ceil(tvAdmission.getTextSize() * widthScale);
    		tvAdmission.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvSize);
    		
    		ll = (LinearLayout)view.findViewById(R.id.SlideMenuNoticeLinear);
    		ll.getLayoutParams().height = (int)Math.ceil((float)ll.getLayoutParams().height * heightScale);
    		padding = ll.getPaddingLeft();
    		padding = (int)Math.ceil((float)padding * widthScale);
    		ll.setPadding(padding, 0, padding, 0);

    		tvSize = (float)Math.ceil(tvNotice.getTextSize() * widthScale);
    		tvNotice.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvSize);
    		// The count's text size is computed here but applied only after its box is resized.
    		tvSize = (float)Math.ceil(tvNoticeCount.getTextSize() * widthScale);
    		
    		tvNoticeCount.getLayoutParams().width = (int)Math.ceil((float)tvNoticeCount.getLayoutParams().width * widthScale);
    		tvNoticeCount.getLayoutParams().height = (int)Math.ceil((float)tvNoticeCount.getLayoutParams().height * heightScale);
    		
    		tvNoticeCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvSize);
    	}
    }

	@Override
	public void onClick(View v)
	{
		Intent intent = null;
		
		switch(v.getId())
		{
			case R.id.SlideMenuHomeButton:
			{				
				endActivity();
			}
			break;
			
			case R.id.SlideMenuAdmissionTextView:
			{
				endActivity();
				// endActivity runs before the new screen starts. An admission type of 1 opens the
				// detail screen, and any other type opens the reporting screen.
				if(appData.mLoginData.getAdmissionType() == 1) //상세
				{
					intent = new Intent(getActivity(), AdmissionDetailActivity.class);
				}
				else
				{
					intent = new Intent(getActivity(), AdmissionReportingActivity.class);
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);	
			}
			break;
			
			case R.id.SlideMenuNoticeTextView:
			// Notice rows skip endActivity; CLEAR_TOP brings back an existing NoticeListActivity
			// in the task and drops the activities above it.
			case R.id.SlideMenuNoticeCountTextView:
			{
				intent = new Intent(getActivity(), NoticeListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			break;
		}
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
	{
		Intent intent = null;

		if(groupPosition == 0)
		{ 
			if(childPosition == 0)
			{
				endActivity();
				intent = new Intent(getActivity(), RankingActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			else if(childPosition == 1)
			{
				endActivity();
				intent = new Intent(getActivity(), PerformanceActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
		else if(groupPosition == 1)
		{
			if(childPosition == 0)
			{
				endActivity();
				intent = new Intent(getActivity(), InputENDReportingActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("name", "");
				intent.putExtra("millis", "0");
				startActivity(intent);
			}
			else if(childPosition == 1)
			{
				endActivity();
				intent = new Intent(getActivity(), ChattingListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}

		// Returning false leaves the click to the list's default handling after the screen has
		// been started.
		return false;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
	{			
		return true;
	}

	// Leaves the current context before navigation: it finishes the host with a slide animation,
	// or closes MainActivity's menu when parent_act is 0.
	public void endActivity()
	{
		if(parent_act != 0)
		{
			getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			getActivity().finish();
		}
		else
		{
			// Requires a MainActivity host; any other host with parent_act 0 throws
			// ClassCastException here.
			MainActivity main = (MainActivity)getActivity();
			main.closeSlideMenu();
		}
	}
	
	public void requestKillProcess(Context context)
	{
		// Build.VERSION.SDK is the API level as a string. Below level 8, the package is restarted
		// at once on the calling thread.
		if(Integer.parseInt(Build.VERSION.SDK) < 8)
		{
			ActivityManager as = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			as.restartPackage(getActivity().getPackageName());
		}
		else
		{
			// poll until this process drops to background importance, then restart the package
			Thread task = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					ActivityManager as = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
					
					String pkg = getActivity().getApplicationInfo().processName;
					
					for(;;)
					{
						List<ActivityManager.RunningAppProcessInfo> l = as.getRunningAppProcesses();
						for(ActivityManager.RunningAppProcessInfo next : l)
						{
							if(next.processName.equals(pkg))
							{
								// Higher importance values mean less important processes. Once
								// this process reaches background level the package is restarted;
								// otherwise the thread yields and scans again.
								if(next.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND)
								{
									as.restartPackage(getActivity().getPackageName());
									break;
								}
	
								Thread.yield();
								break;
							}
						}
					}
				}
			}, "Process Killer");
			
			task.start();
		}
	}
}
