/*
 * Serves only to hold LoginError, a value type carrying one message string set at construction.
 */
package momocallback;

public final class LoginResult {
    /**
     * Why a login failed, such as open_momo_app_failed.
     */
    public static final class LoginError {
        public final String message;

        public LoginError(String message) {
            this.message = message;
        }
    }
}
