/*
 * Binds ranking groups and their ranker rows into an expandable list, building one view per group
 * and per child position and caching them in holderList, so later binds only rewrite text, colors
 * and backgrounds. getChildView needs the group's holder from getGroupView and calls getGroupView
 * itself when the list asks for a child first. Group 0 uses the champion header, filled from the
 * application's quarter record. The first two children of group 2 use a separate last-week layout,
 * and every other child uses the plain row. After each bind the views are scaled from a 720x1280
 * design to the display, and the scaled flags keep that to once per cached view.
 */
package com.veltanor.smartqi.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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

import com.veltanor.smartqi.ApplicationData;
import com.veltanor.smartqi.R;
import com.veltanor.smartqi.data.RankerData;
import com.veltanor.smartqi.data.RankingGroupData;

import java.util.ArrayList;

/**
 * Adapter for the ranking list. Each group and child view is inflated once and kept by position in
 * holderList, so the list's recycled convertView is never reused.
 */
public class RankingExpandableAdapter extends BaseExpandableListAdapter
{
	/**
	 * Indexed by group position and padded with null until that group is first bound; each holder
	 * also owns its group's child views, indexed by child position.
	 */
	private ArrayList<ViewHolder> holderList = new ArrayList<ViewHolder>();
	
	private Context context;
	
	/**
	 * groups and children run in parallel: children.get(i) holds the rows of group i, and
	 * getGroupView reads that list for every group, so each group needs one, even if it is empty.
	 */
	private ArrayList<RankingGroupData> groups;
	private ArrayList<ArrayList<RankerData>> children;
	
	/**
	 * Set only by the three-argument constructor; getGroupView reads the quarter record from it
	 * for group 0.
	 */
	private ApplicationData appData;

	public RankingExpandableAdapter()
	{
		super();
	}
	
	public RankingExpandableAdapter(Context c)
	{
		super();
		this.context = c;
	}
	
	/**
	 * Keeps the caller's lists by reference, so later changes to them show in the adapter; the
	 * application context must be an ApplicationData or the cast throws ClassCastException.
	 */
	public RankingExpandableAdapter(Context c, ArrayList<RankingGroupData> g, ArrayList<ArrayList<RankerData>> ch)
	{
		super();
		this.context = c;
		this.groups = g;
		this.children = ch;
		
		appData = (ApplicationData) c.getApplicationContext();
	}
	
	/**
	 * Always appends to group 0, creating group 0's list when children is empty; nothing here
	 * calls notifyDataSetChanged, so the list shows the new row only after that is called.
	 */
	public void addItem(RankerData item)
	{
		if(children.size() < 1)
		{
			children.add(new ArrayList<RankerData>());
		}
		children.get(0).add(item);
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) 
	{
		return children.get(groupPosition).get(childPosition);
	}

