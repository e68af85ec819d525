/*
 * Stand-in for the app's backend, which cannot be had here. It serves the endpoints that the
 * bundled config's api entries name (/api/<name>, from data/<name>.json, or from
 * data/<name>/<id>.json by the query's id) and the files that the
 * answers link to (/files/<path>; a folder asked for as <folder>.zip is zipped as it is asked for).
 * The config's api host (localhost:18080) is the setting that points the app at it. Tests start
 * it with BackendStandIn.start(); `main` runs it on its own.
 */
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.BindException
import java.net.InetSocketAddress
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object BackendStandIn {
    const val PORT = 18080

    private var server: HttpServer? = null

    /** Starts the server once; a server already listening on the port is used as it is. */
    @Synchronized
    fun start(data: File = defaultData()) {
        if (server != null) return
        server = try {
            HttpServer.create(InetSocketAddress("localhost", PORT), 0).apply {
                createContext("/") { exchange -> exchange.use { answer(it, data) } }
                start()
            }
        } catch (e: BindException) {
            return
        }
    }

    private fun answer(exchange: HttpExchange, data: File) {
        val path = exchange.requestURI.path
        val body: ByteArray? = when {
            path.startsWith("/api/") -> {
                // An API with a folder of its own answers each id from its own file.
                val name = path.removePrefix("/api/")
                val id = exchange.requestURI.query?.split('&')?.firstOrNull { it.startsWith("id=") }?.removePrefix("id=")
                val file = if (File(data, name).isDirectory) File(data, "$name/$id.json") else File(data, "$name.json")
                file.takeIf { it.isFile }?.readBytes()
            }
            path.startsWith("/files/") -> {
                val file = File(data, "files/" + path.removePrefix("/files/"))
                val folder = File(file.path.removeSuffix(".zip"))
                when {
                    file.isFile -> file.readBytes()
                    path.endsWith(".zip") && folder.isDirectory -> zip(folder)
                    else -> null
                }
            }
            else -> null
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1)
        } else {
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.write(body)
        }
    }

    private fun zip(folder: File): ByteArray {
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { zip ->
            folder.walkTopDown().filter { it.isFile }.forEach { file ->
                zip.putNextEntry(ZipEntry(file.relativeTo(folder).path))
                zip.write(file.readBytes())
                zip.closeEntry()
            }
        }
        return bytes.toByteArray()
    }

    private fun defaultData(): File {
        val here = File(System.getProperty("user.dir"))
        return listOf(File(here, "stubs/backend/data"), File(here, "../stubs/backend/data")).first { it.isDirectory }
    }
}

fun main() {
    BackendStandIn.start()
    println("backend stand-in on http://localhost:${BackendStandIn.PORT}")
}
