/*
 * Callback that takes a parameter string along with a SearchResultListener.
 */
package MelvaVo;

public interface ParameterListener {
   public void notify(String parameters, SearchResultListener resultListener);
}
