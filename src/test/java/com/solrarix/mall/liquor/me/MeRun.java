package com.solrarix.mall.liquor.me;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renvafen.fragmentation.BaseFragment;
import com.renvafen.fragmentation.SupportHelper;
import com.solrarix.mall.liquor.AppRun;
import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.SuccessToastUtil;
import com.solrarix.mall.liquor.base.RxBus;
import com.solrarix.mall.liquor.ui.home.MineFragment;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.robolectric.Shadows.shadowOf;

/** The Me area's way in (the app from its launcher, the 我的 tab) and the looks at what the screens show. */
final class MeRun {
    private static final StringBuffer OUT = new StringBuffer();

    static {
        final PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                OUT.append((char) b);
            }
        }, true));
    }

    private MeRun() {
    }

    /** Logs in (when a phone is given), starts the app (guide pages, then MainActivity) and opens the 我的 tab. */
    static Activity mine(String phone, String password) throws Exception {
        // the app of the test before is gone: its MainFragment no longer listens (MainActivity.onDestroy does this)
        RxBus.getDefault().reset();
        Field toast = SuccessToastUtil.class.getDeclaredField("mToast");
        toast.setAccessible(true);
        toast.set(null, null);
        if (phone != null) AppRun.login(phone, password);
        Activity welcome = AppRun.launch();
        ((ViewPager) welcome.findViewById(R.id.vp_guide)).setCurrentItem(2);
        welcome.findViewById(R.id.btn_submit).performClick();
        Activity main = AppRun.next(welcome);
        main.findViewById(R.id.mtv_main_mine).performClick();
        settle();
        return main;
    }

    /** The fragment on top of the activity's stack. */
    static BaseFragment top(Activity activity) {
        return SupportHelper.getTopFragment(((FragmentActivity) activity).getSupportFragmentManager());
    }

    /** The view of the top fragment (the 我的 tab when the tabs are on top). */
    static View view(Activity activity, int id) {
        BaseFragment top = top(activity);
        android.support.v4.app.Fragment mine = top.getChildFragmentManager().findFragmentByTag(MineFragment.class.getName());
        return (mine != null ? mine : top).getView().findViewById(id);
    }

    static String text(Activity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) view(activity, id)).setText(text);
    }

    /** Clicks a view of the top fragment and lets the work it starts finish. */
    static void click(Activity activity, int id) {
        view(activity, id).performClick();
        settle();
    }

    /** Lets the main looper run until the condition holds (server answers come at the shared machine's pace). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 20 && !condition.call(); i++) AppRun.settle();
    }

    /** Waits for a toast and returns the text of the last one. */
    static String toastAfter(String expected) throws Exception {
        waitFor(() -> expected.equals(toast()));
        return toast();
    }

    /** Lets the server calls an action started be answered and shown (twice AppRun's wait: the machine is shared). */
    static void settle() {
        AppRun.settle();
        AppRun.settle();
    }

    /** Clicks the right title of the top fragment's title bar. */
    static void save(Activity activity) {
        view(activity, R.id.title_bar).findViewById(R.id.atb_right_title).performClick();
        settle();
    }

    /** Clicks a view of the dialog shown last. */
    static void dialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        settle();
    }

    static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** The text of the toast shown last, plain or with the app's own view. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        String text = ShadowToast.getTextOfLatestToast();
        if (text != null && !text.isEmpty()) return text;
        TextView view = toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.tv_toast);
        return view == null ? null : view.getText().toString();
    }

    /**
     * Picks a new photo from the album in the upload dialog shown last (the album and crop screens answer as the user
     * would: one picture chosen, 完成 pressed) and delivers the cropped picture back to the host.
     */
    static void pickAndCropPhoto(Activity host) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialog(R.id.tv_start_album);
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        File photo = new File(host.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 60, 30));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(photo.getPath());
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
        settle();
        Intent cropRequest = shadowOf(host).getNextStartedActivityForResult().intent;
        Activity crop = AppRun.open(cropRequest);
        crop.findViewById(R.id.atb_right_title).performClick();
        shadowOf(host).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        settle();
    }

    /** The code of the last SMS the backend sent to a phone. */
    static String sms(String phone) {
        Matcher m = Pattern.compile("SMS code for " + phone + ": (\\d{6})").matcher(OUT);
        String code = null;
        while (m.find()) code = m.group(1);
        return code;
    }

    /** Calls the backend as the given member (to check or put back what a test changed); returns the answer. */
    static JSONObject api(String phone, String password, String path, String... form) throws Exception {
        JSONObject login = post("app/login", null, "mobilePhone", phone, "password", password);
        if (login.getInt("code") != 0) return login;
        return post(path, login.getJSONObject("data").getString("token"), form);
    }

    private static JSONObject post(String path, String token, String... form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) body.add(form[i], form[i + 1]);
        Request.Builder request = new Request.Builder().url(AppRun.startServer() + path).post(body.build());
        if (token != null) request.header("token", token);
        return new JSONObject(new OkHttpClient().newCall(request.build()).execute().body().string());
    }
}
