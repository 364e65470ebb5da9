/*
 * Drives a volume renderer's lifecycle through an annotated state machine. It tracks whether a
 * usable volume data context exists, starts volume loading, builds a sync or async pipeline
 * renderer, and falls back to message renderers when rendering fails. Callers pass events and
 * signals through dispatch and signal, which run the state machine through EdtDispatcher. State
 * handlers never build or close renderers directly; they queue Runnables on mRunnableQueue, and
 * the calling thread drains that queue while it waits. The Listener receives each new pipeline
 * renderer, render-pass requests and the volume load request.
 */
package Viewer.View3D.Fovia.rendering;

import GuiUtilities.Event.EventQueueUtilities;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.core.statemachine.lib.AbstractStateMachine;
import com.syrobex.core.statemachine.lib.Event;
import com.syrobex.core.statemachine.lib.EventStatus;
import com.syrobex.core.statemachine.lib.FinalState;
import com.syrobex.core.statemachine.lib.InitialState;
import com.syrobex.core.statemachine.lib.ReturnStatus;
import com.syrobex.core.statemachine.lib.StateEntryHandler;
import com.syrobex.core.statemachine.lib.StateEventHandler;
import com.syrobex.core.statemachine.lib.StateExitHandler;
import com.syrobex.core.statemachine.lib.StateSignalHandler;
import com.syrobex.lib.logging.DebugEventRecorder;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.volumerendering.lib.client.ConnectionParameters;
import com.syrobex.volumerendering.lib.client.VolumeDataContext;
import com.syrobex.volumerendering.lib.client.VolumeRenderingException;
import com.syrobex.volumerendering.lib.client.VolumeSourceDataset;
import com.syrobex.volumerendering.lib.logging.Logger;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class RenderController {
    /**
     * Static counter that gives each state machine its name suffix; the first machine is named
     * RenderController-0 and the next RenderController-1.
     */
    private static int mInstance = 0;
    /**
     * State names. The handler annotations and isModified spell these as literals, so renaming a
     * state means changing those strings, not just these constants.
     */
    private static final String TOP = "top";
    private static final String RELEASED = "released";
    private static final String NO_CONTEXT_AVAILABLE = "noContextAvailable";
    private static final String VOLUME_LOADING = "volumeLoading";
    private static final String CONTEXT_IS_AVAILABLE = "contextIsAvailable";
    private static final String RENDER = "render";
    private static final String ASYNC_RENDER = "asyncRender";
    private static final String SYNC_RENDER = "syncRender";
    private static final String CANNOT_RENDER = "cannotRender";
    private static final String CANNOT_RECOVER = "cannotRecover";
    private static final String CLOSED = "closed";
    /**
     * Signal names; the annotation signal strings must match each constant's value, not its name.
     * SOURCE_NOT_USABLE_SIG is private and is raised internally by checkSourceUsable.
     */
    private static final String SOURCE_NOT_USABLE_SIG = "SOURCE_NOT_USABLE_SIG";
    public static final String RELOAD_VOLUME_SIG = "RELOADE_VOLUME_SIG";
    public static final String CLOSE_SIG = "CLOSE_SIG";
    public static final String RELEASE_SIG = "RELEASE_SIG";
    public static final String RENDERER_IS_STALE_SIG = "RENDERER_IS_STALE_SIG";
    private static final EventRecorder mEventRecorder = new DebugEventRecorder(DebugManager.getDefault());

    /**
     * Holds work handed off by state handlers, such as creating and closing pipeline renderers. It
     * is drained only inside EdtDispatcher, on the thread that called dispatch or signal.
     */
    final LinkedBlockingQueue mRunnableQueue = new LinkedBlockingQueue();
    final PipelineVolumeRendererProvider mProvider;
    private final com.syrobex.volumerendering.lib.client.VolumeSourceDataset mSourceDataset;
    final RenderController.Listener mListener;
    final RenderControllerSourceDatasetInfo mSourceDatasetInfo;
    private RenderControllerSM mControllerSM;

    public RenderController(boolean isSyncRendering, VolumeSourceDataset sourceDataset, RenderController.Listener listener, RenderControllerSourceDatasetInfo sourceDatasetInfo, PipelineVolumeRendererProvider provider) {
        this.mProvider = provider;
        this.mSourceDataset = sourceDataset;
        this.mListener = listener;
        this.mSourceDatasetInfo = sourceDatasetInfo;
        this.mControllerSM = new RenderControllerSM(isSyncRendering);
        // init runs on the constructing thread, not through EdtDispatcher, so any runnable queued
        // during it stays in mRunnableQueue until the next dispatch or signal call drains it.
        mControllerSM.init();
    }

    /**
     * Blocks until the state machine has handled evt and every runnable queued as a result has
     * run.
     */
    public void dispatch(final Object evt) {
        new RenderController.EdtDispatcher(this) {
            public void doRun() {
                RenderController.this.mControllerSM.dispatch(evt);
            }
        };
    }

    /**
     * Takes the same blocking path as dispatch, but for a named signal such as CLOSE_SIG or
     * RELEASE_SIG.
     */
    public void signal(final String signalId) {
        new RenderController.EdtDispatcher(this) {
            public void doRun() {
                RenderController.this.mControllerSM.signal(signalId);
            }
        };
    }

    /**
     * Returns true whenever a fresh render can't be ruled out: the source dataset has no context,
     * the machine is in noContextAvailable, or no pipeline renderer is set yet. Only when none of
     * these holds does the pipeline renderer decide.
     */
    public boolean isModified() {
        VolumeDataContext ctx = this.mControllerSM.getVolumeDataContext();
        if(ctx == null) {
            return true;
        }

        if(this.mControllerSM.getStateName().equals("noContextAvailable")) {
            return true;
        }
        else {
            return this.mControllerSM.mPipelineRenderer != null?this.mControllerSM.mPipelineRenderer.isModified(ctx):true;
        }
    }

    public void needRenderPass() {
        this.mListener.needRenderPass();
    }

    /**
     * Handlers are bound to states by annotation strings. An entry handler that calls initToState
     * moves on into the named state, as contextIsAvailable does into render and render does into
     * syncRender or asyncRender.
     */
    public class RenderControllerSM extends AbstractStateMachine {
        private final boolean mIsSynchronousRendering;
        final RenderMediator mRenderMediator;
        /**
         * Last context that became invalid; a context equal to it is not accepted again.
         */
        private VolumeDataContext mInvalidContext = null;
        /**
         * The currently accepted context. Only setValidContext sets it, and entering
         * noContextAvailable moves it into mInvalidContext.
         */
        private VolumeDataContext mValidContext = null;
        /**
         * Texts that the MessageRenderer shows in cannotRender. Each handler that leads to
         * cannotRender or cannotRecover sets both fields first.
         */
        String mLongRenderMsg = null;
        String mShortRenderMsg = null;
        private volatile RenderControllerRenderer renderer;
        /**
         * The renderer currently handed to the Listener. setPipelineRenderer requires this field
         * to be null, so every exit handler that closes it also clears it.
         */
        private RenderControllerRenderer mPipelineRenderer;
        final RenderController controller = RenderController.this;

        RenderControllerSM(boolean isSynchronousRendering) {
            super("RenderController-" + mInstance++, mEventRecorder);
            this.mIsSynchronousRendering = isSynchronousRendering;
            // The mediator is registered on the source dataset and is also passed to loadVolume
            // and to the async renderer.
            this.mRenderMediator = new RenderMediator(RenderController.this);
        }

        /**
         * Runs at init, before noContextAvailable is entered, and registers the mediator on the
         * source dataset; closed undoes that registration.
         */
        @InitialState(
                init = "noContextAvailable"
        )
        public final void initial() {
            Logger.getGlobalLogger().log("eb08c88a-6ef6-489d-8120-4db23ad8dcae", RenderMessage.SERIES_INSTANCE_UID, new String[]{this.getName(), RenderController.this.mSourceDatasetInfo.getResliceUid(), RenderController.this.mSourceDatasetInfo.getInstanceUid(), RenderController.this.mSourceDatasetInfo.getOriginalDatasetSeriesUid()});
            this.mRenderMediator.addVolumeSourceDataListener(RenderController.this.mSourceDataset);
        }

        @FinalState
        public final void closed() {
            Logger.getGlobalLogger().log("99a44d03-65ac-484f-8731-cd0eeded71ae", RenderMessage.CLOSED, new String[]{this.getName(), RenderController.this.mSourceDatasetInfo.getResliceUid()});
            this.mRenderMediator.removeVolumeSourceDataListener(RenderController.this.mSourceDataset);
        }

        @StateEventHandler(
                state = "top"
        )
        public final EventStatus top(RenderMediator.VolumeDataContextReleased e) {
            // Compares by identity. Only the release of the exact context in use sends the machine
            // to noContextAvailable; releases of any other context are absorbed.
            return e.mVolumeDataContext == this.mValidContext?this.transitionTo("noContextAvailable"): ReturnStatus.HANDLED;
        }

        @StateEventHandler(
                state = "top"
        )
        public final EventStatus top(RenderMediator.VolumeDataContextSet e) {
            // A context equal to the last invalid one is rejected and the current state is kept.
            // Any other context becomes the valid one, and the machine enters contextIsAvailable.
            return !this.setValidContext("822a2c4d-7b59-4f50-a2ca-cbdaacf8ab7c", e)?ReturnStatus.HANDLED:this.transitionTo("contextIsAvailable");
        }

        @StateSignalHandler(
                state = "top",
                signal = "RELOADE_VOLUME_SIG"
        )
        public final EventStatus topReloadVolume(Event e) {
            // On entry, volumeLoading either reuses a usable existing context or queues a fresh
            // load request.
            return this.transitionTo("volumeLoading");
        }

        @StateSignalHandler(
                state = "top",
                signal = "CLOSE_SIG"
        )
        public final EventStatus topClose(Event e) {
            return this.transitionTo("closed");
        }

        @StateSignalHandler(
                state = "top",
                signal = "RELEASE_SIG"
        )
        public final EventStatus topReleaseSig(Event e) {
            return this.transitionTo("released");
        }

        @StateSignalHandler(
                state = "top",
                signal = "SOURCE_NOT_USABLE_SIG"
        )
        public EventStatus topSourcNotUsableSig(Event e) {
            // Fixed texts for cannotRecover, used when noContextAvailable finds that the source
            // dataset is no longer usable.
            this.mLongRenderMsg = "Cannot Reformat! Too many failed attempts.";
            this.mShortRenderMsg = "Cannot Reformat!";
            return this.transitionTo("cannotRecover");
        }

        @StateEntryHandler(
                state = "released"
        )
        public final void releasedEntry() {
            Logger.getGlobalLogger().log("abfee7c0-526f-4497-9bb4-7489614118=CONTEXT_IS_AVAILABLEde", RenderMessage.RELEASED, new String[]{this.getName(), RenderController.this.mSourceDatasetInfo.getResliceUid()});
        }

        @StateEventHandler(
                state = "released"
        )
        public final EventStatus released(RenderEvent e) {
            Logger.getGlobalLogger().log("2b93cf47-89ab-43cd-adfa-1235b2a50067", RenderMessage.UNRELEASED, new String[]{this.getName(), RenderController.this.mSourceDatasetInfo.getResliceUid()});
            // Any render event ends the released state. The machine returns to contextIsAvailable
            // if the kept context is present and not released; otherwise it goes to
            // noContextAvailable.
            return this.mValidContext != null && !this.mValidContext.isReleased()? this.transitionTo("contextIsAvailable"): this.transitionTo("noContextAvailable");
        }

        /**
         * While released, context set and release events and reload requests are swallowed, and
         * the next RenderEvent decides where to go.
         */
        @StateEventHandler(
                state = "released"
        )
        public final EventStatus released(RenderMediator.VolumeDataContextSet e) {
            return ReturnStatus.HANDLED;
        }

        @StateEventHandler(
                state = "released"
        )
        public final EventStatus released(RenderMediator.VolumeDataContextReleased e) {
            return ReturnStatus.HANDLED;
        }

        @StateSignalHandler(
                state = "released",
                signal = "RELOADE_VOLUME_SIG"
        )
        public final EventStatus released(Event e) {
            return ReturnStatus.HANDLED;
        }

        @StateEntryHandler(
                state = "cannotRender"
        )
        public final void cannotRenderEntry() {
            Logger.getGlobalLogger().log("f892e963-94f0-418f-98d4-06f5e94888b2", RenderMessage.CANNOT_RENDER, new String[]{this.getName(), RenderController.this.mSourceDatasetInfo.getResliceUid(), this.mLongRenderMsg});
            // The renderer is built on the draining thread, so both message fields are read when
            // it runs, not when it is queued.
            RenderController.this.mRunnableQueue.add(new Runnable() {
                public void run() {
                    RenderControllerSM.this.setPipelineRenderer("0bf0f380-d478-44e8-a0eb-7ba158ae002d", new MessageRenderer(RenderController.this.mProvider, RenderControllerSM.this.mLongRenderMsg, RenderControllerSM.this.mShortRenderMsg));
                }
            });
        }

        @StateExitHandler(
                state = "cannotRender"
        )
        public final void cannotRenderExit() {
            // Closing is queued, but the field is cleared now so that the next setPipelineRenderer
            // passes its null check.
            this.closePipelineRenderer("9e78d07b-754c-4889-8808-9d4369632d66", this.mPipelineRenderer);
            this.mPipelineRenderer = null;
        }

        /**
         * Unlike cannotRender, entering this state installs no renderer. The handlers below ignore
         * context events and RELEASE_SIG here.
         */
        @StateEntryHandler(
                state = "cannotRecover"
        )
        public final void cannotRecoverEntry() {
            Logger.getGlobalLogger().log("75377377-6ea5-4a8f-a3cc-b5ad7a2637a0", RenderMessage.DISABLE_RENDERING, new String[]{this.getName(), RenderController.this.mSourceDatasetInfo.getResliceUid()});
        }

        @StateEventHandler(
                state = "cannotRecover"
        )
        public final EventStatus cannotRecover(RenderMediator.VolumeDataContextSet e) {
            return ReturnStatus.HANDLED;
        }

        @StateEventHandler(
                state = "cannotRecover"
        )
        public final EventStatus cannotRecover(RenderMediator.VolumeDataContextReleased e) {
            return ReturnStatus.HANDLED;
        }

        @StateSignalHandler(
                state = "cannotRecover",
                signal = "RELEASE_SIG"
        )
        public final EventStatus cannotRecoverReleaseSig(Event e) {
            return ReturnStatus.HANDLED;
        }

        @StateEntryHandler(
                state = "contextIsAvailable"
        )
        public final void contextIsAvailableEntry() {
            // Entry requires an accepted context. Clearing mInvalidContext means the previously
            // rejected context can be accepted again from now on.
            assert this.mValidContext != null && this.mValidContext != this.mInvalidContext;

            this.mInvalidContext = null;
            RenderController.this.mProvider.setHasOctree(this.mValidContext, RenderController.this.mSourceDataset.isVolumeRenderingCapable());
            RenderController.this.mListener.needRenderPass();
            ConnectionParameters params = this.mValidContext.getLocation();
            Logger.getGlobalLogger().log("d9335487-1f19-4578-8cc9-d8de64a3d7ab", RenderMessage.DATA_CONTEXT_AVAILABLE, new String[]{this.getName(), this.getStateName(), params.getSessionId(), params.getHost(), RenderController.this.mSourceDatasetInfo.getResliceUid()});
            // Moves straight on into render, whose entry picks the sync or async renderer.
            this.initToState("render");
        }

        @StateEntryHandler(
                state = "noContextAvailable"
        )
        public final void noContextAvailableEntry() {
            // Example: if context A is dropped, A becomes the invalid context. A later
            // VolumeDataContextSet carrying a context equal to A is then rejected until some other
            // context has been accepted.
            this.mInvalidContext = this.mValidContext;
            this.mValidContext = null;
            Logger.getGlobalLogger().log("b35565b7-6d75-45bb-96fb-c09fd4c6fe21", RenderMessage.NO_CONTEXT_AVAILABLE, new String[]{this.getName(), RenderController.this.mSourceDatasetInfo.getResliceUid()});
            // A usable source goes straight to volumeLoading. Otherwise checkSourceUsable has
            // already raised SOURCE_NOT_USABLE_SIG, which top turns into cannotRecover.
            if(this.checkSourceUsable()) {
                this.initToState("volumeLoading");
            }

        }

        @StateExitHandler(
                state = "noContextAvailable"
        )
        public void noContextAvailableExit() {
            // Queues closing of whatever renderer is current and clears the field so that a new
            // one can be set.
            this.closePipelineRenderer("8fb2a42a-eb18-4df2-a7de-835b49230285", this.mPipelineRenderer);
            this.mPipelineRenderer = null;
        }

        @StateEntryHandler(
                state = "volumeLoading"
        )
        public void volumeLoadingEntry() {
            // Loading is skipped when the source dataset already holds a context that is present,
            // not released and not equal to the invalid one.
            final VolumeDataContext contextAvailable = this.isContextAvailable();
            if(contextAvailable == null) {
                Logger.getGlobalLogger().log("876b368b-92f5-4329-a446-fd0e15e65043", RenderMessage.VOLUME_LOAD_REQUEST, new String[]{this.getName(), RenderController.this.mSourceDatasetInfo.getResliceUid()});
                // The queued steps run in order on the draining thread: install the loading
                // renderer, ask the Listener to load through the mediator, then request a render
                // pass.
                RenderController.this.mRunnableQueue.add(new Runnable() {
                    public void run() {
                        RenderControllerSM.this.setPipelineRenderer("3855f6d6-f3db-4bee-848c-23312025409a", new VolumeLoadRenderer(RenderController.this.mProvider));
                        RenderController.this.mListener.loadVolume(RenderControllerSM.this.mRenderMediator);
                        RenderController.this.mListener.needRenderPass();
                    }
                });
            } else {
                // Sends a context-set event that carries the context found.
                this.dispatch(new RenderMediator.VolumeDataContextSet(contextAvailable));
            }

        }

        @StateEventHandler(
                state = "volumeLoading"
        )
        public EventStatus volumeLoading(VolumeLoadRenderer.ProgressEvent e) {
            // Progress events assume that the VolumeLoadRenderer installed on entry is current,
            // and the cast depends on it.
            assert this.mPipelineRenderer instanceof VolumeLoadRenderer;

            ((VolumeLoadRenderer)this.mPipelineRenderer).setProgress(e);
            RenderController.this.mListener.needRenderPass();
            return ReturnStatus.HANDLED;
        }

        @StateEventHandler(
                state = "volumeLoading"
        )
        public final EventStatus volumeLoading(VolumeRenderingException rte) {
            // The message comes from the cause if there is one and its message is non-null;
            // otherwise the exception's own message is used. For example, a cause whose message is
            // null falls back to rte.getMessage(). Both fields receive the same text.
            Throwable cause = rte.getCause();
            this.mShortRenderMsg = null;
            if(cause != null) {
                this.mShortRenderMsg = cause.getMessage();
            }

            if(this.mShortRenderMsg == null) {
                this.mShortRenderMsg = rte.getMessage();
            }

            this.mLongRenderMsg = this.mShortRenderMsg;
            // If the source is still usable, the machine goes to cannotRender, which shows the
            // message renderer; otherwise it goes to cannotRecover, which installs none.
            return RenderController.this.mSourceDataset.isSourceUsable()?this.transitionTo("cannotRender"):this.transitionTo("cannotRecover");
        }

        @StateSignalHandler(
                state = "volumeLoading",
                signal = "RELOADE_VOLUME_SIG"
        )
        public final EventStatus volumeLoadingReloadVolume(Event e) {
            // A reload request during loading is ignored, so the pending load isn't restarted.
            return ReturnStatus.HANDLED;
        }

        @StateEntryHandler(
                state = "render"
        )
        public void renderEntry() {
            // The choice is fixed by the constructor flag.
            if(this.mIsSynchronousRendering) {
                this.initToState("syncRender");
            } else {
                this.initToState("asyncRender");
            }

        }

        @StateExitHandler(
                state = "render"
        )
        public final void renderExit() {
            // Copies and clears the field before queueing the close, so the renderer being closed
            // is never confused with the one the next state sets.
            assert this.mPipelineRenderer != null;

            RenderControllerRenderer renderer = this.mPipelineRenderer;
            this.mPipelineRenderer = null;
            this.closePipelineRenderer("ffa63c7a-9b1c-46ef-9b7f-35e86d13cd1c", renderer);
        }

        @StateEventHandler(
                state = "render"
        )
        public final EventStatus render(VolumeRenderingException rte) {
            Logger.getGlobalLogger().log("f85d0b34-dfda-4ba4-8427-64d8f591bce7", RenderMessage.UNABLE_TO_RENDER_IMAGE, rte, this.getName(), this.getStateName(), RenderController.this.mSourceDatasetInfo.getResliceUid(), rte.getMessage());
            // Errors that leave a valid renderer are only logged. Otherwise the context is
            // released; a usable source then re-enters noContextAvailable, which reloads, and an
            // unusable one ends in cannotRecover.
            if(!rte.hasValidRenderer()) {
                RenderController.this.mSourceDataset.releaseVolumeDataContext();
                if(RenderController.this.mSourceDataset.isSourceUsable()) {
                    DebugManager.getDefault().printTrace(this.getName() + '.' + this.getStateName() + "] Invalid volume rendering engine");
                    Logger.getGlobalLogger().log("2da5ed92-79b0-454e-8db1-14978b4e6a96", RenderMessage.INVALID_RENDERING_ENGINE, new String[]{this.getName(), this.getStateName(), RenderController.this.mSourceDatasetInfo.getResliceUid()});
                    return this.transitionTo("noContextAvailable");
                } else {
                    Logger.getGlobalLogger().log("d55a8cd8-8c88-4419-8211-96e85c75d16d", RenderMessage.SOURCE_IS_NOT_USABLE, new String[]{this.getName(), this.getStateName(), RenderController.this.mSourceDatasetInfo.getOriginalDatasetSeriesUid(), RenderController.this.mSourceDatasetInfo.getResliceUid()});
                    this.mLongRenderMsg = "This dataset cannot be reformatted. Please contact your PACS Administrator.";
                    this.mShortRenderMsg = "This dataset cannot be reformatted.";
                    return this.transitionTo("cannotRecover");
                }
            } else {
                return ReturnStatus.HANDLED;
            }
        }

        @StateEventHandler(
                state = "render"
        )
        public final EventStatus render(RenderMediator.VolumeDataContextReleased e) {
            // While rendering, context release events are absorbed here instead of by top. Leaving
            // render after a renderer failure happens through the VolumeRenderingException
            // handler.
            return ReturnStatus.HANDLED;
        }

        @StateEventHandler(
                state = "render"
        )
        public final EventStatus render(RenderMediator.VolumeDataContextSet e) {
            // An accepted new context is passed to the existing pipeline renderer instead of
            // rebuilding it. A context equal to the invalid one sends the machine back to
            // noContextAvailable.
            if(!this.setValidContext("f18d5586-8877-4373-97c3-5895b7a21576", e)) {
                return this.transitionTo("noContextAvailable");
            } else {
                this.mPipelineRenderer.changeVolumeDataContext(e.mVolumeDataContext);
                return ReturnStatus.HANDLED;
            }
        }

        @StateEntryHandler(
                state = "syncRender"
        )
        public final void syncRenderEntry() {
            // The renderer is created when the queue is drained, using the source dataset's
            // context at that moment.
            RenderController.this.mRunnableQueue.add(new Runnable() {
                public void run() {
                    RenderControllerSM.this.setPipelineRenderer("67cc7d0c-f663-4bd4-84c3-3d5413ec57e9", new SyncPipelineVolumeRenderer(RenderControllerSM.this.getVolumeDataContext(), RenderController.this.mProvider));
                }
            });
        }

        @StateEntryHandler(
                state = "asyncRender"
        )
        public final void asyncRenderEntry() {
            RenderController.this.mRunnableQueue.add(new Runnable() {
                public void run() {
                    // Unlike the sync renderer, the async renderer also receives the mediator.
                    RenderControllerSM.this.setPipelineRenderer("c83fa0ad-ea62-439c-bfe6-c2b9bc67c613", new AsyncPipelineVolumeRenderer(RenderControllerSM.this.getVolumeDataContext(), RenderController.this.mProvider, RenderControllerSM.this.mRenderMediator));
                }
            });
        }

        @StateSignalHandler(
                state = "asyncRender",
                signal = "RENDERER_IS_STALE_SIG"
        )
        public final EventStatus asyncRenderRendererIsStaleSig(Event e) {
            // Only asyncRender handles this signal. The stale renderer is replaced by a message
            // renderer through cannotRender.
            this.mLongRenderMsg = this.mShortRenderMsg = "Unable to render.";
            Logger.getGlobalLogger().log("4f348b7e-46d7-4f98-8140-8db52871a53f", RenderMessage.RENDERER_IS_STALE, new String[]{this.getName(), this.getStateName(), RenderController.this.mSourceDatasetInfo.getResliceUid()});
            return this.transitionTo("cannotRender");
        }

        final VolumeDataContext getVolumeDataContext() {
            return RenderController.this.mSourceDataset.getVolumeDataContext();
        }

        /**
         * Each installed renderer is passed to the Listener, followed by a render-pass request.
         * The id only tags the log entry.
         */
        final void setPipelineRenderer(String id, RenderControllerRenderer pipelineRenderer) {
            assert this.mPipelineRenderer == null;

            this.mPipelineRenderer = pipelineRenderer;
            Logger.getGlobalLogger().log(id, RenderMessage.SETTING_PIPELINE_RENDERER, new String[]{this.getName(), this.getStateName(), this.mPipelineRenderer.getClass().getSimpleName(), RenderController.this.mSourceDatasetInfo.getResliceUid()});
            RenderController.this.mListener.setPipelineRenderer(this.mPipelineRenderer);
            RenderController.this.mListener.needRenderPass();
        }

        private void closePipelineRenderer(final String id, final RenderControllerRenderer renderer) {
            if(renderer != null) {
                // A null renderer is skipped; otherwise closing runs later on the draining thread.
                RenderController.this.mRunnableQueue.add(new RenderControllerRendererCloser(this, id, renderer));
            }
        }

        private boolean checkSourceUsable() {
            if(!RenderController.this.mSourceDataset.isSourceUsable()) {
                // Raises the signal on this machine directly, not through RenderController.signal,
                // so no second EdtDispatcher is created.
                this.signal("SOURCE_NOT_USABLE_SIG");
                return false;
            } else {
                return true;
            }
        }

        private VolumeDataContext isContextAvailable() {
            VolumeDataContext dataCtx = this.getVolumeDataContext();
            // The invalid context is compared here with equals, as setValidContext does.
            return dataCtx != null && !dataCtx.equals(this.mInvalidContext) && !dataCtx.isReleased()?dataCtx:null;
        }

        /**
         * Returns false for a context equal to mInvalidContext. Otherwise it stores the context,
         * logs its host and returns true.
         */
        private boolean setValidContext(String id, RenderMediator.VolumeDataContextSet e) {
            if(e.mVolumeDataContext.equals(this.mInvalidContext)) {
                return false;
            } else {
                this.mValidContext = e.mVolumeDataContext;
                Logger.getGlobalLogger().log(id, RenderMessage.CONTEXT_SET, new String[]{this.getName(), this.getStateName(), this.mValidContext.getLocation().getHost(), RenderController.this.mSourceDatasetInfo.getResliceUid()});
                return true;
            }
        }
    }

    /**
     * Creating an instance does all the work. The constructor hands it to
     * EventQueueUtilities.invokeNowOrLater and then blocks the calling thread until the work is
     * done.
     */
    protected abstract static class EdtDispatcher implements Runnable {
        private final AtomicBoolean mCompleted;
        public final RenderController controller;

        public EdtDispatcher(RenderController controller) {
            this.controller = controller;
            this.mCompleted = new AtomicBoolean(false);
            this.dispatch();
        }

        public void run() {
            this.doRun();
            // Set only after doRun returns, so the waiting loop keeps draining until the state
            // machine call is complete.
            this.mCompleted.set(true);
        }

        public abstract void doRun();

        // Runs queued work on the calling thread until the EDT task has finished and the queue is drained.
        private void dispatch() {
            EventQueueUtilities.invokeNowOrLater(this);

            // Ends only when doRun is done and the queue is empty; if doRun has already finished,
            // the loop just drains what it queued. Each poll times out after 10 ms to recheck the
            // flag, and an interrupt simply starts another pass.
            while(!this.mCompleted.get() || this.controller.mRunnableQueue.size() > 0) {
                try {
                    Runnable e = (Runnable)this.controller.mRunnableQueue.poll(10L, TimeUnit.MILLISECONDS);
                    if(e != null) {
                        e.run();
                    }
                } catch (InterruptedException ex) {
                }
            }
        }
    }

    /**
     * Called from queued runnables, and for needRenderPass also directly from state handlers and
     * RenderController.needRenderPass.
     */
    public interface Listener {
        /**
         * Receives each new pipeline renderer; the previous one is closed separately through the
         * queue.
         */
        void setPipelineRenderer(RenderControllerRenderer renderer);

        void needRenderPass();

        /**
         * Called from volumeLoading with the mediator that is registered on the source dataset.
         */
        void loadVolume(RenderMediator mediator);
    }
}
