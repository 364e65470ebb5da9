/*
 * Edits one search criterion (attribute, operator, value) by wrapping an attribute/operator/value
 * GUI whose three components callers place in their own layout. A setCriteria overload fills the
 * GUI and records the attribute. getTerm later reads the operator and value back from the GUI and
 * pairs them with that recorded attribute, not with the attribute text the GUI shows.
 */
package MelvaVo;

import DataModels.SearchFramework.Operator;
import DataModels.SearchFramework.Term;

import GuiUtilities.Util.AttributeOperatorValueGui;

import java.awt.Component;

import javax.swing.JComponent;

public class AttributeCriterionEditor {
    private final AttributeOperatorValueGui attributeEditor;
    /**
     * Attribute that getTerm reports. It can differ from the text displayed in the GUI (see the
     * four-argument setCriteria) and stays null until a setCriteria overload runs.
     */
    private String attribute;

    public AttributeCriterionEditor() {
        this.attributeEditor = AttributeOperatorValueGui.createInstance("", ContainsFilterOperator.VALUES, 22);
    }

    public Component getAttributeComponent() {
        return this.attributeEditor.getAttributeComponent();
    }

    public JComponent getOperatorComponent() {
        return this.attributeEditor.getOperatorComponent();
    }

    public JComponent getValueComponent() {
        return this.attributeEditor.getValueComponent();
    }

    private ContainsFilterOperator findOperatorOption(Operator operator) {
        // Operators are compared by identity; an operator without a matching option throws
        // TaskRuntimeException.
        for (ContainsFilterOperator option : ContainsFilterOperator.VALUES) {
            if (option.getOperator() == operator) {
                return option;
            }
        }

        throw new TaskRuntimeException("Unrecognized operator: " + operator);
    }

    public void setCriteria(String attribute, Operator operator, String value) {
        this.setCriteria(attribute, attribute, operator, value);
    }

    /**
     * attribute is what getTerm will return, while guiAttribute is only what the editor displays.
     * The two- and Term-based overloads pass the same string for both.
     */
    public void setCriteria(String attribute, String guiAttribute, Operator operator, String value) {
        this.attribute = attribute;
        this.attributeEditor.updateGui(guiAttribute, findOperatorOption(operator), value);
    }

    public void setCriteria(Term term) {
        this.setCriteria(term.getAttribute(), term.getAttribute(), term.getOperator(), term.getValue());
    }

    public Term getTerm() {
        // The cast holds because the GUI was created with ContainsFilterOperator.VALUES as its
        // operator options.
        return new Term(this.attribute, ((ContainsFilterOperator) this.attributeEditor.getOperatorValue()).getOperator(), this.attributeEditor.getValue());
    }

    public void setEnabled(boolean enabled) {
        this.attributeEditor.setEnabled(enabled);
    }

}
