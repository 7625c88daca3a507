/*
 * Emails one user's backup file from a background thread over authenticated SMTP on SSL port 465.
 * doInBackground builds the session, then a multipart message of greeting, details, a spacer, the
 * attachment part and a sign-off, sends it, and logs either success or the exception message with
 * a timestamp through CommonLibrary.appendLog. Nothing is returned to the caller, so the log is
 * the only record of the outcome.
 */
package com.solrelix.obc.wowoo

import android.os.AsyncTask
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Properties
import javax.activation.DataHandler
import javax.activation.FileDataSource
import javax.mail.Authenticator
import javax.mail.Message
import javax.mail.PasswordAuthentication
import javax.mail.Session
import javax.mail.Transport
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeBodyPart
import javax.mail.internet.MimeMessage
import javax.mail.internet.MimeMultipart

/**
 * email is the recipient address and subject the message subject; uName picks the backup file
 * under the WowooPortal folder and fills in the greeting and details text.
 */
class sendEmailBackup(private val email: String,private val subject: String,private val uName: String) : AsyncTask<Void, Void, Void>() {
    private var session: Session? = null
    /**
     * Timestamp pattern used to prefix every log line, with date and time joined by an underscore.
     */
    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    var commonLib = CommonLibrary()


    override fun doInBackground(vararg params: Void?): Void? {

        val props = Properties()
        props["mail.smtp.host"] = "smtp.mail.eu-west-1.awsapps.com"
        props["mail.smtp.socketFactory.port"] = "465"
        props["mail.smtp.socketFactory.class"] = "javax.net.ssl.SSLSocketFactory"
        props["mail.smtp.auth"] = "true"
        props["mail.smtp.port"] = "465"
        // getDefaultInstance keeps one session per process, so a later call may get back the
        // session built by an earlier one.
        session = Session.getDefaultInstance(props, object : Authenticator() {
            override fun getPasswordAuthentication(): PasswordAuthentication {
                return PasswordAuthentication("backup@mailer.example","SMTP_PASSWORD")
            }
        })
        try {
            val mm = MimeMessage(session)
            mm.setFrom(InternetAddress("backup@mailer.example"))
            mm.addRecipient(Message.RecipientType.TO, InternetAddress(email))
            mm.subject = subject
            val mbp1 = MimeBodyPart()
            val mbp2 = MimeBodyPart()
            val mbp3      = MimeBodyPart()
            val mbp4      = MimeBodyPart()
            mbp1.setText("Dear "+uName+", \n\n" + "Your backup account of our app Wowoo Portal has been completed \n" + "The backup files has been attached in this email. Please keep it safely:\n\n\n")
            mbp2.setText("\n\t" )

            //MultiPart
            val mp = MimeMultipart()
            // Backup file of this user, attached when present
            val attach = "sdcard/WowooPortal/"+uName+".wowoodex"
            val pdf = MimeBodyPart()
            val file = File(attach)
            if (file.exists()) {
                val ds = FileDataSource(file)
                pdf.dataHandler = DataHandler(ds)
                pdf.fileName = file.name
            }
            val fileLoc = file.name
            val index = fileLoc.substringAfterLast("/")
            val fileName = index.substringBeforeLast(".")
            val fileType = index.substringAfterLast(".")
            mbp4.setText("\tUsername : "+ uName + " \n" + "\tBackup filename : "+ fileName + "." + fileType)
            mbp3.setText("\n\n" + "Thank you and have a nice day \n\n"+"Best regards,\nWowoo Portal App Administrator\nExample Ledger Labs")

            //Adding Attachment into multipart
            mp.addBodyPart(mbp1)
            // Add order sets the order of the body: greeting, details, spacer, attachment,
            // sign-off.
            mp.addBodyPart(mbp4)
            mp.addBodyPart(mbp2)
            mp.addBodyPart(pdf)
            mp.addBodyPart(mbp3)

            //Set multipart object to e-mail object
            mm.setContent(mp)
            // Blocks until the server accepts or rejects the message, which is why this runs in
            // doInBackground; any failure goes to the catch below.
            Transport.send(mm)

            commonLib.appendLog(sdf.format(Date()).toString()+" - Successfully sendEmailBackup operation")

        } catch (e: Exception) {
            // The line number comes from a new Exception made here, so it names this logging line,
            // not the place where e was thrown.
            commonLib.appendLog(sdf.format(Date()).toString()+" - Line "+Exception().stackTrace[0].lineNumber+" : "+this::class.java.simpleName+" "+e.message)
        }
        return null
    }
}
