/*
 * Inflates or binds the location-permission layout and keeps its root and two required views;
 * inflate builds the view tree and passes it to bind, which looks up both views and fails at once
 * if either one is missing.
 */
package io.zenlenix.thailand.dms.prod.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.zenlenix.thailand.dms.prod.R;

/**
 * View binding of layout/fragment_location_permission.xml, as the viewBinding build feature writes
 * it (this build runs no binding compiler): the root and the two views LocationPermissionFragment
 * uses.
 */
public final class FragmentLocationPermissionBinding {

    private final View rootView;

    public final TextView permissionMessage;

    public final View allowButton;

    private FragmentLocationPermissionBinding(View rootView, TextView permissionMessage, View allowButton) {
        this.rootView = rootView;
        this.permissionMessage = permissionMessage;
        this.allowButton = allowButton;
    }

    public View getRoot() {
        return rootView;
    }

    public static FragmentLocationPermissionBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentLocationPermissionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is always inflated unattached, so a given parent only supplies layout params,
        // and it is added to that parent below only when asked.
        View root = inflater.inflate(R.layout.fragment_location_permission, parent, false);
        if (attachToParent) {
            // When attachToParent is true, the parent must not be null.
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentLocationPermissionBinding bind(View rootView) {
        TextView permissionMessage = rootView.findViewById(R.id.permissionMessage);
        View allowButton = rootView.findViewById(R.id.allowButton);
        if (permissionMessage == null || allowButton == null) {
            // The message names only the first missing view, checking the permission message
            // before the allow button.
            throw new NullPointerException("Missing required view in fragment_location_permission: "
                    + (permissionMessage == null ? "permissionMessage" : "allowButton"));
        }
        return new FragmentLocationPermissionBinding(rootView, permissionMessage, allowButton);
    }
}
