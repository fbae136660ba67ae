/*
 * A contract for any object whose running work can be stopped by calling cancel.
 */
package fi.selbenix.common.interfaces;

public interface Cancelable {
    void cancel();
}
