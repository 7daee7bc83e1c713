/*
 * Replacement platform server: a small stand-in for the Leap platform server, the affiliates endpoint,
 * the campaign endpoints, the profiling site and the card gateways, which cannot be had here.
 * Plain JDK HTTP server on 127.0.0.1; it works from the requests it gets and from the data folder
 * stubs/server/data, which a person can edit.
 */
package com.nordenia.stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

public class PlatformServer {

    /** The port the app's settings point at (127.0.0.1). */
    public static final int PORT = 18080;

    private final File dataDir;
    private final Map<String, MessageHandler> handlers = new HashMap<String, MessageHandler>();
    private HttpServer http;

    public PlatformServer(File dataDir) {
        this.dataDir = dataDir;
        registerAll();
    }

    /** Every area adds the handlers of its message types here, one line each. */
    private void registerAll() {
    }

    public void register(String messageType, MessageHandler handler) {
        handlers.put(messageType, handler);
    }

    public MessageHandler handler(String messageType) {
        return handlers.get(messageType);
    }

    /** A file of the data folder, e.g. dataFile("catalogs/catalogs.json"). */
    public File dataFile(String path) {
        return new File(dataDir, path);
    }

    public HttpServer http() {
        return http;
    }

    public synchronized PlatformServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.start();
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    /** The data folder beside this source folder, found from the working directory. */
    public static File defaultDataDir() {
        File dir = new File("stubs/server/data");
        return dir.isDirectory() ? dir : new File(System.getProperty("user.dir"), "stubs/server/data");
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        new PlatformServer(defaultDataDir()).start(port);
        System.out.println("Replacement platform server on http://127.0.0.1:" + port);
    }
}
