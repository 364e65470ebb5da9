/*
 * Outcomes of probing a bookmark URL, from unreachable host to HTTP status.
 */
package MelvaVo;

public enum UrlValidationResult
{
    UNKNOWN_HOST,
    PERMISSION_DENIED,
    NOT_HTTP,
    HTTP_OK,
    HTTP_NOT_OK
}
