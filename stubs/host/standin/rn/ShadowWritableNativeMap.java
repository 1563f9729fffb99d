// Stand-in for React Native's native half under Robolectric: the C++ setters of native maps.
package standin.rn;

import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.WritableNativeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/** WritableNativeMap's setters, writing into ShadowReadableNativeMap's Java map (numbers as Double). */
@Implements(value = WritableNativeMap.class, isInAndroidSdk = false)
public class ShadowWritableNativeMap extends ShadowReadableNativeMap {
    private void put(String key, Object value) {
        values.put(key, value);
        changed();
    }

    @Implementation
    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    @Implementation
    public void putDouble(String key, double value) {
        put(key, value);
    }

    @Implementation
    public void putInt(String key, int value) {
        put(key, (double) value);
    }

    @Implementation
    public void putNull(String key) {
        put(key, null);
    }

    @Implementation
    public void putString(String key, String value) {
        put(key, value);
    }

    /**
     * As with putNativeArray, value is stored by reference, so later writes to it show here; React
     * Native moves its contents in and marks it consumed.
     */
    @Implementation
    protected void putNativeMap(String key, ReadableNativeMap value) {
        put(key, value);
    }

    @Implementation
    protected void putNativeArray(String key, ReadableNativeArray value) {
        put(key, value);
    }

    @Implementation
    protected void mergeNativeMap(ReadableNativeMap source) {
        values.putAll(((ShadowReadableNativeMap) Shadow.extract(source)).values);
        changed();
    }
}
