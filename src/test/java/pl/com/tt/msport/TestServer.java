package pl.com.tt.msport;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import clubserver.ClubServer;

/**
 * Runs the replacement web service (stubs/server) on the port that R.string.server_url names,
 * once for the test JVM.
 */
public final class TestServer {

    /** The port of the app's server_url. */
    public static final int PORT = serverUrlPort();
    private static ClubServer server;

    private TestServer() {
    }

    private static int serverUrlPort() {
        try {
            String values = new String(Files.readAllBytes(Paths.get("src/main/res/values/core.xml")), "UTF-8");
            Matcher matcher = Pattern.compile("name=\"server_url\">http://localhost:(\\d+)/").matcher(values);
            if (!matcher.find()) {
                throw new IllegalStateException("server_url names no localhost port");
            }
            return Integer.parseInt(matcher.group(1));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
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

    /** The same, parsed as JSON. */
    public static JsonElement json(String path) throws IOException {
        return JsonParser.parseString(get(path));
    }
}
