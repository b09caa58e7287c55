/*
 * Stand-in for the GeoTools/GeoAPI feature model (no registry serves it here): called members only.
 */
package org.geotools.feature.type;

import com.vividsolutions.jts.geom.Geometry;

import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.AttributeType;
import org.opengis.feature.type.GeometryDescriptor;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/** One attribute: its name, binding, nillability and, for a geometry, its CRS. */
public class AttributeDescriptorImpl implements AttributeDescriptor, AttributeType {

    private final String name;
    private final Class<?> binding;
    private final boolean nillable;
    private final CoordinateReferenceSystem crs;

    public AttributeDescriptorImpl(String name, Class<?> binding, boolean nillable, CoordinateReferenceSystem crs) {
        this.name = name;
        this.binding = binding;
        this.nillable = nillable;
        this.crs = crs;
    }

    /** A geometry descriptor where the binding is a JTS geometry, else a plain one. */
    public static AttributeDescriptor of(String name, Class<?> binding, boolean nillable, CoordinateReferenceSystem crs) {
        return binding != null && Geometry.class.isAssignableFrom(binding)
                ? new Geometric(name, binding, nillable, crs) : new AttributeDescriptorImpl(name, binding, nillable, crs);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getLocalName() {
        return name;
    }

    @Override
    public AttributeType getType() {
        return this;
    }

    @Override
    public Class<?> getBinding() {
        return binding;
    }

    @Override
    public boolean isNillable() {
        return nillable;
    }

    public CoordinateReferenceSystem getCoordinateReferenceSystem() {
        return crs;
    }

    /** A geometry attribute. */
    public static class Geometric extends AttributeDescriptorImpl implements GeometryDescriptor {

        public Geometric(String name, Class<?> binding, boolean nillable, CoordinateReferenceSystem crs) {
            super(name, binding, nillable, crs);
        }
    }

    @Override
    public String toString() {
        return name + ":" + (binding == null ? "Object" : binding.getSimpleName());
    }
}
