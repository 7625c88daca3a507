/*
 * Shows a coin picker whose two ripple tiles each store a code in the shared companion `holder`
 * and then swap the content container to the private key screen. A back button swaps it to
 * `Backup` instead. Each swap is added to the back stack, so pressing back returns here. The host
 * activity must be `WOWOO`, since the view setup casts it to that type to hide its bottom
 * navigation.
 */
package com.solrelix.obc.wowoo

import android.app.Notification
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.andexert.library.RippleView
import java.text.SimpleDateFormat
import java.util.Locale

class coin_pk : Fragment() {
    lateinit var builder: Notification.Builder
  var commonLib    = CommonLibrary()
  /**
   * Timestamp prefix for every log line, as digits with an underscore between the date and time
   * parts.
   */
  var sdf          = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
 override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
      ): View? {

        (activity as AppCompatActivity).supportActionBar?.hide()
        (activity as WOWOO).hidebnv(  )
        (activity as AppCompatActivity).getSupportActionBar()?.setTitle("Coin")

    val view   = inflater.inflate(R.layout.coin_select, container, false)

    val rect_1  = view.findViewById<View>(R.id.rect_1) as RippleView
    val rect_2  = view.findViewById<View>(R.id.rect_2) as RippleView


        val back_button  = view.findViewById<View>(R.id.action_add) as ImageButton
            back_button.setOnClickListener {

                try {
                    // If the fragment is detached, `activity!!` throws here, and the catch below
                    // logs it.
                    val ft: FragmentTransaction = activity!!.supportFragmentManager.beginTransaction()

                    ft.replace(R.id.content, Backup())
                    ft.addToBackStack(null)
                    ft.commit()
                    commonLib.appendLog(sdf.format(java.util.Date()).toString() + " - Successfully back_button setOnClickListener operation")

                } catch (e: Exception) {
                    // The logged line number comes from a fresh `Exception` built in this catch
                    // block, not from `e`.
                    commonLib.appendLog(sdf.format(java.util.Date()).toString() +" - Line "+ Exception().stackTrace[0].lineNumber+" : " + javaClass.simpleName + " " + e.message)
                }
            }

            rippleViewListener(rect_1  , rect_2   )

        return view
      }
  /**
   * Tile one sets "Les" and tile two sets "Btc". `holder` is set before `swapFragment`, so the
   * value is in place when `private_key` is created.
   */
  private fun rippleViewListener(rect_1 : RippleView, rect_2 : RippleView) {
    rect_1.setOnClickListener {

    holder = "Les"
      swapFragment()
    }
    rect_2.setOnClickListener {

      holder = "Btc"

      swapFragment()
    }
  }

  private fun swapFragment() {
    val fragment = private_key()
    val ft: FragmentTransaction = activity!!.supportFragmentManager.beginTransaction()
    ft.setCustomAnimations(R.animator.slide_out_right, R.animator.slide_in_right)
    ft.replace(R.id.content, fragment)
    ft.addToBackStack(null)
    ft.commit()
  }

  companion object {

    // Coin chosen on this screen, read by the private key screen
    var holder = ""

    /**
     * Attaches an empty Bundle, and no arguments are read back in the shown code.
     */
    fun newInstance(): coin_pk {
      val fragment = coin_pk()
      val args = Bundle()
      fragment.arguments = args
      return fragment
    }
  }

}
