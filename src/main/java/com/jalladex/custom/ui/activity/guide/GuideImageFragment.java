/*
 * Shows one guide image page, with a button only on the last page. The image id and last-page flag
 * are set by the factory and kept in the saved-state bundle so the fragment survives re-creation.
 * The button records the guide as seen, opens the main screen and closes the host activity.
 */
package com.jalladex.custom.ui.activity.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.jalladex.custom.R;
import com.jalladex.custom.application.AppContext;

import app.ui.Navigator;

/**
 * 描述：引导页图片，最后一页有按钮
 */
public class GuideImageFragment extends Fragment {

    private static final String KEY_CONTENT = "TestFragment:Content";
    private static final String KEY_IS_LAST_PIC = "TestFragment:IsLastPic";

    private int imageResId;
    private boolean isLastPic;

    /**
     * Sets the fields directly instead of through arguments. After the system re-creates the
     * fragment, the values come only from the bundle written in onSaveInstanceState.
     */
    public static GuideImageFragment newInstance(int res, boolean isLast) {
        GuideImageFragment fragment = new GuideImageFragment();
        fragment.imageResId = res;
        fragment.isLastPic = isLast;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Restores both values only when the content key is present. On first creation the values
        // set by the factory are kept.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_CONTENT)) {
                imageResId = savedInstanceState.getInt(KEY_CONTENT);
                isLastPic = savedInstanceState.getBoolean(KEY_IS_LAST_PIC);
            }
        }
        View view = inflater.inflate(R.layout.fragment_guide_image, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.guide_image_view);
        imageView.setImageResource(imageResId);

        Button goBtn = (Button) view.findViewById(R.id.guide_btn);
        if (isLastPic) {
            goBtn.setVisibility(View.VISIBLE);
            goBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the guide as shown, opens the main screen and then finishes the host
                    // activity so it leaves the back stack.
                    AppContext.getInstance().prefs.markGuideShown();

                    Navigator.toMain(getActivity(), 0);
                    getActivity().finish();
                }
            });

        } else {
            goBtn.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CONTENT, imageResId);
        outState.putBoolean(KEY_IS_LAST_PIC, isLastPic);
    }
}
