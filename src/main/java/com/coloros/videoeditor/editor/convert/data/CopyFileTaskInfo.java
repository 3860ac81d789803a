/*
 * Tracks one file copy: its source Uri, destination path, an integer copy state and the set of
 * tasks still waiting on that copy.
 */
package com.coloros.videoeditor.editor.convert.data;

import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

public class CopyFileTaskInfo<Task> {
    private Uri mFileUri = null;
    /**
     * Starts at 0; other state values are decided by whoever calls setCopyState.
     */
    private int mCopyState = 0;
    private String mDestFilePath;
    /**
     * Because this is a HashSet, a task appears at most once, judged by its equals and hashCode.
     */
    private Set<Task> mToDoCopyFileTaskSet = new HashSet<>();

    public void setFileUri(Uri fileUri) {
        mFileUri = fileUri;
    }

    public String getDestFilePath() {
        return mDestFilePath;
    }

    public void setDestFilePath(String destFilePath) {
        mDestFilePath = destFilePath;
    }

    public int getCopyState() {
        return mCopyState;
    }

    public void setCopyState(int copyState) {
        mCopyState = copyState;
    }

    public boolean addCopyFileTask(Task task) {
        // Returns false when the task is already pending.
        return mToDoCopyFileTaskSet.add(task);
    }

    public boolean removeCopyFileTask(Task task) {
        // Returns false when the task was not pending.
        return mToDoCopyFileTaskSet.remove(task);
    }

    public Set<Task> getToDoCopyFileTaskSet() {
        // Returns the live set, so changes made through it alter this object's pending tasks.
        return mToDoCopyFileTaskSet;
    }

    public void clearToDoCopyFileTasks() {
        if (mToDoCopyFileTaskSet != null && !mToDoCopyFileTaskSet.isEmpty()) {
            mToDoCopyFileTaskSet.clear();
        }
    }

    @Override
    public String toString() {
        return "CopyFileTaskInfo{" +
                "mFileUri=" + mFileUri +
                ", mCopyState=" + mCopyState +
                ", mDestFilePath='" + mDestFilePath + '\'' +
                ", mToDoCopyFileTaskSet.size=" + mToDoCopyFileTaskSet.size() +
                '}';
    }
}
