package pl.com.tt.msport;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import clubserver.ClubServer;

/**
 * Runs the replacement web service (stubs/server) on the port that R.string.server_url names,
 * once for the test JVM.
 */
public final class TestServer {

    public static final int PORT = 8765;
    private static ClubServer server;

    private TestServer() {
    }

    public static synchronized void ensureStarted() {
        if (server != null) {
            return;
        }
        try {
            server = ClubServer.start(PORT, new File("stubs/server/data.json"));
        } catch (RuntimeException e) {
            if (!(e.getCause() instanceof BindException)) {
                throw e;
            }
            // Already serving: started by another sandbox of this JVM.
        }
    }

    /** What the server now serves at that path under /ws/. */
    public static String get(String path) throws IOException {
        HttpURLConnection connection =
                (HttpURLConnection) new URL("http://localhost:" + PORT + "/ws/" + path).openConnection();
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
    }
}
