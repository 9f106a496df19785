/*
 * Screen where a captured photo gets one of three decorative frames laid over it before it is
 * passed on. The photo comes from the static savedBitmap of CameraRollFragment or CameraFragment,
 * chosen by the CAMERA_IMAGE_TYPE argument, and is applied once the image view's first layout pass
 * has run. Three thumbnail views, built in code, each pick a frame drawable, and showMaskImage
 * places it over the photo inside framePreviewLayout. When Next is chosen, the whole preview
 * layout is rendered into this class's static savedBitmap, and CameraShareFragment replaces this
 * fragment on the back stack.
 */
package com.prirorel.kickoff.view.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.prirorel.kickoff.R;
import com.prirorel.kickoff.common.camera.BitmapHelper;
import com.prirorel.kickoff.common.camera.CustomImageView;
import com.prirorel.kickoff.common.utilities.Menu;
import com.prirorel.kickoff.view.main.BaseFragment;
import com.prirorel.kickoff.view.main.MainActivity;

public class CameraEditFragment extends BaseFragment {


    /**
     * Argument key whose value "CameraRoll" selects the gallery bitmap over the camera bitmap.
     */
    public static final String CAMERA_IMAGE_TYPE = "ImageType";
    /**
     * Thumbnail sizes are in dp and pass through convertDpToPixels before use.
     */
    private static final int MASK_THUMB_WIDTH = 94;
    private static final int MASK_THUMB_HEIGHT = 94;
    private static final int MASK_THUMB_PADDING = 1;
    private static final int MASK_THUMB_MARGIN = 6;

    /**
     * Holds 0 after the mask is removed, or the 1-based number of the frame last picked.
     */
    private int frameID;
    private CustomImageView maskImageView;
    private LinearLayout maskImageContainer;
    private RelativeLayout framePreviewLayout;
    /**
     * Set from the rendered preview layout when Next is chosen.
     */
    public static Bitmap savedBitmap;
    private ImageView clickedPictureImageView;

    /**
     * True until a movable frame (1 or 2) has had its starting matrix applied; choosing frame 3
     * sets it back to true, so the next movable frame is placed again.
     */
    private boolean displayImageInTheCentre = true;

    @Override
    public Menu getMenu() {
        return Menu.cameraEdit;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the Next item would not appear.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.camera_edit_fragment, container, false);
        ((MainActivity) getActivity()).mToolbar.setNavigationIcon(R.drawable.menu_icon_back);


        framePreviewLayout = view.findViewById(R.id.edit_image_frame_preview);
        clickedPictureImageView = view.findViewById(R.id.edit_image_view_picture);
        maskImageView = view.findViewById(R.id.edit_image_image_mask);
        maskImageContainer = view.findViewById(R.id.edit_image_mask_image_container);


