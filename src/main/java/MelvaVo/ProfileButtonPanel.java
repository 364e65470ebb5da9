/*
 * Stacks four caller-supplied buttons (rename, edit, delete, duplicate) in one column, and
 * updateButtons sets their enabled state and the delete tooltip from the profile cell it is given.
 */
package MelvaVo;

import GuiUtilities.Util.GuiUtilities;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

public class ProfileButtonPanel extends JPanel
{
    private final JButton renameButton;
    private final JButton editButton;  
    private final JButton deleteButton;
    private final JButton duplicateButton;    
    
    public ProfileButtonPanel(JButton renameButton, JButton editButton,JButton deleteButton, JButton duplicateButton)
    {   
        this.renameButton = renameButton;
        this.editButton = editButton;
        this.deleteButton = deleteButton;
        this.duplicateButton = duplicateButton;
        
        setLayout(new BorderLayout());
        
        // The grid gives all four buttons the same size with 5-pixel vertical gaps; placing it at
        // BorderLayout.NORTH keeps it at its preferred height at the top instead of stretching
        // over the whole panel.
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new GridLayout(4, 1, 0, 5));

        buttonPanel.add( this.renameButton);
        buttonPanel.add( this.editButton);        
        buttonPanel.add(this.deleteButton);        
        buttonPanel.add(this.duplicateButton);
        
        add(buttonPanel, BorderLayout.NORTH);
    }       
    
    /**
     * A null cell disables all four buttons. Otherwise edit and duplicate are enabled, and rename
     * and delete depend on the cell: a selected (in-use) profile blocks both, and a
     * template-matching one blocks only delete. Every branch also sets the delete tooltip, either
     * to the reason delete is blocked or to null, so a reason from an earlier cell never lingers.
     */
    public void updateButtons(ProfileTemplateCellRenderer cell)
    {
        
       if (cell == null) 
       {
          renameButton.setEnabled(false);
          editButton.setEnabled(false);
          deleteButton.setEnabled(false);
          deleteButton.setToolTipText(null);
          duplicateButton.setEnabled(false);
       }
       else
       {
          editButton.setEnabled(true);
          duplicateButton.setEnabled(true);
         
         if (cell.isSelected())
         {
            this.renameButton.setEnabled(false);
            this.deleteButton.setEnabled(false);
            this.deleteButton.setToolTipText(GuiUtilities.getToolTip("Profile deletion not allowed.", " Cannot delete the selected profile since  this profile is currently in use by MelvaVo.")); 
         }
         else
         {
             this.renameButton.setEnabled(true);
             if (cell.matchesTemplate())
             {
                this.deleteButton.setEnabled(false);
                this.deleteButton.setToolTipText(GuiUtilities.getToolTip("Profile deletion not allowed.", " Cannot delete the selected profile since  it's a system created profile."));                 
             }
             else
             {
                this.deleteButton.setEnabled(true);
                this.deleteButton.setToolTipText(null);                 
             }
         }  
       }
    }
}
