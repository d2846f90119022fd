package com.soldanix.sc.io.enip;

import com.ewon.ewonitf.IOServer;
import com.ewon.ewonitf.IOTag;
import com.ewon.ewonitf.IOValue;
import com.soldanix.americas.sc.extensions.logging.Logger;
import com.soldanix.sc.io.enip.packets.device.EnipPacketDeviceLiquilineAssembly100Response;
import com.soldanix.sc.io.enip.packets.device.EnipPacketDeviceProlineAssembly100Response;
import com.soldanix.sc.io.enip.packets.services.EnipServiceGetAttributeSingle;
import com.soldanix.sc.io.enip.utils.EnipTagAddress;
import com.soldanix.sc.io.enip.utils.EnipTagMap;
import com.soldanix.sc.io.enip.utils.EnipThreadList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jregex.Matcher;
import jregex.Pattern;

/**
 * EtherNet/IP IO Server
 */
public class EnipIoServer extends IOServer {

	/////////////////////
	// Constants
	/////////////////////

	// IO Server constants
	private static final String IO_SERVER_NAME = "ENIP";
	private static final String IO_SERVER_LL_TOPIC_NAME = "LL";
	private static final String IO_SERVER_FM_TOPIC_NAME = "FM";
	/**
	 * The helper lists the two topics this server accepts, LL and FM. Tags on any other topic are
	 * rejected when they are advised.
	 */
	private static final String IO_SERVER_TAG_HELPER = new StringBuffer()
			.append("{")
			.append("\"topic\":{")
			.append(" \"" + IO_SERVER_LL_TOPIC_NAME + "\":{},")
			.append("\"" + IO_SERVER_FM_TOPIC_NAME + "\":{}")
			.append("}}").toString();
	private static final String IO_SERVER_LL_THREAD_NAME = "ll-poll";
	private static final String IO_SERVER_FM_THREAD_NAME = "fm-poll";

	// Get attribute single constants for LiquiLine
	private static final byte IO_SERVER_LL_GET_ATTR_SINGLE_CLASS = 0x04;
	/**
	 * 0x64 is 100, the instance read as the Assembly100 response. The flow meter uses the same
	 * class, instance and attribute.
	 */
	private static final byte IO_SERVER_LL_GET_ATTR_SINGLE_INSTANCE = 0x64;
	private static final byte IO_SERVER_LL_GET_ATTR_SINGLE_ATTRIBUTE = 0x03;

	// Get attribute single constants for Flow Meter
	private static final byte IO_SERVER_FM_GET_ATTR_SINGLE_CLASS = 0x04;
	private static final byte IO_SERVER_FM_GET_ATTR_SINGLE_INSTANCE = 0x64;
	private static final byte IO_SERVER_FM_GET_ATTR_SINGLE_ATTRIBUTE = 0x03;

	// Config param keys
	private static final String CONFIG_KEY_LL_POLL_RATE_MS = "liquilinePollRateMs";
	private static final String CONFIG_KEY_FM_POLL_RATE_MS = "flowMeterPollRateMs";

	// Default values
	private static final long DEFAULT_POLL_RATE_MS = 5000;

	// LiquiLine register regex
	private static final String LL_DIAGNOSE_CODE_REGISTER_REGEX = "^DiagnoseCode$";
	private static final String LL_DIAGNOSE_CODE_STRING_REGISTER_REGEX = "^DiagnoseCodeString$";
	private static final String LL_STATUS_SIGNAL_REGISTER_REGEX = "^StatusSignal$";
	private static final String LL_STATUS_SIGNAL_STRING_REGISTER_REGEX = "^StatusSignalString$";
	private static final String LL_CHANNEL_REGISTER_REGEX = "^Channel$";

	// Flow Meter register regex
	private static final String FM_ACTUAL_DIAGNOSTIC_STRING_REGISTER_REGEX = "^ActualDiagnosticString$";

	// Thread data poll memory limit
	public static final int DATA_POLL_MIN_MEMORY_BYTES = 5000000;

	/////////////////////
	// Private/protected
	/////////////////////

	// Live values from config parameters
	private long llPollRateMs = DEFAULT_POLL_RATE_MS;
	private long fmPollRateMs = DEFAULT_POLL_RATE_MS;

	// Is this IO server stopping?
	private boolean isStopped = false;

	// Thread list for LL (Private Enip Network)
	private final EnipThreadList llPollThreads = new EnipThreadList();

	// Thread list for FM (Private Enip Network)
	private final EnipThreadList fmPollThreads = new EnipThreadList();

	// IP to Tag list mapping for LL (Private Enip Network)
	private final EnipTagMap llTagMap = new EnipTagMap();

	// IP to Tag list mapping for FM (Private Enip Network)
	private final EnipTagMap fmTagMap = new EnipTagMap();

	// Advised Tag List
	private final List advisedTags = new ArrayList();

	/////////////////////
	// Constructor
	/////////////////////

	/**
	 * Create the new EtherNet/IP IO Server
	 */
	public EnipIoServer() {
		// Set server name and tag helper
		setServerName(IO_SERVER_NAME);
		setTagHelper(IO_SERVER_TAG_HELPER);
	}

