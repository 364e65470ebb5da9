/*
 * Defines the roster table's columns. The constructor runs initColumns, which registers eight
 * columns at positions 0 to 7. Each column pairs a RosterColumns key with a title, value class,
 * extractor, renderer, visibility and sort default. All columns pass through the public
 * six-argument addColumn, which wraps the extractor in a factory returning that same extractor for
 * any model and gives the column its own mutator factory. Presence and name use custom renderers;
 * the other six use a default cell renderer and start unsorted.
 */
package MelvaVo;

import com.syrobex.lib.guiutilities.table.generic.ColumnDefault;
import com.syrobex.lib.guiutilities.table.generic.ComparableExtractor;
import com.syrobex.lib.guiutilities.table.generic.DefaultColumnVisibility;
import com.syrobex.lib.guiutilities.table.generic.ExtractorFactory;
import com.syrobex.lib.guiutilities.table.generic.GenericModel;
import com.syrobex.lib.guiutilities.table.generic.GenericTableColumn;
import com.syrobex.lib.guiutilities.table.generic.GenericTableStructure;
import com.syrobex.lib.guiutilities.table.generic.TernarySortOrder;
import com.syrobex.viewer.im.model.RosterEntryMetadata;
import com.syrobex.viewer.im.model.RosterPresence;

import java.util.List;

