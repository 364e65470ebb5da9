/*
 * Builds one combo box per action, each listing an unassigned entry followed by the given buttons,
 * and checks every user selection against the other boxes so a button is not shown by two actions.
 * One validation listener is shared by every box. When a box picks a button that another box
 * already shows, the user either clears the other box or this box goes back to its entry in
 * mCurrentMapping. mCurrentMapping is the baseline, refreshed after creation, after each reset and
 * after every selection event. getMapping reads the boxes back as an action-to-button map, and
 * settingHaveChanged compares that map with one the caller kept.
 */
package com.syrobex.rwl.preferences.gui.speechmike;

import DataStructures.CollectionUtilities;

import com.syrobex.rwl.dictation.DictationSystemPreferences;
import com.syrobex.rwl.integration.multimethodreporting.external.MultiMethodReportingUtils.MultiMethodAction;
import com.syrobex.rwl.integration.multimethodreporting.external.MultiMethodReportingUtils.SpeechMikeButton;
import com.syrobex.rwl.preferences.gui.PreferenceField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import org.apache.commons.collections.Predicate;

public class SpeechMikePreferences {
    /**
     * First item of every box. The validation listener tests for it by identity, so selections
     * must use this constant itself.
     */
    private static final String UNASSIGNED = "<Unassigned>";
    private static final String BUTTON_MAPPING_CONFLICT = "The button mapping you have selected is already in use. Do you want to reassign the button?";
    /**
     * True only for map entries whose value is non-null; settingHaveChanged filters both maps with
     * it before comparing them.
     */
    private static final Predicate NULL_REMOVER = new Predicate() {
        @Override
        public boolean evaluate(final Object object) {
            final Map.Entry entry = (Map.Entry)object;
            return entry.getValue() != null;
        }
    };

    /**
     * Holds one PreferenceField per action, in the order given, keyed by the MultiMethodAction
     * with a JComboBox as its component; every lookup walks this list.
     */
    private final List mPreferenceFields;
    /**
     * One shared instance, so resetFromPreferences can detach and reattach the same listener on
     * each box.
     */
    private final ActionListener mSelectionListenerForValidation;

    /**
     * Holds only assigned actions, so a missing key means unassigned; the listener goes back to it
     * when the user declines a reassignment.
     */
    private Map mCurrentMapping;

    public SpeechMikePreferences() {
        mPreferenceFields = new ArrayList();
        mSelectionListenerForValidation = createValidationListener();
    }

    /**
     * Each new box starts on its first item, UNASSIGNED, so the baseline captured after the loop
     * is an empty map. It is taken only once every box exists.
     */
    public static SpeechMikePreferences createPreferences(final List buttonMapping, final List actions) {
        final SpeechMikePreferences preferences = new SpeechMikePreferences();
        for (final Iterator iterator = actions.iterator(); iterator.hasNext();) {
            final MultiMethodAction action = (MultiMethodAction)iterator.next();
            final JComboBox box = constructComboBox(buttonMapping, action.getDisplayString());
            preferences.mPreferenceFields.add(new PreferenceField(action, action.getDisplayString(), box));
            box.addActionListener(preferences.mSelectionListenerForValidation);
        }
        preferences.mCurrentMapping = preferences.getMapping();
        return preferences;
    }

    /**
     * Actions absent from the stored mapping show UNASSIGNED, since the boxes reject null. The
     * validation listener is detached while each box is set, and the baseline is refreshed
     * afterwards.
     */
    public void resetFromPreferences(final DictationSystemPreferences preferences) {
        final Map mapping = preferences.getMultiMethodSpeechMikeMapping();
        for (final Iterator iterator = mPreferenceFields.iterator(); iterator.hasNext();) {
            final PreferenceField field = (PreferenceField)iterator.next();
            final JComboBox component = (JComboBox)field.getComponent();
            final SpeechMikeButton button = (SpeechMikeButton)mapping.get(field.getKey());
            // setSelectedItem notifies action listeners, so without detaching, a stored button
            // already shown in another box would raise the conflict dialog mid-reset; stored
            // duplicates are loaded unchecked.
            component.removeActionListener(mSelectionListenerForValidation);
            component.setSelectedItem(button == null ? UNASSIGNED : button);
            component.addActionListener(mSelectionListenerForValidation);
        }
        mCurrentMapping = getMapping();
    }

    public List getPreferenceFields() {
        return CollectionUtilities.finalList(mPreferenceFields);
    }

