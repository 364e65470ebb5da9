package MelvaVo;

/**
 * This interface should be implemented by objects wanting associated
 * titles and descriptions.
 */
public
interface TitledItem
{
    /**
     * @return human readable title
     */
    String getTitle();

    /**
     * @return human readable description
     */
    String getDescription();

}
