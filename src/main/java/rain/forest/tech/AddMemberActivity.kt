/*
 * Shows a form for one church member, filled from a member passed in as JSON or left blank, and
 * posts it to the server. onCreate binds the views, reads the token and member extras, and wires
 * the validation on submit, the popup pickers and the date picker. Each picker writes its choice
 * to a selected field and to its button's label. getMember builds a Member from those fields and
 * the text inputs. addMember sends it and closes the screen when the server accepts it. Some
 * pickers only become usable after another choice: holy communion after baptism, and profession
 * after employment.
 */
package rain.forest.tech

import android.app.DatePickerDialog
import android.os.Bundle
import android.text.method.DigitsKeyListener
import android.text.method.TextKeyListener
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.gson.Gson

import java.util.Calendar

import okhttp3.ResponseBody

import rain.forest.tech.entities.Church
import rain.forest.tech.entities.KeyValue
import rain.forest.tech.entities.Member
import rain.forest.tech.network.ApiClient
import rain.forest.tech.network.ApiService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

import sk.gov.renrilio.util.DropDownUtil

/**
 * The selected fields hold the state that getMember reads when submitting. The TextView buttons
 * only show labels to the user.
 */
class AddMemberActivity : AppCompatActivity() {

    /**
     * Passed into the Member as its church, but nothing in this class assigns it.
     */
    var selectedChurch: Church? = null

    /**
     * Holds the birth date as "dd-MM-yyyy" for the request, while the dateOfBirth view shows a
     * readable form of the same date.
     */
    var selectedDateOfBirth = ""
    /**
     * The auth token from the launching intent, passed unchanged with every addMember call. It is
     * null if the extra is absent.
     */
    var token: String? = null
    /**
     * Supplies the id and name lists for the designation, qualification, profession and employment
     * pickers. It stays null if its constructor throws, and then displayData does nothing and
     * those pickers fail when opened because of the !! on their lists.
     */
    var dropDownUtil: DropDownUtil? = null

    lateinit var progressBar: ProgressBar

    lateinit var name: EditText
    lateinit var phoneNumber: EditText
    lateinit var address: EditText
    lateinit var submit: Button
    /**
     * Null for a new member. It is set from the passed member so the request carries that member's
     * id.
     */
    var memberId: Int? = null
    /**
     * Popup item ids become the stored codes: gender is 0 for Male and 1 for Female, and marital
     * status is 0 for Married and 1 for Not Married.
     */
    var selectedGender: Int?=null
    var selectedMaritalStatus: Int?=null
    var selectedDesignation: KeyValue?=null
    var selectedProfession :KeyValue?=null
    var selectedEmployment: KeyValue?=null
    var selectedQualification: KeyValue?=null
    /**
     * Baptism and holy communion use 0 for No and 1 for Yes. Choosing No for baptism forces
     * selectedHcm to 0.
     */
    var selectedBaptism: Int?=null
    var selectedHcm: Int?=null
    lateinit var dateOfBirth :TextView
    lateinit var bloodGroup  :TextView
    lateinit var btnHcm  :TextView
    lateinit var btnBaptism :TextView
    lateinit var btnQualification :TextView
    lateinit var btnProfession :TextView
    lateinit var btnEmployment :TextView
    lateinit var btnMaritalStatus :TextView
    lateinit var btnDesignation :TextView
    lateinit var btnGender :TextView


