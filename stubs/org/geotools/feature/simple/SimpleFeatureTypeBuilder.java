/*
 * Stand-in for the GeoTools/GeoAPI feature model (no registry serves it here): called members only.
 */
package org.geotools.feature.simple;

import java.util.ArrayList;
import java.util.List;

import org.geotools.feature.type.AttributeDescriptorImpl;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

public class SimpleFeatureTypeBuilder {

    private String name;
    private CoordinateReferenceSystem crs;
    private String defaultGeometry;
    private final List<AttributeDescriptor> descriptors = new ArrayList<>();

    public void setName(String name) {
        this.name = name;
    }

    public void setCRS(CoordinateReferenceSystem crs) {
        this.crs = crs;
    }

    public void add(AttributeDescriptor descriptor) {
        descriptors.add(descriptor);
    }

    /** A geometry binding takes the builder's CRS. */
    public void add(String attributeName, Class<?> binding) {
        descriptors.add(AttributeDescriptorImpl.of(attributeName, binding, true, crs));
    }

    public void setDefaultGeometry(String attributeName) {
        defaultGeometry = attributeName;
    }

    public SimpleFeatureType buildFeatureType() {
        SimpleFeatureType type = new SimpleFeatureTypeImpl(name, descriptors, defaultGeometry);
        descriptors.clear();
        defaultGeometry = null;
        return type;
    }
}
