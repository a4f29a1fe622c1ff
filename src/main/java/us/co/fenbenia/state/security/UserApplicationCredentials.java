/*
 * Holds one credentials table row as a bean with a getter and setter per field. OamAuthentication
 * fills it from its queries, either fully from the single-user query or partly from the user list
 * query.
 */
package us.co.fenbenia.state.security;

import java.sql.Timestamp;

/**
 * 
 * Application credentials of a user
 * for OAM wired applications
 *
 */
public class UserApplicationCredentials {

	private String applicationPrefix;
	private String oamUserId;
	private String userOrganizationCode;
	/**
	 * Boxed so it can stay null. It is set only from the single-user query, where it is always 1
	 * because that query filters on the indicator.
	 */
	private Long oamUserIdValidInd;
	private String firstName;
	private String lastName;
	/**
	 * Free text that storeApplicationCredentials overwrites as given. The single-user query reads
	 * it back, and the user list query leaves it null.
	 */
	private String scratchPadArea;
	/**
	 * No query in OamAuthentication reads either timestamp into the object, so both stay null
	 * unless a caller sets them.
	 */
	private Timestamp createTimestamp;
	private Timestamp lastUpdateTimestamp;
	
	public void setApplicationPrefix(String applicationPrefix) {
		this.applicationPrefix = applicationPrefix;
	}
	public String getApplicationPrefix() {
		return applicationPrefix;
	}
	public void setOamUserId(String oamUserId) {
		this.oamUserId = oamUserId;
	}
	public String getOamUserId() {
		return oamUserId;
	}
	public void setUserOrganizationCode(String userOrganizationCode) {
		this.userOrganizationCode = userOrganizationCode;
	}
	public String getUserOrganizationCode() {
		return userOrganizationCode;
	}
	public void setOamUserIdValidInd(Long oamUserIdValidInd) {
		this.oamUserIdValidInd = oamUserIdValidInd;
	}
	public Long getOamUserIdValidInd() {
		return oamUserIdValidInd;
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
	public void setScratchPadArea(String scratchPadArea) {
		this.scratchPadArea = scratchPadArea;
	}
	public String getScratchPadArea() {
		return scratchPadArea;
	}
	public void setCreateTimestamp(Timestamp createTimestamp) {
		this.createTimestamp = createTimestamp;
	}
	public Timestamp getCreateTimestamp() {
		return createTimestamp;
	}
	public void setLastUpdateTimestamp(Timestamp lastUpdateTimestamp) {
		this.lastUpdateTimestamp = lastUpdateTimestamp;
	}
	public Timestamp getLastUpdateTimestamp() {
		return lastUpdateTimestamp;
	}
}
