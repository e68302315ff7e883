/*
 * Shows a small animated icon in an overlay window that can be dragged around the screen and opens
 * MainActivity when tapped. The constructor inflates the layout and attaches the touch listener;
 * show() creates the layout params and adds the inflated view to the window manager. The listener
 * records where the finger went down inside the icon, uses isClick to tell a tap from a drag, and
 * moves the window through updateViewPosition, which writes into the shared params.
 */
package com.altemex.daemon.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.altemex.daemon.R;
import com.altemex.daemon.activity.MainActivity;

@SuppressLint("NewApi")
public class FloatView extends View {
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams param;
    /**
     * Finger position inside the icon at ACTION_DOWN; reset to 0 when a gesture ends, and isClick
     * treats a 0 start as no gesture.
     */
    private float mTouchStartX;
    private float mTouchStartY;
    private float touchRawX;
    private float touchRawY;
    View win;
    Context context;
    DisplayMetrics dm = new DisplayMetrics();
    /**
     * Set once a move leaves the click radius, so the release ends a drag instead of counting as a
     * tap.
     */
    private boolean isMoving = false;
    private int screenWidth;
    private int screenHeight;
    private ImageView iv_tpad_icon;
    private AnimationDrawable animationDrawable;
    private FrameLayout float_fl;
    int tag = 0;
    /**
     * Pixel distance, checked on each axis separately, within which a move still counts as a
     * click.
     */
    private int pointMove = 10;
    public int mWidth;
    public int mHeight;
    int oldOffsetX;
    int oldOffsetY;

