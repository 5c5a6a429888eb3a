/*
 * A single-choice media picker shown as a four-column grid. onCreate shows a progress dialog,
 * starts MediaLoader through the framework LoaderManager and sets up the views. onLoadFinished
 * stores the items, fills the adapter and dismisses the progress dialog. Tapping a cell toggles
 * its selection and clears the previously selected cell, so at most one item stays selected, and
 * the confirm button shows only while a Uri is chosen. Confirming returns the chosen Uri as result
 * data with RESULT_OK and finishes.
 */
package com.dropbox.mfsdk.view;

import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dropbox.mfsdk.entry.MediaItem;
import com.dropbox.mfsdk.loader.MediaLoader;
import com.dropbox.mfsdk.utils.ResourceHelper;
import com.dropbox.mfsdk.utils.Logger2;

import java.util.List;

public class PickMediaActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<List<MediaItem>> {
    private MediaAdapter adapter;
    /**
     * Set in onLoadFinished and shared with the adapter; the selection callbacks index into it, so
     * they rely on the loader having delivered.
     */
    private List<MediaItem> mediaItems;
    private ProgressDialog progressDialog;
    private Button confirmButton;

    /**
     * The Uri of the one selected item, or null when nothing is selected.
     */
    private Uri chosenUri;

    private void initViews() {
        //返回
        findViewById(getResources().getIdentifier("back", "id", getPackageName())).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //确认
        confirmButton = findViewById(getResources().getIdentifier("btn_confirm", "id", getPackageName()));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmSelection();
            }
        });
        RecyclerView rv = findViewById(getResources().getIdentifier("mf_recycler", "id", getPackageName()));
        rv.setLayoutManager(new GridLayoutManager(this, 4));
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Each cell is a quarter of the screen width: a screen 1080 pixels wide gives 270-pixel
        // cells.
        adapter = new MediaAdapter(this, displayMetrics.widthPixels / 4, itemClickListener);
        rv.setAdapter(adapter);
    }

    private void updateSelection(int clickedPosition, int lastClickPosition) {
        // The previous cell is cleared only if one exists (-1 means none) and it is not the cell
        // just tapped.
        if (lastClickPosition != -1 && clickedPosition != lastClickPosition) {
            mediaItems.get(lastClickPosition).setSelected(false);
            adapter.notifyItemChanged(lastClickPosition);
        }
    }

    private MediaAdapter.SelectionListener itemClickListener = new MediaAdapter.SelectionListener() {


        @Override
        public void onSelectionChanged(int clickedPosition, int lastClickPosition, Uri selectedUri) {
            //为true，全选中，改为false
            if (mediaItems.get(clickedPosition).isSelected()) {
                mediaItems.get(clickedPosition).setSelected(false);
                chosenUri = null;
            } else {
                mediaItems.get(clickedPosition).setSelected(true);
                chosenUri = selectedUri;
                // A new choice replaces chosenUri first and then clears the old cell, keeping a
                // single selection.
                updateSelection(clickedPosition, lastClickPosition);
            }
            Logger2.info("PickMedia", "chosen:" + chosenUri);
            // Confirm is visible only while something is chosen; tapping the chosen item again
            // hides it.
            if (chosenUri == null) {
                confirmButton.setVisibility(View.GONE);
            } else {
                confirmButton.setVisibility(View.VISIBLE);
            }
        }
    };

    private void confirmSelection() {
        if (chosenUri != null) {
            Intent resultData = new Intent();
            resultData.setData(chosenUri);
            // The chosen Uri goes back as the data of the result to the activity that started this
            // one for result.
            setResult(RESULT_OK, resultData);
            finish();
        } else {
            //不存在
            Toast.makeText(this, ResourceHelper.getString(this,"mf_media_pick_alert"), Toast.LENGTH_SHORT).show();
        }
    }

    @NonNull
    @Override
    public MediaLoader onCreateLoader(int id, @Nullable Bundle bundle) {
        Logger2.debug("PickMediaActivity", "onLoaderReset");
        return new MediaLoader(this);
    }


    @Override
    public void onLoadFinished(@NonNull Loader<List<MediaItem>> loader, List<MediaItem> list) {
        Logger2.info("PickMediaActivity", "deliverResult  size : " + (list == null ? 0 : list.size()));
        mediaItems = list;
        // runOnUiThread runs at once on the main thread and posts otherwise, so the adapter and
        // dialog are only touched there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setItems(list);
                adapter.notifyDataSetChanged();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {
        Logger2.debug("PickMediaActivity", "onLoaderReset");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK under request code 9002 confirms whatever chosenUri holds at that moment.
        if (requestCode == 9002 && resultCode == RESULT_OK) {
            Logger2.info("PickMedia", "chosen:" + chosenUri);
            confirmSelection();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getResources().getIdentifier("activity_pick_media", "layout", getPackageName()));
        // The progress dialog goes up before the loader starts and comes down in onLoadFinished.
        progressDialog = new ProgressDialog(this);
        progressDialog.show();
        // Loader ID 1, with this activity as the callbacks, so onCreateLoader supplies the
        // MediaLoader.
        getLoaderManager().initLoader(1, null, this);
        initViews();
    }
}
