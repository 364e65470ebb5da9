/*
 * Study viewing modes, each with a display label and a numeric id. getStudyModeIdForName maps a
 * label to its id and falls back to the 2D id when no label matches.
 */
package MelvaVo;

import StringUtilities.StringCheck;

/**
 * Enums for Vitrea study viewing modes.
 */
public enum StudyMode
{
	MODE_2D("2D", 0),
    MODE_3D("3D", 2);

    private static final StudyMode DEFAULT_MODE = MODE_2D;

    private final String label;
    private final int id;

    private StudyMode(final String label, final int id)
    {
        this.label = label;
        this.id = id;
    }

    /**
     * For example, "3D" gives 2, and an unmatched name such as "4D" gives 0, the MODE_2D id.
     */
    public static int getStudyModeIdForName(final String name)
    {
        for (StudyMode studyMode : values()) {
            if (StringCheck.stringsEqual(studyMode.label, name)) {
                return studyMode.id;
            }
        }
        return DEFAULT_MODE.id;
    }

    @Override
    public String toString()
    {
        return this.label;
    }
}
