/*
 * Loads the app's configuration at launch and caches its lookup lists before asking for a token.
 * fetchConfiguration runs once from onCreate. When a reply has a body, its presbyteries,
 * designations, qualifications, employments and professions are written to SharedPref as JSON
 * strings, and then TokenFragment is added. A reply without a body, or a network failure, hides
 * the progress bar and shows a toast, and nothing here starts another request.
 */
package rain.forest.tech

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.evsavex.mla.util.SharedPref
import com.google.gson.Gson

import rain.forest.tech.entities.Configuration
import rain.forest.tech.network.ApiClient
import rain.forest.tech.network.ApiService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SplashScreenActivity : AppCompatActivity() {
    lateinit var progressBar: ProgressBar
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)
        progressBar = findViewById(R.id.progressBar)
        fetchConfiguration()



    }

    /**
     * The request is enqueued asynchronously, so onCreate returns at once and the progress bar
     * keeps spinning until a callback runs.
     */
    private fun fetchConfiguration() {
        val api = ApiClient.getClient().create(ApiService::class.java)
        val call: Call<Configuration?> = api.fetchConfiguration()
        call.enqueue(object : Callback<Configuration?> {
            override fun onResponse(
                call: Call<Configuration?>,
                response: Response<Configuration?>?
            ) {

                // Nothing is stored and no dialog opens unless a body is present. Without one, as
                // with error status codes, the failure message shows.
                if (response?.body() != null) {


                    val configuration = response.body()
                    // Presbyteries are stored under the key "districts", so readers of that key
                    // get this list. Gson writes a null list as the text null, so a missing list
                    // is still stored.
                    SharedPref.putString(
                        this@SplashScreenActivity,
                        "districts",
                        Gson().toJson(configuration?.presbyteries)
                    )
                    SharedPref.putString(
                        this@SplashScreenActivity,
                        "designations",
                        Gson().toJson(configuration?.designations)
                    )
                    SharedPref.putString(
                        this@SplashScreenActivity,
                        "qualifications",
                        Gson().toJson(configuration?.qualifications)
                    )
                    SharedPref.putString(
                        this@SplashScreenActivity,
                        "employments",
                        Gson().toJson(configuration?.employments)
                    )
                    SharedPref.putString(
                        this@SplashScreenActivity,
                        "professions",
                        Gson().toJson(configuration?.professions)
                    )

                    // This is shown only after all five lists are written. If the screen is in
                    // the background by then, it shows when the screen returns.
                    supportFragmentManager.beginTransaction().add(TokenFragment(), "").commitAllowingStateLoss()
                } else {
                    // Reuses the failure path with no Throwable, which is why onFailure takes a
                    // nullable t and does not read it.
                    onFailure(call, null)
                }

            }

            override fun onFailure(call: Call<Configuration?>, t: Throwable?) {
                // The bar is hidden for good on failure; the toast is the only sign that loading
                // stopped.
                progressBar.visibility = View.GONE
                Toast.makeText(
                    this@SplashScreenActivity,
                    "Unable to load  data",
                    Toast.LENGTH_SHORT
                ).show()
            }
        })


    }


}
