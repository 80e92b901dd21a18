/*
 * Lets group code read a member's name and ID without knowing its class.
 */
package com.veltanor.smartqi.data;

/**
 * A member of a GroupInfo: the colleague's display name and login ID, as DoctorData holds them.
 */
public interface GroupMember {
	String getName();
	String getID();
}
