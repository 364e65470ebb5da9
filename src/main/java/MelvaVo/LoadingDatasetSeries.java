package MelvaVo;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.syrobex.tools.lib.concurrent.Cancellable;

/**
 * A series that loads a dataset. It exposes no items and ignores priority changes.
 */
public class LoadingDatasetSeries extends ConditionalAction {

    private final ProtocolCallback loadCallback;
    private final Cancellable cancellable;

    private static final String LABEL = "Loading Dataset";

    public LoadingDatasetSeries(
            StateMachine sm, SeriesLoaderFactory slf, SessionSeries m, LoadTaskFactory lif, ProtocolCallback loadCallback) {
        super(sm, slf, m);

        this.loadCallback = loadCallback;

        // The load task is created once, at construction, from this series' context. perform
        // cancels that same task.
        cancellable = lif.createTask(getContext());
    }

    @Override
    public String getName() {
        return LABEL;
    }

    @Override
    public ImmutableList getItems() {
        return ImmutableList.of();
    }

    @Override
    public Optional findEntry(ImageKey key) {
        return Optional.absent();
    }

    @Override
    public void setPriority(ImageKey key, int priority) {
        // Do nothing
    }

    @Override
    public void setActive(boolean reload) {
        // A reload is refused with IllegalArgumentException, since this series has no earlier load
        // to repeat.
        Preconditions.checkArgument(!reload, "Should not be possible to reload a series that has never been loaded.");

        execute();

        // onDone runs only after execute returns normally. If execute throws, the callback is not
        // notified.
        loadCallback.onDone();
    }

    @Override
    public void perform() {
        cancellable.cancel();
    }
}
