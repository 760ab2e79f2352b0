/*
 * Runs cached-data reporting as a scheduled job. onStartJob starts an AsyncTask and returns true,
 * meaning the work continues off the main thread. If CacheReporter has no context yet, the task
 * finishes the job and asks for a reschedule. Otherwise it asks CacheReporter to report cached
 * data. On completion, Android N and above finish with reschedule and call scheduleJob again,
 * while older versions finish without reschedule.
 */
package com.base.infoc.base;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.AsyncTask;
import android.os.Build;

import com.base.infoc.callback.ReportCallback;
import com.base.infoc.util.LogUtil;

@TargetApi(value = 21)
public class MyJobService extends JobService {

    /**
     * Holds the latest task so onStopJob can cancel it; each start replaces it.
     */
    private ReportTask reportTask;

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        LogUtil.d("onStartJob");
        reportTask = new ReportTask();
        reportTask.execute(jobParameters);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        LogUtil.d("onStopJob");
        if (reportTask != null) {
            reportTask.cancel(true);
        }
        // Returning true asks the system to reschedule the stopped job.
        return true;
    }

    final class ReportTask extends AsyncTask<JobParameters, Void, Void> {
        @Override
        protected final Void doInBackground(final JobParameters... params) {
            CacheReporter cacheReporter = CacheReporter.getInstance();
            if (cacheReporter.context == null) {
                LogUtil.w("初始化失败，关闭jobschedule");
                // Rescheduling lets the job retry after init has given CacheReporter a context.
                jobFinished(params[0], true);
                return null;
            }
            LogUtil.d("jobschedule事件检查缓存数据");
            cacheReporter.reportCacheData(new ReportCallback() {
                @Override
                public void onComplete() {
                    LogUtil.d("jobschedule执行上报完成");
                    // The version split decides the reschedule flag: true plus a fresh scheduleJob
                    // on N and above, false below.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        jobFinished(params[0], true);
                        cacheReporter.scheduleJob();
                    } else {
                        jobFinished(params[0], false);
                    }
                }
            });
            return null;
        }
    }
}
