package com.jaldalix.gpstracker.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.fragments.faq.AskQuestion;
import com.jaldalix.gpstracker.fragments.faq.FAQGroup;
import com.jaldalix.gpstracker.fragments.faq.FAQs;
import com.jaldalix.gpstracker.models.ProfileModel;

/**
 * Hosts the FAQ fragments: the topic list (FAQGroup) first, then one topic's questions (FAQs) or
 * the ask-a-question form (AskQuestion, opened by the toolbar's btn_ask_question). Each next
 * screen goes on the back stack.
 */
public class FaqActivity extends AppCompatActivity implements FAQGroup.OnFAQGroupListner, FAQs.OnFAQSwtich, AskQuestion.OnQuestion {

    /**
     * Only handed to FAQGroup when the first screen is built.
     */
    private ProfileModel profileModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        Toolbar toolbar = findViewById(R.id.appToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        profileModel = getIntent().getParcelableExtra("userProfile");

        // On recreation the fragment manager restores the fragments itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, FAQGroup.newInstance(profileModel))
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onGroupFAQs(Fragment fragment) {
        // All three callbacks take the same path, so every next screen can be undone with Back.
        replaceFragment(fragment);
    }

    @Override
    public void onSwtich(Fragment fragment) {
        replaceFragment(fragment);
    }

    @Override
    public void onNewQuestion(Fragment fragment) {
        replaceFragment(fragment);
    }

    /**
     * The fragment goes on the back stack, so Back returns to the screen it came from.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Only enter and exit animations are set, so popping the back stack plays no animation.
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
        // The same string is used as both the fragment tag and the back-stack entry name.
        transaction.replace(R.id.fragment_container, fragment, fragment.toString());
        transaction.addToBackStack(fragment.toString());
        transaction.commit();
    }
}
