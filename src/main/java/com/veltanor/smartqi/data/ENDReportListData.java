/*
 * Holds one report list row with patient name, timing, NIHSS score, memo and chat linkage. Each
 * value is written by one setter and read by one getter.
 */
package com.veltanor.smartqi.data;

public class ENDReportListData {

	private int sid = 0;
	private String name = "";
	private String end = "";
	private String date = "";
	private String time = "";
	private String millis = "";
	/**
	 * nihss holds a single int score, while nihss_arr holds a separate String from the caller;
	 * neither is derived from the other.
	 */
	private int nihss = 0;
	private String nihss_arr = "";
	private String memo = "";
	private String regiTime = "";
	private int hospitalCode = 0;
	/**
	 * chatCreated is stored as an int code through setChattingCreated, and its value is not
	 * checked here.
	 */
	private int chatCreated = 0;
	private int rid = 0;
	
	/**
	 * Accessor names differ from field names here: setPatientName writes name, setEND writes end
	 * and setRegistTime writes regiTime.
	 */
	public void setSid(int sid) {
		this.sid = sid;
	}
	
	public void setPatientName(String name) {
		this.name = name;
	}
	
	public void setEND(String gubun) {
		this.end = gubun;
	}
	
	public void setDate(String date) {
		this.date = date;
	}
	
	public void setTime(String time) {
		this.time = time;
	}
	
	public void setMillis(String millis) {
		this.millis = millis;
	}
	
	public void setNIHSS(int nihss) {
		this.nihss = nihss;
	}
	
	public void setNIHSS_ARR(String nihss) { this.nihss_arr = nihss;}
	public String getNIHSS_ARR() { return this.nihss_arr;}

	public void setMemo(String memo) {
		this.memo = memo;
	}
	
	public void setRegistTime(String regist) {
		this.regiTime= regist;
	}
	
	public void setHospitalCode(int code) {
		this.hospitalCode = code;
	}
	
	public void setChattingCreated(int code) {
		this.chatCreated = code;
	}
	
	public void setRid(int rid) {
		this.rid = rid;
	}
	
	public int getSid() {
		return sid;
	}
	
	public String getPatientName() {
		return name;
	}
	
	public String getEND() {
		return end;
	}
	
	public String getDate() {
		return date;
	}
	
	public String getTime() {
		return time;
	}
	
	public String getMillis() {
		return millis;
	}
	
	public int getNIHSS() {
		return nihss;
	}
	
	public String getMemo() {
		return memo;
	}
	
	public String getRegistTime() {
		return regiTime;
	}
	
	public int getHospitalCode() {
		return hospitalCode;
	}
	
	public int getChattingCreated() {
		return chatCreated;
	}
	
	public int getRid() {
		return rid;
	}
}
