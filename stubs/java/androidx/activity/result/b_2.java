/*
 * Stand-in for the androidx activity result launcher under the short name the code calls: it hands
 * its input to the registry's onLaunch with the code issued at registration.
 */
package androidx.activity.result;

public final class b_2<I> {
    private final ActivityResultRegistry m_registry;
    private final int m_requestCode;
    private final d.a_2<I, ?> m_contract;

    b_2(ActivityResultRegistry registry, int requestCode, d.a_2<I, ?> contract) {
        m_registry = registry;
        m_requestCode = requestCode;
        m_contract = contract;
    }

    public void a(I input) {
        m_registry.onLaunch(m_requestCode, m_contract, input, null);
    }
}
