package MelvaVo;

/**
 * Tells a series label overlay which layout a study context is hung in and on which side.
 */
public interface ViewLayoutPolicy {

    /** No layout and no side for any context: the label draws its text. */
    ViewLayoutPolicy NONE = new ViewLayoutPolicy() {
        // A null layout makes the painter draw the title text, and a null side gives the
        // SOUTH_EAST corner.
        public StudyLayout getPrimaryLayout(StudyContext context) {
            return null;
        }

        public Side getSide(StudyContext context) {
            return null;
        }
    };

    StudyLayout getPrimaryLayout(StudyContext context);

    Side getSide(StudyContext context);
}
