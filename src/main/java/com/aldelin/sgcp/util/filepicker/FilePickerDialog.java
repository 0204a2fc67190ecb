/*
 * Shows a full-screen dialog for browsing external storage and collecting attachments, with one
 * list for the current folder and one for the files already chosen. Both lists are FileAdapter
 * instances; the chosen list wraps the public selectedFiles list itself, so adds and removals made
 * from either list show in both after notifyAdapters. Tapping a folder navigates through
 * loadDirectory and updates currentPath, which the object keeps so a later showDialog reopens
 * there. Tapping a file checks it before adding; tapping a chosen file calls the listener and
 * removes it. On dismissal onFilesChanged receives selectedFiles.
 */
package com.aldelin.sgcp.util.filepicker;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.util.bitmap.FileUtils;
import com.aldelin.sgcp.widget.dialog.DialogBuilder;
import com.aldelin.sgcp.widget.dialog.DialogWindow;

import java.io.File;
import java.util.ArrayList;

public class FilePickerDialog {
  private Context context;
  private OnFileSelectedListener listener;
  public ArrayList<File> selectedFiles;
  /**
   * Starts at the external storage root and is overwritten on each folder navigation.
   */
  private String currentPath = Environment.getExternalStorageDirectory().getPath();
  ListView selectedListView;
  ListView unselectedListView;
  FileAdapter selectedAdapter;
  FileAdapter unselectedAdapter;

  public FilePickerDialog(Context context) {
    this.context = context;
    selectedFiles = new ArrayList<>();
  }

  public void showDialog() {

    ArrayList<File> allFile = new ArrayList<>();
    File file = new File(currentPath);
    // A folder that can no longer be listed sends the browser back to the storage root.
    if (file.listFiles() == null) {
      currentPath = Environment.getExternalStorageDirectory().getPath();
    }

    // Storage availability is checked before any views are built; when it fails only a toast is
    // shown.
    if (!FileUtils.isSdCardAvailable()) {
      ToastUtil.showToastRes(R.string.sdcard_unmounted, false);
      return;
    }

    final File[] iterator = new File(currentPath).listFiles();
    if (iterator != null) {
      for (File cursor : iterator) {
        allFile.add(cursor);
      }
    }

    FrameLayout layout = new FrameLayout(context);
    LayoutInflater inflater = LayoutInflater.from(context);
    View contentView = inflater.inflate(R.layout.dialog_layout_mulit, layout, false);

    unselectedListView =
        (ListView) contentView.findViewById(R.id.unselected_listview);
    selectedListView = (ListView) contentView.findViewById(R.id.selected_listview);

    // The browse adapter copies the entries and prepends the current folder as the up entry; the
    // chosen adapter gets selectedFiles itself and no parent.
    unselectedAdapter = new FileAdapter(allFile, new File(currentPath), true);
    selectedAdapter = new FileAdapter(selectedFiles, null, false);

    unselectedListView.setAdapter(unselectedAdapter);
    selectedListView.setAdapter(selectedAdapter);

    DialogBuilder builder = new DialogBuilder(context);
    builder.enableCloseIcon();
    builder.setCustomView(contentView);
    int padding = (int) context.getResources().getDimension(R.dimen.widget_medium);
    builder.setContentPadding(padding);
    builder.setTitle(context.getString(R.string.adjunct));
    builder.setCancelable(false);

    DialogWindow dialogWindow = builder.build();
    Integer[] widthAndHeight = ToastUtil.getScreenSize();
    // Height is the screen height minus the status bar; index 0 of getScreenSize is used as the
    // width.
    dialogWindow.setHeight(widthAndHeight[1] - ToastUtil.getStatusBarHeight());
    dialogWindow.setWidth(widthAndHeight[0]);
    dialogWindow.setOnDismissListener(new DialogInterface.OnDismissListener() {

      @Override
      public void onDismiss(DialogInterface dialog) {
        // Dismissal hands the shared selection to onFilesChanged.
        onFilesChanged(selectedFiles);
      }
    });
    dialogWindow.show();
  }

  /**
   * 设置监听器，在已选文件被移除时回调
   */
  public void setListener(OnFileSelectedListener listener) {
    this.listener = listener;
  }

  /**
   * Called from the chosen list with the tapped file just before it is removed from selectedFiles.
   */
  public interface OnFileSelectedListener {
    void onFileSelected(File file);
  }

  /**
   * With browseMode true it lists a folder behind a leading up entry and validates taps; with
   * false it lists the chosen files and removes them on tap.
   */
  public class FileAdapter extends BaseAdapter {
    private ArrayList<File> files = new ArrayList<File>();
    private boolean showParent;
    private boolean browseMode;

    public FileAdapter(ArrayList<File> files, File parentDir, boolean browseMode) {
      // In browse mode parentDir must be non-null; it is shown first as the up entry only when it
      // has a parent, so at the file-system root there is none. In the other mode the given list
      // is used directly, not copied.
      if (browseMode) {
        // 首项为当前目录本身，显示为“上一层”
        if (null != parentDir.getParent()) {
          this.files.add(parentDir);
          showParent = true;
        }
        this.files.addAll(files);
      } else {
        this.files = files;
      }
      this.browseMode = browseMode;
    }

