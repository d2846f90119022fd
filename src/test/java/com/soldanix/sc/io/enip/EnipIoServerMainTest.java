/*
 * Runs the program's main entry point two ways and checks the log lines it prints to the captured
 * standard output. A plain start must start the event-handler thread and switch logging to trace.
 * A start with the -StartedByMultiLoader argument must skip that thread and keep the level the
 * caller set. Both must log registration and the start and started lines.
 */
package com.soldanix.sc.io.enip;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.soldanix.americas.sc.extensions.logging.Logger;

import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import org.junit.Test;

/**
 * Starts the program through its main entry point.
 */
public class EnipIoServerMainTest extends EnipTestSupport {

	@Test
	public void standaloneStartSetsTraceStartsEventsAndRegisters() throws Exception {
		InputStream originalIn = System.in;
		PipedOutputStream events = new PipedOutputStream();
		// Swapped in before main runs, so the event-handler thread reads from a pipe this test can
		// end; the finally block puts System.in back even when an assert fails.
		System.setIn(new PipedInputStream(events));
		Logger.SET_LOG_LEVEL(4);
		try {
			EnipIoServerMain.main(new String[0]);
			Thread eventHandler = thread("event-handler");
			assertNotNull(eventHandler);
			// The end of the host's events ends the event handler thread
			events.close();
			eventHandler.join(2000);
		} finally {
			System.setIn(originalIn);
		}
		assertTrue(output().contains("CRITICAL: Starting "));
		assertTrue(output().contains("DEBUG: Log level set to trace!"));
		assertTrue(output().contains("INFO: The ENIP IO Server has been registered!"));
		assertTrue(output().contains("CRITICAL: Started "));
	}

	@Test
	public void multiLoaderStartSkipsEventsAndKeepsLogLevel() throws Exception {
		// The multi-loader's own level lets debug through
		Logger.SET_LOG_LEVEL(5);
		EnipIoServerMain.main(new String[] { "-StartedByMultiLoader" });
		assertNull(thread("event-handler"));
		assertTrue(output().contains("was started by the multi-loader application. Skipping event handler thread startup."));
		assertFalse(output().contains("Log level set to trace!"));
		assertTrue(output().contains("INFO: The ENIP IO Server has been registered!"));
		assertTrue(output().contains("CRITICAL: Started "));
	}
}
