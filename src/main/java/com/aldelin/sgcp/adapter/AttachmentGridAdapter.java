/*
 * Shows a GridView of image paths, each with a checkbox, and keeps the checked positions in a map
 * keyed by position. A checkbox listener, bound anew in every getView, checks the file name,
 * updates the map, enforces single selection when it is set, and reports the new count to the
 * SelectionListener. Tapping an image passes its tagged path to ToastUtil.openImage. Thumbnails
 * load through BitmapLoader, and the image's path tag finds the right cell when a load finishes
 * later.
 */
package com.aldelin.sgcp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.util.bitmap.FileUtils;
import com.aldelin.sgcp.util.image.BitmapLoader;
import com.aldelin.sgcp.widget.attachments.MyImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttachmentGridAdapter extends BaseAdapter {

    private GridView gridView;
    private List<String> paths;
    /**
     * Used as the request size until the first image reports its measured size; after that it
     * holds the size of the cell measured last.
     */
    private Point thumbSize = new Point(120, 120);
    /**
     * Only true values are ever stored, so a present key means checked.
     */
    private HashMap<Integer, Boolean> checkedPositions = new HashMap<Integer, Boolean>();
    private boolean singleSelect = false;
    private Context context;

    private SelectionListener selectionListener;

    public interface SelectionListener {
        void onSelectionCountChanged(int count);
    }

    public AttachmentGridAdapter(Context context, List<String> topImgPaths, GridView grid) {
        this.paths = topImgPaths;
        this.gridView = grid;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final String path = paths.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.attachment_item_layout, null);
            holder = new ViewHolder();
            holder.image = (MyImageView) convertView
                    .findViewById(R.id.attachment_item);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.child_checkbox);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.image.setOnMeasureListener(new MyImageView.OnMeasureListener() {
                @Override
                public void onMeasured(int width, int height) {
                    thumbSize.set(width, height);
                }
            });
            // Set once per inflated view; it reads the path from the tag, so it follows whatever
            // path the cell is currently bound to.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtil.openImage((String) v.getTag(), context);
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.image.setImageResource(R.drawable.image_scan_null);
        }
        holder.image.setTag(path);
        final ViewHolder checkedHolder = holder;
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton o, boolean isChecked) {
                if(isChecked) {
                    // A rejected name shows a toast and unchecks the box, which reenters this
                    // listener with false; that inner call reports the count, and the return skips
                    // a second report.
                    if (!FileUtils.isSafeFileName(path)) {
                        ToastUtil.showToast(R.string.malformed_filename,false);
                        o.setChecked(false);
                        return;
                    }
                    if (!checkedPositions.containsKey(position)) {
                        ToastUtil.animateCheckBox(checkedHolder.checkBox);
                        checkedPositions.put(position, true);
                    }
                    // In single-select mode the map is cleared and refilled with this position
                    // only, then the grid is rebound so other visible boxes show unchecked; e.g.
                    // with position 2 checked, checking 5 leaves {5} and a count of 1.
                    if (singleSelect) {
                        checkedPositions.clear();
                        ToastUtil.animateCheckBox(checkedHolder.checkBox);
                        checkedPositions.put(position, true);
                        notifyDataSetChanged();
                    }
                } else {
                    if (checkedPositions.containsKey(position)) {
                        checkedPositions.remove(position);
                    }
                }
                if (selectionListener != null) {
                    selectionListener.onSelectionCountChanged(checkedPositions.size());
                }
            }
        });
        // The listener is attached before this call, so when a recycled box's state differs from
        // this position's, setChecked fires it for this position; an equal state fires nothing.
        holder.checkBox.setChecked(checkedPositions.containsKey(position));
        Bitmap bitmap = BitmapLoader.getInstance().loadBitmap(path, thumbSize, new BitmapLoader.BitmapLoadCallback() {

            @Override
            public void onBitmapLoaded(Bitmap bitmap, String path) {
                ImageView view = (ImageView) gridView.findViewWithTag(path);
                if (bitmap != null && view != null) {
                    view.setImageBitmap(bitmap);
                }
            }
        });
        if (bitmap != null) {
            holder.image.setImageBitmap(bitmap);
        } else {
            holder.image.setImageResource(R.drawable.image_scan_null);
        }
        return convertView;
    }

    public void setOnButtonNotifyListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

    public static class ViewHolder {
        public MyImageView image;
        CheckBox checkBox;
    }

    protected LayoutInflater inflater;

    /**
     * Order follows the HashMap's iteration and is not guaranteed to match position order.
     */
    public List<Integer> getCheckedPositions() {
        List<Integer> positions = new ArrayList<Integer>();
        for (Map.Entry<Integer, Boolean> entry : checkedPositions.entrySet()) {
            if (entry.getValue()) {
                positions.add(entry.getKey());
            }
        }
        return positions;
    }

    /**
     * Marks each position whose path appears in serverPaths and keeps existing checks; it neither
     * rebinds the grid nor calls the listener, so the marks show when cells are next bound.
     */
    public void selectPaths(List<String> serverPaths) {
        for (int i = 0; i < paths.size(); i++) {
            if (serverPaths.contains(paths.get(i))) {
                checkedPositions.put(i, true);
            }
        }
    }

}