	/////////////////////
	// Public
	/////////////////////

	/**
	 * This method is called right after the driver loaded its configuration and
	 * just before the config pass takes place in each thread of the driver If
	 * the driver needs to configure itself, it needs to overload this method.
	 * If you need to get configuration parameters during any server action,
	 * use the methods getConfigParam - See InfoEWON API Menu Functions If the
	 * overloaded method throws an exception with a String as a parameter, the
	 * driver config is stopped and will be reported as FAULT.
	 * 
	 * @param applyConfig
	 *            Configuration and tag information ready for application
	 * @param checkConfig
	 *            Verify configuration is OK
	 * @exception Exception
	 *                If an error occurs
	 */
	public void onPassConfig(boolean applyConfig, boolean checkConfig)
			throws Exception {
		// Get config params for poll rates
		long configLlPollRateMs = Long.parseLong(getConfigParam(
				CONFIG_KEY_LL_POLL_RATE_MS, DEFAULT_POLL_RATE_MS + ""));
		// A missing parameter falls back to the 5000 ms default. A value that is not a number
		// makes parseLong throw, which fails the configuration.
		long configFmPollRateMs = Long.parseLong(getConfigParam(
				CONFIG_KEY_FM_POLL_RATE_MS, DEFAULT_POLL_RATE_MS + ""));

		// Check if checkConfig is true
		if (checkConfig) {
			// Verify that liquiline poll rate is greater than zero
			if (configLlPollRateMs <= 0) {
				// Zero or negative rates are only rejected when checkConfig is set. The values are
				// applied independently whenever applyConfig is set.
				throw new Exception(CONFIG_KEY_LL_POLL_RATE_MS
						+ " must be greater than zero (0).");
			}
			// Verify that flow meter poll rate is greater than zero
			if (configFmPollRateMs <= 0) {
				throw new Exception(CONFIG_KEY_FM_POLL_RATE_MS
						+ " must be greater than zero (0).");
			}
		}

		// Check if applyConfig is true
		if (applyConfig) {
			// Apply config parameter values
			llPollRateMs = configLlPollRateMs;
			Logger.LOG_INFO(new StringBuffer()
					.append("Configuration update applied - LiquiLine Poll Rate (MS): ")
					.append(llPollRateMs).toString());
			fmPollRateMs = configFmPollRateMs;
			Logger.LOG_INFO(new StringBuffer()
					.append("Configuration update applied - Flow Meter Poll Rate (MS): ")
					.append(fmPollRateMs).toString());
		}
	}

	/**
	 * This method is called whenever the find tag functionality of the Runtime
	 * Connection Manager is used. The driver must verify that the given IOname
	 * conforms to its IOName syntax, and add an entry to the topic given with
	 * the information of this IOName, validating this way its existence.
	 * 
	 * @param topicName
	 *            Full topic or default topic
	 * @param ioName
	 *            IOName (driver connection - follow driver rules about it or
	 *            empty)
	 * @return IOTag (see create method).
	 *         <p>
	 *         null indicates that the IOName does not match the driver syntax
	 *         or database (this syntax is USER defined) - nothing else is done
	 *         in this case. Else, the created or existent IOTag must be
	 *         returned and needs to be added to the topic.
	 */
	public IOTag onGetIoInfo(String topicName, String ioName) {
		// Create optional create IO tag object
		IOTag ioTag = null;

		// Get tag address for IO Name
		EnipTagAddress tagAddress = EnipTagAddress
				.getForIoName(ioName);

		// Determine the default data type
		int tagType = 1; // Default
		// String-typed registers get the tag type 6, and every other register keeps type 1. The
		// update methods check for type 6 to decide between writing a string value and a float
		// value.
		if (getMatcherIfRegisterMatches(LL_DIAGNOSE_CODE_STRING_REGISTER_REGEX,
				tagAddress.getRegisterAddress()) != null
				|| getMatcherIfRegisterMatches(
						LL_STATUS_SIGNAL_STRING_REGISTER_REGEX,
						tagAddress.getRegisterAddress()) != null
				|| getMatcherIfRegisterMatches(
						FM_ACTUAL_DIAGNOSTIC_STRING_REGISTER_REGEX,
						tagAddress.getRegisterAddress()) != null) { // String
			tagType = 6;
		}

		// Check if IO Name is not null or empty
		if (ioName != null && ioName.length() != 0) {
			// Create the tag using helper method
			ioTag = new IOTag(topicName, ioName, tagType, true); // Can read
																	// values
		}
		// Return the IO tag
		return ioTag;
	}

	/**
	 * Returns true if the driver is requested to stop
	 * 
	 * @return Stopped
	 */
	public synchronized boolean isStopped() {
		return isStopped;
	}

	/**
	 * Sets the stopped flag to true. Should only be called when the driver is
	 * requested to stop.
	 */
	public synchronized void setStopped() {
		// Once set, the flag is never cleared in this class.
		isStopped = true;
	}

