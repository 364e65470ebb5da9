package MelvaVo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * A property change listener that passes every property change on to its owner.
 */
public class PropertyChangeRefresher implements PropertyChangeListener {
   /**
    * Forwards every property change to its owner, whatever the property name. The event itself is
    * not passed on.
    */
   public final RefreshableView owner;

   /**
    * Constructor for PropertyChangeRefresher
    * 
    * @param owner
    */
   public PropertyChangeRefresher(RefreshableView owner) {
      this.owner = owner;
   }

   /**
    * @param evt
    * @see java.beans.PropertyChangeListener#propertyChange(PropertyChangeEvent)
    */
   @Override
   public void propertyChange(PropertyChangeEvent evt) {
      RefreshableView.handlePropertyChange(this.owner);
   }
}
