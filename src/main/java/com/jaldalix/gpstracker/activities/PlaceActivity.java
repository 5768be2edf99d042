/*
 * Hosts the place screens of one circle as fragments in a single container. onCreate starts with
 * the place list if the circle has stored places, and with the landing screen if it has none. The
 * fragments move the flow on through the listener methods, each handing over the next fragment.
 * replaceFragment either pushes the new fragment onto the back stack or clears the stack first.
 * Back and Up then return only to the screens that a forward step pushed.
 */
package com.jaldalix.gpstracker.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.data.PlaceData;
import com.jaldalix.gpstracker.fragments.place.PlaceAdd;
import com.jaldalix.gpstracker.fragments.place.PlaceDetail;
import com.jaldalix.gpstracker.fragments.place.PlaceEdit;
import com.jaldalix.gpstracker.fragments.place.PlaceLanding;
import com.jaldalix.gpstracker.fragments.place.PlaceList;
import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.google.android.libraries.places.api.Places;

public class PlaceActivity extends AppCompatActivity implements PlaceLanding.OnPlaceLandingListener, PlaceAdd.OnPlaceAddListener, PlaceList.OnPlaceListListener, PlaceDetail.OnPlaceDetailListener, PlaceEdit.OnPlaceEditListener {

    private ProfileModel profileModel;
    private CircleModel circleModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place);

        Toolbar toolbar = findViewById(R.id.appToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        profileModel = getIntent().getParcelableExtra("userProfile");
        circleModel = getIntent().getParcelableExtra("circleModel");

        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.place_title));

        // The Places client is set up once per process. A later PlaceActivity skips this because
        // isInitialized is already true.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), getString(R.string.google_places_key));
        }

        // The container check lets a layout without fragment_container skip fragment setup
        // entirely.
        if (findViewById(R.id.fragment_container) != null) {

            // After a re-creation the fragment manager restores its own fragments, so adding one
            // here would put a second copy in the container.
            if (savedInstanceState != null) {
                return;
            }

            Fragment firstFragment;


            PlaceData placeData = new PlaceData(this);
            // Counts stored places for this circle. With zero places the user starts on the
            // landing screen instead of an empty list.
            int countPlaces = placeData.getCount(circleModel.getCircleId());


            if(countPlaces > 0) {
                firstFragment = PlaceList.newInstance(profileModel, circleModel);

                getSupportFragmentManager().beginTransaction()
                                           .add(R.id.fragment_container, firstFragment)
                                           .commit();
            }
            else {
                firstFragment = PlaceLanding.newInstance(profileModel, circleModel);

                getSupportFragmentManager().beginTransaction()
                                           .add(R.id.fragment_container, firstFragment)
                                           .commit();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    /**
     * Forward steps (opening the add form, the list or a detail) pass false, so Back returns to
     * the previous screen. Steps after an add, delete or edit, and the return to landing, pass
     * true and start over with an empty history.
     */
    @Override
    public void onAddPlaceForm(Fragment fragment) {
        replaceFragment(fragment, false);
    }

    @Override
    public void onPlaceAdded(Fragment fragment) {
        replaceFragment(fragment, true);
    }

    @Override
    public void onPlaceList(Fragment fragment)  {
        replaceFragment(fragment, false);
    }

    @Override
    public void onPlaceLanding(Fragment fragment)  {
        replaceFragment(fragment, true);
    }

    @Override
    public void onPlaceDetail(Fragment fragment)  {
        replaceFragment(fragment, false);
    }

    @Override
    public void onPlaceDelete(Fragment fragment)  {
        replaceFragment(fragment, true);
    }

    @Override
    public void onPlaceEdit(Fragment fragment)  {
        replaceFragment(fragment, true);
    }

    /**
     * With backStatePop true, the loop asks for a pop once per back stack entry and once more
     * before the replace. The new fragment is then not added to the stack, so Back from it leaves
     * the activity. fragment.toString() is used as both the fragment tag and the back stack name.
     */
    private void replaceFragment(Fragment fragment, boolean backStatePop){

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (backStatePop) {

            for (int i = 0; i <= fragmentManager.getBackStackEntryCount(); ++i) {
                fragmentManager.popBackStack();
            }
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // The animations apply only to entering and exiting. No pop animations are set, so Back
        // runs without them.
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
        transaction.replace(R.id.fragment_container, fragment, fragment.toString());

        if (!backStatePop)
            transaction.addToBackStack(fragment.toString());

        transaction.commit();
    }
}
