/*
 * Runs a two-step tutorial on a home screen layout: the floating button bounces on load, and
 * tapping it starts a tour. The tour first highlights the balance row with a tooltip and a faded
 * rounded-rectangle overlay. Tapping the balance row then moves the tooltip to the graph card, and
 * tapping the graph clears the tour.
 */
package com.solrelix.obc.wowoo

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import com.google.android.material.floatingactionbutton.FloatingActionButton

import tourguide.tourguide.Overlay
import tourguide.tourguide.TourGuide

class tuto_home : Fragment() {
	/**
	 * Every handler reads this property when it fires, so it always acts on the most recently
	 * assigned guide.
	 */
	lateinit var tourGuide : TourGuide
	
	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		val view = inflater.inflate(R.layout.tuto_home, container, false)
		(activity as AppCompatActivity).supportActionBar?.hide()
		val balance1 : LinearLayout = view.findViewById(R.id.balance1)
		
		val graph : CardView = view.findViewById(R.id.homeRecyclerId)
		
		val fab : FloatingActionButton = view.findViewById(R.id.fab)
		
		val opa : ImageView = view.findViewById(R.id.opa)
		
		val Bounce = AnimationUtils.loadAnimation ( context,R.anim.bounce)
		fab.startAnimation(Bounce)
		
		// The two fades run 600 ms, 0 to 1 in and 1 to 0 out; fillAfter keeps the final alpha
		// instead of snapping back.
		val enterAnimation = AlphaAnimation(0f, 1f)
		enterAnimation.setDuration(600)
		enterAnimation.setFillAfter(true)
		
		val exitAnimation = AlphaAnimation(1f, 0f)
		exitAnimation.setDuration(600)
		exitAnimation.setFillAfter(true)
		
		// Gives the lateinit property a value when the view is built, before any click handler can
		// read it.
		tourGuide = TourGuide.create(requireActivity()) {
			cleanUp()
		}
		
		fab.setOnClickListener {
			fab.hide()
			opa.visibility = View.GONE
			tourGuide =TourGuide.create(requireActivity()) {
				toolTip {
					cleanUp()
					title { "Balance" }
					description { "Swipe to see every balance's coin" }
				}
				overlay {
					style { Overlay.Style.ROUNDED_RECTANGLE }
					roundedCornerRadius { 8 }
					setEnterAnimation(enterAnimation)
					setExitAnimation(exitAnimation)
				}
				pointer {
				
				}
				// This listener is set while the guide is being built, so the balance row's tap
				// moves the tour on to the graph card.
				balance1.setOnClickListener {
					tourGuide.cleanUp()
					tourGuide.toolTip {
						title { "Live market prices" }
						description { "Click to see live market price graph" }
						gravity { Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL }
					}
					tourGuide.playOn(graph)
				
				}
			
			}.playOn(balance1)
			
			// Registered on each fab tap; the graph tap ends the tour.
			graph.setOnClickListener {
				tourGuide.cleanUp()
			
			}
			
			
		}
		
		
		return view
	}
}
