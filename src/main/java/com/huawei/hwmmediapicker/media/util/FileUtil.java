package com.huawei.hwmmediapicker.media.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.huawei.hwmmediapicker.logger.MPLog;

import io.reactivex.annotations.NonNull;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Static file helpers: null paths become "", streams are created, the first 64 KB are read for
 * EXIF parsing, and there is copying, recursive deletion, saving bitmaps as JPEG, directory
 * creation and recursive zip writing. The storage root is computed once at class load from the
 * external storage directory plus "/CloudLink/", with an encrypt subdirectory beneath it, and
 * EncryptUtil reads both. Most methods report failure by logging and returning false, an empty
 * array or null instead of throwing.
 */
public class FileUtil {
    public static final String DOT = ".";

    public static final String SUFFIX_JPG = DOT + "jpg";

    public static final String SUFFIX_GIF = DOT + "gif";

    public static final String SUFFIX_PNG = DOT + "png";

    private static final String TAG = FileUtil.class.getSimpleName();

    /**
     * Chunk size for copying file bytes into zip entries.
     */
    private static final int BUFFER = 8 * 1024;

    /**
     * With isShowInAlbum false, createPath makes a directory with this name inside the target.
     */
    private static final String NO_MEDIA = ".nomedia";

    private static final String DEFAULT_STORAGE = "/CloudLink/";

    /**
     * 获取外置sd卡路径
     */
    private static final String EXTERNAL_SD = getSdcardPath();

    /**
     * 保存的根路径
     */
    private static String fileStorage = EXTERNAL_SD + DEFAULT_STORAGE;

    /**
     * 保存加密文件的子路径
     */
    private static String encryptPath = fileStorage + "encrypt/";

