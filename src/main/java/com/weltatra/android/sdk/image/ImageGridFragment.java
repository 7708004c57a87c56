package com.weltatra.android.sdk.image;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.weltatra.android.sdk.util.ActivityHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The image grid of MultiImageSelectorActivity: the device's images, newest first. In mode 1 a tap
 * picks or drops an image, up to max_select_count; in mode 0 it picks one. Picks go to the
 * activity through ImageSelectCallback.
 */
public class ImageGridFragment extends Fragment {

    public interface ImageSelectCallback {
        void onSingleImageSelected(String path);

        void onImageSelected(String path);

        void onImageDeselected(String path);

        void onCameraImageCaptured(File imageFile);
    }

    private final ArrayList<String> images = new ArrayList<String>();
    private ArrayList<String> selected;
    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private BaseAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must hold all three keys. A missing "default_result" makes the ArrayList
        // copy below throw a NullPointerException.
        final int maxCount = getArguments().getInt("max_select_count");
        final boolean multi = getArguments().getInt("select_count_mode") == 1;
        // Copied, so taps never change the caller's list.
        selected = new ArrayList<String>(getArguments().getStringArrayList("default_result"));
        final Context context = getActivity();
        // 4 dp in pixels; density 2.0 gives 8 px, used for the spacing and the cell padding.
        final int gap = (int) (4 * context.getResources().getDisplayMetrics().density);
        GridView grid = new GridView(context);
        grid.setNumColumns(3);
        grid.setHorizontalSpacing(gap);
        grid.setVerticalSpacing(gap);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView is always a cell made below, or null.
                ImageView cell = (ImageView) convertView;
                if (cell == null) {
                    cell = new ImageView(context) {
                        @Override
                        protected void onMeasure(int widthSpec, int heightSpec) {
                            // The width spec is passed as the height too, so each cell is square
                            // at the width the three columns give it.
                            super.onMeasure(widthSpec, widthSpec);
                        }
                    };
                    cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    cell.setPadding(gap, gap, gap, gap);
                }
                String path = images.get(position);
                // A picked image gets a blue frame, the others a grey one.
                cell.setBackgroundColor(selected.contains(path) ? 0xFF1E88E5 : 0xFFCCCCCC);
                // The tag holds the path the cell shows. Decoding again only when the path changes
                // keeps notifyDataSetChanged after each tap from reloading every thumbnail.
                // Clearing the bitmap keeps a reused cell from showing its old image.
                if (!path.equals(cell.getTag())) {
                    cell.setTag(path);
                    cell.setImageBitmap(null);
                    loadThumbnail(cell, path);
                }
                return cell;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = images.get(position);
                // The host activity must implement ImageSelectCallback, or this cast throws.
                ImageSelectCallback callback = (ImageSelectCallback) getActivity();
                if (!multi) {
                    callback.onSingleImageSelected(path);
                } else if (selected.remove(path)) {
                    callback.onImageDeselected(path);
                } else if (selected.size() >= maxCount) {
                    ActivityHelper.showToast("最多选择" + maxCount + "张");
                } else {
                    selected.add(path);
                    callback.onImageSelected(path);
                }
                // Redraws the frames to match the new selection.
                adapter.notifyDataSetChanged();
            }
        });
        // The loader has a single thread, so this scan finishes before any thumbnail task, which
        // is only queued once the list has images.
        loader.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<String> found = new ArrayList<String>();
                // DATA is the file path, and the newest images come first. A null cursor leaves
                // the list empty.
                Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media.DATA}, null, null,
                        MediaStore.Images.Media.DATE_ADDED + " DESC");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        found.add(cursor.getString(0));
                    }
                    cursor.close();
                }
                // The list is changed only on the main thread, where the adapter reads it.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        images.addAll(found);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
        return grid;
    }

    /** Decodes a small copy of the image off the main thread, for a cell still showing that path. */
    private void loadThumbnail(final ImageView cell, final String path) {
        loader.execute(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                // Scales the shorter side to about 200 px, never below 1. For 4000x3000, 3000 /
                // 200 = 15, which the decoder rounds down to the power of two 8, giving 500x375.
                options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / 200);
                options.inJustDecodeBounds = false;
                final Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Dropped when the cell was reused for another path meanwhile.
                        if (path.equals(cell.getTag())) {
                            cell.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        // Pending scans and decodes are discarded and a running one is interrupted.
        loader.shutdownNow();
        super.onDestroy();
    }
}
