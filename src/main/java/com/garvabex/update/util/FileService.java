/*
 * Copies one file into a target directory, from either the app's assets or a filesystem path. Both
 * methods create the directory if needed, delete any existing file of the same name, copy in 8 KB
 * chunks and return true only when the whole copy completed; an IOException is logged and gives
 * false.
 */
package com.garvabex.update.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileService {

    private Context context;

    public FileService(Context context) {
        this.context = context;
    }

    public boolean CopyFileFromAsset(String SourceFilePathName, String DestPath, String FileName) {
        InputStream file = null;
        FileOutputStream fos = null;
        boolean bRet = false;
        try {
            // 检查目标目录，继而创建目录
            File dir = new File(DestPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // The old file is deleted before the source is opened, so if opening or reading the
            // source fails, the target is left absent or partly written.
            File ToFile = new File(DestPath + "/" + FileName);
            if (ToFile.exists()) {
                ToFile.delete();
            }
            // 从assets源进行文件拷贝
            AssetManager assets = context.getAssets();
            file = assets.open(SourceFilePathName);
            fos =
                    new FileOutputStream(DestPath + "/" + FileName);
            byte[] buffer = new byte[8192];
            int count = 0;

            // read returns -1 at end of stream, which ends the loop; each positive count is
            // written as is, so the last short chunk is not padded.
            while ((count = file.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            // Closed here so true is returned only after both closes succeed; the finally block
            // repeats the closes for the exception path.
            fos.close();
            file.close();

            bRet = true;
        } catch (IOException e) {
            Log.i("FileService Error:", String.valueOf(e.getMessage()));
        } finally {
            try { if (fos != null) fos.close(); } catch (IOException ignored) { }
            try { if (file != null) file.close(); } catch (IOException ignored) { }
        }
        return bRet;
    }

    public boolean CopyFileFromTo(String SourceFilePathName, String DestPath, String FileName) {
        InputStream file = null;
        FileOutputStream fos = null;
        boolean bRet = false;
        try {
            // 检查目标目录，继而创建目录
            File dir = new File(DestPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File ToFile = new File(DestPath + "/" + FileName);
            if (ToFile.exists()) {
                ToFile.delete();
            }
            // 从源文件进行文件拷贝
            file = new FileInputStream(SourceFilePathName);
            fos =
                    new FileOutputStream(DestPath + "/" + FileName);
            byte[] buffer = new byte[8192];
            int count = 0;

            while ((count = file.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            fos.close();
            file.close();

            bRet = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try { if (fos != null) fos.close(); } catch (IOException ignored) { }
            try { if (file != null) file.close(); } catch (IOException ignored) { }
        }
        return bRet;
    }

}
