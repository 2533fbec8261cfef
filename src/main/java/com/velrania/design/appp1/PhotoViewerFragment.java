/*
 * A page whose inputs travel in its arguments Bundle: newInstance stores the asset path, title,
 * caption and caption visibility there, and onCreateView reads them back to load the image through
 * Glide and fill the two text views. Caption visibility is kept only in that Bundle, so
 * setCaptionVisible writes it and showCaption reads it, which lets a view built later show the
 * latest state. The hosting activity is made the context-menu owner for the photo.
 */
package com.velrania.design.appp1;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/** One page of a gallery: the photo from the app's assets, with its title and caption. */
public class PhotoViewerFragment extends Fragment {
    /**
     * Keys into the arguments Bundle; newInstance writes under these names and onCreateView,
     * setCaptionVisible and showCaption read and write under the same ones.
     */
    private static final String ARG_ASSET_PATH = "assetPath";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTION_VISIBLE = "captionVisible";

    private AdHelper helper;
    private TextView titleView;
    private TextView captionView;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionVisible, AdHelper helper) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTION_VISIBLE, captionVisible);
        fragment.setArguments(args);
        // The helper is set on the instance directly, not put into the Bundle.
        fragment.helper = helper;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_viewer, container, false);
        Bundle args = getArguments();
        ImageView image = view.findViewById(R.id.photo);
        Glide.with(this).load("file:///android_asset/" + args.getString(ARG_ASSET_PATH)).into(image);
        // The menu is registered with the hosting activity, which builds and handles the context
        // menu for a long press on the photo.
        getActivity().registerForContextMenu(image);
        titleView = view.findViewById(R.id.title);
        captionView = view.findViewById(R.id.caption);
        titleView.setText(args.getString(ARG_TITLE));
        captionView.setText(args.getString(ARG_CAPTION));
        // Applies the stored visibility without a fade, so a page created while captions are off
        // appears with them already hidden.
        showCaption(false);
        return view;
    }

    /** Shows or hides the title and caption, fading them when animate is true. */
    public void setCaptionVisible(boolean visible, boolean animate) {
        // The flag is written before the views are checked, so a page whose view does not exist
        // yet still picks up the state when onCreateView runs.
        getArguments().putBoolean(ARG_CAPTION_VISIBLE, visible);
        // titleView stays null until onCreateView has run; before that only the Bundle is updated.
        if (titleView != null) {
            showCaption(animate);
        }
    }

    private void showCaption(boolean animate) {
        boolean visible = getArguments().getBoolean(ARG_CAPTION_VISIBLE);
        for (TextView text : new TextView[] {titleView, captionView}) {
            // GONE rather than INVISIBLE, so hidden text takes no layout space.
            text.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (animate) {
                // Each text view gets its own 300 ms animation, alpha 0 to 1 when showing and 1 to
                // 0 when hiding.
                AlphaAnimation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
                fade.setDuration(300);
                text.startAnimation(fade);
            }
        }
    }
}
