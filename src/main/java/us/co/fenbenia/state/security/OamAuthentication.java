/*
 * Builds an authenticated user from the WebLogic security subject of the current thread, and reads
 * and writes rows of the user_application_credentials table. The one-argument constructor gets the
 * application prefix from the component environment and reads the subject by reflection. It keeps
 * the principal names that start with that prefix and turns them into a group-to-roles map on a
 * new OamUser, whose names come from request headers. Each database method looks up the data
 * source and opens and closes its own connection. Rows are matched by upper-cased prefix, and the
 * per-user methods also match by upper-cased user id and exact organization code. Most failures
 * are printed and swallowed.
 */
package us.co.fenbenia.state.security;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.Principal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import us.co.fenbenia.state.security.exception.CdeApplicationSecurityException;
import us.co.fenbenia.state.security.exception.CdeSecurityException;

import weblogic.security.principal.WLSUserImpl;

public class OamAuthentication {
	
	private static final Log log = LogFactory.getLog(OamAuthentication.class);
	/**
	 * Printed to standard output on each call of the one-argument getInstance.
	 */
	private static String oamVersion = "OAM Authentication Version 1.1";
	
	/**
	 * Request given at construction. Afterwards only logout reads it, and logout sets it to null.
	 */
	private HttpServletRequest httpRequest;
	/**
	 * Either set by the caller on the two-argument path, or created by getOamCredentials when the
	 * subject has at least one principal.
	 */
	private OamUser oamUser;
	/**
	 * Subject found by getOamCredentials. It stays null on the two-argument path and when no
	 * subject is current.
	 */
	private Subject subject;
	
	/**
	 * Takes the user as given and reads no subject, headers or prefix, so subject stays null and
	 * the user's groups are whatever the caller set.
	 */
	private OamAuthentication(HttpServletRequest request, OamUser oamUser) throws CdeSecurityException {
		httpRequest = request;
		this.oamUser = oamUser;
	}
	
	/**
	 * getOamCredentials assigns oamUser when the subject has principals, so it must run before the
	 * name headers are copied onto it; without such a subject the request is refused.
	 */
	private OamAuthentication(HttpServletRequest request) throws CdeSecurityException, CdeApplicationSecurityException {
		httpRequest = request;
		String oamPrefix = getOamPrefix();
		List<String> oamCredentials = getOamCredentials(oamPrefix);
		if(oamUser == null)
			throw new CdeSecurityException(">>> No authenticated OAM user");
		oamUser.setFirstName(request.getHeader("OAM_FIRST_NAME"));
		oamUser.setLastName(request.getHeader("OAM_LAST_NAME"));
		// Each kept name, such as SALES-ADMIN, becomes role ADMIN under group SALES through
		// createOamGroups.
		oamUser.setOamGroups(createOamGroups(oamCredentials));
	}
	
	/**
	 * Wraps a user built elsewhere without touching the security subject. Both overloads
	 * synchronize on the class, so constructions run one at a time.
	 */
	public static synchronized OamAuthentication getInstance(HttpServletRequest request, OamUser oamUser) throws CdeSecurityException, CdeApplicationSecurityException {
		return new OamAuthentication(request, oamUser);
	}
	
	/**
	 * A reflective failure or a missing user gives CdeSecurityException. A user with no group
	 * carrying the application prefix gives CdeApplicationSecurityException.
	 */
	public static synchronized OamAuthentication getInstance(HttpServletRequest request) throws CdeSecurityException, CdeApplicationSecurityException {
		System.out.println(oamVersion);
		return new OamAuthentication(request);
	}
	
	/**
	 * Resolves a name relative to java:comp/env, as used for the application prefix. A
	 * NamingException is printed and rethrown wrapped in CdeSecurityException.
	 */
	private synchronized Object jndiLookup(String name) throws CdeSecurityException {
	     try {
	       Context env = (Context)new InitialContext().lookup("java:comp/env");
	       return env.lookup(name);
	     } catch (NamingException e) {
	    	    e.printStackTrace();
	       throw new CdeSecurityException(e);
	     }
	}
	
