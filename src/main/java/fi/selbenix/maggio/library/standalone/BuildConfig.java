package fi.selbenix.maggio.library.standalone;

@SuppressWarnings("all")
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ctinsider.newsapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "examplenews";
  public static final int VERSION_CODE = 2021120040;
  public static final String VERSION_NAME = "202112.4";
  public static final boolean IS_PREVIEW = false;
  public static final String SDK_GIT_COMMIT = "HEAD";
}
