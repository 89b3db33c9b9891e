// Stand-in for the Hyphenate chat SDK's EMMessage: text and location messages between two users.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

import java.util.concurrent.atomic.AtomicLong;

public class EMMessage {
    public enum Type { TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD }

    public enum Direct { SEND, RECEIVE }

    public enum Status { SUCCESS, FAIL, INPROGRESS, CREATE }

    public enum ChatType { Chat, GroupChat, ChatRoom }

    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis() * 1000);
    private final String msgId;
    private final long msgTime;
    private final Type type;
    private final EMMessageBody body;
    private final String to;
    private final Direct direct;
    String from;
    Status status = Status.CREATE;
    boolean unread;
    EMCallBack callback;

    private EMMessage(String msgId, long msgTime, Type type, EMMessageBody body, String from, String to, Direct direct) {
        this.msgId = msgId;
        this.msgTime = msgTime;
        this.type = type;
        this.body = body;
        this.from = from;
        this.to = to;
        this.direct = direct;
    }

    private static EMMessage send(Type type, EMMessageBody body, String to) {
        return new EMMessage(Long.toString(IDS.incrementAndGet()), System.currentTimeMillis(), type, body,
                EMClient.getInstance().getCurrentUser(), to, Direct.SEND);
    }

    public static EMMessage createTxtSendMessage(String content, String username) {
        return send(Type.TXT, new EMTextMessageBody(content), username);
    }

    public static EMMessage createLocationSendMessage(double latitude, double longitude, String locationAddress, String username) {
        return send(Type.LOCATION, new EMLocationMessageBody(locationAddress, latitude, longitude), username);
    }

    EMMessage receivedCopy() {
        EMMessage copy = new EMMessage(msgId, msgTime, type, body, from, to, Direct.RECEIVE);
        copy.status = Status.SUCCESS;
        copy.unread = true;
        return copy;
    }

    void fail(int code, String error) {
        status = Status.FAIL;
        if (callback != null) callback.onError(code, error);
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public Type getType() {
        return type;
    }

    public EMMessageBody getBody() {
        return body;
    }

    /**
     * Always Chat in this stub, which has no setter for it; the SDK's message keeps a chat type
     * that setChatType can set to GroupChat or ChatRoom.
     */
    public ChatType getChatType() {
        return ChatType.Chat;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    /** The other user of the conversation the message belongs to. */
    public String conversationId() {
        return direct == Direct.SEND ? to : from;
    }

    public Direct direct() {
        return direct;
    }

    public Status status() {
        return status;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        this.callback = callback;
    }
}
