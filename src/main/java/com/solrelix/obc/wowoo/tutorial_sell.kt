/*
 * A sell-screen tutorial that fills the sell form with fixed sample values, locks its spinners and
 * guides the user through a chain of TourGuide highlights. Tapping the bouncing fab starts the
 * tour: after a 500 ms delay the first card is highlighted. From then on, tapping each highlighted
 * element's button or card clears the current highlight, scrolls, and after another 500 ms plays
 * the next step on the same guide. The tourGuide field is the shared state all steps read and
 * reconfigure. The listeners for later steps are attached only inside the fab click, so those
 * buttons do nothing before the fab is tapped.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment

import com.google.android.material.floatingactionbutton.FloatingActionButton

import tourguide.tourguide.Overlay
import tourguide.tourguide.TourGuide

class tutorial_sell : Fragment() {

    /**
     * Set at the start of onCreateView before any listener can read it, then replaced by the guide
     * built when the tour starts; the later steps reconfigure that guide in place rather than
     * creating new ones.
     */
    lateinit var tourGuide: TourGuide
    /**
     * Position 0 is a placeholder entry; the setSelection calls on the coin spinners choose
     * positions in the adapter built from this list.
     */
    private val coinList = mutableListOf<String>("--Select Coin--", "Wowbit", "Bitcoin")
    /**
     * Drawables passed to the coin adapter together with coinList; both hold three entries.
     */
    val images = intArrayOf(  R.drawable.exxcc50px,R.drawable.wowoo_logo50px,R.drawable.bitcoin_redcircle )

    @SuppressLint("ClickableViewAccessibility", "ResourceType", "SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.tutorial_sell, container, false)
        val layoutISell = view.findViewById<CardView>(R.id.layoutISell)
        val layoutMinMax = view.findViewById<CardView>(R.id.layoutMinMax)
        val sellScroll = view.findViewById<NestedScrollView>(R.id.sellScroll)
        val btnRemoveSell = view.findViewById<Button>(R.id.btn_removeSell)
        val btnRemoveWant = view.findViewById<Button>(R.id.btn_removeWant)
        val btnRemoveReceive = view.findViewById<Button>(R.id.btn_removeRecieve)
        val btnRemoveFee = view.findViewById<Button>(R.id.btn_removeFee)

        val spinnerCoinSell = view.findViewById<Spinner>(R.id.spinnerCoinSell)
        val spinnerCoinReceive = view.findViewById<Spinner>(R.id.spinnerCoinReceive)
        val spinnerTransFees = view.findViewById<Spinner>(R.id.spinnerTransFees)
        val outMax = view.findViewById<TextView>(R.id.outMax)
        // The same adapter instance backs both coin spinners; context!! throws if the fragment has
        // no context at this point.
        val adapter = sellSpinnerAdapter( context!!,images,coinList)

        // One-entry parallel lists for the fee spinner, so it can show only this single fee and
        // time pairing.
        val feeCoin = mutableListOf<String>("0.00000089 btc/B  High Priority")
        val feePay = mutableListOf<String>("~30Minutes")
        val feeSpinner= feeSpinnerAdapter(context!!,feeCoin,feePay)
        val outMin = view.findViewById<TextView>(R.id.outMin)
        val txtValueReceive = view.findViewById<TextView>(R.id.txtValueReceive)
        // The id is resolved through the fully qualified R class of com.solrelix.obc.WOWOO, not
        // the R of this package.
        val txtValueSell = view.findViewById<EditText>(com.solrelix.obc.WOWOO.R.id.txtValueSell)

        val txtSellingPrice = view.findViewById<EditText>(com.solrelix.obc.WOWOO.R.id.txtSellingPrice)
        val fab = view.findViewById<FloatingActionButton>(R.id.fab)
        val animation = AnimationUtils.loadAnimation(context,R.anim.bounce)
        val opa = view.findViewById<ImageView>(R.id.opa)

        // Fixed demo figures; nothing here computes them from the inputs, so receive, min and max
        // stay the same whatever is typed.
        txtValueSell.setText("300")
        txtSellingPrice.setText("490")
        outMax.setText("500.86076431")
        outMin.setText("380.53400876")
        txtValueReceive.setText("430.87653980")
        spinnerTransFees.setAdapter(feeSpinner)
        spinnerCoinSell.setAdapter(adapter)
        spinnerCoinReceive.setAdapter(adapter)
        spinnerCoinSell.setSelection(2)
        spinnerCoinReceive.setSelection(1)
        // Disabled so the tutorial's preset selections cannot be changed while the tour runs.
        spinnerCoinSell.setEnabled(false)
        spinnerCoinReceive.setEnabled(false)
        spinnerTransFees.setEnabled(false)
        fab.startAnimation(animation)
        // Created up front only so the lateinit field is initialised; its block just cleans up and
        // it is never played before being replaced.
        tourGuide = TourGuide.create(requireActivity()) {
            cleanUp()
        }

        // Each tutorial step is advanced by tapping the highlighted element of the previous one
        fab.setOnClickListener(){
            // Hides the start button and the opa image, and scrolls to the top so layoutISell is
            // on screen for the first highlight.
            fab.hide()
            opa.setVisibility(View.GONE);
            sellScroll.fullScroll(View.FOCUS_UP)


            // Waits 500 ms after the scroll request before building and playing the first step, so
            // the scroll has time to settle.
            Handler().postDelayed(Runnable {
                tourGuide = TourGuide.create(requireActivity()) {
                    toolTip {
                        cleanUp()
                        title { "Sell Coin" }
                        description { "Choose coin to sell and input amount" }

                    }
                    overlay {
                        style { Overlay.Style.ROUNDED_RECTANGLE }
                        roundedCornerRadius { 8 }
                    }
                    pointer {

                    }

                    // Step two is attached only once step one is shown; it reuses the current
                    // guide, swapping tooltip, pointer and overlay before replaying on the
                    // coin-wanted row.
                    btnRemoveSell.setOnClickListener(object : View.OnClickListener {


                        override fun onClick(v: View) {

                            // cleanUp here runs inside the tooltip block, removing the previous
                            // highlight before the same guide is replayed.
                            tourGuide.toolTip {
                                tourGuide.cleanUp()
                                title { "Buy Coin" }
                                description { "Choose coin you want to buy" }

                            }
                            tourGuide.pointer {

                            }
                            tourGuide.overlay {
                                style { Overlay.Style.ROUNDED_RECTANGLE }
                                roundedCornerRadius { 8 }
                            }

                            // Looked up on each click via requireView, which throws if the
                            // fragment's view no longer exists.
                            val lyt_iwantcoin = requireView().findViewById<RelativeLayout>(R.id.lyt_iwantcoin)
                            tourGuide.playOn(lyt_iwantcoin)
                        }

                    })
                }.playOn(layoutISell)


            },500)

            // Step three starts from btnRemoveWant. Scrolling down brings the min/max card into
            // view before the delayed highlight.
            btnRemoveWant.setOnClickListener(object : View.OnClickListener {


                override fun onClick(v: View) {
                    tourGuide.cleanUp()
                    sellScroll.fullScroll(View.FOCUS_DOWN)


                    Handler().postDelayed(Runnable {
                        tourGuide.apply {
                            toolTip {
                                cleanUp()
                                title { "Converting Value" }
                                description { "Show the minimum and maximum value of receive price" }


                            }
                            pointer {
                            }
                            overlay {
                                style { Overlay.Style.ROUNDED_RECTANGLE }
                                roundedCornerRadius { 8 }
                            }
                            playOn(layoutMinMax)
                        }

                    },500)







                }

            })
            // The min/max card highlighted in step three is itself the tap target that moves the
            // tour on to step four.
            layoutMinMax.setOnClickListener(object : View.OnClickListener {


                override fun onClick(v: View) {
                    tourGuide.cleanUp()
                    sellScroll.fullScroll(View.FOCUS_DOWN)



                    Handler().postDelayed(Runnable {
                        tourGuide.apply {
                            toolTip {
                                // Unlike the other steps, this tooltip block has no cleanUp, so
                                // only the call at the top of onClick clears the previous
                                // highlight.
                                title { "Receive Price" }
                                description { "Set the receive price" }
                                // Places the tooltip above the selling-price row, centred
                                // horizontally.
                                gravity { Gravity.TOP or Gravity.CENTER_HORIZONTAL }

                            }
                            overlay {
                                style { Overlay.Style.ROUNDED_RECTANGLE }
                                roundedCornerRadius { 8 }
                            }
                            pointer {

                            }
                            val lyt_SellingPrice = requireView().findViewById<RelativeLayout>(R.id.lyt_SellingPrice)
                            playOn(lyt_SellingPrice)
                        }






                    },500)



                }

            })
            // Step five, from btnRemoveReceive, points at the transaction-fee spinner row with its
            // tooltip above it.
            btnRemoveReceive.setOnClickListener(object : View.OnClickListener {


                override fun onClick(v: View) {
                    tourGuide.cleanUp()
                    sellScroll.fullScroll(View.FOCUS_DOWN)




                    Handler().postDelayed(Runnable {
                        tourGuide.apply {
                            toolTip {
                                cleanUp()
                                title { "Transaction Fee" }
                                description { "Transaction fee affect your transaction period" }
                                gravity { Gravity.TOP }

                            }
                            overlay {
                                style { Overlay.Style.ROUNDED_RECTANGLE }
                                roundedCornerRadius { 8 }
                            }
                            pointer {

                            }
                            val lyt_spinnerFee = requireView().findViewById<RelativeLayout>(R.id.lyt_spinnerFee)
                            playOn(lyt_spinnerFee)
                        }



                    },500)




                }

            })
            // The last step only clears the highlight and ends the tour; the fab stays hidden, so
            // the tour cannot be restarted from this view.
            btnRemoveFee.setOnClickListener(object : View.OnClickListener {


                override fun onClick(v: View) {
                    tourGuide.cleanUp()




                }

            })
        }






        // All tour wiring hangs off the fab listener, so nothing beyond the preset values and
        // animation is active until it is tapped.
        return view
    }

    companion object {
        /**
         * Creates a new instance of the sell fragment with an empty argument bundle.
         *
         * @return A new instance of fragment sell.
         */
        fun newInstance(): sell {
            val fragment = sell()
            val args = Bundle()
            // Setting an empty Bundle means the fragment's arguments are non-null even though they
            // carry no values.
            fragment.setArguments(args)
            return fragment
        }
    }

}
