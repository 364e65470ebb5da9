/*
 * Base class for receiving the control's events: a subclass implements the seven callbacks and is
 * registered with RadWhereCtrl.addJComEventListener.
 */
package com.syrobex.rwl.integration.radwhere.ezjcom;

public abstract class _IRadWhereCtrlEvents extends ezjcom.JComEventListener
{

   static
   {
      System.loadLibrary("JRadWhereAx");
   }

   public _IRadWhereCtrlEvents()
   {
      try
      {
         __JComEventListenerInit(); 
      }
      catch (ezjcom.JComException ex)
      {
         // A failed native setup becomes an unchecked exception, so subclass constructors need no
         // throws clause; only the exception's text is carried over, not the exception itself as
         // cause.
         throw new RuntimeException(ex.toString());
      }
   }

   native private boolean __JComEventListenerInit()
      throws ezjcom.JComException;

   public abstract void OpenStudy(String user, String name);
   public abstract void AccessionNumbersChanged(String user, String name, int numbers, boolean ids, String bool, String ids2);
   public abstract void ReportClosed(String user, String name, int numbers, boolean ids, String bool, String ids2);
   public abstract void ReportOpened(String user, String name, int numbers, boolean ids, String bool, String ids2);
   public abstract void Terminated();
   public abstract void UserLoggedIn(String user);
   public abstract void UserLoggedOut(String user);
}
