/*
 * Declares an empty abstract base class; its subclasses define all of its behaviour.
 */
package app.util2

abstract class BaseRounding
