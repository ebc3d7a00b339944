/*
 * Offers five share rows that spread a message made of a string resource and a fixed link. One row
 * builds Facebook SDK link content and opens its share dialog, then returns. Each of the other
 * four rows fills an Intent, logs a button-click event through AnalyticsManager using the
 * FirebaseAnalytics instance created in onCreate, and starts the intent. If no app can take the
 * intent, a toast reports it. The host must implement OnFragmentInteractionListener, which
 * onAttach enforces.
 */
package com.garlenix.android.garlenix.fragment.Share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.garlenix.android.garlenix.R;
import com.garlenix.android.garlenix.custom.fragment.OnFragmentInteractionListener;
import com.garlenix.android.garlenix.manager.analytics.AnalyticsManager;

public class InviteFriendsFragment extends Fragment
        implements View.OnClickListener {

    /**
     * Analytics identifiers named after the share rows; onClick passes the matching one to
     * registerButtonClickEvent for the four intent-based rows.
     */
    public static final String ANALYTICS_FACEBOOK_BTN_ID = "facebook_button";
    public static final String ANALYTICS_TWITTER_BTN_ID = "twitter_button";
    public static final String ANALYTICS_WHATSAPP_BTN_ID = "whatsapp_button";
    public static final String ANALYTICS_EMAIL_BTN_ID = "email_button";
    public static final String ANALYTICS_ANY_BTN_ID = "any_button";

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Row views assigned in onCreateView; they all share this fragment as their click listener.
     */
    View shareByFacebookButton;
    View shareByTwitterButton;
    View shareByWhatsappButton;
    View shareByEmailButton;
    View shareByAnyButton;

    private OnFragmentInteractionListener mListener;

    /**
     * Link appended to every share message and used as the content URL of the Facebook share.
     */
    private static final String shareUrl = "http://www.partyshare.example";

    /**
     * Created once in onCreate; onClick wraps it in a new AnalyticsManager on each click.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    public InviteFriendsFragment() {
        // Required empty public constructor
    }

    public static InviteFriendsFragment newInstance(String param1, String param2) {
        InviteFriendsFragment fragment = new InviteFriendsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getContext is available here because onAttach has already run.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.getContext());
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_invite_friends, container, false);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        getActivity().setTitle(this.getResources().getString(R.string.title_fragment_share));

        shareByFacebookButton = rootView.findViewById(R.id.share_by_facebook_row);
        shareByTwitterButton = rootView.findViewById(R.id.share_by_twitter_row);
        shareByWhatsappButton = rootView.findViewById(R.id.share_by_whatsapp_row);
        shareByEmailButton = rootView.findViewById(R.id.share_by_email_row);
        shareByAnyButton = rootView.findViewById(R.id.share_by_any_row);

        // All five rows use this fragment as listener, and onClick tells them apart by view id.
        shareByFacebookButton.setOnClickListener(this);
        shareByTwitterButton.setOnClickListener(this);
        shareByWhatsappButton.setOnClickListener(this);
        shareByEmailButton.setOnClickListener(this);
        shareByAnyButton.setOnClickListener(this);

        return rootView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        Intent sendIntent = new Intent();
        String fullUrl = shareUrl;
        String simpleMsg = getString(R.string.share_garlenix_text);
        // The text is the resource string, a single space, then the link; for a resource "Join me"
        // the message is "Join me " followed by the link.
        String msg = simpleMsg + " " + fullUrl;
        // Set by the matching case below and sent with the analytics event after the switch.
        String analyticsButtonId = "";

        switch (v.getId()) {
            case R.id.share_by_facebook_row: {
                // Facebook shares through its own dialog and is not tracked in analytics
                ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                        .setContentTitle(getString(R.string.share_garlenix_title))
                        .setContentDescription(msg)
                        .setContentUrl(Uri.parse(fullUrl))
                        .setImageUrl(Uri.parse("https://s3-eu-west-1.amazonaws.com/partyshare-public/share/partyshare_share_image.png"))
                        .build();
                // Returning here skips both the analytics event and startActivity, which apply
                // only to the intent-based rows.
                ShareDialog.show(getActivity(), shareLinkContent);
                return;
            }
            case R.id.share_by_twitter_row: {
                analyticsButtonId = ANALYTICS_TWITTER_BTN_ID;
                sendIntent.setType("text/plain");
                // Setting a package limits the intent to that one app; if it is not installed,
                // startActivity throws ActivityNotFoundException, which is caught below.
                sendIntent.setPackage("com.twitter.android");
                sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                break;
            }
            case R.id.share_by_whatsapp_row: {
                analyticsButtonId = ANALYTICS_WHATSAPP_BTN_ID;
                // ACTION_SEND with plain text and a fixed package hands the message straight to
                // that app.
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.setPackage("com.whatsapp");
                sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                break;
            }
            case R.id.share_by_email_row: {
                analyticsButtonId = ANALYTICS_EMAIL_BTN_ID;
                // This row sets an HTML type and a subject but no package, so the system picks
                // among apps that accept that type.
                sendIntent.setType("text/html");
                sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                        getString(R.string.share_garlenix_subject));
                break;
            }
            case R.id.share_by_any_row: {
                analyticsButtonId = ANALYTICS_ANY_BTN_ID;
                // No package is set, so any app that accepts plain text can take the message along
                // with the subject.
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                        getString(R.string.share_garlenix_subject));
                break;
            }
        }

        // The event is logged before the launch, so it is recorded even when no app can handle the
        // intent.
        new AnalyticsManager(mFirebaseAnalytics)
            .registerButtonClickEvent(analyticsButtonId, AnalyticsManager.ACHIEVEMENT_ID_SHARE_INTENTION);

        // A missing target app raises ActivityNotFoundException; it is caught and reported with a
        // short toast instead of crashing.
        try {
            startActivity(sendIntent);
        } catch (ActivityNotFoundException ex) {
            Toast toast = Toast.makeText(getActivity().getApplicationContext(),
                    getString(R.string.share_garlenix_error_platform_not_found),
                    Toast.LENGTH_SHORT);
            toast.show();
        }

    }
}
