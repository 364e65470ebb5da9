package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Labels made from attribute names: the text before the first capitalized word, and a name with
 * no such word, stay in the label.
 */
class AttributeLabelsTest {

    @Test
    void keepsTheTextBeforeTheFirstWord() {
        // The capital run XR splits as X Ray, while an all-capital name comes back whole.
        assertEquals("X Ray Tube Current", AttributeLabels.splitCamelCase("XRayTubeCurrent"));
        assertEquals("SUV", AttributeLabels.splitCamelCase("SUV"));
    }
}
