/*
 * Callback run with a polygon's points, its measurement and tool manager.
 */
package MelvaVo;

import java.util.List;

public interface PolygonFinisher {
   void finish(List points, Measurement measurement, GraphicToolManager toolManager);
}
