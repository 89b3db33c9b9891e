/*
 * Drives promotion, real-name certification, store and goods joining, life services and seckill
 * sessions, with each test logging in as a seeded buyer by phone and walking from the main screen
 * or its mine tab. main logs in and launches, passing the welcome screen when it shows; mine and
 * openFromMine build on it. After every click AppRun.settle delivers the backend's answers before
 * the next activity or fragment is fetched. pickPhoto plays the system album and crop screens by
 * feeding results back to the host, pages are found with their class names as fragment tags, and
 * RxBus is reset after each test so pages from one test do not receive another's events.
 */
package com.solrarix.mall.liquor.promo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.solrarix.mall.liquor.AppRun;
import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.base.RxBus;
import com.solrarix.mall.liquor.model.event.StartBrotherEvent;
import com.solrarix.mall.liquor.ui.CropAvatarActivity;
import com.solrarix.mall.liquor.ui.MainActivity;
import com.solrarix.mall.liquor.ui.WelcomeActivity;
import com.solrarix.mall.liquor.ui.home.LimitedTimeSecondsKillActivity;
import com.solrarix.mall.liquor.ui.home.MineFragment;
import com.solrarix.mall.liquor.ui.main.MainFragment;
import com.solrarix.mall.liquor.ui.mall.GoodsJoinFragment;
import com.solrarix.mall.liquor.ui.mall.StoreHomeFragment;
import com.solrarix.mall.liquor.ui.mall.StoreJoinFragment;
import com.solrarix.mall.liquor.ui.order.OrderActionFragment;
import com.solrarix.mall.liquor.ui.person.CertificationActivity;
import com.solrarix.mall.liquor.ui.person.CertificationSuccessActivity;
import com.solrarix.mall.liquor.ui.person.DistanceScopeActivity;
import com.solrarix.mall.liquor.ui.person.PromoteDetailsActivity;
import com.solrarix.mall.liquor.ui.person.SharePromotionActivity;
import com.solrarix.mall.liquor.ui.person.SubmitCertificationActivity;
import com.solrarix.mall.liquor.ui.service.ServiceInfoFragment;
import com.solrarix.mall.liquor.ui.service.ServiceMakeFragment;
import com.solrarix.mall.liquor.widget.SimpleUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Promotion, certification, merchant applications and life services, from the mine tab. */
@RunWith(RobolectricTestRunner.class)
public class PromoTest {

    @After
    public void tearDown() {
        RxBus.getDefault().reset();
    }

    private static MainActivity mine(String phone) throws Exception {
        MainActivity main = main(phone);
        // The mine tab is a bottom-bar button of the main activity itself, so clicking its id on
        // the activity reaches it.
        click(main, R.id.mtv_main_mine);
        return main;
    }

    private static MainActivity main(String phone) throws Exception {
        // Called on every entry, so each test has the server running before it logs in.
        AppRun.startServer();
        AppRun.login(phone, "123456");
        Activity activity = AppRun.launch();
        // The launcher may land on the welcome screen; its submit button, when present, moves on,
        // and the activity started next is taken as main.
        if (activity instanceof WelcomeActivity) {
            View submit = activity.findViewById(R.id.btn_submit);
            if (submit != null) submit.performClick();
            activity = AppRun.next(activity);
        }
        return (MainActivity) activity;
    }

