package rain.forest.tech

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import rain.forest.tech.network.ApiClient
import rain.forest.tech.network.ApiService
import stubs.ChurchServer

/**
 * Starts the church server stand-in for each test, points ApiClient at it, and opens the app the
 * way the phone's launcher does.
 */
abstract class ServerTest {
    lateinit var server: ChurchServer

    @Before
    fun startServer() {
        server = ChurchServer().start()
        System.setProperty("church.server.url", server.url)
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /** Runs the main looper, where the server's replies arrive, until the condition holds. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
    }

    /** Runs the block before the stand-in can answer: it replies under its own lock, held here. */
    fun <T> beforeTheServerAnswers(block: () -> T): T = synchronized(server, block)

    /** Deletes a member on the server behind the app's back, as another phone would. */
    fun deleteElsewhere(memberId: Int) {
        ApiClient.getClient().create(ApiService::class.java).deleteMember(memberId).execute()
    }

    fun waitForToast(text: String) = waitFor { ShadowToast.getTextOfLatestToast() == text }

    /** Runs the check with every call refused (the server answers 404), then with the server down. */
    fun refusedThenDown(check: () -> Unit) {
        System.setProperty("church.server.url", server.url + "missing/")
        ShadowToast.reset()
        check()
        server.stop()
        ShadowToast.reset()
        check()
    }

    /** Starts the activity of the manifest's MAIN/LAUNCHER intent, with the lists loaded. */
    fun launch(): SplashScreenActivity {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(intent.component!!.className) as Class<SplashScreenActivity>
        return Robolectric.buildActivity(launcher, intent).setup().get()
    }

    fun tokenDialog(splash: SplashScreenActivity): TokenFragment? =
        splash.supportFragmentManager.fragments.filterIsInstance<TokenFragment>().firstOrNull()

    /** The token dialog's view, once the splash screen has opened it. */
    fun tokenDialogView(splash: SplashScreenActivity): View {
        waitFor { tokenDialog(splash)?.view != null }
        return tokenDialog(splash)!!.requireView()
    }

    /** Types the token into the token dialog and returns the intent that opens MainActivity. */
    fun signIn(token: String = "AB123"): Intent {
        val splash = launch()
        val dialog = tokenDialogView(splash)
        dialog.findViewById<TextView>(R.id.token).text = token
        dialog.findViewById<TextView>(R.id.submit).performClick()
        waitFor { shadowOf(splash).peekNextStartedActivity() != null }
        return shadowOf(splash).nextStartedActivity
    }

    fun <T : Activity> open(activity: Class<T>, intent: Intent): ActivityController<T> =
        Robolectric.buildActivity(activity, intent).setup()

    /** Signs in and opens the member list as the token dialog does, with its members loaded. */
    fun memberList(token: String = "AB123"): ActivityController<MainActivity> {
        val main = open(MainActivity::class.java, signIn(token))
        waitFor { main.get().progressBar.visibility == View.GONE }
        return main
    }

    /** Taps the call button of a row of the member list. */
    fun openDetails(main: MainActivity, row: Int): MemberDetailFragment {
        waitFor { main.recyclerView.childCount > row }
        main.recyclerView.getChildAt(row).findViewById<View>(R.id.call).performClick()
        waitFor { main.supportFragmentManager.fragments.any { it is MemberDetailFragment && it.view != null } }
        return main.supportFragmentManager.fragments.filterIsInstance<MemberDetailFragment>().first()
    }
}
