// Stand-in for React Native's native half under Robolectric: the bridge's C++ instance.
package standin.rn;

import android.content.res.AssetManager;

import com.facebook.jni.HybridData;
import com.facebook.react.bridge.NativeArray;
import com.facebook.react.bridge.ReadableNativeArray;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A real (empty) HybridData so destroy() can reset it; each call from Java into JS (emit,
 * runApplication...) and each script loaded is recorded in JsCalls and in this instance, as no JS engine runs.
 */
@Implements(className = "com.facebook.react.bridge.CatalystInstanceImpl", isInAndroidSdk = false)
public class ShadowCatalystInstanceImpl {
    private final List<String> scripts = Collections.synchronizedList(new ArrayList<>());

    /** The paths of the scripts loaded into this instance's JS context, in order. */
    public List<String> scripts() {
        synchronized (scripts) {
            return new ArrayList<>(scripts);
        }
    }

    @Implementation
    protected static HybridData initHybrid() {
        return new HybridData();
    }

    @Implementation
    protected void jniCallJSFunction(String module, String method, NativeArray arguments) {
        List<Object> args = arguments instanceof ReadableNativeArray
                ? ((ReadableNativeArray) arguments).toArrayList() : new ArrayList<>();
        JsCalls.add(module, method, args);
    }

    @Implementation
    protected void jniLoadScriptFromFile(String fileName, String sourceURL, boolean loadSynchronously) {
        JsCalls.addScript(fileName);
        scripts.add(fileName);
    }

    @Implementation
    protected void jniLoadScriptFromAssets(AssetManager assetManager, String assetURL, boolean loadSynchronously) {
        JsCalls.addScript(assetURL);
        scripts.add(assetURL);
    }
}
