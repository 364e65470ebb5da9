package com.syrobex.lib.guiutilities;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

/**
 * The roll-over effect of a component can be switched on again or off without its listeners piling up.
 */
class RollOverUtilitiesTest {

    @Test
    void enablingTwiceKeepsOneEnabledListener() {
        JButton button = new JButton("x");
        // Counts the listeners the button already has, so only the added ones are checked.
        int before = button.getPropertyChangeListeners("enabled").length;

        RollOverUtilities.enableRollOverEffect(button);
        RollOverUtilities.enableRollOverEffect(button);
        // A second enable must not add a second listener.
        assertEquals(before + 1, button.getPropertyChangeListeners("enabled").length);

        RollOverUtilities.disableRollOverEffect(button);
        // Disabling removes exactly the one listener added.
        assertEquals(before, button.getPropertyChangeListeners("enabled").length);
    }
}
