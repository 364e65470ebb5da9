/*
 * A state whose execute moves the state machine to an entry registry built by the factory.
 * selectTarget picks the target from the session series: special series with an invalid element
 * get the split variant, and all others get the default.
 */
package MelvaVo;

public abstract class ConditionalAction extends AbstractState implements EntryRegistry {

    private final SeriesLoaderFactory factory;
    private final SessionSeries context;

    public ConditionalAction(StateMachine stateMachine, SeriesLoaderFactory factory, SessionSeries context) {
        super(stateMachine);
        this.factory = factory;
        this.context = context;
    }

    public SeriesLoaderFactory getFactory() {
        return factory;
    }

    public SessionSeries getContext() {
        return context;
    }

    public void execute() {
        transitionTo(selectTarget());
    }

    private EntryRegistry selectTarget() {
        // Both conditions must hold for the split, so a special series whose elements are all
        // valid still gets the default.
        if (SeriesChecks.isSpecialSeries(context) && !SeriesChecks.allElementsValid(context)) {
            return factory.createSplit();
        } else {
            return factory.createDefault();
        }
    }

}
