/*
 * Represents a point or vector with x, y, z and t components as a 5x1 Jama column matrix whose
 * last entry is a homogeneous 1.0. Each arithmetic method that writes through Jama resets that
 * entry afterwards, so sums, differences and scalings never disturb it, while t takes part in them
 * like any other component. Spatial queries such as length, dot and cross product, angles and
 * rotation use only x, y and z. The forms plus, minus and times copy this coordinate first and
 * then apply the in-place form to the copy.
 */
package com.syrobex.lib.imaging.transform;

import Jama.Matrix;

import java.util.Vector;

public class Coordinate4D
{
    public final static int NUMBER_OF_SPATIAL_DIMENSIONS = 3;
    public final static int NUMBER_OF_DIMENSIONS = 4;
    
    public final static int X_INDEX = 0;
    public final static int Y_INDEX = 1;
    public final static int Z_INDEX = 2;
    public final static int T_INDEX = 3;
    
    public final static Coordinate4D ZERO_COORD = new Coordinate4D(0.0, 0.0, 0.0);
    
    public final static Coordinate4D X_VECTOR = new Coordinate4D(1.0, 0.0, 0.0);
    public final static Coordinate4D Y_VECTOR = new Coordinate4D(0.0, 1.0, 0.0);
    public final static Coordinate4D Z_VECTOR = new Coordinate4D(0.0, 0.0, 1.0);
    
    /**
     * Row 4 holds the homogeneous 1.0; the index checks in get and set reject it, so only rows 0
     * to 3 can be reached by index.
     */
    private final static int HOMOGENEOUS_INDEX = NUMBER_OF_DIMENSIONS;
    private final static int VECTOR_SIZE = NUMBER_OF_DIMENSIONS + 1;

    /**
     * Always 5 rows by 1 column. The Matrix constructor stores its argument without copying, and
     * getMatrix returns this same object, so changes made through either one show up here.
     */
    private Matrix mCoord;
    
    public Coordinate4D(Coordinate4D other)
    {
        mCoord = other.mCoord.copy();
    }

    public Coordinate4D(double xComp, double yComp, double zComp, double tComp)
    {
        create(xComp, yComp, zComp, tComp);
    }

    public Coordinate4D(double xComp, double yComp, double zComp)
    {
        create(xComp, yComp, zComp, 0.0);
    }

    public Coordinate4D(double[] data)
    {
        // A length of 3 means a spatial point and t defaults to 0.0; any length other than 3 or 4
        // is rejected.
        if (data.length == NUMBER_OF_SPATIAL_DIMENSIONS)
        {
            create(data[X_INDEX], data[Y_INDEX], data[Z_INDEX], 0.0);
        }
        else if (data.length == NUMBER_OF_DIMENSIONS)
        {
            create(data[X_INDEX], data[Y_INDEX], data[Z_INDEX], data[T_INDEX]);
        }
        else
        {
            throw new IllegalArgumentException("Vector must have length " + NUMBER_OF_SPATIAL_DIMENSIONS +
                    " or " + NUMBER_OF_DIMENSIONS + " (size = " + data.length + ")");
        }
    }

    public Coordinate4D(Vector data)
    {
        // Elements 0 to 2 are read before the size check, so a Vector with fewer than three
        // elements fails inside Vector.get rather than with the IllegalArgumentException below;
        // each element must be a Double or the cast fails.
        double xa = ((Double) data.get(0)).doubleValue();
        double yb = ((Double) data.get(1)).doubleValue();
        double zc = ((Double) data.get(2)).doubleValue();

        if (data.size() == NUMBER_OF_SPATIAL_DIMENSIONS)
        {
            create(xa, yb, zc, 0.0);
        }
        else if (data.size() == NUMBER_OF_DIMENSIONS)
        {
            double td = ((Double) data.get(3)).doubleValue();
            create(xa, yb, zc, td);
        }
        else
        {
            throw new IllegalArgumentException("Vector must have length " + NUMBER_OF_SPATIAL_DIMENSIONS +
                    " or " + NUMBER_OF_DIMENSIONS + " (size = " + data.size() + ")");
        }
    }
    
    public Coordinate4D()
    {
        create(0.0, 0.0, 0.0, 0.0);
    }

    public Coordinate4D(Matrix matrix)
    {
        final int numberOfRows = matrix.getRowDimension();
        final int numberOfColumns = matrix.getColumnDimension();
        
        // Only the shape is checked; the homogeneous entry is taken as given and is not reset to
        // 1.0.
        if (numberOfRows == VECTOR_SIZE && numberOfColumns == 1)
        {
            mCoord = matrix;
        }
        else
        {
            throw new IllegalArgumentException("Cannot construct a Coordinate4D with a Matrix of size " +
                    numberOfRows + "x" + numberOfColumns);
        }
    }

