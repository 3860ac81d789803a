/*
 * Zips and unzips folders and guesses the character set of a text file. unZipFile streams each
 * entry into the target folder, sizing its copy buffer by the entry stream's available byte count
 * through getBufferExponent, and deletes the whole folder on any failure. zipFolder collects
 * regular files recursively through getSubFiles and names each entry by its path relative to the
 * source through getRelativePath. getFileCharset is independent of the other methods.
 */
package com.coloros.common.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
    private static final String TAG = "ZipUtil";

    /**
     * Counts how often the size in KB can be divided by 4 before reaching 0, minus 2. Examples: 15
     * KB gives 0, 16 KB gives 1, 1024 KB gives 4.
     */
    private static int getBufferExponent(int fileSize) {
        int step = 0;

        int totalKfileSize = fileSize / 1024;

        int temp = totalKfileSize;
        do {
            step++;
            temp /= 4;
        } while(temp > 0);

        // use smallest size if file size less than 16K
        step = Math.max(0, step - 2);

        return step;
    }
    /**
     * Returns true only if every entry was written; on failure the output folder is removed,
     * including files already extracted.
     */
    public static boolean unZipFile(File originFile, String folderPath){
        File file = null;
        // Entry names without the UTF-8 flag are decoded as GBK; flagged names are read as UTF-8.
        String charsetName = "GBK";
        long startTime = System.currentTimeMillis();
        Debugger.logDebug(TAG,
                "unZipFile start: originFile:" + originFile.getAbsolutePath()
                        + ",folderPath:" + folderPath + " ,charsetName:" + charsetName);
        try (ZipFile zipFile = new ZipFile(originFile, Charset.forName(charsetName))) {
            int BUFFER_SIZE;
            // Creates the target folder up front so the canonical-path check and entry writes have
            // a real base directory.
            FileUtil.ensureDirectory(com.coloros.common.utils.File.fromJavaFile(new File(folderPath)));
            for (Enumeration entries = zipFile.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                Debugger.logDebug(TAG, "unZipFile entry :" + entry.getName());
                if (entry.isDirectory()) {
                    // Drops only the last character, the trailing separator that directory entry
                    // names end with.
                    String entryName = entry.getName().substring(0, entry.getName().length() - 1);
                    Debugger.logDebug(TAG, "unZipFile name :" + entryName);
                    File folder = new File(folderPath + File.separator + entryName);
                    folder.mkdirs();
                } else {
                    InputStream in = null;
                    FileOutputStream out = null;
                    try {
                        in = zipFile.getInputStream(entry);
                        String entryPath = folderPath + File.separator + entry.getName();
                        file = new File(entryPath);
                        // reject entries that would be written outside the target folder
                        if (!file.getCanonicalPath().startsWith(
                                new File(folderPath).getCanonicalPath() + File.separator)) {
                            throw new IOException("unZipFile entry outside target folder: " + entry.getName());
                        }

                        // Parent folders are created here because file entries can appear before,
                        // or without, their directory entries.
                        if(!file.exists()) {
                            File parent = file.getParentFile();
                            if (!parent.exists()) {
                                parent.mkdirs();
                            }
                            file.createNewFile();
                        }
                        out = new FileOutputStream(file);

                        // available() sizes the buffer: 0 bytes gives 4^0 * 1024 = 1024 bytes, 1
                        // MB gives 4^4 = 256 KB, and the cap of 1024 limits it to 1 MB.
                        BUFFER_SIZE = Math.min((int) Math.pow(4, getBufferExponent(in.available())), 1024) * 1024;

                        byte[] buffer = new byte[BUFFER_SIZE];
                        int readLen;
                        // Stops on 0 or -1; read only returns 0 for an empty buffer, which the
                        // minimum size of 1024 rules out.
                        while ((readLen = in.read(buffer)) > 0) {
                            out.write(buffer, 0, readLen);
                        }
                    } finally {
                        Utils.closeQuietly(in);
                        Utils.closeQuietly(out);
                    }
                }
            }
            long endTime = System.currentTimeMillis();
            Debugger.logDebug(TAG, "unZipFile finish: coast: " + (endTime - startTime));
        }  catch (Throwable e) {
            Debugger.logErrorWithThrowable(TAG, "unZipFile error:", e);
            FileUtil.deleteFile(folderPath, true);
            return false;
        }
        return true;
    }

    /**
     * Returns false without creating the zip when the source holds no regular files or cannot be
     * listed.
     */
    public static boolean zipFolder(String sourcePath, String zipFilePath) {
        List<File> fileList = null;
        ZipOutputStream zos = null;
        FileOutputStream fos = null;
        BufferedInputStream bis = null;
        try {
            int BUFFER_SIZE;
            fileList = getSubFiles(new File(sourcePath));
            if (fileList == null || fileList.isEmpty()) {
                return false;
            }
            fos = new FileOutputStream(zipFilePath);
            zos = new ZipOutputStream(fos);
            byte[] buffer = null;
            for (int i = 0; i < fileList.size(); i++) {
                File file = fileList.get(i);
                ZipEntry entry = new ZipEntry(getRelativePath(sourcePath, file));
                // Size and time come from the file on disk, so entries keep the source's
                // last-modified times.
                entry.setSize(file.length());
                entry.setTime(file.lastModified());
                zos.putNextEntry(entry);
                bis = new BufferedInputStream(new FileInputStream(file));

                BUFFER_SIZE = 1024;
                buffer = new byte[BUFFER_SIZE];
                int readLen = 0;
                while ((readLen = bis.read(buffer, 0, BUFFER_SIZE)) != -1) {
                    zos.write(buffer, 0, readLen);
                }
                bis.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closing the zip stream also closes the file stream under it, which is why fos is not
            // closed separately.
            Utils.closeQuietly(zos);
        }
    }

    /**
     * Walks up the parents until one equals the source folder. For source /a/b and file
     * /a/b/c/d.txt the name becomes c/d.txt.
     */
    private static String getRelativePath(String sourcePath, File file) {
        File parentFile = new File(sourcePath);
        String relativePath = file.getName();
        while (true) {
            file = file.getParentFile();
            if (file == null) {
                break;
            }
            if (file.equals(parentFile)) {
                break;
            }
            relativePath = file.getName() + File.separator + relativePath;
        }
        return relativePath;
    }

    /**
     * Adds only regular files; directories are descended into but not listed, so empty folders
     * leave no entry in the archive.
     */
    private static List<File> getSubFiles(File file) {
        List<File> fileList = new ArrayList<>();
        File[] tmp = file.listFiles();
        if (tmp == null) {
            Debugger.logError(TAG, "getSubFiles, tmp == null");
            return null;
        }
        for (int i = 0; i < tmp.length; i++) {
            if (tmp[i].isFile()) {
                fileList.add(tmp[i]);
            }
            if (tmp[i].isDirectory()) {
                fileList.addAll(getSubFiles(tmp[i]));
            }
        }
        return fileList;
    }

    /**
     * Detects the charset of a file from its byte order mark; without one,
     * scans the bytes for a UTF-8 sequence and otherwise falls back to GBK.
     */
    public static String getFileCharset(String fileName) {
        String charset = "GBK";
        byte[] first3Bytes = new byte[3];
        boolean checked = false;
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(fileName));
            bis.mark(0);
            // An empty file returns GBK at once.
            int read = bis.read(first3Bytes, 0, 3);
            if (read == -1) {
                return charset;
            }
            if (first3Bytes[0] == (byte) 0xFF && first3Bytes[1] == (byte) 0xFE) {
                charset = "UTF-16LE";
                checked = true;
            } else if (first3Bytes[0] == (byte) 0xFE && first3Bytes[1] == (byte) 0xFF) {
                charset = "UTF-16BE";
                checked = true;
            } else if (first3Bytes[0] == (byte) 0xEF && first3Bytes[1] == (byte) 0xBB
                    && first3Bytes[2] == (byte) 0xBF) {
                charset = "UTF-8";
                checked = true;
            }
            bis.mark(0);
            // Without a byte order mark the first three bytes are already consumed, so the scan
            // starts at the fourth byte.
            if (!checked) {
                while ((read = bis.read()) != -1) {
                    // A byte of 0xF0 or above, or a stray continuation byte, ends the scan and
                    // leaves GBK as the result.
                    if (read >= 0xF0) {
                        break;
                    }
                    if (0x80 <= read && read <= 0xBF) {
                        break;
                    }
                    // A valid two-byte sequence keeps scanning but does not by itself select
                    // UTF-8; a file of only such pairs stays GBK.
                    if (0xC0 <= read && read <= 0xDF) {
                        read = bis.read();
                        if (0x80 <= read && read <= 0xBF) {
                            continue;
                        } else {
                            break;
                        }
                    } else if (0xE0 <= read && read <= 0xEF) {
                        read = bis.read();
                        if (0x80 <= read && read <= 0xBF) {
                            read = bis.read();
                            if (0x80 <= read && read <= 0xBF) {
                                charset = "UTF-8";
                            }
                            break;
                        } else {
                            break;
                        }
                    }
                }
            }

        } catch (Exception e) {
            // A missing or unreadable file is only printed, and the method returns whatever
            // charset was set before the error, GBK by default.
            e.printStackTrace();
        } finally {
            try {
                if(bis != null){
                    bis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return charset;
    }
}
