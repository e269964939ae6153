/*
 * Starts the back end through Harness, builds the Login activity with Robolectric and walks its
 * window's view tree, printing each visible text view's class, id and text. It serves as a printed
 * check of the first screen.
 */
package valtevik.remocars;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import valtevik.remocars.Profile.Login;

/**
 * The README's start command: starts the back end, opens the launcher (Login) pointed at it and
 * prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("back end: " + Harness.server());
        // setup() takes the activity through create, start and resume, so the printed tree is the
        // laid-out screen the user would see.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        System.out.println("screen: " + login.getClass().getSimpleName());
        print(login.getWindow().getDecorView());
    }

    static void print(View view) {
        // Returning here also skips every child of an invisible or gone group.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // Views without an id print no name, because getResourceEntryName needs a real
            // resource id.
            String id = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
            // An empty field prints its hint in brackets, so an empty EditText still shows what it
            // asks for.
            System.out.println("  " + view.getClass().getSimpleName() + id + ": "
                    + (tv.getText().length() > 0 ? tv.getText() : "[" + tv.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
