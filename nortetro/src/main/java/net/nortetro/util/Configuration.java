package net.nortetro.util;

/**
 * A configuration file read and written through YMLUtils.
 */
public interface Configuration {

	/**
	 * True when a missing key must not make YMLUtils replace the whole file with defaults.
	 */
	public boolean isProtected();

	public void configCheck();

	public void addDefaults();

	public void loadkeys();

}
