/*
 * Checks the token dialog: an accepted token is stored and opens MainActivity with the church and
 * member count, wrong or unverifiable tokens only show toasts, and cancelling mid-check opens
 * nothing.
 */
package rain.forest.tech

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.evsavex.mla.util.SharedPref
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rain.forest.tech.entities.Church

@RunWith(RobolectricTestRunner::class)
class TokenFragmentTest : ServerTest() {

    @Test
    fun acceptedTokenOpensMainActivityAndIsCheckedAgainAtTheNextStart() {
        val intent = signIn("AB123")
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals("AB123", intent.getStringExtra("token"))
        // The church travels as Gson JSON text inside the intent.
        assertEquals("Bethel", Gson().fromJson(intent.getStringExtra("church"), Church::class.java).name)
        assertEquals("2", intent.getStringExtra("membersCount"))
        assertEquals("AB123", SharedPref.getString(RuntimeEnvironment.getApplication(), "token"))

        // With a token stored, the next start checks it again and opens MainActivity with it.
        val splash = launch()
        waitFor { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals("AB123", shadowOf(splash).nextStartedActivity.getStringExtra("token"))
    }

    @Test
    fun refusedTokensShowTheirToasts() {
        val splash = launch()
        val dialog = tokenDialogView(splash)
        val token = dialog.findViewById<TextView>(R.id.token)
        val submit = dialog.findViewById<TextView>(R.id.submit)

        token.text = "AB12"
        submit.performClick()
        waitForToast("Token must be 5 digit")

        token.text = "ZZ999"
        submit.performClick()
        waitForToast("Token Invalid")

        // With the server down verification fails, and nothing is opened or stored.
        server.stop()
        token.text = "AB123"
        submit.performClick()
        waitForToast("Unable to verify  token")
        assertNull(shadowOf(splash).nextStartedActivity)
        assertNull(SharedPref.getString(RuntimeEnvironment.getApplication(), "token"))
    }

    @Test
    fun dialogCancelledWhileTheTokenIsCheckedOpensNothing() {
        val splash = launch()
        val view = tokenDialogView(splash)
        val dialog = tokenDialog(splash)!!
        // The lock keeps the verification pending while the dialog is cancelled.
        beforeTheServerAnswers {
            view.findViewById<TextView>(R.id.token).text = "AB123"
            view.findViewById<TextView>(R.id.submit).performClick()
            dialog.requireDialog().cancel()
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The progress bar hides once the held reply arrives, which happens after the cancel.
        waitFor { dialog.progressBar.visibility == View.GONE }
        // Neither the dialog nor a started MainActivity remains after that late reply.
        assertNull(tokenDialog(splash))
        assertNull(shadowOf(splash).nextStartedActivity)
    }
}
