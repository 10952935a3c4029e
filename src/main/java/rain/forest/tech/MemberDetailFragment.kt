/*
 * Shows one member's details in a dialog and lets the user edit or delete that member. The member
 * arrives as a JSON string in the fragment arguments; onViewCreated binds the views, parses that
 * string with Gson and fills the views through displayData, which turns stored ids into labels.
 * Edit hands the same JSON and the saved token to AddMemberActivity and closes the dialog. Delete
 * sends a request through ApiService and shows a progress dialog while it runs. On success it
 * closes the dialog and notifies the OnDeleteListener held in the companion object.
 */
package rain.forest.tech

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.evsavex.mla.util.SharedPref
import com.google.gson.Gson

import okhttp3.ResponseBody

import rain.forest.tech.entities.Member
import rain.forest.tech.network.ApiClient
import rain.forest.tech.network.ApiService
import rain.forest.tech.util.DatetimeUtil
import rain.forest.tech.util.ProgressAlertDialog

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

import sk.gov.renrilio.util.DropDownUtil

class MemberDetailFragment : DialogFragment() {
    companion object {
        /**
         * Held in the companion, so one listener is shared by every instance and stays set after a
         * dialog closes; it is read only when a delete succeeds, so it must be set before then.
         */
        var onDeleteListener: OnDeleteListener? = null
        fun setOnDelete(listener: OnDeleteListener) {
            onDeleteListener = listener
        }
    }
    lateinit var btnLocation: TextView
    lateinit var btnDesignation: TextView
    lateinit var name: EditText
    lateinit var phoneNumber: EditText
    lateinit var dateOfBirth: TextView
    lateinit var address: EditText
    lateinit var qualification: TextView
    lateinit var gender: TextView
    lateinit var baptism: TextView
    lateinit var hcm: TextView
    lateinit var employment: TextView
    lateinit var profession: TextView
    lateinit var edit: TextView
    lateinit var close: ImageView
    lateinit var delete: TextView
    lateinit var dropDownUtil: DropDownUtil
    /**
     * The member on display, also reused as the payload for edit and as the id source for delete.
     */
    var member: Member? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_member_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be assigned before displayData runs, because getQualification reads this instance's
        // qualifications list.
        dropDownUtil = DropDownUtil(requireActivity())
        hcm = view.findViewById(R.id.btnHcm)
        baptism = view.findViewById(R.id.btnBaptism)
        delete = view.findViewById(R.id.delete)
        name = view.findViewById(R.id.name)
        edit = view.findViewById(R.id.edit)
        close = view.findViewById(R.id.close)
        phoneNumber = view.findViewById(R.id.phoneNumber)
        dateOfBirth = view.findViewById(R.id.dateOfBirth)
        address = view.findViewById(R.id.address)
        qualification = view.findViewById(R.id.btnQualification)
        gender = view.findViewById(R.id.gender)
        profession = view.findViewById(R.id.btnProfession)
        employment = view.findViewById(R.id.btnEmployment)
        btnDesignation = view.findViewById(R.id.btnDesignation)


        val gson = Gson()
        // Gson returns null for a missing "member" argument, so member can be null here;
        // displayData copes through safe calls and leaves the text fields blank.
        member = gson.fromJson(arguments?.getString("member"), Member::class.java)
        displayData(member)

        close.setOnClickListener {
            dismiss()
        }
        edit.setOnClickListener {
            val token = SharedPref.getString(requireContext(), "token")
            val i = Intent(requireActivity(), AddMemberActivity::class.java)
            // The member is serialized back into the same JSON form this dialog received, so
            // AddMemberActivity can read it the same way; the token is read from SharedPref under
            // "token".
            i.putExtra("member", Gson().toJson(member))
            i.putExtra("token",token)
            startActivity(i)

            // Closed at once, so this dialog and its pre-edit values are gone when the edit screen
            // returns.
            dismiss()


        }



