package com.syrobex.core.ipc.lib;

import com.google.inject.BindingAnnotation;
import com.syrobex.core.ipc.lib.ServiceApiRegistry.MethodInfo;
import com.syrobex.core.ipc.lib.ServiceApiRegistry.RpcCommandMapper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Abstracts the location of the injected implementation for the creation of {@link RpcCommandMapper} instances.
 */
public interface RpcCommandMapperFactory {

    /**
     * Wrapper annotation to provide mapper instances using the "full command channel" that provides mappers in the same manner as
     * the default mapper, except by providing the whole command message to the invoked method.
     */
    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    @BindingAnnotation
    public @interface FullCommandMapper {}

    /**
     * Wrapper annotation to provide mapper instances using the "command argument channel" that provides mappers that
     * pass the arguments of the command to the method invoked on the Service API.
     */
    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    @BindingAnnotation
    public @interface CommandArgumentMapper {}

    /**
     * Creates a new {@link RpcCommandMapper} associated to the method represented by the specified {@code mi}.
     *
     * @param mi Registry object representing the method that the mapper will be created for.
     * @return A new RpcCommandMapper for the provided {@code mi}.
     */
    @FullCommandMapper
    RpcCommandMapper newFullCommandMapper(MethodInfo mi);

    /**
     * Creates a new {@link RpcCommandMapper} instance that marshals command arguments instead of the whole command.
     *
     * @param mi Registry object representing the method that the mapper will be created for.
     * @return A new RpcCommandMapper for the provided {@code mi}.
     */
    @CommandArgumentMapper
    RpcCommandMapper newCommandArgumentMapper(MethodInfo mi);
}
