/*
 * Timer task that clears the receive error text on the UI thread and logs success. The success
 * line is written twice: once inside the posted block, and once on the timer thread right after
 * posting. The timer-thread entry may therefore be written first.
 */
package com.solrelix.obc.wowoo

import java.util.Date
import java.util.TimerTask

class ReceiveSuccessTask (private val outer: ReceiveDelayedTask) : TimerTask() {
    override fun run() {
        try {
            outer.watcher.fragment.activity?.runOnUiThread{
                object : Runnable {
                    override fun run() {
                        try {
                            outer.watcher.receiveError.text = ""
                            outer.watcher.fragment.commonLib.appendLog(outer.watcher.fragment.sdf.format(Date()).toString() + " - Successfully txtValueSell afterTextChanged operation")
                        }catch(e: Exception){
                            // The logged line number is where this new Exception is built, not
                            // where e was thrown; the class name is that of the outer task.
                            outer.watcher.fragment.commonLib.appendLog(outer.watcher.fragment.sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + this@ReceiveSuccessTask.javaClass.simpleName+" "+e.message)
                        }
                    }
                }.run()
            }

            outer.watcher.fragment.commonLib.appendLog(outer.watcher.fragment.sdf.format(Date()).toString() + " - Successfully txtValueSell afterTextChanged operation")
        }catch(e: Exception){
            outer.watcher.fragment.commonLib.appendLog(outer.watcher.fragment.sdf.format(Date()).toString() + " - Line " + Exception().stackTrace[0].lineNumber + " : " + this.javaClass.simpleName+" "+e.message)
        }
    }
}
