/*
 * Stand-in backend server for the rider app (not the real backend, which can't be had): a small
 * working replacement on NanoHTTPD. Every ConnService call is POST index.php with op/do/m in the
 * query and multipart parts in the body; answers are {"error_code","msg","data"} shaped as the
 * app's beans read them. State lives in memory, seeded at start from seed.json beside this file
 * (see StubState.readSeed), and every answer is computed from that state and the request.
 * The rider's token comes in the "token" header (or a "token" part); unknown or missing: -2.
 * SMS codes are printed on the console (the stand-in for the SMS gateway). Payment is a stand-in
 * too: additional_notify answers unpaid (-5) until test code calls markPaid in-process.
 * Start: main below (port 8086 on 127.0.0.1, or args[0]); tests: StubServer(0).apply { start() }.
 */
package com.dy.rider.stubserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import fi.iki.elonen.NanoHTTPD
import java.io.ByteArrayInputStream
import java.io.File
import java.util.Calendar
import java.util.Random

/**
 * Answers the rider app's POST requests to index.php by flattening the multipart body into one
 * name-to-text map, keeping the first uploaded file's name and bytes, then dispatching on op in
 * handle while holding the lock on state, so handlers read and change the in-memory riders,
 * orders, cancels and uploads one request at a time. Handlers refuse a request by throwing Fail
 * through fail(), which serve turns into an error_code/msg/data reply; any other exception becomes
 * code 1. An order's flow goes 0 (open), 1 (accepted), 2 (set off), 3 (arrived), 4 (picked), 5
 * (delivered), and cancel puts it back to 0 with a CancelRecord that the day and month statistics
 * count. GET requests get images from qrPng and tilePng, stored uploads or a padded apk, at URLs
 * that url builds from the port actually listened on.
 */
class StubServer(port: Int = 8086, seedFile: File? = null) : NanoHTTPD("127.0.0.1", port) {
    private val state = StubState(StubState.readSeed(seedFile), System.currentTimeMillis())
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val random = Random()

    /** Base URL of this server as the app's setting wants it, built from the port actually listened on. */
    val baseUrl: String get() = "http://127.0.0.1:$listeningPort/"

    private class Reply(val code: Int, val msg: String, val data: Any?)
    private class Fail(val code: Int, msg: String, val data: Any? = null) : RuntimeException(msg)

    private fun ok(msg: String, data: Any? = emptyMap<String, Any>()) = Reply(0, msg, data)
    private fun fail(msg: String, code: Int = 1, data: Any? = null): Nothing = throw Fail(code, msg, data)

    // ---- for test code only (in-process); nothing in the HTTP API can do this ----

    /** Marks paid the supplement whose trade number (QRCodeBean.order_no) or order id is given; false when none matches. */
    fun markPaid(tradeNoOrOrderId: String): Boolean = synchronized(state) {
        val s = state.orders.firstOrNull { it.supplement?.tradeNo == tradeNoOrOrderId || it.id == tradeNoOrOrderId }?.supplement
            ?: return false
        s.paid = true
        s.payAt = System.currentTimeMillis()
        true
    }

    /** The SMS code last sent to a mobile (what the console shows), or null. */
    fun smsCodeFor(mobile: String): String? = synchronized(state) { state.smsCodes[mobile]?.first }

    // ---- HTTP ----

    override fun serve(session: IHTTPSession): Response {
        val uri = session.uri
        if (session.method == Method.GET) return serveFile(uri)
        if (session.method != Method.POST || !uri.endsWith("index.php")) return text(Response.Status.NOT_FOUND, "not found")
        val p = HashMap<String, String>()
        var upload: Pair<String, ByteArray>? = null
        try {
            val files = HashMap<String, String>()
            // Text parts without their own Content-Type are decoded with the request's charset; make that UTF-8.
            val ct = session.headers["content-type"]
            if (ct != null && !ct.contains("charset", true)) session.headers["content-type"] = "$ct; charset=UTF-8"
            session.parseBody(files)
            for ((k, v) in session.parameters) v.firstOrNull()?.let { p[k] = it }
            for ((k, path) in files) {
                if (k == "postData") continue
                val name = session.parameters[k]?.firstOrNull()
                val bytes = if (path.isEmpty()) ByteArray(0) else File(path).readBytes()
                // Parts that carry a Content-Type (all of Retrofit's) land in files; those without a file name are text.
                if (name.isNullOrEmpty()) p[k] = bytes.toString(Charsets.UTF_8) else { p[k] = name; if (upload == null) upload = name to bytes }
            }
        } catch (e: Exception) {
            return json(Reply(1, "请求格式错误: ${e.message}", null))
        }
        val op = p["op"] ?: ""
        val reply = try {
            synchronized(state) { handle(op, p, session.headers["token"], upload) }
        } catch (f: Fail) {
            Reply(f.code, f.message ?: "", f.data)
        } catch (e: Exception) {
            Reply(1, "服务器错误: ${e.message}", null)
        }
        return json(reply)
    }

