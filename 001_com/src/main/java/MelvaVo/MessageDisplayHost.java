package MelvaVo;

import com.syrobex.lib.guiutilities.localization.LocalizedMessage;

/**
 * Host for messages tied to a series location and load task.
 */
public interface MessageDisplayHost
{
   public EventBus getMessageHost();

   public SeriesSet getHandler();

   public void showMessage(SeriesReader messages,
                           SeriesLocation description,
                           SeriesLoadTask2 key);

   /**
    * Shows the messages at the specified position.
    */
   void showMessageAt(int position,
                      SeriesReader messages,
                      SeriesLocation description,
                      SeriesLoadTask2 key);

   /**
    * Same as showMessage but takes a LocalizedMessage instead of a SeriesReader.
    */
   public void showLocalizedMessage(LocalizedMessage message,
                                    SeriesLocation description,
                                    SeriesLoadTask2 key);
}
