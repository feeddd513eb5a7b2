package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AppServerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    AppServer server;

    @Before
    public void setUp() throws Exception {
        File dir = tmp.getRoot();
        new File(dir, "photos/1/albums/2/3").mkdirs();
        Files.write(new File(dir, "photos/1/albums/2/3/comments").toPath(), "[]".getBytes());
        Files.write(new File(dir, "themes").toPath(), "[{\"id\":1,\"name\":\"${server}/x.png\"}]".getBytes());
        int port;
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        server = new AppServer(dir, port);
        server.start();
    }

    @After
    public void tearDown() { server.stop(); }

    private HttpURLConnection open(String path) throws Exception {
        return (HttpURLConnection) new URL(server.baseUrl() + "/api/v1/" + path).openConnection();
    }

    private static String body(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }

    @Test
    public void unchangedFeedAnswers304AndChangedOneANewEtag() throws Exception {
        HttpURLConnection c = open("themes");
        assertEquals(200, c.getResponseCode());
        assertEquals("[{\"id\":1,\"name\":\"" + server.baseUrl() + "/x.png\"}]", body(c));
        String etag = c.getHeaderField("ETag");

        c = open("themes");
        c.setRequestProperty("If-None-Match", etag);
        assertEquals(304, c.getResponseCode());

        Files.write(new File(tmp.getRoot(), "themes").toPath(), "[]".getBytes());
        c = open("themes");
        c.setRequestProperty("If-None-Match", etag);
        assertEquals(200, c.getResponseCode());
        assertEquals("[]", body(c));
    }

    @Test
    public void postedCommentIsReturnedAndListedByTheNextGet() throws Exception {
        HttpURLConnection c = open("photos/1/albums/2/3/comments");
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream os = c.getOutputStream()) { os.write("comment%5Bcontent%5D=Hola+m%C3%B3n".getBytes()); }
        assertEquals(201, c.getResponseCode());
        assertTrue(body(c).contains("\"content\":\"Hola món\""));

        String list = body(open("photos/1/albums/2/3/comments"));
        assertTrue(list, list.contains("Hola món"));
    }
}
