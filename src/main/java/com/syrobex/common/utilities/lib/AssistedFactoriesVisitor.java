package com.syrobex.common.utilities.lib;

import com.google.common.base.Preconditions;
import com.google.inject.Binding;
import com.google.inject.spi.DefaultElementVisitor;
import com.google.inject.spi.Message;
import com.google.inject.spi.ProviderInstanceBinding;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Visits the elements of modules built with FactoryModuleBuilder and hands each factory bound under
 * a generic key, such as DatabaseFactory&lt;Api&gt;, to the handler together with that key; error
 * messages go to the handler too.
 */
public class AssistedFactoriesVisitor extends DefaultElementVisitor<Void> {

    /**
     * Receives the factories and the errors the visitor finds.
     */
    public interface AssistedFactoryHandler {

        void handle(ParameterizedType key, ProviderInstanceBinding<?> provider);

        void handle(Message message);
    }

    private final AssistedFactoryHandler mHandler;

    public AssistedFactoriesVisitor(final AssistedFactoryHandler handler) {
        mHandler = Preconditions.checkNotNull(handler);
    }

    @Override
    public <T> Void visit(final Binding<T> binding) {
        // A generic key such as DatabaseFactory<Api> is a ParameterizedType, while a plain class
        // key is a Class.
        final Type key = binding.getKey().getTypeLiteral().getType();
        // Only provider instance bindings under a generic key reach the handler. Every other
        // binding is passed over.
        if (binding instanceof ProviderInstanceBinding && key instanceof ParameterizedType) {
            mHandler.handle((ParameterizedType) key, (ProviderInstanceBinding<?>) binding);
        }
        // Void visits carry no result.
        return null;
    }

    @Override
    public Void visit(final Message message) {
        // Every message goes to the handler, so errors in the modules are not lost.
        mHandler.handle(message);
        return null;
    }
}
