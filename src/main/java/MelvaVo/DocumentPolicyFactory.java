package MelvaVo;

/**
 * The layout policy of the cells that hang scanned mammography documents: they show the document
 * icon instead of a label, on no particular side.
 */
public class DocumentPolicyFactory
{
    public static ViewLayoutPolicy create()
    {
        // A new policy on each call; neither method looks at the study context.
        return new ViewLayoutPolicy() {
            public StudyLayout getPrimaryLayout(StudyContext context) {
                return new StudyLayout(IconLoader.getIcon("document.png"), null);
            }

            public Side getSide(StudyContext context) {
                // null: the document cell belongs to no side.
                return null;
            }
        };
    }
}
