/*
 * Static helpers for naming. One builds a validator that rejects blank names and case-insensitive
 * duplicates from a list. Another opens a fixed-size ValidatingInputDialog that uses such a
 * validator. The third looks up an item by title.
 */
package MelvaVo;

import GuiUtilities.Dialog.ValidatingInputDialog;
import GuiUtilities.Dialog.ValueValidator;

import StringUtilities.StringCheck;

import java.awt.Dimension;
import java.awt.Frame;
import java.util.List;

import javax.swing.ImageIcon;

public class NameDialogs {
    private static final ImageIcon warningIcon = IconLoader.getScaledIcon("warning.png", 15, 15);
    
    /**
     * The list reference is captured, not copied, so entries added later are also checked.
     */
    public static ValueValidator createNameValidator(final List names) {
        return new ValueValidator() {
            @Override
            public String validateValue(String input) {
                // Trimmed before both checks, so "  Foo " is rejected when "foo" exists.
                input = input.trim();
                if (StringCheck.isStringBlank(input)) {
                    return "Name cannot be blank.";
                }
                // Every element must be a String, or the cast fails with ClassCastException.
                for (String name: (List<String>) names) {
                    if (name.equalsIgnoreCase(input)) {
                        return "Name already exists.";
                    }
                }
                // Null signals a valid name.
                return null;
            }
        };
    }
    
    public static String askName(Frame parent, String title, String newName, String oldName,
            ValueValidator validator) {
        ValidatingInputDialog dialog = new ValidatingInputDialog(
                parent, true, title, "Enter new name: ", 
                oldName, newName, warningIcon, validator);
        // Fixed size, set before askValue shows the dialog.
        dialog.setSize(new Dimension(600, 150));
        return dialog.askValue();
    }
    
    /**
     * Case-insensitive lookup of a row by its rule's name (title); returns the first match, or null
     * when none matches.
     */
    public static LabeledItem findByName(List list, String name) {
        for (LabeledItem item: (List<LabeledItem>) list) {
            // A null name never matches, since equalsIgnoreCase(null) returns false.
            if (item.getTitle().equalsIgnoreCase(name)) {
                return item;
            }
        }
        return null;
    }
}
