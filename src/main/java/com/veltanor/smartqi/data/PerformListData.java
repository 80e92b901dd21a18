/*
 * Holds a date, a type and an average time for one performance list, together with a public list
 * of ranker entries that starts empty.
 */
package com.veltanor.smartqi.data;

import java.util.ArrayList;

public class PerformListData {
	private String date;
	private String type;
	private int avrTime;
	public ArrayList<RankerData> mRankerData; //팀원의 순위 
	
	public PerformListData(){
		this.date = "";
		this.type = "";
		this.avrTime = 0;
		this.mRankerData = new ArrayList<RankerData>();
	}	
	public void setDate(String date){
		this.date = date;
	}
	
	public void setType(String type){
		this.type = type;
	}
	
	public void setAvrTime(int avrTime){
		this.avrTime = avrTime;
	}
	
	public String getDate(){
		return date;
	}
	
	public String getType(){
		return type;
	}
	
	public int getAvrTime(){
		return avrTime;
	}
}
