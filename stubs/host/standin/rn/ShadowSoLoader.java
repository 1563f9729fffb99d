// Stand-in for React Native's native half under Robolectric: SoLoader's native library setup.
package standin.rn;

import android.content.Context;

import com.facebook.soloader.SoFileLoader;
import com.facebook.soloader.SoLoader;
import com.facebook.soloader.nativeloader.NativeLoader;
import com.facebook.soloader.nativeloader.SystemDelegate;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Every SoLoader.init overload ends here. No so-sources are set up (Robolectric has no
 * nativeLibraryDir); only NativeLoader, which HybridData needs. Library loads are no-ops in
 * instrumented classes.
 */
@Implements(value = SoLoader.class, isInAndroidSdk = false)
public class ShadowSoLoader {
    @Implementation
    public static void init(Context context, int flags, SoFileLoader soFileLoader, String[] denyList) {
        NativeLoader.initIfUninitialized(new SystemDelegate());
    }
}
