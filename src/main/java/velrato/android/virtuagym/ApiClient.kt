/*
 * Runs GET and PUT on the IO dispatcher against the base URL joined to the path as plain text, so
 * any separating slash must be in one of the two. GET parses the reply into a JSONObject; PUT
 * returns the reply as text.
 */
package velrato.android.virtuagym

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

// The app's API server keeps one JSON document a path; an error status throws an IOException.
class ApiClient(private val baseUrl: String) {
    suspend fun get(path: String) = JSONObject(call(path, "GET", null))

    suspend fun put(path: String, json: JSONObject) = call(path, "PUT", json.toString())

    private suspend fun call(path: String, method: String, body: String?) = withContext(Dispatchers.IO) {
        val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        if (body != null) {
            connection.doOutput = true
            // use closes the stream, which sends the body before the reply is read; the body and
            // the reply both use Kotlin's default UTF-8.
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        connection.inputStream.bufferedReader().use { it.readText() }
    }
}