	/**
	 * Ids are positions within a group; with hasStableIds returning true, they are unique only
	 * inside one group.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) 
	{
		ChildView child;
		// The row data is read before any view work, so a position outside the children lists
		// throws IndexOutOfBoundsException here.
		RankerData rankerData = (RankerData) getChild(groupPosition, childPosition);
		
		// A view is built the first time its child position is asked, in whatever order children
		// come. The group's holder keeps the child list, so a group not yet shown is built first
		// (expanded, as its children are asked).
		if(holderList.size() <= groupPosition || holderList.get(groupPosition) == null)
			getGroupView(groupPosition, true, null, parent);
		while(holderList.get(groupPosition).child.size() <= childPosition) holderList.get(groupPosition).child.add(null);
		// The child list was just padded with nulls up to childPosition, so a null slot means this
		// row has not been built yet.
		if(holderList.get(groupPosition).child.get(childPosition) == null)
		{
			// Example: in group 2, children 0 and 1 get ranking_child_lastweek; child 2 of group 2
			// and all children of other groups get ranking_child.
			if(groupPosition == 2 && childPosition < 2)
				convertView = LayoutInflater.from(context).inflate(R.layout.ranking_child_lastweek, null);
			else
				convertView = LayoutInflater.from(context).inflate(R.layout.ranking_child, null);
			
			child = new ChildView();
			
			// Only the last-week layout has the crown image; plain rows leave ivCrown null, and
			// initChildSize checks for that.
			if(groupPosition == 2 && childPosition < 2)
			{
				child.llChild = (LinearLayout) convertView.findViewById(R.id.RankingChildLinear);
				child.llRank = (LinearLayout) convertView.findViewById(R.id.RankingChildRankLinear);
				child.tvRank = (TextView) convertView.findViewById(R.id.RankingChildRankTextView);
				child.ivCrown = (ImageView) convertView.findViewById(R.id.RankingChildCrownImageView);
				child.tvName = (TextView) convertView.findViewById(R.id.RankingChildRankerNameTextView);
				child.tvHospital = (TextView) convertView.findViewById(R.id.RankingChildRankerHospiralTextView);
				child.tvDelayTime = (TextView) convertView.findViewById(R.id.RankingChildRankTimeTextView);
				child.convertView = convertView;
			}
			else
			{
				child.llChild = (LinearLayout) convertView.findViewById(R.id.RankingChildLinear);
				child.llRank = (LinearLayout) convertView.findViewById(R.id.RankingChildRankLinear);
				child.tvRank = (TextView) convertView.findViewById(R.id.RankingChildRankTextView);
				child.tvName = (TextView) convertView.findViewById(R.id.RankingChildRankerNameTextView);
				child.tvHospital = (TextView) convertView.findViewById(R.id.RankingChildRankerHospiralTextView);
				child.tvDelayTime = (TextView) convertView.findViewById(R.id.RankingChildRankTimeTextView);
				child.ivCrown = null;
				child.convertView = convertView;
			}
			holderList.get(groupPosition).child.set(childPosition, child);
		}
		else
		{
			child = holderList.get(groupPosition).child.get(childPosition);
		}
		
		// Group 2 is split: children 0 and 1 show a fixed label in place of the rank, and from
		// child 2 on the rows are ranked like other groups.
		if(groupPosition == 2)
		{
			if(childPosition >= 2)
			{
				// A rank of 0 marks an empty row: all four texts are cleared, and the rank color
				// stays whatever the cached view last had.
				if(rankerData.getRank() == 0)
				{
					child.tvRank.setText("");
					child.tvName.setText("");
					child.tvHospital.setText("");
					child.tvDelayTime.setText("");
				}
				else
				{
					child.tvRank.setText(Integer.toString(rankerData.getRank()));
					child.tvName.setText(rankerData.getName());
					child.tvHospital.setText(rankerData.getHospital());
					child.tvDelayTime.setText(Integer.toString(rankerData.getDelayTime()) + "분");
					
					// Both branches set the color because the cached view keeps whatever an
					// earlier bind set; a rank below 4 is drawn in #C2020D.
					if(rankerData.getRank() < 4)
					{
						child.tvRank.setTextColor(Color.parseColor("#C2020D"));
					}
					else
					{
						child.tvRank.setTextColor(Color.parseColor("#000000"));
					}
				}
			}
			else
			{
				child.tvName.setText(rankerData.getName());
				child.tvHospital.setText(rankerData.getHospital());
				child.tvDelayTime.setText(Integer.toString(rankerData.getDelayTime()) + "분");
				
				// For these two rows the color chosen here is always overwritten with white below,
				// so it never shows.
				if(rankerData.getRank() < 4)
				{
					child.tvRank.setTextColor(Color.parseColor("#C2020D"));
				}
				else
				{
					child.tvRank.setTextColor(Color.parseColor("#000000"));
				}
				
				// Child 0 gets the green rank background with the first label, child 1 the blue
				// background with the second.
				if(childPosition == 0)
				{
					child.llRank.setBackgroundResource(R.color.RankingChildRankGreen);
					child.tvRank.setText("지지난주");
					child.tvRank.setTextColor(Color.parseColor("#FFFFFF"));
				}
				else
				{
					child.llRank.setBackgroundResource(R.color.RankingChildRankBlue);
					child.tvRank.setText("지난주");
					child.tvRank.setTextColor(Color.parseColor("#FFFFFF"));
				}
			}
		}
		else
		{
			child.tvRank.setText(Integer.toString(rankerData.getRank()));
			child.tvName.setText(rankerData.getName());
			child.tvHospital.setText(rankerData.getHospital());
			child.tvDelayTime.setText(Integer.toString(rankerData.getDelayTime()) + "분");
			
			if(rankerData.getRank() < 4)
			{
				child.tvRank.setTextColor(Color.parseColor("#C2020D"));
			}
			else
			{
				child.tvRank.setTextColor(Color.parseColor("#000000"));
			}
		}
		
		// Runs on every bind; initChildSize itself limits the resize to once per view.
		initChildSize(child);
		
		// The cached view is returned even when the list passed a convertView.
		return child.convertView;
	}
	
	/**
	 * Holder for one child row; scaled records that initChildSize has already resized it.
	 */
	class ChildView
	{
		public View convertView;
		public LinearLayout llChild;
		public LinearLayout llRank;
		public TextView tvRank;
		public ImageView ivCrown;
		public TextView tvName;
		public TextView tvHospital;
		public TextView tvDelayTime;
		public boolean scaled;
	}
	
