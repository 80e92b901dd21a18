/*
 * Binds ENDReportListData items to rows inflated from end_report_list_item, reusing recycled rows
 * through a ViewHolder stored in each view's tag. getView turns the item's occurrence time into
 * year.month, day, weekday and time-of-day text. It also computes the delay from occurrence to
 * registration as hours and minutes, shows the END and NIHSS values, and styles the send button by
 * whether a chat was created. Send clicks go with the row position to the ENDReportListActivity
 * that must be the adapter's context. initViewSize then scales the row from a 720x1280 design to
 * the current display once per holder.
 */
package com.veltanor.smartqi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanor.smartqi.ENDReportListActivity;
import com.veltanor.smartqi.R;
import com.veltanor.smartqi.data.ENDReportListData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EndReportListAdapter extends ArrayAdapter<ENDReportListData> {	
	
	/**
	 * Replaced by the constructor's list, so the adapter reads the caller's list rather than a
	 * copy.
	 */
	private List<ENDReportListData> endReport = new ArrayList<ENDReportListData>();
	/**
	 * Used both for the display lookup in initViewSize and, cast to ENDReportListActivity, for
	 * send clicks.
	 */
	private Context context;
	
	/**
	 * Views of one row, looked up once when the row is inflated and then carried in the row's tag
	 * through recycling.
	 */
	public class ViewHolder {	
		
		public LinearLayout llMain;
		public LinearLayout llDate;
		public TextView tvYear;
		public LinearLayout llDay;
		public TextView tvDayOfMonth;
		public TextView tvDayOfWeek;
		
		public LinearLayout llInfo;
		public TextView tvName;
		public TextView tvTime;
		public TextView tvRegTime;
		public TextView tvEnd;
		public TextView tvNihss;
		
		public LinearLayout llSend;
		public Button btnSend;
		
		public boolean scaled;	// initViewSize has scaled this row
	}
	
	
	
	public EndReportListAdapter(Context context, int textViewResourceId, List<ENDReportListData> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		endReport = objects;
	}

	@Override
	public int getCount() {
		return endReport.size();
	}

	@Override
	public ENDReportListData getItem(int position) {
		return endReport.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}
	
	public List<ENDReportListData> getItemList() {
		// Returns the same list object the adapter reads, not a copy.
		return endReport;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder; 
		// A null convertView means no row is available to recycle, so a new one is inflated and
		// its holder built; otherwise the holder comes back from the tag.
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.end_report_list_item, parent, false);
			
			holder = new ViewHolder();			
			
			holder.llMain = (LinearLayout) convertView.findViewById(R.id.ENDReportListAdapterMainLinear);
			holder.llDate = (LinearLayout) convertView.findViewById(R.id.ENDReportListAdapterDateLinear);
			holder.tvYear = (TextView) convertView.findViewById(R.id.ENDReportListAdapterYearMonthTextView);
			holder.llDay = (LinearLayout) convertView.findViewById(R.id.ENDReportListAdapterDayLinear);
			holder.tvDayOfMonth = (TextView) convertView.findViewById(R.id.ENDReportListAdapterDayOfMonthTextView);
			holder.tvDayOfWeek = (TextView) convertView.findViewById(R.id.ENDReportListAdapterDayOfWeekTextView);
			
			holder.llInfo = (LinearLayout) convertView.findViewById(R.id.ENDReportListAdapterInfoLinear);
			holder.tvName = (TextView) convertView.findViewById(R.id.ENDReportListAdapterPatientNameTextView);
			holder.tvTime = (TextView) convertView.findViewById(R.id.ENDReportListAdapterTimeTextView);			
			holder.tvRegTime = (TextView) convertView.findViewById(R.id.ENDReportListAdapterRegTimeTextView);
			holder.tvEnd = (TextView) convertView.findViewById(R.id.ENDReportListAdapterENDTextView);
			holder.tvNihss = (TextView) convertView.findViewById(R.id.ENDReportListAdapterNIHSSTextView);
			
			holder.llSend = (LinearLayout) convertView.findViewById(R.id.ENDReportListAdapterSendLinear);
			holder.btnSend = (Button) convertView.findViewById(R.id.ENDReportListAdapterSendButton);
			
			// The tag is what lets later binds of this recycled view skip findViewById.
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}		
		
		final ENDReportListData data = getItem(position);	
		Calendar c = Calendar.getInstance();
		
		// The listener is set on every bind because a recycled row may have served another
		// position; the captured final position is the one reported.
		holder.btnSend.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The adapter's context must be an ENDReportListActivity, or this cast throws
				// ClassCastException when the button is clicked.
				ENDReportListActivity parent = (ENDReportListActivity)EndReportListAdapter.this.context;
				parent.onSendButtonEvent(position);
			}});
		// A focusable button inside a list row keeps the row itself from taking item clicks, so
		// focus is turned off.
		holder.btnSend.setFocusable(false);
		
		// getMillis must be a decimal millisecond string, or Long.parseLong throws
		// NumberFormatException.
		c.setTimeInMillis(Long.parseLong(data.getMillis()));
		
		// Calendar.MONTH counts from 0, so 1 is added and single digits padded; March gives "03"
		// after the year and a dot.
		int month = c.get(Calendar.MONTH)+1;
		String strMonth;
		if(month<10){
			strMonth = "0"+month;
		}else{
			strMonth= Integer.toString(month);			
		}
		
		String year = Integer.toString(c.get(Calendar.YEAR))+"."+strMonth;		
		
		holder.tvYear.setText(year);
		holder.tvDayOfMonth.setText(Integer.toString(c.get(Calendar.DAY_OF_MONTH)));
		holder.tvDayOfWeek.setText(getDayOfWeek(c.get(Calendar.DAY_OF_WEEK)));
		
		holder.tvName.setText(data.getPatientName());
		
		// Minutes are zero-padded but hours are not, giving 9:05 or 14:30.
		String time = Integer.toString(c.get(Calendar.HOUR_OF_DAY))+":"+(c.get(Calendar.MINUTE)<10?"0":"")+Integer.toString(c.get(Calendar.MINUTE));
		
		holder.tvTime.setText(time);
		
		Calendar calReg = Calendar.getInstance();
		Calendar calHappen = Calendar.getInstance();
		
		calReg.setTimeInMillis(Long.parseLong(data.getRegistTime()));
		calHappen.setTimeInMillis(Long.parseLong(data.getMillis()));
		
		// delay between occurrence and registration, in minutes
		long  delayTime = (Long.parseLong(data.getRegistTime())-Long.parseLong(data.getMillis()))/1000/60;		
		
		// 95 minutes gives hour "1" and min "35", padded to 01:35; hours above 99 keep all their
		// digits.
		String hour = Long.toString(delayTime/60);
		String min = Long.toString(delayTime%60);
		
		if(hour.length()==1){
			hour = "0"+hour;
		}
		if(min.length()==1){
			min = "0"+min;
		}	
		
		// registered on a different day than it happened
		if(calReg.get(Calendar.YEAR)!=calHappen.get(Calendar.YEAR) || 
				calReg.get(Calendar.MONTH)!=calHappen.get(Calendar.MONTH) ||
				calReg.get(Calendar.DAY_OF_MONTH)!=calHappen.get(Calendar.DAY_OF_MONTH)){
			// The fields are compared in the default time zone, so a registration 20 minutes after
			// an occurrence just before midnight shows as +00:20.
			hour = "+"+hour;
		}
		
		String strDelay = hour +":"+ min;
		
		holder.tvRegTime.setText(strDelay);
		
		holder.tvEnd.setText("END: " + data.getEND());
		holder.tvNihss.setText("NIHSS: " + Integer.toString(data.getNIHSS()));
		
		// Only the value 1 shows the sent style; each branch sets background, text color and text
		// so a recycled row keeps nothing from its previous item.
		if(data.getChattingCreated()==1){
			holder.btnSend.setBackgroundResource(R.drawable.b_green);
			holder.btnSend.setTextColor(Color.parseColor("#FFFFFF"));
			holder.btnSend.setText("보냄");
		}else{
			holder.btnSend.setBackgroundResource(R.drawable.b_gary);
			holder.btnSend.setTextColor(Color.BLACK);
			holder.btnSend.setText("안보냄");
		}
		
		// This runs on every bind, but the holder's scaled flag inside stops a recycled row from
		// being scaled again.
		initViewSize(holder);
		
		// Returns the recycled or newly inflated row, now bound and scaled.
		return convertView;
	}
	
	/**
	 * Scales one row from the 720x1280 design to the current display, once per row. An llDate
	 * height of 180 marks an unscaled row; scaling does not always change it (a height scale of 1
	 * keeps 180), so the holder's scaled flag records that the row was scaled. On 1080x1920 both
	 * scales are 1.5, so 180 becomes 270.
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
				
	        	// Right and bottom are set from the scaled left and top padding, so llMain ends up
	        	// with symmetric padding.
	        	holder.llMain.setPadding(
	        			(int) Math.ceil(holder.llMain.getPaddingLeft()*widthScale), (int) Math.ceil(holder.llMain.getPaddingTop()*heightScale), 
	        			(int) Math.ceil(holder.llMain.getPaddingLeft()*widthScale), (int) Math.ceil(holder.llMain.getPaddingTop()*heightScale));
	        	
				holder.llDate.getLayoutParams().width = (int) Math.ceil(holder.llDate.getLayoutParams().width*widthScale);	
				holder.llDate.getLayoutParams().height = (int) Math.ceil(holder.llDate.getLayoutParams().height*heightScale);	
				// getTextSize returns pixels, so sizes go back in COMPLEX_UNIT_PX to avoid
				// applying density twice; 30px at widthScale 1.5 becomes 45px, and Math.ceil
				// rounds any fraction up.
				float size = (float) Math.ceil(holder.tvYear.getTextSize()*widthScale);				
				holder.tvYear.getLayoutParams().height = (int) Math.ceil(holder.tvYear.getLayoutParams().height*heightScale);	
				holder.tvYear.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
				
				// llDay keeps only its scaled top padding; its left, right and bottom padding
				// become 0.
				int paddingTop = ((int) Math.ceil(holder.llDay.getPaddingTop()*heightScale));
				holder.llDay.setPadding(0,paddingTop, 0,0);
	        	size = (float) Math.ceil(holder.tvDayOfMonth.getTextSize()*widthScale);
	        	holder.tvDayOfMonth.getLayoutParams().height = (int) Math.ceil(holder.tvDayOfMonth.getLayoutParams().height*heightScale);	        	
	        	holder.tvDayOfMonth.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	        	
				size = (float) Math.ceil(holder.tvDayOfWeek.getTextSize()*widthScale);
				holder.tvDayOfWeek.getLayoutParams().height = (int) Math.ceil(holder.tvDayOfWeek.getLayoutParams().height*heightScale);
				holder.tvDayOfWeek.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
				
				size = (float) Math.ceil(holder.tvName.getTextSize()*widthScale);	
				holder.tvName.getLayoutParams().width = (int) Math.ceil(holder.tvName.getLayoutParams().width*widthScale);	
				holder.tvName.getLayoutParams().height = (int) Math.ceil(holder.tvName.getLayoutParams().height*heightScale);	
				holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);				
				
				// The time, delay, END and NIHSS views only have their text size scaled; their
				// layout sizes stay as designed.
				size = (float) Math.ceil(holder.tvTime.getTextSize()*widthScale);
				holder.tvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
				
				size = (float) Math.ceil(holder.tvRegTime.getTextSize()*widthScale);
				holder.tvRegTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
				
				size = (float) Math.ceil(holder.tvEnd.getTextSize()*widthScale);
				holder.tvEnd.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
				
				size = (float) Math.ceil(holder.tvNihss.getTextSize()*widthScale);
				holder.tvNihss.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
				
				
				// llSend's right and bottom padding are set from its scaled left and top, like
				// llMain.
				holder.llSend.getLayoutParams().width = (int) Math.ceil(holder.llSend.getLayoutParams().width*widthScale);	
				int paddingLeft = (int) Math.ceil(holder.llSend.getPaddingLeft()*widthScale);
				paddingTop = (int) Math.ceil(holder.llSend.getPaddingTop()*heightScale);
				holder.llSend.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
				
				// The send button's width and height are scaled, but its text size is left as it
				// is.
				holder.btnSend.getLayoutParams().width = (int) Math.ceil(holder.btnSend.getLayoutParams().width*widthScale);
				holder.btnSend.getLayoutParams().height = (int) Math.ceil(holder.btnSend.getLayoutParams().height*heightScale);
				
			}		 
		}	
		
	}
	
	/**
	 * Maps a Calendar.DAY_OF_WEEK value from SUNDAY to SATURDAY to its Korean day name for
	 * tvDayOfWeek; any other number returns an empty string.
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
