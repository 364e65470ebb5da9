/*
 * A tool plugin that adds a log-upload view to Viewer contexts and supplies a LogUploadController
 * as its command. uploadLogFilesIfNecessary checks that a bus exists and that a ViewerStateSaver
 * is among its features, logging a trace when either is missing. It then hands the bus's
 * controller a callback through whenReady. The callback toggles the upload state only when it is
 * told to proceed.
 */
package MelvaVo;

import com.syrobex.lib.logging.DebugManager;

import java.util.List;

public class ViewerStateSaver extends ToolPlugin {

    /**
     * Only Viewer contexts get a view; any other context gets null.
     */
    @Override
    public HelpView createView(HelpSource context) {
        if ( context instanceof Viewer ) {
            return new LogFileUploadExtender((Viewer) context);
        }
        return null;
    }

    @Override
    public String getDisplayName() {
        return "Upload Log Files";
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public HelpController createCommand( final ProtocolRepository bus ) {
        return new LogUploadController(bus);
    }

    /**
     * Scheduling only: the final trace marks that the callback was handed to whenReady, not that
     * any upload took place.
     */
    public static void uploadLogFilesIfNecessary( ProtocolRepository eventBus, boolean forceRegistryEventPost ) {
        if ( eventBus == null ) {
            DebugManager.getDefault().printTrace("AutomaticLogFileUploader: uploading is not possible since there is no active session."); // $NON-NLS-1$
            return;
        }

        if ( !isLogFileFeatureEnabled(eventBus) ) {
            DebugManager.getDefault().printTrace("AutomaticLogFileUploader: uploading is not possible since the LogFileFeature is not enabled."); // $NON-NLS-1$
            return;
        }

        final LogUploadController uploader = eventBus.getService(LogUploadController.class);
        uploader.whenReady( createCallback(uploader, forceRegistryEventPost) );

        DebugManager.getDefault().printTrace("AutomaticLogFileUploader: UploadLogFilesIfNecessary() done"); // $NON-NLS-1$
    }

    /**
     * The feature counts as enabled when an instance of this plugin class is registered; a null
     * feature manager counts as disabled.
     */
    private static boolean isLogFileFeatureEnabled( ProtocolRepository eventBus ) {
        final FeatureManager features = eventBus.getFeatureManager();
        if (features == null) {
            return false;
        }
        for (ToolPlugin feature : (List<ToolPlugin>) features.getFeatures()) {
            if (feature instanceof ViewerStateSaver) {
                return true;
            }
        }
        return false;
    }

    /**
     * Captures forceRegistryEventPost so the deferred toggle receives the value given at
     * scheduling time.
     */
    private static UploadCallback createCallback( final LogUploadController uploader, final boolean forceRegistryEventPost) {
        return new UploadCallback() {
            @Override
            public void onResult(boolean proceed) {
                if ( !proceed ) {
                    return;
                }
                uploader.getUploadState().onToggle(forceRegistryEventPost);
            }
        };
    }

}
