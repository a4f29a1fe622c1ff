/*
 * Runs OamAuthentication's jobs from a main method and prints each result. StandIns.start must run
 * first, because it binds the prefix ABC and the data source that sign-in and every credential
 * call look up, and it empties the credentials table. Sign-in runs getInstance inside Subject.doAs
 * with one principal per group. The credential calls then create, check, fill and read rows, and
 * the request built at the start is also the one whose session logout ends.
 */
package us.co.fenbenia.state.security;

import org.springframework.mock.web.MockHttpServletRequest;

import us.co.fenbenia.state.security.exception.CdeApplicationSecurityException;

/**
 * Calls each job as a web application would, with the hosts' stand-ins from StandIns.
 */
public class OamAuthenticationExample {

	public static void main(String[] args) throws Exception {
		StandIns.start();

		// 1. The signed-in user, from the subject and the request headers
		MockHttpServletRequest request = StandIns.request("Jane", "Doe");
		// The prefix matches ignoring case and XYZ-Sales-Admin is left out, so the user gets Sales
		// with Admin and View, and East-Ops with View.
		OamAuthentication auth = StandIns.signIn(request, "jdoe",
				"ABC-Sales-Admin", "abc-Sales-View", "ABC-East-Ops-View", "XYZ-Sales-Admin");
		OamUser user = auth.getOamUser();
		System.out.println("user id: " + user.getUserId());
		System.out.println("full name: " + user.getFullName());
		System.out.println("groups: " + user.getOamGroups());
		System.out.println("Sales has Admin: " + user.getOamGroups().get("Sales").rolesContain("Admin"));

		// A user with no group under the prefix is refused
		try {
			StandIns.signIn(StandIns.request("Bob", "Smith"), "bsmith", "XYZ-Sales-Admin");
		} catch (CdeApplicationSecurityException e) {
			System.out.println("refused: " + e.getMessage().trim());
		}

		// 3-6. Application credentials
		auth.createUserApplicationCredentials("jdoe", "ORG1", "Jane", "Doe");
		// Null names are filled in, giving first name BSMITH and last name a single space.
		auth.createUserApplicationCredentials("bsmith", "ORG1", null, null);
		System.out.println("jdoe credentials exist: " + auth.userCredentialsExist("jdoe", "ORG1"));
		auth.storeApplicationCredentials("jdoe", "ORG1", "token=42");
		UserApplicationCredentials credentials = auth.getApplicationCredentials("jdoe", "ORG1");
		System.out.println("jdoe credentials: " + credentials.getApplicationPrefix() + " " + credentials.getOamUserId() + " "
				+ credentials.getFirstName() + " " + credentials.getLastName() + ", scratch pad: " + credentials.getScratchPadArea());
		for(OamUser oamUser : auth.getApplicationOamUsers())
			System.out.println("application user: " + oamUser.getUserId() + " [" + oamUser.getFullName() + "] " + oamUser.getOamOrganziationCode());

		// 2. A user built elsewhere, then 7. logout
		OamAuthentication wrapped = OamAuthentication.getInstance(request, user);
		System.out.println("wrapped user: " + wrapped.getOamUser().getFullName());
		// logout returns true and invalidates the session, so getSession(false) then gives null.
		System.out.println("logout: " + wrapped.logout() + ", session gone: " + (request.getSession(false) == null));
	}
}
