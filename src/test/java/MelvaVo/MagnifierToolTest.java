package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The Magnification Glass on the viewing frame's tool bar, logged in to the image server's
 * stand-in: a toggle button with its tooltip, one of the mouse modes.
 */
class MagnifierToolTest {

    /** The first button in the container whose action has the command. */
    private static AbstractButton withCommand(final Container container, final String command) {
        // Depth-first; buttons are matched by their action's command, not their text, and null
        // answers a missing one.
        for (final Component child : container.getComponents()) {
            if (child instanceof AbstractButton && ((AbstractButton) child).getAction() != null
                    && command.equals(((AbstractButton) child).getAction().getValue(Action.ACTION_COMMAND_KEY))) {
                return (AbstractButton) child;
            }
            if (child instanceof Container) {
                final AbstractButton found = withCommand((Container) child, command);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void theToolBarsMagnificationGlassIsAToggleButtonWithItsTooltip() throws Exception {
        try (StandInSession standIn = new StandInSession()) {
            // Reads and clicks run on the event thread; an assertion failing there comes back out
            // of invokeAndWait and fails the test.
            SwingUtilities.invokeAndWait(() -> {
                final AbstractButton glass = withCommand(standIn.frame().getContentPane(), MagnifierTool.MAG_GLASS_NAME);
                assertEquals("Magnification Glass", glass.getToolTipText());
                assertTrue(glass instanceof JToggleButton);

                glass.doClick();
                assertTrue(glass.isSelected());
                // The action's selected state follows the button's, for every control that shares
                // the action.
                assertEquals(Boolean.TRUE, glass.getAction().getValue(Action.SELECTED_KEY));
                // Another mouse mode takes its place
                withCommand(standIn.frame().getContentPane(), "PAN").doClick();
                // The mouse modes are exclusive: choosing PAN clears the glass.
                assertFalse(glass.isSelected());
            });
        }
    }
}