    private void create(final double xComp, final double yComp, final double zComp, final double tComp)
    {
        mCoord = new Matrix(VECTOR_SIZE, 1);
        // A new Jama Matrix is all zeros, so the homogeneous entry has to be set explicitly.
        resetHomogeneousComponent();
        set(xComp, yComp, zComp, tComp);
    }

    private void resetHomogeneousComponent()
    {
        mCoord.set(HOMOGENEOUS_INDEX, 0, 1.0);
    }

    public void set(final double xa, final double yb, final double zc, final double td)
    {
        setX(xa);
        setY(yb);
        setZ(zc);
        setT(td);
    }
    
    public void set(final Coordinate4D other)
    {
        set(other.getX(), other.getY(), other.getZ(), other.getT());
    }

    public void set(final int index, final double value)
    {
        // Indices 0 to 3 map to x, y, z and t; index 4, the homogeneous row, and any larger index
        // throw.
        if (index < HOMOGENEOUS_INDEX)
        {
            mCoord.set(index, 0, value);
        }
        else
        {
            throw new IllegalArgumentException("Index out of range: " + index);
        }
    }

    public void roundComponent(final int index)
    {
        set(index, Math.round(get(index)));
    }
    
    public void setX(final double value)
    {
        mCoord.set(X_INDEX, 0, value);
    }

    public void setY(final double value)
    {
        mCoord.set(Y_INDEX, 0, value);
    }

    public void setZ(final double value)
    {
        mCoord.set(Z_INDEX, 0, value);
    }

    public void setT(final double value)
    {
        mCoord.set(T_INDEX, 0, value);
    }
    
    public Vector getSpatialVector()
    {
        final Vector result = new Vector<Double>(NUMBER_OF_SPATIAL_DIMENSIONS);
        result.add(new Double(get(X_INDEX)));
        result.add(new Double(get(Y_INDEX)));
        result.add(new Double(get(Z_INDEX)));
        return result;
    }

    public double[] getSpatialArray()
    {
        double[] result = {getX(), getY(), getZ()};
        return result;
    }
    
    public double get(final int index)
    {
        if (index < HOMOGENEOUS_INDEX)
        {
            return mCoord.get(index, 0);    
        }
        else
        {
            throw new IllegalArgumentException("Index out of range: " + index);
        }
    }

    public double getX()
    {
        return mCoord.get(X_INDEX, 0);
    }

    public double getY()
    {
        return mCoord.get(Y_INDEX, 0);
    }

    public double getZ()
    {
        return mCoord.get(Z_INDEX, 0);
    }
    
    public double getT()
    {
        return mCoord.get(T_INDEX, 0);
    }
    
    public int getMajorSpatialIndex()
    {
        // Ties keep the lower index because the comparisons are strict: for (3, -5, 5) Y replaces
        // X, and Z does not replace Y because 5 is not greater than 5.
        int maxIndex = X_INDEX;
        if (Math.abs(get(Y_INDEX)) > Math.abs(get(maxIndex)))
        {
            maxIndex = Y_INDEX;
        }
        
        if (Math.abs(get(Z_INDEX)) > Math.abs(get(maxIndex)))
        {
            maxIndex = Z_INDEX;
        }
        
        return maxIndex;
    }
    
    public Matrix getMatrix()
    {
        return mCoord;
    }
    
    public Coordinate4D plusEquals(Coordinate4D other)
    {
        if (other == null)
        {
            return this;
        }
        
        // Jama adds all five rows, which would make the homogeneous entry 2.0, so it is restored
        // to 1.0 next; a null argument leaves this coordinate unchanged.
        mCoord.plusEquals(other.mCoord);
        resetHomogeneousComponent();
        
        return this;
    }
    
    public Coordinate4D plus(Coordinate4D other)
    {
        final Coordinate4D result = new Coordinate4D(this);
        return result.plusEquals(other);
    }
    
    public Coordinate4D minusEquals(Coordinate4D other)
    {
        if (other == null)
        {
            return this;
        }
        
        // Subtraction would leave the homogeneous entry at 0.0, hence the reset.
        mCoord.minusEquals(other.mCoord);
        resetHomogeneousComponent();
        
        return this;
    }
    
    public Coordinate4D minus(Coordinate4D other)
    {
        final Coordinate4D result = new Coordinate4D(this);
        return result.minusEquals(other);
    }