	/**
	 * This method is called when an IO needs to be polled or checked with the
	 * value change event. In this case, we need to make sure that we update the
	 * tag's value.
	 * 
	 * @param ioTag
	 *            IO data
	 * @exception Exception
	 *                If an error occurs
	 */
	public void onAdviseIo(IOTag ioTag) throws Exception {
		// Add tag to list of tags (Updates are handled internally with threads
		// if polling is required)
		advisedTags.add(ioTag);
		Logger.LOG_DEBUG(new StringBuffer().append("Added ").append(
				ioTag.getIoName()).append(
				" to list of advised tags. (Total Advised: ").append(
				advisedTags.size()).append(")").toString());
		if (ioTag.getTopicName().equals(IO_SERVER_LL_TOPIC_NAME)) { // LL
			// Get Address for IO Name
			EnipTagAddress enipTagAddress = EnipTagAddress
					.getForIoName(ioTag.getIoName());
			// Verify that the IP Address is not already registered as Flow Meter
			if (!fmTagMap.hasList(enipTagAddress.getIpAddress())) { // No conflicting tag list
				// Verify that the IP Address has an existing liquiline list for reuse
				if (llTagMap.hasList(enipTagAddress.getIpAddress())) { // Existing list
					// Get existing list for the IP Address and add tag
					llTagMap.getList(enipTagAddress.getIpAddress()).add(ioTag);
				} else { // No existing list
					// Create list for IP Address
					List newTagMapList = new ArrayList();
					newTagMapList.add(ioTag);
					// The list must be in the map before the thread starts, because the thread
					// loop exits at once when no list is found for its IP.
					llTagMap.putList(enipTagAddress.getIpAddress(), newTagMapList);
					// Create new liquiline polling thread for IP Address
					Thread newLlPollThread = createNewLlThread(enipTagAddress.getIpAddress());
					llPollThreads.addThread(newLlPollThread);
					newLlPollThread.start();
					Logger.LOG_INFO(new StringBuffer()
							.append("Started a new LiquiLine polling thread for IP: ")
							.append(enipTagAddress.getIpAddress())
							.toString());
				}
				// Update tag value
				updateLlDataForIpAddress(enipTagAddress.getIpAddress());
			} else {
				Logger.LOG_SERIOUS(new StringBuffer()
						.append("The tag \"")
						.append(ioTag.getIoName())
						.append("\" is set to the LiquiLine (")
						.append(IO_SERVER_LL_TOPIC_NAME)
						.append(") topic, but a device with the specified IP address is already registered as a Flow Meter.")
						.toString());
			}
		} else if (ioTag.getTopicName().equals(IO_SERVER_FM_TOPIC_NAME)) { // FM
			// Get Address for IO Name
			EnipTagAddress enipTagAddress = EnipTagAddress
					.getForIoName(ioTag.getIoName());
			// Verify that the IP Address is not already registered as LiquiLine
			if (!llTagMap.hasList(enipTagAddress.getIpAddress())) { // No conflicting tag list
				// Verify that the IP Address has an existing flow meter list for reuse
				if (fmTagMap.hasList(enipTagAddress.getIpAddress())) { // Existing list
					// Get existing list for the IP Address and add tag
					fmTagMap.getList(enipTagAddress.getIpAddress()).add(ioTag);
				} else { // No existing list
					// Create list for IP Address
					List newTagMapList = new ArrayList();
					newTagMapList.add(ioTag);
					// The list is stored before the thread starts, for the same reason as on the
					// LiquiLine side.
					fmTagMap.putList(enipTagAddress.getIpAddress(), newTagMapList);
					// Create new flow meter polling thread for IP Address
					Thread newFmPollThread = createNewFmThread(enipTagAddress.getIpAddress());
					fmPollThreads.addThread(newFmPollThread);
					newFmPollThread.start();
					Logger.LOG_INFO(new StringBuffer()
							.append("Started a new Flow Meter polling thread for IP: ")
							.append(enipTagAddress.getIpAddress())
							.toString());
				}
				// Update tag value
				updateFmDataForIpAddress(enipTagAddress.getIpAddress());
			} else {
				Logger.LOG_SERIOUS(new StringBuffer()
						.append("The tag \"")
						.append(ioTag.getIoName())
						.append("\" is set to the Flow Meter (")
						.append(IO_SERVER_FM_TOPIC_NAME)
						.append(") topic, but a device with the specified IP address is already registered as a LiquiLine.")
						.toString());
			}
		} else {
			Logger.LOG_SERIOUS(new StringBuffer()
					.append("The tag \"")
					.append(ioTag.getIoName())
					.append("\" advised by the ").append(IO_SERVER_NAME)
					.append(" IO server is missing a topic or the topic specified is invalid.")
					.toString());
		}
	}

