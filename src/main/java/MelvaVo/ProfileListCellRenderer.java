/*
 * Draws one profile entry of a JList as an anti-aliased label. The text is the profile name, the
 * tooltip names the backing template if there is one, and the icon and font depend on the entry's
 * own selected and template-match flags. Background, foreground and enabled state follow the list.
 * The same label instance is reconfigured and returned for every cell, so each call sets every
 * property it shows again.
 */
package MelvaVo;

import com.syrobex.datamodels.userprofile.RoamingTemplateIdentifier;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;

public class ProfileListCellRenderer extends JLabel
{
    /**
     * Both icons are scaled to 12x12. OK_ICON marks entries whose isSelected() is true, and
     * NULL_ICON marks the rest.
     */
    public static final ImageIcon OK_ICON   = IconLoader.getScaledIcon("ok.png",12,12);
    public static final ImageIcon NULL_ICON = IconLoader.getScaledIcon("null-16.png",12,12);

    private Font boldFont;
    private Font plainFont;
    private Font italicFont;
    private Font boldItalicFont;

    public ProfileListCellRenderer() {
        // A JLabel is not opaque by default, and without this the per-cell background colour set
        // in getRenderComponent would not be painted.
        setOpaque(true);

        // is there a way to get the exact same font that a
        // normal item in a list would show up with ?
        plainFont      = getFont().deriveFont(Font.PLAIN);
        // The four variants are derived once from the label's own font, so rendering a cell only
        // picks a font and creates none.
        boldFont       = plainFont.deriveFont(Font.BOLD);
        italicFont     = plainFont.deriveFont(Font.ITALIC);
        boldItalicFont = plainFont.deriveFont(Font.BOLD | Font.ITALIC);
    }

    /**
     * The isSelected argument is the list's selection and only chooses colours. The icon and font
     * come from modifiedProfile.isSelected(), which is a separate flag.
     */
    public Component getRenderComponent(JList list, ProfileTemplateCellRenderer modifiedProfile, boolean isSelected, boolean cellHasFocus) {
        setText(modifiedProfile.getProfileIdentifier().getProfileName());
        setToolTipText(getTooltipText(modifiedProfile));
        setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        setEnabled(list.isEnabled());
        setIcon(iconFor(modifiedProfile));
        setFont(fontFor(modifiedProfile));

        return this;
    }

    private String getTooltipText(ProfileTemplateCellRenderer modifiedProfile) {
        RoamingTemplateIdentifier templateId = modifiedProfile.getTemplateIdentifier();
        // A null template identifier gives the "not backed" message; otherwise the template's name
        // is quoted inside the sentence.
        String tooltip = (templateId != null
                             ? ("This profile is backed by the \"" + templateId.getTemplateName() + "\" template.")
                             : "This profile is not backed by a template.");
        return tooltip;
    }

    private ImageIcon iconFor(ProfileTemplateCellRenderer modifiedProfile) {
        ImageIcon icon = NULL_ICON;
        if (modifiedProfile.isSelected()) {
            icon = OK_ICON;
        }
        return icon;
    }

    /**
     * isUnmodifiedPrefs is true when the profile does not match its template. A selected,
     * non-matching profile gets bold italic, selected alone gets bold, non-matching alone gets
     * italic, and neither gets plain.
     */
    private Font fontFor(ProfileTemplateCellRenderer modifiedProfile) {
        Font font = plainFont;
        boolean isSelected        = false;
        boolean isUnmodifiedPrefs = false;
        if (modifiedProfile.isSelected()) {
            isSelected = true;
        }
        if (!modifiedProfile.matchesTemplate()) {
            isUnmodifiedPrefs = true;
        }
        if (isSelected && isUnmodifiedPrefs) {
            font = boldItalicFont;
        } else if (isSelected) {
            font = boldFont;
        } else if (isUnmodifiedPrefs) {
            font = italicFont;
        }
        return font;
    }

    @Override
    public void paintComponent(Graphics graphics) {
        ((Graphics2D) graphics).setRenderingHint(
            RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);
        super.paintComponent(graphics);
    }
}
