package com.facebook.share.widget;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

/**
 * Stand-in for the Facebook SDK's share dialog, which can't run here: hands each photo and its
 * caption to the Facebook app with a send intent, read permission on the image granted.
 */
public class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(SharePhotoContent content) {
        for (SharePhoto photo : content.photos) {
            Intent intent = new Intent(Intent.ACTION_SEND)
                    .setPackage("com.facebook.katana")
                    .setType("image/*")
                    .putExtra(Intent.EXTRA_TEXT, photo.caption)
                    .putExtra(Intent.EXTRA_STREAM, photo.imageUrl)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setClipData(ClipData.newRawUri("", photo.imageUrl));
            activity.startActivity(intent);
        }
    }
}
