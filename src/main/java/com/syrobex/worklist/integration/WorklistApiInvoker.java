/*
 * Sets up a reflection-based invoker for a factory class named by a fixed string, declaring which
 * factory methods may be called and with which parameter types. The no-argument constructor
 * registers all three predeclared signatures, and the other constructor registers one signature
 * supplied by the caller.
 */
package com.syrobex.worklist.integration;

import Notification.Notifier;

import com.google.common.collect.Lists;
import com.syrobex.lib.desktoputilities.preferences.PreferenceMetadataProvider;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.preferences.persistence.DefaultPreferenceItemRepositoryUserPreferenceProvider;
import com.syrobex.tools.lib.reflection.ReflectionApi;
import com.syrobex.tools.lib.reflection.ReflectionApiInvoker;

import java.io.File;
import java.util.List;

import javax.swing.JTabbedPane;

public class WorklistApiInvoker extends ReflectionApiInvoker {

	public static final String INITIALIZE_PREFERENCES_METADATA = "initializePreferencesMetadata";
	public static final String CREATE_WORKLIST_DATA_SERVICE = "createWorklistDataService";
	public static final String CREATE_WORKLIST = "createInteleWorklist";

	private static final String FACTORY_CLASS_NAME = "com.syrobex.rwl.workflow.factories.MelvaVoWorklistFactory";

	/**
	 * Each entry pairs a method-name constant with its parameter types in call order; the
	 * worklist-creation signature takes twelve parameters.
	 */
	@SuppressWarnings("rawtypes")
	public static List reflectionApis = Lists.newArrayList(
			new ReflectionApi(INITIALIZE_PREFERENCES_METADATA, String.class, PreferenceMetadataProvider.class),
			new ReflectionApi(CREATE_WORKLIST, JTabbedPane.class, WorklistDataServiceContainer.class,
					PreferenceNodeInterface.class, ViewerSystem.class, WorklistErrorList.class,
					SessionInfoProvider.class, RelevantPriorManagerProvider.class, List.class, WorklistAuditSender.class,
					boolean.class, DefaultPreferenceItemRepositoryUserPreferenceProvider.class, File.class),
			new ReflectionApi(CREATE_WORKLIST_DATA_SERVICE, WorklistDataServiceUser.class, String.class,
					SessionInfoProvider.class, boolean.class, Notifier.class, boolean.class));

	public WorklistApiInvoker() {
		super(FACTORY_CLASS_NAME, reflectionApis);
	}

	/**
	 * Builds an invoker for a single method on the same factory class, for signatures not in the
	 * predeclared list.
	 */
	public WorklistApiInvoker(String methodName, Class<?>... signature) {
		super(FACTORY_CLASS_NAME, Lists.newArrayList(new ReflectionApi(methodName, signature)));
	}
}
