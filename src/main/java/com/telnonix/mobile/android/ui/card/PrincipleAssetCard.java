/*
 * Renders a card for a principle asset, showing its name and, for JPEG or PNG files, an image
 * loaded from the asset's URL and scaled to a fixed width. Any other file type, or a missing one,
 * shows the ic_content_copy drawable instead. The asset must be set before setupInnerViewElements
 * binds the views. The transformation held in a field does the scaling while Picasso loads the
 * image.
 */
package com.telnonix.mobile.android.ui.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.telnonix.mobile.android.R;
import com.telnonix.mobile.android.model.PrincipleAsset;
import com.telnonix.mobile.android.util.ImageUtils;
import com.telnonix.mobile.android.util.LogUtils;

public class PrincipleAssetCard extends BaseCard {

    private static final String TAG = LogUtils.makeLogTag(PrincipleAssetCard.class);

    protected ImageView mImageView;

    protected TextView mPrincipleName;

    private PrincipleAsset principleAsset;

    /*
     * Scales the image to the asset width while keeping its aspect ratio.
     */
    Transformation transformation = new Transformation() {

        // The height follows the source's aspect ratio. For example, a 400x300 source with a 200
        // px target width has a ratio of 0.75 and becomes 200x150. The int cast drops any
        // fractional pixel.
        @Override
        public Bitmap transform(Bitmap source) {
            int targetWidth = getContext().getResources().
                    getDimensionPixelSize(R.dimen.image_principal_asset_size);
            double aspectRatio = (double)source.getHeight() / (double)source.getWidth();
            int targetHeight = (int)(targetWidth * aspectRatio);
            Bitmap result = ImageUtils.scaleBitmap(source, targetWidth, targetHeight);
            if(result != source) {
                // Recycle the source only when a new bitmap was created
                source.recycle();
            }

            return result;
        }

        // The key is a constant string, so Picasso sees every instance of this transformation as
        // the same when it builds its cache key.
        @Override public String key() { return "transformation desiredWidth"; }
    };

    public PrincipleAssetCard(Context context, int innerLayout) {
        super(context, innerLayout);
    }

    public PrincipleAssetCard(Context context) {
        this(context, R.layout.principle_asset_card_inner_content);
    }

    public PrincipleAsset getPrincipleAsset() {
        return principleAsset;
    }

    public void setPrincipleAsset(PrincipleAsset principleAsset) {
        this.principleAsset = principleAsset;
    }

    @Override
    public void setupInnerViewElements(ViewGroup parent, View view) {
        mImageView = (ImageView) parent.findViewById(R.id.image_view);
        mPrincipleName = (TextView) parent.findViewById(R.id.principle_name);

        // File type matching is exact and case-sensitive, so values such as "jpeg" or "JPG" go to
        // the placeholder branch.
        if(principleAsset.getFileType() != null)
        {
            if(principleAsset.getFileType().equals("JPEG") || principleAsset.getFileType().equals("PNG"))
            {
                String fileUrl;
                // The stored fileUrl takes priority. Without it, the URL comes from the attached
                // file, which must then be non-null.
                if(principleAsset.getFileUrl() != null)
                {
                    fileUrl = principleAsset.getFileUrl();
                }
                else
                {
                    fileUrl = principleAsset.getFile().getUrl();
                }
                LogUtils.LOGD(TAG, "Image url:" + fileUrl);
                // The placeholder drawable shows while the image loads and stays if the load
                // fails.
                Picasso.with(getContext()).load(fileUrl)
                    .placeholder(R.drawable.ic_content_copy)
                    .transform(transformation)
                    .into(mImageView);
            }
            else
            {
                mImageView.setImageResource(R.drawable.ic_content_copy);
            }

        }
        else
        {
            mImageView.setImageResource(R.drawable.ic_content_copy);
        }
        if(principleAsset.getName() != null)
        {
            mPrincipleName.setText(principleAsset.getName());
        }
    }

}
