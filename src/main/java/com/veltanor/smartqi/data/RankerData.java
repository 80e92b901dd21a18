/*
 * Describes one ranked person by rank, name, hospital and delay time; the no-argument constructor
 * gives 0 and empty strings, and the four-argument one sets every field at once.
 */
package com.veltanor.smartqi.data;

public class RankerData {
	private int rank; //순위
	private String name; //이름
	private String hospital; //병원
	private int delayTime; //대처 시간
	
	public RankerData(){
		this.rank = 0;
		this.name = "";
		this.hospital = "";
		this.delayTime = 0;
	}
	
	/**
	 * Arguments are stored without checks, so a negative rank or delay is kept as given.
	 */
	public RankerData(int rank, String name, String hospital, int delayTime){
		this.rank = rank;
		this.name = name;
		this.hospital = hospital;
		this.delayTime = delayTime;
	}
	
	public void setRank(int rank){
		this.rank = rank;
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	public void setHospital(String hospital){
		this.hospital = hospital;
	}
	
	public void setDelayTime(int delayTime){
		this.delayTime = delayTime;
	}
	
	public int getRank(){
		return rank;
	}
	
	public String getName(){
		return name;
	}
	
	public String getHospital(){
		return hospital;
	}
	
	public int getDelayTime(){
		return delayTime;
	}
}
