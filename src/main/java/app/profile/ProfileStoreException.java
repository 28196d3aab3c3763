package app.profile;

/**
 * Thrown to indicate ProfileStore errors.
 */
public final class ProfileStoreException extends Exception {

	/**
	 * Used without a message for an unknown options version or an empty options store.
	 */
	public ProfileStoreException() {
	}

	/**
	 * Carries the message of the wrapped RMS or I/O exception.
	 */
	public ProfileStoreException(String message) {
		super(message);
	}

}
