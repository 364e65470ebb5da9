/*
 * Receives event callbacks from the editor control's COM interface and forwards some of them to
 * registered EditorListeners: key down, cursor moves, content and formatting changes, paste
 * completion and context-menu clicks. Each forwarded callback wraps its listener call in an
 * EditorEvent, and sendEditorEvent queues that on the Swing event thread. The remaining callbacks
 * have empty bodies, so those events are dropped. Listeners receive nothing until they are added
 * with addEditorListener.
 */
package com.syrobex.rwl.integration.multimethodreporting.mmodal.editor;

import com.syrobex.lib.desktoputilities.editor.EditorListener;
import com.syrobex.rwl.integration.multimethodreporting.multimodal.MultiModalEditorTextRange;
import com.mmodal.anymodaleditctrl2.ITextPointer;
import com.mmodal.anymodaleditctrl2.ITextRange;
import com.mmodal.anymodaleditctrl2._ICdsEditorEvents;

import ezjcom.JComObject;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class CdsEditorJComEventListener extends _ICdsEditorEvents {
    /**
     * Read only through the copy taken inside sendEditorEvent, so the delivery loop never iterates
     * this list itself.
     */
    private final List mEditorListeners = new ArrayList();

    public void addEditorListener(EditorListener editorListener) {
        mEditorListeners.add(editorListener);
    }

    public void removeEditorListener(EditorListener editorListener) {
        mEditorListeners.remove(editorListener);
    }

    /**
     * Parameters are final so the anonymous EditorEvent can capture them for the later run on the
     * event thread.
     */
    public void KeyDown(final short keyCode, final short modifier) {
        sendEditorEvent(new EditorEvent() {
            @Override
            public void send(EditorListener editorListener) {
                // Only the single codes 1, 2 and 8 map to a mask, so a combined code such as 3
                // gives a keystroke with no modifiers.
                editorListener.keyPressed(KeyStroke.getKeyStroke(keyCode, convertModifier(modifier)));
            }
        });
    }

    public void KeyPress(short keyCode) {
    }

    public void KeyUp(short keyCode, short modifier) {

    }

    public void Click() {

    }

    public void ConceptsDisplayed(JComObject iConds) {

    }

    public void CursorChanged() {
        sendEditorEvent(new EditorEvent() {
            @Override
            public void send(EditorListener editorListener) {
                editorListener.cursorMoved();
            }
        });
    }

    public void DblClick() {

    }

    public void ShortcutKeyPressed(String param) {

    }

    public void ContentChanged() {
        sendEditorEvent(new EditorEvent() {
            @Override
            public void send(EditorListener editorListener) {
                editorListener.onContentChanged();
            }
        });
    }

    /**
     * Formatting changes reach listeners as content changes, because listeners have no separate
     * formatting callback.
     */
    public void formattingChanged() {
        sendEditorEvent(new EditorEvent() {
            @Override
            public void send(EditorListener editorListener) {
                editorListener.onContentChanged();
            }
        });
    }

    public void EmbeddedPropertySelected(String param1, String param2) {

    }

    public void PlaybackMediaReferenceReached_Deprecated(String param1, String param2, int param3) {

    }

    public void OnAfterCopy() {
    }

    public void OnAfterDrop(ITextRange drop) {

    }

    public void OnAfterPaste(final ITextRange iTextRange) {
        sendEditorEvent(new EditorEvent() {
            @Override
            public void send(EditorListener editorListener) {
                // The control's range is wrapped in MultiModalEditorTextRange before delivery, so
                // listeners never receive the COM type.
                editorListener.onAfterPaste(new MultiModalEditorTextRange(iTextRange));
            }
        });
    }

    public void OnBeforePaste() {

    }

    public void OnBeforeShowContextMenu(ITextPointer param) {

    }

    public void OnContextMenuItemClicked(final String menuItemString) {
        sendEditorEvent(new EditorEvent() {
            @Override
            public void send(EditorListener editorListener) {
                editorListener.onContextMenuItemClicked(menuItemString);
            }
        });
    }

    // Maps the editor control's modifier code to a Swing modifier mask.
    private int convertModifier(final short modifier) {
        // Any code not matched below leaves the mask at 0, meaning no modifier.
        int result = 0;
        switch (modifier) {
            case 1:
                result = KeyEvent.SHIFT_DOWN_MASK;
                break;
            case 2:
                result = KeyEvent.CTRL_DOWN_MASK;
                break;
            case 8:
                result = KeyEvent.ALT_DOWN_MASK;
                break;
        }
        return result;
    }

    // Delivers the event on the Swing event thread to a snapshot of the current listeners.
    private void sendEditorEvent(final EditorEvent editorEvent) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Copying first lets a listener add or remove listeners during delivery without
                // breaking this loop; such a change takes effect from the next event.
                for (EditorListener listener : new ArrayList<EditorListener>(mEditorListeners)) {
                    editorEvent.send(listener);
                }
            }
        });
    }

    /**
     * One instance carries a single callback and is applied to each listener in turn.
     */
    public interface EditorEvent {
        void send(EditorListener editorListener);
    }
}
