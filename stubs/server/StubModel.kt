/*
 * Stand-in backend for the rider app (not the real server): the in-memory state of StubServer,
 * its seed loading (seed.json beside this file) and small helpers (times, distances, PNG images).
 */
package com.dy.rider.stubserver

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Random
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

class Rider(
    val id: String, val userName: String, val mobile: String, val password: String, val dingtalk: Boolean,
    var token: String, val userType: Int, val avatar: String, val plate: String, val lineName: String
)

class Park(val id: String, val name: String, val address: String, val lat: Double, val lng: Double, val phone: String)

class Place(val address: String, val lat: Double, val lng: Double)

class Supplement(
    val id: Int, var weight: String, var length: String, var width: String, var height: String,
    var weightPrice: Double, var bulkPrice: Double, var total: Double, val createdAt: Long
) {
    var paid = false
    var payAt = 0L
    var tradeNo: String? = null
}

class CancelRecord(val order: Order, val riderId: String, val reason: String, val acceptAt: Long, val cancelAt: Long)

/** flow: 0 new (unassigned), 1 go to pickup, 2 arrived, 3 picked up, 4 delivering, 5 finished, -1 closed (cancelled). */
class Order(
    val id: String, val orderNo: String, val orderName: String, val itemName: String, val weight: Double,
    val typeId: String, val park: Park, val start: Place, val end: Place,
    val sender: List<String>, val receiver: List<String>, val idCard: String, val price: String, val remark: String,
    val insuredFee: Int, val credits: Int, val goodsImg: List<String>?, val idCheck: Boolean, val pickupCode: String?,
    val pushAt: Long, val startAt: Long
) {
    var flow = 0
    var riderId: String? = null
    var acceptAt = 0L
    var goAt = 0L
    var arriveAt = 0L
    var pickAt = 0L
    var doneAt = 0L
    var photos: List<String> = emptyList()
    var supplement: Supplement? = null
    val mobileLookups = mutableListOf<Long>()
    val directionType get() = if (pickupCode != null) "2" else "1"
}

class Version(val id: String, val version: String, var versionCode: String, val platform: String, val appUserType: String,
              val url: String, val remark: String, val details: List<String>)

/** Everything the server knows; built from the seed, then changed only by StubServer's handlers. */
class StubState(seed: JsonObject, now: Long) {
    val riders = mutableListOf<Rider>()
    val contacts = mutableListOf<Pair<String, Long>>()
    val parks = mutableListOf<Park>()
    val orderTypes = mutableListOf<Pair<String, String>>()
    val orders = mutableListOf<Order>()
    val cancels = mutableListOf<CancelRecord>()
    val smsCodes = mutableMapOf<String, Pair<String, Long>>()
    val uploads = mutableMapOf<String, ByteArray>()
    val newRiderUserType: Int = seed.int("new_rider_user_type", 1)
    val version: Version
    var nextId = 5000

    init {
        for (r in seed.arr("riders")) riders += Rider(r.str("id"), r.str("user_name"), r.str("mobile"), r.str("password"),
            r.bool("dingtalk"), r.str("token"), r.int("user_type", 1), r.str("avatar"), r.str("plate"), r.str("line_name"))
        for (c in seed.arr("contacts")) contacts += c.str("user_name") to c.get("mobile").asLong
        for (p in seed.arr("parks")) parks += Park(p.str("id"), p.str("car_park_name"), p.str("address"), p.dbl("lat"), p.dbl("lng"), p.str("phone"))
        for (t in seed.arr("order_types")) orderTypes += t.str("type_id") to t.str("type_name")
        val v = seed.getAsJsonObject("version")
        version = Version(v.str("id"), v.str("version"), v.str("version_code"), v.str("platform_type"), v.str("app_user_type"),
            v.str("url"), v.str("remark"), v.getAsJsonArray("details").map { it.asString })
        for (o in seed.arr("orders")) seedOrder(o, now)
    }

    private fun place(o: JsonObject) = Place(o.str("address"), o.dbl("lat"), o.dbl("lng"))

    private fun seedOrder(o: JsonObject, now: Long) {
        val state = o.str("state")
        val min = 60_000L
        // finished and cancelled orders: a clock time days_ago days back, clamped to now for today
        val doneAt = if (o.has("days_ago")) {
            val (h, m) = o.str("at", "10:00").split(":").map { it.toInt() }
            val c = Calendar.getInstance().apply {
                timeInMillis = now; add(Calendar.DAY_OF_MONTH, -o.int("days_ago", 0))
                set(Calendar.HOUR_OF_DAY, h); set(Calendar.MINUTE, m); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
            }
            minOf(c.timeInMillis, now - min)
        } else 0L
        val acceptAt = when (state) {
            "finished" -> doneAt - o.int("duration_min", 40) * min
            "cancelled" -> doneAt - 3 * min
            "new" -> 0L
            else -> now - o.int("accepted_min_ago", 10) * min
        }
        val pushAt = if (acceptAt > 0) acceptAt - 10 * min else now - 15 * min
        val park = parks.firstOrNull { it.id == o.str("park") } ?: parks.first()
        val sender = o.getAsJsonArray("sender").map { it.asString }
        val receiver = o.getAsJsonArray("receiver").map { it.asString }
        val order = Order(o.str("id"), o.str("order_no"), o.str("order_name"), o.str("item_name"), o.dbl("weight"),
            o.str("type_id"), park, place(o.getAsJsonObject("start")), place(o.getAsJsonObject("end")), sender, receiver,
            o.str("id_card"), o.str("price"), o.str("remark"), o.int("insured_fee", 0), o.int("credits_log_id", 0),
            if (o.has("goods_img")) o.getAsJsonArray("goods_img").map { it.asString } else null,
            o.bool("id_check"), if (o.has("pickup_code")) o.str("pickup_code") else null, pushAt, pushAt + 120 * min)
        order.riderId = if (o.has("rider")) o.str("rider") else null
        order.acceptAt = acceptAt
        order.flow = when (state) {
            "new" -> 0; "pickup" -> o.int("flow", 1); "delivery" -> 4; "finished" -> 5; else -> -1
        }
        if (order.flow >= 2) order.goAt = acceptAt + 2 * min
        if (order.flow >= 3) order.arriveAt = acceptAt + 10 * min
        if (order.flow >= 4) order.pickAt = acceptAt + 15 * min
        if (order.flow == 5) order.doneAt = doneAt
        if (state == "new") order.riderId = null
        orders += order
        if (state == "cancelled") cancels += CancelRecord(order, order.riderId ?: "", o.str("reason"), acceptAt, doneAt)
    }

