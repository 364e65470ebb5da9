package com.syrobex.core.scheduling.lib;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;
import static com.google.common.base.Strings.emptyToNull;
import static com.google.common.base.Strings.isNullOrEmpty;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.TypeLiteral;
import com.google.inject.assistedinject.Assisted;
import com.syrobex.core.scheduling.lib.QuartzJobBinder.JobMapKey;
import com.syrobex.core.scheduling.lib.QuartzJobBinder.TriggerMapKey;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.List;

import org.quartz.Job;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.spi.JobFactory;
import org.quartz.spi.TriggerFiredBundle;

/**
 * An implementation of a {@code JobFactory} that uses an assisted injection factory for instantiation.
 *
 * The first factory method returning the job type is used to create the job. Every parameter of that method must be
 * annotated with exactly one of {@link JobMapKey} or {@link TriggerMapKey}; the argument is then read from the job or
 * trigger data map (respectively) under the annotation's value. If an {@link Assisted} annotation with a value comes
 * first, its value is used as the data map key instead.
 */
class AssistedInjectionJobFactory<J extends Job, F> implements JobFactory {
	/**
	 * Resolved once per class load; a missing method fails class initialization with an
	 * IllegalStateException rather than failing each construction.
	 */
	private static final Method NEW_JOB_METHOD = retrieveNewJobMethod();

	private final Provider<F> mFactory;
	private final Method mCreator;
	private final List<Element> mDataMapKeys;

	/**
	 * Utility class to contain which type of element is being used and its data mapped key.
	 */
	private static abstract class Element {
		private final String mKey;

		private Element( String key ) {
			mKey = checkNotNull( emptyToNull( key ) );
		}
	}

	private static final class JobElement extends Element {
		private JobElement( String key ) {
			super( key );
		}
	}

	private static final class TriggerElement extends Element {
		private TriggerElement( String key ) {
			super( key );
		}
	}

	/**
	 * Constructs a new job factory for the specified factory. NOTE: only the first factory method returning the job
	 * type will be used to build the job.
	 *
	 * @param factory a facility use when creating a new job.
	 * @param creator the factory class whose method creates the job.
	 */
	@Inject
	AssistedInjectionJobFactory( Provider<F> factory, Class<F> creator ) {
		mFactory = checkNotNull( factory );
		// Must run before setKeys, which reads mCreator's parameter annotations. The job type is
		// the return type of JobFactory.newJob as resolved against this instance's runtime class.
		mCreator = setCreator( creator, getClass( this, NEW_JOB_METHOD ) );
		// Keys are built once, in parameter order, so getArgs can fill the argument array by
		// index.
		mDataMapKeys = setKeys();
	}

	/**
	 * Unchecked because newJob returns J while the interface declares Job.
	 */
	@SuppressWarnings( "unchecked" )
	@Override
	public J newJob( TriggerFiredBundle bundle, Scheduler scheduler ) throws SchedulerException {
		return newJob( new JobProviderHelper( bundle, scheduler ) );
	}

	//Verify the data map keys associated with the job factory.
	private List<Element> setKeys() {
		List<Element> keys = Lists.newArrayList();
		for( Annotation[] annotations : mCreator.getParameterAnnotations() ) {
			setKey( keys, annotations );
		}
		// A parameter that produced no key would leave the argument array short, so construction
		// fails here instead of at job creation.
		checkState(
				keys.size() == mCreator.getParameterTypes().length,
				"The number of data map annotations (%s) does not match the number of method parameters (%s)",
				keys.size(), mCreator.getParameterTypes().length
		);
		return keys;
	}

	//Verify an individual data map key entry.
	private void setKey( List<Element> keys, Annotation[] annotations ) {
		String keyValue = null;
		boolean hasJobBinding = false, hasTriggerBinding = false;
		// Annotation order matters: an Assisted value seen first wins, but an Assisted annotation
		// after a map key annotation is ignored because the key is already set.
		for( Annotation annotation : annotations ) {
			Class<? extends Annotation> annotationType = annotation.annotationType();
			//If there is no KEY and the assisted annotation is present then use its value.
			if( isNullOrEmpty( keyValue ) && annotationType.equals( Assisted.class ) ) {
				keyValue = ( (Assisted)annotation ).value();
			//Otherwise, if the job key is present, mark the assisted injection type as job.
			} else if( annotationType.equals( JobMapKey.class ) ) {
				hasJobBinding = true;
				//Use the job key's value if there wasn't one set previously.
				if( isNullOrEmpty( keyValue ) ) {
					keyValue = ( (JobMapKey)annotation ).value();
				}
			//Otherwise, if the trigger key is present, -- same as JobKey but TriggerKey case.
			} else if( annotationType.equals( TriggerMapKey.class ) ) {
				hasTriggerBinding = true;
				//Use the trigger key's value if there wasn't one set previously.
				if( isNullOrEmpty( keyValue ) ) {
					keyValue = ( (TriggerMapKey)annotation ).value();
				}
			}
		}
		setKeyValue( keys, keyValue, hasJobBinding, hasTriggerBinding );

	}

