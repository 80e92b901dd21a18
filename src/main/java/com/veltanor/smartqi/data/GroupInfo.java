/*
 * Holds one group's id, name, member list and member count as a plain mutable record; the
 * no-argument constructor leaves them as 0, an empty name and an empty list.
 */
package com.veltanor.smartqi.data;

import java.util.ArrayList;

public class GroupInfo {
	private int gid; //그룹 id
	private String gName; //그룹명
	public ArrayList<GroupMember> member; //그룹원 정보
	/**
	 * memNum is set only through its setter or the constructor and is never computed from
	 * member.size().
	 */
	private int memNum; //그룹원 수
	
	
	public GroupInfo(){
		this.gid = 0;
		this.gName = "";
		this.member = new ArrayList<GroupMember>();
		this.memNum = 0;
	}
	
	public GroupInfo(int gid, String gName, ArrayList<GroupMember> member, int memNum){
		this.gid = gid;
		this.gName = gName;
		// The caller's list is stored as the same reference, not copied, so later changes to it
		// show up here.
		this.member = member; 
		this.memNum = memNum;
	}
	
	public void setGroupId(int gid){
		this.gid = gid;
	}
	
	public void setGroupName(String gName){
		this.gName = gName;
	}
	
	public void setNumberOfMember(int memNum){
		this.memNum = memNum;
	}
	
	public int getGroupId(){
		return gid;
	}
	
	public String getGroupName(){
		return gName;
	}
	
	public int getNumberOfMember(){
		return memNum;
	}
}
