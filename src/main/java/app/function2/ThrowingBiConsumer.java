/*
 * Two-argument consumer whose accept may throw checked exceptions, unlike
 * java.util.function.BiConsumer.
 */
package app.function2;

public interface ThrowingBiConsumer<T1, T2> {
    void accept(T1 t1, T2 t2) throws Exception;
}
