package app.inject;

/**
 * Checks used by the hand-written factories on what a module's provide method returned.
 */
public final class NullChecks {
  private NullChecks() {
  }

  /**
   * Returns the instance, or throws NullPointerException when a provide method that is not
   * marked nullable returned null.
   */
  public static <T> T ensureNotNull(T instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return instance;
  }
}
