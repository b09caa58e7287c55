/*
 * Stand-in for the GeoTools feature collections (no registry serves GeoTools here): called members only.
 */
package org.geotools.data;

import java.util.ArrayList;
import java.util.List;

import org.geotools.data.simple.ListFeatureCollection;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;

public final class DataUtilities {

    private DataUtilities() {
    }

    public static SimpleFeatureCollection collection(List<SimpleFeature> list) {
        return new ListFeatureCollection(null, new ArrayList<>(list));
    }

    /** "name:Binding,name:Binding", the type's attributes in order; empty for no type. */
    public static String spec(SimpleFeatureType type) {
        StringBuilder sb = new StringBuilder();
        if (type != null) {
            for (AttributeDescriptor d : type.getAttributeDescriptors()) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                Class<?> binding = d.getType().getBinding();
                sb.append(d.getLocalName()).append(':').append(binding == null ? "Object" : binding.getSimpleName());
            }
        }
        return sb.toString();
    }
}
