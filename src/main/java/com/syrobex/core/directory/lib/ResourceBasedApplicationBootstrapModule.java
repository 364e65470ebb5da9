/*
 * Guice module that supplies this application's bootstrap as a singleton, read from a properties
 * resource and converted into an ApplicationBootstrap message, and exposes that bootstrap's
 * application configuration section. The resource is the bootstrap file from the system properties
 * when one is set, and otherwise a name built from the bootstrap folder and the owner class. Each
 * load is recorded as an info event tagged with the owner class and the resource name.
 */
package com.syrobex.core.directory.lib;

import com.google.common.base.CaseFormat;
import com.google.common.base.Strings;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.core.eventrecording.lib.InfoGranularity;
import com.syrobex.common.utilities.lib.Protobufs;
import com.syrobex.common.utilities.lib.ResourceBundle;
import com.syrobex.common.utilities.lib.ResourceBundleBuilder;
import com.syrobex.common.utilities.lib.ResourceBundleBuilderImpl;
import com.syrobex.common.utilities.lib.SystemPropertiesHelper;
import com.syrobex.common.utilities.lib.ThisApplication;
import com.syrobex.core.directory.lib.BootstrapConfigurationStructures.ApplicationBootstrap;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.BaseApplicationConfiguration;
import com.syrobex.core.eventrecording.lib.InfrastructureDomain;

import java.io.File;
import java.util.Properties;

public class ResourceBasedApplicationBootstrapModule extends AbstractModule
{
	private final Class<?> mOwnerClass;

	private final EventRecorder mRecorder;

	public ResourceBasedApplicationBootstrapModule(Class<?> ownerClass, EventRecorderFactory factory)
	{
		mOwnerClass = ownerClass;
		// The recorder is created once per module, with the owner class as its source.
		mRecorder = factory.newEventRecorder(ownerClass);
	}

	@Override
	protected void configure()
	{
		bind(ResourceBundleBuilder.class).to(ResourceBundleBuilderImpl.class);
		bind(SystemPropertiesHelper.class);
	}

	@Provides
	@Singleton
	@ThisApplication
	ApplicationBootstrap loadBootstrap(ResourceBundleBuilder bundleBuilder, SystemPropertiesHelper systemProperties, Protobufs helper)
	{
		String resourceName = getResourceName(systemProperties);
		// The bundle is built with this single resource, which is then read back by the same name.
		ResourceBundle resourceBundle = bundleBuilder.addUnversionedProperties(resourceName).build();
		Properties bootstrapProperties = resourceBundle.getProperties(resourceName);
		ApplicationBootstrap applicationBootstrap = helper.fromProperties(bootstrapProperties, "", ApplicationBootstrap.getDefaultInstance());
		mRecorder.tag(InfoGranularity.minutia).info("f3ec70eb-8bb7-49db-9a99-b9159cacccef",
			"Bootstrap for application '{1}' loaded from resource '{2}'",
			mRecorder.newArgument(InfrastructureDomain.applicationName, mOwnerClass),
			mRecorder.newArgument(InfrastructureDomain.resource, resourceName));
		return applicationBootstrap;
	}

	private String getResourceName(SystemPropertiesHelper systemProperties)
	{
		String bootstrapFile = systemProperties.getBootstrapFile();
		// An unset or empty bootstrap file setting falls back to the computed name.
		if (Strings.isNullOrEmpty(bootstrapFile))
		{
			return computeName(systemProperties, InternalResourceSuffix);
		}
		return bootstrapFile;
	}

	/**
	 * Example: owner class FooService and folder "boot" give "boot" + File.separator +
	 * "fooService.applicationBootstrap".
	 */
	private String computeName(SystemPropertiesHelper systemProperties, String suffix)
	{
		return systemProperties.getBootstrapFolder() + File.separator
				+ CaseFormat.UPPER_CAMEL.to(CaseFormat.LOWER_CAMEL, mOwnerClass.getSimpleName()) + suffix;
	}

	private static final String InternalResourceSuffix = ".applicationBootstrap";

	/**
	 * Not a singleton itself, but it reads from the singleton bootstrap, so every injection sees
	 * the same configuration.
	 */
	@Provides
	@ThisApplication
	BaseApplicationConfiguration get(@ThisApplication ApplicationBootstrap bootstrap)
	{
		return bootstrap.getApplicationConfiguration();
	}
}
