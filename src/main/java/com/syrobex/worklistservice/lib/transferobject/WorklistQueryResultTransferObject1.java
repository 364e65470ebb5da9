/*
 * Holds a WorklistQueryResult as two plain fields: the constructor copies the degraded-mode flag
 * and orders out, and readResolve builds a new WorklistQueryResult from them.
 */
package com.syrobex.worklistservice.lib.transferobject;

import com.syrobex.worklistservice.lib.WorklistQueryResult;

import java.util.ArrayList;
import java.util.List;

public class WorklistQueryResultTransferObject1 {
  private boolean mDegradedMode;
  private List mOrders;

  /**
   * Leaves mOrders null and the flag false, so readResolve then passes null orders.
   */
  public WorklistQueryResultTransferObject1(){
  }

  public WorklistQueryResultTransferObject1(final WorklistQueryResult worklistQueryResult) {
    mDegradedMode = worklistQueryResult.isDegradedMode();
    mOrders = new ArrayList<>(worklistQueryResult.getOrders());
  }

  public WorklistQueryResult readResolve() {
    return new WorklistQueryResult(mDegradedMode, mOrders);
  }
}
