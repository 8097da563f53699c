/*
 * Copies media kept inside the app out to external folders so they can be used elsewhere, running
 * each export on its own single-thread executor so the caller returns at once. Images, videos and
 * plain files follow one loop: take the media name, drop a leading dot, build a path in the
 * matching folder, skip entries whose source no longer exists, copy through FileUtils2 and send a
 * media-scanner broadcast for the copy. Audio export instead hands the whole list to a conversion
 * utility and then posts an event on RxBus, whether or not conversion succeeded.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calsatro.wx.entity.EventEntity;
import com.calsatro.wx.entity.LocalMedia;
import com.calsatro.wx.tools.audioConvertUtil;

import app.event.RxBus;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 导出工具，用于把保存在手机内的媒体文件导出到外部，以方便查看和使用。
 * 例如，把接收到的音频文件导出到外部的_Audios文件夹
 */

public class MediaExporter
{
	/**
	 * 导出某个标签的媒体到外部文件，支持批量
	 *
	 * @param medias 媒体集合
	 */
	public static void exportAudios(final Context context, final List<LocalMedia> medias)
	{
		// A new pool is created on every call, so two exports started together run at the same
		// time instead of queueing; shutdown after submit stops new tasks but lets the submitted
		// one finish before the thread ends.
		ExecutorService pool = null;
		try
		{
			// 单线程的线程池
			pool = Executors.newFixedThreadPool(1);
			// 执行任务内容
			// 队列最前面一个任务完成后，会自动执行下一个，我们不用管。
			pool.submit(new Runnable()
			{

				@Override
				public void run()
				{
					try
					{
						// 准备目录
						FileUtils2.getOrCreateExternalDir("_Audios");
						// 执行转码
						audioConvertUtil.convertAll(context, medias);
					} catch (Exception e)
					{
						e.printStackTrace();
						LogUtils.logFormat("saveAudioToStorage", "导出文件异常：%s", e.toString());
					}

					// 通知完成
					EventEntity exportComplete = new EventEntity(2912, null);
					// The event is posted outside the try, so subscribers hear of the end even
					// when conversion threw; it carries code 2912 and no payload.
					RxBus.getDefault().post(exportComplete);
				}
			});
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// 无论是否执行成功，都尝试关闭下线程池
		pool.shutdown();
	}


	/**
	 * 导出某个标签的媒体到外部文件，支持批量
	 *
	 * @param medias 媒体集合
	 */
	public static void exportImages(final Context context, final List<LocalMedia> medias)
	{
		ExecutorService pool = null;
		try
		{
			// 单线程的线程池
			pool = Executors.newFixedThreadPool(1);
			// 执行任务内容
			// 队列最前面一个任务完成后，会自动执行下一个，我们不用管。
			pool.submit(new Runnable()
			{

				@Override
				public void run()
				{
					try
					{
						// 准备目录
						File dir = FileUtils2.getOrCreateExternalDir("Images");

						// The list is read on the worker thread after exportImages has returned,
						// so callers should not change it while the export runs.
						for (LocalMedia media : medias)
						{
							try
							{
								Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
								String fileName = media.getName();
								// Removing a leading dot keeps the exported copy from being a
								// hidden file, e.g. ".IMG_01.jpg" becomes "IMG_01.jpg".
								if (fileName.startsWith("."))
								{
									fileName = fileName.substring(1);
								}

								String newPath = dir.getAbsolutePath() + "/" + fileName;
								// The check ignores case, so "a.PNG" stays as it is while "a.webp"
								// becomes "a.webp.jpg".
								if (!newPath.toLowerCase().endsWith(".jpg")
										&& !newPath.toLowerCase().endsWith(".png")
										&& !newPath.toLowerCase().endsWith(".jpeg"))
								{
									newPath += ".jpg";
								}

								// 如果文件不存在，不用复制
								if (!FileUtils2.uriOrFileExists(context, media.getPath()))
								{
									continue;
								}

								FileUtils2.copyFileOrUri(context, media.getPath(), newPath);
								File file = new File(newPath);
								Uri contentUri = Uri.fromFile(file);
								mediaScanIntent.setData(contentUri);
								// The broadcast carries a file URI of the new copy so the media
								// scanner indexes it and it shows up in galleries.
								context.sendBroadcast(mediaScanIntent);
							} catch (IOException e)
							{
								// An I/O failure skips only this item; the loop goes on with the
								// remaining media.
								e.printStackTrace();
							}
						}
					} catch (Exception e)
					{
						// Other exceptions, including one from preparing the folder, end the whole
						// batch, and unlike audio export no completion event is posted.
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		// 无论是否执行成功，都尝试关闭下线程池
		pool.shutdown();
	}

	/**
	 * 导出某个标签的媒体到外部文件，支持批量
	 *
	 * @param medias 媒体集合
	 */
	public static void exportVideos(final Context context, final List<LocalMedia> medias)
	{
		ExecutorService pool = null;
		try
		{
			// 单线程的线程池
			pool = Executors.newFixedThreadPool(1);
			// 执行任务内容
			// 队列最前面一个任务完成后，会自动执行下一个，我们不用管。
			pool.submit(new Runnable()
			{

				@Override
				public void run()
				{
					try
					{
						// 准备目录
						File dir = FileUtils2.getOrCreateExternalDir("_Videos");

						for (LocalMedia media : medias)
						{
							try
							{
								Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
								String fileName = media.getName();
								if (fileName.startsWith("."))
								{
									fileName = fileName.substring(1);
								}

								String newPath = dir.getAbsolutePath() + "/" + fileName;
								// Any name not ending in .mp4, ignoring case, gets .mp4 appended,
								// e.g. "clip.mov" becomes "clip.mov.mp4".
								if (!newPath.toLowerCase().endsWith(".mp4"))
								{
									newPath += ".mp4";
								}

								// 如果文件不存在，不用复制
								if (!FileUtils2.uriOrFileExists(context, media.getPath()))
								{
									continue;
								}

								FileUtils2.copyFileOrUri(context, media.getPath(), newPath);
								File file = new File(newPath);
								Uri contentUri = Uri.fromFile(file);
								mediaScanIntent.setData(contentUri);
								context.sendBroadcast(mediaScanIntent);
							} catch (IOException e)
							{
								e.printStackTrace();
							}
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// 无论是否执行成功，都尝试关闭下线程池
		pool.shutdown();
	}

	/**
	 * 导出某个标签的媒体到外部文件，支持批量
	 *
	 * @param medias 媒体集合
	 */
	public static void exportFiles(final Context context, final List<LocalMedia> medias)
	{
		ExecutorService pool = null;
		try
		{
			// 单线程的线程池
			pool = Executors.newFixedThreadPool(1);
			// 执行任务内容
			// 队列最前面一个任务完成后，会自动执行下一个，我们不用管。
			pool.submit(new Runnable()
			{

				@Override
				public void run()
				{
					try
					{
						// 准备目录
						File dir = FileUtils2.getOrCreateExternalDir("_Files");

						for (LocalMedia media : medias)
						{
							try
							{
								Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
								String fileName = media.getName();
								if (fileName.startsWith("."))
								{
									fileName = fileName.substring(1);
								}

								// Plain files keep their name apart from the stripped dot; no
								// extension is added.
								String newPath = dir.getAbsolutePath() + "/" + fileName;

								// 如果文件不存在，不用复制
								if (!FileUtils2.uriOrFileExists(context, media.getPath()))
								{
									continue;
								}

								FileUtils2.copyFileOrUri(context, media.getPath(), newPath);
								File file = new File(newPath);
								Uri contentUri = Uri.fromFile(file);
								mediaScanIntent.setData(contentUri);
								context.sendBroadcast(mediaScanIntent);
							} catch (IOException e)
							{
								e.printStackTrace();
							}
						}
					} catch (Exception e)
					{
						// As with images and videos, a failure here ends the batch silently with
						// no completion event.
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// 无论是否执行成功，都尝试关闭下线程池
		pool.shutdown();
	}
}
