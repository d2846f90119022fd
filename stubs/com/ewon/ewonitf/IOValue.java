/*
 * Stand-in for the host device's IO value (com.ewon.ewonitf), which runs only inside the device's
 * Java runtime, so that the program runs here.
 */
package com.ewon.ewonitf;

/**
 * The value of a write to an IO tag.
 */
public class IOValue {

	final String value;

	/**
	 * Creates the value of a write.
	 *
	 * @param value the value as typed
	 */
	public IOValue(String value) {
		this.value = value;
	}
}
