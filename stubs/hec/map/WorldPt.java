/*
 * Stand-in for the maker's map point.
 */
package hec.map;

public class WorldPt {

    public double x;
    public double y;

    public WorldPt(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
