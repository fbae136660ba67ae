/*
 * Lets the pager read a page's position and check whether the page still matches a given tab
 * configuration.
 */
package fi.selbenix.maggio.library.ui;

import fi.selbenix.maggio.library.model.TabConfiguration;

/**
 * A library page that can tell whether it still shows a tab configuration. In Java so that Kotlin
 * pages override getPosition() while the adapter reads it as position.
 */
public interface TabConfigEquality {
    int getPosition();

    boolean matches(TabConfiguration tabConfiguration);
}
