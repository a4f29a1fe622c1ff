/*
 * Constant names that OamAuthentication looks up: the prefix environment entry, the data source,
 * and the WebLogic class and method it calls by reflection.
 */
package us.co.fenbenia.state.security;

public class Globals {
	
	/* JNDI references */
	public static final String OAM_PREFIX = "OAM-prefix";
	public static final String OAM_JDBC_JNDI = "jdbc/oamDS";

	/* Oracle Weblogic Security constants */
	public static final String SECURITY_CLASS = "weblogic.security.Security";
	public static final String SECURITY_CLASS_METHOD = "getCurrentSubject";
}