    /**
     * The order of steps matters. Views must be bound before displayData writes to them, and
     * dropDownUtil must exist before displayData and the list pickers use it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_member)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.apply {
            title = "Member Detail"
            setDisplayHomeAsUpEnabled(true)
        }

        // Read once here and reused for every submit during the life of this activity.
        token = intent.getStringExtra("token")
        name = findViewById(R.id.name)
        bloodGroup = findViewById(R.id.btnBloodGroup)
        phoneNumber = findViewById(R.id.phoneNumber)
        dateOfBirth = findViewById(R.id.dateOfBirth)
        btnMaritalStatus = findViewById(R.id.btnMaritalStatus)
        address = findViewById(R.id.address)
        btnProfession = findViewById(R.id.btnProfession)
        btnQualification = findViewById(R.id.btnQualification)
        btnEmployment = findViewById(R.id.btnEmployment)
        submit = findViewById(R.id.submit)
        btnGender = findViewById(R.id.btnGender)
        progressBar = findViewById(R.id.progressBar)
        btnBaptism = findViewById(R.id.btnBaptism)
        btnHcm = findViewById(R.id.hcm)
        btnDesignation = findViewById(R.id.btnDesignation)

        try {
            dropDownUtil = DropDownUtil(this)
        }catch (e:Exception){
            e.printStackTrace()
        }


        // When there is no "member" extra, Gson returns null for the null JSON string, so the form
        // opens empty and in edit mode.
        val member: Member? = Gson().fromJson(intent.getStringExtra("member"),Member::class.java)
        if (member !=null){
            memberId = member.id
            displayData(member)
            disableEdit()
        }else{
            enableEdit()
        }




        // Checks run in order, and the first failing one shows its toast and stops. Designation
        // and profession are never required. For example, a 9 character phone number fails at the
        // second check, even if later fields are also empty.
        submit.setOnClickListener {
            // Counts characters, not words, so "Ann B" (5 characters) passes.
            if (name.text.length < 5) {
                toast("Name too short")
            } else if (phoneNumber.text.length < 10) {
                toast("phone number must be 10 digit")
            } else if (dateOfBirth.text == "") {
                toast("date of birth not selected")
            } else if (address.text.toString() == "") {
                toast("address not selected")
            }else if (selectedQualification == null) {
                toast("qualification not selected")
            }else if (selectedGender == null) {
                toast("gender not selected")
            }else if (selectedEmployment == null) {
                toast("Employment not selected")
            }else if (selectedBaptism == null) {
                toast("Baptism not selected")
            }else if (selectedHcm == null) {
                toast("Holy Communion not selected")
            }else if (selectedMaritalStatus == null) {
                toast("Marital Status not selected")
            }else if (bloodGroup.text.toString() == "") {
                toast("Blood Group not selected")
            } else {
                addMember()
            }


        }
        //configure popup
        configurePopup()
        //configure date of birth picker
        configureDatePicker(dateOfBirth)
    }

    private fun toast(message:String) {
        Toast.makeText(this,message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Copies a member into both the labels and the selected fields, so an unchanged form resubmits
     * the same codes. Gender, marital status, baptism and holy communion labels are derived from
     * the codes: any gender other than 0 shows "Female", and any baptism other than 1 shows "No".
     */
    private fun displayData(member: Member?) {
        // Without the lookup lists nothing is filled, so the form stays blank even though memberId
        // is already set.
        if (dropDownUtil !=null){
            name.setText(member?.name)
            phoneNumber.setText(member?.phoneNumber)
            dateOfBirth.setText(member?.dateOfBirth)
            address.setText(member?.address)
            btnQualification.text = dropDownUtil!!.getQualification(member?.qualification)?.name
            btnProfession.text = dropDownUtil!!.getProfession(member?.profession)?.name
            btnEmployment.text = dropDownUtil!!.getEmployment(member?.employment)?.name
            btnDesignation.text = dropDownUtil!!.getDesignation(member?.designation)?.name
            btnGender.text = if (member?.gender == 0) {"Male"}else{"Female"}
            btnMaritalStatus.text = if (member?.maritalStatus == 0) {"Married"}else{"Not Married"}
            btnBaptism.text = if (member?.baptism == 1) {"Yes"}else{"No"}
            btnHcm.text = if (member?.holyCommunionMember == 1) {"Yes"}else{"No"}
            bloodGroup.text = member?.bloodGroup


            selectedBaptism = member?.baptism
            selectedHcm = member?.holyCommunionMember
            selectedProfession = dropDownUtil!!.getProfession(member?.profession)
            selectedEmployment = dropDownUtil!!.getEmployment(member?.employment)
            selectedQualification = dropDownUtil!!.getQualification(member?.qualification)
            // The raw date string from the member is kept as is and is not reformatted to
            // "dd-MM-yyyy".
            selectedDateOfBirth = member!!.dateOfBirth
            selectedDesignation = dropDownUtil!!.getDesignation(member?.designation)
            selectedGender = member?.gender
            selectedMaritalStatus = member?.maritalStatus

        }
    }


