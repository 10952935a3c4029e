/*
 * Reads five JSON lists from SharedPref once, when constructed, and answers id lookups against
 * them, while church and location lookups search lists the caller passes in. Each lookup is a
 * linear scan that returns the first element whose id matches, and returns null for a null id or
 * no match. Because the lists are read only at construction, later changes to the stored JSON
 * reach callers only through a new instance or by assigning these vars.
 */
package sk.gov.renrilio.util

import android.content.Context
import com.evsavex.mla.util.SharedPref
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import rain.forest.tech.entities.Church
import rain.forest.tech.entities.KeyValue
import rain.forest.tech.entities.Location
import rain.forest.tech.entities.Presbytery

class DropDownUtil(context: Context?) {

    var context: Context? = context
    /**
     * Public vars, so a caller may replace a list after construction, and every lookup reads the
     * current value.
     */
    var presbyteries: List<Presbytery>
    var designations: List<KeyValue>
    var employments: List<KeyValue>
    var qualifications: List<KeyValue>
    var professions: List<KeyValue>

    /**
     * Each list comes from its own key, and presbyteries come from the "districts" key. A null
     * context skips SharedPref entirely, and a list that is not stored is empty.
     */
    init {
        presbyteries = Gson().fromJson(
            context?.let { SharedPref.getString(it, "districts") },
            object : TypeToken<List<Presbytery>>() {}.type
        ) ?: emptyList()
        designations = Gson().fromJson(
            context?.let { SharedPref.getString(it, "designations") },
            object : TypeToken<List<KeyValue>>() {}.type
        ) ?: emptyList()
        employments = Gson().fromJson(
            context?.let { SharedPref.getString(it, "employments") },
            object : TypeToken<List<KeyValue>>() {}.type
        ) ?: emptyList()
        qualifications = Gson().fromJson(
            context?.let { SharedPref.getString(it, "qualifications") },
            object : TypeToken<List<KeyValue>>() {}.type
        ) ?: emptyList()
        professions = Gson().fromJson(
            context?.let { SharedPref.getString(it, "professions") },
            object : TypeToken<List<KeyValue>>() {}.type
        ) ?: emptyList()
    }

    /**
     * With designation ids 4, 7, 4 and id 4, the first entry is returned; id 9 scans all three and
     * returns null.
     */
    fun getDesignation(id: Int?): KeyValue? {
        designations.forEach {
            if (id != null && it.id == id) {
                return it
            }
        }
        return null
    }

    /**
     * A null churches list is treated as no match rather than an error.
     */
    fun getChurch(id: Int?, churches: ArrayList<Church>?): Church? {
        if (churches != null) {
            churches.forEach {
                if (id != null && it.id == id) {
                    return it
                }
            }
        }
        return null
    }

    fun getDistrict(id: Int?): Presbytery? {
        presbyteries.forEach {
            if (id != null && it.id == id) {
                return it
            }
        }
        return null
    }

    /**
     * Same null handling as getChurch, applied to the caller's locations.
     */
    fun getLocation(id: Int?, locations: ArrayList<Location>?): Location? {
        if (locations != null) {
            locations.forEach {
                if (id != null && it.id == id) {
                    return it
                }
            }
        }
        return null
    }

    /**
     * Like the other stored-list lookups, an empty qualifications list returns null at once.
     */
    fun getQualification(id: Int?): KeyValue? {
        qualifications.forEach {
            if (id != null && it.id == id) {
                return it
            }
        }
        return null
    }

    fun getProfession(id: Int?): KeyValue? {
        professions.forEach {
            if (id != null && it.id == id) {
                return it
            }
        }
        return null
    }

    fun getEmployment(id: Int?): KeyValue? {
        employments.forEach {
            if (id != null && it.id == id) {
                return it
            }
        }
        return null
    }
}