	// Scales a child layout designed for 720x1280 to the current display, once per view.
	public void initChildSize(ChildView holder)
	{
		// The display size is read on every call, in pixels.
		Display display = ((WindowManager) context.getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay();
		
		int display_width = display.getWidth();
		int display_height = display.getHeight();
		
		// Example: 1080x1920 gives 1.5 for both factors; 480x800 gives about 0.667 wide and 0.625
		// high.
		float widthScale = ((float) display_width / 720);
		float heightScale = ((float) display_height / 1280);
		
		// At exactly 720x1280 both factors are 1, so nothing is changed.
		if(display_width != 720 || display_height != 1280)
		{
			// A height of 100 marks the design size. It stays 100 when the height factor is 1, so
			// scaled records that the view was scaled; later binds leave it alone and sizes are not
			// multiplied twice.
			if(!holder.scaled && holder.llChild.getLayoutParams().height == 100)
			{
				holder.scaled = true;
				// Example: the design height 100 becomes 150 on 1080x1920 and ceil(62.5) = 63 on
				// 480x800; widths use the width factor and heights the height factor.
				holder.llChild.getLayoutParams().height = (int) Math.ceil((float) holder.llChild.getLayoutParams().height * heightScale);
				
				holder.llRank.getLayoutParams().width = (int) Math.ceil((float) holder.llRank.getLayoutParams().width * widthScale);
				
				if(holder.ivCrown != null)
				{
					holder.ivCrown.getLayoutParams().width = (int) Math.ceil((float) holder.ivCrown.getLayoutParams().width * widthScale);
					holder.ivCrown.getLayoutParams().height = (int) Math.ceil((float) holder.ivCrown.getLayoutParams().height * heightScale);
				}
				
				// getTextSize returns pixels, so the new size is set with COMPLEX_UNIT_PX to keep
				// the density factor from being applied a second time; text follows the width
				// factor only.
				float tvRank_textSize = (float) Math.ceil(holder.tvRank.getTextSize() * widthScale);
				holder.tvRank.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvRank_textSize);
				
				holder.tvName.getLayoutParams().width = (int) Math.ceil((float) holder.tvName.getLayoutParams().width * widthScale);
				float tvName_textSize = (float) Math.ceil(holder.tvName.getTextSize() * widthScale);
				holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvName_textSize);
				
				// tvHospital keeps its layout width; only its text size is scaled.
				float tvHospital_textSize = (float) Math.ceil(holder.tvHospital.getTextSize() * widthScale);
				holder.tvHospital.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvHospital_textSize);
				
				holder.tvDelayTime.getLayoutParams().width = (int) Math.ceil((float) holder.tvDelayTime.getLayoutParams().width * widthScale);
				float tvDelayTime_textSize = (float) Math.ceil(holder.tvDelayTime.getTextSize() * widthScale);
				holder.tvDelayTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvDelayTime_textSize);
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
		RankingGroupData rankingGroupData = (RankingGroupData) getGroup(groupPosition);
		RankerData rankerData;
		
		// children.get(groupPosition) is read for every group here, so children needs an entry per
		// group or this throws.
		if(children.get(groupPosition).size() > 0)
		{
			rankerData = (RankerData) getChild(groupPosition, 0);
		}
		else
		{
			rankerData = new RankerData();
		}
		
		// Like children, a group's view is built the first time its position is asked, in whatever
		// order groups come. The list's convertView is ignored.
		while(holderList.size() <= groupPosition) holderList.add(null);
		if(holderList.get(groupPosition) == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.ranking_group, null);
			viewHolder = new ViewHolder();
			
