/*
 * Stand-in for the GeoTools/GeoAPI feature model (no registry serves it here): called members only.
 */
package org.geotools.feature;

import org.geotools.feature.type.AttributeDescriptorImpl;
import org.opengis.feature.type.AttributeType;
import org.opengis.feature.type.GeometryDescriptor;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

public class AttributeTypeBuilder {

    private String name;
    private Class<?> binding;
    private boolean nillable = true;
    private CoordinateReferenceSystem crs;

    public void setName(String name) {
        this.name = name;
    }

    public void setBinding(Class<?> binding) {
        this.binding = binding;
    }

    public void setNillable(boolean nillable) {
        this.nillable = nillable;
    }

    public void setCRS(CoordinateReferenceSystem crs) {
        this.crs = crs;
    }

    public AttributeType buildGeometryType() {
        return new AttributeDescriptorImpl(name, binding, nillable, crs);
    }

    public GeometryDescriptor buildDescriptor(String attributeName, AttributeType type) {
        // Only the given type's binding is kept, and the result is a geometry descriptor whatever
        // that binding is, while GeoTools builds the descriptor around the type itself.
        return new AttributeDescriptorImpl.Geometric(attributeName, type.getBinding(), nillable, crs);
    }
}
