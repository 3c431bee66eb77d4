package com.ralmerix.unity.mobile.android;

import android.content.Context;

import androidx.work.Configuration;
import androidx.work.ListenableWorker;
import androidx.work.impl.Scheduler;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.ralmerix.unity.stubs.StandIns;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What work-testing's WorkManagerTestInitHelper does, for this test's application: a WorkManager (in-memory database)
 * that starts each work as soon as it is due, its constraints taken as met (a phone with a network), periodic work
 * once per period. The app's statics outlive a Robolectric test, so the WorkManager the manifest starts belongs to
 * the first test's application: a test that runs workers uses the rule TestWorkManager.Started (or start()).
 */
public final class TestWorkManager extends WorkManagerImpl {

    /** JUnit rule: WorkManager.getInstance(...) answers with a new TestWorkManager during each test, then with its own instance again. */
    public static final class Started extends ExternalResource {
        private TestWorkManager workManager;

        @Override
        protected void before() {
            workManager = start();
        }

        @Override
        protected void after() {
            // Waits for running work before the delegate is removed, so no work from this test
            // finishes during the next one.
            StandIns.waitUntilQuiet(10); // this test's work ends in this test
            // With no delegate, WorkManager.getInstance(...) answers with its own instance again.
            WorkManagerImpl.setDelegate(null);
        }

        public TestWorkManager get() {
            return workManager;
        }
    }

    /**
     * Static and shared by every instance; a work id is recorded when WhenDue starts it.
     */
    private static final Map<String, String> WORKER_OF = new ConcurrentHashMap<>(); // work id -> worker class
    private final Map<String, Integer> runs = new ConcurrentHashMap<>();

    private TestWorkManager(Context context, Configuration configuration) {
        // The final true gives the in-memory database.
        super(context, configuration, new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true);
        // Called whenever a work ends. Work that WhenDue did not start has no entry and is not
        // counted.
        getProcessor().addExecutionListener((workSpecId, needsReschedule) -> {
            String worker = WORKER_OF.get(workSpecId);
            if (worker != null) {
                runs.merge(worker, 1, Integer::sum);
            }
        });
    }

    /** Makes WorkManager.getInstance(...) answer with a new TestWorkManager until the next start (the rule Started also ends it). */
    public static TestWorkManager start() {
        TestWorkManager workManager = new TestWorkManager(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
        WorkManagerImpl.setDelegate(workManager);
        return workManager;
    }

    /** How many times a work of this worker class has finished (the finish is reported on the main looper). */
    public int runs(Class<? extends ListenableWorker> worker) {
        return runs.getOrDefault(worker.getName(), 0);
    }

    @Override
    public List<Scheduler> createSchedulers(Context context, Configuration configuration, TaskExecutor taskExecutor) {
        // The only scheduler, so no system job or alarm scheduling takes place.
        return Collections.singletonList(new WhenDue(this));
    }

    /** Starts each work whose next run time has come; later runs of periodic work would need the clock to move. */
    private static final class WhenDue implements Scheduler {
        private final WorkManagerImpl workManager;

        WhenDue(WorkManagerImpl workManager) {
            this.workManager = workManager;
        }

        @Override
        public void schedule(WorkSpec... workSpecs) {
            for (WorkSpec spec : workSpecs) {
                // Work due later is not started here; it waits for another schedule call.
                if (spec.calculateNextRunTime() <= System.currentTimeMillis()) {
                    // Recorded before starting, so the execution listener can find the worker
                    // class when the work ends.
                    WORKER_OF.put(spec.id, spec.workerClassName);
                    workManager.startWork(spec.id);
                }
            }
        }

        @Override
        public void cancel(String workSpecId) {
            workManager.stopWork(workSpecId);
        }

        @Override
        public boolean hasLimitedSchedulingSlots() {
            return true;
        }
    }
}
