/*
 * Stand-in for the GeoTools/GeoAPI feature model (no registry serves it here): called members only.
 */
package org.opengis.feature.type;

public interface AttributeDescriptor {

    String getName();

    String getLocalName();

    AttributeType getType();

    boolean isNillable();
}