    @Override
    public int getCount() {
      return files.size();
    }

    @Override
    public Object getItem(int position) {
      return files.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // A new Button is built for each row and convertView is not reused; the row position is
      // stored as its tag so the shared click listener can find the entry.
      final Button button = new Button(context);
      button.setSingleLine(true);
      button.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT,
          (int) context.getResources().getDimension(R.dimen.abc_action_bar_default_height)));
      button.setTextColor(android.graphics.Color.BLACK);
      button.setTextSize((int) (context.getResources().getDimension(R.dimen.text_large) / CommonVariable.DENSITY));
      button.setTag(position);
      if (browseMode) {
        button.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // Browse rows already in selectedFiles use the pressed colour.
        if (selectedFiles.contains(files.get(position))) {
          button.setBackgroundColor(context.getResources().getColor(R.color.sgcp_dialog_multi_press));
        } else {
          button.setBackgroundColor(context.getResources().getColor(R.color.sgcp_dialog_multi_normal));
        }
      } else {
        button.setBackgroundColor(context.getResources().getColor(R.color.white));
        button.setTextColor(context.getResources().getColor(R.color.sgcp_issue_blue));
        button.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
      }

      // Entry 0 is then the current folder itself, labelled as the upper layer rather than by
      // name.
      if (position == 0 && browseMode && showParent) {
        button.setText(context.getString(R.string.upper_layer));
        button.setGravity(Gravity.CENTER);
      } else {
        // The label is the last path segment of the absolute path.
        String[] fileName = files.get(position).getAbsolutePath().split("/");
        button.setText(fileName[fileName.length - 1]);

        button.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable
            (browseMode ? files.get(position).isDirectory() ?
                R.drawable.folder : R.drawable.file : R.drawable.file_selected), null, null, null);
      }

      button.setOnClickListener(clickListener);

      return button;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        String[] suffix =
            {"jpg", "gif", "png", "zip", "jpeg", "pdf", "pptx", "rtf", "tar", "vsd", "xlsx", "tif",
                "rar", "bmp", "xls", "docx", "doc", "txt", "ceb", "3gp", "3gpp", "apk", "ppt"};

        // The row index comes from the tag set in getView.
        int position = Integer.valueOf(v.getTag().toString());
        if (!browseMode) {
          if (listener != null) {
            // The listener sees the file before remove(int) drops it by index.
            listener.onFileSelected(selectedFiles.get(position));
          }
          selectedFiles.remove(position);
        } else {
          if (files.get(position).isDirectory()) {
            // The up entry is recognised by its button text, and its target is the parent of the
            // current folder; any other folder entry is entered directly.
            File file =
                ((Button) v).getText().toString().contains(context.getString(R.string.upper_layer)) ?
                    new File(files.get(position).getParent()) : files.get(position);
            currentPath = file.getAbsolutePath();
            loadDirectory(file);
          } else {
            // Checks run in order: a file already chosen is ignored silently, names with "%" or
            // "+" are refused, then names without a dot or whose text after the last dot is not
            // accepted by ToastUtil.arrayContains against suffix, then files over 10 MB, then
            // empty files.
            if (selectedFiles.contains(files.get(position))) {
              // 已选中的文件不再重复添加
            } else if (files.get(position).getName().contains("%") ||
                files.get(position).getName().contains("+")) {
              ToastUtil.showToastRes(R.string.malformed_filename, false);
            } else {
              if (files.get(position).getName().lastIndexOf(".") < 0) {
                ToastUtil.showToast("文件格式不正确!", false);
              } else if (!ToastUtil.arrayContains(
                  files.get(position).getName().subSequence(
                      files.get(position).getName().lastIndexOf(".") + 1,
                      files.get(position).getName().length()), suffix)) {
                ToastUtil.showToast("文件格式不正确!", false);
              } else if (files.get(position).length() > 1024 * 1024 * 10) {
                ToastUtil.showToast("文件大小不能超过10M!", false);
              } else if (files.get(position).length() > 0) {
                selectedFiles.add(files.get(position));
              } else {
                ToastUtil.showToast("不能选择空文件!", false);
              }
            }
          }
        }
        // Both adapters refresh after every tap, so highlights and the chosen list follow
        // selectedFiles.
        notifyAdapters();
      }
    };

    /**
     * Rebuilds this adapter's list in place; the up entry is added only in browse mode and only
     * when the folder has a parent, and entries keep the order listFiles returns. The caller's
     * notifyAdapters afterwards makes the change visible.
     */
    public void loadDirectory(File file) {
      files.clear();
      showParent = false;
      if (browseMode && null != file.getParent()) {
        files.add(file);
        showParent = true;
      }

      if (file.listFiles() != null) {
        for (File temp : file.listFiles()) {
          files.add(temp);
        }
      }
    }
  }

  //选择文件完成后的回调
  public void onFilesChanged(ArrayList<File> selectedFiles) {
  }

  /**
   * Both adapters are created in showDialog, which must have run before any tap reaches here.
   */
  private void notifyAdapters() {
    unselectedAdapter.notifyDataSetChanged();
    selectedAdapter.notifyDataSetChanged();
  }
}
