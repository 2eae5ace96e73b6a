/*
 * setPhotoTags installs a list and builds one chip per tag. addPhotoTag and removePhotoTag change
 * that list and the chips together, and toPostString joins the tags' ids. photoTags starts null,
 * so setPhotoTags must run before addPhotoTag or toPostString. addChip reads showX as each chip is
 * made, so setShowX must come first; changing it later does not relabel existing chips.
 */
package com.aws.android.view.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.aws.android.lib.data.photos.PhotoTag;
import com.aws.android.llb.R;
import com.aws.android.view.views.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The tags chosen for a photo, one chip each. It keeps and changes the very list that
 * setPhotoTags hands it, so the owner of that list sees every change. With the X shown, a tap on a
 * chip removes its tag and then tells the tag click listener.
 */
public class PhotoTagsView extends LinearLayout
{
    /**
     * A chip that remembers its tag, so removePhotoTag can find the view that belongs to a tag.
     */
    public static class PhotoTagView extends TextView
    {
        private final PhotoTag photoTag;

        public PhotoTagView(Context context, PhotoTag photoTag)
        {
            super(context);
            this.photoTag = photoTag;
        }

        public PhotoTag getPhotoTag()
        {
            return photoTag;
        }
    }

    private ArrayList<PhotoTag> photoTags;
    private boolean showX;
    private View.OnClickListener tagClickListener;

    public PhotoTagsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setShowX(boolean showX)
    {
        this.showX = showX;
    }

    public void setOnTagClickListener(View.OnClickListener listener)
    {
        tagClickListener = listener;
    }

    public List<PhotoTag> getPhotoTags()
    {
        return photoTags;
    }

    public void setPhotoTags(ArrayList<PhotoTag> tags)
    {
        // A null argument gets a fresh list, so in that case no outside owner sees later changes.
        photoTags = tags != null ? tags : new ArrayList<PhotoTag>();
        removeAllViews();
        for (PhotoTag tag : photoTags)
            addChip(tag);
    }

    public void addPhotoTag(PhotoTag tag)
    {
        photoTags.add(tag);
        addChip(tag);
    }

    public void removePhotoTag(PhotoTag tag)
    {
        // List.remove drops only the first equal tag; the loop below likewise removes only the
        // first matching chip.
        photoTags.remove(tag);
        for (int i = 0; i < getChildCount(); i++)
        {
            // The cast relies on every child having been added by addChip.
            if (((PhotoTagView) getChildAt(i)).getPhotoTag().equals(tag))
            {
                removeViewAt(i);
                return;
            }
        }
    }

    /**
     * The tags' ids, comma-separated: the upload's photoTags field.
     */
    public String toPostString()
    {
        StringBuilder post = new StringBuilder();
        for (PhotoTag tag : photoTags)
            post.append(post.length() > 0 ? "," : "").append(tag.getTag());
        return post.toString();
    }

    private void addChip(final PhotoTag tag)
    {
        PhotoTagView chip = new PhotoTagView(getContext(), tag);
        chip.setText(showX ? tag.getDisplayName() + "  \u2715" : tag.getDisplayName());
        chip.setTextColor(getResources().getColor(R.color.white));
        chip.setBackgroundResource(R.color.panel);
        int pad = getResources().getDimensionPixelSize(R.dimen.paddingMedium);
        chip.setPadding(pad, pad, pad, pad);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Only a right margin, so the padding width separates neighbouring chips.
        params.setMargins(0, 0, pad, 0);
        if (showX)
        {
            chip.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The tag is removed before the listener runs, so the listener already sees
                    // the list without it; v is the chip that has just been detached.
                    removePhotoTag(tag);
                    if (tagClickListener != null)
                        tagClickListener.onClick(v);
                }
            });
        }
        addView(chip, params);
    }
}