	/**
	 * Resolves a name directly in the initial context rather than under java:comp/env, as used for
	 * jdbc/oamDS. Naming failures are wrapped the same way.
	 */
	private synchronized Object jndiDsLookup(String name) throws CdeSecurityException {
	     try {
	       Context env = new InitialContext();
	       return env.lookup(name);
	     } catch (NamingException e) {
	         e.printStackTrace();
	       throw new CdeSecurityException(e);
	     }
	}
	
	private List<String> getOamCredentials(String oamPrefix) throws CdeSecurityException, CdeApplicationSecurityException {
		try {
			if(log.isDebugEnabled())
				log.debug(">>> oamPrefix: " + oamPrefix);
			
			/* Utilized reflection to load security class */
			@SuppressWarnings("rawtypes")
			Class clazz = Class.forName(Globals.SECURITY_CLASS);
			// Calls the no-argument static method named in Globals with a null target and casts
			// its result to Subject.
			Method currentSubjectMethod = clazz.getMethod(Globals.SECURITY_CLASS_METHOD);
			Subject subject = (Subject)currentSubjectMethod.invoke(null);
			
			if(subject != null) {
				setSubject(subject);
				// A user object exists only when there is at least one principal. The user id
				// comes from a WLSUserImpl principal, and every other principal is treated as a
				// group name.
				if (subject.getPrincipals() != null && subject.getPrincipals().size() > 0)
					oamUser = new OamUser();
			
				List<String> groupRoleList = new ArrayList<String>();
				System.out.println(">>> OAM subject.getPrincipals().size(): " + subject.getPrincipals().size());
				for(Principal p : subject.getPrincipals()) {
					if (p instanceof WLSUserImpl) {
						oamUser.setUserId(p.getName());
						System.out.println(">>> OAM Principal Name: " + p.getName());
					} else {
						System.out.println(">>> OAM Principal class/name: " + p.getClass().getName() + "/" + p.getName());
						String oamGroupName = p.getName();
						System.out.println(">>> OAM groupName: " + oamGroupName);
						// The prefix match ignores case, and the kept group is the text after the
						// first hyphen. With prefix abc, ABC-SALES-ADMIN gives SALES-ADMIN, while
						// a name with no hyphen such as ABCUSERS is kept whole because indexOf
						// returns -1. Duplicates are added once.
						if(oamGroupName.toLowerCase().startsWith(oamPrefix.toLowerCase())) {
							String group = oamGroupName.substring(oamGroupName.indexOf("-") + 1);
							if(!groupRoleList.contains(group)) 
								groupRoleList.add(group);
							group = null;
						}
						oamGroupName = null;
					}
				}
				// With no matching group this throws. The catch below rethrows it as a new
				// exception that carries only the message.
				if(groupRoleList.isEmpty())
					throw new CdeApplicationSecurityException("\n>>> User not authorized for the application " + oamPrefix.toUpperCase() + ", User ID: " + oamUser.getUserId());
				return groupRoleList;
			} else {
				log.debug(">>> OAM Subject is null");
			}
		} catch(CdeApplicationSecurityException e) {
			// Caught here before the generic catch can see it. The four reflective failures that
			// follow are wrapped in CdeSecurityException.
			throw new CdeApplicationSecurityException(e.getMessage());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw new CdeSecurityException(e);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			throw new CdeSecurityException(e);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			throw new CdeSecurityException(e);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			throw new CdeSecurityException(e);
		} catch (Exception e) {
			// Any other exception is only printed, and the method then falls through to return an
			// empty list, as it also does for a null subject.
			e.printStackTrace();
		}
		return new ArrayList<String>();
	}
	
	public void setSubject(Subject subject) {
		this.subject = subject;
	}
	
	public Subject getSubject() {
		return subject;
	}

