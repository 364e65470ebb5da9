/*
 * An argument-free action whose doIt calls openAddWord on a MultiMethodReportingInterface and
 * answers null; anything openAddWord throws passes out of doIt unchanged.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.communication;

import com.syrobex.rwl.integration.multimethodreporting.MultiMethodReportingInterface;

import java.io.Serializable;

public class OpenAddWord implements ExternalApplicationAction {

   @Override
   public Serializable doIt(MultiMethodReportingInterface toCallOn) throws Throwable {
       toCallOn.openAddWord();
       return null;
   }

   @Override
   public Serializable doIt(Object toCallOn) throws Throwable {
       return doIt((MultiMethodReportingInterface) toCallOn);
   }

}
