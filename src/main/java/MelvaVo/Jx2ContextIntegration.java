/*
 * Windows-only integration that loads the JX2 integration in its constructor and registers a
 * study-change handler for OneViewEvent on the repository only if the load succeeded. release
 * removes that handler and unloads the integration. On other platforms the constructor only logs a
 * warning and returns before loading, so the listener stays null.
 */
package MelvaVo;

import com.syrobex.lib.logging.DebugManager;
import com.syrobex.tools.lib.PlatformUtilities;

public class Jx2ContextIntegration extends VersionedConfiguration {
	private Jx2StudyChangeHandler listener;

	public Jx2ContextIntegration(ProtocolRepository repository, String integrationName) {
		super(repository, integrationName);

		if (!PlatformUtilities.isWindows()) {
			DebugManager.getDefault().printWarning("JX2 Integration is only supported under Windows");
			return;
		}

		connect();

		listener = new Jx2StudyChangeHandler(this);
		if (Jx2Integration.isLoaded()) {
			repository.addListener(OneViewEvent.class, listener);
		} else {
			DebugManager.getDefault().printWarning("JX2 Integration could not be loaded, DataOrderEvent listener will not be registered for this integration.");
		}
	}

	@Override
	public void release() {
		getContext().removeListener(OneViewEvent.class, listener);
		Jx2Integration.unload();
	}

	private boolean connect() {
		Jx2Integration.load();

		// On failure the message goes both to the debug log and to the error logger for this
		// context; the constructor then skips registering the listener.
		boolean connected = Jx2Integration.isLoaded();
		if (!connected) {
			String message = "Unable to connect to the JX2 context server: will disable the integration feature.";
			DebugManager.getDefault().printError(message);
			ErrorLogger.getInstance().reportMessage(getContext(), message);
		}
		return connected;
	}
}
