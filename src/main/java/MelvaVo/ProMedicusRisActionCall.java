/*
 * Deferred call that passes an action name and three parameters to the communicator's
 * four-argument invocation, then logs them at trace level and returns true. A failing invocation
 * throws out of call before logging, so the trace line marks only success.
 */
package MelvaVo;

public class ProMedicusRisActionCall extends ProMedicusCallable {
    public final ProMedicusActions outer;

    public final String actionName;
    public final String param1;
    public final String param2;
    public final String param3;

    public ProMedicusRisActionCall(ProMedicusActions outer, String actionName, String param1, String param2,
                                   String param3) {
        // Qualified superclass constructor call, needed because ProMedicusCallable is an inner
        // class of ProMedicusActions and requires an enclosing instance.
        outer.super(null);
        this.outer = outer;
        this.actionName = actionName;
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = param3;
    }

    @Override
    public Object call() throws Exception {
        ProMedicusCommunicator.invokeWithFourArgs(actionName, param1, param2, param3);
        Log.trace("Successfully invoked Pro Medicus doRISAction: actionName = " + actionName
                   + ", param1 = " + param1
                   + ", param2 = " + param2
                   + ", param3 = " + param3);
        return true;
    }
}