    private fun json(r: Reply): Response {
        val body = LinkedHashMap<String, Any?>()
        body["error_code"] = r.code
        body["msg"] = r.msg
        body["data"] = r.data
        return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", gson.toJson(body))
    }

    private fun text(status: Response.Status, s: String) = newFixedLengthResponse(status, "text/plain; charset=utf-8", s)

    private fun bytes(mime: String, b: ByteArray) = newFixedLengthResponse(Response.Status.OK, mime, ByteArrayInputStream(b), b.size.toLong())

    private fun serveFile(uri: String): Response {
        val name = uri.substringAfterLast('/')
        return when {
            uri.startsWith("/qr/") && name.endsWith(".png") -> bytes("image/png", qrPng(name.removeSuffix(".png")))
            uri.startsWith("/img/") -> bytes("image/png", tilePng(name))
            uri.startsWith("/upload/") -> synchronized(state) { state.uploads[name] }?.let {
                bytes(if (name.endsWith(".png")) "image/png" else "image/jpeg", it)
            } ?: text(Response.Status.NOT_FOUND, "not found")
            uri == "/download/rider.apk" -> bytes("application/vnd.android.package-archive", apkBytes())
            else -> text(Response.Status.NOT_FOUND, "not found")
        }
    }

    /** Stand-in apk: a text header padded to 64 KiB, so a download shows progress. */
    private fun apkBytes(): ByteArray {
        val head = "stand-in rider.apk version ${state.version.version} (${state.version.versionCode})\n".toByteArray()
        return ByteArray(64 * 1024) { if (it < head.size) head[it] else (it % 251).toByte() }
    }

    private fun url(path: String) = if (path.startsWith("/")) "http://127.0.0.1:$listeningPort$path" else path

    // ---- the API ----

