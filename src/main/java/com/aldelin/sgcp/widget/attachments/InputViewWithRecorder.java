/*
 * Compound form field that pairs a text input with a list of voice recordings. The icon button
 * opens a recording dialog whose saved recordings are appended to the list. loadAttachFiles adds
 * existing .3gpp attachments, each pointing at a file under the recording cache directory. Three
 * lists are kept: recorders and attachFiles grow and shrink together by index, while fileNames
 * holds only names added by loadAttachFiles, so getRecordersForUpdate can return just the newly
 * recorded items. Each row offers playback when its local file exists or a background download
 * otherwise, plus removal that deletes the file and can ask a listener to delete the remote copy;
 * every list change is followed by posting refreshRunnable.
 */
package com.aldelin.sgcp.widget.attachments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.AttachFile;
import com.aldelin.sgcp.util.StoragePaths;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.util.bitmap.AttachmentHelper;
import com.aldelin.sgcp.util.bitmap.FileUtils;
import com.aldelin.sgcp.util.sound_recorder.RecorderDialog;
import com.aldelin.sgcp.util.sound_recorder.SoundRecorder;
import com.aldelin.sgcp.widget.dialog.DialogBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

@SuppressLint("NewApi")
public class InputViewWithRecorder extends LinearLayout {
    private Context context;
    private LayoutInflater inflater;
    private EditText inputEditText;
    private TextView titleView;
    private ImageButton iconButton;
    private ListViewInScrollView listView;
    /**
     * Recordings shown in the list; index i lines up with attachFiles index i, which both row
     * removal and DownloadTask rely on.
     */
    private List<SoundRecorder> recorders;
    private List<DownloadTask> downloadTasks;
    private RecorderAdapter adapter;
    private List<AttachFile> attachFiles;
    /**
     * Names of attachments added by loadAttachFiles, used there to skip duplicates and by
     * getRecordersForUpdate to leave loaded items out.
     */
    private List<String> fileNames;
    /**
     * Created on the constructing thread; every refresh is posted through it rather than run
     * directly.
     */
    private Handler handler;
    /**
     * Paths are built by plain string concatenation of this value and a file name, with no
     * separator inserted.
     */
    private final String storagePath = StoragePaths.RECORDING_CACHE_DIR;
    private int maxLength;
    private boolean required;
    private String inputHint;
    private PostDeleteRequestListener postDeleteListener;
    private RecorderDialog recorder;
    private TextView numView;
    /**
     * Shared refresh step posted after every change to the lists: updates the count label, then
     * redraws the rows.
     */
    private Runnable refreshRunnable = new Runnable() {
        public void run() {
            setRecorderNums(recorders.size());
            adapter.notifyDataSetChanged();
        }
    };
    private String title;
    /**
     * Default only; init replaces it with the requiredicon_height dimension in pixels.
     */
    private int iconHeight = 45;

    /**
     * The lists and handler are created before the edit-mode check so they exist even in the
     * layout preview, where init and all child-view lookups are skipped.
     */
    public InputViewWithRecorder(Context context) {
        super(context);
        recorders = new ArrayList<SoundRecorder>();
        attachFiles = new ArrayList<AttachFile>();
        fileNames = new ArrayList<String>();
        handler = new Handler();
        if (isInEditMode())
            return;
        init(context, null);
    }


    /**
     * Zero shows as an empty label, any other count as its digits, e.g. 3 shows "3".
     */
    private void setRecorderNums(int nums) {
        numView.setText(nums == 0 ? "" : nums + "");
    }

    /**
     * Builds a new AttachFile from each recording's output file, including loaded ones, instead of
     * returning the stored attachFiles entries.
     */
    public List<AttachFile> getAttachFileRecorder() {
        List<AttachFile> result = new ArrayList<AttachFile>();
        for (SoundRecorder recorder : recorders) {
            AttachFile attachFile = new AttachFile();
            attachFile.setAttachFileByFile(recorder.getOutputFile());
            result.add(attachFile);
        }
        return result;
    }

    /**
     * Returns the backing list itself, so caller changes reach the adapter without any refresh
     * being posted.
     */
    public List<SoundRecorder> getRecorders() {
        return recorders;
    }

    /**
     * Skips recordings whose file name is in fileNames; e.g. with loaded a.3gpp and newly recorded
     * b.3gpp, only b.3gpp is returned.
     */
    public List<SoundRecorder> getRecordersForUpdate() {
        List<SoundRecorder> forUpdate = new ArrayList<SoundRecorder>();
        for (SoundRecorder recorder : recorders) {
            String fileName = recorder.getOutputFile().getName();
            if (fileNames.contains(fileName)) {
                continue;
            }
            forUpdate.add(recorder);
        }
        return forUpdate;
    }

    public String getText() {
        return inputEditText.getText().toString();
    }

