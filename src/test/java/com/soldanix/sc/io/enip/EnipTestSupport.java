package com.soldanix.sc.io.enip;

import static org.junit.Assert.assertTrue;

import com.soldanix.americas.sc.extensions.logging.Logger;

import enipdevice.EnipDeviceStandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Captures standard output, where the log and the host's posts go, and runs device stand-ins on
 * loopback addresses, closing them after each test.
 */
public abstract class EnipTestSupport {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final ByteArrayOutputStream captured = new ByteArrayOutputStream();
	private final List<EnipDeviceStandIn> devices = new ArrayList<EnipDeviceStandIn>();
	private PrintStream originalOut;

	@Before
	public void captureOutput() {
		originalOut = System.out;
		System.setOut(new PrintStream(captured, true));
		// Level 6 lets the debug lines some tests assert reach the output; a test may set another
		// level after this.
		Logger.SET_LOG_LEVEL(6);
	}

	@After
	public void restoreOutput() throws IOException {
		for (EnipDeviceStandIn device : devices) {
			device.close();
		}
		System.setOut(originalOut);
		// Replays the captured output so it still shows in the test run.
		originalOut.print(captured.toString());
	}

	/** What was printed so far. */
	protected String output() {
		return captured.toString();
	}

	/** Forgets what was printed so far. */
	protected void clearOutput() {
		captured.reset();
	}

	/** Waits up to five seconds until the output holds the text. */
	protected void waitFor(String text) throws InterruptedException {
		// 100 tries of 50 ms make the five seconds.
		for (int x = 0; x < 100 && !output().contains(text); x++) {
			Thread.sleep(50);
		}
		assertTrue("Output lacks: " + text, output().contains(text));
	}

	/** The bytes of the values. */
	public static byte[] bytes(int... values) {
		byte[] bytes = new byte[values.length];
		for (int x = 0; x < values.length; x++) {
			// Keeps the low 8 bits, so 0xFF becomes -1.
			bytes[x] = (byte) values[x];
		}
		return bytes;
	}

	/** A zeroed little-endian buffer of an assembly's size. */
	protected static ByteBuffer assembly(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** Writes the buffer's bytes as hex to the device's data file. */
	protected File writeData(File dataFile, ByteBuffer data) throws IOException {
		// The whole backing array is written, whatever the buffer's position; 0x0A 0xFF is written
		// as 0a ff.
		Files.writeString(dataFile.toPath(), HexFormat.ofDelimiter(" ").formatHex(data.array()));
		return dataFile;
	}

	/** Starts a device stand-in on ip:44818 answering with the data. */
	protected File startDevice(String ip, ByteBuffer data) throws IOException {
		File dataFile = writeData(folder.newFile(), data);
		EnipDeviceStandIn device = new EnipDeviceStandIn(ip, dataFile);
		devices.add(device);
		device.start();
		return dataFile;
	}

	/** The live thread of that name, or null. */
	protected static Thread thread(String name) {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals(name) && thread.isAlive()) {
				return thread;
			}
		}
		return null;
	}
}
