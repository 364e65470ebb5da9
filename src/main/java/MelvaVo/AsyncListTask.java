/*
 * Passes an export job's source, selection, version-check flag and exporter to ExportJob, and adds
 * a public enabled flag.
 */
package MelvaVo;

import com.syrobex.tools.lib.concurrent.AsynchronousCallable;

import java.util.List;

public class AsyncListTask extends ExportJob {

	public AsyncListTask(HelpSource p_source, boolean p_enabled, List p_selection,
			boolean checkVersion, AsynchronousCallable p_exporter) {
		super(p_source, p_selection, checkVersion, p_exporter);
		enabled = p_enabled;
	}

	public boolean enabled;

}
