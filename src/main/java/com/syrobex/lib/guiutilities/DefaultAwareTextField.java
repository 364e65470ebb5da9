/*
 * Pairs a check box with a text field to track whether the user has replaced a default text. Edits
 * that leave the field differing from the default tick the box. Unticking the box, calling reset,
 * or leaving the field while it holds the default writes the default back under the mIsResetting
 * flag. The font is italic while the value counts as unchanged and plain once it is changed, and
 * listeners are told after state changes. The wrapping panel's focus policy lets Tab move from the
 * box into the field only while the box is ticked.
 */
package com.syrobex.lib.guiutilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DefaultAwareTextField {

    /**
     * Italic marks text still counted as unchanged; plain marks a changed value.
     */
    private static final int UNCHANGED_FONT_STYLE = Font.ITALIC;
    private static final int CHANGED_FONT_STYLE = Font.PLAIN;

    private final String mDefaultText;
    private final JTextField mTextField;
    private final JCheckBox mCheckBox;
    private final JComponent mComponent;
    /**
     * Holds DefaultAwareTextFieldListener instances; copy-on-write iteration runs over a snapshot,
     * so a listener added during notification does not disturb the loop.
     */
    private final List mListeners;
    /**
     * Raised only while the default is written back, so the document listener skips that write.
     * Without it, setText's removal step leaves an empty document that differs from the default
     * and would tick the box again.
     */
    private boolean mIsResetting;

    {
        mIsResetting = false;
    }

    public DefaultAwareTextField(final String defaultText) {
        mDefaultText = defaultText;
        mListeners = new CopyOnWriteArrayList();

        mTextField = buildStudyDescriptionTextField();
        mCheckBox = new JCheckBox(createCheckBoxAction());

        mComponent = buildComponent();
        // Makes the panel supply the focus policy for its two children without becoming a focus
        // cycle root.
        mComponent.setFocusTraversalPolicyProvider(true);
        mComponent.setFocusTraversalPolicy(createFocusTraversalPolicy());
    }

    public String getText() {
        return mTextField.getText();
    }

    public JComponent getComponent() {
        return mComponent;
    }

    /**
     * Requires both a ticked box and a non-default text; a ticked box whose text equals the
     * default still counts as unchanged.
     */
    public boolean isChanged() {
        return mCheckBox.isSelected()
               && !isCurrentTextDefault();
    }

    /**
     * As unchecking does, this unticks the box and writes the default text back with mIsResetting
     * raised, then fires one state change.
     */
    public void reset() {
        handleCheckBoxSelection(false);
    }

    public void addListener(final DefaultAwareTextFieldListener listener) {
        mListeners.add(listener);
    }

    /**
     * The box state is set before the font update because isChanged reads it; untick paths then
     * restore the default, and listeners are notified last.
     */
    private void handleCheckBoxSelection(final boolean isSelected) {
        mCheckBox.setSelected(isSelected);
        updateTextFieldFont();

        if (!isSelected) {
            mIsResetting = true;
            mTextField.setText(mDefaultText);
            // Leaves the caret at the start with nothing selected after the default is restored.
            mTextField.select(0, 0);
            mIsResetting = false;
        }
        fireStateChanged();
    }

    private void fireStateChanged() {
        // The loop body lives in the update clause and calls onStateChange on each listener in
        // registration order.
        for (final Iterator iter = mListeners.iterator(); iter.hasNext(); ((DefaultAwareTextFieldListener) iter.next()).onStateChange()) {
            ;
        }
    }

    private boolean isCurrentTextDefault() {
        return mDefaultText.equals(mTextField.getText());
    }

    /**
     * Derives from the current font so only the style changes and the size is kept.
     */
    private void updateTextFieldFont() {
        final int fontStyle = isChanged() ? CHANGED_FONT_STYLE
                                        : UNCHANGED_FONT_STYLE;
        mTextField.setFont(mTextField.getFont().deriveFont(fontStyle));
    }

    private JTextField buildStudyDescriptionTextField() {
        // Sixteen columns sets the preferred width; the field starts showing the default.
        final JTextField textField = new JTextField(mDefaultText, 16);
        textField.setFont(textField.getFont().deriveFont(Font.ITALIC));
        textField.setDisabledTextColor(textField.getForeground().darker());
        textField.getDocument().addDocumentListener(updateCheckboxOnChange());
        // On focus, default text is cleared so typing starts empty; on focus loss, a field still
        // holding the default is reset and unticked.
        textField.addFocusListener(selectAllOnFocus());
        textField.addFocusListener(unCheckIfDefaultOnLostFocus());
        return textField;
    }

    private FocusListener selectAllOnFocus() {
        return new FocusListener() {

            public void focusLost(final FocusEvent e) {}

            public void focusGained(final FocusEvent e) {
                if (isCurrentTextDefault()) {
                    // This write goes through the document listener like any edit, so an empty
                    // text that differs from the default ticks the box.
                    mTextField.setText("");
                }
            }
        };
    }

    private FocusListener unCheckIfDefaultOnLostFocus() {
        return new FocusListener() {

            public void focusLost(final FocusEvent e) {
                if (isCurrentTextDefault()) {
                    handleCheckBoxSelection(false);
                }
            }

            public void focusGained(final FocusEvent e) {}
        };
    }

    private DocumentListener updateCheckboxOnChange() {
        return new DocumentListener() {

            public void removeUpdate(final DocumentEvent e) {
                textChanged();
            }

            public void insertUpdate(final DocumentEvent e) {
                textChanged();
            }

            public void changedUpdate(final DocumentEvent e) {
                textChanged();
            }

            // Ticks the box only when the text differs from the default, and notifies listeners
            // after every edit that is not part of a reset.
            private void textChanged() {
                if (!mIsResetting) {
                    if (!isCurrentTextDefault()) {
                        handleCheckBoxSelection(true);
                    }
                    fireStateChanged();
                }
            }
        };
    }

    private AbstractAction createCheckBoxAction() {
        return new AbstractAction() {

            public void actionPerformed(final ActionEvent e) {
                // Reads the box state after the click has toggled it.
                final boolean isSelected = ((JCheckBox) e.getSource()).isSelected();
                if (isSelected) {
                    // Ticking sends focus to the field and clears it for typing; unticking
                    // restores the default through handleCheckBoxSelection.
                    mTextField.requestFocus();
                    mTextField.setText("");
                }
                handleCheckBoxSelection(isSelected);
            }
        };
    }

    private JComponent buildComponent() {
        final JPanel box = new JPanel(new BorderLayout());
        box.add(mCheckBox, "West");
        box.add(mTextField, "Center");
        return box;
    }

    private FocusTraversalPolicy createFocusTraversalPolicy() {
        return new FocusTraversalPolicy() {

            // Moving forward is only defined from the box to the field, and only while the box is
            // ticked; otherwise null reports no next component inside the panel.
            public Component getComponentAfter(final Container aContainer, final Component aComponent) {
                if (aComponent != mCheckBox) {
                    return null;
                }
                return textFieldIsFocusable() ? mTextField
                                            : null;
            }

            public Component getComponentBefore(final Container aContainer, final Component aComponent) {
                if (aComponent == mTextField) {
                    return mCheckBox;
                }
                return null;
            }

            public Component getFirstComponent(final Container aContainer) {
                return mCheckBox;
            }

            // The field is the last stop only while ticked; otherwise the box is both first and
            // last.
            public Component getLastComponent(final Container aContainer) {
                return textFieldIsFocusable() ? mTextField
                                            : mCheckBox;
            }

            public Component getDefaultComponent(final Container aContainer) {
                return mCheckBox;
            }

            private boolean textFieldIsFocusable() {
                return mCheckBox.isSelected();
            }
        };
    }
}
