/*
 * Exercises a spine labeling layer's label change against an in-memory overlay model. The layer is
 * an anonymous subclass: getModel returns the test's overlay, moveTo renders directly into it, and
 * the other hooks return null, an empty map or do nothing. This leaves onLabelChanged and the
 * overlay's state as the only things under test. Each test places labels at fixed z positions,
 * relabels one of them, and then checks the key order and which coordinate each key holds.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.google.common.collect.ImmutableList;
import com.syrobex.lib.imaging.transform.Coordinate4D;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * A label that the user relabels from the pop-up of label options (ComboBoxPopupAction).
 */
class SpineLabelingLayerTest {

    /**
     * JUnit creates a new test instance for each test method, so each test starts with an empty
     * overlay.
     */
    private final ImageOverlay model = new ImageOverlay();

    private final SpineLabelingLayer layer = new SpineLabelingLayer(null, null, null, null, SpineLabelSet.VERTEBRAE) {
        @Override
        public ImageStateBase getModel() {
            return model;
        }

        @Override
        public CoordinateListener getCallback() {
            return null;
        }

        // Sends every move the layer makes straight into the overlay, so positions set during a
        // relabel are visible to the assertions.
        @Override
        public void moveTo(SpineLabel label, Coordinate4D location) {
            model.renderAt(label, location);
        }

        @Override
        public SpineAnnotationController createEntry(FilmBox box) {
            return null;
        }

        @Override
        public Map getRendererMap() {
            return new HashMap();
        }

        @Override
        public void updateLabels() {
        }
    };

    @Test
    void theNewLabelTakesTheOldOnesPlaceAndPosition() {
        final Coordinate4D l3 = new Coordinate4D(0, 0, 30);
        final Coordinate4D l4 = new Coordinate4D(0, 0, 40);
        model.renderAt(VertebraeLabel.L3, l3);
        model.renderAt(VertebraeLabel.L4, l4);

        // Relabels L3 as L5: L5 takes L3's first place in the order and its coordinate at z=30,
        // and L3 no longer has a position.
        layer.onLabelChanged(VertebraeLabel.L5, VertebraeLabel.L3);

        assertEquals(ImmutableList.of(VertebraeLabel.L5, VertebraeLabel.L4), model.getKeys());
        assertSame(l3, model.get(VertebraeLabel.L5));
        assertNull(model.get(VertebraeLabel.L3));
    }

    @Test
    void aLabelAlreadyPlacedIsListedOnceWhereItIsChosen() {
        final Coordinate4D l3 = new Coordinate4D(0, 0, 30);
        model.renderAt(VertebraeLabel.L3, l3);
        model.renderAt(VertebraeLabel.L4, new Coordinate4D(0, 0, 40));
        model.renderAt(VertebraeLabel.L5, new Coordinate4D(0, 0, 50));

        // L4 is already placed at z=40. Relabelling L3 as L4 leaves L4 listed once, in L3's first
        // place and at L3's z=30, and L4's old entry at z=40 is gone.
        layer.onLabelChanged(VertebraeLabel.L4, VertebraeLabel.L3);

        assertEquals(ImmutableList.of(VertebraeLabel.L4, VertebraeLabel.L5), model.getKeys());
        assertSame(l3, model.get(VertebraeLabel.L4));
        // Removed, the label leaves no key without a position behind
        model.remove(VertebraeLabel.L4);
        // Only L5 remains after the removal, so removing a label drops its key along with its
        // position.
        assertEquals(ImmutableList.of(VertebraeLabel.L5), model.getKeys());
    }
}
