/*
 * Stand-in for the GeoTools/GeoAPI feature model (no registry serves it here): called members only.
 */
package org.geotools.feature.simple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.GeometryDescriptor;

public class SimpleFeatureTypeImpl implements SimpleFeatureType {

    private final String name;
    private final List<AttributeDescriptor> descriptors;
    private final String defaultGeometry;

    public SimpleFeatureTypeImpl(String name, List<AttributeDescriptor> descriptors, String defaultGeometry) {
        this.name = name;
        this.descriptors = Collections.unmodifiableList(new ArrayList<>(descriptors));
        this.defaultGeometry = defaultGeometry;
    }

    /**
     * The name is a plain String in this stub, whereas the GeoTools type gives a Name object.
     */
    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getTypeName() {
        return name;
    }

    @Override
    public int getAttributeCount() {
        return descriptors.size();
    }

    @Override
    public AttributeDescriptor getDescriptor(int index) {
        return descriptors.get(index);
    }

    @Override
    public AttributeDescriptor getDescriptor(String attributeName) {
        int index = indexOf(attributeName);
        return index < 0 ? null : descriptors.get(index);
    }

    @Override
    public List<AttributeDescriptor> getAttributeDescriptors() {
        return descriptors;
    }

    /** The named default geometry, else the first geometry attribute. */
    @Override
    public GeometryDescriptor getGeometryDescriptor() {
        AttributeDescriptor named = defaultGeometry == null ? null : getDescriptor(defaultGeometry);
        if (named instanceof GeometryDescriptor) {
            return (GeometryDescriptor) named;
        }
        for (AttributeDescriptor d : descriptors) {
            if (d instanceof GeometryDescriptor) {
                return (GeometryDescriptor) d;
            }
        }
        return null;
    }

    @Override
    public int indexOf(String attributeName) {
        for (int i = 0; i < descriptors.size(); i++) {
            if (descriptors.get(i).getLocalName().equals(attributeName)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public String toString() {
        return name + descriptors;
    }
}
