/*
 * A two-valued flag that CachingImageBuffer checks first in isUsable, where INVALID overrides
 * every state.
 */
package MelvaVo;

public enum Validity
{
    INVALID,
    VALID
}