    private fun handle(op: String, p: Map<String, String>, headerToken: String?, upload: Pair<String, ByteArray>?): Reply {
        val token = p["token"]?.takeIf { it.isNotEmpty() } ?: headerToken
        val rider = state.riders.firstOrNull { token != null && token.isNotEmpty() && it.token == token }
        fun me(): Rider = rider ?: fail("登录已失效，请重新登录", -2)
        return when (op) {
            "login" -> {
                if (p["tmp_auth_code"].isNullOrBlank()) fail("钉钉授权码为空")
                val r = state.riders.firstOrNull { it.dingtalk } ?: fail("该钉钉账号未绑定骑手")
                ok("登录成功", mapOf("token" to r.token))
            }
            "mobile_login" -> {
                val r = state.riders.firstOrNull {
                    it.mobile == p["mobile"] && it.password.isNotEmpty() && it.password == p["password"]
                } ?: fail("账号或密码错误")
                ok("登录成功", mapOf("token" to r.token))
            }
            "getUserInfo" -> ok("获取成功", userInfo(me()))
            "sendSmsCode" -> sendSms(p["send_mobile"] ?: "")
            "register" -> register(p)
            "expressContacts" -> ok("获取成功", state.contacts.map { mapOf("user_name" to it.first, "mobile" to it.second) })
            "newest" -> ok("获取成功", versionInfo())
            "expressOrderList" -> orderList(me(), p)
            "expressOrderDetail" -> ok("获取成功", detail(me(), order(p), p))
            "acceptExpressOrder" -> accept(me(), order(p))
            "cancelExpressOrder" -> cancel(me(), order(p), p["reason"] ?: "")
            "expressOrderCheck" -> check(me(), order(p), p["is_begin"])
            "expressOrderCheckPick" -> pick(me(), order(p))
            "expressOrderCheckDelivery" -> deliver(me(), order(p), p["payment_log_id"])
            "orderMobile" -> {
                val o = mine(me(), order(p))
                ok("获取成功", listOf(mapOf("names" to "寄件人 ${o.sender[0]}", "value" to o.sender[1]),
                    mapOf("names" to "收件人 ${o.receiver[0]}", "value" to o.receiver[1])))
            }
            "recordDriverCheckMobile" -> {
                me()
                val o = state.orders.firstOrNull { it.orderNo == p["order_no"] } ?: fail("订单不存在")
                o.mobileLookups += System.currentTimeMillis()
                ok("已记录")
            }
            "ScMyOrder" -> dayStats(me(), p["start_time"] ?: "")
            "ScMyOrderMonth" -> monthStats(me())
            "ScMyOrderDay" -> daysOfMonth(me(), p["year_month"] ?: "")
            "list" -> cargo(mine(me(), order(p)))
            "additional_info" -> confirmCargo(mine(me(), order(p)), p)
            "del_additional" -> {
                val o = mine(me(), order(p))
                val s = o.supplement ?: fail("没有补单信息")
                if (s.paid) fail("补单已支付，不能删除")
                o.supplement = null
                ok("删除成功")
            }
            "supplementOrder" -> {
                val o = mine(me(), order(p))
                val s = o.supplement ?: fail("请先填写货物重量或尺寸")
                if (s.paid) fail("补单已支付")
                if (s.total <= 0) fail("不需另补费用")
                val trade = "T${o.id}${System.currentTimeMillis() % 1_000_000}${random.nextInt(90) + 10}"
                s.tradeNo = trade
                ok("获取成功", mapOf("QRcode" to url("/qr/$trade.png"), "order_no" to trade, "total_price" to s.total))
            }
            "additional_notify" -> {
                me()
                val s = state.orders.mapNotNull { it.supplement }.firstOrNull { it.tradeNo != null && it.tradeNo == p["out_trade_no"] }
                    ?: fail("交易不存在")
                if (s.paid) ok("支付成功") else Reply(-5, "未支付", emptyMap<String, Any>())
            }
            "additional_images" -> {
                val o = mine(me(), order(p))
                val imgs = try {
                    JsonParser().parse(p["images"] ?: "").asJsonArray.map { it.asString }
                } catch (e: Exception) { fail("图片参数错误") }
                if (imgs.isEmpty()) fail("请上传货物照片")
                if (o.supplement?.paid == false) fail("请先支付补单费用")
                o.photos = imgs
                ok("提交成功")
            }
            "add_imgs" -> {
                me()
                val (name, b) = upload ?: fail("没有上传文件")
                val ext = name.substringAfterLast('.', "jpg").lowercase().takeIf { it.length in 2..4 } ?: "jpg"
                val file = "${state.nextId++}.$ext"
                state.uploads[file] = b
                ok("上传成功", url("/upload/$file"))
            }
            else -> fail("未知接口 op=$op")
        }
    }

    private fun order(p: Map<String, String>): Order = state.orders.firstOrNull { it.id == p["order_id"] } ?: fail("订单不存在")

    private fun mine(r: Rider, o: Order): Order = if (o.riderId == r.id) o else fail("不是您的订单")

    private fun sendSms(mobile: String): Reply {
        if (!Regex("1\\d{10}").matches(mobile)) fail("手机号格式不正确")
        if (state.riders.any { it.mobile == mobile }) fail("该手机号已注册")
        val code = (100000 + random.nextInt(900000)).toString()
        state.smsCodes[mobile] = code to System.currentTimeMillis()
        println("SMS code for $mobile: $code")
        return ok("验证码已发送", emptyMap<String, Any>())
    }

    private fun register(p: Map<String, String>): Reply {
        val mobile = p["mobile"] ?: ""
        val sent = state.smsCodes[mobile]
        if (sent == null || sent.first != p["smsCode"] || System.currentTimeMillis() - sent.second > 10 * 60_000) fail("验证码错误或已过期")
        if (state.riders.any { it.mobile == mobile }) fail("该手机号已注册")
        val pwd = p["password"] ?: ""
        if (pwd.length < 6) fail("密码至少6位")
        state.smsCodes.remove(mobile)
        val id = (state.nextId++).toString()
        state.riders += Rider(id, "骑手$id", mobile, pwd, false, "tk-$id-${random.nextInt(1_000_000)}",
            state.newRiderUserType, "/img/avatar-$id.png", "", "")
        return ok("注册成功", emptyMap<String, Any>())
    }

