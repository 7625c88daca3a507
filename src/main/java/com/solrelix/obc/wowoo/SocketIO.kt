/*
 * Sets up the app when its process starts: it turns on OneSignal push notifications, then opens
 * two Socket.IO connections to the address held in a string resource, one on path /main and one on
 * path /insert. Both connections log in with one shared random id and a digest that createHash
 * builds from it. If the local database holds any user, each connection then announces that user
 * as "name(uid)". Other code reaches the connections through getmSocket and getnSocket, and the
 * application context through context6. None of these is set until onCreate has run.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import com.onesignal.OneSignal
import io.socket.client.IO
import io.socket.client.Socket
import java.net.URISyntaxException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SocketIO: Application() {

    /**
     * Set only inside onCreate. Because the field is lateinit, reading it through its getter
     * before it is assigned throws.
     */
    private lateinit var mSocket: Socket
    private lateinit var nSocket: Socket

    var commonLib = CommonLibrary()
    /**
     * Pattern for the timestamp put in front of each log line: year, month and day, then an
     * underscore, then hours, minutes and seconds.
     */
    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())

    override fun onCreate() {
        super.onCreate()
        try {
            OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .setNotificationOpenedHandler(ExampleNotificationOpenedHandler())
                .autoPromptLocation(true)
                .init()

            val service = applicationContext.resources.getString(R.string.D)
            val serviceName = applicationContext.resources.getString(R.string.D1)
            val ip = applicationContext.resources.getString(R.string.D3)
            val protocol = applicationContext.resources.getString(R.string.D4)
            val port = applicationContext.resources.getString(R.string.D5)

            val opts = IO.Options()
            opts.path = "/main"
            // The first connection uses the /main path on the address from the D3 resource.
            mSocket = IO.socket(ip, opts).connect()

            context6 = applicationContext
            val randId = commonLib.rand(10000, 99999)

            val h = createHash(randId)
            // Sends the digest together with the plain random id it was built from.
            mSocket.emit("authenticate", h, randId)

            var name = ""
            var uid = ""
            val userList = DataBaseHandler(this).readUserData()
            if (userList.isNotEmpty()) {
                // the last stored user is the one announced
                for (record in userList) {
                    name = record.name
                    uid = record.uid
                }
                mSocket.emit("send-nickname", "$name($uid)")

                // The "Connected successfully" line is logged only when a user record exists.
                val dt = sdf.format(Date()).toString()
                commonLib.appendLog("$dt - Connected successfully")
            }

            val optsu = IO.Options()
            optsu.path = "/insert"
            // The second connection goes to the same address and differs only in its path. It gets
            // the same random id and a digest recomputed from that id.
            nSocket = IO.socket(ip, optsu).connect()

            nSocket.emit("authenticate", createHash(randId), randId)

            if (userList.isNotEmpty()) {
                for (record in userList) {
                    name = record.name
                    uid = record.uid
                }
                nSocket.emit("send-nickname", "$name($uid)")

                val dt = sdf.format(Date()).toString()
                commonLib.appendLog("$dt - Connected successfully")
            }

        } catch (e: URISyntaxException) {
            var dt = sdf.format(Date()).toString()
            // Exception() is created right here, so the logged line number is the one of this
            // statement. The class name and the error message follow it.
            dt += " - Line " + Exception().stackTrace[0].lineNumber  + " : " + this.javaClass.simpleName + " " + e.message
            commonLib.appendLog(dt)
        }
    }

    /**
     * Hashes the random id and the R.string.st resource with getSha256, joins the two results and
     * hashes the joined string again, then logs success. If any step throws, it logs the error and
     * returns hashStr, which is still empty.
     */
    private fun createHash(randId: Int) : String {
        var hashStr = ""
        try {
            val st = getString(R.string.st)
            val a1 = commonLib.getSha256(randId.toString())
            val a2 = commonLib.getSha256(st)
            val a5 = a1 + a2
            hashStr = commonLib.getSha256(a5)
            var dt = sdf.format(Date()).toString()
            dt += " - Token successfully created and passed"
            commonLib.appendLog(dt)
        } catch (c: Exception) {
            var dt = sdf.format(Date()).toString()
            dt += " - Line " + Exception().stackTrace[0].lineNumber + " : " + this.javaClass.simpleName + " " + c.message
            commonLib.appendLog(dt)
        }
        return hashStr
    }

    fun getmSocket(): Socket {
        return mSocket
    }

    fun getnSocket(): Socket {
        return nSocket
    }

    companion object {

        /**
         * A static copy of the application context, null until onCreate assigns it. The annotation
         * turns off the lint warning about keeping a Context in a static field.
         */
        @SuppressLint("StaticFieldLeak")
        var context6: Context? = null
    }
}
