/*
 * Routes a dialog button click to one of three handlers, chosen by the tag each constructor
 * stores. Tag 0 switches the stored profile to internal storage through LaunchActivity. Tag 1
 * hands the activity, resources, dialog and button index to a static helper on ActivityHelpers.
 * Any other tag, which only the LibraryActivity constructor sets (to 2), hands that activity and
 * its button array to a static method on LibraryActivity.
 */
package fi.selbenix.maggio.library.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;

import fi.selbenix.editions.internal.model.AlertConfiguration;
import fi.selbenix.maggio.library.UserProfile;

public final /* synthetic */ class LaunchActivity$$ExternalSyntheticLambda1 implements DialogInterface.OnClickListener {
    /**
     * Set only by the constructors, to 0, 1 or 2; onClick treats any value other than 0 or 1 the
     * same as 2.
     */
    public final /* synthetic */ int classId;
    /**
     * Cast back in onClick to the type its tag's constructor stored, so the tag and this pair must
     * always be set together.
     */
    public final /* synthetic */ Object first;
    public final /* synthetic */ Object second;

    public /* synthetic */ LaunchActivity$$ExternalSyntheticLambda1(LibraryActivity libraryActivity, AlertConfiguration.Button[] buttonArr) {
        this.classId = 2;
        this.first = libraryActivity;
        this.second = buttonArr;
    }

    public /* synthetic */ LaunchActivity$$ExternalSyntheticLambda1(Activity activity, Resources resources) {
        this.classId = 1;
        this.first = activity;
        this.second = resources;
    }

    public /* synthetic */ LaunchActivity$$ExternalSyntheticLambda1(UserProfile userProfile, Activity activity) {
        this.classId = 0;
        this.first = userProfile;
        this.second = activity;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.classId) {
            case 0:
                LaunchActivity.setStorageLocationToInternal((UserProfile) this.first, (Activity) this.second);
                return;
            case 1:
                ActivityHelpers.$r8$lambda$Lm5HqJT69zwaCVdE70_SreMTbHU((Activity) this.first, (Resources) this.second, dialogInterface, i);
                return;
            default:
                LibraryActivity.$r8$lambda$qDcJYugQSB7f9A9vnRX4okcIMy4((LibraryActivity) this.first, (AlertConfiguration.Button[]) this.second, dialogInterface, i);
                return;
        }
    }
}
