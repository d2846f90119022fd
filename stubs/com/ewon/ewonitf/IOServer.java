/*
 * Stand-in for the host device's IO server API (com.ewon.ewonitf): the device's IO engine is not
 * rebuilt. It does the host's part for the IO server and no more, so that the program runs here.
 */
package com.ewon.ewonitf;

/**
 * An IO server that the host's IO engine registers and calls.
 */
public abstract class IOServer {

	String serverName;
	String tagHelper;
	int javaReplyTimeout;

	/**
	 * @param serverName the server name
	 */
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	/**
	 * @param tagHelper the tag helper
	 */
	public void setTagHelper(String tagHelper) {
		this.tagHelper = tagHelper;
	}

	/**
	 * @param javaReplyTimeout the reply timeout in milliseconds
	 */
	public void setJavaReplyTimeout(int javaReplyTimeout) {
		this.javaReplyTimeout = javaReplyTimeout;
	}

	/**
	 * Gets a configuration parameter, read from the Java system property of that name.
	 *
	 * @param key the parameter name
	 * @param defaultValue the value when the parameter is not set
	 * @return the parameter value
	 */
	public String getConfigParam(String key, String defaultValue) {
		// This stub reads system properties; the real IOServer reads the IO server's configuration
		// on the device.
		return System.getProperty(key, defaultValue);
	}

	/**
	 * Called when the server is registered.
	 *
	 * @throws Exception if an error occurs
	 */
	public void onRegister() throws Exception {
	}

	/**
	 * Called when a value is written to a tag.
	 *
	 * @param ioTag the tag
	 * @param ioValue the value
	 * @throws Exception if an error occurs
	 */
	public void onPutIo(IOTag ioTag, IOValue ioValue) throws Exception {
	}

	/**
	 * Runs the configuration pass.
	 *
	 * @param applyConfig apply the configuration
	 * @param checkConfig check the configuration
	 * @throws Exception the configuration fault
	 */
	public abstract void onPassConfig(boolean applyConfig, boolean checkConfig) throws Exception;

	/**
	 * Finds the tag for an IO name.
	 *
	 * @param topicName the topic
	 * @param ioName the IO name
	 * @return the tag or null
	 */
	public abstract IOTag onGetIoInfo(String topicName, String ioName);

	/**
	 * Called when a tag is advised.
	 *
	 * @param ioTag the tag
	 * @throws Exception if an error occurs
	 */
	public abstract void onAdviseIo(IOTag ioTag) throws Exception;

	/**
	 * Called when a tag is unadvised.
	 *
	 * @param ioTag the tag
	 * @throws Exception if an error occurs
	 */
	public abstract void onUnadviseIo(IOTag ioTag) throws Exception;

	/**
	 * Called when the server stops.
	 *
	 * @throws Exception if an error occurs
	 */
	public abstract void onStop() throws Exception;

	/**
	 * Posts the tag's value.
	 *
	 * @param ioTag the tag
	 */
	public void postIoChange(IOTag ioTag) {
		System.out.println("IO change: " + ioTag.topicName + " " + ioTag.ioName + " = " + ioTag.value);
	}

	/**
	 * Posts the tag's quality.
	 *
	 * @param ioTag the tag
	 */
	public void postQuality(IOTag ioTag) {
		System.out.println("IO quality: " + ioTag.topicName + " " + ioTag.ioName + " = " + ioTag.quality);
	}

	/**
	 * Registers the server with the event manager, then runs its configuration pass.
	 *
	 * @throws Exception if the registration fails
	 */
	public void registerServer() throws Exception {
		EventHandlerThread.register(this);
		onRegister();
		try {
			onPassConfig(true, true);
		} catch (Exception e) {
			System.out.println("Configuration FAULT: " + e.getMessage());
		}
	}
}
