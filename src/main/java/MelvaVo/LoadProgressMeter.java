/*
 * Contract for a cancellable progress meter with long-valued maximum and value, an indeterminate
 * mode, status text and title, a switchable cancel option, an observable data model, a TaskState
 * listener and a status query.
 */
package MelvaVo;

import com.syrobex.datamodels.ObservableDataModel;
import com.syrobex.lib.guiutilities.progress.ProgressMeter;
import com.syrobex.tools.lib.concurrent.Cancellable;

public interface LoadProgressMeter extends Cancellable, ProgressMeter {
	public void setIndeterminate(boolean indeterminate);

	public void setMaximum(long maximum);

	public void setValue(long value);

	public void setStatusText(String text);

	public void setTitle(String title);

	public ObservableDataModel getDataModel();

	public void setCancelable(boolean cancelable);

	public void setListener(TaskState taskState);

	public QueuedTransferTask getStatus();
}
