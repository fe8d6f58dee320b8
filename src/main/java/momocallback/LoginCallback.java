/*
 * Has a single method, which reports a failed login with its LoginError.
 */
package momocallback;

/**
 * Told when a login ends without a code for the page.
 */
public interface LoginCallback {
    void onLoginFailed(LoginResult.LoginError loginError);
}
