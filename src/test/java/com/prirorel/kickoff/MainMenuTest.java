/*
 * Drives MainActivity's drawer entries, slide carousel and social buttons on the sample data that
 * ServerTest mirrors. Each test checks which fragment sits in the content frame, which intent was
 * started and which analytics lines were logged under the "FA" tag. Most tests begin with
 * openMain, reach a screen through openEntry or tapSlide, and read the outcome through content,
 * opened, shown, hasText and logged. Request and bitmap fields on MainActivity and the camera
 * fragments are static and shared between tests, so clearStatics resets them after every test.
 */
package com.prirorel.kickoff;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirorel.kickoff.data.MenuSlide;
import com.prirorel.kickoff.data.Message;
import com.prirorel.kickoff.data.Sponsor;
import com.prirorel.kickoff.data.Tier;
import com.prirorel.kickoff.data.Vendor;
import com.prirorel.kickoff.view.adapters.MenuSlideRealmAdapter;
import com.prirorel.kickoff.view.adapters.TierAdapter;
import com.prirorel.kickoff.view.camera.CameraEditFragment;
import com.prirorel.kickoff.view.camera.CameraFragment;
import com.prirorel.kickoff.view.camera.CameraRollFragment;
import com.prirorel.kickoff.view.event.EventDetailFragment;
import com.prirorel.kickoff.view.event.EventFragment;
import com.prirorel.kickoff.view.explore.VendorAdapter;
import com.prirorel.kickoff.view.explore.VendorDetailFragment;
import com.prirorel.kickoff.view.help.HelpDetailFragment;
import com.prirorel.kickoff.view.help.HelpFragment;
import com.prirorel.kickoff.view.inbox.InboxFragment;
import com.prirorel.kickoff.view.main.MainActivity;
import com.prirorel.kickoff.view.sponsor.SponsorFragment;

import io.realm.Realm;
import io.realm.RealmResults;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

/** The drawer menu of MainActivity and the screens it opens. */
public class MainMenuTest extends ServerTest {

    /**
     * The same array and order go to grantPermissions and to onRequestPermissionsResult, so result
     * index 0 answers storage read access and index 1 answers the camera.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /**
     * Static fields outlive each activity, so a loadClass, loadID or saved bitmap set by one test
     * would still be present when the next test builds its activity.
     */
    @After
    public void clearStatics() {
        MainActivity.loadClass = null;
        // Reset to the empty string, not null, which is the value requestedScreenOpens expects
        // once a request has been consumed.
        MainActivity.loadID = "";
        CameraFragment.savedBitmap = null;
        CameraRollFragment.savedBitmap = null;
        CameraEditFragment.savedBitmap = null;
    }

    // Explore's bulleted intro, vendors under letter headers; a row opens the vendor, its links and map.
    @Test
    @Config(qualifiers = "h1000dp")
    public void exploreOpensVendor() throws Exception {
        MainActivity main = openMain();
        Realm.getDefaultInstance().executeTransaction(realm -> realm.where(Vendor.class).equalTo("id", "vnd000000001")
                .findFirst().setAbout("See <a href=\"harbour-cafe.example/menu\">the menu</a>."));
        // Menu position 3 is Explore, in the title order that StartTest checks.
        View screen = openEntry(main, 3).getView();
        Spanned intro = (Spanned) ((TextView) screen.findViewById(R.id.explore_content_text)).getText();
        // The intro carries one BulletSpan per point, so eight spans means eight points, and the
        // first point ends with a newline.
        assertEquals(8, intro.getSpans(0, intro.length(), BulletSpan.class).length);
        assertTrue(intro.toString().startsWith(main.getString(R.string.explore_point_1) + "\n"));

        // The sticky-header list wraps a plain ListView whose children are WrapperViews. The
        // h1000dp qualifier makes the screen tall enough for every sample vendor row to be laid
        // out as a child.
        ListView list = ((StickyListHeadersListView) screen.findViewById(R.id.vendor_list_view)).getWrappedList();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            WrapperView row = (WrapperView) list.getChildAt(i);
            // Only the first row of each letter carries a header, so "B:" is recorded once, before
            // that row's own item.
            if (row.hasHeader()) rows.add(text(row.getHeader()) + ":");
            rows.add(text(row.getItem()));
        }
        // The two B rows come first, so Harbour Café is child index 2, which the click below
        // opens.
        assertEquals(List.of("B:", "The Bike Shed", "Blue Door Books", "H:", "Harbour Café", "Hilltop Room",
                "M:", "Market Kitchen"), rows);

