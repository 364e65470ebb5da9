/*
 * A JButton whose updateUI, called at construction and on look-and-feel changes, installs the
 * shared FlatButtonUI and a black background.
 */
package MelvaVo;

import java.awt.Color;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

public class FlatButton extends JButton{
    
    public FlatButton() {
        super();
    }

    public FlatButton(Icon icon) {
        super(icon);
    }

    public FlatButton(Action action) {
        super(action);
    }

    @Override
    public void updateUI() {
        setUI(FlatButtonUI.createUI(this));
        setBackground(Color.black);
    }

}
