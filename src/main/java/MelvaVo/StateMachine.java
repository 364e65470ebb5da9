/*
 * Tracks one current Actionable state and replaces it on request. transitionTo first makes the
 * guard ensure it runs on the event thread. It then logs the change under the machine's name and
 * calls perform on the outgoing state. Only after that does the new state become current.
 */
package MelvaVo;

public class StateMachine{
	private final String name;
	private final EventThreadInvoker guard;
	private Actionable currentState;

	public static StateMachine create(String name, EventThreadInvoker guard, Actionable currentState) {
		return new StateMachine(name, guard, currentState);
	}

	private StateMachine(String name, EventThreadInvoker guard, Actionable currentState) {
		this.name = name;
		this.guard = guard;
		this.currentState=currentState;
	}

	public Actionable getCurrentState() {
		return currentState;
	}

	public void transitionTo(Actionable state) {
		guard.ensureEventThread();
		log("State transition ["+this.currentState.getName()+ "] -> ["+state.getName()+"]");
		this.currentState.perform();
		this.currentState = state;
	}

	private void log(String message)
	{	
		Log.trace(name+":"+message);
	}
}
