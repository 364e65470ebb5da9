/*
 * Decides which display state a worklist item shows by testing it against an ordered list of
 * predicates and returning the state attached to the first one that accepts it, or UNKNOWN when
 * none does. Each predicate can constrain the item's server-side transcription state, the state
 * the local tracker holds for its dictation id, and whether its transcription owner is the
 * logged-in user. Matchers are built through copy-on-write setters, so a partly configured matcher
 * can serve as a shared base for several variants.
 */
package com.syrobex.twl.table.icon;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionState;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.twl.dataservice.TranscriptionistDataService;
import com.syrobex.twl.dataservice.TranscriptionistDataServiceRegistry;
import com.syrobex.twl.localstate.LocalTranscriptionState;
import com.syrobex.twl.localstate.LocalTranscriptionStateTracker;

import java.util.Iterator;

public class WorkflowTranscriptionStateUtils {

    /**
     * First match wins, so earlier entries take precedence. Example: an item reserved by another
     * user with no local state fails both local-state matchers and RESERVED/ME, then matches
     * RESERVED/NOT_ME and yields RESERVED_BY_OTHERS.
     */
    public static WorkflowTranscriptionState findIconForItem(TranscriptionistWorklistItem aItem, ImmutableList aMatchers) {
        for (Iterator i = aMatchers.iterator(); i.hasNext();) {
            _WorkflowTranscriptionStateMatcher matchers = (_WorkflowTranscriptionStateMatcher) i.next();
            if (matchers.apply(aItem)) {
                return matchers.getIcon();
            }
        }
        return WorkflowTranscriptionState.UNKNOWN;
    }

    /**
     * Call order is precedence: an item the tracker marks TRANSCRIBING or DONE shows that whatever
     * its server state; then reserved and transcribing split by owner; then TRANSCRIBABLE and
     * TRANSCRIBED. Each helper derives its own copies of the base, so settings never leak between
     * helpers.
     */
    public static ImmutableList buildMatcherList(LocalTranscriptionStateTracker aTracker) {
        _WorkflowTranscriptionStateMatcher matcherBuilder = new _WorkflowTranscriptionStateMatcher(aTracker).setMatchAllHl7(true);
        ImmutableList.Builder matchers = ImmutableList.builder();
        addLocalStateOverrideMatchers(matchers, matcherBuilder);
        addReservedMatchers(matchers, matcherBuilder);
        addTranscribingMatchers(matchers, matcherBuilder);
        // setLocalState(null) requires the tracker to hold nothing for the item, so a server
        // TRANSCRIBABLE item with some other non-null local state falls through to UNKNOWN.
        matchers.add(matcherBuilder
            .setMatchAllUsers(true)
            .setLocalState(null)
            .setAtlasState(TranscriptionState.TRANSCRIBABLE)
            .setIcon(WorkflowTranscriptionState.TRANSCRIBABLE)
            );
        matchers.add(matcherBuilder
            .setMatchAllUsers(true)
            .setLocalState(null)
            .setAtlasState(TranscriptionState.TRANSCRIBED)
            .setIcon(WorkflowTranscriptionState.TRANSCRIBED)
            );
        return matchers.build();
    }

    /**
     * Both entries accept any server state and any owner, so they beat every later matcher
     * whenever the tracker reports TRANSCRIBING or DONE; DONE shows as TRANSCRIBED.
     */
    private static void addLocalStateOverrideMatchers(ImmutableList.Builder aMatchers, _WorkflowTranscriptionStateMatcher aMatcherBuilder) {
        _WorkflowTranscriptionStateMatcher common = aMatcherBuilder
            .setMatchAllAtlas(true)
            .setMatchAllUsers(true)
            ;
        aMatchers.add(common.setLocalState(LocalTranscriptionState.TRANSCRIBING).setIcon(WorkflowTranscriptionState.TRANSCRIBING));
        aMatchers.add(common.setLocalState(LocalTranscriptionState.DONE).setIcon(WorkflowTranscriptionState.TRANSCRIBED));
    }

    /**
     * Both require server state RESERVED and ignore local state; the owner split picks RESERVED or
     * RESERVED_BY_OTHERS.
     */
    private static void addReservedMatchers(ImmutableList.Builder aMatchers, _WorkflowTranscriptionStateMatcher aMatcherBuilder) {
        _WorkflowTranscriptionStateMatcher common = aMatcherBuilder
            .setMatchAllLocal(true)
            ;
        aMatchers.add(common.setAtlasState(TranscriptionState.RESERVED).setUser(UserMatch.ME).setIcon(WorkflowTranscriptionState.RESERVED));
        aMatchers.add(common.setAtlasState(TranscriptionState.RESERVED).setUser(UserMatch.NOT_ME).setIcon(WorkflowTranscriptionState.RESERVED_BY_OTHERS));
    }