    // ---- orders ----

    private fun dist(p: Map<String, String>, lat: Double, lng: Double): Double {
        val uLat = p["user_lat"]?.toDoubleOrNull() ?: return 0.0
        val uLng = p["user_lng"]?.toDoubleOrNull() ?: return 0.0
        return round(haversine(uLat, uLng, lat, lng))
    }

    private fun tripKm(o: Order) = round(haversine(o.start.lat, o.start.lng, o.end.lat, o.end.lng), 1)

    private fun orderBean(o: Order, p: Map<String, String>): Map<String, Any?> = linkedMapOf(
        "id" to o.id, "order_no" to o.orderNo, "order_name" to o.orderName, "type_id" to o.typeId,
        "direction_type" to o.directionType, "flow_driver_type" to o.flow,
        "car_park_name" to o.park.name, "car_park_lat" to o.park.lat.toString(), "car_park_lng" to o.park.lng.toString(),
        "start_address" to o.start.address, "start_address_lat" to o.start.lat.toString(), "start_address_lng" to o.start.lng.toString(),
        "end_address" to o.end.address, "end_address_lat" to o.end.lat.toString(), "end_address_lng" to o.end.lng.toString(),
        "passenger_name" to o.sender[0], "passenger_mobile" to o.sender[1], "price" to o.price, "remark" to o.remark,
        "pushTime" to o.pushAt / 1000, "accept_time" to fmt("MM-dd HH:mm", if (o.acceptAt > 0) o.acceptAt else o.pushAt),
        "remain_time" to (((o.startAt - System.currentTimeMillis()) / 60_000).coerceAtLeast(0)).toString(),
        "start_time" to fmt("yyyy-MM-dd HH:mm", o.startAt),
        "km_driver_confirm_status" to if (o.flow >= 5) "1" else "0",
        "km_driver_pickup_time_start" to fmt("yyyy-MM-dd HH:mm", o.goAt),
        "km_driver_pickup_time_arrived" to fmt("yyyy-MM-dd HH:mm", o.arriveAt),
        "km_driver_pickup_time_picked" to fmt("yyyy-MM-dd HH:mm", o.pickAt),
        "km_driver_pickup_time_end" to fmt("yyyy-MM-dd HH:mm", o.doneAt),
        "km_pick_up_distance" to tripKm(o).toString(),
        "km_pick_up_time" to if (o.doneAt > 0) ((o.doneAt - o.acceptAt) / 60_000).toString() else "",
        "is_insured_fee" to if (o.insuredFee > 0) 1 else 0, "insured_fee_cost" to o.insuredFee, "credits_log_id" to o.credits
    )

    private fun orderList(r: Rider, p: Map<String, String>): Reply {
        val pick = state.orders.filter { it.riderId == r.id && it.flow in 1..3 }.sortedBy { it.acceptAt }
        val delivery = state.orders.filter { it.riderId == r.id && it.flow == 4 }.sortedBy { it.acceptAt }
        val data = linkedMapOf<String, Any>("pick_count" to pick.size, "delivery_count" to delivery.size)
        when (p["list_type"]) {
            "1" -> {
                // No distances in the rows: the app computes them; new orders come nearest first.
                data["new_order"] = state.orders.filter { it.flow == 0 }
                    .sortedBy { dist(p, it.start.lat, it.start.lng) }.map { orderBean(it, p) }
                data["park_list"] = state.parks.map { parkBean(it) }
                data["order_type"] = state.orderTypes.map { mapOf("type_id" to it.first, "type_name" to it.second) }
            }
            "2" -> data["pick_order"] = pick.map { orderBean(it, p) }
            "3" -> data["delivery_order"] = delivery.map { orderBean(it, p) }
            else -> fail("list_type 参数错误")
        }
        return ok("获取成功", data)
    }

    private fun parkBean(k: Park) = linkedMapOf(
        "id" to k.id, "car_park_name" to k.name, "car_park_simple" to k.name.take(2), "address" to k.address,
        "lat" to k.lat.toString(), "lng" to k.lng.toString(), "mobile" to k.phone, "phone" to k.phone, "province" to "云南省",
        "city" to "昆明市", "district" to "", "ad_code" to "530100", "free_distance" to "3", "starting_fare" to "8.00",
        "status" to "1", "is_del" to "0", "remark" to "", "uniacid" to "1", "update_time" to "", "update_user_id" to "",
        "update_user_name" to "", "user_name" to ""
    )

