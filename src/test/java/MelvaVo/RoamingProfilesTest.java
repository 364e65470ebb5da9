package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.syrobex.datamodels.userprofile.ProfileIdentifier;
import com.syrobex.datamodels.userprofile.ProfileIdentifierCollection;
import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.lib.serialization.exception.AuthorizationException;
import com.syrobex.roamingprofiles.melvavo.MelvaVoTemplateConstants;
import com.syrobex.tools.lib.concurrent.CallAdapter;

import GuiUtilities.LookAndFeel.Theme.MetalThemeFactoryTheme;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Manage Profiles (ManageProfilesDialog over the session's RoamingProfileManager) against the
 * image server stand-in's roaming profile service, through the store that the server login gives
 * the session (MelvaVoSetup.getRoamingStore): the user's profiles and the templates of the data
 * folder are listed, a clone is saved on the server with the preferences of its source, and the
 * store asks in the session's name. The session's preferences are those of the user's active profiles: a change
 * saved is saved in the active profile, and activating another profile loads its values.
 */
class RoamingProfilesTest {

    /**
     * Each test gets a fresh data folder, so files written by one test never reach another.
     */
    @TempDir
    File data;

    private HttpServer server;
    private ProtocolRepository session;

    /** A user of this test only, whose preferences on this machine it removes. */
    private final String user = "MelvaVoTest" + System.nanoTime();

    @BeforeEach
    void logIn() throws Exception {
        write("users.properties", user + ".password = secret\n");
        // Properties keys escape spaces with a backslash. The false ShowStatusbar value is what
        // the clone must carry.
        write("profiles/" + user + "/General/Reading Room.properties", "@template=Standard\n/Gui/Appearance/ShowStatusbar=false\n");
        // Office overrides the theme that the Standard template sets to Dark.
        write("profiles/" + user + "/General/Office.properties", "@template=Standard\n/LookAndFeel/LF\\ Theme=Classic\n"
                + "/LookAndFeel/\\#timestamps/LF\\ Theme=1700000000000\n");
        // Standard is marked default, which gives the user's active General profile in the last
        // test.
        write("templates/General/Standard.properties", "@default=true\n/LookAndFeel/LF\\ Theme=Dark\n/Gui/Show\\ Toolbar=true\n");
        write("templates/Layout/Single Monitor.properties", "@default=true\n");
        // Port 0 lets the system pick a free port, and the URL reads it back.
        server = imageserver.ImageServer.start(data, 0);
        URL url = new URL("http://localhost:" + server.getAddress().getPort() + "/");
        session = new ProtocolRepository(url, false);
        session.setUsername(user);
        session.setSessionId(new UserLoader().loadUser(new ServerConnectionSettings(url, user, "secret", null, null,
                ProtocolRepository.CLIENT_VERSION)).getSessionId().getValue());
        session.setRoamingProfileStore(new MelvaVoSetup(null).getRoamingStore(session));
    }

    @AfterEach
    void stopServer() throws Exception {
        server.stop(0);
        // The user name is unique per run, and both preference nodes are removed so nothing stays
        // in this machine's preferences.
        UserPreferenceUtilities.getUserNode(user).removeNode();
        UserPreferenceUtilities.getUserTemplateNode(user).removeNode();
    }

    private void write(String path, String text) throws IOException {
        File file = new File(data, path);
        file.getParentFile().mkdirs();
        // The bytes are Latin-1, the encoding java.util.Properties uses when it reads from a
        // stream.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
    }

    @Test
    void listsTheUsersProfilesAndSavesAClone() throws Exception {
        RoamingProfileManager profiles = new RoamingProfileManager(session);
        // This is the clone's source; its ShowStatusbar value must reappear in the clone.
        ProfileIdentifier readingRoom = new ProfileIdentifier("Reading Room", user, CategoryKeys.GENERAL, CategoryKeys.APPLICATION);
        // The two profiles and the General template; the Layout template, of which the user has no profile yet
        assertEquals(3, profiles.listProfiles().filterByCategory(CategoryKeys.GENERAL).getProfileIdentifiers().size());
        assertEquals(1, profiles.listProfiles().filterByCategory(CategoryKeys.LAYOUT).getProfileIdentifiers().size());

        ProfileIdentifier clone = profiles.createProfile(readingRoom, new RoamingTemplateIdentifier("Standard", CategoryKeys.GENERAL,
                CategoryKeys.APPLICATION), "Night Shift");

        ProfileIdentifierCollection listed = profiles.listProfiles();
        assertTrue(listed.containsProfileIdentifier(clone));
        assertEquals("Standard", listed.getBackingTemplateIdentifier(clone).getTemplateName());
        // The clone was made from Reading Room with the Standard template, so it holds Reading
        // Room's false.
        assertEquals("false", session.getRoamingProfileStore().createRoamingProfileService().getProfile(clone).getUserProfile()
                .get("/Gui/Appearance/ShowStatusbar"));
    }

    @Test
    void theCreatedDefaultGlobalTemplateLeavesTheOtherTemplatesTheirAttributes() throws Exception {
        // A Global template with an attribute and no default mark: none resolves, so the default one is created
        write("templates/Global/Reading.properties", "@modality=CT\n");

        ProfileTemplateLoader.getProfileTemplate(session.getRoamingProfileStore(), CategoryKeys.APPLICATION,
                MelvaVoTemplateConstants.GLOBAL_CATEGORY, user, ProfileTemplateLoader.NO_MATCH_MATCHER);

        // The created Global template is the default one; Reading keeps its @modality instead of
        // losing it.
        assertEquals("true", read("templates/Global/Default Global template.properties").getProperty("@default"));
        assertEquals("CT", read("templates/Global/Reading.properties").getProperty("@modality"));
    }

    private Properties read(String path) throws IOException {
        Properties values = new Properties();
        try (Reader reader = Files.newBufferedReader(new File(data, path).toPath())) {
            values.load(reader);
        }
        return values;
    }

    @Test
    void theStoreAsksInTheSessionsName() {
        // The session id changes after the store was made. The store reads it on each request, so
        // the stale one is refused.
        session.setSessionId("stale");
        assertThrows(AuthorizationException.class, () -> new RoamingProfileManager(session).listProfiles());
    }

    @Test
    void aSavedPreferenceGoesToTheActiveProfileAndAnActivatedProfileBringsItsOwn() throws Exception {
        // The site's default template gives the first profile, named after it
        PreferenceNodeInterface preferences = session.getDisplaySettings().getPreferenceNode();
        assertEquals("Standard", UserPreferenceUtilities.getProfileName(user, CategoryKeys.GENERAL));
        // Dark comes from the Standard template, since the active profile does not override it.
        assertEquals(MetalThemeFactoryTheme.DARK, AppearancePreferenceStore.getLookAndFeelTheme(preferences));

        AppearancePreferenceStore.setShowToolbar(preferences, false);
        // The save reaches the server, in the active Standard profile's file, which keeps its link
        // to its template.
        session.getDisplaySettings().save(new CallAdapter());
        Properties saved = new Properties();
        try (Reader reader = Files.newBufferedReader(new File(data, "profiles/" + user + "/General/Standard.properties").toPath())) {
            saved.load(reader);
        }
        assertEquals("false", saved.getProperty("/Gui/Show Toolbar"));
        assertEquals("Standard", saved.getProperty("@template"));

        // Office brings its Classic theme. Show Toolbar falls back to the template's true, since
        // the false saved above belongs only to Standard.
        new RoamingProfileManager(session).restoreProfile(new ProfileIdentifier("Office", user, CategoryKeys.GENERAL, CategoryKeys.APPLICATION));
        assertEquals("Office", UserPreferenceUtilities.getProfileName(user, CategoryKeys.GENERAL));
        assertEquals(MetalThemeFactoryTheme.CLASSIC, AppearancePreferenceStore.getLookAndFeelTheme(preferences));
        assertTrue(AppearancePreferenceStore.isShowToolbar(preferences));

        // Reset of the active profile: its values give way to its template's
        new RoamingProfileManager(session).flushProfile(new ProfileIdentifier("Office", user, CategoryKeys.GENERAL, CategoryKeys.APPLICATION));
        // flushProfile drops Office's own Classic value, so the template's Dark shows through.
        assertEquals(MetalThemeFactoryTheme.DARK, AppearancePreferenceStore.getLookAndFeelTheme(preferences));
    }
}
