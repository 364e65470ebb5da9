package MelvaVo;

/**
 * What a viewer extension may offer in the place it is asked to create a widget for: whether it
 * may create one at all, and whether display and layout choices are open.
 */
public interface MenuContext
{
    /**
     * In the template editor this is always true and isActive always false.
     */
    public boolean isEnabled();

    public boolean isActive();

    public boolean canCreateWidget();

    public boolean isDisplayEnabled();

    public boolean isLayoutEnabled();
}
