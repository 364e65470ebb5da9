/*
 * Builds JobResultProvider instances as dynamic proxies over a JobFuture. At injection the factory
 * finds the domain exception's (String, Throwable) constructor once and test-invokes it. Each new
 * provider gets its own invocation handler holding the helper, that constructor and the future.
 * Calls on the proxy are checked against five supported methods and dispatched to the future or
 * the helper, and any RuntimeException they raise is rethrown wrapped in the exception type X.
 */
package com.syrobex.core.scheduling.lib;

import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

/**
 * The default implementation for JobResultProviderFactory.
 * 
 *
 */
public class JobResultProviderFactoryImpl<T extends JobResultProvider<?, X>, X extends Exception> 
    implements JobResultProviderFactory<T> {

    private final JobResultProviderHelper<T> mHelper;

    /**
     * Public (String, Throwable) constructor of X, used to wrap runtime failures; initConstructor
     * checks it.
     */
    private final Constructor<X> mArgumentAndCause;

    /**
     *
     * This {@link InvocationHandler} does the bulk of the work for the JobResultProvider proxies built by the
     * enclosing factory. It's responsible for invoking the correct methods on the underlying {@link JobFuture} and
     * wrapping failure events/exceptions in the type offered by the provider in its signature
     *
     */
    private static final class JobResultInvocationHandler implements InvocationHandler {

        private final JobResultProviderHelper<? extends JobResultProvider<?, ? extends Exception>> mHelper;

        private final Constructor<? extends Exception> mArgumentAndCause;

        private final JobFuture mJobFuture;

        <H extends JobResultProvider<?, E>, E extends Exception>
        JobResultInvocationHandler(final JobResultProviderHelper<H> helper,
                final Constructor<E> argumentAndCause, final JobFuture future) {
            mHelper = Preconditions.checkNotNull(helper);
            mArgumentAndCause = Preconditions.checkNotNull(argumentAndCause);
            mJobFuture = Preconditions.checkNotNull(future);
        }

        /**
         * The argument checks run outside the try, so their IllegalArgumentException or
         * IllegalStateException reaches the caller unwrapped; only RuntimeExceptions from
         * tryInvoke are wrapped, and checked exceptions from it propagate unchanged.
         */
        @Override
        public Object invoke(final Object proxy, final Method method, final Object[] args) throws Exception {
            checkMethod(method, args);

            try {
                return tryInvoke(method, args);
            } catch (final RuntimeException e) {
                throw mArgumentAndCause.newInstance("Job invocation failed with a RuntimeException", e);
            }
        }

        /**
         * Methods are matched by Method equality against the helper's reflected methods, so any
         * other call on the proxy, including equals, hashCode or toString, fails the final check
         * with IllegalArgumentException.
         */
        private void checkMethod(final Method method, final Object[] args) {
            if (mHelper.getIsDoneMethod().equals(method)) {
                Preconditions.checkArgument(args == null, "isDone method cannot have any arguments");
            } else if (mHelper.getIsDrainedMethod().equals(method)) {
                Preconditions.checkArgument(args == null, "isDrained method cannot have any arguments");
            } else if (mHelper.getGetMethod().equals(method)) {
                Preconditions.checkArgument(args == null, "get method cannot have any arguments");
            } else if (mHelper.getPollMethod().equals(method)) {
                // poll needs exactly a boxed Long timeout and a TimeUnit; for example poll(5,
                // SECONDS) arrives as args {5L, SECONDS}.
                Preconditions.checkArgument(args != null && args.length == 2, "poll method should have two arguments");
                Preconditions.checkState(args[0] instanceof Long,
                        "First argument of poll method must be a long value, but passed in value is %s.", args[0]);
                Preconditions.checkState(args[1] instanceof TimeUnit,
                        "Second argument of poll method must be an TimeUnit instance, but passed in value is %s.",
                        args[1]);
            } else {
                Preconditions.checkArgument(mHelper.getDrainMethod().equals(method),
                        "Invoked method is '%s' but it can only be '.isDone()', '.isDrained()', '.get()', "
                        + "'.poll(long, TimeUnit)', or '.drain()'", method.getName());
            }
        }

        /**
         * Follows checkMethod's order; the final branch can only be drain, because checkMethod has
         * already rejected every other method.
         */
        private Object tryInvoke(final Method method, final Object[] args) throws Exception {
            if (mHelper.getIsDoneMethod().equals(method)) {
                return mJobFuture.isDone();
            } else if (mHelper.getIsDrainedMethod().equals(method)) {
                return mJobFuture.isDrained();
            } else if (mHelper.getGetMethod().equals(method)) {
                // get maps to the helper's Next mode and drain to its Last mode.
                return mHelper.invoke(mJobFuture, JobResultProviderHelper.InvokeMode.Next);
            } else if (mHelper.getPollMethod().equals(method)) {
                return mHelper.poll(mJobFuture, args);
            } else {
                return mHelper.invoke(mJobFuture, JobResultProviderHelper.InvokeMode.Last);
            }
        }

    }

    /**
     * xType arrives untyped through the DomainExceptionType binding, and the unchecked cast does
     * not verify it; initConstructor fails injection early if that type lacks a usable (String,
     * Throwable) constructor.
     */
    @Inject
    JobResultProviderFactoryImpl(final JobResultProviderHelper<T> helper,
                                 @JobResultProviderHelper.DomainExceptionType final Class<?> xType) {
        mHelper = Preconditions.checkNotNull(helper);

        @SuppressWarnings("unchecked") // Casting only the upper bound here
        final Class<X> castedX = (Class<X>) xType;

        mArgumentAndCause = initConstructor(castedX);
    }

    @Override
    public T newJobResultProvider(final JobFuture future) {
        final InvocationHandler handler = new JobResultInvocationHandler(mHelper, mArgumentAndCause, future);
        // Each call builds a new handler and a proxy implementing only the helper's getter
        // interface, loaded through this factory's class loader; Class.cast checks the proxy
        // against that interface.
        return mHelper.getGetterClass().cast(
                Proxy.newProxyInstance(
                        JobResultProviderFactoryImpl.class.getClassLoader(),
                        new Class[] {mHelper.getGetterClass()},
                        handler));
    }

    /**
     * getConstructor finds only public constructors, so a missing or inaccessible one becomes an
     * IllegalArgumentException naming the required signature.
     */
    private Constructor<X> initConstructor(final Class<X> xType) {
        final Constructor<X> constructor;
        try {
            constructor = xType.getConstructor(String.class, Throwable.class);
        } catch (final NoSuchMethodException | SecurityException e) {
            throw new IllegalArgumentException("The exception used to wrap infrastructure exceptions must have "
                    + "constructor '" + xType.getName() + "( String message, Throwable cause )'", e);
        }

        try {
            // A throwaway instance is built so that, for example, an abstract exception type or a
            // constructor that throws is reported here at injection rather than on the first job
            // failure.
            constructor.newInstance("Testing constructor invocation", new Throwable("Constructor invocation cause"));
        } catch (final InstantiationException | IllegalAccessException | IllegalArgumentException
                | InvocationTargetException e) {
            throw new IllegalArgumentException("The constructor '" + xType.getName()
                + "( String message, Throwable cause )' to wrap infrastructure exceptions must be invokable", e);
        }

        return constructor;
    }

}
