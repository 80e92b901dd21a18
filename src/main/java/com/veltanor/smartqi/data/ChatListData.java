/*
 * Plain holder for one chat entry, filled through setters and read back through getters.
 */
package com.veltanor.smartqi.data;

public class ChatListData {

	/**
	 * cid and rid start at -1 and the Strings at "", so an unset numeric id reads as -1 rather
	 * than 0.
	 */
	private int cid = -1;
	private int rid = -1;
	private String name = "";
	private String chat = "";
	private String millis = "";
	private String id = "";
	
	public void setCid(int cid) {
		this.cid = cid;
	}
	
	public void setRid(int rid) {
		this.rid = rid;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setChat(String chat) {
		this.chat = chat;
	}
	
	public void setMillis(String millis) {
		this.millis = millis;
	}
	
	public void setID(String id) {
		this.id = id;
	}

	public int getCid() {
		return cid;
	}
	
	public int getRid() {
		return rid;
	}
	
	public String getName() {
		return name;
	}
	
	public String getChat() {
		return chat;
	}
	
	public String getMillis() {
		return millis;
	}
	
	public String getID() {
		return id;
	}
}