    /**
     * Rebuilt from the boxes on each call, and entries showing UNASSIGNED are left out rather than
     * mapped to null. Example: three actions showing button A, UNASSIGNED and button B give a
     * two-entry map.
     */
    public Map getMapping() {
        final Map mapping = new HashMap();
        for (final Iterator iterator = mPreferenceFields.iterator(); iterator.hasNext();) {
            final PreferenceField field = (PreferenceField)iterator.next();
            final MultiMethodAction key = (MultiMethodAction)field.getKey();
            final Object selectedItem = ((JComboBox)field.getComponent()).getSelectedItem();
            if (selectedItem instanceof SpeechMikeButton) {
                mapping.put(key, (SpeechMikeButton)selectedItem);
            }
        }
        return mapping;
    }

    /**
     * Returns true when the filtered current mapping does not equal the filtered previousMapping;
     * getMapping itself never stores null values.
     */
    public boolean settingHaveChanged(final Map previousMapping) {
        final Map filteredCurrent = CollectionUtilities.filter(getMapping(), NULL_REMOVER);
        final Map filteredPrevious = CollectionUtilities.filter(previousMapping, NULL_REMOVER);
        return !filteredCurrent.equals(filteredPrevious);
    }

    /**
     * On any selection other than UNASSIGNED, scans the other boxes for the same button and
     * handles only the first match. Yes clears that other box; No puts this box back to its
     * baseline button or to UNASSIGNED. The baseline is refreshed on every event, including the
     * nested ones that these setSelectedItem calls fire.
     */
    private ActionListener createValidationListener() {
        return new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent event) {
                final JComboBox thisComboBox = (JComboBox)event.getSource();
                if (thisComboBox.getSelectedItem() != UNASSIGNED) {
                    for (final Iterator iterator = mPreferenceFields.iterator(); iterator.hasNext();) {
                        final PreferenceField field = (PreferenceField)iterator.next();
                        if (field.getComponent() != thisComboBox) {
                            final JComboBox otherComboBox = (JComboBox)field.getComponent();
                            // Never null, since every box starts on UNASSIGNED and its setter
                            // rejects null.
                            if (otherComboBox.getSelectedItem().equals(thisComboBox.getSelectedItem())) {
                                if (JOptionPane.showConfirmDialog(null, BUTTON_MAPPING_CONFLICT, "Button mapping conflict",
                                    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                                    // This fires the listener for the other box, which skips the
                                    // scan because that box now shows UNASSIGNED.
                                    otherComboBox.setSelectedItem(UNASSIGNED);
                                } else {
                                    // mCurrentMapping still holds the state before this change,
                                    // since it is refreshed only at the end of the listener; a
                                    // missing key means the action was unassigned.
                                    final Object prev = mCurrentMapping.get(getField(thisComboBox).getKey());
                                    if (prev == null) {
                                        thisComboBox.setSelectedItem(UNASSIGNED);
                                    } else {
                                        thisComboBox.setSelectedItem(prev);
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
                mCurrentMapping = getMapping();
            }
        };
    }

    /**
     * Matches by identity and returns null for a box that is not in the list.
     */
    private PreferenceField getField(final JComboBox thisComboBox) {
        for (final Iterator iterator = mPreferenceFields.iterator(); iterator.hasNext();) {
            final PreferenceField field = (PreferenceField)iterator.next();
            if (field.getComponent() == thisComboBox) {
                return field;
            }
        }
        return null;
    }

    /**
     * Items are UNASSIGNED and then the buttons in list order, so four buttons give five items
     * with UNASSIGNED selected at first. The null check in the override keeps getSelectedItem
     * non-null for the listener's equals calls.
     */
    private static JComboBox constructComboBox(final List buttonMapping, final String tooltip) {
        final Object[] mapping = new Object[buttonMapping.size() + 1];
        int idx = 0;
        mapping[idx++] = UNASSIGNED;
        for (final Iterator iterator = buttonMapping.iterator(); iterator.hasNext();) {
            final SpeechMikeButton button = (SpeechMikeButton)iterator.next();
            mapping[idx++] = button;
        }
        final JComboBox box = new JComboBox(mapping) {
            @Override
            public void setSelectedItem(final Object item) {
                if (item == null) {
                    throw new IllegalArgumentException("The SpeechMike combo box does not like null, maybe you meant UNASSIGNED.");
                }
                super.setSelectedItem(item);
            }
        };
        // The tooltip is the action's display string; with null no tooltip is set.
        if (tooltip != null) {
            box.setToolTipText(tooltip);
        }
        return box;
    }
}
