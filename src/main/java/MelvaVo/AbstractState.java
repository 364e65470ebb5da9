package MelvaVo;

import com.google.common.base.Preconditions;

/**
 * Abstract class for a State.
 */
public abstract class AbstractState implements Actionable {
    private final StateMachine stateMachine;

    /**
     * Creates a new state.
     * @param stateMachine Machine that owns this state.
     */
    public AbstractState(StateMachine stateMachine) {
        // A null machine fails here with NullPointerException rather than at the first transition.
        this.stateMachine = Preconditions.checkNotNull(stateMachine);
    }

    /**
     * The owning machine performs the transition.
     */
    public void transitionTo(Actionable action) {
        stateMachine.transitionTo(action);
    }
}
