/*
 * Checks how the dictation system manager picks a system from saved preferences and the site
 * configuration, then builds it. The site is faked by a dynamic proxy. The only registered builder
 * is for IDS, and it records each system it is asked to build. Each test builds preferences on an
 * in-memory node and may save a user choice. It then creates a manager with the manager helper and
 * calls initializeFromPreferences. Finally it checks what was built, what the manager holds as
 * current, and what was saved back.
 */
package com.syrobex.rwl.dictation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrobex.lib.preferences.GenericKeyValuePreferenceNode;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.rwl.util.SiteConfiguration;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The dictation system that the worklist starts: the user's choice if the site enables it, else the
 * site's default, else none; it is built by the builder registered for it.
 */
class DictationSystemManagerTest {

    /**
     * Each system the IDS builder was asked to build, in call order. The tests expect either
     * exactly one build or none.
     */
    private final List mBuilt = new ArrayList();
    /**
     * The one instance the IDS builder returns, so assertSame can prove the manager holds the
     * system that was built.
     */
    private final DictationSystem mIdsSystem = new NullDictationSystem();

    private final DictationSystemBuilder mIdsBuilder = new AbstractDictationSystemBuilder(
            DictationSystemFactoryDictationSystemEnum.IDS) {
        public DictationSystem buildDictationSystem(DictationSystemFactoryDictationSystemParameters parameters,
                DictationSystemPreferenceParameters preferenceParameters) {
            mBuilt.add(preferenceParameters.getDictationSystem());
            return mIdsSystem;
        }
    };

    /**
     * getEnabledDictationSystems returns the given enums, and getDictationSystem returns the
     * default name. Every other method returns false, a zero or null according to its return type.
     */
    private static SiteConfiguration site(final String defaultSystem, final DictationSystemFactoryDictationSystemEnum... enabled) {
        return (SiteConfiguration) Proxy.newProxyInstance(SiteConfiguration.class.getClassLoader(),
                new Class[] {SiteConfiguration.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getEnabledDictationSystems")) {
                        return Arrays.asList(enabled);
                    }
                    if (method.getName().equals("getDictationSystem")) {
                        return defaultSystem;
                    }
                    Class type = method.getReturnType();
                    if (type == boolean.class) {
                        return Boolean.FALSE;
                    }
                    return type == int.class ? (Object) Integer.valueOf(0) : type == double.class ? (Object) Double.valueOf(0) : null;
                });
    }

    /**
     * Only the preferences are set in the factory parameters and the other slots are null. The IDS
     * builder reads only its preference parameters.
     */
    private DictationSystemManager manager(DictationSystemPreferences preferences) {
        DictationSystemFactoryDictationSystemParameters parameters = new DictationSystemFactoryDictationSystemParameters(
                null, null, null, null, null, null, null, preferences, null, null, null, null);
        return new DictationSystemManager(new DictationSystemFactory(parameters, Arrays.asList(mIdsBuilder)),
                preferences, parameters);
    }

    @Test
    void disabledChoiceFallsBackToTheSiteDefaultWhichIsBuiltAndSaved() throws Exception {
        PreferenceNodeInterface root = GenericKeyValuePreferenceNode.buildPreferenceNodeInterface(new HashMap());
        DictationSystemPreferences preferences = new DictationSystemPreferences(root,
                site("IDS", DictationSystemFactoryDictationSystemEnum.IDS, DictationSystemFactoryDictationSystemEnum.POWERSCRIBE), false);
        // Dolbey is not among the enabled systems, so the manager has to fall back to the site
        // default, "IDS".
        preferences.saveCurrentDictationSystemSelection("Dolbey");

        DictationSystemManager manager = manager(preferences);
        manager.initializeFromPreferences();

        assertEquals(Arrays.asList(DictationSystemFactoryDictationSystemEnum.IDS), mBuilt);
        assertSame(mIdsSystem, manager.getCurrent());
        // The fallback is written back to the preferences in place of Dolbey.
        assertEquals("IDS", preferences.getCurrentDictationSystem());
        // A second call to initializeFromPreferences on the same manager is refused.
        assertThrows(IllegalStateException.class, manager::initializeFromPreferences);
    }

    @Test
    void disabledSiteDefaultGivesNoDictationAndAnUnbuiltSystemIsUnsupported() throws Exception {
        PreferenceNodeInterface root = GenericKeyValuePreferenceNode.buildPreferenceNodeInterface(new HashMap());
        DictationSystemPreferences preferences = new DictationSystemPreferences(root,
                site("Dolbey", DictationSystemFactoryDictationSystemEnum.IDS, DictationSystemFactoryDictationSystemEnum.POWERSCRIBE), false);
        DictationSystemManager manager = manager(preferences);
        manager.initializeFromPreferences();
        // With no enabled choice and no enabled default, the manager holds a NullDictationSystem
        // and no builder is called.
        assertTrue(manager.getCurrent() instanceof NullDictationSystem);
        assertTrue(mBuilt.isEmpty());

        // PowerScribe is enabled by the site, but no builder is registered for it. A fresh
        // manager's initialisation therefore fails as unsupported.
        preferences.saveCurrentDictationSystemSelection("PowerScribe");
        assertThrows(DictationSystemFactoryUnsupportedDictationSystemException.class,
                () -> manager(preferences).initializeFromPreferences());
    }
}
