/*
 * Holds one user's identity, names and a map from group name to Roles. OamAuthentication fills it
 * either from the security subject and request headers or from a credentials table row.
 */
package us.co.fenbenia.state.security;

import java.util.HashMap;
import java.util.Map;

public class OamUser {

	private String userId;
	private String firstName;
	private String lastName;
	private String middleName;
	private String emailAddress; //TODO not currently mapped by OAM
	private String oamOrganziationCode;
	/**
	 * Starts empty, so a user built outside OamAuthentication has no groups rather than null.
	 * setOamGroups replaces the map reference itself.
	 */
	private Map<String, Roles> oamGroups = new HashMap<String, Roles>();
	private UserApplicationCredentials userApplicationCredentials;
	
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}
	
	/**
	 * Joins first, optional middle and last name with single spaces. A null first or last name
	 * appears as the text null, so first ANN with a null last name gives ANN null.
	 */
	public String getFullName() {
		return getFirstName() + " " + ((getMiddleName() != null) ? getMiddleName() + " " : "") + getLastName();
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getMiddleName() {
		return middleName;
	}
	
	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}
	
	public String getEmailAddress() {
		return emailAddress;
	}

	public void setUserApplicationCredentials(UserApplicationCredentials userApplicationCredentials) {
		this.userApplicationCredentials = userApplicationCredentials;
	}

	public UserApplicationCredentials getUserApplicationCredentials() {
		return userApplicationCredentials;
	}

	public void setOamGroups(Map<String, Roles> oamGroups) {
		this.oamGroups = oamGroups;
	}

	public Map<String, Roles> getOamGroups() {
		return oamGroups;
	}
	
	public void setOamOrganziationCode(String oamOrganziationCode) {
		this.oamOrganziationCode = oamOrganziationCode;
	}
	
	public String getOamOrganziationCode() {
		return oamOrganziationCode;
	}
}
