package com.nordenia.testsupport;

import com.nordenia.stubs.server.PlatformServer;

import java.io.IOException;
import java.net.BindException;

/**
 * Starts the replacement platform server in-process on PlatformServer.PORT, with the data folder
 * stubs/server/data; idempotent. Robolectric loads test classes in its own class loaders, so one
 * JVM may hold several copies of this class: the copy that starts last takes the port over from
 * the one running (recorded in a system property), and keeps its own subscribers between starts.
 */
public final class TestServer {

    private static final String RUNNING = "com.nordenia.testsupport.TestServer.running";

    private static final long WAIT_FOR_PORT = 15 * 60 * 1000L;

    private static PlatformServer server;

    private TestServer() {
    }

    public static PlatformServer start() {
        synchronized (System.class) {
            Object running = System.getProperties().get(RUNNING);
            if (server != null && running == server && server.http() != null) {
                return server;
            }
            if (running != null) {
                try {
                    running.getClass().getMethod("stop").invoke(running);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
            if (server == null) server = new PlatformServer(PlatformServer.defaultDataDir());
            // Another test JVM on this machine may hold the port for a while: wait for it.
            for (long deadline = System.currentTimeMillis() + WAIT_FOR_PORT; ; ) {
                try {
                    server.start(PlatformServer.PORT);
                    break;
                } catch (BindException e) {
                    if (System.currentTimeMillis() > deadline) throw new IllegalStateException("port " + PlatformServer.PORT + " stays busy", e);
                    sleep();
                } catch (IOException e) {
                    throw new IllegalStateException("cannot start the platform server on port " + PlatformServer.PORT, e);
                }
            }
            System.getProperties().put(RUNNING, server);
            return server;
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
