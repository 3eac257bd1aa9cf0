/*
 * Turns a content or file Uri into a file system path string by reading the MediaStore data column
 * from the matching provider. getPath dispatches: document Uris on API 19 and later go to
 * getFilePathKitkatUpper, which maps download and media document IDs to a content Uri plus
 * selection and then calls getDataColumn. Other content Uris are queried directly, and file Uris
 * return their own path. Any case that cannot be resolved returns null.
 */
package dev.mirazo.library.util;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public final class MirazoCommonUtil {

    /**
     * Queries a single column and returns its value from the first row. It returns null when the
     * query gives no cursor or no rows, and the finally block closes the cursor on every path,
     * including exceptions.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column  = MediaStore.Images.Media.DATA;
        String[] projection = {column};

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(column);
                String returnValue = cursor.getString(index);
                cursor.close();
                // Cleared so the finally block does not close the cursor a second time.
                cursor = null;
                return returnValue;
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @TargetApi(19)
    private static String getFilePathKitkatUpper(Context context, Uri uri) {
        Uri    contentUri = null;
        String selection  = null;
        String[] selectionArgs = null;
        String      docId        = DocumentsContract.getDocumentId(uri);
        // A media document ID such as "image:42" splits into type "image" and row id "42".
        final String[]    split        = docId.split(":");
        final String type         = split[0];

        // External storage documents are not looked up at all and resolve to null.
        if (isExternalStorageDocument(uri)) {
            return null;
        } else if (isDownloadsDocument(uri)) {
            // Only numeric download document IDs are resolved; any other ID gives null.
            try {
                contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
            } catch (NumberFormatException e) {
                return null;
            }
        } else if (isMediaDocument(uri)) {
            if ("image".equals(type)) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(type)) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(type)) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else {
                // Type values other than image, video or audio are not resolved.
                return null;
            }

            // For "image:42" the query selects the row with _id 42 from the images table.
            selection = "_id=?";
            selectionArgs = new String[] { split[1] };
        } else {
            return null;
        }

        return getDataColumn(context, contentUri, selection, selectionArgs);
    }

    public static String getPath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }

        // The version check guards the DocumentsContract call, which needs API 19.
        boolean afterKitKat = Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT;
        if (afterKitKat && isDocumentUri(context, uri)) {
            return getFilePathKitkatUpper(context, uri);
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        return null;
    }

    @TargetApi(19)
    private static boolean isDocumentUri(Context context, Uri uri) {
        return DocumentsContract.isDocumentUri(context, uri);
    }

    /**
     * @param uri
     * @return true if the Uri authority is Downloads
     */
    private static boolean isDownloadsDocument(Uri uri) {
        // Authority comparisons treat a null authority as no match.
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }


}
