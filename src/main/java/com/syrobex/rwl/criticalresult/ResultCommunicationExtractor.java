/*
 * Finds the result communication for a worklist order by passing the order's accession number to
 * the provider given to the constructor.
 */
package com.syrobex.rwl.criticalresult;

import com.syrobex.datamodels.reportworkflow.ResultCommunication;
import com.syrobex.datamodels.worklist.WorklistOrder;

public class ResultCommunicationExtractor {

   public final CriticalResultProvider mCriticalResultProvider;

   public ResultCommunicationExtractor(final CriticalResultProvider inCriticalResultProvider) {
      mCriticalResultProvider = inCriticalResultProvider;
   }

   public ResultCommunication getResultCommunication(final WorklistOrder inWorklistOrder) {
      return mCriticalResultProvider.getResultCommunication(inWorklistOrder.getAccessionNumber());
   }

}
