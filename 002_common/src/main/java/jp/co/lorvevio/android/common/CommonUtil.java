package jp.co.lorvevio.android.common;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * Null and emptiness checks shared by the app and its libraries.
 */
public class CommonUtil {

    public static boolean isNull(Object o) {
        return o == null;
    }

    /**
     * True for null, and for an empty string, collection, map, array, JSON array or object;
     * any other object is never empty.
     */
    public static boolean isNullOrEmpty(Object o) {
        if (o == null) {
            return true;
        }
        if (o instanceof CharSequence) {
            return ((CharSequence) o).length() == 0;
        }
        if (o instanceof Collection) {
            return ((Collection<?>) o).isEmpty();
        }
        if (o instanceof Map) {
            return ((Map<?, ?>) o).isEmpty();
        }
        if (o.getClass().isArray()) {
            return Array.getLength(o) == 0;
        }
        if (o instanceof JSONArray) {
            return ((JSONArray) o).length() == 0;
        }
        if (o instanceof JSONObject) {
            return ((JSONObject) o).length() == 0;
        }
        return false;
    }
}
