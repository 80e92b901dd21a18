/*
 * Holds one selectable doctor or group entry for GroupMember. Its name, position, id and selection
 * state are set through the full constructor or through setters.
 */
package com.veltanor.smartqi.data;

public class DoctorData implements GroupMember
{
	private String name;
	private String position;
	private int positionCode;
	private String id;
    /**
     * enable is public, has no accessor and is set by neither constructor, so it starts false.
     */
    public boolean enable;
	private boolean selected;
	private boolean isGroup;
	
	/**
	 * Leaves id null and isGroup false, while name and position become "".
	 */
	public DoctorData() {
		name = "";
		position = "";
		positionCode = 0;
		selected = false;
	}
	
	public DoctorData(String name, String position, String id, int positionCode, boolean selected, boolean isGroup) {
		
		this.name = name;
		this.position = position;
		this.id = id;
		this.positionCode = positionCode;
		this.selected = selected;
		this.isGroup = isGroup;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setPosition(String position) {
		this.position = position;
	}
	
	public void setID(String id) {
		this.id = id;
	}
	
	public void setPositionCode(int positionCode) {
		this.positionCode = positionCode;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public void setIsGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}
	
	public String getName() {
		return name;
	}
	
	public String getPosition() {
		return position;
	}
	
	public String getID() {
		return id;
	}
	
	public int getPositionCode() {
		return positionCode;
	}
	
	public boolean getSelected() {
		return selected;
	}
	
	public boolean getIsGroup() {
		return isGroup;
	}
}
