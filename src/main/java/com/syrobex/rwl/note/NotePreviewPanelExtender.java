/*
 * Adds a note list panel titled "Notes" to each previewed order display, choosing the panel by the
 * accession number of the linked orders' leading order. Panels come from an
 * OrderNoteListPanelCache, and reset clears that cache.
 */
package com.syrobex.rwl.note;

import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.rwl.dataservice.NoteService;
import com.syrobex.rwl.feature.OrderDisplayContainer;
import com.syrobex.rwl.feature.PreviewPanelExtender;
import com.syrobex.rwl.orderlinking.LinkedOrders;

public class NotePreviewPanelExtender implements PreviewPanelExtender
{
    public static final String TITLE = "Notes";
    
    private final OrderNoteListPanelCache mNoteListPanelCache;

    public NotePreviewPanelExtender(NoteService noteService)
    {
        mNoteListPanelCache = new OrderNoteListPanelCache(noteService);
    }

    @Override
    public void extendPatientOrderDisplay(LinkedOrders linkedOrders, boolean isPrimaryOrder, OrderDisplayContainer container,
            PreviewPanelContext previewPanelContext)
    {
        // The cast requires the leading order to be a WorklistOrder; any other type throws
        // ClassCastException.
        WorklistOrder leadingOrder = (WorklistOrder) linkedOrders.getLeadingOrder();
        String accessionNumber = leadingOrder.getAccessionNumber();
        OrderNoteListPanel noteListPanel = mNoteListPanelCache.getNotePanel(accessionNumber);
        container.addComponent(noteListPanel.getComponent(), TITLE);
    }

    @Override
    public void reset()
    {
        mNoteListPanelCache.clear();
    }
}
