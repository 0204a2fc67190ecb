/*
 * A horizontal attachment picker hosted by a fragment: buttons take a photo, pick from the
 * gallery, pick files or record video, and each chosen item becomes an AttachFile in attachFiles.
 * The item's local path or remote URL is kept in filePaths for duplicate checks, so both lists are
 * edited together. The adapter renders attachFiles, and items whose file is not on disk are
 * fetched by a DownloadTask that is started from getView and recorded in tasks so clearAll can
 * cancel it. Camera and gallery screens are launched through the fragment's
 * startActivityForResult, so setFragment must be called first, and addCapturedFile completes a
 * capture.
 */
package com.aldelin.sgcp.widget.attachments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.ImageScanActivity;
import com.aldelin.sgcp.bean.AttachFile;
import com.aldelin.sgcp.util.NullConsumer;
import com.aldelin.sgcp.util.ToastUtil;
import com.aldelin.sgcp.util.StoragePaths;
import com.aldelin.sgcp.util.bitmap.AttachmentHelper;
import com.aldelin.sgcp.util.bitmap.FileUtils;
import com.aldelin.sgcp.util.filepicker.FilePickerDialog;
import com.aldelin.sgcp.util.image.BitmapLoader;
import com.aldelin.sgcp.widget.HorizontalListView;
import com.aldelin.sgcp.widget.dialog.DialogBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * 附件选择View
 */
