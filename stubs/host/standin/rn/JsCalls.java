// Stand-in for React Native's native half under Robolectric: what Java sent to the (absent) JS side.
package standin.rn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Calls recorded by ShadowCatalystInstanceImpl, in order. Static: clear it before each test. */
public final class JsCalls {
    public static final class Call {
        public final String module;
        public final String method;
        public final List<Object> args;

        Call(String module, String method, List<Object> args) {
            this.module = module;
            this.method = method;
            this.args = args;
        }

        @Override
        public String toString() {
            return module + "." + method + args;
        }
    }

    private static final List<Call> CALLS = Collections.synchronizedList(new ArrayList<>());

    private static final List<String> SCRIPTS = Collections.synchronizedList(new ArrayList<>());

    private JsCalls() {
    }

    static void add(String module, String method, List<Object> args) {
        CALLS.add(new Call(module, method, args));
    }

    static void addScript(String path) {
        SCRIPTS.add(path);
    }

    /** The paths of the scripts loaded into the JS context, in order. */
    public static List<String> scripts() {
        synchronized (SCRIPTS) {
            return new ArrayList<>(SCRIPTS);
        }
    }

    public static List<Call> all() {
        synchronized (CALLS) {
            return new ArrayList<>(CALLS);
        }
    }

    public static void clear() {
        CALLS.clear();
        SCRIPTS.clear();
    }
}