    public FloatView(Context context) {
        super(context);
        this.context = context;
        // The display metrics read below size the drag bounds.
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The inflated layout, not this View, is the window that show() adds and
        // updateViewPosition moves.
        win = LayoutInflater.from(context).inflate(R.layout.view_widght, null);
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        float_fl = (FrameLayout) win.findViewById(R.id.float_fl);
        iv_tpad_icon = (ImageView) win.findViewById(R.id.iv_tpad_icon);
        // The icon's drawable must be an AnimationDrawable or this cast throws.
        animationDrawable = (AnimationDrawable) iv_tpad_icon.getDrawable();
        animationDrawable.start();
        winClick();
        // Screen size is read once here and bounds every drag.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Must run before any drag or removeViewPosition, because updateViewPosition writes into the
     * params created here and the view must be added before it can be updated or removed.
     */
    public void show() {
        //设置参数
        param = new WindowManager.LayoutParams();
        param.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        param.format = PixelFormat.RGBA_8888;
        param.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        param.flags = param.flags | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        param.flags = param.flags | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        param.alpha = 1.0f;
        param.gravity = Gravity.TOP | Gravity.LEFT;
        param.x = 0;
        param.y = 0;
        param.width = 140;
        param.height = 140;
        mWindowManager.addView(win, param);
    }

    private void winClick() {
        iv_tpad_icon.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchRawX = event.getRawX();
                touchRawY = event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mTouchStartX = event.getX();
                        mTouchStartY = event.getY();

                        // setImageResource replaces the drawable, so it is fetched again after the
                        // swap before start is called.
                        animationDrawable = (AnimationDrawable) iv_tpad_icon.getDrawable();
                        animationDrawable.stop();
                        iv_tpad_icon.setImageResource(R.anim.float_click_anim);
                        animationDrawable = (AnimationDrawable) iv_tpad_icon.getDrawable();
                        animationDrawable.start();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        animationDrawable = (AnimationDrawable) iv_tpad_icon.getDrawable();
                        animationDrawable.stop();
                        iv_tpad_icon.setImageResource(R.anim.float_click_anim);
                        animationDrawable = (AnimationDrawable) iv_tpad_icon.getDrawable();
                        animationDrawable.start();

                        // Only moves outside the click radius drag the window; smaller jitter is
                        // ignored.
                        if (!isClick(mTouchStartX, mTouchStartY, event.getX(), event.getY())) {
                            isMoving = true;
                            updateViewPosition();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A gesture the system cancels ends as a drag does: no click.
                        isMoving = true;
                    case MotionEvent.ACTION_UP:
                        // A release with no drag is a tap; FLAG_ACTIVITY_NEW_TASK lets the
                        // activity start from a context that is not an activity.
                        if (!isMoving) {
                            MobclickAgent.onEvent(context, "click_home_wigets");
                            Intent intent = new Intent(context, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            animationDrawable = (AnimationDrawable) iv_tpad_icon.getDrawable();
                            animationDrawable.stop();
                            iv_tpad_icon.setImageResource(R.anim.floatanim);
                            animationDrawable = (AnimationDrawable) iv_tpad_icon.getDrawable();
                            animationDrawable.start();
                        } else {
                            animationDrawable = (AnimationDrawable) iv_tpad_icon.getDrawable();
                            animationDrawable.stop();
                            iv_tpad_icon.setImageResource(R.anim.floatanim);
                            animationDrawable = (AnimationDrawable) iv_tpad_icon.getDrawable();
                            animationDrawable.start();
                            updateViewPosition();
                        }
                        // Reset for the next gesture; until the next ACTION_DOWN, isClick sees a
                        // zero start and any move counts as a drag.
                        isMoving = false;
                        mTouchStartY = mTouchStartX = 0;
                }
                return true;
            }
        });

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }


    /**
     * Raw touch minus the DOWN offset keeps the finger at the same spot inside the icon. param.x
     * is written when it lies strictly between 0 and screen width minus window width, but the
     * layout is updated only if y also lies between 0 and screen height minus window height minus
     * 25. Example: screen 1080 wide, window 140, raw x 500, start x 40 gives x 460, inside 0 to
     * 940, so it is taken.
     */
    private void updateViewPosition() {
        if ((int) (touchRawX - mTouchStartX) > 0
                && ((int) (touchRawX - mTouchStartX) < screenWidth - win.getWidth())) {
            param.x = (int) (touchRawX - mTouchStartX);
            if ((int) (touchRawY - mTouchStartY) > 0
                    && ((int) (touchRawY - mTouchStartY) < (screenHeight - win.getHeight() - 25))) {
                param.y = (int) (touchRawY - mTouchStartY);
                mWindowManager.updateViewLayout(win, param);
            }
        }

    }


    public void setPop_text() {
    }

    public void viewVisible() {
        if (win != null) {
            win.setVisibility(VISIBLE);
        }
    }

    public void viewGone() {
        if (win != null) {
            win.setVisibility(GONE);
        }
    }

    public void removeViewPosition() {
        mWindowManager.removeView(win);
    }

    /**
     * 使用此方法，判断当前是否点击
     */
    public boolean isClick(float x1, float y1, float x2, float y2) {
        // A zero start means no ACTION_DOWN was recorded, so the move is never a click.
        if (x1 == 0 || y1 == 0) {
            return false;
        }

        // The four branches compare absolute distances: start (30,30) to (38,25) gives 8 and 5,
        // both under 10, a click; to (45,30) gives 15, a drag.
        if (x1 >= x2) {//以x1,y1为中心判断一个点是否在范围内
            if (y1 >= y2) {
                if ((x1 - x2 < pointMove) && (y1 - y2 < pointMove)) {
                    return true;
                } else {
                    return false;
                }

            } else if (y1 < y2) {
                if ((x1 - x2 < pointMove) && (y2 - y1 < pointMove)) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        if (x1 < x2) {
            if (y1 >= y2) {
                if ((x2 - x1 < pointMove) && (y1 - y2 < pointMove)) {
                    return true;
                } else {
                    return false;
                }
            } else if (y1 < y2) {
                if ((x2 - x1 < pointMove) && (y2 - y1 < pointMove)) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

}
