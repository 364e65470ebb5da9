/*
 * Plugs an image fusion feature into viewer windows. createCommand builds a
 * SecondaryCaptureHandler with an upgrade manager on the given event bus.
 * createDefaultFrameExtender expects its module to be such a handler, turns it into an
 * ImageFusionTool through createRenderer and wraps that in a ViewerSearchMenu, but only for frames
 * of type VIEWER. Two static helpers locate the fusion folder and its config folder under the
 * application base directory.
 */
package MelvaVo;

import java.io.File;

public class ImageFusionPlugin extends ViewerMenuApplicationExtender {

    public static final String PLUGIN_ID = "ConvergentPetCtFusion";
    public static final String PLATFORM_WIN32 = "Win32";
    public static final String ARCH_X64 = "x64";
    public static final String FOLDER_NAME = "CFusion";
    public static final String CONFIG_FOLDER_NAME = FOLDER_NAME + "Config";

    public ImageFusionPlugin() {
        super(PLUGIN_ID);
    }

    @Override
    public String getDisplayName() {
        return "Image Fusion";
    }

    @Override
    public HelpView createDefaultFrameExtender(
            VersionedConfiguration module, Viewer viewer) {

        // Other window types get null, so callers must treat null as no extension for that frame.
        if (viewer.getWindowType() != FrameType.VIEWER) {
            return null;
        }

        // The cast is unchecked; a module that is not a ApplicationPathConfiguration throws ClassCastException
        // here.
        ApplicationPathConfiguration context = (ApplicationPathConfiguration) module;
        MenuToolbarHandler model = createRenderer(context, viewer);

        return new ViewerSearchMenu(viewer, model);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public HelpController createCommand(ProtocolRepository eventBus) {
        // The upgrade manager is built on the same event bus that the handler receives.
        ConvergentFusionUpgradeManager upgrader = ConvergentFusionUpgradeManager.

            create(eventBus);

        return new SecondaryCaptureHandler(
            getApplicationName(), eventBus, upgrader, this.getDisplayName());
    }

    @Override
    public MenuToolbarHandler createRenderer(ApplicationPathConfiguration context, Viewer viewer) {
        // The context must be a SecondaryCaptureHandler, like the one createCommand builds; any
        // other ApplicationPathConfiguration throws ClassCastException.
        return new ImageFusionTool((SecondaryCaptureHandler) context, viewer);
    }

    public static File getFusionDirectory() {
        return new File(AppPaths.getBaseDirectory(), FOLDER_NAME);
    }

    /**
     * The result is a sibling of getFusionDirectory named "CFusionConfig", not a path inside the
     * fusion folder.
     */
    public static File getFusionConfigFile() {
        return new File(AppPaths.getBaseDirectory(), CONFIG_FOLDER_NAME);
    }

}
