package com.aws.android.view.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.aws.android.lib.data.photos.PhotoTag;
import com.aws.android.view.views.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The tags chosen for a photo. Only the list is kept yet; the tag chips are not written.
 */
public class PhotoTagsView extends LinearLayout
{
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

    public PhotoTagsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setShowX(boolean showX)
    {
    }

    public void setOnTagClickListener(View.OnClickListener listener)
    {
    }

    public List<PhotoTag> getPhotoTags()
    {
        return photoTags;
    }

    public void setPhotoTags(ArrayList<PhotoTag> tags)
    {
        photoTags = tags != null ? tags : new ArrayList<PhotoTag>();
    }

    public void addPhotoTag(PhotoTag tag)
    {
        photoTags.add(tag);
    }

    public void removePhotoTag(PhotoTag tag)
    {
        photoTags.remove(tag);
    }

    public String toPostString()
    {
        return "";
    }
}
