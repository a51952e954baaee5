/*
 * Two-argument boolean test that may throw checked exceptions, unlike
 * java.util.function.BiPredicate.
 */
package app.function2;

public interface ThrowingBiPredicate<T1, T2> {
    boolean test(T1 t1, T2 t2) throws Exception;
}
