/*
 * A JUnit rule that starts a python3 console process on a free loopback port with a token and a
 * temp file holding the seed JSON. It then points Api at that process and polls the port for up to
 * about five seconds (51 tries, 100 ms apart) until a connection succeeds. after() destroys the
 * process.
 */
package com.jalrotro.app

import java.io.File
import java.net.*
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment

/** Runs stubs/console.py on a free loopback port and points the app's settings at it. */
class Console(private val seed: String) : ExternalResource() {
    private lateinit var proc: Process
    val api by lazy { Api(RuntimeEnvironment.getApplication()) }

    override fun before() {
        val port = ServerSocket(0).use { it.localPort }
        val args = mutableListOf("python3", "stubs/console.py", "$port", "t0k")
        args += File.createTempFile("seed", ".json").apply { writeText(seed) }.path
        proc = ProcessBuilder(args).inheritIO().start()
        api.baseUrl = "http://127.0.0.1:$port"
        api.token = "t0k"
        for (i in 0..50) if (runCatching { Socket("127.0.0.1", port).close() }.isSuccess) break else Thread.sleep(100)
    }

    override fun after() = proc.destroy()
}
