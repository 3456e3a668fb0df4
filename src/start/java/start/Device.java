package start;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

import net.sourceforge.pinyin4j.PinyinHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * The device's own part, which Robolectric lacks: the phone's contacts, the picture gallery, the
 * microphone, the web engine, and the camera, crop and gallery apps the screens hand intents to. The
 * start and the tests use it.
 */
public final class Device {

	private Device() {
	}

	private static final List<String[]> contacts = new ArrayList<>();
	private static final List<String> pictures = new ArrayList<>();

	/** Registers the contacts and media providers on this (fresh) Robolectric application, with the SD card mounted. */
	public static void install() {
		contacts.clear();
		pictures.clear();
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		Robolectric.setupContentProvider(Media.class, "media");
		// the phone has its SD card in
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// and plays any sound it is given (a two-second clip)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
	}

	/** Each WebView's page: the address it was told to load and the page's text. */
	private static final Map<WebView, String[]> pages = new WeakHashMap<>();

	/**
	 * The web engine's part, which Robolectric's WebView lacks, for each WebView under the view: the
	 * page it was last told to load is fetched over HTTP (its host through the hosts file), then its
	 * WebChromeClient hears progress 100 and its WebViewClient that the page finished. True when a page
	 * came in.
	 */
	public static boolean loadPages(View view) {
		boolean loaded = false;
		if (view instanceof WebView) {
			WebView web = (WebView) view;
			String url = Shadows.shadowOf(web).getLastLoadedUrl();
			String[] page = pages.get(web);
			if (url != null && (page == null || !url.equals(page[0]))) {
				pages.put(web, new String[] { url, Html.fromHtml(fetch(url)).toString().trim() });
				WebChromeClient chrome = Shadows.shadowOf(web).getWebChromeClient();
				if (chrome != null) {
					chrome.onProgressChanged(web, 100);
				}
				WebViewClient client = Shadows.shadowOf(web).getWebViewClient();
				if (client != null) {
					client.onPageFinished(web, url);
				}
				loaded = true;
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				loaded |= loadPages(((ViewGroup) view).getChildAt(i));
			}
		}
		return loaded;
	}

	/** The text of the page a WebView shows (null before one came in). */
	public static String pageText(WebView view) {
		String[] page = pages.get(view);
		return page == null ? null : page[1];
	}

	/** The page at the address, or the error that a browser shows in its place. */
	private static String fetch(String address) {
		try {
			URL url = new URL(address);
			// the JDK's HTTP server refuses a path starting with "//" as ambiguous; the absolute form,
			// as sent to a proxy (here the host itself), carries the address whole
			Proxy host = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getByName(url.getHost()), url.getPort() < 0 ? 80 : url.getPort()));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection(host);
			try (InputStream in = connection.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			return "网页无法打开: " + e;
		}
	}

	/** Puts a contact with a mobile number (phone type 2) into the phone's address book. */
	public static void addContact(String name, String mobile) {
		StringBuilder sortKey = new StringBuilder();
		for (char c : name.toCharArray()) {
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
			sortKey.append(pinyin == null ? String.valueOf(c) : pinyin[0].replaceAll("\\d", "")).append(' ');
		}
		contacts.add(new String[] { String.valueOf(contacts.size() + 1), name, sortKey.toString().trim().toUpperCase(), mobile });
	}

	/**
	 * Answers an intent meant for another app as that app would, or returns null when no app here
	 * handles it. The result is {resultCode, data intent}.
	 */
	public static Object[] answer(Intent intent) throws IOException {
		String action = String.valueOf(intent.getAction());
		Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
			File file = output != null ? new File(output.getPath()) : newPictureFile();
			picture(file);
			return new Object[] { Activity.RESULT_OK, output != null ? null : new Intent().setData(Uri.fromFile(file)) };
		}
		if ("com.android.camera.action.CROP".equals(action)) {
			int width = intent.getIntExtra("outputX", 100);
			int height = intent.getIntExtra("outputY", 100);
			File file = output != null ? new File(output.getPath()) : newPictureFile();
			picture(file, width, height);
			Intent data = new Intent();
			if (intent.getBooleanExtra("return-data", false)) {
				data.putExtra("data", BitmapFactory.decodeFile(file.getPath()));
			}
			return new Object[] { Activity.RESULT_OK, data };
		}
		if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) {
			if (intent.getType() != null && intent.getType().startsWith("image")
					|| String.valueOf(intent.getData()).startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
				File file = newPictureFile();
				picture(file);
				pictures.add(file.getPath());
				Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(pictures.size()));
				return new Object[] { Activity.RESULT_OK, new Intent().setData(uri) };
			}
		}
		return null;
	}

	private static File newPictureFile() {
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "device");
		dir.mkdirs();
		return new File(dir, System.currentTimeMillis() + ".jpg");
	}

	/** Writes a picture (a JPEG of plain shapes) where the camera would. */
	public static void picture(File file) throws IOException {
		picture(file, 640, 480);
	}

	private static void picture(File file, int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0x2F7BD9));
		g.fillRect(0, 0, width, height);
		g.setColor(new Color(0xF0A030));
		g.fillOval(width / 4, height / 4, width / 2, height / 2);
		g.dispose();
		file.getParentFile().mkdirs();
		ImageIO.write(image, "jpg", file);
	}

	/** A picture as the app's image views decode it. */
	public static Bitmap bitmap(File file) {
		return BitmapFactory.decodeFile(file.getPath());
	}

	/**
	 * The phone's microphone (the start registers it; Robolectric's recorder writes nothing): when
	 * the recorder stops, what it heard is in its output file, a two-second AMR clip of silence.
	 */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		@Implementation
		@Override
		protected void stop() {
			super.stop();
			try (OutputStream out = new FileOutputStream(getOutputPath())) {
				out.write("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
				byte[] frame = new byte[32];
				frame[0] = 0x3C; // 12.2 kbit/s, 20 ms
				for (int i = 0; i < 100; i++) {
					out.write(frame);
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The phone's address book: content://com.android.contacts/contacts and data/phones. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			if (uri.getPath().startsWith("/contacts")) {
				MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "display_name", "sort_key" });
				List<String[]> sorted = new ArrayList<>(contacts);
				sorted.sort((a, b) -> a[2].compareTo(b[2]));
				for (String[] c : sorted) {
					cursor.addRow(new Object[] { c[0], c[1], c[2] });
				}
				return cursor;
			}
			// data/phones with "contact_id = ? and data2 = ?": every number here is a mobile (type 2)
			MatrixCursor cursor = new MatrixCursor(new String[] { "data1" });
			for (String[] c : contacts) {
				if (args != null && c[0].equals(args[0]) && (args.length < 2 || "2".equals(args[1]))) {
					cursor.addRow(new Object[] { c[3] });
				}
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The gallery's pictures: content://media/external/images/media/N with its _data path. */
	public static class Media extends Contacts {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// the columns asked for (the screens also read latitude, longitude, dates): only _data is known
			String[] columns = projection != null ? projection : new String[] { MediaStore.Images.Media.DATA };
			MatrixCursor cursor = new MatrixCursor(columns);
			int index = Integer.parseInt(uri.getLastPathSegment()) - 1;
			if (index >= 0 && index < pictures.size()) {
				Object[] row = new Object[columns.length];
				row[java.util.Arrays.asList(columns).indexOf(MediaStore.Images.Media.DATA)] = pictures.get(index);
				cursor.addRow(row);
			}
			return cursor;
		}

		/** The media scan Android asks for when a file: picture goes to the camera: it answers the file: uri itself, so the file stays. */
		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
	}
}
