/*
 * The CronetException that marks a request cancelled by CronetRequestTimeoutHandler;
 * CronetRetryHandler counts it as worth retrying.
 */
package fi.selbenix.common.urldownload

import org.chromium.net.CronetException

class TimeoutException : CronetException("Request timed out", null)
