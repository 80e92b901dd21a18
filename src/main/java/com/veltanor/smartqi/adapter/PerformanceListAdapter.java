/*
 * Shows a ranking list in which each row has a rank, a name, a hospital and a delay time followed
 * by the suffix 분. Ranks of 3 or less are drawn in a highlight color. getView caches one
 * ViewHolder per position and fills it from the RankerData at that position. It hides the name
 * column while centerFlag is set, then calls initViewSize, which rescales the row once on displays
 * other than 720x1280 pixels. setCenterFlag only changes the field, so a row picks up the new
 * value the next time getView binds it.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanor.smartqi.R;
import com.veltanor.smartqi.data.RankerData;

import java.util.ArrayList;
import java.util.List;

/**
 * Performance list adapter. One cached row per position, and the passed-in convertView is never reused.
 */
public class PerformanceListAdapter extends ArrayAdapter<RankerData> { 

    /**
     * Holds the very list given to the constructor, so getItemList exposes the data the rows are
     * drawn from.
     */
    private List<RankerData> performanceList = new ArrayList<RankerData>();
    /**
     * Indexed by position; a slot stays null until getView builds that row.
     */
    private ArrayList<ViewHolder> holderList = new ArrayList<ViewHolder>();
    /**
     * When true, getView sets the name column to GONE, which removes it from the row's layout.
     */
    private boolean centerFlag = false;

    private Context context;
    
    public PerformanceListAdapter(Context context, int textViewResourceId, List<RankerData> objects) {  
        super(context, textViewResourceId, objects);
        this.context = context;
        this.performanceList = objects;
    }

    @Override
    public int getCount() {
    	return performanceList.size();
    }

    @Override
    public RankerData getItem(int position) {
    	return performanceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }
    
    public List<RankerData> getItemList(){
    	return performanceList;
    }

    @Override  
    public View getView(int position, View convertView, ViewGroup parent) { // 항목 구성을 반영환다. 첫번째 파라미터는 항목의 위치, 두번째 파라미터는 원래의 뷰, 세번째 파라미터 부모뷰(리스트뷰)
    	ViewHolder holder = null;
    	
    	// A row is inflated the first time its position is asked, in whatever order positions come.
    	while(holderList.size() <= position) holderList.add(null);
    	if(holderList.get(position) == null){
    		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
    				Context.LAYOUT_INFLATER_SERVICE);
    		convertView = vi.inflate(R.layout.performance_list_item, parent, false); // 레이아웃을 inflate 시켜서 새로운 뷰 객체를 받는다. 
    		
    		holder = new ViewHolder();
    		holder.llMain = (LinearLayout) convertView.findViewById(R.id.RankingChildLinear);
    		holder.llRank = (LinearLayout) convertView.findViewById(R.id.RankingChildRankLinear);
    		holder.tvRank = (TextView) convertView.findViewById(R.id.RankingChildRankTextView);
    		holder.tvName = (TextView) convertView.findViewById(R.id.RankingChildRankerNameTextView);
    		holder.tvHospital = (TextView) convertView.findViewById(R.id.RankingChildRankerHospiralTextView);
    		holder.tvDelayTime = (TextView) convertView.findViewById(R.id.RankingChildRankTimeTextView);
    		holder.convertView = convertView;
    		
    		holderList.set(position, holder);
    		
    	} else {
    		holder = holderList.get(position);
    	} 
    	
    	RankerData data = performanceList.get(position);
    	// Ranks 1, 2 and 3, or any lower value, are drawn in this color.
    	if(data.getRank() <= 3)
    		holder.tvRank.setTextColor(Color.parseColor("#C2020D"));
    	
    	holder.tvRank.setText(Integer.toString(data.getRank()));
        holder.tvName.setText(data.getName());
        holder.tvHospital.setText(data.getHospital());
        // A delay of 12 is shown as "12분".
        holder.tvDelayTime.setText(Integer.toString(data.getDelayTime())+"분");
        
        // Visibility is set on both branches so that a cached row follows the current flag and not
        // the value it had when it was first built.
        if(centerFlag)
        	holder.tvName.setVisibility(View.GONE);
        else
        	holder.tvName.setVisibility(View.VISIBLE);
        
        initViewSize(holder);
    	
    	return holder.convertView;
    }
    
    public class ViewHolder{
    	public LinearLayout llMain;
    	public LinearLayout llRank;
    	public TextView tvRank;
    	public TextView tvName;
    	public TextView tvHospital;
    	public TextView tvDelayTime;
    	public View convertView;
    	public boolean scaled;
    }
    
    /**
     * On a 1080x1920 display both factors are 1.5. The 100px row height becomes 150px, and the
     * widths of the rank column, name and delay time grow by the x factor. Each text size is
     * multiplied by the x factor and rounded up, so 28px becomes 42px. The hospital text changes
     * size, but its width is left as laid out.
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
        	// A main row height of 100px marks the design size. It stays 100 when the y factor is 1,
        	// so scaled records that the row was already scaled and the block is not repeated.
        	if(!holder.scaled && holder.llMain.getLayoutParams().height == 100){
        		holder.scaled = true;
        		holder.llMain.getLayoutParams().height = (int)Math.ceil(holder.llMain.getLayoutParams().height * f_scale_y);
        		holder.llRank.getLayoutParams().width = (int)Math.ceil(holder.llRank.getLayoutParams().width * f_scale_x);
        		
        		float size = (float)Math.ceil(holder.tvRank.getTextSize() * f_scale_x);
        		holder.tvRank.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        		
        		holder.tvName.getLayoutParams().width = (int)Math.ceil(holder.tvName.getLayoutParams().width * f_scale_x);
        		size = (float)Math.ceil(holder.tvName.getTextSize() * f_scale_x);
        		holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        		
        		size = (float)Math.ceil(holder.tvHospital.getTextSize() * f_scale_x);
        		holder.tvHospital.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        		
        		holder.tvDelayTime.getLayoutParams().width = (int)Math.ceil(holder.tvDelayTime.getLayoutParams().width * f_scale_x);
        		size = (float)Math.ceil(holder.tvDelayTime.getTextSize() * f_scale_x);
        		holder.tvDelayTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        	}
        }
    }
    
    /**
     * Rows already on screen keep their name visibility until getView binds them again.
     */
    public void setCenterFlag(boolean flag){
    	centerFlag = flag;
    }
}
