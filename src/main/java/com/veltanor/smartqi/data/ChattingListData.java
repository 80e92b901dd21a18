/*
 * Mutable holder for one chat-room list row. It combines room data such as rid, the member text,
 * the member count and the last chat with report-related fields such as reportID, sid, nihss and
 * memo, each set one by one and read back through a getter.
 */
package com.veltanor.smartqi.data;

public class ChattingListData
{
	/**
	 * rid and reportID default to 0, not to -1 as in ChatListData.
	 */
	private int rid = 0;
	private String patientName = "";
	private String member = "";
	private String millis = "";
	/**
	 * regMillis is the only String here with no initializer, so getRegMillis returns null until
	 * setRegMillis is called, while every other String reads as "".
	 */
	private String regMillis;
	/**
	 * numberOfMember is stored apart from the member String and is not derived from it, so the two
	 * can disagree unless the caller sets both.
	 */
	private int numberOfMember = 0;
	private int reportID = 0;
	private String id = "";
	/**
	 * count and nihss are Strings here, unlike the int NIHSS in ENDReportListData, so any numeric
	 * use needs parsing by the caller.
	 */
	private String count = "";
	private String chat = "";
	private String sid = "";
	private String org = "";
	private String end_gubun = "";
	private String last_time = "";
	private String p_date = "";
	private String p_time = "";
	private String nihss = "";
	private String memo = "";
	private String d_name = "";

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setP_date(String p_date) {
		this.p_date = p_date;
	}

	public void setP_time(String p_time) {
		this.p_time = p_time;
	}

	public void setChat(String chat) {
		this.chat = chat;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setOrg(String org) {
		this.org = org;
	}

	public void setEnd_gubun(String end_gubun) {
		this.end_gubun = end_gubun;
	}

	public void setLast_time(String last_time) {
		this.last_time = last_time;
	}

	public void setNihss(String nihss) {
		this.nihss = nihss;
	}

	public void setRid(int rid) {
		this.rid = rid;
	}
		
	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}
	
	public void setMember(String member) {
		this.member = member;
	}
	
	public void setMillis(String millis) {
		this.millis = millis;
	}
	
	public void setRegMillis(String regMillis) {
		this.regMillis = regMillis;
	}
	
	public void setNumberOfMember(int numberOfMember) {
		this.numberOfMember = numberOfMember;
	}
	
	public void setReportID(int reportID) {
		this.reportID = reportID;
	}
	
	public void setID(String id) {
		this.id = id;
	}

	public void setD_name(String d_name) {
		this.d_name = d_name;
	}

	public int getRid() {
		return rid;
	}
	
	public String getPatientName() {
		return patientName;
	}
	
	public String getMember() {
		return member;
	}
	
	public String getMillis() {
		return millis;
	}
	
	public String getRegMillis() {
		return regMillis;
	}
	
	public int getNumberOfMember() {
		return numberOfMember;
	}
	
	public int getReportID() {
		return reportID;
	}
	
	public String getID() {
		return id;
	}

	public String getCount() {
		return count;
	}

	public String getChat() {
		return chat;
	}

	public String getSid() {
		return sid;
	}

	public String getOrg() {
		return org;
	}

	public String getEnd_gubun() {
		return end_gubun;
	}

	public String getLast_time() {
		return last_time;
	}

	public String getP_date() {
		return p_date;
	}

	public String getP_time() {
		return p_time;
	}

	public String getNihss() {
		return nihss;
	}

	public String getMemo() {
		return memo;
	}

	public String getD_name() {
		return d_name;
	}

}
