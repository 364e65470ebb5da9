/*
 * A checked exception that carries a list of validation messages alongside the usual message. The
 * collection constructor joins those messages with newlines to form the exception message.
 */
package com.syrobex.core.utilities.lib;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Collections;

public class PluginValidationException extends Exception
{
    private static final long serialVersionUID = 248718523566321544L;

    private final Collection<String> mErrors = Lists.newArrayList();

    public PluginValidationException(Exception cause)
    {
        super(cause);
        // With only a cause, getMessage is the cause's toString, and that becomes the single
        // recorded error.
        mErrors.add(getMessage());
    }

    public PluginValidationException(String msg)
    {
        this(Collections.singleton(msg));
    }

    public PluginValidationException(Collection<String> errors)
    {
        super(Joiner.on("\n").join(errors));
        mErrors.addAll(Preconditions.checkNotNull(errors));
    }

    public PluginValidationException(String msg, Exception cause)
    {
        super(msg, cause);
        mErrors.add(msg);
    }

    public Collection<String> getErrors()
    {
        // Returns an immutable snapshot, so callers cannot alter the stored errors.
        return ImmutableList.copyOf(mErrors);
    }
}
