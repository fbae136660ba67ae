package fi.selbenix.maggio.library.preview;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import fi.selbenix.maggio.library.LibraryDeployment;

/** The preview build: what its BuildConfig.IS_PREVIEW says, for a test run. */
@Implements(LibraryDeployment.class)
public class PreviewDeploymentShadow {
    @Implementation
    public static boolean isPreview() {
        return true;
    }
}
