/*
 * Holds one notice's id, title, text, date string and a new flag, which start empty, zero or false
 * until set.
 */
package com.veltanor.smartqi.data;

public class NoticeData {
	private int sid;
	private String title;
	private String notice;
	private String date;
	private boolean isNew;
	
	public NoticeData(){
		this.sid = 0;
		this.title = "";
		this.notice = "";
		this.date  = "";
		this.isNew = false;
	}
	
	public void setSid(int sid){
		this.sid = sid;
	}
	
	public void setTitle(String title){
		this.title = title ;
	}
	
	public void setNotice(String notice){
		this.notice = notice;
	}
	
	public void setDate(String date){
		this.date = date;
	}
	
	/**
	 * The flag is taken from an int and only 1 gives true: setIsNew(1) sets true, while 0, 2 or -1
	 * all set false.
	 */
	public void setIsNew(int isNew){
		if(isNew == 1){
			this.isNew = true;
			return;
		}
		this.isNew = false;
	}

	public int getSid(){
		return sid;
	}
	
	public String getTitle(){
		return title;
	}
		
	public String getNotice(){
		return notice;
	}
	
	public String getDate(){
		return date;
	}
	
	public boolean getIsNew(){
		return isNew;
	}
}
