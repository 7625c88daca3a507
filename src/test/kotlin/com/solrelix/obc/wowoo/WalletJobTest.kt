/*
 * Logs into a seeded wallet and moves the wallet tab's ViewPager through its five pages, checking
 * the address on each. It then waits until the QR files the tab writes decode to the right
 * addresses and opens Receive. For each coin it checks that the address field, the clipboard and
 * the decoded QR image all show the same address. Both qr overloads turn a bitmap into ARGB pixels
 * and decode them with ZXing's QRCodeReader.
 */
package com.solrelix.obc.wowoo

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The wallet tab's coin pages show the stored addresses; Receive copies each and shows its QR. */
@RunWith(RobolectricTestRunner::class)
class WalletJobTest {

    /**
     * Throws a cast exception if the image's drawable is not a BitmapDrawable.
     */
    private fun qr(view: ImageView): String = qr((view.drawable as BitmapDrawable).bitmap)

    private fun qr(bmp: Bitmap): String {
        // A stride of bmp.width copies the whole bitmap row by row into one int per pixel.
        val px = IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
        // decode throws if it finds no QR code in the image.
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bmp.width, bmp.height, px)))).text
    }

    @Test
    fun walletShowsEachAddressAndReceiveCopiesItWithItsQr() {
        StubServer.start()
        StubServer.admin("/admin/reset")
        val d = AppDriver()
        val u = d.seedWallet()
        d.login().click("navigation_wallet").wait(1500)
        // The pager's page order, pairing each page class with the address it should show. The
        // same order serves as the spinnerCoinDepo positions further down.
        val pages = listOf(Wowbit_wallet::class.java to u.wwbWalletAddress, Bitcoin_wallet::class.java to u.btcWalletAddress,
            Ethereum_wallet::class.java to u.ethWalletAddress, Lifex_wallet::class.java to u.lesWalletAddress, Wowooex_wallet::class.java to u.wwxWalletAddress)
        val pager = d.view("contain1") as ViewPager
        // The wallet tab fragment in R.id.content owns the pager's pages as its child fragments.
        val wallet = (d.activity as WOWOO).supportFragmentManager.findFragmentById(R.id.content)!!
        for ((i, p) in pages.withIndex()) {
            val (page, address) = p
            pager.currentItem = i
            d.wait(300)
            // Each page is found by its class among the child fragments, because the pager can
            // keep neighbouring pages alive as well.
            val shown = wallet.childFragmentManager.fragments.first { it.javaClass == page }
            assertEquals(address, shown.requireView().findViewById<TextView>(R.id.txt_coin_address).text.toString())
        }

        // Receive shows the QR files (LES.jpg, BTC.jpg) that the wallet tab writes in the background: it opens once they are written
        val files = listOf("LES" to u.lesWalletAddress, "BTC" to u.btcWalletAddress).map { File(Environment.getExternalStorageDirectory(), "WowooPortal/${it.first}.jpg") to it.second }
        // runCatching turns a missing, half-written or undecodable file into null, so until keeps
        // polling for up to 10 s.
        d.until(10000) { files.all { (f, a) -> runCatching { qr(BitmapFactory.decodeFile(f.path)) }.getOrNull() == a } }
        d.click("receive").wait(500)
        val clipboard = d.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        for (i in listOf(1, 4, 0, 2, 3)) { // WWX after BTC: it must not keep the BTC address
            // Position i in spinnerCoinDepo shows the address of pages[i].
            val address = pages[i].second
            (d.view("spinnerCoinDepo") as Spinner).setSelection(i, false)
            // After the copy, the field, the clipboard and the QR must all hold this coin's
            // address.
            d.wait(600).click("btn_copy_address")
            assertEquals(address, (d.view("txt_coin_address") as TextView).text.toString())
            assertEquals(address, clipboard.primaryClip!!.getItemAt(0).text.toString())
            assertEquals(address, qr(d.view("qrcode1") as ImageView))
        }
    }
}
