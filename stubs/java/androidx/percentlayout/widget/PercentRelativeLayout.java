// Stand-in for androidx.percentlayout's PercentRelativeLayout, which no registry here serves: a RelativeLayout whose children may size themselves by percent of the parent or by aspect ratio.
package androidx.percentlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class PercentRelativeLayout extends RelativeLayout {
    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";

    public PercentRelativeLayout(Context context) {
        super(context);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p.width, p.height);
    }

    /** Sizes the children from their percent info, measures, then puts their own sizes back. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams() instanceof LayoutParams) {
                ((LayoutParams) child.getLayoutParams()).percentLayoutInfo.apply((LayoutParams) child.getLayoutParams(), width, height);
            }
        }
        // The real class measures again when a percent-sized child measured too small; this stub
        // measures once.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams() instanceof LayoutParams) {
                ((LayoutParams) child.getLayoutParams()).percentLayoutInfo.restore((LayoutParams) child.getLayoutParams());
            }
        }
    }

    /** Percents are fractions (0.5 is half); a negative value means unset. */
    public static class PercentLayoutInfo {
        /**
         * The real percent info also holds margin percents, such as layout_marginLeftPercent; this
         * stub has only width, height and aspect ratio.
         */
        public float widthPercent = -1f;
        public float heightPercent = -1f;
        public float aspectRatio = -1f;
        private int savedWidth;
        private int savedHeight;

        void apply(ViewGroup.LayoutParams params, int parentWidth, int parentHeight) {
            savedWidth = params.width;
            savedHeight = params.height;
            if (widthPercent >= 0) {
                params.width = Math.round(parentWidth * widthPercent);
            }
            if (heightPercent >= 0) {
                params.height = Math.round(parentHeight * heightPercent);
            }
            if (aspectRatio > 0) {
                // A side given as 0 (and not by percent) follows the other side.
                boolean widthFree = widthPercent < 0 && params.width == 0;
                boolean heightFree = heightPercent < 0 && params.height == 0;
                if (widthFree && heightFree) {
                    params.width = parentWidth;
                    params.height = Math.round(parentWidth / aspectRatio);
                } else if (heightFree) {
                    params.height = Math.round(params.width / aspectRatio);
                } else if (widthFree) {
                    params.width = Math.round(params.height * aspectRatio);
                }
            }
        }

        void restore(ViewGroup.LayoutParams params) {
            params.width = savedWidth;
            params.height = savedHeight;
        }
    }

    public static class LayoutParams extends RelativeLayout.LayoutParams {
        public final PercentLayoutInfo percentLayoutInfo = new PercentLayoutInfo();

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            percentLayoutInfo.widthPercent = percent(attrs, "layout_widthPercent");
            percentLayoutInfo.heightPercent = percent(attrs, "layout_heightPercent");
            float ratio = percent(attrs, "layout_aspectRatio");
            if (ratio > 0) {
                percentLayoutInfo.aspectRatio = ratio;
            }
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        /** Reads "50%" as 0.5; -1 when the attribute is absent or unreadable. */
        private static float percent(AttributeSet attrs, String name) {
            // Only a literal string value in the res-auto namespace is read here, whereas the real
            // class resolves the attribute as a fraction through its typed attributes.
            String value = attrs == null ? null : attrs.getAttributeValue(APP_NS, name);
            if (value == null || !value.endsWith("%")) {
                return -1f;
            }
            try {
                return Float.parseFloat(value.substring(0, value.length() - 1)) / 100f;
            } catch (NumberFormatException e) {
                return -1f;
            }
        }
    }
}
