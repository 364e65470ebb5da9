/*
 * Static helpers for Swing panels and buttons. They swap a BorderLayout panel's single content,
 * build one-row toolbars of roll-over buttons from actions, make titled transparent BorderLayout
 * panels, and make roll-over radio buttons and check boxes. createToolbar feeds
 * createRollOverButton into createToolbarFromButtons. createNorthCenterPanel builds on
 * createTitledPanel, which applies the shared titled border.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.RollOverUtilities;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.border.TitledBorder;

/**
 * Static methods for constructing panels and buttons.
 */
public class ViewEditorPanels
{
    public static void setPanelContent(final JPanel panel, final JComponent newContent)
    {
        // The assert runs only when assertions are enabled. add() without a constraint puts the
        // content in the BorderLayout center, the slot that removeAll just cleared.
        assert panel.getLayout() instanceof BorderLayout;

        panel.removeAll();
        panel.add(newContent);
        // invalidate followed by validate lays the panel out at once, and repaint redraws it, so
        // the new content shows without waiting for a later layout pass.
        panel.invalidate();
        panel.validate();
        panel.repaint();
    }

    public static JPanel createToolbar(final Action... actions)
    {
        final Collection<JButton> buttons = new ArrayList<JButton>(actions.length);
        for (final Action action : actions) {
            buttons.add(createRollOverButton(action));
        }
        return createToolbarFromButtons(buttons);
    }

    public static JPanel createToolbarFromButtons(final Collection buttons)
    {
        // One row with one column per button and a 5-pixel horizontal gap, so every button gets
        // the same width; three buttons give a 1x3 grid. An empty collection gives 0 columns,
        // which GridLayout accepts because rows is 1.
        final JPanel panel = new JPanel(new GridLayout(1, buttons.size(), 5, 0));
        // The cast is unchecked, so an element that is not a JButton throws ClassCastException
        // here.
        for (final JButton button : (Collection<JButton>)buttons) {
            panel.add(button);
        }
        return panel;
    }

    private static JComponent setTitledBorder(final JComponent cmpnt, final String title)
    {
        // Empty 5-pixel border on all sides with the title drawn on it. The title font is the
        // component's own font at size 14 with style 1.
        final TitledBorder titledBorder = BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), title);
        titledBorder.setTitleFont(cmpnt.getFont().deriveFont(14.0f).deriveFont(1));
        titledBorder.setTitleJustification(2);
        cmpnt.setBorder(titledBorder);
        return cmpnt;
    }

    public static JPanel createTitledPanel(final String title)
    {
        final JPanel panel = new JPanel(new BorderLayout());
        panel.setOpaque(false);
        return (JPanel)setTitledBorder(panel, title);
    }

    public static JPanel createNorthCenterPanel(final String title, final JComponent top, final JComponent bottom)
    {
        final JPanel font = createTitledPanel(title);
        ((BorderLayout)font.getLayout()).setVgap(15);
        font.add(top, "North");
        font.add(bottom, "Center");
        return font;
    }

    public static JButton createRollOverButton(final Action action)
    {
        final JButton button = new JButton(action);
        RollOverUtilities.enableRollOverEffect(button);
        return button;
    }

    private static JToggleButton createToggleButton(final String label, final boolean isRadio)
    {
        // Both subclasses are built here, so the two public factories share the opacity and
        // roll-over setup. Their casts back always succeed because isRadio picks the matching
        // type.
        final JToggleButton button = isRadio ? new JRadioButton(label) : new JCheckBox(label);
        button.setOpaque(false);
        RollOverUtilities.enableRollOverEffect(button);
        return button;
    }

    public static JRadioButton createRadioButton(final String label)
    {
        return (JRadioButton)createToggleButton(label, true);
    }

    public static JCheckBox createCheckBox(final String label)
    {
        return (JCheckBox)createToggleButton(label, false);
    }
}
