/*
 * The states MaggioStandalone moves through and reports to its listeners.
 */
package fi.selbenix.maggio.library

/**
 * The app state that LaunchActivity waits on. OK means a parsed app config is stored.
 */
enum class AppState {
    UNINITIALIZED,
    WAITING,
    OK,
    RECOVERABLE_ERROR,
    SD_CARD_MISSING,
}
