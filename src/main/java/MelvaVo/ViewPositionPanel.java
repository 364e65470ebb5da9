/*
 * Panel that edits a ViewPosition's rotation and scale, with four angle buttons acting as one
 * exclusive choice and a spinner holding the scale as a percentage. loadPosition copies a position
 * into the controls, converting radians to degrees and a scale fraction to a percent.
 * applyPosition writes the chosen angle and the spinner value back the opposite way. selectedIndex
 * is set by button clicks and by loadPosition, and applyPosition reads it.
 */
package MelvaVo;

import GuiUtilities.LookAndFeel.Theme.SyrobexTheme;
import GuiUtilities.Util.LabeledSeparator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class ViewPositionPanel extends JPanel
{
    /**
     * These bounds are percentages, so 10 to 1000 means scale fractions 0.1 to 10.
     */
    private static final double minScale = 10.00;
    private static final double maxScale = 1000.00;
    private static final double scaleStep = 10.00;
    
    /**
     * angles and angleButtons are parallel arrays, and selectedIndex indexes both.
     */
    private final int[] angles = new int[] {0, -90, 90, 180};
    private JButton[] angleButtons = new JButton[angles.length];
    private int selectedIndex = 0;
    private JSpinner scaleSpinner;

    public ViewPositionPanel()
    {
        buildLayout();
    }

    private void buildLayout()
    {
        JLabel angleLabel = new JLabel("Rotation Angle:");
        JPanel anglePanel = new JPanel();
        anglePanel.setLayout(new GridLayout(3,3,0,0));
    
        JLabel scaleLabel = new JLabel("Viewport Scale:");
        SpinnerNumberModel model = 
            new SpinnerNumberModel
                (100.00, minScale, maxScale, scaleStep);
        scaleSpinner = new JSpinner(model);

        // Create a selectable button for each rotation angle
        for(int i = 0; i < angles.length; i++)
        {
            // Each pass adds a spacer and then a button, so the grid fills row by row: spacer, 0,
            // spacer; then -90, spacer, 90; then spacer, 180 and an empty cell. This puts 0 at top
            // centre, -90 on the left, 90 on the right and 180 at bottom centre.
            anglePanel.add(Box.createRigidArea(new Dimension(25,25)));
            JButton selButton = new JButton(Integer.toString(angles[i]))
            {
                private boolean selected = false;

                // Reapplies the background after a look-and-feel update resets it. JButton's
                // constructor also calls updateUI before the field initializer runs, while
                // selected is still false, so buttons start in the deselected colour.
                @Override
                public void updateUI()
                {
                    super.updateUI();
                    updateBackground();
                }

                private void updateBackground()
                {
                    if(selected)
                    {
                        setBackground(SyrobexTheme.getAlmRotationControlSelectedColor());
                    }
                    else
                    {
                        setBackground(SyrobexTheme.getAlmRotationControlDeselectedColor());
                    }
                }

                // Keeps the selection only in this flag and the background colour;
                // super.setSelected isn't called, so the button model's selected state doesn't
                // change.
                @Override
                public void setSelected(boolean selected)
                {
                    this.selected = selected;
                    updateBackground();
                }
            };

            selButton.setFont(new Font("Arial", Font.PLAIN, 10));
            selButton.setPreferredSize(new Dimension(25,25));
            selButton.setBorder(BorderFactory.createEmptyBorder());
            anglePanel.add(selButton);
            angleButtons[i] = selButton;
        }
        
        ActionListener angleListener = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Makes the buttons exclusive: the clicked button is marked selected and its index
                // stored, and every other button is cleared.
                for(int i = 0; i < angleButtons.length; i++)
                {
                    JButton button = angleButtons[i];
                    if(e.getSource() == button)
                    {
                        selectedIndex = i;
                        button.setSelected(true);
                    }
                    else
                    {
                        button.setSelected(false);
                    }
                }
            }
        };

        for(int i = 0; i < angles.length; i++)
            angleButtons[i].addActionListener(angleListener);
    
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(gridbag);

        c.fill = GridBagConstraints.BOTH;
        c.gridheight = 1;
        c.gridwidth = 2;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.insets = new Insets(5,5,5,5);
    
        LabeledSeparator sep = new LabeledSeparator(" View Position");
        add(sep);
        // The same constraints object is reused for every component; GridBagLayout.setConstraints
        // stores a copy, so later edits to c don't affect components already placed.
        gridbag.setConstraints
            (sep, c);
    
        c.fill = GridBagConstraints.NONE;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 1.0;
        c.insets = new Insets(5,5,5,5);
        add(angleLabel);
        gridbag.setConstraints
            (angleLabel, c);

        c.fill = GridBagConstraints.NONE;
        c.gridx = 1;
        c.gridy = 1;
        add(anglePanel);
        gridbag.setConstraints
            (anglePanel, c);
    
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 2;
        add(scaleLabel);
        gridbag.setConstraints
            (scaleLabel, c);

        JPanel scalePanel = new JPanel(new BorderLayout());
        scalePanel.add(BorderLayout.CENTER, scaleSpinner);
        scalePanel.add(BorderLayout.EAST, new JLabel(" %"));
        c.fill = GridBagConstraints.NONE;
        c.gridx = 1;
        c.gridy = 2;
        c.weightx = 1.0;
        add(scalePanel);
        gridbag.setConstraints
            (scalePanel, c);
    }
    
    /**
     * Load the position object into the panel for editing
     */
    public void loadPosition(ViewPosition position)
    {
        // Rounds the rotation to whole degrees and maps 270 to -90 so it matches a button; 3π/2
        // radians selects the -90 button. Any other angle, such as 45 or -180, clears every button
        // and leaves selectedIndex unchanged.
        int rotationAngle = (int)Math.round(Math.toDegrees(position.getRotation()));
        if (rotationAngle == 270)
        {
            rotationAngle = -90;
        }
        for(int i = 0; i < angles.length; i++)
        {
            if(angles[i] == rotationAngle)
            {
                selectedIndex = i;
                angleButtons[i].setSelected(true);
            
            }
            else
            {
                angleButtons[i].setSelected(false);
            }
        }
        // The spinner shows a percent, so a scale of 1.5 displays as 150.
        scaleSpinner.setValue
            (new Double(position.getScale() * 100.00));
    }
    
    /**
     * Apply the entered orientation & scale to the position object
     */
    public void applyPosition(ViewPosition position)
    {
        // The -90 button gives -π/2 radians and a spinner value of 150 gives scale 1.5; the Double
        // cast relies on the model being built with double values.
        position.setRotation(Math.toRadians(angles[selectedIndex]));
        position.setScale(
            ((Double)scaleSpinner.getValue()).doubleValue()/100.00);
    }
}
