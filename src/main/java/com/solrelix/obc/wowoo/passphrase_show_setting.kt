/*
 * Shows a twelve-word phrase read from the local database, one word per text view, after hiding
 * the action bar and calling the host's hidebnv, so the host must be a WOWOO that is an
 * AppCompatActivity. The words come from the extra0 field of each row returned by
 * DataBaseHandler.rud0(). The window is marked secure while this screen is built. Both the back
 * button and the done button replace the content container with a new Backup fragment and push the
 * change onto the back stack; only the back path writes a log line through CommonLibrary.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import android.app.Notification
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class passphrase_show_setting : Fragment() {

    companion object {
        /**
         * Attaches an empty argument Bundle, so the fragment reads no arguments.
         */
        fun newInstance(): passphrase_show_setting {
            val fragment = passphrase_show_setting()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    lateinit var builder: Notification.Builder
    var commonLib: CommonLibrary = CommonLibrary()
    /**
     * Timestamp prefix for log lines: eight date digits, an underscore, then six time digits.
     */
    var sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
    @SuppressLint("ObsoleteSdkInt")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.passphrase_show_setting, container, false)

        (activity as AppCompatActivity).supportActionBar?.hide()
        (activity as WOWOO).hidebnv()
        // The !! throws if the fragment is not attached to a context.
        val db = DataBaseHandler(context!!)
        val back = view.findViewById<View>(R.id.action_add) as ImageButton
        val donepass = view.findViewById<View>(R.id.donepass) as Button
        val p1 = view.findViewById<View>(R.id.phrase_1) as TextView
        val p2 = view.findViewById<View>(R.id.phrase_2) as TextView
        val p3 = view.findViewById<View>(R.id.phrase_3) as TextView
        val p4 = view.findViewById<View>(R.id.phrase_4) as TextView
        val p5 = view.findViewById<View>(R.id.phrase_5) as TextView
        val p6 = view.findViewById<View>(R.id.phrase_6) as TextView
        val p7 = view.findViewById<View>(R.id.phrase_7) as TextView
        val p8 = view.findViewById<View>(R.id.phrase_8) as TextView
        val p9 = view.findViewById<View>(R.id.phrase_9) as TextView
        val p10 = view.findViewById<View>(R.id.phrase_10) as TextView
        val p11 = view.findViewById<View>(R.id.phrase_11) as TextView
        val p12 = view.findViewById<View>(R.id.phrase_12) as TextView
        val dataList: List<UserData> = db.rud0()

        // FLAG_SECURE keeps the window out of screenshots and non-secure displays while the phrase
        // is shown.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            activity!!.window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }

        // With several rows, each row overwrites the same twelve views, so the last row's words
        // remain. With no rows, the views keep their layout text. A value with fewer than twelve
        // space-separated tokens throws on indexing, and words past the twelfth are not shown.
        for (temp in dataList) {
            val words: List<String> = temp.extra0.split(" ") // 주어진 문자열을 공백으로 나눔
            p1.text = words[0]
            p2.text = words[1]
            p3.text = words[2]
            p4.text = words[3]
            p5.text = words[4]
            p6.text = words[5]
            p7.text = words[6]
            p8.text = words[7]
            p9.text = words[8]
            p10.text = words[9]
            p11.text = words[10]
            p12.text = words[11]

        }


        back.setOnClickListener {
            try{
                val passphrase_check_setting = Backup() // 인스턴스화
                val fragmentTransaction = activity!!.supportFragmentManager.beginTransaction()
                fragmentTransaction.replace(R.id.content, passphrase_check_setting)
                fragmentTransaction.addToBackStack(null)
                fragmentTransaction.commit()
                commonLib.appendLog("${sdf.format(
                    Date()
                )} - Successfully back_button setOnClickListener operation")
            } catch (e : Exception) {
                // The line number comes from a new Exception built here, so it gives this log
                // call's position, not where e was thrown.
                commonLib.appendLog(
                    "${sdf.format(
                        Date()
                    )} - Line ${Exception().stackTrace[0].lineNumber} : ${javaClass.simpleName} ${e.message}"
                )
            }
        }

        // Performs the same replacement as the back button, but with no try/catch and no log line.
        donepass.setOnClickListener {
            swapFragment()
        }

        return view
    }

    /**
     * Pressing system back after this commit returns to this fragment; activity!! throws if the
     * fragment is detached.
     */
    private fun swapFragment() {
        val passphrase_check_setting = Backup() // 인스턴스화
        val fragmentTransaction = activity!!.supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.content, passphrase_check_setting)
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()
    }
}
