package com.syrobex.lib.guiutilities.table.filtering;

public interface MatchConverterLookup {

    /**
     * A lookup that knows nothing; every method returns null, for use where no user or GUI state
     * exists.
     */
    public static MatchConverterLookup NULL_INSTANCE = new MatchConverterLookup() {
        @Override
        public String getUsername() {
            return null;
        }

        @Override
        public String getStudyDatePropertyName() {
            return null;
        }

        @Override
        public String getOrderStatus(final String aOrderStatus) {
            return null;
        }
    };

    /**
     * Returns the actual username for the current user, or null if not available.
     */
    String getUsername();

    /**
     * Returns the name of the study date property for the current user, or null if not available.
     */
    String getStudyDatePropertyName();


    /**
     * Returns the actual order status for the current user/workgroup, when converting an order
     * status to a wire match, or null if not available.
     */
    String getOrderStatus(final String aOrderStatus);
    
    
}
