/*
 * Base for named search refiners. Identity rests only on the name, so any two SearchRefiner
 * objects with equal getName values compare equal and hash alike, whatever their class.
 */
package MelvaVo;

import DataModels.SearchFramework.Match;

public abstract class AbstractSearchMatcher implements SearchRefiner {
    private String name = "";

    public AbstractSearchMatcher(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public boolean equals(Object other) {
        return !(other instanceof SearchRefiner) ? false : ((SearchRefiner) other).getName().equals(this.getName());
    }

    @Override
    public int hashCode() {
        return this.getName().hashCode();
    }

    @Override
    public abstract Match refine(Match match);
}
