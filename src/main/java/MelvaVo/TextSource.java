/*
 * Supplies a character sequence of text on request.
 */
package MelvaVo;

public interface TextSource
{
    CharSequence getText();
}
