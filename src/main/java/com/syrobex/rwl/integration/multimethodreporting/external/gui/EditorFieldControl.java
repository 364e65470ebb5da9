/*
 * Builds a toolbar drop-down button whose popup menu inserts report fields into an editor. The
 * constructor creates the field inserter, then the menu whose actions call it, then wraps that
 * menu in an ActionDropDownButton, which getComponent exposes. Choosing an item converts its
 * MultiMethodField to XML, inserts that at the editor selection and passes the insert result to
 * ReportEditorUtils.selectField with the shared field editor panel. Conversion and insertion
 * errors are logged and not rethrown.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.gui;

import com.syrobex.lib.desktoputilities.editor.Editor;
import com.syrobex.lib.desktoputilities.editor.EditorContent;
import com.syrobex.lib.desktoputilities.editor.EditorException;
import com.syrobex.lib.desktoputilities.editor.EditorWrapper;
import com.syrobex.lib.guiutilities.toolbar.ActionDropDownButton;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.integration.multimethodreporting.external.gui.quicktext.QuickTextFieldEditorPanel;
import com.syrobex.rwl.integration.multimethodreporting.multimodal.cda.MultiMethodField;
import com.syrobex.rwl.integration.multimethodreporting.multimodal.cda.MultiMethodFieldUtils;
import com.syrobex.rwl.integration.multimethodreporting.multimodal.cda.MultiMethodFieldUtils.MultiMethodFieldFormatException;
import com.syrobex.rwl.integration.multimethodreporting.template.AttributeProvider.Attribute;
import com.syrobex.rwl.util.ui.GuiCache;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class EditorFieldControl {

    private static final String ICON_NAME = "insertField.png";

    private final ActionDropDownButton mDropDownButton;
    private final JPopupMenu mMenu;
    private final EditorFieldInserter mFieldInserter;

    public EditorFieldControl(final EditorWrapper editorWrapper,
            final QuickTextFieldEditorPanel fieldEditorPanel) {
        // The menu actions read mFieldInserter only when an item is clicked, so the inserter is
        // ready before any menu item can fire.
        this.mFieldInserter = createEditorFieldInserter(editorWrapper, fieldEditorPanel);
        Action dropDownAction = createDropDownAction();
        this.mMenu = createMenu();
        // The button's own action does nothing (see createDropDownAction), so inserting happens
        // only through the items of mMenu.
        this.mDropDownButton = new ActionDropDownButton(dropDownAction, mMenu, true);
        this.mDropDownButton.setOpaque(false);
        this.mDropDownButton.setToolTipText("Insert Field");
    }

    public JComponent getComponent() {
        return mDropDownButton;
    }

    private JPopupMenu createMenu() {
        JPopupMenu menu = new JPopupMenu();
        // An empty title makes createInsertFieldAction label this item "Custom Field [ ]". It sits
        // above the separator, followed by one item per Attribute value in declaration order.
        final MultiMethodField customField = new MultiMethodField("", "", "");
        menu.add(new JMenuItem(createInsertFieldAction(customField)));

        menu.addSeparator();

        for (final Attribute attribute : Attribute.values()) {
            menu.add(new JMenuItem(createInsertFieldAction(new MultiMethodField(attribute))));
        }

        return menu;
    }

    private Action createInsertFieldAction(final MultiMethodField field) {
        // The label falls back only for an empty title, e.g. title "" gives "Custom Field [ ]"
        // while any other title is shown as is.
        String fieldName = field.getTitle().equals("") ? "Custom Field [ ]" : field.getTitle();

        return new AbstractAction(fieldName) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The field was captured when the menu was built, so every click on this item
                // inserts the same MultiMethodField instance.
                mFieldInserter.insertField(field);

            }
        };
    }

    private Action createDropDownAction() {
        return new AbstractAction("", GuiCache.loadImage(ICON_NAME)) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // nothing
            }
        };
    }

    private EditorFieldInserter createEditorFieldInserter(final EditorWrapper editorWrapper,
            final QuickTextFieldEditorPanel fieldEditorPanel) {
        return new EditorFieldInserter() {
            @Override
            public void insertField(MultiMethodField field) {
                try {
                    Editor editor = editorWrapper.getEditor();
                    // The XML produced by convertToXml depends on whether the selection is at the
                    // start of the document, so this is read before converting.
                    final boolean atStartOfDocument = editor.isSelectionAtStartOfDocument();
                    String fieldText = MultiMethodFieldUtils.convertToXml(field, atStartOfDocument, true);
                    // The value returned by insertContent goes straight to selectField together
                    // with the field, wrapper and field editor panel.
                    ReportEditorUtils.selectField(field, editor.insertContent(new EditorContent(fieldText), false),
                            editorWrapper, fieldEditorPanel);
                } catch (MultiMethodFieldFormatException e) {
                    DebugUtilities.printException("Failed to generate CDS for field: " + field.getTitle(), e);
                } catch (EditorException e) {
                    DebugUtilities.printException("Failed to insert field: " + field.getTitle(), e);
                }
            }
        };
    }

    /**
     * Callback through which menu actions insert a field. Here it is implemented only by the
     * anonymous class in createEditorFieldInserter.
     */
    public interface EditorFieldInserter {

        void insertField(MultiMethodField field);

    }

}