	/**
	 * This method is called when a topic is removed or cleared.
	 * 
	 * @param ioTag
	 *            IO data
	 * @exception Exception
	 *                If an error occurs
	 */
	public void onUnadviseIo(IOTag ioTag) throws Exception {
		// Remove tag to list of tags (Updates are handled internally with
		// threads if polling is required)
		advisedTags.remove(ioTag);
		Logger.LOG_DEBUG(new StringBuffer().append("Removed ").append(
				ioTag.getIoName()).append(
				" from list of advised tags.  (Total Advised: ").append(
				advisedTags.size()).append(")")
				.toString());
		// Get Address for IO Name
		EnipTagAddress enipTagAddress = EnipTagAddress
				.getForIoName(ioTag.getIoName());
		// Check LiquiLine
		if (ioTag.getTopicName().equals(IO_SERVER_LL_TOPIC_NAME)) { // LL
			// Verify that the IP Address is already registered in the poll list
			if (llTagMap.hasList(enipTagAddress.getIpAddress())) {
				// Update the list for the tag's IP Address that is now unregistered
				List llTagMapList = llTagMap.getList(enipTagAddress.getIpAddress());
				// An empty list is dropped from the map. This is what lets the polling thread for
				// that IP stop.
				llTagMapList.remove(ioTag);
				// Check if the tag list should be removed
				if (llTagMapList.size() == 0) { // No tags left
					llTagMap.removeList(enipTagAddress.getIpAddress());
				}
			} else {
				Logger.LOG_SERIOUS(new StringBuffer()
						.append("The unadvising tag \"")
						.append(ioTag.getIoName())
						.append("\" was set to the LiquiLine (")
						.append(IO_SERVER_LL_TOPIC_NAME)
						.append(") topic, but a device with the specified IP address is not registered as a LiquiLine.")
						.toString());
			}
		} else if (ioTag.getTopicName().equals(IO_SERVER_FM_TOPIC_NAME)) { // FM
			// Verify that the IP Address is already registered in the poll list
			if (fmTagMap.hasList(enipTagAddress.getIpAddress())) {
				// Update the list for the tag's IP Address that is now unregistered
				List fmTagMapList = fmTagMap.getList(enipTagAddress.getIpAddress());
				fmTagMapList.remove(ioTag);
				// Check if the tag list should be removed
				if (fmTagMapList.size() == 0) { // No tags left
					fmTagMap.removeList(enipTagAddress.getIpAddress());
				}
			} else {
				Logger.LOG_SERIOUS(new StringBuffer()
						.append("The unadvising tag \"")
						.append(ioTag.getIoName())
						.append("\" was set to the Flow Meter (")
						.append(IO_SERVER_FM_TOPIC_NAME)
						.append(") topic, but a device with the specified IP address is not registered as a Flow Meter.")
						.toString());
			}
		}
	}

	/**
	 * This method is called when the driver has to stop. All threads needs to
	 * be terminated when this method returns.
	 * 
	 * @exception InterruptedException
	 *                If the thread stop failed
	 */
	public void onStop() throws InterruptedException {
		// Indicate on stop
		setStopped();
		// Join all LL threads
		for (int x = 0; x < llPollThreads.size(); x++) {
			llPollThreads.getThread(x).join();
		}
		// Join all FM threads
		for (int x = 0; x < fmPollThreads.size(); x++) {
			fmPollThreads.getThread(x).join();
		}
	}

	/**
	 * This method is called when the driver is registered with the server
	 * 
	 * @exception Exception
	 *                If an error occurs
	 */
	public void onRegister() throws Exception {
		// Perform super.onRegister()
		super.onRegister();

		// Set Java reply timeout
		setJavaReplyTimeout(30 * 1000);

		// Log registered
		Logger.LOG_INFO("The " + IO_SERVER_NAME
				+ " IO Server has been registered!");
	}

	/**
	 * This method is called when an IO is modified on eCatcher (pushed in the
	 * IO engine from diagnostics for instance). The value has to be returned to
	 * the hardware, which is done with this method.
	 * 
	 * @param ioTag
	 *            IO data
	 * @param ioValue
	 *            Value to set (must be checked against IO type)
	 * @exception Exception
	 *                If an error occurs
	 */
	public void onPutIo(IOTag ioTag, IOValue ioValue) throws Exception {
		// Perform super.onPutIo(ioTag, ioValue)
		super.onPutIo(ioTag, ioValue);

		// Put value - ENIP is read-only
	}

