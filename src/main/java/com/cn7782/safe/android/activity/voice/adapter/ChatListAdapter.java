/*
 * Renders chat messages from a caller-supplied list as incoming or outgoing bubbles, turning
 * emotion codes in the text into inline images and letting voice messages be played on tap.
 * getView picks the layout from the message direction and fills in the name, date and text.
 * Messages whose type is not Msg.TYPE[2] also get a speaker icon and a click handler that plays
 * the file at the message's path with MediaPlayer while a frame animation runs. findReplace and
 * imageGetter work as a pair: the first builds img tags whose source is an emotion entry, and the
 * second turns that source into a drawable. The list is stored by reference, so callers change it
 * and then notify the adapter.
 */
package com.cn7782.safe.android.activity.voice.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn7782.safe.android.R;
import com.cn7782.safe.android.activity.voice.entity.Msg;
import com.cn7782.safe.android.util.log.LogUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatListAdapter extends BaseAdapter {

	private List<Msg> listMsg;
	private LayoutInflater inflater;
	private Context cxt;
	/**
	 * Shared by all rows: it holds the animation started by the most recent tap, and each
	 * completion callback stops whatever this field holds at that time.
	 */
	private AnimationDrawable animationDrawable;

	public ChatListAdapter(Context formClient, List<Msg> list) {
		this.cxt = formClient;
		this.listMsg = list;
	}

	public int getCount() {
		return listMsg.size();
	}

	public Object getItem(int position) {
		return listMsg.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {

		// A new row is inflated on every call and the recycled view is not reused, so each row
		// gets fresh listeners and an empty message TextView for findReplace to append to.
		inflater = (LayoutInflater) cxt
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		boolean in = false;

		// Direction "IN" uses the incoming layout and shows the friend's name; any other value
		// uses the outgoing layout and the user's name. getFrom must not return null.
		if (listMsg.get(position).getFrom().equals("IN")) {

			view = inflater.inflate(R.layout.my_formclient_chat_in, null);
			in = true;

		} else {
			view = inflater.inflate(R.layout.my_formclient_chat_out, null);
		}

		TextView useridView = (TextView) view
				.findViewById(R.id.formclient_row_userid);
		TextView dateView = (TextView) view
				.findViewById(R.id.formclient_row_date);
		TextView msgView = (TextView) view
				.findViewById(R.id.formclient_row_msg);

		final LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.llmyform);
		final ImageView imageView = (ImageView) view
				.findViewById(R.id.imageView1);
		// Hidden by default; only rows with a playable type show it.
		imageView.setVisibility(View.GONE);
		if (in) {
			useridView.setText(listMsg.get(position).getFriendname());
		} else {
			useridView.setText(listMsg.get(position).getUsername());
		}

		dateView.setText(listMsg.get(position).getDate());

		
		findReplace(msgView, listMsg.get(position).getMsg());

		
		// Rows of type Msg.TYPE[2] get no playback handler and keep the icon hidden.
		if (Msg.TYPE[2].equals(listMsg.get(position).getType())) {

			((TextView) view.findViewById(R.id.msg_status)).setVisibility(View.GONE);

		} else {
			imageView.setVisibility(View.VISIBLE);
			final Msg msg = listMsg.get(position);
			TextView msgStatus = (TextView) view.findViewById(R.id.msg_status);
			msgStatus.setText(listMsg.get(position).getReceive() + "");
			msgStatus.setVisibility(View.GONE);

			// tapping a voice message plays the recorded file
			layout.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					
					// A new player is created on each tap and released in its completion
					// callback, or at once if setup fails.
					MediaPlayer mp = new MediaPlayer();
					try {
						LogUtil.e("coder", "------msg.getFilePath()----:" + msg.getFilePath());
						mp.setDataSource(msg.getFilePath());
						mp.prepare();
						mp.start();

						imageView.setImageResource(R.anim.audio_framebyframe); 
						// The cast requires that resource to be a frame animation.
						animationDrawable = (AnimationDrawable) imageView.getDrawable();
						animationDrawable.start();
						
					} catch (Exception e) {
						LogUtil.e("coder", "------e----:" + e.getMessage() + e.toString());
						mp.release();
						Toast.makeText(cxt, "播放失败", Toast.LENGTH_SHORT).show();
						return;
					}
					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						
						public void onCompletion(MediaPlayer mp) {
							
							mp.release();
							animationDrawable.stop();
							// Resets the icon to a still image once playback ends.
							imageView.setImageResource(R.drawable.audio_animation_list_left_3);
						}
					});
					System.out.println(msg.getFilePath());
					Toast.makeText(cxt, "播放中...", Toast.LENGTH_SHORT).show();
				}
			});
		}

		return view;
	}

	private String dealMessage(String msg) {

		return msg;

	}

	// resolves emotion image sources given as drawable resource ids
	Html.ImageGetter imageGetter = new Html.ImageGetter() {

		public Drawable getDrawable(String source) {

			// The source must be a decimal drawable resource id; anything else makes parseInt
			// throw.
			int id = Integer.parseInt(source);

			Drawable d = cxt.getResources().getDrawable(id);
			// Without bounds the drawable would have zero size and not show.
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

			return d;
		}
	};

	// replaces "/fNNN" emotion codes in the text with their images
	private void findReplace(TextView tv, String str) {

		System.out.println(str);

		// Matches "/f" plus three digits whose first is 0 or 1, that is "/f000" to "/f199".
		String regEx = "/f[0-1][0-9][0-9]";
		Pattern pat = Pattern.compile(regEx);
		Matcher mat = pat.matcher(str);

		int start = 0;
		int end = 0;
		boolean find = false;
		int count = 0;

		while (mat.find()) {
			find = true;
			count++;


			// Takes the three digits after "/f": "/f012" gives 12.
			int n = Integer.parseInt(mat.group().substring(2, 5));

			end = mat.start();
			tv.append(str.substring(start, end));
			// Only codes 0 to 127 map to emotion images. For example, "hi/f005yo" appends "hi",
			// then the image for entry 5, then "yo", while "/f150" stays as plain text.
			if (n >= 0 && n <= 127)
				tv.append(Html.fromHtml(
						("<img src='" + ChatGridViewAdapter.emotion[n]) + "'/>",
						imageGetter, null));
			else
				tv.append(mat.group());
			start = mat.end();

		}

		// With no match the whole string is appended; otherwise only the tail after the last
		// match.
		if (!find)
			tv.append(str);
		else
			tv.append(str.substring(start));

	}

}
