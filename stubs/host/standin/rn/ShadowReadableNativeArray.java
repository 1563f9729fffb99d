// Stand-in for React Native's native half under Robolectric: the C++ store behind native arrays.
package standin.rn;

import com.facebook.react.bridge.ReadableNativeArray;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** A ReadableNativeArray's contents, kept in a Java list. */
@Implements(value = ReadableNativeArray.class, isInAndroidSdk = false)
public class ShadowReadableNativeArray {
    @RealObject
    protected ReadableNativeArray realArray;
    protected final List<Object> values = new ArrayList<>();

    @Implementation
    protected Object[] importArray() {
        return values.toArray();
    }

    @Implementation
    protected Object[] importTypeArray() {
        return values.stream().map(ShadowReadableNativeMap::typeOf).toArray();
    }

    /** ReadableNativeArray caches what it imported: drop that after each write. */
    protected void changed() {
        for (String f : new String[] {"mLocalArray", "mLocalTypeArray"}) {
            ReflectionHelpers.setField(ReadableNativeArray.class, realArray, f, null);
        }
    }
}
