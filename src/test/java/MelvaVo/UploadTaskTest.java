/*
 * Exercises file uploads built by UploadTaskFactory against a local JDK HttpServer bound to a free
 * port. A handler records the query string and the raw body of the upload request. One test uses
 * them to check that the credentials travel in the query and that each file is sent as a numbered
 * part. The other answers 404 and checks that the task reports an unavailable server with nothing
 * saved.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UploadTaskTest {

    /**
     * A fresh temporary directory for each test, filled by files().
     */
    @TempDir
    Path dir;

    /** Serves one upload with the given response code and keeps what it received. */
    private static String[] serve(HttpServer server, int code, String reply) {
        // The handler fills this array on the server's thread: index 0 gets the query and index 1
        // gets the body. The test reads the array only after the task has finished, by which point
        // the response has been sent.
        String[] received = new String[2];
        server.createContext("/DicomUpload/upload", exchange -> {
            received[0] = exchange.getRequestURI().getQuery();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            // ISO-8859-1 maps each byte to one char, so file contents and part headers can be
            // matched as text whatever bytes the multipart body holds.
            received[1] = body.toString(StandardCharsets.ISO_8859_1);
            byte[] answer = reply.getBytes(StandardCharsets.UTF_8);
            // The length is the reply's UTF-8 byte count. For the empty reply of the 404 test it
            // is 0, which HttpServer treats as a chunked body of any length; the empty write then
            // ends it.
            exchange.sendResponseHeaders(code, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        return received;
    }

    private File[] files() throws Exception {
        File a = Files.write(dir.resolve("a.dcm"), "first".getBytes()).toFile();
        File b = Files.write(dir.resolve("b.dcm"), "second".getBytes()).toFile();
        return new File[] {a, b};
    }

    @Test
    void sendsEveryFileToTheUploadServlet() throws Exception {
        // Port 0 lets the system choose a free port, which is read back from getAddress to build
        // the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String[] received = serve(server, 200, "OK");
        try {
            URL base = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            UploadTask task = UploadTaskFactory.createFileUpload(base, "doctor", "session-1", files());
            // With both files accepted, upload() yields 2, the same count getSavedCount reports
            // below.
            assertEquals(2, task.upload());
            assertTrue(task.isSuccessful());
            assertEquals(UploadState.COMPLETED, task.getState());
            assertEquals(2, task.getSavedCount());
            assertTrue(received[0].contains("username=doctor") && received[0].contains("sessionId=session-1"));
            // Parts are named by position, file-0.dcm and file-1.dcm, not after a.dcm and b.dcm on
            // disk.
            assertTrue(received[1].contains("filename=\"file-0.dcm\"") && received[1].contains("first"));
            assertTrue(received[1].contains("filename=\"file-1.dcm\"") && received[1].contains("second"));
            assertNull(UploadTaskFactory.getUploadErrorMessage(task));
        } finally {
            server.stop(0);
        }
    }

    @Test
    void aMissingServletIsReportedAsUnavailable() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve(server, 404, "");
        try {
            URL base = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/");
            UploadTask task = UploadTaskFactory.createFileUpload(base, "doctor", "session-1", files());
            // The outcome of execute() is read from the task afterwards instead of from a return
            // value.
            task.execute();
            assertFalse(task.isSuccessful());
            assertEquals(0, task.getSavedCount());
            // A 404 from the upload path surfaces as this message, and no file counts as saved.
            assertEquals("DicomUpload server unavailable", UploadTaskFactory.getUploadErrorMessage(task));
        } finally {
            server.stop(0);
        }
    }
}
