/*
 * Java face of the native VoxarLib library. Constructing an instance loads the library and calls
 * VoxarConstruct; destroy and finalize both call VoxarDestroy. The lowercase public methods
 * forward to the native ones and fill in defaults: start uses Voxar3D.exe and DEFAULT_ARGS,
 * connect passes 10 as maxRetries, loadImages turns compare mode off and clearContent leaves the
 * GUI as it is. connect only connects and registers callbacks while VoxarIsConnected reports
 * false.
 */
package com.syrobex.integration.voxar;

public class VoxarProxy {
    private static final int DEFAULT_TIMEOUT = 10;

    public VoxarProxy() {
        // Maps the name to a platform file such as VoxarLib.dll on Windows and throws
        // UnsatisfiedLinkError if none is found; later calls with the same name in the same class
        // loader are ignored.
        System.loadLibrary("VoxarLib");
        VoxarConstruct();
    }

    @Override
    public void finalize() {
        VoxarDestroy();
    }

    public void destroy() {
        finalize();
    }

    public native void VoxarConstruct();

    public native void VoxarStart(String strTefExePath, String strTefArguments) throws VoxarProxyException;

    public native void VoxarConnect(int maxRetries) throws VoxarProxyException;

    public native void VoxarDisconnect() throws VoxarProxyException;

    public native void VoxarAdvise(VoxarImporter voxarImporter, VoxarEvents voxarListener) throws VoxarProxyException;

    public native void VoxarUnAdvise();

    public native void VoxarLoadImages(String[] iids, boolean compareMode) throws VoxarProxyException;

    public native void VoxarClearContent(boolean resetGUI) throws VoxarProxyException;

    public native void VoxarStop() throws VoxarProxyException;

    public native void VoxarKill() throws VoxarProxyException;

    public native boolean VoxarIsConnected();

    public native String VoxarDLLVersion();

    public native void VoxarDestroy();

    private static final String DEFAULT_APP_PATH = new String("Voxar3D.exe");
    private static final String DEFAULT_ARGS     = new String(" /var=  /inboxonstartup=no");

    public void start(String appPath, String args) throws VoxarProxyException {
        VoxarStart(appPath, args);
    }

    public void start(String appPath) throws VoxarProxyException {
        start(appPath, DEFAULT_ARGS);
    }

    public void start() throws VoxarProxyException {
        start(DEFAULT_APP_PATH, DEFAULT_ARGS);
    }

    public void connect(VoxarImporter voxarImporter, VoxarEvents voxarListener, int maxRetries) throws VoxarProxyException {
        // A second connect while already connected does nothing, so the importer and listener from
        // the first call stay registered.
        if (!VoxarIsConnected()) {
            // If VoxarConnect throws, VoxarAdvise is skipped and no callbacks are registered.
            VoxarConnect(maxRetries);
            VoxarAdvise(voxarImporter, voxarListener);
        }
    }

    public void connect(VoxarImporter voxarImporter, VoxarEvents voxarListener) throws VoxarProxyException {
        connect(voxarImporter, voxarListener, DEFAULT_TIMEOUT);
    }

    public void loadImages(String[] iids, boolean compare) throws VoxarProxyException {
        VoxarLoadImages(iids, compare);
    }

    public void loadImages(String[] iids) throws VoxarProxyException {
        loadImages(iids, false);
    }

    public void clearContent(boolean shouldResetGui) throws VoxarProxyException {
        VoxarClearContent(shouldResetGui);
    }

    public void clearContent() throws VoxarProxyException {
        clearContent(false);
    }

    public void stop() throws VoxarProxyException {
        VoxarStop();
    }

    public void kill() throws VoxarProxyException {
        VoxarKill();
    }

    public boolean isConnected() {
        return VoxarIsConnected();
    }

    public String getVersion() {
        return VoxarDLLVersion();
    }
}
