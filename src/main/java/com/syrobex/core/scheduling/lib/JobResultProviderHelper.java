/*
 * Resolves, by reflection, the get, poll(long, TimeUnit), drain, isDone and isDrained methods of a
 * job result provider class, and checks that the configured domain exception type has a public
 * (String, Throwable) constructor and is declared by that provider. At run time, invoke and poll
 * read a JobFuture through get, drain or poll, translate any failure into either a declared
 * exception or a wrapped domain exception, and return the context or its result. All state is
 * final and set once in the injected constructor, so a bad provider class fails when the helper is
 * built.
 */
package com.syrobex.core.scheduling.lib;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.google.inject.BindingAnnotation;
import com.google.inject.Inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.SchedulerException;

/**
 * Helper class for manipulating job result providers.
 */
public class JobResultProviderHelper<T extends JobResultProvider<?, ?>> {

    /**
     * Guice binding annotations that mark which injected Class argument is the provider type, the
     * domain exception type and the result type; runtime retention lets Guice read them.
     */
    @Target( { ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD } )
    @Retention( RetentionPolicy.RUNTIME )
    @BindingAnnotation
    @interface JobResultProviderType {}

    @Target( { ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD } )
    @Retention( RetentionPolicy.RUNTIME )
    @BindingAnnotation
    @interface DomainExceptionType {}

    @Target( { ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD } )
    @Retention( RetentionPolicy.RUNTIME )
    @BindingAnnotation
    @interface ReturnType {}

    /**
     * Lets the future calls be passed as lambdas that throw checked exceptions such as
     * InterruptedException and SchedulerException, which a standard Supplier could not.
     */
    @FunctionalInterface
    private interface GetResultFromFuture {
        JobExecutionContext apply() throws Exception;
    }

    /**
     * Next reads the future through get(), Last through drain(); see invoke.
     */
    enum InvokeMode { Next, Last }

    private final Class<?> mResultClass;

    private final Class<T> mJobResultProviderClass;
    private final Method mGetMethod;

    private final Method mPollMethod;
    private final Method mDrainMethod;

    private final Method mIsDoneMethod;
    private final Method mIsDrainedMethod;

    private final Class<? extends Exception> mDomainException;
    private final Constructor<? extends Exception> mDomainExceptionConstructor;

    /**
     * Exception types declared by the provider's get, poll or drain method; a failure matching any
     * of them is rethrown as is instead of being wrapped.
     */
    private final Set<Class<? extends Exception>> mDeclaredExceptions;

    /**
     * Field order matters: the three method lookups must come before initDeclaredExceptions, which
     * reads them, and mDomainException must be set before its constructor lookup and the
     * declared-exception check. A missing method or constructor fails here with
     * IllegalArgumentException.
     */
    @Inject
    JobResultProviderHelper( @ReturnType Class<?> resultClass,
                             @DomainExceptionType Class<?> domainExceptionClass,
                             @JobResultProviderType Class<?> jobResultProviderClass ) {

        // Both checks use isAssignableFrom, so subclasses are rejected too; for example
        // IllegalStateException fails the RuntimeException check.
        Preconditions.checkArgument( !InterruptedException.class.isAssignableFrom( domainExceptionClass ),
                                     "Service exception cannot be '%s'", InterruptedException.class.getName() );

        Preconditions.checkArgument( !RuntimeException.class.isAssignableFrom( domainExceptionClass ),
                "Service exception cannot be '%s' since the service that executes jobs throws exceptions of its own",
                RuntimeException.class.getName() );

        mResultClass = Preconditions.checkNotNull( resultClass );
        mJobResultProviderClass = uncheckedCast( jobResultProviderClass );

        mGetMethod = initGetMethod();
        mDrainMethod = initDrainMethod();
        mPollMethod = initPollMethod();

        mIsDoneMethod = initIsDoneMethod();
        mIsDrainedMethod = initIsDrainedMethod();

        mDomainException = uncheckedCast( Preconditions.checkNotNull( domainExceptionClass ) );
        mDomainExceptionConstructor = initDomainExceptionConstructor();

        mDeclaredExceptions = initDeclaredExceptions();
    }

    public Method getIsDrainedMethod() {
        return mIsDrainedMethod;
    }

    public Method getIsDoneMethod() {
        return mIsDoneMethod;
    }

