package bg.vd.vtomvid.appopenad;

/**
 * App-open ads are an ad service and are not part of this build; the screens still keep the flag
 * that tells whether such an ad may show (false while a job runs).
 */
public class AppOpenManager {
    public static boolean isShowArea = true;
}
