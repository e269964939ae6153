package valtevik.remocars;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import valtevik.remocars.Profile.Login;

/**
 * Test helper: starts the back end of stubs/ once per run (or uses -Dremocars.server), plays the
 * other programs through its extra routes, and drives screens until their answers arrive.
 */
public class Harness {
    static final String PASSWORD = "rahasia";
    /** A 1x1 PNG, as the app uploads pictures (base64). */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC";

    static synchronized String server() throws Exception {
        String url = System.getProperty("remocars.server");
        if (url == null) {
            Process backend = new ProcessBuilder("python3", "stubs/backend.py", "0")
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            url = new BufferedReader(new InputStreamReader(backend.getInputStream())).readLine();
            Runtime.getRuntime().addShutdownHook(new Thread(backend::destroy));
            System.setProperty("remocars.server", url);
        }
        return url;
    }

    /** An address where nothing listens: set as remocars.server, the back end can't be reached. */
    static String closedServer() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    /** A back end that gives every request the same answer. */
    static String answering(String answer) throws Exception {
        HttpServer backEnd = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] body = answer.getBytes("UTF-8");
        backEnd.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        backEnd.start();
        return "http://127.0.0.1:" + backEnd.getAddress().getPort();
    }

    /** GET on the back end: an absolute URL, or a path of an extra route. */
    static String get(String path) throws Exception {
        return read((HttpURLConnection) new URL(path.startsWith("http") ? path : server() + path).openConnection());
    }

    /** POST of an app request, as the Volley adapters send it. */
    static JSONObject post(String endpoint, JSONObject data) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server() + "/api/" + endpoint).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("data=" + URLEncoder.encode(data.toString(), "UTF-8") + "&").getBytes("UTF-8"));
        }
        return new JSONObject(read(c));
    }

    static String read(HttpURLConnection c) throws Exception {
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    /** A fresh owner registered as the app does and, when verified, with the mailed link followed. */
    static String newOwner(boolean verified) throws Exception {
        String email = "owner" + System.nanoTime() + "@example.com";
        post("cars-register", new JSONObject().put("name", "Budi").put("email", email)
                .put("password", PASSWORD).put("telp", "0812" + System.nanoTime() % 100000000));
        if (verified) {
            get(new JSONArray(get("/_mail?to=" + email)).getJSONObject(0).getString("link"));
        }
        return email;
    }

    /** The id_cars_owner of an owner, as login.php gives it. */
    static String ownerId(String email) throws Exception {
        return post("login.php", new JSONObject().put("username", email).put("password", PASSWORD))
                .getJSONArray("data").getJSONObject(0).getString("id_cars_owner");
    }

    /** Fills the Login form and taps login. */
    static Login submit(String username, String password) throws Exception {
        server();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertFalse("a user is stored: Login went on to the Dashboard", login.isFinishing());
        type(login, R.id.username, username);
        type(login, R.id.password, password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    /** Logs in through the Login screen and returns the intent it starts. */
    static Intent login(String username, String password) throws Exception {
        Login login = submit(username, password);
        waitUntil(login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }

    /** A fresh verified owner, logged in, on the Dashboard. */
    static Dashboard dashboard() throws Exception {
        return Robolectric.buildActivity(Dashboard.class, login(newOwner(true), PASSWORD)).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper, where Volley's answers arrive, until the condition holds (10 s at most). */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Runs the main looper for half a second, so that answers still on their way arrive. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** What a finished pull-down does: SwipeRefreshLayout shows its spinner and calls its listener. */
    static void pull(SwipeRefreshLayout swipe) {
        swipe.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }

    /**
     * Taps a row of a list as a finger does, so that RecyclerTouchListener sees it; a second later
     * than any earlier tap, so that two taps never make a double tap.
     */
    static void tapRow(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A gallery pick's result: a content URI whose picture (w x h, one colour) the device serves. */
    static Intent picture(Activity activity, int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/" + System.nanoTime());
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        return new Intent().setData(uri);
    }

    /** The text of the latest dialog_informasi once one is showing. */
    static String dialogText() throws InterruptedException {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.main_content) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.main_content)).getText().toString();
    }

    static void clickDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
