package com.cn7782.safe.android.activity.voice;

/**
 * 聊天界面的另一个名字（离线消息服务的通知打开它）。界面、extras（FriendID、FriendName）
 * 与静态 isForeground 都来自 ChatActivity，MyChatActivity.isForeground 指的就是同一个字段。
 */
public class MyChatActivity extends ChatActivity {
}
