// Stand-in for TourGuide's Overlay, ToolTip and Pointer (tourguide.tourguide), written from the app's calls.
package tourguide.tourguide

import android.view.Gravity
import android.view.animation.Animation

/** The dimmed layer; its hole over the target is a rectangle with corners rounded by the radius in dp. */
class Overlay {
    /**
     * Only this style exists here; TourGuide's Overlay.Style also has circle, rectangle and
     * no-hole shapes.
     */
    enum class Style { ROUNDED_RECTANGLE }

    internal var shape = Style.ROUNDED_RECTANGLE
    internal var radius = 0
    internal var enter: Animation? = null
    internal var exit: Animation? = null

    fun style(block: () -> Style) { shape = block() }

    fun roundedCornerRadius(block: () -> Int) { radius = block() }

    fun setEnterAnimation(animation: Animation) { enter = animation }

    fun setExitAnimation(animation: Animation) { exit = animation }
}

/** Title and description shown above the target when the gravity holds TOP, otherwise below it. */
class ToolTip {
    internal var titleText = ""
    internal var descriptionText = ""
    internal var gravityValue = Gravity.BOTTOM

    fun title(block: () -> String) { titleText = block() }

    fun description(block: () -> String) { descriptionText = block() }

    fun gravity(block: () -> Int) { gravityValue = block() }
}

/** A dot drawn on the target's centre. */
class Pointer
