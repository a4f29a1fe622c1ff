/*
 * Stand-in for WebLogic's weblogic.security.principal.WLSUserImpl, for building and running
 * outside WebLogic. Not shipped in the library's jar: WebLogic supplies the real class.
 */
package weblogic.security.principal;

import java.security.Principal;

public class WLSUserImpl implements Principal {

	private final String name;

	public WLSUserImpl(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