    public Coordinate4D timesEquals(double value)
    {
        // Scales x, y, z and t together; without the reset the homogeneous entry would become the
        // scale factor.
        mCoord.timesEquals(value);
        resetHomogeneousComponent();
        
        return this;
    }
    
    public Coordinate4D times(double value)
    {
        final Coordinate4D result = new Coordinate4D(this);
        return result.timesEquals(value);
    }
    
    public void increment(Coordinate4D other)
    {
        plusEquals(other);
    }
    
    public Coordinate4D add(Coordinate4D other)
    {
        return plus(other);
    }
    
    public void decrement(Coordinate4D other)
    {
        minusEquals(other);
    }
    
    public Coordinate4D subtract(Coordinate4D other)
    {
        return minus(other);
    }
    
    public Coordinate4D multiply(double value)
    {
        return times(value);
    }
    
    public Coordinate4D cross(Coordinate4D other)
    {
        final Coordinate4D self = this;
        final Coordinate4D result = new Coordinate4D();
        
        // Only the spatial components are used, and the result starts from the no-argument
        // constructor, so its t is 0.0. For example, X_VECTOR cross Y_VECTOR gives (0*0-0*1,
        // 0*0-1*0, 1*1-0*0) = (0, 0, 1).
        double value =      self.getY() * other.getZ() - self.getZ() * other.getY();
        result.setX(value);
        
        value =             self.getZ() * other.getX() - self.getX() * other.getZ();
        result.setY(value);
        
        value =             self.getX() * other.getY() - self.getY() * other.getX();
        result.setZ(value);
        
        return result;
    }
    
    public boolean equals(Object object)
    {
        if (!(object instanceof Coordinate4D))
        {
            return false;
        }
        
        final Coordinate4D other = (Coordinate4D) object;
        // Compares x, y, z and t exactly with ==; the homogeneous entry is not compared.
        return getX() == other.getX() && getY() == other.getY() && getZ() == other.getZ() && getT() == other.getT();
    }
    
    public int hashCode()
    {
        // Combines the bit patterns of the same four components that equals compares, folding each
        // 64-bit value into 32 bits before the 17/37 accumulation.
        int result = 17;
        long temp = Double.doubleToLongBits(getX());
        result = 37 * result + (int)(temp ^ (temp >> 32));
        temp = Double.doubleToLongBits(getY());
        result = 37 * result + (int)(temp ^ (temp >> 32));
        temp = Double.doubleToLongBits(getZ());
        result = 37 * result + (int)(temp ^ (temp >> 32));
        temp = Double.doubleToLongBits(getT());
        result = 37 * result + (int)(temp ^ (temp >> 32));
        return result;
    }
    
    public boolean isNear(final Coordinate4D other, final double absolute)
    {
        return isNear(other, 0.0, absolute);
    }
    
    public boolean isNear(final Coordinate4D other, final double relative, final double absolute)
    {
        if (other == null)
        {
            return false;
        }
        
        // The count stops before the homogeneous row, so x, y, z and t are tested. The tolerance
        // scales with this coordinate's component, not the other's, so swapping the two can change
        // the result: with relative 0.1 and absolute 0.01, this x = 10 and other x = 10.9 pass
        // because 0.9 <= 1.01.
        for (int i = 0, count = mCoord.getRowDimension() - 1; i < count; i++)
        {
            //Allowed difference is relative times this component's magnitude plus an absolute
            double epsilon = relative * Math.abs(mCoord.get(i, 0)) + absolute;
            if (Math.abs(mCoord.get(i, 0) - other.mCoord.get(i, 0)) > epsilon)
            {
                return false;
            }
        }

        return true;
    }
    
    public boolean hasLength(final double length, final double absolute)
    {
        // The comparison is strict, so an absolute of 0.0 never returns true; the overload below
        // handles exact matching.
        return Math.abs(spatialLength() - length) < absolute;
    }
    
    /**
     * With zero tolerance only an exact match of the spatial length returns true.
     */
    public boolean hasLength(final double length)
    {
        return spatialLength() == length;
    }
    
    public double spatialLengthSquared()
    {
        double x = getX();
        double y = getY();
        double z = getZ();
        return x * x + y * y + z * z;
    }

    public boolean hasZeroSpatialLength(double absolute)
    {
        // Compares squared values to avoid a square root; a length exactly equal to absolute
        // counts as zero.
        return spatialLengthSquared() <= absolute * absolute;
    }
    
    public double spatialLength()
    {
        return Math.sqrt(spatialLengthSquared());
    }
    
    public double spatialDistanceFrom(Coordinate4D other)
    {
        double x = getX() - other.getX();
        double y = getY() - other.getY();
        double z = getZ() - other.getZ();
        return Math.sqrt(x * x + y * y + z * z);
    }
    
