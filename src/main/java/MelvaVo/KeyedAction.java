/*
 * Swing action whose command key is the string given at construction. Subclasses supply execute,
 * and the owner stays null until setOwner is called.
 */
package MelvaVo;

import javax.swing.AbstractAction;

public abstract class KeyedAction extends AbstractAction
{

    private ViewerServices owner;

    public KeyedAction(String action)
    {
        //stores the given string as this action's command key
        putValue("ActionCommandKey", action);
    }

    public abstract void execute();

    public void setOwner(ViewerServices owner)
    {
        this.owner = owner;
    }

    public ViewerServices getOwner()
    {
        return owner;
    }
}
