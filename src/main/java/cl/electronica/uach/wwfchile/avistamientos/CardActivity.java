/*
 * Builds a scrolling list of icon cards whose content depends on an integer card type received
 * through the launching intent, and routes taps on those cards to other screens. onCreate fills a
 * shared list of CardModel entries from string-array resources and parallel icon and identifier
 * arrays, then wraps it in CardAdapter inside a RecyclerView. Each card's identifier is stored as
 * the tag of its icon view, and MyOnClickListener reads that tag back to decide what to open. For
 * the species category type, a tap or the up button swaps the list in place between the category
 * cards and one of the five subtype lists, updating cardTypeIdentifier so later clicks follow the
 * new list.
 */
package cl.electronica.uach.wwfchile.avistamientos;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CardActivity extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private CardAdapter mAdapter;
    /**
     * Single list object that onCreate, the category click handler and the up handler all clear
     * and refill; every CardAdapter created here wraps this same list.
     */
    private ArrayList<CardModel> mCardList;

    /**
     * Static so that CardAdapter's onCreateViewHolder can reach it; it holds whichever listener
     * the most recent onCreate assigned.
     */
    static View.OnClickListener myOnClickListener;
    /**
     * Selects the displayed list: 1 tips, 2 species categories, 21 to 25 species subtypes, 50
     * identification tips. It is reassigned at run time when navigating between categories and
     * subtypes.
     */
    private int cardTypeIdentifier;

    /**
     * Logging below runs only when this equals 1; at 0 nothing is logged.
     */
    private int debug = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card);

        // Two-colour linear gradient from colorPrimary to colorPrimaryDark, used as the action bar
        // background.
        GradientDrawable gd = new GradientDrawable();
        gd.setColors(new int[]{ContextCompat.getColor(this, R.color.colorPrimary), ContextCompat.getColor(this, R.color.colorPrimaryDark) });
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gd.setShape(GradientDrawable.RECTANGLE);

        // The action bar can be null if the theme has none, so every access in this class is
        // guarded.
        if(getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(gd);
        }
        mCardList = new ArrayList<CardModel>();
        // A missing extra yields 0, which matches no branch below, so the list stays empty and
        // taps do nothing.
        cardTypeIdentifier = getIntent().getIntExtra("cardTypeIdentifier", 0);

        if(debug == 1){
            Log.i("CARD", "card type : " + cardTypeIdentifier);
        }

        // Tip cards use their position as identifier, so the third tip carries identifier 2 and is
        // later sent as tipIndex 2.
        if(cardTypeIdentifier == 1){
            if(getSupportActionBar() != null)
                getSupportActionBar().setTitle(getString(R.string.actionbar_title_tips));
            String[] titles = getResources().getStringArray(R.array.tipTitlesArray);
            // Indexed in parallel with titles, so it must have at least as many entries as the
            // tipTitlesArray resource or the loop throws ArrayIndexOutOfBoundsException.
            Integer[] tipTitleIcon = {R.drawable.tip_time, R.drawable.ic_gps_fixed_black_24dp, R.drawable.tip_volume_off, R.drawable.tip_whale,
                                        R.drawable.tip_life_jacket, R.drawable.tip_do_not_disturb, R.drawable.tip_boat, R.drawable.ic_tip_distancia_50m,
                                        R.drawable.ic_tip_distancia_100m, R.drawable.ic_tip_distancia_300m};

            for(int i=0; i<titles.length; i++){
                mCardList.add(new CardModel(titles[i], tipTitleIcon[i], i));
            }
        }
        else if(cardTypeIdentifier == 2){
            if(getSupportActionBar() != null)
                getSupportActionBar().setTitle(getString(R.string.actionbar_title_species));
            String[] titles = getResources().getStringArray(R.array.speciesCategories_region10);
            Integer[] speciesCategoryIcon = {R.drawable.ic_animal_ballena_azul, R.drawable.ic_animal_delfin_chileno, R.drawable.ic_animal_lobo_marino_comun,
                                                R.drawable. ic_animal_huillin, R.drawable.ic_animal_fardela_negra};

            // Stops one short of the array length, so the last title in this resource gets no
            // card; the five icons cover positions 0 to 4.
            for(int i=0; i<titles.length-1; i++){
                // Category identifier equals position, and the click handler relies on this: 0
                // whales, 1 dolphins, 2 seals, 3 otters, 4 birds.
                mCardList.add(new CardModel(titles[i], speciesCategoryIcon[i], i));
            }
        }
        else if(cardTypeIdentifier == 21){
            if(getSupportActionBar() != null)
                getSupportActionBar().setTitle(getString(R.string.actionbar_title_species));
            String[] titles = getResources().getStringArray(R.array.species_WhalesArray_region10);
            Integer[] whaleTypesIcon = {R.drawable.ic_animal_ballena_azul, R.drawable.ic_animal_ballena_jorobada, R.drawable.ic_animal_ballena_sei,
                                            R.drawable.ic_animal_ballena_franca_austral, R.drawable.ic_animal_ballena_fin};
            // Identifiers come from one numbering shared by all subtype lists rather than from
            // position, so the second whale card carries 2, not 1.
            Integer[] whaleTypeIdentifier = {0, 2, 3, 4, 5};

            for(int i=0; i<titles.length; i++){
                mCardList.add(new CardModel(titles[i], whaleTypesIcon[i], whaleTypeIdentifier[i]));
            }
        }
        else if(cardTypeIdentifier == 22){
            if(getSupportActionBar() != null)
                getSupportActionBar().setTitle(getString(R.string.actionbar_title_species));
            String[] titles = getResources().getStringArray(R.array.species_DolphinsArray_region10);
            Integer[] dolphinTypesIcon = {R.drawable.ic_animal_delfin_austral, R.drawable.ic_animal_delfin_chileno, R.drawable.ic_animal_marsopa,
                                            R.drawable.ic_animal_tursion, R.drawable.ic_animal_orca};
            // The last dolphin card, with the orca icon, carries identifier 1, which the whale
            // list skips.
            Integer[] dolphinTypeIdentifier = {6, 7, 8, 9, 1};

            for(int i=0; i<titles.length; i++){
                mCardList.add(new CardModel(titles[i], dolphinTypesIcon[i], dolphinTypeIdentifier[i]));
            }
        }
        else if(cardTypeIdentifier == 23){
            if(getSupportActionBar() != null)
                getSupportActionBar().setTitle(getString(R.string.actionbar_title_species));
            String[] titles = getResources().getStringArray(R.array.species_SealsArray_region10);
            Integer[] sealTypesIcon = {R.drawable.ic_animal_lobo_marino_comun, R.drawable.ic_animal_lobo_fino_austral};
            // Seal cards carry 10 and 11, continuing after the dolphin identifiers.
            Integer[] sealTypeIdentifier = {10, 11};

            for(int i=0; i<titles.length; i++){
                mCardList.add(new CardModel(titles[i], sealTypesIcon[i], sealTypeIdentifier[i]));
            }
        }
        else if(cardTypeIdentifier == 24){
            if(getSupportActionBar() != null)
                getSupportActionBar().setTitle(getString(R.string.actionbar_title_species));
            String[] titles = getResources().getStringArray(R.array.species_OttersArray_region10);
            Integer[] otterTypesIcon = {R.drawable.ic_animal_chungungo, R.drawable.ic_animal_huillin};
            // Otter cards carry 12 and 13.
            Integer[] otterTypeIdentifier = {12, 13};

            for(int i=0; i<titles.length; i++){
                mCardList.add(new CardModel(titles[i], otterTypesIcon[i], otterTypeIdentifier[i]));
            }
        }
        else if(cardTypeIdentifier == 25){
            if(getSupportActionBar() != null)
                getSupportActionBar().setTitle(getString(R.string.actionbar_title_species));
            String[] titles = getResources().getStringArray(R.array.species_BirdsArray_region10);
            Integer[] birdTypesIcon = {R.drawable.ic_animal_pinguino_humboldt, R.drawable.ic_animal_pinguino_de_magallanes, R.drawable.ic_animal_cormoran_imperial,
                                        R.drawable.ic_animal_cormoran_de_las_rocas, R.drawable.ic_animal_caranca, R.drawable.ic_animal_lile, R.drawable.ic_animal_yeco,
                                        R.drawable.ic_animal_pilpilen_negro, R.drawable.ic_animal_gaviota_austral, R.drawable.ic_animal_gaviota_de_franklin,
                                        R.drawable.ic_animal_albatros_de_ceja_negra, R.drawable.ic_animal_pato_quetru_no_volador, R.drawable.ic_animal_gaviotin_sudamericano,
                                        R.drawable.ic_animal_fardela_negra, R.drawable.ic_animal_petrel_gigante, R.drawable.ic_animal_petrel_moteado,
                                        R.drawable.ic_animal_albatros_real_norte, R.drawable.ic_animal_albatros_real_sur, R.drawable.ic_animal_petrel_nieves,
                                        R.drawable.ic_animal_albatros_errante, R.drawable.ic_animal_albatros_antipodas, R.drawable.ic_animal_albatros_tiznado,
                                        R.drawable.ic_animal_albatros_cabeza_gris, R.drawable.ic_animal_petrel_gigante_subantartico, R.drawable.ic_animal_albatros_buller,
                                        R.drawable.ic_animal_petrel_plateado, R.drawable.ic_animal_albatros_salvini, R.drawable.ic_animal_albatros_chatham,
                                        R.drawable.ic_animal_petrel_collar_gris, R.drawable.ic_animal_petrel_mas_afuera, R.drawable.ic_animal_petrel_juan_fernandez,
                                        R.drawable.ic_animal_pinguino_emperador};
            // Not in positional order: the fifth bird card carries 27 and the eighth carries 28,
            // while positions 5 and 6 carry 18 and 19; titles, icons and identifiers must stay
            // aligned index by index.
            Integer[] birdTypeIdentifier = {14, 15, 16, 17, 27, 18, 19, 28, 20, 21, 22, 23, 25, 26, 24, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45};

            for(int i=0; i<titles.length; i++){
                mCardList.add(new CardModel(titles[i], birdTypesIcon[i], birdTypeIdentifier[i]));
            }
        }
        else if(cardTypeIdentifier == 50){
            if(getSupportActionBar() != null)
                getSupportActionBar().setTitle(getString(R.string.actionbar_title_tips_identification));
            String[] titles = getResources().getStringArray(R.array.identificationTipsArray_cetaceans);
            Integer[] animalTypesIcon = {R.drawable.ic_animal_ballena_azul, R.drawable.ic_animal_ballena_jorobada, R.drawable.ic_animal_ballena_franca_austral,
                                            R.drawable.ic_animal_delfin_austral, R.drawable.ic_animal_delfin_chileno, R.drawable.ic_animal_tursion,
                                            R.drawable.ic_animal_orca, R.drawable.ic_animal_marsopa};

            // Identification tip cards use their position as identifier, sent later as
            // animalIndex.
            for(int i=0; i<titles.length; i++){
                mCardList.add(new CardModel(titles[i], animalTypesIcon[i], i));
            }
        }

        // Shows the up arrow; pressing it arrives in onOptionsItemSelected as android.R.id.home.
        if(getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Must be assigned before the adapter is attached, because onCreateViewHolder reads the
        // static field when it builds each card view.
        myOnClickListener = new MyOnClickListener(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.card_my_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter keeps a reference to mCardList, so later changes to the list are seen by it.
        mAdapter = new CardAdapter(mCardList);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Up behaves in two ways: inside a species subtype it returns to the category list
            // within this same activity; otherwise it leaves for AnimalListActivity.
            case android.R.id.home:
                if (cardTypeIdentifier == 21 || cardTypeIdentifier == 22 || cardTypeIdentifier == 23 || cardTypeIdentifier == 24 || cardTypeIdentifier == 25){
                    // Clearing first and notifying tells the current adapter that its list is now
                    // empty before new items are added.
                    mCardList.clear();
                    mAdapter.notifyDataSetChanged();
                    String[] titles = getResources().getStringArray(R.array.speciesCategories_region10);
                    Integer[] speciesCategoryIcon = {R.drawable.ic_animal_ballena_azul, R.drawable.ic_animal_delfin_chileno, R.drawable.ic_animal_lobo_marino_comun,
                                                        R.drawable. ic_animal_huillin, R.drawable.ic_animal_fardela_negra};
                    // Rebuilds exactly the category cards onCreate creates for type 2, including
                    // stopping one short of the titles length.
                    for(int i=0; i<titles.length-1; i++){
                        mCardList.add(new CardModel(titles[i], speciesCategoryIcon[i], i));
                    }
                    mAdapter = new CardAdapter(mCardList);
                    mRecyclerView.setAdapter(mAdapter);
                    // Resetting to 2 makes the next tap go through the category dispatch instead
                    // of opening a species screen.
                    cardTypeIdentifier = 2;
                }
                else {
                    Intent upIntent = new Intent(this, AnimalListActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
                    // AnimalListActivity in the task instead of stacking another copy.
                    upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(upIntent);
                }
                break;

            default:
                return super.onOptionsItemSelected(item);

        }
        // Reached only for the home item, reporting it as handled; other items return from the
        // default branch.
        return true;
    }

    /**
     * Binds each CardModel to a card view; it holds no state beyond the list it was given.
     */
    class CardAdapter extends RecyclerView.Adapter<CardAdapter.MyViewHolder> {

        /**
         * Shared with the activity's mCardList rather than copied.
         */
        private ArrayList<CardModel> dataSet;

        /**
         * Caches the title and icon views so binding avoids a findViewById per item.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {

            TextView textViewTitle;
            ImageView imageViewIcon;

            MyViewHolder(View itemView) {
                super(itemView);
                this.textViewTitle = (TextView) itemView.findViewById(R.id.card_textTitle);
                this.imageViewIcon = (ImageView) itemView.findViewById(R.id.card_imageView);
            }
        }

        CardAdapter(ArrayList<CardModel> data) {
            this.dataSet = data;
        }

        @Override
        public CardAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // attachToRoot is false because RecyclerView adds the view to the parent itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_layout, parent, false);

            MyViewHolder myViewHolder = new MyViewHolder(view);
            // Every card view shares one listener, which finds out which card was tapped from the
            // view passed to onClick.
            view.setOnClickListener(CardActivity.myOnClickListener);
            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int listPosition) {

            holder.textViewTitle.setText(dataSet.get(listPosition).getCardTitle());
            holder.imageViewIcon.setImageResource(dataSet.get(listPosition).getCardImage());
            // The identifier is stored as an Integer tag on the icon, which is the only place the
            // click handler reads it from.
            holder.imageViewIcon.setTag(dataSet.get(listPosition).getCardIdentifier());
        }

        @Override
        public int getItemCount() {
            return dataSet.size();
        }
    }

    /**
     * Decides what a tap does from cardTypeIdentifier and the tapped card's identifier; for the
     * category list it changes the list in place instead of starting an activity.
     */
    private class MyOnClickListener implements View.OnClickListener {

        private final Context context;

        private MyOnClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            // Adapter position of the tapped card view within the RecyclerView.
            int selectedItemPosition = mRecyclerView.getChildAdapterPosition(v);

            if(debug == 1){
                Log.i("CARD", "card type pressed : " + cardTypeIdentifier);
            }

            if(debug == 1){
                Log.i("CARD", "item selected : " + selectedItemPosition);
            }

            // Looks up the view holder at that position to reach the icon view carrying the
            // identifier tag.
            RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForLayoutPosition(selectedItemPosition);
            ImageView selectedImage = (ImageView) viewHolder.itemView.findViewById(R.id.card_imageView);
            // The tag is an Integer set in onBindViewHolder; turning it into a string here and
            // parsing it below gives back the same int, for example tag 27 becomes "27" and then
            // 27.
            String selectedImageTag = String.valueOf(selectedImage.getTag());

            if(debug == 1){
                Log.i("CARD", "item id selected : " + selectedImageTag);
            }

            if(cardTypeIdentifier == 1){
                // Tip cards open TipsActivity with the tip's position as tipIndex.
                Intent intent = new Intent(CardActivity.this, TipsActivity.class);
                intent.putExtra("tipIndex",Integer.parseInt(selectedImageTag));
                CardActivity.this.startActivity(intent);
            }

            else if(cardTypeIdentifier == 2){
                // Category identifier 0 loads the whale list and switches to type 21; identifiers
                // 1 to 4 load dolphins, seals, otters and birds as types 22 to 25.
                if(Integer.parseInt(selectedImageTag) == 0){
                    mCardList.clear();
                    mAdapter.notifyDataSetChanged();
                    String[] titles = getResources().getStringArray(R.array.species_WhalesArray_region10);
                    Integer[] whaleTypesIcon = {R.drawable.ic_animal_ballena_azul, R.drawable.ic_animal_ballena_jorobada, R.drawable.ic_animal_ballena_sei,
                                                    R.drawable.ic_animal_ballena_franca_austral, R.drawable.ic_animal_ballena_fin};
                    Integer[] whaleTypeIdentifier = {0, 2, 3, 4, 5};
                    for(int i=0; i<titles.length; i++){
                        mCardList.add(new CardModel(titles[i], whaleTypesIcon[i], whaleTypeIdentifier[i]));
                    }
                    // A fresh adapter is attached so the RecyclerView redraws the refilled list.
                    mAdapter = new CardAdapter(mCardList);
                    mRecyclerView.setAdapter(mAdapter);
                    // From now on taps go to the subtype branch below and open SpeciesActivity.
                    cardTypeIdentifier = 21;
                }
                else if(Integer.parseInt(selectedImageTag) == 1){
                    mCardList.clear();
                    mAdapter.notifyDataSetChanged();
                    String[] titles = getResources().getStringArray(R.array.species_DolphinsArray_region10);
                    Integer[] dolphinTypesIcon = {R.drawable.ic_animal_delfin_austral, R.drawable.ic_animal_delfin_chileno, R.drawable.ic_animal_marsopa,
                                                    R.drawable.ic_animal_tursion, R.drawable.ic_animal_orca};
                    Integer[] dolphinTypeIdentifier = {6, 7, 8, 9, 1};
                    for(int i=0; i<titles.length; i++){
                        mCardList.add(new CardModel(titles[i], dolphinTypesIcon[i], dolphinTypeIdentifier[i]));
                    }
                    mAdapter = new CardAdapter(mCardList);
                    mRecyclerView.setAdapter(mAdapter);
                    cardTypeIdentifier = 22;
                }
                else if(Integer.parseInt(selectedImageTag) == 2){
                    mCardList.clear();
                    mAdapter.notifyDataSetChanged();
                    String[] titles = getResources().getStringArray(R.array.species_SealsArray_region10);
                    Integer[] sealTypesIcon = {R.drawable.ic_animal_lobo_marino_comun, R.drawable.ic_animal_lobo_fino_austral};
                    Integer[] sealTypeIdentifier = {10, 11};
                    for(int i=0; i<titles.length; i++){
                        mCardList.add(new CardModel(titles[i], sealTypesIcon[i], sealTypeIdentifier[i]));
                    }
                    mAdapter = new CardAdapter(mCardList);
                    mRecyclerView.setAdapter(mAdapter);
                    cardTypeIdentifier = 23;
                }
                else if(Integer.parseInt(selectedImageTag) == 3){
                    mCardList.clear();
                    mAdapter.notifyDataSetChanged();
                    String[] titles = getResources().getStringArray(R.array.species_OttersArray_region10);
                    Integer[] otterTypesIcon = {R.drawable.ic_animal_chungungo, R.drawable.ic_animal_huillin};
                    Integer[] otterTypeIdentifier = {12, 13};
                    for(int i=0; i<titles.length; i++){
                        mCardList.add(new CardModel(titles[i], otterTypesIcon[i], otterTypeIdentifier[i]));
                    }
                    mAdapter = new CardAdapter(mCardList);
                    mRecyclerView.setAdapter(mAdapter);
                    cardTypeIdentifier = 24;
                }
                else if(Integer.parseInt(selectedImageTag) == 4){
                    mCardList.clear();
                    mAdapter.notifyDataSetChanged();
                    String[] titles = getResources().getStringArray(R.array.species_BirdsArray_region10);
                    Integer[] birdTypesIcon = {R.drawable.ic_animal_pinguino_humboldt, R.drawable.ic_animal_pinguino_de_magallanes, R.drawable.ic_animal_cormoran_imperial,
                                                R.drawable.ic_animal_cormoran_de_las_rocas, R.drawable.ic_animal_caranca, R.drawable.ic_animal_lile, R.drawable.ic_animal_yeco,
                                                R.drawable.ic_animal_pilpilen_negro, R.drawable.ic_animal_gaviota_austral, R.drawable.ic_animal_gaviota_de_franklin,
                                                R.drawable.ic_animal_albatros_de_ceja_negra, R.drawable.ic_animal_pato_quetru_no_volador, R.drawable.ic_animal_gaviotin_sudamericano,
                                                R.drawable.ic_animal_fardela_negra, R.drawable.ic_animal_petrel_gigante, R.drawable.ic_animal_petrel_moteado,
                                                R.drawable.ic_animal_albatros_real_norte, R.drawable.ic_animal_albatros_real_sur, R.drawable.ic_animal_petrel_nieves,
                                                R.drawable.ic_animal_albatros_errante, R.drawable.ic_animal_albatros_antipodas, R.drawable.ic_animal_albatros_tiznado,
                                                R.drawable.ic_animal_albatros_cabeza_gris, R.drawable.ic_animal_petrel_gigante_subantartico, R.drawable.ic_animal_albatros_buller,
                                                R.drawable.ic_animal_petrel_plateado, R.drawable.ic_animal_albatros_salvini, R.drawable.ic_animal_albatros_chatham,
                                                R.drawable.ic_animal_petrel_collar_gris, R.drawable.ic_animal_petrel_mas_afuera, R.drawable.ic_animal_petrel_juan_fernandez,
                                                R.drawable.ic_animal_pinguino_emperador};
                    Integer[] birdTypeIdentifier = {14, 15, 16, 17, 27, 18, 19, 28, 20, 21, 22, 23, 25, 26, 24, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45};
                    for(int i=0; i<titles.length; i++){
                        mCardList.add(new CardModel(titles[i], birdTypesIcon[i], birdTypeIdentifier[i]));
                    }
                    mAdapter = new CardAdapter(mCardList);
                    mRecyclerView.setAdapter(mAdapter);
                    cardTypeIdentifier = 25;
                }
            }

            else if (cardTypeIdentifier == 21 || cardTypeIdentifier == 22 || cardTypeIdentifier == 23 || cardTypeIdentifier == 24 || cardTypeIdentifier == 25){
                // Subtype cards pass their shared-numbering identifier, so the orca card sends
                // specieIndex 1 and the fifth bird card sends 27.
                Intent intent = new Intent(CardActivity.this, SpeciesActivity.class);
                intent.putExtra("specieIndex",Integer.parseInt(selectedImageTag));
                CardActivity.this.startActivity(intent);
            }

            else if(cardTypeIdentifier == 50){
                // Identification tip cards pass their position as animalIndex.
                Intent intent = new Intent(CardActivity.this, IdentificationTipsActivity.class);
                intent.putExtra("animalIndex",Integer.parseInt(selectedImageTag));
                CardActivity.this.startActivity(intent);
            }
        }
    }
}
