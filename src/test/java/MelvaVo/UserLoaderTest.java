/*
 * Starts ImageServer on a free port over a temporary data directory that holds one user. It then
 * calls UserLoader.loadUser twice: once with a wrong password against the server root, and once
 * with the right password against a path on the same server where nothing answers. The server is
 * stopped in finally whether or not the assertions pass.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;

import imageserver.ImageServer;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The login's two failures (UserLoader.loadUser against the image server's stand-in): a refused
 * password is an AuthenticationException, which the login window shows; a server that does not
 * answer the data servlet is a SessionException of another kind.
 */
class UserLoaderTest {

    @TempDir
    Path data;

    /**
     * Only the URL and password vary between calls; the two nulls and the client version are
     * passed as they are.
     */
    private static ServerConnectionSettings login(final URL baseUrl, final String password) {
        return new ServerConnectionSettings(baseUrl, "radiologist", password, null, null, ProtocolRepository.CLIENT_VERSION);
    }

    @Test
    void aWrongPasswordIsRefusedAndAMissingServletIsAServerError() throws Exception {
        // Gives the user radiologist the password secret and a single privilege.
        Files.writeString(data.resolve("users.properties"), "radiologist.password = secret\nradiologist.privileges = view_image\n");
        final HttpServer server = ImageServer.start(data.toFile(), 0);
        try {
            final URL base = new URL("http://localhost:" + server.getAddress().getPort() + "/");
            final AuthenticationException refused = assertThrows(AuthenticationException.class,
                () -> new UserLoader().loadUser(login(base, "wrong")));
            assertSame(LoginResult.INVALID_USERNAME_PASSWORD, refused.getError());

            final SessionException noServlet = assertThrows(SessionException.class,
                () -> new UserLoader().loadUser(login(new URL(base, "/elsewhere/"), "secret")));
            assertSame(LoginResult.SERVER_ERROR, noServlet.getError());
            // assertThrows accepts subclasses too, so this check is what tells the server error
            // apart from a refused login.
            assertFalse(noServlet instanceof AuthenticationException);
        } finally {
            server.stop(0);
        }
    }
}
