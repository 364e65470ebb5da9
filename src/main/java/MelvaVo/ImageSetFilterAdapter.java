/*
 * Rebuilds a mammography view set with new filter keys, keeping its criteria and view keys;
 * computeState sends the generic state through that rebuild, and isActive always returns false.
 */
package MelvaVo;

import java.util.Set;

public class ImageSetFilterAdapter extends StatefulItem {

    public ImageSetFilterAdapter(
            final MammographyViewSet initialState) {

       super(initialState);
    }

    public MammographyViewSet filterStateWith(MammographyViewSet state, Set filterKeys) {

        return MammographyViewSet.create(
                state.getCriteria(),
                state.getViewKeys(),
                filterKeys);
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public KeyedSet computeState(KeyedSet state, Set filterKeys) {

        // Any state that is not a MammographyViewSet throws ClassCastException at this cast.
        return filterStateWith((MammographyViewSet) state, filterKeys);

    }
}
