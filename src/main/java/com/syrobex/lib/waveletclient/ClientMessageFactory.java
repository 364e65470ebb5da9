/*
 * Supplies the protocol layer with a fresh message object for each received command type. For
 * commands the client must react to, it returns client subclasses whose process or
 * updateAssociationOnInput hooks act on the WaveletClient. For the others it returns the plain
 * protocol classes. The class returned here decides what happens on receipt, so a new client-side
 * reaction means returning a new subclass from the matching method.
 */
package com.syrobex.lib.waveletclient;

import com.syrobex.lib.j2cprotocol.ActiveImageRequestMessage;
import com.syrobex.lib.j2cprotocol.BitmapOverlayMessage;
import com.syrobex.lib.j2cprotocol.ConnectReplyMessage;
import com.syrobex.lib.j2cprotocol.ConnectRequestMessage;
import com.syrobex.lib.j2cprotocol.DicomReplyMessage;
import com.syrobex.lib.j2cprotocol.DicomRequestMessage;
import com.syrobex.lib.j2cprotocol.DisconnectMessage;
import com.syrobex.lib.j2cprotocol.ImageCompleteMessage;
import com.syrobex.lib.j2cprotocol.ImageInfoMessage;
import com.syrobex.lib.j2cprotocol.JpegImageMessage;
import com.syrobex.lib.j2cprotocol.KduHeaderCompleteMessage;
import com.syrobex.lib.j2cprotocol.KduHeaderMessage;
import com.syrobex.lib.j2cprotocol.KduIncrementMessage;
import com.syrobex.lib.j2cprotocol.MessageFactory;
import com.syrobex.lib.j2cprotocol.NoDataToSendMessage;
import com.syrobex.lib.j2cprotocol.PauseReplyMessage;
import com.syrobex.lib.j2cprotocol.PauseRequestMessage;
import com.syrobex.lib.j2cprotocol.ResumeRequestMessage;
import com.syrobex.lib.j2cprotocol.RoiCompleteMessage;
import com.syrobex.lib.j2cprotocol.RoiRequestMessage;
import com.syrobex.lib.j2cprotocol.SeriesHeaderMessage;
import com.syrobex.lib.j2cprotocol.SeriesReplyMessage;
import com.syrobex.lib.j2cprotocol.SeriesRequestMessage;
import com.syrobex.lib.j2cprotocol.SeriesSettingsMessage;
import com.syrobex.lib.j2cprotocol.UnknownGenericImageMessage;
import com.syrobex.lib.j2cprotocol.UnknownGenericMessage;
import com.syrobex.tools.lib.datasupplier.DataSupplierListProducer;

public class ClientMessageFactory extends MessageFactory {

    /**
     * This producer is the only state the factory keeps, and it is passed to every DICOM reply
     * message the factory creates.
     */
    private final DataSupplierListProducer mProducer;

    /**
     * The producer is stored as given; a null is not rejected here.
     */
    public ClientMessageFactory(DataSupplierListProducer producer) {
        super();
        mProducer = producer;
    }

    @Override
    public ConnectReplyMessage createConnectReplyMessage() {
        // Every method builds a new instance per call, so no message object is shared between two
        // received messages.
        return new ClientConnectReplyMessage();
    }

    @Override
    public SeriesReplyMessage createSeriesReplyMessage() {
        return new ClientSeriesReplyMessage();
    }

    @Override
    public DisconnectMessage createDisconnectMessage() {
        // The client subclass is returned so that a disconnect is handled by client-specific code.
        return new ClientDisconnectMessage();
    }

    @Override
    public ImageCompleteMessage createImageCompleteMessage() {
        // The client subclass is returned so that image completion is handled on the client side.
        return new ClientImageCompleteMessage();
    }

    @Override
    public KduHeaderMessage createKduHeaderMessage(byte[] imageInputStream) {
        // The raw input bytes go straight to the message constructor; this factory does no parsing
        // of its own. The increment, ROI-complete and ROI-request methods below do the same.
        return new ClientKduHeaderMessage(imageInputStream);
    }

