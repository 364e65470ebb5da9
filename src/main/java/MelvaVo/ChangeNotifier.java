/*
 * A one-method callback, notifyChanged, that takes no arguments and returns nothing.
 */
package MelvaVo;

public interface ChangeNotifier {

    public void notifyChanged();
}
