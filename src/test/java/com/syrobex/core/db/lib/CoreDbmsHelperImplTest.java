/*
 * Checks that CoreDbmsHelperImpl.findSlaveDbms reads its master argument first and its location
 * argument second. It builds one configuration with a different location and master, then expects
 * that same object back.
 */
package com.syrobex.core.db.lib;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.google.common.collect.ImmutableList;
import com.syrobex.core.db.lib.DbStructures.BaseDbmsConfiguration;
import com.syrobex.core.db.lib.DbStructures.DbmsConfiguration;
import com.syrobex.core.db.lib.DbStructures.DbmsReplicationInfo;

import java.util.UUID;

import org.junit.jupiter.api.Test;

class CoreDbmsHelperImplTest {

    /**
     * The two ids are fixed and different, so a call with the master and location swapped could
     * not still match.
     */
    private static final UUID MASTER = UUID.fromString("11111111-1111-1111-1111-111111111111");
    private static final UUID LOCATION = UUID.fromString("22222222-2222-2222-2222-222222222222");

    @Test
    void findSlaveDbmsTakesTheMasterFirstAndTheLocationSecond() {
        DbmsConfiguration slave = DbmsConfiguration.newBuilder()
                .setBaseDbmsConfig(BaseDbmsConfiguration.newBuilder().setDbms(UUID.randomUUID()).setLocation(LOCATION))
                .setReplicationInfo(DbmsReplicationInfo.newBuilder().setSlaveOf(MASTER))
                .build();

        assertSame(slave, new CoreDbmsHelperImpl().findSlaveDbms(MASTER, LOCATION, ImmutableList.of(slave)));
    }
}
