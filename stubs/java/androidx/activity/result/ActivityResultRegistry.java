/*
 * Stand-in for the androidx activity result registry: each key gets a request code, and a result
 * for that code is parsed by the key's contract and handed to its callback.
 */
package androidx.activity.result;

import android.content.Intent;

import androidx.core.app.c_2;
import androidx.lifecycle.o_2;

import java.util.HashMap;
import java.util.Map;

public abstract class ActivityResultRegistry {
    private static final int FIRST_REQUEST_CODE = 0x10000;

    private final Map<String, Integer> m_codes = new HashMap<>();
    private final Map<Integer, Entry<?>> m_entries = new HashMap<>();

    private static final class Entry<O> {
        final d.a_2<?, O> contract;
        final a_2<O> callback;

        Entry(d.a_2<?, O> contract, a_2<O> callback) {
            this.contract = contract;
            this.callback = callback;
        }

        void deliver(int resultCode, Intent data) {
            callback.a(contract.c(resultCode, data));
        }
    }

    public abstract <I, O> void onLaunch(int requestCode, d.a_2<I, O> contract, I input, c_2 options);

    public final synchronized <I, O> b_2<I> register(String key, o_2 owner, d.a_2<I, O> contract, a_2<O> callback) {
        Integer code = m_codes.get(key);
        if (code == null) {
            code = FIRST_REQUEST_CODE + m_codes.size();
            m_codes.put(key, code);
        }
        m_entries.put(code, new Entry<>(contract, callback));
        return new b_2<>(this, code, contract);
    }

    /** Parses the result with the contract of the code; false when the code was never issued. */
    public final boolean dispatchResult(int requestCode, int resultCode, Intent data) {
        Entry<?> entry = entry(requestCode);
        if (entry == null) {
            return false;
        }
        entry.deliver(resultCode, data);
        return true;
    }

    /** Hands a result that is already parsed to the callback of the code. */
    @SuppressWarnings("unchecked")
    public final <O> boolean dispatchResult(int requestCode, O result) {
        Entry<?> entry = entry(requestCode);
        if (entry == null) {
            return false;
        }
        ((a_2<O>) entry.callback).a(result);
        return true;
    }

    private synchronized Entry<?> entry(int requestCode) {
        return m_entries.get(requestCode);
    }
}
