/*
 * Interface for reading a viewing area's list of areas; EMPTY returns an empty list and names
 * itself in toString.
 */
package MelvaVo;

import com.google.common.collect.ImmutableList;

/**
 * State for a viewing area
 */
public interface ViewingAreaState {

    ViewingAreaState EMPTY = new ViewingAreaState() {
        @Override
        public ImmutableList getAreas() {
            return ImmutableList.of();
        }

        @Override
        public String toString() {
            return "Empty Viewing Area State";
        }
    };

    ImmutableList getAreas();
}
