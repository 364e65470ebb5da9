package GuiUtilities.Worker;

import GuiUtilities.Dialog.ProgressDialog;
import GuiUtilities.Dialog.ProgressMeterDialog;

import java.awt.Component;
import java.awt.Window;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 * Makes worker controllers that show a progress window while the work runs and close it when
 * the work ends. The controllers still have to be started.
 */
public final class WorkerControllerUtilities
{
    private WorkerControllerUtilities()
    {
    }

    private static Window windowOf(Component parent)
    {
        // No parent gives a window with no owner. A Window is used as it is. Any other component
        // gives its window ancestor, which is null if it is in no window.
        return parent == null || parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
    }

    /** The window's cancel button cancels the work. */
    public static WorkerController createCancellableController(Worker worker, Component parent, ImageIcon icon, String message)
    {
        final WorkerController controller = new WorkerController(worker);
        ProgressDialog dialog = new ProgressDialog(windowOf(parent), icon, message)
        {
            // The dialog's cancel is routed to the controller, so pressing it runs the worker's
            // handleCancel.
            public void cancel()
            {
                controller.cancel();
            }
        };
        return show(controller, dialog);
    }

    /** The window shows the worker's progress, and its cancel button cancels the work. */
    public static WorkerController createCancellableProgressController(ProgressMeterWorker worker, Component parent, ImageIcon icon, String message)
    {
        WorkerController controller = new WorkerController(worker);
        ProgressMeterDialog dialog = new ProgressMeterDialog(windowOf(parent), icon, message);
        // The dialog is the worker's progress meter. It is set here, before the caller starts the
        // controller, so call() can report to it.
        worker.setProgressMeter(dialog);
        dialog.setCancellable(controller);
        return show(controller, dialog);
    }

    /** The window cannot cancel the work. */
    public static WorkerController createUncancellableController(Worker worker, Component parent, ImageIcon icon, String message)
    {
        WorkerController controller = new WorkerController(worker);
        return show(controller, ProgressDialog.createUncancellableProgressDialog(windowOf(parent), icon, message));
    }

    private static WorkerController show(WorkerController controller, final ProgressDialog dialog)
    {
        // Finish listeners run after whichever handler runs, so the window closes on success,
        // failure and cancel alike.
        controller.addFinishListener(new Runnable()
        {
            public void run()
            {
                dialog.dispose();
            }
        });
        dialog.setVisible(true);
        return controller;
    }
}
