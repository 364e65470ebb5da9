/*
 * Collects job and result-provider registrations through fluent calls, then on registerBindings
 * turns each into a Guice private module, creates a child injector from them plus any extra
 * modules, and stores the resulting factories in two registry maps fetched from the parent
 * injector. Each job key gets either a ProviderJobFactory or an AssistedInjectionJobFactory, keyed
 * with the same binding annotation as the job, so several annotated variants of one job class can
 * coexist. Pending state covers one batch: registerBindings always clears it afterwards, even when
 * it throws. The returned child injector is the one that holds the new factories.
 */
package com.syrobex.core.scheduling.lib;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.PrivateModule;
import com.google.inject.Singleton;
import com.google.inject.TypeLiteral;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.internal.MoreTypes;
import com.google.inject.util.Modules;
import com.google.inject.util.Types;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

import org.quartz.Job;
import org.quartz.spi.JobFactory;

/**
 * Quartz, because it needs to provide some control for its scheduling to decide what to do with
 * each job, requires that you provide a {@link JobFactory} that creates instances of your job. This allows you to
 * perform some control over what happens when a job is created, and do so by passing a {@link JobResultProvider} so
 * that any results produced by the job can be stored and possibly reviewed at a later time.
 *
 * It should be noted that a {@link JobFactory} does not have the responsibility of executing a job.
 * Its only responsibility is to create instances of a job. Quartz uses the {@link JobFactory} to create
 * an instance of the {@link Job} and then proceeds to also take care of it as well as executing the job in a
 * thread if it is scheduled to do so.
 *
 */
