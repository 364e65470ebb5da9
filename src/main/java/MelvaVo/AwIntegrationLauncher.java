/*
 * Launches and controls an external GE AW integration per patient, running each request as an
 * ExternalTask through MenuToolbarHandler.execute. The task built in createTask turns the action
 * string into a command line from GeAwIntegration at run time. It reads and updates the shared
 * handlesByPatient map and nextHandle counter. When the process exits, a non-zero status is
 * reported to the user and the log, and every registered ConfigChangeListener is then notified.
 */
package MelvaVo;

import com.syrobex.lib.logging.DebugUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

public class AwIntegrationLauncher
{
	private List listeners = new ArrayList();
	/**
	 * Maps a patient id to the integer handle passed to the integration. An entry is added on the
	 * first launch for that patient and removed only by a successful close.
	 */
	private Map handlesByPatient = new HashMap();
	/**
	 * Incremented before it is used, so the first handle handed out is 2, the next 3, and so on.
	 */
	private Integer nextHandle = Integer.valueOf(1);

	public void launch(ConfigSettings acq, final String action, final Viewer viewer, ImageIcon icon)
	{
		// The task captures the config, action and viewer now, but builds its command line only
		// when MenuToolbarHandler runs it.
		QualityRequirementTask task = createTask(acq, action, viewer);
		MenuToolbarHandler.execute(viewer, action, icon, task);

	}

	public boolean isLaunched(String patientId)
	{
		// True once a launch has stored a handle for this patient, and until a close returns a
		// command.
		return handlesByPatient.containsKey(patientId);
	}

	public int getLaunchCount()
	{
		return handlesByPatient.size();
	}

	public void addListener(ConfigChangeListener listener)
	{
		listeners.add(listener);
	}

	public void removeListener(ConfigChangeListener listener)
	{
		listeners.remove(listener);
	}

	private void notifyListeners()
	{
		//Take a snapshot to avoid ConcurrentModificationException:
		List snapshot = new ArrayList(listeners);
		for (Iterator j = snapshot.iterator(); j.hasNext();)
		{
			ConfigChangeListener l = (ConfigChangeListener)j.next();
			l.onConfigChanged();
		}
	}

	private QualityRequirementTask createTask(final ConfigSettings config, final String action,
			final Viewer viewer)
	{
		// Uses the patient of the current study's first series. With no viewer the id is empty and
		// the handle lookup below is skipped.
		final String patientId = viewer == null ? "" : viewer.getCurrentStudy().firstSeries().getPatient()
				.getPatientId();
		return new ExternalTask(viewer)
		{
			public String[] buildCommandLine() throws IOException
			{
				List outputList = null;
				String logMessage = "Launching";

				Integer handle = null;
				if (!patientId.isEmpty())
				{
					handle = (Integer)handlesByPatient.get(patientId);
				}

				// Actions are matched by exact string. Any action other than show, close or hide
				// falls through to a launch.
				if (action.equals("geawserver-show"))
				{
					logMessage = "Showing";
					outputList = GeAwIntegration.showStudy(handle, config);
				}
				else if (action.equals("geawserver-close"))
				{
					logMessage = "Closing " + getTaskName() + " for this patient.";
					outputList = GeAwIntegration.closeStudy(handle, patientId, config);
					// The handle is dropped only when closeStudy produced a command. A null result
					// keeps the patient marked as launched.
					if (outputList != null)
					{
						handlesByPatient.remove(patientId);
					}
				}
				else if (action.equals("geawserver-hide"))
				{
					logMessage = "Hiding " + getTaskName();
					outputList = GeAwIntegration.hideApplication(config.getApplicationPath());
				}
				else
				{
					// A patient without a handle gets the next counter value, stored before
					// launching. A later launch for the same patient reuses it.
					if (handle == null)
					{
						handle = nextHandle = Integer.valueOf(nextHandle.intValue() + 1);
						handlesByPatient.put(patientId, handle);
					}
					outputList = GeAwIntegration.launchApplication(handle, action, patientId, config);
				}

				// Only non-close actions append the task name and write the log message.
				if (!action.equals("geawserver-close"))
				{
					logMessage += " " + getTaskName();
					logMessage(logMessage);
				}

				// A null list from GeAwIntegration yields a null command line rather than an empty
				// array.
				return outputList == null ? null : (String[])outputList.toArray(new String[outputList.size()]);
			}

			public void handleExit(int status)
			{
				if (status != 0)
				{
					MenuToolbarHandler.report(viewer.getOwner(),
							new Exception("invoking integration.exe with the action " + action
									+ " failed with exit status: " + status), "GE AW " + action + " command failed");
					DebugUtilities.printDebug("invoking " + getTaskName() + " integration.exe with the action " + action
							+ " failed with exit status: " + status);
				}
				// Runs after both success and failure, so listeners hear of every finished
				// command.
				notifyListeners();
			}

			public String getTaskName()
			{
				return "GE AW";
			}

		};
	}
}
