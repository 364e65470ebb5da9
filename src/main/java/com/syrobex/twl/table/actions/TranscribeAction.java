/*
 * Swing table action, bound to the Enter key, that passes the selected worklist item to the
 * table's callback as a transcription request. updateState asks the same callback whether the
 * current selection could be transcribed and enables or disables the action to match. setContext
 * must be called before either method runs, because both read the stored context.
 */
package com.syrobex.twl.table.actions;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.lib.desktoputilities.table.TableAction;
import com.syrobex.lib.desktoputilities.table.TableActionContext;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.twl.totranscribe.ToTranscribePanelInterface;
import com.syrobex.twl.util.TranscriptionistWorklistItemUtils;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class TranscribeAction
    extends TableAction
{

    private static final String TRANSCRIBE_LABEL = "Transcribe";
    public static final String ID = "transcribe";

    private TableActionContext mContext;

    public TranscribeAction()
    {
        super(ID);
        putValue(TableAction.NAME, TRANSCRIBE_LABEL);
        putValue(TableAction.SHORT_DESCRIPTION, "Transcribe this item");
        putValue(TableAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
    }

    @Override
    public void actionPerformed(ActionEvent aE)
    {
        // Assumes the selection holds a TranscriptionistWorklistItem; any other type throws
        // ClassCastException.
        TranscriptionistWorklistItem selectedItem = (TranscriptionistWorklistItem) getContext().getTableSelection().getSelectedItem();
        // Reaching here with no selection means updateState did not disable the action, so this
        // fails loudly instead of sending a null request.
        if (selectedItem == null) {
            throw new IllegalStateException("Nothing is selected. The TranscribeAction should be disabled.");
        } else {
            DebugManager.getDefault().printTrace("====[ Loading Item From TranscriptionistWorklist ]====");
            DebugManager.getDefault().printTrace("Opening item " + selectedItem.getUiString() + " - Patient " + TranscriptionistWorklistItemUtils.extractPatientName(selectedItem));
            ((ToTranscribePanelInterface) this.mContext.getTableCallback()).fireTranscriptionRequest(selectedItem);
        }
    }

    @Override
    public void updateState()
    {
        // The table callback must implement ToTranscribePanelInterface; the selected item,
        // possibly null, is passed through for the callback to judge.
        ToTranscribePanelInterface callback = (ToTranscribePanelInterface) mContext.getTableCallback();
        boolean enabled = callback.couldBeTranscribable((TranscriptionistWorklistItem) mContext.getTableSelection().getSelectedItem());
        setEnabled(enabled);
    }

    @Override
    public void setContext(TableActionContext aContext)
    {
        mContext = aContext;
    }

    public TableActionContext getContext()
    {
        return mContext;
    }

}
