package cl.electronica.uach.wwfchile.avistamientos;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command: with the web-service stand-in running, the launcher's screen is
 * opened under Robolectric, the app's host here, and what it shows is printed.
 */
public class Start extends AppTest {

    @Test
    public void start() {
        System.out.println("Servicio: " + service.url());
        Activity activity = Robolectric.setupActivity(LoginActivity.class);
        System.out.println("Pantalla: " + activity.getTitle());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