        delete.setOnClickListener {

            deleteMember(member?.id)
        }
    }

    /**
     * Copies member into the views, mapping numeric codes to labels: designation, profession and
     * employment through DropDownUtil lookups, qualification through getQualification, and the
     * flags to fixed words.
     */
    private fun displayData(member: Member?) {
        val dropDownUtil = DropDownUtil(requireActivity())
        name.setText(member?.name)
        phoneNumber.setText(member?.phoneNumber)
        dateOfBirth.setText(DatetimeUtil.getPrettyDate(member?.dateOfBirth))
        address.setText(member?.address)
        btnDesignation.setText(dropDownUtil.getDesignation(member?.designation)?.name)
        qualification.setText(getQualification(member?.qualification))
        profession.setText(dropDownUtil.getProfession(member?.profession)?.name)
        employment.setText(dropDownUtil.getEmployment(member?.employment)?.name)
        // Only 0 gives Male; any other value, and a null member, shows Female. Baptism and HCM
        // likewise read 0 as No and every other value as Yes.
        gender.setText(if (member?.gender == 0) "Male" else "Female")
        baptism.setText(if (member?.baptism == 0) "No" else "Yes")
        hcm.setText(if (member?.holyCommunionMember == 0) "No" else "Yes")
    }

    /**
     * Shows the progress dialog, then enqueues the request so the network call runs
     * asynchronously; each callback path dismisses the progress dialog before its toast.
     */
    private fun deleteMember(memberId: Int?) {
        try {
            val dialog = ProgressAlertDialog()
            val progressDialog: AlertDialog =
                dialog.get(requireContext(), "Deleting Member")
            progressDialog.show()

            val api = ApiClient.getClient().create(ApiService::class.java)
            val call: Call<ResponseBody?> = api.deleteMember(memberId)
            call.enqueue(object : Callback<ResponseBody?> {
                // Retrofit calls onResponse for any HTTP reply, so error statuses are passed on to
                // onFailure. The toasts use the progress dialog's context, as this dialog may have
                // been closed meanwhile.
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    if (!response.isSuccessful) return onFailure(call, HttpException(response))
                    progressDialog.dismiss()
                    Toast.makeText(
                        progressDialog.context,
                        "Member Deleted Successfully",
                        Toast.LENGTH_SHORT
                    ).show()
                    dismiss()
                    // Called after dismiss and only for a successful HTTP status, since other
                    // statuses are routed to onFailure.
                    onDeleteListener?.onDelete()

                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable?) {
                    progressDialog.dismiss()
                    Toast.makeText(
                        progressDialog.context,
                        "Unable to delete Member",
                        Toast.LENGTH_SHORT
                    ).show()
                    t?.printStackTrace()
                }
            })


        } catch (e: Exception) {
            // Only errors raised while building or enqueueing the request land here, such as
            // requireContext failing on a detached fragment; network errors arrive in onFailure
            // instead.
            e.printStackTrace()
        }
    }

    /**
     * Notified once the server accepts a delete request.
     */
    interface OnDeleteListener {
        fun onDelete()
    }

    /**
     * Linear scan for the entry whose id equals id, returning its name. A null id or no match
     * returns an empty string, so the view shows blank; for example, id 3 returns the name of the
     * entry with id 3.
     */
    private fun getQualification(id: Int?): String {
        for (qualification in dropDownUtil.qualifications) {
            if (id != null) {
                if (qualification.id == id) return qualification.name
            }
        }
        return ""
    }

    /**
     * Same search as getQualification over the professions list, with an empty string for a null
     * or unknown id.
     */
    private fun getProfession(id: Int?): String {
        for (profession in dropDownUtil.professions) {
            if (id != null) {
                if (profession.id == id) return profession.name
            }
        }
        return ""
    }

    /**
     * Same search over the employments list, again returning an empty string when id is null or
     * matches nothing.
     */
    private fun getEmployment(id: Int?): String {
        for (emp in dropDownUtil.employments) {
            if (id != null) {
                if (emp.id == id) return emp.name
            }
        }
        return ""
    }

}
