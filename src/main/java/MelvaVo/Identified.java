/*
 * Something with a UUID identity and an active flag.
 */
package MelvaVo;

import java.util.UUID;

public interface Identified
{
    public UUID getUuid();

    public boolean isActive();
}
