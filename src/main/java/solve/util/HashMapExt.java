package solve.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A HashMap that can also be searched by value.
 */
public class HashMapExt extends HashMap<Object, Object> {

    /**
     * @return the first key mapped to a value equal to value, or null.
     */
    public Object getFirstKey(Object value) {
        for (Map.Entry<Object, Object> e : entrySet()) {
            if (e.getValue() != null && e.getValue().equals(value)) {
                return e.getKey();
            }
        }
        return null;
    }
}
