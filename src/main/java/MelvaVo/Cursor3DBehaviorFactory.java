package MelvaVo;

import Viewer.Gui.ViewingArea.ImageView;

public class Cursor3DBehaviorFactory implements ValueSnapshot
{
    public final Cursor3DBehaviorManager owner;

    public Cursor3DBehaviorFactory(final Cursor3DBehaviorManager pOwner)
    {
        owner = pOwner;
    }

    /**
     * Creates a predicate that delegates the view check to the owning cursor 3D behavior.
     */
    public Cursor3DPredicate snapshot()
    {
        // The predicate asks the owner on each call, so it reflects the handlers present at that
        // moment, not at snapshot time.
        return new Cursor3DPredicate() {

            public boolean accepts(final ImageView view)
            {
                return Cursor3DBehaviorManager.checkView(owner, view);
            }
        };
    }

    /**
     * Always reports a value.
     */
    public boolean hasValue()
    {
        return true;
    }

}
