package stubs.engine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game engine: the native library a game loads, which implements the project's
 * JNI natives. The shadows beside this class receive those natives under Robolectric and record each
 * call here, with its arguments, where the example and the tests read them. Values that the engine
 * would answer (MmChnlManager.nativeGetValue) are put in by the example or a test.
 */
public final class Engine {

    /** One recorded native call. */
    public static final class Call {
        public final String name;
        public final List<Object> args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = Collections.unmodifiableList(Arrays.asList(args));
        }

        @Override
        public String toString() {
            return name + args;
        }
    }

    private static final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
    private static final Map<String, String> values = Collections.synchronizedMap(new HashMap<String, String>());

    private Engine() {
    }

    public static void record(String name, Object... args) {
        calls.add(new Call(name, args));
        System.out.println("[engine] " + name + Arrays.toString(args));
    }

    /** The calls recorded so far, oldest first. */
    public static List<Call> calls() {
        synchronized (calls) {
            return new ArrayList<Call>(calls);
        }
    }

    /** The calls of one native, oldest first. */
    public static List<Call> calls(String name) {
        List<Call> found = new ArrayList<Call>();
        for (Call call : calls()) {
            if (call.name.equals(name)) {
                found.add(call);
            }
        }
        return found;
    }

    public static void setValue(String key, String value) {
        values.put(key, value);
    }

    /** What the engine answers for a key: the value put in, or "" for a key nobody set. */
    public static String getValue(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    /** Forgets the recorded calls and the values put in. */
    public static void reset() {
        calls.clear();
        values.clear();
    }
}
