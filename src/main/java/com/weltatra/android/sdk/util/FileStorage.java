/*
 * Helpers for app and external storage paths, plus reading and writing whole files in memory. The
 * path helpers return directories ending in the separator, so callers join a file name by plain
 * concatenation, as the save methods do with saveDir + saveFileName. Saving first makes sure the
 * directory and file exist through createFileIfAbsent. It then writes the full byte array through
 * writeBytes, which opens a new FileOutputStream and so replaces any earlier content.
 */
package com.weltatra.android.sdk.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileStorage {
    public static final String TAG = FileStorage.class.getSimpleName();


    /**
     * Returns "" when external storage is not mounted. A path built from it then becomes relative.
     */
    public static String getSdCardPath() {
        if(isSdCardMounted()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath().concat(File.separator);
        }
        return "";
    }

    public static String getCacheDirPath() {
        return ActivityHelper.getGlobalApplicationContext().getCacheDir().getAbsolutePath().concat(File.separator);
    }

    public static String getFilesDirPath() {
        return ActivityHelper.getGlobalApplicationContext().getFilesDir().getAbsolutePath().concat(File.separator);
    }

    public static String saveStreamToFile(InputStream inputStream, String saveDir, String saveFileName) {
        createFileIfAbsent(saveDir, saveFileName);
        // The stream is read fully into memory. On a read error the result is null, the freshly
        // created file is deleted, and null is returned.
        byte[] fileBytes = readStreamBytes(inputStream);
        File file_1 = new File(saveDir + saveFileName);
        if (fileBytes == null) {
            file_1.delete();
            return null;
        }
        writeBytes(fileBytes, file_1);
        return saveDir + saveFileName;
    }

    public static String readFile(String path) {
        String temp = "";
        try {
            File file = new File(path);
            if (file.exists() || file.isFile() || file.canRead()) {
                FileInputStream fileInputStream = new FileInputStream(file);
                byte[] buf = new byte[fileInputStream.available()];
                fileInputStream.read(buf);
                fileInputStream.close();
                temp = new String(buf);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp;
    }

    /**
     * The string is converted with the platform default charset. A null content throws
     * NullPointerException.
     */
    public static String saveTextToFile(String content,String saveDir, String saveFileName) {
        createFileIfAbsent(saveDir, saveFileName);
        byte[] fileBytes = content.getBytes();
        File file_1 = new File(saveDir + saveFileName);
        writeBytes(fileBytes, file_1);
        return saveDir + saveFileName;
    }


    /**
     * 清理空间
     * @param dirName
     * @param isClearSelf 是否清理该文件夹
     */
    private static void clearDirectory(String dirName,boolean isClearSelf){
        File dir = new File(dirName);
        if (dir.exists()) {
            File[] files = dir.listFiles();
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                } else if (file.isDirectory()) {
                    clearDirectory(file.getPath(),isClearSelf);
                }
            }
            if(isClearSelf){
                dir.delete();
            }
        }
    }

    public static void deleteRecursively(String dirName){
        clearDirectory(dirName,true);
    }

    public static void writeBytes(byte[] bytes, File file) {

        // A null or empty array skips writing entirely, so the file keeps its current content,
        // such as the empty file made by createFileIfAbsent.
        if (ValidationUtil.isNotEmpty(bytes)) {
            OutputStream os =null;
            try {
                os = new FileOutputStream(file);
                os.write(bytes);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                LogUtils.e(TAG, "FileNotFoundException:"+e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                LogUtils.e(TAG, "IOException:"+e.getMessage());
            }
            // The stream is closed after either kind of write error, because os is non-null once
            // the file has opened.
            if(ValidationUtil.isNotNull(os)) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG,"写入文件出错"+e.getMessage());
                }
            }
        }
    }

    public static boolean isSdCardMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }


    /**
     * The result only reports whether a new file was created by this call. It is false when the
     * file already existed.
     */
    public static boolean createFileIfAbsent(String saveDir, String saveFileName) {
        File file = new File(saveDir);
        if (!file.exists()) {
            // If mkdirs fails, it requests garbage collection and tries a single-level mkdir once.
            if (!file.mkdirs()) {
                System.gc();
                new File(saveDir).mkdir();
            }
        }else if (!file.canWrite()) {
            file.delete();
            new File(saveDir).mkdirs();
        }
        boolean is_true = false;
        File file_1 = new File(saveDir + saveFileName);
        if (!file_1.exists() && !file_1.isFile()) {
            try {
                is_true = file_1.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return is_true;
    }


    private static byte[] readStreamBytes(InputStream inStream) {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        // Copies in 1 KB chunks until read returns -1. Both streams are closed only on success.
        byte[] buffer = new byte[1024];
        int len = -1;
        try {
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            outStream.close();
            inStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        byte[] data = outStream.toByteArray();
        return data;
    }
}
