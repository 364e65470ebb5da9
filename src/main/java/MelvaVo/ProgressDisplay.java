/*
 * Contract for a progress view component that can be shown, hidden and refreshed, and given title,
 * message and status text.
 */
package MelvaVo;

import javax.swing.JComponent;

public interface ProgressDisplay {
   JComponent getComponent();

   void show();

   void hide();

   void refresh();

   void setTitle(String title);

   void setMessage(String message);

   void setStatus(String status);
}
