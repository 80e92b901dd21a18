/*
 * Lets the logged-in user pick doctors for a new group and returns the choice to the calling
 * activity. onCreate clears every doctor's selected flag in the shared application data, then
 * lists those doctors. updateSelected rebuilds the member names, IDs and count from those flags,
 * always putting the logged-in user first. Pressing OK clears the flags again and returns the
 * group name, members, count and IDs as result code 1 before finishing.
 */
package com.veltanor.smartqi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veltanor.smartqi.adapter.AddGroupAdapter;

public class AddGroupActivity extends Activity  implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private ListView lvMember;
	private AddGroupAdapter adapter;
	private TextView tvSelectedMember;
	private TextView tvSelectedNum;
	private EditText etGroupName;
	private ApplicationData appData;
	/**
	 * Comma-separated IDs of the logged-in user and the selected doctors; it is set only by
	 * updateSelected, so it stays null until that has run.
	 */
	private String memberId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_group);
		// Shared application object: the login data and the doctor list read and changed here
		// belong to it, so the selection flags outlive this screen.
		appData = (ApplicationData)getApplicationContext();		
		
		Button btnOK = (Button)findViewById(R.id.AddGroupOKButton);
		btnOK.setOnClickListener(this);
		tvSelectedMember = (TextView)findViewById(R.id.AddGroupSelectedMemberTextView);
		// Before any doctor is picked, the group holds only the logged-in user, which is why the
		// count text starts at 1.
		tvSelectedMember.setText(appData.mLoginData.getName());
		tvSelectedNum = (TextView)findViewById(R.id.AddGroupSelectedNumTextView);				
		tvSelectedNum.setText("1");
		etGroupName = (EditText)findViewById(R.id.AddGroupNameEditText);
		
		initViewSize();
		
		// Flags are cleared before the adapter is built, so the list shows no picks left over from
		// an earlier visit.
		initData();
		adapter = new AddGroupAdapter(this, R.layout.member_invite_list_item, appData.mDoctorData);	
		lvMember = (ListView)findViewById(R.id.AddGroupMemberListView);
		lvMember.setAdapter(adapter);		
		
		lvMember.requestLayout();
		lvMember.requestFocus();
		
	}

	// Scales the layout, designed for a 720x1280 screen, to the actual display.
	public void initViewSize(){
		WindowManager windowManager = (WindowManager)  getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        
        int width = display.getWidth();
        int height = display.getHeight();
        float screenWidthRatio = (float)width/(float)720;
        float screenHeightRatio = (float)height/(float)1280;
        
        float textSize;
        
        // Each size is multiplied by width/720 or height/1280 and rounded up; on a 480x800 display
        // a 100px height becomes ceil(62.5) = 63. The exact design size skips all scaling.
        if((width != 720)||(height != 1280)){			
        	
        	LinearLayout llTop = (LinearLayout)findViewById(R.id.AddGroupTopLinear);
        	llTop.getLayoutParams().height = (int)Math.ceil((llTop.getLayoutParams().height * screenHeightRatio));
        	int temp = llTop.getPaddingLeft();
        	temp = (int)Math.ceil((temp * screenWidthRatio));        	
        	int temp1 = llTop.getPaddingRight();
        	temp1 = (int)Math.ceil((temp1 * screenWidthRatio));
        	llTop.setPadding(temp, 0, temp1, 0);
        	
        	TextView tvTitle = (TextView)findViewById(R.id.AddGroupTitleTextView);
        	textSize = (float)Math.ceil(tvTitle.getTextSize()*screenWidthRatio);
        	// The size is given in pixels because getTextSize returns pixels; passing another unit
        	// would convert the value a second time.
        	tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX , textSize);
        	textSize = (float)Math.ceil(tvSelectedMember.getTextSize()*screenWidthRatio);
        	tvSelectedMember.setTextSize(TypedValue.COMPLEX_UNIT_PX , textSize);
        	textSize = (float)Math.ceil(tvSelectedNum.getTextSize()*screenWidthRatio);
        	tvSelectedNum.setTextSize(TypedValue.COMPLEX_UNIT_PX , textSize);
        	
        	Button btn = (Button)findViewById(R.id.AddGroupOKButton);
        	btn.getLayoutParams().width = (int)Math.ceil((btn.getLayoutParams().width * screenWidthRatio));
        	btn.getLayoutParams().height = (int)Math.ceil((btn.getLayoutParams().height * screenHeightRatio));
        	
        	LinearLayout llSelectedMember = (LinearLayout)findViewById(R.id.AddGroupSelectedMemberLinear);
        	temp = llSelectedMember.getPaddingBottom();
        	temp = (int)Math.ceil((temp * screenWidthRatio));    
        	temp1 = llSelectedMember.getPaddingBottom();
        	temp1 = (int)Math.ceil((temp1 * screenHeightRatio));    
        	llSelectedMember.setPadding(temp, temp1, temp, temp1);
        	
        	EditText et = (EditText)findViewById(R.id.AddGroupNameEditText);
        	et.getLayoutParams().height = (int)Math.ceil((et.getLayoutParams().height * screenHeightRatio));
        	
        }      
	}
	
	public void initData(){
		for(int i=0;i<appData.mDoctorData.size();i++)
			appData.mDoctorData.get(i).setSelected(false);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.AddGroupOKButton:
			// Clears the flags in the shared list, so the next screen that reads it starts with
			// nothing selected.
			for(int i=0;i<appData.mDoctorData.size();i++)
				appData.mDoctorData.get(i).setSelected(false);
			Bundle extra = new Bundle();
			Intent intent = new Intent();
			extra.putString("member", tvSelectedMember.getText().toString());
			// The count text is only ever set by this class from an int, so parsing it back does
			// not fail.
			extra.putInt("member number", Integer.parseInt(tvSelectedNum.getText().toString()));
			extra.putString("name", etGroupName.getText().toString());
			extra.putString("member id", memberId);
			intent.putExtras(extra);
			// Result code 1, with extras keyed "member", "member number", "name" and "member id".
			setResult(1, intent);
			finish();
			break;
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}
	
	/**
	 * Walks the shared doctor list in order and appends each selected doctor. Example: logged-in
	 * user A with ID 7, and doctor B with ID 9 selected, gives member "A, B", memberId "7,9" and a
	 * count of 2.
	 */
	public void updateSelected(){
		String member = appData.mLoginData.getName();
		memberId = appData.mLoginData.getID();
		int number = 1;
		for(int i=0;i<appData.mDoctorData.size();i++){
			if(appData.mDoctorData.get(i).getSelected()){
				if(number != 0){
					member = member + ", " + appData.mDoctorData.get(i).getName();
					memberId = memberId + ","+appData.mDoctorData.get(i).getID();
				}
				else{
					member = appData.mDoctorData.get(i).getName();
					memberId = appData.mDoctorData.get(i).getID();
				}
				number++;
			}
		}
		tvSelectedMember.setText(member);
		tvSelectedNum.setText(Integer.toString(number));
	}
}
