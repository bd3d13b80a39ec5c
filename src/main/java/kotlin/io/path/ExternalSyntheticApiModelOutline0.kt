/*
 * Each function forwards one property access or method call to its first argument and returns that
 * result unchanged. Overloads share the name m and differ by parameter types. The m$1 functions
 * carry the two signatures that would clash with an existing m.
 */
package kotlin.io.path

import android.animation.StateListAnimator
import android.view.ViewOutlineProvider

import com.google.android.material.chip.Chip
import com.google.android.material.internal.VisibilityAwareImageButton
import com.squareup.okhttp.internal.huc.HttpURLConnectionImpl

// Static wrappers that keep calls to newer platform APIs out of their callers.
object `PathTreeWalk$$ExternalSyntheticApiModelOutline0` {
    @JvmStatic
    fun m(button: VisibilityAwareImageButton): Float { return button.translationZ }

    @JvmStatic
    fun m(httpURLConnectionImpl: HttpURLConnectionImpl): Long = httpURLConnectionImpl.contentLengthLong

    /**
     * The caller's default comes back when the header is absent or cannot be parsed as a long.
     */
    @JvmStatic
    fun m(httpURLConnectionImpl: HttpURLConnectionImpl, string: String, defaultReturnValue: Long) =
        httpURLConnectionImpl.getHeaderFieldLong(string, defaultReturnValue)

    @JvmStatic
    fun m(chip: Chip) { chip.invalidateOutline() }

    @JvmStatic
    fun m(chip: Chip, viewOutlineProvider: ViewOutlineProvider) {
        chip.outlineProvider = viewOutlineProvider
    }

    @JvmStatic
    fun m(button: VisibilityAwareImageButton, f: Float) { button.elevation = f }

    /**
     * A null animator is passed straight through to the button.
     */
    @JvmStatic
    fun m(button: VisibilityAwareImageButton, stateListAnimator: StateListAnimator?) { button.stateListAnimator = stateListAnimator }

    /**
     * Named m$1 because m already takes just a button and returns a Float.
     */
    @JvmStatic
    fun `m$1`(button: VisibilityAwareImageButton): Float { return button.elevation }

    @JvmStatic
    fun `m$1`(button: VisibilityAwareImageButton, f: Float) { button.translationZ = f }
}
