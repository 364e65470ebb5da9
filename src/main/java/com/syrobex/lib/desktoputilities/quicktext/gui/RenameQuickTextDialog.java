/*
 * Builds and shows a modal dialog for renaming one quick text, with a validating name field above
 * a centred Rename/Cancel button row. The constructor first makes a screen adapter and hands it to
 * RenameQuickTextActions, which supplies the rename and cancel actions. It then checks the typed
 * name against the names found in the persister's content, builds the text field and dialog, and
 * attaches the listener last. Rename stays disabled until the listener sees a changed and valid
 * name. The dialog's ok and cancel hooks run the same two actions as the buttons.
 */
package com.syrobex.lib.desktoputilities.quicktext.gui;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.Util.EnhancedDialog;
import GuiUtilities.Util.GuiUtilities;

import com.syrobex.datamodels.worklistcommon.mmr.QuickText;
import com.syrobex.datamodels.worklistcommon.mmr.QuickTextFactory;
import com.syrobex.datamodels.worklistcommon.mmr.QuickTextUtilities;
import com.syrobex.lib.desktoputilities.persistence.CachingPersister;
import com.syrobex.lib.desktoputilities.util.task.TaskExceptionHandler;
import com.syrobex.lib.desktoputilities.util.ui.DesktopUtilitiesGuiCache;
import com.syrobex.lib.desktoputilities.validation.UniqueValueValidator;
import com.syrobex.lib.desktoputilities.validation.ui.ValidatingTextField;
import com.syrobex.lib.desktoputilities.validation.ui.ValueChangedListener;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class RenameQuickTextDialog {

    private static final String DIALOG_TITLE = "Rename Quick Text";
    private static final int SMALL_INSET = 5;
    private static final int LARGE_INSET = 10;

    private final JDialog mDialog;
    private final Action mRenameAction;
    private final Action mCancelAction;
    private final Window mParent;
    private final RenameQuickTextActions mRenameQuickTextActions;
    private final ValidatingTextField mNameEditorComponent;

    public RenameQuickTextDialog(Window parent, QuickText quickText, CachingPersister quickTextPersister,
        QuickTextFactory quickTextFactory, QuickTextManagerFactory quickTextManagerFactory) {

        mParent = parent;
        // The adapter reads mNameEditorComponent and mDialog only when its methods are called, so
        // it can be created before either field is assigned.
        RenameQuickTextScreen quickTextScreen = createRenameQuickTextScreen();
        TaskExceptionHandler taskExceptionHandler =
            quickTextManagerFactory.createTaskExceptionHandler(quickTextScreen.getComponent());
        mRenameQuickTextActions = new RenameQuickTextActions(quickText, quickTextScreen, quickTextPersister,
            quickTextFactory, taskExceptionHandler);
        mRenameAction = mRenameQuickTextActions.createRenameAction();
        // Starts disabled because the field opens holding the unchanged current name; only the
        // value listener turns it on.
        mRenameAction.setEnabled(false);
        mCancelAction = mRenameQuickTextActions.getCancelAction();

        // The quick text's current name is given as the starting value, and the set to check
        // against is every name extracted from the persister's current content.
        UniqueValueValidator nameValidator =
            new UniqueValueValidator(quickText.getName(),
                QuickTextUtilities.extractKnownQuickTextNames(quickTextPersister.getContent()), "name", "quick text");
        mNameEditorComponent = new ValidatingTextField(quickText.getName(), nameValidator, "Enter new name");
        // Must follow the text field and both actions, because createMainPanel embeds the field's
        // component and the button row wraps the two actions.
        mDialog = createDialog();

        // Attached after the dialog exists, so only edits made after construction can enable
        // Rename.
        mNameEditorComponent.setListener(createNameEditorComponentListener());
    }

    private ValueChangedListener createNameEditorComponentListener() {
        return new ValueChangedListener() {
            @Override
            public void valueChanged(String currentValue) {
                // Both conditions must hold, so Rename stays off while the name is unchanged or
                // while the validator rejects it.
                mRenameAction.setEnabled(mNameEditorComponent.hasChanges() && mNameEditorComponent.canSave());
            }
        };
    }

    public void show() {
        // Because the dialog is application-modal, this call blocks until the dialog is hidden or
        // disposed.
        mDialog.setVisible(true);
    }

    private JPanel createMainPanel() {
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(createSpacingBorder(LARGE_INSET));

        mainPanel.add(mNameEditorComponent.getComponent(), BorderLayout.CENTER);
        mainPanel.add(createActionPanel(), BorderLayout.SOUTH);

        return mainPanel;
    }

    private JPanel createActionPanel() {
        JPanel buttonPanel = new JPanel(new GridBagLayout());
        // One builder is reused for all four cells: the insets and the west anchor stay fixed, and
        // setLocation moves it one column at a time.
        GridBagBuilder builder = new GridBagBuilder().setInsets(SMALL_INSET, SMALL_INSET, SMALL_INSET, SMALL_INSET).setAnchor(
            GridBagConstraints.WEST);

        int column = 0;
        // Glue cells in the first and last columns take the spare horizontal space, so the two
        // buttons in columns 1 and 2 sit centred between them.
        buttonPanel.add(Box.createHorizontalGlue(),
            builder.setFill(GridBagConstraints.HORIZONTAL, 1, 0).setLocation(column++, 0).getConstraints());
        buttonPanel.add(new JButton(mRenameAction), builder.setLocation(column++, 0).getConstraints());
        buttonPanel.add(new JButton(mCancelAction), builder.setLocation(column++, 0).getConstraints());
        buttonPanel.add(Box.createHorizontalGlue(),
            builder.setFill(GridBagConstraints.HORIZONTAL, 1, 0).setLocation(column++, 0).getConstraints());

        return buttonPanel;
    }

    /**
     * Applies the same inset to all four sides, giving a uniform empty margin.
     */
    private static Border createSpacingBorder(int radius) {
        return BorderFactory.createEmptyBorder(radius, radius, radius, radius);
    }

    private JDialog createDialog() {
        // APPLICATION_MODAL blocks input to the application's other windows while this dialog is
        // open.
        JDialog dialog = new EnhancedDialog(mParent, DIALOG_TITLE, Dialog.ModalityType.APPLICATION_MODAL) {
            @Override
            public void ok() {
                // The action is invoked with a null event, so it must not rely on the ActionEvent
                // argument.
                mRenameAction.actionPerformed(null);
            }

            @Override
            public void cancel() {
                mCancelAction.actionPerformed(null);
            }
        };
        dialog.setIconImage(DesktopUtilitiesGuiCache.loadImage("logo32.png").getImage());
        dialog.setResizable(false);
        Container contentPane = dialog.getContentPane();
        contentPane.add(createMainPanel());
        // Packing before centring gives the dialog its final size, which is needed to compute a
        // centred position.
        dialog.pack();
        // With no parent window, the dialog keeps the position it was given by default.
        if (mParent != null) {
            GuiUtilities.centerWindowOnParent(mParent, dialog);
        }

        return dialog;
    }

    private RenameQuickTextScreen createRenameQuickTextScreen() {
        return new RenameQuickTextScreen() {
            @Override
            public String getNewQuickTextName() {
                return mNameEditorComponent.getCurrentValue();
            }

            @Override
            public void close() {
                // Disposing the dialog releases it and ends the modal block in show().
                mDialog.dispose();
            }

            @Override
            public JDialog getComponent() {
                return mDialog;
            }
        };
    }
}
