/*
 * Pairs a message's timestamp with a flag saying whether it was delayed.
 */
package MelvaVo;

import java.util.Date;

public interface MessageTimestamp
{
    boolean isDelayed();
    Date getTimestamp();
}