	/**
	 * Create new LiquiLine polling thread with thread poll rate
	 * 
	 * @param ipAddress Thread IP Address
	 * @return The new polling thread
	 */
	public Thread createNewLlThread(final String ipAddress) {
		// The suffix is the list size before this thread is added, so the threads are named
		// ll-poll0, ll-poll1 and so on, in creation order.
		final String newThreadName = new StringBuffer().append(
				IO_SERVER_LL_THREAD_NAME).append(llPollThreads.size())
				.toString();
		return new Thread(new Runnable() {
			public void run() {
				// Specify memory tracking flag is false by default
				boolean lowMemory = false;
				// The thread ends when its IP's list is replaced, as a new advise after an empty
				// list starts a thread of its own
				final List tagList = llTagMap.getList(ipAddress);
				// Data polling loop
				while (!isStopped() && llTagMap.hasList(ipAddress)
						&& llTagMap.getList(ipAddress) == tagList
						&& llTagMap.getList(ipAddress).size() > 0) {
					// Check if amount of free device memory is less than minimum
					long availableMemoryBytes = Runtime.getRuntime()
							.freeMemory();
					// When free heap is below the limit, the poll is skipped but the sleep still
					// happens. The warning, gc and yield run only on the first low reading of a
					// run, and the flag is cleared once memory recovers.
					if (availableMemoryBytes < DATA_POLL_MIN_MEMORY_BYTES) {
						// Check if memory warning message not already logged
						if (!lowMemory) {
							// Set low memory flag
							lowMemory = true;
							// Log low memory warning
							Logger.LOG_WARN(new StringBuffer()
									.append("Low memory on device, ")
									.append((availableMemoryBytes / 1000000))
									.append(" MB left!")
									.append(" Skipping LiquiLine data poll for ")
									.append(ipAddress).append(".")
									.toString());
							// Try to free memory
							System.gc();
							Thread.yield();
						}
					} else {
						// Reset low memory flag
						lowMemory = false;
					}
					// Check if low memory flag is false
					if (!lowMemory) {
						try {
							// Perform LiquiLine data update
							updateLlDataForIpAddress(ipAddress);
							// Log debug message
							Logger.LOG_DEBUG(new StringBuffer()
									.append("The LiquiLine data polling thread has checked for data (")
									.append(ipAddress)
									.append(") and updated the applicable IO tags!")
									.toString());
						} catch (Exception e) {
							// Log error message
							Logger.LOG_CRITICAL(new StringBuffer()
									.append("The LiquiLine data polling thread has encountered an error while checking for data (")
									.append(ipAddress).append(")!")
									.toString());
							Logger.LOG_EXCEPTION(e);
						}
					}
					// Wait until next poll rate interval
					try {
						// The poll rate is read again on every pass, so a changed rate takes
						// effect after the current sleep. An interrupt only ends the sleep early,
						// and the loop condition decides whether to go on.
						Thread.sleep(llPollRateMs);
					} catch (InterruptedException e) {
						Logger.LOG_SERIOUS("An exception interrupted the LiquiLine data polling thread!");
						Logger.LOG_EXCEPTION(e);
					}
				}
				// Log shutdown message
				Logger.LOG_DEBUG(new StringBuffer()
						.append("The LiquiLine data polling thread for ")
						.append(ipAddress)
						.append(" has stopped!")
						.toString());
			}
		}, newThreadName);
	}

	/**
	 * Create new Flow Meter polling thread with thread poll rate
	 * 
	 * @param ipAddress Thread IP Address
	 * @return The new polling thread
	 */
	public Thread createNewFmThread(final String ipAddress) {
		// Numbered the same way as the LiquiLine threads: fm-poll0, fm-poll1 and so on.
		final String newThreadName = new StringBuffer().append(
				IO_SERVER_FM_THREAD_NAME).append(fmPollThreads.size())
				.toString();
		return new Thread(new Runnable() {
			public void run() {
				// Specify memory tracking flag is false by default
				boolean lowMemory = false;
				// The thread ends when its IP's list is replaced, as a new advise after an empty
				// list starts a thread of its own
				final List tagList = fmTagMap.getList(ipAddress);
				// Data polling loop
				while (!isStopped() && fmTagMap.hasList(ipAddress)
						&& fmTagMap.getList(ipAddress) == tagList
						&& fmTagMap.getList(ipAddress).size() > 0) {
					// Check if amount of free device memory is less than minimum
					long availableMemoryBytes = Runtime.getRuntime()
							.freeMemory();
					// Same memory gate as the LiquiLine thread: skip polling while free heap is
					// below the limit, and warn once per low-memory run.
					if (availableMemoryBytes < DATA_POLL_MIN_MEMORY_BYTES) {
						// Check if memory warning message not already logged
						if (!lowMemory) {
							// Set low memory flag
							lowMemory = true;
							// Log low memory warning
							Logger.LOG_WARN(new StringBuffer()
									.append("Low memory on device, ")
									.append((availableMemoryBytes / 1000000))
									.append(" MB left!")
									.append(" Skipping Flow Meter data poll for ")
									.append(ipAddress).append(".")
									.toString());
							// Try to free memory
							System.gc();
							Thread.yield();
						}
					} else {
						// Reset low memory flag
						lowMemory = false;
					}
					// Check if low memory flag is false
					if (!lowMemory) {
						try {
							// Perform Flow Meter data update
							updateFmDataForIpAddress(ipAddress);
							// Log debug message
							Logger.LOG_DEBUG(new StringBuffer()
									.append("The Flow Meter data polling thread has checked for data (")
									.append(ipAddress)
									.append(") and updated the applicable IO tags!")
									.toString());
						} catch (Exception e) {
							// Log error message
							Logger.LOG_CRITICAL(new StringBuffer()
									.append("The Flow Meter data polling thread has encountered an error while checking for data (")
									.append(ipAddress).append(")!")
									.toString());
							Logger.LOG_EXCEPTION(e);
						}
					}
					// Wait until next poll rate interval
					try {
						// The flow meter rate is re-read each pass, so configuration updates apply
						// without restarting the thread.
						Thread.sleep(fmPollRateMs);
					} catch (InterruptedException e) {
						Logger.LOG_SERIOUS("An exception interrupted the Flow Meter data polling thread!");
						Logger.LOG_EXCEPTION(e);
					}
				}
				// Log shutdown message
				Logger.LOG_DEBUG(new StringBuffer()
						.append("The Flow Meter data polling thread for ")
						.append(ipAddress)
						.append(" has stopped!")
						.toString());
			}
		}, newThreadName);
	}

