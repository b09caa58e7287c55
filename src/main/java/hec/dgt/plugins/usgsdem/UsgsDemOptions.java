package hec.dgt.plugins.usgsdem;

import java.util.HashMap;
import java.util.Map;

/**
 * Typical option bag, keyed by the class of each options object.
 */
public class UsgsDemOptions {

    /**
     * Keyed by exact runtime class: a later object of the same class replaces the earlier one, and
     * nulls are ignored.
     */
    private Map<Class, Object> mOptionsMap = new HashMap<>();

    public void addOptions(Object object) {
        if (object != null) {
            mOptionsMap.put(object.getClass(), object);
        }
    }

    public <T> T getOptions(Class<T> clazz) {
        return (T) mOptionsMap.get(clazz);
    }
}
