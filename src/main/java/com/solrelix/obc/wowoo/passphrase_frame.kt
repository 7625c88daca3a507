/*
 * Hosts the two-page passphrase backup flow, in which a ViewPager first shows the words and then
 * asks for three of them back. On the first page, the NEXT button draws three distinct positions
 * from 1 to 12, writes them as hints into the confirm page's fields and turns into CONFIRM. On the
 * second page, it compares the typed words with passphrase_show.carry and opens PrivateKeyNeo on a
 * match. The back arrow and the system back key step back a page or return to BackupNew, always
 * forwarding the name and email from the launching intent.
 */
package com.solrelix.obc.wowoo

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.snackbar.Snackbar
import com.kofigyan.stateprogressbar.StateProgressBar

class passphrase_frame : AppCompatActivity() {

    private var layouts: IntArray ?= null
    private var strNameFirst: String = ""
    private var strEmailFirst : String = ""
    /**
     * This value is sent as passedId to PrivateKeyNeo and is never changed here.
     */
    private var pageId:String = "1"
    private var randomList = listOf<Any>()

    @SuppressLint("ObsoleteSdkInt", "SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {

        // Both extras are required, so a launching intent without them throws here before the
        // window is set up.
        strNameFirst = intent.getStringExtra("Name")!!
        strEmailFirst = intent.getStringExtra("Email")!!

        // FLAG_SECURE keeps the window's content out of screenshots and non-secure displays while
        // the words are visible, and it is set before the content view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE)
        }

        super.onCreate(savedInstanceState)
        setContentView(R.layout.passphrase_frame)

        supportActionBar?.hide()

        val descriptionData =
            arrayOf("Passphrase", "Complete")

        val btnNext: Button = findViewById(R.id.btn_next) as Button
        val button1: ImageButton = findViewById(R.id.action_add) as ImageButton

        val stateProgressBar =
            findViewById(R.id.your_state_progress_bar_id) as StateProgressBar

        val viewPager = findViewById(R.id.passphrase_content) as ViewPager

        setupFragment(viewPager)

        // Shared by both clicks. It is filled by the first-page branch, or restored after the
        // activity is recreated, before the confirm branch casts and indexes it.
        savedInstanceState?.getIntArray("randomList")?.let { randomList = it.toList() }

        stateProgressBar.setStateDescriptionData(descriptionData)
        btnNext.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {

                // This runs on every click, so the bar also stays at step two after a failed
                // confirm.
                stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.TWO);

                // This is the one-based page number: 1 means the word list is showing, and
                // anything else means the confirm page.
                val current = viewPager.currentItem + 1
                if(current == 1){

                    randomList  = (1..12).shuffled().take(3) // take(3) retrieves the first three randomly generated numbers

                    // These fields exist only once the confirm page's view has been built.
                    // ViewPager builds the adjacent page ahead of time by default, which lets them
                    // be non-null while page one is showing.
                    val t1  = passphrase_confirm.t1
                    val t2  = passphrase_confirm.t2
                    val t3  = passphrase_confirm.t3

                    //ask the user for three randomly chosen passphrase words
                    t1!!.hint = "Passphrase number "+randomList[0]
                    t2!!.hint = "Passphrase number "+randomList[1]
                    t3!!.hint = "Passphrase number "+randomList[2]

                    viewPager.currentItem +=1
                    button1.visibility = View.VISIBLE
                    btnNext.text = "CONFIRM"

                    //clear all the values
                    t1!!.text = ""
                    t2!!.text = ""
                    t3!!.text = ""
                }
                else {

                    // This list is filled when passphrase_show builds its view, and a null value
                    // here throws.
                    val carry = passphrase_show.carry!!

                    //check if the passphrase is correctly confirmed
                    val ck1 = passphrase_confirm.t1!!.text.toString().trim()
                    val ck2 = passphrase_confirm.t2!!.text.toString().trim()
                    val ck3 = passphrase_confirm.t3!!.text.toString().trim()

                    // Positions are 1-based and carry is 0-based, so with randomList [5, 1, 12]
                    // the checks read carry[4], carry[0] and carry[11].
                    val b1 = randomList[0] as Int - 1
                    val b2 = randomList[1] as Int - 1
                    val b3 = randomList[2] as Int - 1

                    val p = Intent(this@passphrase_frame, PrivateKeyNeo::class.java)
                    p.putExtra("passedId", pageId)
                    p.putExtra("Name", strNameFirst)
                    p.putExtra("Email", strEmailFirst)

                    //navigate to the next page if all the passphrase are entered correctly
                    if(ck1 == carry[b1] && ck2 == carry[b2] && ck3 == carry[b3]){
                        startActivity(p)
                    }
                    else if(ck1 != "" && ck2 != "" && ck3 != ""){
                        val msg = "Sorry! Wrong passphrase. Please try again."
                        showSnackbar(msg)
                    }else{
                        val msg = "Sorry! Please fill all the phrases above."
                        showSnackbar(msg)
                    }
                }
            }
        })

        button1.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {

                // This always drops the bar back to step one, even when the click leaves for
                // BackupNew.
                stateProgressBar.setCurrentStateNumber(StateProgressBar.StateNumber.ONE);

                val current = viewPager.currentItem - 1
                // A value of -1 means the first page was showing, so there is no earlier page and
                // the flow leaves for BackupNew.
                if(current == -1){
                    val intent = Intent(this@passphrase_frame, BackupNew::class.java)
                    intent.putExtra("Name", strNameFirst)
                    intent.putExtra("Email", strEmailFirst)

                    startActivity(intent)
                }else {
                    viewPager.currentItem -= 1
                    // This undoes the CONFIRM label set by the forward branch. The hints and
                    // randomList stay until the next forward click redraws them.
                    btnNext.text = "NEXT"
                }
            }
        })

        layouts = intArrayOf(
            R.layout.passphrase_confirm,
            R.layout.passphrase_show)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Each element is cast back to Int, and before the first forward click the list is empty,
        // so an empty array is saved.
        outState.putIntArray("randomList", randomList.map { it as Int }.toIntArray())
    }

    /**
     * The snackbar is anchored to the frame's root layout and given a black background.
     */
    private fun showSnackbar(message: String) {
        val snack = Snackbar.make(findViewById<LinearLayout>(R.id.passphrase_frame), message, Snackbar.LENGTH_LONG)
        snack.view.setBackgroundColor(ContextCompat.getColor(this, R.color.black))
        snack.show()
    }

    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        /**
         * Positions 0 and 1 match getCount() of 2, so the pager never asks for another page.
         */
        override fun getItem(position: Int): Fragment {
            when (position) {
                0 -> {
                    return passphrase_show()
                }
                1 -> {
                    return passphrase_confirm()
                }
                else -> throw IndexOutOfBoundsException("No page $position")
            }
        }

        override fun getCount(): Int {
            return 2
        }

    }

    /**
     * Attaches the two-page adapter, after which the pager creates its fragments through the
     * support fragment manager.
     */
    private fun setupFragment(view_pager: ViewPager) {
        val sectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager)
        val mViewPager: ViewPager = view_pager
        mViewPager.adapter = sectionsPagerAdapter
    }

    /**
     * Replaces the default back action: it does not finish the activity itself but starts
     * BackupNew with the same name and email.
     */
    override fun onBackPressed() {
            val intent = Intent(this@passphrase_frame, BackupNew::class.java)
            intent.putExtra("Name", strNameFirst)
            intent.putExtra("Email", strEmailFirst)
            startActivity(intent)
    }
}
