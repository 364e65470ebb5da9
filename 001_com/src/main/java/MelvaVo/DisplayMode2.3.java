package MelvaVo;

/**
 * Three constants with no fields or behaviour of their own.
 */
public enum DisplayMode2
{
    STANDARD,
    POPUP,
    SHOWMORE
}
