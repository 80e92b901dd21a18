package com.veltanor.smartqi.data;

/**
 * Hospital record with code 0 and an empty name until set.
 */
public class HospitalData {
	private int hospitalCode; //병원 코드
	private String hospitalName; //병원명
	
	public HospitalData(){
		this.hospitalCode = 0;
		this.hospitalName = "";
	}
	
	public void setHospitalCode(int code){
		this.hospitalCode = code;
	}
	
	public void setHospitalName(String name){
		this.hospitalName = name;
	}
	
	public int getHospitalCode(){
		return hospitalCode;
	}
	
	public String getHospitalName(){
		return hospitalName;
	}
}
