/*
 * Drives EnipIoServer through the callbacks an IO engine makes: registration, configuration pass,
 * tag lookup, advise, unadvise, put and stop. Its devices are local servers on loopback addresses
 * that answer with hand-built assembly bytes, and each test checks the "IO change" and "IO
 * quality" lines posted to standard output. Each test gets a freshly registered server with 100 ms
 * poll rates, and the server is stopped afterwards so its polling threads end before the next
 * test. LiquiLine tags use topic LL and a 168-byte assembly; flow meter tags use topic FM and a
 * 32-byte assembly.
 */
package com.soldanix.sc.io.enip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ewon.ewonitf.IOTag;
import com.ewon.ewonitf.IOValue;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The server created and registered as EnipIoServerMain does it, its callbacks called as the host
 * calls them, devices answered by the device stand-in.
 */
public class EnipIoServerTest extends EnipTestSupport {

	private EnipIoServer server;

	@Before
	public void startServer() throws Exception {
		// Set before the constructor and registerServer, whose configuration pass reads them
		// through getConfigParam; 100 ms keeps the polling test's wait short.
		System.setProperty("liquilinePollRateMs", "100");
		System.setProperty("flowMeterPollRateMs", "100");
		server = new EnipIoServer();
		server.registerServer();
	}

	@After
	public void stopServer() throws Exception {
		// JUnit runs this before the base class's @After, so polling stops before the devices are
		// closed.
		server.onStop();
		System.clearProperty("liquilinePollRateMs");
		System.clearProperty("flowMeterPollRateMs");
	}

	// A LiquiLine Assembly 100 with AI n's value, status and unit
	private static ByteBuffer liquiline() {
		// 168 bytes holds AI1 to AI16 in 8-byte steps from offset 8, then DI1 to DI8 in 4-byte
		// steps from offset 136: 136 + 8 * 4 = 168.
		return assembly(168);
	}

	/**
	 * Each analog input takes 8 bytes: a float value, then a 16-bit status and a 16-bit unit; AI3,
	 * for example, lands at offsets 24, 28 and 30.
	 */
	private static void putAi(ByteBuffer data, int n, float value, int status, int unit) {
		data.putFloat(8 + 8 * (n - 1), value).putShort(12 + 8 * (n - 1), (short) status)
				.putShort(14 + 8 * (n - 1), (short) unit);
	}

	/**
	 * Each digital input takes a 16-bit value and a 16-bit status; DI8 lands at offsets 164 and
	 * 166.
	 */
	private static void putDi(ByteBuffer data, int n, int value, int status) {
		data.putShort(136 + 4 * (n - 1), (short) value).putShort(138 + 4 * (n - 1), (short) status);
	}

	/**
	 * Looks the tag up and advises it as the event handler does, so the posts from the first read
	 * land in the captured output.
	 */
	private IOTag advise(String topic, String ioName) throws Exception {
		IOTag tag = server.onGetIoInfo(topic, ioName);
		server.onAdviseIo(tag);
		return tag;
	}

	private void assertPosted(String topicAndName, String value, int quality) {
		// The trailing newline pins the whole value, so "2.5" cannot match "2.55"; the full output
		// becomes the failure message.
		assertTrue(output(), output().contains("IO change: " + topicAndName + " = " + value + "\n"));
		assertTrue(output(), output().contains("IO quality: " + topicAndName + " = " + quality + "\n"));
	}

	private void assertRefusedPass(String key, String value, String message) {
		System.setProperty(key, value);
		clearOutput();
		// The pass is called directly rather than through registerServer, so a refusal surfaces as
		// an exception instead of a "Configuration FAULT" line.
		Exception e = assertThrows(Exception.class, () -> server.onPassConfig(true, true));
		assertEquals(message, e.getMessage());
		assertFalse(output().contains("Configuration update applied"));
		// Restores a valid rate so that each following refusal is caused by its own key alone.
		System.setProperty(key, "100");
	}

