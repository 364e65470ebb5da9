/*
 * Mirrors outgoing "send" transfers stored in a database as progress pages in a pending-task
 * model, one page per series creation date. start runs refresh at once and then every ten seconds
 * on a Swing timer. Each refresh reads all rows in the background and hands them to updatePages on
 * the event thread, which groups them by date and updates each page's text, meter and state.
 * Database writes for deleting and cancelling run through the same executor as the refresh. Each
 * of them cancels the refresh in flight, so a list read before the write is not applied.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.core.db.lib.DatabaseException;
import com.syrobex.tools.lib.concurrent.BoundedExecutor;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.tools.lib.concurrent.CancellableCallable;
import com.syrobex.tools.lib.concurrent.CancellationException;
import com.syrobex.tools.lib.concurrent.Executor;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;
import com.syrobex.viewer.dicomstorage.database.OutgoingSeries;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.Timer;

import org.apache.commons.collections.Closure;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;

public class OutgoingSeriesTracker {

	public static final boolean ENABLED = true;
	private static final int TIMER_INTERVAL_MS = 10 * 1000;
	private static final TransferActionDescriptor SEND_ACTION = new TransferActionDescriptor("Send to", "Send");
	private static final DecimalFormat WHOLE_NUMBER_FORMAT = new DecimalFormat("0");
	static {
		// With no fraction digits in the pattern, this keeps whole numbers free of a trailing
		// separator.
		WHOLE_NUMBER_FORMAT.setDecimalSeparatorAlwaysShown(false);
	}

    /**
     * Keeps a task only when its result sink is the send action and maps every other task to null,
     * so collectIgnoreNull drops it.
     */
    private static final Transformer SEND_ACTION_FILTER = new Transformer() {
        public Object transform(Object obj) {
            QueuedTransferTask task = (QueuedTransferTask)obj;
            return task.getResultSink().equals(OutgoingSeriesTracker.getSendAction()) ? obj : null;
        }
    };
	
	/**
	 * Maps a creation date to its page. updatePages replaces the whole map each time, so only
	 * dates present in the latest database read keep their page.
	 */
	private Map pagesByDate = new HashMap();
	private final PendingTaskManager seriesModel;
	/**
	 * Controller of the latest refresh only. It is kept after completion, so cancelling it again
	 * is harmless to the caller.
	 */
	private TaskController taskController;
	private Timer refreshTimer;
	/**
	 * Built with a bound of 1 and shared by refresh, deletion and cancellation calls.
	 */
	private final Executor executor;

	public OutgoingSeriesTracker(PendingTaskManager seriesModel) {
		this.seriesModel = seriesModel;
		executor = new BoundedExecutor(1, CallableUtilities.getDefaultThreadCache());
		// Only onResultLists acts: when the model reports result lists, the tasks in the source
		// list are removed from the pages and the database.
		seriesModel.addListener(new ResultListener() {
			public void onResult(PendingTaskManager parent, QueuedTransferTask task, TaskProperty property) {
				// do nothing
			}

			public void onResults(PendingTaskManager parent, List results, QueuedTransferTask source) {
				// do nothing
			}

			public void onResultLists(PendingTaskManager parent, List result, List source) {
				removeSeries(source);
			}
		});
	}
	
	public void start() {
		// Stopping first keeps a second start from leaving an older timer running.
		stop();
		refreshTimer = new Timer(TIMER_INTERVAL_MS, new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				refresh();
			}
		});
		// A zero initial delay refreshes at once. Coalescing merges ticks that queue up while the
		// event thread is busy.
		refreshTimer.setCoalesce(true);
		refreshTimer.setRepeats(true);
		refreshTimer.setInitialDelay(0);
		refreshTimer.start();
	}
	
	public void stop() {
		if (refreshTimer != null) {
			refreshTimer.stop();
		}
		cancelTasks();
	}
	
	public void refresh() {
		// A newer refresh replaces an older one, so the older one's result is not applied over it.
		cancelTasks();
		ErrorReportingCallAdapter callback = new ErrorReportingCallAdapter(
		        "Unexpected exception while updating the task list") {
			public void handleSuccess(Object obj) {
				List list = (List) obj;
				updatePages(list);
			}
		};
		taskController = CallableUtilities.execute(new CancellableCallable() {
			// This flag is read only before the query starts. A cancel during the database read
			// does not stop that read.
			public volatile boolean cancelRequested = false;

			public Object call() throws Exception {
				if (cancelRequested) {
					throw new CancellationException();
				}
				return new OutgoingSeriesDao().listAllSeries();
			}

			public void cancel() {
				cancelRequested = true;
			}
		}, callback, Invoker.EVENT_THREAD_INVOKER, executor);
	}

	/**
	 * Only tasks for the send action are affected. A page is removed only if the task's start
	 * time, as a Date, equals a page's key.
	 */
	private void removeSeries(List tasks) {
		List list = CollectionUtilities.collectIgnoreNull(tasks, SEND_ACTION_FILTER);
		for (Iterator it = list.iterator(); it.hasNext();) {
			QueuedTransferTask task = (QueuedTransferTask) it.next();
			pagesByDate.remove(new Date(task.getStartTime()));
		}
		deleteEntries(list);
	}

	private void deleteEntries(List tasks) {
		Callable callable = new Callable() {
			public Object call() throws Exception {
				OutgoingSeriesDao dao = new OutgoingSeriesDao();
				// A DatabaseException for one date is logged and the loop moves on to the next
				// task. Any other exception ends the loop and reaches the error handler in
				// runInBackground.
				for (Iterator it = tasks.iterator(); it.hasNext();) {
					QueuedTransferTask task = (QueuedTransferTask) it.next();
					try {
						dao.deleteSeriesByDate(new Date(task.getStartTime()));
					} catch (DatabaseException de) {
						Log.error("Error communicating with database while trying to delete a series by date.");
					}
				}
				return null;
			}			
		};
		runInBackground(callable, "Error deleting outgoing series entry");
		// Any refresh in flight may have read rows before these deletes, so it is cancelled rather
		// than allowed to bring the pages back.
		cancelTasks();
	}

	private void updatePages(List tasks) {
		Map groups = CollectionUtilities.groupRelated(tasks, new Transformer() {
			public Object transform(Object input) {
				return ((OutgoingSeries) input).getCreatedOn();
			}
		}, new Transformer() {
			public Object transform(Object input) {
				return input;
			}
		});
				
		final Map updated = new HashMap();
		final Map subGroups = groups;
		// Reuses the existing page for a date if there is one, else submits a new page. In both
		// cases the page goes into the new map.
		Closure update = new Closure() {
			public void execute(Object keyObject) {
				Date key = (Date) keyObject;
				LoadProgressMeter pw = (LoadProgressMeter) updated.get(key);
				if (pw == null) {
					pw = (LoadProgressMeter) pagesByDate.get(key);
				}
				if (pw == null) {
					pw = newPage(key);
				}						
				updatePage((List) subGroups.get(key), pw);
				updated.put(key, pw);
			}
		};
		
		CollectionUtils.forAllDo(groups.keySet(), update);
		pagesByDate = updated;
	}

	private void updatePage(List series, LoadProgressMeter pw) {
		// Once a page is finished, later rows for its date no longer change it.
		if (pw.getStatus().isFinished()) {
			return;
		}
		int completed = countCompleted(series);
		// The meter value is the newest of the page's end time and every series' last-updated
		// time, in milliseconds.
		long latest = latestUpdate(series, pw);
		// The AE title shown on the page comes from the first series of the group.
		String aeTitle = ((OutgoingSeries) series.get(0)).getAeInfo().getAeTitle();

		pw.setValue(latest);
		pw.setTitle(series.size() + " series");
		pw.setCancelable(false);
		pw.getDataModel().setProperty(QueueManagerWindow.titleProperty.getModelProperty(), aeTitle);
		applyState(pw, aggregateState(series), completed, series);
	}
	
	private long latestUpdate(List series, LoadProgressMeter pw) {
		long latest = pw.getStatus().getEndTime();
		for (Iterator it = series.iterator(); it.hasNext();) {
			OutgoingSeries os = (OutgoingSeries) it.next();
			latest = Math.max(latest, os.getLastUpdated().getTime());
		}
		return latest;
	}

	/**
	 * Both FAILED and SENT count as done. For example, [SENT, FAILED, PENDING] gives 2.
	 */
	private int countCompleted(List list) {
		int count = 0;
		for (Iterator it = list.iterator(); it.hasNext();) {
			OutgoingSeries os = (OutgoingSeries) it.next();
			if (os.getState() == OutgoingSeries.FAILED || os.getState() == OutgoingSeries.SENT) {
				count++;
			}
		}
		return count;
	}

	/**
	 * The first CANCELED, SENDING or IMPORTING series in list order decides the result. Otherwise
	 * the mix decides: [PENDING, SENT] gives SENDING, [PENDING] gives PENDING, [FAILED, SENT]
	 * gives FAILED, [SENT] gives SENT, and an empty list gives IMPORTING.
	 */
	private OutgoingSeries.StoreState aggregateState(List list) {
		boolean pending = false;
		boolean failed = false;
		boolean sent = false;
		for (Iterator it = list.iterator(); it.hasNext();) {
			OutgoingSeries os = (OutgoingSeries) it.next();
			if (os.getState() == OutgoingSeries.CANCELED) {
				return OutgoingSeries.CANCELED;
			} else if (os.getState() == OutgoingSeries.SENDING) {
				return OutgoingSeries.SENDING;
			} else if (os.getState() == OutgoingSeries.IMPORTING) {
				return OutgoingSeries.IMPORTING;
			}
			pending = pending || os.getState() == OutgoingSeries.PENDING;
			failed = failed || os.getState() == OutgoingSeries.FAILED;
			sent = sent || os.getState() == OutgoingSeries.SENT;
		}
		if (pending && (failed || sent)) {
			return OutgoingSeries.SENDING;
		} else if (pending) {
			return OutgoingSeries.PENDING;
		} else if (failed) {
			return OutgoingSeries.FAILED;
		} else if (sent) {
			return OutgoingSeries.SENT;
		} else {
			return OutgoingSeries.IMPORTING; 
		}
	}

	private void applyState(LoadProgressMeter pw, OutgoingSeries.StoreState aggregate, int completed, List series) {
		int total = series.size();
		if (aggregate == OutgoingSeries.PENDING) {
			pw.setStatusText("Pending");
			pw.setListener(TaskState.pending);
		} else if (aggregate == OutgoingSeries.SENT) {
			pw.setStatusText(completed + "/" + total + " Series");
			pw.advanceMeter((double) completed / (double) total);
			pw.setCancelable(true);
			pw.setTitle(total + " series sent successfully");
			pw.setIndeterminate(true);
			pw.setListener(TaskState.done);
		} else if (aggregate == OutgoingSeries.FAILED) {
			// Counts the failures. For example, 5 series with 2 FAILED gives the title "2 series
			// had errors, 3 completed successfully".
			Predicate matcher = new Predicate() {
                public boolean evaluate(Object object) {
                    OutgoingSeries os = (OutgoingSeries)object;
                    return os.getState() == OutgoingSeries.FAILED;
                }};
            Collection failedSeries = new HashSet(series);
            CollectionUtils.filter(failedSeries, matcher);
            int failed = failedSeries.size();
			pw.setStatusText("Errors");
			pw.setTitle(failed + " series had errors, " + (total - failed) + " completed successfully");
			pw.setIndeterminate(true);
			pw.setListener(TaskState.done);
		} else if (aggregate == OutgoingSeries.SENDING) {
			pw.setStatusText(completed + "/" + total + " Series");			
			pw.advanceMeter((double) completed / (double) total);			
			pw.setCancelable(true);
			pw.setListener(TaskState.active);
		} else if (aggregate == OutgoingSeries.CANCELED) {
			pw.cancel();
			markCanceled(pw);
		} else if (aggregate == OutgoingSeries.IMPORTING) {
			pw.setListener(TaskState.active);
			pw.setStatusText("Importing");
			pw.setCancelable(false);
		} else {
			pw.setStatusText(aggregate.name());
			pw.setCancelable(false);
			Log.trace("Unknown state: " + aggregate.name());
		}		
	}
	
	private LoadProgressMeter newPage(final Date date) {
		// Cancelling a page marks it cancelled at once, if it is still mapped, and then cancels
		// that date's rows in the background. The in-flight refresh is also cancelled, so stale
		// rows do not override the mark.
		LoadProgressMeter pw = seriesModel.submit(getSendAction(), new Cancellable() {
			private final Date seriesDate;
			{
				seriesDate = date;
			}
			public void cancel() {
				Callable callable = new Callable() {
					public Object call() throws Exception {
						OutgoingSeriesDao dao = new OutgoingSeriesDao();
						dao.cancelSeriesByDate(seriesDate);
						return null;
					}
				};
				LoadProgressMeter pw = (LoadProgressMeter) pagesByDate.get(seriesDate);
				if (pw != null) {
					markCanceled(pw);					
				}
				runInBackground(callable, "Error cancelling outgoing series entry");
				cancelTasks();
			}
		});
		// The page maximum is the creation time in milliseconds, while updatePage sets its value
		// to the latest update time.
		pw.setMaximum(date.getTime());
		return pw;
	}
	
	private void markCanceled(LoadProgressMeter pw) {
		pw.setIndeterminate(true);
		pw.setListener(TaskState.cancelled);
	}
	
	/**
	 * Only failures are reported, logged with the given message. A successful result is ignored.
	 */
	private void runInBackground(Callable callable, String errorMessage) {
		CallableUtilities.execute(callable, new CallAdapter() {
			private final String message;
			{
				message = errorMessage;
			}
			
			public void handleException(Exception e) {
				Log.exception(message, e);
			}
		}, Invoker.EVENT_THREAD_INVOKER, executor);
	}

	private void cancelTasks() {
		if (taskController != null) {
			taskController.cancel();
		}		
	}

	public static TransferActionDescriptor getSendAction() {
		return SEND_ACTION;
	}

}
