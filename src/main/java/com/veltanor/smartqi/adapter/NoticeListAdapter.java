/*
 * Shows a list of notices, each row with a title, a formatted date and a marker image shown only
 * for new notices. getView inflates and caches one ViewHolder per position in holderList and fills
 * it from the NoticeData at that position. It then calls initViewSize, which rescales the row once
 * when the display is not 720x1280 pixels. The date field is read as a count of seconds since the
 * epoch and formatted in the device's default time zone.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanor.smartqi.R;
import com.veltanor.smartqi.data.NoticeData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NoticeListAdapter extends ArrayAdapter<NoticeData> { 

    /**
     * Holds the very list given to the constructor, so getItemList exposes the data the rows are
     * drawn from.
     */
    private List<NoticeData> noticeList = new ArrayList<NoticeData>();
    /**
     * Indexed by position; a slot stays null until getView builds that row.
     */
    private ArrayList<ViewHolder> holderList = new ArrayList<ViewHolder>();
    private Context context;
    
    public NoticeListAdapter(Context context, int textViewResourceId, List<NoticeData> objects) {  
        super(context, textViewResourceId, objects);
        this.context = context;
        this.noticeList = objects;
    }

    @Override
    public int getCount() {
    	return noticeList.size();
    }

    @Override
    public NoticeData getItem(int position) {
    	return noticeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }
    
    public List<NoticeData> getItemList(){
    	return noticeList;
    }

    @Override  
    public View getView(int position, View convertView, ViewGroup parent) { // 항목 구성을 반영환다. 첫번째 파라미터는 항목의 위치, 두번째 파라미터는 원래의 뷰, 세번째 파라미터 부모뷰(리스트뷰)
    	ViewHolder holder = null;
    	
    	// A row is created the first time its position is asked, in whatever order positions come.
    	while(holderList.size() <= position) holderList.add(null);
    	if(holderList.get(position) == null){
    		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
    				Context.LAYOUT_INFLATER_SERVICE);
    		convertView = vi.inflate(R.layout.notice_list_item, parent, false); // 레이아웃을 inflate 시켜서 새로운 뷰 객체를 받는다. 
    		
    		holder = new ViewHolder();
    		holder.llMain = (LinearLayout) convertView.findViewById(R.id.NoticeListLinear);
    		holder.tvTitle = (TextView) convertView.findViewById(R.id.NoticeListTitleTextView);
    		holder.tvDate = (TextView) convertView.findViewById(R.id.NoticeListDateTextView);
    		holder.ivNew = (ImageView) convertView.findViewById(R.id.NoticeListNewImageView);
    		holder.convertView = convertView;
    		
    		holderList.set(position, holder);
    		
    	} else {
    		holder = holderList.get(position);
    	} 
    	
    	NoticeData data = getItem(position);
    	holder.tvTitle.setText(data.getTitle());
    	// Visibility is set on both branches because a cached holder may still carry the other
    	// state from an earlier call.
    	if(data.getIsNew())
    		holder.ivNew.setVisibility(View.VISIBLE);
    	else
    		holder.ivNew.setVisibility(View.GONE);

    	Calendar cal = Calendar.getInstance();
		// Seconds times 1000 gives milliseconds. A null or non-numeric value makes Long.parseLong
		// throw NumberFormatException.
		long millis = Long.parseLong(data.getDate()) * 1000;
		cal.setTimeInMillis(millis);
		
		String year = Integer.toString(cal.get(Calendar.YEAR));
		// Calendar.MONTH counts from 0, so 1 is added to get the usual month number.
		String mon = Integer.toString(cal.get(Calendar.MONTH) + 1);
		String day = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
		String min = Integer.toString(cal.get(Calendar.MINUTE));
		
		// Month, day and minute are zero-padded to two digits: month 3 becomes "03" and minute 5
		// becomes "05".
		if(mon.length() == 1)
			mon = "0" + mon;
		if(day.length() == 1) 
			day = "0" + day;
		if(min.length() == 1)
			min = "0" + min;
		// The hour is not padded, so the result has the form yyyy/MM/dd H:mm, with 9:05 shown as
		// "9:05".
		String date = year + "/" + mon + "/" + day + " " + cal.get(Calendar.HOUR_OF_DAY) + ":" + min;
        holder.tvDate.setText(date);
    
        initViewSize(holder);
    	
    	return holder.convertView;
    }
    
    public class ViewHolder{
    	public LinearLayout llMain;
    	public TextView tvTitle;
    	public TextView tvDate;
    	public ImageView ivNew;
    	public View convertView;
    	public boolean scaled;
    }
    
    /**
     * On a 1080x1920 display both factors are 1.5. The 30px left padding becomes 45px, a 40px
     * title becomes 60px, and the marker's layout width and height grow by the x and y factors
     * respectively. The left padding is mirrored to the right and the top padding to the bottom.
     */
    public void initViewSize(ViewHolder holder){

    	final WindowManager w = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        final Display d = w.getDefaultDisplay();
        
        int int_display_width = d.getWidth();
        int int_display_height = d.getHeight();
        
        // Float division keeps the fraction; integer division would turn 480/720 into 0.
        float f_scale_x = (float)int_display_width/720f;
        float f_scale_y = (float)int_display_height/1280f;
        
        // Only the exact design size skips scaling; a display that differs in either dimension is
        // scaled on both axes.
        if(int_display_width != 720 || int_display_height != 1280){
        	// A left padding of 30px marks the design size. It stays 30 when the x factor is 1, so
        	// scaled records that the row was already scaled and later getView calls skip this block.
        	if(!holder.scaled && holder.llMain.getPaddingLeft() == 30){
        		holder.scaled = true;
        		int padding_left = (int)Math.ceil(holder.llMain.getPaddingLeft() * f_scale_x);
        		int padding_top = (int)Math.ceil(holder.llMain.getPaddingTop() * f_scale_y);
        		
        		holder.llMain.setPadding(padding_left, padding_top, padding_left, padding_top);
        		
        		float size = (float)Math.ceil(holder.tvTitle.getTextSize() * f_scale_x);
        		holder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        		
        		size = (float)Math.ceil(holder.tvDate.getTextSize() * f_scale_x);
        		holder.tvDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        		
        		holder.ivNew.getLayoutParams().width = (int)Math.ceil(holder.ivNew.getLayoutParams().width * f_scale_x);
        		holder.ivNew.getLayoutParams().height = (int)Math.ceil(holder.ivNew.getLayoutParams().height * f_scale_y);
        	}
        }
       
    }
   
}
