/*
 * Launches Android share intents for text, images, email and SMS, and saves image files into the
 * system media store. shareImageToApp and shareToApp check that a named target package is
 * installed and restrict the intent to it. With an empty package name they show a system chooser
 * instead. They return false when the package is missing or the launch throws. Image paths become
 * FileProvider content URIs from API 24 and file URIs before that. One specific package value is
 * diverted to the Facebook SDK share dialog. Every launch goes through startActivity. The
 * saveImage overloads work on a pool thread and report back on the UI thread.
 */
package com.pridatra.unity.tools.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.util.concurrent.Executors;

/**
 * cross platform share tools
 */
public class ShareUtils {

    /**
     * check if this app installed
     *
     * @param context
     * @param packageName
     * @return
     */
    private static boolean checkAppIsInstalled(Context context, String packageName) {
        // A null or empty name returns false without querying the package manager.
        if (TextUtils.isEmpty(packageName)) return false;
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            // getPackageInfo throws when the package is absent. Any exception leaves installed
            // false.
            pm.getPackageInfo(packageName, 0);
            installed = true;
        } catch (Exception e) {
        }
        return installed;
    }

    public static void shareToImageFacebook() {
    }

    public static boolean shareImageToApp(Context context, String packageName, String content, String imagePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The read grant lets the receiving app open the content URI built below.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // An empty packageName means no fixed target, so the install check is skipped and a
        // chooser is used later.
        if(!TextUtils.isEmpty(packageName)) {
            if (!checkAppIsInstalled(context, packageName)) {
                return false;
            }
            intent.setPackage(packageName);
        }

        intent.setType("image/*");

        Uri imageUri = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // The authority is the app's own package plus ".fileprovider", for example
            // "com.example.app.fileprovider". It must match a declared FileProvider. This call
            // sits outside the try, so an exception here reaches the caller instead of returning
            // false.
            imageUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(imagePath));
        } else {
            imageUri = Uri.fromFile(new File(imagePath));
        }

        // This branch reports true whether or not the dialog is actually shown.
        if("com.facebook.katana".equals(packageName)) {
            shareImageToFacebook(context, content, imageUri);
            return true;
        }

        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        // The URI is placed in ClipData as well as EXTRA_STREAM so the read-permission flag
        // applies to it.
        intent.setClipData(ClipData.newRawUri("", imageUri));

        try{
            if(!TextUtils.isEmpty(packageName)) {
                startActivity(context, intent);
            } else {
                startActivity(context, Intent.createChooser(intent, "Share"));
            }
            return true;
        }catch (Exception e){
            return false;
        }
    }

    public static boolean shareImageToFacebook(Context context, String content, Uri imageUri) {

        // The caption and the image URI from shareImageToApp go into a single-photo share content.
        SharePhoto sharePhoto = new SharePhoto.Builder().setCaption(content).setImageUrl(imageUri).build();
        SharePhotoContent shareContent = new SharePhotoContent.Builder().addPhoto(sharePhoto).build();
        // A non-Activity context shows no dialog, but the method still returns true.
        if (context instanceof Activity) {
            new ShareDialog((Activity) context).show(shareContent);
        }
        return true;
    }

    /**
     * share to other app
     *
     * @param packageName
     * @param content
     */
    public static boolean shareToApp(Context context, String packageName, String content) {
        // This follows the same target, check and chooser path as shareImageToApp, but carries
        // only plain text.
        Intent intent = new Intent(Intent.ACTION_SEND);

        if(!TextUtils.isEmpty(packageName)) {
            if (!checkAppIsInstalled(context, packageName)) {
                return false;
            }
            intent.setPackage(packageName);
        }

        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content);
        try{
            if(!TextUtils.isEmpty(packageName)) {
                startActivity(context, intent);
            } else {
                startActivity(context, Intent.createChooser(intent, "Share"));
            }
            return true;
        }catch (Exception e){
            return false;
        }
    }

    /**
     * share to email
     *
     * @param content
     */
    public static void shareToEmail(Context context, String content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // There is no install check or exception handling here, so a failed launch propagates to
        // the caller.
        intent.setType("plain/text");
        intent.putExtra(Intent.EXTRA_TEXT, content);
        startActivity(context, intent);
    }

    /**
     * share to system SMS
     *
     * @param content
     */
    public static void shareToSMS(Context context, String content) {
        // "smsto:" has no recipient, so the SMS app opens with only the body filled in.
        Uri uri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", content);
        startActivity(context, intent);
    }

    public static void saveImage(Context context, String imagePath) {
        // The title is the current time in milliseconds, so saves made in different milliseconds
        // get distinct titles.
        String title = "" + System.currentTimeMillis();
        // For a non-Activity context nothing is saved and no toast appears.
        if (context instanceof Activity) {
            // A new cached pool is created on every call, which keeps decoding and inserting off
            // the calling thread.
            Executors.newCachedThreadPool().execute(() -> {
                //Save the picture to system
                boolean ret = true;
                try {
                    // Any exception from decoding, inserting or broadcasting marks the save as
                    // failed instead of escaping the worker.
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                    String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, "");
                    // The broadcast asks the media scanner to index the URI returned by
                    // insertImage.
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                    ret = false;
                }
                final boolean retValue = ret;
                ((Activity) context).runOnUiThread(() -> {
                    // The toast is posted back to the UI thread because it is shown from the
                    // Activity's main thread.
                    Toast.makeText(context, retValue ? "Succeed" : "Failed", Toast.LENGTH_SHORT).show();
                });
            });
        }
    }

    /**
     * This overload matches the toast version, but reports the result through the callback with
     * the tag "saveImage".
     */
    public static void saveImage(Context context, String imagePath, ShareCallback callback) {
        String title = "" + System.currentTimeMillis();
        if (context instanceof Activity) {
            Executors.newCachedThreadPool().execute(() -> {
                //Save the picture to system
                boolean ret = true;
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                    String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, "");
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                    ret = false;
                }
                final boolean retValue = ret;
                ((Activity) context).runOnUiThread(() -> {
                    // With a null callback the result is dropped.
                    if (callback != null) {
                        callback.onFinished(retValue, "saveImage");
                    }
                });
            });
        }
    }

    /**
     * start the activity through the SafeDK logging wrapper, ignoring a null intent
     */
    public static void startActivity(Context context, Intent intent) {
        // The fixed message is logged before every launch attempt, even when the intent is null.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // A null intent returns without launching anything.
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
