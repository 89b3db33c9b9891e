package com.solrarix.mall.liquor.videochat;

import android.Manifest;
import android.app.Dialog;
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
import com.solrarix.mall.liquor.ui.friend.VideoRecordFragment;
import com.solrarix.mall.liquor.ui.friend.VideoUploadFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 66-68: record a video with the recorder, publish it (title and intro required), watch it in the feed. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @After
    public void tearDown() {
        EMClient.getInstance().logout(true);
        RxBus.getDefault().reset();
    }

    private static FriendVideoFragment feed(MainActivity main) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE);
        return Friends.page(main, 1, FriendVideoFragment.class);
    }

    /** The "+" of the feed, a recording of {@code seconds} at fast speed, then the upload button: the upload page. */
    private static View record(MainActivity main, FriendVideoFragment feed, int seconds) {
        Friends.click(feed.getView(), R.id.iv_video_add);
        View rec = Friends.top(main, VideoRecordFragment.class).getView();
        Friends.click(rec, R.id.rb_speed_fast);
        Friends.click(rec, R.id.iv_record_start);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        return rec;
    }

    private static void publish(MainActivity main, View upload, String title, String intro) {
        ((EditText) upload.findViewById(R.id.et_video_title)).setText(title);
        ((EditText) upload.findViewById(R.id.et_video_desc)).setText(intro);
        ShadowToast.reset();
        Friends.click(upload, R.id.tv_video_upload);
        Friends.until(() -> "视频发布成功".equals(Friends.toast()));
        assertEquals("视频发布成功", Friends.toast());
        Friends.click(Friends.top(main, VideoRecordFragment.class).getView(), R.id.iv_title_back);
        if (com.renvafen.fragmentation.SupportHelper.getTopFragment(main.getSupportFragmentManager()) instanceof VideoRecordFragment) {
            Friends.click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "退出"));
        }
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    @Test
    public void recordAndPublish() throws Exception {
        MainActivity main = Friends.start("13800000001");
        View rec = record(main, feed(main), 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("00:03", ((TextView) rec.findViewById(R.id.tv_record_time)).getText().toString());
        assertFalse(rec.findViewById(R.id.iv_record_upload).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Friends.click(rec, R.id.iv_record_upload);
        View upload = Friends.top(main, VideoUploadFragment.class).getView();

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
        publish(main, goUpload(main, feed), "第一段", "简介一");
        publish(main, goUpload(main, feed), "第二段", "简介二");
        Friends.pull(feed.getView().findViewById(R.id.pr_layout));
        Friends.layout(main);
        RecyclerView list = feed.getView().findViewById(R.id.rv_friend_video);
        Friends.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        Friends.layout(main);
        assertTrue(list.getAdapter().getItemCount() >= 2);
        assertTrue(AppRun.texts(list).toString(), AppRun.texts(list).contains("第二段"));

        View like = list.getChildAt(0).findViewById(R.id.tv_like);
        Friends.click(like);
        Friends.until(() -> "1".equals(((TextView) like).getText().toString()));
        assertTrue(like.isSelected());

        Friends.click(list.getChildAt(0), R.id.tv_comment);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Friends.click(dialog.findViewById(R.id.tv_comment_submit));
        assertEquals("请输入评论内容", Friends.toast());
        ((EditText) dialog.findViewById(R.id.et_comment_content)).setText("好酒");
        Friends.click(dialog.findViewById(R.id.tv_comment_submit));
        TextView title = dialog.findViewById(R.id.tv_dialog_title);
        Friends.until(() -> "1条评论".equals(title.getText().toString()));
        assertTrue(AppRun.texts(dialog.getWindow().getDecorView()).contains("好酒"));
    }

    private static View goUpload(MainActivity main, FriendVideoFragment feed) {
        Friends.click(record(main, feed, 6), R.id.iv_record_upload);
        return Friends.top(main, VideoUploadFragment.class).getView();
    }
}
