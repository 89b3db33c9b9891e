package com.solrarix.mall.liquor.model;

/**
 * Reply of app/cellarmemberdb/selectNearMember: the nearby-member page of FriendNearlyBean.
 */
public class SelectNearMemberBean extends FriendNearlyBean {
}
