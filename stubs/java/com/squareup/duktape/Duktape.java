// Stand-in for the Duktape JavaScript engine (Android-only native code): runs scripts with Rhino.
package com.squareup.duktape;

import java.io.Closeable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

public final class Duktape implements Closeable {
    private final ScriptableObject scope;

    private Duktape() {
        Context cx = enter();
        try {
            scope = cx.initStandardObjects();
        } finally {
            Context.exit();
        }
    }

    public static Duktape create() {
        return new Duktape();
    }

    // Rhino binds a context to the calling thread, so each call enters its own.
    private static Context enter() {
        Context cx = Context.enter();
        cx.setOptimizationLevel(-1);
        cx.setLanguageVersion(Context.VERSION_ES6);
        // Java strings returned to scripts arrive as plain JS strings.
        cx.getWrapFactory().setJavaPrimitiveWrap(false);
        return cx;
    }

    /** The value of the script's last statement: a String, Double or Boolean, or null. */
    public synchronized Object evaluate(String script) {
        Context cx = enter();
        try {
            // Script errors come out as Rhino exceptions; real Duktape throws DuktapeException.
            Object result = cx.evaluateString(scope, script, "?", 1, null);
            if (result == null || result instanceof Undefined || result == Scriptable.NOT_FOUND) return null;
            if (result instanceof CharSequence) return result.toString();
            if (result instanceof Number) return ((Number) result).doubleValue();
            if (result instanceof Boolean) return result;
            return Context.toString(result);
        } finally {
            Context.exit();
        }
    }

    /** Makes the object's methods of the given interface callable from scripts under the name. */
    public synchronized <T> void set(String name, Class<T> type, T object) {
        Context cx = enter();
        try {
            // Any type is taken; real Duktape requires an interface and throws otherwise.
            ScriptableObject.putProperty(scope, name, new NativeJavaObject(scope, object, type));
        } finally {
            Context.exit();
        }
    }

    /**
     * Releases nothing, so the engine still works afterwards, unlike real Duktape.
     */
    @Override
    public void close() {
    }
}
