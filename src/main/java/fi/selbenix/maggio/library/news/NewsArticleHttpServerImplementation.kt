/*
 * Binds NanoHTTPD to localhost on the given port and forwards each session to the response
 * provider, answering an empty 500 when the session is null.
 */
package fi.selbenix.maggio.library.news

import fi.iki.elonen.NanoHTTPD

internal class NewsArticleHttpServerImplementation(private val responseProvider: HttpServerResponseProvider,
                                                   port: Int)
    : NanoHTTPD("localhost", port) {

    override fun serve(session: IHTTPSession?): Response {
        if (session == null) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/html", "")
        }

        return responseProvider.handleRequest(session)
    }
}
