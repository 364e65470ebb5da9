/*
 * Builds a panel that stacks a bold title, an optional wrapping description and a scrollable area
 * holding a given component, top to bottom in one GridBagLayout column. The class holds only this
 * static factory and cannot be instantiated.
 */
package MelvaVo;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.Panel.ScrollablePanel;

import StringUtilities.StringCheck;

import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final class LabeledPanels
{
    private static final int HORIZONTAL_INSET = 10;
    private static final int VERTICAL_INSET = 20;

    private LabeledPanels()
    {
    }

    public static JComponent createLabeledPanel(
        final String title,
        final String description,
        final JComponent iconPanel)
    {
        int y = 0;

        // One builder serves all three rows. Each add sets location, anchor, insets and fill anew,
        // and GridBagLayout copies the constraints on add, so nothing from an earlier row carries
        // over.
        final GridBagBuilder builder = new GridBagBuilder();

        // Lays the container out twice.
        final GridBagLayout panelLayout = new GridBagLayout()
        {
            // The second pass runs after the first has given each child its bounds. A
            // line-wrapping JTextArea reports a preferred height that depends on its current
            // width, so the second pass can use the height that fits the width just assigned.
            public void layoutContainer(final Container parent)
            {
                super.layoutContainer(parent);
                super.layoutContainer(parent);
            }
        };

        final JPanel panel = new JPanel(panelLayout);

        final JLabel titleLabel = new JLabel();
        titleLabel.setText(title);
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));

        final JTextArea descriptionLabel = new JTextArea();
        descriptionLabel.setBorder(BorderFactory.createEmptyBorder());
        descriptionLabel.setEditable(false);
        descriptionLabel.setLineWrap(true);
        descriptionLabel.setWrapStyleWord(true);
        descriptionLabel.setOpaque(false);
        descriptionLabel.setText(description);

        // GridBagLayout skips invisible components, so a blank description leaves no empty row
        // between the title and the scroll pane.
        if(StringCheck.isStringBlank(description))
        {
            descriptionLabel.setVisible(false);
        }

        final JPanel panelPanel = new ScrollablePanel(150, 50, false, true);
        panelPanel.setLayout(new CardLayout());

        JComponent panelComponent;
        panelPanel.add(iconPanel,"icon");
        panelComponent = panelPanel;
        final JScrollPane scrollPane = new JScrollPane(panelComponent);
        scrollPane.setBorder(null);
        // y++ places the rows at 0, 1 and 2; only the scroll pane row fills in both directions.
        panel.add(
            titleLabel,
            builder.setLocation(0, y++)
                .setAnchor(GridBagConstraints.NORTH)
                .setInsets(VERTICAL_INSET, HORIZONTAL_INSET, 0, HORIZONTAL_INSET)
                .setFill(GridBagConstraints.NONE, 0, 0).getConstraints()
            );
        panel.add(
            descriptionLabel,
            builder.setLocation(0, y++)
                .setAnchor(GridBagConstraints.NORTH)
                .setInsets(VERTICAL_INSET, HORIZONTAL_INSET, 0, HORIZONTAL_INSET)
                .setFill(GridBagConstraints.HORIZONTAL, 1, 0).getConstraints()
            );
        panel.add(
            scrollPane,
            builder
                .setInsets(VERTICAL_INSET, HORIZONTAL_INSET, 0, HORIZONTAL_INSET)
                .setAnchor(GridBagConstraints.NORTH)
                .setFill(GridBagConstraints.BOTH, 1, 1)
                .setLocation(0, y++).getConstraints()
            );

        panel.validate();
        return panel;
    }
}
