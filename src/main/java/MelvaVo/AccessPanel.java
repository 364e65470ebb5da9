package MelvaVo;

import com.syrobex.datamodels.teachingfile.AccessLevel;
import com.syrobex.datamodels.teachingfile.TeachingCase;
import com.syrobex.datamodels.teachingfile.TeachingCollection;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The access level chooser of a teaching file object: a label and one radio button per access
 * level the confirmer offers. A change the confirmer does not allow is taken back
 * (SessionLockAccessListener); an object without associations may change freely. Given a
 * UserContext, its levels and rules are the confirmer's.
 */
public class AccessPanel {

    /**
     * Decides which levels get a button, whether a change is allowed, and the start level of a new
     * collection.
     */
    private final AccessLevelChangeConfirmer confirmer;
    private final JLabel label = new JLabel("Access Level");
    private final JPanel editor = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    private final ButtonGroup group = new ButtonGroup();
    /** Button of each offered level, in AccessLevel order. */
    private final Map buttons = new LinkedHashMap();
    /** The selection before the latest change. */
    private ButtonModel selection;
    /**
     * True when the object has no associations, so the listener lets any change stand; read
     * through isUnrestricted.
     */
    private boolean unrestricted;
    /**
     * Combined with each init call's permission, so false keeps every button disabled whoever may
     * modify the object.
     */
    private final boolean editable;

    public AccessPanel(UserContext userContext) {
        // userContext must be non-null; it is read before the panel exists.
        this(confirmerFor(userContext), userContext.isEditable());
    }

    public AccessPanel(AccessLevelChangeConfirmer confirmer) {
        this(confirmer, true);
    }

    /** The user context's levels and rules as a confirmer. */
    public static AccessLevelChangeConfirmer confirmerFor(final UserContext userContext) {
        return new AccessLevelChangeConfirmer() {
            @Override
            public boolean isAllowedChange(AccessLevel currentAccessLevel, AccessLevel newAccessLevel) {
                return userContext.canChangeAccessLevel(currentAccessLevel, newAccessLevel);
            }

            @Override
            public Set getDefaultLevels() {
                return userContext.getAccessLevels();
            }

            @Override
            public Set getCurrentLevels() {
                return userContext.getUserAccessLevels();
            }

            @Override
            public boolean hasAssociations() {
                // Always true, so a panel built from a UserContext is unrestricted only after
                // initForNewCollection.
                return true;
            }

            @Override
            public AccessLevel getLevel() {
                return userContext.getDefaultAccessLevel();
            }
        };
    }

    private AccessPanel(AccessLevelChangeConfirmer confirmer, boolean editable) {
        this.confirmer = confirmer;
        this.editable = editable;
        // One listener serves every button and holds this panel, which it reads back through the
        // static helpers.
        ActionListener handler = new SessionLockAccessListener(this);
        for (AccessLevel level : AccessLevel.values()) {
            // A level outside the default levels gets no button, and selecting it later clears the
            // selection.
            if (confirmer.getDefaultLevels().contains(level)) {
                JRadioButton button = new JRadioButton(level.getLabel());
                button.addActionListener(handler);
                group.add(button);
                editor.add(button);
                buttons.put(level, button);
            }
        }
    }

    public JLabel getLabel() {
        return label;
    }

    public JComponent getEditor() {
        return editor;
    }

    /** The selected level; null when none is selected. */
    public AccessLevel getSelectedAccessLevel() {
        return getAccessLevel(this, group.getSelection());
    }

    /** A new collection has no associations: it starts at the confirmer's level and may change freely. */
    public void initForNewCollection() {
        unrestricted = true;
        select(confirmer.getLevel());
        setButtonsEnabled(true);
    }

    /** Only a user who may modify the collection may change its level. */
    public void initFromCollection(TeachingCollection collection, String sessionUser) {
        // Set before select so the flag already matches the object when the user first clicks.
        unrestricted = !confirmer.hasAssociations();
        select(collection.getAccessLevel());
        setButtonsEnabled(collection.isModifiableBy(sessionUser));
    }

    /** Only a user who may modify the case may change its level. */
    public void populate(TeachingCase teachingCase, String sessionUser) {
        unrestricted = !confirmer.hasAssociations();
        select(teachingCase.getAccessLevel());
        setButtonsEnabled(teachingCase.isModifiableBy(sessionUser));
    }

    private void setButtonsEnabled(boolean enabled) {
        for (Iterator i = buttons.values().iterator(); i.hasNext();) {
            ((JRadioButton) i.next()).setEnabled(editable && enabled);
        }
    }

    private void select(AccessLevel level) {
        // A level with no button, including null, clears the group rather than leaving the
        // previous choice shown.
        JRadioButton button = (JRadioButton) buttons.get(level);
        if (button != null) {
            button.setSelected(true);
        } else {
            group.clearSelection();
        }
        // Recorded after the programmatic selection, which fires no action event, so the first
        // click is compared with it.
        selection = group.getSelection();
    }

    /**
     * Matches by model identity; null for a null model or one that belongs to no button of this
     * panel.
     */
    public static AccessLevel getAccessLevel(AccessPanel panel, ButtonModel model) {
        for (Iterator i = panel.buttons.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            if (((JRadioButton) entry.getValue()).getModel() == model) {
                return (AccessLevel) entry.getKey();
            }
        }
        return null;
    }

    public static boolean isUnrestricted(AccessPanel panel) {
        return panel.unrestricted;
    }

    public static AccessLevelChangeConfirmer getAccessChangeValidator(AccessPanel panel) {
        return panel.confirmer;
    }

    /**
     * Also resets the remembered selection, so the next click is compared with the restored level.
     */
    public static void restoreSelection(AccessPanel panel, ButtonModel model) {
        panel.group.setSelected(model, true);
        panel.selection = model;
    }

    /**
     * Tells selectionChanged the selection before and after each click on a level; the first
     * previous selection is the one given (null: none).
     */
    public abstract class SelectionHandler implements ActionListener {

        /**
         * Inner class: it shares the panel's selection field, and a non-null previous replaces it.
         */
        public SelectionHandler(ButtonModel previous) {
            if (previous != null) {
                selection = previous;
            }
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            ButtonModel oldModel = selection;
            ButtonModel newModel = group.getSelection();
            // Updated before the callback, and a click on the already selected button reports
            // nothing.
            selection = newModel;
            if (oldModel != newModel) {
                selectionChanged(oldModel, newModel);
            }
        }

        public abstract void selectionChanged(ButtonModel oldModel, ButtonModel newModel);
    }
}