import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class RosterTableStructure extends GenericTableStructure {

    private static final String PRESENCE_TITLE        = "Presence";
    private static final String NAME_TITLE            = "Name";
    private static final String BARE_ADDRESS_TITLE    = "Bare Address";
    private static final String SPECIALTY_TITLE       = "Specialty";
    private static final String LOCATION_TITLE        = "Location";
    private static final String DEPARTMENT_TITLE      = "Department";
    private static final String PHONE_PERSONAL_TITLE  = "Phone (Personal)";
    private static final String PHONE_LOCATION_TITLE  = "Phone (Location)";
    private static final String EMAIL_TITLE           = "Email";

    /**
     * Weight passed into every ColumnDefault, so all columns carry the same weight.
     */
    private static final int    DEFAULT_COLUMN_WEIGHT = 50;

    public RosterTableStructure() {
        initColumns();
    }

    public void initColumns() {
        // colNum++ hands out positions 0 to 7 in call order, so reordering the calls reorders the
        // columns.
        int colNum = 0;
        addColumn(RosterColumns.PRESENCE_COLUMN, colNum++,
                PRESENCE_TITLE, RosterPresence.class,
                getPresenceExtractor(),
                new RosterPresenceRenderer(),
                DefaultColumnVisibility.VISIBLE,
                TernarySortOrder.NOT_SORTED);

        // The only column with an initial sort, so the table starts ascending by name.
        addColumn(RosterColumns.NAME_COLUMN, colNum++,
                NAME_TITLE, String.class,
                getNameExtractor(),
                 new DisplayNameCellRenderer(),
                DefaultColumnVisibility.VISIBLE,
                TernarySortOrder.FIRST_ASCENDING);

        // The value class is taken from the metadata's declared class, while the extractor returns
        // the joined String.
        addColumn(RosterColumns.SPECIALTY_COLUMN, colNum++,
                SPECIALTY_TITLE, RosterEntryMetadata.SPECIALTIES.getValueClass(),
                getSpecialtyExtractor(),
                DefaultColumnVisibility.VISIBLE);

        addColumn(RosterColumns.LOCATION_COLUMN, colNum++,
                LOCATION_TITLE, String.class,
                new TableComparableExtractor() {
                    @Override
                    public Comparable extractComparable(RosterContact row) {
                        // Offline contacts yield null, so their location cell is empty; online
                        // contacts show the session location.
                        if (PresenceStatus.isOffline(row.getComputedRosterPresence())) {
                            return null;
                        }
                        return row.getSessionLocation();
                    }
                },
                DefaultColumnVisibility.VISIBLE);

        // Registered, but hidden by default.
        addColumn(RosterColumns.DEPARTMENT_COLUMN, colNum++,
                DEPARTMENT_TITLE, String.class,
                new TableComparableExtractor() {
                    @Override
                    public Comparable extractComparable(RosterContact row) {
                        return row.getDepartment();
                    }
                },
                DefaultColumnVisibility.NOT_VISIBLE);

        addColumn(RosterColumns.PHONE_PERSONAL_COLUMN, colNum++,
                PHONE_PERSONAL_TITLE, String.class,
                new TableComparableExtractor() {
                    @Override
                    public Comparable extractComparable(RosterContact row) {
                        return row.getPhoneNumber1();
                    }
                },
                DefaultColumnVisibility.VISIBLE);

        addColumn(RosterColumns.PHONE_LOCATION_COLUMN, colNum++,
                PHONE_LOCATION_TITLE, String.class,
                new TableComparableExtractor() {
                    @Override
                    public Comparable extractComparable(RosterContact row) {
                        // As with location, offline contacts yield null, so only online contacts
                        // show a session phone number.
                        if (PresenceStatus.isOffline(row.getComputedRosterPresence())) {
                            return null;
                        }
                        return row.getSessionPhoneNumber();
                    }
                },
                DefaultColumnVisibility.VISIBLE);

        addColumn(RosterColumns.EMAIL_COLUMN, colNum++,
                EMAIL_TITLE, String.class,
                new TableComparableExtractor() {
                    @Override
                    public Comparable extractComparable(RosterContact row) {
                        return row.getEmail();
                    }
                },
                DefaultColumnVisibility.VISIBLE);
    }

    /**
     * Shorthand for plain columns: a new DefaultTableCellRenderer and no initial sort.
     */
    private void addColumn(GenericTableColumn columnName, int colNum,
            String name, Class<?> columnClass,
            TableComparableExtractor extractor,
            DefaultColumnVisibility columnVisibility) {

        addColumn(columnName, colNum, name, columnClass,
                extractor,
                new DefaultTableCellRenderer(),
                columnVisibility,
                TernarySortOrder.NOT_SORTED);
    }
    
    
     public void addColumn(GenericTableColumn columnName, int colNum,
            String name, Class<?> columnClass,
            TableComparableExtractor extractor,
            TableCellRenderer renderer,
            DefaultColumnVisibility columnVisibility,
            TernarySortOrder sortOrder) {
                // The factory ignores the model it receives, although the cast to TableSource
                // throws ClassCastException for any other GenericModel. Each column gets a fresh
                // ConstantMutatorFactory around a new EditableRowMutator, so no mutator is shared
                // between columns.
                createColumn(columnName, name, columnClass,
                        new ExtractorFactory() {
                            // Instance initializer copies the captured extractor into a field of
                            // the factory.
                            private final ComparableExtractor extractor1;{
                                extractor1=extractor;
                            }
                            public ComparableExtractor getExtractor(
                                    TableSource source) {
                                return extractor1;
                            }

                        @Override
                        public ComparableExtractor create(GenericModel source) {
                            return getExtractor((TableSource) source);
                        }
                        },
                        new ConstantMutatorFactory(new EditableRowMutator()),
                        renderer,
                        null,
                        createColumnDefault(columnVisibility, sortOrder),
                        null);
    }
    

     /**
      * Combines the visibility and sort order with the shared weight.
      */
     private static ColumnDefault createColumnDefault(DefaultColumnVisibility visibility, TernarySortOrder sortOrder) {
        return new ColumnDefault(visibility, sortOrder, DEFAULT_COLUMN_WEIGHT);
    }

    /**
     * @return A new extractor for the presence column.
     */
    private static TableComparableExtractor getPresenceExtractor() {
        // Supplies the contact's computed presence, the same value the location and location-phone
        // extractors check for offline.
        return  new TableComparableExtractor() {
            @Override
            public RosterPresence extractComparable(RosterContact item) {
                return item.getComputedRosterPresence();
            }
        };
    }

    /**
     * @return A new extractor for the display name column
     */
    private static TableComparableExtractor getNameExtractor() {
        return new TableComparableExtractor() {
            @Override
            public Comparable extractComparable(RosterContact row) {
                // The comparable is a SortableRosterEntry wrapping the row, not a String. Sorting follows
                // SortableRosterEntry's comparison.
                return new SortableRosterEntry(row);
            }
        };
    }
    
    private static TableComparableExtractor getBareAddressExtractor() {
        return new TableComparableExtractor() {
            @Override
            public String extractComparable(RosterContact row) {
                return row.getBareAddress();
            }
        };
    }
    
    /**
     * @return A new extractor for the specialties column
     */
    public static TableComparableExtractor getSpecialtyExtractor() {
        // Appends each specialty followed by a space. For example, Cardiology and Neurology give
        // "Cardiology Neurology " with a trailing space, and an empty list gives "".
        return new TableComparableExtractor() {
            @Override
            public String extractComparable(RosterContact row) {
                List<String> specialties = row.getSpecialties();
                StringBuilder specialtyBuilder = new StringBuilder();
                for (String specialty : specialties) {
                    specialtyBuilder.append(specialty + " ");
                }
                return specialtyBuilder.toString();
            }
        };
    }
    
}
