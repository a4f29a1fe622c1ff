package us.co.fenbenia.state.security.exception;

public class CdeSecurityException extends Exception {

	private Throwable cause;

	public CdeSecurityException() {
		super((Throwable) null);
	}

	// Keeps the wrapped exception itself as the cause, and its text as the message
	public CdeSecurityException(Exception ex) {
		super(ex);
		cause = ex;
	}

	public CdeSecurityException(String errorMsg) {
		super(errorMsg, null);
	}

	public CdeSecurityException(final String errorMsg, final Throwable t) {
		// Passing null means any later initCause call throws IllegalStateException.
		super(errorMsg, null);
		this.cause = t;
	}

	public CdeSecurityException(Throwable cause) {
		this.cause = cause;
	}

	public Throwable getException() {
		return this.cause;
	}

	/**
	 * Stack traces read the cause from this field, not from Throwable.
	 */
	@Override
	public Throwable getCause() {
		return this.cause;
	}
}
