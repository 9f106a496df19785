/*
 * Shows one stored event in full. onCreate reads the fragment arguments and looks up the event in
 * realm, by exact id under "Event_to_Detail" or else by id prefix under "MainAcitivity_To_Detail",
 * then records a view. onCreateView reads that event to fill the name, day, date, time, address,
 * venue, photo and about text, and sets up the sponsor banner, four social buttons and a map
 * button. Every link opens through an ACTION_VIEW intent. onCreate must run before onCreateView,
 * because onCreateView reads the event field that onCreate sets.
 */
package com.prirorel.kickoff.view.event;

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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirorel.kickoff.R;
import com.prirorel.kickoff.common.interfaces.SpannableTextClickListener;
import com.prirorel.kickoff.common.utilities.Common;
import com.prirorel.kickoff.common.utilities.Menu;
import com.prirorel.kickoff.data.Event;
import com.prirorel.kickoff.data.UserEvent;
import com.prirorel.kickoff.view.main.BaseFragment;
import com.prirorel.kickoff.view.main.MainActivity;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;


import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class EventDetailFragment extends BaseFragment {
    @Override
    public Menu getMenu() {
        return Menu.eventDetail;
    }

    Event event;
    UserEvent userEvent;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        // getString returns null when the key is absent, which is what selects the prefix lookup
        // below.
        String eventId = bundle.getString("Event_to_Detail");
        String eventIdPrefix = bundle.getString("MainAcitivity_To_Detail");
        if (eventId != null) {
            event = realm.where(Event.class).equalTo("id", eventId).findFirst();
        } else {
            // The first event whose id starts with eventIdPrefix is used.
            event = realm.where(Event.class).beginsWith("id", eventIdPrefix).findFirst();
        }
        userEvent = UserEvent.get(getContext(), event);
        Common.trackEvent(getContext(), "event_detail", event.getId(), event.getName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.event_detail_fragment, container, false);

        ((MainActivity) getActivity()).mToolbar.setNavigationIcon(R.drawable.menu_icon_back);

        TextView eventNameText = view.findViewById(R.id.event_name_text);
        TextView eventDayText = view.findViewById(R.id.event_day_text);
        TextView eventDateText = view.findViewById(R.id.event_date_text);
        TextView eventTimeText = view.findViewById(R.id.event_time_text);
        TextView eventLocationText = view.findViewById(R.id.event_location_text);
        TextView eventAddressText = view.findViewById(R.id.event_address_text);
        final TextView eventAboutText = view.findViewById(R.id.event_about_text);

        // Newlines become <br /> before Html.fromHtml because HTML parsing folds raw line breaks
        // into spaces, so "Line1\nLine2" would otherwise show as one line. Wrapping the result in
        // a SpannableString gives the helper below a mutable copy whose spans it can change.
        SpannableString spannableString = new SpannableString(Html.fromHtml(event.getAbout().replace("\n", "<br />")));

        // The helper gets this listener together with the text, and the listener is called with
        // the url of the link that was tapped.
        CharSequence strippedSpannedText = Common.stripUnderlinesWithClickableSpan(new SpannableTextClickListener() {
            @Override
            public void onClick(View widget, String url) {
                if (!url.startsWith("dtop://") && !url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "http://" + url;
                }
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                getContext().startActivity(browserIntent);
            }
        }, spannableString);
        eventAboutText.setText(strippedSpannedText);
        // Without LinkMovementMethod, the clickable spans in a TextView do not react to taps.
        eventAboutText.setMovementMethod(LinkMovementMethod.getInstance());

        final ImageButton sponsorButton = view.findViewById(R.id.ad_placeholder);
        String sponsorUrl = event.getSponsorPhotoUrl();
        // An empty sponsor photo url hides the banner with GONE, so it takes no space in the
        // layout.
        if (!sponsorUrl.isEmpty()) {
            sponsorButton.setVisibility(View.VISIBLE);
            // Spaces are escaped as %20 before Uri.parse; fit with centerInside scales the image
            // into the button's bounds and keeps its aspect ratio.
            Picasso.with(getContext())
                    .load(Uri.parse(event.getSponsorPhotoUrl().replace(" ", "%20")))
                    .fit()
                    .centerInside()
                    .into(sponsorButton);
            sponsorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click target is the sponsor link, not the photo url used for the image;
                    // when it is empty the tap does nothing and nothing is tracked.
                    String sponsorUrl = event.getSponsorUrl();
                    if (sponsorUrl.isEmpty()) {
                        return;
                    }
                    if (!sponsorUrl.startsWith("http://") && !sponsorUrl.startsWith("https://")) {
                        sponsorUrl = "http://" + sponsorUrl;
                    }
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sponsorUrl));
                    getContext().startActivity(browserIntent);
                    Common.trackEvent(getContext(), "event_ad_click", event.getId(), sponsorUrl);
                }
            });
        } else {
            sponsorButton.setVisibility(View.GONE);
        }

        // Joda patterns: "h:mm a" prints a 12-hour time such as "7:30 PM", "EEEE" prints the full
        // weekday name, and "MMM d" prints a short month name and the day number.
        DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("h:mm a");
        DateTimeFormatter dayFormatter = DateTimeFormat.forPattern("EEEE");
        DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("MMM d");

        eventDayText.setText(dayFormatter.print(event.getStartAt()));
        eventDateText.setText(dateFormatter.print(event.getStartAt()));
        String timeString;
        // All-day events show a fixed label in place of the start-to-end range.
        timeString = event.getIsAllDay() ? "All Day" : (timeFormatter.print(event.getStartAt()) + " - " + timeFormatter.print(event.getEndAt()));
        eventTimeText.setText(timeString);

        eventNameText.setText(event.getName());

        // The address line is shown only for a non-null, non-empty address; otherwise it is hidden
        // and takes no space.
        if (event.getAddress() != null && !event.getAddress().isEmpty()) {
            eventAddressText.setVisibility(View.VISIBLE);
            eventAddressText.setText(event.getAddress());
        } else {
            eventAddressText.setVisibility(View.GONE);
        }

        ImageView imageView = view.findViewById(R.id.image_view);
        String imageUrl = event.getPhotoUrl();
        // The placeholder image shows while Picasso loads, and it is set directly when there is no
        // photo url.
        if (!imageUrl.isEmpty()) {
            Picasso.with(getContext())
                    .load(imageUrl)
                    .placeholder(R.drawable.placeholder)
                    .fit()
                    .into(imageView);
        } else {
            imageView.setImageResource(R.drawable.placeholder);
        }

        eventLocationText.setText(event.getVenue());

        // This array and urls below are parallel: button i opens urls[i], so the two orders must
        // stay in step.
        ImageButton[] socialButtons = {
                view.findViewById(R.id.foot_facebook),
                view.findViewById(R.id.foot_twitter),
                view.findViewById(R.id.foot_instagram),
                view.findViewById(R.id.foot_link)};

        String[] urls = {
                event.getFbUrl(),
                event.getTwUrl(),
                event.getInUrl(),
                event.getSiteUrl()
        };

        for (int i = 0; i < socialButtons.length; i++) {
            String url = urls[i];
            // An empty url makes the icon fully transparent and disables the button; a disabled
            // view does not call its click listener, so the listener attached below never fires
            // for it.
            if (url.isEmpty()) {
                socialButtons[i].setImageAlpha(0);
                socialButtons[i].setEnabled(false);
            }
            socialButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // url is a local declared fresh on each pass, so each anonymous listener
                    // captures the url for its own button.
                    Common.trackShare(getContext(), "social", event.getId(), url);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getContext().startActivity(browserIntent);
                }
            });
        }

        ImageButton mapButton = view.findViewById(R.id.view_on_map_btn);
        // A location equal to (0.0, 0.0) counts as no location and hides the map button.
        mapButton.setVisibility(event.getLatLng().equals(new LatLng(0.0, 0.0)) ? View.GONE : View.VISIBLE);
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a "geo:latitude,longitude" uri, for example "geo:40.7,-74.0", which the
                // intent hands to an app that handles geo uris.
                final String uri = "geo:" +
                        event.getLatLng().latitude + "," +
                        event.getLatLng().longitude;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                getContext().startActivity(intent);
            }
        });

        return view;
    }
}
