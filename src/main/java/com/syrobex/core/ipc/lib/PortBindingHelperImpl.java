/*
 * Supplies candidate ports to bind to from an optional PortConfiguration. A null configuration
 * means unconstrained, leaving the port to the operating system, and then nextPort and hasNextPort
 * fail their state checks. Otherwise each port from min to max inclusive is queued once, shuffled
 * when the range has more than one value, and each nextPort call removes one.
 */
package com.syrobex.core.ipc.lib;

import static com.google.common.base.Preconditions.checkState;

import com.google.common.collect.Lists;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.assistedinject.AssistedInject;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.core.eventrecording.lib.InfoGranularity;
import com.syrobex.common.utilities.lib.CommonStructures.PortConfiguration;
import com.syrobex.core.eventrecording.lib.InfrastructureDomain;

import java.util.Collections;
import java.util.LinkedList;

import javax.annotation.Nullable;

/**
 * Default implementation for {@link PortBindingHelper}.
 */
public class PortBindingHelperImpl implements PortBindingHelper {

    private final PortConfiguration mPortConfiguration;
    private final EventRecorder mEventRecorder;
    private final LinkedList<Integer> mPorts;
    /**
     * True exactly when no configuration was given; fixed at construction.
     */
    private final boolean mIsUnconstrained;

    @AssistedInject
    PortBindingHelperImpl(@Assisted @Nullable PortConfiguration portConfiguration,
            EventRecorderFactory eventRecorderFactory) {
        mEventRecorder = eventRecorderFactory.newEventRecorder(getClass());
        // Validation runs before initialize, so the port list is only built from a range that
        // passed isValid.
        mPortConfiguration = isValid(portConfiguration);
        mPorts = initialize(portConfiguration);
        mIsUnconstrained = mPortConfiguration == null;
    }

    @Override
    public int nextPort() {
        checkState(!mIsUnconstrained, "No port ranges defined, because configuration is unconstrained.");
        // Popping removes the port, so the same port is never selected twice.
        int port = mPorts.pop();
        mEventRecorder.tag(InfoGranularity.minutia)
                .info("dfef8ab9-85e7-4b89-b94f-f671ed1a6873", "Selected port is {1}.",
                        mEventRecorder.newArgument(InfrastructureDomain.port, port));
        return port;
    }

    @Override
    public boolean hasNextPort() {
        checkState(!mIsUnconstrained, "No port ranges defined, because configuration is unconstrained.");
        return !mPorts.isEmpty();
    }

    @Override
    public boolean isUnconstrained() {
        return mIsUnconstrained;
    }

    private LinkedList<Integer> initialize(PortConfiguration portConfig) {
        if (portConfig == null) {
            mEventRecorder.tag(InfoGranularity.minutia).info("0e0b4627-8e12-4fc0-ae73-805887c4da49",
                    "No valid port configuration provided for this application. Will bind to any available port.");
            // An empty list is kept for the unconstrained case; the checkState guards stop it from
            // being read.
            return Lists.newLinkedList();
        }

        if (portConfig.getMinPort() == portConfig.getMaxPort()) {
            mEventRecorder.tag(InfoGranularity.minutia).info("c56eb96a-072c-4275-b46a-3f8d815a4641",
                    "Port range with single value found. Will bind to port {1}.",
                    mEventRecorder.newArgument(InfrastructureDomain.port, portConfig.getMinPort()));
            LinkedList<Integer> ports = Lists.newLinkedList();
            // e.g. min 8080 and max 8080 gives the one-element list [8080], with no shuffling
            // needed.
            ports.push(portConfig.getMinPort());
            return ports;
        }

        LinkedList<Integer> ports = Lists.newLinkedList();
        // Both bounds are inclusive, and push adds at the front: min 5000 and max 5002 give 5002,
        // 5001, 5000 before shuffling.
        for (int i = portConfig.getMinPort(); i <= portConfig.getMaxPort(); i++) {
            ports.push(i);
        }

        mEventRecorder.tag(InfoGranularity.minutia).info("06c4aa25-4d04-48c6-bc41-664925fcdb1d",
                "Port range with multiple values found. Will bind to selected port in range [{1},{2}].",
                mEventRecorder.newArgument(InfrastructureDomain.port, portConfig.getMinPort()),
                mEventRecorder.newArgument(InfrastructureDomain.port, portConfig.getMaxPort()));
        // Shuffling randomizes the order in which ports are tried instead of always descending
        // from the maximum.
        Collections.shuffle(ports);
        return ports;
    }

    private static PortConfiguration isValid(PortConfiguration portConfig) {
        // Accepts null, or a range with both ends set, min at least 1 and min ≤ max ≤ 65535;
        // anything else throws IllegalStateException during construction.
        checkState(portConfig == null
                || portConfig.hasMinPort() && portConfig.hasMaxPort() && portConfig.getMinPort() > 0
                        && portConfig.getMaxPort() >= portConfig.getMinPort() && portConfig.getMaxPort() < 65536,
                "Port configuration is not valid: %s", portConfig);
        return portConfig;
    }
}