    public Method getGetMethod() {
        return mGetMethod;
    }

    public Method getPollMethod() {
        return mPollMethod;
    }

    public Method getDrainMethod() {
        return mDrainMethod;
    }

    public Class<T> getGetterClass() {
        return mJobResultProviderClass;
    }

    /**
     * A null mode, or any mode other than Next or Last, fails the checkArgument inside the lambda
     * with IllegalArgumentException, which handleException does not catch.
     */
    public Object invoke( final JobFuture future, final InvokeMode mode ) throws Exception {
        final JobExecutionContext ctx = handleException( () -> {
            if ( mode == InvokeMode.Last ) {
                return future.drain();
            } else {
                Preconditions.checkArgument( mode == InvokeMode.Next );
                return future.get();
            }
        } );

        return getResult( ctx );
    }

    /**
     * Expects args laid out like poll(long, TimeUnit): element 0 a boxed Long, element 1 a
     * TimeUnit. A shorter array or other types raise ArrayIndexOutOfBoundsException or
     * ClassCastException, which pass through handleException unchanged.
     */
    public Object poll( final JobFuture future, final Object[] args ) throws Exception {

        JobExecutionContext ctx = handleException(
                () -> future.poll( (Long)(args[0]), (TimeUnit)(args[1]) ) );

        return getResult( ctx );
    }

    /**
     * An interrupt restores the thread's interrupt flag and is wrapped in the domain exception. A
     * JobExecutionException tries, in turn, the cause of a nested plain SchedulerException, its
     * own cause, then itself, and rethrows the first that matches a declared type, else wraps
     * itself. Any other SchedulerException is rethrown if declared, else wrapped. The
     * JobExecutionException clause must precede the SchedulerException one because it is a
     * subclass.
     */
    private JobExecutionContext handleException( final GetResultFromFuture getResult ) throws Exception {
        try {
            return getResult.apply();
        } catch ( InterruptedException e ) {
            Thread.currentThread().interrupt();
            throw wrap( "Interrupted while waiting for the job result", e );
        } catch ( JobExecutionException e ) {
            throwNestedSchedulerExceptions( e );
            throwSpecifiedException( e );
            throw getFinalException( e );
        } catch ( SchedulerException e ) {
            throw getFinalException( e );
        }
    }

    /**
     * A result type of JobExecutionContext or a subtype yields the context itself; any other type
     * yields whatever the job stored with setResult, which may be null.
     */
    private Object getResult( final JobExecutionContext ctx ) {

        Preconditions.checkNotNull( ctx );

        if ( JobExecutionContext.class.isAssignableFrom( mResultClass ) ) {
            return ctx;
        }

        return ctx.getResult();
    }

    /**
     * getMethod finds only public methods, inherited ones included; the catch covers
     * NoSuchMethodException and SecurityException. The other lookups below follow the same
     * pattern.
     */
    private Method initGetMethod() {
        try {
            return mJobResultProviderClass.getMethod( "get" );
        } catch ( Exception e ) {
            throw new IllegalArgumentException(
                    "Unable to find method '.get()' in class '" + mJobResultProviderClass.getName() + "'", e );
        }
    }

    private Method initPollMethod() {
        try {
            // The parameter must be a primitive long; a poll taking Long would not match.
            return mJobResultProviderClass.getMethod( "poll", long.class, TimeUnit.class );
        } catch ( Exception e ) {
            throw new IllegalArgumentException(
                    "Unable to find method '.poll( long, TimeUnit )' in class '" + mJobResultProviderClass.getName() + "'", e );
        }
    }

    private Method initDrainMethod() {
        try {
            return mJobResultProviderClass.getMethod( "drain" );
        } catch ( Exception e ) {
            throw new IllegalArgumentException(
                    "Unable to find method '.drain()' in class '" + mJobResultProviderClass.getName() + "'", e );
        }
    }

    private Method initIsDoneMethod() {
        try {
            return mJobResultProviderClass.getMethod( "isDone" );
        } catch ( Exception e ) {
            throw new IllegalArgumentException(
                    "Unable to find method '.isDone()' in class '" + mJobResultProviderClass.getName() + "'", e );
        }
    }

