/*
 * Shows one vendor's details and turns its data into outside actions. onCreate looks the vendor up
 * in Realm from the fragment arguments, by exact id when Explore_to_Detail is present and
 * otherwise by id prefix, then logs a view event; onCreateView depends on that vendor already
 * being loaded. The view fills in the name, the address and an HTML about text whose links open
 * through ACTION_VIEW, loads an optional photo, and wires four link buttons and a map button to
 * ACTION_VIEW intents.
 */
package com.prirorel.kickoff.view.explore;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirorel.kickoff.R;
import com.prirorel.kickoff.common.interfaces.SpannableTextClickListener;
import com.prirorel.kickoff.common.utilities.Common;
import com.prirorel.kickoff.common.utilities.Menu;
import com.prirorel.kickoff.data.Vendor;
import com.prirorel.kickoff.view.main.BaseFragment;
import com.prirorel.kickoff.view.main.MainActivity;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;


public class VendorDetailFragment extends BaseFragment {

    Vendor vendor;
    Button directionButton;
    Context context;

    @Override
    public Menu getMenu() {
        return Menu.exploreDetail;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        String vendorId = args.getString("Explore_to_Detail");
        String matchId = args.getString("MainAcitivity_To_Detail");
        // With no exact id, the first vendor whose id starts with the MainAcitivity_To_Detail
        // value is used.
        if (vendorId != null) vendor = realm.where(Vendor.class).equalTo("id", vendorId).findFirst();
        else vendor = realm.where(Vendor.class).beginsWith("id", matchId).findFirst();

        Common.trackEvent(getContext(), "explore_detail", vendor.getId(), vendor.getName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.vendor_detail_fragment, container, false);

       context = getContext();

        ((MainActivity)getActivity()).mToolbar.setNavigationIcon(R.drawable.menu_icon_back);
        ((MainActivity)getActivity()).mToolbar_title.setText("Business Details");

        TextView nameText = view.findViewById(R.id.vendor_name_text);
        TextView aboutText = view.findViewById(R.id.vendor_about_text);
        ImageButton mapButton = view.findViewById(R.id.view_on_map_btn);

        // hide the map button when the vendor has no location
        if (vendor.getLatLng().equals(new LatLng(0, 0))) {
            mapButton.setVisibility(View.GONE);
        } else {
            mapButton.setVisibility(View.VISIBLE);
        }
        nameText.setText(vendor.getName());
        TextView addressText = view.findViewById(R.id.vendor_address_text);
        addressText.setText(vendor.getAddress());

        // Newlines become <br /> because Html.fromHtml treats plain line breaks as ordinary
        // whitespace.
        String htmlLink = vendor.getAbout().replace("\n", "<br />");
        SpannableString aboutTextHTML = new SpannableString(Html.fromHtml(htmlLink));
        aboutText.setText(Common.stripUnderlinesWithClickableSpan(new SpannableTextClickListener() {
            @Override
            public void onClick(View view, String url) {
                String normurl = url;
                if (!normurl.startsWith("dtop://") && !normurl.startsWith("http://") && !normurl.startsWith("https://")) {
                    normurl = "http://" + normurl;
                }
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(normurl));
                getContext().startActivity(i);
            }
        }, aboutTextHTML));

        aboutText.setMovementMethod(LinkMovementMethod.getInstance());

        ImageView imageView;
        // When the vendor has no photo URL, the image view keeps whatever its layout gives it.
        if (!vendor.getPhotoUrl().isEmpty()) {
            imageView = view.findViewById(R.id.image_view);
            Picasso.with(getContext())
                    .load(vendor.getPhotoUrl())
                    .fit().centerCrop()
                    .into(imageView);
        }
        ImageButton[] buttons = {view.findViewById(R.id.foot_facebook),
                view.findViewById(R.id.foot_twitter),
                view.findViewById(R.id.foot_instagram),
                view.findViewById(R.id.foot_link)};
        // urls lines up with buttons index by index, so reordering one array needs the same change
        // in the other.
        String[] urls = {vendor.getFbUrl(), vendor.getTwUrl(), vendor.getInUrl(), vendor.getSiteUrl()};

        for(int index=0; index < buttons.length; index++) {
            // Each button's handler captures its own final copy of the URL, so it opens only that
            // button's link.
            final String url = urls[index];
            if (url.isEmpty()) {
                Log.d("Vendor", "Url Empty!: " + url);
                // An empty URL makes the button invisible and disabled, so the click handler set
                // below does not fire for it.
                buttons[index].setImageAlpha(0);
                buttons[index].setEnabled(false);
            }

            buttons[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Common.trackShare(getContext(), "social", vendor.getId(), url);
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getContext().startActivity(i);
                }
            });
        }

        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a geo URI for a map app, for example latitude 1.5 and longitude 2.25 give
                // geo:1.5,2.25; the context field saved in onCreateView starts the intent.
                String urlString = "geo:" + vendor.getLatLng().latitude + "," + vendor.getLatLng().longitude;
                Uri gmmIntentUri = Uri.parse(urlString);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                context.startActivity(mapIntent);
            }
        });

        return view;
    }
}