    private fun detail(r: Rider, o: Order, p: Map<String, String>): Map<String, Any?> {
        if (o.flow != 0 && o.riderId != r.id) fail("不是您的订单")
        val driver = state.riders.firstOrNull { it.id == o.riderId }
        val b = orderBean(o, p)
        return linkedMapOf(
            "id" to o.id, "order_no" to o.orderNo, "order_name" to o.orderName, "remark" to o.remark,
            "flow_driver_type" to o.flow.toString(), "direction_type" to o.directionType,
            "accept_time" to b["accept_time"], "km_driver_accept_order_time" to fmt("yyyy-MM-dd HH:mm", o.acceptAt),
            "km_driver_pickup_time_start" to b["km_driver_pickup_time_start"], "km_driver_pickup_time_arrived" to b["km_driver_pickup_time_arrived"],
            "km_driver_pickup_time_picked" to b["km_driver_pickup_time_picked"], "km_driver_pickup_time_end" to b["km_driver_pickup_time_end"],
            "consume_time" to if (o.doneAt > 0) "用时${(o.doneAt - o.acceptAt) / 60_000}分钟" else "",
            "car_park_name" to o.park.name, "car_park_lat" to o.park.lat.toString(), "car_park_lng" to o.park.lng.toString(),
            "start_address" to o.start.address, "start_address_lat" to o.start.lat.toString(), "start_address_lng" to o.start.lng.toString(),
            "end_address" to o.end.address, "end_address_lat" to o.end.lat.toString(), "end_address_lng" to o.end.lng.toString(),
            "startDistance" to dist(p, o.start.lat, o.start.lng).toString(), "endDistance" to dist(p, o.end.lat, o.end.lng).toString(),
            "passenger_name" to o.sender[0], "passenger_mobile" to o.sender[1],
            "id_card" to if (o.idCard.length > 6) o.idCard.take(6) + "*".repeat(o.idCard.length - 6) else o.idCard,
            "line_name" to (driver?.lineName ?: ""), "start_time" to fmt("yyyy-MM-dd HH:mm", o.startAt),
            "driver_name" to (driver?.userName ?: ""), "driver_mobile" to (driver?.mobile ?: ""),
            "car_license_plate_num" to (driver?.plate ?: ""), "goods_img" to o.goodsImg?.map { url(it) }
        )
    }

    private fun accept(r: Rider, o: Order): Reply {
        if (r.userType == -1) fail("该账号没有权限操作")
        if (o.flow != 0) fail("订单已被抢")
        o.flow = 1; o.riderId = r.id; o.acceptAt = System.currentTimeMillis()
        return ok("接单成功", emptyList<Any>())
    }

    /** Whole minutes between accept and now, both cut to the minute like the app's calcTimeDiff. */
    private fun minutesSinceAccept(o: Order) = System.currentTimeMillis() / 60_000 - o.acceptAt / 60_000

    private fun cancel(r: Rider, o: Order, reason: String): Reply {
        mine(r, o)
        if (o.flow !in 1..3) fail("订单已取货，不能取消")
        if (minutesSinceAccept(o) > 5) fail("接单超过5分钟，不能取消")
        if (reason.isBlank()) fail("请填写取消原因")
        state.cancels += CancelRecord(o, r.id, reason, o.acceptAt, System.currentTimeMillis())
        o.flow = 0; o.riderId = null; o.acceptAt = 0; o.goAt = 0; o.arriveAt = 0
        return ok("取消成功", emptyList<Any>())
    }

    private fun check(r: Rider, o: Order, isBegin: String?): Reply {
        mine(r, o)
        val now = System.currentTimeMillis()
        return when {
            isBegin == "1" && o.flow == 1 -> { o.flow = 2; o.goAt = now; ok("已出发去取货") }
            isBegin == "0" && o.flow == 2 -> { o.flow = 3; o.arriveAt = now; ok("已到达取货点") }
            isBegin != "1" && isBegin != "0" -> fail("is_begin 参数错误")
            else -> fail("订单状态已变更，请刷新")
        }
    }

