/*
 * Runs the app's main screen: a side drawer holding a fixed menu list, social buttons and a
 * carousel of Realm-backed slides, plus a content area (R.id.flContent) where each chosen screen
 * replaces the last. Menu taps, slide taps and a pending static loadClass/loadID request each
 * resolve to a Fragment class, which is created by reflection and swapped into flContent before
 * the drawer is closed. Realm Message queries feed the news badge and are rerun on every Realm
 * change, and changes to the MenuSlide results rebuild the carousel. Camera routes first check
 * storage and camera permissions, and the permission result can load the camera later. Static
 * flags set in onStop, onWindowFocusChanged and onBackPressed decide whether onStart refreshes
 * data for a logged-in user.
 */
package com.prirorel.kickoff.view.main;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prirorel.kickoff.R;
import com.prirorel.kickoff.common.utilities.Common;
import com.prirorel.kickoff.common.utilities.Constant;
import com.prirorel.kickoff.common.utilities.Menu;
import com.prirorel.kickoff.common.utilities.WordUtils;
import com.prirorel.kickoff.data.MenuSlide;
import com.prirorel.kickoff.data.Message;
import com.prirorel.kickoff.data.User;
import com.prirorel.kickoff.networking.Api;
import com.prirorel.kickoff.view.Map.MapFragment;
import com.prirorel.kickoff.view.adapters.MenuAdapter;
import com.prirorel.kickoff.view.camera.CameraFragment;
import com.prirorel.kickoff.view.event.EventDetailFragment;
import com.prirorel.kickoff.view.event.EventFragment;
import com.prirorel.kickoff.view.explore.ExploreListFragment;
import com.prirorel.kickoff.view.explore.VendorDetailFragment;
import com.prirorel.kickoff.view.help.HelpDetailFragment;
import com.prirorel.kickoff.view.help.HelpFragment;
import com.prirorel.kickoff.view.inbox.InboxFragment;
import com.prirorel.kickoff.view.sponsor.SponsorFragment;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageClickListener;
import com.synnapps.carouselview.ViewListener;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends AppCompatActivity implements RealmChangeListener {

    private static final String INBOX_VIEW = "c1whistler://inbox";
    private static final String EXPLORE_VIEW = "c1whistler://vendor";
    private static final String CAMERA_VIEW = "c1whistler://camera";
    private static final String EVENTS_VIEW = "c1whistler://event_list";
    private static final String HELPS_VIEW = "c1whistler://help";
    private static final String SPONSORS_VIEW = "c1whistler://sponsor";
    /**
     * The three constants ending in [a-zA-Z0-9].* match a path followed by an id; when one
     * matches, the slide click handler takes the last 12 characters of the URL as that id.
     */
    private static final String HELP_VIEW = "c1whistler://help/[a-zA-Z0-9].*";
    private static final String EVENT_VIEW = "c1whistler://event_list/[a-zA-Z0-9].*";
    private static final String VENDOR_VIEW = "c1whistler://vendor/[a-zA-Z0-9].*";

    /**
     * Request code sent with every camera and storage request in this class, and the only code
     * that onRequestPermissionsResult acts on.
     */
    private final int CAMERA_PERMISSIONS_REQUEST = 23;
    private final int BEACONS_PERMISSIONS_REQUEST = 24;

    /**
     * Order matters: the position switch in the menu click listener maps index 0 to InboxFragment,
     * 4 to the camera permission flow and 6 to SponsorFragment, so a reordered or added title must
     * match a case there, or it falls to the default HelpFragment.
     */
    private static ArrayList<String> menuTitles = new ArrayList<String>() {{
        add("Breaking News");
        add("Agenda");
        add("Map");
        add("Explore");
        add("Camera");
        add("Frequently Asked Questions");
        add("Sponsors");
    }};

    CarouselView carouselView;
    Context mContext;
    DrawerLayout mDrawer;
    public Toolbar mToolbar;
    public TextView mToolbar_title;
    ListView menuListView;
    MenuAdapter menuListAdapter;
    ScrollView scrollView;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Static, so these flags outlive a single instance; isWindowFocused follows
     * onWindowFocusChanged, isBackPressed marks a back press that leaves the app, and
     * isAppWentToBg is set in onStop and consumed in onStart.
     */
    public static boolean isWindowFocused ;
    public static boolean isBackPressed ;
    public static boolean isAppWentToBg = false;

    List<Message> messages;
    /**
     * Size of the filtered message list; updateNewsBadge subtracts the stored NEWS_COUNT from it
     * to get the unread figure.
     */
    int messageCount = 0;

    /**
     * Pending screen request read in onResume: loadClass is the fragment to show, and a non-empty
     * loadID goes to it as the detail argument, except the value "CameraLoad", which starts the
     * permission flow instead. Both are reset once the request is handled.
     */
    public static String loadID = "";
    public static Class loadClass;

    final ArrayList<Menu> menuItems = new ArrayList<>(Arrays.asList(Menu.all));
    public static Menu defaultMenu;

    public static boolean isMenuOpened;

    /**
     * Obtained when the activity is constructed, so queries and listeners run on the main thread;
     * onDestroy removes the listeners and then closes it.
     */
    private Realm realm = Realm.getDefaultInstance();
    /**
     * Live, auto-updating results in sortOrder order; carousel page n shows and acts on
     * items.get(n), so pages keep this order.
     */
    RealmResults<MenuSlide> items = realm.where(MenuSlide.class).findAllSorted("sortOrder");
    Boolean initialLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Fresco has to be initialized before any view that uses it is inflated, which is why this
        // comes before setContentView.
        Fresco.initialize(this);
        setContentView(R.layout.activity_main);
        Common.setTimeZone(Constant.TIME_ZONE);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mContext = this;
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
        }
        mToolbar_title = findViewById(R.id.toolbar_title);
        mToolbar.setNavigationIcon(R.drawable.menu_icon_back);

        scrollView = findViewById(R.id.menu_scrollview);
        menuListView = findViewById(R.id.menu_listview);
        mDrawer = findViewById(R.id.drawer_layout);
        // The adapter gets its own copy of the static titles, so anything the adapter does to its
        // list leaves menuTitles unchanged.
        menuListAdapter = new MenuAdapter(mContext, new ArrayList<String>(menuTitles));
        menuListView.setAdapter(menuListAdapter);

        ImageButton loginButton = findViewById(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // false selects a normal commit in loadFragment.
                loadFragment(new LoginFragment(), false);
            }
        });

        // With no pending screen, the menu itself is the first screen, held open so it cannot be
        // swiped shut; the onResume request path unlocks it instead.
        if (loadClass == null) {
            // Menu open from beginning
            mDrawer.openDrawer(Gravity.START);
            mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
        }


        // sendAt is compared in seconds. A message whose sendAt lies 100 seconds in the future is
        // left out here and only counted when a later Realm change runs onChange after that time.
        long unixTime = System.currentTimeMillis() / 1000L;

        String[] kinds = new String[]{"push", "inbox"};
        // The query already limits kind and orders by sendAt; filter re-checks kind, copies into a
        // plain list whose size stays fixed, and re-orders by Message's own comparison.
        messages = filter(realm.where(Message.class).in("kind", kinds).lessThan("sendAt", unixTime).findAllSorted("sendAt", Sort.DESCENDING));
        messageCount = messages.size();
        updateNewsBadge();
        // Messages that arrive while the menu shows update the badge through onChange.
        realm.addChangeListener(this);

        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Log.d("LIST", "ITEM CLICKED: " + position);
                Class fragmentClass = null;
                switch (position) {
                    case 0:
                        fragmentClass = InboxFragment.class;
                        break;
                    case 1:
                        fragmentClass = EventFragment.class;
                        break;
                    case 2:
                        fragmentClass = MapFragment.class;
                        break;
                    case 3:
                        fragmentClass = ExploreListFragment.class;
                        break;
                    case 4:
                        // fragmentClass stays null here, so the null check below skips loading;
                        // checkPermissions either loads the camera itself or asks for access.
                        checkPermissions();
                        break;
                    case 5:
                        fragmentClass = HelpFragment.class;
                        break;
                    case 6:
                        fragmentClass = SponsorFragment.class;
                        break;
                    default:
                        fragmentClass = HelpFragment.class;
                        break;
                }


                if(fragmentClass != null){
                    Fragment fragment = null;
                    try {
                        // Needs a public no-argument constructor; if creation fails, the stack
                        // trace is printed and fragment stays null when passed on.
                        fragment = (Fragment) fragmentClass.newInstance();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    initialLoad = false;
                    loadFragment(fragment, false);

                }

            }
        });

        // All four social buttons follow the same steps: log a share through Common.trackShare
        // with the channel name, an empty value and the link, then open that same string resource
        // in whatever app handles ACTION_VIEW for the URL.
        ImageButton fbButton = findViewById(R.id.menu_fb_button);
        fbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cat_type = "facebook";
                String cat_value = "";
                String cat_link = getString(R.string.facebook_web);
                Common.trackShare(getContext(), cat_type, cat_value, cat_link);
                Intent myintent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.facebook_web)));
                getContext().startActivity(myintent);
            }
        });

        ImageButton twButton = findViewById(R.id.menu_twitter_button);
        twButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cat_type = "twitter";
                String cat_value = "";
                String cat_link = getString(R.string.twitter_web);
                Common.trackShare(getContext(), cat_type, cat_value, cat_link);
                Intent myintent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.twitter_web)));
                getContext().startActivity(myintent);
            }
        });

        ImageButton inButton = findViewById(R.id.menu_linkedin_button);
        inButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cat_type = "linkedin";
                String cat_value = "";
                String cat_link = getString(R.string.linkedin_web);
                Common.trackShare(getContext(), cat_type, cat_value, cat_link);
                Intent myintent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.linkedin_web)));
                getContext().startActivity(myintent);
            }
        });

        TextView hashButton = findViewById(R.id.menu_hashtag_button);
        hashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cat_type = "twitter_hashtag";
                String cat_value = "";
                String cat_link = getString(R.string.twitter_search_web);
                Common.trackShare(getContext(), cat_type, cat_value, cat_link);
                Intent myintent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.twitter_search_web)));
                getContext().startActivity(myintent);
            }
        });

        // Rebuilds the carousel whenever the MenuSlide results change, so the page count follows
        // items.size().
        RealmChangeListener listener = new RealmChangeListener() {
            @Override
            public void onChange(Object element) {
                loadMenuSlider();
            }
        };
        items.addChangeListener(listener);

        // First build; the listener above covers only later changes.
        loadMenuSlider();

    }
    /**
     * Returns the menu's initialFragment(), except for camera, which starts the permission check
     * and returns null so the caller loads nothing itself.
     */
    private Class menuLoad(Menu menu) {
        Class fragmentClass = null;
        switch (menu) {
            case camera:
                checkPermissions();
                break;
            default:
                fragmentClass = menu.initialFragment();
                break;
        }
        return fragmentClass;
    }

    /**
     * Gives every menu the same empty Bundle.
     */
    private Bundle menuArgs(Menu menu) {
        return new Bundle();
    }

    /********************************       SLIDE MENU CODE             ************************/
    private void loadMenuSlider(){
        // Runs again on every slide change. The views are looked up anew and set*Listener replaces
        // the previous listeners, so repeated calls do not stack handlers.
        carouselView = findViewById(R.id.carouselView);
        carouselView.setPageCount(items.size());
        ImageButton leftArrow = findViewById(R.id.left_arrow);
        ImageButton rightArrow = findViewById(R.id.right_arrow);

        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the first page: at index 0 the tap does nothing.
                if (carouselView.getCurrentItem() > 0){carouselView.setCurrentItem(carouselView.getCurrentItem()-1);}
            }
        });
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the last page: with 3 slides, a tap at index 2 does nothing, because 2
                // is not less than 3 - 1.
                if (carouselView.getCurrentItem() < items.size()-1){carouselView.setCurrentItem(carouselView.getCurrentItem()+1);}
            }
        });


        // Builds each page's view from the slide at the same position.
        carouselView.setViewListener(viewListener);


        carouselView.setImageClickListener(new ImageClickListener() {
            @Override
            public void onClick(int position) {
                Log.e("POSITION",""+position);

                // The position indexes items directly, because pages were created in the same
                // order.
                MenuSlide slide = items.get(position);
                // Slides with an empty URL do nothing when tapped.
                if(slide.getUrl().length() > 0){

                    Class fragmentClass = null;
                    String url = slide.getUrl();
                    String id = "";

                    // These checks are not chained with else, so each one runs. When several
                    // match, the last match in this sequence sets the class, and id keeps the
                    // value from any earlier detail match.
                    if (WordUtils.IsMatch(url, INBOX_VIEW))
                        fragmentClass = InboxFragment.class;
                    if (WordUtils.IsMatch(url, HELPS_VIEW))
                        fragmentClass = HelpFragment.class;
                    if (WordUtils.IsMatch(url, HELP_VIEW)) {
                        fragmentClass = HelpDetailFragment.class;
                        id = url.substring(url.length() - 12);
                    }

                    if (WordUtils.IsMatch(url, EXPLORE_VIEW))
                        fragmentClass = ExploreListFragment.class;
                    if (WordUtils.IsMatch(url, VENDOR_VIEW)) {
                        fragmentClass = VendorDetailFragment.class;
                        id = url.substring(url.length() - 12);
                    }

                    if (WordUtils.IsMatch(url, CAMERA_VIEW)) {
                        // Without access the permission result opens the camera instead.
                        if (needsCameraPermissions()) return;
                        // The camera route sets the toolbar text here, while the other routes only
                        // clear the toolbar title below.
                        mToolbar_title.setText(" Camera ");
                        mToolbar.setTitle("");
                        fragmentClass = CameraFragment.class;
                    }

                    if (WordUtils.IsMatch(url, EVENTS_VIEW))
                        fragmentClass = EventFragment.class;
                    if (WordUtils.IsMatch(url, EVENT_VIEW)) {
                        fragmentClass = EventDetailFragment.class;
                        id = url.substring(url.length() - 12);
                    }

                    if (WordUtils.IsMatch(url, SPONSORS_VIEW))
                        fragmentClass = SponsorFragment.class;

                    // Nothing matched, so the URL is treated as an ordinary link and handed to an
                    // external app.
                    if (fragmentClass == null){
                        Intent myintent = new Intent(Intent.ACTION_VIEW, Uri.parse(slide.getUrl() ));
                        mContext.startActivity(myintent);
                    }else{
                        try {
                            Fragment fragment = (Fragment) fragmentClass.newInstance();
                            // Same argument key that onResume uses, so both routes hand a detail
                            // id over the same way.
                            if (id.length() > 0){
                                Bundle bundle = new Bundle();
                                bundle.putString("MainAcitivity_To_Detail", id);
                                fragment.setArguments(bundle);
                            }
                            // Unlike loadFragment, this adds a fade transition and leaves the
                            // drawer unlocked, whereas loadFragment sets it locked open before
                            // closing it.
                            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.flContent, fragment);
                            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                            fragmentTransaction.commit();
                            mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                            mDrawer.closeDrawers();
                            mToolbar.setTitle("");
                            mToolbar.setNavigationIcon(R.drawable.menu_icon_back);
                            mToolbar.setContentInsetStartWithNavigation(0);


                        } catch (Exception e) {
                            // Any failure while creating or committing the screen falls back to
                            // opening the URL externally.
                            Intent myintent = new Intent(Intent.ACTION_VIEW, Uri.parse(slide.getUrl() ));
                            mContext.startActivity(myintent);
                        }
                    }
                }

            }
        });


    }

    /**
     * Inflates menu_slide_cell with no parent for each page and shows the title of the slide at
     * that position.
     */
    ViewListener viewListener = new ViewListener() {
        @Override
        public View setViewForPosition(int position) {
            View customView = getLayoutInflater().inflate(R.layout.menu_slide_cell, null);
            MenuSlide slide = items.get(position);
            TextView textLabelView = customView.findViewById(R.id.header_txt);
            textLabelView.setText(slide.getTitle());
            return customView;
        }
    };

    /********************************       LOAD FRAGMENT CODE             ************************/

    public  void loadFragment(Fragment loadfrag, Boolean bool) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if(!bool){
            fragmentManager.beginTransaction()
                    .replace(R.id.flContent, loadfrag)
                    .commit();

        }else{
            fragmentManager.beginTransaction()
                    .replace(R.id.flContent, loadfrag)
                    .commitAllowingStateLoss();
        }

        // Locks the drawer open and then closes it; onBackPressed reopens it with the same lock
        // mode.
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
        mDrawer.closeDrawers();
        mToolbar.setNavigationIcon(R.drawable.menu_icon_back);
        mToolbar.setContentInsetStartWithNavigation(0);

    }

    /********************************       FIRST LAUNCH OPEN CLASS             ************************/

    @Override
    public void onResume() {
        super.onResume();
        // Open the screen requested through loadClass / loadID
        if (MainActivity.loadClass != null) {
            try {

                // The camera request goes through the permission check rather than creating
                // loadClass directly.
                if (MainActivity.loadID.equals("CameraLoad")) {
                    checkPermissions();
                } else {
                    mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    mDrawer.closeDrawers();
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    // If this or the commit throws, the empty catch below also skips the reset, so
                    // loadClass stays set and is tried again on the next onResume.
                    Fragment detailFrag = (Fragment) MainActivity.loadClass.newInstance();
                    if (MainActivity.loadID.length() > 0) {
                        Bundle bundle = new Bundle();
                        bundle.putString("MainAcitivity_To_Detail", MainActivity.loadID);
                        detailFrag.setArguments(bundle);
                    }
                    fragmentManager.beginTransaction().replace(R.id.flContent, detailFrag).commit();
                }

                // Clearing the request means it is acted on only once.
                MainActivity.loadID = "";
                MainActivity.loadClass = null;

            } catch (Exception e) {
            }
        }

        // Log manual view for menu
        Bundle bundle = new Bundle();
        // Logged on every resume, whether or not a requested screen was opened.
        bundle.putString("screen_name", "menu_view");
        mFirebaseAnalytics.logEvent("screenview", bundle);
    }

    @Override
    public void onChange(Object o) {
        long unixTime = System.currentTimeMillis() / 1000L;
        String[] kinds = new String[]{"push", "inbox"};
        messages = filter(realm.where(Message.class).in("kind", kinds).lessThan("sendAt", unixTime).findAllSorted("sendAt", Sort.DESCENDING));
        messageCount = messages.size();
        updateNewsBadge();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy's font handling applies to views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /*
 * On selecting action bar icons
 * */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Both home ids route to onBackPressed; R.id.next and home return false without further
        // handling.
        switch (menuItem.getItemId()) {
            case R.id.home:
            case android.R.id.home:
                onBackPressed();
                return false;
            case R.id.next:

                return false;
            default:
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }


    /**
     * Unread count = messageCount minus the stored NEWS_COUNT, floored at 0. With 7 messages and 5
     * stored the badge is 2; with 9 stored it is -2 and shows 0; with nothing stored, all 7 count.
     */
    public void updateNewsBadge() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int sPrefCount = prefs.getInt("NEWS_COUNT", 0);
        int newsCount = messageCount - sPrefCount;
        if (newsCount < 0) newsCount = 0;
        menuListAdapter.setBadgeNumber(newsCount);
    }


    /**
     * Keeps only inbox and push kinds, sorts by Message's natural order, then reverses so the list
     * ends up in descending order of that comparison.
     */
    private List<Message> filter(List<Message> messages) {
        List<Message> filtered = new ArrayList<>();
        for (Message msg : messages) {
            String kind = msg.getKind();
            if (kind.equals("inbox") || kind.equals("push")) {
                filtered.add(msg);
            }
        }
        Collections.sort(filtered);
        Collections.reverse(filtered);
        return filtered;
    }
    /********************************       CAMERA REQUEST FOR PERMISSIONS             ************************/

    private void checkPermissions() {

        // Both permissions must be granted before the camera loads, and it is loaded right away
        // with a normal commit.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            loadFragment(new CameraFragment(), false);
        } else {
            // Permission is not granted
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {

                // Show dialog explaining why we need permission
                new AlertDialog.Builder(this)
                        .setTitle("App Needs To Use Your Camera")
                        .setMessage("Lakeside District wants to access your device Camera and Photo Library to help you start editing photos.")
                        // Specifying a listener allows you to take an action before dismissing the dialog.
                        // The dialog is automatically dismissed when a dialog button is clicked.
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            // The dialog has only an OK button, and OK asks for both permissions
                            // with the shared request code.
                            public void onClick(DialogInterface dialog, int which) {
                                // Continue with camera
                                ActivityCompat.requestPermissions(MainActivity.this,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.CAMERA},
                                        CAMERA_PERMISSIONS_REQUEST);
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();

            } else {
                // Asks without a dialog when no rationale is due, which covers the first request
                // and the case where the user chose not to be asked again; in the latter case the
                // system denies without a prompt.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA},
                        CAMERA_PERMISSIONS_REQUEST);
            }
        }
    }

    /*
    *                                           Permissions Result Callback
    * */

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case CAMERA_PERMISSIONS_REQUEST: {
                // The camera loads only if the drawer is still open, or no screen is shown yet,
                // when the result arrives. grantResults follows the order of the request array:
                // READ_EXTERNAL_STORAGE, then CAMERA; both must be granted.
                if (mDrawer.isDrawerOpen(Gravity.START) || getSupportFragmentManager().findFragmentById(R.id.flContent) == null) {
                    // Load fragment
                    if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                            && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        // true means commitAllowingStateLoss, so the replacement is not rejected
                        // if the result arrives after state has been saved.
                        loadFragment(new CameraFragment(), true);

                    }
                }
                break;
            }
        }
    }


    /*
    *                                          If permissions are not granted call this to request perms
    * */

    public boolean needsCameraPermissions() {

        // Runs the same checks and prompts as checkPermissions but loads nothing. It returns false
        // when both are granted, and true after starting a request, so the slide handler returns
        // and leaves loading to onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                // Show dialog explaining why we need permission
                new AlertDialog.Builder(this)
                        .setTitle("App Needs To Use Your Camera")
                        .setMessage("Lakeside District wants to access your device Camera and Photo Library to help you start editing photos.")
                        // Specifying a listener allows you to take an action before dismissing the dialog.
                        // The dialog is automatically dismissed when a dialog button is clicked.
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Continue with camera
                                ActivityCompat.requestPermissions(MainActivity.this,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.CAMERA},
                                        CAMERA_PERMISSIONS_REQUEST);
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA},
                        CAMERA_PERMISSIONS_REQUEST);
            }

            // Returns true as soon as a dialog or request is started, before the user has
            // answered.
            return true;

        }
    }

    /********************************       ACTIVITY LIFE CYCLE             ************************/

    @Override
    protected void onStart() {
        // Runs before super.onStart, so the refresh decision uses the flag left by the last
        // onStop.
        applicationWillEnterForeground();
        super.onStart();
    }

    /**
     * Clears the flag before refreshing, so each return from the background triggers at most one
     * Api.refreshAll, and only for a logged-in user.
     */
    private void applicationWillEnterForeground() {
        if (isAppWentToBg) {
            isAppWentToBg = false;
            User mUser = User.current(getContext());
            if (mUser.loggedIn() ) {
                Api.refreshAll(getContext());
                Log.e("REFRESH","REFRESH");
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Records in isAppWentToBg whether the window still had focus at this stop, which decides
        // whether the next onStart refreshes.
        applicationDidEnterBackground();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners are removed before the Realm is closed.
        items.removeAllChangeListeners();
        realm.removeChangeListener(this);
        realm.close();
    }

    public void applicationDidEnterBackground() {
        // Focus still held at stop counts as not backgrounded. After a back press that left the
        // app, onWindowFocusChanged has forced this to true, so returning from that exit does not
        // refresh.
        if (isWindowFocused) {
            isAppWentToBg = false;
        }else {
            isAppWentToBg = true;
        }
    }

    @Override
    public void onBackPressed() {
        // Only a back press that leaves the app (no back stack, drawer open) is flagged.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && mDrawer.isDrawerOpen(Gravity.START)) {
            // Consumed in onWindowFocusChanged when focus is lost.
            isBackPressed = true;
        }

        // With an empty back stack, which is the case for every screen loaded in this class: if
        // the drawer is open, back performs the default action and leaves the activity; otherwise
        // it reopens and locks the menu.
        int fragmentCount = getSupportFragmentManager().getBackStackEntryCount();
        if (fragmentCount == 0) {
            if (mDrawer.isDrawerOpen(Gravity.START)) {
                super.onBackPressed();
            } else {
                mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                mDrawer.openDrawer(Gravity.START);
            }
        } else {
            // Both branches set the same icon and inset.
            if (fragmentCount == 1) {
                mToolbar.setNavigationIcon(R.drawable.menu_icon_back);
                mToolbar.setContentInsetStartWithNavigation(0);
            } else {
                mToolbar.setNavigationIcon(R.drawable.menu_icon_back);
                mToolbar.setContentInsetStartWithNavigation(0);
            }
            // Pops one entry.
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // Trace: back press from the open menu sets isBackPressed, then focus is lost with
        // hasFocus false, so the flag is cleared and isWindowFocused forced to true before onStop
        // reads it.
        isWindowFocused = hasFocus;
        if (isBackPressed && !hasFocus) {
            isBackPressed = false;
            isWindowFocused = true;
        }

        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Returns the activity itself, for use inside anonymous listeners, where this refers to the
     * listener.
     */
    public Context getContext() {
        return this;
    }
}
