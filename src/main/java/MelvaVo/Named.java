package MelvaVo;

/**
 * Something shown in a list by its name.
 */
public interface Named {
    /**
     * The text a list shows for this item.
     */
    String getName();
}
