/*
 * Drives the app's choice dialogs, flag adapter, fetch tasks, backup agent, resource constants and
 * no-op task under Robolectric, the way calling code would. Each test works on an activity and its
 * private "choices" preference file. The helpers drain the main looper after every UI action, so
 * posted work has run before anything is asserted. Fetch tests start a loopback HTTP server, hand
 * a task a Message carrying the url, and poll the main looper until the task's reply reaches a
 * handler. The @After hook puts back the default locale that the flag test changes, and stops any
 * server.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.blogspot.renrelio.Utility.IMBackupAgent;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The library's parts, used as a caller uses them. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * These arrays run in parallel: row i shows NAMES[i] and stores VALUES[i], so tapping row 2
     * must store "3".
     */
    private static final String[] NAMES = {"Slow", "Normal", "Fast"};
    private static final String[] VALUES = {"1", "2", "3"};

    /**
     * JUnit builds a new instance for each test, so the activity, its preferences and the chosen
     * list start fresh every time.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final SharedPreferences prefs = activity.getSharedPreferences("choices", Context.MODE_PRIVATE);
    private final List<String> chosen = new ArrayList<>();
    /**
     * Captured before any test changes the default locale, so restore can put it back; otherwise
     * later tests would run in whatever locale was set last.
     */
    private final Locale locale = Locale.getDefault();
    /**
     * Set only by serve, so it stays null in tests without a server, hence the check in restore.
     */
    private HttpServer server;

    @After
    public void restore() {
        Locale.setDefault(locale);
        if (server != null) {
            // A delay of zero stops at once, without waiting for open exchanges to finish.
            server.stop(0);
        }
    }

    private AlertDialog shown() {
        // Drains the main looper so anything the show call posted has run before the latest dialog
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void tap(ListView list, int row) {
        // Passes a null view and the row as both position and id, then drains the looper so the
        // resulting store and dismissal are done before any assertion.
        list.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The chosen value sits under the key itself and the keep flag under the key plus "_default";
     * a missing flag reads as false.
     */
    private void assertStored(String value, boolean keep) {
        assertEquals(value, prefs.getString("speed", null));
        assertEquals(keep, prefs.getBoolean("speed_default", false));
    }

    @Test
    public void defaultChoiceStoresOnOkOnly() {
        // Seeds a stored "2" with keep on, so the dialog must open on row 1 with the box ticked,
        // ignoring the "1" default.
        prefs.edit().putString("speed", "2").putBoolean("speed_default", true).commit();
        ChoiceDialogs.showDefaultChoice(activity, prefs, "speed", NAMES, VALUES, "1");
        AlertDialog dialog = shown();
        ListView list = dialog.findViewById(R.id.default_choice_dialog_list);
        CheckBox keep = dialog.findViewById(R.id.default_choice_dialog_keep);
        assertEquals(1, list.getCheckedItemPosition());
        assertTrue(keep.isChecked());
        // Changes made and then cancelled leave both stored values as they were, since nothing is
        // written before OK.
        tap(list, 2);
        keep.setChecked(false);
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertStored("2", true);

        // The same changes confirmed with OK: row 2 stores "3" and the unticked box stores false.
        ChoiceDialogs.showDefaultChoice(activity, prefs, "speed", NAMES, VALUES, "1");
        dialog = shown();
        tap((ListView) dialog.findViewById(R.id.default_choice_dialog_list), 2);
        ((CheckBox) dialog.findViewById(R.id.default_choice_dialog_keep)).setChecked(false);
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertStored("3", false);

        // With nothing stored, the default "1" picks row 0 and the box starts unticked, so OK
        // writes "1" and false.
        prefs.edit().clear().commit();
        ChoiceDialogs.showDefaultChoice(activity, prefs, "speed", NAMES, VALUES, "1");
        dialog = shown();
        assertEquals(0, ((ListView) dialog.findViewById(R.id.default_choice_dialog_list)).getCheckedItemPosition());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertStored("1", false);
    }

    @Test
    public void singleChoiceStoresTheTappedValueAndCloses() {
        // A tap alone stores the row's value, closes the dialog and hands the value to the
        // listener; there is no OK step.
        ChoiceDialogs.showSingleChoice(activity, prefs, "speed", NAMES, VALUES, "1", chosen::add);
        AlertDialog dialog = shown();
        ListView list = dialog.findViewById(R.id.single_choice_dialog_list);
        assertEquals(0, list.getCheckedItemPosition());
        tap(list, 2);
        assertFalse(dialog.isShowing());
        assertEquals("3", prefs.getString("speed", null));
        assertEquals(List.of("3"), chosen);

        // A null listener is allowed, and the tap still stores the value.
        ChoiceDialogs.showSingleChoice(activity, prefs, "speed", NAMES, VALUES, "1", null);
        tap((ListView) shown().findViewById(R.id.single_choice_dialog_list), 1);
        assertEquals("2", prefs.getString("speed", null));
    }

    @Test
    public void defaultChoiceWithListenerStoresOnTap() {
        // Here the tap stores both the value and the keep flag as it is ticked at that moment,
        // then closes the dialog and reports to the listener.
        ChoiceDialogs.showDefaultChoiceWithListener(activity, prefs, "speed", NAMES, VALUES, "1", chosen::add);
        AlertDialog dialog = shown();
        ((CheckBox) dialog.findViewById(R.id.default_choice_dialog_keep)).setChecked(true);
        tap((ListView) dialog.findViewById(R.id.default_choice_dialog_list), 1);
        assertFalse(dialog.isShowing());
        assertStored("2", true);
        assertEquals(List.of("2"), chosen);
    }

    @Test
    public void nationFlagRowsAndLocalFlag() {
        NationFlagAdapter adapter = new NationFlagAdapter(activity);
        // The adapter lists 110 nations. Each row is requested with the previous row as
        // convertView, and from the second call on the same view must come back, filled anew.
        assertEquals(110, adapter.getCount());
        Resources res = activity.getResources();
        View row = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i, row, new FrameLayout(activity));
            if (row != null) {
                assertSame("recycled", row, view);
            }
            row = view;
            assertEquals(NationFlagAdapter.NATION_NAMES[i], ((TextView) row.findViewById(R.id.nation_flag_text)).getText());
            ImageView flag = row.findViewById(R.id.nation_flag_icon);
            // Row i's icon is the drawable da187, then i+1 in three digits, then s: row 0 gives
            // da187001s and row 109 gives da187110s.
            assertEquals(String.format("da187%03ds", i + 1),
                    res.getResourceEntryName(shadowOf(flag.getDrawable()).getCreatedFromResId()));
        }

        // loadLocalFlag goes by the default locale's country; Japan yields da187020s as a bitmap
        // 24 pixels wide.
        Locale.setDefault(Locale.JAPAN);
        Bitmap flag = NationFlagAdapter.loadLocalFlag(activity);
        assertEquals(R.drawable.da187020s, shadowOf(flag).getCreatedFromResId());
        assertEquals(24, flag.getWidth());
        Locale.setDefault(new Locale("de", "AT"));
        assertEquals(R.drawable.da187096s, shadowOf(NationFlagAdapter.loadLocalFlag(activity)).getCreatedFromResId());
        Locale.setDefault(new Locale("ar", "SD"));
        // Sudan has no flag of its own and still yields da187096s, the same result as Austria just
        // before.
        assertEquals("Sudan has no flag here", R.drawable.da187096s, shadowOf(NationFlagAdapter.loadLocalFlag(activity)).getCreatedFromResId());
        Locale.setDefault(new Locale("en", "SS"));
        assertEquals(R.drawable.da187098s, shadowOf(NationFlagAdapter.loadLocalFlag(activity)).getCreatedFromResId());
    }

    /** Serves the pages on loopback, on a free port; /broken gives 500, other paths 404. */
    private String serve(Map<String, byte[]> pages) throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default;
        // binding to loopback keeps the server local to the test.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = pages.get(exchange.getRequestURI().getPath());
            // A mapped path answers 200 even when its body is empty; "/broken" answers 500 and
            // anything else 404.
            int status = body != null ? 200 : exchange.getRequestURI().getPath().equals("/broken") ? 500 : 404;
            // A length of -1 tells HttpServer that no body follows, which is how the empty and
            // error replies are sent.
            exchange.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
            if (body != null && body.length > 0) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        // The base URL is built from the bound address, so callers append a path such as "/text".
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    /** Runs the task on a message for the address, and gives what and result of what it sent. */
    private String fetch(AsyncTask<Message, Message, Message> task, String address) throws Exception {
        List<String> sent = new ArrayList<>();
        // Records each reply as "what result". A missing result prints as "null", so a 400 with an
        // empty string reads "400 " while a 400 with no string reads "400 null".
        Handler handler = new Handler(Looper.getMainLooper(), m -> sent.add(m.what + " " + m.getData().getString("result")));
        Message message = handler.obtainMessage();
        message.getData().putString("url", address);
        task.execute(message);
        // AsyncTask runs onPreExecute inside execute on this thread, so the loading dialog titled
        // with the task's label is already showing.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        assertEquals("label", ((TextView) loading.findViewById(R.id.progress_title)).getText());
        // The task posts back from a background thread. The loop sleeps 5 ms and drains the main
        // looper until a reply arrives or 5 seconds pass; if nothing came, sent.get(0) throws.
        for (long end = System.currentTimeMillis() + 5000; sent.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The loading dialog must be gone once the reply has been sent.
        assertFalse(loading.isShowing());
        return sent.get(0);
    }

    @Test
    public void fetchTasksReadTextAndZip() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // Of these two entries only the first is read, and its lines come back joined with no
        // separator, giving "first linesecond line"; "other.txt" must not appear.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("notes.txt"));
            out.write("first line\nsecond line\n".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("other.txt"));
            out.write("not read".getBytes(StandardCharsets.UTF_8));
        }
        Map<String, byte[]> pages = new HashMap<>();
        pages.put("/text", "h\u00e9llo\nworld".getBytes(StandardCharsets.UTF_8));
        pages.put("/empty", new byte[0]);
        pages.put("/notes.zip", zip.toByteArray());
        String site = serve(pages);

        // The text task keeps the line break and decodes é as UTF-8. An empty 200 reply gives 400
        // with an empty result, while a 404 gives 400 with no result at all.
        assertEquals("200 h\u00e9llo\nworld", fetch(new TextFetchTask(activity, "label"), site + "/text"));
        assertEquals("400 ", fetch(new TextFetchTask(activity, "label"), site + "/empty"));
        assertEquals("400 null", fetch(new TextFetchTask(activity, "label"), site + "/missing"));

        // The zip task passes a 404 through but turns a 500 into 400 with no result; a body that
        // is not a zip, or is empty, gives 400 with an empty result.
        assertEquals("200 first linesecond line", fetch(new ZipFetchTask(activity, "label"), site + "/notes.zip"));
        assertEquals("404 null", fetch(new ZipFetchTask(activity, "label"), site + "/missing"));
        assertEquals("400 null", fetch(new ZipFetchTask(activity, "label"), site + "/broken"));
        assertEquals("400 ", fetch(new ZipFetchTask(activity, "label"), site + "/text"));
        assertEquals("400 ", fetch(new ZipFetchTask(activity, "label"), site + "/empty"));

        // toRealPath resolves links, so the path can match the targets listed under /proc/self/fd;
        // a file: URI goes through the same zip task.
        Path file = Files.write(Files.createTempFile("notes", ".zip"), zip.toByteArray()).toRealPath();
        assertEquals("200 first linesecond line", fetch(new ZipFetchTask(activity, "label"), file.toUri().toString()));
        assertFalse("the file is closed", held(file));
        // Cutting the archive to its first 40 bytes makes the read fail, giving 400 with no
        // result, and the file must still be closed.
        Files.write(file, Arrays.copyOf(zip.toByteArray(), 40));
        assertEquals("400 null", fetch(new ZipFetchTask(activity, "label"), file.toUri().toString()));
        assertFalse("the file is closed after a read error", held(file));
        Files.delete(file);
    }

    /** Whether this process still has the file open. */
    private static boolean held(Path file) throws Exception {
        // This works only on Linux: each entry under /proc/self/fd is a link to a file the process
        // has open, so a match means the task left the file open.
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path fd : fds) {
                try {
                    if (Files.readSymbolicLink(fd).equals(file)) {
                        return true;
                    }
                } catch (IOException closedMeanwhile) {
                }
            }
        }
        return false;
    }

    @Test
    public void backupAgentKeepsOneIdAndBacksItUp() throws Exception {
        // The id is made once, kept in imapp_user_pref under PREF_UNIQUE_ID and returned
        // unchanged. The manager is cached, and across two id calls and two manager calls
        // dataChanged is requested just once.
        String id = IMBackupAgent.getUniqueId(activity);
        assertEquals(id, IMBackupAgent.getUniqueId(activity));
        BackupManager manager = IMBackupAgent.getBackupManager(activity);
        assertSame(manager, IMBackupAgent.getBackupManager(activity));
        assertEquals(1, shadowOf(manager).getDataChangedCount());
        assertEquals(id, activity.getSharedPreferences("imapp_user_pref", Context.MODE_PRIVATE).getString("PREF_UNIQUE_ID", null));

        IMBackupAgent agent = new IMBackupAgent();
        // onCreate registers a helper under "prefs" that backs up exactly the imapp_user_pref
        // file.
        agent.onCreate();
        // mHelpers and mPrefGroups are private framework fields read by reflection, so this check
        // breaks if the framework renames them.
        Object helper = ((Map<?, ?>) field(agent.getDispatcher(), "mHelpers")).get("prefs");
        assertEquals(List.of("imapp_user_pref"), List.of((String[]) field(helper, "mPrefGroups")));
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the object's own runtime class, not at its superclasses,
        // so the field must be declared there or NoSuchFieldException follows.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void appResourcesNumbersAreTheResourcesIds() throws Exception {
        Resources res = activity.getResources();
        int pinned = 0;
        for (Class<?> kind : AppResources.class.getClasses()) {
            // Each nested class of AppResources maps to a resource type, with Text mapping to
            // string. A nested class outside the map gives a null type and a NullPointerException
            // below.
            String type = Map.of("Drawable", "drawable", "Id", "id", "Layout", "layout", "Text", "string").get(kind.getSimpleName());
            for (Field field : kind.getFields()) {
                // Drawable fields drop their first eight characters and are wrapped in da187 and s
                // to form the resource name; other fields use their own names.
                String name = type.equals("drawable") ? "da187" + field.getName().substring(8) + "s" : field.getName();
                int id = res.getIdentifier(name, type, activity.getPackageName());
                // Fields without a matching resource resolve to 0 and are skipped; every match
                // must hold the same number as the generated id.
                if (id != 0) {
                    assertEquals(kind.getSimpleName() + "." + field.getName(), field.getInt(null), id);
                    pinned++;
                }
            }
        }
        // Exactly 124 constants must match, the 110 flags plus 6, 4 and 4 more, so a removed
        // resource or a mistyped name shows up here.
        assertEquals(110 + 6 + 4 + 4, pinned);
        // The constants work wherever generated ids do: inflating a layout, finding a view and
        // reading a string.
        View row = LayoutInflater.from(activity).inflate(AppResources.Layout.nation_flag_list_row, null);
        assertTrue(row.findViewById(AppResources.Id.nation_flag_icon) instanceof ImageView);
        assertEquals("Yes", activity.getString(AppResources.Text.yes));
    }

    @Test
    public void noOpTaskFinishesWithNull() throws Exception {
        // get waits at most 5 seconds and throws TimeoutException if the task has not finished by
        // then.
        assertNull(new NoOpTask().execute("anything").get(5, TimeUnit.SECONDS));
    }
}
