package ru.ixbevex.Knock.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import ru.ixbevex.Knock.host.KnockHost.Fail;

/**
 * The user's side of the host: the touch screen and keyboard of an actions file, one action a
 * line ('#' starts a comment). IDs are view id names of the app, or of "android". Views are
 * looked for in an open dialog, then in the top activity's window, and must be on screen.
 *
 * <pre>
 * tap ID [N [CHILD]]        click; with N: row N (from 0) of a list, or the view CHILD in that row
 * longtap ID [N [CHILD]]    long click, the same way
 * swipe ID [N [CHILD]] left|right|up|down   a finger drawn across the view (or row), 3/5 of it
 * type ID TEXT              set the text of an EditText
 * type! ID TEXT             the same, then the IME action (the view's own, DONE if it has none)
 * menu ITEM_ID | menu home  an options menu item of the top activity (toolbar or drawer), or Up
 * dialog positive|negative|neutral, dialog item N   the open AlertDialog
 * back                      Back: closes an open dialog, else onBackPressed of the top activity
 * tab N                     selects tab N of the TabLayout "tabs"
 * wait MS                   lets the app run
 * wait-text TEXT [MS]       until a visible text contains TEXT (at most 30000 ms)
 * png FILE                  saves the screen as a PNG
 * print                     the top activity and its visible texts
 * put FILE [FOLDER]         copies FILE into the device's storage (Download, or FOLDER)
 * pick FILE                 the next other app asked for a result (gallery) answers with FILE
 * camera FILE               the camera sees the picture FILE (one preview frame)
 * drag ID DX DY             a finger presses the view, moves by DX,DY px (may be negative), lifts
 * mic FILE.wav [once]       the microphone hears FILE (16-bit PCM WAV), looping, or once then silence
 * speaker FILE.wav          what the app plays goes to FILE (22050 Hz mono WAV, real-time pauses
 *                           kept); -Dknock.speaker=FILE does it from the start (HostDevices)
 * notification TEXT [MS]    until a posted notification's title or text contains TEXT (at most 30000 ms)
 * notification-tap TEXT     sends that notification's content intent, as tapping it does
 * ls FOLDER                 the files (name and size) in a folder of the device's storage
 * quit                      ends the run (as the last line; without it the host runs on)
 * </pre>
 *
 * A new device or gesture is one more case in {@link #act}.
 */
final class HostActions {
    /**
     * App ids are looked up in this package first, then in "android".
     */
    static final String PKG = "ru.ixbevex.Knock";
    final KnockHost host;

    HostActions(KnockHost host) { this.host = host; }

