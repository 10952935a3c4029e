/*
 * Checks DropDownUtil's lookups by id over the lists stored in SharedPreferences, and over church
 * and location lists passed in, including null and unknown ids and an absent context.
 */
package sk.gov.renrilio.util

import com.evsavex.mla.util.SharedPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rain.forest.tech.entities.Church
import rain.forest.tech.entities.Location
import rain.forest.tech.entities.Presbytery

@RunWith(RobolectricTestRunner::class)
class DropDownUtilTest {
    /**
     * Robolectric gives each test a new application with empty preferences.
     */
    private val app = RuntimeEnvironment.getApplication()

    private fun stored(): DropDownUtil {
        // The lists are stored before the DropDownUtil is built from the same application.
        SharedPref.putString(app, "districts", """[{"id":1,"name":"North"},{"id":2,"name":"South"}]""")
        // Two designations share id 2 so the first-match rule can be checked.
        SharedPref.putString(app, "designations", """[{"id":1,"name":"Pastor"},{"id":2,"name":"Elder"},{"id":2,"name":"Later"}]""")
        SharedPref.putString(app, "qualifications", """[{"id":3,"name":"Graduate"}]""")
        SharedPref.putString(app, "employments", """[{"id":4,"name":"Student"}]""")
        SharedPref.putString(app, "professions", """[{"id":5,"name":"Farmer"}]""")
        return DropDownUtil(app)
    }

    @Test
    fun storedListsAreLookedUpById() {
        val util = stored()
        assertEquals("South", util.getDistrict(2)?.name)
        assertEquals("Pastor", util.getDesignation(1)?.name)
        assertEquals("Graduate", util.getQualification(3)?.name)
        assertEquals("Student", util.getEmployment(4)?.name)
        assertEquals("Farmer", util.getProfession(5)?.name)
    }

    @Test
    fun firstMatchWinsAndNullOrUnknownIdsGiveNull() {
        val util = stored()
        assertEquals("Elder", util.getDesignation(2)?.name)
        assertNull(util.getDesignation(null))
        // Id 4 exists only among employments, so the profession lookup finds nothing.
        assertNull(util.getProfession(4))
    }

    @Test
    fun churchesAndLocationsComeFromTheGivenList() {
        val util = stored()
        val church = Church(7, "Bethel", Presbytery(1, "North"), "", "", "")
        val location = Location(3, "Hill", arrayListOf(church))
        // Churches and locations come from the lists passed in, and a null list gives null.
        assertEquals(church, util.getChurch(7, location.churches))
        assertNull(util.getChurch(8, location.churches))
        assertNull(util.getChurch(7, null))
        assertEquals(location, util.getLocation(3, arrayListOf(location)))
        assertNull(util.getLocation(3, null))
    }

    @Test
    fun withoutAContextOrStoredListsEveryListIsEmpty() {
        // A null context and an application with nothing stored must both leave every list empty.
        listOf(DropDownUtil(null), DropDownUtil(app)).forEach { util ->
            assertEquals(0, util.presbyteries.size + util.designations.size + util.employments.size +
                util.qualifications.size + util.professions.size)
            // Lookups then find nothing, even for an id stored in another test.
            assertNull(util.getEmployment(4))
        }
    }
}
