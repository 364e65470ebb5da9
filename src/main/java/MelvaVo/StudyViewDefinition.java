/*
 * Holds one study view definition in final fields: an id, a locked flag, a NameFormatter, title,
 * description, match criteria and two step lists. The with methods, copyWithUuid and rebindViews
 * return new instances through create and keep every field they don't replace. rebindViews
 * rebuilds CriteriaGroupWrapper steps against a DisplayHost's layout state. equals and hashCode
 * cover all fields including the UUID, so equivalentTo compares copies with the UUID nulled.
 * Static helpers search both step lists together for a step UUID or a referenced view.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.google.common.base.Predicate;
import com.syrobex.viewer.layout.protocol.StudyMatchCriteria;
import com.syrobex.viewer.layout.protocol.definition.StepDefinitionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class StudyViewDefinition implements Identified {

    private final UUID uuid;
    private final boolean locked;
    private final NameFormatter view;
    private final String title;
    private final String description;
    private final List steps;
    private final List extraSteps;
    /**
     * Never null after construction, since a null argument becomes a new StudyMatchCriteria.
     */
    private final StudyMatchCriteria matchCriteria;


    public StudyViewDefinition(NameFormatter view, String title, String description, StudyMatchCriteria matchCriteria, List steps, List extraSteps) {
        // Gives the definition a new random UUID and starts it unlocked.
        this(UUID.randomUUID(), false, view, title, description, matchCriteria, steps, extraSteps);
    }

    public StudyViewDefinition(UUID uuid, boolean locked, NameFormatter view, String title, String description, StudyMatchCriteria matchCriteria, List steps, List extraSteps) {
        this.uuid = uuid;
        this.locked = locked;
        this.view = view;
        this.title = title;
        this.description = description;
        this.matchCriteria = matchCriteria != null ? matchCriteria : new StudyMatchCriteria();
        // Both step lists go through CollectionUtilities.finalList before being stored.
        this.steps = CollectionUtilities.finalList(steps);
        this.extraSteps = CollectionUtilities.finalList(extraSteps);
    }

    /**
     * Copies view, text, criteria and steps but takes a new random UUID and an unlocked flag, so
     * under equals the copy differs from its source.
     */
    public StudyViewDefinition(final StudyViewDefinition v) {
        this(v.getView(), v.getTitle(), v.getDescription(), v.getMatchCriteria(), v.getSteps(), v.getExtraSteps());
    }


    @Override
    public UUID getUuid() {
        return uuid;
    }

    /**
     * Reports the locked flag.
     */
    @Override
    public boolean isActive() {
        return locked;
    }

    public NameFormatter getView() {
        return view;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public List getSteps() {
        return steps;
    }

    public List getExtraSteps() {
        return extraSteps;
    }

    public StudyMatchCriteria getMatchCriteria() {
        return matchCriteria;
    }

    /**
     * Keeps the UUID and locked flag, so the result still counts as the same definition by id.
     */
    public StudyViewDefinition withTitle(String title) {
        return StudyViewDefinition.create(getUuid(), isActive(), getView(), title, getDescription(),
                getMatchCriteria(), getSteps(), getExtraSteps());
    }

    public StudyViewDefinition withDescription(String description) {
        return StudyViewDefinition.create(getUuid(), isActive(), getView(), getTitle(), description,
                getMatchCriteria(), getSteps(), getExtraSteps());
    }

    public StudyViewDefinition withMatchCriteria(StudyMatchCriteria matchCriteria) {
        return StudyViewDefinition.create(getUuid(), isActive(), getView(), getTitle(), getDescription(),
                matchCriteria, getSteps(), getExtraSteps());
    }

    /**
     * Accepts a null UUID; equivalentTo relies on this.
     */
    public static StudyViewDefinition copyWithUuid(final StudyViewDefinition v, UUID uuid) {
        return StudyViewDefinition.create(uuid, v.isActive(), v.getView(), v.getTitle(), v.getDescription(), v.getMatchCriteria(), v.getSteps(), v.getExtraSteps());
    }

    public static StudyViewDefinition rebindViews(DisplayHost host, final StudyViewDefinition v) {
        return StudyViewDefinition.create(v.getUuid(), v.isActive(), v.getView(), v.getTitle(), v.getDescription(), v.getMatchCriteria(), rebindSteps(host, v.getSteps()), rebindSteps(host, v.getExtraSteps()));
    }

    /**
     * Each step that StepDefinitionUtils supports and that is a CriteriaGroupWrapper gets its
     * source ProtocolTemplate copied. The copy flag is true only when the layout checker finds the
     * step's UUID and does not report it as default. Other steps are kept as they are, in the same
     * order.
     */
    private static List rebindSteps(DisplayHost host, List steps) {
        // The host's secondary layout checker is used for every step.
        LayoutStateChecker layoutStateChecker = host.getSecondary().getLayoutChecker();
        List result = new ArrayList();

        for (Iterator i = steps.iterator(); i.hasNext();) {
            KeyedSet current = (KeyedSet) i.next();

            if (StepDefinitionUtils.isSupported(current) == true && current instanceof CriteriaGroupWrapper) {
                boolean inLayout = false;

                if (layoutStateChecker.lookup(current.getUuid()) != null) {
                    inLayout = true;
                }

                ProtocolTemplate rebound;
                if (inLayout == true && layoutStateChecker.isDefault(current) != true) {
                    rebound = ProtocolTemplate.copyWithKeys(host, ((CriteriaGroupWrapper) current).getSource(), true);
                } else {
                    rebound = ProtocolTemplate.copyWithKeys(host, ((CriteriaGroupWrapper) current).getSource(), false);
                }

                result.add(new CriteriaGroupWrapper(rebound));
            } else {
                result.add(current);
            }
        }

        return result;
    }

    public boolean equivalentTo(StudyViewDefinition o) {
        // Nulling both UUIDs makes definitions that differ only in id compare equal; the locked
        // flag still has to match.
        return StudyViewDefinition.copyWithUuid(this, null).equals(StudyViewDefinition.copyWithUuid(o, null));
    }

    public boolean isSupported() {
        // True only when both step lists pass StepDefinitionUtils.isSupported.
        return StepDefinitionUtils.isSupported(extraSteps) && StepDefinitionUtils.isSupported(steps);
    }

    private static StudyViewDefinition create(UUID uuid, boolean locked, NameFormatter view, String title, String description, StudyMatchCriteria matchCriteria, List steps, List extraSteps) {
        return new StudyViewDefinition(uuid, locked, view, title, description, matchCriteria, steps, extraSteps);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [" + getTitle() + "]";
    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares with a multiplier of 31; the boolean
        // contributes 1231 or 1237, the values Boolean.hashCode uses.
        final int prime = 31;
        int result = 1;

        result = prime * result + ((extraSteps == null) ? 0 : extraSteps.hashCode());
        result = prime * result + ((description == null) ? 0 : description.hashCode());
        result = prime * result + ((view == null) ? 0 : view.hashCode());
        result = prime * result + ((title == null) ? 0 : title.hashCode());
        result = prime * result + (locked ? 1231 : 1237);
        result = prime * result + ((steps == null) ? 0 : steps.hashCode());
        result = prime * result + ((matchCriteria == null) ? 0 : matchCriteria.hashCode());
        result = prime * result + ((uuid == null) ? 0 : uuid.hashCode());

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
	        return true;
        }
        if (obj == null) {
	        return false;
        }
        // Comparing classes rather than using instanceof means a subclass instance never equals
        // this class.
        if (getClass() != obj.getClass()) {
	        return false;
        }

        StudyViewDefinition other = (StudyViewDefinition) obj;

        if (extraSteps == null) {
            if (other.extraSteps != null) {
	            return false;
            }
        } else if (!extraSteps.equals(other.extraSteps)) {
	        return false;
        }

        if (description == null) {
            if (other.description != null) {
	            return false;
            }
        } else if (!description.equals(other.description)) {
	        return false;
        }

        if (view == null) {
            if (other.view != null) {
	            return false;
            }
        } else if (!view.equals(other.view)) {
	        return false;
        }

        if (title == null) {
            if (other.title != null) {
	            return false;
            }
        } else if (!title.equals(other.title)) {
	        return false;
        }

        if (locked != other.locked) {
	        return false;
        }

        if (steps == null) {
            if (other.steps != null) {
	            return false;
            }
        } else if (!steps.equals(other.steps)) {
	        return false;
        }

        if (matchCriteria == null) {
            if (other.matchCriteria != null) {
	            return false;
            }
        } else if (!matchCriteria.equals(other.matchCriteria)) {
	        return false;
        }

        if (uuid == null) {
            if (other.uuid != null) {
	            return false;
            }
        } else if (!uuid.equals(other.uuid)) {
	        return false;
        }

        return true;
    }

    /**
     * Looks through steps and then extra steps; the uuid argument must not be null.
     */
    public static boolean containsStepUuid(final StudyViewDefinition v, final UUID uuid) {
        for (final Iterator i = allSteps(v).iterator(); i.hasNext();) {
            final KeyedSet current = (KeyedSet) i.next();

            if (uuid.equals(current.getUuid())) {
                return true;
            }
        }

        return false;
    }

    public static boolean referencesViewUuid(final StudyViewDefinition v, final UUID uuid) {
        for (final Iterator i = allSteps(v).iterator(); i.hasNext();) {
            final KeyedSet current = (KeyedSet) i.next();

            // StepDefinitionUtils.referencesView decides, step by step, whether a step refers to
            // the view UUID.
            if (StepDefinitionUtils.referencesView(current, uuid)) {
                return true;
            }
        }

        return false;
    }

    private static List allSteps(final StudyViewDefinition v) {
        // Works on a new list so v's own lists are left untouched; steps come before extra steps.
        final List result = new ArrayList(v.getSteps());

        result.addAll(v.getExtraSteps());

        return result;
    }

    /**
     * Meant for filtering collections down to supported definitions; any element that is not a
     * StudyViewDefinition throws ClassCastException at the cast.
     */
    public static Predicate supportedPredicate() {
        final Predicate p = new Predicate() {
            @Override
            public boolean apply(Object obj) {
                return matches((StudyViewDefinition)obj);
            }

            private boolean matches(StudyViewDefinition v) {
                return v.isSupported();
            }
        };

        return p;
    }

}
