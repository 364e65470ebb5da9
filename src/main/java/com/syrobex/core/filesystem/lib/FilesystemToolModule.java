/*
 * Guice module that wires the filesystem tool's interfaces to their implementations for the
 * injector. A constructor flag picks either the development or the regular FilesystemTool
 * implementation, and the common resource bundle is supplied through a provider rather than a
 * direct class binding.
 */
package com.syrobex.core.filesystem.lib;

import com.google.inject.AbstractModule;
import com.syrobex.common.utilities.lib.CommonResourcesProvider;
import com.syrobex.common.utilities.lib.CommonScriptUtilities;
import com.syrobex.common.utilities.lib.CommonScriptUtilitiesImpl;
import com.syrobex.common.utilities.lib.JsonProtobufConverter;
import com.syrobex.common.utilities.lib.ResourceBundle;
import com.syrobex.common.utilities.lib.ResourceBundleBuilder;
import com.syrobex.common.utilities.lib.ResourceBundleBuilderImpl;
import com.syrobex.common.utilities.lib.SystemPropertiesHelper;

public class FilesystemToolModule extends AbstractModule
{
    /**
     * Set only by the constructor and read in configure, so it must hold its final value before an
     * injector is created from this module.
     */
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
        // With the flag true, FilesystemTool resolves to DevelopmentFilesystemToolImpl; with
        // false, to FilesystemToolImpl.
        bind(FilesystemTool.class).to(implementation);
        // Untargeted binding: the concrete class itself is registered, so Guice constructs it
        // directly.
        bind(JsonProtobufConverter.class);
        bind(CommonScriptUtilities.class).to(CommonScriptUtilitiesImpl.class);
        bind(ResourceBundleBuilder.class).to(ResourceBundleBuilderImpl.class);
        // Only ResourceBundle requests annotated with CommonResources are served by this provider.
        bind(ResourceBundle.class).annotatedWith(ResourceBundleBuilder.CommonResources.class)
            .toProvider(CommonResourcesProvider.class);
        bind(SystemPropertiesHelper.class);
    }
}