    private static void addTranscribingMatchers(ImmutableList.Builder aMatchers, _WorkflowTranscriptionStateMatcher aMatcherBuilder) {
        _WorkflowTranscriptionStateMatcher common = aMatcherBuilder
            .setMatchAllLocal(true)
            .setMatchAllHl7(true)
            ;
        aMatchers.add(common.setAtlasState(TranscriptionState.TRANSCRIBING).setUser(UserMatch.ME).setIcon(WorkflowTranscriptionState.TRANSCRIBING));
        aMatchers.add(common.setAtlasState(TranscriptionState.TRANSCRIBING).setUser(UserMatch.NOT_ME).setIcon(WorkflowTranscriptionState.TRANSCRIBING_BY_OTHERS));
    }


    /**
     * Which side of the owner comparison a matcher accepts; read only when match-all for users is
     * false.
     */
    public enum UserMatch {
        ME,
        NOT_ME;
    }

    /**
     * Every setter returns a modified shallow clone and leaves the receiver unchanged. The Boolean
     * flags start null until a setter assigns them.
     */
    public static class _WorkflowTranscriptionStateMatcher implements Predicate<TranscriptionistWorklistItem>, Cloneable {
        private final LocalTranscriptionStateTracker mStateTracker;
        private WorkflowTranscriptionState mIcon;
        private ImmutableSet mHl7States;
        private TranscriptionState mAtlasState;
        private Boolean mMatchAllAltas;
        private Boolean mMatchAllHl7;
        private Boolean mMatchAllLocal;
        private Boolean mMatchAllUsers;
        private LocalTranscriptionState mLocalTranscriptionState;
        private UserMatch mUserMatch;

