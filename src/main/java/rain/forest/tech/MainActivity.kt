/*
 * Shows the members of one church. onCreate reads a token, a church as JSON and a member count
 * from the launching intent, and fills the header. Each onResume uses that token to fetch members
 * through Retrofit, then either fills the list or shows an error text. Tapping a row opens
 * MemberDetailFragment with the member as JSON, and a delete listener registered with that
 * fragment triggers another fetch. The menu either starts AddMemberActivity with the token, or
 * clears the stored token and finishes.
 */
package rain.forest.tech

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evsavex.mla.util.SharedPref
import com.google.gson.Gson
import rain.forest.tech.adapter.MembersListAdapter
import rain.forest.tech.entities.Church
import rain.forest.tech.entities.Member
import rain.forest.tech.network.ApiClient
import rain.forest.tech.network.ApiService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class MainActivity : AppCompatActivity() {
    lateinit var recyclerView: RecyclerView
    lateinit var progressBar: ProgressBar
    lateinit var error: TextView
    lateinit var churchName: TextView
    lateinit var dataEntryName: TextView
    lateinit var count: TextView
    /**
     * Read once from the intent in onCreate, then sent with every fetch and passed to
     * AddMemberActivity; it is null if the extra is missing.
     */
    var token: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Registered through a class-level setter before any view exists, so a delete in any
        // detail dialog reloads this activity's list.
        MemberDetailFragment.setOnDelete(OnDelete())
        progressBar = findViewById<ProgressBar>(R.id.progressBar)
        error = findViewById<TextView>(R.id.error)
        recyclerView = findViewById<RecyclerView>(R.id.list)

        churchName = findViewById<TextView>(R.id.churchName)
        dataEntryName = findViewById<TextView>(R.id.dataEntryName)
        count = findViewById<TextView>(R.id.membersCount)

        token = intent.getStringExtra("token")
        val churchJson = intent.getStringExtra("church")
        val countMembers = intent.getStringExtra("membersCount")
        val church: Church = Gson().fromJson(churchJson, Church::class.java)
        dataEntryName.text = "Mashi Shalom " + church.dataEntryName + "!"
        // This intent value is shown only until the first fetch, whose result replaces it through
        // setCount.
        if (countMembers != null) {
            count.text = "Total Members: " + countMembers
        } else {
            count.text = "Total Members: 0"
        }
        churchName.text = church.name + " EPC"
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.showOverflowMenu()
    }

    /**
     * Fetching here rather than only in onCreate reloads the list after returning from
     * AddMemberActivity or the detail dialog.
     */
    override fun onResume() {
        fetchMembers()
        super.onResume()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.main, menu)


        // Only items 0 and 1 are recoloured; the span runs from 0 to the title length, so each
        // whole title draws in black.
        val mi = arrayOf(0, 1)
        for (i in mi) {
            val mThisMenu = menu?.getItem(i)


            val mNewTitle = SpannableString(mThisMenu?.title.toString())

            mNewTitle.setSpan(
                ForegroundColorSpan(Color.BLACK),
                0,
                mNewTitle.length,
                0
            )


            menu?.getItem(i)?.setTitle(mNewTitle)
        }


        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.addMember) {
            val intent = Intent(this, AddMemberActivity::class.java)
            intent.putExtra("token", token)
            startActivity(intent)
        } else if (item.itemId == R.id.logout) {
            SharedPref.clearStringData(this, "token")
            finish()
        }
        // The super result is returned even for the items handled above.
        return super.onOptionsItemSelected(item)
    }

    private fun fetchMembers() {
        error.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
        // Retrofit's enqueue runs the request off the main thread and delivers the callbacks on
        // it, so the callbacks can change views directly.
        val apiService = ApiClient.getClient().create(ApiService::class.java)
        val call = apiService.getMembers(token)
        call.enqueue(object : Callback<ArrayList<Member?>?> {
            override fun onResponse(
                call: Call<ArrayList<Member?>?>,
                response: Response<ArrayList<Member?>?>
            ) {
                // An HTTP error response also arrives here, so it is passed on to onFailure.
                if (!response.isSuccessful) return onFailure(call, HttpException(response))
                progressBar.visibility = View.GONE
                val members: ArrayList<Member?>? = response.body()
                // The count takes members.size before nulls are dropped, so three entries with one
                // null show 3 but only two rows.
                if (members != null && !members.isEmpty()) {
                    setCount(members.size)
                    val adapter =
                        MembersListAdapter(ArrayList(members.filterNotNull()), OnMemberClickImpl())
                    recyclerView.layoutManager = LinearLayoutManager(this@MainActivity)
                    recyclerView.adapter = adapter
                } else {
                    // An emptied list drops the rows and the count of the last load.
                    setCount(0)
                    recyclerView.adapter = null
                    error.visibility = View.VISIBLE
                    error.text = "Members not added"
                }
            }

            // Rows and the count from an earlier load stay on screen here; only the error text and
            // a toast are shown.
            override fun onFailure(call: Call<ArrayList<Member?>?>, t: Throwable) {
                progressBar.visibility = View.GONE
                Toast.makeText(
                    this@MainActivity, "Unable to load  data",
                    Toast.LENGTH_SHORT
                ).show()
                error.visibility = View.VISIBLE
                error.text = "Unable to load members"
            }
        })
    }

    fun setCount(membersCount: Int) {
        count.text = "Total Members: $membersCount"
    }

    inner class OnDelete : MemberDetailFragment.OnDeleteListener {
        override fun onDelete() {
            fetchMembers()
        }
    }

    inner class OnMemberClickImpl : MembersListAdapter.OnCallClick {
        override fun onClick(member: Member) {
            val dialog = MemberDetailFragment()
            val bundle = Bundle()
            // The member travels to the dialog as Gson JSON under the key "member" in its
            // arguments.
            bundle.putString("member", Gson().toJson(member))

            dialog.arguments = bundle
            dialog.show(supportFragmentManager, "")
        }
    }
}
