/*
 * Stand-in for the maker's map rectangle; starts empty and grows to hold each point.
 */
package hec.map;

public class WorldRect {

    public double minX = Double.NaN;
    public double minY = Double.NaN;
    public double maxX = Double.NaN;
    public double maxY = Double.NaN;

    public boolean isEmpty() {
        return Double.isNaN(minX);
    }

    public void grow(WorldPt pt) {
        if (isEmpty()) {
            minX = maxX = pt.x;
            minY = maxY = pt.y;
        } else {
            minX = Math.min(minX, pt.x);
            minY = Math.min(minY, pt.y);
            maxX = Math.max(maxX, pt.x);
            maxY = Math.max(maxY, pt.y);
        }
    }

    /** Sets the rectangle from "minX,minY,maxX,maxY". */
    public void init(String bounds) {
        String[] parts = bounds.split(",");
        minX = Double.parseDouble(parts[0].trim());
        minY = Double.parseDouble(parts[1].trim());
        maxX = Double.parseDouble(parts[2].trim());
        maxY = Double.parseDouble(parts[3].trim());
    }

    public boolean contains(double x, double y) {
        return !isEmpty() && x >= minX && x <= maxX && y >= minY && y <= maxY;
    }

    @Override
    public String toString() {
        return minX + "," + minY + "," + maxX + "," + maxY;
    }
}
