/*
 * Wraps a java.io.File and forwards each operation to it, converting any java.io.File results back
 * through fromJavaFile. Equality, ordering and hashing all come from the wrapped java.io.File, so
 * two wrappers are equal exactly when their abstract paths compare equal, and hashCode stays
 * consistent with equals.
 */
package com.coloros.common.utils;

import java.io.FileFilter;
import java.io.IOException;

public class File implements Comparable {

    public static final String SEPARATOR = java.io.File.separator;
    public static final char SEPARATOR_CHAR = java.io.File.separatorChar;
    private java.io.File file;

    /**
     * Uses the raw Comparable type, so any Object is accepted here, and anything other than this
     * wrapper fails the cast with ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        return compareToFile((File) o);
    }

    /**
     * Null maps to null, so getParentFile can pass on a missing parent unchanged.
     */
    public static File fromJavaFile(java.io.File file) {
        if (file == null) {
            return null;
        }
        return new File(file);
    }


    public File(String path) {
        file = new java.io.File(path);
    }

    private File(java.io.File javaFile) {
        file = javaFile;
    }

    public File(String dirPath, String name) {
        file = new java.io.File(dirPath, name);
    }

    /**
     * dir must not be null, because its wrapped file is read before delegating.
     */
    public File(File dir, String name) {
        this(dir.toJavaFile(), name);
    }

    public File(java.io.File dir, String name) {
        file = new java.io.File(dir, name);
    }

    public java.io.File toJavaFile() {
        return file;
    }

    public String getName() {
        return file.getName();
    }

    public String getParentPath() {
        return file.getParent();
    }

    public String getPath() {
        return file.getPath();
    }

    /**
     * Null when the path has no parent, for example a bare file name or the root.
     */
    public File getParentFile() {
        return fromJavaFile(file.getParentFile());
    }

    public boolean exists() {
        return file.exists();
    }

    public String getAbsolutePath() {
        return file.getAbsolutePath();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public boolean isFile() {
        return file.isFile();
    }

    public long lastModified() {
        return file.lastModified();
    }

    public long length() {
        return file.length();
    }

    public boolean createNewFile() throws IOException {
        return file.createNewFile();
    }

    public boolean delete() {
        return file.delete();
    }

    public void deleteOnExit() {
        file.deleteOnExit();
    }

    /**
     * Null when java.io.File.listFiles returns null, which happens when this is not a directory or
     * an I/O error occurs; an empty directory gives an empty array.
     */
    public File[] listFiles() {
        java.io.File[] javaFiles = file.listFiles();
        if (javaFiles == null) {
            return null;
        }
        File[] files = new File[javaFiles.length];
        for (int i = 0; i < javaFiles.length; ++i) {
            files[i] = fromJavaFile(javaFiles[i]);
        }
        return files;
    }

    /**
     * Same null rule as listFiles; the filter receives java.io.File objects, not wrappers.
     */
    public File[] listFilesFiltered(FileFilter filter) {
        java.io.File[] javaFiles = file.listFiles(filter);
        if (javaFiles == null) {
            return null;
        }
        File[] files = new File[javaFiles.length];
        for (int i = 0; i < javaFiles.length; ++i) {
            files[i] = fromJavaFile(javaFiles[i]);
        }
        return files;
    }

    public boolean mkdirs() {
        return file.mkdirs();
    }

    public boolean renameTo(File destFile) {
        return file.renameTo(destFile.toJavaFile());
    }

    public boolean setLastModified(long milliSeconds) {
        return file.setLastModified(milliSeconds);
    }

    @Override
    public boolean equals(Object other) {
        return other != null
                && other instanceof File
                && compareToFile((File) other) == 0;
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }

    @Override
    public String toString() {
        return file.getPath();
    }

    /**
     * Compares abstract path names the way java.io.File does, without touching the file system;
     * another must not be null.
     */
    public int compareToFile(File another) {
        return file.compareTo(another.toJavaFile());
    }
}
