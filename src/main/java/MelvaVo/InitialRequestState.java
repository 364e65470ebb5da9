/*
 * Serves as a state-machine state that holds the protocol callback supplying the initial keys
 * until the initial structure request is handled. As an image store, it rejects index updates and
 * persistent-id reads and writes with IllegalStateException, and its perform step does nothing, so
 * this state does no work of its own.
 */
package MelvaVo;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

/**
 * State held until the initial structure request is handled. Store calls on it other than
 * getImages throw.
 */
public class InitialRequestState extends AbstractState implements ImageStateStore {
    private static final String WAITING_STATE_NAME = "Waiting for Initial Request";
    /**
     * Kept only to read the initial keys when getImages is called; it is never null after
     * construction.
     */
    private final ProtocolCallback initialRequest;

    public InitialRequestState(StateMachine machine, ProtocolCallback request) {
        super(machine);
        // A null request fails at construction with NullPointerException.
        this.initialRequest = Preconditions.checkNotNull(request);
    }

    @Override
    public ImmutableList getImages() {
        setSelectedKeys(initialRequest.getInitialKeys());
        // Yields no images in this state, whatever keys were supplied.
        return ImmutableList.of();
    }

    @Override
    public void setSelectedKeys(ImmutableSet keys) {
        // Each store operation below throws IllegalStateException in this state.
        throw new IllegalStateException("Unexpected request while waiting for initial structure request...");
    }

    @Override
    public void setImageIndex(ImageKey image, int index) {
        throw new IllegalStateException("Unexpected request while waiting for initial structure request...");
    }

    @Override
    public ImmutableMap getPersistentImageIds() {
        throw new IllegalStateException("Unexpected request while waiting for initial structure request...");
    }

    @Override
    public void setPersistentImageIds(ImmutableMap persistent) {
        throw new IllegalStateException("Unexpected request while waiting for initial structure request...");
    }

    @Override
    public String getName() {
        // The same fixed name for every instance, so it identifies the state rather than an
        // instance.
        return WAITING_STATE_NAME;
    }

    /**
     * Has no body: running this state changes nothing.
     */
    @Override
    public void perform() {
    }
}
