/*
 * Collects quarterly, monthly and weekly ranker lists, a two-slot lastWeek array, the lastIA and
 * lastIV strings and a date string for each period. The lists start empty and the strings start as
 * empty strings.
 */
package com.veltanor.smartqi.data;

import java.util.ArrayList;

public class RankingData {
	
	public ArrayList<RankerData> mQuarterList; //분기별 순위
	public ArrayList<RankerData> mMonthList; //월별 순위
	public ArrayList<RankerData> mWeekList; //주간 순위 
	public RankerData[] lastWeek;
	
	private String lastIA;
	private String lastIV;	
	
	/**
	 * Each period's date string is set on its own and is not derived from the matching list.
	 */
	private String quarterDate;
	private String monthDate;
	private String weekDate;
	
	public RankingData(){
		this.mQuarterList = new ArrayList<RankerData>();
		this.mMonthList = new ArrayList<RankerData>();
		this.mWeekList = new ArrayList<RankerData>();
		// The array has exactly two slots, both null until assigned, so a RankerData read from it
		// must be filled or null-checked first.
		this.lastWeek = new RankerData[2];
		this.lastIA = "";
		this.lastIV = "";
		this.quarterDate = "";
		this.monthDate = "";
		this.weekDate = "";
	}
	
		public void setLastIA(String ia){
			this.lastIA = ia;
		}
		
		public void setLastIV(String iv){
			this.lastIV = iv;
		}
		
		public void setQuarterDate(String quarterDate){
			this.quarterDate = quarterDate;
		}
		
		public void setMonthDate(String monthDate){
			this.monthDate = monthDate;
		}
		
		public void setWeekDate(String weekDate){
			this.weekDate = weekDate;
		}
		
		
		public String getLastIA(){
			return lastIA;
		}
		
		public String getLastIV(){
			return lastIV;
		}
		
		public String getQuarterDate(){
			return quarterDate;
		}
		
		public String getMonthDate(){
			return monthDate;
		}
		
		public String getWeekDate(){
			return weekDate;
		}
}
