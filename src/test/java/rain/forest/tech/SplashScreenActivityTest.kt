/*
 * Checks the launcher's splash screen: it stores the five lists from the configuration call, then
 * opens the token dialog, or on failure shows a toast and opens nothing.
 */
package rain.forest.tech

import android.os.Bundle
import android.view.View
import com.evsavex.mla.util.SharedPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SplashScreenActivityTest : ServerTest() {

    @Test
    fun startUpStoresTheFiveListsAndOpensTheTokenDialog() {
        val splash = launch()
        waitFor { tokenDialog(splash) != null }
        val app = RuntimeEnvironment.getApplication()
        mapOf(
            "districts" to "South Presbytery", "designations" to "Elder", "qualifications" to "Graduate",
            "employments" to "Unemployed", "professions" to "Farmer"
        ).forEach { (key, name) -> assertTrue(key, SharedPref.getString(app, key)!!.contains(name)) }
    }

    @Test
    fun refusedOrFailedLoadShowsTheToastAndHidesTheProgressBar() {
        refusedThenDown {
            val splash = launch()
            waitForToast("Unable to load  data")
            assertEquals(View.GONE, splash.progressBar.visibility)
            assertNull(tokenDialog(splash))
        }
    }

    @Test
    fun listsArrivingInTheBackgroundOpenTheTokenDialogOnReturn() {
        val splash = beforeTheServerAnswers {
            // The lock is held through pause, stop and state saving, so the lists arrive only
            // after the activity is in the background.
            Robolectric.buildActivity(SplashScreenActivity::class.java).setup().pause().stop().saveInstanceState(Bundle())
        }
        waitFor { tokenDialog(splash.get()) != null }
        splash.start().resume()
        // The dialog added while stopped is showing once the activity resumes.
        assertTrue(tokenDialog(splash.get())!!.dialog!!.isShowing)
    }
}
