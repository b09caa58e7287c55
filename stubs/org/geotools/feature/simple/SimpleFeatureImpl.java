/*
 * Stand-in for the GeoTools/GeoAPI feature model (no registry serves it here): called members only.
 */
package org.geotools.feature.simple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.GeometryDescriptor;

public class SimpleFeatureImpl implements SimpleFeature {

    private final String id;
    private final SimpleFeatureType type;
    private final List<Object> values;

    public SimpleFeatureImpl(String id, SimpleFeatureType type, List<Object> values) {
        this.id = id;
        this.type = type;
        // The values cannot change after construction in this stub, whereas a GeoTools feature can
        // be updated through setAttribute.
        this.values = Collections.unmodifiableList(new ArrayList<>(values));
    }

    @Override
    public String getID() {
        return id;
    }

    @Override
    public SimpleFeatureType getFeatureType() {
        return type;
    }

    @Override
    public Object getAttribute(String name) {
        int index = type.indexOf(name);
        return index < 0 ? null : values.get(index);
    }

    @Override
    public Object getAttribute(int index) {
        return values.get(index);
    }

    @Override
    public List<Object> getAttributes() {
        return values;
    }

    @Override
    public Object getDefaultGeometry() {
        GeometryDescriptor geometry = type.getGeometryDescriptor();
        return geometry == null ? null : getAttribute(geometry.getLocalName());
    }

    @Override
    public String toString() {
        return id + values;
    }
}
