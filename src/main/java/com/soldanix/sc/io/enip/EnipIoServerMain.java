package com.soldanix.sc.io.enip;

import com.ewon.ewonitf.EventHandlerThread;
import com.soldanix.americas.sc.extensions.logging.Logger;
import com.soldanix.americas.sc.extensions.system.application.SCAppArgsParser;

/**
 * The main class for the EtherNet/IP I/O Server example application. This class is responsible for
 * starting the application, setting up the application environment, and initializing the
 * EtherNet/IP I/O Server. The application may be started by the multi-loader application, in which
 * case the event handler thread startup is skipped.
 */
public class EnipIoServerMain {

    /**
     * The main entry point for the application.
     *
     * @param args The command line arguments passed to the application.
     * @throws Exception If an error occurs while starting the application.
     */
    public static void main(String[] args) throws Exception {
        // Log startup information
        Logger.LOG_CRITICAL(
                "Starting "
                        + EnipIoServerMain.class.getPackage().getImplementationTitle()
                        + " version "
                        + EnipIoServerMain.class.getPackage().getImplementationVersion()
                        + "...");

        // Parse program arguments
        SCAppArgsParser appArgsParser = new SCAppArgsParser(args);

        // Only a standalone start raises logging to trace (6); under the multi-loader the log
        // level already in effect is left unchanged.
        if (!appArgsParser.getStartedByMultiLoader()) {
            // Set log level to trace (6) if the application was not started by the multi-loader
            Logger.SET_LOG_LEVEL(6);
            // This is logged after the level change, so the new trace level filters it and not the
            // earlier one.
            Logger.LOG_DEBUG("Log level set to trace!");
        }

        // Start the event handler thread if the application was not started by the multi-loader
        if (!appArgsParser.getStartedByMultiLoader()) {
            // Create a new event handler thread
            EventHandlerThread eventHandler = new EventHandlerThread(false);

            // Start the event handler thread in a new thread
            eventHandler.runEventManagerInThread();
        } else {
            // The event handler thread does not need to be started by this application
            // Log that the event handler thread startup was skipped
            Logger.LOG_DEBUG(
                    EnipIoServerMain.class.getPackage().getImplementationTitle()
                            + " was started by the multi-loader application. Skipping event handler"
                            + " thread startup.");
        }

        // Create a new EtherNet/IP I/O Server instance
        EnipIoServer enipIoServer = new EnipIoServer();

        // Register the EtherNet/IP I/O Server
        enipIoServer.registerServer();

        // Log startup information
        Logger.LOG_CRITICAL(
                "Started " + EnipIoServerMain.class.getPackage().getImplementationTitle() + "!");
    }
}
