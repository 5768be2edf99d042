package com.jaldalix.gpstracker.activities;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldalix.gpstracker.Host;
import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.authenticator.Authenticate;
import com.jaldalix.gpstracker.data.CircleData;
import com.jaldalix.gpstracker.fragments.faq.AskQuestion;
import com.jaldalix.gpstracker.fragments.faq.FAQs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The FAQ and its ask-a-question form, from the drawer's nav_faq item.
 */
@RunWith(RobolectricTestRunner.class)
public class FaqActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Signs in, then opens FaqActivity with the extras DashboardActivity's drawer puts in. */
    private FaqActivity open(String email) throws Exception {
        Host.signIn(email);
        Intent intent = new Intent(app, FaqActivity.class);
        intent.putExtra("userProfile", new Authenticate(app).GetProfile());
        intent.putExtra("circleModel", new CircleData(app).getCircles().get(0));
        FaqActivity activity = Robolectric.buildActivity(FaqActivity.class, intent).setup().get();
        // Runs the main-thread work queued during setup, such as fragment transactions, so the
        // first fragment is in place before the test looks for views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Object current(FaqActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Lays a list out so that its rows exist as child views. */
    private static void layout(View list) {
        // A list makes no row views until it is measured and laid out, and until then getChildAt
        // returns null. 2000 pixels tall leaves room for every row the test reads.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    @Test
    public void topicOpensItsQuestionsAndAnAnswerUnfolds() throws Exception {
        FaqActivity activity = open("faq@example.com");
        ListView topics = activity.findViewById(R.id.list);
        assertEquals(5, topics.getAdapter().getCount());
        layout(topics);
        topics.performItemClick(topics.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(activity) instanceof FAQs);
        assertEquals("Location Accuracy", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());

        ExpandableListView questions = activity.findViewById(R.id.expandableListView);
        questions.expandGroup(0);
        layout(questions);
        // With group 0 expanded and the list laid out from the top, child 0 is that group's header
        // and child 1 is its first answer.
        TextView answer = questions.getChildAt(1).findViewById(R.id.faq_answer);
        assertTrue(answer.getText().length() > 0);
        // The answer must not show a literal break tag.
        assertTrue(!answer.getText().toString().contains("<br>"));
    }

    @Test
    public void questionIsSentAsAnEnquiry() throws Exception {
        final FaqActivity activity = open("ask@example.com");
        activity.findViewById(R.id.btn_ask_question).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(activity) instanceof AskQuestion);
        // Enquiries are appended, so this count proves that an empty send adds nothing. It is also
        // the index of the enquiry sent below.
        int before = Host.backend().store().enquiries.size();
        activity.findViewById(R.id.btnSendQuestion).performClick();
        assertNotNull(((EditText) activity.findViewById(R.id.txtQuestion)).getError());
        assertEquals(before, Host.backend().store().enquiries.size());

        ((EditText) activity.findViewById(R.id.txtQuestion)).setText("How do I add a place?");
        // A failed reply says so and keeps the form.
        Host.backend().failNext("contact/Enquiry", 500);
        activity.findViewById(R.id.btnSendQuestion).performClick();
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Error in processing your request!".equals(Host.dialogMessage());
            }
        }));
        // The failed send leaves the button and the typed text in place, so clicking again resends
        // the same question.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnSendQuestion).getVisibility());
        activity.findViewById(R.id.btnSendQuestion).performClick();
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A filled message label is how a successful send shows.
                return ((TextView) activity.findViewById(R.id.lblMessage)).getText().length() > 0;
            }
        }));
        Store.Enquiry enquiry = Host.backend().store().enquiries.get(before);
        assertEquals("How do I add a place?", enquiry.question);
        assertEquals(Host.backend().user("ask@example.com").id, enquiry.userId);
        assertEquals(View.GONE, activity.findViewById(R.id.btnSendQuestion).getVisibility());
    }
}
