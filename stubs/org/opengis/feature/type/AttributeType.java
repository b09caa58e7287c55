/*
 * Stand-in for the GeoTools/GeoAPI feature model (no registry serves it here): called members only.
 */
package org.opengis.feature.type;

public interface AttributeType {

    Class<?> getBinding();
}
