/*
 * Lets the user edit the stored name, email and profile picture and save them to the local
 * database. onCreateView reads the user rows from DataBaseHandler, fills the fields, adds live
 * validation watchers and wires the buttons. The photo button opens a gallery-or-camera dialog;
 * the camera path may first ask for runtime permissions. onActivityResult copies the chosen image
 * into a WowooPortal/Picture folder, shows it and stores the copy's path in profileImagePath.
 * Confirm runs swapFragment1, which validates, writes to the database and replaces this screen
 * with account. imageURI carries the camera target from openCamera to onActivityResult, and
 * profileImagePath carries the picked image to the confirm click.
 */
package com.solrelix.obc.wowoo

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment

import io.socket.client.Socket

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

@Suppress("DEPRECATION")
class editprofile : Fragment() {
    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a camera capture;
     * permissionCode pairs requestPermissions with onRequestPermissionsResult.
     */
    private val gallery = 1
    private val camera = 2
    private val permissionCode = 1000
    private lateinit var socket: Socket
    /**
     * Stays empty until a gallery or camera result is copied, so confirm leaves the stored picture
     * unchanged unless a new image was chosen.
     */
    private var profileImagePath = ""
    /**
     * MediaStore row created in openCamera for the camera to write into; it must still be set when
     * the camera result arrives, or the camera branch throws and shows "Failed".
     */
    private var imageURI: Uri? = null
    /**
     * Only used to prefix log lines with a yyyyMMdd_HHmmss timestamp.
     */
    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss",Locale.getDefault())
    var commonLib = CommonLibrary()

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.edit_profile, container, false)
        (activity as AppCompatActivity).supportActionBar?.hide()
        (activity as WOWOO).hidebnv()

        val dbh = DataBaseHandler(activity!!)
        // Picture path already saved in the database, used only to show the current photo;
        // profileImagePath holds a newly picked one.
        var profilePicturePath = ""
        val cancel=rootView.findViewById<ImageButton>(R.id.btncancel2)
        val nameText = rootView.findViewById<TextView>(R.id.insertname)
        val emailText = rootView.findViewById<TextView>(R.id.insertemail)
        val confirm=rootView.findViewById<Button>(R.id.btnconfirm)

        val data = dbh.readUserData()
        val profilepic = rootView.findViewById<ImageView>(R.id.profile_image)
        val app = (activity as AppCompatActivity).application as SocketIO
        val btn2 =rootView.findViewById<Button>(R.id.upload)
        val nsEditProfile = rootView.findViewById<NestedScrollView>(R.id.nsEditProfile)
        val editText = rootView.findViewById<EditText>(R.id.insertname)
        val editText1 = rootView.findViewById<EditText>(R.id.insertemail)
        val layout = rootView.findViewById<LinearLayout>(R.id.editprofile)


        socket = app.getmSocket()

        commonLib.defaultCheckingSystem(app, data, this@editprofile.context!!, this@editprofile.activity!!)
        commonLib.sellerNoti(dbh, data, socket)

        nsEditProfile.setOnScrollChangeListener { _: NestedScrollView, _: Int, _: Int, _: Int, _: Int ->
            commonLib.closeKeyboard(rootView, this.context!!)
        }

        // If several user rows come back, the last one fills the fields; with no rows the fields
        // stay blank and the path stays empty, so no picture is loaded.
        data.forEach {
            nameText.text = it.name
            emailText.text = it.email
            profilePicturePath = it.profilePicturePath
        }

        editText.makeClearableEditText(null, null)
        // On each edit, onTextChanged runs before afterTextChanged. For a 15-character name,
        // onTextChanged first clears the error and afterTextChanged then sets the maximum-length
        // message, so that message wins.
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (editText.text.toString().length >= 15){
                    view!!.findViewById<TextView>(R.id.errorUsername).text = "Maximum length = 15"
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(p0: CharSequence?, start: Int, before: Int, count: Int) {
                val userInput = view!!.findViewById<EditText>(R.id.insertname)

                // Whitespace-only input counts as empty because the text is trimmed before the
                // check.
                if (userInput.text.toString().trim().isEmpty()) {
                    view!!.findViewById<TextView>(R.id.errorUsername).text = "Username is required"
                } else if (view!!.findViewById<EditText>(R.id.insertname).toString().isNotEmpty()) {
                    view!!.findViewById<TextView>(R.id.errorUsername).text = ""
                }
            }


        })

        editText1.makeClearableEditText(null, null)
        editText1.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(p0: CharSequence?, start: Int, before: Int, count: Int) {
                val userInput = view!!.findViewById<EditText>(R.id.insertemail)

                if (userInput.text.toString().trim().isEmpty()) {
                    view!!.findViewById<TextView>(R.id.errorEmail).text = "Email is equired"
                } else if (view!!.findViewById<EditText>(R.id.insertemail).toString().isNotEmpty()) {
                    view!!.findViewById<TextView>(R.id.errorEmail).text = ""
                }
            }


        })

        // Returning true consumes the touch, so a tap on empty layout space only hides the
        // keyboard.
        layout.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                commonLib.closeKeyboard(rootView, this.context!!)
            }
            true
        }

        setupProfilePicture(profilePicturePath,profilepic)

        // OR-ing the flag adds the underline and keeps the paint flags already set.
        btn2.paintFlags = btn2.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        btn2.text = getString(R.string.key_name, "Edit Photo")

        btn2.setOnClickListener {
            showPictureDialog()
        }

        confirm.setOnClickListener {
            // Passes the field, not the database path, so only a newly picked image is written on
            // save.
            swapFragment1(profileImagePath,rootView,dbh)
        }

        cancel.setOnClickListener {
            onBackPressed()
        }

        return rootView
    }

    private fun setupProfilePicture(profilePicturePath:String, imageview:ImageView) {
        // An empty path or a missing file leaves the ImageView with its layout default. The
        // decoded bitmap goes through modifyOrientation together with the file path before it is
        // shown.
        if (profilePicturePath != "") {
            val profileImage = File(profilePicturePath)
            if (profileImage.exists()) {
                val imageBitmap = BitmapFactory.decodeFile(profileImage.absolutePath)
                imageview.setImageBitmap(commonLib.modifyOrientation(imageBitmap, profileImage.toString()))
            }
        }
    }

    private fun showPictureDialog() {
        val pictureDialog = AlertDialog.Builder(requireContext())
        pictureDialog.setTitle("Select Action")
        val pictureDialogItems = arrayOf<CharSequence>("Select photo from gallery", "Capture photo from camera")
        // The index of the tapped item follows the array order: 0 opens the gallery and 1 the
        // camera.
        pictureDialog.setItems(pictureDialogItems) { _, which ->
            when (which) {
                0 -> choosePhotoFromGallery()
                1 -> takePhotoFromCamera()
            }
        }
        pictureDialog.show()
    }

    private fun choosePhotoFromGallery() {
        val galleryIntent = Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(galleryIntent, gallery)
    }

    private fun takePhotoFromCamera() {
        // Below API 23 permissions are granted at install time, so the camera opens directly. From
        // 23 on, both permissions are requested if either is denied, and the camera opens later
        // from onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_DENIED ||
                    ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_DENIED){
                requestPermissions(arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), permissionCode)
            }else{
                openCamera()
            }
        } else {
            openCamera()
        }
    }

    private fun openCamera() {
        // Inserting an empty MediaStore entry gives the camera app a URI to write the full-size
        // photo to through EXTRA_OUTPUT. onActivityResult then reads the photo back from imageURI.
        val values = ContentValues()
        values.put(MediaStore.Images.Media.TITLE, "New")
        values.put(MediaStore.Images.Media.DESCRIPTION, "from camera")
        imageURI = activity!!.contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageURI)
        startActivityForResult(intent, camera)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
       try {
           when (requestCode) {
               permissionCode -> {
                   // Only the first result, which is CAMERA in the request order, decides whether
                   // the camera opens.
                   if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                       openCamera()
                   } else {
                       commonLib.showSnackbar("Denied!", this.view!!, this.context!!)
                   }
               }
           }
           // This log line is written whether the camera opened or the denial snackbar was shown;
           // any exception is logged instead of rethrown.
           commonLib.appendLog("${sdf.format(Date())} - Successfully onRequestPermissionsResult operation")
       } catch (e:Exception) {
           commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${this.javaClass.simpleName} ${e.message}")
       }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Looked up once here and shared by both branches. It requires the fragment's view to
        // still exist when the result is delivered.
        val profioleImage = view!!.findViewById<ImageView>(R.id.profile_image)

        if (requestCode == gallery) {
            // If no Intent comes back, the gallery branch does nothing and profileImagePath keeps
            // its previous value.
            if (data != null) {
                val contentURI = data.data
                var bitmap: Bitmap? = null

                try {
                    bitmap = MediaStore.Images.Media.
                            getBitmap(activity!!.contentResolver, contentURI)
                    // A null contentURI is turned into an exception so it ends in the same catch
                    // as any other failure: logged, with a "Failed" snackbar.
                    val path: String = commonLib.getPath(
                            contentURI ?: throw NullPointerException(),
                            context!!)
                    val from = File(path)
                    // The copy keeps the source file's name, so two images with the same name
                    // target the same file in the Picture folder. The folder and file are created
                    // first if missing, before the copy.
                    val file = File("sdcard/WowooPortal/Picture/${from.name}")
                    val files = File("sdcard/WowooPortal/Picture/")
                    if (!files.exists()) {
                        files.mkdirs()
                    }
                    if (!file.exists()) {
                        file.createNewFile()
                    }
                    commonLib.copyFile(from, file)
                    profioleImage.setImageBitmap(commonLib.modifyOrientation(bitmap, file.toString()))
                    // Files over 1,500,000 bytes are passed to saveBitmapToFile. A 2,000,000-byte
                    // copy triggers it, while a 900,000-byte one is kept as copied. A null result
                    // throws and skips setting profileImagePath.
                    if (file.length() > 1500000) {
                        commonLib.saveBitmapToFile(file) ?: throw NullPointerException()
                    }
                    // Set only after every earlier step succeeded, so a failed pick never changes
                    // what confirm saves.
                    profileImagePath = file.toString().trim()
                    commonLib.appendLog("${sdf.format(Date())} - Successfully setImageBitmap operation")
                } catch (e: Exception) {
                    commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${this.javaClass.simpleName} ${e.message}")
                    commonLib.showSnackbar("Failed", view!!, context!!)
                }
            }
        } else if (requestCode == camera) {
            try {
                // Same steps as the gallery branch, but the source is the MediaStore entry from
                // openCamera, not an Intent's data.
                val path: String = commonLib.getPath(imageURI
                        ?: throw NullPointerException(), context!!)
                val from = File(path)
                val photo = MediaStore.Images.Media
                        .getBitmap(activity!!.contentResolver, imageURI)
                val file = File("sdcard/WowooPortal/Picture/${from.name}")
                val files = File("sdcard/WowooPortal/Picture/")
                if (!files.exists()) {
                    files.mkdirs()
                }
                if (!file.exists()) {
                    file.createNewFile()
                }
                commonLib.copyFile(from, file)
                profioleImage.setImageBitmap(commonLib.modifyOrientation(photo, file.toString()))
                if (file.length() > 1500000) {
                    commonLib.saveBitmapToFile(file) ?: throw NullPointerException()
                }
                profileImagePath = file.toString().trim()
                commonLib.appendLog("${sdf.format(Date())} - Successfully setImageBitmap operation")
            } catch (e: Exception) {
                commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${this.javaClass.simpleName} ${e.message}")
                commonLib.showSnackbar("Failed", view!!, context!!)
            }
        }
    }

    fun onBackPressed() {
        // With an empty back stack nothing happens and the user stays on this screen.
        if (fragmentManager!!.backStackEntryCount != 0){
            fragmentManager!!.popBackStack()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun swapFragment1(profileImagePath:String, view: View, dbh:DataBaseHandler) {
        try {
            commonLib.closeKeyboard(view, context!!)
            // Both results are computed from trimmed text before the emptiness check and are only
            // used when both fields are non-empty.
            val isValidEmail = isEmailValid(this.view!!.findViewById<EditText>(R.id.insertemail).text.toString().trim())
            val isValidUsername = isNameValid(this.view!!.findViewById<EditText>(R.id.insertname).text.toString().trim())

            // If either field is empty, nothing is saved and no new error is set here; the text
            // watchers already show the required-field messages.
            if(!this.view!!.findViewById<EditText>(R.id.insertname).text.toString().trim().isEmpty() && !this.view!!.findViewById<EditText>(R.id.insertemail).text.toString().trim().isEmpty()) {
                // The email is checked first, so a click that fails both checks shows only the
                // email error.
                if (!isValidEmail) {
                    this.view!!.findViewById<TextView>(R.id.errorEmail).text = "Please enter a valid email address"
                } else if (!isValidUsername) {
                    this.view!!.findViewById<TextView>(R.id.errorUsername).text = "Username cannot have a space and symbol"
                } else {
                    // The image is written before the name and email, and only when a new picture
                    // was picked in this session.
                    if (profileImagePath != ""){
                        dbh.updateImage(profileImagePath)
                    }
                    dbh.updateUsernameWithEmail(this.view!!.findViewById<EditText>(R.id.insertname).text.toString().trim(),this.view!!.findViewById<EditText>(R.id.insertemail).text.toString().trim())
                    val nFrag = account()
                    // Replaces the content container with the account fragment and adds the change
                    // to the back stack, so back returns to this edit screen.
                    val nextFrag = activity!!.supportFragmentManager.beginTransaction()
                    nextFrag.replace(R.id.content, nFrag)
                    nextFrag.addToBackStack(null)
                    nextFrag.commit()
                    commonLib.showSnackbar("Your profile already changed", this.view!!, context!!)
                }
            }
            // Logged after any validation result, including when nothing was saved.
            commonLib.appendLog("${sdf.format(Date())} - Successfully swapFragment operation")
        } catch (e: Exception) {
            commonLib.appendLog("${sdf.format(Date())} - Line ${Exception().stackTrace[0].lineNumber} : ${this.javaClass.simpleName} ${e.message}")
        }
    }

    companion object {
        /**
         * Attaches an empty Bundle so the fragment always has arguments.
         */
        fun newInstance(): editprofile = editprofile().apply { arguments = Bundle() }
    }

    private fun isEmailValid(email: String?): Boolean = !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()
    /**
     * The whole name must be one or more letters, digits or the caret character. "john2" passes,
     * while "john doe" fails on the space and "john_doe" on the underscore; an empty string also
     * fails because of the plus.
     */
    private fun isNameValid(name: String?): Boolean = Pattern.compile("[a-zA-Z^0-9]+").matcher(name).matches()

}
