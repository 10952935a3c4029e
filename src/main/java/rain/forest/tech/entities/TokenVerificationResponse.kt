/*
 * Maps the JSON key isTokenValid to isValid, alongside the church and a member count held as a
 * string.
 */
package rain.forest.tech.entities

import com.google.gson.annotations.SerializedName

class TokenVerificationResponse(
    @SerializedName("isTokenValid")
    var isValid: Boolean,
    var church: Church,
    var memberCount: String
)