    /**
     * Sets up the pickers that are usable right away. Holy communion and profession are wired
     * later, from the baptism and employment handlers.
     */
    private fun configurePopup() {
        //designation
        btnDesignation.setOnClickListener { v ->
            //creating a popup menu
            val popup = PopupMenu(this, v)
            //adding menu items
            dropDownUtil?.designations!!.forEach { keyValue ->
                popup.menu.add(1,keyValue.id,1,keyValue.name)
            }
            //adding click listener
            popup.show()
            // The listener is set after show(), which works because it only runs when an item is
            // tapped.
            popup.setOnMenuItemClickListener { item ->
                setSelectedDesignation(item.itemId)
                btnDesignation.text = item.title
                true
            }
        }
        //gender
        btnGender.setOnClickListener { v ->
            //creating a popup menu
            val popup = PopupMenu(this, v)
            //adding menu items
            popup.menu.add(1,0,0,"Male")
            // The item id is the stored code, and it matches the check used in displayData.
            popup.menu.add(1,1,1,"Female")
            //adding click listener
            popup.show()
            popup.setOnMenuItemClickListener { item ->
                selectedGender = item.itemId
                btnGender.text = item.title
                true
            }
        }


        //maritalStatus
        btnMaritalStatus.setOnClickListener { v ->
            //creating a popup menu
            val popup = PopupMenu(this, v)
            //adding menu items
            popup.menu.add(1,0,0,"Married")
            popup.menu.add(1,1,1,"Not Married")
            //adding click listener
            popup.show()
            popup.setOnMenuItemClickListener { item ->
                selectedMaritalStatus = item.itemId
                btnMaritalStatus.text = item.title
                true
            }
        }


        //bloodGroup
        bloodGroup.setOnClickListener { v ->
            //creating a popup menu
            val popup = PopupMenu(this, v)
            //adding menu items
            popup.menu.add(1,0,1,"O-")
            // Every blood group item shares id 0, so only the title is used. It is stored as the
            // label text and read back in getMember.
            popup.menu.add(1,0,1,"O+")
            popup.menu.add(1,0,1,"A-")
            popup.menu.add(1,0,1,"A+")
            popup.menu.add(1,0,1,"B-")
            popup.menu.add(1,0,1,"B+")
            popup.menu.add(1,0,1,"AB-")
            popup.menu.add(1,0,1,"AB+")
            popup.menu.add(1,0,1,"Unknown")
            //adding click listener
            popup.show()
            popup.setOnMenuItemClickListener { item ->
                bloodGroup.text = item.title
                true
            }
        }


        //baptism
        btnBaptism.setOnClickListener { v ->
            //creating a popup menu
            val popup = PopupMenu(this, v)
            //adding menu items
            popup.menu.add(1,0,1,"No")
            popup.menu.add(1,1,1,"Yes")
            //adding click listener
            popup.show()
            // Baptism resets holy communion on every choice, so a holy communion value picked
            // earlier is discarded when baptism is chosen again.
            popup.setOnMenuItemClickListener { item ->
                selectedBaptism = item.itemId
                btnBaptism.text = item.title
                // Yes clears the holy communion choice and enables its picker, so submit asks for
                // it. No forces holy communion to No and removes its click listener, so it cannot
                // be changed.
                when (item.itemId) {
                    1 -> {
                        btnHcm.text = ""
                        selectedHcm = null
                        configureHcmPopup()
                    }
                    else -> {
                        btnHcm.text = "No"
                        selectedHcm = 0
                        btnHcm.setOnClickListener(null)
                    }
                }
                true
            }
        }

        //qualification
        configureQualificationPopup()


        //employment
        configureEmploymentPopup()
        
    }

