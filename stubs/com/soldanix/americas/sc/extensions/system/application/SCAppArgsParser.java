/*
 * Replacement for the utility library's SCAppArgsParser (com.soldanix.americas.sc.extensions),
 * which no registry serves, so that the program runs here. Only the members the program calls.
 */
package com.soldanix.americas.sc.extensions.system.application;

/**
 * Parses the program arguments.
 */
public class SCAppArgsParser {

	// Argument given when the multi-loader application starts the program
	private static final String STARTED_BY_MULTI_LOADER_ARG = "-StartedByMultiLoader";

	// Was the multi-loader flag given?
	private boolean startedByMultiLoader = false;

	/**
	 * Parses the program arguments.
	 *
	 * @param args the program arguments
	 */
	public SCAppArgsParser(String[] args) {
		for (int x = 0; x < args.length; x++) {
			if (args[x].equals(STARTED_BY_MULTI_LOADER_ARG)) {
				startedByMultiLoader = true;
			}
		}
	}

	/**
	 * Returns true when the arguments hold the multi-loader flag.
	 *
	 * @return started by the multi-loader
	 */
	public boolean getStartedByMultiLoader() {
		return startedByMultiLoader;
	}
}
