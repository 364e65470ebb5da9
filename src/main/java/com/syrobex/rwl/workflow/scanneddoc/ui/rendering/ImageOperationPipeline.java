/*
 * Keeps the user's pending image operations in an unsorted list. Each new rotation is merged with
 * the rotation already stored, and each new inversion toggles the stored one. Registered listeners
 * are notified after every addRotation, addInvert or reset. Callers read the result through
 * getOperationsList, which returns a sorted copy ready for a compound transformer.
 */
package com.syrobex.rwl.workflow.scanneddoc.ui.rendering;

import com.google.common.collect.Lists;
import com.syrobex.rwl.workflow.scanneddoc.ui.rendering.ImageOperation.TransformType;
import com.syrobex.rwl.workflow.scanneddoc.ui.rendering.RotateImageOperation.RotationType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Maps rotate to a single rotate operation where appropriate.
 */
public class ImageOperationPipeline
{

    /**
     * Holds at most one Rotate and at most one Invert entry, because each add clears earlier
     * entries of its type. Identity entries left by cancelled rotations stay here until
     * getOperationsList removes them.
     */
    private final List m_imageOperations = Lists.newArrayList();
    private final List m_listeners = Lists.newArrayList();

    public void addRotation(RotateImageOperation op)
    {
        // Sums the degrees of every stored Rotate entry. An IDENTITY left by an earlier full turn
        // counts as zero, so the running angle restarts from 0 after it.
        int accRotation = 0;

        for (Iterator it = m_imageOperations.iterator(); it.hasNext();)
        {
            ImageOperation currentOperation = (ImageOperation) it.next();
            if (currentOperation.getTransformType().equals(TransformType.Rotate))
            {
                RotateImageOperation rop = (RotateImageOperation) currentOperation;
                accRotation += rop.getDegrees();
            }

        }

        int differentialDegrees = op.getDegrees();

        clearOperationOfType(m_imageOperations, TransformType.Rotate);

        // For example, stored 270 plus a new 90 gives 360, so IDENTITY is stored and the rotation
        // disappears; stored 0 plus -90 stores a counter-clockwise -90.
        m_imageOperations.add(buildOptimizeRotation(accRotation, differentialDegrees));
        firePipeLineChanged();
    }

    public void addInvert(InvertImageOperation op)
    {
        // Since only addInvert adds inverts and it clears them first, the count is 0 or 1: with
        // none stored the new op is added, and with one stored both cancel and the list ends with
        // no invert.
        int invertCount = countOperations(TransformType.Invert);
        clearOperationOfType(m_imageOperations, TransformType.Invert);

        // every even number of inversions we do not add an operation
        if (invertCount % 2 == 0)
        {
            m_imageOperations.add(op);
        }
        firePipeLineChanged();
    }

    public List getOperationsList()
    {
        // This removes identity entries from the stored list itself, not only from the returned
        // copy.
        clearOperationOfType(m_imageOperations, TransformType.Identity);

        ArrayList result = Lists.newArrayList(m_imageOperations);
        // Sorts by transform order (Scale, Identity, Invert, Rotate), so scaling runs before
        // inversion and rotation whatever order the user chose.
        Collections.sort(result);
        return result;
    }

    public void reset()
    {
        m_imageOperations.clear();
        firePipeLineChanged();
    }

    public void addImageOperationPipelineListener(ImageOperationPipelineListener listener)
    {
        // A listener that is already registered is ignored, so it is notified once per change;
        // adding a listener fires no event.
        if (m_listeners.contains(listener))
        {
            return;
        }
        m_listeners.add(listener);
    }

    public void removeImageOperationPipelineListener(ImageOperationPipelineListener listener)
    {
        m_listeners.remove(listener);
    }


    private int countOperations(TransformType transformType)
    {
        int count = 0;
        for (Iterator it = m_imageOperations.iterator(); it.hasNext();)
        {
            ImageOperation op = (ImageOperation) it.next();
            if (op.getTransformType().equals(transformType))
            {
                count++;
            }
        }

        return count;
    }

    private void firePipeLineChanged()
    {
        // Iterating over a copy lets a listener add or remove listeners during notification
        // without a ConcurrentModificationException.
        ArrayList tempList = Lists.newArrayList(m_listeners);
        for (Iterator it = tempList.iterator(); it.hasNext();)
        {
            ImageOperationPipelineListener listener = (ImageOperationPipelineListener) it.next();
            listener.pipelineChanged();
        }
    }

    
    /**
     * Only totals of exactly 0, 360 or -360 collapse to IDENTITY; any other total, such as 450, is
     * kept as a single rotation of that many degrees.
     */
    private static ImageOperation buildOptimizeRotation(int accDegrees, int differentialDegrees)
    {
        int degrees = accDegrees + differentialDegrees;
        
        if (Math.abs(degrees) == 360)
        {
            return ImageOperation.IDENTITY;
        }
        
        if (degrees == 0)
        {
            return ImageOperation.IDENTITY;
        }
        
        // The sign chooses the direction label, and the signed degrees themselves are what the
        // rotation applies.
        RotationType rotationType = RotationType.CLOCKWISE;
        if (degrees < 0)
        {
            rotationType = RotationType.COUNTER_CLOCKWISE;
        }
        
        return new RotateImageOperation(rotationType, degrees);
    }

    private static void clearOperationOfType(List imageOperations, TransformType transformType)
    {
        // Removes through the iterator, which is needed to delete entries safely while walking the
        // list.
        for (Iterator it = imageOperations.iterator(); it.hasNext();)
        {
            ImageOperation op = (ImageOperation) it.next();
            if (op.getTransformType().equals(transformType))
            {
                it.remove();
            }
        }
    }

    public interface ImageOperationPipelineListener
    {

        public void pipelineChanged();

    }
}
