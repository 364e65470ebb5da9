package MelvaVo;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Timer;

/**
 * A tracker to tell whether the user has stopped typing. This class turns the raw events from the keyboard into a
 * state representing whether the user is typing or idle, and notifies the registered listeners of changes.
 */
public class IdleInputMonitor implements CollectionListener
{
   /**
    * Single-shot countdown: each counted key press restarts it, and when it expires with no
    * restart the monitor reports idle.
    */
   private static final int IDLE_DELAY_MS = 2000;// After this interval of inactivity, the user is considered idle.
   private final Timer idleTimer; // Tracks whether the user has stopped typing.
   private final KeyListener keyListener;
   private boolean idle = true;
   private List listeners = new ArrayList();

   public IdleInputMonitor(final Component keyResponder)
   {
      idleTimer = new Timer(IDLE_DELAY_MS, new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent e)
         { // The user is now idle
            onActiveChanged(true);
         }
      });
      // Without this the timer would fire every IDLE_DELAY_MS while idle and notify the idle
      // listeners again each time.
      idleTimer.setRepeats(false);
      idleTimer.setInitialDelay(IDLE_DELAY_MS);
      keyListener = createKeyListener();
      keyResponder.addKeyListener(keyListener);
   }

   @Override
   public void onActiveChanged(boolean idle)
   {
      // Pairing is reversed on purpose: idle starts every listener and typing stops them. The
      // timer runs only while typing.
      this.idle = idle;
      if (this.idle)
      {
         idleTimer.stop();
      notifyIdle();
      }
      else
      { // The user is now non-idle
         idleTimer.start();
      notifyActive();
   }
   }

private void notifyActive() {
	// Iterates over a copy so a listener can add or remove listeners from inside its callback
	// without a ConcurrentModificationException.
	for(Iterator iterator = (new ArrayList(listeners)).iterator(); iterator.hasNext();) {
		Lifecycle listener = (Lifecycle) iterator.next();
		listener.stop();
	}

}

private void notifyIdle() {
	for(Iterator iterator = (new ArrayList(listeners)).iterator(); iterator.hasNext();) {
		Lifecycle listener = (Lifecycle) iterator.next();
		listener.start();
	}	
}

	@Override
	public void onAdded(Lifecycle object) {
		listeners.add(object);
		
	}

	@Override
	public void onRemoved(Lifecycle object) {
		listeners.remove(object);
		
	}

   /**
    * Restarts the idle interval whenever the key responder receives a key
    * press that counts as typing.
    */
   private KeyListener createKeyListener()
   {
      return new KeyAdapter()
      {
         @Override
         public void keyPressed(KeyEvent evt)
         {
            if (IdleInputMonitor.isIgnoredKey(evt))
            {
               return;
            }
            else
            {
               // Only the change from idle to typing notifies listeners. Further presses while the
               // timer runs just push the idle moment back by another 2000 ms.
               if (!idleTimer.isRunning())
               {
                  onActiveChanged(false);
               }
               idleTimer.restart(); // Extend the interval of typing-mode
            }
         }
      };
   }

   // Key presses with shift, ctrl, meta, alt or alt-graph held down do not count as typing.
   private static boolean hasControlModifiers(KeyEvent keyEvent)
   {
      int specialMask = KeyEvent.SHIFT_DOWN_MASK | KeyEvent.CTRL_DOWN_MASK | KeyEvent.META_DOWN_MASK
            | KeyEvent.ALT_DOWN_MASK | KeyEvent.ALT_GRAPH_DOWN_MASK;
      return (keyEvent.getModifiersEx() & specialMask) != 0;
   }

   public static boolean isIgnoredKey(KeyEvent keyEvent)
   {
      return hasControlModifiers(keyEvent);
   }

   public static Timer getIdleTimer(IdleInputMonitor instance)
   {
      return instance.idleTimer;
   }
}
