/*
 * Parses a received message body with Msg's JSON reader, then moves any voice file path into the
 * local recording directory.
 */
package com.cn7782.safe.android.activity.voice.entity;

import android.text.TextUtils;

import com.cn7782.safe.android.activity.voice.config.RecordFileConfig;

import java.io.File;

/**
 * 离线消息服务用的消息，与 Msg 同一 JSON 格式。对方发来的语音只带文件名，
 * 解析时放到本机录音目录下（带目录的路径只取文件名），服务按这个路径下载，聊天界面按它播放。
 */
public class ChatMsgEntity extends Msg {

	/** 解析收到的消息体，不是消息 JSON 时返回 null */
	public static ChatMsgEntity analyseMsgBody(String body) {
		ChatMsgEntity entity = new ChatMsgEntity();
		if (!entity.readJson(body)) {
			return null;
		}
		String filePath = entity.getFilePath();
		if (!TextUtils.isEmpty(filePath)) {
			// Only the file name is kept, so "a/b/voice_1.amr" becomes RECORD_ROOT_DIR +
			// "/voice_1.amr".
			entity.setFilePath(RecordFileConfig.RECORD_ROOT_DIR + "/" + new File(filePath).getName());
		}
		return entity;
	}
}
