/*
 * Lets the logged-in user pick doctors for a new member list, shows the picked names and returns
 * them to the caller. onCreate checks the login and then runs updateSelected before setListView.
 * The shown text therefore reflects any selection flags already present in the shared
 * appData.mDoctorData, which nothing here resets. Each tap toggles a doctor through the adapter
 * and rebuilds the text, count and ID list with updateSelected. OK rewrites the MemberInfo table
 * from the selected doctors and returns the result with code 4.
 */
package com.veltanor.smartqi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanor.smartqi.adapter.MemberInviteListAdapter;
import com.veltanor.smartqi.data.GroupMember;
import com.veltanor.smartqi.utils.SmartQIDBHelper;

import java.util.ArrayList;

public class MemberInviteActivity extends Activity implements CompoundButton.OnCheckedChangeListener,
														View.OnClickListener,
														AdapterView.OnItemClickListener {
	
	private float 		widthScale, heightScale;
	/**
	 * Size of the selection including the user; returned as "member number".
	 */
	private int 		selectedNum = 0;
	/**
	 * When groupFlag is true, updateSelected lists the members of mGroupInfo at selectedGroupIndex
	 * instead of the selected doctors; an index of -1 means no group.
	 */
	private	boolean		groupFlag = false;
	private int 		selectedGroupIndex = -1;

	private MemberInviteListAdapter 	adapter;
	private ListView 	lvMember;
	private Button 		btnClose;
	private Button 		btnOK;
	private TextView tvSelectedMember;
	/**
	 * IDs joined by "," without spaces, starting with the user's own ID; rebuilt by
	 * updateSelected.
	 */
	private String memberIdList;
	
	private ApplicationData appData;
	
	private ArrayList<DynamicLayout>		c_dynamic = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_invite);

		appData = (ApplicationData)getApplicationContext();
		
		try{
			// Without a login ID, or if reading it throws, control goes to IntroActivity and setup
			// is skipped.
			if(appData.mLoginData.getID() != null && !TextUtils.isEmpty(appData.mLoginData.getID())){
				Log.e("xxxxxxxxxxxxxxxxxx","xxxxxxxxxxxxx"+appData.mLoginData.getID());
			} else{ 
				Intent i = new Intent(MemberInviteActivity.this, IntroActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
				return;
			}
		}catch(Exception e){
			Intent i = new Intent(MemberInviteActivity.this, IntroActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			return;
		}
		
		btnOK = (Button)findViewById(R.id.MemberInviteOKButton);
		btnOK.setOnClickListener(this);
		btnClose = (Button)findViewById(R.id.MemberInviteCloseButton);
		btnClose.setOnClickListener(this);
		tvSelectedMember = (TextView)findViewById(R.id.MemberInviteSelectedMemberTextView);
		tvSelectedMember.setText(appData.mLoginData.getName());
		
		initViewSize();
		
		// Holds the user's ID until updateSelected rebuilds the list.
		memberIdList = appData.mLoginData.getID();
		
		initData();
		updateSelected();
		setListView();
	}

	
	public void initViewSize(){
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		int width = d.getWidth();
		int height = d.getHeight();
		// Same 720x1280 reference scaling as in MemberAddActivity; a screen of exactly that size
		// is left unchanged.
		widthScale = (float)width/720;
		heightScale = (float)height/1280;
		
		if(width != 720 || height != 1280){
			
			LinearLayout ll1 = (LinearLayout) findViewById(R.id.MemberInviteTopLinear);
			ll1.getLayoutParams().height = (int)Math.ceil(heightScale*(float)ll1.getLayoutParams().height);
			
			TextView tv1 = (TextView) findViewById(R.id.MemberInviteTitleTextView);
			float f = (float)Math.ceil(widthScale*tv1.getTextSize());
			tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, f);
			
			btnClose.getLayoutParams().width = (int)Math.ceil(widthScale*(float)btnClose.getLayoutParams().width);
			btnOK.getLayoutParams().width = (int)Math.ceil(widthScale*(float)btnOK.getLayoutParams().width);
			
			f = (float)Math.ceil(widthScale*tvSelectedMember.getTextSize());
			tvSelectedMember.setTextSize(TypedValue.COMPLEX_UNIT_PX, f);
			
			LinearLayout ll3 = (LinearLayout) findViewById(R.id.MemberInviteSelectedMemberLinear);
			int padding = (int)Math.ceil(widthScale*ll3.getPaddingBottom());
			ll3.setPadding(padding, 0, padding, 0);
			
		}
	}
	
	
	public void initData(){
		
		
	}
	
	/**
	 * Maps 1 to true and every other value, including 0, to false.
	 */
	private	boolean changeToBool(int row){
		if(row == 1)
			return	true;
		return	false;
	}
	
	public void setListView(){
		adapter = new MemberInviteListAdapter(MemberInviteActivity.this, R.layout.member_invite_list_item, appData.mDoctorData);
		
		lvMember = (ListView)findViewById(R.id.MemberInviteMemberListView);
		lvMember.setAdapter(adapter);
		lvMember.setOnItemClickListener(this);
		
	}
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case	R.id.MemberInviteCloseButton:
			finish();
			break;
		case	R.id.MemberInviteOKButton:
			saveData();
			Bundle extras = new Bundle();
			Intent intent = new Intent();
			extras.putString("member", tvSelectedMember.getText().toString());
			extras.putInt("member number", selectedNum);
			extras.putString("member id", memberIdList);
			intent.putExtras(extras);
			setResult(4, intent);
			finish();
			break;			
		}
	}
	
	/**
	 * Replaces the whole MemberInfo table: all rows are deleted, then one row is inserted per
	 * selected doctor with selected set to "1". The user is stored only if present and selected in
	 * mDoctorData.
	 */
	public void saveData(){
		SQLiteDatabase db;		
		SmartQIDBHelper helper;
		String	sql;
		
		helper = new SmartQIDBHelper(MemberInviteActivity.this, "SmartQI_2.sqlite", null, 1);
		db = helper.getWritableDatabase();
		sql = "delete from MemberInfo";
		db.execSQL(sql);
		
		for(int i = 0; i < appData.mDoctorData.size(); i++){
			if(appData.mDoctorData.get(i).getSelected()){
				sql = "insert into MemberInfo (id, name, selected) values (?, ?, ?)";
				db.execSQL(sql, new Object[] {
						  String.valueOf(appData.mDoctorData.get(i).getID()),
						  String.valueOf(appData.mDoctorData.get(i).getName()),
						  "1"});
			}
		}
		
		db.close();
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId()){
		
		}		
	}
	
	/**
	 * Rebuilds everything from the user's name and ID on each call. Example: user U (id u) with D2
	 * (id d2) selected gives "U, D2", "u,d2" and selectedNum 2. A selected entry with the user's
	 * name is skipped, so the user is counted once.
	 */
	public void updateSelected(){
		String str = appData.mLoginData.getName();
		String id = appData.mLoginData.getID();
		int count = 1;
		
		if(!groupFlag){
			for(int i = 0; i < appData.mDoctorData.size(); i++){
				if(appData.mDoctorData.get(i).getSelected()){
					if(count != 0){
						if(!appData.mLoginData.getName().equals(appData.mDoctorData.get(i).getName())){
			    			str = str + ", " + appData.mDoctorData.get(i).getName();
			    			id  = id + "," + appData.mDoctorData.get(i).getID();
							count++;
						}
			    	}
				}
			}
			memberIdList = id;
		}
		else{
			// Group mode starts empty and counts only group members. With no group chosen it shows
			// empty text and count 0, while memberIdList keeps its previous value.
			str = "";
			count = 0;
			
			if(selectedGroupIndex != -1){
				ArrayList<GroupMember> data = appData.mGroupInfo.get(selectedGroupIndex).member;
				for(int i = 0; i < data.size(); i++){
						if(i == 0){
			    			str = data.get(i).getName();
			    			memberIdList = data.get(i).getID();
			    		}else{
			    			str = str + ", " + data.get(i).getName();
			    			memberIdList = memberIdList + "," + data.get(i).getID();
			    		}
			    		count++;
				}
			}
		}		
		tvSelectedMember.setText(str);
		selectedNum = count;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		switch(requestCode){
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// Unlike MemberAddActivity, no entry is locked here, so every doctor can be toggled.
		if(appData.mDoctorData.get(position).getSelected() == false){
			adapter.setSelected(position);
		}
		else{
			adapter.setDeselected(position);
		}
		updateSelected();
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Anything already in the bundle is dropped before the framework adds its own state.
        outState.clear();
        super.onSaveInstanceState(outState);
    }	
    

    private class DynamicLayout{
		public LinearLayout llMain;
		public TextView tvBlank;
		public TextView tvGroupName;
		public Button btnSelectGroup;
		public ListView lvGroupMember;
		public boolean viewFlag;
		public boolean selectAllFlag;
		public DynamicLayout(){
			llMain = null;
			tvBlank = null;
			tvGroupName = null;
			btnSelectGroup = null;
			lvGroupMember = null;
			viewFlag = true;
			selectAllFlag = false;
		}
	}
}
