/*
 * Downloads one byte range of a remote file into its own region of a shared local file, as one of
 * several threads. run asks for the range with an HTTP Range header, seeks the RandomAccessFile to
 * startPosition and copies until endPosition, an early end of stream or forceStop, pushing a
 * percentage to the layout and notification managers after each read. It counts down the shared
 * latch however it ends, so a coordinator waiting on the latch can then read isFinished and
 * getDownloadSize.
 */
package com.garvabex.update.util;

import android.util.Log;

import com.garvabex.update.manager.LayoutManager;
import com.garvabex.update.manager.NotificManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.CountDownLatch;

/**
 * 该类为线程类 功能：主要被用于多线程下载时，每个线程读取网络文件块，分别下载文件块
 * 
 * 
 */
public class FileDownloadThread extends Thread {

    private static final int BUFFER_SIZE = 8 * 1024;
    private URL url;
    private File file;
    private int startPosition;
    private int endPosition;
    private int curPosition;
    private boolean finished = false;
    private int downloadSize = 0;
    /**
     * Volatile so a forceStop call from another thread is seen by the loop; it is checked only
     * between reads, so a read that is already blocking finishes first.
     */
    private volatile boolean isForceStop = false;
    private CountDownLatch threadsSignal;
    private int fileSize = 0;

    public FileDownloadThread(URL url, File file, int startPosition, int endPosition,
            CountDownLatch threadsSignal, int fileSize) {
        this.url = url;
        this.file = file;
        this.startPosition = startPosition;
        this.curPosition = startPosition;
        this.endPosition = endPosition;
        this.threadsSignal = threadsSignal;
        this.fileSize = fileSize;
    }

    @Override
    public void run() {
        BufferedInputStream bis = null;
        RandomAccessFile fos = null;
        byte[] buf = new byte[BUFFER_SIZE];
        URLConnection con = null;
        try {
            con = url.openConnection();
            con.setAllowUserInteraction(true);
            // 设置当前线程下载的起点，终点
            con.setRequestProperty("Range", "bytes=" + startPosition + "-" + endPosition);
            // 使用java中的RandomAccessFile 对文件进行随机读写操作
            fos = new RandomAccessFile(file, "rw");
            // 设置开始写文件的位置
            fos.seek(startPosition);
            bis = new BufferedInputStream(con.getInputStream(), BUFFER_SIZE);
            // 开始循环以流的形式读写文件
            while (!isForceStop && curPosition < endPosition) {
                int len = bis.read(buf, 0, BUFFER_SIZE);
                if (len == -1) {
                    break;
                }
                fos.write(buf, 0, len);
                curPosition = curPosition + len;
                // The Range end is inclusive, so a read past endPosition is trimmed. Example:
                // range 0 to 9999, reads of 8192 then 1808 leave curPosition at 10000; the second
                // adds 1808 - 1 + 1 = 1808, for a total of 10000 bytes.
                if (curPosition > endPosition) {
                    downloadSize += len - (curPosition - endPosition) + 1;
                } else {
                    downloadSize += len;
                }
                Log.i("", "*****************" + downloadSize);
                // Counts only this thread's bytes against the whole fileSize: 4096 of 20000 gives
                // 20.48, truncated to 20.
                int progressFlag =
                        Double.valueOf((double) downloadSize * 1.0 / fileSize * 100).intValue();
                LayoutManager.getInstance().setProgressBarAt(progressFlag);
                NotificManager.getInstance().updateProgress(progressFlag);
            }
            // True only when the range was fully read; a force stop or an early end of stream
            // leaves it false.
            this.finished = curPosition >= endPosition;
        } catch (IOException e) {
            Log.d(this.getName() + " Error:", String.valueOf(e.getMessage()));
            e.printStackTrace();
            interrupt();
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs on every exit, including an IOException, so a thread waiting on the latch is
            // not left blocked by this one.
            threadsSignal.countDown();
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public int getDownloadSize() {
        return downloadSize;
    }

    // 停止下载进程
    public void forceStop() {
        this.isForceStop = true;
    }
}
