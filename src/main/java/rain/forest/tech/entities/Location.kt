/*
 * Holds a location's id, name and churches, with churches read from the JSON key church.
 */
package rain.forest.tech.entities

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class Location(
    val id: Int,
    var name: String,
    @SerializedName("church")
    var churches: ArrayList<Church>
)
