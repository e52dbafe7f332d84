package start;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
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
	private final Deque<Screen> stack = new ArrayDeque<Screen>();
	private final List<String> news = new ArrayList<String>();
	private Activity first;
	private WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
	private List<ScanResult> scans = new ArrayList<ScanResult>();
	private Toast toast;
	private TextToSpeech tts;
	private int logs, spoken;

	@Test
	public void run() throws Exception {
		System.err.println("TIME run " + System.currentTimeMillis());
		ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
		System.err.println("TIME opened " + System.currentTimeMillis());
		settle();
		System.err.println("TIME settled " + System.currentTimeMillis());
		show();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while (!stack.isEmpty() && (line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			long t0 = System.currentTimeMillis();
			String[] word = line.split(" +", 2);
			try {
				command(word[0], word.length > 1 ? word[1] : "");
				settle();
			} catch (Throwable e) {
				System.out.println("! " + e);
				e.printStackTrace();
			}
			System.err.println("TIME " + line + " " + (System.currentTimeMillis() - t0));
			show();
		}
	}

	private void command(String name, String arg) throws Exception {
		Screen top = stack.peek();
		Activity a = top.controller == null ? null : top.controller.get();
		List<View> windows = windows(a);
		String[] args = arg.split(" +");
		if (name.equals("tap")) {
			boolean done = !windows.isEmpty() ? tap(windows.get(windows.size() - 1), arg)
					: a != null && (tap(a.findViewById(android.R.id.content), arg) || tapMenu(a, arg));
			if (!done) {
				System.out.println("! nothing shown to tap: " + arg);
			}
		} else if (name.equals("type")) {
			View field = find(windows.isEmpty() ? a.getWindow().getDecorView() : windows.get(windows.size() - 1), args[0]);
			if (field == null) {
				System.out.println("! nothing shown to type into: " + args[0]);
			} else {
				((TextView) field).setText(arg.substring(args[0].length()).trim());
			}
		} else if (name.equals("back")) {
			if (!windows.isEmpty()) {
				View w = windows.get(windows.size() - 1);
				w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			} else if (a == null) {
				close(Activity.RESULT_CANCELED, null);
			} else {
				a.onBackPressed();
			}
		} else if (name.equals("wait")) {
			for (long ms = (long) (Double.parseDouble(arg) * 1000); ms > 0; ms -= 100) {
				shadowMainLooper().idleFor(Duration.ofMillis(Math.min(ms, 100)));
				phone();
				Thread.sleep(Math.min(ms, 100));
			}
		} else if (name.equals("wifi") || name.equals("mobile") || name.equals("offline")) {
			wifiInfo = ShadowWifiInfo.newInstance();
			if (name.equals("wifi")) {
				shadowOf(wifiInfo).setSSID(args[0]);
				shadowOf(wifiInfo).setBSSID(args[1]);
			}
			int type = name.equals("wifi") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
					name.equals("offline") ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
							type, 0, true, NetworkInfo.State.CONNECTED));
			wifi();
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		} else if (name.equals("scan")) {
			scans = new ArrayList<ScanResult>();
			for (int i = 0; i + 1 < args.length; i += 2) {
				scans.add(ShadowScanResult.newInstance(args[i], args[i + 1], "[WPA2-PSK-CCMP][ESS]", -50, 2412));
			}
			wifi();
		} else if (name.equals("say")) {
			if (a != null || !RecognizerIntent.ACTION_RECOGNIZE_SPEECH.equals(top.intent.getAction())) {
				System.out.println("! no speech request is waiting");
			} else {
				close(Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
						new ArrayList<String>(Arrays.asList(arg))));
			}
		} else if (name.equals("shot")) {
			View d = a != null ? a.getWindow().getDecorView() : first.getWindow().getDecorView();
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
			FileOutputStream out = new FileOutputStream(arg);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			news.add("shot: " + arg + " " + d.getWidth() + "x" + d.getHeight());
		} else if (!name.equals("show")) {
			System.out.println("! commands: tap, type, back, show, wait, wifi, mobile, offline, scan, say, shot");
		}
	}

	/** Gives the Wi-Fi state to every context's WifiManager: each context has its own. */
	private void wifi() {
		List<Context> contexts = new ArrayList<Context>();
		contexts.add(app);
		for (Screen s : stack) {
			if (s.controller != null) {
				contexts.add(s.controller.get());
			}
		}
		for (Context c : contexts) {
			WifiManager manager = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
			manager.setWifiEnabled(true);
			shadowOf(manager).setConnectionInfo(wifiInfo);
			shadowOf(manager).setScanResults(scans);
		}
	}

	/** Opens the screen an intent asks for, over the one shown now. */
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
		if (first == null) {
			first = s.controller.get();
		}
		wifi();
	}

	/** Closes the screen shown now; its result reaches the activity below, which is shown again. */
	private void close(int resultCode, Intent data) {
		Screen s = stack.pop();
		if (s.controller != null) {
			s.controller.pause();
		}
		if (!stack.isEmpty()) {
			ActivityController<? extends Activity> below = stack.peek().controller;
			below.restart();
			if (s.requestCode >= 0) {
				shadowOf(below.get()).receiveResult(s.intent, resultCode, data);
			}
			below.resume();
		}
		if (s.controller != null) {
			s.controller.stop().destroy();
		}
	}

	/** Does what the phone does after the app acted: returns whether it did anything. */
	private boolean phone() throws Exception {
		boolean acted = false;
		IntentForResult started;
		while ((started = shadowOf(first).getNextStartedActivityForResult()) != null) {
			open(started.intent, started.requestCode);
			acted = true;
		}
		while (!stack.isEmpty() && stack.peek().controller != null && stack.peek().controller.get().isFinishing()) {
			Activity a = stack.peek().controller.get();
			close(shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
			acted = true;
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
		if (!stack.isEmpty() && stack.peek().controller != null) {
			for (View v : all(stack.peek().controller.get().getWindow().getDecorView())) {
				for (int i = 0; v instanceof DrawerLayout && i < 100 && (moving(v, "mLeftDragger") || moving(v, "mRightDragger")); i++) {
					v.computeScroll();
					shadowMainLooper().idleFor(Duration.ofMillis(16));
					acted = true;
				}
			}
		}
		return acted;
	}

	private static boolean moving(View drawerLayout, String dragger) throws Exception {
		Field f = DrawerLayout.class.getDeclaredField(dragger);
		f.setAccessible(true);
		return ((ViewDragHelper) f.get(drawerLayout)).getViewDragState() != ViewDragHelper.STATE_IDLE;
	}

	/** Runs the main looper and waits for background tasks, up to 15 s. */
	private void settle() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int i = 0; i < 750; i++) {
			shadowMainLooper().idle();
			if (!phone() && pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowMainLooper().isIdle()) {
				return;
			}
			Thread.sleep(20);
		}
	}

	private void show() {
		StringBuilder o = new StringBuilder();
		Screen s = stack.peek();
		if (s == null) {
			o.append("== the app has closed\n");
		} else if (s.controller == null) {
			o.append("== another app: ").append(describe(s.intent)).append(" (back returns");
			o.append(s.intent.getAction().equals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH) ? "; say answers)\n" : ")\n");
		} else {
			Activity a = s.controller.get();
			ActionBar bar = a.getActionBar();
			o.append("== ").append(a.getClass().getSimpleName()).append("  \"").append(bar != null ? bar.getTitle() : a.getTitle()).append("\"\n");
			dump(a.findViewById(android.R.id.content), o, "  ");
			Menu menu = shadowOf(a).getOptionsMenu();
			if (menu != null && menu.hasVisibleItems()) {
				List<String> items = new ArrayList<String>();
				for (int i = 0; i < menu.size(); i++) {
					if (menu.getItem(i).isVisible()) {
						items.add(String.valueOf(menu.getItem(i).getTitle()));
					}
				}
				o.append("  menu: ").append(String.join(" | ", items)).append('\n');
			}
			for (View w : windows(a)) {
				o.append(w.getClass().getSimpleName().equals("DecorView") ? "  dialog:\n" : "  popup:\n");
				dump(w, o, "    ");
			}
		}
		if (ShadowToast.getLatestToast() != toast) {
			toast = ShadowToast.getLatestToast();
			news.add("toast: \"" + ShadowToast.getTextOfLatestToast() + "\"");
		}
		List<ShadowLog.LogItem> log = ShadowLog.getLogs();
		for (; logs < log.size(); logs++) {
			ShadowLog.LogItem l = log.get(logs);
			if (!NOISE.contains(l.tag)) {
				news.add("log: " + "VDIWEA".charAt(Math.max(0, Math.min(5, l.type - 2))) + "/" + l.tag + ": " + l.msg);
			}
		}
		if (tts != null) {
			List<String> said = shadowOf(tts).getSpokenTextList();
			for (; spoken < said.size(); spoken++) {
				news.add("speaks: \"" + said.get(spoken) + "\"");
			}
		}
		for (String n : news) {
			o.append("  ").append(n).append('\n');
		}
		news.clear();
		System.out.print(o);
	}

	private static String describe(Intent intent) {
		StringBuilder b = new StringBuilder(String.valueOf(intent.getAction()));
		b.append(intent.getData() != null ? " " + intent.getData() : "");
		Bundle extras = intent.getExtras();
		for (String key : extras == null ? new ArrayList<String>() : extras.keySet()) {
			b.append(' ').append(key).append('=').append(extras.get(key));
		}
		return b.toString();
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

	private static boolean drawer(View v) {
		return ((DrawerLayout.LayoutParams) v.getLayoutParams()).gravity != Gravity.NO_GRAVITY;
	}

	/** The shown children, an open drawer first: a closed drawer is not shown. */
	private static List<View> children(View v) {
		List<View> children = new ArrayList<View>();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View c = ((ViewGroup) v).getChildAt(i);
			if (c.getVisibility() != View.VISIBLE) {
				continue;
			} else if (!(v instanceof DrawerLayout) || !drawer(c)) {
				children.add(c);
			} else if (((DrawerLayout) v).isDrawerVisible(c)) {
				children.add(0, c);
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

	private static String name(View v) {
		return name(v.getResources(), v.getId(), v.getClass().getSimpleName());
	}

	private static String name(Resources r, int id, String otherwise) {
		try {
			return id >>> 24 == 0 || id == View.NO_ID ? otherwise : r.getResourceEntryName(id);
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	/** Text and state of a view, or "" when it has none to show. */
	private static String state(View v) {
		String s = "";
		if (v instanceof TextView && (v instanceof EditText || ((TextView) v).length() > 0)) {
			s += " \"" + ((TextView) v).getText() + "\"";
			s += ((TextView) v).length() == 0 && ((TextView) v).getHint() != null ? " hint \"" + ((TextView) v).getHint() + "\"" : "";
		}
		s += v instanceof Checkable ? " checked=" + ((Checkable) v).isChecked() : "";
		if (v instanceof ProgressBar) {
			ProgressBar p = (ProgressBar) v;
			s += p.isIndeterminate() ? " busy" : " progress=" + p.getProgress() + "/" + p.getMax();
		}
		s += s.isEmpty() && v.hasOnClickListeners() ? " (button)" : "";
		return s.isEmpty() || v.isEnabled() ? s : s + " enabled=false";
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

	/** Prints the shown views: a name shown before gets #2, #3... as tap and type take it. */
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
				// The views of one horizontal row share a line.
				boolean row = v.getParent() == line && line instanceof LinearLayout && ((LinearLayout) line).getOrientation() == LinearLayout.HORIZONTAL;
				o.setLength(o.length() - (row ? 1 : 0));
				o.append(row ? "  " : indent).append('[').append(name).append(']').append(s).append('\n');
				line = v.getParent();
			}
			if (v instanceof DrawerLayout && children(v).size() < ((ViewGroup) v).getChildCount()) {
				o.append(indent).append("(drawer closed)\n");
			}
		}
	}

	private static boolean named(View v, String key) {
		for (View c : list(v.getParent()) ? all(v) : Arrays.asList(v)) {
			if (c instanceof TextView && key.equalsIgnoreCase(((TextView) c).getText().toString().trim())) {
				return true;
			}
		}
		return key.equalsIgnoreCase(name(v));
	}

	/** The shown view with this id name or text; name#n is the n-th. */
	private static View find(View root, String key) {
		int n = key.matches(".+#[0-9]+") ? Integer.parseInt(key.substring(key.lastIndexOf('#') + 1)) : 1;
		key = n > 1 || key.endsWith("#1") ? key.substring(0, key.lastIndexOf('#')) : key;
		for (View v : shown(root)) {
			if (named(v, key) && --n == 0) {
				return v;
			}
		}
		return null;
	}

	/** Taps the shown view, list row or spinner that has this id name or text. */
	private static boolean tap(View root, String key) {
		View v = find(root, key);
		if (v != null && list(v.getParent())) {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int position = list.getPositionForView(v);
			list.performItemClick(v, position, list.getItemIdAtPosition(position));
		} else if (v != null) {
			while (!v.isClickable() && v.getParent() instanceof View) {
				v = (View) v.getParent();
			}
			v.performClick();
		}
		return v != null;
	}

	/** Selects an options menu item by title or id name; "home" is the action bar's home button. */
	private static boolean tapMenu(Activity a, String key) {
		Menu menu = shadowOf(a).getOptionsMenu();
		for (int i = 0; menu != null && i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			String id = name(a.getResources(), item.getItemId(), "");
			if (item.isVisible() && (key.equalsIgnoreCase(String.valueOf(item.getTitle())) || key.equalsIgnoreCase(id))) {
				return a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item) || true;
			}
		}
		return key.equals("home") && (a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home)) || true);
	}
}
