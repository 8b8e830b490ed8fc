package net.nortetro;

/**
 * The plug-in's own checked exception.
 */
public class NorteTroException extends Exception {

	private static final long serialVersionUID = 1L;

	public NorteTroException(String message) {
		super(message);
	}

}
