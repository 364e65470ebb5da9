/*
 * A value field that also reads and writes a list of values.
 */
package MelvaVo;

import GuiUtilities.Util.ValueField;

import java.util.List;

public interface KeywordEditor extends ValueField {
    List getValues();

    void setValues(List values);
}
