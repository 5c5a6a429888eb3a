/*
 * Builds one list of device images and videos on a background thread by querying MediaStore twice,
 * images then videos, and turning each row with a positive size into a MediaItem. Both kinds land
 * in one ArrayList, which is then sorted newest first by date modified across the two kinds.
 * Results reach the caller through the AsyncTaskLoader delivery path, and onStartLoading forces a
 * new query each time the loader starts.
 */
package com.dropbox.mfsdk.loader;

import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.dropbox.mfsdk.entry.MediaItem;
import com.dropbox.mfsdk.utils.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MediaLoader extends AsyncTaskLoader<List<MediaItem>> {
    public MediaLoader(@NonNull Context context) {
        super(context);
    }

    @Override
    public void deliverResult(@Nullable List<MediaItem> data) {
        super.deliverResult(data);
    }

    @Nullable
    @Override
    public List<MediaItem> loadInBackground() {
        ArrayList<MediaItem> datas = new ArrayList<>();
        ContentResolver resolver = getContext().getContentResolver();
        // A null projection asks for all columns and the empty selection reads every image row;
        // the query sorts by date, but the final sort below decides the order.
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                // Rows with size 0 or less are skipped and never become items.
                if (size > 0) {
                    MediaItem info = new MediaItem();
                    info.setSize(size);
                    info.setSourceType(1);
                    info.setMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
                    long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    info.setId(id);
                    // Builds the content URI for this row, e.g. id 42 gives the images collection
                    // URI with /42 appended.
                    info.setUri(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
                    info.setPath(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                    info.setDateModified(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)));
                    datas.add(info);
                }
            }
            cursor.close();
        }

        cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Video.Media.DATE_MODIFIED + " desc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                if (size > 0) {
                    MediaItem info = new MediaItem();
                    info.setSize(size);
                    info.setSourceType(1);
                    info.setSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE)));
                    info.setMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
                    // Video ids use getColumnIndexOrThrow, so a missing _ID column throws instead
                    // of giving index -1.
                    long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                    info.setId(id);
                    info.setUri(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id));
                    info.setPath(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
                    // DURATION is in milliseconds; dividing by 1000 truncates to whole seconds
                    // before formatting, e.g. 125900 ms becomes 125.
                    info.setDuration(DateUtils.formatDuration(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)) / 1000));
                    info.setDateModified(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED)));
                    datas.add(info);
                }
            }
            cursor.close();
        }
        // Merges the two query orders: descending by dateModified using Long.compare, which avoids
        // subtraction overflow. The sort is stable, so an image and a video with equal times keep
        // the image first; e.g. image 200, video 300, image 100 ends as video 300, image 200,
        // image 100.
        Collections.sort(datas, new Comparator<MediaItem>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public int compare(MediaItem o1, MediaItem o2) {
                return Long.compare(o2.getDateModified(), o1.getDateModified());
            }
        });
        return datas;
    }

    @Override
    protected boolean onCancelLoad() {
        return super.onCancelLoad();
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // Without forceLoad an AsyncTaskLoader does not start loading, so each start re-runs both
        // queries rather than reusing an earlier result.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
    }
}
