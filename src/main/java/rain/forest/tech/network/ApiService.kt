package rain.forest.tech.network

import okhttp3.ResponseBody
import rain.forest.tech.entities.Configuration
import rain.forest.tech.entities.Member
import rain.forest.tech.entities.TokenVerificationResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The church server's calls. The token names the church whose members are read or added.
 */
interface ApiService {

    @GET("configuration")
    fun fetchConfiguration(): Call<Configuration?>

    @GET("verifyToken")
    fun verifyToken(@Query("token") token: String): Call<TokenVerificationResponse>

    @GET("members")
    fun getMembers(@Query("token") token: String?): Call<ArrayList<Member?>?>

    /**
     * A member with an id replaces that member; one without is added.
     */
    @POST("member")
    fun addMember(@Body member: Member, @Query("token") token: String?): Call<ResponseBody?>

    @DELETE("member")
    fun deleteMember(@Query("id") id: Int?): Call<ResponseBody?>
}
