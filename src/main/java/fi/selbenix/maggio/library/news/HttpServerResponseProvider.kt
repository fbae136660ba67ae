/*
 * Every NanoHTTPD session passed in must be answered with a Response object.
 */
package fi.selbenix.maggio.library.news

import fi.iki.elonen.NanoHTTPD

/** Answers the requests that the local article HTTP server receives. */
interface HttpServerResponseProvider {
    fun handleRequest(session: NanoHTTPD.IHTTPSession): NanoHTTPD.Response
}
