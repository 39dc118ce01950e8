/*
 * Base class for the Robolectric tests. Before each test it starts a TrackerServer on a port the
 * system picks and stores that port's URL as the app's base URL preference. After each test it
 * stops the server and clears the global user and the payment flag, so nothing carries over into
 * the next test. The helpers run the main looper, where Retrofit answers arrive, and read what the
 * tracker logged. With them a test can assert on the exact form fields the app sent, such as
 * fields turning "name {a=1, b=2}" into a=1 and b=2.
 */
package com.obvaria.sbt_integration

import android.os.Looper
import billing.PaymentProvider
import com.obvaria.sbt_integration.model.OrderBooking
import com.obvaria.sbt_integration.utils.PREFS_FILENAME
import com.obvaria.sbt_integration.utils.URL_BASE_KEY
import com.obvaria.sbt_integration.utils.userLogged
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress
import java.net.ServerSocket
import tracker.TrackerServer

/** Each test runs the app against its own tracker stand-in on a free loopback port. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    protected val tracker = TrackerServer()
    protected lateinit var server: HttpServer

    @Before
    fun startTracker() {
        // Port 0 asks for any free port; the real one is read back from the server's address.
        server = tracker.start(0)
        pointAt(server.address.port)
    }

    /** Points the app at a loopback port: the tracker's, or with none given one that nothing listens on. */
    protected fun pointAt(port: Int = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }) {
        // buildApiClient reads this preference on every request, so a test can switch servers
        // mid-flow and the next call goes to the new port. The default port comes from a loopback
        // socket that use closes before the URL is stored, and the URL ends in the slash Retrofit
        // needs.
        RuntimeEnvironment.getApplication().getSharedPreferences(PREFS_FILENAME, 0).edit()
            .putString(URL_BASE_KEY, "http://127.0.0.1:$port/api/Api/").commit()
    }

    @After
    fun stopTracker() {
        server.stop(0)
        userLogged = null
        PaymentProvider.paid = false
    }

    /** Runs the main looper, where the server's answers arrive, until the condition holds. */
    protected fun waitFor(condition: () -> Boolean) {
        // At most 250 rounds of running the main looper and sleeping 20 ms, so a test gets about
        // five seconds before failing with the last toast and the tracker's call log.
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out waiting; toast: ${latestToast()}; calls: ${tracker.log}")
    }

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    protected fun latestToast(): String? = ShadowToast.getTextOfLatestToast()

    /** An order as the booking screen builds it, on stop 11 of the route given. */
    protected fun order(idStudent: Int, idRoute: Int, price: Double, symbol: String = "\u00a3") = OrderBooking(
        11, idRoute, idStudent, "1", "monday,friday", "R$idRoute", "High Street", "Child $idStudent", price,
        "2026-12-15", "SW1A 1AA", if (symbol == "\u00a3") "GBP" else "EUR", symbol
    )

    /** The calls the tracker answered, by name. */
    protected fun calls(name: String) = tracker.log.filter { it.startsWith("$name ") }

    /** The fields of a logged call, as "key=value". */
    protected fun fields(call: String) = call.substringAfter("{").removeSuffix("}").split(", ").toSet()
}
