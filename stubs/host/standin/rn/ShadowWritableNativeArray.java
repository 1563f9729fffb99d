// Stand-in for React Native's native half under Robolectric: the C++ setters of native arrays.
package standin.rn;

import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.WritableNativeArray;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** WritableNativeArray's setters, writing into ShadowReadableNativeArray's Java list (numbers as Double). */
@Implements(value = WritableNativeArray.class, isInAndroidSdk = false)
public class ShadowWritableNativeArray extends ShadowReadableNativeArray {
    private void push(Object value) {
        values.add(value);
        changed();
    }

    @Implementation
    public void pushNull() {
        push(null);
    }

    @Implementation
    public void pushBoolean(boolean value) {
        push(value);
    }

    @Implementation
    public void pushDouble(double value) {
        push(value);
    }

    @Implementation
    public void pushInt(int value) {
        push((double) value);
    }

    @Implementation
    public void pushString(String value) {
        push(value);
    }

    /**
     * Stores a reference, so later writes to value show here; React Native instead moves value's
     * contents in and marks value consumed.
     */
    @Implementation
    protected void pushNativeArray(ReadableNativeArray value) {
        push(value);
    }

    @Implementation
    protected void pushNativeMap(ReadableNativeMap value) {
        push(value);
    }
}