    void act(String line) throws Exception {
        // w[0] is the action; rest is everything after it, inner spacing kept, for texts and file
        // names.
        String[] w = line.split("\\s+");
        String rest = line.substring(w[0].length()).trim();
        // Only back, print and quit take no argument; every other action fails here before reading
        // w[1].
        if (w.length < 2 && !w[0].matches("back|print|quit")) throw new Fail("what to " + w[0] + "?");
        switch (w[0]) {
            case "tap": case "longtap": {
                boolean lng = w[0].equals("longtap");
                View v = view(w[1]);
                if (w.length > 2) v = row(v, (int) num(w[2]), w.length > 3 ? w[3] : null, lng);
                // row() returns null once the list's own item listener has handled the touch.
                if (v == null) break; // the list took the touch itself
                if (!v.isEnabled()) throw new Fail(name(v) + " is disabled");
                // A view with no listener returns false; that is reported, not a failure.
                if (!(lng ? v.performLongClick() : v.performClick())) KnockHost.say("(" + name(v) + " did nothing)");
                break;
            }
            case "swipe": {
                // The direction is always the last word: 3 words swipe the view, 4 a row, 5 a
                // CHILD in a row.
                String dir = w[w.length - 1];
                if (w.length < 3 || !dir.matches("left|right|up|down")) throw new Fail("swipe ID [N [CHILD]] left|right|up|down");
                View v = view(w[1]);
                // With only N, the whole row is swiped, not the part of it that takes a tap.
                if (w.length > 3) v = w.length > 4 ? row(v, (int) num(w[2]), w[3], false) : rowView(v, (int) num(w[2]));
                swipe(v, dir);
                break;
            }
            case "type": case "type!": {
                View v = view(w[1]);
                if (!(v instanceof EditText)) throw new Fail(w[1] + " is not an EditText");
                EditText e = (EditText) v;
                e.requestFocus();
                e.setText(rest.substring(w[1].length()).trim());
                // Puts the cursor at the end, as typing would.
                e.setSelection(e.length());
                // Only the action bits count; 0 (unspecified) and IME_ACTION_NONE fall back to
                // DONE.
                int ime = e.getImeOptions() & EditorInfo.IME_MASK_ACTION;
                if (w[0].equals("type!")) e.onEditorAction(ime > EditorInfo.IME_ACTION_NONE ? ime : EditorInfo.IME_ACTION_DONE);
                break;
            }
            case "menu": menu(w[1]); break;
            case "dialog": dialogAction(w); break;
            case "back": {
                Dialog d = dialog();
                if (d != null) d.onBackPressed();
                else top().onBackPressed();
                break;
            }
            case "tab": {
                View v = view("tabs");
                // getTabAt returns null for an index out of range, which fails below.
                TabLayout.Tab tab = v instanceof TabLayout ? ((TabLayout) v).getTabAt((int) num(w[1])) : null;
                if (tab == null) throw new Fail("no tab " + w[1]);
                // The tabs' ViewPager jumps to the page first: it scrolls smoothly only as the
                // screen is drawn, and the host does not draw
                List<View> pagers = new ArrayList<>();
                collect(top().getWindow().getDecorView(), p -> p instanceof ViewPager, pagers);
                // Only pagers with as many pages as there are tabs are moved; any other pager on
                // screen keeps its page.
                for (View p : pagers) if (((ViewPager) p).getAdapter().getCount() == ((TabLayout) v).getTabCount()) ((ViewPager) p).setCurrentItem(tab.getPosition(), false);
                tab.select();
                break;
            }
            case "wait": host.pump(num(w[1])); break;
            case "wait-text": {
                // A trailing number is a timeout only after a text word, so "wait-text 42" looks
                // for "42".
                boolean timed = w.length > 2 && w[w.length - 1].matches("\\d+");
                long timeout = timed ? Long.parseLong(w[w.length - 1]) : 30000;
                String text = timed ? rest.replaceFirst("\\s+\\d+$", "") : rest;
                long t0 = System.nanoTime();
                while (texts(true).stream().noneMatch(s -> s.contains(text))) {
                    // Milliseconds to nanoseconds: 30000 ms is 3×10^10 ns, well inside a long.
                    if (System.nanoTime() - t0 > timeout * 1_000_000) throw new Fail("no \"" + text + "\" after " + timeout + " ms");
                    host.pump(KnockHost.TICK_MS);
                }
                KnockHost.say("found after " + (System.nanoTime() - t0) / 1_000_000 + " ms");
                break;
            }
            case "png": png(rest); break;
            case "pick": {
                // The answer of the next other app asked for a result (gallery, picker): this file.
                if (!new File(rest).isFile()) throw new Fail("no file " + rest);
                host.pickFile = rest;
                break;
            }
            case "camera": camera(rest); break;
            case "drag": {
                View v = view(w[1]);
                // At most 5 digits with an optional minus, so parseInt cannot overflow.
                if (w.length < 4 || !w[2].matches("-?\\d{1,5}") || !w[3].matches("-?\\d{1,5}")) throw new Fail("drag ID DX DY");
                HostDevices.drag(v, Integer.parseInt(w[2]), Integer.parseInt(w[3]));
                break;
            }
            case "mic": {
                if (!new File(w[1]).isFile()) throw new Fail("no file " + w[1]);
                // Loops unless the third word is exactly "once".
                HostDevices.mic(w[1], !(w.length > 2 && w[2].equals("once")));
                break;
            }
            case "speaker": HostDevices.speaker(rest); break;
            case "notification": case "notification-tap": {
                boolean tap = w[0].equals("notification-tap");
                // notification-tap takes no timeout and does not wait: with no match it fails at
                // once.
                boolean timed = !tap && w.length > 2 && w[w.length - 1].matches("\\d+");
                long timeout = timed ? Long.parseLong(w[w.length - 1]) : 30000;
                String text = timed ? rest.replaceFirst("\\s+\\d+$", "") : rest;
                long t0 = System.nanoTime();
                Notification n;
                while ((n = notification(text)) == null) {
                    if (tap || System.nanoTime() - t0 > timeout * 1_000_000) throw new Fail("no notification with \"" + text + "\"");
                    host.pump(KnockHost.TICK_MS);
                }
                // A missing title or text prints as "null".
                KnockHost.say("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
                if (tap) {
                    if (n.contentIntent == null) throw new Fail("the notification opens nothing");
                    n.contentIntent.send();
                }
                break;
            }
            case "ls": {
                File[] files = android.os.Environment.getExternalStoragePublicDirectory(rest).listFiles();
                // listFiles is null when the folder does not exist or is not a folder.
                if (files == null) throw new Fail("no folder " + rest);
                // Sorted by path, so the listing is the same on every run.
                java.util.Arrays.sort(files);
                for (File f : files) KnockHost.say("  " + f.getName() + " " + f.length());
                break;
            }
            case "put": {
                // A file arrives in the device's storage: FILE [FOLDER], Download by default
                File dir = android.os.Environment.getExternalStoragePublicDirectory(w.length > 2 ? w[2] : "Download");
                dir.mkdirs();
                // Keeps the file's own name; an existing file of that name is overwritten.
                File to = new File(dir, new File(w[1]).getName());
                java.nio.file.Files.copy(new File(w[1]).toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                KnockHost.say("put " + to);
                break;
            }
            case "print": {
                KnockHost.say("screen " + top().getClass().getName() + (dialog() != null ? " with a dialog" : ""));
                for (String s : texts(false)) KnockHost.say("  " + s);
                break;
            }
            default: throw new Fail("unknown action " + w[0]);
        }
    }

    static long num(String s) {
        // At most 9 digits and no sign: never negative, and at most 999999999, so the (int) casts
        // cannot overflow.
        if (!s.matches("\\d{1,9}")) throw new Fail(s + " is not a number");
        return Long.parseLong(s);
    }

    /** A finger moves across the middle 3/5 of the view in about 150 ms, through the window. */
    void swipe(View v, String dir) throws Exception {
        View root = top().getWindow().getDecorView();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float dx = dir.equals("left") ? -1 : dir.equals("right") ? 1 : 0, dy = dir.equals("up") ? -1 : dir.equals("down") ? 1 : 0;
        // 3/5 of the width for left or right, of the height for up or down.
        float len = 0.6f * (dx != 0 ? v.getWidth() : v.getHeight());
        // Starts half a length before the centre so the stroke is centred, e.g. width 500 going
        // left: from x 400 to x 100 of the view.
        float x = at[0] + v.getWidth() / 2f - dx * len / 2, y = at[1] + v.getHeight() / 2f - dy * len / 2;
        long down = SystemClock.uptimeMillis();
        // 12 events: DOWN at the start, 10 MOVEs, UP at the end point, where f stays capped at 1.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float f = Math.min(i, 10) / 10f;
            // Every event of one gesture carries the same down time.
            MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x + dx * len * f, y + dy * len * f, 0);
            e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            // Dispatched from the window's root, so the view under the finger gets it the way it
            // would on a device.
            root.dispatchTouchEvent(e);
            e.recycle();
            if (i < 10) host.pump(KnockHost.TICK_MS);
        }
    }

