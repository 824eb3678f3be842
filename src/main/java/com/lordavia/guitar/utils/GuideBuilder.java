/*
 * Builds a one-shot highlight overlay. The setters store options on the builder. show() measures
 * the target relative to the decor view, asks the callback for the tip's margins, inflates the tip
 * into a full-screen GuideView and adds that view on top of the decor. GuideView is an inner class
 * that reads the builder's mask and line options each time it draws. addHighlight must be called
 * before show, and the target must already be laid out, since its size and place are read at once.
 */
package com.lordavia.guitar.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A first-run guide: an overlay on the window that dims the screen, outlines one view and shows a
 * tip layout placed by the margins a callback fills in.
 */
public class GuideBuilder {

    public enum LineStyle {
        FULL_LINE
    }

    public interface PositionCallback {
        // offsetX and offsetY are the target's left and top in the window's decor view.
        void getPosition(float offsetX, float offsetY, RectF rect, MarginInfo marginInfo);
    }

    public interface OnGuideDismissListener {
        void onDismiss();
    }

    public static class MarginInfo {
        public float leftMargin;
        public float topMargin;
        public float rightMargin;
        public float bottomMargin;
    }

    private final Activity activity;
    private boolean interceptTouch;
    private boolean autoRemove;
    private boolean maskEnabled;
    private LineStyle lineStyle;
    /**
     * Set only by addHighlight; a second call replaces the first, so one guide shows one target.
     */
    private int viewId;
    private int layoutRes;
    private PositionCallback positionCallback;
    private OnGuideDismissListener dismissListener;

    public GuideBuilder(Activity activity) {
        this.activity = activity;
    }

    public GuideBuilder setInterceptTouch(boolean interceptTouch) {
        this.interceptTouch = interceptTouch;
        return this;
    }

    public GuideBuilder setAutoRemove(boolean autoRemove) {
        this.autoRemove = autoRemove;
        return this;
    }

    public GuideBuilder setMaskEnabled(boolean maskEnabled) {
        this.maskEnabled = maskEnabled;
        return this;
    }

    public GuideBuilder setLineStyle(LineStyle lineStyle) {
        this.lineStyle = lineStyle;
        return this;
    }

    public GuideBuilder addHighlight(int viewId, int layoutRes, PositionCallback callback) {
        this.viewId = viewId;
        this.layoutRes = layoutRes;
        this.positionCallback = callback;
        return this;
    }

    public GuideBuilder setOnGuideDismissListener(OnGuideDismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    public void show() {
        // The cast requires the decor to be a FrameLayout; the overlay is added to it as the last,
        // topmost child.
        final FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        View target = activity.findViewById(viewId);
        int[] decorLocation = new int[2];
        int[] targetLocation = new int[2];
        decor.getLocationInWindow(decorLocation);
        target.getLocationInWindow(targetLocation);
        // Window positions minus the decor's own give the rect in overlay coordinates; a target at
        // (100, 300) with the decor at (0, 0) gives left 100 and top 300.
        float left = targetLocation[0] - decorLocation[0];
        float top = targetLocation[1] - decorLocation[1];
        RectF rect = new RectF(left, top, left + target.getWidth(), top + target.getHeight());

        final GuideView guideView = new GuideView(activity, rect);
        MarginInfo marginInfo = new MarginInfo();
        // The callback may also change rect, because GuideView keeps this same object and draws
        // from it.
        positionCallback.getPosition(left, top, rect, marginInfo);
        // Inflated with guideView as the parent but not attached, so the root's layout params come
        // out as FrameLayout.LayoutParams for the cast below.
        View tip = LayoutInflater.from(activity).inflate(layoutRes, guideView, false);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tip.getLayoutParams();
        // Margins are truncated to whole pixels.
        lp.leftMargin = (int) marginInfo.leftMargin;
        lp.topMargin = (int) marginInfo.topMargin;
        lp.rightMargin = (int) marginInfo.rightMargin;
        lp.bottomMargin = (int) marginInfo.bottomMargin;
        // A right or bottom margin measures from that edge.
        lp.gravity = (lp.rightMargin != 0 ? Gravity.RIGHT : Gravity.LEFT)
                | (lp.bottomMargin != 0 ? Gravity.BOTTOM : Gravity.TOP);
        guideView.addView(tip, lp);

        // setOnClickListener makes the view clickable, but setClickable below overrides that, so
        // the click removal works only when interceptTouch is also true.
        if (autoRemove) {
            guideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes only this overlay; dismissListener is read at click time, so it can
                    // be set after show.
                    decor.removeView(guideView);
                    if (dismissListener != null) {
                        dismissListener.onDismiss();
                    }
                }
            });
        }
        // Without interception, touches pass through to the screen below.
        guideView.setClickable(interceptTouch);
        decor.addView(guideView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private class GuideView extends FrameLayout {
        private final RectF rect;
        private final Paint maskPaint = new Paint();
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        GuideView(Context context, RectF rect) {
            super(context);
            this.rect = rect;
            // A ViewGroup skips onDraw by default; without this call neither the mask nor the
            // outline is drawn.
            setWillNotDraw(false);
            // Semi-transparent black for the dimming.
            maskPaint.setColor(0x99000000);
            linePaint.setColor(Color.WHITE);
            linePaint.setStyle(Paint.Style.STROKE);
            // A 2 dp stroke converted to pixels.
            linePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Read from the builder on every draw, like lineStyle.
            if (maskEnabled) {
                // Four bands around the target leave it undimmed.
                canvas.drawRect(0, 0, getWidth(), rect.top, maskPaint);
                canvas.drawRect(0, rect.bottom, getWidth(), getHeight(), maskPaint);
                canvas.drawRect(0, rect.top, rect.left, rect.bottom, maskPaint);
                canvas.drawRect(rect.right, rect.top, getWidth(), rect.bottom, maskPaint);
            }
            if (lineStyle == LineStyle.FULL_LINE) {
                // Stroke only, so the target stays visible inside the outline.
                canvas.drawRect(rect, linePaint);
            }
        }
    }
}
