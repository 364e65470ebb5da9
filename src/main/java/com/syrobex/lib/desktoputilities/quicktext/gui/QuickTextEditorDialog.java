/*
 * Builds and runs a modal dialog for creating, duplicating or editing one quick text. A header
 * supplies the name, an editor holds the content, and the save-and-close, cancel and close actions
 * come from QuickTextEditorActions. The constructor wires these in a fixed order: first the screen
 * adapter, then the actions, then the editor loaded with the initial text, then the header, and
 * last the window. Two flags refreshed by the editor's content listener, together with the
 * header's state and the mode, decide whether save-and-close is enabled. The current quick text is
 * rebuilt on demand from the initial one, and closing the window disposes the editor.
 */
package com.syrobex.lib.desktoputilities.quicktext.gui;

import GuiUtilities.Layouts.GridBagBuilder;
import GuiUtilities.Util.EnhancedDialog;

import com.syrobex.datamodels.worklistcommon.mmr.QuickText;
import com.syrobex.datamodels.worklistcommon.mmr.QuickTextFactory;
import com.syrobex.lib.desktoputilities.editor.Editor;
import com.syrobex.lib.desktoputilities.editor.EditorContentUtilities;
import com.syrobex.lib.desktoputilities.editor.EditorException;
import com.syrobex.lib.desktoputilities.editor.EditorListener;
import com.syrobex.lib.desktoputilities.editor.EditorListenerAdapter;
import com.syrobex.lib.desktoputilities.editor.EditorPanelFactory;
import com.syrobex.lib.desktoputilities.editor.EditorWrapper;
import com.syrobex.lib.desktoputilities.editor.EditorWrapperFactory;
import com.syrobex.lib.desktoputilities.persistence.CachingPersister;
import com.syrobex.lib.desktoputilities.quicktext.gui.QuickTextEditorHeader.HeaderListener;
import com.syrobex.lib.desktoputilities.util.ColorSchemeUtils;
import com.syrobex.lib.desktoputilities.util.task.TaskExceptionHandler;
import com.syrobex.lib.desktoputilities.util.ui.DesktopUtilitiesGuiCache;
import com.syrobex.lib.desktoputilities.util.ui.WindowPreferenceUtils;
import com.syrobex.lib.guiutilities.BoxUIDecorator;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.preferences.PreferenceNodeInterface;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.Border;

public class QuickTextEditorDialog {
    
    /**
     * Key under which WindowPreferenceUtils registers this dialog's window state, shared by every
     * instance.
     */
    private static final String WINDOW_NAME_FOR_PREFERENCES = "QuickTextEditorDialog";
    private static final int DIALOG_MINIMUM_HEIGHT = 480;
    /**
     * Extra width added to the minimum width on top of the header width and both outer insets.
     */
    private static final int MINIMUM_SIZE_PADDING = 4;
    private static final String DIALOG_TITLE = "Quick Text Editor";
    private static final ImageIcon DIALOG_ICON = DesktopUtilitiesGuiCache.loadImage("logo32.png");
    private static final int SMALL_INSET = 5;
    /**
     * Ten pixels, used for the outer empty border of the main panel and the gap above the buttons.
     */
    private static final int LARGE_INSET = 2*SMALL_INSET;
    
    /**
     * Assigned only after the header exists, because createDialog needs the header's preferred
     * width; the screen adapter returns this field from getDialog.
     */
    private final JDialog mDialog;    
    private final Action mSaveAndCloseAction;
    private final Action mCancelAction;
    private final Action mCloseAction;
    /**
     * Kept so getCurrentQuickText can rebuild from it; only its content and name are replaced
     * there.
     */
    private final QuickText mInitialQuickText;
    private final EditorWrapper mEditorWrapper;
    
    private final QuickTextEditorActions mQuickTextEditorActions;
    private final QuickTextEditorHeader mQuickTextEditorHeader;

    /**
     * Both flags are refreshed by the content listener; mIsDocumentEmpty is first read from the
     * editor after initializeEditor loads the initial quick text.
     */
    private boolean mHasEditorContentChanged = false;
    private boolean mIsDocumentEmpty = true;
    /**
     * Adapter through which QuickTextEditorActions closes the dialog, reads the current quick text
     * and asks about unsaved changes.
     */
    private final QuickTextEditorScreen mQuickTextEditorScreen;
    private final QuickTextFactory mQuickTextFactory;