    /**
     * A null argument is ignored, and a failure to close is logged and swallowed.
     */
    public static void closeCloseable(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            MPLog.e(TAG, "IOException");
        }
    }

    /**
     * 路径处理，当前直接返回原路径
     *
     * @param path 文件路径
     * @return 处理后的路径
     */
    public static String pathManipulation(@NonNull String path) {
        // Every File built through newFile passes through here, and the path is returned
        // unchanged.
        return path;
    }

    /**
     * 创建文件夹
     *
     * @param path         路径
     * @param isShowInAlbum 是否需要在相册中展示
     * @return onSuccess
     */
    public static boolean createPath(String path, boolean isShowInAlbum) {
        // Example: createPath("/a/b", false) runs mkdirs on /a/b/.nomedia, creating /a/b and a
        // .nomedia directory. It returns false when the target already exists, otherwise the
        // result of mkdirs.
        File file;
        if (isShowInAlbum) {
            file = new File(path);
        } else {
            file = new File(path, NO_MEDIA);
        }
        if (file.exists()) {
            return false;
        }
        return file.mkdirs();
    }

    public static String getEncryptPath() {
        return encryptPath;
    }

    public static String getFileStorage() {
        return fileStorage;
    }

    /**
     * 获取外置sd卡路径
     *
     * @return 应该就一条記录或空
     */
    public static String getSdcardPath() {
        // 保存的根路径;
        File externalSD = Environment.getExternalStorageDirectory();
        // Returns the canonical path, or null when there is no storage directory or it cannot be
        // made canonical; the value is used in static initialisation.
        if (externalSD == null) {
            MPLog.d(TAG, "No external storage directory!");
            return null;
        }
        try {
            MPLog.d(TAG, "externalSD#" + externalSD.getCanonicalPath());
            return externalSD.getCanonicalPath();
        } catch (IOException e) {
            MPLog.e(TAG, "getSdcardPath error ");
            return null;
        }
    }

    public static File newFile(String path) {
        // A null path becomes new File(""), which does not exist.
        String tempPath = checkFile(path);
        return new File(pathManipulation(tempPath));
    }

    public static String checkFile(String filePath) {
        // Only null is replaced; an empty or any other string passes through unchanged.
        if (filePath == null) {
            return "";
        }
        return filePath;
    }

    public static FileInputStream newFileInputStream(String path) throws FileNotFoundException {
        path = checkFile(path);
        return new FileInputStream(path);
    }

    /**
     * 根据路径读取文件内容
     *
     * @param path 文件路径
     * @return 文件内容
     */
    public static byte[] getFileBytesForExif(String path) {
        // The stream is closed by the overload's closeCloseable and again by try-with-resources;
        // any IOException, including a missing file, gives an empty array.
        try {
            try (FileInputStream fis = newFileInputStream(path)) {
                return getFileBytesForExif(fis);
            }
        } catch (IOException e) {
            MPLog.e(TAG, "FileNotFoundException: " + e.toString());
            return new byte[0];
        }
    }

    /**
     * 读取文件内容
     *
     * @param fis 文件输入流
     * @return 文件内容
     */
    static byte[] getFileBytesForExif(FileInputStream fis) {
        // One read of up to 64 KB into a buffer that is always 64 KB long, so bytes past the
        // amount read stay zero; the count is only logged, and a read error returns null.
        byte[] result = new byte[1024 * 64];
        int length = 0;
        try {
            length = fis.read(result, 0, 1024 * 64);
            MPLog.d(TAG, "result#" + length);
        } catch (IOException e) {
            MPLog.e(TAG, "IOException" + e.toString());
            result = null;
        } finally {
            closeCloseable(fis);
        }
        return result;
    }

    public static FileOutputStream newFileOutputStream(String path) throws FileNotFoundException {
        return new FileOutputStream(path);
    }

    public static boolean isFileExist(String path) {
        // isFileExist on null checks new File(""), so it returns false.
        path = checkFile(path);

        File file = newFile(path);

        return file.exists();
    }

    public static boolean copyFile(String srcFile, String desFile) {
        // Null or empty paths are rejected before any stream opens.
        if (TextUtils.isEmpty(srcFile) || TextUtils.isEmpty(desFile)) {
            MPLog.e(TAG, "file path is null!");
            return false;
        }

        String localSourceFile = checkFile(srcFile);
        String localDesFile = checkFile(desFile);

        File file = newFile(localSourceFile);

        if (!file.exists()) {
            MPLog.e(TAG, "file not exist!");
            return false;
        }

        try (FileInputStream fileInputStream = newFileInputStream(localSourceFile)) {

            try (FileOutputStream fileOutputStream = newFileOutputStream(localDesFile)) {

                // Copies in 256 KB chunks until read returns -1; FileOutputStream truncates any
                // existing destination, and the nested blocks close output before input.
                byte byt[] = new byte[1024 * 256];
                int len;
                while (true) {
                    len = fileInputStream.read(byt);
                    if (len == -1) {
                        break;
                    }
                    fileOutputStream.write(byt, 0, len);
                }

                fileOutputStream.flush();
                return true;
            }

        } catch (FileNotFoundException exception) {
            MPLog.e(TAG, "FileNotFoundException " + exception.toString());
            return false;
        } catch (IOException exception) {
            MPLog.e(TAG, "IOException " + exception.toString());
            return false;
        }
    }

    /**
     * Only regular files are handled, and they are deleted now.
     */
    public static void deleteFile(File file) {
        // Only an existing regular file is removed; directories and missing paths are ignored, and
        // a failed delete is only logged.
        if (file == null || !file.exists() || !file.isFile()) {
            return;
        }

        if (!file.delete()) {
            MPLog.i(TAG, file.getName() + " delete failed!");
        }
    }

    public static void deleteDirOrFile(String filePath) {
        // For a regular file, deleteFiles returns at once and deleteFile removes it; for a
        // directory, the files in its tree are removed, while deleteFile leaves the directory
        // itself in place.
        File file = new File(filePath);
        deleteFiles(file);
        deleteFile(file);
    }

    public static void deleteFiles(File file) {
        if (file == null || !file.exists() || !file.isDirectory()) {
            return;
        }

        // Recursion deletes files only, so the directory and its subdirectories remain; a null
        // listing adds nothing.
        File files[] = file.listFiles();
        if (files != null) {
            File f = null;
            for (int i = 0; i < files.length; i++) {
                f = files[i];
                if (f.isFile()) {
                    if (!f.delete()) {
                        MPLog.i(TAG, f.getName() + " delete failed!");
                    }
                } else if (f.isDirectory()) {
                    deleteFiles(f);
                }
            }
        }
    }

    public static boolean saveBitmap(Bitmap bm, String path) {

        if (null == bm) {
            return false;
        }
        File f = new File(path);

        String parent = f.getParent();

        // A bare name with no parent part is rejected.
        if (parent == null) {
            MPLog.e(TAG, "parentPath is null , file name is " + f.getName());
            return false;
        }

        {
            File pdir = new File(parent);
            // Creates a missing parent, or deletes an existing target when the parent already
            // exists, before writing JPEG data at quality 100.
            if (!pdir.exists()) {
                if (pdir.mkdirs()) {
                    MPLog.i(TAG, "succeed to make directory.");
                }
            } else {
                if (f.exists()) {
                    if (f.delete()) {
                        MPLog.i(TAG, "succeed to delete file.");
                    }
                }
            }
        }

        try (FileOutputStream out = new FileOutputStream(f)) {

            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return true;
        } catch (IOException e) {
            MPLog.e(TAG, "[saveBitmap]: " + e.toString());
            return false;
        }
    }

    public static void creatDir(String dirpath) {
        File dir = new File(dirpath);
        try {
            // A failed mkdirs is logged as a warning, and any exception, such as a
            // SecurityException, is logged and swallowed.
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    MPLog.w(TAG, "create dir failed.");
                }
            }
        } catch (Exception e) {
            MPLog.e(TAG, "create dir failed excp!");
        }
    }

    private static void compress(File sourceFile, ZipOutputStream zos, String name) throws IOException {

        // Any entry whose name ends in ".zip" is skipped at every depth, directories included.
        if (sourceFile.getName().endsWith(".zip")) {
            return;
        }
        if (sourceFile.isDirectory()) {
            compressDirectory(sourceFile, zos, name);
            return;
        }
        compressFile(sourceFile, zos, name);
    }

    private static void compressDirectory(File sourceFile, ZipOutputStream zos, String name) throws IOException {
        File[] list = sourceFile.listFiles();
        if (list == null) {
            MPLog.e(TAG, "dir is wrong , dir is " + sourceFile.getName());
            return;
        }
        for (int i = 0; i < list.length; i++) {
            // Example: a directory "logs" holding "a.txt", started with name "", recurses with
            // prefix "logs/" and gives the entry "logs/a.txt"; an empty directory adds no entry.
            compress(list[i], zos, name + sourceFile.getName() + "/");
        }
    }

    private static void compressFile(File sourceFile, ZipOutputStream zos, String name) throws IOException {

        if (!sourceFile.exists()) {
            return;
        }
        try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(sourceFile))) {
            // putNextEntry closes the previous open entry, so entries are not closed here.
            ZipEntry entry = new ZipEntry(name + sourceFile.getName());
            zos.putNextEntry(entry);
            int count;
            byte data[] = new byte[BUFFER];
            while ((count = bis.read(data, 0, BUFFER)) != -1) {
                zos.write(data, 0, count);
            }
        }
    }
}
