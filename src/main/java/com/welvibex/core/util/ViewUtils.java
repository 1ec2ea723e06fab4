/*
 * Null-safe helpers for Android views: each setter does nothing when its view is null. The
 * View-typed overloads check instanceof first, so a view of the wrong kind is skipped like a null
 * one before they delegate to the typed overload. Lookup helpers carry null through from an
 * Activity, a Fragment or nested views. flip and shake add simple visibility and motion effects on
 * top of these setters.
 */
package com.welvibex.core.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewUtils {

    private ViewUtils() {
    }

    public static View findViewById(Activity activity, int id) {
        return activity != null ? activity.findViewById(id) : null;
    }

    public static View findViewById(Fragment fragment, int id) {
        // A fragment whose view has not been created gives getView null, which the View overload
        // turns into a null result.
        return fragment != null ? findViewById(fragment.getView(), id) : null;
    }

    public static View findViewById(View view, int id) {
        return view != null ? view.findViewById(id) : null;
    }

    /**
     * Each id is searched inside the view found for the previous id, so the ids describe a nesting
     * path. The first miss breaks out and returns null, and an empty ids list returns the starting
     * view.
     */
    public static View findViewByIds(View view, int... ids) {
        if (view != null) {
            for (int id : ids) {
                view = view.findViewById(id);
                if (view == null) {
                    break;
                }
            }
        }

        return view;
    }

    public static void setVisible(View view, boolean visible) {
        // Hidden maps to GONE rather than INVISIBLE, so the view also gives up its layout space.
        setVisibility(view, visible ? View.VISIBLE : View.GONE);
    }

    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static void setBackground(View view, Drawable drawable) {
        if (view != null) {
            view.setBackgroundDrawable(drawable);
        }
    }

    public static void setBackgroundColor(View view, int color) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    public static void setBackgroundColorResource(View view, int colorResId) {
        if (view != null) {
            // The resource id is resolved to a color value through the view's own resources before
            // it is applied.
            view.setBackgroundColor(view.getResources().getColor(colorResId));
        }
    }

    public static void setBackgroundResource(View view, int resId) {
        if (view != null) {
            view.setBackgroundResource(resId);
        }
    }

    public static void setText(View view, CharSequence text) {
        // instanceof is false for null, so this one check covers both a null view and a view that
        // is not a TextView.
        if (view instanceof TextView) {
            setText((TextView) view, text);
        }
    }

    public static void setText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
        }
    }

    public static void appendText(View view, CharSequence text) {
        if (view instanceof TextView) {
            appendText((TextView) view, text);
        }
    }

    public static void appendText(TextView view, CharSequence text) {
        // A null text is skipped here, unlike setText, which passes null straight to the view.
        if (view != null && text != null) {
            view.append(text);
        }
    }

    public static void setImageDrawable(View view, Drawable drawable) {
        if (view instanceof ImageView) {
            setImageDrawable((ImageView) view, drawable);
        }
    }

    public static void setImageDrawable(ImageView view, Drawable drawable) {
        if (view != null) {
            view.setImageDrawable(drawable);
        }
    }

    public static void setImageBitmap(View view, Bitmap bitmap) {
        if (view instanceof ImageView) {
            setImageBitmap((ImageView) view, bitmap);
        }
    }

    public static void setImageBitmap(ImageView view, Bitmap bitmap) {
        if (view != null) {
            view.setImageBitmap(bitmap);
        }
    }

    public static void setImageResource(View view, int id) {
        if (view instanceof ImageView) {
            setImageResource((ImageView) view, id);
        }
    }

    public static void setImageResource(ImageView view, int id) {
        if (view != null) {
            view.setImageResource(id);
        }
    }

    public static void setImageLevel(View view, int level) {
        if (view instanceof ImageView) {
            setImageLevel((ImageView) view, level);
        }
    }

    public static void setImageLevel(ImageView view, int level) {
        if (view != null) {
            view.setImageLevel(level);
        }
    }

    public static void setOnClickListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public static void startAnimation(View view, Animation animation) {
        // Both the view and the animation must be present; a null animation leaves any running one
        // untouched.
        if (view != null && animation != null) {
            view.startAnimation(animation);
        }
    }

    public static void clearAnimation(View view) {
        if (view != null) {
            view.clearAnimation();
        }
    }

    public static void flip(View from, View to, boolean animated) {
        // The context comes from whichever view is non-null, preferring from; with both null, the
        // animated branch cannot run.
        Context context = from != null ? from.getContext() : to != null ? to.getContext() : null;

        // Without animation, or without a context to load one, any running animation on both views
        // is cleared so none keeps playing over the new state.
        if (animated && context != null) {
            startAnimation(from, AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
            startAnimation(to, AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
        } else {
            clearAnimation(from);
            clearAnimation(to);
        }

        // Visibility is set after the animations start, in both branches, always leaving from
        // shown and to gone.
        setVisibility(from, View.VISIBLE);
        setVisibility(to, View.GONE);
    }

    public static void shake(View view) {
        if (view != null) {
            // Three density-independent pixels converted to screen pixels; at a density of 2.0
            // this gives 6 px.
            float px = 3.0f * view.getResources().getDisplayMetrics().density;

            // The keyframes swing the view right and left three times, then end at 0 so it settles
            // back at its resting offset.
            Animator animator = ObjectAnimator.ofFloat(view, "translationX",
                px, -px, px, -px, px, -px, 0);
            // The whole shake lasts 300 ms, spread across the seven keyframes.
            animator.setDuration(300);
            animator.start();
        }
    }
}
