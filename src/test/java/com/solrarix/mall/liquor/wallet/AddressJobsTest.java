/*
 * Checks delivery addresses through the screens a user taps. It covers the edit form's checks and
 * saving, the default flag and its server value, editing and deleting, the map point picker with
 * city choice and search, and picking an address at checkout. The Screens helpers do the taps and
 * reads, and each step then asserts which fragment is on top, since saving, picking and going back
 * move the stack.
 */
package com.solrarix.mall.liquor.wallet;

import android.view.View;
import android.widget.EditText;

import com.renvafen.fragmentation.BaseActivity;
import com.solrarix.mall.liquor.AppRun;
import com.solrarix.mall.liquor.R;
import com.solrarix.mall.liquor.http.HttpFactory;
import com.solrarix.mall.liquor.ui.address.AddressEditFragment;
import com.solrarix.mall.liquor.ui.address.AddressSelectFragment;
import com.solrarix.mall.liquor.ui.address.MyAddressFragment;
import com.solrarix.mall.liquor.ui.address.SelectPoiFragment;
import com.solrarix.mall.liquor.ui.order.OrderSubmitFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.solrarix.mall.liquor.wallet.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Delivery addresses, the map point picker, and choosing an address at checkout. */
@RunWith(RobolectricTestRunner.class)
public class AddressJobsTest {
    @BeforeClass
    public static void server() throws Exception {
        // Started once before any test of the class and shared by all of them.
        AppRun.startServer();
    }

    @After
    public void close() throws Exception {
        Screens.close();
    }

    /** Home's location label > 选择城市 > the address list of a user without addresses. */
    private static BaseActivity myAddresses(String phone) throws Exception {
        // Starts on the given user's home tab. The location label leads to the city screen, whose
        // right title opens the address list.
        BaseActivity main = main(phone, R.id.mtv_main_home);
        tap(main, R.id.tv_location_name);
        tap(main, R.id.atb_right_title);
        // The failure message names the fragment actually on top.
        assertTrue(String.valueOf(top(main)), top(main) instanceof MyAddressFragment);
        return main;
    }

    private static void type(BaseActivity main, int id, String text) {
        ((EditText) top(main).getView().findViewById(id)).setText(text);
    }

    /** The form's checks in order, two addresses added (the first becomes default), the default moved,
     * one edited and one deleted. */
    @Test
    public void manageAddresses() throws Exception {
        BaseActivity main = myAddresses("13800000003");
        assertTrue(texts(main).toString(), texts(main).contains("暂无收货地址"));
        tap(main, R.id.tv_address_add);
        assertTrue(top(main) instanceof AddressEditFragment);
        // Each save with one more field filled shows the next missing check, in the order contact,
        // phone, phone format, area, detail. A five-digit phone is refused, while an eleven-digit
        // one passes.
        tap(main, R.id.tv_address_save);
        assertEquals("请输入联系人", toast());
        type(main, R.id.et_user_name, "张三");
        tap(main, R.id.tv_address_save);
        assertEquals("请输入联系电话", toast());
        type(main, R.id.et_user_phone, "12345");
        tap(main, R.id.tv_address_save);
        assertEquals("请输入正确的联系电话", toast());
        type(main, R.id.et_user_phone, "13900000003");
        tap(main, R.id.tv_address_save);
        assertEquals("请选择收货地址", toast());
        tap(main, R.id.ll_select_area);
        // Picking the first POI row returns to the edit form with the area filled in.
        click(((android.support.v7.widget.RecyclerView) top(main).getView().findViewById(R.id.rv_select_address)).getChildAt(0));
        assertTrue(top(main) instanceof AddressEditFragment);
        tap(main, R.id.tv_address_save);
        assertEquals("请输入详细地址", toast());
        type(main, R.id.et_user_address, "1栋101");
        tap(main, R.id.tv_address_save);
        assertEquals("保存成功", toast());
        assertTrue(top(main) instanceof MyAddressFragment);

        tap(main, R.id.tv_address_add);
        type(main, R.id.et_user_name, "李四");
        type(main, R.id.et_user_phone, "13900000004");
        tap(main, R.id.ll_select_area);
        click(((android.support.v7.widget.RecyclerView) top(main).getView().findViewById(R.id.rv_select_address)).getChildAt(1));
        type(main, R.id.et_user_address, "2栋202");
        tap(main, R.id.tv_address_save);
        assertTrue(top(main) instanceof MyAddressFragment);
        // The first saved address is the default and the second is not.
        assertTrue(row(main, R.id.rv_my_address, "张三").findViewById(R.id.tv_address_default).isSelected());
        assertFalse(row(main, R.id.rv_my_address, "李四").findViewById(R.id.tv_address_default).isSelected());

        click(row(main, R.id.rv_my_address, "李四").findViewById(R.id.tv_address_default));
        assertTrue(row(main, R.id.rv_my_address, "李四").findViewById(R.id.tv_address_default).isSelected());
        assertFalse(row(main, R.id.rv_my_address, "张三").findViewById(R.id.tv_address_default).isSelected());
        // The default change is also checked against the server, through a blocking call on the
        // HTTP client's default-address request.
        assertEquals("李四", HttpFactory.Companion.create().getDefaultAddress().blockingFirst().getData().getUserName());

        click(row(main, R.id.rv_my_address, "张三").findViewById(R.id.tv_address_edit));
        assertEquals("张三", ((EditText) top(main).getView().findViewById(R.id.et_user_name)).getText().toString());
        type(main, R.id.et_user_name, "张三丰");
        tap(main, R.id.tv_address_save);
        assertEquals("保存成功", toast());
        View edited = row(main, R.id.rv_my_address, "张三丰");
        // Editing only the name keeps the detail 1栋101 in the row.
        assertTrue(all(edited), all(edited).contains("1栋101"));

        click(edited.findViewById(R.id.tv_address_delete));
        // Delete asks for confirmation. Its positive button removes the row and leaves the other
        // one.
        tapDialog(R.id.ios_alert_positive);
        String list = all(top(main).getView().findViewById(R.id.rv_my_address));
        assertFalse(list, list.contains("张三丰"));
        assertTrue(list, list.contains("李四"));
    }

