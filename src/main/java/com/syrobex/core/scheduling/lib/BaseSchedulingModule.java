package com.syrobex.core.scheduling.lib;

import com.google.common.collect.MapMaker;
import com.google.inject.AbstractModule;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.syrobex.common.eventrecording.lib.EventRecorderFactory;
import com.syrobex.common.utilities.lib.AtlasShutdownHookHelper;
import com.syrobex.common.utilities.lib.GraphGenerator;
import com.syrobex.common.utilities.lib.MetricsHelper;
import com.syrobex.core.scheduling.lib.JobResultProviderFactory.JobResultProviderRegistry;
import com.syrobex.core.scheduling.lib.SchedulerModuleBuilder.JobFactoryRegistry;

import java.util.concurrent.ConcurrentMap;

import org.quartz.Job;
import org.quartz.spi.JobFactory;

/**
 * Quartz integration into Guice.
 * The use of this module will provide access to:
 *  <ul>
 *      <li>
 *      	{@link com.syrobex.core.scheduling.lib.SchedulerCloserFactory} to create a
 *      	{@link com.syrobex.core.scheduling.lib.SchedulerCloser}.
 *      </li>
 *      <li>
 *      	{@link com.syrobex.core.scheduling.lib.JobReschedulingHelperFactory} to create a
 *      	{@link com.syrobex.core.scheduling.lib.JobReschedulingHelper}.
 *      </li>
 *      <li>
 *      	{@link com.syrobex.core.scheduling.lib.SchedulerModuleBuilder}.
 *      </li>
 *      <li>
 *      	{@link com.syrobex.core.scheduling.lib.QuartzJobBinder}.
 *      </li>
 *      <li>
 *      	{@link com.syrobex.core.scheduling.lib.JobKeyFactory}.
 *      </li>
 *      <li>
 *      	The job factory and job result provider registries.
 *      </li>
 *  </ul>
 *
 * To install this module, simply run:
 * <pre>
 *     Injector injector = Guice.createInjector(
 *         new BaseSchedulingModule()
 *     );
 * </pre>
 */
public class BaseSchedulingModule extends AbstractModule {

	/**
	 * The reschedule helper is built by assisted injection as its own type; the closer factory
	 * produces SchedulerCloserImpl instances.
	 */
	@Override
	protected void configure() {
		install( new FactoryModuleBuilder()
				.implement( JobReschedulingHelper.class, JobReschedulingHelper.class )
				.build( JobReschedulingHelperFactory.class )
		);

		install( new FactoryModuleBuilder()
				.implement( SchedulerCloser.class, SchedulerCloserImpl.class )
				.build( SchedulerCloserFactory.class )
		);

		bind( SchedulerModuleBuilder.class ).to( SchedulerModuleBuilderImpl.class );
		bind( QuartzJobBinder.class ).to( QuartzJobBinderImpl.class );
		bind( JobKeyFactory.class ).to( JobKeyFactoryImpl.class );
		// The schedulers that the builder's modules make report to these helpers.
		bind( MetricsHelper.class );
		bind( AtlasShutdownHookHelper.class );
	}

	/**
	 * Singleton, so every injection point shares one job factory registry; concurrent access from
	 * scheduler threads is supported by the concurrent map.
	 */
	@SuppressWarnings( "unused" )
	@Provides
	@JobFactoryRegistry
	@Singleton
	ConcurrentMap<Key<? extends Job>, JobFactory> getJobFactoryRegistry() {
		// Concurrency level 16 only sizes internal segmentation; it does not limit the number of
		// threads or entries.
		return new MapMaker().concurrencyLevel( 16 ).makeMap();
	}

	@SuppressWarnings( "unused" )
	@Provides
	@JobResultProviderRegistry
	@Singleton
	ConcurrentMap<Class<? extends JobResultProvider<?, ?>>, JobResultProviderFactory<?>> getJobResultProviderRegistry() {
		return new MapMaker().concurrencyLevel( 16 ).makeMap();
	}

	/**
	 * Used only for graph generation: it installs this module and supplies a null
	 * EventRecorderFactory so the binding graph can be built.
	 */
	@GraphGenerator
	private static Module forGraphing() {
		return new AbstractModule() {
			@Override
			protected void configure() {
				install( new BaseSchedulingModule() );
			}

			@Provides
			EventRecorderFactory getRecorderFactory() {
				return null;
			}
		};
	}
}
