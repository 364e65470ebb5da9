/*
 * Stand-in for the ezjcom COM bridge (a vendor SDK with no public package): the base of the
 * generated event listeners.
 */
package ezjcom;

public abstract class JComEventListener
{
}
