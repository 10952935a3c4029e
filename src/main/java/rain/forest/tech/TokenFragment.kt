/*
 * Shows a dialog that takes a five-character token, checks it with the server over Retrofit and,
 * if the token is valid, stores it and opens MainActivity. onViewCreated binds the views and then
 * runs verifyToken straight away when a stored five-character token exists. Otherwise verifyToken
 * waits for the submit button. verifyToken shows the progress bar and enqueues the request. Both
 * callbacks hide the bar, then either show a toast or save the token and start MainActivity with
 * the token, the church as JSON and the member count.
 */
package rain.forest.tech

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import com.evsavex.mla.util.SharedPref
import com.google.gson.Gson

import rain.forest.tech.entities.TokenVerificationResponse
import rain.forest.tech.network.ApiClient
import rain.forest.tech.network.ApiService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TokenFragment : DialogFragment() {

    lateinit var tokenEditText: EditText
    lateinit var submit: Button
    lateinit var progressBar: ProgressBar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_token, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        tokenEditText = view.findViewById(R.id.token)
        submit = view.findViewById(R.id.submit)
        progressBar = view.findViewById(R.id.progressBar)


        // When the fragment has no activity, token stays null and no automatic check happens.
        val token = activity?.let { SharedPref.getString(it, "token") }

        // A stored token of the right length is checked without any input, so a dialog with a
        // saved token can move on by itself.
        if (token != null && token.length == 5) {
            verifyToken(token)
        }


        submit.setOnClickListener {
            // Length is the only check here, so any five characters are sent.
            if (tokenEditText.text.length == 5) {
                verifyToken(tokenEditText.text.toString())
            } else {
                Toast.makeText(activity, "Token must be 5 digit", Toast.LENGTH_SHORT).show()
            }
        }
        super.onViewCreated(view, savedInstanceState)
    }

    private fun verifyToken(token: String) {
        progressBar.visibility = View.VISIBLE
        // The catch only covers exceptions thrown while the call is built or enqueued. Network
        // errors arrive later in onFailure.
        try {
            var apiInterface = ApiClient.getClient().create(ApiService::class.java)
            var call = apiInterface.verifyToken(token)
            call.enqueue(object : Callback<TokenVerificationResponse> {
                override fun onFailure(call: Call<TokenVerificationResponse>, t: Throwable) {
                    progressBar.visibility = View.GONE
                    // A dialog closed while the token was checked has no screen to show anything on.
                    if (!isAdded) return
                    Toast.makeText(activity, "Unable to verify  token", Toast.LENGTH_SHORT).show()
                }

                override fun onResponse(call: Call<TokenVerificationResponse>, response: Response<TokenVerificationResponse>?) {
                    // The bar is hidden before the isAdded check, so it is reset even when the
                    // dialog is gone.
                    progressBar.visibility = View.GONE
                    if (!isAdded) return

                    // With Retrofit, body() is null for non-success HTTP statuses, so those end up
                    // in the Token Invalid branch too.
                    if (response != null && response.body() != null && response.body()!!.isValid) {
                        // The token is saved before MainActivity starts, so the next time this
                        // dialog opens it verifies that token on its own.
                        save(token)
                        val intent = Intent(activity, MainActivity::class.java)

                        intent.putExtra("token", token)
                        // The church is sent as a JSON string, so the receiver has to parse it
                        // back with Gson.
                        intent.putExtra("church", Gson().toJson(response.body()!!.church))
                        intent.putExtra("membersCount", response.body()!!.memberCount)
                        startActivity(intent)
                    } else {
                        Toast.makeText(activity, "Token Invalid", Toast.LENGTH_SHORT).show()
                    }


                }

            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Nothing is stored if the fragment is detached when this runs.
     */
    private fun save(token: String) {
        activity?.let { SharedPref.putString(it, "token", token) }
    }

}
