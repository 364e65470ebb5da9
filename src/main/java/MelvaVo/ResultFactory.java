/*
 * Builds a StepModel from a list of segments.
 */
package MelvaVo;

import java.util.List;

public interface ResultFactory
{
    StepModel create(List segments);

}
