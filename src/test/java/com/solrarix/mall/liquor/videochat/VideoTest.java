/*
 * Walks the friend tab's video features as a user would: the record screen's beauty, filter and
 * music panels, recording, publishing with its checks, the feed's likes, comments and share, and
 * the mine tab's list with play and delete. Recording time passes through
 * shadowOf(Looper.getMainLooper()).idleFor, which runs the delayed tasks due within that virtual
 * span, so the timer text follows virtual seconds. The helpers chain together: feed opens the
 * page, record and goUpload reach the upload form, and publish posts the form and leaves the
 * record screen. The slow-network cases hold the backend object's lock while a page opens.
 */
package com.solrarix.mall.liquor.videochat;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.solrarix.mall.liquor.AppRun;
import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.base.RxBus;
import com.solrarix.mall.liquor.ui.MainActivity;
import com.solrarix.mall.liquor.ui.friend.FriendVideoFragment;
import com.solrarix.mall.liquor.ui.friend.MyIssueFragment;
import com.solrarix.mall.liquor.ui.friend.MyVideoFragment;
import com.solrarix.mall.liquor.ui.friend.VideoPlayFragment;
import com.solrarix.mall.liquor.ui.friend.VideoRecordFragment;
import com.solrarix.mall.liquor.ui.friend.VideoUploadFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Record a video, publish it (title and intro required), watch it in the feed, play and delete my videos. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @After
    public void tearDown() {
        // Logs out of EMClient and resets RxBus so the next test's start finds no session or
        // subscribers left from this one.
        EMClient.getInstance().logout(true);
        RxBus.getDefault().reset();
    }

    private static FriendVideoFragment feed(MainActivity main) {
        // Grants the storage, camera, audio and phone-state permissions on the application's
        // shadow before the video page opens, so any check of them by the app sees them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE);
        return Friends.page(main, 1, FriendVideoFragment.class);
    }

    /** The "+" of the feed, a recording of {@code seconds} at fast speed, then the upload button: the upload page. */
    private static View record(MainActivity main, FriendVideoFragment feed, int seconds) {
        Friends.click(feed.getView(), R.id.iv_video_add);
        // After the "+" click the record screen is the top fragment, and the overload below
        // records on it.
        return record(Friends.top(main, VideoRecordFragment.class).getView(), seconds);
    }

    private static View record(View rec, int seconds) {
        Friends.click(rec, R.id.rb_speed_fast);
        Friends.click(rec, R.id.iv_record_start);
        // Advances the main looper's clock by the given seconds and runs every delayed task due in
        // that span, which is what drives the recording timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        return rec;
    }

    private static void publish(MainActivity main, View upload, String title, String intro) {
        ((EditText) upload.findViewById(R.id.et_video_title)).setText(title);
        ((EditText) upload.findViewById(R.id.et_video_desc)).setText(intro);
        // Clearing earlier toasts stops a success toast from a previous publish from ending the
        // wait at once.
        ShadowToast.reset();
        Friends.click(upload, R.id.tv_video_upload);
        Friends.until(() -> "视频发布成功".equals(Friends.toast()));
        assertEquals("视频发布成功", Friends.toast());
        // After publishing, the record screen is on top again. If it is still on top after its
        // back button, the latest dialog's 退出 option is clicked to leave it.
        Friends.click(Friends.top(main, VideoRecordFragment.class).getView(), R.id.iv_title_back);
        if (com.renvafen.fragmentation.SupportHelper.getTopFragment(main.getSupportFragmentManager()) instanceof VideoRecordFragment) {
            Friends.click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "退出"));
        }
    }

    private static View find(View v, String text) {
        // Searches depth-first, parent before children. The first TextView whose whole text equals
        // the given one wins, and null comes back when none matches.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The clickable row that shows {@code text}. */
    private static View item(View root, String text) {
        View v = find(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    private static void lay(Dialog dialog) {
        View root = dialog.getWindow().getDecorView();
        // Friends.click does not lay out dialog windows, so this exact 1080 by 1440 pass is what
        // creates their RecyclerView rows.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1440, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1440);
    }

    @Test
    public void recordAndPublish() throws Exception {
        MainActivity main = Friends.start("13800000001");
        Friends.click(feed(main).getView(), R.id.iv_video_add);
        View rec = Friends.top(main, VideoRecordFragment.class).getView(), beauty = rec.findViewById(R.id.beauty_panel);
        Friends.click(rec, R.id.tv_record_beauty);
        // Opening the beauty panel hides the record controls. The music tab later hides the panel,
        // and a second music click brings the controls back.
        assertFalse(rec.findViewById(R.id.ll_video_record).isShown());
        Friends.click(item(beauty, "自然"));
        assertTrue(find(beauty, "自然").isSelected());
        Friends.click(beauty, R.id.tv_beauty_filter);
        ((RecyclerView) beauty.findViewById(R.id.rv_beauty_filter)).scrollToPosition(2);
        Friends.layout(main);
        Friends.click(item(beauty, "樱红"));
        assertTrue(find(beauty, "樱红").isSelected());
        Friends.click(rec, R.id.tv_record_music);
        assertFalse(beauty.isShown());
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] columns, String s, String[] a, String o) {
                MatrixCursor c = new MatrixCursor(columns);
                c.addRow(new Object[]{1, "老酒歌", "laojiu.mp3", 185000, "佚名", "/sdcard/Music/laojiu.mp3", 1024});
                return c;
            }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        Friends.click(rec, R.id.btn_select_bgm);
        Dialog music = ShadowDialog.getLatestDialog();
        Friends.click(music.findViewById(R.id.btn_music_scan));
        // The music list gets its adapter only when the scan's result arrives, so the wait ends on
        // that.
        Friends.until(() -> ((RecyclerView) music.findViewById(R.id.rv_music_list)).getAdapter() != null);
        lay(music);
        // The 185000 in the provider's row shows as 3:05, which fits milliseconds: 185 seconds is
        // 3 minutes and 5 seconds.
        assertEquals("3:05", ((TextView) ((View) find(music.getWindow().getDecorView(), "老酒歌").getParent()).findViewById(R.id.tv_music_duration)).getText().toString());
        Friends.click(item(music.getWindow().getDecorView(), "老酒歌"));
        assertFalse(music.isShowing());
        Friends.click(rec, R.id.tv_record_music);
        assertTrue(rec.findViewById(R.id.ll_video_record).isShown());
        record(rec, 3);
        // The extra 200 ms runs the tasks due just after the three recorded seconds before the
        // timer is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("00:03", ((TextView) rec.findViewById(R.id.tv_record_time)).getText().toString());
        // At three seconds the upload button is still disabled.
        assertFalse(rec.findViewById(R.id.iv_record_upload).isEnabled());
        // back while recording, then 重新拍摄: the recording starts over
        Friends.click(rec, R.id.iv_title_back);
        Friends.click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "重新拍摄"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        // Reading 00:01 after 1.2 s, rather than 00:04 (3 s plus 1.2 s), shows that 重新拍摄 restarted
        // the timer from zero.
        assertEquals("00:01", ((TextView) rec.findViewById(R.id.tv_record_time)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Friends.click(rec, R.id.iv_record_upload);
        View upload = Friends.top(main, VideoUploadFragment.class).getView();

        // An empty form is refused for its title first, then for its intro once only the title is
        // filled.
        Friends.click(upload, R.id.tv_video_upload);
        assertEquals("请填写视频标题", Friends.toast());
        ((EditText) upload.findViewById(R.id.et_video_title)).setText("窖藏开坛");
        Friends.click(upload, R.id.tv_video_upload);
        assertEquals("请填写视频简介", Friends.toast());
        publish(main, upload, "窖藏开坛", "三十年老窖");
    }

    @Test
    public void watchLikeAndComment() throws Exception {
        MainActivity main = Friends.start("13800000002");
        FriendVideoFragment feed = feed(main);
        // The two publishes give the feed two videos, and the pull below reloads it so that both
        // appear.
        publish(main, goUpload(main, feed), "第一段", "简介一");
        publish(main, goUpload(main, feed), "第二段", "简介二");
        Friends.pull(feed.getView().findViewById(R.id.pr_layout));
        Friends.layout(main);
        RecyclerView list = feed.getView().findViewById(R.id.rv_friend_video);
        // until gives up after its rounds, so the assertion below only asks for at least two rows.
        Friends.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        Friends.layout(main);
        assertTrue(list.getAdapter().getItemCount() >= 2);
        assertTrue(AppRun.texts(list).toString(), AppRun.texts(list).contains("第二段"));

        // Row 0 is the top of the feed. Liking it turns its count to 1, and the view is selected.
        View like = list.getChildAt(0).findViewById(R.id.tv_like);
        Friends.click(like);
        Friends.until(() -> "1".equals(((TextView) like).getText().toString()));
        assertTrue(like.isSelected());

        Friends.click(list.getChildAt(0), R.id.tv_comment);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty comment is refused with a toast.
        Friends.click(dialog.findViewById(R.id.tv_comment_submit));
        assertEquals("请输入评论内容", Friends.toast());
        ((EditText) dialog.findViewById(R.id.et_comment_content)).setText("好酒");
        Friends.click(dialog.findViewById(R.id.tv_comment_submit));
        TextView title = dialog.findViewById(R.id.tv_dialog_title);
        // The title's comment count reaching 1条评论 marks that the posted comment has come back.
        Friends.until(() -> "1条评论".equals(title.getText().toString()));
        assertEquals("1条评论", title.getText().toString());
        assertEquals("评论成功", Friends.toast());
        assertEquals("好酒", ((TextView) ((View) commentThumb(dialog).getParent()).findViewById(R.id.tv_comment_content)).getText().toString());
        assertEquals("0", commentThumb(dialog).getText().toString());
        // commentThumb lays the dialog out on every call, so each read sees the row as it is bound
        // after the click.
        Friends.click(commentThumb(dialog));
        assertEquals("1", commentThumb(dialog).getText().toString());
        assertTrue(commentThumb(dialog).isSelected());
        Friends.click(dialog.findViewById(R.id.iv_dialog_close));
        // opened again while the network is slow: its cached page (before the like) comes first, the fresh one replaces it
        synchronized (AppRun.backend()) {
            Friends.click(list.getChildAt(0), R.id.tv_comment);
            lay(ShadowDialog.getLatestDialog());
            AppRun.settle();
        }
        Dialog again = ShadowDialog.getLatestDialog();
        Friends.until(() -> commentThumb(again) != null && "1".equals(commentThumb(again).getText().toString()));
        assertTrue(commentThumb(again).isSelected());
        Friends.click(commentThumb(again));
        assertEquals("0", commentThumb(again).getText().toString());
        assertFalse(commentThumb(again).isSelected());
        // a second comment, answered; its reload's cached page comes first while the network is slow: each comment once
        ((EditText) again.findViewById(R.id.et_comment_content)).setText("再来一瓶");
        synchronized (AppRun.backend()) {
            Friends.click(again.findViewById(R.id.tv_comment_submit));
        }
        // Sleeps in real time, up to 2000 times 5 ms (about 10 s), while the main looper has
        // nothing queued. This way the post's reply is queued before it is settled.
        for (int i = 0; i < 2000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(5); // the post's answer, queued
        // Holding the lock again while settling and laying out lets the reload's cached page
        // appear first; the count below checks that no comment then shows twice.
        synchronized (AppRun.backend()) {
            AppRun.settle();
            lay(again);
            AppRun.settle();
        }
        RecyclerView rows = again.findViewById(R.id.rv_video_comment);
        Friends.until(() -> rows.getAdapter().getItemCount() > 2);
        // The two comments plus one footer row make 3, and a duplicated page would exceed that.
        assertEquals("the two comments and the footer", 3, rows.getAdapter().getItemCount());
        Friends.click(again.findViewById(R.id.iv_dialog_close));

        Friends.click(list.getChildAt(0), R.id.tv_share);
        Dialog share = ShadowDialog.getLatestDialog();
        Friends.click(share.findViewById(R.id.ll_share_wechat));
        assertFalse(share.isShowing());
        // Tapping the WeChat entry closes the sheet, and the next activity started must be
        // WXEntryActivity.
        assertEquals("WXEntryActivity", AppRun.next(main).getClass().getSimpleName());
    }

    private static TextView commentThumb(Dialog dialog) {
        RecyclerView comments = dialog.findViewById(R.id.rv_video_comment);
        lay(dialog);
        // Position 0 is the first comment row. Null comes back while the list has no holder there
        // yet, which the waits above accept.
        RecyclerView.ViewHolder row = comments.findViewHolderForAdapterPosition(0);
        return row == null ? null : row.itemView.findViewById(R.id.tv_list_thumb_num);
    }

    @Test
    public void myVideosPlayAndDelete() throws Exception {
        MainActivity main = Friends.start("13800000003");
        FriendVideoFragment feed = feed(main);
        publish(main, goUpload(main, feed), "第一段", "简介一");
        publish(main, goUpload(main, feed), "第二段", "简介二");
        Friends.click(main.findViewById(R.id.mtv_main_mine));
        Friends.click(main.findViewById(R.id.fl_my_video));
        MyIssueFragment issue = Friends.top(main, MyIssueFragment.class);
        Friends.layout(main);
        AppRun.settle();
        View mine = null;
        // The my-issue page hosts its video list as a child fragment, and the MyVideoFragment
        // child's view is the one searched.
        for (android.support.v4.app.Fragment f : issue.getChildFragmentManager().getFragments())
            if (f instanceof MyVideoFragment) mine = f.getView();
        RecyclerView list = mine.findViewById(R.id.rv_user_video);
        // The wait ends once the first row has its check box, that is, once a video row is bound.
        Friends.until(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.iv_check) != null);
        Friends.layout(main);
        assertEquals(2, rows(list));
        // The first row plays 第二段, the video published last.
        assertEquals("第二段", play(main, list));

        View edit = mine.findViewById(R.id.tv_video_edit);
        Friends.click(edit);
        // The first edit click turns the button into the delete action. The second click, with no
        // row checked, is refused with a toast.
        assertEquals(main.getString(R.string.delete), ((TextView) edit).getText().toString());
        Friends.click(edit);
        assertEquals("请选择要删除的视频", Friends.toast());
        Friends.click(list.getChildAt(0), R.id.iv_check);
        assertTrue(list.getChildAt(0).findViewById(R.id.iv_check).isSelected());
        Friends.click(edit);
        // Deleting the checked first row leaves one row, and that row plays 第一段.
        Friends.until(() -> rows(list) == 1);
        assertEquals("删除成功", Friends.toast());
        assertEquals(1, rows(list));
        assertEquals("第一段", play(main, list));
    }

    private static int rows(RecyclerView list) {
        // Lays the activity out first so the count reflects current data. Only attached children
        // that contain a poster view are counted.
        Friends.layout((android.app.Activity) list.getContext());
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) if (list.getChildAt(i).findViewById(R.id.iv_video_poster) != null) n++;
        return n;
    }

    /** Plays the first of my videos, then goes back: the title the player showed. */
    private static String play(MainActivity main, RecyclerView list) {
        Friends.click(list.getChildAt(0));
        // One virtual second runs the player's pending tasks before the title is read, and another
        // second after back runs the return to the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View player = Friends.top(main, VideoPlayFragment.class).getView();
        String title = ((TextView) player.findViewById(R.id.tv_video_title)).getText().toString();
        Friends.click(player, R.id.iv_title_back);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return title;
    }

    private static View goUpload(MainActivity main, FriendVideoFragment feed) {
        // Records six seconds, past the three at which upload was still disabled, before clicking
        // upload.
        Friends.click(record(main, feed, 6), R.id.iv_record_upload);
        return Friends.top(main, VideoUploadFragment.class).getView();
    }
}
