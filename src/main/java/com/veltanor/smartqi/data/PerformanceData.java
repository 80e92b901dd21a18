package com.veltanor.smartqi.data;

public class PerformanceData {
	
	public PerformListData mResident; //개인 1주일 성과
	public PerformListData mSpecialList; // 전문의 / 전공의 순위
	public PerformListData mCenter; //run 센터 1주일 성과
	
	/**
	 * Three separate instances, so filling one does not change the other two.
	 */
	public PerformanceData(){
		this.mResident = new PerformListData();
		this.mSpecialList = new PerformListData();
		this.mCenter = new PerformListData();
	}
}
