/*
 * Binds R.layout.m_editorial_pick, a LinearLayout holding an ImageView with id m_image and a
 * TextView with id m_name, into an object with one final field per view. bind looks up the image
 * first, then the name, and throws NullPointerException naming whichever is missing.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.maggio.library.standalone.R;

public final class MEditorialPickBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final ImageView mImage;
    @NonNull
    public final TextView mName;

    private MEditorialPickBinding(@NonNull LinearLayout rootView, @NonNull ImageView mImage, @NonNull TextView mName) {
        this.rootView = rootView;
        this.mImage = mImage;
        this.mName = mName;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MEditorialPickBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MEditorialPickBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that inflate returns the LinearLayout root for bind, not
        // parent.
        View root = inflater.inflate(R.layout.m_editorial_pick, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MEditorialPickBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.m_image;
            ImageView mImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (mImage != null) {
                id = R.id.m_name;
                TextView mName = (TextView) ViewBindings.findChildViewById(rootView, id);
                if (mName != null) {
                    // The root is cast only after both children were found, so a missing child is
                    // reported in preference to a wrong root type.
                    return new MEditorialPickBinding((LinearLayout) rootView, mImage, mName);
                }
            }
            break missingId;
        }
        // If both views are absent, id is still R.id.m_image, since the chain stops at the first
        // failed lookup.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
