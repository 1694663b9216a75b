package com.bytedance.sdk.openadsdk.core.b;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.bytedance.sdk.openadsdk.core.o;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Pangle's touch recorder on a view: a tap gives a valid click, a drag past the touch slop an invalid one.
 * Run: mvn -B test -Dtest=PangleTouchExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class PangleTouchExample {

  @Test
  public void tapThenDrag() {
    ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
    Activity activity = controller.get();
    o.a(activity); // the ad SDK's init: its context gives the touch slop
    System.out.println("touch slop: " + o.b() + " px");

    View ad = new View(activity);
    c recorder = new c() {
      @Override
      protected void a(View view, float downRawX, float downRawY, float rawX, float rawY,
                       SparseArray<a_2> touchRecords, boolean clickValid) {
        System.out.printf("  click: down=(%.0f,%.0f) up=(%.0f,%.0f) clickValid=%b%n",
            downRawX, downRawY, rawX, rawY, clickValid);
        for (int i = 0; i < touchRecords.size(); i++) {
          a_2 r = touchRecords.valueAt(i);
          System.out.printf("  record %s: action=%d size=%.2f pressure=%.2f time=%d%n",
              MotionEvent.actionToString(touchRecords.keyAt(i)), r.a, r.b, r.c, r.d);
        }
      }
    };
    ad.setOnTouchListener(recorder);
    ad.setOnClickListener(recorder);
    activity.setContentView(ad);
    controller.start().resume().visible();

    System.out.println("tap at (40,120):");
    feed(ad, MotionEvent.ACTION_DOWN, 40, 120);
    feed(ad, MotionEvent.ACTION_UP, 40, 120);

    System.out.println("drag from (40,120) to (240,120):");
    feed(ad, MotionEvent.ACTION_DOWN, 40, 120);
    feed(ad, MotionEvent.ACTION_MOVE, 240, 120);
    feed(ad, MotionEvent.ACTION_UP, 240, 120);
  }

  private static void feed(View view, int action, float x, float y) {
    long now = SystemClock.uptimeMillis();
    MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
    view.dispatchTouchEvent(event);
    event.recycle();
    shadowOf(Looper.getMainLooper()).idle(); // runs the click the view posts on ACTION_UP
  }
}
