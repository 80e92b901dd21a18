/*
 * Shows doctors as plain rows of name and position. getView builds one row per position the first
 * time it is asked for, caches its ViewHolder in holderList and rebinds both texts on every call.
 * initViewSize then scales the row from a 720x1280 layout to the real display, once per row,
 * guarded by the holder's scaled flag.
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
import com.veltanor.smartqi.data.DoctorData;

import java.util.ArrayList;
import java.util.List;

public class MemberListAdapter  extends ArrayAdapter<DoctorData> {

	private Context context;
	private List<DoctorData> doctors = new ArrayList<DoctorData>();
	/**
	 * Index i holds the holder for position i, or null while that position has not been shown.
	 */
	private ArrayList<ViewHolder> holderList = new ArrayList<ViewHolder>();

	public MemberListAdapter(Context context, int textViewResourceId, List<DoctorData> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		doctors = objects;
	}
	@Override
	public int getCount() {
		return this.doctors.size();
	}

	@Override
	public DoctorData getItem(int index) {
		return this.doctors.get(index);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports the same id, 0.
		return 0;
	}

	public List<DoctorData> getItemList(){
		// Returns the adapter's own list, not a copy.
		return doctors;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		View rowView;
		// A row is built the first time its position is asked for, in any order (the list is
		// padded with empty slots up to it).
		while(holderList.size() <= position) holderList.add(null);
		if(holderList.get(position) == null){
			LayoutInflater vi =
					(LayoutInflater)getContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			// The convertView passed in is not reused; each new position gets its own inflated
			// row.
			rowView = vi.inflate(R.layout.member_list_item,parent,false);

			holder = new ViewHolder();
			holder.name = (TextView) rowView.findViewById(R.id.MemberListAdapterNameTextView);
			holder.position = (TextView) rowView.findViewById(R.id.MemberListAdapterPositionTextView);
			holder.main = (LinearLayout) rowView.findViewById(R.id.MemberListAdapterMainLinear);
			holder.convertView = rowView;

			holderList.set(position, holder);
		}else{
			holder = holderList.get(position);
			rowView = holder.convertView;
		}

		DoctorData item = doctors.get(position);
		holder.name.setText(item.getName());
		// The leading space separates the position text from the name.
		holder.position.setText(" "+item.getPosition());
		this.initViewSize(holder);
		return rowView;
	}

	/**
	 * The scale factors are the display size over 720x1280; on 1080x1920 both are 1.5. The main
	 * height of 100 becomes 150, and a 28px text becomes 42px. Heights use the height factor, and
	 * widths and text use the width factor, each rounded up. A display of exactly 720x1280 is left
	 * as is.
	 */
	public void initViewSize(ViewHolder holder){
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int disWidth = display.getWidth();
		int disHeight = display.getHeight();
		float textSize;
		int paddingLeft;
		int paddingTop;
		float scaleWidth;
		float scaleHeight;

		scaleWidth = ((float)disWidth) / 720;
		scaleHeight = ((float)disHeight) / 1280;

		if(disWidth != 720 || disHeight != 1280){
			// A height of 100 marks an unscaled row; holder.scaled records that the row was scaled,
			// so later calls on the same cached row skip this block even when the height factor is 1.
			if(!holder.scaled && holder.main.getLayoutParams().height == 100){
				holder.scaled = true;
				holder.main.getLayoutParams().height = (int)Math.ceil(holder.main.getLayoutParams().height*scaleHeight);
				paddingLeft = holder.main.getPaddingLeft();
				paddingTop = holder.main.getPaddingTop();
				paddingLeft = (int)Math.ceil(paddingLeft*scaleWidth);
				paddingTop = (int)Math.ceil(paddingTop*scaleHeight);
				// The scaled left padding goes on both sides, and the scaled top padding on top
				// and bottom.
				holder.main.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);

				holder.name.getLayoutParams().width = (int)Math.ceil(holder.name.getLayoutParams().width*scaleWidth);
				textSize = (float)Math.ceil(holder.name.getTextSize()*scaleWidth);
				holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				holder.position.getLayoutParams().width = (int)Math.ceil(holder.position.getLayoutParams().width*scaleWidth);
				textSize = (float)Math.ceil(holder.position.getTextSize()*scaleWidth);
				holder.position.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			}
		}
	}
	/**
	 * Caches one row's views so later getView calls for that position skip findViewById.
	 */
	public class ViewHolder {
		public View convertView;
		public TextView name;
		public TextView position;
		public LinearLayout main;
		/**
		 * Set to true once initViewSize has scaled this row.
		 */
		public boolean scaled;
	}

}
