/*
 * Shows the FAQ as an expandable list of questions, each with a single answer child. The answers
 * come from a JSON object fetched by CommonLibrary.faqGeneral, fetched twice: once synchronously
 * through the data getter and once in the LoadFaq background task. Whichever adapter is set on the
 * list last is the one displayed. LoadFaq receives the fragment's titleList and adapter values but
 * assigns only its own properties, so the fragment's fields never see its results.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListAdapter
import android.widget.ExpandableListView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import io.socket.client.Socket
import org.json.JSONObject
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class faqGeneral : Fragment() {
    private var expandableListView: ExpandableListView? = null
    internal var adapter: ExpandableListAdapter? = null
    private var titleList: List<String>? = null
    var commonLib = CommonLibrary()
    private lateinit var socket: Socket
    val handler = Handler()

    /**
     * Runs on the calling thread and waits only a fixed 100 ms after starting the request. If the
     * callback has not yet set item, JSONObject("") throws and an empty map is returned.
     */
    val data: HashMap<String, List<String>>
        get() {
            var item = ""

            commonLib.faqGeneral(context!!) { item = it }

            // Give the callback a moment to deliver the response
            Thread.sleep(100)

            val listData = HashMap<String, List<String>>()
            try {
                // For example, {"Q1":"A1"} yields the key "Q1" mapped to ["Answer: \n\nA1"].
                val tempObj = JSONObject(item)
                val arrKey = tempObj.names()
                // toJSONArray(names()) returns the values in the same order as names(), so index i
                // pairs each key with its own value.
                val arrVal = tempObj.toJSONArray(tempObj.names())

                val len = arrKey.length()
                for (i in 0..len - 1) {
                    val key = arrKey.get(i)
                    val value = arrVal.get(i)

                    val answer = ArrayList<String>()
                    answer.add("Answer: \n\n" + value)

                    listData[key.toString()] = answer
                }
            } catch (err: Exception) {
            }
            // Any parse failure is swallowed here, so callers see an empty map rather than an
            // error.
            return listData
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val actionBar = (activity as AppCompatActivity).supportActionBar
        actionBar?.setTitle("FAQ")

        val view: View = inflater.inflate(R.layout.faq_general, container, false)

        val app = (activity as AppCompatActivity).application as SocketIO
        val initDatabase = DataBaseHandler(activity!!)
        var data = initDatabase.readUserData()
        socket = app.getmSocket()
        // These calls run before any FAQ loading and use the user row just read from the database.
        commonLib.defaultCheckingSystem(app, data, context!!, activity!!)
        commonLib.sellerNoti(initDatabase, data, socket)

        expandableListView = view.findViewById<View>(R.id.expandableListView) as ExpandableListView?
        val loadFAQData = LoadFaq(expandableListView, titleList, adapter, context!!)
        loadFAQData.execute()

        // Fills the list from the synchronous getter while LoadFaq may still be running.
        if (expandableListView != null) {
            val listData = this.data
            titleList = ArrayList(listData.keys)
            adapter = CustomExpandableListAdapter(context!!, titleList as ArrayList<String>, listData)
            expandableListView!!.setAdapter(adapter)
        }

        return view
    }

    /**
     * Fetches and parses the FAQ off the main thread, then shows an error dialog or replaces the
     * list adapter in onPostExecute.
     */
    class LoadFaq(@SuppressLint("StaticFieldLeak") var expandableListView: ExpandableListView? = null, private var titleList: List<String>? = null, var adapter: ExpandableListAdapter? = null, @SuppressLint("StaticFieldLeak") var context: Context) : AsyncTask<Void, Void, String>() {
        private var data: HashMap<String, List<String>>? = null
        var commonLib = CommonLibrary()
        private var errMessage = ""

        override fun doInBackground(vararg params: Void): String? {
            var item = ""

            // The callback counts the latch down, releasing the await below as soon as the
            // response arrives.
            val latch = CountDownLatch(1)
            commonLib.faqGeneral(context) { item = it; latch.countDown() }

            // Wait up to 30 s for the callback to deliver the response
            latch.await(30, TimeUnit.SECONDS)

            val listData = HashMap<String, List<String>>()
            try {
                val tempObj = JSONObject(item)
                val arrKey = tempObj.names()
                val arrVal = tempObj.toJSONArray(tempObj.names())

                val len = arrKey.length()
                for (i in 0..len - 1) {
                    val key = arrKey.get(i)
                    val value = arrVal.get(i)

                    val answer = ArrayList<String>()
                    answer.add("Answer: \n\n" + value)

                    listData[key.toString()] = answer
                }

                // data is assigned only when the whole object parses, so a failure leaves it null
                // and skips the adapter update.
                data = listData
            } catch (err: Exception) {
                errMessage = "Load FAQ operation fail"
            }
            return ""
        }

        override fun onPostExecute(result: String) {
            // The dialog and the adapter update are independent checks, but a failed parse always
            // leaves data null, so only one of them takes effect.
            if (errMessage != "") {
                commonLib.showErrorDialog(context, "Oops, something went wrong", errMessage)
            }

            if (expandableListView != null && data != null) {
                val listData = data
                titleList = ArrayList(listData!!.keys)
                adapter = CustomExpandableListAdapter(context, titleList as ArrayList<String>, listData)
                expandableListView!!.setAdapter(adapter)
            }
        }

    }
}
