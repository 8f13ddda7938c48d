/*
 * Checks the guides and the list's drawer. CardActivity is opened with each card type, cards are
 * tapped, and the test follows the started intents into the guide screens, comparing the text
 * shown with the string arrays the app reads. The cards live in a RecyclerView that binds no rows
 * until it is measured and laid out. clickCard therefore lays it out before any tap or lookup, and
 * when called with -1 it only lays it out again after a tap changed the adapter. The drawer test
 * taps every entry on one list activity and checks the screen and card type each one starts.
 */
package cl.electronica.uach.wwfchile.avistamientos;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The drawer of the list and the guides it opens: tips, species and identification cards. */
public class GuidesTest extends AppTest {

    /**
     * cardTypeIdentifier is set as the drawer entries set it: 1 for tips, 2 for species, 50 for
     * identification.
     */
    private static CardActivity cards(int type) {
        return Robolectric.buildActivity(CardActivity.class,
                new Intent(context(), CardActivity.class).putExtra("cardTypeIdentifier", type)).setup().get();
    }

    /** Lays the cards out, as the screen does, and taps the one at that position. */
    private static RecyclerView clickCard(CardActivity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.card_my_recycler_view);
        // The 8000 px exact height lets many cards be laid out at once, so
        // findViewHolderForAdapterPosition finds rows far down. A position left unbound returns
        // null, and the tap then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        // -1 skips the tap, so the caller can read the items of an adapter a previous tap
        // replaced.
        if (position >= 0) list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return list;
    }

    private static String cardTitle(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.card_textTitle)).getText().toString();
    }

    /**
     * Asserts that the next started intent targets the expected screen, then builds that screen
     * from it, so the screen reads the same extras.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void tipCardOpensItsTip() {
        CardActivity activity = cards(1);
        clickCard(activity, 3);
        TipsActivity tip = follow(activity, TipsActivity.class);
        // The card position becomes tipIndex, and the title and the text come from index 3 of
        // their two arrays.
        assertEquals(3, tip.getIntent().getIntExtra("tipIndex", -1));
        String[] titles = tip.getResources().getStringArray(R.array.tipTitlesArray);
        assertEquals(titles[3], text(tip, R.id.tipsScreen_title));
        assertEquals(tip.getResources().getStringArray(R.array.tipsScreen_texts)[3], text(tip, R.id.tipsScreen_text));
    }

    @Test
    public void categoryThenSpeciesOpensThatSpeciesAndUpShowsTheCategories() {
        CardActivity activity = cards(2);
        String[] categories = activity.getResources().getStringArray(R.array.speciesCategories_region10);
        // Tapping a category replaces the cards with its species; the relayout then shows as many
        // cards as the dolphin array holds.
        clickCard(activity, 1); // dolphins
        String[] dolphins = activity.getResources().getStringArray(R.array.species_DolphinsArray_region10);
        RecyclerView list = clickCard(activity, -1);
        assertEquals(dolphins.length, list.getAdapter().getItemCount());
        // Position 4 in the dolphin list is passed as specieIndex 1. So the scientific name comes
        // from index 1 of the global array, while the shown name is entry 4 of the dolphin array.
        clickCard(activity, 4); // the orca, species 1
        SpeciesActivity species = follow(activity, SpeciesActivity.class);
        assertEquals(1, species.getIntent().getIntExtra("specieIndex", -1));
        assertEquals(dolphins[4], text(species, R.id.speciesScreen_name));
        assertEquals(species.getResources().getStringArray(R.array.speciesScreen_scientificNames)[1],
                text(species, R.id.speciesScreen_scientificName));

        // Home goes back up to the categories. There is one card fewer than the category array
        // holds, starting with its first entry, and no screen is started.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        list = clickCard(activity, -1);
        assertEquals(categories.length - 1, list.getAdapter().getItemCount());
        assertEquals(categories[0], cardTitle(list, 0));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // A category chosen again after going up lists its species
        clickCard(activity, 0);
        list = clickCard(activity, -1);
        assertEquals(activity.getResources().getStringArray(R.array.species_WhalesArray_region10)[0], cardTitle(list, 0));
    }

    @Test
    public void identificationCardOpensItsTips() {
        // Card 6 of the identification type passes animalIndex 6, and the tips screen shows the
        // first entry of the killer-whale array.
        CardActivity activity = cards(50);
        clickCard(activity, 6);
        IdentificationTipsActivity tips = follow(activity, IdentificationTipsActivity.class);
        assertEquals(6, tips.getIntent().getIntExtra("animalIndex", -1));
        assertEquals(tips.getResources().getStringArray(R.array.identificationTipsArray_cetaceansKillerWhale)[0],
                text(tips, R.id.identificationTips_name));
    }

    @Test
    public void eachDrawerEntryOpensItsScreen() {
        AnimalListActivity activity = Robolectric.setupActivity(AnimalListActivity.class);
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.navigation);
        // Each row gives the menu id, the screen it must start and the expected
        // cardTypeIdentifier; 0 means the extra is absent, matching getIntExtra's default below.
        Object[][] entries = {
                {R.id.newmenu, NewRegisterActivity.class, 0}, {R.id.mapmenu, MapActivity.class, 0},
                {R.id.latestmenu, FavoritesActivity.class, 0}, {R.id.tipsnemu, CardActivity.class, 1},
                {R.id.speciesnemu, CardActivity.class, 2}, {R.id.identifycetaceansmenu, CardActivity.class, 50},
                {R.id.surveygamemenu, SurveyGameIntroActivity.class, 0}, {R.id.tipsstrandedmenu, StrandedTipsActivity.class, 0},
                {R.id.emergencymenu, CommentActivity.class, 0}, {R.id.settingsmenu, SettingsActivity.class, 0},
                {R.id.aboutnemu, AboutUsActivity.class, 0}};
        for (Object[] entry : entries) {
            // All entries are tapped on the same activity, and each started intent is taken at
            // once, so it can't be confused with the next entry's.
            drawer.getMenu().performIdentifierAction((Integer) entry[0], 0);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), next.getComponent().getClassName());
            assertEquals(entry[2], next.getIntExtra("cardTypeIdentifier", 0));
        }

        // The tour operator entry asks for the operator, then opens a new sighting for it
        drawer.getMenu().performIdentifierAction(R.id.newtourmenu, 0);
        // The picker's first item must be the name DBHandler holds for operator 1, and choosing it
        // passes 1 as tourOperatorIdentifier.
        ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(new DBHandler(activity).getTourOperatorNameById(1), picker.getItems()[0].toString());
        picker.clickOnItem(0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewRegisterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("tourOperatorIdentifier", 0));
    }
}
