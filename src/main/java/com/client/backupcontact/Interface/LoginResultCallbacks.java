package com.client.backupcontact.Interface;

/**
 * Results of login and forgot-password attempts, delivered back to the login screen.
 */
public interface LoginResultCallbacks {
    void onSuccess(String email, String message); // Login Success

    /**
     * Fired for Google sign-in feedback that only needs a toast, with no error text passed.
     */
    void onGoogleToast();

    void onFbToast();

    void onError(String errorMessage); // Error response

    void onForgotError(String errorMessage); // Forgot password failed Response

    void onForgotSuccess(String message); // Forgot password success response

    void onRedirectFacebook(); // Redirect to Facebook for Authentication

    void onRedirectGoogle(); // Redirect to google for Authentication
}
