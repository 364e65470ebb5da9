/*
 * Scroll pane with an etched, titled border showing the owner's source-mode label padded with
 * spaces, rebuilt with theme colours on each UI update.
 */
package MelvaVo;

import GuiUtilities.LookAndFeel.Theme.ThemeUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Subclass to JScrollPane that provides a custom border title.
 */
public class TitledScrollPane extends JScrollPane {

    public TitledScrollPane(SeriesTableView owner, Component view) {
        super(view);
        this.owner = owner;
        constructed = true;
        updateUI();
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // JScrollPane's constructor calls updateUI before owner is set, so the border is skipped
        // then; this constructor sets the flag and calls updateUI again.
        if (!constructed) {
            return;
        }
        // The label is read again on each call, so a source-mode change appears the next time
        // updateUI runs.
        TitledBorder border = new TitledBorder(new EtchedBorder(ThemeUtils.getThemeColor("Group.Border.highlight",
                Color.ORANGE), ThemeUtils.getThemeColor("Group.Border.shadow", Color.BLACK)), " " + SeriesTableView.getSourceMode(owner).getLabel() + " ");

        border.setTitleFont(new Font("Dialog", Font.BOLD, 14));
        border.setTitleColor(ThemeUtils.getThemeColor("Group.Font.Color", Color.BLUE));
        setBorder(border);
    }
    
    private final SeriesTableView owner; 

    private boolean constructed;

}