    private fun pick(r: Rider, o: Order): Reply {
        mine(r, o)
        if (o.flow != 3) fail("订单状态已变更，请刷新")
        if (o.idCheck && o.photos.isEmpty())
            fail("请核验身份证", -3, mapOf("id_card" to o.idCard.takeLast(4), "order_id" to o.id.toInt()))
        o.flow = 4; o.pickAt = System.currentTimeMillis()
        return ok("取货成功")
    }

    private fun deliver(r: Rider, o: Order, code: String?): Reply {
        mine(r, o)
        if (o.flow != 4) fail("订单不在配送中")
        if (!code.isNullOrEmpty()) {
            if (code != o.pickupCode) fail("取件码错误")
        } else if (o.pickupCode != null) fail("该订单需输入取件码")
        o.flow = 5; o.doneAt = System.currentTimeMillis()
        return ok("确认收货成功")
    }

    // ---- statistics ----

    private fun finishedOf(r: Rider) = state.orders.filter { it.riderId == r.id && it.flow == 5 }
    private fun cancelsOf(r: Rider) = state.cancels.filter { it.riderId == r.id }
    private fun hours(list: List<Order>) = round(list.sumOf { (it.doneAt - it.acceptAt) / 3_600_000.0 }, 1)
    private fun km(list: List<Order>) = round(list.sumOf { tripKm(it) }, 1)

    private fun dayStats(r: Rider, day: String): Reply {
        if (!Regex("\\d{4}-\\d{2}-\\d{2}").matches(day)) fail("日期格式错误")
        val done = finishedOf(r).filter { fmt("yyyy-MM-dd", it.doneAt) == day }.sortedByDescending { it.doneAt }
        val cancelled = cancelsOf(r).filter { fmt("yyyy-MM-dd", it.cancelAt) == day }.sortedByDescending { it.cancelAt }
        val fulfill = done.map { o ->
            linkedMapOf("order_no" to o.orderNo, "order_name" to o.orderName, "car_park_name" to o.park.name,
                "direction_type" to o.directionType, "flow_driver_type" to o.flow, "remark" to o.remark,
                "start_address" to o.start.address, "start_address_lat" to o.start.lat.toString(), "start_address_lng" to o.start.lng.toString(),
                "end_address" to o.end.address, "end_address_lat" to o.end.lat.toString(), "end_address_lng" to o.end.lng.toString(),
                "accept_time" to fmt("MM-dd HH:mm", o.acceptAt), "km_driver_accept_order_time" to fmt("yyyy-MM-dd HH:mm", o.acceptAt),
                "km_driver_pickup_time_start" to fmt("MM-dd HH:mm", o.goAt), "km_driver_pickup_time_end" to fmt("MM-dd HH:mm", o.doneAt),
                "consume_time" to "用时${(o.doneAt - o.acceptAt) / 60_000}分钟", "km_pick_up_distance" to tripKm(o).toString(),
                "plan_arrival_time" to fmt("MM-dd HH:mm", o.startAt), "start_time" to fmt("yyyy-MM-dd HH:mm", o.startAt))
        }
        val cancel = cancelled.map { c ->
            linkedMapOf("order_no" to c.order.orderNo, "order_name" to c.order.orderName, "car_park_name" to c.order.park.name,
                "direction_type" to c.order.directionType, "remark" to c.order.remark, "detail" to c.reason,
                "start_address" to c.order.start.address, "end_address" to c.order.end.address,
                "accept_time" to fmt("MM-dd HH:mm", c.acceptAt), "cancel_time" to fmt("MM-dd HH:mm", c.cancelAt),
                "km_pick_up_distance" to tripKm(c.order).toString())
        }
        val num = linkedMapOf("finish" to done.size.toString(), "cancel" to cancelled.size.toString(),
            "distance" to km(done), "distance_time" to hours(done),
            "update_str" to "更新于 ${fmt("yyyy-MM-dd HH:mm", System.currentTimeMillis())}")
        return ok("获取成功", mapOf("order_num" to num, "order_list" to mapOf("fulfill" to fulfill, "cancel" to cancel)))
    }

