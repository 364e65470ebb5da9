package com.syrobex.core.directory.lib;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.syrobex.common.utilities.lib.ThisApplication;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.BaseRuntimeState;
import com.syrobex.core.directory.lib.CoreConfigurationStructures.GenericRuntimeState;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.syrobex.core.directory.lib.CoreConfigurationStructures.GenericRuntimeState.newBuilder;

/**
 * Default implementation of {@link RuntimeStateFactory}.
 * Creates and returns a {@link GenericRuntimeState} for the application that is
 * built from the {@link BaseRuntimeState.Builder}.
 * <p><br>
 * Application developers should create their own factories to define the runtime state of that
 * application and replace the binding for the factory in the injector context.
 * Refer to {@link RuntimeStateFactory} for more information.
 */
public class SimpleRuntimeStateFactory implements RuntimeStateFactory<GenericRuntimeState> {

    /**
     * A new builder is taken from the provider each time, so every runtime state reflects the
     * current base values.
     */
    private final Provider<BaseRuntimeState.Builder> mBase;


    @Inject
    SimpleRuntimeStateFactory(@ThisApplication Provider<BaseRuntimeState.Builder> base) {
        mBase = checkNotNull(base);
    }

    @Override
    public GenericRuntimeState newRuntimeState() {
        // Only the base part is set; the other fields of GenericRuntimeState keep their protobuf
        // defaults.
        return newBuilder().setBase(mBase.get()).build();
    }
}
