/*
 * Checked exception for application security failures; every constructor hands its message and
 * cause unchanged to Exception.
 */
package us.co.fenbenia.state.security.exception;

public class CdeApplicationSecurityException extends Exception {

	
	public CdeApplicationSecurityException(){
		super();
	}
	
	public CdeApplicationSecurityException(String errorMsg) {
		super(errorMsg);
	}

	/**
	 * Without a message, Exception takes the cause's toString as its message.
	 */
	public CdeApplicationSecurityException(final Exception ex) {
		super(ex);
	}

	public CdeApplicationSecurityException(final String errorMsg,
			final Throwable t) {
		super(errorMsg, t);
	}

	public CdeApplicationSecurityException(Throwable t) {
		super(t);
	}
	
}