	/////////////////////
	// Private
	/////////////////////

	/**
	 * Gets a matcher for the provided regex if the provided register matches
	 * otherwise null
	 * 
	 * @param regex
	 *            Regex
	 * @param register
	 *            Register
	 * @return The matcher if the provided register matches otherwise null
	 */
	private Matcher getMatcherIfRegisterMatches(String regex, String register) {
		Pattern pattern = new Pattern(regex);
		Matcher matcher = pattern.matcher(register);
		if (matcher.matches()) { // Match
			return matcher;
		} else { // No match
			return null;
		}
	}
	
	/**
	 * Gets the index of a register if it matches a regex. Note that the regex
	 * must capture the index in capture group 2.
	 * @param regex Regex
	 * @param register Register
	 * @return The register index or <code>-1</code> if the register does not
	 * match the regex
	 */
	private int getIndexIfRegisterMatches(String regex, String register) {
		// The result is -1 when the register does not match the pattern. Callers compare against
		// -1, so a pattern that can capture a negative number would be mistaken for no match.
		int index = -1; // No match
		Matcher matcher = getMatcherIfRegisterMatches(regex, register);
		if (matcher != null) {
			// Group 1 holds the prefix ("AI" or "DI") and group 2 holds the number. A pattern
			// passed here must keep that group layout, or parseInt will read the wrong text or
			// throw.
			int registerIndexCaptureGroup = 2; // Capture group 2
			index = Integer.parseInt(matcher
					.group(registerIndexCaptureGroup)); // Index
		}
		return index;
	}

	/////////////////////
	// Methods
	/////////////////////

