/*
 * Shows a FAQ screen that fetches question-and-answer JSON through the faqWallet callback of
 * CommonLibrary and renders it as an expandable list. onCreateView runs the shared session checks
 * and starts LoadFaq on a background thread. It then fills the list straight away through getData
 * after a short sleep. Both paths parse the data the same way: each JSON key becomes a group
 * title, and its value becomes a single "Answer:" child. LoadFaq's onPostExecute runs on the UI
 * thread after onCreateView has returned, so when its parse succeeds, its adapter replaces the one
 * set here.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListAdapter
import android.widget.ExpandableListView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import io.socket.client.Socket
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.json.JSONObject

class faqWallet : Fragment(){
    var commonLib = CommonLibrary()
    private lateinit var socket: Socket
    private var expandableListView: ExpandableListView? = null
    internal var adapter: ExpandableListAdapter? = null
    /**
     * Group titles, taken from the keys of the parsed map and cast to ArrayList for the adapter.
     */
    private var titleList: List<String>? = null

    /**
     * Blocks the calling thread for about 100 ms and then parses whatever the callback has stored
     * by then; if the callback has not run yet, load is still empty, JSONObject throws, and an
     * empty map comes back, so the list shows no groups.
     */
    fun getData(): HashMap<String, List<String>> {
        var load = ""
        commonLib.faqWallet() {
            load = it
        }
        // give the callback time to deliver the FAQ JSON
        Thread.sleep(100)

        val childList = HashMap<String, List<String>>()
        try {
            // names() gives the keys and toJSONArray(qus) gives their values in the same order, so
            // index i pairs a question with its answer; for example {"Q":"A"} yields Q mapped to
            // one child "Answer:" plus two line breaks plus A. An empty object makes names()
            // return null, and the resulting exception is swallowed.
            val obj = JSONObject(load)
            val json_array = obj.names()
            val qus = obj.names()
            val ans = obj.toJSONArray(qus)
            for (i in 0..json_array.length() - 1) {
                val question = json_array.get(i)
                val answer = ans.get(i)
                val childArray = ArrayList<String>()
                childArray.add("Answer: \n\n" + answer)
                // Keys go into a HashMap, so the titles later follow hash order rather than the
                // order in the JSON.
                childList[question.toString()] = childArray
            }
        } catch (e: Exception) {
        }

        return childList
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        (activity as AppCompatActivity).supportActionBar?.title = "FAQ"
        val view = inflater.inflate(R.layout.faq_wallet, container, false)
        // Assumes the application object is the SocketIO subclass; otherwise this cast throws.
        val mSocket: SocketIO = (activity as AppCompatActivity).application as SocketIO
        val dbHandler = DataBaseHandler(activity!!)
        val userData = dbHandler.readUserData()

        socket = mSocket.getmSocket()
        commonLib.defaultCheckingSystem(
            mSocket,
            userData,
            context!!,
            activity!!
        )
        commonLib.sellerNoti(
            dbHandler,
            userData,
            socket
        )


        expandableListView = view.findViewById(R.id.expandableListView)
        // LoadFaq gets copies of these references, so when it reassigns titleList and adapter, the
        // fragment's fields stay unchanged; only setAdapter on the shared list view has an effect.
        LoadFaq(
            expandableListView,
            titleList,
            adapter,
            context!!
        ).execute()

        if (expandableListView != null) {
            val listData = getData()
            titleList = ArrayList(listData.keys)
            adapter = CustomExpandableListAdapter(context!!, titleList as ArrayList<String>, listData)
            expandableListView!!.setAdapter(adapter)
        }

        return view
    }

    class LoadFaq(
        @SuppressLint("StaticFieldLeak")
        var expandableListView: ExpandableListView? = null,
        private var titleList: List<String>? = null,
        var adapter: ExpandableListAdapter? = null,
        @SuppressLint("StaticFieldLeak")
        var context: Context
    ):
        AsyncTask<Void, Void, String>() {
        /**
         * A non-empty value tells onPostExecute that the parse failed.
         */
        private var errMessage = ""
        var commonLib = CommonLibrary()
        var data: HashMap<String, List<String>>? = null

        override fun doInBackground(vararg params: Void?): String? {
            var load = ""
            // Released by the callback; await returns false after 30 s without throwing, which
            // leaves load empty, so the parse fails and errMessage is set.
            val loaded = CountDownLatch(1)
            commonLib.faqWallet() {
                load = it
                loaded.countDown()
            }
            // wait up to 30 s for the callback to deliver the FAQ JSON
            loaded.await(30, TimeUnit.SECONDS)

            val childList = HashMap<String, List<String>>()
            try {
                val obj = JSONObject(load)
                val json_array = obj.names()
                val qus = obj.names()
                val ans = obj.toJSONArray(qus)
                for (i in 0..json_array.length() - 1) {
                    val question = json_array.get(i)
                    val answer = ans.get(i)
                    val childArray = ArrayList<String>()
                    childArray.add("Answer: \n\n" + answer)
                    childList[question.toString()] = childArray
                }
                data = childList
            } catch (e: Exception) {
                errMessage = "Load FAQ wallet operation fail"
            }

            // The return value carries nothing; results travel through data and errMessage.
            return ""
        }

        override fun onPostExecute(result: String) {
            // this is excecuted on UI thread so its safe to do any UI updates here...
            if (errMessage != "") {
                commonLib.showErrorDialog(
                    context,
                    "Oops, something went wrong",
                    errMessage
                )
            }

            // data stays null on failure, so the list keeps whatever getData put there.
            if (expandableListView != null && data != null) {
                titleList = ArrayList(data!!.keys)
                adapter = CustomExpandableListAdapter(
                    context,
                    titleList as ArrayList<String>,
                    data!!
                )
                expandableListView!!.setAdapter(adapter)
            }

        }
    }
}