    /**
     * Replaces any earlier click listener on the holy communion button. Calling it again after
     * each Yes is harmless.
     */
    private fun configureHcmPopup(){
        //holy communion
        btnHcm.setOnClickListener { v ->
            //creating a popup menu
            val popup = PopupMenu(this, v)
            //adding menu items
            popup.menu.add(1,0,1,"No")
            popup.menu.add(1,1,1,"Yes")
            //adding click listener
            popup.show()
            popup.setOnMenuItemClickListener { item ->
                selectedHcm = item.itemId
                btnHcm.text = item.title
                true
            }
        }

    }

    /**
     * Same pattern as designation: list ids become menu item ids, which are then resolved back to
     * a KeyValue.
     */
    private fun configureQualificationPopup(){
        btnQualification.setOnClickListener { v ->
            //creating a popup menu
            val popup = PopupMenu(this, v)
            //adding menu items
            dropDownUtil?.qualifications!!.forEach { keyValue ->
                popup.menu.add(1,keyValue.id,1,keyValue.name)
            }
            //adding click listener
            popup.show()
            popup.setOnMenuItemClickListener { item ->
                setSelectedQualification(item.itemId)
                btnQualification.text = item.title
                true
            }
        }
    }

    /**
     * Only wired by the employment handler. When editing a loaded member, profession can't be
     * changed until employment is picked again.
     */
    private fun configureProfessionPopup(){
        btnProfession.setOnClickListener { v ->
            //creating a popup menu
            val popup = PopupMenu(this, v)
            //adding menu items
            dropDownUtil?.professions!!.forEach { keyValue ->
                popup.menu.add(1,keyValue.id,1,keyValue.name)
            }
            //adding click listener
            popup.show()
            popup.setOnMenuItemClickListener { item ->
                setSelectedProfession(item.itemId)
                btnProfession.text = item.title
                true
            }
        }
    }

