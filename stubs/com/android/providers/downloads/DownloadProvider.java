/*
 * Stand-in for the system's downloads content provider (authority "downloads"), which Robolectric
 * does not have: DownloadManager.openDownloadedFile(id) opens content://downloads/my_downloads/<id>.
 * This one opens, read-only, the local file DownloadManager reports for that id. A test registers it
 * with Robolectric.setupContentProvider(DownloadProvider.class, "downloads").
 */
package com.android.providers.downloads;

import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public final class DownloadProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        DownloadManager manager = getContext().getSystemService(DownloadManager.class);
        try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(ContentUris.parseId(uri)))) {
            String localUri = cursor.moveToFirst()
                    ? cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI)) : null;
            if (localUri == null) {
                throw new FileNotFoundException("No download for " + uri);
            }
            return ParcelFileDescriptor.open(new File(Uri.parse(localUri).getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Always null in this stub, unlike the system downloads provider, which answers queries
        // with a cursor over its download rows.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
