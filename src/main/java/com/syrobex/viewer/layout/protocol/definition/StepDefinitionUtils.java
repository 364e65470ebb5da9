/*
 * Checks image sources: whether each can be used, and whether one refers to a given view. Only
 * CriteriaGroupWrapper sources are examined; any other KeyedSet counts as supported but references
 * no view. All methods are static, and the single constant holds no state.
 */
package com.syrobex.viewer.layout.protocol.definition;

import MelvaVo.CriteriaGroupWrapper;
import MelvaVo.KeyedSet;
import MelvaVo.ProtocolTemplate;
import MelvaVo.MonitorLayout;
import MelvaVo.StudyContext;
import MelvaVo.OverrideViewDescription;

import com.google.common.base.Predicate;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

public enum StepDefinitionUtils
{
    INSTANCE;

    public static boolean isSupported(Collection<KeyedSet> imageSources)
    {
        // True for an empty collection; returns false at the first unsupported source.
        for (KeyedSet imageSource : imageSources)
        {
            if (!isSupported(imageSource))
            {
                return false;
            }
        }

        return true;
    }

    public static boolean isSupported(KeyedSet imageSource)
    {
        if (!(imageSource instanceof CriteriaGroupWrapper))
        {
            return true;
        }

        CriteriaGroupWrapper configuredImageSource = (CriteriaGroupWrapper) imageSource;
        return configuredImageSource.getSource().isValid();
    }

    public static boolean referencesView(KeyedSet imageSource, UUID viewId)
    {
        if (!isSupported(imageSource))
        {
            return false;
        }

        // Other kinds pass isSupported, so they are turned away here instead.
        if (!(imageSource instanceof CriteriaGroupWrapper))
        {
            return false;
        }

        CriteriaGroupWrapper configuredImageSource = (CriteriaGroupWrapper) imageSource;
        ProtocolTemplate configuration = configuredImageSource.getSource();
        List<MonitorLayout> sourceGroups = configuration.getSteps();
        // Searches each step's datasets and the items the configuration links to each dataset,
        // unwrapping any view override before comparing UUIDs; viewId must not be null, since
        // equals is called on it.
        for (MonitorLayout srcGrp : sourceGroups)
        {
            List<StudyContext> sources = srcGrp.getDatasets();
            for (StudyContext src : sources)
            {
                if (viewId.equals(OverrideViewDescription.unwrap(src).getUuid()))
                {
                    return true;
                }

                List<StudyContext> linkedSources = configuration.getItems(src);
                for (StudyContext linkedSrc : linkedSources)
                {
                    if (viewId.equals(OverrideViewDescription.unwrap(linkedSrc).getUuid()))
                    {
                        return true;
                    }

                }
            }
        }

        return false;
    }

    public static Predicate getIsSupportedStepDefinitionPredicate()
    {
        // Raw predicate; applying it to anything but a KeyedSet throws ClassCastException.
        return new Predicate()
        {
            @Override
            public boolean apply(Object obj)
            {
                return isSupported((KeyedSet) obj);
            }
        };
    }

    static
    {
        // Set when the class loads; the field is public and not final, so other code can change
        // it.
        defaultCount = 2;
    }

    public static int defaultCount;

}
