package com.syrobex.core.ipc.lib;

import com.syrobex.common.utilities.lib.CommonStructures.PortConfiguration;

/**
 * Helps binding to the ports in the port range specified (when such a range is not open-ended).
 */
public interface PortBindingHelper {

    /**
     * Returns the next port to use, if any.
     * 
     * @return the next port to use, if any
     */
    int nextPort();

    /**
     * Indicates whether there are more ports left in the range specified.
     * 
     * @return <code>true</code> if there are more ports left in the range specified, <code>false</code> otherwise
     */
    boolean hasNextPort();

    /**
     * Indicates whether the port range is not constrained for binding; that is, it is expected that a port will be
     * automatically assigned by the operating system.
     * 
     * @return <code>true</code> if the port range is unconstrained, <code>false</code> otherwise
     */
    boolean isUnconstrained();

    /**
     * Guice assisted factory. A null configuration gives an unconstrained helper, and a
     * configuration out of range fails at creation.
     */
    public interface PortBindingHelperFactory {

        PortBindingHelper create(PortConfiguration portConfiguration);
    }
}
