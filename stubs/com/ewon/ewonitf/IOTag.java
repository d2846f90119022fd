/*
 * Stand-in for the host device's IO tag (com.ewon.ewonitf), which runs only inside the device's
 * Java runtime. It holds what the IO server sets, so that the program runs here.
 */
package com.ewon.ewonitf;

/**
 * An IO tag of a topic.
 */
public class IOTag {

	final String topicName;
	final String ioName;
	final int defaultDataType;
	final boolean canRead;
	// Last value set: a String or a Float
	Object value;
	int quality;

	/**
	 * Creates an IO tag.
	 *
	 * @param topicName the topic
	 * @param ioName the IO name
	 * @param defaultDataType the data type (6 for string)
	 * @param canRead whether the tag's values can be read
	 */
	public IOTag(String topicName, String ioName, int defaultDataType, boolean canRead) {
		this.topicName = topicName;
		this.ioName = ioName;
		this.defaultDataType = defaultDataType;
		this.canRead = canRead;
	}

	/**
	 * @return the IO name
	 */
	public String getIoName() {
		return ioName;
	}

	/**
	 * @return the topic name
	 */
	public String getTopicName() {
		return topicName;
	}

	/**
	 * @return the data type
	 */
	public int getDefaultDataType() {
		return defaultDataType;
	}

	/**
	 * Sets a string value.
	 *
	 * @param value the value
	 */
	public void setValueString(String value) {
		this.value = value;
	}

	/**
	 * Sets a float value.
	 *
	 * @param value the value
	 */
	public void setValueFloat32(float value) {
		this.value = new Float(value);
	}

	/**
	 * Sets the quality (1 good, 0 bad).
	 *
	 * @param quality the quality
	 */
	public void setQuality(int quality) {
		this.quality = quality;
	}
}