	/**
	 * Updates and posts all data by IP address for tags in the tag map
	 * 
	 * @param ipAddress
	 *            Tag Map IP Address
	 * @throws IOException
	 *             if an I/O error occurs
	 */
	public void updateLlDataForIpAddress(String ipAddress)
			throws IOException {
		// Get tag list by IP Address
		List applicableTags = llTagMap.getList(ipAddress);
		// Send get attribute single request
		EnipPacketDeviceLiquilineAssembly100Response liquiLineAssembly100Response = 
				(EnipPacketDeviceLiquilineAssembly100Response) EnipServiceGetAttributeSingle
					.sendRequest(IO_SERVER_LL_GET_ATTR_SINGLE_CLASS,
							IO_SERVER_LL_GET_ATTR_SINGLE_INSTANCE,
							IO_SERVER_LL_GET_ATTR_SINGLE_ATTRIBUTE, ipAddress,
							EnipPacketDeviceLiquilineAssembly100Response.class);
		// Verify that data is not null
		if (liquiLineAssembly100Response != null) {
			Logger.LOG_DEBUG(new StringBuffer()
			.append("The LiquiLine device [").append(ipAddress)
			.append("] reported the following status: ")
			.append(liquiLineAssembly100Response
					.getDiagnoseCodeString()).toString());
			Logger.LOG_DEBUG(new StringBuffer()
			.append("The LiquiLine device [").append(ipAddress)
			.append("] reported the following status for channel ")
			.append(liquiLineAssembly100Response.getChannel())
			.append(": ")
			.append(liquiLineAssembly100Response
					.getStatusSignalString()).toString());
			// Update all tags
			for (int x = 0; x < applicableTags.size(); x++) {
				// Get tag and address
				IOTag applicableIoTag = (IOTag) applicableTags.get(x);
				EnipTagAddress applicableIoTagAddress = EnipTagAddress
						.getForIoName(applicableIoTag.getIoName());
				// Update and post tag data
				try {
					final String AI_PREFIX = "AI";
					final String DI_PREFIX = "DI";
					final String aiRegex = "^(" + AI_PREFIX + ")([1-9]|1[0-6])$";
					final String aiUnitRegex = "^(" + AI_PREFIX + ")([1-9]|1[0-6])Unit$";
					final String aiStatusRegex = "^(" + AI_PREFIX + ")([1-9]|1[0-6])Status$";
					final String diRegex = "^(" + DI_PREFIX + ")([1-8])$";
					final String diStatusRegex = "^(" + DI_PREFIX + ")([1-8])Status$";
					float tagValue;
					int tagQuality;
					String tagValueString = null;
					int indexNotFound = -1;
					if (getMatcherIfRegisterMatches(LL_DIAGNOSE_CODE_REGISTER_REGEX, applicableIoTagAddress.getRegisterAddress()) != null) {
						// Handle diagnose code as integer field
						tagValue = liquiLineAssembly100Response.getDiagnoseCode();
						tagQuality = 1; // Good
					} else if (getMatcherIfRegisterMatches(LL_DIAGNOSE_CODE_STRING_REGISTER_REGEX, applicableIoTagAddress.getRegisterAddress()) != null) {
						// Handle diagnose code as string field
						if (applicableIoTag.getDefaultDataType() == 6) { // String
							// The string is only written when the tag really has the string type.
							// A tag of this register created with another type falls back to the
							// numeric diagnose code.
							tagValueString = liquiLineAssembly100Response.getDiagnoseCodeString();
						}
						// A numeric value is always assigned as well, because tagValue must be
						// definitely assigned. It is only posted when no string was taken.
						tagValue = liquiLineAssembly100Response.getDiagnoseCode();
						tagQuality = 1; // Good
					} else if (getMatcherIfRegisterMatches(LL_STATUS_SIGNAL_REGISTER_REGEX, applicableIoTagAddress.getRegisterAddress()) != null) {
						// Handle channel status signal as integer field
						tagValue = liquiLineAssembly100Response.getStatusSignal();
						tagQuality = 1; // Good
					} else if (getMatcherIfRegisterMatches(LL_STATUS_SIGNAL_STRING_REGISTER_REGEX, applicableIoTagAddress.getRegisterAddress()) != null) {
						// Handle channel status signal as a string field
						if (applicableIoTag.getDefaultDataType() == 6) { // String
							tagValueString = liquiLineAssembly100Response.getStatusSignalString();
						}
						tagValue = liquiLineAssembly100Response.getStatusSignal();
						tagQuality = 1; // Good
					} else if (getMatcherIfRegisterMatches(LL_CHANNEL_REGISTER_REGEX, applicableIoTagAddress.getRegisterAddress()) != null) {
						// Handle channel as an integer field
						tagValue = liquiLineAssembly100Response.getChannel();
						tagQuality = 1; // Good
					} else {
						// Capture group 2 holds the one-based channel number, and the response
						// getters take a zero-based index. For example, "AI16" gives index 16 and
						// reads element 15, and "DI1" reads element 0. The patterns limit AI to
						// 1–16 and DI to 1–8, so the index is never zero or negative here.
						int index; // AI and DI numbering starts with 1 not zero, so subtract 1 from all indices
						if ((index = getIndexIfRegisterMatches(aiUnitRegex, applicableIoTagAddress.getRegisterAddress())) != indexNotFound) {
							tagValue = liquiLineAssembly100Response.getAiUnit(index - 1);
							tagQuality = 1; // Good
						} else if ((index = getIndexIfRegisterMatches(aiStatusRegex, applicableIoTagAddress.getRegisterAddress())) != indexNotFound) {
							tagValue = liquiLineAssembly100Response.getAiStatus(index - 1);
							tagQuality = 1; // Good
						} else if ((index = getIndexIfRegisterMatches(diStatusRegex, applicableIoTagAddress.getRegisterAddress())) != indexNotFound) {
							tagValue = liquiLineAssembly100Response.getDiStatus(index - 1);
							// The register names are tried from most to least specific, so
							// "AI3Unit" and "AI3Status" are caught by their own patterns before
							// the plain AI pattern. In the same way, "DI2Status" is caught before
							// the plain DI pattern. Each pattern is anchored at both ends, so this
							// order is kept for clarity rather than because a shorter pattern
							// could match a longer name.
							tagQuality = 1; // Good
						} else if ((index = getIndexIfRegisterMatches(aiRegex, applicableIoTagAddress.getRegisterAddress())) != indexNotFound) {
							tagValue = liquiLineAssembly100Response.getAiValue(index - 1);
							short aiStatus = liquiLineAssembly100Response.getAiStatus(index - 1);
							// A channel value is posted with good quality (1) only when its status
							// byte is 0x80 or greater. Otherwise the value is still written, but
							// it is flagged bad (0).
							tagQuality = aiStatus >= 0x80 ? // 0x80 or greater is good
									1
									: 0;
						} else if ((index = getIndexIfRegisterMatches(diRegex, applicableIoTagAddress.getRegisterAddress())) != indexNotFound) {
							tagValue = liquiLineAssembly100Response.getDiValue(index - 1);
							short diStatus = liquiLineAssembly100Response.getDiStatus(index - 1);
							tagQuality = diStatus >= 0x80 ? // 0x80 or greater is good
									1
									: 0;
						} else {
							tagValue = 0.0f;
							tagQuality = 0; // Bad
							Logger.LOG_WARN(new StringBuffer()
							.append("LiquidLine device [").append(ipAddress)
							.append("] does not support tag register: ")
							.append(applicableIoTagAddress.getRegisterAddress())
							.toString());
						}
					}
					// Check for string value to set, otherwise set float value 
					if (tagValueString != null) { 
						applicableIoTag.setValueString(tagValueString);
					} else {
						applicableIoTag.setValueFloat32(tagValue);
						// The float is also turned into text here, but only so that the debug line
						// below has something to show.
						tagValueString = Float.toString(tagValue);
					}
					Logger.LOG_DEBUG(new StringBuffer()
					.append("Updating LiquiLine device [")
					.append(applicableIoTagAddress.getIpAddress())
					.append("] register [")
					.append(applicableIoTagAddress.getRegisterAddress())
					.append("] value to [").append(tagValueString)
					.append("].").toString());
					// Quality is set before both posts, so that the value change and the quality
					// change both carry it.
					applicableIoTag.setQuality(tagQuality);
					postIoChange(applicableIoTag);
					postQuality(applicableIoTag);
				} catch (Exception e) {
					Logger.LOG_SERIOUS(new StringBuffer()
							.append("An error occurred while updating the LiquiLine register value [")
							.append(applicableIoTagAddress.getRegisterAddress())
							.append("] for device [")
							.append(applicableIoTagAddress.getIpAddress())
							.append("].").toString());
					Logger.LOG_EXCEPTION(e);
					// Set quality to bad
					try {
						// If anything for one tag fails, that tag alone is marked bad and the loop
						// goes on to the next tag. Only a failure while posting that bad quality
						// is logged a second time.
						applicableIoTag.setQuality(0);
						postQuality(applicableIoTag);
					} catch (Exception e2) {
						Logger.LOG_SERIOUS(new StringBuffer()
								.append("Unable to set tag quality to bad for the LiquiLine register value [")
								.append(applicableIoTagAddress
										.getRegisterAddress())
								.append("] on device [")
								.append(applicableIoTagAddress.getIpAddress())
								.append("].").toString());
						Logger.LOG_EXCEPTION(e2);
					}
				}
			}
		} else {
			Logger.LOG_DEBUG("Got error data in response to get attribute single request!");
		}
	}

