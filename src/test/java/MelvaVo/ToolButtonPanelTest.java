/*
 * Checks that ToolButtonPanel.updateState enables the settings button for a role-category entry
 * whose "default" value is "false".
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

class ToolButtonPanelTest {

    @Test
    void theSettingsButtonIsEnabledForANonDefaultEntryWithSettings() {
        final JButton settings = new JButton("Settings");
        final ToolButtonPanel panel = new ToolButtonPanel(new JButton("Go to"), new JButton("Browse"), new JButton("Remove"),
                settings, new JButton("Default"));
        final Map values = new HashMap();
        // The value "false" marks the entry as not the default one, which is the case under test.
        values.put("default", "false");

        panel.updateState(new RoamingTemplateEntry(new RoamingTemplateIdentifier("Reading", CategoryKeys.ROLE,
                CategoryKeys.APPLICATION), values));

        assertTrue(settings.isEnabled());
    }
}
