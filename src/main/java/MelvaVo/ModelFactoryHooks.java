/*
 * Extends the viewer factory with callbacks for messages, property changes and session attachment
 * checks.
 */
package MelvaVo;

public interface ModelFactoryHooks extends ViewerFactory {
    void onMessage(String message);

    void onProperty(String propertyName, String value);

    void onAttach(UserSession session);

    boolean canAttach(UserSession session);

    boolean canDetach(UserSession session);
}