			// Both kinds of group inflate ranking_group and hide one half of it through llMain:
			// group 0 hides the period title row and binds the quarter champion block, and other
			// groups hide the quarter block and bind the period title.
			if(groupPosition != 0)
			{
				viewHolder.llMain = (LinearLayout) convertView.findViewById(R.id.RankingQuarterLinear);
				viewHolder.llMain.setVisibility(View.GONE);
				viewHolder.llGroup = (LinearLayout) convertView.findViewById(R.id.RankingGroupTitleLinear);
				viewHolder.tvGroupName = (TextView) convertView.findViewById(R.id.RankingGroupPeriodTitleTextView);
				// Non-zero groups leave the champion fields null, and initGroupSize checks
				// llChampion for that.
				viewHolder.tvGroupPeriod = (TextView) convertView.findViewById(R.id.RankingGroupPeriodTextView);
			}
			else
			{
				viewHolder.llMain = (LinearLayout) convertView.findViewById(R.id.RankingGroupTitleLinear);
				viewHolder.llMain.setVisibility(View.GONE);
				viewHolder.llGroup = (LinearLayout) convertView.findViewById(R.id.RankingQuarterTitleLinear);
				viewHolder.tvGroupName = (TextView) convertView.findViewById(R.id.RankingQuarterChampionTitleTextView);
				viewHolder.tvGroupPeriod = (TextView) convertView.findViewById(R.id.RankingQuarterChampionPeriodTextView);
				
				viewHolder.llChampion = (LinearLayout) convertView.findViewById(R.id.RankingQuarterChampionLinear);
				viewHolder.llCrown = (LinearLayout) convertView.findViewById(R.id.RankingQuarterChampionCrownLinear);
				viewHolder.ivCrown = (ImageView) convertView.findViewById(R.id.RankingQuarterChampionImageView);
				viewHolder.tvName = (TextView) convertView.findViewById(R.id.RankingQuarterChampionNameTextView);
				viewHolder.tvHospital = (TextView) convertView.findViewById(R.id.RankingQuarterChampionHospitalTextView);
				viewHolder.tvTime = (TextView) convertView.findViewById(R.id.RankingQuarterChampionTimeTextView);
			}
			