    @Override
    public KduHeaderCompleteMessage createKduHeaderCompleteMessage() {
        // When processed, this message queues a KduHeaderCompleteTask for the image.
        return new ClientKduHeaderCompleteMessage();
    }

    @Override
    public KduIncrementMessage createKduIncrementMessage(byte[] imageInputStream) {
        // When processed, this message queues a KduIncrementTask with the message's buffer and
        // current length.
        return new ClientKduIncrementMessage(imageInputStream);
    }

    @Override
    public RoiCompleteMessage createRoiCompleteMessage(byte[] imageInputStream) {
        // When processed, this message queues a RoiCompleteTask, which gets the buffer but no
        // length.
        return new ClientRoiCompleteMessage(imageInputStream);
    }

    @Override
    public SeriesHeaderMessage createSeriesHeaderMessage() {
        // When processed, this message stores the parsed series header on the client. For a full
        // WaveletClient it then also prepares the data transfer.
        return new ClientSeriesHeaderMessage();
    }

    @Override
    public ImageInfoMessage createImageInfoMessage() {
        return new ClientImageInfoMessage();
    }

    @Override
    public DicomReplyMessage createDicomReplyMessage() {
        // This is the only factory method that passes the factory's own state into a message; the
        // DICOM reply receives the producer given to the constructor.
        return new ClientDicomReplyMessage(mProducer);
    }

    @Override
    public NoDataToSendMessage createNoDataToSendMessage() {
        // This message reacts in updateAssociationOnInput rather than process, telling the client
        // that all requested data has been received.
        return new ClientNoDataToSendMessage();
    }

    @Override
    public BitmapOverlayMessage createBitmapOverlayMessage() {
        // The client subclass is returned so that bitmap overlays are handled on the client.
        return new ClientBitmapOverlayMessage();
    }

    @Override
    public JpegImageMessage createJpegImageMessage() {
        // The client subclass is returned so that JPEG image data is handled on the client.
        return new ClientJpegImageMessage();
    }

    /*
     * Messages that we can receive, but handled by the default implementation
     */

    @Override
    public ConnectRequestMessage createConnectRequestMessage() {
        // From here on, the factory returns the plain protocol classes. Receiving these commands
        // therefore runs only the behaviour their base classes define, with nothing
        // WaveletClient-specific.
        return new ConnectRequestMessage();
    }

    @Override
    public SeriesRequestMessage createSeriesRequestMessage() {
        return new SeriesRequestMessage();
    }

    @Override
    public RoiRequestMessage createRoiRequestMessage(byte[] imageInputStream) {
        return new RoiRequestMessage(imageInputStream);
    }

    @Override
    public ActiveImageRequestMessage createActiveImageRequestMessage() {
        return new ActiveImageRequestMessage();
    }

    @Override
    public PauseRequestMessage createPauseRequestMessage() {
        return new PauseRequestMessage();
    }

    @Override
    public PauseReplyMessage createPauseReplyMessage() {
        return new PauseReplyMessage();
    }

    @Override
    public ResumeRequestMessage createResumeRequestMessage() {
        return new ResumeRequestMessage();
    }

    @Override
    public DicomRequestMessage createDicomRequestMessage() {
        return new DicomRequestMessage();
    }

    @Override
    public UnknownGenericMessage createUnknownGenericMessage(int command) {
        // An unrecognised command is kept as a generic message holding the raw command number,
        // instead of failing when the message is created.
        return new UnknownGenericMessage(command);
    }

    @Override
    public UnknownGenericImageMessage createUnknownGenericImageMessage(int command) {
        // This is the same fallback as above, for commands that carry an image.
        return new UnknownGenericImageMessage(command);
    }

    @Override
    public SeriesSettingsMessage createSeriesSettingsMessage() {
        // Series settings get no client-side handling.
        return new SeriesSettingsMessage();
    }

}
