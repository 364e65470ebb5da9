/*
 * Compact toolbar button built from a Swing Action. It has no margins, takes no focus when
 * clicked, shows no text and has no mnemonic. It is visible only while
 * ActionBuilder.isSwingSelected holds for its action, and that check is repeated on every action
 * property change.
 */
package MelvaVo;

import java.awt.Insets;

import javax.swing.Action;
import javax.swing.JButton;

public class ToolbarButton extends JButton
{

    public ToolbarButton(Action action)
    {
        super(action);
        initButton();
    }

    private void initButton()
    {
        setMargin(new Insets(0, 0, 0, 0));
        setRequestFocusEnabled(false);
        setHideActionText(true);
        setMnemonic(0);
        setVisible(ActionBuilder.isSwingSelected(getAction()));
    }

    /**
     * Each call creates a new menu item for the same action.
     */
    public ActionMenuItem getPresenter()
    {
        return new ActionMenuItem(getAction());
    }

    @Override
    public void actionPropertyChanged(Action action, String propertyName)
    {
        // Visibility is refreshed before the superclass applies the property change.
        setVisible(ActionBuilder.isSwingSelected(getAction()));
        super.actionPropertyChanged(action, propertyName);
    }
}
