/*
 * Priority levels whose declaration order, HIGH first and LOWEST last, is the order NameFormatter
 * sorts by, since enum compareTo follows ordinal.
 */
package MelvaVo;

public enum GroupPriority {

    HIGH, MEDIUM, LOW, LOWEST
}