        public _WorkflowTranscriptionStateMatcher(LocalTranscriptionStateTracker aStateTracker) {
            mStateTracker = aStateTracker;
        }
        /**
         * Each dimension whose match-all flag is false must match, and the first mismatch returns
         * false. The checkNotNull calls make a matcher whose Hl7, server-state or local-state flag
         * or icon was never set throw NullPointerException on first use.
         */
        @Override
        public boolean apply(TranscriptionistWorklistItem aItem) {
            checkNotNull(mMatchAllAltas, "Atlas state unassigned");
            checkNotNull(mMatchAllHl7, "Hl7 state unassigned");
            checkNotNull(mMatchAllLocal, "Local state unassigned");
            checkNotNull(mIcon, "WorkflowTranscriptionState unassigned");
            if (!mMatchAllHl7) {
                if (!hl7Match(aItem, mHl7States)) {
                    return false;
                }
            }
            if (!mMatchAllAltas) {
                if (!atlasMatch(aItem, mAtlasState)) {
                    return false;
                }
            }
            if (!mMatchAllLocal) {
                if (!localStateMatch(aItem, mLocalTranscriptionState)) {
                    return false;
                }
            }
            if (!mMatchAllUsers) {
                if (!matchUser(aItem)) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Compares the username of the data service registered for this item with the item's owner
         * property; a null owner never equals it, so it counts as NOT_ME. A missing registry entry
         * throws NullPointerException.
         */
        private boolean matchUser(TranscriptionistWorklistItem aItem) {
            TranscriptionistDataService transcriptionistDataService = TranscriptionistDataServiceRegistry.lookup(aItem);
            checkNotNull(transcriptionistDataService, "TranscriptionistDataService was not in the TranscriptionistDataServiceRegistry");
            boolean withCurrentUser = transcriptionistDataService.getUser().getUsername().equals(aItem.getProperty(TranscriptionistWorklistItem.TranscriptionOwnerUserName));
            return UserMatch.ME.equals(mUserMatch) ? withCurrentUser : !withCurrentUser;
        }

        /**
         * A null local state matches only an expected null, so setLocalState(null) means the
         * tracker must hold nothing for this dictation id.
         */
        private boolean localStateMatch(TranscriptionistWorklistItem aItem, LocalTranscriptionState aLocalTranscriptionState) {
            LocalTranscriptionState state = (LocalTranscriptionState) mStateTracker.getLocalState(aItem.getDictationId());
            if (state == null) {
                return aLocalTranscriptionState == null;
            }
            return state.equals(aLocalTranscriptionState);
        }

        /**
         * Same null rule as the local-state check, applied to the item's TranscriptionState
         * property.
         */
        private boolean atlasMatch(TranscriptionistWorklistItem aItem, TranscriptionState aTranscriptionState) {
            TranscriptionState state = aItem.getProperty(TranscriptionistWorklistItem.TranscriptionState);
            if (state == null) {
                return aTranscriptionState == null;
            }
            return state.equals(aTranscriptionState);
        }

        private boolean hl7Match(TranscriptionistWorklistItem aItem, ImmutableSet aHl7States) {
            return false;
        }

        /**
         * Each setter clones first so shared bases stay unchanged; the state setters below also
         * switch their dimension's match-all flag off.
         */
        public _WorkflowTranscriptionStateMatcher setMatchAllHl7(boolean aMatchAllHl7) {
            _WorkflowTranscriptionStateMatcher clone = buildClone();
            clone.mMatchAllHl7 = aMatchAllHl7;
            return clone;
        }

        public _WorkflowTranscriptionStateMatcher setMatchAllLocal(boolean aMatchAllLocal) {
            _WorkflowTranscriptionStateMatcher clone = buildClone();
            clone.mMatchAllLocal = aMatchAllLocal;
            return clone;
        }

        public _WorkflowTranscriptionStateMatcher setMatchAllAtlas(boolean aMatchAllAltas) {
            _WorkflowTranscriptionStateMatcher clone = buildClone();
            clone.mMatchAllAltas = aMatchAllAltas;
            return clone;
        }

        public _WorkflowTranscriptionStateMatcher setMatchAllUsers(boolean aMatchAllUsers) {
            _WorkflowTranscriptionStateMatcher clone = buildClone();
            clone.mMatchAllUsers = aMatchAllUsers;
            return clone;
        }

        public _WorkflowTranscriptionStateMatcher setAtlasState(TranscriptionState aAtlasState) {
            _WorkflowTranscriptionStateMatcher clone = buildClone();
            clone.mAtlasState = aAtlasState;
            clone.mMatchAllAltas = false;
            return clone;
        }

        public _WorkflowTranscriptionStateMatcher setLocalState(LocalTranscriptionState aLocalState) {
            _WorkflowTranscriptionStateMatcher clone = buildClone();
            clone.mLocalTranscriptionState = aLocalState;
            clone.mMatchAllLocal = false;
            return clone;
        }

        /**
         * These overloads wrap the argument in an ImmutableSet and delegate to the private
         * setHl7States, which also disables match-all for Hl7.
         */
        public _WorkflowTranscriptionStateMatcher setHl7State(String aHl7State) {
            return setHl7States(ImmutableSet.of(aHl7State));
        }

        public _WorkflowTranscriptionStateMatcher setHl7States(Iterable aHl7States) {
            return setHl7States(ImmutableSet.copyOf(aHl7States));
        }

        public _WorkflowTranscriptionStateMatcher setIcon(WorkflowTranscriptionState aIcon) {
            _WorkflowTranscriptionStateMatcher clone = buildClone();
            clone.mIcon = aIcon;
            return clone;
        }

        /**
         * A null choice is rejected with NullPointerException, since matchUser would otherwise
         * treat null as NOT_ME.
         */
        public _WorkflowTranscriptionStateMatcher setUser(UserMatch aUser) {
            checkNotNull(aUser);
            _WorkflowTranscriptionStateMatcher clone = buildClone();
            clone.mUserMatch = aUser;
            clone.mMatchAllUsers = false;
            return clone;
        }

        public WorkflowTranscriptionState getIcon() {
            return mIcon;
        }

        private _WorkflowTranscriptionStateMatcher setHl7States(ImmutableSet aHl7States) {
            _WorkflowTranscriptionStateMatcher clone = buildClone();
            clone.mHl7States = aHl7States;
            clone.mMatchAllHl7 = false;
            return clone;
        }

        /**
         * Object.clone copies each field, so the clone shares the tracker and the set.
         * CloneNotSupportedException cannot arise while the class implements Cloneable, and is
         * rethrown unchecked.
         */
        private _WorkflowTranscriptionStateMatcher buildClone() {
            _WorkflowTranscriptionStateMatcher clone;
            try {
                clone = (_WorkflowTranscriptionStateMatcher) clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
            return clone;
        }

    }

}
