/*
 * Checks the member details fragment opened from a list row: the fields shown as names rather than
 * ids, closing it, deleting a member with its progress dialog and list reload, and the toast when
 * the delete is refused or the server is down.
 */
package rain.forest.tech

import android.os.Looper
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MemberDetailFragmentTest : ServerTest() {

    @Test
    fun detailsShowTheMemberWithNamesAndClose() {
        val main = memberList().get()
        val details = openDetails(main, 0)
        val view = details.requireView()
        mapOf(
            R.id.name to "John Lalnghaka", R.id.phoneNumber to "9100000001", R.id.btnDesignation to "Elder",
            R.id.dateOfBirth to "5 March, 1980", R.id.address to "Hill Road", R.id.btnQualification to "Graduate",
            R.id.btnProfession to "Teacher", R.id.btnEmployment to "Government", R.id.gender to "Male",
            R.id.btnBaptism to "Yes", R.id.btnHcm to "Yes"
        ).forEach { (id, shown) -> assertEquals(shown, view.findViewById<TextView>(id).text.toString()) }

        view.findViewById<View>(R.id.close).performClick()
        // Removing the fragment is asynchronous, hence the wait.
        waitFor { main.supportFragmentManager.fragments.none { it is MemberDetailFragment } }
    }

    @Test
    fun deleteRemovesTheMemberAndReloadsTheList() {
        val main = memberList().get()
        val details = openDetails(main, 1)
        details.requireView().findViewById<TextView>(R.id.delete).performClick()
        // The delete shows a progress dialog at once, before the server replies.
        val progress = ShadowDialog.getLatestDialog()
        assertEquals("Deleting Member", progress.findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text.toString())
        waitForToast("Member Deleted Successfully")
        assertTrue(server.members(1).none { it["id"].asInt == 2 })
        waitFor { main.recyclerView.adapter?.itemCount == 1 }
        assertFalse(progress.isShowing)
        assertNull(main.supportFragmentManager.fragments.firstOrNull { it is MemberDetailFragment })

        // The last member, with the dialog closed before the server answers.
        val last = openDetails(main, 0).requireView()
        // Clears the earlier success toast so the next wait sees only this delete's toast.
        ShadowToast.reset()
        beforeTheServerAnswers {
            last.findViewById<TextView>(R.id.delete).performClick()
            last.findViewById<View>(R.id.close).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        waitForToast("Member Deleted Successfully")
        // With the last member gone the list is empty and shows the no-members message.
        waitFor { main.count.text.toString() == "Total Members: 0" && main.recyclerView.childCount == 0 }
        assertEquals("Members not added", main.error.text.toString())
    }

    @Test
    fun deleteRefusedOrWithTheServerDownSaysSo() {
        val main = memberList().get()
        val delete = openDetails(main, 0).requireView().findViewById<TextView>(R.id.delete)
        deleteElsewhere(1)
        delete.performClick()
        waitForToast("Unable to delete Member")
        // On failure the details stay open.
        assertTrue(main.supportFragmentManager.fragments.any { it is MemberDetailFragment })

        ShadowToast.reset()
        // Same toast when the server does not answer at all.
        server.stop()
        delete.performClick()
        waitForToast("Unable to delete Member")
    }
}
