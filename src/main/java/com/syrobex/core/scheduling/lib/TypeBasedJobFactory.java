/*
 * Creates Quartz jobs by choosing a per-job factory from a shared map keyed by Guice Key. The key
 * is derived from the job class plus an optional annotation or key stored in the job's data map.
 * Each created job is wrapped in InterruptableJobWrapper. Any failure, including a missing
 * factory, is rethrown as a JobInstantiationException naming the job class.
 */
package com.syrobex.core.scheduling.lib;

import com.google.common.collect.Maps;
import com.google.inject.Key;

import java.lang.annotation.Annotation;
import java.util.Map;

import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.spi.JobFactory;
import org.quartz.spi.TriggerFiredBundle;

final class TypeBasedJobFactory implements JobFactory {

	private final Map<Key<? extends Job>, JobFactory> mFactories;

	/**
	 * The map is kept by reference, so factories added after construction are seen when a trigger
	 * fires.
	 */
	TypeBasedJobFactory(Map<Key<? extends Job>, JobFactory> factories) {
		mFactories = factories;
	}

	@Override
	public Job newJob(TriggerFiredBundle bundle, Scheduler scheduler)
			throws SchedulerException {
		Job job;
		try {
			job = tryNewJob(bundle, scheduler);
		} catch (SchedulerException | RuntimeException e) {
			throw new JobInstantiationException(bundle, scheduler,
					"Unable to instantiate job of class '"
							+ bundle.getJobDetail().getJobClass().getName()
							+ "'", e);
		}
		return new InterruptableJobWrapper(job);
	}

	private Job tryNewJob(TriggerFiredBundle bundle, Scheduler scheduler)
			throws SchedulerException {
		JobDetail jobDetail = bundle.getJobDetail();
		JobFactory jobFactory = mFactories.get(getKey(jobDetail));
		if (jobFactory != null) {
			return jobFactory.newJob(bundle, scheduler);
		}
		// The message lists every registered factory from a HashMap copy of the map, to help spot
		// a missing or late binding.
		throw new SchedulerException("Unable to find a suitable factory to create job of type '"
				+ jobDetail.getJobClass().getName() + "'. "
				+ "Is the factory bound later, or not bound at all ? + the factory map info: \n"
				+ getFactoryInfo(Maps.newHashMap(mFactories)));
	}

	/**
	 * Each entry produces one line, for example "job type: (a.MyJob) annotation: (a.Named) factory
	 * (...)". The annotation part is omitted when the key has none.
	 */
	private static String getFactoryInfo(Map<Key<? extends Job>, JobFactory> factories) {
		StringBuilder factoryInfo = new StringBuilder();
		for (Map.Entry<Key<? extends Job>, JobFactory> entry : factories.entrySet()) {
			Key<? extends Job> key = entry.getKey();
			JobFactory factory = entry.getValue();
			factoryInfo.append("job type: (")
			.append(key.getTypeLiteral().getRawType().getName());
			Annotation annotation = key.getAnnotation();
			if (annotation != null) {
				factoryInfo.append(") annotation: (")
				.append(annotation.annotationType().getName());
			}
			factoryInfo.append(") factory (")
			.append(factory.toString())
			.append(")\n");
		}
		return factoryInfo.toString();
	}

	/**
	 * A null value gives a key for the class alone. An Annotation instance is paired with the job
	 * class. A Key is used as is, which ignores the job class. Any other value is cast to an
	 * annotation type, and a non-Class value fails that cast.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Key<? extends Job> getKey(JobDetail jobDetail) {
		Class<? extends Job> jobClass = jobDetail.getJobClass();
		Object guiceKeyData = jobDetail.getJobDataMap().get(CommonDataMapKeys.JobInjectionKey.getKey());
		if (guiceKeyData == null) {
			return Key.get(jobClass);
		} else if (guiceKeyData instanceof Annotation) {
			return Key.get(jobClass, (Annotation) guiceKeyData);
		} else if (guiceKeyData instanceof Key<?>) {
			return (Key<? extends Job>) guiceKeyData;
		} else {
			//unchecked casts needed since the data map holds untyped values
			Class<? extends Annotation> annotationType = (Class<? extends Annotation>) guiceKeyData;
			return Key.get((Class) jobClass, annotationType);
		}
	}

}
