/*
 * Shows one help question with its HTML answer and an optional photo that opens full screen.
 * onCreate loads the Help record from the fragment arguments, by exact id under Help_To_Detail or
 * otherwise by id prefix, and logs a view event; onCreateView and showPicker both read that
 * record. Answer links open through ACTION_VIEW, and tapping the photo passes its single URL to
 * the Fresco image viewer with an overlay view.
 */
package com.prirorel.kickoff.view.help;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirorel.kickoff.R;
import com.prirorel.kickoff.common.interfaces.SpannableTextClickListener;
import com.prirorel.kickoff.common.utilities.Common;
import com.prirorel.kickoff.common.utilities.Menu;
import com.prirorel.kickoff.data.Help;
import com.prirorel.kickoff.view.inbox.ImageOverlayView;
import com.prirorel.kickoff.view.main.BaseFragment;
import com.prirorel.kickoff.view.main.MainActivity;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.stfalcon.frescoimageviewer.ImageViewer;


public class HelpDetailFragment extends BaseFragment {

    Help help;

    @Override
    public Menu getMenu() {
        return Menu.helpDetail;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        String helpId = args.getString("Help_To_Detail");
        String matchId = args.getString("MainAcitivity_To_Detail");

        // The exact id sent by HelpFragment wins; without it, the first record whose id starts
        // with the MainAcitivity_To_Detail value is taken.
        if (helpId != null) help = realm.where(Help.class).equalTo("id", helpId).findFirst();
        else help = realm.where(Help.class).beginsWith("id", matchId).findFirst();

        Common.trackEvent(getContext(), "help_detail", help.getId(), help.getQuestion());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.help_detail_fragment, container, false);

        ((MainActivity)getActivity()).mToolbar.setNavigationIcon(R.drawable.menu_icon_back);

        TextView questionText = view.findViewById(R.id.question_text);
        questionText.setText(help.getQuestion());
        TextView answerText = view.findViewById(R.id.answer_text);
        // Newlines become <br /> so that Html.fromHtml keeps the line breaks in the answer.
        String htmlLink = help.getAnswer().replace("\n", "<br />");
        SpannableString answerTextHTML = new SpannableString(Html.fromHtml(htmlLink));
        answerText.setText(Common.stripUnderlinesWithClickableSpan(new SpannableTextClickListener() {
            @Override
            public void onClick(View view, String url) {
                String normurl = url;
                if (!normurl.startsWith("http://") && !normurl.startsWith("https://") && !normurl.startsWith("tel://")) {
                    normurl = "http://" + normurl;
                }
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(normurl));
                getContext().startActivity(i);
            }
        }, answerTextHTML));
        // The clickable spans react to taps only once LinkMovementMethod is set.
        answerText.setMovementMethod(LinkMovementMethod.getInstance());

        // With an empty URL the photo view gets no image and no click handler, so the viewer can
        // only open for a non-empty URL.
        if (!help.getPhotoUrl().isEmpty()) {
            SimpleDraweeView imageView = view.findViewById(R.id.photo_view);
            imageView.setImageURI(Uri.parse(help.getPhotoUrl()));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPicker();
                }
            });
        }

        return view;
    }

    /**
     * Opens the viewer on a one-element array holding the photo URL, starting at index 0; the
     * change and dismiss listeners it passes do nothing.
     */
    private void showPicker() {

        String[] images = {help.getPhotoUrl()};

        // Init FrescoImageViewer
        ImageOverlayView overlayView = new ImageOverlayView(getContext());
        new ImageViewer.Builder(getContext(), images)
                .setStartPosition(0)
                .setImageChangeListener(getImageChangeListener())
                .setOnDismissListener(getDismissListener())
                .setCustomDraweeHierarchyBuilder(getHierarchyBuilder())
                .setOverlayView(overlayView)
                .show();
    }

    private ImageViewer.OnImageChangeListener getImageChangeListener() {
        return new ImageViewer.OnImageChangeListener() {
            @Override
            public void onImageChange(int position) {
            }
        };
    }

    private ImageViewer.OnDismissListener getDismissListener() {
        return new ImageViewer.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        };
    }

    /**
     * Returns a new hierarchy builder tied to the fragment's resources, which the viewer uses to
     * draw its image.
     */
    private GenericDraweeHierarchyBuilder getHierarchyBuilder() {
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);

        return GenericDraweeHierarchyBuilder.newInstance(getContext().getResources());
    }
}
