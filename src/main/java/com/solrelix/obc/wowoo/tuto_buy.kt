/*
 * Runs a step-by-step buying tutorial over this fragment's layout, using TourGuide to highlight
 * one view at a time with a tooltip and a rounded overlay. onCreateView inflates the layout, hides
 * the action bar, disables the tabs and search field, and starts a bouncing floating button.
 * Tapping the button plays the first step on tab1. Each later click listener cleans up the current
 * step, swaps the tooltip and plays on the next view: search card, unit layout, receive text, sell
 * text, then time text. All steps share the tourGuide field.
 */
package com.solrelix.obc.wowoo

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import tourguide.tourguide.Overlay
import tourguide.tourguide.TourGuide

class tuto_buy : Fragment() {
    /**
     * Set in onCreateView before any click listener can read it, so the lateinit is initialized
     * whenever a step runs.
     */
    lateinit var tourGuide: TourGuide
    companion object {
        /**
         * Gives the fragment an empty arguments Bundle; nothing in this class reads it.
         */
        fun newInstance(): tuto_buy {
            return tuto_buy().apply {
                arguments = Bundle()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val vie = inflater.inflate(R.layout.tuto_buy, container, false)
        (activity as AppCompatActivity).supportActionBar?.hide()
        val layoutUnit= vie.findViewById<CardView>(R.id.layoutUnit)
        val tabsBuy= vie.findViewById<TabLayout>(R.id.tabs_buy)
        val search =vie.findViewById<EditText>(R.id.search)
        val tab1= vie.findViewById<LinearLayout>(R.id.tab1)
        val btnRemoveSearch=vie.findViewById<Button>(R.id.btn_removeSearch)
        val btnRemoveTab=vie.findViewById<Button>(R.id.btn_removeTab)
        val txtReceive=vie.findViewById<TextView>(R.id.txt_receive)
        val txtSell=vie.findViewById<TextView>(R.id.txt_sell)
        val txtTime=vie.findViewById<TextView>(R.id.txt_time)
        var opa=vie.findViewById<View>(R.id.opa) as ImageView
        val fabBtn2 =vie.findViewById<View>(R.id.fab2) as FloatingActionButton
        val animation= AnimationUtils.loadAnimation(context, R.anim.bounce)

        // Tabs and search field stay disabled for the whole tutorial, so taps on them don't change
        // the screen under the overlay.
        tabsBuy.isEnabled=false
        search.isEnabled=false


        fabBtn2.startAnimation(animation)

        // Fades used by the overlay: 600 ms each, and fillAfter keeps the end alpha (1 on enter, 0
        // on exit) after the animation finishes.
        val enterAnimation = AlphaAnimation(0f, 1f)
        enterAnimation.duration = 600
        enterAnimation.fillAfter = true

        // ANIMATE EXIT
        val exitAnimation = AlphaAnimation(1f, 0f)
        exitAnimation.duration = 600
        exitAnimation.fillAfter = true

        // Placeholder guide that gives the field a value until the first tap replaces it.
        tourGuide=TourGuide.create(requireActivity()){

            cleanUp()
        }
        // The step listeners are only registered inside this handler, so none of the highlighted
        // views advance the tour until the button is tapped.
        fabBtn2.setOnClickListener{

            fabBtn2.hide()

            opa.visibility=View.GONE
            val tour= TourGuide.create(requireActivity())
            {
                toolTip {
                    this@create.cleanUp()
                    title { "Buy Coin" }
                    description { "Choose which coin you want to buy." }
                }

                overlay {
                    style { Overlay.Style.ROUNDED_RECTANGLE }
                    roundedCornerRadius { 8 }
                    setEnterAnimation(enterAnimation)
                    setExitAnimation(exitAnimation)
                }
                pointer {

                }
            }

            // playOn returns the guide, and storing it lets every later listener clean up and
            // reuse this one instance.
            tourGuide=tour.playOn(tab1)

            // Each tapped view moves the tour on to the next step
            btnRemoveTab.setOnClickListener{
                tourGuide.cleanUp()
                tourGuide.toolTip {
                    title { "Search Box" }
                    description { "Search buy list based on unit." }
                    this.gravity { Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL }
                }

                // view!! is the fragment's root view here, which is non-null while the fragment's
                // view exists.
                tourGuide.playOn(view!!.findViewById<CardView>(R.id.searchTab))
            }

            btnRemoveSearch.setOnClickListener{
                tourGuide.cleanUp()
                tourGuide.toolTip {
                    title { "List" }
                    description { "Buy list is listed according to unit, price and time." }
                    this.gravity { Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL }
                }

                // layoutUnit is highlighted here and also carries the next listener, so tapping
                // the highlighted card advances the tour.
                tourGuide.playOn(layoutUnit)
            }

            layoutUnit.setOnClickListener{
                tourGuide.cleanUp()
                tourGuide.toolTip {

                    title { "Unit" }
                    description { "Unit price is the amount you receive" }
                    this.gravity { Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL }
                }

                tourGuide.playOn(txtReceive)
            }

            txtReceive.setOnClickListener{
                tourGuide.cleanUp()
                tourGuide.toolTip {


                    title { "Price" }
                    description { "Amount you need to pay" }
                    this.gravity { Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL }
                }

                tourGuide.playOn(txtSell)
            }

            txtSell.setOnClickListener{
                tourGuide.cleanUp()
                tourGuide.toolTip {


                    title { "Time" }
                    description { "Selling time" }
                    this.gravity { Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL }
                }

                tourGuide.playOn(txtTime)
            }

            // Last step: the guide is only removed and no new target is played.
            txtTime.setOnClickListener{
                tourGuide.cleanUp()
            }
        }
        return vie
    }
}
