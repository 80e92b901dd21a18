/*
 * Binds ChattingListData items to list rows inflated from chatting_list_item, keeping one
 * ViewHolder per position in holderList instead of reusing the framework's recycled views. getView
 * fills each row's text views from the item's getters. It formats the last-message time as
 * zero-padded HH:mm, left blank when the stored time is the string "0", and then calls
 * initViewSize. initViewSize scales paddings, sizes and text sizes from a 720x1280 design to the
 * current display once per holder. The list given to the constructor is kept by reference, and
 * getCount, getItem, getView and getItemList all read that same list.
 */
package com.veltanor.smartqi.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanor.smartqi.R;
import com.veltanor.smartqi.common.DebugSet;
import com.veltanor.smartqi.data.ChattingListData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ChattingListAdapter extends ArrayAdapter<ChattingListData> {
	
	/**
	 * Replaced by the constructor's list, so the adapter reads the caller's list itself, and
	 * changes the caller makes show up in getCount and getItem.
	 */
	private List<ChattingListData> chattingList = new ArrayList<ChattingListData>();
	private Context context;
	/**
	 * Indexed by list position, with a null slot until that position is first bound; entries are
	 * only added or set, never removed.
	 */
	private ArrayList<ViewHolder> holderList= new ArrayList<ViewHolder>();
	
	/**
	 * Views of one inflated row, found once so a rebind skips findViewById; convertView is the row
	 * root that getView returns, and scaled records that initViewSize has already resized this
	 * row.
	 */
	public class ViewHolder{
		//layout
		public LinearLayout llMain;
		public LinearLayout llDate;
		public TextView tvYear;
		public LinearLayout llDay;
		public TextView tvDayOfMonth;
		
		public LinearLayout llInfo;
		public TextView tvMember;
		public TextView tvMemNum;
		public TextView tvLastChatting;
		
		public LinearLayout llDateTime;
		public TextView tvTime;
		public TextView tvDate;
		public TextView tvNum;

		public View convertView;
		public boolean scaled;
	}	
	
	public ChattingListAdapter(Context c, int textViewResourceId, List<ChattingListData> objects) {
		super(c, textViewResourceId, objects);
		this.context = c;
		chattingList = objects;
	}

	@Override
	public int getCount() {
		return chattingList.size();
	}

	@Override
	public ChattingListData getItem(int position) {
		return chattingList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}
	
	public List<ChattingListData> getItemList() {
		// Returns the same list object the adapter reads, not a copy.
		return chattingList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// one holder is kept per position and reused on later calls, in whatever order positions come
		while(holderList.size() <= position)
			holderList.add(null);
		// Padding with nulls keeps set(position, ...) below in range; binding position 4 on an
		// empty holderList adds five nulls first.
		if(holderList.get(position) == null){
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// attachToRoot is false so the list view, not the inflater, adds the row to parent.
			convertView = inflater.inflate(R.layout.chatting_list_item, parent, false);
			holder = new ViewHolder();		
			
			holder.llMain = (LinearLayout) convertView.findViewById(R.id.ChattingListAdapterMainLinear);
			holder.llDate = (LinearLayout) convertView.findViewById(R.id.ChattingListAdapterDateLinear);
			holder.tvYear = (TextView) convertView.findViewById(R.id.ChattingListAdapterYearMonthTextView);
			holder.llDay = (LinearLayout) convertView.findViewById(R.id.ChattingListAdapterDayLinear);
			holder.tvDayOfMonth = (TextView) convertView.findViewById(R.id.ChattingListAdapterDayOfMonthTextView);

			holder.llInfo = (LinearLayout) convertView.findViewById(R.id.ChattingListAdapterInfoLinear);
			holder.tvMember = (TextView) convertView.findViewById(R.id.ChattingListAdapterMemberListTextView);			
			holder.tvMemNum = (TextView) convertView.findViewById(R.id.ChattingListAdapterMemberNumTextView);
			holder.tvLastChatting = (TextView) convertView.findViewById(R.id.ChattingListAdapterLastChatTextView);
			holder.llDateTime = (LinearLayout) convertView.findViewById(R.id.ChattingListAdapterSendLinear);
			holder.tvTime = (TextView) convertView.findViewById(R.id.ChattingListAdapterTimeTextView);
			holder.tvDate = (TextView) convertView.findViewById(R.id.ChattingListAdapterDateTextView);
			holder.tvNum = (TextView) convertView.findViewById(R.id.ChattingListAdapterChatNumTextView);
			holder.convertView = convertView;
			holderList.set(position, holder);
			
		}else{
			holder = holderList.get(position);
		}		
		
		final ChattingListData data = chattingList.get(position); 
		Calendar c = Calendar.getInstance();
		
		holder.tvYear.setText(data.getP_date());
		DebugSet.d("xxxxxxxxxdata.getPatientName()",""+data.getPatientName());
		holder.tvDayOfMonth.setText(data.getPatientName());
		holder.tvMember.setText(data.getMember());
		holder.tvMemNum.setText("("+Integer.toString(data.getNumberOfMember())+"명)");
		holder.tvLastChatting.setText(data.getChat());		

		// last_time must be a decimal millisecond string, or Long.parseLong throws
		// NumberFormatException; "0" parses to the epoch and is blanked further down.
		c.setTimeInMillis(Long.parseLong(data.getLast_time()));		
		
		String hour = Integer.toString(c.get(Calendar.HOUR_OF_DAY));
		String min = Integer.toString(c.get(Calendar.MINUTE));
		
		// Single digits get a leading zero, so 9 hours 5 minutes shows as 09:05.
		if(hour.length()==1){
			hour = "0"+hour;
		}
		if(min.length()==1){
			min = "0"+min;
		}
		String strTime = hour+":"+min;
		// The raw string is compared, so only exactly "0" hides the time.
		if(data.getLast_time().compareTo("0") == 0){
			holder.tvTime.setText("");
		}else{			
			holder.tvTime.setText(strTime);
		}

		holder.tvNum.setText(data.getCount());
		
		// This runs on every bind, but the holder's scaled flag keeps a reused row from being
		// scaled twice.
		initViewSize(holder);	
		
		// Returns the row cached for this position, whatever convertView was passed in.
		return holder.convertView;
	}

	/**
	 * Scales one row from the 720x1280 design to the current display, once: an llDate height of 180
	 * marks a row of the design's size, and the holder's scaled flag marks a row already scaled,
	 * as a scale of 1 leaves that height at 180. On 1080x1920 both scales are 1.5 and llDate goes
	 * from 180 to 270.
	 */
	public void initViewSize(ViewHolder holder){		
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		
		// layout values are designed for a 720x1280 screen
		float widthScale = width/(float)720;
		float heightScale = height/(float)1280;
		
		// On a 720x1280 display nothing is changed and scaled stays false.
		if(width!=720 || height != 1280){
			if(!holder.scaled && holder.llDate.getLayoutParams().height == 180){				
				holder.scaled = true;
				
	        	// Right and bottom are set from the scaled left and top padding, so the row ends
	        	// up with symmetric padding whatever its right and bottom were.
	        	holder.llMain.setPadding(
	        			(int) Math.ceil(holder.llMain.getPaddingLeft()*widthScale), (int) Math.ceil(holder.llMain.getPaddingTop()*heightScale), 
	        			(int) Math.ceil(holder.llMain.getPaddingLeft()*widthScale), (int) Math.ceil(holder.llMain.getPaddingTop()*heightScale));
	        	
				holder.llDate.getLayoutParams().width = (int) Math.ceil(holder.llDate.getLayoutParams().width*widthScale);	
				holder.llDate.getLayoutParams().height = (int) Math.ceil(holder.llDate.getLayoutParams().height*heightScale);	
				// getTextSize returns pixels, so the size is set back in COMPLEX_UNIT_PX to keep
				// density from being applied a second time; 28px at widthScale 1.5 gives 42px, and
				// Math.ceil rounds fractions up, so 28px at 0.6667 gives 19px.
				float size = (float) Math.ceil(holder.tvYear.getTextSize()*widthScale);	
				holder.tvYear.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
				holder.tvYear.getLayoutParams().height = (int) Math.ceil(holder.tvYear.getLayoutParams().height*heightScale);	
				
				holder.llDay.setPadding(
	        			(int) Math.ceil(holder.llDay.getPaddingLeft()*widthScale), (int) Math.ceil(holder.llDay.getPaddingTop()*heightScale),
	        			(int) Math.ceil(holder.llDay.getPaddingLeft()*widthScale), (int) Math.ceil(holder.llDay.getPaddingTop()*heightScale));
	        	size = (float) Math.ceil(holder.tvDayOfMonth.getTextSize()*widthScale);
	        	holder.tvDayOfMonth.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	        	holder.tvDayOfMonth.getLayoutParams().height = (int) Math.ceil(holder.tvDayOfMonth.getLayoutParams().height*heightScale);	        	
				
				size = (float) Math.ceil(holder.tvMember.getTextSize()*widthScale);	
				holder.tvMember.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);				

				size = (float) Math.ceil(holder.tvMemNum.getTextSize()*widthScale);	
				holder.tvMemNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
				
				size = (float) Math.ceil(holder.tvLastChatting.getTextSize()*widthScale);	
				holder.tvLastChatting.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
								
				// Only llDateTime's width is scaled here; its height stays as laid out.
				holder.llDateTime.getLayoutParams().width = (int) Math.ceil(holder.llDateTime.getLayoutParams().width*widthScale);	
				holder.llDateTime.setPadding(
	        			(int) Math.ceil(holder.llDateTime.getPaddingLeft()*widthScale), (int) Math.ceil(holder.llDateTime.getPaddingTop()*heightScale), 
	        			(int) Math.ceil(holder.llDateTime.getPaddingLeft()*widthScale), (int) Math.ceil(holder.llDateTime.getPaddingTop()*heightScale));
				
				size = (float) Math.ceil(holder.tvTime.getTextSize()*widthScale);	
				holder.tvTime.getLayoutParams().height = (int) Math.ceil(holder.tvTime.getLayoutParams().height*heightScale);	
				holder.tvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
				
				size = (float) Math.ceil(holder.tvDate.getTextSize()*widthScale);	
				holder.tvDate.getLayoutParams().height = (int) Math.ceil(holder.tvDate.getLayoutParams().height*heightScale);	
				holder.tvDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
				
				// tvNum is the one text view whose width and height are both scaled.
				holder.tvNum.getLayoutParams().height = (int) Math.ceil(holder.tvNum.getLayoutParams().height*heightScale);
	        	holder.tvNum.getLayoutParams().width = (int) Math.ceil(holder.tvNum.getLayoutParams().width*widthScale);
				size = (float) Math.ceil(holder.tvNum.getTextSize()*widthScale);	        	
	        	holder.tvNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			}		 
		}	
		
	}
	
	/**
	 * Maps a Calendar.DAY_OF_WEEK value from SUNDAY to SATURDAY to its Korean day name; any other
	 * number returns an empty string.
	 */
	public String getDayOfWeek(int num){
		String strDayOfWeek = "";
		
		switch(num){
		case Calendar.SUNDAY:
			strDayOfWeek = "일요일";
			break;
		case Calendar.MONDAY:
			strDayOfWeek = "월요일";
			break;
		case Calendar.TUESDAY:
			strDayOfWeek = "화요일";
			break;
		case Calendar.WEDNESDAY:
			strDayOfWeek = "수요일";
			break;
		case Calendar.THURSDAY:
			strDayOfWeek = "목요일";
			break;
		case Calendar.FRIDAY:
			strDayOfWeek = "금요일";
			break;
		case Calendar.SATURDAY:
			strDayOfWeek = "토요일";
			break;
		}		
		
		return strDayOfWeek;
	}

}
