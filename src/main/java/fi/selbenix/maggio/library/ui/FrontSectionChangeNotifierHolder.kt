/*
 * Holds one process-wide FrontSectionChangeNotifier, created when the object is first accessed.
 */
package fi.selbenix.maggio.library.ui

object FrontSectionChangeNotifierHolder {
    val frontSectionChangeNotifier = FrontSectionChangeNotifier()
}
