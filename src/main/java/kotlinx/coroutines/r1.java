package kotlinx.coroutines;

import java.util.concurrent.CancellationException;

/**
 * Every method forwards its arguments unchanged to the same-named method of s1, returning its
 * result where there is one.
 */
public final class r1 {
    public static final x a(n1 job) {
        return s1.a(job);
    }

    public static x b(n1 job, int flags, Object marker) {
        return s1.b(job, flags, marker);
    }

    public static final void c(f.w.g_2 context, CancellationException cause) {
        s1.c(context, cause);
    }

    public static void d(f.w.g_2 context, CancellationException cause, int flags, Object marker) {
        s1.d(context, cause, flags, marker);
    }

    public static final void e(f.w.g_2 context) {
        s1.e(context);
    }

    public static final void f(n1 job) {
        s1.f(job);
    }
}
