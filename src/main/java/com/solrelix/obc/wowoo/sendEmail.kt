/*
 * Background task that builds a support report email and sends it with a blocking call. It looks
 * for today's log file under sdcard/WowooPortal, copies it to a Temp-prefixed file and attaches
 * the copy, plus the image when one is given and exists. The user's message is indented and merged
 * into a fixed body along with the device description, date, client email and attachment names.
 * Without a log file, the same mail is sent with no attachments, and send errors are only printed.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import android.os.AsyncTask

import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * email is both sender and sole recipient, receiverMail only appears in the body text, and an
 * empty image path means no image.
 */
class sendEmail(
    private val email: String,
    private val subject: String,
    private val message: String,
    private val desc: String,
    private val receiverMail: String,
    private val image: String
) : AsyncTask<Void, Void, Void>() {
    /**
     * Day-only pattern giving the log file prefix and the reported date.
     */
    private var sdf2 = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
    private val mailgun = Mailgun.Builder("YOUR_MAILGUN_DOMAIN", "YOUR_MAILGUN_API_KEY").build()
    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    var commonLib = CommonLibrary();

    @SuppressLint("CheckResult")
    override fun doInBackground(vararg params: Void?): Void? {
        val ADDRESS_SENDER = Contact(email, "Android User")
        val ADRESS_RECIEVERS: MutableList<Contact> = ArrayList()
        ADRESS_RECIEVERS.add(Contact(this.email, ""))
        val folder_main = "WowooPortal"
        val date = sdf2.format(Date()).toString()
        val folder_sub = "$date"
        val path = "sdcard/$folder_main/"

        var attachments: List<Attachment> = emptyList()
        // For instance, date 20240315 gives "sdcard/WowooPortal/20240315_log.lg".
        val bodyByteArray = File(path + folder_sub + "_log.lg")
        var imageName = ""
        var logName = ""
        val isSuccess: Boolean = if (bodyByteArray.exists()) {
            logName = bodyByteArray.name.substringAfterLast("/")
            // Splits the name at the last dot and joins it back, so "20240315_log.lg" stays
            // "20240315_log.lg".
            logName = logName.substringBeforeLast(".") + "." + logName.substringAfterLast(".")

            // Today's log is attached through a temporary copy
           var newBodyByteArray = File(path + "Temp" +folder_sub + "_log.lg")
            // overwrite=true replaces any earlier Temp copy, and the attachment reads this copy
            // rather than the live log.
            File(path + folder_sub + "_log.lg").copyTo(newBodyByteArray, true, bufferSize = DEFAULT_BUFFER_SIZE)


            // If the image path is given but the file is missing, no attachment is set, yet
            // isSuccess is still true and the mail goes out without the log.
            if (image != "") {
                val imageByteArray = File(image)
                if (imageByteArray.exists()) {
                    imageName = imageByteArray.name.substringAfterLast("/")
                    imageName = imageName.substringBeforeLast(".") + "." + imageName.substringAfterLast(".")
                    val attachBody1 = RequestBody.create(MediaType.parse("text/plain"), newBodyByteArray)
                    val attachment1 = Attachment(logName, attachBody1)
                    val attachBody2 = RequestBody.create(MediaType.parse("image/png"), imageByteArray)
                    val attachment2 = Attachment(imageName, attachBody2)
                    // The image comes before the log in the attachment list.
                    attachments = listOf(attachment2, attachment1)
                }
            } else {
                val attachBody1 = RequestBody.create(MediaType.parse("text/plain"), newBodyByteArray)
                val attachment1 = Attachment(logName, attachBody1)
                attachments = listOf(attachment1)
            }
            true
        } else {
            false
        }

        val message:List<String> =  message.split("\n")
        val mesRes = StringBuffer()
        // The first line is kept as is, later lines get a leading tab, and every line ends in a
        // newline, so "a\nb" becomes "a\n\tb\n" and lines up under "Issue description".
        message.forEachIndexed { index, mes ->
            if (index > 0) {
                mesRes.append("\t" + mes )
            }
            else
                mesRes.append(mes)
            mesRes.append("\n")

        }

        val messages = "Good day customer support, \n\n" +
                "New report and issue regarding our app Wowoo Portal has been send to us for thoroughly review and instant checking\n" +
                "Please help to address the issues as soon as possible \n" +
                "The application logs has been attached in this email\n" +
                "Details of the issue are as below :\n\n\n" +
                "\tIssue description : $mesRes" +
                "\tModel & OS : $desc\n" +
                "\tDate reported : $date \n" +
                "\tClient email : $receiverMail \n" +
                "\tLog filename : $logName \n" +
                "\tImage filename : $imageName" +
                "\n\nThank you for your swift action on this issue \n" +
                "Your support will continously bring good impression to the client and costumer on this apps\n" +
                "\nBest regards,\n" +
                "Wowoo Portal Administrator\n" +
                "Acme Software Team"


        // Both branches send the same subject and body; they differ only in whether attachments
        // are added.
        if (isSuccess) {
            val requestBuilder = SendMessageRequest.Builder(ADDRESS_SENDER)
                .to(ADRESS_RECIEVERS).subject(subject).text(messages)
                .attachments(attachments)
            try {
                // blockingGet waits on this background thread for the reply, and any failure is
                // printed, never passed back.
                val response: SendMessageResponse =
                    mailgun.sendMessage(requestBuilder.build()).blockingGet()
                print(response)

            } catch (e: Exception) {
                print(e)
            }
        } else {
            val requestBuilder = SendMessageRequest.Builder(ADDRESS_SENDER)
                .to(ADRESS_RECIEVERS).subject(subject).text(messages)

            try {
                val response: SendMessageResponse =
                    mailgun.sendMessage(requestBuilder.build()).blockingGet()
                print(response)
            } catch (e: Exception) {
                print(e)
            }
        }
        // The task's result is always null.
        return null
    }
}
