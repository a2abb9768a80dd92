package com.alririx.WRSGM.ccadk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

/**
 * Sends files on the phone through the system share sheet. Each path becomes a content URI of the
 * app's FileProvider (authority "<package>.fileprovider", paths in R.xml.file_paths) with read
 * permission granted to the receiving app. The three texts are the chooser's title, the subject
 * and the text sent with the files.
 */
public class ImageAndVideoShare {

    public static void shareVideo(Context context, String title, String subject, String text, String path,
                                  String type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, getUri(context, path));
        startShare(context, intent, title, subject, text, type);
    }

    public static void shareVideos(Context context, String title, String subject, String text,
                                   ArrayList<String> paths, String type) {
        shareMultiple(context, title, subject, text, paths, type);
    }

    /**
     * Shares nothing when the list is empty.
     */
    public static void shareImages(Context context, String title, String subject, String text,
                                   ArrayList<String> paths, String type) {
        shareMultiple(context, title, subject, text, paths, type);
    }

    private static void shareMultiple(Context context, String title, String subject, String text,
                                      ArrayList<String> paths, String type) {
        if (paths.isEmpty()) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            uris.add(getUri(context, path));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        startShare(context, intent, title, subject, text, type);
    }

    private static Uri getUri(Context context, String path) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
    }

    private static void startShare(Context context, Intent intent, String title, String subject, String text,
                                   String type) {
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, title));
    }
}
