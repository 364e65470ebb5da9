/*
 * Declares one no-argument callback, changed, that returns nothing.
 */
package MelvaVo;

public interface ViewChangeListener {
   void changed();
}
