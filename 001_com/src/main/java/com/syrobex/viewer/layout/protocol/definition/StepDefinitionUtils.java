package com.syrobex.viewer.layout.protocol.definition;

import MelvaVo.ConfiguredImageSource;
import MelvaVo.ImageSource2;
import MelvaVo.ImageSourceConfiguration;
import MelvaVo.SourceGroup;
import MelvaVo.StudyContext;
import MelvaVo.ViewResolver;

import com.google.common.base.Predicate;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

public enum StepDefinitionUtils
{
    INSTANCE;

    /**
     * An empty collection counts as supported.
     */
    public static boolean isSupported(Collection<ImageSource2> imageSources)
    {
        for (ImageSource2 imageSource : imageSources)
        {
            if (!isSupported(imageSource))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Only configured sources can be unsupported, and only when their configuration is invalid;
     * any other source type passes.
     */
    public static boolean isSupported(ImageSource2 imageSource)
    {
        if (!(imageSource instanceof ConfiguredImageSource))
        {
            return true;
        }

        ConfiguredImageSource configuredImageSource = (ConfiguredImageSource) imageSource;
        return configuredImageSource.getConfiguration().isValid();
    }

    /**
     * Unsupported or non-configured sources never reference a view. Each source is checked before
     * its linked sources, and the first match ends the search.
     */
    public static boolean referencesView(ImageSource2 imageSource, UUID viewId)
    {
        if (!isSupported(imageSource))
        {
            return false;
        }

        if (!(imageSource instanceof ConfiguredImageSource))
        {
            return false;
        }

        ConfiguredImageSource configuredImageSource = (ConfiguredImageSource) imageSource;
        ImageSourceConfiguration configuration = configuredImageSource.getConfiguration();
        List<SourceGroup> sourceGroups = configuration.getSourceGroups();
        for (SourceGroup srcGrp : sourceGroups)
        {
            List<StudyContext> sources = srcGrp.getSources();
            for (StudyContext src : sources)
            {
                if (viewId.equals(ViewResolver.resolve(src).getViewId()))
                {
                    return true;
                }

                List<StudyContext> linkedSources = configuration.getLinkedSources(src);
                for (StudyContext linkedSrc : linkedSources)
                {
                    if (viewId.equals(ViewResolver.resolve(linkedSrc).getViewId()))
                    {
                        return true;
                    }

                }
            }
        }

        return false;
    }

    /**
     * Raw predicate; applying it to anything that is not an ImageSource2 throws
     * ClassCastException.
     */
    public static Predicate getIsSupportedStepDefinitionPredicate()
    {
        return new Predicate()
        {
            @Override
            public boolean apply(Object obj)
            {
                return isSupported((ImageSource2) obj);
            }
        };
    }

    static
    {
        defaultCount = 2;
    }

    public static int defaultCount;

}