	/**
	 * Splits each group-role string on hyphens. Two parts give group and role, and three parts
	 * join the first two as the group, so SALES-WEST-ADMIN gives group SALES-WEST and role ADMIN.
	 * Any other part count leaves both null, which files a null role under a null key. Entries
	 * equal to the user id, ignoring case, are skipped. Roles for one group collect in a single
	 * Roles list in list order.
	 */
	private Map<String, Roles> createOamGroups(List<String> list) {
		Map<String, Roles> map = new HashMap<String, Roles>();
		Roles roles = null;
		for(int i = 0; i < list.size(); i++) {
			if(!list.get(i).equalsIgnoreCase(oamUser.getUserId())) {
				String oamGroup = null;
				String oamRole = null;
				String oamGroupRole = list.get(i);
				String[] credentials = oamGroupRole.split("-");
				if(credentials.length == 2) {
					oamGroup = credentials[0];
					oamRole = credentials[1];
				} else if(credentials.length == 3) {
					oamGroup = credentials[0] + "-" + credentials[1];
					oamRole = credentials[2];
				}
				if(!map.containsKey(oamGroup)) {
					roles = new Roles();
					roles.add(oamRole);
					map.put(oamGroup, roles);
				} else {
					roles = map.get(oamGroup);
					roles.add(oamRole);
					map.put(oamGroup, roles);
				}
				oamGroup = null;
				oamRole = null;
				roles = null;
			}
		}
		return map;
	}
	
	public UserApplicationCredentials getApplicationCredentials(String oamUserId, String organization) {
		// Uses the prefix from the component environment. A failed lookup leaves it null, and the
		// private overload then returns null.
		return getApplicationCredentials(getOamPrefix(), oamUserId, organization);
	}
	
