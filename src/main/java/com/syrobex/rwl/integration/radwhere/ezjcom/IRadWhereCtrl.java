/*
 * Exposes one COM interface of an ActiveX control to Java. Every method except the coercion helper
 * is native, implemented in the JRadWhereAx library that the static block loads, and each can
 * throw JComException. Callers do not construct it directly: RadWhereCtrl builds one when its
 * control is created, and _ezjcomCoerceObject wraps any other JComObject after __JComLoad confirms
 * that the object supports this interface.
 */
package com.syrobex.rwl.integration.radwhere.ezjcom;

import ezjcom.JComException;
import ezjcom.JComObject;

import java.lang.ref.Reference;

public class IRadWhereCtrl extends ezjcom.JComObject 
{

   static
   {
      // Runs once, when the class is first used, so the native methods are bound before any call.
      // If the library cannot be found, loadLibrary throws UnsatisfiedLinkError and the class
      // fails to initialize.
      System.loadLibrary("JRadWhereAx");
   }


native public boolean	Start()
		throws ezjcom.JComException;


   native public void	Login(String userName, String pwd)
		throws ezjcom.JComException;  
   native public void	CreateNewReport(String accessionIds)
		throws ezjcom.JComException;  

native public boolean	getLoggedIn()
		throws ezjcom.JComException;


   native public void	Logout()
		throws ezjcom.JComException;  
   native public void	StartListening()
		throws ezjcom.JComException;  
   native public void	StopListening()
		throws ezjcom.JComException;  

native public String	getAccessionNumbers()
		throws ezjcom.JComException;


   native public void	AssociateOrders(String accessionNumbers)
		throws ezjcom.JComException;  
   native public void	CloseReport(boolean commit, boolean sign)
		throws ezjcom.JComException;  
   native public void	DissociateOrders(String accessionNumbers)
		throws ezjcom.JComException;  

native public boolean	getMinimized()
		throws ezjcom.JComException;
native public void	setMinimized(boolean transparent) 
		throws ezjcom.JComException;


   native public void	OpenReport(String accessionNumber, String sNew)
		throws ezjcom.JComException;  


   native public void	PreviewOrders(String accessionIds, String previewReportLocation)
		throws ezjcom.JComException;
   
   native public void	Terminate()
		throws ezjcom.JComException;  

native public String	getUserName()
		throws ezjcom.JComException;

native public String	getSiteName()
		throws ezjcom.JComException;

native public boolean	getAlwaysOnTop()
		throws ezjcom.JComException;
native public void	setAlwaysOnTop(boolean transparent) 
		throws ezjcom.JComException;
   

   native public void	Stop()
		throws ezjcom.JComException;  

   /**
    * The no-argument and Reference constructors do nothing and leave the object unattached; only
    * the JComObject constructor performs a load.
    */
   private IRadWhereCtrl()
   {
   }
   private IRadWhereCtrl(Reference reference)
   {
   }   
   private IRadWhereCtrl(JComObject baseObj) throws JComException
   {
      // A false result from the native load becomes a ClassCastException, so a returned instance
      // is always attached to the given object.
      if(! __JComLoad(baseObj, false) ) throw new ClassCastException("Object/interface passed does not support \"IRadWhereCtrl\"");
   }
   /**
    * The only public way to obtain this interface from an arbitrary JComObject, and it fails with
    * ClassCastException when the object lacks the interface.
    */
   public static IRadWhereCtrl _ezjcomCoerceObject(JComObject baseObj) throws JComException
   {
      return new IRadWhereCtrl(baseObj);
   }

   native public boolean	__JComLoad(JComObject baseObj, boolean bAddRef)
		throws ezjcom.JComException;
}
