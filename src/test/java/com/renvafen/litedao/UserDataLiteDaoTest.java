/*
 * Checks UserDataUtil.INSTANCE against the litedao tables under Robolectric: a user saved twice
 * and read back, and invite messages replaced by key, counted as unread and cleared.
 */
package com.renvafen.litedao;

import com.solrarix.mall.liquor.UserDataUtil;
import com.solrarix.mall.liquor.model.InviteMessageEntity;
import com.solrarix.mall.liquor.model.UserInfoEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app's UserDataUtil keeps the logged-in user and the invite messages in litedao's tables. */
@RunWith(RobolectricTestRunner.class)
public class UserDataLiteDaoTest {

    /**
     * Every field is fixed except the name, so two calls with the same name build entities that
     * the equality assertions treat as the same.
     */
    private static UserInfoEntity user(String name) {
        return new UserInfoEntity(12.5, "1990-01-01", 3.0, null, name, "13800000000", 1, 20.0, 2, "hi",
                null, null, 30.6, 104.1, 1, "2027-01-01", "77");
    }

    @Test
    public void loggedInUserIsStoredAndReadBack() {
        UserDataUtil u = UserDataUtil.INSTANCE;
        u.saveUser(user("Li"));
        u.saveUser(user("Wang"));
        // The assertions below expect the last saved user, not the first, to still be returned
        // after cleanLoginUser.
        u.cleanLoginUser();
        // Compares against a freshly built entity, so this passes only when UserInfoEntity
        // compares by value.
        assertEquals(user("Wang"), u.getUser());
        assertEquals("77", u.getUserId());
    }

    @Test
    public void inviteMessagesAreSavedCountedAndDeleted() {
        UserDataUtil u = UserDataUtil.INSTANCE;
        u.updateInviteMessage(new InviteMessageEntity("e1", "1", 1L, "hello", 2, "A", null, null, false));
        // Same first key "e1" as the row above, so the assertions expect it to replace that row:
        // two rows remain, and the first reads "again".
        u.updateInviteMessage(new InviteMessageEntity("e1", "1", 2L, "again", 2, "A", null, null, false));
        u.updateInviteMessage(new InviteMessageEntity("e2", "2", 3L, "hi", 1, "B", null, null, true));
        assertEquals(2, u.getInviteMessageList().size());
        assertEquals("again", u.getInviteMessageList().get(0).getReason());
        // Of the two rows kept, the test expects exactly one to count as unread.
        assertEquals(1, u.getUnreadInviteCount());
        u.dbDeleteAll(InviteMessageEntity.class);
        assertTrue(u.getInviteMessageList().isEmpty());
    }
}