    public double spatialDotProduct(Coordinate4D other)
    {
        return getX() * other.getX() + getY() * other.getY() + getZ() * other.getZ();
    }
    
    public double cosineAngle(Coordinate4D other)
    {
        double lengthA = spatialLength();
        double lengthB = other.spatialLength();
        
        // A zero-length vector has no direction, so NaN is returned; every ordered comparison with
        // NaN is false.
        if (lengthA == 0.0 || lengthB == 0.0)
        {
            return Double.NaN;
        }
        else
        {
            double result = spatialDotProduct(other) / lengthA / lengthB;
            // Rounding in the division can push the ratio slightly past 1 or -1, which would make
            // 1 - cosine² negative in sineAngle; clamping keeps it in range.
            if (result > 1.0)
            {
                result = 1.0;
            }
            else if (result < -1.0)
            {
                result = -1.0;
            }

            return result;
        }
    }

    public double sineAngle(Coordinate4D other)
    {
        double cosine = cosineAngle(other);
        if (Double.isNaN(cosine))
        {
            return Double.NaN;
        }

        double resultSquared = 1.0 - cosine * cosine;
        // The clamp keeps resultSquared at or above 0, and the square root is never negative, so
        // the sine does not tell the two turning directions apart.
        return Math.sqrt(resultSquared);
    }
    
    public Coordinate4D normalizeSpatialLength()
    {
        double length = spatialLength();
        
        if (length > 0.0)
        {
            // Scaling would also divide t by the length, so t is saved and restored; a zero length
            // leaves the coordinate unchanged.
            double time = getT();
            timesEquals(1.0 / length);
            setT(time);
        }
        
        return this;
    }
    
    public boolean isParallelTo(Coordinate4D other, double epsilon)
    {
        // Because the sine is never negative, antiparallel vectors count as parallel; with a
        // zero-length vector the NaN sine makes this false.
        return sineAngle(other) <= epsilon;
    }

    public boolean isPerpendicularTo(Coordinate4D other, double epsilon)
    {
        // The NaN from a zero-length vector makes this false as well.
        return Math.abs(cosineAngle(other)) <= epsilon;
    }
    
    public String toString()
    {
        StringBuffer result = new StringBuffer();
        result.append("[ ");
        
        // Prints x, y, z and t but not the homogeneous entry, for example [ 1.0, 2.0, 3.0, 0.0 ].
        for (int i = 0, count = mCoord.getRowDimension() - 1; i < count; i++)
        {
            if (i > 0)
            {
                result.append(", ");
            }
            result.append(mCoord.get(i, 0));
        }
        
        result.append(" ]");
        return result.toString();
    }

    //Compute orthogonality using the cross product
    public static boolean isOrthogonalSystem(Coordinate4D p1, Coordinate4D p2, Coordinate4D p3, double epsilon)
    {
        // p3 may point either way along p1 cross p2, since isParallelTo ignores sign, and lengths
        // are not checked, so the vectors need not be unit length.
        return p1.isPerpendicularTo(p2, epsilon) && p1.cross(p2).isParallelTo(p3, epsilon);
    }
    
    public static boolean isOrthogonalSystem(Coordinate4D root, Coordinate4D p1, Coordinate4D p2, Coordinate4D p3, double epsilon)
    {
        // Turns the three points into vectors from root before the test.
        return isOrthogonalSystem(p1.minus(root), p2.minus(root), p3.minus(root), epsilon);
    }
    
    public static Coordinate4D rotateVector(Coordinate4D vector, Coordinate4D axis, double angle)
    {
        // The vector is split into the part along the unit axis and the part perpendicular to it,
        // and only the perpendicular part is turned, by combining it with axis cross perp.
        // Rotating X_VECTOR about Z_VECTOR by pi/2 gives para 0, perp X and cross Y, so the result
        // is Y.
        Coordinate4D axisNormal = new Coordinate4D(axis).normalizeSpatialLength();
        Coordinate4D vectorPara = axisNormal.times(vector.spatialDotProduct(axisNormal));
        Coordinate4D vectorPerp = vector.minus(vectorPara);
        Coordinate4D cross = axisNormal.cross(vectorPerp);
        return vectorPara.plus(vectorPerp.times(Math.cos(angle)).plus(cross.times(Math.sin(angle))));
    }

    public static Coordinate4D rotatePoint(Coordinate4D point, Coordinate4D axis, Coordinate4D root, double angle)
    {
        // Shifts the point so that root is the origin, rotates it, then shifts it back.
        return root.add(rotateVector(point.minus(root), axis, angle));
    }
}
