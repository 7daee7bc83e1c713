package com.nordenia.testsupport;

import com.nordenia.stubs.server.PlatformServer;

import java.io.IOException;

/**
 * Starts the replacement platform server in-process on PlatformServer.PORT, with the data folder
 * stubs/server/data; idempotent. Robolectric loads test classes in its own class loaders, so one
 * JVM may hold several copies of this class: the copy that starts last takes the port over from
 * the one running (recorded in a system property), and keeps its own subscribers between starts.
 */
public final class TestServer {

    private static final String RUNNING = "com.nordenia.testsupport.TestServer.running";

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
            try {
                if (server == null) server = new PlatformServer(PlatformServer.defaultDataDir());
                server.start(PlatformServer.PORT);
            } catch (IOException e) {
                throw new IllegalStateException("cannot start the platform server on port " + PlatformServer.PORT, e);
            }
            System.getProperties().put(RUNNING, server);
            return server;
        }
    }
}
