// Stand-in for React Native's native half under Robolectric: the C++ store behind native maps.
package standin.rn;

import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.ReadableType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.Map;

/** A ReadableNativeMap's contents, kept in Java (null, Boolean, Double, String, native maps and arrays). */
@Implements(value = ReadableNativeMap.class, isInAndroidSdk = false)
public class ShadowReadableNativeMap {
    @RealObject
    protected ReadableNativeMap realMap;
    protected final Map<String, Object> values = new LinkedHashMap<>();

    @Implementation
    protected String[] importKeys() {
        return values.keySet().toArray(new String[0]);
    }

    @Implementation
    protected Object[] importValues() {
        return values.values().toArray();
    }

    @Implementation
    protected Object[] importTypes() {
        return values.values().stream().map(ShadowReadableNativeMap::typeOf).toArray();
    }

    static ReadableType typeOf(Object v) {
        if (v == null) return ReadableType.Null;
        if (v instanceof Boolean) return ReadableType.Boolean;
        if (v instanceof Number) return ReadableType.Number;
        if (v instanceof String) return ReadableType.String;
        if (v instanceof ReadableNativeMap) return ReadableType.Map;
        if (v instanceof ReadableNativeArray) return ReadableType.Array;
        throw new IllegalArgumentException("unexpected value " + v.getClass());
    }

    /** ReadableNativeMap caches what it imported: drop that after each write. */
    protected void changed() {
        for (String f : new String[] {"mKeys", "mLocalMap", "mLocalTypeMap"}) {
            ReflectionHelpers.setField(ReadableNativeMap.class, realMap, f, null);
        }
    }
}
