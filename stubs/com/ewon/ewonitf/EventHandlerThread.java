/*
 * Stand-in for the host device's event manager (com.ewon.ewonitf): the device's IO engine is not
 * rebuilt. It reads the host's events from standard input, one a line, and hands each to the
 * registered IO server, so that the program runs here.
 */
package com.ewon.ewonitf;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * The event manager thread. Events: "advise TOPIC IONAME", "unadvise TOPIC IONAME",
 * "put TOPIC IONAME VALUE" and "stop".
 */
public class EventHandlerThread extends Thread {

	// The registered IO server
	private static IOServer server;

	// Advised tags by "TOPIC IONAME"
	private final HashMap advisedTags = new HashMap();

	/**
	 * Creates the event manager thread.
	 *
	 * @param daemon whether the thread is a daemon thread
	 */
	public EventHandlerThread(boolean daemon) {
		super("event-handler");
		setDaemon(daemon);
	}

	/**
	 * Starts the event manager in this thread.
	 */
	public void runEventManagerInThread() {
		start();
	}

	// Registers the IO server that receives the events
	static synchronized void register(IOServer ioServer) {
		server = ioServer;
		EventHandlerThread.class.notifyAll();
	}

	// Waits until an IO server is registered
	private static synchronized IOServer getServer() throws InterruptedException {
		while (server == null) {
			EventHandlerThread.class.wait();
		}
		return server;
	}

	/**
	 * Reads events until standard input ends or "stop".
	 */
	public void run() {
		try {
			// In this stub events come from standard input; on the device the host's IO engine
			// delivers them.
			BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] event = line.trim().split("\\s+");
				try {
					IOServer ioServer = getServer();
					String key = event.length > 2 ? event[1] + " " + event[2] : null;
					if (event[0].equals("advise") && key != null) {
						IOTag ioTag = ioServer.onGetIoInfo(event[1], event[2]);
						if (ioTag != null) {
							advisedTags.put(key, ioTag);
							ioServer.onAdviseIo(ioTag);
						}
					} else if (event[0].equals("unadvise") && advisedTags.containsKey(key)) {
						ioServer.onUnadviseIo((IOTag) advisedTags.remove(key));
					} else if (event[0].equals("put") && event.length > 3 && advisedTags.containsKey(key)) {
						ioServer.onPutIo((IOTag) advisedTags.get(key), new IOValue(event[3]));
					} else if (event[0].equals("stop")) {
						ioServer.onStop();
						System.exit(0);
					} else if (event[0].length() > 0) {
						System.out.println("Unknown event: " + line);
					}
				} catch (Exception e) {
					e.printStackTrace(System.out);
				}
			}
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
	}
}