    private fun monthStats(r: Rider): Reply {
        val done = finishedOf(r)
        val cancels = cancelsOf(r)
        val now = System.currentTimeMillis()
        val months = (done.map { fmt("yyyy-MM", it.doneAt) } + cancels.map { fmt("yyyy-MM", it.cancelAt) } + fmt("yyyy-MM", now))
            .toSortedSet().reversed()
        return ok("获取成功", months.map { ym ->
            val d = done.filter { fmt("yyyy-MM", it.doneAt) == ym }
            val (y, m) = ym.split("-").map { it.toInt() }
            val c = Calendar.getInstance().apply { clear(); set(y, m - 1, 1) }
            val last = if (ym == fmt("yyyy-MM", now)) Calendar.getInstance().get(Calendar.DAY_OF_MONTH) else c.getActualMaximum(Calendar.DAY_OF_MONTH)
            linkedMapOf("id" to ym.replace("-", ""), "driver_id" to r.id, "year_month" to ym, "month" to "${y}年${m}月",
                "date_scope" to "%02d.01-%02d.%02d".format(m, m, last), "finish" to d.size.toString(),
                "cancel" to cancels.count { fmt("yyyy-MM", it.cancelAt) == ym }.toString(),
                "distance" to km(d).toString(), "distance_time" to hours(d).toString(),
                "create_time" to fmt("yyyy-MM-dd HH:mm:ss", now))
        })
    }

    private fun daysOfMonth(r: Rider, ym: String): Reply {
        if (!Regex("\\d{4}-\\d{2}").matches(ym)) fail("月份格式错误")
        val done = finishedOf(r).filter { fmt("yyyy-MM", it.doneAt) == ym }
        val cancels = cancelsOf(r).filter { fmt("yyyy-MM", it.cancelAt) == ym }
        val days = (done.map { fmt("yyyy-MM-dd", it.doneAt) } + cancels.map { fmt("yyyy-MM-dd", it.cancelAt) }).toSortedSet().reversed()
        val now = System.currentTimeMillis()
        return ok("获取成功", days.map { day ->
            val d = done.filter { fmt("yyyy-MM-dd", it.doneAt) == day }
            linkedMapOf("id" to day.replace("-", ""), "driver_id" to r.id, "day" to day,
                "date_scope" to "${day.substring(5, 7)}月${day.substring(8)}日", "finish" to d.size.toString(),
                "cancel" to cancels.count { fmt("yyyy-MM-dd", it.cancelAt) == day }.toString(),
                "distance" to km(d).toString(), "distance_time" to hours(d).toString(),
                "create_time" to fmt("yyyy-MM-dd HH:mm:ss", now))
        })
    }

    // ---- cargo supplement ----

    private fun supplementBean(o: Order, s: Supplement) = linkedMapOf(
        "id" to s.id.toString(), "additional_id" to s.id.toString(), "order_id" to o.id, "is_del" to "0",
        "is_pay" to if (s.paid) 1 else 0, "pay_time" to fmt("yyyy-MM-dd HH:mm:ss", s.payAt),
        "weight" to s.weight, "length" to s.length, "width" to s.width, "height" to s.height,
        "weight_price" to s.weightPrice, "bulk_price" to s.bulkPrice, "total_price" to s.total,
        "additional_pay_qrcode" to (s.tradeNo?.let { url("/qr/$it.png") } ?: ""),
        "additional_end_time" to fmt("yyyy-MM-dd HH:mm:ss", s.createdAt + 30 * 60_000)
    )

    /** status 1: nothing settled yet (photos, sizes); 3: supplement paid, photos still due; 2: photos in. */
    private fun cargo(o: Order): Reply {
        val s = o.supplement
        val status = when { o.photos.isNotEmpty() -> 2; s?.paid == true -> 3; else -> 1 }
        return ok("获取成功", linkedMapOf(
            "order_info" to mapOf("item_name" to o.itemName, "order_id" to o.id, "weight" to o.weight),
            "additional_info" to s?.let { supplementBean(o, it) }, "status" to status))
    }

