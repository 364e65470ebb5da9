/*
 * Describes a search request by its title, active and supported flags, and kind.
 */
package MelvaVo;

public interface ProtocolSearchRequest {

    String getTitle();

    boolean isActive();

    boolean isSupported();

    NameFormatter getKind();
}
