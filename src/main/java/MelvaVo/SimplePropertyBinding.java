/*
 * Concrete PropertyBinding that passes all five arguments unchanged to the parent constructor.
 */
package MelvaVo;

public class SimplePropertyBinding extends PropertyBinding
{

    public SimplePropertyBinding(Object obj, String methodName, String displayName, String dataName, String defaultValue)
    {
        super(obj, methodName, displayName, dataName, defaultValue);
    }
}
