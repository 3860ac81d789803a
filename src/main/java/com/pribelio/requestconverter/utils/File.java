/*
 * Wraps a java.io.File and forwards each operation to it, returning this wrapper type wherever the
 * platform class would return a file or file array. Static getFile turns a platform file into a
 * wrapper and maps null to null, and listRoots and the listFiles methods apply it element by
 * element, so a null array from the platform stays null. getFile() hands the wrapped platform file
 * to APIs that need one, such as streams. Equality, ordering and hashing all come from the wrapped
 * path.
 */
package com.pribelio.requestconverter.utils;

import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;

public class File implements Comparable<File> {

    public final static String separator = java.io.File.separator;
    public final static char separatorChar = java.io.File.separatorChar;

    /**
     * Assigned only in constructors; the private constructor stores the given object as is, so the
     * wrapper and its caller share it.
     */
    private java.io.File mFile;

    public static File getFile(java.io.File file) {
        if (file == null) {
            // Returning null here lets getParentFile and the other wrapping methods pass a
            // platform null through unchanged.
            return null;
        }
        return new File(file);
    }

    public static File[] listRoots() {
        java.io.File[] files = java.io.File.listRoots();
        if (files == null) {
            return null;
        }
        File[] results = new File[files.length];

        for (int i = 0; i < files.length; i++) {
            results[i] = File.getFile(files[i]);
        }
        return results;
    }

    public static File createTempFile(String prefix, String suffix, File directory)
            throws IOException {
        // A null directory is passed on as null, so the platform uses its default temporary
        // folder.
        return File.getFile(java.io.File.createTempFile(prefix, suffix,
                (directory == null) ? null : directory.getFile()));
    }

    public static File createTempFile(String prefix, String suffix) throws IOException {
        return createTempFile(prefix, suffix, null);
    }

    public File(String path) {
        mFile = new java.io.File(path);
    }

    private File(java.io.File file) {
        mFile = file;
    }

    public File(String dirPath, String fileName) {
        mFile = new java.io.File(dirPath, fileName);
    }

    public File(File dirFile, String fileName) {
        // dirFile must not be null, since its platform file is taken before the delegated
        // constructor runs.
        this(dirFile.getFile(), fileName);
    }

    public File(java.io.File dirFile, String fileName) {
        mFile = new java.io.File(dirFile, fileName);
    }

    public java.io.File getFile() {
        return mFile;
    }

    public String getName() {
        return mFile.getName();
    }

    public String getParent() {
        return mFile.getParent();
    }

    public String getPath() {
        return mFile.getPath();
    }

    public File getParentFile() {
        return File.getFile(mFile.getParentFile());
    }

    public boolean isAbsolute() {
        return mFile.isAbsolute();
    }

    public boolean exists() {
        return mFile.exists();
    }

    public File getAbsoluteFile() {
        return File.getFile(mFile.getAbsoluteFile());
    }

    public String getAbsolutePath() {
        return mFile.getAbsolutePath();
    }

    public String getCanonicalPath() throws IOException {
        return mFile.getCanonicalPath();
    }

    public File getCanonicalFile() throws IOException {
        return File.getFile(mFile.getCanonicalFile());
    }

    public boolean canRead() {
        return mFile.canRead();
    }

    public boolean canWrite() {
        return mFile.canWrite();
    }

    public boolean isDirectory() {
        return mFile.isDirectory();
    }

    public boolean isFile() {
        return mFile.isFile();
    }

    public boolean isHidden() {
        return mFile.isHidden();
    }

    public long lastModified() {
        return mFile.lastModified();
    }

    public long length() {
        return mFile.length();
    }

    public boolean createNewFile() throws IOException {
        return mFile.createNewFile();
    }

    public boolean delete() {
        return mFile.delete();
    }

    public void deleteOnExit() {
        mFile.deleteOnExit();
    }

    public String[] list() {
        return mFile.list();
    }

    public String[] list(FilenameFilter filter) {
        return mFile.list(filter);
    }

    public File[] listFiles() {
        java.io.File[] files = mFile.listFiles();
        if (files == null) {
            return null;
        }
        // Elements are wrapped in the platform's order; the three listFiles variants differ only
        // in the filter given to the platform.
        File[] destFiles = new File[files.length];
        for (int i = 0; i < files.length; i++) {
            destFiles[i] = File.getFile(files[i]);
        }
        return destFiles;
    }

    public File[] listFiles(FilenameFilter filter) {
        java.io.File[] files = mFile.listFiles(filter);
        if (files == null) {
            return null;
        }
        File[] destFiles = new File[files.length];
        for (int i = 0; i < files.length; i++) {
            destFiles[i] = File.getFile(files[i]);
        }
        return destFiles;
    }

    public File[] listFiles(FileFilter filter) {
        java.io.File[] files = mFile.listFiles(filter);
        if (files == null) {
            return null;
        }
        File[] destFiles = new File[files.length];
        for (int i = 0; i < files.length; i++) {
            destFiles[i] = File.getFile(files[i]);
        }
        return destFiles;
    }

    public boolean mkdir() {
        return mFile.mkdir();
    }

    public boolean mkdirs() {
        return mFile.mkdirs();
    }

    public boolean renameTo(File dest) {
        // dest must not be null, since its platform file is unwrapped first.
        return mFile.renameTo(dest.getFile());
    }

    public boolean setLastModified(long time) {
        return mFile.setLastModified(time);
    }

    public boolean setReadOnly() {
        return mFile.setReadOnly();
    }

    public boolean setWritable(boolean writable, boolean onlyOwnerWritable) {
        return mFile.setWritable(writable, onlyOwnerWritable);
    }

    public boolean setWritable(boolean writable) {
        // The one-argument setters pass true for the owner-only flag, matching the platform's own
        // one-argument form.
        return setWritable(writable, true);
    }

    public boolean setReadable(boolean readable, boolean onlyOwnerReadable) {
        return mFile.setReadable(readable, onlyOwnerReadable);
    }

    public boolean setReadable(boolean readable) {
        return setReadable(readable, true);
    }

    public boolean setExecutable(boolean executable, boolean onlyOwnerExecutable) {
        return mFile.setExecutable(executable, onlyOwnerExecutable);
    }

    public boolean setExecutable(boolean executable) {
        return setExecutable(executable, true);
    }

    public boolean canExecute() {
        return mFile.canExecute();
    }

    public long getTotalSpace() {
        return mFile.getTotalSpace();
    }

    public long getFreeSpace() {
        return mFile.getFreeSpace();
    }

    public long getUsableSpace() {
        return mFile.getUsableSpace();
    }

    @Override
    public boolean equals(Object o) {
        // Two wrappers are equal when their wrapped paths compare as equal, which keeps equals
        // consistent with compareTo and with the delegated hashCode.
        return o != null && o instanceof File && compareTo((File) o) == 0;
    }

    @Override
    public int hashCode() {
        return mFile.hashCode();
    }

    @Override
    public String toString() {
        return mFile.getPath();
    }

    @Override
    public int compareTo(File another) {
        // Compares abstract pathnames as java.io.File defines them, so two different paths to the
        // same file are unequal; another must not be null.
        return mFile.compareTo(another.getFile());
    }
}
