/*
 * Holds process-wide state in public static fields that any class can read or reassign; this class
 * neither initializes them beyond defaults nor synchronizes access.
 */
package com.aldelin.sgcp.util;

import com.aldelin.sgcp.bean.GetMsgNum;
import com.aldelin.sgcp.bean.OrganizationList;
import com.aldelin.sgcp.bean.User;

public class CommonVariable {
	public static boolean ISLMITORG;
	public static OrganizationList CURRENTORGLIST;
	public static float DENSITY;
	public static GetMsgNum msgNum;
	public static String token;
	public static User currentUser;
	public static boolean isFirstLaunch;
}
