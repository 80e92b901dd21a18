/*
 * Shows doctors as selectable rows with a name, a position and a check icon, and hides the row
 * whose name matches the logged-in user. getView builds and caches one row per position in
 * holderList, then rebinds it from the DoctorData at that position, with the icon following each
 * item's selected flag. setSelected, setDeselected, selectAll and deselectAll change both the item
 * flags and the icons of rows already built. initViewSize scales a row from a 720x1280 layout to
 * the display, once per row.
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

import com.veltanor.smartqi.ApplicationData;
import com.veltanor.smartqi.R;
import com.veltanor.smartqi.data.DoctorData;

import java.util.ArrayList;
import java.util.List;

public class MemberInviteListAdapter  extends ArrayAdapter<DoctorData> {

	private boolean addFlag = false;
	private Context context;
	private List<DoctorData> doctors = new ArrayList<DoctorData>();
    /**
     * Index i holds the holder for position i, or null while that position has not been shown.
     */
    private ArrayList<ViewHolder> holderList = new ArrayList<ViewHolder>();
	private ApplicationData appData;

	/**
	 * This form leaves addFlag false.
	 */
	public MemberInviteListAdapter(Context context, int textViewResourceId, List<DoctorData> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		doctors = objects;
		addFlag = false;
	}
	public MemberInviteListAdapter(Context context, int textViewResourceId, List<DoctorData> objects, boolean addFlag) {
		super(context, textViewResourceId, objects);
		this.context = context;
		doctors = objects;
		this.addFlag = addFlag;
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
		return doctors;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        // The application data is fetched again on each call; its login name decides which row is
        // hidden.
        appData = (ApplicationData)context.getApplicationContext();
        ViewHolder holder;
        View rowView;
        // A row is built the first time its position is asked for, in any order (the list is
        // padded with empty slots up to it). After that, each position always gets its own cached view.
        while(holderList.size() <= position) holderList.add(null);
        if(holderList.get(position) == null){
            LayoutInflater vi =
                    (LayoutInflater)getContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
            rowView = vi.inflate(R.layout.member_invite_list_item,parent,false);

            holder = new ViewHolder();
            holder.name = (TextView) rowView.findViewById(R.id.MemberInviteListAdapterNameTextView);
            holder.position = (TextView) rowView.findViewById(R.id.MemberInviteListAdapterPositionTextView);
            holder.selected = (ImageView) rowView.findViewById(R.id.MemberInviteListAdapterSelectImageView);
            holder.main = (LinearLayout) rowView.findViewById(R.id.MemberInviteListAdapterMainLinear);
			holder.convertView = rowView;

			// Stores the row's position on the check icon; it is set only when the row is first
			// inflated.
			holder.selected.setTag(position);

            holderList.set(position, holder);
        }else{
            holder = holderList.get(position);
            rowView = holder.convertView;
        }


		DoctorData item = doctors.get(position);

        // the logged-in user's own row is hidden
        if(appData.mLoginData.getName().equals(item.getName())){
                holder.main.setVisibility(View.GONE);
        }else{

            holder.name.setText(item.getName());
            holder.position.setText(" "+item.getPosition());
            // The icon is taken from the item's flag, so a row bound later shows the state set by
            // selectAll or deselectAll.
            if(item.getSelected()){
                holder.selected.setBackgroundResource(R.drawable.magic_check_o);
            }
            else{
                holder.selected.setBackgroundResource(R.drawable.magic_check);
            }

            this.initViewSize(holder);
        }

		return rowView;
	}

	/**
	 * Uses the same 720x1280 reference as the other adapters. At factor 1.5, a main height of 110
	 * becomes 165; widths and text use the width factor, heights use the height factor, and each
	 * is rounded up with Math.ceil.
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
			// A height of 110 marks an unscaled row; holder.scaled records that the row was scaled,
			// so later calls on the same row skip this block even when the height factor is 1.
			if(!holder.scaled && holder.main.getLayoutParams().height == 110){
				holder.scaled = true;
				holder.main.getLayoutParams().height = (int)Math.ceil(holder.main.getLayoutParams().height*scaleHeight);
				paddingLeft = holder.main.getPaddingLeft();
				paddingTop = holder.main.getPaddingTop();
				paddingLeft = (int)Math.ceil(paddingLeft*scaleWidth);
				paddingTop = (int)Math.ceil(paddingTop*scaleHeight);
				// The scaled left padding is used on both sides, and the scaled top padding on top
				// and bottom.
				holder.main.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
				
				holder.name.getLayoutParams().width = (int)Math.ceil(holder.name.getLayoutParams().width*scaleWidth);
				textSize = (float)Math.ceil(holder.name.getTextSize()*scaleWidth);
				holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				holder.position.getLayoutParams().width = (int)Math.ceil(holder.position.getLayoutParams().width*scaleWidth);
				textSize = (float)Math.ceil(holder.position.getTextSize()*scaleWidth);
				holder.position.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				holder.selected.getLayoutParams().width = (int)Math.ceil(holder.selected.getLayoutParams().width*scaleWidth);
				holder.selected.getLayoutParams().height = (int)Math.ceil(holder.selected.getLayoutParams().height*scaleHeight);
			}
		}
	}

    /**
     * The position must already have a built row; otherwise holderList.get throws
     * IndexOutOfBoundsException or returns null.
     */
    public void setSelected(int position){
        holderList.get(position).selected.setBackgroundResource(R.drawable.magic_check_o);
        doctors.get(position).setSelected(true);
    }

    public void setDeselected(int position){
        holderList.get(position).selected.setBackgroundResource(R.drawable.magic_check);
        doctors.get(position).setSelected(false);
    }

    /**
     * Sets every item's flag, but changes icons only for rows already built.
     */
    public void selectAll(){
        for(int i=0; i<doctors.size();i++){
            // rows not yet created pick up the state in getView
            if(i < holderList.size() && holderList.get(i) != null){
                holderList.get(i).selected.setBackgroundResource(R.drawable.magic_check_o);
            }
            doctors.get(i).setSelected(true);
        }
    }

    /**
     * Mirrors selectAll, with the unchecked icon and a false flag.
     */
    public void deselectAll(){
        for(int i=0; i<doctors.size();i++){
            if(i < holderList.size() && holderList.get(i) != null){
                holderList.get(i).selected.setBackgroundResource(R.drawable.magic_check);
            }
            doctors.get(i).setSelected(false);
        }
    }

    /**
     * Caches one row's views; holderList keeps one per shown position.
     */
    public class ViewHolder {
        public View convertView;
        public TextView name;
        public TextView position;
        public ImageView selected;
        public LinearLayout main;
        /**
         * Set to true once initViewSize has scaled this row.
         */
        public boolean scaled;
    }
}
