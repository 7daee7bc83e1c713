package com.nordenia.shopfactor.vcatalogs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A catalog thumbnail: as wide as it is laid out and 0.7647 of that high, the shape of the
 * thumbnails VerticalCatalogThumbnailGenerator draws.
 */
public class VerticalCatalogImageView extends ImageView {
    private static final float HEIGHT_RATIO = 0.7647f;

    public VerticalCatalogImageView(Context context) {
        super(context);
    }

    public VerticalCatalogImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalCatalogImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() * HEIGHT_RATIO));
    }
}
