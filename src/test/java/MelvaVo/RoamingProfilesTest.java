package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.syrobex.datamodels.userprofile.ProfileIdentifier;
import com.syrobex.datamodels.userprofile.ProfileIdentifierCollection;
import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;
import com.syrobex.lib.serialization.exception.AuthorizationException;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Manage Profiles (ManageProfilesDialog over the session's RoamingProfileManager) against the
 * image server stand-in's roaming profile service, through the store that the server login gives
 * the session (MelvaVoSetup.getRoamingStore): the user's profiles of the data folder are listed,
 * a clone is saved on the server with the preferences of its source, and the store asks in the
 * session's name.
 */
class RoamingProfilesTest {

    @TempDir
    File data;

    private HttpServer server;
    private ProtocolRepository session;

    @BeforeEach
    void logIn() throws Exception {
        write("users.properties", "radiologist.password = secret\n");
        write("profiles/radiologist/General/Reading Room.properties", "@template=Standard\n/Gui/Appearance/ShowStatusbar=false\n");
        server = imageserver.ImageServer.start(data, 0);
        URL url = new URL("http://localhost:" + server.getAddress().getPort() + "/");
        session = new ProtocolRepository(url, false);
        session.setUsername("radiologist");
        session.setSessionId(new UserLoader().loadUser(new ServerConnectionSettings(url, "radiologist", "secret", null, null,
                ProtocolRepository.CLIENT_VERSION)).getSessionId().getValue());
        session.setRoamingProfileStore(new MelvaVoSetup(null).getRoamingStore(session));
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
    }

    private void write(String path, String text) throws IOException {
        File file = new File(data, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
    }

    @Test
    void listsTheUsersProfilesAndSavesAClone() throws Exception {
        RoamingProfileManager profiles = new RoamingProfileManager(session);
        ProfileIdentifier readingRoom = new ProfileIdentifier("Reading Room", "radiologist", CategoryKeys.GENERAL, CategoryKeys.APPLICATION);
        assertEquals(1, profiles.listProfiles().filterByCategory(CategoryKeys.GENERAL).getProfileIdentifiers().size());

        ProfileIdentifier clone = profiles.createProfile(readingRoom, new RoamingTemplateIdentifier("Standard", CategoryKeys.GENERAL,
                CategoryKeys.APPLICATION), "Night Shift");

        ProfileIdentifierCollection listed = profiles.listProfiles();
        assertTrue(listed.containsProfileIdentifier(clone));
        assertEquals("Standard", listed.getBackingTemplateIdentifier(clone).getTemplateName());
        assertEquals("false", session.getRoamingProfileStore().createRoamingProfileService().getProfile(clone).getUserProfile()
                .get("/Gui/Appearance/ShowStatusbar"));
    }

    @Test
    void theStoreAsksInTheSessionsName() {
        session.setSessionId("stale");
        assertThrows(AuthorizationException.class, () -> new RoamingProfileManager(session).listProfiles());
    }
}
