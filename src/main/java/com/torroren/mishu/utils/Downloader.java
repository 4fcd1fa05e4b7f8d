/*
 * Downloads one URL into a local file with several threads, each fetching its own byte range with
 * an HTTP Range request and writing it at the matching offset. The first download call asks the
 * server for the length, sizes the file, and splits it into segments stored in infos. Each segment
 * records how far it got, so calling download again after a stop resumes every segment where it
 * left off. The volatile state lets reset stop all workers between buffers. The coordinating
 * thread waits for every worker, checks whether the byte total equals the file size, and then
 * posts the completion message.
 */
package com.torroren.mishu.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 多线程下载：把 urlstr 分成 threadcount 段同时下载到 localfile，完成后向 Handler 发送
 * what=1，obj=urlstr，arg1=文件长度
 */
public class Downloader {

	private static final int INIT = 1;
	private static final int DOWNLOADING = 2;

	private String urlstr;
	private String localfile;
	private int threadcount;
	private Context context;
	private Handler mHandler;
	private int fileSize;
	/**
	 * INIT while idle or stopped, DOWNLOADING while a run is active; worker loops read it on every
	 * buffer.
	 */
	private volatile int state = INIT;
	/** 每个线程一段：{开始位置, 结束位置, 已下载长度} */
	private List<int[]> infos = new ArrayList<int[]>();

	public Downloader(String urlstr, String localfile, int threadcount,
			Context context, Handler mHandler) {
		this.urlstr = urlstr;
		this.localfile = localfile;
		this.threadcount = threadcount;
		this.context = context;
		this.mHandler = mHandler;
	}

	public boolean isdownloading() {
		return state == DOWNLOADING;
	}

	/** 各线程的下载段（第一次下载前为空） */
	public List<int[]> getDownloaderInfors() {
		return infos;
	}

	public void download() {
		state = DOWNLOADING;
		new Thread() {
			public void run() {
				try {
					// Segments are computed only once; after delete clears them, the next run asks
					// the server for the length again.
					if (infos.isEmpty()) {
						HttpURLConnection conn = (HttpURLConnection) new URL(urlstr).openConnection();
						fileSize = conn.getContentLength();
						conn.disconnect();
						// The file is set to its full length up front so that every segment can
						// seek to its own offset and write there.
						RandomAccessFile file = new RandomAccessFile(localfile, "rwd");
						file.setLength(fileSize);
						file.close();
						// Example: a fileSize of 1000 with 3 threads gives a range of 333 and
						// segments 0–332, 333–665 and 666–999; the last segment takes the
						// remainder.
						int range = fileSize / threadcount;
						for (int i = 0; i < threadcount; i++) {
							int end = i == threadcount - 1 ? fileSize - 1 : (i + 1) * range - 1;
							infos.add(new int[] { i * range, end, 0 });
						}
					}
					List<Thread> threads = new ArrayList<Thread>();
					for (final int[] info : infos) {
						Thread thread = new Thread() {
							public void run() {
								downloadPart(info);
							}
						};
						threads.add(thread);
						thread.start();
					}
					for (Thread thread : threads) {
						// Joining every worker makes the per-segment counts final before they are
						// summed.
						thread.join();
					}
					int done = 0;
					for (int[] info : infos) {
						done += info[2];
					}
					// The message is sent only when every byte arrived; a stopped or failed run
					// posts nothing.
					if (done == fileSize) {
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = urlstr;
						msg.arg1 = fileSize;
						mHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// state returns to INIT whether the run finished, was stopped, or threw.
				state = INIT;
			}
		}.start();
	}

	private void downloadPart(int[] info) {
		// A segment whose next byte lies past its end is already complete and is skipped on
		// resume.
		if (info[0] + info[2] > info[1]) {
			return;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urlstr).openConnection();
			// Only the remaining bytes are requested. Example: segment 333–665 with 100 bytes done
			// asks for bytes=433-665.
			conn.setRequestProperty("Range", "bytes=" + (info[0] + info[2]) + "-" + info[1]);
			InputStream is = conn.getInputStream();
			RandomAccessFile file = new RandomAccessFile(localfile, "rwd");
			file.seek(info[0] + info[2]);
			byte[] buffer = new byte[4096];
			int len;
			// state is checked before each read, so reset stops a worker within one 4096-byte
			// buffer.
			while (state == DOWNLOADING && (len = is.read(buffer)) != -1) {
				file.write(buffer, 0, len);
				// The count advances only after the bytes are written, so a resumed run never
				// skips unwritten data.
				info[2] += len;
			}
			file.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 下载完成后删除该地址的分段记录 */
	public void delete(String urlstr) {
		if (this.urlstr.equals(urlstr)) {
			infos.clear();
		}
	}

	/**
	 * Makes running workers leave their loops while keeping segment progress, so the next download
	 * call resumes.
	 */
	public void reset() {
		state = INIT;
	}

}
