/*
 * Models a preview of a realized layout protocol as a list of steps, each wrapped in a
 * ModelHolder, with at most one step selected. Selecting a step disables the previously selected
 * holder, enables the new one and passes it to every registered callback. Selecting the current
 * step again, or selecting none, notifies nobody.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.logging.DebugManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ProtocolPreviewModel
{
    private final List listeners = new ArrayList();
    private final List stepModels = new ArrayList();
    private ViewStateHolder currentStep;
    private final LayoutProtocol2 protocol;
    private final List steps;
    private final String name;

    public ProtocolPreviewModel(LayoutProtocol2 proto, List list, int defaultStep, String nm)
    {
        protocol = proto;
        steps = CollectionUtilities.finalList(list);
        name = nm;
        // stepModels runs parallel to steps: index j of one wraps index j of the other, which
        // selectStepAt and indexOfStep rely on.
        for(int j = 0; j < steps.size(); j++)
        {
            RealizedStep step = (RealizedStep)steps.get(j);
            ModelHolder holder = new ModelHolder(step);
            stepModels.add(holder);
        }

        // defaultStep must be -1 or a valid index; any other value makes the list throw
        // IndexOutOfBoundsException.
        selectStepAt(defaultStep);
    }

    public String getName()
    {
        return name;
    }

    public LayoutProtocol2 getProtocol()
    {
        return protocol;
    }

    public List getSteps()
    {
        return steps;
    }

    public void selectStepAt(int j)
    {
        if(j == -1)
            setCurrentStep((ViewStateHolder)null);
        else
            setCurrentStep((ViewStateHolder)stepModels.get(j));
    }

    private void setCurrentStep(ViewStateHolder holder)
    {
        // Identity check: selecting the holder that is already current does nothing.
        if(currentStep == holder)
            return;
        if(currentStep != null)
            currentStep.setEnabled(false);
        currentStep = holder;
        // Deselecting with null leaves no step enabled and sends no notification.
        if(currentStep != null)
        {
            currentStep.setEnabled(true);
            notifyStepChanged(currentStep);
        }
    }

    public ViewStateHolder getCurrentStep()
    {
        return currentStep;
    }

    public List getStepModels()
    {
        return Collections.unmodifiableList(stepModels);
    }

    public void addListener(ImageCallback callback)
    {
        listeners.add(callback);
    }

    public int indexOfStep(ViewStateHolder holder)
    {
        for(int j = 0; j < stepModels.size(); j++)
            if(stepModels.get(j) == holder)
                return j;

        throw new IllegalArgumentException("Can't find step model");
    }

    private void notifyStepChanged(ViewStateHolder holder)
    {
        DebugManager.getDefault().printTrace((new StringBuilder()).append("ProtocolPreviewModel: current step changed to ").append(indexOfStep(holder)).toString());
        ImageCallback callback;
        // Iterates over a copy, so a callback that adds a listener during notification does not
        // disturb the loop; the loop's update clause calls accept after each next.
        for(Iterator j = (new ArrayList(listeners)).iterator(); j.hasNext(); callback.accept(holder))
            callback = (ImageCallback)j.next();

    }

    public boolean hasName()
    {
        return name != null;
    }
}
