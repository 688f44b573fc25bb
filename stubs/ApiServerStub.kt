// Stand-in for the app's API server, for tests and the run example: keeps each JSON document PUT to
// a path and answers a GET of that path with it, 404 when it holds none.
package stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap

class ApiServerStub(private val port: Int) {
    private val documents = ConcurrentHashMap<String, ByteArray>()
    private lateinit var server: HttpServer

    fun start() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            val document = documents[path]
            when {
                exchange.requestMethod == "PUT" -> {
                    documents[path] = exchange.requestBody.readBytes()
                    exchange.sendResponseHeaders(204, -1)
                }
                document == null -> exchange.sendResponseHeaders(404, -1)
                else -> {
                    exchange.sendResponseHeaders(200, document.size.toLong())
                    exchange.responseBody.write(document)
                }
            }
            exchange.close()
        }
        server.start()
    }

    fun stop() = server.stop(0)
}
