/*
 * Feeds a GridView with one cell per ImageBean album, showing its folder name and a thumbnail of
 * its top image path. Cells are recycled through an AlbumViewHolder kept in the view's tag. Each
 * image view is tagged with its path, so a thumbnail that BitmapLoader delivers later is set only
 * on a cell still showing that path. One Point, shared by all cells, carries the last measured
 * image size into every load request.
 */
package com.aldelin.sgcp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.ImageBean;
import com.aldelin.sgcp.util.image.BitmapLoader;
import com.aldelin.sgcp.widget.attachments.MyImageView;

import java.util.ArrayList;
import java.util.List;

public class AlbumGridAdapter extends BaseAdapter {

    private GridView gridView;
    private List<ImageBean> albums = new ArrayList<ImageBean>();
    private List<String> filteredPaths = new ArrayList<String>();
    /**
     * Starts at 0 by 0 and is overwritten by whichever cell's image was measured last, so later
     * loads ask for that size.
     */
    private Point thumbSize = new Point(0, 0);
    /**
     * When true, getCount and getItem read albums; when false they read filteredPaths, which
     * starts empty.
     */
    public boolean showAlbums = true;

    public static class AlbumViewHolder {
        public MyImageView image;
        public TextView title;
    }

    protected LayoutInflater inflater;

    /**
     * The caller's list is kept by reference, so changes to it appear after notifyDataSetChanged.
     */
    public AlbumGridAdapter(Context context, List<ImageBean> albums, GridView grid) {
        this.albums = albums;
        this.gridView = grid;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        List<?> targetList = showAlbums ? albums : filteredPaths;
        return targetList.size();
    }

    @Override
    public Object getItem(int position) {
        List<?> targetList = showAlbums ? albums : filteredPaths;
        return targetList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageBean album = albums.get(position);
        String topImgPath = album.getTopImagePath();
        AlbumViewHolder holder;
        if (convertView == null) {
            holder = new AlbumViewHolder();
            convertView = inflater.inflate(R.layout.grid_image_album_item, null);
            holder.image = (MyImageView) convertView
                    .findViewById(R.id.group_image);
            holder.title = (TextView) convertView.findViewById(R.id.group_title);
            // Attached once per inflated view; every cell writes into the same thumbSize.
            holder.image.setOnMeasureListener(new MyImageView.OnMeasureListener() {
                @Override
                public void onMeasured(int width, int height) {
                    thumbSize.set(width, height);
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (AlbumViewHolder) convertView.getTag();
            // A reused cell drops the previous album's thumbnail before the new one is looked up.
            holder.image.setImageResource(R.drawable.image_scan_null);
        }
        holder.title.setText(album.getFolderName());
        // The tag is set again on every bind, so it moves to the cell now showing this path and
        // findViewWithTag in the callback misses cells that were reused.
        holder.image.setTag(topImgPath);
        Bitmap bitmap = BitmapLoader.getInstance().loadBitmap(topImgPath, thumbSize, new BitmapLoader.BitmapLoadCallback() {

            @Override
            public void onBitmapLoaded(Bitmap bitmap, String path) {
                ImageView view = (ImageView) gridView.findViewWithTag(path);
                if (bitmap != null && view != null) {
                    view.setImageBitmap(bitmap);
                }
            }
        });
        // A bitmap returned at once is shown now; otherwise the placeholder stays until the
        // callback finds the tagged view.
        if (bitmap != null) {
            holder.image.setImageBitmap(bitmap);
        } else {
            holder.image.setImageResource(R.drawable.image_scan_null);
        }
        return convertView;
    }

}
