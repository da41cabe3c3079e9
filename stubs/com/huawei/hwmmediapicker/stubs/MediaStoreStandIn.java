package com.huawei.hwmmediapicker.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the phone's media store, the "media" authority, under Robolectric (whose own
 * provider refuses "_data" and the picker's GROUP BY selection). One SQLite table of files;
 * insert() makes a row from the file itself, query() puts the selection in parentheses as the
 * real provider does, one query at a time (a test holding the provider's lock holds the queries).
 * Register it with Robolectric.setupContentProvider(MediaStoreStandIn.class, "media").
 */
public class MediaStoreStandIn extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
            + " title TEXT, mime_type TEXT, media_type INTEGER, bucket_id INTEGER, bucket_display_name TEXT,"
            + " _size INTEGER, date_modified INTEGER, duration INTEGER)");
        return true;
    }

    /**
     * The media type a URI names: .../images/... or .../video/..., else none (the Files URI).
     */
    private static int mediaTypeOf(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String kind = segments.size() > 1 ? segments.get(1) : "";
        if ("images".equals(kind)) {
            return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        }
        return "video".equals(kind) ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
            : MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File file = new File(values.getAsString(MediaStore.MediaColumns.DATA));
        String mime = values.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        int mediaType = mediaTypeOf(uri);
        if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_NONE && mime != null) {
            mediaType = mime.startsWith("image/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                : mime.startsWith("video/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : mediaType;
        }
        ContentValues row = new ContentValues(values);
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        if (!row.containsKey(MediaStore.MediaColumns.DISPLAY_NAME)) {
            row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        }
        row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaType);
        // As the phone does: a folder's bucket id is the hash of its lower-cased path.
        row.put(MediaStore.MediaColumns.BUCKET_ID, file.getParent().toLowerCase(Locale.ROOT).hashCode());
        row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        Uri inserted = ContentUris.withAppendedId(uri, db.insert("files", null, row));
        getContext().getContentResolver().notifyChange(inserted, null);
        return inserted;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        StringBuilder where = new StringBuilder("1");
        int mediaType = mediaTypeOf(uri);
        if (mediaType != MediaStore.Files.FileColumns.MEDIA_TYPE_NONE) {
            where.append(" AND media_type = ?");
            args.add(String.valueOf(mediaType));
        }
        String last = uri.getLastPathSegment();
        if (last != null && TextUtils.isDigitsOnly(last)) {
            where.append(" AND _id = ?");
            args.add(last);
        }
        if (selection != null) {
            where.append(" AND (").append(selection).append(")");
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }
        String columns = projection == null ? "*" : TextUtils.join(", ", projection);
        String sql = "SELECT " + columns + " FROM files WHERE " + where
            + (sortOrder == null ? "" : " ORDER BY " + sortOrder);
        return db.rawQuery(sql, args.toArray(new String[0]));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