	/**
	 * Updates and posts all data by IP address for tags in the tag map
	 * 
	 * @param ipAddress
	 *            Tag Map IP Address
	 * @throws IOException
	 *             if an I/O error occurs
	 */
	public void updateFmDataForIpAddress(String ipAddress)
			throws IOException {
		// Get tag list by IP Address
		List applicableTags = fmTagMap.getList(ipAddress);
		// Send get attribute single request
		EnipPacketDeviceProlineAssembly100Response prolineAssembly100Response = (EnipPacketDeviceProlineAssembly100Response) EnipServiceGetAttributeSingle
				.sendRequest(IO_SERVER_FM_GET_ATTR_SINGLE_CLASS,
						IO_SERVER_FM_GET_ATTR_SINGLE_INSTANCE,
						IO_SERVER_FM_GET_ATTR_SINGLE_ATTRIBUTE, ipAddress,
						EnipPacketDeviceProlineAssembly100Response.class);
		// Verify that data is not null
		if (prolineAssembly100Response != null) {
			Logger.LOG_DEBUG(new StringBuffer()
			.append("The Flow Meter device [").append(ipAddress)
			.append("] reported the following status: ")
			.append(prolineAssembly100Response
					.getActualDiagnosticsString()).toString());
			// Update all tags
			for (int x = 0; x < applicableTags.size(); x++) {
				// Get tag and address
				IOTag applicableIoTag = (IOTag) applicableTags.get(x);
				EnipTagAddress applicableIoTagAddress = EnipTagAddress
						.getForIoName(applicableIoTag.getIoName());
				// Update and post tag data
				try {
					float tagValue;
					String tagValueString = null;
					// Any register on a string-typed tag first tries the string lookup. A null
					// result means the device has no string form for that register, so the tag
					// falls through to the float path below.
					if (applicableIoTag.getDefaultDataType() == 6) { // String
						tagValueString = prolineAssembly100Response
								.getFieldStringValueForRegister(applicableIoTagAddress
										.getRegisterAddress());
						if (tagValueString != null) { // Supports the register as string
							applicableIoTag.setValueString(tagValueString);
						} // else treat as float
					}
					if (tagValueString == null) { // Float
						tagValue = prolineAssembly100Response.getFieldForRegister(applicableIoTagAddress
								.getRegisterAddress());
						tagValueString = Float.toString(tagValue);
						applicableIoTag.setValueFloat32(tagValue);
					}
					Logger.LOG_DEBUG(new StringBuffer()
					.append("Updating Flow Meter device [")
					.append(applicableIoTagAddress.getIpAddress())
					.append("] register [")
					.append(applicableIoTagAddress.getRegisterAddress())
					.append("] value to [").append(tagValueString)
					.append("].").toString());
					applicableIoTag.setQuality(1); // Good
					postIoChange(applicableIoTag);
					postQuality(applicableIoTag);
				} catch (Exception e) {
					Logger.LOG_SERIOUS(new StringBuffer()
							.append("An error occurred while updating the Flow Meter register value [")
							.append(applicableIoTagAddress.getRegisterAddress())
							.append("] for device [")
							.append(applicableIoTagAddress.getIpAddress())
							.append("].").toString());
					Logger.LOG_EXCEPTION(e);
					// Set quality to bad
					try {
						applicableIoTag.setQuality(0);
						postQuality(applicableIoTag);
					} catch (Exception e2) {
						Logger.LOG_SERIOUS(new StringBuffer()
								.append("Unable to set tag quality to bad for the Flow Meter register value [")
								.append(applicableIoTagAddress
										.getRegisterAddress())
								.append("] on device [")
								.append(applicableIoTagAddress.getIpAddress())
								.append("].").toString());
						Logger.LOG_EXCEPTION(e2);
					}
				}
			}
		} else {
			Logger.LOG_DEBUG("Got error data in response to get attribute single request!");
		}
	}
}
