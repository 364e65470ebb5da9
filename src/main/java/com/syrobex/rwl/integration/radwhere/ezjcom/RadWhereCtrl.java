/*
 * Creates the ActiveX control object through the ezjcom bridge and holds its IRadWhereCtrl
 * interface. The constructor first creates the native object; then __JComInitialize asks the
 * native side for a new IRadWhereCtrl instance and loads it against this object. If that load
 * fails, the field stays null and getIRadWhereCtrl throws. Listeners of type _IRadWhereCtrlEvents
 * are attached and detached through the inherited bridge calls.
 */
package com.syrobex.rwl.integration.radwhere.ezjcom;

import ezjcom.JComException;

import java.lang.ref.Reference;

public class RadWhereCtrl extends ezjcom.JComActiveXObject
{

   static
   {
      System.loadLibrary("JRadWhereAx");
   }

   public IRadWhereCtrl	_intfIRadWhereCtrl;

   public IRadWhereCtrl	getIRadWhereCtrl() throws ezjcom.JComException
   {
      // A null field means the interface load in __JComInitialize failed, so callers get an
      // exception here instead of a null interface.
      if ( _intfIRadWhereCtrl == null ) throw new ezjcom.JComException("Interface not supported by COM object.  Check for version mismatch.  If version is OK, on \"Advanced\" page select \"Object Creation\"");
      return _intfIRadWhereCtrl;
   }

   /**
    * Methods to manage event listeners
    */
   public void	addJComEventListener(_IRadWhereCtrlEvents jcomEventListener) throws ezjcom.JComException { _JComAddEventListener(jcomEventListener); }
   public void	removeJComEventListener(_IRadWhereCtrlEvents jcomEventListener) throws ezjcom.JComException { _JComRemoveEventListener(jcomEventListener); }

   /**
    * Constructors
    */
   public RadWhereCtrl()
      throws ezjcom.JComException
   {
      this(false, false);
   }
   public RadWhereCtrl(boolean crxc, boolean ce)
      throws ezjcom.JComException
   {
      // Creation must succeed before initialization runs; both flags are passed unchanged to the
      // native create call.
      if ( !__JComCreateObject(crxc, ce) ) throw new JComException("Object creation failed for COM object \"RadWhereCtrl\"");
      __JComInitialize();
   }

   native private Object __JComNewObj(Class clazz);

   private void __JComInitialize() throws ezjcom.JComException
   {
      _intfIRadWhereCtrl = (IRadWhereCtrl) __JComNewObj(IRadWhereCtrl.class);
      if (! _intfIRadWhereCtrl.__JComLoad(this, true) ) _intfIRadWhereCtrl = null;
   }


   private RadWhereCtrl(Reference reference)
   {
   }
   public void setActiveXContainer(ezjcom.JComActiveXContainer acx) throws ezjcom.JComException
   {
      acx.setActiveX(this);
   }

   native private boolean __JComCreateObject(boolean crxc, boolean ce)
      throws ezjcom.JComException;

   native private static String __JComGetGUID();

   native private Object[] __RemoteEventAdd(String sEventGUID);
}
