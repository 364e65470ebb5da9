/*
 * Checks that AccessPanel asks its AccessLevelChangeConfirmer about changes for a collection that
 * has cases. A refused change returns the selection to the earlier level, and an allowed one
 * stays. A new collection starts at the confirmer's level and may change freely, and a case
 * populated with no level shows no selection.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.syrobex.datamodels.teachingfile.AccessLevel;
import com.syrobex.datamodels.teachingfile.TeachingCase;
import com.syrobex.datamodels.teachingfile.TeachingCollection;

import java.awt.Component;
import java.util.Set;

import javax.swing.JRadioButton;

import org.junit.jupiter.api.Test;

class AccessPanelTest {

    /** A collection with cases: it may become looser, never stricter. */
    private final AccessLevelChangeConfirmer noStricter = new AccessLevelChangeConfirmer() {
        // A change is refused only when the next level is stricter than the current one.
        public boolean isAllowedChange(AccessLevel current, AccessLevel next) {
            return !next.isStricterThan(current);
        }

        // Every level is offered both as a default and as a current level.
        public Set getDefaultLevels() {
            return AccessLevel.getAllAccessLevels();
        }

        public Set getCurrentLevels() {
            return AccessLevel.getAllAccessLevels();
        }

        public boolean hasAssociations() {
            return true;
        }

        // The level that a new collection starts at.
        public AccessLevel getLevel() {
            return AccessLevel.READONLY;
        }
    };

    /**
     * Clicks each radio button whose text is the level's label. Every component of the editor is
     * cast to JRadioButton, so any other kind would throw ClassCastException.
     */
    private static void click(AccessPanel panel, AccessLevel level) {
        for (Component c : panel.getEditor().getComponents()) {
            if (((JRadioButton) c).getText().equals(level.getLabel())) {
                ((JRadioButton) c).doClick();
            }
        }
    }

    @Test
    void aChangeTheConfirmerRefusesIsTakenBackAndAllowedOnesStay() {
        TeachingCollection collection = new TeachingCollection();
        collection.setCreatedBy("anna");
        collection.setAccessLevel(AccessLevel.READONLY);
        AccessPanel panel = new AccessPanel(noStricter);
        panel.initFromCollection(collection, "anna");

        // PRIVATE is refused here, so the selection goes back to READONLY.
        click(panel, AccessLevel.PRIVATE);
        assertEquals(AccessLevel.READONLY, panel.getSelectedAccessLevel());

        // PUBLIC is not stricter than READONLY, so it stays.
        click(panel, AccessLevel.PUBLIC);
        assertEquals(AccessLevel.PUBLIC, panel.getSelectedAccessLevel());
    }

    @Test
    void aNewCollectionStartsAtTheConfirmersLevelAndMayChangeFreely() {
        AccessPanel panel = new AccessPanel(noStricter);
        // A new collection starts at the confirmer's getLevel, READONLY.
        panel.initForNewCollection();
        assertEquals(AccessLevel.READONLY, panel.getSelectedAccessLevel());

        // The same stricter move that was refused for an existing collection is kept here.
        click(panel, AccessLevel.PRIVATE);
        assertEquals(AccessLevel.PRIVATE, panel.getSelectedAccessLevel());
    }

    @Test
    void aCaseWithoutALevelDoesNotKeepThePreviousCasesLevel() {
        AccessPanel panel = new AccessPanel(noStricter);
        TeachingCase teachingCase = new TeachingCase();
        teachingCase.setCreatedBy("anna");
        // A fresh case, with no level set, shows PRIVATE.
        panel.populate(teachingCase, "anna");
        assertEquals(AccessLevel.PRIVATE, panel.getSelectedAccessLevel());

        // Once the level is cleared, the panel selects nothing instead of keeping the PRIVATE from
        // the earlier populate.
        teachingCase.setAccessLevel(null);
        panel.populate(teachingCase, "anna");
        assertNull(panel.getSelectedAccessLevel());
    }
}
