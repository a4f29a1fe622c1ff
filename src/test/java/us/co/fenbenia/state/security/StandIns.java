package us.co.fenbenia.state.security;

import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.naming.InitialContext;
import javax.security.auth.Subject;

import org.h2.jdbcx.JdbcDataSource;
import org.springframework.mock.web.MockHttpServletRequest;

import weblogic.security.principal.WLSUserImpl;

/**
 * Does the hosts' part for the example and the tests, with stand-ins: H2 in Oracle mode for the
 * Oracle database, simple-jndi (src/test/resources/jndi.properties) for WebLogic's JNDI tree, a
 * MockHttpServletRequest for the container's request, and a Subject run with Subject.doAs for the
 * user that OAM signed in.
 */
class StandIns {

	static final String PREFIX = "ABC";
	private static JdbcDataSource dataSource;

	/**
	 * Creates the database with the shipped schema and binds the prefix and the data source, once;
	 * empties the table on every call.
	 */
	static synchronized void start() throws Exception {
		if(dataSource == null) {
			dataSource = new JdbcDataSource();
			dataSource.setURL("jdbc:h2:mem:oam;MODE=Oracle;DB_CLOSE_DELAY=-1");
			execute("CREATE SCHEMA devdetailmgr");
			execute("RUNSCRIPT FROM 'classpath:user_application_credentials.sql'");
			InitialContext ic = new InitialContext();
			ic.createSubcontext("java:comp").createSubcontext("env").bind(Globals.OAM_PREFIX, PREFIX);
			ic.createSubcontext("jdbc").bind("oamDS", dataSource);
		}
		execute("DELETE FROM devdetailmgr.user_application_credentials");
	}

	static void execute(String sql, Object... values) throws Exception {
		try(Connection connection = dataSource.getConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
			for(int i = 0; i < values.length; i++)
				statement.setObject(i + 1, values[i]);
			statement.execute();
		}
	}

	static int count(String oamUserId) throws Exception {
		try(Connection connection = dataSource.getConnection();
				PreparedStatement statement = connection.prepareStatement("SELECT COUNT(*) FROM devdetailmgr.user_application_credentials WHERE oam_user_id = ?")) {
			statement.setString(1, oamUserId);
			ResultSet rs = statement.executeQuery();
			rs.next();
			return rs.getInt(1);
		}
	}

	/**
	 * A request with OAM's name headers and a session.
	 */
	static MockHttpServletRequest request(String firstName, String lastName) {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addHeader("OAM_FIRST_NAME", firstName);
		request.addHeader("OAM_LAST_NAME", lastName);
		request.getSession(true);
		return request;
	}

	/**
	 * Calls getInstance(request) as the signed-in user, whose subject holds the user id and one
	 * principal per OAM group.
	 */
	static OamAuthentication signIn(MockHttpServletRequest request, String userId, String... groups) throws Exception {
		Subject subject = new Subject();
		subject.getPrincipals().add(new WLSUserImpl(userId));
		for(String group : groups)
			subject.getPrincipals().add(() -> group);
		try {
			return Subject.doAs(subject, (PrivilegedExceptionAction<OamAuthentication>) () -> OamAuthentication.getInstance(request));
		} catch (PrivilegedActionException e) {
			throw e.getException();
		}
	}
}
