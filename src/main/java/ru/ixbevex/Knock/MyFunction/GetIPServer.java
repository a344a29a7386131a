package ru.ixbevex.Knock.MyFunction;

import android.os.AsyncTask;
import android.util.Log;

import java.util.concurrent.TimeUnit;

/**
 * Asks the address service for the server IP. getIp is called on the service's main thread, so
 * CallAPI runs on the pool and this waits for it with a timeout.
 */
public class GetIPServer {
    private static final String LOG_TAG = "MyLogs [GetIPServer]";
    private static final long TIMEOUT_MS = 2000;

    public GetIPServer() {
    }

    // ip сервера, "0.0.0.0" или "error"
    public String getIp() {
        CallAPI callAPI = new CallAPI();
        try {
            // Waits at most TIMEOUT_MS, 2 s. A timeout, an interruption or an exception inside
            // CallAPI lands in the catch below.
            String ip = callAPI.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                    .get(TIMEOUT_MS, TimeUnit.MILLISECONDS);
            return ip == null ? "error" : ip;
        } catch (Exception e) {
            // Interrupts the task still running after a timeout.
            callAPI.cancel(true);
            Log.e(LOG_TAG, "[getIp] error [" + e + "]");
            return "error";
        }
    }
}
