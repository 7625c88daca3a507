// Stand-in for PasscodeView's KeyNamesBuilder (com.telritro.passcodeview), written from the app's calls.
package com.telritro.passcodeview.keys

import android.content.Context
import androidx.annotation.StringRes

/** The labels drawn on the keys, by digit; a key types its digit whatever its label. */
class KeyNamesBuilder {
    internal val names = Array(10) { it.toString() }

    fun setKeyOne(context: Context, @StringRes name: Int) = name(1, context, name)
    fun setKeyTwo(context: Context, @StringRes name: Int) = name(2, context, name)
    fun setKeyThree(context: Context, @StringRes name: Int) = name(3, context, name)
    fun setKeyFour(context: Context, @StringRes name: Int) = name(4, context, name)
    fun setKeyFive(context: Context, @StringRes name: Int) = name(5, context, name)
    fun setKeySix(context: Context, @StringRes name: Int) = name(6, context, name)
    fun setKeySeven(context: Context, @StringRes name: Int) = name(7, context, name)
    fun setKeyEight(context: Context, @StringRes name: Int) = name(8, context, name)
    fun setKeyNine(context: Context, @StringRes name: Int) = name(9, context, name)
    fun setKeyZero(context: Context, @StringRes name: Int) = name(0, context, name)

    private fun name(digit: Int, context: Context, res: Int): KeyNamesBuilder {
        names[digit] = context.getString(res)
        return this
    }
}
