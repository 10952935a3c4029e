/*
 * Shows a list of Member rows in a RecyclerView: name, phone number, a designation resolved from
 * its id, and a round avatar picked by gender. Taps on a row's call button go to the OnCallClick
 * passed in. The context is captured when a holder is created and handed to bind on every bind.
 */
package rain.forest.tech.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import java.util.ArrayList

import rain.forest.tech.R
import rain.forest.tech.entities.Member

import sk.gov.renrilio.util.DropDownUtil

class MembersListAdapter(members: ArrayList<Member>, onCallClick: OnCallClick)
    : RecyclerView.Adapter<MembersListAdapter.SearchPersonViewHolder>() {
    /**
     * This is the same list object the caller passed in, so changes the caller makes show up after
     * a notify call.
     */
    val members: ArrayList<Member>
    /**
     * This is set in onCreateViewHolder, and RecyclerView always creates a holder before binding
     * it, so onBindViewHolder sees it initialised.
     */
    lateinit var context: Context
    var onCallClick: OnCallClick

    init {
        this.members=members
        this.onCallClick=onCallClick
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchPersonViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val personView = layoutInflater.inflate(R.layout.listview_row_farmer, parent, false)
        context = parent.context

        return SearchPersonViewHolder(personView)
    }

    override fun getItemCount(): Int {
        return members.size
    }

    override fun onBindViewHolder(holder: SearchPersonViewHolder, position: Int) {
        val personModel = members[position]

        holder.bind(personModel, context)
        // Replaces any earlier row listener with one that does nothing.
        holder.itemView.setOnClickListener(View.OnClickListener {
        })
        // The call button is looked up again on every bind, not kept in the holder.
        val button: View = holder.itemView.findViewById(R.id.call)
        button.setOnClickListener(View.OnClickListener {
            // Uses the position captured at bind time, so members must be rebound through notify
            // calls after any change to the list.
            onCallClick.onClick(members[position])
        })
    }

    class SearchPersonViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val name: TextView = view.findViewById(R.id.name)
        private val designation: TextView=view.findViewById(R.id.designation)
        private val phoneNumber: TextView = view.findViewById(R.id.phoneNumber)
        private val face: ImageView = view.findViewById(R.id.face)


        fun bind(member: Member, context: Context) {
            name.text = member.name
            phoneNumber.text = member.phoneNumber
            // When DropDownUtil finds no designation for the id, the safe call passes null and the
            // field shows as empty.
            designation.setText(DropDownUtil(context).getDesignation(member.designation)?.name)
            // Gender 1 gets the lady image. Gender 2 and any other value, such as 0, get the man
            // image.
            when(member.gender){
                2->Glide.with(context).load(R.drawable.man).circleCrop().into(face)
                1 ->Glide.with(context).load(R.drawable.lady).circleCrop().into(face)
                else ->Glide.with(context).load(R.drawable.man).circleCrop().into(face)
            }


        }
    }

    /**
     * Receives the Member of the row whose call button was tapped.
     */
    interface OnCallClick{
        fun onClick(member: Member)
    }

    interface OnFarmerClick{
        fun onClick(member: Member)
    }

}
