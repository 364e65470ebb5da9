/*
 * Two constructors: the short one builds an EmptySeries whose text embeds both values and hands it
 * to the full one as the queue.
 */
package MelvaVo;

import java.text.MessageFormat;

/**
 * A {@link BaseFrame} that carries a message dataset string and the study that instigated it.
 */
public class MessageDatasetWrapper extends BaseFrame {
    private final String messageDataset;
    private final String instigatorStudy;

    public MessageDatasetWrapper(final String messageDataset, final String instigatorStudy) {
        // For example, values "ABC" and "S1" produce the text "MessageDataset: ABC
        // instigatorStudy: S1".
        this(new EmptySeries(MessageFormat.format("MessageDataset: {0} instigatorStudy: {1}", messageDataset, instigatorStudy)),
                messageDataset, instigatorStudy);
    }

    public MessageDatasetWrapper(final TransferQueue queue, final String messageDataset, final String instigatorStudy) {
        super(queue);
        this.messageDataset = messageDataset;
        this.instigatorStudy = instigatorStudy;
    }

    public String getMessageDataset() {
        return messageDataset;
    }

    public String getInstigatorStudy() {
        return instigatorStudy;
    }
}
