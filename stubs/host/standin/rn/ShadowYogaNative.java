// Stand-in for React Native's native half under Robolectric: Yoga's layout engine allocation.
package standin.rn;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.atomic.AtomicLong;

/** Non-zero "native pointers" for Yoga configs and nodes (0 means "Failed to allocate native memory"). */
@Implements(className = "com.facebook.yoga.YogaNative", isInAndroidSdk = false)
public class ShadowYogaNative {
    private static final AtomicLong NEXT = new AtomicLong(1);

    @Implementation
    protected static long jni_YGConfigNewJNI() {
        return NEXT.getAndIncrement();
    }

    @Implementation
    protected static long jni_YGNodeNewJNI() {
        return NEXT.getAndIncrement();
    }

    @Implementation
    protected static long jni_YGNodeNewWithConfigJNI(long config) {
        return NEXT.getAndIncrement();
    }
}
