/*
 * Ranks states by their position in one fixed list and offers preset groups of states. Both
 * compareStates overloads return the sign of the index difference, so list order, not enum
 * declaration order, decides which state is lower.
 */
package com.syrobex.datamodels.worklistcommon;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

public class StateUtilities {

    /**
     * Order differs from the enum: DICTATING comes before DICTATE_PARKED, and the addendum states
     * come last.
     */
    private static final List STATES =
            ImmutableList.of(State.DICTATABLE, State.DICTATE_RESERVED, State.DICTATING, State.DICTATE_PARKED,
                    State.DICTATED, State.TRANSCRIBABLE, State.TRANSCRIBE_RESERVED, State.TRANSCRIBING,
                    State.TRANSCRIBED, State.ADDENDING, State.ADDENDING_PARKED);

    public static final List LOCK_STATES =
            ImmutableList.of(State.DICTATE_RESERVED, State.DICTATING, State.DICTATE_PARKED,
                    State.TRANSCRIBE_RESERVED, State.TRANSCRIBING);

    public static final List PARKED_STATES = ImmutableList.of(State.DICTATE_PARKED, State.ADDENDING_PARKED);

    public static final List ACTIVE_ADDENDUM_STATES = Lists.newArrayList(State.ADDENDING, State.ADDENDING_PARKED);

    public static int compareStates(State state1, State state2) {
        return new Integer(STATES.indexOf(state1)).compareTo(new Integer(STATES.indexOf(state2)));
    }

    public static int compareStates(String stateName1, String stateName2) {
        return Integer.valueOf(findIndex(stateName1)).compareTo(Integer.valueOf(findIndex(stateName2)));
    }

    /**
     * Unknown or null names give -1 and so rank below every listed state; comparing an unknown
     * name with dictatable (index 0) yields -1.
     */
    private static int findIndex(String stateName) {
        for (int i = 0; i < STATES.size(); i++) {
            if (((State) STATES.get(i)).getStateName().equals(stateName)) {
                return i;
            }
        }
        return -1;
    }
}
