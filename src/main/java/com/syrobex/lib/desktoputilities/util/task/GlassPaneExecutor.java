/*
 * Covers the component's window with a wait message and runs the task on a SwingWorker background
 * thread. In done, on the event thread, it restores the earlier glass pane. It then passes any
 * failure to the handler or, when configured, disposes the window.
 */
package com.syrobex.lib.desktoputilities.util.task;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.MouseAdapter;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Runs a task off the event thread while a glass pane over the component's window shows a message
 * and blocks the mouse. A failure goes to the exception handler; on success the window can be
 * closed.
 */
public class GlassPaneExecutor implements NamedTaskExecutor
{
	private final Component mComponent;
	private final TaskExceptionHandler mExceptionHandler;
	private final boolean mCloseWindowOnSuccess;

	private GlassPaneExecutor(Component component, TaskExceptionHandler exceptionHandler, boolean closeWindowOnSuccess)
	{
		mComponent = component;
		mExceptionHandler = exceptionHandler;
		mCloseWindowOnSuccess = closeWindowOnSuccess;
	}

	public static GlassPaneExecutor build(Component component, TaskExceptionHandler exceptionHandler,
		boolean closeWindowOnSuccess)
	{
		return new GlassPaneExecutor(component, exceptionHandler, closeWindowOnSuccess);
	}

	public void executeTask(final SimpleNamedTask task, final Object item, String progressMessage)
	{
		final JRootPane rootPane = SwingUtilities.getRootPane(mComponent);
		// The old glass pane is kept so done can put it back.
		final Component oldGlassPane = rootPane == null ? null : rootPane.getGlassPane();
		// Without a root pane, for example when the component is in no window, the task still runs
		// but nothing is shown or blocked.
		if (rootPane != null)
		{
			JPanel glassPane = new JPanel(new BorderLayout());
			glassPane.setOpaque(false);
			glassPane.add(new JLabel(progressMessage, JLabel.CENTER), BorderLayout.CENTER);
			// An empty mouse listener makes the pane receive mouse events, so clicks never reach
			// the components beneath it.
			glassPane.addMouseListener(new MouseAdapter()
			{
			});
			glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			rootPane.setGlassPane(glassPane);
			glassPane.setVisible(true);
		}
		new SwingWorker<Object, Object>()
		{
			@Override
			protected Object doInBackground() throws Exception
			{
				task.execute(item);
				return null;
			}

			@Override
			protected void done()
			{
				if (rootPane != null)
				{
					rootPane.getGlassPane().setVisible(false);
					rootPane.setGlassPane(oldGlassPane);
				}
				// get rethrows the task's failure wrapped in an ExecutionException.
				try
				{
					get();
				}
				catch (Exception e)
				{
					// The cause is unwrapped. If it is missing or is an Error, the wrapping
					// exception itself goes to the handler.
					Throwable cause = e.getCause() instanceof Exception ? e.getCause() : e;
					mExceptionHandler.handleException((Exception) cause, task);
					// Returning here keeps the window open after a failure.
					return;
				}
				if (mCloseWindowOnSuccess)
				{
					// The component may be the window itself.
					Window window = mComponent instanceof Window ? (Window) mComponent
						: SwingUtilities.getWindowAncestor(mComponent);
					if (window != null)
					{
						window.dispose();
					}
				}
			}
		}.execute();
	}
}
