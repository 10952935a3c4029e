/*
 * Holds one member's details, with nullable id and church, integer codes for fields such as gender
 * and profession, and hcm mapped to holyCommunionMember.
 */
package rain.forest.tech.entities

import com.google.gson.annotations.SerializedName

data class Member(
    val id: Int?,
    var church: Church?,
    var name: String,
    var phoneNumber: String,
    var qualification: Int?,
    var gender: Int?,
    var maritalStatus: Int?,
    var profession: Int?,
    var employment: Int?,
    var designation: Int?,
    var address: String,
    var dateOfBirth: String,
    var bloodGroup: String,
    @SerializedName("hcm")
    var holyCommunionMember: Int?,
    var baptism: Int?
)