    /** The camera sees a picture: its surface comes up, and one preview frame (NV21) is fed. */
    void camera(String file) throws Exception {
        Activity a = top();
        Camera camera = cameraOf(a);
        // No camera yet: each SurfaceView's callbacks are told its surface exists, then the field
        // is read again.
        if (camera == null) {
            List<View> surfaces = new ArrayList<>();
            collect(a.getWindow().getDecorView(), v -> v instanceof SurfaceView, surfaces);
            for (View v : surfaces) {
                ShadowSurfaceView.FakeSurfaceHolder h = ((ShadowSurfaceView) Shadow.extract(v)).getFakeSurfaceHolder();
                for (SurfaceHolder.Callback cb : h.getCallbacks()) cb.surfaceCreated(h);
            }
            camera = cameraOf(a);
        }
        if (camera == null) throw new Fail("no camera open");
        Camera.Size size = camera.getParameters().getPreviewSize();
        Bitmap b = BitmapFactory.decodeFile(file);
        if (b == null) throw new Fail("no picture " + file);
        b = Bitmap.createScaledBitmap(b, size.width, size.height, true);
        // NV21: a full-size Y plane, then interleaved VU at half resolution, e.g. 640×480 gives
        // 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, so the frame is grey; the Y plane is overwritten below.
        java.util.Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                int c = b.getPixel(x, y);
                // The weights sum to 256, so >> 8 divides by it: white (255,255,255) gives 255.
                nv21[y * size.width + x] = (byte) ((77 * Color.red(c) + 150 * Color.green(c) + 29 * Color.blue(c)) >> 8);
            }
        }
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    /** The camera the activity holds open, if any. */
    static Camera cameraOf(Activity a) throws IllegalAccessException {
        // Only fields declared on the activity's own class are seen, and the first Camera field is
        // returned even when it is null.
        for (java.lang.reflect.Field f : a.getClass().getDeclaredFields()) {
            if (f.getType() == Camera.class) {
                f.setAccessible(true);
                return (Camera) f.get(a);
            }
        }
        return null;
    }

    /** The latest posted notification whose title or text contains text, or null. */
    Notification notification(String text) {
        NotificationManager nm = (NotificationManager) host.app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // Searched newest first, so the latest matching notification wins.
        for (int i = all.size() - 1; i >= 0; i--) {
            Notification n = all.get(i);
            // A null title or text joins as "null".
            if ((n.extras.getCharSequence(Notification.EXTRA_TITLE) + " " + n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains(text)) return n;
        }
        return null;
    }

    Activity top() {
        if (host.top() == null) throw new Fail("no activity on screen");
        return host.top().a;
    }

    /** The dialog on screen: the latest shown that is still showing. */
    static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Newest first; dialogs that have been dismissed are skipped.
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    /** The windows on screen: the top activity's, and an open dialog's over it. */
    List<View> windows() {
        List<View> w = new ArrayList<>();
        // The activity's window comes first and the dialog's last; view() reverses this so a
        // dialog is searched first.
        if (host.top() != null) w.add(host.top().a.getWindow().getDecorView());
        Dialog d = dialog();
        if (d != null) w.add(d.getWindow().getDecorView());
        return w;
    }

    int id(String name) {
        int id = host.app.getResources().getIdentifier(name, "id", PKG);
        if (id == 0) id = host.app.getResources().getIdentifier(name, "id", "android");
        if (id == 0) throw new Fail("no id " + name);
        return id;
    }

    String name(View v) {
        try {
            // Throws for NO_ID or an id of no resource; the class name then stands for the view.
            return host.app.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return v.getClass().getSimpleName();
        }
    }

    /** The view on screen with this id name, a dialog's first. */
    View view(String name) {
        int id = id(name);
        List<View> roots = windows();
        Collections.reverse(roots);
        List<View> found = new ArrayList<>();
        for (View root : roots) collect(root, v -> v.getId() == id, found);
        // Tells "no such view" apart from "there but hidden, off its page or scrolled away".
        for (View v : found) if (seen(v)) return v;
        throw new Fail(found.isEmpty() ? "no view " + name + " on screen" : name + " is not on screen");
    }

    /** Shown and on screen: not hidden, nor on an offscreen page, nor scrolled away. */
    static boolean seen(View v) {
        // isShown checks the view and all its ancestors; getGlobalVisibleRect is false when the
        // view is clipped away entirely.
        return v.isShown() && v.getGlobalVisibleRect(new Rect());
    }

    static void collect(View v, Predicate<View> p, List<View> out) {
        if (p.test(v)) out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), p, out);
        }
    }

    /** The texts on screen, plain or as "id: text". */
    List<String> texts(boolean plain) {
        List<String> out = new ArrayList<>();
        for (View root : windows()) out.addAll(texts(root, plain));
        return out;
    }

    List<String> texts(View root, boolean plain) {
        List<View> views = new ArrayList<>();
        // Empty TextViews are skipped.
        collect(root, v -> v instanceof TextView && ((TextView) v).length() > 0 && seen(v), views);
        List<String> out = new ArrayList<>();
        for (View v : views) {
            String text = ((TextView) v).getText().toString();
            // Views without an id are always listed plain.
            out.add(plain || v.getId() == View.NO_ID ? text : name(v) + ": " + text);
        }
        return out;
    }

    /**
     * Where a finger on row N of a list lands: the view CHILD in it, or the row or its first part
     * that takes the touch; null when the list takes it (its item listener, called here).
     */
    View row(View list, int n, String child, boolean lng) throws Exception {
        View r = rowView(list, n);
        List<View> found = new ArrayList<>();
        if (child != null) {
            int id = id(child);
            collect(r, v -> v.getId() == id && seen(v), found);
            if (found.isEmpty()) throw new Fail("no " + child + " in row " + n);
            return found.get(0);
        }
        // A tap needs a click listener; a long tap needs the view to be long-clickable.
        Predicate<View> takes = v -> seen(v) && (lng ? v.isLongClickable() : v.hasOnClickListeners());
        if (takes.test(r)) return r;
        if (list instanceof AdapterView) {
            AdapterView<?> av = (AdapterView<?>) list;
            long id = av.getAdapter().getItemId(n);
            // performItemClick calls the list's listener; null tells act there is nothing more to
            // click.
            if (!lng && av.getOnItemClickListener() != null) { av.performItemClick(r, n, id); return null; }
            if (lng && av.getOnItemLongClickListener() != null) {
                av.getOnItemLongClickListener().onItemLongClick(av, r, n, id);
                return null;
            }
        }
        // The first match in depth-first order, the row itself excluded, since it was tested
        // above.
        collect(r, takes, found);
        if (!found.isEmpty()) return found.get(0);
        throw new Fail("row " + n + " takes no " + (lng ? "long tap" : "tap"));
    }

    /** Row N of an AdapterView or RecyclerView, scrolled into view. */
    View rowView(View list, int n) throws Exception {
        // At most two looks: if the row is not laid out, the list is scrolled to it and the app
        // runs for one step.
        for (int pass = 0; pass < 2; pass++) {
            if (list instanceof AdapterView) {
                AdapterView<?> av = (AdapterView<?>) list;
                if (av.getAdapter() == null || n >= av.getAdapter().getCount()) throw new Fail("no row " + n);
                // Children are indexed from the first visible position; null when row n is not
                // laid out.
                View r = av.getChildAt(n - av.getFirstVisiblePosition());
                if (r != null) return r;
                av.setSelection(n);
            } else if (list instanceof RecyclerView) {
                RecyclerView rv = (RecyclerView) list;
                if (rv.getAdapter() == null || n >= rv.getAdapter().getItemCount()) throw new Fail("no row " + n);
                RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(n);
                if (h != null) return h.itemView;
                rv.scrollToPosition(n);
            } else {
                throw new Fail(name(list) + " is not a list");
            }
            host.pump(KnockHost.STEP_MS);
        }
        throw new Fail("row " + n + " is not laid out");
    }

    /** An item of the top activity's menus (its toolbars' and drawer's), else a bare id (Up). */
    void menu(String name) {
        Activity a = top();
        int id = name.equals("home") ? android.R.id.home : id(name);
        List<View> holders = new ArrayList<>();
        collect(a.getWindow().getDecorView(), v -> v instanceof Toolbar || v instanceof NavigationView, holders);
        for (View v : holders) {
            Menu m = v instanceof Toolbar ? ((Toolbar) v).getMenu() : ((NavigationView) v).getMenu();
            MenuItem item = m.findItem(id);
            if (item == null) continue;
            // A hidden or disabled item fails instead of being clicked anyway.
            if (!item.isVisible() || !item.isEnabled()) throw new Fail(name + " is hidden or disabled");
            m.performIdentifierAction(id, 0);
            return;
        }
        // Not in any toolbar or drawer menu: the item is sent to the activity as a click on its
        // options menu.
        shadowOf(a).clickMenuItem(id);
    }

    void dialogAction(String[] w) {
        Dialog d = dialog();
        if (d == null) throw new Fail("no dialog on screen");
        // The framework and AppCompat AlertDialogs are unrelated classes, so each gets its own
        // casts.
        boolean compat = d instanceof androidx.appcompat.app.AlertDialog;
        if (!compat && !(d instanceof AlertDialog)) throw new Fail("the dialog is not an AlertDialog");
        if (w.length > 2 && w[1].equals("item")) {
            ListView list = compat ? ((androidx.appcompat.app.AlertDialog) d).getListView() : ((AlertDialog) d).getListView();
            int n = (int) num(w[2]);
            if (list == null || n >= list.getCount()) throw new Fail("the dialog has no item " + n);
            list.performItemClick(list.getChildAt(n - list.getFirstVisiblePosition()), n, list.getItemIdAtPosition(n));
            return;
        }
        int which = w[1].equals("positive") ? DialogInterface.BUTTON_POSITIVE
                : w[1].equals("negative") ? DialogInterface.BUTTON_NEGATIVE
                : w[1].equals("neutral") ? DialogInterface.BUTTON_NEUTRAL : 0;
        if (which == 0) throw new Fail("dialog positive|negative|neutral|item N");
        Button b = compat ? ((androidx.appcompat.app.AlertDialog) d).getButton(which) : ((AlertDialog) d).getButton(which);
        // Fails when the button is missing or not visible.
        if (b == null || !seen(b)) throw new Fail("the dialog has no " + w[1] + " button");
        b.performClick();
    }

    /** The screen as a PNG: the top activity's window, with an open dialog dimmed over it. */
    void png(String file) throws Exception {
        View root = top().getWindow().getDecorView();
        // Width 0 means no layout pass yet, and a bitmap cannot be 0 wide.
        if (root.getWidth() == 0) throw new Fail("the window is not laid out");
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        root.draw(canvas);
        Dialog d = dialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            // Black at alpha 0x99 (153 of 255, about 60 %) over the activity.
            canvas.drawColor(0x99000000);
            // The dialog is drawn centred on the screen.
            canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
        }
        // Absolute, so a bare file name still has a parent folder.
        File f = new File(file).getAbsoluteFile();
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            // PNG is lossless; the quality value does not change it.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        KnockHost.say("saved " + f);
    }
}
