package com.dorlebex.sdk.api.anr_handler;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Runs onStart on a background thread and waits for it for a limited time,
 * reporting onSuccess when it finishes in time and onANRDetected otherwise.
 * @param <Params> the param that is passed to onStart.
 * @param <Result> the value returned by onStart.
 */
public abstract class ANRBuster<Params, Result> {

    private int ANR_TIMEOUT = 5000;
    private int TIMEOUT_MARGIN = 1500;
    private Params mParam;
    private volatile Result mResult;
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    Callable<Boolean> mCallable = new Callable<Boolean>() {

        @Override
        public Boolean call() {

            mResult = onStart(mParam);
            return true;
        }
    };

    /**
     * Reuses the param from the last start(Params) call, or null if there was none.
     */
    public Result start() {
        execute();
        return mResult;
    }

    private void execute() {
        try {
            // Waits 5000 - 1500 = 3500 ms. On timeout the task is not cancelled and keeps the
            // single executor thread busy, so later calls queue behind it. The value returned is
            // null unless this call's onStart has returned.
            mResult = null;
            executorService.submit(mCallable)
                    .get(ANR_TIMEOUT - TIMEOUT_MARGIN, TimeUnit.MILLISECONDS);
            onSuccess();
        } catch (ExecutionException ex) {
            ex.printStackTrace();
        } catch (TimeoutException ex) {
            onANRDetected();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public abstract void onANRDetected();

    public abstract Result onStart(Params param);

    public abstract void onSuccess();

    public Result start(Params param) {
        mParam = param;
        execute();
        return mResult;
    }
}
