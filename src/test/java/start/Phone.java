package start;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The phone's part for the start: opens the app's launcher activity from the manifest, carries
 * out the commands read from standard input, one a line, and prints the screen after each.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class Phone {

	/** A screen on the back stack: an activity of the app, or another app's (no controller). */
	private static class Screen {
		ActivityController<? extends Activity> controller;
		Intent intent;
		int requestCode;
	}

	/** Log tags of the framework and Robolectric, not of the app. */
	private static final List<String> NOISE = Arrays.asList("LifecycleMonitor", "SystemFonts", "OverlayConfig", "WindowOnBackDispatcher");

	private final Application app = RuntimeEnvironment.getApplication();
	private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	private final Deque<Screen> stack = new ArrayDeque<Screen>();
	private final List<String> news = new ArrayList<String>();
	private Toast toast;
	private TextToSpeech tts;
	private int logs, spoken;

	@Test
	public void run() throws Exception {
		ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
		settle();
		show();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; !stack.isEmpty() && (line = in.readLine()) != null; ) {
			if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
				System.out.println("> " + line.trim());
				try {
					command(line.trim().split(" +", 2)[0], line.trim().replaceFirst("^\\S+ *", ""));
					settle();
				} catch (Throwable e) {
					System.out.println("! " + e);
					e.printStackTrace();
				}
				show();
			}
		}
	}

	private void command(String name, String arg) throws Exception {
		Activity a = stack.peek().controller == null ? null : stack.peek().controller.get();
		List<View> windows = windows(a);
		View front = !windows.isEmpty() ? windows.get(windows.size() - 1) : a != null ? a.findViewById(android.R.id.content) : null;
		String[] args = arg.split(" +");
		// An exact id or text on screen, then the options menu, then part of a text on screen.
		if (name.equals("tap") && (front == null || !tap(front, arg, false) && (!windows.isEmpty() || !tapMenu(a, arg)) && !tap(front, arg, true))) {
			System.out.println("! nothing shown to tap: " + arg);
		} else if (name.equals("type")) {
			View field = front == null ? null : find(front, args[0], false);
			if (field instanceof TextView) {
				// The finger puts the cursor in the field and then leaves it, as a picker's field needs to take the value.
				field.requestFocus();
				((TextView) field).setText(arg.substring(args[0].length()).trim());
				field.clearFocus();
			} else {
				System.out.println("! no field shown: " + args[0]);
			}
		} else if (name.equals("back") && !windows.isEmpty()) {
			front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else if (name.equals("back")) {
			if (a == null) {
				close(Activity.RESULT_CANCELED, null);
			} else {
				a.onBackPressed();
			}
		} else if (name.equals("wait")) {
			// Timers and background tasks run on real threads, the main looper on the looper's clock.
			for (long ms = (long) (Double.parseDouble(arg) * 1000); ms > 0 && !stack.isEmpty(); ms -= 100) {
				shadowMainLooper().idleFor(Duration.ofMillis(Math.min(ms, 100)));
				phone();
				Thread.sleep(Math.min(ms, 100));
			}
		} else if (name.equals("wifi") || name.equals("mobile") || name.equals("offline")) {
			WifiInfo info = ShadowWifiInfo.newInstance();
			if (name.equals("wifi")) {
				shadowOf(info).setSSID(args[0]);
				shadowOf(info).setBSSID(args[1]);
			}
			wifi.setWifiEnabled(true);
			shadowOf(wifi).setConnectionInfo(info);
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(name.equals("offline") ? null
					: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, name.equals("wifi") ? ConnectivityManager.TYPE_WIFI
							: ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
			// The network not in use stays known, disconnected, as on a phone.
			for (int type : name.equals("wifi") ? new int[] {ConnectivityManager.TYPE_MOBILE} : name.equals("mobile") ? new int[] {ConnectivityManager.TYPE_WIFI}
					: new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
				shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(type,
						ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
			}
			// Sticky, as on a phone: a receiver registered later gets the last one at once.
			app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		} else if (name.equals("scan")) {
			// startScan answers with SCAN_RESULTS_AVAILABLE_ACTION when there are results.
			List<ScanResult> scans = new ArrayList<ScanResult>();
			for (int i = 0; i + 1 < args.length; i += 2) {
				scans.add(ShadowScanResult.newInstance(args[i], args[i + 1], "[WPA2-PSK-CCMP][ESS]", -50, 2412));
			}
			shadowOf(wifi).setScanResults(scans);
		} else if (name.equals("say") && a == null && stack.peek().intent.getAction().equals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)) {
			close(Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList(arg))));
		} else if (name.equals("shot") && a != null) {
			shot(a, windows, arg);
		} else if (!name.equals("show") && !name.equals("tap")) {
			System.out.println("! not now, or not a command: tap, type, back, show, wait, wifi, mobile, offline, scan, say, shot");
		}
	}

	/** Draws the activity's window and over it its dialogs and popups into a PNG file. */
	private void shot(Activity a, List<View> windows, String file) throws Exception {
		View d = a.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		d.draw(canvas);
		for (View w : windows) {
			WindowManager.LayoutParams p = (WindowManager.LayoutParams) w.getLayoutParams();
			boolean centered = (p.gravity & Gravity.CENTER) == Gravity.CENTER;
			canvas.drawColor((p.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0 ? (int) (p.dimAmount * 255) << 24 : 0);
			canvas.save();
			canvas.translate(centered ? (d.getWidth() - w.getWidth()) / 2 : p.x, centered ? (d.getHeight() - w.getHeight()) / 2 : p.y);
			w.draw(canvas);
			canvas.restore();
		}
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		news.add("shot: " + file + " " + d.getWidth() + "x" + d.getHeight());
	}

	/** Opens the screen an intent asks for over the one shown, which stops. */
	private void open(Intent intent, int requestCode) throws Exception {
		Screen s = new Screen();
		s.intent = intent;
		s.requestCode = requestCode;
		if (!stack.isEmpty()) {
			stack.peek().controller.pause();
		}
		ComponentName c = intent.getComponent();
		if (c != null && c.getPackageName().equals(app.getPackageName())) {
			s.controller = Robolectric.buildActivity(Class.forName(c.getClassName()).asSubclass(Activity.class), intent).setup();
		} else {
			news.add("intent out: " + describe(intent));
		}
		if (!stack.isEmpty()) {
			stack.peek().controller.stop();
		}
		stack.push(s);
	}

	/** Closes the screen shown; its result reaches the activity below, which is shown again. */
	private void close(int resultCode, Intent data) {
		Screen s = stack.pop();
		if (s.controller != null) {
			s.controller.pause();
		}
		if (!stack.isEmpty()) {
			ActivityController<? extends Activity> below = stack.peek().controller.restart();
			if (s.requestCode >= 0) {
				shadowOf(below.get()).receiveResult(s.intent, resultCode, data);
			}
			below.resume();
		}
		if (s.controller != null) {
			s.controller.stop().destroy();
		}
	}

	/** Does what the phone does after the app acted; tells whether it did anything. */
	private boolean phone() throws Exception {
		boolean acted = false;
		for (IntentForResult i; (i = shadowOf(stack.getLast().controller.get()).getNextStartedActivityForResult()) != null; acted = true) {
			open(i.intent, i.requestCode);
		}
		for (Activity a; stack.peek().controller != null && (a = stack.peek().controller.get()).isFinishing(); acted = true) {
			close(shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
			if (stack.isEmpty()) {
				return false;
			}
		}
		// A new text-to-speech engine gets ready.
		TextToSpeech t = ShadowTextToSpeech.getLastTextToSpeechInstance();
		if (t != null && t != tts && shadowOf(t).getOnInitListener() != null) {
			tts = t;
			spoken = 0;
			shadowOf(t).getOnInitListener().onInit(TextToSpeech.SUCCESS);
			acted = true;
		}
		// A moving drawer slides on, as drawing would move it.
		for (View v : stack.peek().controller == null ? new ArrayList<View>() : all(stack.peek().controller.get().getWindow().getDecorView())) {
			for (int i = 0; v instanceof DrawerLayout && i < 100 && (moving(v, "mLeftDragger") || moving(v, "mRightDragger")); i++, acted = true) {
				v.computeScroll();
				shadowMainLooper().idleFor(Duration.ofMillis(16));
			}
		}
		return acted;
	}

	private static boolean moving(View drawerLayout, String dragger) throws Exception {
		Field f = DrawerLayout.class.getDeclaredField(dragger);
		f.setAccessible(true);
		return ((ViewDragHelper) f.get(drawerLayout)).getViewDragState() != ViewDragHelper.STATE_IDLE;
	}

	/** Runs the main looper until it and the background tasks are idle, 15 s at most. */
	private void settle() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int i = 0; i < 750 && !stack.isEmpty(); i++, Thread.sleep(20)) {
			shadowMainLooper().idle();
			if (!phone() && pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowMainLooper().isIdle()) {
				return;
			}
		}
	}

	private void show() throws Exception {
		StringBuilder o = new StringBuilder();
		Activity a = stack.isEmpty() || stack.peek().controller == null ? null : stack.peek().controller.get();
		if (stack.isEmpty()) {
			o.append("== the app has closed\n");
		} else if (a == null) {
			o.append("== another app: ").append(describe(stack.peek().intent)).append(" (back returns");
			o.append(stack.peek().intent.getAction().equals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH) ? "; say answers)\n" : ")\n");
		} else {
			o.append("== ").append(a.getClass().getSimpleName()).append("  \"");
			o.append(a.getActionBar() != null ? a.getActionBar().getTitle() : a.getTitle()).append("\"\n");
			dump(a.findViewById(android.R.id.content), o, "  ");
			Menu menu = menu(a);
			String items = "";
			for (int i = 0; menu != null && i < menu.size(); i++) {
				items += menu.getItem(i).isVisible() ? " | " + menu.getItem(i).getTitle() : "";
			}
			o.append(items.isEmpty() ? "" : "  menu: " + items.substring(3) + "\n");
			for (View w : windows(a)) {
				o.append(w.getClass().getSimpleName().equals("DecorView") ? "  dialog:\n" : "  popup:\n");
				dump(w, o, "    ");
			}
		}
		if (ShadowToast.getLatestToast() != toast) {
			toast = ShadowToast.getLatestToast();
			news.add("toast: \"" + ShadowToast.getTextOfLatestToast() + "\"");
		}
		for (List<ShadowLog.LogItem> log = ShadowLog.getLogs(); logs < log.size(); logs++) {
			ShadowLog.LogItem l = log.get(logs);
			news.add(NOISE.contains(l.tag) ? null : "log: " + "VDIWEA".charAt(l.type - 2) + "/" + l.tag + ": " + l.msg);
		}
		for (List<String> said = tts == null ? new ArrayList<String>() : shadowOf(tts).getSpokenTextList(); spoken < said.size(); spoken++) {
			news.add(said.get(spoken).isEmpty() ? null : "speaks: \"" + said.get(spoken) + "\"");
		}
		for (String n : news) {
			o.append(n == null ? "" : "  " + n + "\n");
		}
		news.clear();
		System.out.print(o);
	}

	private static String describe(Intent intent) {
		String s = intent.getAction() + (intent.getData() != null ? " " + intent.getData() : "");
		for (String key : intent.getExtras() == null ? new ArrayList<String>() : intent.getExtras().keySet()) {
			s += " " + key + "=" + intent.getExtras().get(key);
		}
		return s;
	}

	/** The windows over the activity: its dialogs and popups, the front one last. */
	private static List<View> windows(Activity a) {
		List<View> windows = new ArrayList<View>();
		for (View w : WindowManagerGlobal.getInstance().getWindowViews()) {
			Context c = w.getContext();
			while (c instanceof ContextWrapper && !(c instanceof Activity)) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			if (a != null && c == a && w != a.getWindow().getDecorView() && w.isShown()) {
				windows.add(w);
			}
		}
		return windows;
	}

	/** The shown children, an open drawer first: a closed drawer is not shown. */
	private static List<View> children(View v) {
		List<View> children = new ArrayList<View>();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View c = ((ViewGroup) v).getChildAt(i);
			boolean drawer = v instanceof DrawerLayout && ((DrawerLayout.LayoutParams) c.getLayoutParams()).gravity != Gravity.NO_GRAVITY;
			if (c.getVisibility() == View.VISIBLE && (!drawer || ((DrawerLayout) v).isDrawerVisible(c))) {
				children.add(drawer ? 0 : children.size(), c);
			}
		}
		return children;
	}

	private static List<View> all(View v) {
		List<View> all = new ArrayList<View>(Arrays.asList(v));
		for (View c : children(v)) {
			all.addAll(all(c));
		}
		return all;
	}

	private static boolean list(Object v) {
		return v instanceof AdapterView && !(v instanceof Spinner);
	}

	/** The shown views in screen order; a list row is one view, not gone into. */
	private static List<View> shown(View v) {
		List<View> shown = new ArrayList<View>(Arrays.asList(v));
		for (View c : children(v)) {
			shown.addAll(list(v) ? Arrays.asList(c) : shown(c));
		}
		return shown;
	}

	private static String name(View v) {
		try {
			return v.getId() >>> 24 == 0 || v.getId() == View.NO_ID ? v.getClass().getSimpleName() : v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return v.getClass().getSimpleName();
		}
	}

	/** Text and state of a view, or "" when it has none to show. */
	private static String state(View v) {
		String s = "";
		if (v instanceof TextView && (v instanceof EditText || ((TextView) v).length() > 0)) {
			TextView t = (TextView) v;
			s += " \"" + t.getText() + "\"" + (t.length() == 0 && t.getHint() != null ? " hint \"" + t.getHint() + "\"" : "");
		}
		s += v instanceof Checkable ? " checked=" + ((Checkable) v).isChecked() : "";
		if (v instanceof ProgressBar) {
			s += ((ProgressBar) v).isIndeterminate() ? " busy" : " progress=" + ((ProgressBar) v).getProgress() + "/" + ((ProgressBar) v).getMax();
		}
		s += s.isEmpty() && v.hasOnClickListeners() ? " (button)" : "";
		return s.isEmpty() || v.isEnabled() ? s : s + " enabled=false";
	}

	/** Prints the shown views, the views of a horizontal row on one line; a name seen before gets #2, #3... */
	private static void dump(View root, StringBuilder o, String indent) {
		List<String> names = new ArrayList<String>();
		Object line = null;
		for (View v : shown(root)) {
			String name = name(v), s = state(v);
			names.add(name);
			name += v.getId() != View.NO_ID && Collections.frequency(names, name) > 1 ? "#" + Collections.frequency(names, name) : "";
			if (list(v)) {
				o.append(indent).append("list ").append(name).append(":\n");
			} else if (list(v.getParent())) {
				o.append(indent).append("  ").append(((AdapterView<?>) v.getParent()).getPositionForView(v)).append(':');
				for (View c : all(v)) {
					o.append(state(c));
				}
				o.append('\n');
			} else if (!s.isEmpty()) {
				boolean row = v.getParent() == line && line instanceof LinearLayout && ((LinearLayout) line).getOrientation() == LinearLayout.HORIZONTAL;
				o.setLength(o.length() - (row ? 1 : 0));
				o.append(row ? "  " : indent).append('[').append(name).append(']').append(s).append('\n');
				line = v.getParent();
			}
			o.append(v instanceof DrawerLayout && children(v).size() < ((ViewGroup) v).getChildCount() ? indent + "(drawer closed)\n" : "");
		}
	}

	/** Whether the view, or a text in a list row, has this id name or text; with part, has it in its text. */
	private static boolean named(View v, String key, boolean part) {
		for (View c : list(v.getParent()) ? all(v) : Arrays.asList(v)) {
			String text = c instanceof TextView ? ((TextView) c).getText().toString().trim().toLowerCase(Locale.ROOT) : "";
			if (part ? text.contains(key.toLowerCase(Locale.ROOT)) : text.equals(key.toLowerCase(Locale.ROOT))) {
				return true;
			}
		}
		return !part && key.equalsIgnoreCase(name(v));
	}

	/** The shown view with this id name or text (name#n: the n-th); with part, the first with it in its text. */
	private static View find(View root, String key, boolean part) {
		int n = key.matches(".+#[0-9]+") && !part ? Integer.parseInt(key.replaceFirst(".*#", "")) : 1;
		key = part ? key : key.replaceFirst("#[0-9]+$", "");
		for (View v : shown(root)) {
			if (named(v, key, part) && --n == 0) {
				return v;
			}
		}
		return null;
	}

	/** Taps the list row, or the view (a label: the view it belongs to) with this id name or text. */
	private static boolean tap(View root, String key, boolean part) {
		View v = find(root, key, part);
		if (v != null && list(v.getParent())) {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			list.performItemClick(v, list.getPositionForView(v), list.getItemIdAtPosition(list.getPositionForView(v)));
		} else if (v != null) {
			while (!v.isClickable() && v.getParent() instanceof View) {
				v = (View) v.getParent();
			}
			v.performClick();
		}
		return v != null;
	}

	/** The options menu the window made for the action bar. */
	private static Menu menu(Activity a) throws Exception {
		Method panel = a.getWindow().getClass().getDeclaredMethod("getPanelState", int.class, boolean.class);
		panel.setAccessible(true);
		Object state = panel.invoke(a.getWindow(), Window.FEATURE_OPTIONS_PANEL, false);
		Field menu = state == null ? null : state.getClass().getDeclaredField("menu");
		if (menu != null) {
			menu.setAccessible(true);
		}
		return menu == null ? null : (Menu) menu.get(state);
	}

	/** Selects the options menu item with this title or id name. */
	private static boolean tapMenu(Activity a, String key) throws Exception {
		Menu menu = menu(a);
		for (int i = 0; menu != null && i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.isVisible() && (key.equalsIgnoreCase(String.valueOf(item.getTitle()))
					|| item.getItemId() >>> 24 != 0 && key.equalsIgnoreCase(a.getResources().getResourceEntryName(item.getItemId())))) {
				return a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item) || true;
			}
		}
		return false;
	}
}
