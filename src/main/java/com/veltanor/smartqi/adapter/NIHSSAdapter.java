/*
 * Shows a list of NIHSS answer choices and lets the caller shade one selected row. Each row reads
 * as the score, an equals sign and the answer text. getView builds one ViewHolder per position and
 * keeps it in holderList, so later calls for that position return the same view. initViewSize then
 * rescales the row once on displays other than 720x1280 pixels. changeBackgroundSelected and
 * setDefaultBackground work on those cached holders, so they reach only rows that getView has
 * already built.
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
import com.veltanor.smartqi.data.NIHSSAnswerData;

import java.util.ArrayList;
import java.util.List;

public class NIHSSAdapter extends ArrayAdapter<NIHSSAnswerData> { 

    /**
     * Holds the very list given to the constructor, so changes made through getItemList show up in
     * getCount and getView.
     */
    private List<NIHSSAnswerData> answerList = new ArrayList<NIHSSAnswerData>();
    /**
     * Indexed by position; a slot stays null until getView builds that row.
     */
    private ArrayList<ViewHolder> holderList = new ArrayList<ViewHolder>();
    private Context context;
    
    public NIHSSAdapter(Context context, int textViewResourceId, List<NIHSSAnswerData> objects) {  
        super(context, textViewResourceId, objects);
        this.context = context;
        this.answerList = objects;
    }

    @Override
    public int getCount() {
    	return answerList.size();
    }

    @Override
    public NIHSSAnswerData getItem(int position) {
    	return answerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }
    
    public List<NIHSSAnswerData> getItemList(){
    	return answerList;
    }

    @Override  
    public View getView(int position, View convertView, ViewGroup parent) { // 항목 구성을 반영환다. 첫번째 파라미터는 항목의 위치, 두번째 파라미터는 원래의 뷰, 세번째 파라미터 부모뷰(리스트뷰)
    	ViewHolder holder = null;
    	
    	// A row is inflated the first time its position is requested, in any order; until then its
    	// slot holds null. The passed-in convertView is never reused.
    	while(holderList.size() <= position) holderList.add(null);
    	if(holderList.get(position) == null){
    		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(
    				Context.LAYOUT_INFLATER_SERVICE);
    		convertView = vi.inflate(R.layout.nihss_list_item, parent, false); // 레이아웃을 inflate 시켜서 새로운 뷰 객체를 받는다. 
    		
    		holder = new ViewHolder();
    		holder.answer = (TextView) convertView.findViewById(R.id.NIHSSAdapterAnswerTextView);
    		holder.ll_back = (LinearLayout) convertView.findViewById(R.id.NIHSSAdapterMainLinear);
    		holder.convertView = convertView;
    		holderList.set(position, holder);
    		
    	} else {
    		holder = holderList.get(position);
    	} 
    	
    	NIHSSAnswerData answerData = answerList.get(position);
    	
    	// For a score of 2 and answer text "X", the row reads "2=X".
    	String answer = Integer.toString(answerData.getScore());
        answer += "=" + answerData.getAnswer();
        holder.answer.setText(answer);

        initViewSize(holder);
    	
    	// The cached holder's view is returned because convertView is only assigned on the inflate
    	// path.
    	return holder.convertView;
    }
    
    public class ViewHolder{
    	public TextView answer;
    	public LinearLayout ll_back;
    	public View convertView;
    	public boolean scaled;
    }
    
    /**
     * Scales against a 720x1280 design. On a 1080x1920 display both factors are 1.5, so 28px text
     * becomes ceil(42.0)=42px and a 20px left padding becomes 30px. The left value is also used
     * for the right padding and the top value for the bottom, so any separate right or bottom
     * padding is replaced.
     */
    public void initViewSize(ViewHolder holder){

    	final WindowManager w = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        final Display d = w.getDefaultDisplay();
        
        int int_display_width = d.getWidth();
        int int_display_height = d.getHeight() ;
        
        // Float division keeps the fraction; integer division would turn 480/720 into 0.
        float f_scale_x = (float)int_display_width/720f;
        float f_scale_y = (float)int_display_height/1280f;
        
        // Only the exact design size skips scaling; a display that differs in either dimension is
        // scaled on both axes.
        if(int_display_width != 720 || int_display_height != 1280){
        	float size;
        	// Only text still at its 28px layout size is scaled, and only once: scaled records it,
        	// as the size stays 28px when the width factor is 1.
        	if(holder.answer.getTextSize() == 28f && !holder.scaled){
        		holder.scaled = true;
        		size = (float)Math.ceil(holder.answer.getTextSize() * f_scale_x);
        		holder.answer.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        		
        		int padding_left = holder.ll_back.getPaddingLeft();
        		int padding_top = holder.ll_back.getPaddingTop();
        		
        		padding_left = (int)Math.ceil(padding_left * f_scale_x);
        		padding_top = (int)Math.ceil(padding_top * f_scale_y);
        		
        		holder.ll_back.setPadding(padding_left, padding_top, padding_left, padding_top);
        	}
        }
       
    }
    
    /**
     * Both positions must already have holders from getView, and -1 means no row. The old row is
     * set back to white before the new row is shaded gray, so passing the prior selection as
     * prev_position leaves only the new row shaded.
     */
    public void changeBackgroundSelected(int selected_position, int prev_position){
    	
    	// With no selection nothing changes, not even the previous row.
    	if(selected_position == -1)
    		return;
    	
    	ViewHolder holder_selected = holderList.get(selected_position);
    	
    	if(prev_position != -1) {
    		ViewHolder prev_holder = holderList.get(prev_position);
    		prev_holder.ll_back.setBackgroundColor(Color.parseColor("#FFFFFF"));
    	}
    	
    	holder_selected.ll_back.setBackgroundColor(Color.parseColor("#999999"));
    }
    
    /**
     * Resets every built row to white; null slots are rows that were never shown and are skipped.
     */
    public void setDefaultBackground(){
    	for(int i=0;i<holderList.size();i++)
    		if(holderList.get(i) != null)
    			holderList.get(i).ll_back.setBackgroundColor(Color.parseColor("#FFFFFF"));
    }
}
