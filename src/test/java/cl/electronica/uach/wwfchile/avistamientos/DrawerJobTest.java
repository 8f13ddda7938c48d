package cl.electronica.uach.wwfchile.avistamientos;

import android.content.Intent;
import android.support.design.widget.NavigationView;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** Base of the tests of jobs started from the list's drawer. */
public abstract class DrawerJobTest extends AppTest {

    /** Taps the drawer entry on the list and returns the intent it starts. */
    static Intent fromDrawer(int itemId) {
        AnimalListActivity list = Robolectric.setupActivity(AnimalListActivity.class);
        ((NavigationView) list.findViewById(R.id.navigation)).getMenu().performIdentifierAction(itemId, 0);
        return shadowOf(list).getNextStartedActivity();
    }
}
