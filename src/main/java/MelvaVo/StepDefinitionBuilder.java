/*
 * Fluent builder for mammography step definitions. A grid is set once, views must fill it exactly,
 * and options, required views and backup views are optional. build creates a plain view set and
 * refuses required or backup views, while buildProtocol allows them and wraps the result in a
 * ViewRule. Calls must follow the order grid, then views, then required views, because each check
 * relies on the earlier state; the static factories always set the grid first.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.viewer.layout.protocol.StepOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StepDefinitionBuilder {
    /**
     * Null until setGrid runs, and it can be set only once.
     */
    private GridSize gridSize;
    private final List views;
    private final Set options;
    private final Set requiredViews;
    /**
     * Maps each step view to its list of fallback views, with at most one entry per step view.
     */
    private final Map backupViews;

    private StepDefinitionBuilder() {
        this.gridSize = null;
        this.views = new ArrayList();
        this.options = new HashSet();
        this.requiredViews = new HashSet();
        this.backupViews = new HashMap();
    }

    // Note the swapped argument order when handing over to setGrid
    public static StepDefinitionBuilder withGrid(final int columns, final int rows) {
        // For example, withGrid(4, 1) calls setGrid(1, 4): one row of four columns, which needs
        // four views.
        return new StepDefinitionBuilder().setGrid(rows, columns);
    }

    public static StepDefinitionBuilder withViewPair(final MammographyViewChronologyKey first, final MammographyViewChronologyKey second) {
        // Two columns by one row, so exactly two views are required.
        return withGrid(2, 1).setViews(first, second);
    }

    public static StepDefinitionBuilder withViews(final MammographyViewChronologyKey... array) {
        // Four columns by one row, so exactly four views are required.
        return withGrid(4, 1).setViews(array);
    }

    public static StepDefinitionBuilder withViews4x2(final MammographyViewChronologyKey... array) {
        // Four columns by two rows, so exactly eight views are required.
        return withGrid(4, 2).setViews(array);
    }

    public static KeyedSet pairDefinition(final MammographyViewChronologyKey first, final MammographyViewChronologyKey second) {
        return withGrid(2, 1).setViews(first, second).build();
    }

    public static KeyedSet definition2x2(final MammographyViewChronologyKey... array) {
        return withGrid(2, 2).setViews(array).build();
    }

    public static KeyedSet definition4x1(final MammographyViewChronologyKey... array) {
        return withGrid(4, 1).setViews(array).build();
    }

    public static KeyedSet definition4x2(final MammographyViewChronologyKey... array) {
        return withGrid(4, 2).setViews(array).build();
    }

    public static KeyedSet definitionNamed(final String s, final MammographyViewChronologyKey... array) {
        // Eight views on a 4 by 2 grid, plus a name passed through to the view set.
        return withGrid(4, 2).setViews(array).buildNamed(s);
    }

    public static KeyedSet definitionOf(final LayoutType layoutType) {
        return ProtocolStepDefinition.forDefinition(layoutType);
    }

    private StepDefinitionBuilder setGrid(final int rows, final int columns) {
        if (this.gridSize != null) {
            throw new IllegalStateException("The grid size can only be set once");
        }
        this.gridSize = new GridSize(rows, columns);
        return this;
    }

    /**
     * The grid must already be set, and the number of views must equal rows times columns; a 2 by
     * 2 grid needs exactly 4.
     */
    public StepDefinitionBuilder setViews(final MammographyViewChronologyKey... array) {
        if (!this.views.isEmpty()) {
            throw new IllegalStateException("Mammography views can only be specified once");
        }
        if (array.length != this.gridSize.getColumns() * this.gridSize.getRows()) {
            throw new IllegalArgumentException("The number of views does not match the grid size");
        }
        this.views.addAll(CollectionUtilities.finalList(array));
        return this;
    }

    /**
     * Requires setViews first, since every required view must already be among the views. An empty
     * array leaves the set empty, so the call can be repeated.
     */
    public StepDefinitionBuilder setRequiredViews(final MammographyViewChronologyKey... array) {
        if (!this.requiredViews.isEmpty()) {
            throw new IllegalStateException("Required mammography views can only be specified once");
        }
        final Set finalSet = CollectionUtilities.finalSet(array);
        if (!this.views.containsAll(finalSet)) {
            throw new IllegalArgumentException("Required views must be part of the definition");
        }
        this.requiredViews.addAll(finalSet);
        return this;
    }

    public StepDefinitionBuilder setBackupViews(final MammographyViewChronologyKey mammographyViewKey2, final MammographyViewChronologyKey... array) {
        if (this.backupViews.containsKey(mammographyViewKey2)) {
            throw new IllegalStateException("Backup views can be specified once per step view");
        }
        this.backupViews.put(mammographyViewKey2, CollectionUtilities.finalList(array));
        return this;
    }

    public StepDefinitionBuilder withCad() {
        this.options.add(StepOption.MAMMOGRAPHY_CAD);
        return this;
    }

    public StepDefinitionBuilder withQuarterMagnification() {
        this.options.add(StepOption.QUARTER_MAGNIFICATION);
        return this;
    }

    public StepDefinitionBuilder withChestWall() {
        // Chest wall is added only when it is compatible with the definition built so far;
        // otherwise it is silently skipped. The check uses a non-simple build so that required or
        // backup views do not cause an exception.
        if (MammographyStepCompatibility.isCompatible((KeyedSet)this.createDefinition(false, null), StepOption.CHEST_WALL)) {
            this.options.add(StepOption.CHEST_WALL);
        }
        return this;
    }

    public MammographyViewSet build() {
        return this.createDefinition(true, null);
    }

    private MammographyViewSet buildNamed(final String s) {
        return this.createDefinition(true, s);
    }

    /**
     * b selects a simple build, which rejects required and backup views. The options are checked
     * against a view set with no options before the named set is created; an unnamed build passes
     * a null name.
     */
    private MammographyViewSet createDefinition(final boolean b, final String s) {
        if (this.gridSize == null) {
            throw new IllegalStateException("Cannot create a step definition without a grid specification");
        }
        if (b && !this.requiredViews.isEmpty()) {
            throw new IllegalStateException("Cannot create a simple step definition when required views are specified");
        }
        if (b && !this.backupViews.isEmpty()) {
            throw new IllegalStateException("Cannot create a simple step definition when backup views are specified");
        }
        MammographyStepCompatibility.checkCompatible(MammographyViewSet.create(this.gridSize, this.views, Collections.EMPTY_SET), this.options);
        return MammographyViewSet.createNamed(this.gridSize, this.views, this.options, s);
    }

    /**
     * Built as a non-simple definition, so required and backup views are allowed here.
     */
    public ViewRule buildProtocol() {
        final MammographyViewSet definition = this.createDefinition(false, null);
        return new ViewRule(definition, this.requiredViews, this.backupViews);
    }
}
