/*
 * An EventObject that carries a text string along with its source.
 */
package MelvaVo;

import java.util.EventObject;

public class TextEvent extends EventObject {
    private String text;

    public TextEvent(Object source, String textEvent) {
        super(source);
        this.text = textEvent;
    }

    public String getText() {
        return text;
    }
}
