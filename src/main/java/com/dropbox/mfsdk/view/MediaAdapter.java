/*
 * Feeds a RecyclerView grid of media entries, where each item's source type picks the tile: type 0
 * inflates a camera tile and type 1 a media tile with a thumbnail, a duration label and a
 * checkbox. Binding loads each thumbnail through the content resolver, with loadThumbnail on
 * Android 11 and newer and the older MediaStore thumbnail queries before that, and forces every
 * tile to a thumbnailSize square. Each tap sends the SelectionListener the tapped position and the
 * previously tapped one, then stores the new position in selectedPosition. setItems only swaps the
 * list reference, so callers refresh the view themselves.
 */
package com.dropbox.mfsdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dropbox.mfsdk.entry.MediaItem;

import java.io.IOException;
import java.util.List;

public class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<MediaItem> items;
    private SelectionListener listener;
    /**
     * Position of the last tapped tile, or -1 before any tap; it is sent to the listener as the
     * position to unselect.
     */
    private int selectedPosition = -1;
    /**
     * Edge length in pixels that applySize gives to both the width and height of every tile.
     */
    private int thumbnailSize;

    public MediaAdapter(Context context, int thumbnailSize, SelectionListener listener) {
        this.context = context;
        this.thumbnailSize = thumbnailSize;
        this.listener = listener;
    }

    /**
     * A view inflated with a null parent has no layout params yet, so new square params are
     * created rather than edited.
     */
    private void applySize(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(thumbnailSize, thumbnailSize);
        } else {
            layoutParams.width = layoutParams.height = thumbnailSize;
        }
        view.setLayoutParams(layoutParams);
    }

    public void setItems(List<MediaItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A list that is still null because setItems has not been called counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The source type doubles as the view type, so onCreateViewHolder builds layouts only for
        // 0 and 1.
        return items.get(position).getSourceType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 0) {
            CameraViewHolder viewHolder = (CameraViewHolder) holder;
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The camera tile reports position 0 with no Uri, so after a tap on tile 5
                    // this sends (0, 5, null).
                    listener.onSelectionChanged(0, selectedPosition, null);
                    selectedPosition = 0;
                }
            });
            applySize(holder.itemView);
        } else {
            final MediaViewHolder mediaHolder = (MediaViewHolder) holder;
            // A null duration hides the label with INVISIBLE, which keeps its space in the layout.
            if (items.get(holder.getAdapterPosition()).getDuration() != null) {
                mediaHolder.duration.setText(items.get(holder.getAdapterPosition()).getDuration());
                mediaHolder.duration.setVisibility(View.VISIBLE);
            } else {
                mediaHolder.duration.setVisibility(View.INVISIBLE);
            }
            try {
                // From Android 11 (R) the resolver builds the thumbnail from the item's Uri with a
                // fixed 400x400 request. Earlier versions query MediaStore by row id.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    final Size requestedSize = new Size(400,400);
                    Bitmap thumb = context.getContentResolver().loadThumbnail(items.get(holder.getAdapterPosition()).getUri(), requestedSize, null);
                    mediaHolder.thumbnail.setImageBitmap(thumb);
                } else {
                    // media type 1 is an image, anything else is treated as a video
                    if (items.get(holder.getAdapterPosition()).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                        mediaHolder.thumbnail.setImageBitmap(
                                MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), items.get(position).getId(), MediaStore.Images.Thumbnails.MICRO_KIND, null));
                    } else {
                        mediaHolder.thumbnail.setImageBitmap(
                                MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), items.get(position).getId(), MediaStore.Images.Thumbnails.MICRO_KIND, null));
                    }
                }
            } catch (IOException e) {
                // loadThumbnail throws IOException when it cannot make a thumbnail, and the image
                // is then cleared so a recycled holder does not keep the previous item's picture.
                e.printStackTrace();
                mediaHolder.thumbnail.setImageBitmap(null);
            }
            // The checkbox state comes from the model's selected flag each time the tile is bound.
            mediaHolder.checkBox.setChecked(items.get(holder.getAdapterPosition()).isSelected());
            mediaHolder.clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the checkbox is flipped here from the model's flag. The listener gets
                    // the position and Uri and must update the model itself.
                    if (items.get(holder.getAdapterPosition()).isSelected()) {
                        mediaHolder.checkBox.setChecked(false);
                    } else {
                        mediaHolder.checkBox.setChecked(true);
                    }
                    listener.onSelectionChanged(holder.getAdapterPosition(), selectedPosition, items.get(holder.getAdapterPosition()).getUri());
                    // The next tap reports this position as unselectPos.
                    selectedPosition = holder.getAdapterPosition();
                }
            });
            applySize(holder.itemView);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // Layouts and view ids are looked up by name at run time with getIdentifier, so they
            // are resolved in the host app's package.
            View view = LayoutInflater.from(context).inflate(context.getResources().getIdentifier("mf_item_media_camera", "layout", context.getPackageName()), null);
            return new CameraViewHolder(view);
        } else if (viewType == 1) {
            final View view = LayoutInflater.from(context).inflate(context.getResources().getIdentifier("mf_item_media", "layout", context.getPackageName()), null);
            return new MediaViewHolder(view);
        } else
            return new MediaViewHolder(null);
    }

    class CameraViewHolder extends RecyclerView.ViewHolder {

        public CameraViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    class MediaViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView duration;
        private CheckBox checkBox;
        private FrameLayout clickArea;

        public MediaViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(context.getResources().getIdentifier("mf_item_media_image", "id", context.getPackageName()));
            duration = itemView.findViewById(context.getResources().getIdentifier("mf_item_media_duration", "id", context.getPackageName()));
            checkBox = itemView.findViewById(context.getResources().getIdentifier("mf_item_media_checkbox", "id", context.getPackageName()));
            clickArea = itemView.findViewById(context.getResources().getIdentifier("mf_item_media_click", "id", context.getPackageName()));
        }
    }

    /**
     * position is the tapped tile, and unselectPos is the previously tapped one, which is -1 on
     * the first tap. uri is the item's content Uri, or null for the camera tile.
     */
    public interface SelectionListener {
        void onSelectionChanged(int position, int unselectPos, Uri uri);
    }
}
