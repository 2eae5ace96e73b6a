/*
 * Drives the photo features through real activities under Robolectric. Choosing an album from the
 * drawer opens a paged viewer whose pages can be stepped, shared and flagged. Moving that pager to
 * item 3 makes the ad view send a request. An image shared into the upload form is tagged,
 * submitted and then found by a tag query, and the tag picker refuses a sixth tag. The helpers
 * feed each other: chooseAlbum hands its Typhoon to page, and filledForm gets a result intent from
 * chooseTags and hands it back to the upload activity. Results arrive asynchronously, so every
 * check waits through RunApp.waitFor, which steps the main looper.
 */
package com.aws.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.admarvel.android.ads.AdMarvelView;
import com.aws.android.activity.PhotoTagsActivity;
import com.aws.android.ad.AdMarvelRequestBuilder;
import com.aws.android.activity.PhotoUploadActivity;
import com.aws.android.fragment.PhotoPagerFragment;
import com.aws.android.lib.data.Location;
import com.aws.android.lib.data.photos.Photo;
import com.aws.android.lib.data.photos.PhotoTag;
import com.aws.android.lib.request.photos.PhotoQueryByTagRequest;
import com.aws.android.llb.R;
import com.aws.android.view.photo.PhotoTagsView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Photos against the stand-in's sample: albums "Sunsets" (p1 Skywatcher, p4 Harbour Fan) and
 * "Stormy Skies" (p1, p2 StormChaser, p5), "Recent" (all photos), and six photo tags.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

    /**
     * Activities have to be started through this rule, because its after() pauses, stops and
     * destroys each of them once the test ends.
     */
    @Rule
    public final RunApp.Activities activities = new RunApp.Activities();
    /**
     * The Location that StandIn.use returns in setUp, kept so the upload test can run its tag
     * query at the same place.
     */
    private Location atlanta;

    @Before
    public void setUp() throws Exception {
        StandIn.pointApp();
        atlanta = StandIn.use(33.749, -84.388, true);
    }

    /** Opens the albums from the drawer and chooses the album at the position. */
    private Typhoon chooseAlbum(int position) throws Exception {
        // A null intent starts Typhoon as a plain launch.
        final Typhoon typhoon = activities.start(Typhoon.class, null);
        // RunApp.choose opens the drawer, taps the photos row and steps the drawer shut, so the
        // album list is the pane in front before it is read.
        RunApp.choose(typhoon, typhoon.findViewById(R.id.slide_photos));
        final ListView albums = (ListView) RunApp.paneView(typhoon).findViewById(R.id.albums);
        // The albums load asynchronously; once three rows are in, the next line pins their order
        // so that positions 0, 1 and 2 are Sunsets, Stormy Skies and Recent.
        assertTrue(RunApp.waitFor(() -> albums.getCount() == 3, 20));
        assertEquals("[Sunsets, Stormy Skies, Recent]", RunApp.texts(albums, new ArrayList<String>()).toString());
        albums.performItemClick(albums.getChildAt(position), position, position);
        return typhoon;
    }

    /** The page of the pager in view, once it shows the comment. */
    private static View page(Typhoon typhoon, final String comment) throws Exception {
        // Only the comment text identifies a page; the pager's current item alone says nothing
        // about what is drawn.
        final ViewPager pager = (ViewPager) RunApp.paneView(typhoon).findViewById(R.id.pager);
        // Passing the comment as the assertion message makes a timeout name the page that never
        // appeared.
        assertTrue(comment, RunApp.waitFor(() -> RunApp.texts(pager, new ArrayList<String>()).contains(comment), 20));
        // A ViewPager also keeps its off-screen neighbour pages as children, and not in item
        // order, so the child holding the text is searched for instead of taken by index.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (RunApp.texts(pager.getChildAt(i), new ArrayList<String>()).contains(comment))
                return pager.getChildAt(i);
        return null;
    }

    @Test
    public void aChosenAlbumPagesInThePagerAndItsPhotoIsSharedAndFlagged() throws Exception {
        // Position 0 is Sunsets, whose two photos make the pager's first and last page.
        Typhoon typhoon = chooseAlbum(0);
        // Choosing an album swaps the album list for the pager pane.
        assertEquals(PhotoPagerFragment.class, typhoon.getHostFragManager().getCurrentPane());
        View first = page(typhoon, "Orange sky over the park");
        assertEquals(View.INVISIBLE, first.findViewById(R.id.prev_photo).getVisibility());
        // The page's own next arrow is tapped instead of calling setCurrentItem, so the arrow's
        // handler is what moves the pager.
        first.findViewById(R.id.next_photo).performClick();
        // Page 2 of 2 is the last one, so its next arrow is hidden.
        assertEquals(View.INVISIBLE, page(typhoon, "Harbour at dusk").findViewById(R.id.next_photo).getVisibility());
        // Item 1 confirms that the arrow moved the pager itself.
        assertEquals(1, ((ViewPager) RunApp.paneView(typhoon).findViewById(R.id.pager)).getCurrentItem());

        // Share starts a chooser, and the chooser carries the real send intent in EXTRA_INTENT,
        // which is unwrapped below.
        shadowOf(typhoon).clickMenuItem(R.id.menu_share);
        assertTrue(RunApp.waitFor(() -> shadowOf(typhoon).peekNextStartedActivity() != null, 20));
        Intent send = shadowOf(typhoon).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The subject names the photographer of the page in view (Harbour Fan owns p4), which
        // shows that share used item 1 and not the first photo.
        assertEquals("Weather photo by Harbour Fan", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/img/photo/p4.png"));

        // Flag opens a single-choice dialog; item 0 is picked and then the positive button
        // confirms it.
        shadowOf(typhoon).clickMenuItem(R.id.menu_flag);
        RunApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5);
        AlertDialog flag = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(flag).clickOnItem(0);
        flag.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Before any toast the latest toast text is null, and String.valueOf turns it into "null"
        // so contains can run while the test waits.
        assertTrue(RunApp.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("p4 was flagged: copyright"), 20));
    }

    @Test
    public void anAdPageComesAfterThreePhotos() throws Exception {
        // Position 2 is Recent, which holds every photo, so the pager has items beyond index 3.
        Typhoon typhoon = chooseAlbum(2);
        // Waiting for the first page ensures the adapter is filled before the pager jumps.
        page(typhoon, "Orange sky over the park");
        // Clearing the ad view's static request list drops the requests made so far, so only a
        // request made after the jump can satisfy the check.
        AdMarvelView.requests.clear();
        ((ViewPager) RunApp.paneView(typhoon).findViewById(R.id.pager)).setCurrentItem(3);
        // the banner asks under another site id
        assertTrue(RunApp.waitFor(() -> AdMarvelView.requests.stream().anyMatch(r -> AdMarvelRequestBuilder.PHONE_SITE_ID_RECT.equals(r.siteId)), 10));
    }

    /** Chooses the tags of the rows with these names, then goes back with them. */
    private static Intent chooseTags(PhotoTagsActivity tags, String... names) throws Exception {
        final ListView list = (ListView) tags.findViewById(android.R.id.list);
        // All six tags have to be loaded before rows are looked up by name.
        assertTrue(RunApp.waitFor(() -> list.getCount() == 6, 20));
        for (String name : names) {
            int row = 0;
            // Rows are matched by the item's toString, so each name has to equal the tag's string
            // form exactly.
            while (!list.getItemAtPosition(row).toString().equals(name))
                row++;
            list.performItemClick(list.getChildAt(row), row, row);
        }
        // Back ends the picker, and the result intent set on the way out carries the chosen tags.
        tags.onBackPressed();
        return shadowOf(tags).getResultIntent();
    }

    /** The upload form for a shared image, filled in with two tags. */
    private PhotoUploadActivity filledForm() throws Exception {
        // A real temporary file is created so that the shared Uri points at a file with content.
        File image = File.createTempFile("rainbow", ".png");
        Files.write(image.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        // The intent mimics another app sharing a PNG through ACTION_SEND with the file in
        // EXTRA_STREAM.
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
        PhotoUploadActivity upload = activities.start(PhotoUploadActivity.class, share);
        ((EditText) upload.findViewById(R.id.description)).setText("Double rainbow over the lake");
        ((EditText) upload.findViewById(R.id.location)).setText("Atlanta, GA");
        ((EditText) upload.findViewById(R.id.name)).setText("Tester");
        ((EditText) upload.findViewById(R.id.email)).setText("tester@example.com");
        ((EditText) upload.findViewById(R.id.date_taken)).setText("6/5/2011");

        // Tapping the tags view starts the picker for a result; the captured intent is used both
        // to start PhotoTagsActivity and to route its result back.
        upload.findViewById(R.id.tags).performClick();
        Intent tagsIntent = shadowOf(upload).getNextStartedActivityForResult().intent;
        Intent chosen = chooseTags(activities.start(PhotoTagsActivity.class, tagsIntent), "Fog", "Rainbows");
        // The picker's result is delivered back to the form as if the picker had returned; the
        // tags view then holds one child for each tag, two here.
        shadowOf(upload).receiveResult(tagsIntent, 2, chosen);
        assertEquals(2, ((PhotoTagsView) upload.findViewById(R.id.tags)).getChildCount());
        return upload;
    }

    @Test
    public void aSharedImageIsUploadedWithTwoTagsAndFoundByATagQuery() throws Exception {
        PhotoUploadActivity upload = filledForm();
        // Submitting runs in the background, and its end is seen only as the success dialog.
        shadowOf(upload).clickMenuItem(R.id.menu_submit_photo);
        String done = upload.getString(R.string.photo_submitted_successfully);
        assertTrue(RunApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && done.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), 20));

        // The query asks for "fog" in lower case while the tapped row read "Fog", and the uploaded
        // photo has to be the first one it finds.
        Photo[] found = StandIn.run(new PhotoQueryByTagRequest(null, atlanta, "fog")).getPhotos();
        assertEquals("Double rainbow over the lake", found[0].getComment());
    }

    @Test
    public void anUploadThatEndsWhileTheFormIsAwayShowsItsResultOnReturn() throws Exception {
        PhotoUploadActivity upload = filledForm();
        shadowOf(upload).clickMenuItem(R.id.menu_submit_photo);
        // The form is paused right after submit, so the upload finishes while the form is away.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(upload);
        String done = upload.getString(R.string.photo_submitted_successfully);
        // The condition is always false, so this only lets the looper and the app's threads run
        // for about three seconds.
        RunApp.waitFor(() -> false, 3);
        // While the form is paused, the success message must not be shown.
        assertFalse(done.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));

        // On resume, the form shows the result it held, within five seconds.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(upload);
        assertTrue(RunApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && done.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), 5));
    }

    @Test
    public void thePhotoTagsListRefusesASixthTag() throws Exception {
        // The picker starts with an empty selection.
        Intent intent = new Intent().putParcelableArrayListExtra(PhotoUploadActivity.SELECTED_TAGS, new ArrayList<PhotoTag>());
        PhotoTagsActivity tags = activities.start(PhotoTagsActivity.class, intent);
        // Six tags are tapped; the sixth, Sunsets, is refused with the max_tags_exceeded toast.
        Intent chosen = chooseTags(tags, "Clouds", "Fog", "Rainbows", "Snow", "Storms", "Sunsets");
        assertEquals(tags.getString(R.string.max_tags_exceeded), ShadowToast.getTextOfLatestToast());
        ArrayList<PhotoTag> kept = chosen.getParcelableArrayListExtra(PhotoUploadActivity.SELECTED_TAGS);
        assertEquals(5, kept.size());
        assertEquals(5, ((ViewGroup) tags.findViewById(R.id.tags)).getChildCount());
        // Row 5 is the refused sixth tag, and it is left unchecked.
        assertTrue(!((ListView) tags.findViewById(android.R.id.list)).isItemChecked(5));
    }
}
