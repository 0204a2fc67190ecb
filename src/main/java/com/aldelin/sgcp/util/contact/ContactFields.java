/*
 * Column names for up to three phones and three emails; index i of each value array pairs with
 * index i of its type array.
 */
package com.aldelin.sgcp.util.contact;

public final class ContactFields {

	public static final String[] phones = { "phone", "secondary_phone", "tertiary_phone" };
	public static final String[] phoneTypes = { "phone_type", "secondary_phone_type", "tertiary_phone_type" };
	public static final String[] emails = { "email", "secondary_email", "tertiary_email" };
	public static final String[] emailTypes = { "email_type", "secondary_email_type", "tertiary_email_type" };
}
