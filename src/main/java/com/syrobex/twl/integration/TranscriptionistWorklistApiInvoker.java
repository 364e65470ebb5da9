/*
 * Describes calls into a worklist factory class that is named by a string and handed to
 * ReflectionApiInvoker, with no compile-time reference to that class. The no-argument constructor
 * registers three APIs: preference metadata setup, worklist creation and data service creation.
 * The second constructor registers one API named by the caller.
 */
package com.syrobex.twl.integration;

import com.google.common.collect.Lists;
import com.syrobex.lib.desktoputilities.preferences.PreferenceMetadataProvider;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.tools.lib.reflection.ReflectionApi;
import com.syrobex.tools.lib.reflection.ReflectionApiInvoker;

import java.util.List;

import javax.swing.JTabbedPane;

public class TranscriptionistWorklistApiInvoker extends ReflectionApiInvoker {
    public static final String INITIALIZE_PREFERENCES_METADATA = "initializePreferencesMetadata";
    public static final String CREATE_TRANSCRIPTIONIST_WORKLIST_DATA_SERVICE =
            "createTranscriptionistWorklistDataService";
    public static final String CREATE_TRANSCRIPTIONIST_WORKLIST = "createTranscriptionistWorklist";
    private static final String FACTORY_CLASS_NAME =
            "com.syrobex.twl.workflow.factories.TranscriptionistWorklistFactory";

    /**
     * Each entry pairs a method-name constant with parameter types in order; changing a factory
     * signature means changing the matching entry here.
     */
    public static List reflectionApis = Lists.newArrayList(
            new ReflectionApi(INITIALIZE_PREFERENCES_METADATA, String.class, PreferenceMetadataProvider.class),
            new ReflectionApi(CREATE_TRANSCRIPTIONIST_WORKLIST, JTabbedPane.class,
                    TranscriptionistDataServiceContainer.class, PreferenceNodeInterface.class,
                    SessionInfoProvider.class, List.class),
            new ReflectionApi(CREATE_TRANSCRIPTIONIST_WORKLIST_DATA_SERVICE, TranscriptionistDataServiceUser.class,
                    String.class, SessionInfoProvider.class, boolean.class)
    );

    public TranscriptionistWorklistApiInvoker() {
        super(FACTORY_CLASS_NAME, reflectionApis);
    }

    /**
     * Builds an invoker for a single method on the same factory class, with parameter types
     * supplied by the caller.
     */
    public TranscriptionistWorklistApiInvoker(String methodName, Class... parameterTypes) {
        super(FACTORY_CLASS_NAME, Lists.newArrayList(new ReflectionApi(methodName, parameterTypes)));
    }
}
