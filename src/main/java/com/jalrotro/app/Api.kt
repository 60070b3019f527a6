/*
 * Keeps the server address, console token, a generated session id and a channel key in private
 * SharedPreferences, and wraps blocking HTTP calls to the server's app endpoints. Every request is
 * built by open, which adds the token header and timeouts, and its body is read by readAll. ping
 * posts the session id and stores any key the server returns; recent returns an empty list until
 * such a key is stored, so a successful ping must come first. Each public call catches every
 * exception and reports failure as false, null or an empty list.
 */
package com.jalrotro.app

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.UUID

/** 轻量 HTTP 客户端（baseUrl + 控制台 token 持久化）。 */
class Api(ctx: Context) {
    /**
     * The application context is used so that holding this object does not keep the caller's
     * Context alive.
     */
    private val prefs: SharedPreferences = ctx.applicationContext.getSharedPreferences("jalrotro", Context.MODE_PRIVATE)

    var baseUrl: String
        get() = prefs.getString("baseUrl", "https://chat.console.example") ?: ""
        set(v) = prefs.edit().putString("baseUrl", v.trim().trimEnd('/')).apply()

    /**
     * Sent as the x-console-token header on every request; it is empty until set.
     */
    var token: String
        get() = prefs.getString("token", "") ?: ""
        set(v) = prefs.edit().putString("token", v.trim()).apply()

    /**
     * On first read a random UUID is generated and saved, so later reads return the same id until
     * the preferences are cleared.
     */
    val sessionId: String
        get() {
            val s = prefs.getString("sid", "") ?: ""
            if (s.isNotEmpty()) return s
            val n = UUID.randomUUID().toString()
            prefs.edit().putString("sid", n).apply()
            return n
        }

    /**
     * Written by ping only when the server returns a non-empty key.
     */
    var channelKey: String
        get() = prefs.getString("key", "") ?: ""
        set(v) = prefs.edit().putString("key", v).apply()