@SuppressLint("NewApi")
public class AttachmentView extends LinearLayout implements AdapterView.OnItemLongClickListener,
    AdapterView.OnItemClickListener, FilePickerDialog.OnFileSelectedListener {

  /**
   * Root directory for captured videos and downloaded attachments, and the base that
   * isInsideAttachmentDir confines downloads to.
   */
  private final String attachmentDir = StoragePaths.IMAGE_CACHE_DIR;

  private View attachmentLayout;
  private ImageButton showButton;
  private ImageButton imageButton;
  private ImageButton fileButton;
  private ImageButton videoButton;
  private AttachmentAdapter adapter;
  private View listLayout;// 包含已选附件ListView的layout
  private TextView countText;// 已选附件计数
  private HorizontalListView attachmentList;
  /**
   * Target of the latest photo or video capture; addCapturedFile reads it, so a second capture
   * before that call replaces the first.
   */
  private File captureFile;
  /**
   * Whether the button row in attachmentLayout is shown; only the show button toggles it.
   */
  private boolean expanded = false;
  private List<AttachFile> attachFiles = new ArrayList<>();// 已选附件的列表
  /**
   * Duplicate-detection keys: the local path for local files and the remote URL for cloud files;
   * entries are removed by value, not by index, because they do not line up with attachFiles.
   */
  private List<String> filePaths = new ArrayList<>();// 已选附件路径的列表
  /**
   * Download tasks started by the adapter, kept so clearAll can cancel them; initView creates the
   * list.
   */
  private List<DownloadTask> tasks;
  /**
   * Uses the looper of the thread that constructs the view, so runnables posted from delete or
   * download threads run there.
   */
  private Handler handler = new Handler();
  private Fragment fragment;
  private PostDeleteListener postDeleteListener;
  // -----添加文件-----------------------
  private FilePickerDialog filePicker;
  /**
   * While true, the adapter shows a delete icon on every item; a long press sets it and item taps
   * or the photo button clear it.
   */
  private boolean selectionMode = false;// 长按删除标记

  // 监听添加项文件的点击时间
  private OnClickListener clickListener = new OnClickListener() {

    @Override public void onClick(View v) {
      switch (v.getId()) {
        // 展开收缩
        case R.id.attachment_icon_show: {
          // The layout is made INVISIBLE rather than GONE, so it keeps its space when collapsed.
          if (expanded) {
            // 点击前为打开，收缩
            expanded = false;
            attachmentLayout.setVisibility(INVISIBLE);
            showButton.setImageResource(R.drawable.attachment_icon_normal);
          } else {
            expanded = true;
            attachmentLayout.setVisibility(VISIBLE);
            showButton.setImageResource(R.drawable.attachment_icon_press);
          }
        }
          break;
        // 拍照
        case R.id.attachment_icon_image: {
          // Leaves delete mode and refreshes so the delete icons disappear before the dialog
          // opens.
          if (selectionMode) {
            selectionMode = false;
            adapter.notifyDataSetChanged();
          }
          DialogBuilder dialog = new DialogBuilder(getContext());
          dialog.enableCloseIcon();
          dialog.setTitleRes(R.string.operation);

          dialog.setItemList(
              getContext().getResources().getStringArray(R.array.population_photo),
              new DialogBuilder.ItemClickListener() {
                @Override
                public boolean onItemChosen(AdapterView<?> parent, View view, int position, boolean cancel) {
                  // Positions follow the order of the population_photo string array: 0 opens the
                  // camera, 1 opens the gallery, others do nothing.
                  switch (position) {
                    case 0:// 拍照
                      if (fragment != null) {
                        // Camera and storage permissions are requested together, and the callback
                        // receives one combined result for both.
                        RxPermissions.getInstance(getContext())
                            .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(new Action1<Boolean>() {
                          @Override public void call(Boolean aBoolean) {
                            if (aBoolean) {
                              Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                              captureFile = new File(FileUtils.generateImagePath());
                              try {
                                if (!captureFile.exists()) {
                                  FileUtils.createSdCardFile(FileUtils.generateImagePath());
                                }
                              } catch (IOException e) {
                                NullConsumer.consume(e);
                              }
                              Uri uri = Uri.fromFile(captureFile);
                              it.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= 24
                                  ? FileProvider.getUriForFile(getContext(),
                                  getContext().getApplicationContext().getPackageName() + ".provider",
                                  captureFile)
                                  : uri);
                              // Started from the fragment so the result is delivered to the
                              // fragment rather than the activity.
                              fragment.startActivityForResult(it, 819);
                            } else {
                              ToastUtil.showToast("未获取到操作相机的权限！", false);
                            }
                          }
                        });
                      }
                      break;
                    case 1:// 相册选择
                      if (fragment != null) {
                        Intent intent = new Intent(getContext(), ImageScanActivity.class);
                        // The current filePaths list is handed over under the key SelectedFile;
                        // the cast holds because the field is created as an ArrayList.
                        intent.putStringArrayListExtra("SelectedFile",
                            (ArrayList<String>) filePaths);
                        fragment.startActivityForResult(intent, 1092);
                      }
                      break;
                    default:
                      break;
                  }
                  return false;
                }
              });
          dialog.show2();
        }
          break;
        // 添加文件
        case R.id.attachment_icon_file: {
          // 关闭删除状态
          if (selectionMode) selectionMode = false;
          // Additions come back through onFilesChanged and deselections through onFileSelected.
          filePicker.showDialog();
        }
          break;
        // 拍摄视频
        case R.id.attachment_icon_video: {
          Intent it = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
          try {
            // The video file is named only by a timestamp inside attachmentDir; if creating it
            // fails, the SD card is reported unmounted and the break leaves the switch without
            // launching anything.
            captureFile = FileUtils.createSdCardFile(attachmentDir + FileUtils.getTimestamp() + "");
          } catch (IOException e) {
            NullConsumer.consume(e);
            ToastUtil.showToastRes(R.string.sdcard_unmounted, false);
            break;
          }
          Uri uri = Uri.fromFile(captureFile);
          it.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= 24
              ? FileProvider.getUriForFile(getContext(),
              getContext().getApplicationContext().getPackageName() + ".provider", captureFile)
              : uri);
          // Quality 0 requests low-quality video.
          it.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
          // Without a fragment the empty capture file is still created, but no recorder is
          // started.
          if (fragment != null) fragment.startActivityForResult(it, 819);
        }
          break;
        default:
          break;
      }
    }
  };

  /**
   * 已选附件
   *
   * @return
   */
  public List<AttachFile> getAttachFiles() {
    return attachFiles;
  }

  /**
   * 获取已选附件中的File实体， 返回File列表
   *
   * @return
   */
  public List<File> getAttachmentsList() {
    // Items without a local path, such as cloud files not yet downloaded, are left out.
    List<File> ls = new ArrayList<File>();
    for (AttachFile attachment : attachFiles) {
      if (attachment.getFilePath() != null) {
        ls.add(new File(attachment.getFilePath()));
      }
    }
    return ls;
  }

  /**
   * 获取新添加的文件列表（忽略已请求成功的文件）
   */
  public List<File> getAttachmentsListForUpdate() {
    List<File> ls = new ArrayList<File>();
    for (AttachFile attachment : attachFiles) {
      // A non-null actual URL marks a file already on the server; every other item must have a
      // local path, because new File(null) throws.
      if (attachment.getFileActualUrl() != null) {
        continue;// 已经上传成功
      }
      ls.add(new File(attachment.getFilePath()));
    }
    return ls;
  }

  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // In delete mode a tap only leaves that mode. Otherwise the item is opened by type through
    // independent checks, so a path matching more than one type triggers each matching branch.
    if (selectionMode) {
      selectionMode = false;// 在选择删除状态点击任何项都只返回非删除状态
      adapter.notifyDataSetChanged();
    } else {
      String filePath = attachFiles.get(position).getFilePath();
      if (FileUtils.isImage(filePath)) {
        ToastUtil.previewImage(filePath, getContext());
      }
      //点击文件在本地打开
      if (FileUtils.isVideo(filePath)) {
        File file = new File(filePath);
        if (file.exists()) {
          try {
            Intent it = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.fromFile(file);
            // Same FileProvider rule as the capture intents: a content URI on API 24 and later, a
            // file URI before that.
            it.setDataAndType(Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(getContext(), getContext()
                .getApplicationContext()
                .getPackageName() + ".provider", file) : uri, "video/*");
            getContext().startActivity(it);
          } catch (Exception e) {
            NullConsumer.consume(e);
          }
        } else {
          ToastUtil.showToast("文件不在本地，请下载后查看", false);
        }
      }

      String type = "*/*";
      switch (position) {
        case 0:// txt
          type = "text/plain";
          break;
        case 1:// doc
          type = "application/msword";
          break;
        case 2:// pdf
          type = "application/pdf";
          break;
        case 3:// xls
          type = "application/vnd.ms-excel";
          break;
        default:
          break;
      }
      if (FileUtils.isDocument(filePath)) {
        File file = new File(filePath);
        if (file.exists()) {
          // The WPS launch runs only when isWpsInstalled agrees, and any exception from starting
          // it is swallowed.
          if (isWpsInstalled(getContext())) {
            try {
              Intent it = new Intent(Intent.ACTION_VIEW);
              Uri uri = Uri.fromFile(file);
              it.setDataAndType(
                  Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(getContext(), getContext()
                      .getApplicationContext()
                      .getPackageName() + ".provider", file) : uri, type);
              it.setClassName("", "cn.wps.moffice.documentmanager.PreStartActivity");
              getContext().startActivity(it);
            } catch (Exception e) {
              NullConsumer.consume(e);
            }
          } else {
            ToastUtil.showToast("", false);
          }
        } else {
          ToastUtil.showToast("文件不在本地，请下载后查看", false);
        }
      }
    }
  }

  @Override public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    // Turns on delete mode for all items at once, not only for the pressed one.
    selectionMode = true;
    adapter.notifyDataSetChanged();
    return false;
  }

  /**
   * 设置附件按钮是否可用
   */
  public void setAllAttachmentBtnsEnable(boolean enable) {
    // Disabling also removes the long-press listener, which is the only way into delete mode.
    showButton.setEnabled(enable);
    imageButton.setEnabled(enable);
    fileButton.setEnabled(enable);
    if (enable) {
      attachmentList.setOnItemLongClickListener(this);
    } else {
      attachmentList.setOnItemLongClickListener(null);
    }
  }

  public void setFragment(Fragment fragment) {
    this.fragment = fragment;
  }

  public void setPostDeleteRequestListener(PostDeleteListener listener) {
    postDeleteListener = listener;
  }

  /**
   * 更新已选附件文字显示
   */
  private void updateCount() {
    // attachmentLayout is shown when items exist but is not hidden here, so an empty list only
    // hides listLayout.
    if (attachFiles.size() > 0) {
      attachmentLayout.setVisibility(VISIBLE);
      listLayout.setVisibility(VISIBLE);
      countText.setText("" + attachFiles.size() + ")");
    } else {
      listLayout.setVisibility(INVISIBLE);
      countText.setText("");
    }
  }

  /**
   * 禁用附件功能按钮
   */
  public void disableButtons() {
    // Equivalent to setAllAttachmentBtnsEnable(false).
    showButton.setEnabled(false);
    imageButton.setEnabled(false);
    fileButton.setEnabled(false);
    attachmentList.setOnItemLongClickListener(null);
  }

  /**
   * 清除所有附件
   */
  public void clearAll() {
    // Running downloads are cancelled with interruption allowed before the lists are emptied.
    for (DownloadTask task : tasks) {
      if (!task.isCancelled()) {
        task.cancel(true);
      }
    }
    tasks.clear();
    filePaths.clear();
    attachFiles.clear();
    adapter.notifyDataSetChanged();
  }

  /**
   * 初始化整个视图
   *
   * @param context
   * @param attrs
   */
  private void initView(Context context, AttributeSet attrs) {
    // attachToRoot is true, so the returned view is this layout and the lookups below search
    // inside it.
    View view = LayoutInflater.from(context).inflate(R.layout.attachment_scrollview_layout, this,
        true);
    attachmentList = (HorizontalListView) view.findViewById(R.id.attachment_list);
    listLayout = view.findViewById(R.id.attachment_list_layout);
    attachmentLayout = view.findViewById(R.id.attachment_layout);
    showButton = (ImageButton) view.findViewById(R.id.attachment_icon_show);
    imageButton = (ImageButton) view.findViewById(R.id.attachment_icon_image);
    fileButton = (ImageButton) view.findViewById(R.id.attachment_icon_file);
    videoButton = (ImageButton) view.findViewById(R.id.attachment_icon_video);
    countText = (TextView) view.findViewById(R.id.attachment_num_text);
    // -----初始化----------
    filePicker = new FilePickerDialog(context) {
      @Override public void onFilesChanged(ArrayList<File> files) {
        for (File file : files) {
          if (!filePaths.contains(file.getPath())) {
            // 新文件
            AttachFile temp = new AttachFile();
            temp.setAttachFileByFile(file);
            filePaths.add(file.getPath());
            attachFiles.add(temp);
          }
        }
        updateCount();
        adapter.notifyDataSetChanged();
      }
    };
    // This view also gets per-file deselection callbacks through onFileSelected.
    filePicker.setListener(this);
    adapter = new AttachmentAdapter();
    attachmentList.setAdapter(adapter);
    attachmentList.setOnItemLongClickListener(this);
    attachmentList.setOnItemClickListener(this);
    showButton.setOnClickListener(clickListener);
    imageButton.setOnClickListener(clickListener);
    fileButton.setOnClickListener(clickListener);
    videoButton.setOnClickListener(clickListener);
    tasks = new ArrayList<DownloadTask>();
  }

  public AttachmentView(Context context) {
    super(context);
    // In the layout editor nothing is inflated, so every field set in initView stays null.
    if (isInEditMode()) return;
    initView(context, null);
  }

  public AttachmentView(Context context, AttributeSet attrs) {
    super(context, attrs);
    if (isInEditMode()) return;
    initView(context, attrs);
  }

  public AttachmentView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    if (isInEditMode()) return;
    initView(context, attrs);
  }

  /**
   * 新增附件
   */
  public void addAttachFiles(List<AttachFile> attachments) {
    // Local files are keyed by path and cloud files by remote URL, and an item whose key is
    // already in filePaths is skipped.
    if (attachments == null) return;
    for (AttachFile attachFile : attachments) {
      if (filePaths.contains(attachFile.getFilePath())) continue;//本地同名文件不能重复添加
      if (attachFile.getFileActualUrl() == null) {
        //本地文件直接添加
        filePaths.add(attachFile.getFilePath());
      } else {
        //云端文件已存在或文件名以指定后缀结尾时跳过
        if (filePaths.contains(attachFile.getFileActualUrl())) continue;
        if (attachFile.getFileName().endsWith("")) {
          continue;
        }
        filePaths.add(attachFile.getFileActualUrl());
      }
      attachFiles.add(attachFile);
    }
    updateCount();
    adapter.notifyDataSetChanged();
  }

  /**
   * 新增拍照获取到的文件，完成添加到列表的操作
   */
  public void addCapturedFile() {
    // Uses captureFile from the last camera or video launch; its path is not added to filePaths,
    // so later duplicate checks do not see it.
    AttachFile temp = new AttachFile();
    temp.setAttachFileByFile(captureFile);
    attachFiles.add(temp);
    updateCount();
    adapter.notifyDataSetChanged();
  }

  /**
   * 当前计算机是否安装WPS
   *
   * @param context 当前上下文
   * @return
   */
  public static boolean isWpsInstalled(Context context) {
    // Scans every installed package and returns true at the first name match; flags 0 requests no
    // extra package details.
    PackageManager pm = context.getPackageManager();
    List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
    if (packageInfos != null) {
      for (int i = 0; i < packageInfos.size(); i++) {
        if (packageInfos.get(i).packageName.equals("")) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Both paths are made canonical, so .. segments and symlinks are resolved before comparing. The
   * trailing separator keeps sibling names out: with base /a/cache the prefix is /a/cache/, so
   * /a/cache2/x is rejected. Any IOException counts as outside.
   */
  private boolean isInsideAttachmentDir(File file) {
    try {
      String base = new File(attachmentDir).getCanonicalPath();
      String prefix = base.endsWith(File.separator) ? base : base + File.separator;
      return file.getCanonicalPath().startsWith(prefix);
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * Removes only the first item whose local path matches, and does not call updateCount or
   * notifyDataSetChanged, so the change shows on the next refresh.
   */
  @Override public void onFileSelected(File file) {
    // 文件被取消选中，要从选中附件列表中删除
    for (int i = 0; i < attachFiles.size(); i++) {
      if (file.getPath().equals(attachFiles.get(i).getFilePath())) {
        attachFiles.remove(i);
        filePaths.remove(file.getPath());
        break;
      }
    }
  }

  /**
   * Binds each AttachFile to a row with icon, name, delete button and progress bar, and starts
   * downloads for items missing on disk.
   */
  private class AttachmentAdapter extends BaseAdapter {
    ImageView deleteButton;
    TextView nameText;
    /**
     * Size passed to BitmapLoader; it starts at 240x240 and is replaced by a measured icon size.
     */
    Point thumbSize = new Point(240, 240);
    /**
     * Posted through handler after a delete, so the count and list refresh after the click handler
     * returns.
     */
    private Runnable refreshTask = new Runnable() {
      @Override public void run() {
        updateCount();
        notifyDataSetChanged();
      }
    };

    @Override public int getCount() {
      return attachFiles.size();
    }

    @Override public Object getItem(int position) {
      return attachFiles.get(position);
    }

    @Override public long getItemId(int position) {
      return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;
      if (view == null) {
        view = LayoutInflater.from(getContext()).inflate(R.layout.attachment_item_layout, parent,
            false);
      }
      // nameText and deleteButton are adapter fields overwritten on each bind, so they refer to
      // the last row bound.
      nameText = (TextView) view.findViewById(R.id.attachment_item_name);
      MyImageView iconImage = (MyImageView) view.findViewById(R.id.attachment_item);
      deleteButton = (ImageView) view.findViewById(R.id.attachment_item_delete);
      // The listener keeps the position of this binding; removing by index shifts later items, and
      // the posted refresh rebinds them with new positions.
      deleteButton.setOnClickListener(new OnClickListener() {
        @Override public void onClick(View v) {
          if (attachFiles.get(position).getFileActualUrl() != null) {
            //云端文件
            if (postDeleteListener != null) {
              // The server delete runs on a new thread, so postDeleteRequest is called off the UI
              // thread, and the local item is removed at once whatever the request's outcome.
              final String id = attachFiles.get(position).getId();
              new Thread(new Runnable() {
                @Override public void run() {
                  postDeleteListener.postDeleteRequest(id);
                }
              }).start();
            }
            filePaths.remove(attachFiles.get(position).getFileActualUrl());
          } else {
            //本地文件
            filePaths.remove(attachFiles.get(position).getFilePath());
            // Also unselected in the file picker so it is not reported again; File equality
            // compares paths, so convertToFile must give the same path.
            filePicker.selectedFiles.remove(attachFiles.get(position).convertToFile());
          }
          attachFiles.remove(position);
          handler.post(refreshTask);
        }
      });
      iconImage.setOnMeasureListener(new MyImageView.OnMeasureListener() {
        @Override public void onMeasured(int width, int height) {
          // Returns only when both sides differ from 240, so a size is taken while either side
          // still equals 240. After a first measure of 180x180 later sizes are ignored, but after
          // 240x200 a later 180x180 still replaces it.
          if (thumbSize.x != 240 && thumbSize.y != 240) return;
          thumbSize.set(width, height);
        }
      });
      ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.attachment_progressBar);
      if (selectionMode) {
        // 显示可以删除的附件项
        deleteButton.setVisibility(View.VISIBLE);
        ToastUtil.animateView(deleteButton);
      } else {
        deleteButton.setVisibility(View.INVISIBLE);
      }

      AttachFile attachment = (AttachFile) getItem(position);
      String filePath = attachment.getFilePath();
      // Items without a local path are looked for at attachmentDir plus the file name, the same
      // place DownloadTask writes to.
      if (filePath == null) filePath = attachmentDir + attachment.getFileName();

      File file = new File(filePath);
      String fileName = attachment.getFileName();
      // 一个附件是否要显示在图标类表中分图片和文件两种
      iconImage.setTag(filePath);
      // The tag is the file path, so the async thumbnail callback can find this icon with
      // findViewWithTag; a recycled row gets a new tag, and a late bitmap for the old path then
      // finds no view.
      if (file.exists()) {// 当前附件是否已经下载
        // 是否是图片？
        if (FileUtils.isImage(fileName)) {
          // 读取预览缩略图
          Bitmap thumbBitmap = BitmapLoader.getInstance()
              .loadBitmap(filePath, thumbSize, new BitmapLoader.BitmapLoadCallback() {
                @Override public void onBitmapLoaded(Bitmap bmp, String url) {
                  ImageView imgView = (ImageView) attachmentList.findViewWithTag(url);
                  if (bmp != null && imgView != null) {
                    imgView.setImageBitmap(bmp);
                  }
                }
              });
          // A non-null bitmap is shown now; otherwise a placeholder stays until the callback sets
          // the bitmap on whichever icon still carries this path.
          if (thumbBitmap != null) {
            iconImage.setImageBitmap(thumbBitmap);
          } else {
            iconImage.setImageResource(R.drawable.image_scan_null);
          }
          // Once the file is on disk its derived path is saved, so getAttachmentsList and
          // onItemClick can use it.
          if (attachment.getFilePath() == null) {
            attachment.setFilePath(filePath);
          }
          nameText.setText("");
        } else {
          iconImage.setImageResource(R.drawable.attachment_file_def_image);
          nameText.setText(fileName);
          if (attachment.getFilePath() == null) {
            attachment.setFilePath(filePath);
          }
        }
      } else {
        // Each bind of a row whose file is missing starts and records a new DownloadTask for that
        // position; only the progress bar differs between images and other files.
        if (FileUtils.isImage(fileName)) {
          iconImage.setImageResource(R.drawable.image_scan_null);
          final DownloadTask task = new DownloadTask(progressBar, position);
          task.execute(position);
          tasks.add(task);
        } else {
          iconImage.setImageResource(R.drawable.file_scan_null);
          nameText.setText(fileName);
          final DownloadTask task = new DownloadTask(progressBar, position);
          task.execute(position);
          tasks.add(task);
        }
      }
      return view;
    }
  }

  /**
   * Downloads an item's remote file into attachmentDir and reports progress to that row's bar; the
   * item's path is set only after a complete write, which lets the next getView treat it as local.
   */
  private class DownloadTask extends AsyncTask<Integer, Integer, File> {
    ProgressBar progressBar;
    double totalKb;
    int position;

    public DownloadTask(ProgressBar progressBar, int position) {
      this.progressBar = progressBar;
      this.position = position;
    }

    @Override protected File doInBackground(Integer... params) {
      InputStream input = null;
      FileOutputStream output = null;
      int count;
      // 获取要下载的附件的url地址
      String remoteUrl = attachFiles.get(params[0]).getFileActualUrl();
      if (!FileUtils.isSdCardAvailable()) {
        ToastUtil.showToastRes(R.string.sdcard_unmounted, false);
        return null;
      }
      input = AttachmentHelper.openAttachmentStream(remoteUrl, null);
      if (input == null) {
        ToastUtil.showToast("文件下载失败", false);
        return null;
      }
      // The file name from the item is appended to attachmentDir, so the containment check below
      // rejects names that climb out of it.
      String filePath = attachmentDir + attachFiles.get(params[0]).getFileName();
      File file = new File(filePath);
      if (!isInsideAttachmentDir(file)) {
        try {
          input.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
        ToastUtil.showToast("文件下载失败", false);
        return null;
      }
      if (!file.getParentFile().exists()) {
        file.getParentFile().mkdirs();
      }
      byte[] buffer = new byte[1024];
      try {
        // totalKb is the length of the stream just opened, in KB, and each progress step is one
        // read of at most 1024 bytes. For a 10 KB file read in full chunks, counts 0 to 9 give
        // progress 0 to 90.
        totalKb = AttachmentHelper.getLastContentLength() / 1024.0;
        count = 0;
        output = new FileOutputStream(file);
        int len = -1;
        while ((len = input.read(buffer)) != -1) {
          output.write(buffer, 0, len);
          publishProgress(count);
          count++;
        }
        output.flush();
        attachFiles.get(params[0]).setFilePath(filePath);
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
        // 下载出错时删除不完整的文件，在主线程重新下载，由新任务结束下载
        file.delete();
        // On an IOException the partial file is deleted and this task is marked cancelled, so
        // onPostExecute is skipped. A replacement task for the same index is started through
        // handler, because AsyncTask.execute must be called on the main thread.
        cancel(false);
        handler.post(new Runnable() {
          @Override public void run() {
            DownloadTask task = new DownloadTask(progressBar, position);
            task.execute(params[0]);
            tasks.add(task);
          }
        });
      } finally {
        try {
          if (input != null) input.close();
          if (output != null) output.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      // A File is returned even after a failure; onPostExecute only hides the bar and refreshes,
      // and getView then decides from whether the file exists.
      return file;
    }

    @Override protected void onProgressUpdate(Integer... values) {
      progressBar.setProgress((int) ((values[0] / totalKb) * 100.0));
    }

    @Override protected void onPreExecute() {
      /**
       * 图片后台下载，其他文件显示进度
       */
      boolean b = FileUtils.isImage(attachFiles.get(position).getFileActualUrl());
      if (b) {
        return;
      }
      progressBar.setVisibility(View.VISIBLE);
    }

    @Override protected void onPostExecute(File result) {
      progressBar.setVisibility(View.INVISIBLE);
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Implemented by the host to delete a cloud attachment by its id; the adapter calls it on a
   * background thread.
   */
  public interface PostDeleteListener {
    void postDeleteRequest(String id);
  }
}