    companion object {
        /** The seed: system property stubserver.seed, else the classpath resource next to this class, else stubs/server/seed.json up from the working directory. */
        fun readSeed(file: File? = null): JsonObject {
            val text = (file ?: System.getProperty("stubserver.seed")?.let { File(it) })?.readText()
                ?: StubState::class.java.getResourceAsStream("seed.json")?.use { it.readBytes().toString(Charsets.UTF_8) }
                ?: generateSequence(File(System.getProperty("user.dir")).absoluteFile) { it.parentFile }
                    .map { File(it, "stubs/server/seed.json") }.firstOrNull { it.isFile }?.readText()
                ?: error("seed.json of the stand-in server not found")
            return JsonParser().parse(text).asJsonObject
        }
    }
}

fun JsonObject.str(k: String, d: String = ""): String = if (has(k) && !get(k).isJsonNull) get(k).asString else d
fun JsonObject.int(k: String, d: Int): Int = if (has(k)) get(k).asInt else d
fun JsonObject.dbl(k: String): Double = get(k).asDouble
fun JsonObject.bool(k: String): Boolean = has(k) && get(k).asBoolean
fun JsonObject.arr(k: String): List<JsonObject> = if (has(k)) getAsJsonArray(k).map { it.asJsonObject } else emptyList()

fun fmt(pattern: String, t: Long): String = if (t <= 0) "" else SimpleDateFormat(pattern).format(Date(t))

fun round(v: Double, places: Int = 2): Double {
    var f = 1.0
    repeat(places) { f *= 10 }
    return Math.round(v * f) / f
}

/** Great-circle distance in km. */
fun haversine(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val r = 6371.0
    val dLat = Math.toRadians(lat2 - lat1)
    val dLng = Math.toRadians(lng2 - lng1)
    val a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
            Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2)
    return 2 * r * Math.asin(Math.sqrt(a))
}

/** A truecolor PNG of w x h pixels, colour per pixel from px (0xRRGGBB). */
fun png(w: Int, h: Int, px: (Int, Int) -> Int): ByteArray {
    val raw = ByteArrayOutputStream()
    for (y in 0 until h) {
        raw.write(0)
        for (x in 0 until w) { val c = px(x, y); raw.write(c shr 16 and 255); raw.write(c shr 8 and 255); raw.write(c and 255) }
    }
    val z = ByteArrayOutputStream()
    DeflaterOutputStream(z).use { it.write(raw.toByteArray()) }
    val out = ByteArrayOutputStream()
    val d = DataOutputStream(out)
    d.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
    fun chunk(type: String, data: ByteArray) {
        val crc = CRC32().apply { update(type.toByteArray()); update(data) }
        d.writeInt(data.size); d.write(type.toByteArray()); d.write(data); d.writeInt(crc.value.toInt())
    }
    chunk("IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(8).put(2).put(0).put(0).put(0).array())
    chunk("IDAT", z.toByteArray())
    chunk("IEND", ByteArray(0))
    return out.toByteArray()
}

/** A QR-looking picture for a trade number (finder squares plus bits from the text); the payment itself is a stand-in. */
fun qrPng(text: String): ByteArray {
    val n = 25
    // Unlike a real QR code, the text is not encoded: the modules are random bits seeded from
    // text.hashCode(), so one trade number always draws the same picture, but the picture carries
    // no readable data.
    val rnd = Random(text.hashCode().toLong())
    val bits = Array(n) { BooleanArray(n) { rnd.nextBoolean() } }
    for ((ox, oy) in listOf(0 to 0, n - 7 to 0, 0 to n - 7)) for (y in 0 until 7) for (x in 0 until 7)
        bits[oy + y][ox + x] = x == 0 || y == 0 || x == 6 || y == 6 || (x in 2..4 && y in 2..4)
    val s = 8
    val q = 4
    return png((n + 2 * q) * s, (n + 2 * q) * s) { x, y ->
        val mx = x / s - q
        val my = y / s - q
        if (mx in 0 until n && my in 0 until n && bits[my][mx]) 0x000000 else 0xFFFFFF
    }
}

/** A small coloured tile standing in for avatars and goods pictures. */
fun tilePng(name: String): ByteArray {
    val c = name.hashCode() and 0xFFFFFF or 0x404040
    return png(64, 64) { x, y -> if ((x / 16 + y / 16) % 2 == 0) c else 0xFFFFFF }
}
