// Stand-in for mobile-ffmpeg's FFmpeg (native Android library, not served): executeAsync hands the
// arguments to the machine's ffmpeg program on a worker thread and reports its exit code through the
// callback on the main thread.
package com.arthenica.mobileffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class FFmpeg {
    private static final AtomicLong executionIds = new AtomicLong(3000);

    public static long executeAsync(final String[] arguments, final ExecuteCallback callback) {
        final long executionId = executionIds.incrementAndGet();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int returnCode = execute(arguments);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.apply(executionId, returnCode);
                    }
                });
            }
        }, "ffmpeg-" + executionId).start();
        return executionId;
    }

    static int execute(String[] arguments) {
        // Unlike the library, which runs ffmpeg inside the app, this stub puts these options
        // before the caller's arguments, so only errors are printed and stdin is never read.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin", "-hide_banner", "-loglevel", "error"));
        command.addAll(Arrays.asList(arguments));
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            byte[] output = process.getInputStream().readAllBytes();
            int returnCode = process.waitFor();
            if (returnCode != 0)
                Log.w(Config.TAG, new String(output));
            return returnCode;
        } catch (Exception e) {
            Log.e(Config.TAG, "ffmpeg did not run", e);
            return 1;
        }
    }
}
