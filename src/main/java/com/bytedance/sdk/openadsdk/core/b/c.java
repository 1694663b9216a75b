/*
 * Records the touch gesture on a view and hands it over when the view is clicked. onTouch notifies
 * CreativeInfoManager and delegates to the safedk_c_onTouch method, which stores the down and up
 * coordinates and times, the device id, tool type and source, and one a_2 record per action in F.
 * It also clears D once the finger strays C or more pixels from the down point. onClick passes
 * these values and D to the abstract a(), but only when k.a() is true. The move-tracking statics
 * are shared by every instance, and each DOWN resets them.
 */
package com.bytedance.sdk.openadsdk.core.b;

import android.graphics.Point;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.core.o;
import com.bytedance.sdk.openadsdk.core.settings.k;
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

/**
 * 这个类用来收集与记录TouchEvent，并且生成TouchEvent的列表
 */
public abstract class c implements View.OnClickListener, View.OnTouchListener {

  private static float lastMoveX;
  private static float lastMoveY;
  private static float moveDistanceX;
  private static float moveDistanceY;
  private static long downTime;

  static {
    // C is assigned here, before its declaration below, and keeps this value because the
    // declaration has no initializer: 8 by default, or o.b() when o.a() is non-null.
    C = 8;

    if (o.a() != null) {
      C = o.b();
    }

    lastMoveX = 0;
    lastMoveY = 0;
    moveDistanceX = 0;
    moveDistanceY = 0;
    downTime = 0;
  }

  protected static int C;

  /**
   * t_2/u hold the raw DOWN point, v/w the latest raw MOVE or UP point, x the DOWN time and y the
   * UP time; each stays -1 until its event arrives.
   */
  protected float t_2 = -1;
  protected float u = -1;
  protected float v = -1;
  protected float w = -1;
  protected long x = -1;
  protected long y = -1;
  protected int z_2 = -1;
  protected int A = -1024;
  protected int B = -1;
  protected View E;
  protected boolean D = true;
  /**
   * Keyed by the masked action code, so each action keeps only its latest record; fifty MOVE
   * events leave a single entry under key 2.
   */
  public SparseArray<a_2> F = new SparseArray<>();
  private int downRawXInt = 0, downRawYInt = 0;

  public boolean safedk_c_onTouch_0196c374bb3f5808ba5043db32f7728b(View view, MotionEvent motionEvent) {

    A = motionEvent.getDeviceId();
    z_2 = motionEvent.getToolType(0);
    B = motionEvent.getSource();
    int action = -1;

    // Action codes stored in a_2: DOWN 0, MOVE 2 (or 1 once dragging), UP 3, CANCEL 4, anything
    // else -1.
    switch (motionEvent.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        action = 0;
        downRawXInt = (int) motionEvent.getRawX();
        downRawYInt = (int) motionEvent.getRawY();
        lastMoveX = motionEvent.getX();
        lastMoveY = motionEvent.getY();
        moveDistanceX = 0;
        moveDistanceY = 0;
        t_2 = motionEvent.getRawX();
        u = motionEvent.getRawY();
        x = System.currentTimeMillis();
        z_2 = motionEvent.getToolType(0);
        A = motionEvent.getDeviceId();
        B = motionEvent.getSource();
        downTime = System.currentTimeMillis();
        D = true;
        E = view;
        break;
      case MotionEvent.ACTION_MOVE:
        action = 2;
        // Absolute per-event deltas in view coordinates add up, so moving 5px right then 5px back
        // counts as 10.
        moveDistanceX += Math.abs(motionEvent.getX() - lastMoveX);
        moveDistanceY += Math.abs(motionEvent.getY() - lastMoveY);
        lastMoveX = motionEvent.getX();
        lastMoveY = motionEvent.getY();
        // With C = 8, a MOVE 250 ms after DOWN whose summed x travel is 10 is marked 1; the same
        // travel at 150 ms stays 2.
        if (System.currentTimeMillis() - downTime > 200 && (moveDistanceX > C || moveDistanceY > C)) {
          action = 1;
        }
        v = motionEvent.getRawX();
        w = motionEvent.getRawY();

        // The down point was truncated to int: DOWN at 100.7 stores 100, so MOVE at 108.2 gives
        // 8.2 ≥ 8 and marks the click invalid.
        if (Math.abs(v - downRawXInt) >= C || Math.abs(w - downRawYInt) >= C) {
          D = false;
        }

        break;
      case MotionEvent.ACTION_UP:
        action = 3;
        v = motionEvent.getRawX();
        w = motionEvent.getRawY();
        y = System.currentTimeMillis();
        if (Math.abs(v - downRawXInt) >= C || Math.abs(w - downRawYInt) >= C) {
          D = false;
        }
        final Point clickPoint = new Point((int) v, (int) w);
        if (view != null) {
          // Returning true consumes the UP, so the view's click does not fire and the UP is never
          // written to F.
          if (!b.c(view) && isOnClickableChild(((View) view.getParent()), clickPoint)) {
            // 点击在clickable子View时
            return true;
          }
        }
        break;
      case MotionEvent.ACTION_CANCEL:
        action = 4;
        break;
      default:
        break;
    }
    F.put(motionEvent.getActionMasked(), new a_2(action,
            motionEvent.getSize(), motionEvent.getPressure(), System.currentTimeMillis()));
    // Returning false lets the view run its own touch handling, which is what later triggers
    // onClick.
    return false;
  }

