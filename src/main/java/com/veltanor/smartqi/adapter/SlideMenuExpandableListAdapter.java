/*
 * Binds string group and child names into an expandable side menu, inflating each group and child
 * view once and keeping them in holder by position. A view is created only when the requested
 * position equals the number already cached, so groups, and each group's children, must first be
 * bound in position order, and a group must be bound before its children. Group rows switch arrow
 * image and orientation with the expanded state, and both kinds of row are scaled once from a
 * 720x1280 design to the display.
 */
package com.veltanor.smartqi.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanor.smartqi.R;

import java.util.ArrayList;

public class SlideMenuExpandableListAdapter extends BaseExpandableListAdapter
{
	/**
	 * One holder per group position, appended in order; each holder owns that group's child views.
	 */
	private ArrayList<ViewHolder> holder = new ArrayList<ViewHolder>();
	
	private Context context;
	
	private ArrayList<String> groups;
	private ArrayList<ArrayList<String>> children;
	
	/**
	 * Written by initGroupSize on each call; initChildSize computes local values of the same names
	 * instead.
	 */
	float widthScale;
	float heightScale;

	public SlideMenuExpandableListAdapter()
	{
		super();
	}
	
	public SlideMenuExpandableListAdapter(Context c)
	{
		super();
		this.context = c;
	}
	
	/**
	 * Keeps the caller's lists by reference, so later changes to them show in the adapter.
	 */
	public SlideMenuExpandableListAdapter(Context c, ArrayList<String> g, ArrayList<ArrayList<String>> ch)
	{
		super();
		this.context = c;
		this.groups = g;
		this.children = ch;
	}
	
	/**
	 * Always appends to group 0, creating its list when children is empty.
	 */
	public void addItem(String item)
	{
		if(children.size() < 1)
		{
			children.add(new ArrayList<String>());
		}
		children.get(0).add(item);
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) 
	{
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) 
	{
		ChildView child;
		// Reading the name first means an out-of-range position throws before any view is built.
		String name = (String) getChild(groupPosition, childPosition);
		
		// A position equal to the cached count builds and appends a new row; any other position
		// reads the cached row, so a position past the end throws IndexOutOfBoundsException.
		if(holder.get(groupPosition).child.size() == childPosition)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.left_menu_child, null);
			child = new ChildView();
			
			child.llChild = (LinearLayout) convertView.findViewById(R.id.LeftMenuChildLinear);
			child.tvChildName = (TextView) convertView.findViewById(R.id.LeftMenuChildTextView);
			child.convertView = convertView;
			
