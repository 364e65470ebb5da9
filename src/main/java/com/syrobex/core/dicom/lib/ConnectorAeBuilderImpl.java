/*
 * Turns ConnectorControllerProperties into the two dcm4che application entities a connector needs:
 * a local initiator whose connection uses the injected local host, and a remote acceptor with one
 * connection per configured remote endpoint. usingProperties must be called before either build
 * method, and the builder keeps those properties until they are replaced. Each build call creates
 * new entities, connections and capabilities from the properties held at that moment, so repeated
 * builds never share objects.
 */
package com.syrobex.core.dicom.lib;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.syrobex.common.utilities.lib.LocalHost;

import java.util.List;

import org.dcm4che2.net.Device;
import org.dcm4che2.net.NetworkApplicationEntity;
import org.dcm4che2.net.NetworkConnection;
import org.dcm4che2.net.TransferCapability;

/**
 * The default implementation of ConnectorAeBuilder.
 */
public class ConnectorAeBuilderImpl implements ConnectorAeBuilder {

    private final String mHostname;
    /**
     * Null until usingProperties is called; both build methods reject it with a
     * NullPointerException.
     */
    private DicomStructures.ConnectorControllerProperties mProperties;

    @Inject
    ConnectorAeBuilderImpl(@LocalHost  String hostname) {
        mHostname = Preconditions.checkNotNull(hostname);
        mProperties = null;
    }

    @Override
    public ConnectorAeBuilder usingProperties(DicomStructures.ConnectorControllerProperties properties) {
        mProperties = properties;
        return this;
    }

    @Override
    public NetworkApplicationEntity buildLocalAe() {
        Preconditions.checkNotNull(mProperties);
        NetworkApplicationEntity ae = new NetworkApplicationEntity();
        DicomStructures.ScuProperties scu = mProperties.getScu();
        ae.setAETitle(scu.getAeTitle().getAeTitle());
        ae.setDescription(scu.getAeTitle().getDescription());
        // The local entity opens associations, matching the acceptor flag set on the remote
        // entity.
        ae.setAssociationInitiator(true);
        // A new Device is created on every call and only its network connection is kept; the
        // device itself is discarded.
        ae.setNetworkConnection(getConnectingDevice().getNetworkConnection());
        // Only the listed SOP classes are offered, each in the SCU role; an empty list yields an
        // empty capability array.
        ae.setTransferCapability(newScuTransferCapabilities(scu.getTransferCapabilityList()).toArray(new TransferCapability[0]));
        return ae;
    }

    @Override
    public NetworkApplicationEntity buildRemoteAe() {
        Preconditions.checkNotNull(mProperties);
        NetworkApplicationEntity ae = new NetworkApplicationEntity();
        ae.setAETitle(mProperties.getRemoteAe());
        ae.setInstalled(true);
        ae.setAssociationAcceptor(true);
        // One connection per remote connection entry, in list order; an empty list leaves the
        // remote entity with an empty connection array.
        ae.setNetworkConnection(getConnections().toArray(new NetworkConnection[0]));
        return ae;
    }

    private List<NetworkConnection> getConnections() {
        List<NetworkConnection> connections = Lists.newArrayList();
        for (DicomStructures.RemoteNetworkConnectionProperties connection : mProperties.getRemoteConnectionList()) {
            connections.add(newConnection(connection.getNetworkConnection().getCommonName(), connection.getHostname(), 
                    connection.getNetworkConnection().getPort()));
        }
        return connections;
    }

    private Device getConnectingDevice() {
        DicomStructures.ConnectorDeviceProperties properties = mProperties.getDevice();
        Device device = new Device(properties.getDevice().getName());
        device.setDescription(properties.getDevice().getDescription());
        // The local connection takes the injected host name and port -1, while remote connections
        // take their configured host and port.
        device.setNetworkConnection(newConnection(properties.getConnectionName(), mHostname, -1));
        return device;
    }

    private static NetworkConnection newConnection(String commonName, String hostname, int port) {
        NetworkConnection connection = new NetworkConnection();
        connection.setCommonName(commonName);
        connection.setPort(port);
        connection.setHostname(hostname);
        return connection;
    }

    private static List<TransferCapability> newScuTransferCapabilities(List<DicomStructures.TransferSyntaxesBySopClass> transferCapabilities) {
        List<TransferCapability> capabilities = Lists.newArrayList();
        for (DicomStructures.TransferSyntaxesBySopClass capability  : transferCapabilities) {
            // Every transfer syntax listed for a SOP class goes into that class's single
            // capability.
            capabilities.add(new TransferCapability(capability.getSopClassUid(), capability.getTransferSyntaxList().toArray(new String[0]), "SCU"));
        }
        return capabilities;
    }

}
