// A stand-in for the church's server, for the tests and the start (see README.md).
package stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

/**
 * A stand-in for the church's server, for the tests and the start. It serves the calls that
 * rain.forest.tech.network.ApiService declares, on this machine at a free port, from the lists and
 * churches in church-data.json, and keeps the members per church in memory: added ones get a new
 * id, ones sent with an id replace that member, and a delete removes one by id.
 */
class ChurchServer(dataFile: File = File("stubs/church-data.json")) {
    private val data = JsonParser.parseString(dataFile.readText()).asJsonObject
    private val churches = data.getAsJsonArray("churches").map { it.asJsonObject }
    private val members = data.getAsJsonArray("members").map { it.asJsonObject }.onEach { member ->
        val churchId = member.remove("churchId").asInt
        member.add("church", churches.map { it.getAsJsonObject("church") }.first { it["id"].asInt == churchId })
    }.toMutableList()
    private var nextId = members.maxOf { it["id"].asInt } + 1
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The base URL that ApiClient takes. */
    val url: String get() = "http://${server.address.hostString}:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            synchronized(this) {
                val (status, body) = handle(exchange)
                val bytes = body.toString().toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/json")
                exchange.sendResponseHeaders(status, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
        }
    }

    fun start(): ChurchServer {
        server.start()
        return this
    }

    fun stop() {
        server.stop(0)
    }

    /** The members the server holds for a church, as the app would read them. */
    @Synchronized
    fun members(churchId: Int): List<JsonObject> = members.filter { churchIdOf(it) == churchId }

    private fun handle(exchange: HttpExchange): Pair<Int, JsonElement> {
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { it.contains("=") }.associate {
            it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
        val church = churches.firstOrNull { it["token"].asString == query["token"] }?.getAsJsonObject("church")
        val notFound = 404 to JsonObject()
        return when (exchange.requestMethod + " " + exchange.requestURI.path) {
            "GET /configuration" -> 200 to data["configuration"]
            "GET /verifyToken" -> 200 to JsonObject().apply {
                addProperty("isTokenValid", church != null)
                if (church != null) {
                    add("church", church)
                    addProperty("memberCount", members(church["id"].asInt).size.toString())
                }
            }
            "GET /members" -> if (church == null) 401 to JsonObject()
                else 200 to JsonArray().apply { members(church["id"].asInt).forEach { add(it) } }
            "POST /member" -> {
                if (church == null) return 401 to JsonObject()
                val member = JsonParser.parseString(exchange.requestBody.reader().readText()).asJsonObject
                member.add("church", church)
                val id = member["id"]?.asInt
                if (id == null) {
                    member.addProperty("id", nextId++)
                    members.add(member)
                } else {
                    val index = members.indexOfFirst { it["id"].asInt == id && churchIdOf(it) == church["id"].asInt }
                    if (index < 0) return notFound
                    members[index] = member
                }
                200 to member
            }
            "DELETE /member" -> if (members.removeIf { it["id"].asString == query["id"] }) 200 to JsonObject()
                else notFound
            else -> notFound
        }
    }

    private fun churchIdOf(member: JsonObject) = member.getAsJsonObject("church")["id"].asInt
}
