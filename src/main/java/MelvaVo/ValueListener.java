/*
 * Callbacks that receive either a colored label or a name.
 */
package MelvaVo;

public abstract interface ValueListener
{
    public abstract void onObject(ColoredLabel coloredLabel);
    
    public abstract void onName(String name);
}
