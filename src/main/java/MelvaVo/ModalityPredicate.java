package MelvaVo;

import com.syrobex.lib.dicomtools.Modality;

import org.apache.commons.collections.Predicate;

/**
 * A predicate for testing an image's modality.
 */
public class ModalityPredicate implements Predicate {
    final private Modality modality;

    public ModalityPredicate(Modality modality) {
        this.modality = modality;
    }

    @Override
    public boolean evaluate(final Object o) {
        // Anything other than an ImageSeries throws ClassCastException; modalities are compared
        // by identity.
        final ImageSeries context = (ImageSeries) o;
        return context.getModality() == modality;
    }
}
