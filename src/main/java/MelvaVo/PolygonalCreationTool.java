/*
 * Collects the vertices of a polygon as it is drawn, shows them as a polyline, and then hands the
 * vertex list to a PolygonFinisher. The constructor records the starting vertex. While the outline
 * is the active control point, each setPosition call appends a vertex, and moveTo appends a final
 * vertex and commits. Committing marks the tool visible, which turns canEdit false and makes later
 * setPosition calls throw. It then calls the finisher with the points, the parent tool and the
 * owning GraphicToolManager, and reloads that manager. The tool reports no control points, results
 * or outline hits, and it cannot be copied.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.syrobex.lib.imaging.transform.Coordinate4D;
import com.syrobex.lib.rendering.renderableobject.Polyline;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.List;

/**
 * This tool has a temporary lifecycle.  Its position just keeps getting bumped to the current coordinate
 * until the polygon is complete and then it transitions to a different tool.
 */
public class PolygonalCreationTool extends Measurement
    {
    /**
     * Vertices in world coordinates, in the order they were added; this same list object is passed
     * to the finisher on commit.
     */
    private final List points = Lists.newArrayList();
    private final PolygonFinisher creationListener;
    private final Measurement parentTool;

    public PolygonalCreationTool(Coordinate4D position, PolygonFinisher creationListener, Measurement parentTool)
        {
        setAnchorPosition( position );
        addPoint(position);
        // Making the outline the active control point is what lets setPosition append vertices.
        setActiveControlPoint( TOOL_OUTLINE );
        this.parentTool = parentTool;
        this.creationListener = creationListener;
        }

    @Override
    public void setSelected( boolean selected, boolean won )
        {
        super.setSelected( selected, won );
        // Any selection change, on or off, reactivates the parent tool when one was given.
        notifyParentTool();
        }
    
    private void notifyParentTool()
        {
        if ( parentTool != null )
            {
            parentTool.setActive(true);
            }
        }

    @Override
    public boolean canEdit()
        {
        // Visibility marks a committed polygon (commitPolygon sets it), so editing is allowed only
        // before the commit.
        return !isVisible();
        }

    
    @Override
     public void moveTo(Coordinate4D position)
         {
         // Moving the tool ends creation: the new position becomes the last vertex, and then the
         // polygon is committed.
         addPoint(position);
         commitPolygon();
         }
    
    
    @Override
    public RenderableLayer measure(Graphics2D g, ImageViewTransform viewTransform)
        {
        RenderableLayer result = new RenderableLayer(getPosition());
        // Projects each world vertex with worldToSlice, whereas getBounds uses worldToScreen.
        List screenPoints = CollectionUtilities.collect( points, createPointTransform(viewTransform) );
        // The capacity is one more than the number of points; the loop below adds only the
        // projected vertices.
        Polyline polygon = new Polyline(screenPoints.size()+1);

        for (Iterator or = screenPoints.iterator(); or.hasNext();) {
            Point2D coordinate = (Point2D) or.next();
            polygon.add(coordinate);
        }

        result.addRenderable(polygon);
        result.setSelected(isSelected());

        return result;
        }

    @Override
    public void draw(Graphics2D g, ImageViewTransform transform) {
        // Drawn at a fixed width of 1.0. The finally block restores the configured width even if
        // measuring or drawing throws.
        float previousLineWidth = getLineWidth();
        try {

            setLineWidth(1.0F);

            RenderableLayer mapper = this.measure(g, transform);
            mapper.draw(g, transform);
        } finally {
            setLineWidth(previousLineWidth);
        }
    }

    
    
    public Coordinate4D getCurrentCoordinate( ImageViewTransform viewTransform, double x, double y )
        {
        // Ignores x and y and always answers with the tool's anchor position.
        return getPosition(); 
        }

    @Override
    public Rectangle getBounds(Graphics2D g, ImageViewTransform viewTransform)
        {
        // The extremes start at opposite ends of the double range. The constructor adds a vertex,
        // so at least one point always replaces all four.
        double maxX = -Double.MAX_VALUE,
               maxY = -Double.MAX_VALUE,
               minX =  Double.MAX_VALUE,
               minY =  Double.MAX_VALUE;
        
        for (Iterator iterator = points.iterator(); iterator.hasNext();) 
            {
            Coordinate4D mr = (Coordinate4D) iterator.next();
            Point2D screenPoint = viewTransform.worldToScreen(mr);
        
            maxX = Math.max(maxX, screenPoint.getX());
            maxY = Math.max(maxY, screenPoint.getY());
            minX = Math.min(minX, screenPoint.getX());
            minY = Math.min(minY, screenPoint.getY());
            }
        return getBoundingRect(minX, minY, maxX, maxY, getScaledLineWidth(g));
        }
    
    
    @Override
    public Coordinate4D getPositionOf(EditModeItem pointId)
        {
        return getPosition();
        }

    @Override
    public EditModeItem getControlPoint(int i)
        {
        return TOOL_OUTLINE;
        }

    @Override
    public int getControlPointCount()
        {
        // There are no editable handles; getControlPoint and getPositionOf still answer with the
        // outline and the anchor.
        return 0;
        }

    @Override
    public boolean isOnOutline( Coordinate4D coordinate, double testSlop )
        {
        return false;
        }

    @Override
    public void setPosition(Coordinate4D coordinate)
        {
        // Only outline moves add vertices; with any other active control point the call does
        // nothing.
        if ( getActiveControlPoint() != TOOL_OUTLINE )
            return;
        if ( isVisible() )
            {
            // this is a temporary tool
            throw new IllegalStateException("Cannot set a control coordinate on a complete PolygonalCreationTool");
            }
        addPoint(coordinate); 
        }

    @Override
    public int getResultCount()
        {
        return 0;
        }

    @Override
    public String getResultName(int nulls)
        {
        return "";
        }

    @Override
    public String getResultUnit( int i )
        {
        return "";
        }

    @Override
    public double getResultValue(int i)
        {
        return 0;
        }


    @Override
    public Coordinate4D projectPosition( Coordinate4D coordinate )
        {
        return coordinate;
        }


    @Override
    public boolean isComplete()
        {
        // Never reports itself complete or usable, however many points it holds.
        return false;
        }

    @Override
    public Measurement copy()
        {
        throw new UnsupportedOperationException();
        }

    @Override
    public void reset()
        {
        // He does nothing
        }

    @Override
    public void recalculate()
        {
        // He does nothing
        
        }

    @Override
    public boolean isUsable()
        {
        return false;
        }

    
    private void commitPolygon()
        {
        // Set visible first, so canEdit is already false and setPosition already throws by the
        // time the finisher runs.
        setVisible(true); 
        GraphicToolManager toolManager = getOwner();
        // getOwner is dereferenced without a check. reload comes after the finisher, so it runs
        // once the finisher has returned.
        creationListener.finish(points, parentTool, toolManager);
        toolManager.reload();
    }

    private void addPoint(Coordinate4D coordinate)
        {
        points.add( coordinate );
        }
    
    private Function createPointTransform(final ImageViewTransform viewTransform)
        {
        return new Function(){
            @Override
            public Object apply(Object coordinate)
                {
                    return viewTransform.worldToSlice((Coordinate4D) coordinate);
                }
            };
        }

    @Override
    public String describe() {
        return super.describe() + " Points: " + points.size();
    }
    
    @Override
    public String getToolName()
        {
        return "Polygonal creation tool"; 
        }
    }
