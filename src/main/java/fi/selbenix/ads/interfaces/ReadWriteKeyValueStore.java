/*
 * String key-value storage; a value may be set with a maximum age in seconds.
 */
package fi.selbenix.ads.interfaces;

public interface ReadWriteKeyValueStore {
    String get(String key);

    void set(String key, String value);

    void set(String key, String value, double maxAgeInSeconds);
}
