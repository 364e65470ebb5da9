/*
 * View set wrapping one LayoutType and identified only by the definition's name. Its contexts are
 * converted to a modifier set through MammographyConverters and made final before they reach
 * AbstractViewSet.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.viewer.layout.protocol.definition.StepDefinitionUtils;

import java.util.Collections;
import java.util.Set;

public class ProtocolStepDefinition extends AbstractViewSet
{
    private final LayoutType definition;

    public ProtocolStepDefinition(LayoutType definition, Set contexts)
    {
        super(contexts);
        this.definition = definition;
    }

    public static ProtocolStepDefinition forDefinition(LayoutType definition)
    {
        // Shortcut with an empty context set.
        return forDefinitionWith(definition, Collections.EMPTY_SET);
    }

    public static ProtocolStepDefinition forDefinitionWith(LayoutType definition, Set contexts)
    {
        return new ProtocolStepDefinition(definition, CollectionUtilities.finalSet(MammographyConverters.toModifierSet(contexts)));
    }

    public LayoutType getDefinition()
    {
        return definition;
    }

    @Override
    public boolean isEmpty()
    {
        // Returns what StepNameResolver reports as isSupported for this definition.
        return StepNameResolver.resolve(getDefinition()).isSupported();
    }

    @Override
    public int getCount()
    {
        return StepDefinitionUtils.defaultCount;
    }

    @Override
    public int hashCode()
    {
        return definition.getName().hashCode();
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        // The class must match exactly, so a subclass instance never equals an instance of this
        // class.
        if (getClass() != o.getClass())
        {
            return false;
        } else
        {
            ProtocolStepDefinition step = (ProtocolStepDefinition)o;
            return definition.getName().equals(step.definition.getName());
        }
    }
}
