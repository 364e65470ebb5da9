/*
 * Assembles a dcm4che Device from configured properties, with one network connection per
 * configured connection entry and one accepting application entity per configured SCP. Callers set
 * the properties and the service factory through the fluent setters, then call build. For each
 * entity, the factory supplies the verification service, the association listener and one DICOM
 * service per configured service. Each entity's transfer capabilities combine verification with
 * the union of its services' SOP classes.
 */
package com.syrobex.core.dicom.lib;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.inject.Inject;

import java.util.List;
import java.util.Set;

import org.dcm4che2.data.UID;
import org.dcm4che2.net.Device;
import org.dcm4che2.net.NetworkApplicationEntity;
import org.dcm4che2.net.NetworkConnection;
import org.dcm4che2.net.TransferCapability;

public class ServiceDeviceBuilderImpl implements ServiceDeviceBuilder {
    /**
     * Both fields stay null until their setters run, and build rejects a null in either.
     */
    private DicomStructures.ServiceControllerProperties mProperties = null;
    private DicomServiceFactory mServiceFactory = null;

    @Inject
    ServiceDeviceBuilderImpl() {}

    @Override
    public ServiceDeviceBuilder usingProperties(DicomStructures.ServiceControllerProperties properties) {
        mProperties = properties;
        return this;
    }

    @Override
    public ServiceDeviceBuilder withFactory(DicomServiceFactory serviceFactory) {
        mServiceFactory = serviceFactory;
        return this;
    }

    @Override
    public Device build() throws DicomException {
        // Preconditions.checkNotNull throws NullPointerException, so build fails before creating
        // anything when either setter was skipped.
        Preconditions.checkNotNull(mProperties);
        Preconditions.checkNotNull(mServiceFactory);
        Device device = new Device(mProperties.getDevice().getName());
        device.setDescription(mProperties.getDevice().getDescription());
        // getConnections returns a lazy Guava view, so this toArray is where each
        // NetworkConnection is actually created.
        device.setNetworkConnection(getConnections().toArray(new NetworkConnection[0]));
        device.setNetworkApplicationEntity(getAes().toArray(new NetworkApplicationEntity[0]));
        return device;
    }

    private List<NetworkApplicationEntity> getAes() throws DicomException {
        List<NetworkApplicationEntity> aes = Lists.newArrayList();
        // Entities follow the order of the configured SCP list, and a DicomException from the
        // factory for any SCP aborts the whole build.
        for (DicomStructures.ScpProperties scpProperties : mProperties.getScpList()) {
            aes.add(newAe(scpProperties, mServiceFactory));
        }
        return aes;
    }

    private NetworkApplicationEntity newAe(DicomStructures.ScpProperties scp, DicomServiceFactory serviceFactory) throws DicomException {
        NetworkApplicationEntity ae = new NetworkApplicationEntity();
        DicomStructures.AeTitleProperties aeTitle = scp.getAeTitle();
        // A null or empty title is not applied, so this method leaves the entity's title unset in
        // that case.
        if (!Strings.isNullOrEmpty(aeTitle.getAeTitle())) {
            ae.setAETitle(aeTitle.getAeTitle());
        }
        ae.setDescription(aeTitle.getDescription());
        ae.setAssociationAcceptor(true);
        ae.register(serviceFactory.newVerificationService(aeTitle));
        ae.addAssociationListener(serviceFactory.newAssociationListener(aeTitle));
        // A set, so a SOP class listed by two services gets a single transfer capability; its
        // iteration order, and so the capability order, is unspecified.
        Set<String> sopClasses = Sets.newHashSet();
        for (DicomStructures.DicomServiceProperties service : scp.getServicePropertyList()) {
            sopClasses.addAll(service.getSopClassList());
            ae.register(serviceFactory.newDicomService(aeTitle, service));
        }
        // Every SOP class shares the SCP's full list of transfer syntaxes.
        ae.setTransferCapability(
            newScpTransferCapabilities(
                sopClasses.toArray(new String[0]), scp.getTransferSyntaxList().toArray(new String[0])));
        return ae;
    }

    private List<NetworkConnection> getConnections() {
        return Lists.transform(
            mProperties.getNetworkConnectionList(), new Function<DicomStructures.NetworkConnectionProperties, NetworkConnection>() {
                @Override
                public NetworkConnection apply(DicomStructures.NetworkConnectionProperties input) {
                    return newConnection(input.getCommonName(), input.getPort());
                }
            });
    }

    private static TransferCapability[] newScpTransferCapabilities(String[] sopClasses, String[] transferSyntaxes) {
        // One slot more than the SOP classes, for the verification entry; with two SOP classes the
        // array holds three capabilities, at indices 0, 1 and 2.
        TransferCapability[] capabilities = new TransferCapability[sopClasses.length + 1];
        // Verification is offered with implicit VR little endian only, whatever syntaxes the SCP
        // configures.
        capabilities[0] = new TransferCapability(UID.VerificationSOPClass, new String[] { UID.ImplicitVRLittleEndian }, "SCP");
        for (int i = 0; i < sopClasses.length; i++) {
            capabilities[i + 1] = new TransferCapability(sopClasses[i], transferSyntaxes, "SCP");
        }
        return capabilities;
    }

    /**
     * Sets just the common name and port, and every other connection setting keeps the
     * NetworkConnection default.
     */
    private static NetworkConnection newConnection(String commonName, int port) {
        NetworkConnection connection = new NetworkConnection();
        connection.setCommonName(commonName);
        connection.setPort(port);
        return connection;
    }
}
