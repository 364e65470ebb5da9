package com.syrobex.lib.waveletclient;

import com.syrobex.lib.j2cprotocol.Message;
import com.syrobex.lib.j2cprotocol.State;
import com.syrobex.tools.lib.datasupplier.DataSupplierListProducer;

import java.util.List;

/**
 * This subclass of {@link AbstractWaveletClient} holds a list of DICOM objects and the SOP instance UID they
 * belong to. Its only outgoing message is the connect request.
 */
public class WaveletDicomClient extends AbstractWaveletClient {
    private boolean mTestClient = false;
    private List mDicomObjectList;
    private String mSopInstanceUid;

    /**
     * The constructor for the WaveletDicomClient
     *
     * @param proxyClient
     *            The Proxycliect to be passed to the superclass
     * @param seriesUid
     *            The SeriesUID of the object for download
     * @param sopInstanceUid
     *            the SOPInstanceUID of the object for download
     * @param supplierList
     *            The list supplier to be passed to the superclass
     */
    public WaveletDicomClient(ProxyClient proxyClient,
                              String seriesUid,
                              String sopInstanceUid,
                              DataSupplierListProducer supplierList) {
        super(proxyClient, seriesUid, new ClientMessageFactory(supplierList));
        mSopInstanceUid = sopInstanceUid;
    }

    /**
     * Without a SOP instance UID, getSopInstanceUid returns null.
     */
    public WaveletDicomClient(ProxyClient proxyClient, String seriesUid, DataSupplierListProducer supplierList) {
        this(proxyClient, seriesUid, null, supplierList);
    }

    public void setTestClient(boolean testClient) {
        mTestClient = testClient;
    }

    public boolean isTestClient() {
        return mTestClient;
    }

    /**
     *
     * Creates the outgoing message: a connect request while unconnected, otherwise nothing.
     *
     * @see com.syrobex.lib.waveletclient.AbstractWaveletClient#createOutgoingMessage()
     * @return a {@link Message} object to send over to the host server, or null
     */
    @Override
    public Message createOutgoingMessage() {
        // Only the first call while unconnected yields a message; the state is advanced before
        // returning, so later calls return null and nothing more is sent.
        if (getState() == State.UNCONNECTED) {
            trace("Sending connect request");
            advanceState(null);
            return createConnectRequestMessage();
        }
        return null;
    }

    /**
     * Deliberately empty; this client has no per-iteration work.
     */
    @Override
    public void handleNextIteration() {
    }

    public String getSopInstanceUid() {
        return mSopInstanceUid;
    }

    /**
     * The list is stored as given, not copied.
     */
    public void setDicomObjects(List dicomObjectList) {
        mDicomObjectList = dicomObjectList;
    }

    public List getDicomObjectList() {
        return mDicomObjectList;
    }
}
