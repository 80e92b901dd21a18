/*
 * An immutable pair set once by the constructor. RankingActivity builds one per period, for
 * quarter, month and week.
 */
package com.veltanor.smartqi.data;

/**
 * One group header of the ranking list: its name and its period text.
 */
public class RankingGroupData {
	private String name; //그룹 이름
	private String period; //기간
	
	public RankingGroupData(String name, String period){
		this.name = name;
		this.period = period;
	}
	
	public String getName(){
		return name;
	}
	
	public String getPeriod(){
		return period;
	}
}
