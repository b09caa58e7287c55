/*
 * Stand-in for the GeoTools/GeoAPI feature model (no registry serves it here): called members only.
 */
package org.opengis.feature.simple;

import java.util.List;

public interface SimpleFeature {

    String getID();

    SimpleFeatureType getFeatureType();

    Object getAttribute(String name);

    Object getAttribute(int index);

    List<Object> getAttributes();

    Object getDefaultGeometry();
}
