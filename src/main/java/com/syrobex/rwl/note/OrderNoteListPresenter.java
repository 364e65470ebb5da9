/*
 * Loads the notes for one order, identified by the accession number fixed at construction, and
 * passes the result to an OrderNoteListViewModel. queryOrderNotes cancels earlier queries, submits
 * a Callable that calls NoteService1.getOrderNotes through a TaskManager, and puts the view model
 * into its loading state. The listener then either hands over the note list on success or sets the
 * error state on failure.
 */
package com.syrobex.rwl.note;

import com.google.common.collect.ImmutableList;
import com.syrobex.datamodels.workflownote.WorkflowOrderNote;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.noteservice.lib.NoteService1;
import com.syrobex.rwl.dataservice.NoteService;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;

import java.util.List;
import java.util.concurrent.Callable;

public class OrderNoteListPresenter
{
    /**
     * Tracks submitted queries so that cancelQueryTasks can cancel them.
     */
    private final TaskManager mQueryTaskManager = new TaskManager();
    private final NoteService1 mNoteService;
    private final OrderNoteListViewModel mNoteViewModel;
    private final String mAccessionNumber;

    public OrderNoteListPresenter(NoteService noteService, OrderNoteListViewModel noteViewModel, String accessionNumber)
    {
        mNoteService = noteService.getNoteService1();
        mNoteViewModel = noteViewModel;
        mAccessionNumber = accessionNumber;
    }

    public void queryOrderNotes()
    {
        // Earlier queries are cancelled before a new one is submitted.
        cancelQueryTasks();

        Callable<List<WorkflowOrderNote>> queryTask = createQueryNoteTask();
        CallListener<List<WorkflowOrderNote>> queryListener = createQueryNoteListener();

        mQueryTaskManager.execute(queryTask, queryListener);

        mNoteViewModel.setLoadingState();
    }

    private Callable<List<WorkflowOrderNote>> createQueryNoteTask()
    {
        return new Callable<List<WorkflowOrderNote>>()
        {
            @Override
            public List<WorkflowOrderNote> call() throws Exception
            {
                DebugUtilities.printTrace("Retrieving order notes for accession number: " + mAccessionNumber);
                return mNoteService.getOrderNotes(mAccessionNumber);
            }
        };
    }

    private CallListener<List<WorkflowOrderNote>> createQueryNoteListener()
    {
        return new CallAdapter<List<WorkflowOrderNote>>()
        {
            @Override
            public void handleSuccess(List<WorkflowOrderNote> result)
            {
                DebugUtilities.printTrace("Successfully retrieved order notes for accession number: " + mAccessionNumber);
                // The result is copied into an immutable list before it is given to the view
                // model.
                mNoteViewModel.setOrderNotes(ImmutableList.copyOf(result));
            }

            @Override
            public void handleException(Exception exception)
            {
                DebugUtilities.printException("Failed to retrieve order notes for accession number: " + mAccessionNumber,
                        exception);
                // A failed query logs the exception and switches the view model to its error
                // state.
                mNoteViewModel.setErrorState();
            }
        };
    }

    public void cancelQueryTasks()
    {
        mQueryTaskManager.cancelTasks();
    }
}
