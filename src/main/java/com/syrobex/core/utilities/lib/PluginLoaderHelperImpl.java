/*
 * Loads plugin Guice modules by class name through reflection, and finds the single nested
 * annotation type that a module class declares as its binding key. loadPluginModule turns each
 * argument into a parameter type and loads the class with this class's own class loader. It then
 * finds the matching declared constructor and invokes it, retrying once with the no-argument
 * constructor when no match exists. Any failure reaches callers as LoadPluginModuleException.
 * pickAnnotation resolves a module's annotation from a map by comparing class names.
 */
package com.syrobex.core.utilities.lib;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.inject.Inject;
import com.google.inject.Module;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PluginLoaderHelperImpl implements PluginLoaderHelper
{
    @Inject
    public PluginLoaderHelperImpl()
    {
        super();
    }

    @Override
    public Class<? extends Annotation> getBindKeyAnnotation(Class<?> classToSearch, Class<? extends Annotation> annotatedWith) throws LoadPluginModuleException
    {
        final Set<Class<? extends Annotation>> internalAnnotations = getDeclaredAnnotations(classToSearch);
        final Set<Class<? extends Annotation>> foundAnnotations = Sets.newHashSet();
        for (final Class<? extends Annotation> annotation : internalAnnotations)
        {
            if (annotation.isAnnotationPresent(annotatedWith))
            {
                foundAnnotations.add(annotation);
            }
        }

        // Runs before getOnlyElement so that zero or several matches raise
        // LoadPluginModuleException with a module-specific message instead of a Guava exception.
        assertSingleAnnotation(classToSearch, annotatedWith, foundAnnotations);
        return Iterables.getOnlyElement(foundAnnotations);
    }

    private Set<Class<? extends Annotation>> getDeclaredAnnotations(Class<?> classToInspect)
    {
        final Class<?>[] declaredClasses = classToInspect.getDeclaredClasses();
        final Set<Class<? extends Annotation>> foundAnnotations = Sets.newHashSet();
        for (final Class<?> innerClass : declaredClasses)
        {
            // getDeclaredClasses also returns nested classes, interfaces and enums, so only
            // annotation types pass, and this test is what makes the cast below correct.
            if (innerClass.isAnnotation())
            {
                @SuppressWarnings("unchecked") final Class<? extends Annotation> castedClass = (Class<? extends Annotation>)innerClass;
                foundAnnotations.add(castedClass);
            }
        }
        return foundAnnotations;
    }

    @Override
    public <D extends Module> D loadPluginModule(String moduleClass) throws LoadPluginModuleException
    {
        return loadPluginModule(moduleClass, new Object[0]);
    }

    /**
     * The catch wraps every exception from the reflective path in one type. That includes checked
     * reflection errors, the IllegalArgumentException for a null argument and anything thrown by
     * the constructor itself.
     */
    @Override
    public <D extends Module> D loadPluginModule(String moduleClass, Object... constructorParams) throws LoadPluginModuleException
    {
        try
        {
            return tryLoadingPluginModule(moduleClass, constructorParams);
        }
        catch (final Exception e)
        {
            throw new LoadPluginModuleException("Failed to load module name: " + moduleClass, e);
        }
    }

    /**
     * Parameter types come from the runtime classes of the arguments, and getDeclaredConstructor
     * matches them exactly. So an Integer argument finds a constructor declared with Integer, but
     * not one declared with int or Number.
     */
    private <D extends Module> D tryLoadingPluginModule(String moduleClass, Object... constructorParams) throws ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException
    {
        try
        {
            final List<Class<?>> paramClasses = getParamClasses(constructorParams);

            // The cast is not checked here; a class of another type surfaces as a
            // ClassCastException where the caller assigns the result.
            @SuppressWarnings("unchecked") final Class<? extends D> loadClass = (Class<? extends D>)getClass().getClassLoader().loadClass(moduleClass);

            final Constructor<? extends D> constructor = getConstructor(paramClasses, loadClass);
            final D newInstance = constructor.newInstance(constructorParams);
            return newInstance;
        }
        catch (final NoSuchMethodException exception)
        {
            // On the retry the supplied arguments are discarded entirely and the module is built
            // by its no-argument constructor; other reflective exceptions are not retried.
            if (constructorParams.length == 0)
            {
                // Since we tried a non-parameter version of the constructor fail out!
                throw exception;
            }
        }

        // Try again without the parameters
        return tryLoadingPluginModule(moduleClass);
    }

    private static void assertSingleAnnotation(Class<?> classToSearch, Class<? extends Annotation> annotation, Set<Class<? extends Annotation>> foundAnnotations) throws LoadPluginModuleException
    {
        if (foundAnnotations.size() > 1)
        {
            throw new LoadPluginModuleException("Found more then one internal annotations within module [" + classToSearch.getName() + "] that were annotated with the [" + annotation.getName() + "] only one allowed. Found [" + foundAnnotations + "]");
        }

        if (foundAnnotations.size() < 1)
        {
            throw new LoadPluginModuleException("Did not find any internal annotations within module [" + classToSearch.getName() + "] that were annotated with the [" + annotation.getName() + "].");
        }
    }

    private static <D> Constructor<? extends D> getConstructor(List<Class<?>> paramClasses, final Class<? extends D> loadClass) throws NoSuchMethodException
    {
        final Constructor<? extends D> constructor;
        if (paramClasses.isEmpty())
        {
            constructor = loadClass.getDeclaredConstructor();
        }
        else
        {
            constructor = loadClass.getDeclaredConstructor(paramClasses.toArray(new Class[0]));
        }

        // getDeclaredConstructor also returns non-public constructors, so this lets private and
        // package-private module constructors be invoked.
        constructor.setAccessible(true);
        return constructor;
    }

    /**
     * A null array is treated like no arguments, giving an empty list and the no-argument
     * constructor lookup.
     */
    private static List<Class<?>> getParamClasses(final Object[] params)
    {
        if (params == null)
        {
            return Collections.emptyList();
        }

        final List<Class<?>> classes = Lists.newArrayList();
        for (final Object object : params)
        {
            if (object == null)
            {
                throw new IllegalArgumentException("Param list contained an illegal null value.");
            }
            // Any List implementation is recorded as List, so an ArrayList argument matches a
            // constructor declared with a List parameter.
            if (List.class.isAssignableFrom(object.getClass()))
            {
                classes.add(List.class);
            }
            else
            {
                classes.add(object.getClass());
            }
        }
        return classes;
    }

    /**
     * Returns the value of the first entry whose key's binary name equals moduleClass, for example
     * "a.b.Outer$Inner" for a nested class. With no match it throws IllegalArgumentException
     * rather than returning null.
     */
    @Override
    public Class<? extends Annotation> pickAnnotation(String moduleClass, Map<Class<? extends Module>, Class<? extends Annotation>> annotations)
    {
        // We'll try using equality against the class name for a simple disambiguation
        for (final Map.Entry<Class<? extends Module>, Class<? extends Annotation>> annotation : annotations.entrySet())
        {
            if (annotation.getKey().getName().equals(moduleClass))
            {
                return annotation.getValue();
            }
        }
        throw new IllegalArgumentException("Cannot find an annotation for module class " + moduleClass);
    }

}