	@Test
	public void configurationPassAppliesRatesAndRefusesBadOnes() throws Exception {
		System.setProperty("liquilinePollRateMs", "1500");
		// Left unset, the flow meter rate falls back to its default, logged as 5000.
		System.clearProperty("flowMeterPollRateMs");
		server.onPassConfig(true, true);
		assertTrue(output().contains("INFO: Configuration update applied - LiquiLine Poll Rate (MS): 1500"));
		assertTrue(output().contains("INFO: Configuration update applied - Flow Meter Poll Rate (MS): 5000"));

		assertRefusedPass("liquilinePollRateMs", "0", "liquilinePollRateMs must be greater than zero (0).");
		assertRefusedPass("flowMeterPollRateMs", "-1", "flowMeterPollRateMs must be greater than zero (0).");
		// A non-numeric rate fails with the number parser's own message.
		assertRefusedPass("liquilinePollRateMs", "fast", "For input string: \"fast\"");
	}

	@Test
	public void findTagTypesStringRegistersAndRefusesMalformedNames() {
		// The IO name is IP, comma, register; registers ending in "String" get data type 6 and the
		// others type 1.
		assertEquals(6, server.onGetIoInfo("LL", "127.0.0.1,DiagnoseCodeString").getDefaultDataType());
		assertEquals(6, server.onGetIoInfo("LL", "127.0.0.1,StatusSignalString").getDefaultDataType());
		assertEquals(6, server.onGetIoInfo("FM", "127.0.0.2,ActualDiagnosticString").getDefaultDataType());
		assertEquals(1, server.onGetIoInfo("LL", "127.0.0.1,DiagnoseCode").getDefaultDataType());
		assertEquals(1, server.onGetIoInfo("FM", "127.0.0.2,actualdiagnostic").getDefaultDataType());

		String message = "Tag IO name does not contain the correct components, or is otherwise improperly formatted!";
		// Only two comma-separated parts are accepted; one part or three parts get the same
		// refusal.
		assertEquals(message, assertThrows(IllegalArgumentException.class,
				() -> server.onGetIoInfo("LL", "127.0.0.1")).getMessage());
		assertEquals(message, assertThrows(IllegalArgumentException.class,
				() -> server.onGetIoInfo("LL", "127.0.0.1,AI1,AI2")).getMessage());
	}

	@Test
	public void readsLiquiline() throws Exception {
		ByteBuffer data = liquiline();
		putAi(data, 1, 1.5f, 0x80, 0);
		startDevice("127.0.0.1", data);
		advise("LL", "127.0.0.1,AI1");
		assertPosted("LL 127.0.0.1,AI1", "1.5", 1);
	}

	@Test
	public void liquilineRegistersDecodeWithTheirQualities() throws Exception {
		ByteBuffer data = liquiline();
		// Offset 4 holds the diagnose code 22 as a 16-bit value, offset 6 the status signal 4, and
		// offset 7 the channel 1.
		data.putShort(4, (short) 22).put(6, (byte) 4).put(7, (byte) 1);
		putAi(data, 2, 2.5f, 0x7F, 0);
		putAi(data, 3, 3.0f, 0x80, 9);
		putAi(data, 16, 16.0f, 0x81, 0);
		putDi(data, 1, 1, 0x80);
		putDi(data, 8, 1, 0x10);
		startDevice("127.0.0.1", data);
		String[] registers = { "DiagnoseCode", "DiagnoseCodeString", "StatusSignal", "StatusSignalString",
				"Channel", "AI2", "AI3", "AI3Unit", "AI3Status", "AI16", "DI1", "DI8", "DI8Status", "AI17" };
		for (int x = 0; x < registers.length; x++) {
			advise("LL", "127.0.0.1," + registers[x]);
		}
		// A string register on a tag that is not string-typed gets the number
		server.onAdviseIo(new IOTag("LL", "127.0.0.1,StatusSignalString", 1, true));

		// The same code 22 posts as 22.0 on DiagnoseCode and as its F022 text on the string-typed
		// tag.
		assertPosted("LL 127.0.0.1,DiagnoseCode", "22.0", 1);
		assertPosted("LL 127.0.0.1,DiagnoseCodeString",
				"F022: Temp. sensor (Temperature sensor defective Replace sensor)", 1);
		assertPosted("LL 127.0.0.1,StatusSignal", "4.0", 1);
		assertPosted("LL 127.0.0.1,StatusSignalString", "4: Maintenance", 1);
		assertPosted("LL 127.0.0.1,StatusSignalString", "4.0", 1);
		assertPosted("LL 127.0.0.1,Channel", "1.0", 1);
		// Input status sets the quality: AI2's 0x7F gives 0 while 0x80 and 0x81 give 1, and DI8's
		// 0x10 gives 0.
		assertPosted("LL 127.0.0.1,AI2", "2.5", 0);
		assertPosted("LL 127.0.0.1,AI3", "3.0", 1);
		assertPosted("LL 127.0.0.1,AI3Unit", "9.0", 1);
		// The status register posts the raw status: 0x80 = 128.
		assertPosted("LL 127.0.0.1,AI3Status", "128.0", 1);
		assertPosted("LL 127.0.0.1,AI16", "16.0", 1);
		assertPosted("LL 127.0.0.1,DI1", "1.0", 1);
		assertPosted("LL 127.0.0.1,DI8", "1.0", 0);
		assertPosted("LL 127.0.0.1,DI8Status", "16.0", 1);
		// AI17 is past the sixteen inputs, so it posts 0.0 with quality 0 along with a warning.
		assertPosted("LL 127.0.0.1,AI17", "0.0", 0);
		assertTrue(output().contains("WARN: LiquidLine device [127.0.0.1] does not support tag register: AI17"));
	}

