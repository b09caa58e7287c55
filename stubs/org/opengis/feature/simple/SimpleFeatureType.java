/*
 * Stand-in for the GeoTools/GeoAPI feature model (no registry serves it here): called members only.
 */
package org.opengis.feature.simple;

import java.util.List;

import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.GeometryDescriptor;

public interface SimpleFeatureType {

    String getName();

    String getTypeName();

    int getAttributeCount();

    AttributeDescriptor getDescriptor(int index);

    AttributeDescriptor getDescriptor(String name);

    List<AttributeDescriptor> getAttributeDescriptors();

    GeometryDescriptor getGeometryDescriptor();

    int indexOf(String name);
}
