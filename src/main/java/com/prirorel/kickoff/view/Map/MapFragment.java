/*
 * Shows one venue map image at a time, chosen from a dropdown list of maps stored in Realm, plus
 * an optional tappable advertisement. onCreate runs the queries and picks the first map, and
 * onCreateView wires the views and handlers, but only when a map exists. The selected map is held
 * in curMap. The list click handler replaces curMap and then calls updateView to refresh the title
 * and image. Tapping the image opens a full-screen viewer for that map's photo.
 */
package com.prirorel.kickoff.view.Map;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirorel.kickoff.R;
import com.prirorel.kickoff.common.utilities.Common;
import com.prirorel.kickoff.common.utilities.Menu;
import com.prirorel.kickoff.data.Ad;
import com.prirorel.kickoff.data.Map;
import com.prirorel.kickoff.view.adapters.MapAdapter;
import com.prirorel.kickoff.view.inbox.ImageOverlayView;
import com.prirorel.kickoff.view.main.BaseFragment;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.squareup.picasso.Picasso;
import com.stfalcon.frescoimageviewer.ImageViewer;

import io.realm.RealmResults;

public class MapFragment extends BaseFragment {

    /**
     * The map currently shown. It is null only when the query found no maps, and in that case no
     * views or handlers are wired.
     */
    Map curMap;
    /**
     * Holds only maps with a non-empty photoUrl. The dropdown adapter and the click handler's
     * position lookup use these same results, so row positions match entries.
     */
    private RealmResults<Map> items;
    Ad mapAd;
    /**
     * Kept as fields because updateView runs both during onCreateView and later from the list
     * click handler.
     */
    SimpleDraweeView mapView;
    TextView curMapTitle;

    @Override
    public Menu getMenu() {
        return Menu.map;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // realm is inherited from BaseFragment. The query runs once each time the fragment is
        // created.
        items = realm.where(Map.class).isNotEmpty("photoUrl").findAll();
        // The first Ad whose name is "Map", or null when there is none.
        mapAd = realm.where(Ad.class).equalTo("name", "Map").findFirst();
        if (items.size() > 0) {
            curMap = items.first();
        }else {
            curMap = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.map_fragment, container, false);

        // With no maps, the bare layout is returned with no listeners attached, so updateView is
        // never reached with a null curMap.
        if (curMap == null) return view;

        final ListView mapList = view.findViewById(R.id.map_list_view);
        final RelativeLayout switchButton = view.findViewById(R.id.map_switch_button);
        final ImageView dropdownButton = view.findViewById(R.id.dropdown_button);
        final View bgView = view.findViewById(R.id.bg_darken_view);
        mapView = view.findViewById(R.id.photo_view);
        curMapTitle = view.findViewById(R.id.map_name_text);
        final ImageButton adButton = view.findViewById(R.id.ad_placeholder);

        // The ad button is hidden both when no ad exists and when the ad has no image.
        if (mapAd == null || mapAd.getPhotoUrl().isEmpty()) {
            adButton.setVisibility(View.GONE);
        }else {
            adButton.setVisibility(View.VISIBLE);
            // Spaces are escaped before parsing, so a photo URL ending "map ad.png" is requested
            // as "map%20ad.png".
            Picasso.with(getContext())
                    .load(Uri.parse(mapAd.getPhotoUrl().replace(" ", "%20")))
                    .fit()
                    .centerInside()
                    .into(adButton);
            adButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String urlStr = mapAd.getUrl();
                    // An ad without a target URL can still be tapped, but nothing opens and no
                    // event is recorded.
                    if (urlStr.isEmpty()) return;

                    if (!urlStr.startsWith("http://") && !urlStr.startsWith("https://"))
                        urlStr = "http://" + urlStr;

                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
                    getContext().startActivity(i);

                    // The event is tracked only after the browser intent has been started.
                    Common.trackEvent(getContext(), "map_ad_click", mapAd.getId(), urlStr);
                }
            });
        }

        // Must run after the findViewById assignments above, because updateView writes to
        // curMapTitle and mapView.
        updateView();

        MapAdapter adapter = new MapAdapter(getContext(), items);
        mapList.setAdapter(adapter);

        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the dropdown darkens the background, shows the list and flips the arrow
                // upside down. Selecting an item reverses all three.
                bgView.setVisibility(View.VISIBLE);
                mapList.setVisibility(View.VISIBLE);
                dropdownButton.setRotation(180);
            }
        });

        mapList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("MAP", "CLicked on position" + position + " with name " + items.get(position).getName());
                // position indexes the same RealmResults the adapter displays, so it maps directly
                // to the tapped map.
                curMap = items.get(position);
                mapList.setVisibility(View.INVISIBLE);
                bgView.setVisibility(View.INVISIBLE);
                dropdownButton.setRotation(0);
                updateView();
            }
        });

        return view;
    }

    /**
     * Sets the title. When the map has a photo, it also loads the photo and makes it open the
     * full-screen viewer. With an empty photo URL, the previous image and click handler stay as
     * they were.
     */
    private void updateView() {
        curMapTitle.setText(curMap.getName());
        if (!curMap.getPhotoUrl().isEmpty()) {
            mapView.setImageURI(Uri.parse(curMap.getPhotoUrl()));

            mapView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPicker();
                }
            });
        }
    }

    private void showPicker() {
        // The viewer receives a single-image array, so its start position is always 0.
        String[] imageURLS = {curMap.getPhotoUrl()};
        ImageOverlayView overlayView = new ImageOverlayView(this.getContext());
        new ImageViewer.Builder<>(this.getContext(), imageURLS)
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
     * Returns a default hierarchy builder created from the fragment's resources.
     */
    private GenericDraweeHierarchyBuilder getHierarchyBuilder() {
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);

        return GenericDraweeHierarchyBuilder.newInstance(this.getContext().getResources());
    }
}
