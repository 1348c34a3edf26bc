/*
 * Kinds of contact. isSetContactType is true only for Addressbook and Group, and false for null.
 */
package org.mitarex.avesha.vcicore.db;

public enum ContactType {
	Addressbook,
	Group,
	Default,
	HiddenNumber,
	Unknown,
	@Deprecated
	Self;
	
	public static boolean isSetContactType(ContactType contactType) {
		return contactType == Addressbook || contactType == Group;
	}
}
