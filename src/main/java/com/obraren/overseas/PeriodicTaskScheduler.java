/*
 * Runs TaiChiEventManager.fetchEvents on a Timer thread through a singleton scheduler. start
 * creates the Timer and a ReportTask, and the task runs at once and then every 30 seconds.
 */
package com.obraren.overseas;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A scheduler class to run the single task periodically.
 */
public class PeriodicTaskScheduler {
    private static PeriodicTaskScheduler instance;
    private static long intervalMillis = 30000;

    public static synchronized PeriodicTaskScheduler getInstance() {
        if (instance == null) {
            synchronized (PeriodicTaskScheduler.class) {
                if (instance == null) {
                    instance = new PeriodicTaskScheduler();
                }
            }
        }
        return instance;
    }

    public void start(Context context) {
        Timer timer = new Timer();
        TimerTask reportTask = new ReportTask(context);
        // Each call to start creates its own Timer and task, with the first run after a delay of 0
        // and later runs at a fixed rate of 30000 ms.
        timer.scheduleAtFixedRate(reportTask, 0, intervalMillis);
    }

    public static class ReportTask extends TimerTask {
        private final Context appContext;

        private ReportTask(Context context) {
            appContext = context;
        }

        @Override
        public void run() {
            // The task does not hold the manager; it looks it up on every run from the application
            // context.
            TaiChiEventManager eventManager = TaiChiEventManager.getInstance(appContext.getApplicationContext());
            eventManager.fetchEvents();
        }
    }
}
