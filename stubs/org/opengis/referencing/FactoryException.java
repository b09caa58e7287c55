/*
 * Stand-in for the older GeoAPI's org.opengis.referencing.FactoryException that the project
 * catches; GeoAPI 3 keeps it in org.opengis.util, and the stand-in CRS wraps those into this one.
 */
package org.opengis.referencing;

public class FactoryException extends org.opengis.util.FactoryException {

    public FactoryException(String message) {
        super(message);
    }

    public FactoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
