package GuiUtilities.Util;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.LookAndFeel.Theme.ThemeUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * A label with a horizontal separator on either side of it.
 */
public class LabeledSeparator extends JPanel {

    private JLabel mLabel;

    public LabeledSeparator( String name ) {

        mLabel = new JLabel( name );

        setLayout( new GridBagLayout() );

        GridBagBuilder gbc = new GridBagBuilder();

        // The label sits in the middle column at weight zero, so only the two separators grow and
        // share the spare width.
        add( mLabel, gbc.setLocation( 1, 0 ).getConstraints() );

        // Fill and weight set here carry over to both separators, because the builder is reused
        // after the label was added.
        gbc = gbc.setFill( GridBagConstraints.HORIZONTAL, 1.0, 0.0 );

        // Left separator keeps a 5 pixel gap on its right, next to the label.
        add( new JSeparator( JSeparator.HORIZONTAL ),
                gbc.setLocation( 0, 0 ).setInsets( 0, 0, 0, 5 ).getConstraints() );

        add( new JSeparator( JSeparator.HORIZONTAL ),
                gbc.setLocation( 2, 0 ).setInsets( 0, 5, 0, 0 ).getConstraints() );
    }

    // Only recolours the label; the panel's own enabled state is left untouched
    public void setEnabled( boolean enabled ) {
        mLabel.setForeground( ThemeUtils.getControlTextColor( enabled ) );
    }
}