	@Test
	public void readsProline() throws Exception {
		// Volume flow is the float at offset 8 of the 32-byte flow meter assembly.
		startDevice("127.0.0.2", assembly(32).putFloat(8, 1.5f));
		advise("FM", "127.0.0.2,volumeflow");
		assertPosted("FM 127.0.0.2,volumeflow", "1.5", 1);
	}

	@Test
	public void prolineRegistersDecodeInAnyCase() throws Exception {
		// Offset 4 holds the diagnostic as a 32-bit int, (2 << 24) + 104 = 33554536, which is
		// posted as the float 3.3554536E7; floats at 12, 16, 20, 24 and 28 carry mass flow,
		// conductivity and the three totalizers.
		ByteBuffer data = assembly(32).putInt(4, (2 << 24) + 104).putFloat(12, 2.0f).putFloat(16, 3.0f);
		data.putFloat(20, 4.0f).putFloat(24, 5.0f).putFloat(28, 6.0f);
		startDevice("127.0.0.2", data);
		// Register names match in any case; "pressure" is not a flow meter register and posts NaN.
		String[] registers = { "ActualDiagnostic", "MassFlow", "CONDUCTIVITY", "totalizer1", "Totalizer2",
				"totalizer3", "ActualDiagnosticString", "pressure" };
		for (int x = 0; x < registers.length; x++) {
			advise("FM", "127.0.0.2," + registers[x]);
		}
		// The diagnostic string only goes to a string tag
		server.onAdviseIo(new IOTag("FM", "127.0.0.2,ActualDiagnosticString", 1, true));

		assertPosted("FM 127.0.0.2,ActualDiagnostic", "3.3554536E7", 1);
		assertPosted("FM 127.0.0.2,MassFlow", "2.0", 1);
		assertPosted("FM 127.0.0.2,CONDUCTIVITY", "3.0", 1);
		assertPosted("FM 127.0.0.2,totalizer1", "4.0", 1);
		assertPosted("FM 127.0.0.2,Totalizer2", "5.0", 1);
		assertPosted("FM 127.0.0.2,totalizer3", "6.0", 1);
		assertPosted("FM 127.0.0.2,ActualDiagnosticString", "C411: Up-/download active", 1);
		// On a tag of type 1, the string register posts NaN instead of its text.
		assertPosted("FM 127.0.0.2,ActualDiagnosticString", "NaN", 1);
		assertPosted("FM 127.0.0.2,pressure", "NaN", 1);
	}

	@Test
	public void pollingPostsChangedDeviceData() throws Exception {
		ByteBuffer data = liquiline();
		putAi(data, 1, 1.5f, 0x80, 0);
		// The returned file is what the device answers from, so rewriting it changes the next
		// poll's reply.
		File dataFile = startDevice("127.0.0.1", data);
		advise("LL", "127.0.0.1,AI1");
		// Advising the first tag for an IP starts a polling thread, here named ll-poll0.
		assertNotNull(thread("ll-poll0"));
		putAi(data, 1, 2.5f, 0x80, 0);
		writeData(dataFile, data);
		// At the 100 ms poll rate, the change arrives well within waitFor's five seconds.
		waitFor("IO change: LL 127.0.0.1,AI1 = 2.5");
	}

