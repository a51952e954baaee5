package app.function

import kotlin.Function as BaseFunction

/**
 * Represent a function that accepts one argument and produces a result.
 *
 * @param [P1] The type of the first parameter.
 * @param [R] The return type of this function.
 */
public interface OneArgFunction<P1, R> : BaseFunction<R> {
    /**
     * The operator form lets an instance be called like a plain function, as f(x).
     */
    public operator fun invoke(p1: P1): R
}
