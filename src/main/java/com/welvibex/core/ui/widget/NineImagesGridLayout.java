/*
 * Shows up to nine image URIs as square SimpleDraweeView cells in a grid of three columns, or two
 * columns when exactly four images are shown. setImages compacts the URIs into a fixed array, and
 * populate reuses or creates one child per image and hides the surplus children. onMeasure sizes
 * each cell from the width, and onLayout places the cells row by row. Because the images are
 * compacted, all visible children come before the hidden ones, so the measure and layout loops can
 * stop at the first GONE child. A click reports the child's index, which matches the image's slot
 * in the array.
 */
package com.welvibex.core.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.welvibex.core.R;

public class NineImagesGridLayout extends ViewGroup {
    /**
     * Holds the compacted non-null URIs, and every slot at index mSize or beyond is null.
     */
    private final Uri[] mImages = new Uri[9];
    private int mGap;
    private int mLayout;
    private OnImageClickListener mOnImageClickListener;
    private LayoutInflater mInflater;
    /**
     * The number of non-null images in mImages, from 0 to 9.
     */
    private int mSize;
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mOnImageClickListener != null) {
                mOnImageClickListener.onImageClick(indexOfChild(view));
            }
        }
    };

    public NineImagesGridLayout(Context context) {
        super(context);
        initialize(context, null);
    }

    public NineImagesGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public NineImagesGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        initStyleable(context, attrs);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NineImagesGridLayout, 0, 0);
        // The gap in pixels between cells, used both across and down, with a default of 1 px.
        mGap = typedArray.getDimensionPixelSize(R.styleable.NineImagesGridLayout_gap, 1);
        // An optional layout for each cell, whose root must be a SimpleDraweeView; 0 means cells
        // are created in code.
        mLayout = typedArray.getResourceId(R.styleable.NineImagesGridLayout_android_layout, 0);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        switch (mSize) {
        case 0:
            setMeasuredDimension(width, resolveSize(0, heightMeasureSpec));
            break;

        default:
            // Three cells and two gaps fill the width; for example, width 302 with gap 1 gives
            // (302 - 2) / 3 = 100 px cells.
            int childSize = (width - (mGap << 1)) / 3;
            int childMeasureSpec = MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY);

            for (int i = 0, size = getChildCount(); i < size; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    break;
                }
                child.measure(childMeasureSpec, childMeasureSpec);
            }

            // The row count assumes three cells per row, so five images give 2 rows and a height
            // of 100 * 2 + 1 * 1 = 201 px. Four images also give 2 rows, which matches the 2x2
            // layout.
            int rowCount = (int) Math.ceil(mSize / 3.0);
            setMeasuredDimension(width, resolveSize(childSize * rowCount + (rowCount - 1) * mGap, heightMeasureSpec));
            break;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        switch (mSize) {
        case 0:
            break;

        default:
            // Four images are laid out as a 2x2 grid.
            int columnCount = mSize != 4 ? 3 : 2;
            int childLeft = 0, childTop = 0;

            for (int i = 0, size = getChildCount(); i < size; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    break;
                }

                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
                childLeft += mGap + childWidth;
                // After every columnCount cells, the next cell starts a new row at the left edge,
                // one cell height plus the gap lower.
                if ((i + 1) % columnCount == 0) {
                    childLeft = 0;
                    childTop += mGap + childHeight;
                }
            }
            break;
        }
    }

    public void setGap(int gap) {
        if (mGap != gap) {
            mGap = gap;
            requestLayout();
        }
    }

    public void setLayout(int layout) {
        if (mLayout != layout) {
            mLayout = layout;
            // The existing cells were built from the old layout, so they are discarded and rebuilt
            // for the current images.
            removeAllViews();
            populate();
        }
    }

    public void setImages(Uri... images) {
        int j = 0;
        // Null entries are skipped and anything past nine non-null URIs is dropped; for example,
        // (a, null, b) stores a and b with mSize 2.
        for (int i = 0; i < images.length && j < mImages.length; i++) {
            Uri image = images[i];
            if (image != null) {
                mImages[j++] = image;
            }
        }
        for (int i = j; i < mImages.length; i++) {
            mImages[i] = null;
        }
        mSize = j;
        // With no images, the whole grid is also set GONE.
        setVisibility(j != 0 ? VISIBLE : GONE);
        populate();
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        mOnImageClickListener = listener;
    }

    private void populate() {
        // Existing children are reused for the first mSize images, and new cells are appended only
        // when there are too few.
        for (int i = 0, size = mSize, childCount = getChildCount(); i < size; i++) {
            if (i < childCount) {
                updateImage((SimpleDraweeView) getChildAt(i), mImages[i]);
            } else {
                SimpleDraweeView drawee = createImage();
                updateImage(drawee, mImages[i]);
                drawee.setOnClickListener(mOnClickListener);
                addView(drawee);
            }
        }
        // Each surplus child beyond mSize gets a null slot, which clears its image and sets it
        // GONE.
        for (int i = mSize, count = getChildCount(); i < count; i++) {
            updateImage((SimpleDraweeView) getChildAt(i), mImages[i]);
        }
    }

    private SimpleDraweeView createImage() {
        SimpleDraweeView view;
        if (mLayout != 0) {
            if (mInflater == null) {
                mInflater = LayoutInflater.from(getContext());
            }
            view = (SimpleDraweeView) mInflater.inflate(mLayout, this, false);
        } else {
            view = new SimpleDraweeView(getContext());
        }
        return view;
    }

    private void updateImage(SimpleDraweeView drawee, Uri image) {
        drawee.setImageURI(image);
        drawee.setVisibility(image != null ? VISIBLE : GONE);
    }

    public static interface OnImageClickListener {
        void onImageClick(int position);
    }
}
