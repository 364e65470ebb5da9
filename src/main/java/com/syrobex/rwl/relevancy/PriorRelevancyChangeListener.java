package com.syrobex.rwl.relevancy;

/**
 * An interface that listens to the change in the selected relevancy option.
 *
 */

public interface PriorRelevancyChangeListener {

    /**
     * Called after every selection event on the controller's combo box, including the one fired
     * while the constructor sets the initial option.
     */
    void relevancyOptionChanged();

}
