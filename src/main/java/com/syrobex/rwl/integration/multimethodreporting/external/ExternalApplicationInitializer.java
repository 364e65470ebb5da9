/*
 * Builds the reporting components of an ExternalApplication in dependency order and returns the
 * main editor wrapper. The component manager is initialized first from the parameters, because the
 * editor factory is created from it and the author id is read from it. The quick-text fetcher and
 * the cached provider are built on the IV communicator and that id, and the recognizer command
 * handler and the workflow manager come last, built on all of these. Each result is written into
 * the application's fields, and any exception propagates to the caller of call.
 */
package com.syrobex.rwl.integration.multimethodreporting.external;

import com.syrobex.lib.desktoputilities.editor.EditorWrapper;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.rwl.integration.multimethodreporting.external.communication.IvCommunicator;
import com.mmodal.cds.ObjectId;

import java.util.concurrent.Callable;

/**
 * Initializes an external application instance.
 */
public class ExternalApplicationInitializer implements Callable<EditorWrapper>
{
  public final IvCommunicator ivCommunicator;
  public final ExternalApplication application;

  /**
   * Constructs a new ExternalApplicationInitializer.
   * 
   * @param application
   *          the application to initialize
   * @param ivCommunicator
   *          the IV communicator.
   */
  public ExternalApplicationInitializer(final ExternalApplication application, final IvCommunicator ivCommunicator)
  {
    this.application = application;
    this.ivCommunicator = ivCommunicator;
  }

  @Override
  public EditorWrapper call() throws Exception
  {
    DebugUtilities.printTrace("Initializing the MModalComponentManager.");
    // allowClickToRecord goes both here and to the workflow manager below, so both read the same
    // setting.
    application.mMModalComponentManager.init(application.mExternalApplicationParameters.getMultiModalServiceUrl(),
        application.mExternalApplicationParameters.getPacsUsername(),
        application.mExternalApplicationParameters.getLogFolder(),
        application.mExternalApplicationParameters.getMModalDepartment(),
        application.mExternalApplicationParameters.getMModalDomain(),
        application.mExternalApplicationParameters.getMModalUser(),
        application.mExternalApplicationParameters.getMModalPassword(),
        application.mExternalApplicationParameters.beepBeforeRecording(),
        application.mExternalApplicationParameters.allowClickToRecord());

    DebugUtilities.printTrace("Initializing the main editor.");
    application.mEditorWrapperFactory =
        ExternalApplication.createEditorWrapperFactoryInterface(application.mMModalComponentManager);
    // The workflow manager gets this wrapper's editor, and the same wrapper is the value returned.
    EditorWrapper editorWrapper = application.mEditorWrapperFactory.createEditorWrapper();

    // Read only after init; the fetcher and the cached provider are both given this same id.
    final ObjectId authorId = application.mMModalComponentManager.getAuthorId();
    final MultiModalQuickTextFetcher quickTextFetcher =
        new MultiModalQuickTextFetcher(ivCommunicator, authorId);
    final boolean quickTextManagementEnabled = application.mExternalApplicationParameters.isQuickTextManagementEnabled();
    application.mCachedQuickTextProvider =
        ExternalApplication.createQuickTextProvider(ivCommunicator, authorId, quickTextFetcher,
            quickTextManagementEnabled);

    DebugUtilities.printTrace("Initializing the MmrWorkflowManager.");
    // Built after the provider it needs, and stored on the application before the workflow manager
    // receives it.
    application.mRecognizerCommandHandler =
        new MultiMethodRecognizerCommandHandler(application.getTemplateRepository(),
            application.mCachedQuickTextProvider,
            application.mExternalApplicationParameters.beepOnRecognizedVoiceCommands());
    application.mMmrWorkflowManager.init(
        application.mMModalComponentManager,
        editorWrapper.getEditor(),
        ivCommunicator,
        application.mRecognizerCommandHandler,
        application.mExternalApplicationParameters.allowClickToRecord(),
        application.mExternalApplicationParameters.getMinimumGainLevel(),
        application.getTemplateRepository(),
        application.mCachedQuickTextProvider,
        quickTextFetcher);
    DebugUtilities.printTrace("Initialization of the managers is done.");

    return editorWrapper;
  }
}
