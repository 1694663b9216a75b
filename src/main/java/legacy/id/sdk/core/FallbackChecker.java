/*
 * Exposes one shared FallbackChecker through a nested holder class and declares nothing else.
 */
package legacy.id.sdk.core;

public class FallbackChecker {
    public static class Holder {
        public static final FallbackChecker instance = new FallbackChecker();
    }
}
