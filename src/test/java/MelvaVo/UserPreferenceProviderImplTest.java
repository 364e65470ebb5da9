/*
 * Tests UserPreferenceProviderImpl against the preference node of a user name made unique with
 * System.nanoTime. Values are written through UserPreferenceUtilities and read back through the
 * provider. After each test the user's node is removed, so no run leaves entries behind in the
 * preference store.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;
import com.syrobex.lib.preferences.KeyPath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class UserPreferenceProviderImplTest {

    /**
     * JUnit creates a new instance for each test method, so each test gets its own user name and
     * node.
     */
    private final String user = "MelvaVoTest" + System.nanoTime();
    private final UserPreferenceProviderImpl provider = new UserPreferenceProviderImpl(null, user);

    @AfterEach
    void removeUser() throws Exception {
        UserPreferenceUtilities.getUserNode(user).removeNode();
    }

    @Test
    void aCategoryRoamsOnlyWithTheProfileTheUserChoseForIt() {
        // Before any profile name is set, the category has no roaming template.
        assertNull(provider.getRoamingTemplateIdentifier(CategoryKeys.LAYOUT));

        UserPreferenceUtilities.setProfileName(user, CategoryKeys.LAYOUT, "Reading room");

        RoamingTemplateIdentifier layout = provider.getRoamingTemplateIdentifier(CategoryKeys.LAYOUT);
        assertEquals("Reading room", layout.getTemplateName());
        assertEquals(CategoryKeys.LAYOUT, layout.getCategory());
        // Setting a profile for LAYOUT leaves GENERAL without one.
        assertNull(provider.getRoamingTemplateIdentifier(CategoryKeys.GENERAL));
    }

    @Test
    void aValueIsLocalOnlyWhenTheUsersOwnNodeHoldsIt() {
        assertFalse(provider.isKeyValueLocal(new KeyPath("/Gui/Tools", "Zoom")));

        UserPreferenceUtilities.getUserNode(user).node("Gui/Tools").put("Zoom", "2");

        assertTrue(provider.isKeyValueLocal(new KeyPath("/Gui/Tools", "Zoom")));
        // Only the key actually written under the user's node is local; a sibling key under the
        // same path is not.
        assertFalse(provider.isKeyValueLocal(new KeyPath("/Gui/Tools", "Pan")));
    }
}
