/*
 * A single getter for the stored authorization value; implementations decide where it is kept.
 */
package fi.selbenix.maggio.library.entitlements;

/**
 * The stored "Basic ..." authorization, or null. Java, so that Kotlin callers can read it as the
 * property basicAuth.
 */
public interface BasicAuthGateway {
    String getBasicAuth();
}
