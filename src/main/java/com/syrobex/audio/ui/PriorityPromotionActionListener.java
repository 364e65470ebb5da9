/*
 * Callback that promotes a worklist order's priority for an action event.
 */
package com.syrobex.audio.ui;

import com.syrobex.datamodels.worklist.WorklistOrder;

import java.awt.event.ActionEvent;

public interface PriorityPromotionActionListener {
    void promoteOrder(ActionEvent event, WorklistOrder order);
}
