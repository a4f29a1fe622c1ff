/*
 * Stand-in for WebLogic's weblogic.security.Security, for building and running outside WebLogic.
 * Not shipped in the library's jar: WebLogic supplies the real class.
 */
package weblogic.security;

import java.security.AccessController;

import javax.security.auth.Subject;

public class Security {

	/**
	 * The subject the calling code runs as, set with Subject.doAs as WebLogic runs a request
	 * as its signed-in user; null outside doAs.
	 */
	@SuppressWarnings("removal")
	public static Subject getCurrentSubject() {
		return Subject.getSubject(AccessController.getContext());
	}
}
