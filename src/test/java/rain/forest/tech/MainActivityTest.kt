package rain.forest.tech

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.evsavex.mla.util.SharedPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics make Glide decode real bitmaps, so faceColour reads actual pixel colours.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest : ServerTest() {

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** The colour at the middle of a row's face image, once Glide has loaded it. */
    private fun faceColour(main: MainActivity, row: Int): Int {
        val face = main.recyclerView.getChildAt(row).findViewById<ImageView>(R.id.face)
        // Glide loads off the main thread, so this waits until the bitmap is set.
        waitFor { face.drawable is BitmapDrawable }
        val bitmap = (face.drawable as BitmapDrawable).bitmap
        return bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)
    }

    @Test
    fun memberListShowsTheHeaderAndTheChurchsMembers() {
        val main = memberList().get()
        assertEquals("Mashi Shalom Ruth!", main.dataEntryName.text.toString())
        assertEquals("Bethel EPC", main.churchName.text.toString())
        assertEquals("Total Members: 2", main.count.text.toString())
        waitFor { main.recyclerView.childCount == 2 }
        val row = main.recyclerView.getChildAt(1)
        assertEquals("Mary Zothani", text(row, R.id.name))
        assertEquals("9100000002", text(row, R.id.phoneNumber))
        assertEquals("Member", text(row, R.id.designation))
        // Each row loads its own image, so the two rows show different colours.
        assertEquals(Color.rgb(30, 90, 200), faceColour(main, 0))
        assertEquals(Color.rgb(200, 40, 120), faceColour(main, 1))
    }

    @Test
    fun emptyChurchRefusedOrFailedLoadAndReloadOnReturn() {
        val main = memberList()
        deleteElsewhere(1)
        // Resuming the list fetches members again, so the delete made elsewhere shows up as one
        // fewer.
        main.pause().resume()
        waitFor { main.get().count.text.toString() == "Total Members: 1" }

        // Both the 404 answer and the stopped server must give the same toast and error text.
        refusedThenDown {
            main.pause().resume()
            waitForToast("Unable to load  data")
            assertEquals("Unable to load members", main.get().error.text.toString())
        }

        startServer()
        // Without the stored token the splash opens the token dialog again, so signing in with
        // CD456 reaches a church with no members.
        SharedPref.clearStringData(RuntimeEnvironment.getApplication(), "token")
        val empty = memberList("CD456").get()
        assertEquals(View.VISIBLE, empty.error.visibility)
        assertEquals("Members not added", empty.error.text.toString())
    }

    @Test
    fun menuOpensTheFormWithTheTokenAndLogsOut() {
        val main = memberList().get()
        val menu = main.findViewById<Toolbar>(R.id.toolbar).menu
        assertEquals("Add member", menu.findItem(R.id.addMember).title.toString())
        menu.performIdentifierAction(R.id.addMember, 0)
        val form = shadowOf(main).nextStartedActivity
        assertEquals(AddMemberActivity::class.java.name, form.component!!.className)
        // The form receives the signed-in token as an extra.
        assertEquals("AB123", form.getStringExtra("token"))

        menu.performIdentifierAction(R.id.logout, 0)
        // Logging out removes the stored token and closes the list.
        assertNull(SharedPref.getString(RuntimeEnvironment.getApplication(), "token"))
        assertTrue(main.isFinishing)
    }
}