			// holder.get(groupPosition) needs that group's view built first by getGroupView.
			holder.get(groupPosition).child.add(child);
		}
		else
		{
			child = holder.get(groupPosition).child.get(childPosition);
		}
		
		// The text is rewritten on every bind because the view is cached while the data may
		// change.
		child.tvChildName.setText(name);
		
		initChildSize(child);
		
		return child.convertView;
	}
	
	/**
	 * Holder for one menu row; scaled records that initChildSize has already resized it.
	 */
	class ChildView
	{
		public View convertView;
		
		public LinearLayout llChild;
		public TextView tvChildName;
		public boolean scaled;
	}
	
	// Scales a child layout designed for 720x1280 to the current display, once (while the height is still the original 120 and the row is not yet scaled).
	public void initChildSize(ChildView holder)
	{
		Display display = ((WindowManager) context.getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay();
		
		int display_width = display.getWidth();
		int display_height = display.getHeight();
		
		float widthScale = ((float) display_width / 720);
		float heightScale = ((float) display_height / 1280);
		
		if(display_width != 720 || display_height != 1280)
		{
			// 120 marks an unscaled row. Example: on 480x800 heightScale is 0.625 and 120 becomes
			// 75; on 1080x1920 it becomes 180. Where heightScale is 1 the height stays 120, so the
			// scaled flag keeps it to once.
			if(!holder.scaled && holder.llChild.getLayoutParams().height == 120)
			{
				holder.scaled = true;
				holder.llChild.getLayoutParams().height = (int) Math.ceil((float) holder.llChild.getLayoutParams().height * heightScale);
				int left_padding = (int) Math.ceil((float) holder.llChild.getPaddingLeft() * widthScale);
				// Only the left padding is scaled and kept; the other sides are set to 0.
				holder.llChild.setPadding(left_padding, 0, 0, 0);
				
				// getTextSize returns pixels, so the scaled size is set with COMPLEX_UNIT_PX.
				float tvChildName_textSize = (float) Math.ceil(holder.tvChildName.getTextSize() * widthScale);
				holder.tvChildName.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvChildName_textSize);
			}
		}
	}

	@Override
	public int getChildrenCount(int groupPosition) 
	{
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) 
	{
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() 
	{
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) 
	{
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
	{
		ViewHolder viewHolder;
		String name = (String) getGroup(groupPosition);
		
		// The same in-order rule as for children: only the next unbuilt position is inflated.
		if(holder.size() == groupPosition)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.left_menu_group, null);
			viewHolder = new ViewHolder();
			
			viewHolder.llGroup = (LinearLayout) convertView.findViewById(R.id.LeftMenuGroupLinear);
			viewHolder.tvGroupName = (TextView) convertView.findViewById(R.id.LeftMenuGroupTextView);
			viewHolder.ivGroupIndicator = (ImageView) convertView.findViewById(R.id.LeftMenuGroupImageView);
			
			viewHolder.convertView = convertView;
			viewHolder.child = new ArrayList<ChildView>();
			
			holder.add(viewHolder);
		}
		else
		{
			viewHolder = holder.get(groupPosition);
		}
		
		viewHolder.tvGroupName.setText(name);
		
		// Swap the indicator's width and height to match the arrow image's orientation.
		if(isExpanded)
		{
			// Example: an indicator 20 wide and 30 high becomes 30 wide and 20 high when expanded,
			// and swaps back when collapsed; on the first bind the swap comes before scaling.
			viewHolder.ivGroupIndicator.setImageResource(R.drawable.left_arrow);
			int width = viewHolder.ivGroupIndicator.getLayoutParams().width;
			int height = viewHolder.ivGroupIndicator.getLayoutParams().height;
			if(height > width)
			{
				viewHolder.ivGroupIndicator.getLayoutParams().height = width;
				viewHolder.ivGroupIndicator.getLayoutParams().width = height;
			}
		}
		else
		{
			viewHolder.ivGroupIndicator.setImageResource(R.drawable.main_menu_arrow);
			int width = viewHolder.ivGroupIndicator.getLayoutParams().width;
			int height = viewHolder.ivGroupIndicator.getLayoutParams().height;
			if(height < width)
			{
				viewHolder.ivGroupIndicator.getLayoutParams().height = width;
				viewHolder.ivGroupIndicator.getLayoutParams().width = height;
			}
		}
		
		// Scaling follows the swap, so the width factor goes to whichever side is the width at
		// that moment.
		initGroupSize(viewHolder);
		
		return viewHolder.convertView;
	}
	
	/**
	 * Holder for one group row, owning its child rows; scaled records that initGroupSize has
	 * resized it.
	 */
	class ViewHolder
	{
		public View convertView;
		
		ArrayList<ChildView> child;
		
		public LinearLayout llGroup;
		public TextView tvGroupName;
		public ImageView ivGroupIndicator;
		public boolean scaled;
	}
	
	// Scales a group layout designed for 720x1280 to the current display, once (while the height is still the original 105 and the group is not yet scaled).
	public void initGroupSize(ViewHolder holder)
	{
		Display display = ((WindowManager) context.getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay();
		
		int display_width = display.getWidth();
		int display_height = display.getHeight();
		
		widthScale = ((float) display_width / 720);
		heightScale = ((float) display_height / 1280);
		
		if(display_width != 720 || display_height != 1280)
		{
			// 105 is the unscaled group height; the scaled flag makes this run once per view, also
			// where heightScale is 1 and 105 stays 105. Example: on 1080x1920, 105 becomes
			// ceil(157.5) = 158.
			if(!holder.scaled && holder.llGroup.getLayoutParams().height == 105)
			{
				holder.scaled = true;
				holder.llGroup.getLayoutParams().height = (int) Math.ceil((float) holder.llGroup.getLayoutParams().height * heightScale);
				int hPadding = (int) Math.ceil((float) holder.llGroup.getPaddingLeft() * widthScale);
				// The scaled left padding is also used on the right; top and bottom are set to 0.
				holder.llGroup.setPadding(hPadding, 0, hPadding, 0);
				
				holder.ivGroupIndicator.getLayoutParams().width = (int) Math.ceil((float) holder.ivGroupIndicator.getLayoutParams().width * widthScale);
				holder.ivGroupIndicator.getLayoutParams().height = (int) Math.ceil((float) holder.ivGroupIndicator.getLayoutParams().height * heightScale);
				
				// The text size follows the width factor only and is set in pixels, as getTextSize
				// returns it.
				float tvGroupName_textSize = (float) Math.ceil(holder.tvGroupName.getTextSize() * widthScale);
				holder.tvGroupName.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvGroupName_textSize);
			}
		}
	}

	/**
	 * Group and child ids are positions, so child ids repeat across groups.
	 */
	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) 
	{
		return true;
	}

}
