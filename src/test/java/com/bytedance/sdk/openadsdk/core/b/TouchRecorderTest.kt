/*
 * Robolectric tests that feed synthetic MotionEvents to an anonymous subclass of c through onTouch
 * and onClick. They then check g(), F and the valid flags recorded from each call to a, for a tap,
 * a drag, a second gesture, and an up over a covering clickable view.
 */
package com.bytedance.sdk.openadsdk.core.b

import android.app.Activity
import android.util.SparseArray
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_MOVE
import android.view.MotionEvent.ACTION_UP
import android.view.MotionEvent.obtain
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TouchRecorderTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).create()
    private val clicks = mutableListOf<Boolean>()
    private val touch = object : c() {
        override fun a(view: View, dx: Float, dy: Float, x: Float, y: Float, r: SparseArray<c.a_2>, valid: Boolean) {
            clicks += valid
        }
    }

    /**
     * Down time and event time are both 0, and y defaults to 300; the result is whatever onTouch
     * returns.
     */
    private fun send(v: View, action: Int, x: Float, y: Float = 300f) = touch.onTouch(v, obtain(0, 0, action, x, y, 0))

    @Test
    fun tapIsValidClickDragIsNot() {
        val v = View(activity.get()).apply { isClickable = true }
        send(v, ACTION_DOWN, 10f); send(v, ACTION_UP, 10f)
        assertTrue(touch.g())
        touch.onClick(v)
        // After the still tap at x 10 above, this down at 10 and up at 200 is a 190-pixel move,
        // which the test expects to be reported as not valid.
        send(v, ACTION_DOWN, 10f); send(v, ACTION_MOVE, 200f); send(v, ACTION_UP, 200f)
        assertFalse(touch.g())
        touch.onClick(v)
        assertEquals(listOf(true, false), clicks)
        assertEquals(3, touch.F[ACTION_UP].a)
    }

    @Test
    fun aNewGestureMeasuresItsMovesFromItsOwnDown() {
        val v = View(activity.get())
        send(v, ACTION_DOWN, 10f); send(v, ACTION_MOVE, 200f); send(v, ACTION_UP, 200f)
        // The new down is at 10 again, so the later move to 11 is one pixel from it but 189 from
        // the previous gesture's last point.
        send(v, ACTION_DOWN, 10f)
        Thread.sleep(250) // a move past the slop 200 ms after the down is a drag (1)
        send(v, ACTION_MOVE, 11f)
        assertEquals(2, touch.F[ACTION_MOVE].a)
    }

    @Test
    fun upOverClickableChildIsSwallowed() {
        val root = FrameLayout(activity.get())
        val target = View(activity.get())
        root.addView(target, MATCH_PARENT, MATCH_PARENT)
        // Added after target, this clickable sibling is drawn above it and covers the same full
        // area.
        root.addView(View(activity.get()).apply { isClickable = true }, MATCH_PARENT, MATCH_PARENT)
        activity.get().setContentView(root)
        activity.start().resume().visible()
        send(target, ACTION_DOWN, 10f)
        assertTrue(send(target, ACTION_UP, 10f))
        assertNull(touch.F[ACTION_UP])
        // Once target is itself clickable, the test expects the same up to no longer be consumed.
        target.isClickable = true
        assertFalse(send(target, ACTION_UP, 10f))
        assertEquals(3, touch.F[ACTION_UP].a)
    }
}