	//Validates that a data map key entry for a method argument is valid and adds it to the list of data map keys.
	private void setKeyValue(
			List<Element> keys, String keyValue, boolean hasJobBinding, boolean hasTriggerBinding
	) {
		checkArgument(
				!isNullOrEmpty( keyValue ),
				"The data map key is required for assisted injection. " +
						"It can be present in annotations '%s' or '%s' as the '.value()'. " +
						"It can also be present in annotation '%s' if assisted injection requires field disambiguation",
				JobMapKey.class.getName(),
				TriggerMapKey.class.getName(),
				Assisted.class.getName()
		);
		// Exactly one binding is required; e.g. a parameter with both JobMapKey and TriggerMapKey,
		// or with only Assisted, is rejected.
		checkArgument(
				( hasJobBinding && !hasTriggerBinding ) || ( !hasJobBinding && hasTriggerBinding ),
				"For the explicit assisted injection parameter '%s' one and only one of '%s' or '%s' must be specified",
				keyValue,
				JobMapKey.class.getName(),
				TriggerMapKey.class.getName()
		);
		if( hasJobBinding ) {
			keys.add( new JobElement( keyValue ) );
		} else {
			keys.add( new TriggerElement( keyValue ) );
		}
	}

	//Finds the first factory method whose return type is the job type and returns it.
	private Method setCreator( Class<? extends F> factory, Class<? extends J> job ) {
		// getMethods returns only public methods, including inherited ones, in no guaranteed
		// order, so with several matching methods which one is picked is not fixed.
		Method[] methods = factory.getMethods();
		for( Method method : methods ) {
			// A method returning a subtype of the job type also matches.
			if( job.isAssignableFrom( method.getReturnType() ) ) {
				method.setAccessible( true ); //Ignore PUBLIC/PRIVATE.
				return method;
			}
		}
		throw new IllegalArgumentException(
				"Unable to find a method returning '" + job.getName() +
						"' from factory class '" + factory.getName() + "'"
		);
	}

	//Resolves the raw return type of the method as seen from the instance's class.
	private <C> Class<? extends C> getClass( Object instance, Method method ) {
		TypeLiteral<?> t = TypeLiteral.get( instance.getClass() );
		return cast( t.getReturnType( method ).getRawType() );
	}

	//Creates a new job through the factory method.
	private J newJob( JobProviderHelper jobProviderHelper ) throws SchedulerException {
		// A fresh factory is fetched from the provider on every job creation.
		F factory = mFactory.get();
		try {
			@SuppressWarnings( "unchecked" )
			J job = (J)mCreator.invoke( factory, getArgs( jobProviderHelper ) );
			return job;
		}
		catch( Exception e ) {
			// Any failure, including an exception thrown inside the factory method (wrapped by
			// invoke), is reported as a JobCreationException carrying the cause.
			throw new JobCreationException(
					"Unable to create job of class '" + mCreator.getReturnType().getName() +
							"' using factory '" + factory.getClass().getName() + "'",
					e
			);
		}
	}

	//Fetches the injectable objects using the jobProvider and methodKeys that are bound to this instance.
	private Object[] getArgs( JobProviderHelper jobProviderHelper ) {
		Object[] args = new Object[mDataMapKeys.size()];
		for( int i = 0; i < args.length; ++i ) {
			Element element = mDataMapKeys.get( i );
			checkState(
					element instanceof JobElement || element instanceof TriggerElement,
					"Element must be of type '%s' or '%s' but was '%s'",
					JobElement.class.getName(),
					TriggerElement.class.getName(),
					element.getClass().getName()
			);
			// The element's subclass decides whether the value is read from the job data map or
			// the trigger data map.
			if( element instanceof JobElement ) {
				args[i] = jobProviderHelper.getFromJob( element.mKey );
			} else {
				args[i] = jobProviderHelper.getFromTrigger( element.mKey );
			}
		}
		return args;
	}

	//Retrieves the newJob method to get its interface typed returned from.
	private static Method retrieveNewJobMethod() {
		try {
			return JobFactory.class.getMethod( "newJob", TriggerFiredBundle.class, Scheduler.class );
		} catch( Exception e ) {
			throw new IllegalStateException(
					"Unable to find method '.newJob( TriggerFiredBundle bundle, Scheduler scheduler )' in class '" +
							JobFactory.class.getName() + "'",
					e
			);
		}
	}

	//Utility method to cast classes -- used to suppress warnings and make interface return a desired type.
	@SuppressWarnings( "unchecked" )
	private static <T> Class<T> cast( Class<?> rawType ) { return (Class<T>)rawType; }
}
