/*
 * Adds a hidden, full-width warning row to the given container: an icon beside a wrapping,
 * read-only text area. showMessage fills in the text and makes the row visible.
 */
package MelvaVo;

import GuiUtilities.Layouts.GridBagBuilder;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class WarningMessagePanel
{
    private JPanel panel = new JPanel( new GridBagLayout() );
    private JTextArea messageArea;

    public WarningMessagePanel( JComponent container )
    {
        GridBagBuilder builder = new GridBagBuilder().setInsets( 10, 5, 10, 5 ).setAnchor( GridBagConstraints.NORTH );

        JLabel iconLabel = new JLabel( "", IconLoader.getScaledIcon( "warning.png", 20, 20 ), SwingConstants.LEFT );

        panel.add( iconLabel, builder.setLocation( 0, 2 ).getConstraints() );

        messageArea = new JTextArea();
        messageArea.setWrapStyleWord( true );
        messageArea.setLineWrap( true );
        messageArea.setEditable( false );
        messageArea.setOpaque( false );
        // Forty columns set the text area's preferred width. With word wrap on, longer messages
        // break at word boundaries onto more lines instead of widening the row.
        messageArea.setColumns( 40 );

        panel.add( messageArea, builder.setLocation( 1, 2 ).setFill( GridBagConstraints.HORIZONTAL, 1.0, 0.0 ).getConstraints() );

        container.add( panel, builder.setLocation( 0, 10 ).setFill( GridBagConstraints.HORIZONTAL, 1.0, 0.0 )
                .setSize( 3, 1 ).getConstraints() );

        // Hidden at construction, and GridBagLayout gives invisible components no space, so the
        // row takes no room until showMessage runs.
        panel.setVisible( false );
    }

    public void showMessage( String message )
    {
        // Each call replaces any earlier text rather than appending to it.
        messageArea.setText( message );
        panel.setVisible( true );
    }
}