        ((WrapperView) list.getChildAt(2)).getItem().performClick();
        // Clicking a row swaps the vendor detail screen into the content frame.
        View detail = content(main).getView();
        assertTrue(hasText(detail, "Harbour Café") && hasText(detail, "12 Quay Street, Sample City"));
        TextView about = detail.findViewById(R.id.vendor_about_text);
        ((Spanned) about.getText()).getSpans(0, about.length(), ClickableSpan.class)[0].onClick(about);
        assertEquals("http://harbour-cafe.example/menu", opened(main));
        detail.findViewById(R.id.foot_facebook).performClick();
        assertEquals("https://social.example/harbour-cafe", opened(main));
        // The share event must carry both the content type and the vendor id. The [,}] ending pins
        // each value to the end of its bundle entry, so a longer value would not match.
        assertTrue(logged("name=share, .*content_type=social[,}]") && logged("name=share, .*item_id=vnd000000001[,}]"));
        detail.findViewById(R.id.view_on_map_btn).performClick();
        // The map button opens a geo: URI built from the vendor's latitude and longitude.
        assertEquals("geo:49.1012,-122.9045", opened(main));
    }

    // Rule: VendorAdapter's header text and id are sortName's upper-cased first letter, shared per letter.
    @Test
    public void vendorHeadersByFirstLetter() throws Exception {
        openMain();
        // The lowercase sortName "apple orchard" shows that the header letter is upper-cased.
        Realm.getDefaultInstance().executeTransaction(realm -> {
            Vendor vendor = new Vendor();
            vendor.setId("vnd000000009");
            vendor.setSortName("apple orchard");
            realm.copyToRealmOrUpdate(vendor);
        });
        RealmResults<Vendor> vendors = Realm.getDefaultInstance().where(Vendor.class).findAllSorted("sortName");
        VendorAdapter adapter = new VendorAdapter(RuntimeEnvironment.getApplication(), vendors);
        List<String> headers = new ArrayList<>();
        // The previous header is passed back as convertView, so each call may reuse the view from
        // the call before.
        View header = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            header = adapter.getHeaderView(i, header, null);
            // Each entry is sortName=headerText followed by the header id cast to a char. So
            // "apple orchard=AA" means header text "A" and header id 65, the char code of 'A'.
            headers.add(vendors.get(i).getSortName() + "=" + text(header) + (char) adapter.getHeaderId(i));
        }
        // containsAll is used, so other sample vendors may be present too. The message argument
        // prints the whole list when the check fails.
        assertTrue(headers.toString(), headers.containsAll(List.of("apple orchard=AA", "Bike Shed=BB",
                "Blue Door Books=BB", "Harbour Cafe=HH", "Market Kitchen=MM")));
    }

    // Tier headers in their colours; a logo opens its sponsor's link ("http://" added) and is tracked.
    @Test
    @Config(qualifiers = "h1000dp")
    public void sponsorsOpenTheirLinks() throws Exception {
        MainActivity main = openMain();
        // Menu position 6 is Sponsors.
        ListView list = openEntry(main, 6).getView().findViewById(R.id.listView);
        String[] tiers = {"Diamond", "Premier", "Platinum", "Gold"};
        int[] colors = {R.color.appLimeGreenColor, R.color.appMainBlue, R.color.appRed, R.color.goldsponsor};
        // The first four children are the rows that open each tier, in sort order. Each header's
        // background colour comes from that tier's colour resource.
        for (int i = 0; i < 4; i++) {
            TextView header = list.getChildAt(i).findViewById(R.id.header_text);
            assertEquals(tiers[i], header.getText().toString());
            assertEquals(ContextCompat.getColor(main, colors[i]), ((ColorDrawable) header.getBackground()).getColor());
        }
        list.getChildAt(1).findViewById(R.id.left_image_view).performClick();
        assertEquals("http://sponsor-two.example", opened(main));
        assertTrue(logged("name=sponsor_click, .*item_id=spn000000002[,}]"));
        list.getChildAt(1).findViewById(R.id.right_image_view).performClick();
        // Clicking Premier's right logo starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        list.getChildAt(0).findViewById(R.id.left_image_view).performClick();
        // A link that already has an https scheme opens with that scheme unchanged.
        assertEquals("https://sponsor-one.example/", opened(main));
    }

    // Rule: TierAdapter rows: two sponsors a row, the first a header, odd counts end on one, empty tiers none.
    @Test
    public void tierRows() throws Exception {
        openMain();
        Realm.getDefaultInstance().executeTransaction(realm -> {
            // Three more Gold sponsors, with sort orders 7 to 9, bring Gold to five. That makes
            // two full rows and a last row with one sponsor. The Silver tier added below gets no
            // sponsors.
            for (int i = 7; i <= 9; i++) {
                Sponsor sponsor = new Sponsor();
                sponsor.setId("spn00000000" + i);
                sponsor.setPhotoUrl("");
                sponsor.setTierId("tier00000004");
                sponsor.setSortOrder(i);
                realm.copyToRealmOrUpdate(sponsor);
            }
            Tier empty = new Tier();
            empty.setId("tier00000005");
            empty.setName("Silver");
            empty.setSortOrder(5);
            realm.copyToRealmOrUpdate(empty);
        });
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        // A null tier list gives an adapter with no rows, so the ListView reports a count of 0.
        list.setAdapter(new TierAdapter(RuntimeEnvironment.getApplication(), null, item -> { }, item -> { }));
        assertEquals(0, list.getCount());
        TierAdapter adapter = new TierAdapter(RuntimeEnvironment.getApplication(),
                Realm.getDefaultInstance().where(Tier.class).findAllSorted("sortOrder"), item -> { }, item -> { });
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Diamond 1, Premier 2, Platinum 1, Gold 5 (three rows), Silver 0 sponsors
        assertEquals(6, adapter.getCount());
        // Type 0 is a row carrying a tier header and type 1 a row without one. Diamond, Premier
        // and Platinum each fill one headed row (0 to 2). Gold's first row (3) is headed and its
        // rows 4 and 5 are not. Silver adds no row.
        int[] types = {0, 0, 0, 0, 1, 1};
        for (int i = 0; i < 6; i++) assertEquals(types[i], adapter.getItemViewType(i));
        // Row 4 is Gold's second pair, so both halves show.
        assertEquals(View.VISIBLE, adapter.getView(4, null, parent).findViewById(R.id.right_layout).getVisibility());
        // Row 5 holds Gold's fifth sponsor alone, so the left half shows and the right half is
        // GONE.
        View last = adapter.getView(5, null, parent);
        assertEquals(View.VISIBLE, last.findViewById(R.id.left_layout).getVisibility());
        assertEquals(View.GONE, last.findViewById(R.id.right_layout).getVisibility());
    }

    // Take a photo, put frames on it and take them off, Next flattens it, Share sends it as a PNG.
    @Test
    public void photoFramedAndShared() throws Exception {
        // Both permissions are granted before the activity starts, so the Camera entry opens the
        // camera screen without asking for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        MainActivity main = openMain();
        // Menu position 4 is Camera. Its take-photo button starts an image-capture activity for a
        // result.
        openEntry(main, 4).getView().findViewById(R.id.take_photo_button).performClick();
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The capture result carries the photo as the "data" extra, which is how
        // ACTION_IMAGE_CAPTURE returns an image when no output URI is given.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        View edit = content(main).getView();
        // assertSame proves the editor shows the very Bitmap returned by the capture.
        assertSame(photo, shown(edit.findViewById(R.id.edit_image_view_picture)));
        ViewGroup thumbs = edit.findViewById(R.id.edit_image_mask_image_container);
        ImageView mask = edit.findViewById(R.id.edit_image_image_mask);
        int[] frames = {R.drawable.frame_1, R.drawable.frame_2, R.drawable.frame_3};
        for (int i = 0; i < 3; i++) {
            // Child 0 of the thumbnail strip is skipped. Children 1 to 3 apply frame_1 to frame_3
            // in turn.
            thumbs.getChildAt(i + 1).performClick();
            assertEquals(frames[i], shadowOf(mask.getDrawable()).getCreatedFromResId());
            // The first two frames leave the mask enabled with MATRIX scaling. The third frame
            // disables it and stretches it with FIT_XY.
            assertEquals(i < 2, mask.isEnabled());
            assertEquals(i < 2 ? ImageView.ScaleType.MATRIX : ImageView.ScaleType.FIT_XY, mask.getScaleType());
        }
        edit.findViewById(R.id.edit_remove_mask_thumb).performClick();
        // shown would throw on a null drawable, so after removal the mask still holds a
        // BitmapDrawable, but one with no bitmap.
        assertNull(shown(mask));

        // The preview view is captured before Next, so its size can be compared with the flattened
        // bitmap afterwards.
        View preview = edit.findViewById(R.id.edit_image_frame_preview);
        assertTrue(shadowOf(main).clickMenuItem(R.id.next));
        View share = content(main).getView();
        Bitmap saved = CameraEditFragment.savedBitmap;
        // The flattened image keeps the preview's on-screen size. Sizes are compared as "WxH"
        // strings so a failure shows both dimensions.
        assertEquals(preview.getWidth() + "x" + preview.getHeight(), saved.getWidth() + "x" + saved.getHeight());
        assertSame(saved, shown(share.findViewById(R.id.share_image_view)));
        share.findViewById(R.id.share_button).performClick();
        // Share starts a chooser that wraps an ACTION_SEND intent.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // A content URI together with FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read the
        // PNG.
        assertEquals("content", stream.getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The logged item_name is the stream URI itself.
        assertTrue(logged("name=share, .*content_type=camera[,}]") && logged("item_name=" + stream));
    }

    // Camera Roll starts a pick; the picked image shows in the editor.
    @Test
    public void cameraRollPhotoOpensEditor() throws Exception {
        MainActivity main = openMain();
        // Loads the camera screen directly, skipping the menu entry and its permission check.
        main.loadFragment(new CameraFragment(), false);
        content(main).getView().findViewById(R.id.camera_roll_button).performClick();
        // The roll button swaps in CameraRollFragment, which starts an ACTION_PICK for a result.
        assertTrue(content(main) instanceof CameraRollFragment);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 30x20 PNG is encoded with ImageIO, so the app decodes actual image bytes from the
        // picked URI.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri image = Uri.parse("content://media/external/images/media/7");
        // The shadow content resolver returns these bytes when the app opens this URI.
        shadowOf(main.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));

        Bitmap shown = shown(content(main).getView().findViewById(R.id.edit_image_view_picture));
        // A matching 30x20 size shows the editor displays the decoded pick.
        assertEquals("30x20", shown.getWidth() + "x" + shown.getHeight());
    }

    // Rule: without permission the camera slide and the Camera entry ask first; a denial of either
    // access opens nothing, a grant of both the camera.
    @Test
    public void cameraAsksPermissionFirst() throws Exception {
        MainActivity main = openMain();
        // Without granted permissions, this slide requests them and opens no screen.
        tapSlide(main, "c1whistler://camera");
        // Both the slide and the Camera menu entry use request code 23.
        assertEquals(23, shadowOf(main).getLastRequestedPermission().requestCode);
        assertNull(content(main));
        openEntry(main, 4);
        assertEquals(23, shadowOf(main).getLastRequestedPermission().requestCode);
        assertNull(content(main));
        // Results are passed in by hand. The both-denied and granted-then-denied results leave the
        // content frame empty. Only the all-granted result below shows CameraFragment.
        main.onRequestPermissionsResult(23, PERMISSIONS, new int[] {PERMISSION_DENIED, PERMISSION_DENIED});
        assertNull(content(main));
        main.onRequestPermissionsResult(23, PERMISSIONS, new int[] {PERMISSION_GRANTED, PERMISSION_DENIED});
        assertNull(content(main));
        main.onRequestPermissionsResult(23, PERMISSIONS, new int[] {PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertTrue(content(main) instanceof CameraFragment);
    }

    // Each sample slide opens its screen or its web link; the arrows move and stop at the ends.
    @Test
    public void slidesOpenTheirScreens() throws Exception {
        MainActivity main = openMain();
        ViewGroup carousel = main.findViewById(R.id.carouselView);
        // Pressing left at the first slide does nothing, so the loop starts on slide one.
        main.findViewById(R.id.left_arrow).performClick();
        // Slides one to five open these fragment classes, in carousel order.
        Class<?>[] screens = {InboxFragment.class, EventFragment.class, HelpDetailFragment.class,
                VendorDetailFragment.class, SponsorFragment.class};
        // An empty entry checks only the fragment class. Otherwise hasText must find the exact
        // text on that screen.
        String[] shown = {"", "", "How do I get between venues?", "Harbour Café", ""};
        for (int i = 0; i < 5; i++) {
            // Child 0 of the carousel is the slide currently shown.
            carousel.getChildAt(0).performClick();
            assertSame(screens[i], content(main).getClass());
            assertTrue(shown[i], shown[i].isEmpty() || hasText(content(main).getView(), shown[i]));
            main.findViewById(R.id.right_arrow).performClick();
        }
        // After the loop the carousel is already on the sixth and last slide, so this press leaves
        // it there, titled "Event Website".
        main.findViewById(R.id.right_arrow).performClick();
        assertTrue(hasText(carousel, "Event Website"));
        carousel.getChildAt(0).performClick();
        assertEquals("https://events.example/", opened(main));
    }

    // Rule: last matching slide pattern wins, id = last 12 characters, "help/" alone is the list, "" nothing.
    @Test
    public void slideUrlPatterns() throws Exception {
        MainActivity main = openMain();
        // EventDetailFragment opens on evt000000002, the URL's last twelve characters, and shows
        // that event's title.
        tapSlide(main, "c1whistler://event_list/id-evt000000002");
        Fragment screen = content(main);
        assertSame(EventDetailFragment.class, screen.getClass());
        assertTrue(hasText(screen.getView(), "Welcome Mixer"));
        tapSlide(main, "c1whistler://help/");
        screen = content(main);
        assertSame(HelpFragment.class, screen.getClass());
        // An empty URL opens nothing: the same fragment instance stays and no activity is started.
        tapSlide(main, "");
        assertSame(screen, content(main));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // Social buttons and hashtag open their links, tracked as shares; screens tracked by name.
    @Test
    public void socialLinksAndScreenTracking() throws Exception {
        MainActivity main = openMain();
        // Opening the main screen logs a screenview for menu_view as the latest FA line.
        assertTrue(lastLog().endsWith("name=screenview, params=Bundle[{screen_name=menu_view}]"));
        int[] buttons = {R.id.menu_fb_button, R.id.menu_twitter_button, R.id.menu_linkedin_button,
                R.id.menu_hashtag_button};
        // Each button opens its string-resource URL and logs a share whose content_type names the
        // button and whose item_name is that URL.
        int[] links = {R.string.facebook_web, R.string.twitter_web, R.string.linkedin_web, R.string.twitter_search_web};
        String[] types = {"facebook", "twitter", "linkedin", "twitter_hashtag"};
        for (int i = 0; i < 4; i++) {
            main.findViewById(buttons[i]).performClick();
            String link = main.getString(links[i]);
            assertEquals(link, opened(main));
            assertTrue(lastLog().matches(".*name=share, .*content_type=" + types[i] + "[,}].*"));
            assertTrue(lastLog().contains("item_name=" + link));
        }
        // Opening position 5, Frequently Asked Questions, logs screen_name=help.
        openEntry(main, 5);
        assertTrue(lastLog().endsWith("name=screenview, params=Bundle[{screen_name=help}]"));
    }

    // A screen requested through loadClass/loadID opens on resume and the request is cleared.
    @Test
    public void requestedScreenOpens() throws Exception {
        // Both statics are set before openMain builds the activity, so the request is read during
        // its start and resume.
        MainActivity.loadClass = HelpDetailFragment.class;
        MainActivity.loadID = "hlp000000001";
        MainActivity main = openMain();
        assertTrue(hasText(content(main).getView(), "Where do I pick up my badge?"));
        // Once consumed, the request is cleared: loadClass goes back to null and loadID to the
        // empty string.
        assertNull(MainActivity.loadClass);
        assertEquals("", MainActivity.loadID);
    }

    // Rule: loadID "CameraLoad" goes through the permission check instead of opening loadClass.
    @Test
    public void cameraRequestAsksPermission() throws Exception {
        // With loadID "CameraLoad", start-up requests permissions with code 23 and leaves the
        // content frame empty, but loadClass is still cleared.
        MainActivity.loadClass = CameraFragment.class;
        MainActivity.loadID = "CameraLoad";
        MainActivity main = openMain();
        assertEquals(23, shadowOf(main).getLastRequestedPermission().requestCode);
        assertNull(content(main));
        assertNull(MainActivity.loadClass);
    }

    // Also: a new past message raises the news badge; badge = messages - NEWS_COUNT, never negative.
    @Test
    public void newsBadgeFollowsMessages() throws Exception {
        MainActivity main = openMain();
        // Before NEWS_COUNT is written, the sample messages give a badge of 4.
        assertEquals("4", badge(main));
        Realm.getDefaultInstance().executeTransaction(realm -> {
            Message message = new Message();
            message.setId("msg000000009");
            message.setKind("inbox");
            // sendAt is in seconds, here one minute before now, so the message counts as already
            // sent.
            message.setSendAt(System.currentTimeMillis() / 1000 - 60);
            realm.copyToRealmOrUpdate(message);
        });
        // The badge reaches 5 without an explicit updateNewsBadge call, so it tracks the stored
        // messages.
        assertEquals("5", badge(main));
        // NEWS_COUNT 3 against 5 messages gives 5 - 3 = 2 once updateNewsBadge reruns.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putInt("NEWS_COUNT", 3).commit();
        main.updateNewsBadge();
        assertEquals("2", badge(main));
        // NEWS_COUNT 9 exceeds the 5 messages. Rather than showing -4, the badge is hidden, and
        // badge returns null for that.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putInt("NEWS_COUNT", 9).commit();
        main.updateNewsBadge();
        assertNull(badge(main));
    }

    // MenuSlideRealmAdapter rows show the slide's title, report a tap, and follow the stored slides.
    @Test
    public void menuSlideAdapterRows() throws Exception {
        RealmResults<MenuSlide> slides = Realm.getDefaultInstance().where(MenuSlide.class).findAllSorted("sortOrder");
        // No activity is opened here, so the test waits on the start-up mirror until all six
        // slides are stored.
        waitFor(() -> slides.size() == 6);
        List<MenuSlide> tapped = new ArrayList<>();
        Context app = RuntimeEnvironment.getApplication();
        MenuSlideRealmAdapter adapter = new MenuSlideRealmAdapter(app, slides, tapped::add);
        // A throwaway FrameLayout serves as parent, with view type 0.
        MenuSlideRealmAdapter.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(row, 2);
        assertEquals("Getting Around", row.headerTxt.getText().toString());
        // Tapping the row hands the bound slide, index 2, to the listener.
        row.itemView.performClick();
        assertEquals(List.of(slides.get(2)), tapped);
        assertEquals(6, adapter.getItemCount());
        Realm.getDefaultInstance().executeTransaction(realm ->
                realm.where(MenuSlide.class).equalTo("id", "sld000000006").findAll().deleteAllFromRealm());
        // Deleting one stored slide drops the count to 5 with no notify call, because the count
        // follows the live RealmResults.
        assertEquals(5, adapter.getItemCount());
    }

    /** Gives the shown (first) slide this URL and taps it. */
    private static void tapSlide(MainActivity main, String url) {
        // Managed Realm objects can only be changed inside a transaction, so the URL is written
        // there before the tap.
        Realm.getDefaultInstance().executeTransaction(realm -> realm.where(MenuSlide.class)
                .equalTo("id", "sld000000001").findFirst().setUrl(url));
        ((ViewGroup) main.findViewById(R.id.carouselView)).getChildAt(0).performClick();
    }

    /**
     * Clicks the drawer row at the given position, then returns whatever content finds in the
     * frame.
     */
    private static Fragment openEntry(MainActivity main, int position) {
        shadowOf((ListView) main.findViewById(R.id.menu_listview)).performItemClick(position);
        return content(main);
    }

    private static Fragment content(MainActivity main) {
        // Idles the main looper for 100 ms so pending fragment transactions and delayed posts run.
        // The lookup returns null when no fragment is in flContent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return main.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    private static String opened(MainActivity main) {
        // Consumes the next started intent, so a second call sees the one after it. It throws a
        // NullPointerException when no activity was started.
        return shadowOf(main).getNextStartedActivity().getDataString();
    }

    private static String text(View view) {
        // List rows and headers in these screens keep their text in a child with id text.
        return ((TextView) view.findViewById(R.id.text)).getText().toString();
    }

    private static Bitmap shown(ImageView view) {
        // Throws if the drawable is not a BitmapDrawable. Returns null for a BitmapDrawable that
        // holds no bitmap.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static boolean logged(String regex) {
        // Searches every FA-tagged log message, wrapping the regex in .* so it may match anywhere
        // in the message.
        return ShadowLog.getLogsForTag("FA").stream().anyMatch(item -> item.msg.matches(".*" + regex + ".*"));
    }
    /**
     * Depth-first search for a TextView whose whole text equals the string. A view that is neither
     * a TextView nor a ViewGroup gives false.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView) return ((TextView) view).getText().toString().equals(text);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static String lastLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FA");
        // The most recent FA log message. Throws if nothing has been logged under that tag.
        return logs.get(logs.size() - 1).msg;
    }
}