	/**
	 * Returns the first row whose upper-cased prefix and user id equal the upper-cased arguments,
	 * whose organization code matches exactly and whose valid indicator is 1. No row gives an
	 * empty object with all fields null, and any exception gives null. The two timestamps are
	 * never read.
	 */
	private UserApplicationCredentials getApplicationCredentials(String oamPrefix, String oamUserId, String organization) {
		
		Connection connection = null;
		DataSource dataSource = null;
		PreparedStatement prepStmt = null;
		ResultSet rs = null;
		UserApplicationCredentials credentials = null;
		
		try {
			dataSource = (DataSource) jndiDsLookup(Globals.OAM_JDBC_JNDI);
			connection = dataSource.getConnection();
			
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT application_prefix, oam_user_id, user_organization_code, oam_user_id_valid_ind, first_name, last_name, scratch_pad_area ");
			sql.append("FROM devdetailmgr.user_application_credentials ");
			sql.append("WHERE UPPER(application_prefix) = ? AND UPPER(oam_user_id) = ? AND user_organization_code = ? AND oam_user_id_valid_ind = 1");
			
			/* Does not allow invalid accounts - oam_user_id_valid_ind must be set to 1 otherwise access is NOT allowed */
			prepStmt = connection.prepareStatement(sql.toString());
			prepStmt.setString(1, oamPrefix.toUpperCase());
			prepStmt.setString(2, oamUserId.toUpperCase());
			prepStmt.setString(3, organization);
			rs = prepStmt.executeQuery();
			
			if(rs.next()) {
				credentials = new UserApplicationCredentials();
				credentials.setApplicationPrefix(rs.getString("application_prefix"));
				credentials.setOamUserId(rs.getString("oam_user_id"));
				credentials.setUserOrganizationCode(rs.getString("user_organization_code"));
				credentials.setOamUserIdValidInd(rs.getLong("oam_user_id_valid_ind"));
				credentials.setFirstName(rs.getString("first_name"));
				credentials.setLastName(rs.getString("last_name"));
				credentials.setScratchPadArea(rs.getString("scratch_pad_area"));
			} else {
				credentials = new UserApplicationCredentials();
			}
			sql = null;
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success and failure alike, closing the statement, the result set and then
			// the connection.
			try {
				if(prepStmt != null)
					prepStmt.close();
				if(rs != null)
					rs.close();
				if(connection != null)
					connection.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			dataSource = null;
			prepStmt = null;
			rs = null;
			connection = null;
		}
		return credentials;
	}
	
	/**
	 * Returns a list of OAM Users associated to a specific application 
	 * 
	 * @return oamUsers
	 */
	public List<OamUser> getApplicationOamUsers() {
		
		// Users are added as rows are read, so a failure part way returns those read so far, and a
		// failed prefix lookup returns the list empty.
		List<OamUser> oamUsers = new ArrayList<OamUser>();
		Connection connection = null;
		DataSource dataSource = null;
		PreparedStatement prepStmt = null;
		ResultSet rs = null;
		
		try {
			// Unlike the other database methods, this calls jndiLookup directly, so a missing
			// prefix raises an exception, which the catch below turns into the empty list.
			String oamPrefix = (String) jndiLookup(Globals.OAM_PREFIX);
			
			dataSource = (DataSource) jndiDsLookup(Globals.OAM_JDBC_JNDI);
			connection = dataSource.getConnection();
			
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT DISTINCT oam_user_id, user_organization_code, first_name, last_name ");
			sql.append("FROM devdetailmgr.user_application_credentials ");
			// DISTINCT over the four selected columns gives one user per distinct combination of
			// id, organization and names, so one id in two organizations yields two users.
			sql.append("WHERE UPPER(application_prefix) = ? AND oam_user_id_valid_ind = 1");
			
			/* Does not allow invalid accounts - oam_user_id_valid_ind must be set to 1 otherwise access is NOT allowed */
			prepStmt = connection.prepareStatement(sql.toString());
			prepStmt.setString(1, oamPrefix.toUpperCase());
			rs = prepStmt.executeQuery();
			
			while(rs.next()) {
				OamUser oamUser = new OamUser();
				oamUser.setUserId(rs.getString(1));
				oamUser.setOamOrganziationCode(rs.getString(2));
				oamUser.setFirstName(rs.getString(3));
				oamUser.setLastName(rs.getString(4));
				// These credentials copy the same four columns, and the prefix, valid indicator
				// and scratch pad stay null.
				UserApplicationCredentials credentials = new UserApplicationCredentials();
				credentials.setOamUserId(rs.getString(1));
				credentials.setUserOrganizationCode(rs.getString(2));
				credentials.setFirstName(rs.getString(3));
				credentials.setLastName(rs.getString(4));
				oamUser.setUserApplicationCredentials(credentials);
				oamUsers.add(oamUser);
			}
			sql = null;
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(prepStmt != null)
					prepStmt.close();
				if(rs != null)
					rs.close();
				if(connection != null)
					connection.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			dataSource = null;
			prepStmt = null;
			rs = null;
			connection = null;
		}
		return oamUsers;
	}
	
	public Boolean userCredentialsExist(String userId, String organization) {
		// The empty credentials returned when nothing matches have a null user id, and the null
		// returned when the lookup fails, both give false here.
		UserApplicationCredentials credentials = getApplicationCredentials(getOamPrefix(), userId, organization);
		return (credentials != null && credentials.getOamUserId() != null) ? true : false;
	}
	
	/**
	 * Creates valid application credentials unless they already exist
	 *
	 * @param userId
	 * @param organization
	 * @param firstName
	 * @param lastName
	 */
	public void createUserApplicationCredentials(String userId, String organization, String firstName, String lastName) {
		
		// Skips the insert when a row with valid indicator 1 exists. A row with any other
		// indicator value is not seen by this check.
		if(userCredentialsExist(userId, organization))
			return;
		
		Connection connection = null;
		DataSource dataSource = null;
		PreparedStatement prepStmt = null;
		
		try {
			// Missing names default to the user id and to a single space before being upper-cased.
			if(firstName == null)
				firstName = userId;
			if(lastName == null)
				lastName = " ";
			
			String oamPrefix = getOamPrefix();
			
			dataSource = (DataSource) jndiDsLookup(Globals.OAM_JDBC_JNDI);
			connection = dataSource.getConnection();
			
			StringBuilder sql = new StringBuilder();
			// The VALUES list is positional, so it relies on the table having these nine columns
			// in this order. The row is written with indicator 1, a null seventh column and the
			// database's current date in the last two.
			sql.append("INSERT INTO DEVDETAILMGR.USER_APPLICATION_CREDENTIALS VALUES (?, ?, ?, 1, ?, ?, NULL, SYSDATE, SYSDATE)");
		
			prepStmt = connection.prepareStatement(sql.toString());
			prepStmt.setString(1, oamPrefix.toUpperCase());
			prepStmt.setString(2, userId.toUpperCase());
			prepStmt.setString(3, organization);
			prepStmt.setString(4, firstName.toUpperCase());
			prepStmt.setString(5, lastName.toUpperCase());
			prepStmt.executeUpdate();
			// Committed explicitly. Any exception is printed and rolled back, and the void method
			// gives the caller no sign of it.
			connection.commit();
			
			sql = null;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if(connection != null)
					connection.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		} finally {
			try {
				if(prepStmt != null)
					prepStmt.close();
				if(connection != null)
					connection.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			dataSource = null;
			prepStmt = null;
			connection = null;
		}
	}
	
	/**
	 * Replaces the scratch pad text, with its case unchanged, and the update timestamp on rows
	 * matching prefix, user id and organization. Unlike the reads, it does not require the valid
	 * indicator, and matching no row changes nothing and raises no error. Failures are handled as
	 * in createUserApplicationCredentials.
	 */
	public void storeApplicationCredentials(String oamUserId, String organization, String applicationCredentials) {		
		Connection connection = null;
		DataSource dataSource = null;
		PreparedStatement prepStmt = null;
		
		try {
			String oamPrefix = getOamPrefix();
			
			dataSource = (DataSource) jndiDsLookup(Globals.OAM_JDBC_JNDI);
			connection = dataSource.getConnection();
			
			StringBuilder sql = new StringBuilder();
			sql.append("UPDATE devdetailmgr.user_application_credentials SET scratch_pad_area = ?, last_update_timestamp = SYSDATE ");
			sql.append("WHERE UPPER(application_prefix) = ? AND UPPER(oam_user_id) = ? AND user_organization_code = ? ");
		
			prepStmt = connection.prepareStatement(sql.toString());
			prepStmt.setString(1, applicationCredentials);
			prepStmt.setString(2, oamPrefix.toUpperCase());
			prepStmt.setString(3, oamUserId.toUpperCase());
			prepStmt.setString(4, organization);
			prepStmt.executeUpdate();
			connection.commit();
			
			sql = null;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if(connection != null)
					connection.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		} finally {
			try {
				if(prepStmt != null)
					prepStmt.close();
				if(connection != null)
					connection.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			dataSource = null;
			prepStmt = null;
			connection = null;
		}
	}
	
	public boolean logout() {
		// getSession(false) creates no session, so only an existing one is invalidated. The method
		// then drops the request reference and returns true in every case.
		HttpSession session = httpRequest.getSession(false);
		if(session != null)
			session.invalidate();
		httpRequest = null;
		return true;
	}
	
	public void setOamUser(OamUser user) {
		this.oamUser = user;
	}
	
	public OamUser getOamUser() {
		return oamUser;
	}
	
	/**
	 * Returns null instead of throwing when the lookup fails. The credential reads then return
	 * null, and the writes change nothing.
	 */
	private String getOamPrefix() {
		try {
			return (String) jndiLookup(Globals.OAM_PREFIX);
		} catch (CdeSecurityException e) {
			return null;
		}
	}
}