  /**
   * Searches depth-first. In each group it stops at the first child that b.c accepts and returns
   * that child's bounds test, with edges inclusive; a child at x = 50 with width 100 covers x 50
   * to 150. Visibility is checked on the group, not on the child.
   */
  private boolean isOnClickableChild(View view, Point point) {
    if (view instanceof ViewGroup) {
      ViewGroup viewGroup = (ViewGroup) view;
      for (int i = 0; i < viewGroup.getChildCount(); i++) {
        View childView = viewGroup.getChildAt(i);
        if (b.c(childView)) {
          int[] location = new int[2];
          childView.getLocationOnScreen(location);
          // 只检查第一个clickable子View
          return view.isShown()
                  && point.x >= location[0] && point.x <= location[0] + childView.getWidth()
                  && point.y >= location[1] && point.y <= location[1] + childView.getHeight();
        } else if (isOnClickableChild(childView, point)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * @return Whether this click is valid
   */
  public boolean g() {
    // Reflects only the events seen so far; it stays true until a MOVE or UP crosses the C
    // threshold.
    return D;
  }

  public void safedk_c_onClick_ab0dea37635f5528061cd53f9358a01e(View view) {
    if (!k.a()) {
      return;
    }

    a(view,
            t_2, u, v, w, F,
            D);
  }

  protected abstract void a(final View view,
                            final float downRawX, final float downRawY,
                            final float rawX, final float rawY,
                            final SparseArray<a_2> touchRecords,
                            final boolean clickValid);

  @Override
  public void onClick(View view) {
    Logger.d("Pangle|SafeDK: Execution> Lcom/bytedance/sdk/openadsdk/core/b/c;->onClick(Landroid/view/View;)V");
    CreativeInfoManager.onViewClicked("com.bytedance.sdk", view);
    safedk_c_onClick_ab0dea37635f5528061cd53f9358a01e(view);
  }

  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
    Logger.d("Pangle|SafeDK: Execution> Lcom/bytedance/sdk/openadsdk/core/b/c;->onTouch(Landroid/view/View;Landroid/view/MotionEvent;)Z");
    CreativeInfoManager.onViewTouched("com.bytedance.sdk", view, motionEvent);
    return safedk_c_onTouch_0196c374bb3f5808ba5043db32f7728b(view, motionEvent);
  }

  /**
   * 这个类用来记录单次TouchEvent相关数据，并且存在c的实例中等待被使用
   */
  public static class a_2 {
    /**
     * a is the action code, b the touch size, c the pressure and d the wall-clock time of the
     * record.
     */
    public int a = -1;
    public double b = -1;
    public double c = -1;
    public long d = -1;

    public a_2(int action, double size, double pressure, long timeMillis) {
      this.a = action;
      this.b = size;
      this.c = pressure;
      this.d = timeMillis;
    }
  }
}
