/*
 * Integer tags 0 to 9 name each kind of profile value, such as name, mail or photo. Interface
 * fields are implicitly static and final, and each tag is distinct.
 */
package com.telrinex.mobifine.rest.ws.user;

/**
 * Les differents tags des valeurs de profil
 */
public interface ProfilTags {

	public final static int FirstName = 0;

	public final static int LastName = 1;

	public final static int BirthDay = 2;

	public final static int Sex = 3;

	public final static int City = 4;

	public final static int Mail = 5;

	public final static int Pass = 6;

	public final static int Photo = 7;
	
	public final static int ConnectionStatus=8;
	
	public final static int HideMyPosStatus=9;

}
