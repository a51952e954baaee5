/*
 * Single-argument boolean test that may throw checked exceptions, unlike
 * java.util.function.Predicate.
 */
package app.function2;

public interface ThrowingPredicate<T> {
    boolean test(T value) throws Exception;
}
