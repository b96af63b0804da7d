package com.torrelia.os;

/**
 * 项目内使用的异步任务，即 Android 的 AsyncTask
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
