/*
 * Checks OamAuthentication against the H2 database and JNDI bindings that StandIns sets up. Before
 * each test, start empties the credentials table and signIn makes jdoe, with the single group
 * ABC-Sales-Admin, the current user. Each test therefore begins with no rows and a known user. The
 * first set covers each public job, and the second covers the rules those jobs rest on: group
 * filtering, refusal, case handling in lookups, filling null names, and missing rows.
 */
package us.co.fenbenia.state.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import us.co.fenbenia.state.security.exception.CdeApplicationSecurityException;
import us.co.fenbenia.state.security.exception.CdeSecurityException;

public class OamAuthenticationTest {

	/**
	 * Plants rows directly, without createUserApplicationCredentials, so a test can add rows with
	 * lower-case values, another prefix or valid indicator 0. The values are, in order, prefix,
	 * user id, organization code, valid indicator, first name and last name.
	 */
	private static final String INSERT = "INSERT INTO devdetailmgr.user_application_credentials VALUES (?, ?, ?, ?, ?, ?, NULL, SYSDATE, SYSDATE)";

	private MockHttpServletRequest request;
	private OamAuthentication auth;

	@Before
	public void signIn() throws Exception {
		StandIns.start();
		request = StandIns.request("Jane", "Doe");
		auth = StandIns.signIn(request, "jdoe", "ABC-Sales-Admin");
	}

	/* The jobs */

	@Test
	public void getInstanceReadsSubjectAndHeaders() {
		OamUser user = auth.getOamUser();
		assertEquals("jdoe", user.getUserId());
		assertEquals("Jane Doe", user.getFullName());
		assertTrue(user.getOamGroups().get("Sales").rolesContain("Admin"));
		assertFalse(user.getOamGroups().get("Sales").rolesContain("View"));
	}

	@Test(expected = CdeSecurityException.class)
	public void requestWithoutSignedInUserRefused() throws Exception {
		// This call runs outside Subject.doAs, so there is no current subject and getInstance
		// refuses the request.
		OamAuthentication.getInstance(request);
	}

	@Test
	public void getInstanceWrapsUser() throws Exception {
		OamUser user = new OamUser();
		assertSame(user, OamAuthentication.getInstance(request, user).getOamUser());
	}

	@Test
	public void createdCredentialsAreFound() {
		assertFalse(auth.userCredentialsExist("jdoe", "ORG1"));
		auth.createUserApplicationCredentials("jdoe", "ORG1", "Jane", "Doe");
		assertTrue(auth.userCredentialsExist("jdoe", "ORG1"));
		UserApplicationCredentials credentials = auth.getApplicationCredentials("jdoe", "ORG1");
		assertEquals(Arrays.asList("ABC", "JDOE", "ORG1", 1L, "JANE", "DOE"), Arrays.asList(credentials.getApplicationPrefix(),
				credentials.getOamUserId(), credentials.getUserOrganizationCode(), credentials.getOamUserIdValidInd(),
				credentials.getFirstName(), credentials.getLastName()));
	}

	@Test
	public void storeWritesScratchPad() {
		auth.createUserApplicationCredentials("jdoe", "ORG1", "Jane", "Doe");
		// "JDoe" still updates the row created for "jdoe", because the user id is matched ignoring
		// case.
		auth.storeApplicationCredentials("JDoe", "ORG1", "token=42");
		assertEquals("token=42", auth.getApplicationCredentials("jdoe", "ORG1").getScratchPadArea());
	}

	@Test
	public void applicationOamUsersListsValidUsersOfPrefix() throws Exception {
		auth.createUserApplicationCredentials("jdoe", "ORG1", "Jane", "Doe");
		// OLD has valid indicator 0 and OTHER has prefix XYZ, so neither is listed and only JDOE
		// remains.
		StandIns.execute(INSERT, "ABC", "OLD", "ORG1", 0, "OLD", "USER");
		StandIns.execute(INSERT, "XYZ", "OTHER", "ORG1", 1, "OTHER", "USER");
		List<OamUser> users = auth.getApplicationOamUsers();
		assertEquals(1, users.size());
		assertEquals("JDOE", users.get(0).getUserId());
		assertEquals("ORG1", users.get(0).getOamOrganziationCode());
		assertEquals("JANE DOE", users.get(0).getFullName());
	}

	@Test
	public void logoutInvalidatesSession() {
		assertTrue(auth.logout());
		assertNull(request.getSession(false));
	}

	/* The rules the jobs rest on */

	@Test
	public void groupsUnderPrefixOnly() throws Exception {
		OamUser user = StandIns.signIn(request, "jdoe", "abc-Sales-Admin", "ABC-Sales-View", "ABC-Sales-View",
				"ABC-East-Ops-View", "XYZ-North-Admin", "ABC-jdoe").getOamUser();
		// The TreeMap sorts the keys so the text is stable. The prefix matches ignoring case, the
		// repeated View counts once, and XYZ-North-Admin and ABC-jdoe, which has no role part, are
		// left out. Each remaining group splits at its last dash into a group name and a role.
		assertEquals("{East-Ops=[View], Sales=[Admin, View]}", new TreeMap<>(user.getOamGroups()).toString());
	}

	@Test(expected = CdeApplicationSecurityException.class)
	public void userWithoutGroupUnderPrefixRefused() throws Exception {
		StandIns.signIn(request, "jdoe", "XYZ-Sales-Admin");
	}

	@Test
	public void credentialsMatchPrefixAndUserIdIgnoringCaseOrganizationExactly() throws Exception {
		StandIns.execute(INSERT, "abc", "JDoe", "ORG1", 1, "JANE", "DOE");
		StandIns.execute(INSERT, "ABC", "OLD", "ORG1", 0, "OLD", "USER");
		assertTrue(auth.userCredentialsExist("jdoe", "ORG1"));
		// The organization code must match exactly, so "org1" finds nothing.
		assertFalse(auth.userCredentialsExist("jdoe", "org1"));
		// The OLD row exists, but its valid indicator of 0 keeps it from counting.
		assertFalse(auth.userCredentialsExist("old", "ORG1"));
	}

	@Test
	public void createFillsNullNamesAndAddsNoSecondRow() throws Exception {
		auth.createUserApplicationCredentials("bsmith", "ORG1", null, null);
		auth.createUserApplicationCredentials("bsmith", "ORG1", "Bob", "Smith");
		// The second create adds no row, and the following checks show it keeps the names filled
		// in by the first.
		assertEquals(1, StandIns.count("BSMITH"));
		UserApplicationCredentials credentials = auth.getApplicationCredentials("bsmith", "ORG1");
		assertEquals("BSMITH", credentials.getFirstName());
		assertEquals(" ", credentials.getLastName());
	}

	@Test
	public void storeOnMissingRowWritesNothing() {
		auth.createUserApplicationCredentials("jdoe", "ORG1", "Jane", "Doe");
		auth.storeApplicationCredentials("jdoe", "ORG2", "token=42");
		// No row has ORG2, so nothing is written and the ORG1 scratch pad stays null.
		assertNull(auth.getApplicationCredentials("jdoe", "ORG1").getScratchPadArea());
	}

	@Test
	public void fullNameWithAndWithoutMiddleName() {
		OamUser user = new OamUser();
		user.setFirstName("Ann");
		user.setLastName("Lee");
		assertEquals("Ann Lee", user.getFullName());
		user.setMiddleName("Marie");
		assertEquals("Ann Marie Lee", user.getFullName());
	}
}
