package kotlinx.coroutines;

/**
 * Every method forwards its arguments unchanged to the same-named method of i and returns its
 * result.
 */
public final class h_2 {
    public static final n1 a(l0 scope, f.w.g_2 context, n0 start,
            f.z.b.p<? super l0, ? super f.w.d_2<? super f.s>, ? extends Object> block) {
        return i.a(scope, context, start, block);
    }

    public static n1 b(l0 scope, f.w.g_2 context, n0 start, f.z.b.p block, int flags, Object marker) {
        return i.b(scope, context, start, block, flags, marker);
    }

    public static final <T> Object c(f.w.g_2 context, f.z.b.p<? super l0, ? super f.w.d_2<? super T>, ? extends Object> block,
            f.w.d_2<? super T> continuation) {
        return i.c(context, block, continuation);
    }
}
