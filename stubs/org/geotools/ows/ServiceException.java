/*
 * Stand-in for the GeoTools WMS client (no registry serves GeoTools here): called members only.
 */
package org.geotools.ows;

public class ServiceException extends Exception {

    public ServiceException(String message) {
        super(message);
    }
}
