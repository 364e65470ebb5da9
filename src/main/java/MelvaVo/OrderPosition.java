/*
 * Positions ColorRules assigns: current order, most recent prior, five further prior slots, or
 * other.
 */
package MelvaVo;

public enum OrderPosition
{
    CURRENT_ORDER,
    MOST_RECENT_PRIOR,
    MOST_RECENT_PRIOR_PLUS_1,
    MOST_RECENT_PRIOR_PLUS_2,
    MOST_RECENT_PRIOR_PLUS_3,
    MOST_RECENT_PRIOR_PLUS_4,
    MOST_RECENT_PRIOR_PLUS_5,
    OTHER_ORDER
}