	@Test
	public void topicRulesRefuseAnIpOnBothTopicsAndUnknownTopics() throws Exception {
		startDevice("127.0.0.1", liquiline());
		startDevice("127.0.0.2", assembly(32));
		advise("LL", "127.0.0.1,AI1");
		advise("FM", "127.0.0.2,volumeflow");
		clearOutput();

		advise("FM", "127.0.0.1,volumeflow");
		advise("LL", "127.0.0.2,AI1");
		advise("XX", "127.0.0.1,AI2");
		assertTrue(output().contains("SERIOUS: The tag \"127.0.0.1,volumeflow\" is set to the Flow Meter (FM) topic,"
				+ " but a device with the specified IP address is already registered as a LiquiLine."));
		assertTrue(output().contains("SERIOUS: The tag \"127.0.0.2,AI1\" is set to the LiquiLine (LL) topic,"
				+ " but a device with the specified IP address is already registered as a Flow Meter."));
		assertTrue(output().contains("SERIOUS: The tag \"127.0.0.1,AI2\" advised by the ENIP IO server is missing"
				+ " a topic or the topic specified is invalid."));
		assertFalse(output().contains("IO change: FM 127.0.0.1"));
		assertFalse(output().contains("IO change: LL 127.0.0.2"));
		assertFalse(output().contains("IO change: XX"));
	}

	@Test
	public void unadviseEndsThePollingThreadOfAnEmptyIp() throws Exception {
		startDevice("127.0.0.1", liquiline());
		IOTag tag = advise("LL", "127.0.0.1,AI1");
		Thread pollThread = thread("ll-poll0");
		// This was the IP's only tag, so unadvising it leaves nothing to poll and its thread ends.
		server.onUnadviseIo(tag);
		pollThread.join(2000);
		assertFalse(pollThread.isAlive());

		// A second unadvise finds no LiquiLine at that IP any more, and it only logs.
		server.onUnadviseIo(tag);
		assertTrue(output().contains("SERIOUS: The unadvising tag \"127.0.0.1,AI1\" was set to the LiquiLine (LL)"
				+ " topic, but a device with the specified IP address is not registered as a LiquiLine."));
	}

	@Test
	public void writeSendsNothingToTheDevice() throws Exception {
		// No device listens on 127.0.0.3: any attempt to send would fail
		server.onPutIo(server.onGetIoInfo("LL", "127.0.0.3,AI1"), new IOValue("5"));
		// No connection attempt was logged, so onPutIo did not try to reach the device.
		assertFalse(output().contains("Opening an EtherNet/IP socket connection"));
	}

	@Test
	public void stopJoinsEveryPollingThread() throws Exception {
		startDevice("127.0.0.1", liquiline());
		startDevice("127.0.0.2", assembly(32));
		advise("LL", "127.0.0.1,AI1");
		advise("FM", "127.0.0.2,volumeflow");
		Thread llThread = thread("ll-poll0");
		Thread fmThread = thread("fm-poll0");
		// onStop returns only after both threads have ended, so isAlive is checked at once without
		// a join.
		server.onStop();
		assertTrue(server.isStopped());
		assertFalse(llThread.isAlive());
		assertFalse(fmThread.isAlive());
	}

	@Test
	public void undecodableReplyLeavesTagsAndUnreachableDeviceFailsTheRead() throws Exception {
		// A 10-byte assembly is too short to decode, so advising logs the error-data line and
		// posts nothing.
		startDevice("127.0.0.1", assembly(10));
		advise("LL", "127.0.0.1,AI1");
		assertTrue(output().contains("DEBUG: Got error data in response to get attribute single request!"));
		assertFalse(output().contains("IO change"));

		assertThrows(IOException.class, () -> advise("LL", "127.0.0.3,AI1"));
		// The polling thread logs the failure and goes on to the next poll
		String pollError = "CRITICAL: The LiquiLine data polling thread has encountered an error while checking"
				+ " for data (127.0.0.3)!";
		waitFor(pollError);
		// Clearing the output and matching again shows that a later poll logged the same failure.
		clearOutput();
		waitFor(pollError);
	}
}
