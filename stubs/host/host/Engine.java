/*
 * Host stand-in: the game engine's side of the JNI calls. Every native method of the program lands
 * here through the shadows of this folder; the call and its arguments are kept, in order, in one
 * log that tests read, and printed. Answers are plain: receipts are accepted unless a test refuses
 * them, and the consumable ids are those a test puts in the set.
 */
package host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class Engine {
    private static final List<String> s_calls = new ArrayList<>();
    public static final Set<String> consumables = new HashSet<>();
    public static volatile boolean refuseReceipts = false;

    private Engine() {
    }

    /** Keeps "name(arg, arg)" and prints it. */
    public static synchronized void call(String name, Object... args) {
        String text = name + "(" + String.join(", ", Arrays.stream(args).map(String::valueOf).toArray(String[]::new)) + ")";
        s_calls.add(text);
        System.out.println("[engine] " + text);
    }

    public static synchronized List<String> calls() {
        return new ArrayList<>(s_calls);
    }

    /** Forgets the calls and the answers set by an earlier test. */
    public static synchronized void reset() {
        s_calls.clear();
        consumables.clear();
        refuseReceipts = false;
    }
}