    /**
     * The URL is baseUrl plus path joined as plain strings, with no encoding; openConnection does
     * not connect yet, so callers can still write a POST body.
     */
    private fun open(path: String, method: String): HttpURLConnection {
        val c = URL(baseUrl + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        c.connectTimeout = 5000
        c.readTimeout = 15000
        c.setRequestProperty("x-console-token", token)
        if (method == "POST") {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        }
        return c
    }

    private fun readAll(c: HttpURLConnection): String {
        // Reading responseCode sends the request if it has not been sent; for a non-2xx code the
        // error stream may be null, in which case the result is "".
        val stream = if (c.responseCode in 200..299) c.inputStream else c.errorStream
        return stream?.bufferedReader()?.use { it.readText() } ?: ""
    }

    /** 认证 + 取频道 key；返回服务端的 ok 字段。 */
    fun ping(): Boolean {
        return try {
            val c = open("/api/app/ping", "POST")
            val body = JSONObject().put("sid", sessionId).toString()
            // Kotlin's toByteArray encodes as UTF-8, which matches the charset declared in open.
            c.outputStream.use { it.write(body.toByteArray()) }
            val code = c.responseCode
            val text = readAll(c)
            c.disconnect()
            // Any code other than 200 gives false. A returned key is stored before ok is checked,
            // so it is saved even when ok is false.
            if (code != 200) false else {
                val o = JSONObject(text)
                o.optString("key", "").also { if (it.isNotEmpty()) channelKey = it }
                o.optBoolean("ok", false)
            }
        } catch (e: Exception) {
            false
        }
    }

    /** 发送一句话；返回服务端是否以 200 应答。 */
    fun say(text: String): Boolean {
        return try {
            val c = open("/api/app/say", "POST")
            val body = JSONObject().put("text", text).toString()
            c.outputStream.use { it.write(body.toByteArray()) }
            val code = c.responseCode
            readAll(c) // 读取并丢弃响应体
            c.disconnect()
            code == 200
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Returns null on a non-200 code or a missing data object. A missing headline or array falls
     * back to defaults or an empty list, but an array element that is not an object makes the
     * whole call return null.
     */
    fun status(): StatusData? {
        return try {
            val c = open("/api/app/status", "GET")
            val code = c.responseCode
            val text = readAll(c)
            c.disconnect()
            if (code != 200) return null
            val j = JSONObject(text).optJSONObject("data") ?: return null
            val head = j.optJSONObject("headline")?.let {
                StatusHead(it.optString("text", "正常"), it.optString("sub", ""), it.optString("tone", "normal"))
            } ?: StatusHead("正常", "", "normal")
            val metrics = mutableListOf<StatusMetric>()
            j.optJSONArray("metrics")?.let { a ->
                for (i in 0 until a.length()) {
                    val m = a.getJSONObject(i)
                    metrics.add(
                        StatusMetric(
                            m.optString("id"), m.optString("name"),
                            m.optInt("value", 0), m.optInt("min", 0), m.optInt("max", 1000),
                            m.optString("label"), m.optString("tier"),
                            m.optString("gap"), m.optString("note")
                        )
                    )
                }
            }
            val badges = mutableListOf<StatusBadge>()
            j.optJSONArray("badges")?.let { a ->
                for (i in 0 until a.length()) {
                    val b = a.getJSONObject(i)
                    badges.add(StatusBadge(b.optString("id"), b.optString("name"), b.optBoolean("on", false), b.optString("text")))
                }
            }
            val recent = mutableListOf<StatusDelta>()
            j.optJSONArray("recent")?.let { a ->
                for (i in 0 until a.length()) {
                    val r = a.getJSONObject(i)
                    recent.add(StatusDelta(r.optLong("t"), r.optString("name"), r.optInt("attach", 0), r.optInt("mood", 0)))
                }
            }
            StatusData(j.optString("name", "她"), head, metrics, badges, recent)
        } catch (e: Exception) {
            null
        }
    }

    fun usage(): UsageData? {
        return try {
            val c = open("/api/app/usage", "GET")
            val code = c.responseCode
            val text = readAll(c)
            c.disconnect()
            if (code != 200) return null
            val j = JSONObject(text)
            // Returns null when ok is false or totals is absent, while a missing today object
            // gives zeros for the daily fields.
            if (!j.optBoolean("ok", false)) return null
            val t = j.optJSONObject("totals") ?: return null
            val d = j.optJSONObject("today") ?: JSONObject()
            UsageData(
                j.optString("symbol", "¥"),
                t.optDouble("cost", 0.0),
                t.optLong("tokens", 0L),
                t.optLong("turns", 0L),
                t.optDouble("cacheHitRate", 0.0),
                t.optDouble("avgCostPerTurn", 0.0),
                d.optDouble("cost", 0.0),
                d.optLong("tokens", 0L),
                d.optLong("turns", 0L)
            )
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The key is URL-encoded and limit is put into the query as it is; any failure gives an empty
     * list, not null.
     */
    fun recent(limit: Int = 60): List<ChatMessage> {
        val key = channelKey
        if (key.isEmpty()) return emptyList()
        return try {
            val q = URLEncoder.encode(key, "UTF-8")
            val c = open("/api/socialV2/recent?key=$q&limit=$limit", "GET")
            val code = c.responseCode
            val text = readAll(c)
            c.disconnect()
            if (code != 200) return emptyList()
            val arr: JSONArray = JSONObject(text).optJSONArray("messages") ?: return emptyList()
            val out = ArrayList<ChatMessage>(arr.length())
            for (i in 0 until arr.length()) {
                val m = arr.getJSONObject(i)
                out.add(
                    ChatMessage(
                        seq = m.optLong("seq"),
                        text = m.optString("text"),
                        isSelf = m.optBoolean("isSelf", false),
                        time = m.optLong("time"),
                        hasMedia = m.optBoolean("hasMedia", false),
                        via = m.optString("via")
                    )
                )
            }
            out
        } catch (e: Exception) {
            emptyList()
        }
    }
}