class QuartzJobBinderImpl
    implements QuartzJobBinder
{
    /**
     * Registry owned by the parent injector and keyed by job key. registerJobs adds one factory
     * per job to it, and with ignoreDuplicateJobs, combine checks it to drop jobs that an earlier
     * batch already registered.
     */
    private static final Key<ConcurrentMap<Key<? extends Job>, JobFactory>> REGISTRY_KEY =
            Key.get(new TypeLiteral<ConcurrentMap<Key<? extends Job>, JobFactory>>() {},
                    SchedulerModuleBuilder.JobFactoryRegistry.class);
    /**
     * Same role as REGISTRY_KEY, but for result providers, keyed by the provider class and filled
     * by registerResultProviders.
     */
    private static final Key<ConcurrentMap<Class<? extends JobResultProvider<?, ?>>, JobResultProviderFactory<?>>>
            PROVIDER_KEY = Key.get(
                    new TypeLiteral<ConcurrentMap<Class<? extends JobResultProvider<?, ?>>, JobResultProviderFactory<?>>>() {},
                    JobResultProviderFactory.JobResultProviderRegistry.class);

    /**
     * Jobs whose factory is a ProviderJobFactory. Because this is a set, binding the same key
     * twice in one batch registers it once.
     */
    private Set<Key<? extends Job>> mProviderJobs;
    /**
     * Jobs built through an assisted-injection factory interface. A second bind for the same key
     * replaces the earlier factory class.
     */
    private Map<Key<? extends Job>, Class<?>> mAssistedInjectionJob;
    private Set<Class<? extends JobResultProvider<?, ?>>> mResultProviders;
    /**
     * Extra modules merged into the child injector, for example one that supplies the annotated
     * factory binding that newAssistedInjectionModule needs for annotated jobs.
     */
    private List<Module> mOptionalModules;
    private boolean mIgnoreDuplicates;

    @Inject
    QuartzJobBinderImpl() {
        // The fields have no initializers, so this call is what creates the pending collections.
        reset();
    }

    @Override
    public QuartzJobBinder bind(final Class<? extends Job> job) {
        return bindProvider(Key.get(job));
    }

    @Override
    public QuartzJobBinder bindAnnotated(final Class<? extends Job> job,
            final Class<? extends Annotation> annotation) {
        return bindProvider(Key.get(job, annotation));
    }

    @Override
    public QuartzJobBinder bindAnnotated(final Class<? extends Job> job, final Annotation annotation) {
        return bindProvider(Key.get(job, annotation));
    }

    @Override
    public QuartzJobBinder bind(final Key<? extends Job> key) {
        return bindProvider(key);
    }

    @Override
    public QuartzJobBinder bind(final Class<? extends Job> job, final Class<?> factory) {
        return bindAssisted(Key.get(job), factory);
    }

    @Override
    public QuartzJobBinder bindAnnotated(final Class<? extends Job> job,
            final Class<? extends Annotation> annotation, final Class<?> factory) {
        return bindAssisted(Key.get(job, annotation), factory);
    }

    @Override
    public QuartzJobBinder bindAnnotated(final Class<? extends Job> job, final Annotation annotation,
            final Class<?> factory) {
        return bindAssisted(Key.get(job, annotation), factory);
    }

    @Override
    public QuartzJobBinder bindProvider(final Class<? extends JobResultProvider<?, ?>> jobResultProvider) {
        checkNotNull(jobResultProvider);

        mResultProviders.add(jobResultProvider);
        return this;
    }

    @Override
    public QuartzJobBinder with(final Module... modules) {
        checkNotNull(modules);

        // Every element is checked before any is added, so a null anywhere throws
        // NullPointerException and leaves the pending list unchanged.
        for (final Module module : modules) {
            checkNotNull(module);
        }

        mOptionalModules.addAll(Arrays.asList(modules));
        return this;
    }

    @Override
    public QuartzJobBinder ignoreDuplicateJobs() {
        // The flag also skips result providers that already have an entry in their registry, not
        // only jobs.
        mIgnoreDuplicates = true;
        return this;
    }

    @Override
    public Injector registerBindings(final Injector injector) {
        try {
            return installAndRegister(injector);
        } finally {
            // Runs even when installation throws, so a failed batch's pending jobs, modules and
            // flag do not carry over into the next call.
            reset();
        }
    }

    private void reset() {
        mProviderJobs = Sets.newHashSet();
        mAssistedInjectionJob = Maps.newHashMap();
        mResultProviders = Sets.newHashSet();
        mOptionalModules = Lists.newArrayList();
        mIgnoreDuplicates = false;
    }

    private QuartzJobBinder bindProvider(final Key<? extends Job> job) {
        mProviderJobs.add(job);
        return this;
    }

    private QuartzJobBinder bindAssisted(final Key<? extends Job> job, final Class<?> factory) {
        checkNotNull(factory);
        mAssistedInjectionJob.put(job, factory);
        return this;
    }

    /**
     * Order matters. combine must run before the register methods, because with
     * ignoreDuplicateJobs it removes already-registered entries from the very collections those
     * methods iterate. Factories are fetched from the child because only the child sees the
     * bindings the private modules expose.
     */
    private Injector installAndRegister(final Injector injector) {
        final ConcurrentMap<Key<? extends Job>, JobFactory> jobMap = injector.getInstance(REGISTRY_KEY);
        final ConcurrentMap<Class<? extends JobResultProvider<?, ?>>, JobResultProviderFactory<?>> providerMap =
                injector.getInstance(PROVIDER_KEY);

        final Injector child = injector.createChildInjector(combine(jobMap, providerMap));

        registerJobs(child, jobMap);
        registerResultProviders(child, providerMap);

        return child;
    }

    private void registerJobs(final Injector injector, final ConcurrentMap<Key<? extends Job>, JobFactory> map) {
        for (final Key<? extends Job> job : mProviderJobs) {
            // The key is built exactly as newProviderModule exposes it. For example, job MyJob
            // @Foo becomes ProviderJobFactory<MyJob> @Foo, so the lookup hits the exposed binding.
            final Key<? extends JobFactory> factoryType = getKey(getFactoryType(job.getTypeLiteral()), job);
            // checkArgument throws IllegalArgumentException when the registry already held a
            // factory for this key, as in a repeated batch without ignoreDuplicateJobs.
            checkArgument(map.put(job, injector.getInstance(factoryType)) == null);
        }

        for (final Entry<Key<? extends Job>, Class<?>> job : mAssistedInjectionJob.entrySet()) {
            final Key<? extends Job> jobType = job.getKey();
            final Key<? extends JobFactory> factoryType = getKey(
                    getFactoryType(jobType.getTypeLiteral(), job.getValue()), jobType);

            checkArgument(map.put(jobType, injector.getInstance(factoryType)) == null);
        }
    }

    private void registerResultProviders(final Injector injector,
            final ConcurrentMap<Class<? extends JobResultProvider<?, ?>>, JobResultProviderFactory<?>> providerMap) {
        for (final Class<? extends JobResultProvider<?, ?>> jobResultProvider : mResultProviders) {
            // Rebuilds the JobResultProviderFactory<P> type that newResultsModule exposes, so the
            // child returns that module's singleton factory for provider class P.
            @SuppressWarnings("unchecked")
            final TypeLiteral<JobResultProviderFactory<?>> factory =
                    (TypeLiteral<JobResultProviderFactory<?>>) TypeLiteral
                            .get(Types.newParameterizedType(JobResultProviderFactory.class, jobResultProvider));

            checkArgument(providerMap.put(jobResultProvider, injector.getInstance(Key.get(factory))) == null);
        }
    }

    @SuppressWarnings("unchecked")
    private Iterable<? extends Module> combine(final ConcurrentMap<Key<? extends Job>, JobFactory> jobMap,
            final ConcurrentMap<Class<? extends JobResultProvider<?, ?>>, JobResultProviderFactory<?>> providerMap) {
        // All optional modules are merged into one combined module at the head of the list. An
        // empty list gives a module that binds nothing.
        final List<Module> modules = Lists.newArrayList(Modules.combine(mOptionalModules));

        for (final Iterator<Key<? extends Job>> iterator = mProviderJobs.iterator(); iterator.hasNext();) {
            final Key<? extends Job> job = iterator.next();
            // Removing the key from the pending set here also means registerJobs neither builds
            // nor registers a factory for it, so the existing registry entry stays as it was.
            if (mIgnoreDuplicates && jobMap.containsKey(job)) {
                iterator.remove();
                continue;
            }

            modules.add(newProviderModule(job));
        }

        for (final Iterator<Entry<Key<? extends Job>, Class<?>>> iterator =
                mAssistedInjectionJob.entrySet().iterator(); iterator.hasNext();) {

            final Entry<?, Class<?>> job = iterator.next();
            if (mIgnoreDuplicates && jobMap.containsKey(job.getKey())) {
                iterator.remove();
                continue;
            }

            modules.add(newAssistedInjectionModule((Key<? extends Job>) job.getKey(), (Class<?>) job.getValue()));
        }

        for (final Iterator<Class<? extends JobResultProvider<?, ?>>> iterator =
                mResultProviders.iterator(); iterator.hasNext();) {
            final Class<? extends JobResultProvider<?, ?>> provider = iterator.next();
            if (mIgnoreDuplicates && providerMap.containsKey(provider)) {
                iterator.remove();
                continue;
            }

            modules.add(newResultsModule(provider));
        }

        return modules;
    }

    /**
     * With no annotation on the job key, FactoryModuleBuilder generates F and the module exposes
     * both F and AssistedInjectionJobFactory<J, F>. With an annotation, only the factory, carrying
     * that annotation, is exposed.
     */
    private <J extends Job, F> Module newAssistedInjectionModule(final Key<J> jobKey, final Class<F> factory) {
        @SuppressWarnings("unchecked")
        final TypeLiteral<Class<F>> factoryClass =
                (TypeLiteral<Class<F>>) TypeLiteral.get(Types.newParameterizedType(Class.class, factory));

        final Key<F> factoryKey = getKey(TypeLiteral.get(factory), jobKey);
        final TypeLiteral<J> job = jobKey.getTypeLiteral();
        final TypeLiteral<AssistedInjectionJobFactory<J, F>> factoryType = getFactoryType(job, factory);
        final Key<AssistedInjectionJobFactory<J, F>> factoryTypeKey = getKey(factoryType, jobKey);

        return new PrivateModule() {
            @Override
            protected void configure() {
                // Makes F's Class object injectable as Class<F> inside this private module.
                bind(factoryClass).toInstance(factory);

                // Annotated jobs get no generated factory here. The unannotated F is linked to F
                // carrying the job's annotation, which Guice cannot create just in time, so that
                // binding must come from the parent injector or from a module passed to with().
                if (jobKey.getAnnotation() != null) {
                    bind(factory).to(factoryKey);
                    // Linking the annotated key to the unannotated type lets Guice build the
                    // factory from its constructor while exposing it under the job's annotation.
                    bind(factoryType).annotatedWith(jobKey.getAnnotation()).to(factoryType);
                } else if (jobKey.getAnnotationType() != null) {
                    bind(factory).to(factoryKey);
                    bind(factoryType).annotatedWith(jobKey.getAnnotationType()).to(factoryType);
                } else {
                    // Generates an implementation of factory interface F whose methods return J,
                    // and exposes F so other code can inject it.
                    install(new FactoryModuleBuilder().implement(job, job).build(factory));
                    bind(factoryType);
                    expose(factory);
                }

                // Apart from F in the unannotated case, only this key leaves the private module.
                // The Class<F> binding and the unannotated F stay private, so modules for
                // different variants do not conflict.
                expose(factoryTypeKey);
            }
        };
    }

    private <J extends Job> Module newProviderModule(final Key<J> job) {
        final TypeLiteral<ProviderJobFactory<J>> factory = getFactoryType(job.getTypeLiteral());
        final Key<ProviderJobFactory<J>> providerKey = getKey(factory, job);

        return new PrivateModule() {
            @Override
            protected void configure() {
                if (job.getAnnotation() != null) {
                    // Inside this private module, an unannotated request for J resolves to the
                    // annotated job binding. Other variants of the same class each keep their own
                    // private rebinding.
                    bind(job.getTypeLiteral()).to(job);
                    bind(factory).annotatedWith(job.getAnnotation()).to(factory);
                } else if (job.getAnnotationType() != null) {
                    bind(job.getTypeLiteral()).to(job);
                    bind(factory).annotatedWith(job.getAnnotationType()).to(factory);
                } else {
                    // Without an annotation, J and its factory are bound by type alone, and Guice
                    // builds them from their injectable constructors.
                    bind(job.getTypeLiteral());
                    bind(factory);
                }

                expose(providerKey);
            }
        };
    }

    @SuppressWarnings("unchecked")
    private <T> Key<T> getKey(final TypeLiteral<T> type, final Key<?> key) {
        if (key.getAnnotation() != null) {
            return Key.get(type, key.getAnnotation());
        }

        if (key.getAnnotationType() != null) {
            return Key.get(type, key.getAnnotationType());
        }

        return Key.get(type);
    }

    /**
     * Takes the provider's result type from the resolved return type of its public no-argument
     * get(), and its domain exception type from the second type argument it passes to
     * JobResultProvider. It then binds both, with the provider class, as annotated Class<?> values
     * next to the helper and a singleton JobResultProviderFactoryImpl.
     */
    private Module newResultsModule(final Class<?> jobResultProvider) {
        @SuppressWarnings("unchecked")
        final TypeLiteral<Object> getter = (TypeLiteral<Object>) TypeLiteral.get(jobResultProvider);
        final Method get;
        try {
            // getMethod finds only public methods, inherited ones included. Any lookup failure is
            // rethrown as an IllegalArgumentException naming the class.
            get = jobResultProvider.getMethod("get");
        } catch (final Exception e) {
            throw new IllegalArgumentException(
                    "Unable to retrieve method '.get()' from class '" + jobResultProvider.getName() + "'", e);
        }
        // Resolving through the TypeLiteral replaces type variables inherited from a generic
        // superclass with their concrete arguments.
        final TypeLiteral<?> result = getter.getReturnType(get);
        final ParameterizedType genericSupertype = (ParameterizedType) MoreTypes.getGenericSupertype(
                getter.getType(), jobResultProvider, JobResultProvider.class);
        // Requires the provider to reach JobResultProvider with type arguments and a concrete
        // class as the second one, or these casts throw ClassCastException.
        final Class<?> domainExceptionType = (Class<?>) genericSupertype.getActualTypeArguments()[1];

        @SuppressWarnings("unchecked")
        final TypeLiteral<JobResultProviderHelper<?>> helper =
                (TypeLiteral<JobResultProviderHelper<?>>) TypeLiteral
                        .get(Types.newParameterizedType(JobResultProviderHelper.class, getter.getType()));
        @SuppressWarnings("unchecked")
        final TypeLiteral<JobResultProviderFactory<?>> factory =
                (TypeLiteral<JobResultProviderFactory<?>>) TypeLiteral
                        .get(Types.newParameterizedType(JobResultProviderFactory.class, getter.getType()));
        @SuppressWarnings("unchecked")
        final TypeLiteral<JobResultProviderFactoryImpl<?, ?>> factoryImpl =
                (TypeLiteral<JobResultProviderFactoryImpl<?, ?>>) TypeLiteral
                        .get(Types.newParameterizedType(JobResultProviderFactoryImpl.class, getter.getType(),
                                domainExceptionType));

        return new PrivateModule() {
            @Override
            protected void configure() {
                bind(new TypeLiteral<Class<?>>() {}).annotatedWith(JobResultProviderHelper.ReturnType.class)
                        .toInstance(result.getRawType());
                bind(new TypeLiteral<Class<?>>() {}).annotatedWith(JobResultProviderHelper.DomainExceptionType.class)
                        .toInstance(domainExceptionType);
                bind(new TypeLiteral<Class<?>>() {}).annotatedWith(JobResultProviderHelper.JobResultProviderType.class)
                        .toInstance(jobResultProvider);
                bind(helper);
                // A singleton within the child injector, so registerResultProviders and any later
                // injection share one factory per provider.
                bind(factory).to(factoryImpl).in(Singleton.class);

                expose(factory);
            }
        };
    }

    /**
     * Builds ProviderJobFactory<J> at runtime from the job's type, since Java generics cannot name
     * it statically; that is the reason for the unchecked cast.
     */
    @SuppressWarnings("unchecked")
    private <J extends Job> TypeLiteral<ProviderJobFactory<J>> getFactoryType(final TypeLiteral<J> job) {
        final TypeLiteral<ProviderJobFactory<J>> factory =
                (TypeLiteral<ProviderJobFactory<J>>) TypeLiteral
                        .get(Types.newParameterizedType(ProviderJobFactory.class, job.getType()));
        return factory;
    }

    @SuppressWarnings("unchecked")
    private <J extends Job, F> TypeLiteral<AssistedInjectionJobFactory<J, F>> getFactoryType(
            final TypeLiteral<J> job, final Class<F> factory) {

        final TypeLiteral<AssistedInjectionJobFactory<J, F>> factoryType =
                (TypeLiteral<AssistedInjectionJobFactory<J, F>>) TypeLiteral
                        .get(Types.newParameterizedType(AssistedInjectionJobFactory.class, job.getType(), factory));
        return factoryType;
    }
}