			viewHolder.convertView = convertView;
			// Starts empty; getChildView pads it with nulls up to the requested child position.
			viewHolder.child = new ArrayList<ChildView>();
			holderList.set(groupPosition, viewHolder);
		}
		else
		{
			viewHolder = holderList.get(groupPosition);
		}
		
		// Both branches set the name and period; they differ in the pair of open and closed
		// backgrounds and, for group 0, the champion fields.
		if(groupPosition != 0)
		{
			viewHolder.tvGroupName.setText(rankingGroupData.getName());
			viewHolder.tvGroupPeriod.setText(rankingGroupData.getPeriod());
			
			if(isExpanded)
			{
				viewHolder.llGroup.setBackgroundResource(R.drawable.best_open_bg);
			}
			else
			{
				viewHolder.llGroup.setBackgroundResource(R.drawable.best_close_bg);
			}
		}
		else
		{
			viewHolder.tvGroupName.setText(rankingGroupData.getName());
			viewHolder.tvGroupPeriod.setText(rankingGroupData.getPeriod());
			
			if(isExpanded)
			{
				viewHolder.llGroup.setBackgroundResource(R.drawable.champion_open_bg);
			}
			else
			{
				viewHolder.llGroup.setBackgroundResource(R.drawable.champion_close_bg);
			}
			
			// The champion texts are written only when a quarter record is present; otherwise the
			// cached view keeps its layout text or what an earlier bind set.
			if(appData.quarter != null && !appData.quarter.equals(""))
			{
				viewHolder.tvName.setText(appData.quarter.getName());
				viewHolder.tvHospital.setText(appData.quarter.getHospital());
				viewHolder.tvTime.setText(appData.quarter.getDelayTime() + "분");
			}
		}
		
		// As with children, scaling is called on each bind but applied once per view.
		initGroupSize(viewHolder);
		
		return viewHolder.convertView;
	}
	
	/**
	 * Holder for one group header, which also owns the group's child holders; the champion fields
	 * are set only for group 0.
	 */
	class ViewHolder
	{
		public View convertView;
		ArrayList<ChildView> child;
		
		public LinearLayout llMain;
		public LinearLayout llGroup;
		public TextView tvGroupName;
		public TextView tvGroupPeriod;
		
		public LinearLayout llChampion;
		public LinearLayout llCrown;
		public ImageView ivCrown;
		public TextView tvName;
		public TextView tvHospital;
		public TextView tvTime;
		public boolean scaled;
	}
	
	// Scales a group layout designed for 720x1280 to the current display, once per view.
	public void initGroupSize(ViewHolder holder)
	{
		Display display = ((WindowManager) context.getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay();
		
		int display_width = display.getWidth();
		int display_height = display.getHeight();
		
		float widthScale = ((float) display_width / 720);
		float heightScale = ((float) display_height / 1280);
		
		if(display_width != 720 || display_height != 1280)
		{
			// 80 is the unscaled group height. It stays 80 when the height factor is 1, so scaled
			// records that the view was scaled and this block runs once per view.
			if(!holder.scaled && holder.llGroup.getLayoutParams().height == 80)
			{
				holder.scaled = true;
				holder.llGroup.getLayoutParams().height = (int) Math.ceil((float) holder.llGroup.getLayoutParams().height * heightScale);
				int left_padding = (int) Math.ceil((float) holder.llGroup.getPaddingLeft() * widthScale);
				// Only the left padding is scaled and kept; top, right and bottom are set to 0.
				holder.llGroup.setPadding(left_padding, 0, 0, 0);
				
				float tvGroupName_textSize = (float) Math.ceil(holder.tvGroupName.getTextSize() * widthScale);
				holder.tvGroupName.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvGroupName_textSize);
				
				// The cast means these TextViews must sit directly in a LinearLayout, or it throws
				// ClassCastException.
				LinearLayout.LayoutParams params_name = (LinearLayout.LayoutParams) holder.tvGroupName.getLayoutParams();
				params_name.leftMargin = (int) Math.ceil((float) params_name.leftMargin * widthScale);
				holder.tvGroupName.setLayoutParams(params_name);
				
				float tvGroupPeriod_textSize = (float) Math.ceil(holder.tvGroupPeriod.getTextSize() * widthScale);
				holder.tvGroupPeriod.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvGroupPeriod_textSize);
				
				LinearLayout.LayoutParams params_period = (LinearLayout.LayoutParams) holder.tvGroupPeriod.getLayoutParams();
				params_period.rightMargin = (int) Math.ceil((float) params_period.rightMargin * widthScale);
				holder.tvGroupPeriod.setLayoutParams(params_period);
				
				// Only group 0's holder has the champion views, so only its crown, name and time
				// are resized.
				if(holder.llChampion != null)
				{
					holder.llChampion.getLayoutParams().height = (int) Math.ceil((float) holder.llChampion.getLayoutParams().height * heightScale);
					
					holder.llCrown.getLayoutParams().width = (int) Math.ceil((float) holder.llCrown.getLayoutParams().width * widthScale);
					
					holder.ivCrown.getLayoutParams().height = (int) Math.ceil((float) holder.ivCrown.getLayoutParams().height * heightScale);
					holder.ivCrown.getLayoutParams().width = (int) Math.ceil((float) holder.ivCrown.getLayoutParams().width * widthScale);
					
					float tvName_textSize = (float) Math.ceil(holder.tvName.getTextSize() * widthScale);
					holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvName_textSize);
					
					holder.tvName.getLayoutParams().width = (int) Math.ceil((float) holder.tvName.getLayoutParams().width * widthScale);
					
					float tvHospital_textSize = (float) Math.ceil(holder.tvHospital.getTextSize() * widthScale);
					holder.tvHospital.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvHospital_textSize);
					
					float tvTime_textSize = (float) Math.ceil(holder.tvTime.getTextSize() * widthScale);
					holder.tvTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTime_textSize);
					
					holder.tvTime.getLayoutParams().width = (int) Math.ceil((float) holder.tvTime.getLayoutParams().width * widthScale);
				}
			}
		}
	}

	/**
	 * Ids are plain positions, returned by getGroupId and getChildId.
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
