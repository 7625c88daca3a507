/*
 * Shows a form for filing a report: the user picks a report type, adds a description and an
 * optional picture, and the email comes from the local user data. onCreateView wires the
 * listeners, choosePhotoFromGallery and onActivityResult store the picked file's path in image,
 * and the submit button runs swapFragment1. swapFragment1 validates the inputs in a fixed order.
 * Only when every check passes does it call sendMail and move to the account screen. The error
 * TextViews are shared between the text and spinner listeners and the validation code, which set
 * and clear them.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment

import com.google.android.material.snackbar.Snackbar

import io.socket.client.Socket

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class reportBuy1 : Fragment() {
    private lateinit var socket: Socket
    /**
     * Absolute path of the picked picture. It stays empty until onActivityResult succeeds, and an
     * empty value makes swapFragment1 skip the size check and sendMail pass no file.
     */
    private var image : String=""
    private var reportImagePath :String= ""
    /**
     * Timestamp pattern for the prefix of every log line written through commonLib.appendLog.
     */
    var sdf: SimpleDateFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    var commonLib: CommonLibrary = CommonLibrary()

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        (activity as AppCompatActivity).supportActionBar?.hide()
        (activity as WOWOO).hidebnv()
        // dbHandler is needed both for reading the stored user rows below and for
        // commonLib.sellerNoti.
        val dbHandler = DataBaseHandler(activity!!)
        val view = inflater.inflate(R.layout.report_buy1, container, false)
        val spinner = view.findViewById<Spinner>(com.solrelix.obc.WOWOO.R.id.spinner2)
        val email = view.findViewById<EditText>(com.solrelix.obc.WOWOO.R.id.edtEmail)
        // Despite its name, this is the submit button; its click runs validation and sending in
        // swapFragment1.
        val cancelButton = view.findViewById<Button>(R.id.btnSubmit)
        val btncancel = view.findViewById<Button>(R.id.btncancel3)
        val dataSAVE = dbHandler.readUserData()
        val svScroll = view.findViewById<NestedScrollView>(R.id.nsReport)
        val mSocket = activity!!.application as SocketIO
        val btnAccount = view.findViewById<ImageButton>(R.id.action_add)
        val btnAdd = view.findViewById<Button>(R.id.btnadd)
        val clReport = view.findViewById<LinearLayout>(com.solrelix.obc.WOWOO.R.id.reportBuy1)
        val adapter = ArrayAdapter.createFromResource(
            requireContext(),
            R.array.reportlist,
            android.R.layout.simple_spinner_item
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter
        // The email field is read-only because it is filled from the stored user data below.
        email.isEnabled=false
        // The socket comes from the application object, so the activity's application must be a
        // SocketIO or this cast throws.
        socket=mSocket.getmSocket()

        commonLib.defaultCheckingSystem(mSocket,dataSAVE,requireContext(), activity!!)
            commonLib.sellerNoti(dbHandler,dataSAVE,socket)

        svScroll.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
            override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                // Any scroll of the form hides the soft keyboard.
                commonLib.closeKeyboard(view,requireContext())
            }
        })

        // Gives the description field a clear icon that appears once the field holds text.
        setupClearButtonWithAction(view.findViewById(com.solrelix.obc.WOWOO.R.id.edtDescription))

        view.findViewById<EditText>(com.solrelix.obc.WOWOO.R.id.edtDescription).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Both branches clear errorDesc, so any edit in the description removes the
                // "Description is required!" message left by swapFragment1.
                if (requireView().findViewById<EditText>(R.id.edtDescription).toString().length == 0) {
                    requireView().findViewById<TextView>(R.id.errorDesc).text = ""
                } else {
                    if (requireView().findViewById<EditText>(R.id.edtDescription).toString().length>0 ){
                    requireView().findViewById<TextView>(R.id.errorDesc).text = ""
                }}

            }

            override fun afterTextChanged(s: Editable) {
            }
        })


        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val spinner = requireView().findViewById<Spinner>(R.id.spinner2)
                val selectedItemText = spinner.selectedItem.toString()
                // Only a real choice clears the report error; the placeholder entry, which must
                // match this literal exactly, leaves it in place.
                if (selectedItemText.trim().toString() != "--Select report--") {
                    requireView().findViewById<TextView>(R.id.errorReport).text = ""
                }

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }


        // Each stored row overwrites the field, so with several rows the last row's email is
        // shown.
        if(dataSAVE.isNotEmpty()){
            for (data:UserData in dataSAVE){
                email.setText(data.email)
            }}


        cancelButton.setOnClickListener{
         swapFragment1(view)
        }
        btncancel.setOnClickListener{
            onBackPressed()
        }
        (activity as AppCompatActivity).supportActionBar?.hide()

        // Opens the account screen with the same animations and back-stack entry that a successful
        // submit uses.
        btnAccount.setOnClickListener(View.OnClickListener {

            val ldf = account()
            val fragmentManager = activity!!.supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.setCustomAnimations(
                R.animator.slide_out_left,
                R.animator.slide_in_right
            )
            fragmentTransaction.replace(R.id.content, ldf)
            fragmentTransaction.addToBackStack(null)
            fragmentTransaction.commit()
        })

        btnAdd.setOnClickListener(View.OnClickListener {
            choosePhotoFromGallery()
        })

        // Returning true consumes every touch on the form background, and a press there also
        // closes the keyboard.
        clReport.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                commonLib.closeKeyboard(view, requireContext())
            }
            true
        }


        return view
    }
    private fun setupClearButtonWithAction(editText: EditText) {

        editText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                // The close icon is drawn as the right compound drawable only while the text is
                // non-empty, so the tap area in the touch listener exists only then.
                editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, if (editable != null && editable.length > 0) R.drawable.close else 0, 0)
            }
        })

        editText.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                // A release at or past the start of the right compound padding counts as a tap on
                // the clear icon. Returning true stops that tap from also moving the cursor, while
                // other touches return false and behave normally.
                if (event.rawX >= (editText.right - editText.compoundPaddingRight)) {
                    // Clear the text when the clear button is clicked
                    editText.setText("")
                    // Clearing the description also clears its error text, so a stale message does
                    // not stay under an empty field.
                    if(editText==requireView().findViewById<EditText>(com.solrelix.obc.WOWOO.R.id.edtDescription)){
                        requireView().findViewById<TextView>(com.solrelix.obc.WOWOO.R.id.errorDesc).setText("")
                    }
                    return@setOnTouchListener true
                }
            }
            false
        }
    }
    private fun choosePhotoFromGallery() {
        val getIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        // Several pictures may be selectable, but onActivityResult reads only the single URI in
        // data.data.
        getIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        startActivityForResult(getIntent, 1)

    }
    /**
     * requestCode and resultCode are not checked; any result that carries data is treated as a
     * picked image.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val clInfoAds = requireView().findViewById<TextView>(R.id.imagePath)
        if (data!=null) {
            val contentURI = data.data
            try {
                // A null URI makes the !! throw inside the try, so it is logged and reported as
                // "Failed" instead of crashing.
                val path = commonLib.getPath(contentURI!!, requireContext())
                val file = File(path)
                image=file.toString()
                reportImagePath=file.toString().trim()
                clInfoAds.text = file.name
                commonLib.appendLog(
                    sdf.format(
                        Date()
                    ).toString() + " - " + "Successfully onActivityResult operation"
                )
            } catch (e: Exception) {
                commonLib.appendLog(
                    sdf.format(
                        Date()
                    ).toString() + " - " + "Line " + Exception().stackTrace[0].lineNumber + " : " + javaClass.simpleName + " " + e.message.toString()
                )
                showSnackBar("Failed")
            }
        }
    }

@SuppressLint("SetTextI18n")
private fun swapFragment1(v: View) {
    // Any exception during validation or sending is caught and only logged, so the user sees no
    // message for it.
    try {
        commonLib.closeKeyboard(v, requireContext())
        val spinner = requireView().findViewById<Spinner>(R.id.spinner2)
        val selectedItemText = spinner.selectedItem.toString()

        // Checks run in order, report then email then description, and only the first missing one
        // shows its error on each click.
        if (selectedItemText.trim() == "--Select report--") {
            requireView().findViewById<TextView>(R.id.errorReport).text = "Report is required!"
        } else if (requireView().findViewById<EditText>(R.id.edtEmail).text.toString()
                .trim().isEmpty()
        ) {
            requireView().findViewById<EditText>(R.id.edtEmail).setError("Email is required!")
        } else if (requireView().findViewById<EditText>(R.id.edtDescription).text.toString()
                .trim().isEmpty()
        ) {
            requireView().findViewById<TextView>(R.id.errorDesc).text = "Description is required!"

        } else {
            // The size check runs before the email format check, so errorImg is updated even when
            // the email is then rejected.
            var imgCheck = true

            if (image != "") {
                val fileSize = File(image)
                // The limit is in bytes: a 12,000,000-byte file sets the error and blocks sending,
                // a 9,500,000-byte one passes. File.length() returns 0 for a missing file, which
                // passes.
                if (fileSize.length() > 10000000) {
                    requireView().findViewById<TextView>(R.id.errorImg).text =
                        "Image size must less than 10MB"
                    imgCheck = false
                } else {
                    requireView().findViewById<TextView>(R.id.errorImg).text = ""
                }

            }

            if(!commonLib.isEmailValid(requireView().findViewById<EditText>(R.id.edtEmail).text.toString())){
                requireView().findViewById<EditText>(R.id.edtEmail).setError("Please enter a valid email")

            }
            else if (imgCheck) {
                // The mail is started before navigation because sendMail reads the spinner and
                // fields from this fragment's view.
                sendMail()
                val ldf = account()
                val fragmentManager = activity!!.supportFragmentManager
                val fragmentTransaction = fragmentManager.beginTransaction()
                fragmentTransaction.setCustomAnimations(
                    R.animator.slide_out_left,
                    R.animator.slide_in_right
                )
                fragmentTransaction.replace(R.id.content, ldf)
                fragmentTransaction.addToBackStack(null)
                fragmentTransaction.commit()
                // commit() only schedules the replacement, so this fragment's view is still
                // reachable here for clearing errors and showing the Snackbar.
                requireView().findViewById<TextView>(R.id.errorReport).text = ""
                requireView().findViewById<TextView>(R.id.errorDesc).text = ""
                showSnackBar("Thank you, your report already submitted.")
            }
        }
        commonLib.appendLog(
            sdf.format(
                Date()
            ).toString() + " - " + "Successfully swapFragment operation"
        )
    } catch (e: Exception) {
        commonLib.appendLog(
            sdf.format(
                Date()
            ).toString() + " - " + "Line " + Exception().stackTrace[0].lineNumber + " : " + javaClass.simpleName + " " + e.message.toString()
        )

    }
}
    private fun showSnackBar(s: String) {
        // The Snackbar anchors to the form's root LinearLayout, so it needs this fragment's view
        // to exist.
        val snackbar = Snackbar.make(requireView().findViewById<LinearLayout>(R.id.reportBuy1), s, Snackbar.LENGTH_LONG)
        val sbView = snackbar.view
        sbView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.black))
        snackbar.show()
    }
    /**
     * Collects the selected report text, the trimmed description and email, a device summary and
     * the image path, and hands them to sendEmail.
     */
    private fun sendMail() {
        val fromEmail = getString(R.string.e)
        val spinner = requireView().findViewById<Spinner>(R.id.spinner2)
        var report = spinner.selectedItem.toString()
        // trim with it <= ' ' strips leading and trailing spaces and control characters, not only
        // whitespace in the Unicode sense.
        val desc =  requireView().findViewById<EditText>(R.id.edtDescription).text.toString().trim { it <= ' ' }
        val deviceModel = Build.MANUFACTURER + " " + Build.MODEL
        val modelVersion = Build.VERSION.RELEASE
        val api = Build.VERSION.SDK_INT
        // Builds a string such as "Maker Model, 13, API 33" from manufacturer and model, release
        // name and SDK level.
        val devices ="$deviceModel, $modelVersion, "+"API $api"

        val email = requireView().findViewById<EditText>(R.id.edtEmail).text.toString().trim { it <= ' ' }
        sendEmail(fromEmail,report,desc,devices,email, image
        ).execute()
    }

    /**
     * Pops the fragment manager this fragment is attached to, and does nothing when its back stack
     * is empty.
     */
    fun onBackPressed() {
        // Pop the Fragment from Back Stack
        if (fragmentManager!!.backStackEntryCount != 0)
            fragmentManager!!.popBackStack()
    }

    companion object {
        /**
         * The arguments Bundle is empty; the fragment reads none of its state from arguments.
         */
        fun newInstance(): reportBuy1 {
            val args = Bundle()
            val fragment = reportBuy1()
            fragment.arguments = args
            return fragment
        }
    }




}
