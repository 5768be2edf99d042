package com.jaldalix.gpstracker.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.fragments.emergency.AddPeople;
import com.jaldalix.gpstracker.fragments.emergency.HelpAlert;
import com.jaldalix.gpstracker.fragments.emergency.LaunchEmergency;
import com.jaldalix.gpstracker.models.ProfileModel;

/**
 * Hosts the emergency-contact fragments in one container. It starts with the contact list
 * (HelpAlert), which hands over to LaunchEmergency itself when there are no contacts.
 */
public class HelpActivity extends AppCompatActivity implements HelpAlert.OnAlertListener, LaunchEmergency.OnLaunchEmergencyListener, AddPeople.OnAddPeopleListener {

    /**
     * Only handed to HelpAlert when the first screen is built. Later fragments arrive already
     * built through the callbacks.
     */
    private ProfileModel profileModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        Toolbar toolbar = findViewById(R.id.appToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        profileModel = getIntent().getParcelableExtra("userProfile");

        // On recreation the fragment manager restores the fragments itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, HelpAlert.newInstance(profileModel))
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * From the list's add button: the add form goes on the back stack, so Back returns to the
     * list.
     */
    @Override
    public void onNotification(Fragment fragment) {
        replaceFragment(fragment, false);
    }

    /**
     * No contacts left: the launch screen becomes the root.
     */
    @Override
    public void onClean(Fragment fragment) {
        replaceFragment(fragment, true);
    }

    @Override
    public void onInitAddContact(Fragment fragment) {
        // The add form goes on the back stack, so Back returns to the screen that opened it.
        replaceFragment(fragment, false);
    }

    /**
     * A contact was added: the list becomes the root, so Back does not return to the form.
     */
    @Override
    public void onAddContact(Fragment fragment) {
        replaceFragment(fragment, true);
    }

    /**
     * clearBackStack true empties the back stack and shows the fragment as the new root; false
     * adds it on top so Back returns to the previous one.
     */
    private void replaceFragment(Fragment fragment, boolean clearBackStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (clearBackStack) {
            // popBackStack is asynchronous, so the count does not drop during the loop; pops on an
            // empty stack do nothing.
            for (int i = 0; i <= fragmentManager.getBackStackEntryCount(); i++) {
                // With two entries on the stack, three pops are queued. The extra pop has no
                // effect.
                fragmentManager.popBackStack();
            }
        }
        // The replace is committed after the queued pops and runs after them, so it lands on an
        // emptied stack.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
        transaction.replace(R.id.fragment_container, fragment, fragment.toString());
        // A root fragment is not added to the back stack, so Back from it leaves the activity.
        if (!clearBackStack) {
            transaction.addToBackStack(fragment.toString());
        }
        transaction.commit();
    }
}