    /** The picker lists the POIs around the map centre; the city is picked from its list; a typed tip comes back with its province, city
     * and district, which the saved address shows. */
    @Test
    public void pickMapPoint() throws Exception {
        BaseActivity main = myAddresses("13800000002");
        tap(main, R.id.tv_address_add);
        tap(main, R.id.ll_select_area);
        assertTrue(top(main) instanceof SelectPoiFragment);
        String around = all(top(main).getView().findViewById(R.id.rv_select_address));
        assertTrue(around, around.contains("天府广场"));
        tap(main, R.id.ll_select_city);
        android.widget.ListView cities = top(main).getView().findViewById(R.id.lv_select_city);
        int chengdu = -1;
        // Picks the first city whose item text contains name=成都, and the loop stops at that match.
        for (int i = 0; i < cities.getAdapter().getCount() && chengdu < 0; i++)
            if (String.valueOf(cities.getAdapter().getItem(i)).contains("name=成都")) chengdu = i;
        // The click goes through the ListView's item-click path with no row view, and then the app
        // is settled.
        cities.performItemClick(null, chengdu, chengdu);
        settle();
        assertTrue(text(main, R.id.tv_select_city), text(main, R.id.tv_select_city).startsWith("成都"));
        type(main, R.id.et_search_city, "太古里");
        settle();
        // A typed tip picked from the search rows returns to the form with the tip's name as the
        // area.
        click(row(main, R.id.rv_search_address, "太古里"));
        assertTrue(top(main) instanceof AddressEditFragment);
        assertEquals("太古里", text(main, R.id.tv_select_area));
        type(main, R.id.et_user_name, "王五");
        type(main, R.id.et_user_phone, "13900000005");
        type(main, R.id.et_user_address, "3号");
        tap(main, R.id.tv_address_save);
        String saved = all(row(main, R.id.rv_my_address, "王五"));
        // The saved row joins province, city, district, tip name and detail: 四川省 + 成都市 + 锦江区 + 太古里
        // + 3号.
        assertTrue(saved, saved.contains("四川省成都市锦江区太古里3号"));
    }

    /** Checkout's address row opens the list of the user's addresses; the one picked comes back to the
     * order and the list closes. */
    @Test
    public void chooseAddressAtCheckout() throws Exception {
        // This user starts with addresses on the server, and the selection list marks the 春熙路 one
        // as default.
        BaseActivity main = mine("13800000001");
        tap(main, R.id.ll_club_member);
        click(row(main, R.id.rv_goods_list, "五粮液"));
        settle();
        tap(main, R.id.tv_to_buy);
        // Confirming the buy dialog leads to the order form.
        tapDialog(R.id.tv_dialog_confirm);
        assertTrue(String.valueOf(top(main)), top(main) instanceof OrderSubmitFragment);
        tap(main, R.id.ll_select_address);
        assertTrue(top(main) instanceof AddressSelectFragment);
        assertTrue(texts(main).toString(), all(row(main, R.id.rv_my_address, "春熙路")).contains("[默认地址]"));
        click(row(main, R.id.rv_my_address, "天府软件园"));
        assertTrue(String.valueOf(top(main)), top(main) instanceof OrderSubmitFragment);
        // Picking a row closes the list, and the order shows that address's full text.
        assertEquals("四川省成都市高新区C区5栋", text(main, R.id.tv_user_address));
    }
}