    private final PreferenceNodeInterface mPreferenceRoot;
    private final WindowListener mWindowListener;
    /**
     * Only DUPLICATE changes behaviour in this class: it allows saving without any edits.
     */
    private final Mode mMode;
    
    /**
     * QuickTextManagerActions opens CREATE on an empty quick text, DUPLICATE on a renamed copy of
     * the selection, and EDIT on the selection itself.
     */
    public static enum Mode{
        CREATE,
        DUPLICATE,
        EDIT,
    }

    /**
     * The order of steps matters: updateSaveAndCloseAction reads both mSaveAndCloseAction and
     * mQuickTextEditorHeader, so its first explicit call comes after both exist. The header must
     * also be built before createDialog reads its preferred width.
     */
    public QuickTextEditorDialog(Window parent, EditorWrapperFactory editorWrapperFactory, 
                                  QuickText initialQuickText, Mode mode, CachingPersister provider, 
                                  QuickTextFactory quickTextFactory, PreferenceNodeInterface preferenceRoot, 
                                  EditorPanelFactory editorPanelFactory, QuickTextManagerFactory managerFactory) {
        mMode = mode;
        // initialQuickText must not be null, since its content is read here before anything else.
        EditorContentUtilities.printDebugContent("Opening dialog with following quick text content", 
                                                 initialQuickText.getContent());
        mInitialQuickText = initialQuickText;
        mPreferenceRoot = preferenceRoot;

        mQuickTextFactory = quickTextFactory;
        mQuickTextEditorScreen = createQuickTextEditorScreen();
        TaskExceptionHandler handler = managerFactory.createTaskExceptionHandler(mQuickTextEditorScreen.getDialog());
        mQuickTextEditorActions = new QuickTextEditorActions(mQuickTextEditorScreen, provider, mode, 
                                                             managerFactory.getAfterSaveAction(), handler);
        mSaveAndCloseAction = mQuickTextEditorActions.getSaveAndCloseAction();
        // Starts disabled, is evaluated once the header is built and again whenever the header or
        // the editor content reports a change.
        mSaveAndCloseAction.setEnabled(false);
        mCancelAction = mQuickTextEditorActions.createCancelAction();
        mCloseAction = mQuickTextEditorActions.createCloseAction();
        // Returns null if the editor could not be created or loaded; the failure is only logged.
        mEditorWrapper = createEditorWrapperWithInitialData(editorWrapperFactory, mInitialQuickText, managerFactory);
        mQuickTextEditorHeader = managerFactory.buildQuickTextEditorHeader(initialQuickText, createHeaderListener());
        updateSaveAndCloseAction();
        
        JComponent headerComponent = mQuickTextEditorHeader.getComponent();
        // The dialog's minimum width follows the header's preferred width, so the name field is
        // never cut off.
        mDialog = createDialog(parent, headerComponent.getPreferredSize().width, mCloseAction, mPreferenceRoot);
        JPanel panel = createMainPanel(createEditorsPanel(mEditorWrapper, editorPanelFactory), headerComponent);

        mDialog.getContentPane().add(panel);
        // windowClosed fires after dispose(), which close() triggers through the screen adapter.
        // The listener then releases the editor and removes itself, so it runs once per dialog.
        mWindowListener = new WindowAdapter(){
            public void windowClosed(WindowEvent e) {
                mEditorWrapper.getEditor().dispose();
                mDialog.removeWindowListener(mWindowListener);
            }
        };
        mDialog.addWindowListener(mWindowListener);

        // Sizes the window to the preferred sizes of its content; createDialog has already set the
        // minimum size it cannot shrink below.
        mDialog.pack();
    }

    /**
     * The dialog is APPLICATION_MODAL, so setVisible(true) blocks the caller until the dialog is
     * closed.
     */
    public void show(){
        mDialog.setVisible(true);
    }
    
    private void dispose() {
        mDialog.dispose();      
    }
    
    /**
     * hasChanges counts either an edited editor or a changed header, so a name change alone also
     * counts as unsaved work.
     */
    private QuickTextEditorScreen createQuickTextEditorScreen(){
        return new QuickTextEditorScreen (){
            public void close() {
                dispose();
            }
            
            public QuickText getQuickText() throws EditorException {
                return getCurrentQuickText();
            }

            public JDialog getDialog() {
                return mDialog;
            }

            public boolean hasChanges() {
                return hasEditorContentChanged() || mQuickTextEditorHeader.hasChanges();
            }
            
        };
    }