    public void setInputHint(String hint) {
        inputHint = hint;
        inputEditText.setHint(inputHint);
    }

    /**
     * Replaces any filters already on the field with a single length cap of the given number of
     * characters.
     */
    public void setMaxInputLength(int length) {
        maxLength = length;
        inputEditText
            .setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
    }

    public void setRecorderPostDeleteRequestListener(
        PostDeleteRequestListener listener) {
        this.postDeleteListener = listener;
    }

    public void setText(CharSequence text) {
        inputEditText.setText(text);
    }

    public void setTitle(String titleString) {
        titleView.setText(titleString);
    }

    /**
     * Sets the flag read by getView and redraws so existing rows grey out their remove buttons;
     * disabling the icon button blocks new recordings.
     */
    public void disable() {
        inputEditText.setEnabled(false);
        iconButton.setEnabled(false);
        this.disabled = true;
        adapter.notifyDataSetChanged();
    }

    /**
     * Places the required marker, sized by iconHeight and chosen by the required flag, to the left
     * of the title.
     */
    public void showRequiredIcon() {
        Drawable leftDrawable = ToastUtil.getRequiredIconDrawable(iconHeight,
            required);
        titleView
            .setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null,
                null);
    }

    public void setText(String text) {
        inputEditText.setText(text);
    }

    public void setTitle(int resId) {
        titleView.setText(context.getString(resId));
    }

    /**
     * All child views are looked up here, so every setter that touches them needs init to have
     * run, which edit mode skips.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        View inputView = inflater.inflate(R.layout.inputview_with_recorder, this, true);
        inputEditText = (EditText) inputView
            .findViewById(R.id.inputrecorder_edittext);
        // Gives the inner edit text the same id as this view.
        inputEditText.setId(getId());
        titleView = (TextView) inputView.findViewById(R.id.inputrecorder_title);
        iconButton = (ImageButton) inputView
            .findViewById(R.id.inputrecorder_icon_btn);
        listView = (ListViewInScrollView) inputView
            .findViewById(R.id.inputrecorder_list);
        downloadTasks = new ArrayList<InputViewWithRecorder.DownloadTask>();
        numView = (TextView) inputView.findViewById(R.id.inputrecoder_num);
        iconHeight = context.getResources().getDimensionPixelSize(
            R.dimen.requiredicon_height);
        // Attributes are only read when inflated from XML; the one-argument constructor leaves
        // hint, title, length and required flag unset.
        if (attrs != null) {
            String ns = "http://schemas.android.com/apk/res/android";
            // Reads android:hint as a resource reference, falling back to R.string.use_recorder.
            String inputHint = context.getString(attrs.getAttributeResourceValue(
                ns, "hint", R.string.use_recorder));
            TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.InputViewWithRecorder);
            // Styleable index 1 is read as the required flag, index 0 as the maximum length and
            // index 2 as the title.
            required = typedArray.getBoolean(1, false);
            maxLength = typedArray.getInt(0, 0);
            title = typedArray.getString(2);
            typedArray.recycle();
            setInputHint(inputHint);
            showRequiredIcon();
            titleView.setText(title);
            // A maximum length of 0 means no length filter is installed.
            if (maxLength != 0) {
                setMaxInputLength(maxLength);
            }
        }
        // A saved recording is appended to recorders and attachFiles together, keeping their
        // indexes aligned; one without an output file is ignored. It is not added to fileNames,
        // which marks it as new for getRecordersForUpdate.
        recorder = new RecorderDialog(context) {

            @Override
            public void saveRecording(SoundRecorder soundRecorder) {
                if (soundRecorder.getOutputFile() != null) {
                    recorders.add(soundRecorder);
                    AttachFile attachFile = new AttachFile();
                    attachFile.setAttachFileByFile(soundRecorder
                        .getOutputFile());
                    attachFiles.add(attachFile);
                    handler.post(refreshRunnable);
                }
            }
        };
        adapter = new RecorderAdapter();
        iconButton.setOnClickListener(recordClickListener);
        listView.setAdapter(adapter);
    }

    public InputViewWithRecorder(Context context, AttributeSet attrs) {
        super(context, attrs);
        recorders = new ArrayList<SoundRecorder>();
        attachFiles = new ArrayList<AttachFile>();
        fileNames = new ArrayList<String>();
        handler = new Handler();
        if (isInEditMode())
            return;
        init(context, attrs);
    }

    public InputViewWithRecorder(Context context, AttributeSet attrs,
        int defStyle) {
        super(context, attrs, defStyle);
        recorders = new ArrayList<SoundRecorder>();
        attachFiles = new ArrayList<AttachFile>();
        fileNames = new ArrayList<String>();
        handler = new Handler();
        if (isInEditMode())
            return;
        init(context, attrs);
    }

    private OnClickListener recordClickListener = new OnClickListener() {
        public void onClick(View v) {
            recorder.showDialog();
        }
    };
    private boolean disabled = false;

    /**
     * Only names ending in .3gpp, not already in fileNames and passing isPlainFileName are taken;
     * e.g. from x.3gpp, x.3gpp and y.jpg only the first x.3gpp becomes a row. Each row's file
     * points into storagePath whether or not it exists there yet, and a missing file makes getView
     * offer a download instead of playback.
     */
    public void loadAttachFiles(List<AttachFile> attachFiles) {
        for (AttachFile file : attachFiles) {
            if (!file.getFileName().endsWith(".3gpp")
                || fileNames.contains(file.getFileName())
                || !isPlainFileName(file.getFileName())) {
                continue;
            }
            SoundRecorder sound = new SoundRecorder();
            sound.setOutputFile(new File(storagePath + file.getFileName()));
            this.attachFiles.add(file);
            fileNames.add(file.getFileName());
            recorders.add(sound);
        }
        handler.post(refreshRunnable);
    }

    /**
     * Rejects null, empty, "." and "..", and any name containing '/' or the platform separator, so
     * appending it to storagePath adds no directory levels.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && name.length() > 0
            && !name.equals(".") && !name.equals("..")
            && name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0;
    }

    /**
     * Cancels every download not already cancelled, which ends its copy loop at the next chunk,
     * then empties all four lists; files on disk are not deleted.
     */
    public void clearAll() {
        for (DownloadTask downloadTask : downloadTasks) {
            if (!downloadTask.isCancelled()) {
                downloadTask.cancel(true);
            }
        }
        downloadTasks.clear();
        fileNames.clear();
        attachFiles.clear();
        recorders.clear();
        handler.post(refreshRunnable);
    }

    /**
     * Invoked on a newly started background thread with the attachment id when a row whose
     * attachment has an actual URL is removed.
     */
    public interface PostDeleteRequestListener {
        void postDeleteRequest(String id);
    }

    /**
     * Rows map one-to-one onto recorders by position.
     */
    private class RecorderAdapter extends BaseAdapter {

        public int getCount() {
            return recorders.size();
        }

        public Object getItem(int position) {
            return recorders.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Each call builds a new dialog and new click listeners bound to this position and
         * recording, so a recycled row never keeps the previous item's handlers.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            final SoundRecorder soundRecorder = (SoundRecorder) getItem(position);
            ViewHolder holder;
            // The action dialog's content view is inflated once per row view and travels with it
            // in the holder.
            if (convertView == null) {
                convertView = inflater
                    .inflate(R.layout.sound_recorder_list_item_layout, parent, false);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView
                    .findViewById(R.id.audio_name);
                holder.sizeView = (TextView) convertView
                    .findViewById(R.id.audio_size);
                holder.dialogView = inflater
                    .inflate(R.layout.recorder_play_dialog_layout, parent,
                        false);
                holder.dialogNameView = (TextView) holder.dialogView
                    .findViewById(R.id.recorder_name);
                holder.removeButton = (TextView) holder.dialogView
                    .findViewById(R.id.recorder_remove);
                holder.showPathButton = (TextView) holder.dialogView
                    .findViewById(R.id.recorder_show_path);
                holder.playButton = (TextView) holder.dialogView
                    .findViewById(R.id.recorder_play);
                holder.moreButton = (ImageButton) convertView
                    .findViewById(R.id.audio_more_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Playback stops both when the dialog loses focus and when it is dismissed.
            final DialogBuilder dialog = new DialogBuilder(context) {

                @Override
                public void onFocusChanged(boolean hasFocus) {
                    if (!hasFocus) {
                        soundRecorder.stopPlayback();
                    }
                }

                @Override
                public void onDismissed() {
                    soundRecorder.stopPlayback();
                }
            };
            dialog.enableCloseIcon();
            dialog.setTitleRes(R.string.operation);
            dialog.setCustomView(holder.dialogView);
            final ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.audio_download_progressbar);
            // An existing local file means play; otherwise the button starts a DownloadTask for
            // this position with this row's progress bar and records it in downloadTasks so
            // clearAll can cancel it.
            if (soundRecorder.getOutputFile().exists()) {
                holder.playButton.setText(R.string.play);
                holder.playButton.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        soundRecorder.playRecording();
                    }

                });
                holder.showPathButton.setText(soundRecorder.getOutputFile()
                    .getPath());
            } else {
                holder.playButton.setText(R.string.download);
                holder.playButton.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        DownloadTask downloadTask = new DownloadTask(progressBar);
                        downloadTask.execute(position);
                        downloadTasks.add(downloadTask);
                    }

                });
                holder.showPathButton.setText(R.string.recorder_store_path);
            }

            holder.moreButton.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    dialog.showDialog();
                }
            });

            // When disabled, the remove button is greyed out and keeps whatever click listener the
            // recycled view already had, but cannot be clicked.
            if (disabled) {
                holder.removeButton.setEnabled(false);
                holder.removeButton.setTextColor(context.getResources().getColor(R.color.sgcp_gray));
            } else {
                holder.removeButton.setEnabled(true);
                holder.removeButton.setTextColor(context.getResources().getColor(R.color.Black));
                holder.removeButton.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        // Storage permissions are requested before deleting; granted is true only
                        // when every requested permission is granted.
                        RxPermissions.getInstance(context)
                            .request("android.permission.WRITE_EXTERNAL_STORAGE",
                                "android.permission.READ_EXTERNAL_STORAGE")
                            .subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean granted) {
                                    if (granted) {
                                        soundRecorder.stopPlayback();
                                        // A remote delete is requested only when the attachment
                                        // has an actual URL and a listener is set; the id is read
                                        // here, and the listener runs on a new thread, off this
                                        // callback's thread.
                                        if (attachFiles.get(position).getFileActualUrl() != null && postDeleteListener != null) {
                                            final String attachId = attachFiles.get(position).getId();
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    postDeleteListener.postDeleteRequest(attachId);
                                                }
                                            }).start();
                                        }

                                        // The lists are trimmed only if the local file delete
                                        // succeeds, with fileNames removed by name before the two
                                        // index-based removals. File.delete returns false for a
                                        // missing file, which leads to the failure toast and keeps
                                        // the row.
                                        if (recorders.get(position)
                                            .getOutputFile().delete()) {
                                            fileNames.remove(recorders.get(position).getOutputFile().getName());
                                            attachFiles.remove(position);
                                            recorders.remove(position);
                                        } else {
                                            ToastUtil.showToast("移除失败", false);
                                        }
                                        handler.post(refreshRunnable);
                                    } else {
                                        ToastUtil.showToast("未获取到文件系统操作权限!", false);
                                    }
                                }
                            });
                        // The action dialog is dismissed once the permission request is
                        // subscribed.
                        dialog.hideKeyboardAndDismiss();
                    }
                });
            }

            holder.nameView.setText(soundRecorder.getOutputFile().getName());
            holder.dialogNameView.setText(soundRecorder.getOutputFile()
                .getName());
            // File.length gives 0 for a file not yet downloaded, so such rows show a zero size.
            holder.sizeView.setText(FileUtils.formatFileSize(soundRecorder
                .getOutputFile().length()));
            return convertView;
        }

        class ViewHolder {
            TextView nameView;
            TextView sizeView;
            TextView dialogNameView;
            TextView removeButton;
            TextView playButton;
            ImageButton moreButton;
            TextView showPathButton;
            View dialogView;
        }

    }

    /**
     * Downloads the attachment at the given attachFiles index into storagePath on a background
     * thread, showing the row's progress bar while it runs.
     */
    private class DownloadTask extends AsyncTask<Integer, Integer, File> {

        ProgressBar progressBar;

        public DownloadTask(ProgressBar progressBar) {
            super();
            this.progressBar = progressBar;
        }

        @Override
        protected File doInBackground(Integer... integers) {
            // Each early null return is reported by onPostExecute as a failed download.
            if (attachFiles == null)
                return null;
            AttachFile attachFile = attachFiles.get(integers[0]);
            if (!isPlainFileName(attachFile.getFileName()))
                return null;
            InputStream is = AttachmentHelper.openAttachmentStream(attachFile
                .getFileActualUrl(), null);
            if (is == null)
                return null;
            String filePathName = storagePath
                + attachFile.getFileName();
            File file = new File(filePathName);
            // Creates the cache directory on first use so the output stream can be opened.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream fos = null;
            boolean completed = false;
            try {
                fos = new FileOutputStream(file);
                // Copies the stream in 1 KB chunks until read returns -1 or the task is cancelled.
                byte[] buffer = new byte[1024];
                int len;
                while (!isCancelled() && (len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                // completed stays false on cancellation or any exception, so the partial file is
                // deleted below and null returned.
                completed = !isCancelled();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {

            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (!completed) {
                file.delete();
                return null;
            }
            // Records the local path only after a full copy; the matching SoundRecorder was given
            // the same storagePath plus name in loadAttachFiles, so the refresh turns the row's
            // button into play.
            attachFile.setFilePath(filePathName);
            return file;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(File result) {
            // The posted refresh lets getView see the new file and its size; a null result also
            // shows a failure toast.
            handler.post(refreshRunnable);
            progressBar.setVisibility(View.INVISIBLE);
            if (result == null) {
                ToastUtil.showToast("下载失败", false);
            }
        }
    }
}
