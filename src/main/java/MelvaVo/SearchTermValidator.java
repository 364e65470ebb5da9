/*
 * Abstract titled panel that offers checks on search terms. It throws SearchValidationException
 * when a term's operator is not one the formatter knows, or when a modality term is not an EQUALS
 * match on the expected label.
 */
package MelvaVo;

import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

public abstract class SearchTermValidator extends TitledPanel {
    public SearchTermValidator(String title, PanelModel model, LayoutProtocol presets) {
        super(title, model, presets);
    }

    public static void validateOperator(Term term)
            throws SearchValidationException {
        for (int i = 0; i < OperatorFormatter.VALUES.length; ++i) {
            // Operators are compared by reference, and the first match ends the scan; an empty
            // VALUES array rejects every term.
            if (OperatorFormatter.VALUES[i].getOperator() == term.getOperator()) {
                return;
            }
        }
        throw new SearchValidationException("Unknown operator "
                + term.getOperator()) {
        };
    }

    public void validateModality(Term term, NameFormatter modality)
            throws SearchValidationException {
        if (term.getOperator() != Operator.EQUALS)
            throw new SearchValidationException(
                    "Modality check should use operator EQUALS, got: "
                            + term.getOperator()) {
            };
        // The value must equal the modality's label exactly, including case.
        if (!term.getValue().equals(modality.getLabel()))
            throw new SearchValidationException(
                    "Value of modality check term should be "
                            + modality.getLabel() + ", got: "
                            + term.getValue()) {
            };
    }
}