    /**
     * Reads the editor's text and the header's name at call time. It starts a builder from
     * mInitialQuickText and sets only these two values, so any other values come from the initial
     * quick text.
     */
    private QuickText getCurrentQuickText() throws EditorException {
        String content = mEditorWrapper.getEditor().getContent().getContent();
        EditorContentUtilities.printDebugContent("Creating the current quick text with following editor content: ", 
                                                 content);
        String quickTextName = mQuickTextEditorHeader.getQuickTextName();

        return mQuickTextFactory.createBuilder(mInitialQuickText) 
                                .setContent(content)
                                .setName(quickTextName)
                                .build();
    }

    /**
     * Header sits on top, the editor boxed under the title "Quick Text" fills the centre, and the
     * button row is at the bottom, all inside a 10-pixel empty border.
     */
    private JPanel createMainPanel(JComponent editorsComponent, JComponent headerComponent) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(createSpacingBorder(LARGE_INSET));
        
        JComponent titleComponent = headerComponent;
        panel.add(titleComponent, BorderLayout.NORTH);
        
        JComponent quickTextComponent = new BoxUIDecorator(editorsComponent, "Quick Text",
                                                           ColorSchemeUtils.DEFAULT_BOX_SCHEME);
        panel.add(quickTextComponent, BorderLayout.CENTER);
        panel.add(createDialogActionPanel(), BorderLayout.SOUTH);

