/*
 * Defines one model-property constant for each of six Swing component classes, each built from the
 * class and its fully qualified name.
 */
package GuiUtilities.DataModels;

import com.syrobex.datamodels.ModelProperty;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;

public class ComponentType extends ModelProperty {

    public static final ComponentType ComboBox = new ComponentType(JComboBox.class);
    public static final ComponentType RadioButtons = new ComponentType(JRadioButton.class);
    public static final ComponentType Spinner = new ComponentType(JSpinner.class);
    public static final ComponentType TextField = new ComponentType(JTextField.class);
    public static final ComponentType PopupMenu = new ComponentType(JPopupMenu.class);
    public static final ComponentType CheckBox = new ComponentType(JCheckBox.class);

    /**
     * Private, so these six constants are the only instances; the class name is passed twice, as
     * the second and third ModelProperty constructor arguments.
     */
    private ComponentType(Class componentClass) {
        super(componentClass, componentClass.getName(), componentClass.getName());
    }
}
