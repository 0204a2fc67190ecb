/*
 * Static helpers for files on external storage: formatting byte counts, summing a folder tree,
 * classifying paths by extension, building directories and files under the storage root, clearing
 * two cache folders, decoding downscaled bitmaps and copying a file. Several methods build on
 * others: isOtherFile combines the three extension checks, loadBitmap fixes the memory budget
 * passed to decodeSampledBitmap, generateImagePath appends getTimestamp to the image cache folder,
 * and createSdCardFile starts with isSdCardAvailable. No state is kept between calls; the static
 * initializer only queries the environment once when the class loads and keeps none of the
 * results.
 */
package com.aldelin.sgcp.util.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.aldelin.sgcp.util.NullConsumer;
import com.aldelin.sgcp.util.StoragePaths;
import com.aldelin.sgcp.util.ToastUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FileUtils {

  static {
    Environment.getExternalStorageState();
    Environment.getExternalStorageDirectory().getPath();
    new ArrayList<>();
  }

  /**
   * <span style="color:#ffde54;font-size:20px;">主要功能：</span>转化文件大小
   *
   * @param size 文件的字节数
   * @return 文件大小的转化结果
   */
  public static String formatFileSize(long size) {
    // Each unit branch divides by the unit as a float, pads the decimal text with "000" and cuts
    // it two digits after the point, so the value is truncated, not rounded: 1536 bytes gives 1.5,
    // then "1.5000", then "1.50KB", and an exact 1024 gives "1.0000", cut to "1.00KB".
    String result = null;

    if (size >= 1024 * 1024 * 1024) {
      float temp = (size / (1024.0f * 1024 * 1024));
      int idx = String.valueOf(temp).indexOf(".");
      String s = String.valueOf(temp);
      result = s + "000";
      result = result.substring(0, idx + 3) + "GB";
    } else if (size >= 1024 * 1024) {
      float temp = size / (1024.0f * 1024);
      int idx = String.valueOf(temp).indexOf(".");
      String s = String.valueOf(temp);
      result = s + "000";
      result = result.substring(0, idx + 3) + "MB";
    } else if (size >= 1024) {
      float temp = size / 1024.0f;
      int idx = String.valueOf(temp).indexOf(".");
      String s = String.valueOf(temp);
      result = s + "000";
      result = result.substring(0, idx + 3) + "KB";
    } else if (size < 1024) {
      String tempStr = Long.toString(size);
      result = tempStr + "B";
    }

    return result;
  }

  /**
   * <span style="color:#ffde54;font-size:20px;">主要功能：</span>获取文件夹的大小
   *
   * @param folderPath 文件夹的路径
   * @return 文件夹大小
   */
  public static long getFolderSize(String folderPath) {
    // Returns 0 when the path is missing or names a regular file, so only directories are summed.
    long size = 0;

    File dir = new File(folderPath);
    if (!dir.exists() || dir.isFile()) {
      return size;
    }

    File[] children = dir.listFiles();
    // listFiles returns null for a directory that cannot be listed; such a directory adds nothing,
    // at the top level or in recursion.
    if (children != null) {
      for (File file : children) {
        if (file.isFile()) {
          size += file.length();
        } else {
          // Anything that is not a regular file is recursed into as a folder, so nested sizes add
          // up depth-first.
          size += getFolderSize(file.getPath());
        }
      }
    }
    return size;
  }

  /**
   * <span style="color:#ffde54;font-size:20px;">主要功能：</span>判断SdCard是否可用
   *
   * @return 当SdCard可使用时返回<code>true</code>
   * 否则返回<code>false</code>
   */
  public static boolean isSdCardAvailable() {
    boolean available = false;

    // Storage counts as available when the root is readable and its state is neither read-only nor
    // unmounted; any other state passes as long as the root can be read.
    File sdCardDir = Environment.getExternalStorageDirectory();
    if (sdCardDir.canRead()
        && !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY)
        && !Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTED)) {
      available = true;
    }

    return available;
  }

  public static String getTimestamp() {
    // "HH" is a 24-hour hour and the finest unit is seconds, so two calls in
    // the same second give the same string.
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
    return format.format(new Date(System.currentTimeMillis()));
  }

  /**
   * <span style="color:#ffde54;font-size:20px;">主要功能：</span>判断所传的字符串所指定的文件是否是图片
   *
   * @param path 字符串所指定的文件路径
   * @return 如果所指路径下的文件是图片返回<code>true</code>
   * 否则返回<code>false</code>
   */
  public static boolean isImage(String path) {
    // Null gives false; the match is case-sensitive, so "photo.JPG" is not an image.
    if (path == null) {
      return false;
    }

    return path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png");
  }

  /**
   * <span style="color:#ffde54;font-size:20px;">主要功能：</span>判断所传的字符串所指定的文件是否既不是视频、图片，也不是.3gpp文件
   *
   * @param path 字符串所指定的文件路径
   * @return 如果所指路径下的文件不是视频、图片或.3gpp文件返回<code>true</code>
   * 否则返回<code>false</code>
   */
  public static boolean isOtherFile(String path) {
    // A null path fails all three checks and therefore counts as "other".
    if (!isVideo(path) && !isImage(path) && !is3gpp(path)) {
      return true;
    } else {
      return false;
    }
  }

  public static boolean is3gpp(String path) {
    if (path == null) {
      return false;
    }

    // Unlike the other extension checks this one lowercases first, so ".3GPP" also matches.
    return path.toLowerCase().endsWith(".3gpp");
  }

  /**
   * <span style="color:#ffde54;font-size:20px;">主要功能：</span>判断所传的字符串所指定的文件是否是视频
   *
   * @param path 字符串所指定的文件路径
   * @return 如果所指路径下的文件是视频返回<code>true</code>
   * 否则返回<code>false</code>
   */
  public static boolean isVideo(String path) {
    if (path == null) {
      return false;
    }

    // Case-sensitive; ".3gpp" does not end with ".3gp", so those files are left to is3gpp.
    return path.endsWith(".3gp") || path.endsWith(".mp4");
  }

  /**
   * <span style="color:#ffde54;font-size:20px;">主要功能：</span>根据所传入的字符串创建文件目录
   *
   * @param path 字符串所指定的文件路径
   * @return 该路径所对应的文件
   */
  public static File createDirs(String path) {
    // The path must pass ToastUtil.isNotEmpty and contain a forward or back slash, otherwise
    // IllegalArgumentException is thrown.
    if (!ToastUtil.isNotEmpty(path) || !(path.contains("/") || path.contains("\\"))) {
      throw new IllegalArgumentException("The path is unavailable");
    }

    File file = new File(path);
    // An existing path is returned without touching the file system.
    if (file.exists()) {
      return file;
    }

    String sdRootPath = Environment.getExternalStorageDirectory().getPath();
    // Drops as many leading characters as the storage root has, taking the path to start with that
    // root; a path shorter than the root makes substring throw StringIndexOutOfBoundsException.
    String dirPath = path.substring(sdRootPath.length(), path.length());
    dirPath = dirPath.replace("\\", "/");
    String[] dirSplits = dirPath.split("/");

    StringBuilder buffer = new StringBuilder(path.length());
    buffer.append(sdRootPath);
    // Each segment is appended to the root and created with mkdir one level at a time; empty
    // segments from leading or doubled slashes are skipped. With root "/storage/emulated/0" and
    // path "/storage/emulated/0/a/b", dirPath is "/a/b", the splits are "", "a" and "b", and
    // ".../a" then ".../a/b" are created.
    for (int i = 0; i < dirSplits.length; ++i) {
      String split = dirSplits[i];
      if (split.trim().length() == 0) {
        continue;
      }

      buffer.append("/").append(split);
      File subFile = new File(buffer.toString());
      if (!subFile.exists()) {
        // The mkdir result is not checked, and the File built from the original path is returned
        // either way.
        subFile.mkdir();
      }
    }

    return file;
  }

  /**
   * <span style="color:#ffde54;font-size:20px;">主要功能：</span>判断文件名是否安全
   *
   * @param fileName 所判断的文件名
   * @return 文件名不含“%”和“+”时返回<code>true</code>
   */
  public static boolean isSafeFileName(String fileName) {
    // A null name throws NullPointerException from contains.
    return !fileName.contains("%") && !fileName.contains("+");
  }

  /**
   * <span style="color:#ffde54;font-size:20px;">主要功能：</span>加载指定路径下的图片
   */
  public static Bitmap loadBitmap(String path) {
    // 5 MB at 4 bytes per pixel allows 5*1024*1024/4 = 1,310,720 pixels before the sample size
    // goes up.
    return decodeSampledBitmap(path, 5.0f);
  }

  /**
   * <span style="color:#ffde54;font-size:20px;">主要功能：</span>判断所传的字符串所指定的文件是否是文档
   *
   * @param path 字符串所指定的文件路径
   * @return 如果所指路径下的文件是文档返回<code>true</code>
   * 否则返回<code>false</code>
   */
  public static boolean isDocument(String path) {
    if (path == null) {
      return false;
    }
    // Case-sensitive suffix match; null gives false.
    return path.endsWith(".txt") || path.endsWith(".doc") || path.endsWith(".docx")
        || path.endsWith(".pdf") || path.endsWith(".xlsx") || path.endsWith(".xls");
  }

  /**
   * <span style="color:#ffde54;font-size:20px;">主要功能：</span>在SD卡上创建文件
   *
   * @param fileName 待创建文件的文件名
   */
  public static File createSdCardFile(String fileName) throws IOException {
    // When storage is unavailable, a File for the name is returned without creating anything on
    // disk.
    if (!isSdCardAvailable()) {
      System.out.println("sdcard unavailiable");
      return new File(fileName);
    }

    File file = new File(fileName);
    if (file.exists()) {
      return file;
    }

    // A name with no "/" splits into one part and is refused with IOException.
    String[] paths = fileName.split("/");
    if (paths.length == 1) {
      throw new IOException("permission denied");
    }

    if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState()) ||
        Environment.MEDIA_UNMOUNTED.equals(Environment.getExternalStorageState())) {
      throw new IOException("SdCard unmounted or read-only");
    }

    String sdCardRootPath = Environment.getExternalStorageDirectory().getPath();
    // The parent folder is rebuilt by skipping as many leading segments as the root has and
    // appending the rest except the last. Root "/storage/emulated/0" splits into 4 parts; for
    // "/storage/emulated/0/a/b.txt" (6 parts) the loop runs for index 4 only, giving root + "/a".
    int rootPathFlag = sdCardRootPath.split("/").length;
    String extraPath = sdCardRootPath;
    for (int i = rootPathFlag; i < paths.length - 1; ++i) {
      extraPath += "/" + paths[i];
    }

    File dir = new File(extraPath);
    if (!dir.exists()) {
      boolean success = dir.mkdirs();
      if (!success) {
        // null is returned, not an exception, when mkdirs or createNewFile fails.
        return null;
      }
    }

    file = new File(fileName);
    if (!file.exists()) {
      boolean success = file.createNewFile();
      if (!success) {
        return null;
      }
    }

    return file;
  }

  /**
   * <span style="color:#ffde54;font-size:20px;">主要功能：</span>生成图片的路径
   *
   * @return 返回一个生成的图片路径名
   */
  public static String generateImagePath() {
    return StoragePaths.IMAGE_CACHE_DIR + getTimestamp() + ".png";
  }

  /**
   * <span style="color:#ffde54;font-size:20px;">主要功能：</span>删除图片和录音缓存文件夹中的文件
   */
  public static void clearCache() {
    // Only regular files directly inside the recording and image cache folders are deleted;
    // subfolders and their contents stay, and delete results are ignored.
    String[] cacheDir =
        {StoragePaths.RECORDING_CACHE_DIR, StoragePaths.IMAGE_CACHE_DIR};
    for (String dir : cacheDir) {
      File file = new File(dir);
      if (!file.exists()) {
        continue;
      }

      File[] subFiles = file.listFiles();
      if (subFiles == null) {
        continue;
      }
      for (File sub : subFiles) {
        if (!sub.isFile()) {
          continue;
        }
        sub.delete();
      }
    }
  }

  public static Bitmap decodeSampledBitmap(String path, float maxMemory) {
    // Returns null for a path that fails ToastUtil.isNotEmpty; otherwise a first pass with
    // inJustDecodeBounds reads only the dimensions and a second pass decodes with the chosen
    // sample size.
    if (!ToastUtil.isNotEmpty(path)) {
      NullConsumer.consume("The bitmap's path can not be null");
      return null;
    }

    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, options);
    float imagePixels = options.outHeight * options.outWidth;
    // maxMemory is in megabytes at 4 bytes per pixel, so temp is how many times the image exceeds
    // the pixel budget.
    float maxPixels = (maxMemory * 1024 * 1024 / 4);
    float temp = imagePixels / maxPixels;

    int scale = 1;
    // Any positive ratio picks at least 2, so even small images are halved; a non-positive ratio
    // keeps scale 1. A 4000x3000 image with the 5 MB budget gives temp about 9.16, temp/2 about
    // 4.58, so scale 8.
    if (temp > 0) {
      if (temp / 2 <= 2) scale = 2;
      else if (temp / 2 <= 4) scale = 4;
      else if (temp / 2 <= 8) scale = 8;
      else scale = 16;
    }

    options.inJustDecodeBounds = false;
    options.inSampleSize = scale;
    return BitmapFactory.decodeFile(path, options);
  }

  public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
    // Zero requests return 1 before any division; otherwise the larger of the rounded width and
    // height ratios is used when the image exceeds either requested size. For 4000x3000 against
    // 800x600 both ratios are 5, so 5 is returned.
    if (reqWidth == 0 || reqHeight == 0) {
      return 1;
    }

    final int width = options.outWidth;
    final int height = options.outHeight;

    int inSampleSize = 1;
    if (width > reqWidth || height > reqHeight) {
      int widthRatio = Math.round((float) width / (float) reqWidth);
      int heightRatio = Math.round((float) height / (float) reqHeight);
      inSampleSize = widthRatio > heightRatio ? widthRatio : heightRatio;
    }

    return inSampleSize;
  }

  public static void copyFile(File srcFile, File dstFile) {
    FileInputStream input = null;
    FileOutputStream output = null;
    try {
      // A missing source does nothing and leaves the destination untouched.
      if (srcFile.exists()) {
        input = new FileInputStream(srcFile);
        output = new FileOutputStream(dstFile);
        int byteSum = 0;
        int byteRead;
        byte[] buffer = new byte[1024];
        // Copies in 1 KB chunks and prints the running byte total after each chunk.
        while ((byteRead = input.read(buffer)) != -1) {
          byteSum += byteRead;
          System.out.println(byteSum);
          output.write(buffer, 0, byteRead);
        }
        input.close();
        output.close();
      }
    } catch (Exception e) {
      System.out.println("复制文件操作出错");
      e.printStackTrace();
    } finally {
      closeQuietly(input);
      closeQuietly(output);
    }
  }

  /**
   * Closes a possibly null stream, printing rather than throwing any IOException.
   */
  private static void closeQuietly(Closeable closeable) {
    if (closeable == null) {
      return;
    }
    try {
      closeable.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
