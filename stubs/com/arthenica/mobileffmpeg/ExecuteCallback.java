// Stand-in for mobile-ffmpeg's ExecuteCallback (native Android library, not served): see FFmpeg.
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
