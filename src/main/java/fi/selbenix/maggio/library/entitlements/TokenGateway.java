/*
 * A get and set pair over a single token; implementations choose where it is stored.
 */
package fi.selbenix.maggio.library.entitlements;

/**
 * The signed-in user's bearer token. Java, so that Kotlin callers can read and set it as the
 * property token.
 */
public interface TokenGateway {
    String getToken();

    void setToken(String token);
}
