package rain.forest.tech

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AddMemberActivityTest : ServerTest() {

    /** The form as the member list's "Add member" opens it. */
    private fun form(main: MainActivity): AddMemberActivity {
        // The menu action makes MainActivity start the form; Robolectric only records that intent,
        // so the next line builds the activity from it.
        main.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.addMember, 0)
        return open(AddMemberActivity::class.java, shadowOf(main).nextStartedActivity).get()
    }

    /** Taps the picker and chooses the item with that title. */
    private fun pick(picker: TextView, title: String) {
        picker.performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // first throws if no item has the title, so a renamed option fails here rather than
        // silently picking nothing.
        val item = (0 until popup.menu.size()).map { popup.menu.getItem(it) }.first { it.title == title }
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
    }

    private fun datePicker(form: AddMemberActivity): DatePickerDialog {
        form.dateOfBirth.performClick()
        return ShadowDialog.getLatestDialog() as DatePickerDialog
    }

    /** Fills the form field by field, each after the submit's check that asks for it. */
    private fun fill(form: AddMemberActivity) {
        // Each toast must be the first failing check while that field and all later ones are
        // empty: with only the name set, submit next asks for the phone. The second pick in some
        // pairs fills a dependent field that has no toast of its own here.
        listOf<Pair<String, () -> Unit>>(
            "Name too short" to { form.name.setText("Lal Hmingi") },
            "phone number must be 10 digit" to { form.phoneNumber.setText("9123456789") },
            "date of birth not selected" to {
                val dialog = datePicker(form)
                // DatePicker months start at 0, so 2 is March, which shows as "5 March, 1990" and
                // is sent as "05-03-1990".
                dialog.updateDate(1990, 2, 5)
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
                shadowOf(Looper.getMainLooper()).idle()
            },
            "address not selected" to { form.address.setText("Hill Road") },
            "qualification not selected" to { pick(form.btnQualification, "Graduate") },
            "gender not selected" to { pick(form.btnGender, "Female") },
            "Employment not selected" to { pick(form.btnEmployment, "Private"); pick(form.btnProfession, "Teacher") },
            "Baptism not selected" to { pick(form.btnBaptism, "Yes"); pick(form.btnHcm, "Yes") },
            "Marital Status not selected" to { pick(form.btnMaritalStatus, "Not Married") },
            "Blood Group not selected" to { pick(form.bloodGroup, "B+"); pick(form.btnDesignation, "Deacon") },
        ).forEach { (toast, field) ->
            form.submit.performClick()
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
            field()
        }
    }

    @Test
    fun addMemberChecksEachFieldInOrderAndTheServerStoresIt() {
        val main = memberList()
        val form = form(main.get())
        fill(form)
        assertEquals("5 March, 1990", form.dateOfBirth.text.toString())
        form.submit.performClick()
        waitForToast("Church Member added successfully")
        assertTrue(form.isFinishing)
        val saved = server.members(1).last()
        mapOf(
            "id" to "3", "name" to "Lal Hmingi", "phoneNumber" to "9123456789", "dateOfBirth" to "05-03-1990",
            "address" to "Hill Road", "qualification" to "3", "gender" to "1", "employment" to "2",
            "profession" to "1", "baptism" to "1", "hcm" to "1", "maritalStatus" to "1", "bloodGroup" to "B+",
            "designation" to "3"
        ).forEach { (key, value) -> assertEquals(key, value, saved[key].asString) }
        // Pausing and resuming the list makes it fetch members again, so the count includes the
        // new one.
        main.pause().resume()
        waitFor { main.get().count.text.toString() == "Total Members: 3" }
    }

    @Test
    fun pickersFollowBaptismAndEmploymentAndBirthDatesEndTwelveYearsAgo() {
        val form = form(memberList().get())
        pick(form.btnBaptism, "No")
        assertEquals("No", form.btnHcm.text.toString())
        // Without a click listener the HCM picker is locked while baptism is No.
        assertFalse(form.btnHcm.hasOnClickListeners())
        pick(form.btnBaptism, "Yes")
        assertEquals("", form.btnHcm.text.toString())
        pick(form.btnHcm, "Yes")
        assertEquals(1, form.selectedHcm)

        pick(form.btnEmployment, "Student")
        assertEquals("Not Applicable", form.btnProfession.text.toString())
        assertFalse(form.btnProfession.hasOnClickListeners())
        pick(form.btnEmployment, "Government")
        pick(form.btnProfession, "Doctor")
        assertEquals(2, form.selectedProfession?.id)

        val twelveYearsAgo = Calendar.getInstance().apply { add(Calendar.YEAR, -12) }.timeInMillis
        // The minute of slack covers the time between the picker setting its limit and this test
        // computing its own.
        assertTrue(Math.abs(datePicker(form).datePicker.maxDate - twelveYearsAgo) < 60_000)
    }

    @Test
    fun serverDownKeepsTheFormAndTheUpArrowClosesIt() {
        val form = form(memberList().get())
        fill(form)
        // Stopping after fill means only the final submit meets a server that is down.
        server.stop()
        form.submit.performClick()
        waitForToast("Unable to save  data")
        assertFalse(form.isFinishing)
        shadowOf(form).clickMenuItem(android.R.id.home)
        assertTrue(form.isFinishing)
    }

    @Test
    fun editSendsTheMemberWithItsIdAndTheServerReplacesIt() {
        val main = memberList()
        openDetails(main.get(), 0).requireView().findViewById<View>(R.id.edit).performClick()
        val form = open(AddMemberActivity::class.java, shadowOf(main.get()).nextStartedActivity).get()
        assertEquals("John Lalnghaka", form.name.text.toString())
        form.name.setText("John Lalthanga")
        form.submit.performClick()
        waitForToast("Church Member added successfully")
        // The ids stay 1 and 2, so the edit replaced the member instead of adding one.
        assertEquals(listOf(1, 2), server.members(1).map { it["id"].asInt })
        assertEquals("John Lalthanga", server.members(1)[0]["name"].asString)
        main.pause().resume()
        waitFor { main.get().recyclerView.getChildAt(0)?.findViewById<TextView>(R.id.name)?.text == "John Lalthanga" }

        // A member that is gone from the server is refused, and the form stays.
        openDetails(main.get(), 1).requireView().findViewById<View>(R.id.edit).performClick()
        val gone = open(AddMemberActivity::class.java, shadowOf(main.get()).nextStartedActivity).get()
        deleteElsewhere(2)
        gone.submit.performClick()
        waitForToast("Unable to save  data")
        assertFalse(gone.isFinishing)
    }
}
