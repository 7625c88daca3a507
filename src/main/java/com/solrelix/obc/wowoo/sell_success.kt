/*
 * Fragment that inflates the sell_success layout and, each time its view is created, runs
 * CommonLibrary's default system check and sellerNoti with the application's main socket and the
 * stored user rows. It shows no data of its own and adds no listeners.
 */
package com.solrelix.obc.wowoo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import io.socket.client.Socket

class sell_success : Fragment() {
    private lateinit var socket: Socket
    var commonLib = CommonLibrary();
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.sell_success, container, false)
        val main = (activity as AppCompatActivity).application as SocketIO

        // activity!! and context!! below throw if the fragment is not attached.
        val handler = DataBaseHandler(this.activity!!)
        val user: List<UserData> = handler.readUserData()

        socket = main.getmSocket()
        commonLib.defaultCheckingSystem(main, user, this@sell_success.context!!, this@sell_success.activity!!)
        commonLib.sellerNoti(handler,user,socket)
        return root
    }

    companion object {
        fun newInstance(): sell_success {
            return sell_success().apply {
                arguments = Bundle().apply {
                }
            }
        }
    }

}