    /**
     * The list is read when the button is tapped, not when the listener is set.
     */
    private fun configureEmploymentPopup(){
        btnEmployment.setOnClickListener { v ->
            //creating a popup menu
            val popup = PopupMenu(this, v)
            //adding menu items
            dropDownUtil?.employments!!.forEach { keyValue ->
                popup.menu.add(1,keyValue.id,1,keyValue.name)
            }
            //adding click listener
            popup.show()
            popup.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    // Employment ids 4 and 5 turn off the profession picker and show "Not
                    // Applicable", and clear the profession. Any other id wires the profession
                    // picker, so profession can only be picked after an employment choice.
                    4, 5 -> {
                        btnProfession.setOnClickListener(null)
                        selectedProfession = null
                        btnProfession.text = "Not Applicable"
                    }

                    else -> {
                        configureProfessionPopup()
                    }
                }
                // Runs after the profession handling, so the employment is recorded whichever
                // branch ran.
                setSelectedEmployment(item.itemId)
                btnEmployment.text = item.title
                true
            }
        }
    }



    private fun disableEdit() {
        //not editable
    }

    /**
     * Only new members get the rounded input backgrounds and the digit and word-capitalizing key
     * listeners.
     */
    private fun enableEdit() {
        name.setBackgroundResource(R.drawable.edittext_rounded)
        phoneNumber.setBackgroundResource(R.drawable.edittext_rounded)
        btnDesignation.setBackgroundResource(R.drawable.edittext_rounded)
        dateOfBirth.setBackgroundResource(R.drawable.edittext_rounded)
        // Limits phone input to the ten ASCII digits, so the length check at submit counts digits
        // only.
        phoneNumber.keyListener = DigitsKeyListener.getInstance("0123456789")
        address.setBackgroundResource(R.drawable.edittext_rounded)
        address.keyListener = TextKeyListener.getInstance(false, TextKeyListener.Capitalize.WORDS)
    }
    /**
     * Scans the whole list, and the last entry with a matching id wins. If no id matches, the
     * earlier selection is kept. The three setters below work the same way.
     */
    private fun setSelectedDesignation(id: Int) {
        dropDownUtil?.designations!!.forEach {
            if (it.id == id){
                selectedDesignation = it
            }
        }
    }
    private fun setSelectedQualification(id: Int) {
        dropDownUtil?.qualifications!!.forEach {
            if (it.id == id){
                selectedQualification = it
            }
        }
    }
    private fun setSelectedProfession(id: Int) {
        dropDownUtil?.professions!!.forEach {
            if (it.id == id){
                selectedProfession = it
            }
        }
    }
    private fun setSelectedEmployment(id: Int) {
        dropDownUtil?.employments!!.forEach {
            if (it.id == id){
                selectedEmployment = it
            }
        }
    }

    /**
     * Reads the current form state at submit time. Validation has already ensured the required
     * fields are set, but designation, profession and church may still be null.
     */
    private fun getMember(): Member {
        val mAddress = address.text.toString()
        val mName = name.text.toString()
        val mPhoneNumber = phoneNumber.text.toString()
        val mDateOfBirth = selectedDateOfBirth
        val mChurch = selectedChurch
        // memberId is null when adding, and it holds the existing id when editing.
        val mId = memberId
        val desgId = selectedDesignation?.id
        val qualId = selectedQualification?.id
        val profId = selectedProfession?.id
        val gender = selectedGender
        val employment = selectedEmployment?.id
        val hcm = selectedHcm
        val baptism = selectedBaptism
        val maritalStatus = selectedMaritalStatus
        val bloodGroup = bloodGroup.text.toString()
        // The constructor arguments are positional, so their order must match Member's parameter
        // list.
        return Member(mId,mChurch,mName,mPhoneNumber,qualId,gender,maritalStatus,profId,employment,desgId,mAddress,
            mDateOfBirth,bloodGroup,hcm,baptism)
    }

    /**
     * Shows the progress bar before the request. Each callback path hides it again.
     */
    private fun addMember() {
        progressBar.visibility = View.VISIBLE

        try {
            val apiService =
                ApiClient.getClient().create(ApiService::class.java)
            // getMember runs here, on the main thread, before the request is queued.
            val call = apiService.addMember(getMember(),token)

            call.enqueue(object : Callback<ResponseBody?> {
                // Retrofit calls onResponse for any HTTP reply, including error status codes, so
                // those are passed on to onFailure.
                override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                    // Passing an HttpException routes every non-2xx status through the single
                    // failure path.
                    if (!response.isSuccessful) return onFailure(call, HttpException(response))
                    progressBar.visibility = View.GONE
                    // The activity is closed once the server accepts the member. On failure it
                    // stays open so the form can be resubmitted.
                    Toast.makeText(this@AddMemberActivity,"Church Member added successfully", Toast.LENGTH_SHORT).show()
                    finish()
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    // Covers both network errors and rejected HTTP statuses, with one generic
                    // message.
                    progressBar.visibility = View.GONE
                    Toast.makeText(this@AddMemberActivity, "Unable to save  data", Toast.LENGTH_SHORT).show()
                }
            })

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The dialog opens on today's date but cannot go past the date 12 years back. The callback
     * fills both the label and selectedDateOfBirth.
     */
    private fun configureDatePicker(textView: TextView) {
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)

        //12 years ago or earlier
        val mCalendar = Calendar.getInstance()
        // For example, on 10 June 2024 this gives 10 June 2012, the latest birth date that can be
        // picked.
        mCalendar.add(Calendar.YEAR, -12)

        val mDate = mCalendar.time

        // date picker dialog
        val datePickerDialog = DatePickerDialog(this, { _, year, monthOfYear, dayOfMonth ->
            textView.text = "$dayOfMonth ${Constants.getMonthName(monthOfYear+1)}, $year"
            // monthOfYear is zero-based, hence the +1. Picking 5 March 2010 gives month 2, so this
            // stores "05-03-2010".
            selectedDateOfBirth = String.format("%02d",dayOfMonth) + "-"+String.format("%02d",monthOfYear+1)+"-"+year
        }, year, month, day)
        //max date is -12 years
        datePickerDialog.datePicker.maxDate = mDate.time
        // One dialog is reused for every tap, so it reopens on the last chosen date.
        textView.setOnClickListener {
            // on below line we are calling show for our date picker dialog.
            datePickerDialog.show()
        }
    }
    /**
     * The toolbar's up arrow closes the form without saving. Any other item goes to the default
     * handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // back button pressed

                finish()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

}
