/*
 * Four image categories, with no behaviour beyond the enum itself.
 */
package MelvaVo;

public enum ImageCategory {

    VIEWED_STATUS, KEY_IMAGE, TEACHING_CASE, PRINT_COMPOSER
}
