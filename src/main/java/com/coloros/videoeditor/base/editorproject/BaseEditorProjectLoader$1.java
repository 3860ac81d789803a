package com.coloros.videoeditor.base.editorproject;

import com.coloros.common.thread.ThreadPool;

import java.util.List;

/**
 * Queries all projects off the main thread and publishes them through projectListLiveData.
 * listener and loader must be set before the job runs.
 */
class BaseEditorProjectLoader$1 implements ThreadPool.Job {
    BaseEditorProjectLoader.OnLoadListener listener;
    BaseEditorProjectLoader loader;

    @Override
    public Object run(ThreadPool.JobContext jc) {
        return runLoadJob(jc);
    }

    public Void runLoadJob(ThreadPool.JobContext jc) {
        List projects = loader.queryProjects(listener);
        // postValue delivers the list on the main thread, so this is safe to call from a pool
        // thread.
        loader.projectListLiveData.postValue(projects);
        return null;
    }
}