    private static View mineView(MainActivity main) {
        Fragment shell = main.getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName());
        // The mine page is a child of the main fragment, found with its class name as tag; its
        // view exists only once the tab has been shown.
        return shell.getChildFragmentManager().findFragmentByTag(MineFragment.class.getName()).getView();
    }

    private static Activity openFromMine(String phone, int id) throws Exception {
        MainActivity main = mine(phone);
        // Only for mine items that start an activity; items that open a fragment are reached
        // through top instead.
        mineView(main).findViewById(id).performClick();
        AppRun.settle();
        return AppRun.next(main);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        AppRun.settle();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static <T extends Fragment> T top(Activity main, Class<T> type) {
        // Returns null when no fragment carries the class name as tag, since the cast accepts
        // null.
        return type.cast(((MainActivity) main).getSupportFragmentManager().findFragmentByTag(type.getName()));
    }

    private static View item(RecyclerView list, int position) {
        // Zero as both specs means an unspecified size; the layout that follows fixes 1080 × 1920
        // so the holders bind. The position must be bound after that layout, or there is no holder
        // to read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void clickItem(RecyclerView list, int position) {
        item(list, position).performClick();
        AppRun.settle();
    }

    /** Picks a picture in the album, crops it where the screen asks, and returns the crop to {@code host}, as the system delivers them. */
    private static void pickPhoto(Activity host, int dialogButton) throws Exception {
        // Permissions are granted first so the picker opens without a runtime permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowDialog.getLatestDialog().findViewById(dialogButton).performClick();
        // The album intent is the one the host started for result; answering with that same intent
        // routes the result to the host's onActivityResult.
        Intent album = shadowOf(host).getNextStartedActivityForResult().intent;
        // A real 40 × 30 PNG is written so code reading the path finds an image it can decode.
        File picture = File.createTempFile("pick", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture.getAbsolutePath());
        // The picked path goes back as a one-item list under select_result.
        shadowOf(host).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        AppRun.settle();
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(host).getNextStartedActivityForResult();
        // Cropping follows only where the screen asks for it; if the next request is not the crop
        // screen, the album result alone completes the pick.
        if (next == null || !CropAvatarActivity.class.getName().equals(next.intent.getComponent().getClassName())) return;
        Intent cropIntent = next.intent;
        Activity crop = AppRun.open(cropIntent);
        // The crop screen's right title confirms, and its result intent is then handed to the host
        // as the answer to the crop request.
        click(crop, R.id.atb_right_title);
        shadowOf(host).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        AppRun.settle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sharePromotionSendsTheShareLayoutToWeChat() throws Exception {
        Activity share = openFromMine("13800000001", R.id.ll_my_extend);
        assertTrue(share instanceof SharePromotionActivity);
        android.widget.ImageView qr = share.findViewById(R.id.shareImg);
        // The QR loads asynchronously; this polls up to 50 × 100 ms, settling each time, until a
        // TransitionDrawable is set.
        for (int i = 0; i < 50 && !(qr.getDrawable() instanceof TransitionDrawable); i++) {
            Thread.sleep(100);
            AppRun.settle();
        }
        // Layer 1 of the transition holds the loaded bitmap.
        assertTrue(((TransitionDrawable) qr.getDrawable()).getDrawable(1).getCurrent() instanceof GlideBitmapDrawable);
        // the picture the share sends: the poster with the QR code at a size a phone scans (200dp or more)
        Bitmap poster = SimpleUtils.getCacheBitmapFromView(share.findViewById(R.id.shareRelativeLayout));
        float dp = share.getResources().getDisplayMetrics().density;
        // Density converts 200dp to pixels to compare with the view's pixel width, and the poster
        // must be larger than the QR on both sides.
        assertTrue(qr.getWidth() >= 200 * dp && poster.getWidth() > qr.getWidth() && poster.getHeight() > qr.getHeight());
        // the QR's fade-in, begun by that first draw, runs its course before the poster is saved to look at
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // Images of the poster and the whole screen are saved after the fade has run out.
        AppRun.png(share.findViewById(R.id.shareRelativeLayout), "share-poster");
        AppRun.png(share.getWindow().getDecorView(), "share-promotion");
        click(share, R.id.shareWx);
        // Sharing starts WeChat's entry activity, which here ends with a cancel toast.
        assertEquals("WXEntryActivity", AppRun.next(share).getClass().getSimpleName());
        assertEquals("分享取消", ShadowToast.getTextOfLatestToast());
        click(share, R.id.bt_back);
        // The back button finishes the share screen.
        assertTrue(share.isFinishing());
    }

    @Test
    public void promotionDetailsShowSuperiorSubordinatesAndRecords() throws Exception {
        Activity details = openFromMine("13800000001", R.id.ll_promote_detail);
        assertTrue(details instanceof PromoteDetailsActivity);
        // User 1 has no superior, two subordinates and, after the record tab is chosen, one
        // record.
        assertEquals("暂无上级", ((TextView) details.findViewById(R.id.userPhone)).getText().toString());
        assertEquals(2, ((RecyclerView) details.findViewById(R.id.rvSubordinates)).getAdapter().getItemCount());
        click(details, R.id.bt_RecordDetail);
        assertEquals(1, ((RecyclerView) details.findViewById(R.id.rvPromotionRecord)).getAdapter().getItemCount());

        Activity other = openFromMine("13800000002", R.id.ll_promote_detail);
        // User 2's superior is user 1, and the empty views show for both subordinates and records.
        assertEquals("13800000001", ((TextView) other.findViewById(R.id.userPhone)).getText().toString());
        assertEquals(View.VISIBLE, other.findViewById(R.id.noHasSuboridinates).getVisibility());
        assertEquals(View.VISIBLE, other.findViewById(R.id.noHasRecord).getVisibility());
    }

    @Test
    public void certificationSubmitsBothSidesAndStaysUnderReview() throws Exception {
        Activity cert = openFromMine("13800000004", R.id.ll_my_cerfitication);
        assertTrue(cert instanceof CertificationActivity);
        type(cert.getWindow().getDecorView(), R.id.editIdName, "王五");
        type(cert.getWindow().getDecorView(), R.id.editIdNumber, "510104199001080011");
        // Name and id number alone are not enough: without both photos, submitting gives the
        // fill-in toast.
        click(cert, R.id.btAuthenticationInformation);
        assertEquals("请输入您的信息", ShadowToast.getTextOfLatestToast());

        // Each card side opens a picker dialog whose album button leads through pickPhoto.
        click(cert, R.id.frontOfIdCard);
        pickPhoto(cert, R.id.tv_start_album);
        click(cert, R.id.backOfIdCard);
        pickPhoto(cert, R.id.tv_start_album);
        click(cert, R.id.btAuthenticationInformation);
        Activity submitted = AppRun.next(cert);
        // With both sides set, submitting starts the confirmation activity.
        assertTrue(submitted instanceof SubmitCertificationActivity);
        click(submitted, R.id.btnConfirmSubmitCertification);
        assertEquals("审核中", ShadowToast.getTextOfLatestToast());
        // Once submitted, the same mine entry opens the submitted page again, since the
        // certification stays under audit.
        assertTrue(openFromMine("13800000004", R.id.ll_my_cerfitication) instanceof SubmitCertificationActivity);
    }

    @Test
    public void certifiedUserSeesNameAndIdNumber() throws Exception {
        // User 2 is already certified, so the entry opens the success page with name and id
        // number.
        Activity success = openFromMine("13800000002", R.id.ll_my_cerfitication);
        assertTrue(success instanceof CertificationSuccessActivity);
        assertEquals("李小红", ((TextView) success.findViewById(R.id.realName)).getText().toString());
        assertEquals("510104199503120021", ((TextView) success.findViewById(R.id.realIdNumber)).getText().toString());
    }

    @Test
    public void storeJoinNeedsTheFieldsAndThreePhotos() throws Exception {
        MainActivity main = mine("13800000001");
        mineView(main).findViewById(R.id.ll_store_join).performClick();
        AppRun.settle();
        StoreJoinFragment join = top(main, StoreJoinFragment.class);
        View root = join.getView();
        // Submitting the empty form stops at the first field, the company name.
        root.findViewById(R.id.atb_right_title).performClick();
        assertEquals("请输入您的公司名称", ShadowToast.getTextOfLatestToast());
        type(root, R.id.et_company_name, "蜀酒商贸");
        type(root, R.id.et_product_brand, "蜀香");
        type(root, R.id.et_user_name, "张三");
        type(root, R.id.et_user_phone, "13900000000");
        root.findViewById(R.id.atb_right_title).performClick();
        // With every text field filled, the next missing item is the storefront photo.
        assertEquals("请上传店铺门面照片", ShadowToast.getTextOfLatestToast());
        for (int id : new int[]{R.id.iv_store_cover, R.id.iv_store_around, R.id.iv_store_inside}) {
            root.findViewById(id).performClick();
            // The page is a fragment, so the main activity is the host that receives the album and
            // crop results.
            pickPhoto(main, R.id.tv_start_album);
        }
        root.findViewById(R.id.atb_right_title).performClick();
        AppRun.settle();
        // Either the fragment is on its way out or it is no longer found by tag; both mean the
        // form was accepted.
        assertTrue(join.isRemoving() || top(main, StoreJoinFragment.class) == null);
    }

    @Test
    public void goodsJoinNeedsTheFieldsAndAPhoto() throws Exception {
        MainActivity main = mine("13800000001");
        mineView(main).findViewById(R.id.ll_product_join).performClick();
        AppRun.settle();
        GoodsJoinFragment join = top(main, GoodsJoinFragment.class);
        View root = join.getView();
        type(root, R.id.et_company_name, "蜀酒商贸");
        type(root, R.id.et_product_brand, "蜀香");
        type(root, R.id.et_user_name, "张三");
        type(root, R.id.et_user_phone, "13900000000");
        root.findViewById(R.id.atb_right_title).performClick();
        // With the fields filled but no picture, submitting asks for a product photo.
        assertEquals("请上传产品图片", ShadowToast.getTextOfLatestToast());
        RecyclerView photos = root.findViewById(R.id.rv_select_photo);
        // The first slot of the photo grid holds the add button.
        item(photos, 0).findViewById(R.id.iv_add_photo).performClick();
        pickPhoto(main, R.id.tv_start_album);
        root.findViewById(R.id.atb_right_title).performClick();
        AppRun.settle();
        assertTrue(join.isRemoving() || top(main, GoodsJoinFragment.class) == null);
    }

    @Test
    public void lifeServicesBrowseThenBookPaidFromTheWallet() throws Exception {
        MainActivity main = main("13800000001");
        click(main, R.id.mtv_main_friend);
        ViewPager pager = main.findViewById(R.id.vp_friend);
        // Page 4 of the friend pager is titled with the life label, and its list holds 11 items.
        assertEquals("生活", pager.getAdapter().getPageTitle(4));
        pager.setCurrentItem(4);
        AppRun.settle();
        RecyclerView people = main.findViewById(R.id.rv_friend_order);
        assertEquals(11, people.getAdapter().getItemCount());
        clickItem(people, 1);
        ServiceInfoFragment info = top(main, ServiceInfoFragment.class);
        assertNotNull(info);
        // Running the pending transaction makes the info fragment's view exist before its content
        // list is read.
        main.getSupportFragmentManager().executePendingTransactions();
        AppRun.settle();
        RecyclerView content = info.getView().findViewById(R.id.rv_service_content);
        clickItem(content, 0);
        ServiceMakeFragment make = null;
        // Scans every fragment for one whose view has the book button; make ends as the lookup
        // made after the last such click.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().findViewById(R.id.tv_to_service) != null) {
                f.getView().findViewById(R.id.tv_to_service).performClick();
                AppRun.settle();
                make = top(main, ServiceMakeFragment.class);
            }
        }
        assertNotNull(make);
        // Paying opens the method dialog, and the wallet row with confirm then opens the password
        // pad.
        make.getView().findViewById(R.id.tv_service_pay).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        pay.findViewById(R.id.ll_pay_wallet).performClick();
        pay.findViewById(R.id.tv_dialog_confirm).performClick();
        Dialog pwd = ShadowDialog.getLatestDialog();
        // Six presses of key 1 fill the six-digit password; the settle then delivers the order
        // result.
        for (int i = 0; i < 6; i++) pwd.findViewById(R.id.ll_pay_num_1).performClick();
        AppRun.settle();
        assertNotNull(top(main, OrderActionFragment.class));
        assertTrue(AppRun.texts(top(main, OrderActionFragment.class).getView()).toString().contains("下单成功"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void seckillSessionsFromTheHomeMenuAndDeliveryScopeFromTheStore() throws Exception {
        MainActivity main = main("13800000001");
        // Home menu item 6 starts the seckill activity.
        clickItem((RecyclerView) main.findViewById(R.id.rv_home_menu), 6);
        Activity seckill = AppRun.next(main);
        assertTrue(seckill instanceof LimitedTimeSecondsKillActivity);
        ViewPager sessions = seckill.findViewById(R.id.limitedTimeKillViewPager);
        // The session pager opens on index 2 of its five sessions.
        assertEquals(2, sessions.getCurrentItem());
        // the five sessions left to right, each time whole on its button and a status word under it
        int[] times = {R.id.limitedFirstPointTime, R.id.limitedSecondPointTime, R.id.limitedThirdPointTime, R.id.limitedFourthPointTime, R.id.limitedFifthPointTime};
        int[] states = {R.id.limitedFirstStatus, R.id.limitedSecondStatus, R.id.limitedThirdStatus, R.id.limitedFourthStatus, R.id.limitedFifthStatus};
        for (int i = 0; i < 5; i++) {
            TextView time = seckill.findViewById(times[i]), state = seckill.findViewById(states[i]);
            // Each time reads dd:00 and its measured text width fits within the button, so no
            // digit is cut off.
            assertTrue(time.getText().toString().matches("\\d\\d:00") && time.getPaint().measureText(time.getText().toString()) <= time.getWidth());
            // Left edges grow from one time to the next, which gives left-to-right order.
            assertTrue(i == 0 || time.getLeft() > seckill.findViewById(times[i - 1]).getLeft());
            // Each status word is non-empty, shown, and aligned on the left edge of its time.
            assertTrue(state.getText().length() > 0 && state.getLeft() == time.getLeft() && state.isShown());
        }
        AppRun.png(seckill.getWindow().getDecorView(), "seckill");
        click(seckill, R.id.limitedFifthPointTime);
        // Tapping the fifth time moves the pager to index 4.
        assertEquals(4, sessions.getCurrentItem());
        click(seckill, R.id.btBack);
        assertTrue(seckill.isFinishing());

        Bundle store = new Bundle();
        store.putInt("store_id", 1);
        // The store home is started by posting a StartBrotherEvent with store_id 1, the same way
        // the app's views start pages.
        RxBus.getDefault().post(new StartBrotherEvent(StoreHomeFragment.Companion.newInstance(store)));
        AppRun.settle();
        top(main, StoreHomeFragment.class).getView().findViewById(R.id.tv_delivery_fee).performClick();
        Activity scope = AppRun.next(main);
        assertTrue(scope instanceof DistanceScopeActivity);
        // The whole content area shows exactly one text, the scope title.
        assertEquals("[配送范围]", AppRun.texts(scope.findViewById(android.R.id.content)).toString());
        AppRun.png(scope.getWindow().getDecorView(), "distance-scope");
    }
}
