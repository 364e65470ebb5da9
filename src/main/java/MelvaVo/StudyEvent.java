/*
 * Event whose source is a string, returned by getSourceString through a cast.
 */
package MelvaVo;

import java.util.EventObject;

public class StudyEvent extends EventObject {
    public StudyEvent(String sourceString) {
        super(sourceString);
    }

    public String getSourceString() {
        return (String) getSource();
    }
}