        return panel;
    }

    private JComponent createEditorsPanel(EditorWrapper editorWrapper, EditorPanelFactory editorPanelFactory){
        return editorPanelFactory.buildEditorPanel(editorWrapper).getComponent();
    }
    
    /**
     * Column counter i places the glue in column 0, save-and-close in column 1 and cancel in
     * column 2. The glue's horizontal fill takes the spare width and pushes both buttons to the
     * east edge; insets are 10 above and 5 on each side.
     */
    private JPanel createDialogActionPanel() {
        JPanel panel = new JPanel(new GridBagLayout()); 
              
        GridBagBuilder builder = new GridBagBuilder().setInsets(LARGE_INSET, SMALL_INSET, 0, SMALL_INSET)
                                                     .setAnchor(GridBagConstraints.EAST);
             
        int i =0;
        panel.add(Box.createHorizontalGlue(), builder.setFill(GridBagConstraints.HORIZONTAL, 1, 1).setLocation(i++, 0).getConstraints());
        panel.add(new JButton(mSaveAndCloseAction), builder.setLocation(i++, 0).getConstraints());
        panel.add(new JButton(mCancelAction), builder.setLocation(i++, 0).getConstraints());
        
        return panel;
    }

    /**
     * Enables and shows the editor component, loads the initial quick text, and records whether
     * the loaded document is empty. Both listeners are added only after initializeEditor has run.
     * On EditorException the error is logged and null is returned. If the failure came before the
     * emptiness check, mIsDocumentEmpty stays true, so save-and-close stays disabled.
     */
    private EditorWrapper createEditorWrapperWithInitialData(EditorWrapperFactory editorWrapperFactory, 
                                                             QuickText initialQuickText, 
                                                             QuickTextManagerFactory managerFactory) {
        try {
            EditorWrapper editorWrapper = editorWrapperFactory.createEditorWrapper();
            Editor editor = editorWrapper.getEditor();
            editor.setEnabled(true);          
            editor.getComponent().setVisible(true);
        
            // Read after initializeEditor loads the initial content, so the flag reflects the
            // initial quick text.
            managerFactory.initializeEditor(editor, initialQuickText);            
            mIsDocumentEmpty = editorWrapper.getEditor().isDocumentEmpty();
            editor.addEditorListener(createContentEditorListener(editorWrapper));    
            editor.addEditorListener(createDeleteFieldEditorListener(editorWrapper));
            return editorWrapper;
        } catch (EditorException e) {
            DebugUtilities.printException("Failed to load editor content", e);
            return null;
        }
    }
    
    /**
     * Every header change, such as typing a name, re-evaluates whether save-and-close is enabled.
     */
    private HeaderListener createHeaderListener() {
        return new HeaderListener() {
           public void headerChanged() {
               updateSaveAndCloseAction();
           }
        };
    }

    /**
     * Refreshes both flags from the editor on each content change, then re-evaluates the save
     * action. If a check throws, the flags that were not yet read keep their previous values, and
     * the action is still re-evaluated.
     */
    private EditorListener createContentEditorListener(final EditorWrapper editorWrapper) {
        return new EditorListenerAdapter() {
            public void onContentChanged() {
                try {
                    mHasEditorContentChanged = editorWrapper.getEditor().isDirty();
                    mIsDocumentEmpty = editorWrapper.getEditor().isDocumentEmpty();
                } catch (EditorException e) {
                    DebugUtilities.printException("Failed to check if the document is empty", e);
                }
                updateSaveAndCloseAction();
            }
        };
    }
    
    /**
     * Maps the deletion keys to fieldSafeDelete, with false for forward and true for backward. Any
     * other key is ignored, and an EditorException is only logged.
     */
    private static EditorListener createDeleteFieldEditorListener(final EditorWrapper editorWrapper) {
        return new EditorListenerAdapter(){
            
            public void keyPressed(KeyStroke keyStroke){
                Editor editor = editorWrapper.getEditor();
                try {
                    // Delete and period remove forward, backspace removes backward
                    if (keyStroke.getKeyCode() == KeyEvent.VK_DELETE || keyStroke.getKeyCode() == KeyEvent.VK_PERIOD){
                        editor.fieldSafeDelete(false);
                    }                   
                    else if (keyStroke.getKeyCode() == KeyEvent.VK_BACK_SPACE){
                        editor.fieldSafeDelete(true);                   
                    }          
               } catch (EditorException e) {
                  DebugUtilities.printException("Failed to check cursor location.", e);
               }
            }
        };       
    }   
    
    private Boolean hasEditorContentChanged(){
        return mHasEditorContentChanged;
    }
        
    /**
     * Combines the current header state, both flags and the mode into the enabled state of the
     * save-and-close action.
     */
    private void updateSaveAndCloseAction() {
        boolean shouldEnableSaveAndCloseAction = shouldEnableSaveAndCloseAction(mQuickTextEditorHeader, 
                                                                                hasEditorContentChanged(), 
                                                                                mIsDocumentEmpty, 
                                                                                mMode);
        mSaveAndCloseAction.setEnabled(shouldEnableSaveAndCloseAction);
    }

    /**
     * Checks run in order: an empty document always disables saving, then the header can veto with
     * canSave. Only after that does any change, or the DUPLICATE mode, enable it. For example, a
     * non-empty document with a savable, unchanged header and unchanged content gives false in
     * EDIT but true in DUPLICATE.
     */
    public static boolean shouldEnableSaveAndCloseAction(QuickTextEditorHeader quickTextHeader, 
                                                          boolean hasEditorContentChanged, 
                                                          boolean isDocumentEmpty, 
                                                          Mode mode) {
        if(isDocumentEmpty){
            return false;
        }
        if(!quickTextHeader.canSave()){
            return false;
        }
        // A duplicate may be saved even without further changes
        return (quickTextHeader.hasChanges() || hasEditorContentChanged || mode.equals(Mode.DUPLICATE));
    }

    private Border createSpacingBorder(int offset) {
        return BorderFactory.createEmptyBorder(offset, offset, offset, offset);
    }

    /**
     * ok() does nothing, so only the buttons save. cancel() runs the close action with a null
     * event, so that action must not read its event. The minimum size is the content width plus 2
     * × 10 plus 4; a 400-pixel header gives 424 × 480.
     */
    private static JDialog createDialog(Window parent, int contentWidth, final Action closeAction, 
                                        PreferenceNodeInterface preferenceRoot) {
        JDialog dialog = new EnhancedDialog(parent,
                                            DIALOG_TITLE,
                                            Dialog.ModalityType.APPLICATION_MODAL) {
            @Override
            public void ok() {
            }

            @Override
            public void cancel() {
                closeAction.actionPerformed(null);
            }
        };
        dialog.setIconImage(DIALOG_ICON.getImage());
       
        Dimension minimumSize = new Dimension(contentWidth + LARGE_INSET*2 + MINIMUM_SIZE_PADDING,
                                              DIALOG_MINIMUM_HEIGHT);
        dialog.setMinimumSize(minimumSize);
        // Registered with the same minimum size, so any restored window size is paired with these
        // bounds.
        WindowPreferenceUtils.initAndRegister(WINDOW_NAME_FOR_PREFERENCES, dialog, minimumSize, parent, 
                                              preferenceRoot);

        return dialog;
    }

    /**
     * Goes through the screen adapter, which disposes the dialog; the window listener then
     * releases the editor.
     */
    public void close() {
        mQuickTextEditorScreen.close();      
    }

}