    /** The app's calcPrice: 1.5 per unit over 20, by weight and by volume weight L*W*H/5000; the larger counts. */
    private fun confirmCargo(o: Order, p: Map<String, String>): Reply {
        fun num(k: String) = (p[k] ?: "0").ifEmpty { "0" }.toDoubleOrNull()?.takeIf { it >= 0 } ?: fail("$k 参数错误")
        val w = num("weight"); val l = num("length"); val wd = num("width"); val h = num("height")
        val weightPrice = round(maxOf(0.0, (w - 20) * 1.5))
        val bulkPrice = round(maxOf(0.0, (l * wd * h / 5000 - 20) * 1.5))
        val total = maxOf(weightPrice, bulkPrice)
        if (total <= 0) fail("不需另补费用")
        val old = o.supplement
        if (old?.paid == true) fail("补单已支付，不能修改")
        val s = Supplement(old?.id ?: state.nextId++, p["weight"] ?: "", p["length"] ?: "", p["width"] ?: "", p["height"] ?: "",
            weightPrice, bulkPrice, total, System.currentTimeMillis())
        o.supplement = s
        return ok("提交成功", linkedMapOf<String, Any>(
            "additional_id" to s.id, "order_id" to o.id.toInt(), "weight" to s.weight, "length" to s.length, "width" to s.width,
            "height" to s.height, "weight_price" to weightPrice, "bulk_price" to bulkPrice, "total_price" to total,
            "additional_pay_qrcode" to "", "additional_end_time" to fmt("yyyy-MM-dd HH:mm:ss", s.createdAt + 30 * 60_000)))
    }

    // ---- rider and version ----

    private val userInfoFields = ("IDcard address age avatar birth birth_day birth_month birth_year car_id car_license_plate_num " +
        "car_owner_id car_owner_name car_park_status certAddress certificate_no check_line_group_ids city city_car_id " +
        "city_car_license_plate_num commercial_type_value contact_address contract_company contract_date_no contract_date_off " +
        "create_time dev_info device_id ding_open_id ding_user_id district driver_census driver_contact_address " +
        "driver_language_level driver_license_off driver_license_on driver_nationality driver_status driver_type " +
        "driving_permit_no duty dy_coin education_name education_value emergency_contact emergency_contact_address " +
        "emergency_contact_phone entry_department entry_time expiration_time flow_car_id flow_car_license_plate_num " +
        "full_time_driver gender get_driver_license_date get_net_car_proof_date id imei in_driver_black_list is_car_owner " +
        "is_del is_driving_licence is_driving_permit is_online_licence is_settlement is_taxi_driver job_number license_id " +
        "license_photo_id line_group_ids listening_status mainDept mainDeptId marital_status_name marital_status_value " +
        "mobile nation_name nation_value net_car_issue_date net_car_issue_org net_car_proof_off net_car_proof_on nick_name " +
        "op_time op_user_name open_id order_limit_val order_op_auth order_show_type p_id p_user_name password photo_id " +
        "position province register_date register_region remark resign_time role_ids role_names safe_driving secrecy " +
        "simple_name status sys_user_id test_mode token track_status uid uniacid update_time update_user_id " +
        "update_user_name user_code user_group_ids user_name user_no").split(" ")

    private fun userInfo(r: Rider): Map<String, Any> {
        val m = LinkedHashMap<String, Any>()
        for (f in userInfoFields) m[f] = ""
        m += mapOf("id" to r.id, "uid" to r.id, "user_name" to r.userName, "nick_name" to r.userName, "mobile" to r.mobile,
            "avatar" to url(r.avatar), "token" to r.token, "user_type" to r.userType, "car_license_plate_num" to r.plate,
            "city" to "昆明市", "province" to "云南省", "status" to "1", "is_del" to "0", "driver_status" to "1",
            "ding_user_id" to if (r.dingtalk) "ding${r.id}" else "", "job_number" to "QS${r.id}", "uniacid" to "1")
        return m
    }

    private fun versionInfo(): Map<String, Any> {
        val v = state.version
        return linkedMapOf("id" to v.id, "version" to v.version, "version_code" to v.versionCode, "url" to url(v.url),
            "platform_type" to v.platform, "app_user_type" to v.appUserType, "remark" to v.remark, "is_del" to "0",
            "create_time" to "", "update_time" to "", "update_user_id" to "", "update_user_name" to "",
            "version_update_detail" to v.details)
    }
}

/** Starts the stand-in server on 127.0.0.1 (port args[0], default 8086) and blocks until killed. */
fun main(args: Array<String>) {
    val server = StubServer(args.firstOrNull()?.toInt() ?: 8086)
    server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false)
    println("Stand-in rider server listening on ${server.baseUrl}")
    Thread.currentThread().join()
}
