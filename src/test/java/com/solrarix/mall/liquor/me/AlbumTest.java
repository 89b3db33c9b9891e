/*
 * Tests the member's photo album, reached through 我的 → 个人资料 → 相册, against the test server. The
 * album is saved as one comma-separated string under photoAlbum. A snapshot of the profile is
 * taken once before the tests, and the album string is written back from it after each test, so
 * every test starts from the same photos. The grid shows one cell per saved photo plus a final add
 * cell, and the tests check both the grid and the server's saved string after each action.
 * profileKept checks that album updates leave the other profile fields as they were.
 */
package com.solrarix.mall.liquor.me;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.solrarix.mall.liquor.AppRun;
import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.ui.person.PhotoAlbumActivity;
import com.solrarix.mall.liquor.ui.person.UserInfoFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.solrarix.mall.liquor.me.MeRun.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The photo album (set first, delete, add) from 我的 → 个人资料 → 相册. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    /**
     * Every backend call logs in as this member with password "123456".
     */
    private static final String PHONE = "13800000001";
    /**
     * Taken once in server(); putBackAlbum and profileKept both compare against it.
     */
    private static JSONObject before;

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
        before = MeRun.api(PHONE, "123456", "app/cellarmemberdb/info").getJSONObject("data");
    }

    @After
    public void putBackAlbum() throws Exception {
        // @After runs even when a test fails, so a broken test still leaves the saved album as it
        // found it.
        MeRun.api(PHONE, "123456", "app/cellarmemberdb/update", "photoAlbum", before.getString("photoAlbum"));
    }

    /** The album's updates leave the rest of the profile as it was. */
    private static void profileKept() throws Exception {
        JSONObject now = MeRun.api(PHONE, "123456", "app/cellarmemberdb/info").getJSONObject("data");
        // Only these three fields are compared, and getString throws if either snapshot lacks one
        // of them.
        for (String k : new String[]{"birthday", "province", "city"}) assertEquals(before.getString(k), now.getString(k));
    }

    private static Activity album() throws Exception {
        // Each call starts the app afresh through MeRun.mine, so every test gets a new main
        // activity.
        return album(profile());
    }

    /** 我的 → 个人资料. */
    private static Activity profile() throws Exception {
        Activity main = MeRun.mine(PHONE, "123456");
        click(main, R.id.ll_user_info);
        // waitFor returns quietly after its tries, so a page that never opens only shows up as a
        // failure at a later step.
        MeRun.waitFor(() -> MeRun.top(main) instanceof UserInfoFragment);
        return main;
    }

    /** 相册 opened from 个人资料, its grid filled. */
    private static Activity album(Activity main) throws Exception {
        click(main, R.id.ll_user_album);
        Activity album = AppRun.next(main);
        assertTrue(album instanceof PhotoAlbumActivity);
        // More than one child means at least one photo cell besides the add cell has been laid
        // out, that is, the album answer has arrived.
        MeRun.waitFor(() -> grid(album).getChildCount() > 1);
        return album;
    }

    private static String[] saved() throws Exception {
        // The saved album is split on commas, so "a,b" gives ["a", "b"].
        return MeRun.api(PHONE, "123456", "app/cellarmemberdb/info").getJSONObject("data").getString("photoAlbum").split(",");
    }

    private static RecyclerView grid(Activity album) {
        return (RecyclerView) album.findViewById(R.id.photoAlbumRecyclerView);
    }

    @Test
    public void photoIsMadeFirstThenDeleted() throws Exception {
        String[] photos = before.getString("photoAlbum").split(",");
        Activity album = album();
        // The add cell counts too: for example, two saved photos give three grid items.
        assertEquals(photos.length + 1, grid(album).getAdapter().getItemCount());
        // Clicking the second cell and choosing set-as-master moves that photo to the front. With
        // the album "a,b", the saved value becomes "b,a".
        grid(album).getChildAt(1).performClick();
        MeRun.dialog(R.id.btSetMasterDiagram);
        MeRun.waitFor(() -> saved()[0].equals(photos[1]));
        // The whole string is compared, so the snapshot must hold exactly two photos for this
        // test.
        assertEquals(photos[1] + "," + photos[0], String.join(",", saved()));

        // After the swap, cell 0 holds the former second photo, so deleting it leaves only
        // photos[0].
        grid(album).getChildAt(0).performClick();
        MeRun.dialog(R.id.btDelImage);
        assertEquals("是否确认删除该照片", MeRun.dialogText(R.id.tv_common_dialog_message));
        MeRun.dialog(R.id.tv_common_dialog_positive);
        // Deleting finishes the album activity, so isFinishing marks that the delete answer was
        // handled.
        MeRun.waitFor(album::isFinishing);
        assertEquals(photos[0], String.join(",", saved()));
        assertTrue(album.isFinishing());
        profileKept();
    }

    @Test
    public void photoIsAddedAfterTheCrop() throws Exception {
        Activity album = album();
        int shown = grid(album).getAdapter().getItemCount();
        // The last cell is the add cell, which opens the upload dialog that pickAndCropPhoto works
        // through.
        grid(album).getChildAt(shown - 1).performClick();
        MeRun.pickAndCropPhoto(album);
        MeRun.waitFor(() -> grid(album).getAdapter().getItemCount() > shown);
        String[] photos = saved();
        assertEquals(before.getString("photoAlbum").split(",").length + 1, photos.length);
        // The new photo is appended at the end, and its URL lies under the server's files/ path.
        // The URL itself is the failure message.
        assertTrue(photos[photos.length - 1], photos[photos.length - 1].startsWith(AppRun.startServer() + "files/"));
        assertEquals(shown + 1, grid(album).getAdapter().getItemCount());
        profileKept();
    }

    @Test
    public void addedPhotoIsDeletedAgain() throws Exception {
        Activity main = profile();
        Activity album = album(main);
        int shown = grid(album).getAdapter().getItemCount();
        grid(album).getChildAt(shown - 1).performClick();
        MeRun.pickAndCropPhoto(album);
        // This waits on laid-out children rather than the adapter count, so the new cell is really
        // on screen before it is clicked.
        MeRun.waitFor(() -> grid(album).getChildCount() > shown);
        assertEquals(shown + 1, grid(album).getAdapter().getItemCount());
        // the new photo, right after the old ones, deleted
        grid(album).getChildAt(shown - 1).performClick();
        MeRun.dialog(R.id.btDelImage);
        MeRun.dialog(R.id.tv_common_dialog_positive);
        MeRun.waitFor(album::isFinishing);
        assertTrue(album.isFinishing());
        assertEquals(before.getString("photoAlbum"), String.join(",", saved()));
        // 相册 opened again: the old photos and the add cell
        assertEquals(shown, grid(album(main)).getAdapter().getItemCount());
    }
}