        // hide the mask
        ImageView removeMaskView = view.findViewById(R.id.edit_remove_mask_thumb);
        removeMaskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the bitmap leaves the view in the layout, so a later pick still works
                // through showMaskImage.
                frameID = 0;
                maskImageView.setImageBitmap(null);
            }
        });


        // show the bitmap from CameraRollFragment or CameraFragment
        ViewTreeObserver observer = clickedPictureImageView.getViewTreeObserver();
        // Runs after the first layout pass, when the image view has its size, and then removes
        // itself so the bitmap is set only once.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // getArguments() must be set, or this throws. Any CAMERA_IMAGE_TYPE other than
                // "CameraRoll" reads the camera's bitmap.
                if ("CameraRoll".equals(getArguments().getString(CAMERA_IMAGE_TYPE))) {
                    clickedPictureImageView.setImageBitmap(CameraRollFragment.savedBitmap);
                } else {
                    clickedPictureImageView.setImageBitmap(CameraFragment.savedBitmap);
                }
                clickedPictureImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        createMaskImageViews();


        return view;
    }

    @Override
    public void onCreateOptionsMenu(android.view.Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.camera_edit, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.next:
                // The bitmap is built from framePreviewLayout, so it includes both the photo and
                // any frame laid over it.
                savedBitmap = BitmapHelper.createBitmapFromView(getContext(), framePreviewLayout);
                CameraShareFragment shareFragment = new CameraShareFragment();

                FragmentManager mFragmentManager = getFragmentManager();
                FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                mFragmentTransaction.replace(R.id.flContent, shareFragment);
                mFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // Adding to the back stack makes Back return to this editor rather than leaving
                // the flow.
                mFragmentTransaction.addToBackStack(null);
                mFragmentTransaction.commit();
                return true;

            default:
                //set activity title
                ((MainActivity) getActivity()).mToolbar_title.setText(Menu.camera.title());
                return super.onOptionsItemSelected(item);
        }
    }


    private void createMaskImageViews() {
        // create mask thumbnails and add them to the container
        for (int i = 0; i < 3; i++) {
            ImageView mask = new ImageView(getContext());
            // Builds names frame_thumb_1 to frame_thumb_3; the tag keeps the zero-based index as a
            // string for the click handler.
            mask.setImageResource(getResourceID("frame_thumb_" + (i + 1)));
            mask.setTag(String.valueOf(i));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((convertDpToPixels(MASK_THUMB_WIDTH)), (convertDpToPixels(MASK_THUMB_HEIGHT)));
            params.setMargins(0, 0, convertDpToPixels(MASK_THUMB_MARGIN), 0);

            mask.setPadding(convertDpToPixels(MASK_THUMB_PADDING), convertDpToPixels(MASK_THUMB_PADDING), convertDpToPixels(MASK_THUMB_PADDING), convertDpToPixels(MASK_THUMB_PADDING));
            mask.setLayoutParams(params);

            mask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tag "0" gives frameID 1, matching the frame_1 drawable that showMaskImage
                    // loads.
                    frameID = Integer.parseInt((String) v.getTag()) + 1;

                    showMaskImage(v);
                }
            });

            maskImageContainer.addView(mask);
        }
    }

    private void showMaskImage(View v) {
        // The mask view is removed and added back at the end, so it is drawn last, above the
        // photo.
        framePreviewLayout.removeView(maskImageView);
        int pos = Integer.parseInt((String) v.getTag()) + 1;
        int imageID = getResourceID("frame_" + pos);
        // Frame 3 is stretched to fill the view and disabled; frames 1 and 2 use a matrix and stay
        // enabled.
        if (pos != 1 && pos != 2) {
            displayImageInTheCentre = true;
            maskImageView.setEnabled(false);
            maskImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);


            maskImageView.setEnabled(true);
            maskImageView.setLayoutParams(params);
            maskImageView.setScaleType(ImageView.ScaleType.MATRIX);

            //decode image
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imageID);

            if (this.displayImageInTheCentre) {
                Matrix matrix = new Matrix();

                float maskRatioX = getScaleFactor(maskImageView.getWidth(), bitmap.getWidth());
                float maskRatioY = getScaleFactor(maskImageView.getHeight(), bitmap.getHeight());


                // Both axes are scaled by the width ratio, which keeps the frame's aspect.
                matrix.postScale(maskRatioX, maskRatioX);
                // The subtraction and the division by 20 are integer arithmetic before dividing by
                // the float ratio: a 1200px-high view, an 800px-high bitmap and a ratio of 2.0
                // give 400 / 20 = 20, then 10px down.
                matrix.postTranslate(0, (maskImageView.getHeight() - bitmap.getHeight()) / 20 / maskRatioX);
                maskImageView.setImageMatrix(matrix);
                // The same matrix goes both to the ImageView and to the CustomImageView's own
                // setMatrix.
                maskImageView.setMatrix(matrix);

                this.displayImageInTheCentre = false;
            }
        }


        maskImageView.setImageResource(imageID);
        framePreviewLayout.addView(maskImageView);
    }

    public int convertDpToPixels(int dp) {
        // 160 dpi is the baseline where 1dp equals 1px: at 480 dpi, 94dp gives 94 × 3 = 282px,
        // with any fraction truncated by the int cast.
        return (int) (dp * (getActivity().getResources().getDisplayMetrics().densityDpi / 160f));
    }

    private int getResourceID(String resName) {
        // Looks up a drawable by name in the app's package, returning 0 when no drawable has that
        // name.
        return getResources().getIdentifier(resName, "drawable", getActivity().getPackageName());
    }

    private float getScaleFactor(int viewSide, int imageSide) {
        // Float division, so a 1080px view and a 540px image give 2.0 rather than a truncated
        // integer.
        return (float) viewSide / imageSide;
    }
}
