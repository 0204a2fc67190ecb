package com.aldelin.sgcp.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;

import androidx.collection.LruCache;

import com.aldelin.sgcp.util.NullConsumer;
import com.aldelin.sgcp.util.bitmap.FileUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapLoader {

	/**
	 * 图片缓存技术的核心类，用于缓存所有加载好的图片，在程序内存达到设定值时会
	 * 将最少最近使用的图片移除掉。
	 */
	private LruCache<String, Bitmap> memoryCache;

	/**
	 * 固定一个线程来执行任务
	 */
	private ExecutorService executor;

	/**
	 * 单例
	 */
	private static BitmapLoader instance = new BitmapLoader();

	public static BitmapLoader getInstance() {
		return instance;
	}

	private BitmapLoader() {
		// Both values are in KB. For example, a 256 MB heap gives 262144 KB, so the cache gets
		// 32768 KB.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		int cacheSize = maxMemory / 8;
		// With a single thread, loads run one at a time in the order they were submitted.
		executor = Executors.newFixedThreadPool(1);
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {

			// Returns the bitmap's size in KB, the same unit as cacheSize.
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// 在每次存入缓存的时候调用
				return value.getRowBytes() * value.getHeight() / 1024;
			}
		};
	}

	public interface BitmapLoadCallback {
		void onBitmapLoaded(Bitmap bitmap, String path);
	}

	/**
	 * 加载缓存中的Bitmap，没有会异步调用方法去加载bitmap
	 * 
	 * @param path
	 *            图片的路径
	 * @param point
	 *            point需要加载的图片大小，笼统设置，需要设置正确的需要你自己去乘以相关的Density
	 * @param callback
	 *            当异步加载的时候回调
	 * @return Bitmap
	 */
	public Bitmap loadBitmap(final String path, final Point point,
			final BitmapLoadCallback callback) {
		// A cache hit is returned at once and the callback is not called. On a miss this returns
		// null, and the callback later receives the decoded bitmap. The requested size is part of
		// the cache key, so a bitmap decoded for a small thumbnail is not handed to a larger view.
		final int reqWidth = point == null ? 0 : point.x;
		final int reqHeight = point == null ? 0 : point.y;
		final String key = path + "@" + reqWidth + "x" + reqHeight;
		final Bitmap bit = getCachedBitmap(key);
		// new Handler() binds to the calling thread's Looper. This method must therefore be called
		// from a thread with a Looper, and the callback runs on that thread.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (callback != null)
					callback.onBitmapLoaded((Bitmap) msg.obj, path);
			}
		};
		if (bit == null) {// 如果其中没有存图片
			executor.execute(new Runnable() {
				@Override
				public void run() {
					Bitmap handledBitmap = decodeSampledBitmap(path, reqWidth, reqHeight);
					if (point != null)
						NullConsumer.consume("Bitmap -----> " + point.x + ":"
								+ point.y);
					Message msg = handler.obtainMessage();
					msg.obj = handledBitmap;
					// The message is sent before caching, so the callback can run before the
					// bitmap is in the cache. If decoding fails, the callback receives null and
					// nothing is cached.
					handler.sendMessage(msg);
					cacheBitmap(key, handledBitmap);
				}
			});

		}
		return bit;

	}

	/**
	 * 缓存Bitmap到缓存中，途中会判断是否有此图片
	 * 
	 * @param eUrl
	 *            缓存路径《可以使用图片路径》
	 * @param bit
	 *            待缓存的图片实例
	 */
	private void cacheBitmap(String eUrl, Bitmap bit) {
		// A null bitmap is never cached, and an entry already in the cache is not replaced.
		if (getCachedBitmap(eUrl) == null && bit != null) {
			memoryCache.put(eUrl, bit);
		}
	}

	/**
	 * 获取缓存中的Bitmap
	 * 
	 * @param eUrl
	 *            缓存路径《可以使用图片路径》
	 * @return 返回Bitmap，如果没有会返回null
	 */
	private Bitmap getCachedBitmap(String eUrl) {
		return memoryCache.get(eUrl);
	}

	/**
	 * 从sd卡上加载图片
	 * 
	 * @param path
	 *            图片路径
	 * @param reqWidth
	 *            图片的宽度
	 * @param reqHeight
	 *            图片的高度
	 * @return 通过计算，杜绝了OOM，经过计算后的Bitmap
	 */
	public Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// 首先读取信息,options.inJustDecodeBounds = true
		// 能够让decode不真正产生bitmap但是能读取到图片的长宽
		BitmapFactory.decodeFile(path, options);
		// 把读取到的bitmap的长宽传入进去FileUtils.calculateInSampleSize()
		// 得到缩放比例，然后生成
		options.inSampleSize = FileUtils.calculateInSampleSize(options,
				reqWidth > 0 ? reqWidth : 480, reqHeight > 0 ? reqHeight : 800);
		// The first decode only filled in the bounds. This second decode produces the pixels at
		// the chosen sample size.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
