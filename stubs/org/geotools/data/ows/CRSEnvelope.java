/*
 * Stand-in for GeoTools' CRSEnvelope bean: an EPSG code and min/max x/y.
 */
package org.geotools.data.ows;

public class CRSEnvelope {

    private String epsgCode;
    private double minX;
    private double minY;
    private double maxX;
    private double maxY;

    public CRSEnvelope() {
    }

    public CRSEnvelope(String epsgCode, double minX, double minY, double maxX, double maxY) {
        this.epsgCode = epsgCode;
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    public String getEPSGCode() {
        return epsgCode;
    }

    public void setEPSGCode(String epsgCode) {
        this.epsgCode = epsgCode;
    }

    public double getMinX() {
        return minX;
    }

    public void setMinX(double minX) {
        this.minX = minX;
    }

    public double getMinY() {
        return minY;
    }

    public void setMinY(double minY) {
        this.minY = minY;
    }

    public double getMaxX() {
        return maxX;
    }

    public void setMaxX(double maxX) {
        this.maxX = maxX;
    }

    public double getMaxY() {
        return maxY;
    }

    public void setMaxY(double maxY) {
        this.maxY = maxY;
    }

    @Override
    public String toString() {
        return epsgCode + "[" + minX + "," + minY + "," + maxX + "," + maxY + "]";
    }
}
