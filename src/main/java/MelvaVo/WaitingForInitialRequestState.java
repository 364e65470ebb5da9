/*
 * Initial state of a key image thumbnail state machine. The first findSelected moves the machine
 * to the state the callback builds and reports nothing selected. Clearing, selecting or asking for
 * mappings in this state throws IllegalStateException, and perform does nothing.
 */
package MelvaVo;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

public class WaitingForInitialRequestState extends AbstractState implements KeyImageThumbnailState {

   private static final String WAITING_MESSAGE = "Waiting for Initial Request";

   private final InitialRequestCallback initialRequestState;

   public WaitingForInitialRequestState(StateMachine stateMachine, InitialRequestCallback initialRequestState) {
      super(stateMachine);
      // A null callback fails here rather than at the first findSelected.
      this.initialRequestState = Preconditions.checkNotNull(initialRequestState);
   }

   @Override
   public Optional findSelected() {
      // The result is always absent, even though the machine has already been moved on.
      transitionTo(initialRequestState.createNextState());
      return Optional.absent();
   }

   @Override
   public void clear() {
      throw new IllegalStateException("Unexpected request while waiting for initial structure request...");
   }

   @Override
   public void selectIndex(int selectedIndex) {
      throw new IllegalStateException("Unexpected request while waiting for initial structure request...");
   }

   @Override
   public ImmutableMap getMappings() {
      throw new IllegalStateException("Unexpected request while waiting for initial structure request...");
   }

   @Override
   public String getName() {
      return WAITING_MESSAGE;
   }

   @Override
   public void perform() {

   }
}