    private Method initIsDrainedMethod() {
        try {
            return mJobResultProviderClass.getMethod( "isDrained" );
        } catch ( Exception e ) {
            throw new IllegalArgumentException(
                    "Unable to find method '.isDrained()' in class '" + mJobResultProviderClass.getName() + "'", e );
        }
    }

    /**
     * No check happens at run time here; a wrong type can only show up later as a
     * ClassCastException where the value is used.
     */
    private static <O> O uncheckedCast( Object o ) {
        @SuppressWarnings( "unchecked" )
        O returnValue = (O)o;
        return returnValue;
    }

    /**
     * Membership is tested with equals on the exact class, so declaring only a superclass of the
     * domain exception, such as Exception, fails the checkState with IllegalStateException.
     */
    private Set<Class<? extends Exception>> initDeclaredExceptions() {

        // yea, unchecked cast
        Class<? extends Exception>[] exceptionTypes = uncheckedCast( getExceptionTypes() );
        Set<Class<? extends Exception>> exceptions = Sets.newHashSet( exceptionTypes );

        Preconditions.checkState(
                exceptions.contains( mDomainException ),
                "Result provider method '%s.get()' must declare the infrastructure exception '%s'",
                mJobResultProviderClass.getName(), mDomainException.getName() );

        return exceptions;
    }

    /**
     * getMethod may return an inherited method, so this takes the exception list of the first of
     * get, poll and drain that the provider class declares itself; if neither get nor poll is
     * declared there, drain's list is used even when drain is inherited too.
     */
    private Class<?>[] getExceptionTypes() {
        if ( mGetMethod.getDeclaringClass().equals( mJobResultProviderClass ) ) {
            return mGetMethod.getExceptionTypes();
        } else if ( mPollMethod.getDeclaringClass().equals( mJobResultProviderClass ) ) {
            return mPollMethod.getExceptionTypes();
        } else {
            return mDrainMethod.getExceptionTypes();
        }
    }

    /**
     * wrap builds every domain exception through this public (String, Throwable) constructor.
     */
    private Constructor<? extends Exception> initDomainExceptionConstructor() {
        try {
            return mDomainException.getConstructor( String.class, Throwable.class );
        } catch ( Exception e ) {
            throw new IllegalArgumentException(
                    "Unable to find constructor 'X( String s, Throwable c )' for class '" + mDomainException.getName() + "'", e );
        }
    }

    private void throwSpecifiedException( final JobExecutionException e ) throws Exception {

        Throwable cause = e.getCause();

        if ( cause != null ) {
            throwExpectedException( cause );
        }
    }

    /**
     * Only a cause whose class is exactly SchedulerException is unwrapped; a subclass such as
     * JobExecutionException is left to throwSpecifiedException.
     */
    private void throwNestedSchedulerExceptions( final JobExecutionException e ) throws Exception {
        if ( isSchedulerExceptionWithCause( e.getCause() ) ) {
            throwExpectedException( e.getCause().getCause() );
        }
    }

    private boolean isSchedulerExceptionWithCause( final Throwable cause ) {
        return cause != null && SchedulerException.class.equals( cause.getClass() ) &&
                cause.getCause() != null;
    }

    /**
     * Returning the wrapper lets each catch block end in a throw statement, so the compiler sees
     * that it never falls through.
     */
    private Exception getFinalException( final SchedulerException exception ) throws Exception {
        throwExpectedException( exception );
        return wrap( "Job execution failed due to a non-business related exception", exception );
    }

    /**
     * Returns normally when no declared type matches. When several match, the same object is
     * thrown whatever the set's iteration order, since cast does not change it.
     */
    private void throwExpectedException( final Throwable e ) throws Exception {
        for ( Class<? extends Exception> exceptionType : mDeclaredExceptions ) {
            if ( exceptionType.isAssignableFrom( e.getClass() ) ) {
                throw exceptionType.cast( e );
            }
        }
    }

    /**
     * A constructor failure becomes an IllegalStateException, which replaces the exception being
     * wrapped.
     */
    private Exception wrap( final String message, final Throwable cause ) {
        try {
            return mDomainExceptionConstructor.newInstance( message, cause );
        } catch ( Exception e ) {
            throw new IllegalStateException( "Failed wrapping exception '" + cause.getClass()
                                             .getName() + "' within exception '" + mDomainException.getName() +
                                             "'", e );
        }
    }
}
