/*
 * Swing panel showing a header line above a smaller description and a separator, all placed in the
 * north region so they keep their natural height within the 400 by 150 preferred size.
 */
package MelvaVo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class HeaderPanel extends JPanel
{
    public HeaderPanel(String headerValue, String description)
    {
        setLayout(new BorderLayout(20, 20));
        setPreferredSize(new Dimension(400, 150));
        JPanel headerPanel = new JPanel(new BorderLayout(5, 5));
        headerPanel.add(new JLabel(headerValue), "North");
        JLabel clinicalDescription = new JLabel(description);
        // Style 0 is Font.PLAIN; the description keeps the label's font family at 10 points.
        Font descriptionFont = clinicalDescription.getFont().deriveFont(0, 10F);
        clinicalDescription.setFont(descriptionFont);
        headerPanel.add(clinicalDescription, "Center");
        JSeparator separator = new JSeparator();
        headerPanel.add(separator, "South");
        add(headerPanel, "North");
    }
}
