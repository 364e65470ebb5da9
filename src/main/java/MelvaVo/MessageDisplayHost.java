package MelvaVo;

import com.syrobex.lib.guiutilities.localization.LocalizedMessage;

/**
 * Host for messages tied to a series location and load task.
 */
public interface MessageDisplayHost
{
   public ProtocolRepository getMessageHost();

   public SeriesSet getHandler();

   public void showMessage(TransferQueue messages,
                           SeriesLocation description,
                           AbstractSeriesLoadTask key);

   /**
    * Shows the messages at the specified position.
    */
   void showMessageAt(int position,
                      TransferQueue messages,
                      SeriesLocation description,
                      AbstractSeriesLoadTask key);

   /**
    * Same as showMessage but takes a LocalizedMessage instead of a TransferQueue.
    */
   public void showLocalizedMessage(LocalizedMessage message,
                                    SeriesLocation description,
                                    AbstractSeriesLoadTask key);
}
