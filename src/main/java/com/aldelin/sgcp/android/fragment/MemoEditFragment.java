/*
 * Edits or creates a memo: a title, a classification picked from a popup list, text content with
 * inline images, and a list of attached audio recordings. onCreate reads the arguments and, for a
 * stored id, loads the memo and its audio files through MemoDao; onCreateView then fills the views
 * from that memo. An image is kept in the content as its file path wrapped in the separator
 * "#;##", with an ImageSpan drawn over that marker text, so the saved content stays a plain
 * string. The complete menu item validates the input, builds a fresh Memo, inserts or updates it,
 * broadcasts a refresh and pops the back stack. onDestroy writes the current audio list back to a
 * memo that is still held in the field.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.ImageScanActivity;
import com.aldelin.sgcp.bean.Memo;
import com.aldelin.sgcp.util.NullConsumer;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.util.bitmap.FileUtils;
import com.aldelin.sgcp.util.db.MemoDao;
import com.aldelin.sgcp.util.image.BitmapLoader;
import com.aldelin.sgcp.util.sound_recorder.RecorderDialog;
import com.aldelin.sgcp.util.sound_recorder.SoundRecorder;
import com.aldelin.sgcp.widget.dialog.DialogBuilder;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MemoEditFragment extends Fragment {
    private AppCompatActivity activity;
    private EditText memoContentView;
    private EditText titleView;
    private TextView classificationView;
    private View rootView;
    private Memo memo;
    /**
     * -1 (the default and the argument fallback) means no stored memo to load. On save, -1 and -2
     * both insert a new memo, and any other value is used as the _id to update.
     */
    private int memoId = -1;
    /**
     * Shared by the recorder callback, the adapter, the save path and onDestroy; its order is both
     * the display order and the order of the ';'-joined path string.
     */
    private List<SoundRecorder> audioList = new ArrayList<>();
    private BaseAdapter audioAdapter;
    /**
     * Set when the camera option is chosen and read back in onActivityResult for request 819,
     * because the capture result arrives later.
     */
    private File pictureFile;

    /**
     * The host must be an AppCompatActivity, or the cast fails. The adapter is created here so it
     * already exists when onCreate calls loadAudioPaths and when onCreateView binds the list.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (AppCompatActivity) activity;
        audioAdapter = new AudioListAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setting_memo, container, false);
        memoContentView = (EditText) rootView.findViewById(R.id.memo_content);
        titleView = (EditText) rootView.findViewById(R.id.memo_title);
        classificationView = (TextView) rootView.findViewById(R.id.memo_total);
        classificationView.setOnClickListener(classificationClickListener);
        ListView audioListView = (ListView) rootView.findViewById(R.id.memo_listview);
        audioListView.setAdapter(audioAdapter);
        // Skipped when savedInstanceState is present, so the stored memo does not overwrite view
        // state restored after a recreation.
        if (savedInstanceState == null && memo != null) {
            titleView.setText(memo.getTitle());
            classificationView.setText(memo.getClassification());
            fillContent(memo.getContent());
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        activity.getSupportActionBar().setTitle(R.string.setting_common_memo);
        // Created before the arguments are read, because the isAudioBtn flag may open its dialog
        // straight away; every finished recording is appended to audioList and the list is
        // refreshed.
        recorder = new RecorderDialog(activity) {

            @Override
            public void saveRecording(SoundRecorder soundRecorder) {
                audioList.add(soundRecorder);
                audioAdapter.notifyDataSetChanged();
            }
        };
        Bundle bundle = getArguments();
        if (bundle != null) {
            memoId = bundle.getInt("memoid", -1);
            // These flags let a caller open the fragment directly into the image chooser or the
            // recorder.
            if (bundle.getBoolean("isImageBtn"))
                showImageChooser();
            if (bundle.getBoolean("isAudioBtn"))
                recorder.showDialog();
        }
        //编辑备忘录
        if (memoId != -1) {
            // The id is passed as a string for the "_id" column, and only the first match is used;
            // with no match, memo stays null and the form starts empty.
            List<Memo> memoList = new MemoDao(activity).queryMemos("_id", memoId + "");
            if (memoList.size() > 0) {
                memo = memoList.get(0);
                // A hasAudio of 1 marks that audioPath holds ';'-separated file paths to restore.
                if (memo.getHasAudio() == 1)
                    loadAudioPaths(memo.getAudioPath());
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_setting_memo, menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nothing is written for a new memo, or after a successful update, where the save path has
        // already cleared the field.
        if (memo == null) return;
        // Two recordings a.amr and b.amr are stored as "/dir/a.amr;/dir/b.amr;". String.split
        // drops the trailing empty entry when loadAudioPaths reads the string back.
        if (audioList.size() > 0) {
            memo.setHasAudio(1);
            StringBuilder sb = new StringBuilder();
            for (SoundRecorder soundRecorder : audioList) {
                sb.append(soundRecorder.getOutputFile().getAbsolutePath());
                sb.append(";");
            }
            memo.setAudioPath(sb.toString());
        } else {
            memo.setHasAudio(0);
            memo.setAudioPath("");
        }
        // Saving here means a recording added or removed is persisted even if the user leaves
        // without tapping complete.
        new MemoDao(activity).updateMemo(memo);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.memo_add_image:
                showImageChooser();
                break;
            case R.id.memo_add_voice:
                recorder.showDialog();
                break;
            case R.id.memo_complete:
                if (validateInput()) {
                    String pattern = "yyyy-MM-dd";
                    // This local Memo shadows the field. It is always a fresh object, so fields
                    // not set here take their defaults.
                    final Memo memo = new Memo();
                    memo.setTitle(titleView.getText().toString());
                    memo.setContent(memoContentView.getText().toString());
                    // Stores today's date as yyyy-MM-dd in the default locale, replacing any
                    // earlier date.
                    memo.setDate(new SimpleDateFormat(pattern).format(new Date(System.currentTimeMillis())));
                    memo.setClassification(classificationView.getText().toString());
                    if (audioList.size() > 0) {
                        memo.setHasAudio(1);
                        StringBuilder sb = new StringBuilder();
                        for (SoundRecorder soundRecorder : audioList) {
                            sb.append(soundRecorder.getOutputFile().getAbsolutePath());
                            sb.append(";");
                        }
                        memo.setAudioPath(sb.toString());
                    } else {
                        memo.setHasAudio(0);
                        memo.setAudioPath("");
                    }
                    // Inline images live in the text as separator-wrapped paths, so finding the
                    // separator in the EditText's string is enough to mark the memo as having
                    // images.
                    if (memoContentView.getText().toString().indexOf(imageTagSeparator) != -1)
                        memo.setHasImage(1);
                    else
                        memo.setHasImage(0);
                    if (memoId != -1 && memoId != -2) {
                        memo.setId(memoId);
                        new MemoDao(activity).updateMemo(memo);
                        // Clearing the loaded memo stops onDestroy from writing its older title
                        // and content over the update just saved.
                        this.memo = null;
                        ToastUtil.showToast("修改备忘录成功", false);
                    } else {
                        new MemoDao(activity).insertMemo(memo);
                        ToastUtil.showToast("新增备忘录成功", false);
                    }
                    // setPackage limits the refresh broadcast to this app's own receivers.
                    Intent intent = new Intent("com.aldelin.sgcp.memolist.UPDATE_DATA");
                    intent.setPackage(activity.getPackageName());
                    activity.sendBroadcast(intent);
                    // Popping the back stack destroys this fragment, which runs onDestroy.
                    activity.getSupportFragmentManager().popBackStack();
                }
                break;
            case android.R.id.home:
                activity.getSupportFragmentManager().popBackStack();
                break;
        }
        // Returns true for every item, including ids not handled above.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1092 is the gallery picker request from showImageChooser. Only paths that FileUtils
        // accepts as images and that exist on disk are inserted, in list order.
        if (requestCode == 1092 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> path = data.getStringArrayListExtra("return_image_path");
            for (String imagePath : path) {
                if (FileUtils.isImage(imagePath)) {
                    File file = new File(imagePath);
                    if (file.exists())
                        insertImageFile(file);
                }
            }
        }
        // 819 is the camera request; the camera writes to pictureFile through EXTRA_OUTPUT.
        if (requestCode == 819 && resultCode == Activity.RESULT_OK) {
            insertImageFile(pictureFile);
        }
    }

    /**
     * Files that no longer exist are skipped, so their paths drop out of audioPath on the next
     * save.
     */
    private void loadAudioPaths(String audioPaths) {
        String[] pathArray = audioPaths.split(";");
        for (String audioPath : pathArray) {
            SoundRecorder recorder = new SoundRecorder();
            File audioFile = new File(audioPath);
            if (audioFile.exists()) {
                recorder.setOutputFile(audioFile);
                audioList.add(recorder);
            }
        }
        audioAdapter.notifyDataSetChanged();
    }

    /**
     * Reverses the layout written by insertImageSpan. For example, "hi\n#;##/sd/a.jpg#;##\nbye"
     * becomes "hi#;##/sd/a.jpg#;##bye", which splits into "hi", "/sd/a.jpg" and "bye". The middle
     * part is shown as an image, and the newlines come back when insertImageSpan appends it.
     */
    private void fillContent(String content) {
        memoContentView.setText("");
        if (content == null)
            return;
        content = content.replace("\n" + imageTagSeparator, imageTagSeparator);
        content = content.replace(imageTagSeparator + "\n", imageTagSeparator);
        String[] strings = content.split(imageTagSeparator);
        for (int i = 0; i < strings.length; i++) {
            if (FileUtils.isImage(strings[i])) {
                insertImage(strings[i]);
            } else {
                memoContentView.append(strings[i]);
            }
        }
    }

    /**
     * Checks the title first and stops there, so only one field shows an error at a time.
     */
    private boolean validateInput() {
        if (!ToastUtil.isNotEmpty(titleView.getText().toString())) {
            titleView.setError("标题不得为空");
            titleView.requestFocus();
            return false;
        } else if (!ToastUtil.isNotEmpty(memoContentView.getText().toString())) {
            memoContentView.setError("内容不得为空");
            memoContentView.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Item 0 of R.array.population_photo starts a camera capture and item 1 opens the in-app image
     * picker; other positions do nothing.
     */
    private void showImageChooser() {
        DialogBuilder dialog = new DialogBuilder(activity);
        dialog.enableCloseIcon();
        dialog.setTitleRes(R.string.operation);
        dialog.setItemList(activity.getResources().getStringArray(R.array.population_photo), new DialogBuilder.ItemClickListener() {
            @Override
            public boolean onItemChosen(AdapterView<?> parent, View view, int position, boolean isCheckable) {
                switch (position) {
                    case 0:
                        Intent photo = new Intent("android.media.action.IMAGE_CAPTURE");
                        // A camera file is prepared at a generated path, and its Uri is handed to
                        // the camera as the output target.
                        pictureFile = new File(FileUtils.generateImagePath());
                        try {
                            if (!pictureFile.exists())
                                FileUtils.createSdCardFile(FileUtils.generateImagePath());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        photo.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pictureFile));
                        startActivityForResult(photo, 819);
                        break;
                    case 1:
                        Intent intent = new Intent(activity, ImageScanActivity.class);
                        // Requests single selection from the picker; the chosen paths come back
                        // under "return_image_path".
                        intent.putExtra("singleChoice", true);
                        startActivityForResult(intent, 1092);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        dialog.show2();
    }

    /**
     * Ignores a null or missing file.
     */
    private void insertImageFile(File imageFile) {
        if (imageFile != null && imageFile.exists()) {
            insertImage(imageFile.getAbsolutePath());
        }
    }

    /**
     * The span covers the whole marker. For the path "/sd/a.jpg" (9 characters), the marker is 9 +
     * 2×4 = 17 characters, so the span runs from 0 to 17. The newlines appended around it are the
     * ones fillContent strips on reload.
     */
    private void insertImageSpan(Bitmap loadedBitmap, String filePath) {
        ImageSpan imageSpan = new ImageSpan(activity, loadedBitmap);
        SpannableString spannableString = new SpannableString(imageTagSeparator + filePath + imageTagSeparator);
        spannableString.setSpan(imageSpan, 0, filePath.length() + 2 * imageTagSeparator.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        String result = memoContentView.getText().toString();
        NullConsumer.consume(result);
        memoContentView.append("\n");
        memoContentView.append(spannableString);
        memoContentView.append("\n");
    }

    /**
     * The target width is the screen width minus twice the widget_xlarge margin minus 5 px, and
     * the height is half of that. With a 1080 px screen and a 48 px margin, the bitmap is
     * requested at 979×489.
     */
    private void insertImage(String filePath) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            Point point = new Point();
            Integer[] screens = ToastUtil.getScreenSize();
            float margin = getActivity().getResources().getDimension(R.dimen.widget_xlarge);
            int maxWidth = (int) (screens[0] - 2 * margin - 5);
            point.x = maxWidth;
            point.y = maxWidth / 2;

            // Both paths insert: a bitmap returned right away, and one delivered later to the
            // callback.
            Bitmap bitmap = BitmapLoader.getInstance().loadBitmap(filePath, point, new BitmapLoader.BitmapLoadCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, String imagePath) {
                    if (bitmap != null)
                        insertImageSpan(bitmap, imagePath);
                }
            });
            if (bitmap != null)
                insertImageSpan(bitmap, filePath);
        } catch (Exception e) {
            // Any failure is swallowed, so an unreadable image is simply left out of the text.
            NullConsumer.consume(e);
        }
    }

    /**
     * Each click builds a new popup, one third of the screen wide. offX is two thirds of the
     * screen minus the margin and 5 px, for example 720 − margin − 5 on a 1080 px screen. offY is
     * negative, so the popup is shifted up from the anchor by the measured content height times
     * the item count plus the anchor height and the margin.
     */
    private View.OnClickListener classificationClickListener = new View.OnClickListener() {
        // Held in a field so the item listener can dismiss the popup shown most recently.
        private PopupWindow popupWindow;

        @Override
        public void onClick(View v) {
            View viewContent = LayoutInflater.from(activity).inflate(R.layout.popupwindow_search_result_selector, (ViewGroup) rootView, false);
            popupWindow = new PopupWindow(activity);
            popupWindow.setContentView(viewContent);
            Integer[] screens = ToastUtil.getScreenSize();
            popupWindow.setWidth(screens[0] / 3);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            ListView listView = (ListView) viewContent.findViewById(R.id.search_popupwindow_list);
            String[] data = activity.getResources().getStringArray(R.array.popupwindow_items);
            BaseAdapter listViewAdapter = new ArrayAdapter<String>(activity, R.layout.simple_textview_for_listview, data);
            listView.setAdapter(listViewAdapter);
            listView.setOnItemClickListener(itemClickListener);
            viewContent.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            float part = screens[0] * 2 / 3 - getActivity().getResources().getDimension(R.dimen.widget_xlarge) - 5;
            int offX = (int) (part);
            int offY = (int) (-(viewContent.getMeasuredHeight() * listViewAdapter.getCount() + classificationView.getMeasuredHeight() +
                    getActivity().getResources().getDimension(R.dimen.widget_xlarge)));
            popupWindow.showAsDropDown(classificationView, offX, offY);
        }

        // The position indexes the same R.array.popupwindow_items array the adapter shows, so the
        // chosen text becomes the classification.
        private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String[] strings = getResources().getStringArray(R.array.popupwindow_items);
                classificationView.setText(strings[position]);
                popupWindow.dismiss();
            }
        };
    };

    /**
     * Rows come straight from audioList. getItemId returns 0 for every row.
     */
    class AudioListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return audioList.size();
        }

        @Override
        public Object getItem(int position) {
            return audioList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final SoundRecorder soundRecorder = (SoundRecorder) getItem(position);
            ViewHolder holder;

            // Each recycled row view keeps one inflated dialog layout in its holder. The listeners
            // are rebound on every getView call, so they act on the recording now shown in that
            // row.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.sound_recorder_list_item_layout, parent, false);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.nameText = (TextView) convertView.findViewById(R.id.audio_name);
                holder.sizeText = (TextView) convertView.findViewById(R.id.audio_size);
                holder.dialogView = LayoutInflater.from(activity).inflate(R.layout.recorder_play_dialog_layout, parent, false);
                holder.dialogNameText = (TextView) holder.dialogView.findViewById(R.id.recorder_name);
                holder.removeButton = (TextView) holder.dialogView.findViewById(R.id.recorder_remove);
                holder.moreButton = (ImageButton) convertView.findViewById(R.id.audio_more_icon);
                holder.playButton = (TextView) holder.dialogView.findViewById(R.id.recorder_play);
                holder.pathText = (TextView) holder.dialogView.findViewById(R.id.recorder_show_path);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A new dialog is built on each bind, and playback stops whenever it loses focus or is
            // dismissed.
            final DialogBuilder dialog = new DialogBuilder(activity) {
                @Override
                public void onFocusChanged(boolean hasFocus) {
                    soundRecorder.stopPlayback();
                }

                @Override
                public void onDismissed() {
                    soundRecorder.stopPlayback();
                }
            };
            dialog.enableCloseIcon();
            dialog.setTitleRes(R.string.operation);
            dialog.setCustomView(holder.dialogView);

            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.show2();
                }
            });

            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    soundRecorder.stopPlayback();
                    // The row leaves the list only if the file on disk was deleted; otherwise a
                    // failure toast is shown and the list is unchanged.
                    if (soundRecorder.getOutputFile().delete())//删除实际文件
                        audioList.remove(soundRecorder);
                    else
                        ToastUtil.showToast("移除失败", false);
                    dialog.hideKeyboardAndDismiss();
                    notifyDataSetChanged();
                }
            });

            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    soundRecorder.playRecording();
                }
            });

            holder.pathText.setText(soundRecorder.getOutputFile().getPath());
            holder.nameText.setText(soundRecorder.getOutputFile().getName());
            holder.dialogNameText.setText(soundRecorder.getOutputFile().getName());
            holder.sizeText.setText(FileUtils.formatFileSize(soundRecorder.getOutputFile().length()));
            return convertView;
        }

        class ViewHolder {
            TextView nameText;
            TextView sizeText;
            TextView removeButton;
            ImageButton moreButton;
            TextView playButton;
            View dialogView;
            TextView dialogNameText;
            TextView pathText;
        }
    }
    private RecorderDialog recorder;
    /**
     * Marks where an image path starts and ends in the saved content. Memos saved with this marker
     * can only be read back while it stays the same.
     */
    private String imageTagSeparator = "#;##";
}
