/*
 * Drives a per-series state machine whose states load images for the series. The machine is
 * created in a passive state and moved to the initial state at the end of the constructor. Every
 * state the factory builds, except the error state, gets the factory back so it can create the
 * next state. The tool listener is wrapped so that an execution failure moves the machine to the
 * error state, and clear returns it to passive. The store methods forward to whatever state is
 * current.
 */
package MelvaVo;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.syrobex.lib.dicomtools.SeriesSplittingPolicy;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.lib.waveletclient.imagesource.SeriesImageSource;
import com.syrobex.tools.lib.concurrent.BoundedExecutor;

public class WaveletThumbnailGenerator implements ProcessingStateStore {
    private final StateMachine thumbnailQueue;
    private final ProtocolCallback factories;

    public WaveletThumbnailGenerator(final EventThreadInvoker eventLoop, final BoundedExecutor boundedExecutor, final SessionSeries series, final SeriesSplittingPolicy policy, final ColourMapSetting colourMapSetting, final ToolListener toolListener, final ConnectionParamsProvider connectionParamsProvider) {
        // The machine's name includes the series UID, and it starts in the passive state.
        this.thumbnailQueue = StateMachine.create("WaveletThumbnailGenerator:" + series.getSeriesUid(), eventLoop, PassiveProtocol.INSTANCE);

        // The wrapped listener's failure task reads factories only when it runs, and the
        // constructor assigns factories on the next statement.
        final ToolListener wrappedListener = this.wrapWithExecutor(eventLoop, toolListener);

        // The factory copies the constructor arguments into fields, so that each create method can
        // hand them to the new state.
        this.factories = new ProtocolCallback() {
            private final StateMachine thumbnailQueue = WaveletThumbnailGenerator.this.thumbnailQueue;
            private final EventThreadInvoker eventInvoker = eventLoop;
            private final SessionSeries seriesInfo = series;
            private final SeriesSplittingPolicy splittingPolicy = policy;
            private final ToolListener listener = wrappedListener;
            private final ColourMapSetting colourMap = colourMapSetting;
            private final ConnectionParamsProvider connectionParams = connectionParamsProvider;
            private final BoundedExecutor executor = boundedExecutor;

            public ImageStateStore createInitialState() {
                return new InitialRequestState(this.thumbnailQueue, this);
            }

            public ImageStateStore createConnectingState() {
                return new ConnectingSeriesLoader(this.thumbnailQueue, this, this.eventInvoker, this.seriesInfo, this.splittingPolicy, this.listener, this.connectionParams, this.executor);
            }

            public ImageStateStore createReconnectingState(ImmutableList requests, ImmutableSet reloadKeys, ImmutableMap reloads) {
                return new ReconnectingLoader(this.thumbnailQueue, this, requests, this.eventInvoker, this.seriesInfo, this.splittingPolicy, this.listener, this.connectionParams, this.executor, reloadKeys, reloads);
            }

            public ImageStateStore createStreamingState(ImmutableList requests, SeriesHeader header, ImmutableMap keyIndices, ImmutableMap indexKeys, ImmutableMap reloads, SeriesImageSource seriesImageSource, boolean isReload) {
                return new ImageStreamingState(this.thumbnailQueue, this, requests, this.eventInvoker, this.listener, this.colourMap, header, keyIndices, indexKeys, reloads, seriesImageSource, isReload);
            }

            public ImageStateStore createDisconnectedState(ImmutableList requests, ImmutableMap reloads) {
                return new DisconnectedImageSet(this.thumbnailQueue, this, requests, reloads);
            }

            public ImageStateStore createErrorState() {
                return new ErrorWaveletState(this.seriesInfo);
            }
        };

        // The initial state is entered last, after factories is assigned, because that state
        // receives the factory.
        this.thumbnailQueue.transitionTo(this.factories.createInitialState());
    }

    private ToolListener wrapWithExecutor(EventThreadInvoker eventLoop, ToolListener delegate) {
        Runnable onExecutionException = this.createRefreshTask();
        // The delegate is wrapped with the event loop and the error-state task as its cleanup on
        // an execution exception.
        return CallbackWrappers.withCleanup(delegate, eventLoop, onExecutionException);
    }

    private Runnable createRefreshTask() {
        return new Runnable() {
            @Override
            public void run() {
                // Moves the machine to the error state, which is built from the series alone.
                WaveletThumbnailGenerator.this.thumbnailQueue.transitionTo(WaveletThumbnailGenerator.this.factories.createErrorState());
            }
        };
    }

    @Override
    public ImmutableList getItems() {
        return this.getDelegate().getImages();
    }

    @Override
    public Optional findState(ImageKey imageKey) {
        // The key becomes the only selected key, and the result is always absent.
        this.getDelegate().setSelectedKeys(ImmutableSet.of(imageKey));
        return Optional.absent();
    }

    @Override
    public void setValue(ImageKey imageKey, int index) {
        this.getDelegate().setImageIndex(imageKey, index);
    }

    @Override
    public ImmutableMap getValues() {
        return this.getDelegate().getPersistentImageIds();
    }

    @Override
    public void replaceValues(ImmutableMap values) {
        this.getDelegate().setPersistentImageIds(values);
    }

    @Override
    public void clear() {
        // Returns the machine to the passive state it was created in.
        this.thumbnailQueue.transitionTo(PassiveProtocol.INSTANCE);
    }

    private ImageStateStore getDelegate() {
        // The cast requires the current state to be an ImageStateStore.
        return (ImageStateStore) this.thumbnailQueue.getCurrentState();
    }
}
