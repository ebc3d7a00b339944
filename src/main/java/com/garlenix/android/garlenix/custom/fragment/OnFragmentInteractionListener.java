package com.garlenix.android.garlenix.custom.fragment;

import android.net.Uri;

/**
 * This interface must be implemented by activities that contain this
 * fragment to allow an interaction in this fragment to be communicated
 * to the activity and potentially other fragments contained in that
 * activity.
 */
public interface OnFragmentInteractionListener {
    /**
     * Passes an interaction in the fragment, given as a Uri, to the host activity.
     */
    public void onFragmentInteraction(Uri uri);
}
