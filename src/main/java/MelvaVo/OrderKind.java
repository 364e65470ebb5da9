/*
 * A type-safe constant with three values: the private constructor and final class mean only the
 * three shared instances exist, so values can be compared with ==.
 */
package MelvaVo;

public final class OrderKind
{
    private static OrderKind FIRST_INSTANCE = new OrderKind();
    private static OrderKind SECOND_INSTANCE = new OrderKind();
    private static OrderKind THIRD_INSTANCE = new OrderKind();

    private OrderKind()
    {
        // Empty
    }

    public static OrderKind getThird()
    {
        return THIRD_INSTANCE;
    }

    public static OrderKind getSecond()
    {
        return SECOND_INSTANCE;
    }

    public static OrderKind getFirst()
    {
        return FIRST_INSTANCE;
    }
}
