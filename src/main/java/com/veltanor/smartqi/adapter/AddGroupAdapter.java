/*
 * Adapts a list of DoctorData into rows showing each doctor's name and position. getView builds a
 * row the first time its position is requested and caches its views in holderList, then only
 * rebinds the text on later calls; the convertView passed in is never reused. Each row is scaled
 * to the screen by initViewSize, and the holder's scaled flag keeps that from happening twice. The
 * doctors list is the same object handed to the superclass, and getItemList exposes it.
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
import com.veltanor.smartqi.data.DoctorData;

import java.util.ArrayList;
import java.util.List;

public class AddGroupAdapter extends ArrayAdapter<DoctorData> {

	private List<DoctorData> doctors = new ArrayList<DoctorData>();
	
	/**
	 * Indexed by position; a slot stays null until that position is first drawn.
	 */
	private ArrayList<ViewHolder> holderList = new ArrayList<ViewHolder>();
	private Context context = null;
	
	public AddGroupAdapter(Context context, int layoutResourceId, List<DoctorData> objects) {
		super(context, layoutResourceId, objects);
		this.context = context;
		this.doctors = objects;
	}

	@Override
	public int getCount() {
		return doctors.size();
	}

	@Override
	public DoctorData getItem(int position) {

		return doctors.get(position);
	}

	/**
	 * Every row reports id 0, so ids cannot tell rows apart.
	 */
	@Override
	public long getItemId(int position) {

		return 0;
	}

	public List<DoctorData> getItemList() {
		return doctors;
	}

	@Override
	public View getView(final int position, View convertView,ViewGroup parent) {
		ViewHolder holder;
		
		// A row is created the first time its position is asked for, in any order (the list is
		// padded with empty slots up to it).
		while(holderList.size() <= position) holderList.add(null);
		if(holderList.get(position) == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.member_invite_list_item, parent,false);
			
			holder = new ViewHolder();
			
			holder.name = (TextView) convertView.findViewById(R.id.MemberInviteListAdapterNameTextView);
			holder.position = (TextView) convertView.findViewById(R.id.MemberInviteListAdapterPositionTextView);
			holder.selected = (ImageView) convertView.findViewById(R.id.MemberInviteListAdapterSelectImageView);
			holder.main = (LinearLayout) convertView.findViewById(R.id.MemberInviteListAdapterMainLinear);
			holder.convertView = convertView;
			// The position stored on the selection image is fixed when the row is created, which
			// holds because each holder belongs to exactly one position.
			holder.selected.setTag(position);

			holderList.set(position, holder);
		}else {
			holder = holderList.get(position);
		}
		
		// Text is rebound on every call, so a changed entry in doctors shows on the next redraw
		// even for a cached row.
		DoctorData item = doctors.get(position);
		
		holder.name.setText(item.getName());
		holder.position.setText(" " + item.getPosition());
		// Called on every getView, but the checks inside scale each row only once.
		initViewSize(holder);

        return holder.convertView;

	}

	// Scales the row from the 720x1280 design size to the actual screen, once per row
	public void initViewSize(final ViewHolder holder) {

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
        int screenWidth = disp.getWidth();
        int screenHeight = disp.getHeight();

		float standardWidth = 720;
		float standardHeight = 1280;
		float widthScale = screenWidth/standardWidth;
		float heightScale = screenHeight/standardHeight;

		if(screenWidth != standardWidth || screenHeight != standardHeight)
		{
		    // Height 100 is the unscaled row height and marks a row as not yet scaled; holder.scaled
		    // records that the row was scaled, so later calls skip it even when heightScale is 1.
		    if(!holder.scaled && holder.main.getLayoutParams().height == 100)
		    {
		        holder.scaled = true;
		        // Example: on 1080x1920 the height scale is 1.5, so the 100px row becomes 150px.
		        // It then no longer matches 100, which also blocks a second scaling.
		        holder.main.getLayoutParams().height = (int) Math.ceil(holder.main.getLayoutParams().height * heightScale);

		        int viewPaddingLeft = holder.main.getPaddingLeft();
		        int viewPaddingTop = holder.main.getPaddingTop();
		        viewPaddingLeft = (int) Math.ceil(viewPaddingLeft * widthScale);
		        viewPaddingTop = (int) Math.ceil(viewPaddingTop * heightScale);
		        holder.main.setPadding(viewPaddingLeft, viewPaddingTop, viewPaddingLeft, viewPaddingTop);

		        // Text sizes use only the width scale. getTextSize returns pixels, so the size is
		        // set back with COMPLEX_UNIT_PX.
		        float size = (float) Math.ceil(holder.name.getTextSize() * widthScale);
		        holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

		        holder.position.getLayoutParams().width = (int) Math.ceil(holder.position.getLayoutParams().width * widthScale);
		        size = (float) Math.ceil(holder.position.getTextSize() * widthScale);
		        holder.position.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

                holder.selected.getLayoutParams().width = (int) Math.ceil(holder.selected.getLayoutParams().width * widthScale);
		        holder.selected.getLayoutParams().height = (int) Math.ceil(holder.selected.getLayoutParams().height * heightScale);

		    }
		}
	}
		
	public class ViewHolder
	{
		public TextView name;
		public TextView position;
		public ImageView selected;
		public LinearLayout main;
		public View convertView;
		/**
		 * False in a new holder; initViewSize sets it once the row is scaled.
		 */
		public boolean scaled;
	}
}
