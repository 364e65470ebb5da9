package com.syrobex.core.filesystem.lib;

import com.google.inject.AbstractModule;

public class FilesystemToolModule extends AbstractModule
{
    private boolean mUseDevFsTool;

    public FilesystemToolModule(boolean useDevFsTool)
    {
        mUseDevFsTool = useDevFsTool;
    }

    @Override
    protected void configure()
    {
        // The development implementation and the real one are chosen once, when the module is
        // built.
        Class<? extends FilesystemTool> implementation = mUseDevFsTool ? DevelopmentFilesystemToolImpl.class
            : FilesystemToolImpl.class;
        bind(FilesystemToolUtilities.class).to(FilesystemToolUtilitiesImpl.class);
        bind(FilesystemToolInvoker.class).to(FilesystemToolInvokerImpl.class);
        bind(FilesystemTool.class).to(implementation);
    }
}
