/*
 * Shows a help screen of frequently asked questions grouped by topic, and sends the user either to
 * one group's question list or to a question form. A ProfileModel comes in through the fragment
 * arguments set by newInstance, is read back in onCreate, and is handed to every fragment this
 * screen opens. onCreateView takes over the host activity's toolbar title and ask-question button.
 * onViewCreated then builds the groups and their entries in memory, gives them to FAQGroupAdapter
 * on a ListView and wires the clicks. The host activity must implement OnFAQGroupListner; it is
 * captured in onAttach, receives each new fragment to display, and is released in onDetach.
 */
package com.jaldalix.gpstracker.fragments.faq;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.adapters.FAQGroupAdapter;
import com.jaldalix.gpstracker.models.FAQGroupModel;
import com.jaldalix.gpstracker.models.FAQModel;
import com.jaldalix.gpstracker.models.ProfileModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FAQGroup#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FAQGroup extends Fragment {
    // the fragment initialization parameter
    private static final String ARG_PARAM1 = "profileModel";

    /**
     * Host activity cast in onAttach. Both the ask-question button and the list rows pass their
     * new fragment to it, so it can only deliver between onAttach and onDetach, which sets it back
     * to null.
     */
    private OnFAQGroupListner mListener;
    private int groupId;
    /**
     * Built once for each view creation, from the group list assembled in onViewCreated.
     */
    private FAQGroupAdapter adapter;
    /**
     * List from the fragment's own layout. Its rows come from adapter, and a click's row position
     * is mapped back to a group in groupLis.
     */
    private ListView listView;

    /**
     * Profile unpacked from the arguments in onCreate. It stays null if the fragment was made
     * without arguments, and it is passed unchanged to both AskQuestion and FAQs.
     */
    private ProfileModel profileModel;
    /**
     * This button lives in the host activity's layout, not in this fragment's view. It is looked
     * up and made visible in onCreateView and gets its click handler in onViewCreated.
     */
    private ImageButton btnAskQuestion;

    /**
     * The framework recreates fragments through a no-argument constructor. That is why the profile
     * travels in the arguments Bundle rather than as a constructor parameter: the Bundle survives
     * recreation and onCreate reads it again.
     */
    public FAQGroup() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided profile.
     *
     * @return A new instance of fragment FAQGroup.
     */
    public static FAQGroup newInstance(ProfileModel profileModel) {
        FAQGroup fragment = new FAQGroup();
        Bundle args = new Bundle();
        // Stored as a Parcelable under the key profileModel, so ProfileModel must be Parcelable.
        // onCreate reads it back with the same key.
        args.putParcelable(ARG_PARAM1, profileModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent only when the fragment is built directly instead of through
        // newInstance. In that case the profile stays null, and null is what AskQuestion and FAQs
        // receive.
        if (getArguments() != null) {
            profileModel = getArguments().getParcelable(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself. Adding it here as well would attach it twice.
        View view = inflater.inflate(R.layout.fragment_faqgroup, container, false);
        // These lookups search the host activity's views, not the view just inflated. The activity
        // layout must therefore contain toolbar_title and btn_ask_question for the next calls to
        // have a view to act on.
        TextView titleTV = getActivity().findViewById(R.id.toolbar_title);
        titleTV.setText(R.string.title_activity_faq);
        btnAskQuestion = getActivity().findViewById(R.id.btn_ask_question);
        // Made visible each time this view is created. Nothing in this file hides it again.
        btnAskQuestion.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // onViewCreated runs after onCreateView, so btnAskQuestion has already been found when the
        // listener is attached. Each click builds a fresh AskQuestion for the current profile.
        btnAskQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AskQuestion fragment = AskQuestion.newInstance(profileModel);
                // The fragment is not shown here. The host activity decides how to display it
                // through onGroupFAQs.
                mListener.onGroupFAQs(fragment);
            }
        });

        // Declared final so the anonymous item-click listener below can capture it. The same list
        // instance goes to the adapter, so a clicked row's position indexes straight into it.
        final List<FAQGroupModel> groupLis = new ArrayList<>();

        // Every group is assembled the same way. A new FAQGroupModel gets an id, an icon name and
        // a title. A fresh FAQModel list is then filled and attached with setFaqList, and the
        // group is appended to groupLis. Append order is the order handed to the adapter.
        FAQGroupModel groupModel = new FAQGroupModel();
        groupModel.setGroupId(1);
        // The icon is passed as a string name, not a resource id. Turning it into a drawable is
        // left to whatever reads the model.
        groupModel.setIcon("ic_faq_troubleshoot");
        groupModel.setTitle("Location Accuracy");
        // A new list is started for each group, so entries added afterwards land in this group's
        // list and not in a previous one.
        List<FAQModel> faqList = new ArrayList<>();

        // A separate FAQModel is created for every entry. Reusing one object would leave several
        // list slots pointing at the same instance, all showing whatever text was set last.
        FAQModel faq = new FAQModel();
        faq.setQuestion("Location updates are not periodical");
        // Answers carry HTML markup such as br, p, b, ul, ol and li, joined from string literals
        // with plus. The formatting only appears where the text is rendered as HTML; plain text
        // display would show the tags.
        faq.setAnswer("If you find app is not updating periodically or event notifications are delayed to your circle members, you should check Device Settings section for minimum configurations for the app to work correctly." +
                "<br>Verify below steps and make sure all settings are done correctly." +
                "<br><p><b>NOTE: Please check these steps on the phone of the person having the issues.</b></p>" +
                "<ul>" +
                "<li>1) Go to application Settings</li>" +
                "<li>2) Select Device Settings</li>" +
                "<li>3) Verify each setting like location, wifi, internet connectivity and battery are set properly</li>" +
                "<li>3) If your phone OS is Android 7(nougat) or higher, please make sure app is not under battery optimization list</li>" +
                "<li>4) Setting which is not set correctly, would have red cross on each setting label, on the left</li>" +
                "<li>5) Make sure all setting label turn to 'green tick' status in order to resolve the issue</li>" +
                "</ul>" +
                "Note: You can contact <b>Customer Support</b> if you find any difficulties!");
        // First of the three entries in the Location Accuracy group, at index 0 of its list.
        faqList.add(faq);

        // The variable faq is reused, but new FAQModel() gives this entry its own object, so the
        // previous entry already in faqList keeps its text.
        faq = new FAQModel();
        faq.setQuestion("Most Common Troubleshooting Steps");
        // The longest answer in this group. It mixes one ordered list of causes with two unordered
        // lists of steps, separated by br and p markup.
        faq.setAnswer("Below tips may help you to quickly troubleshoot the issue with the app." +
                "<br>Verify below steps and check all required settings, as these will resolve 99% of connection and your location update issues." +
                "<br><p><b>NOTE: Please check these steps on the phone of the person having the issues.</b></p>" +
                "<ol>" +
                "<li>You could be experiencing connection or location issues with the app due to any of the following reasons:</li>" +
                "<li>The phone battery is low or in warning stage to recharge</li>" +
                "<li>The phone is turned off</li>" +
                "<li>The phone doesn't have network for long time.</li>" +
                "<li>The phone is in airplane mode (turn airplane mode off)</li>" +
                "<li>Data is limited, turned off or has run out</li>" +
                "<li>The phone is having very limited signal/connection e.g. two bars or less</li>" +
                "<li>The member has logged out or forced closed the app.</li>" +
                "<li>The member is in a different Circle</li>" +
                "<li>The member has stopped location sharing for the Circle</li>" +
                "<li>WiFi is not running correctly (turn off/on WiFi before troubleshooting)</li>" +
                "<li>They have logged on with multiple devices, like tablets or second phones (log out of all devices and log back into one)</li>" +
                "<li>A member has logged in with another family member's email or phone number</li>" +
                "</ol>" +
                "<p>Next please follow these steps to ensure the device is connected properly:</p><br>" +
                "<b>Reset the Location:</b>" +
                "<ul>" +
                "<li>1) Go to the phone Settings</li>" +
                "<li>2) Select/Search Location</li>" +
                "<li>3) Press Mode</li>" +
                "<li>4) Select High Accuracy</li>" +
                "<li>5) Press the Back Button</li>" +
                "<li>6) Turn Location off and back on</li>" +
                "</ul><br>" +
                "Next you can refresh the app on your phone by following these steps:" +
                "<ul>" +
                "<li>1) Log out - press the menu button in the top left corner, press settings, then log out</li>" +
                "<li>2) If this step doesn't work please follow the steps below</li>" +
                "<li>3) Clear the cache for the app and uninstall the application</li>" +
                "<li>4) Turn the device off for at least two minutes</li>" +
                "<li>5) Re-install the application</li>" +
                "<li>6) Log into LocLite with the username and password<li>" +
                "</ul>" +
                "The steps and information above are the things that our support team will ask app users to try first." +
                "<br><b>TIP: Make sure you try everything listed above, on the device of the user who is having issues.</b>");
        // Second entry of Location Accuracy, at index 1.
        faqList.add(faq);

        faq = new FAQModel();
        faq.setQuestion("How do I improve an inaccurate location?");
        // The answer ends with a closing ol, and the entry is added next as index 2.
        faq.setAnswer("Make sure each circle member whose location accuracy is not up to mark they follow below workaround:" +
                "<br>Make sure phone has all location services turned ON, including location, GPS and WiFi." +
                "<br>The phone is connected to active WiFi or active Mobile internet/data plan." +
                "<br>Keep phone's WiFi ON for the precise location result." +
                "<br>Keeping WiFi ON on your device dramatically improves location accuracy, even if you are not actively connected to a WiFi network as WiFi sensors of your phone detects nearby WiFi base stations and narrow phone's exact location." +
                "<br>With WiFi ON, your device can quickly be located within the bounds of a building or in very urban areas, using nearby WiFi base stations, but with WiFi OFF your location accuracy can be off by more than a mile, as your device needs to rely on the location of cell phone towers" +
                "<br>If you have a poor signal, you may not get highly accurate location results" +
                "<br><p>NOTE: If your device does not support internet while on a phone call, our app will not be able to update your movement and driving events</p>"+
                "<p><b>Settings for Best Accuracy:</b>" +
                "<ol>" +
                "<li>Cellular Data - LocLite must be allowed to use cellular data to function properly</li>" +
                "<li>Location settings: High Accuracy Mode needs to be turned on.</li>" +
                "<li>Go to Phone Settings, tap on Apps & Notifications, tap on App Info. Find LocLite, tap on Permissions and allow Location by sliding it to ON.</li>" +
                "<li><b>Smart Manager:</b> This prevents certain tasks from running if your phone has been sitting idle. Disable the \"App Optimization\" mode for LocLite. This will allow LocLite to update regularly.</li>" +
                "<li><b>Power Saving Mode:</b> Turn this off in the battery settings to allow LocLite to update regularly.</li>" +
                "<li><b>'Doze Mode':</b> (for Android version 7.0, called Nougat) This will put apps to sleep to save battery. Turn this off for LocLite to allow the app to update. Go to Settings, tap on Battery, tap on the three dots menu in right top corner, tap on Battery Optimization, tap \"all apps\". Search for LocLite then choose \"Don't optimize\"</li>" +
                "<li><b>'Data Saver':</b> Turn OFF Data Saver as turning it on will stop all data usage, preventing LocLite from updating.</li>" +
                "<li>After you finish above step you should logout and login to LocLite again after two minutes or just restart the phone.</li>" +
                "</ol>");
        faqList.add(faq);
        // Attached after all three entries are added. Appending the group next puts Location
        // Accuracy at position 0 of groupLis.
        groupModel.setFaqList(faqList);
        groupLis.add(groupModel);

        // The General group is built but not added to the list
        groupModel = new FAQGroupModel();
        // This group's faqList and groupModel are both replaced below without being added, so
        // nothing built for it reaches the adapter.
        groupModel.setGroupId(2);
        groupModel.setIcon("ic_faq_general");
        groupModel.setTitle("General");
        faqList = new ArrayList<>();

        faq = new FAQModel();
        // First of five General entries. Its answer is plain sentences without HTML tags.
        faq.setQuestion("How can I use LocLite?");
        faq.setAnswer("LocLite is a free mobile application for Android platforms that helps your loved ones to stay connected 24/7." +
                " You can easily find and track the location of anyone who is in your circle." +
                " You can also ask for help in case of emergency, get notifications when they arrive or leave safe places (defined for circle members), drive, battery, speed etc.");
        faqList.add(faq);

        faq = new FAQModel();
        faq.setQuestion("Can I use it for free?");
        faq.setAnswer("Yes, the basic features of the application are free of charge for 3 months* from the date of subscription." +
                " You can just download the LocLite app and use it. The LocLite beta release includes all features free of cost and you need not to pay anything.");
        faqList.add(faq);

        faq = new FAQModel();
        faq.setQuestion("What kind of mobile devices does the LocLite app support?");
        faq.setAnswer("As of now our application operates on all major Android devices and we are planning to release iOS version of LocLite soon to make you more connected with your loved ones.");
        faqList.add(faq);

        faq = new FAQModel();
        faq.setQuestion("Is LocLite too heavy for a battery?");
        // The curly quotes and apostrophes here are literal Unicode characters in the source, so
        // the file has to be read with an encoding that keeps them.
        faq.setAnswer("We have considered the battery optimization very precisely, hence LocLite is the one of the most optimized, among the other similar applications." +
                " It has the lowest battery consumption level. Our “smart” algorithm doesn’t make phone GPS working all the time but at the same time keeps your location data accurate.");
        faqList.add(faq);

        faq = new FAQModel();
        faq.setQuestion("Why do we have the “Help Alert” buttons?");
        faq.setAnswer("If you press this button, the members of your chosen Circle will get the notifications that you need their help." +
                " We notify them with your location using app notification and registered email.");
        faqList.add(faq);

        // Reassigning groupModel and faqList starts the Circles group with id 3. It lands at
        // position 1 of groupLis because the General group just built is not appended.
        groupModel = new FAQGroupModel();
        groupModel.setGroupId(3);
        groupModel.setIcon("ic_faq_circles");
        groupModel.setTitle("Circles");
        faqList = new ArrayList<>();

        faq = new FAQModel();
        faq.setQuestion("What is a circle?");
        // First of ten Circles entries; the answer is five sentences joined into one string.
        faq.setAnswer("The circle is group of members with whom you want to be in contact like your family members." +
                " Using circle, you make private zones to locate member's current location and history Timeline of circle members." +
                " You can be a part of several different circles, for example, a Circle for your family, for your colleagues, etc." +
                " You can create new Circles for the group of people to share their current locations among circle members." +
                " When you create a Circle, you can decide who is invited and who isn't. We know how important your privacy is.");
        faqList.add(faq);

        faq = new FAQModel();
        faq.setQuestion("Can I use several circles?");
        faq.setAnswer("You can join unlimited number of Circles in your application." +
                " You can also create new ones and invite people there or join a Circle which is created by someone else.");
        faqList.add(faq);

        faq = new FAQModel();
        faq.setQuestion("How do I create another Circle?");
        // The steps use ol markup, so numbering comes from list rendering, not from text in the
        // answer.
        faq.setAnswer("You have your Initial Circle as a basic one at the time of Signup." +
                " You can also create a new one for other groups of people. People often create separate Circles for their friends or another group of people." +
                " It is very easy to create new Circles and you can completely control all the settings and administrate. All you need to do is as follows:" +
                "<ol>" +
                "<li>Open the circle Menu</li>" +
                "<li>Choose “Add New Circle”</li>" +
                "<li>Give it a name</li>" +
                "<li>Press the “Save” button</li>" +
                "<li>To invite new people to your Circles you can press the “SHARE TO INVITE” button and send the Invitation Code to the group of people you want to connect.</li>" +
                "<li>You can invite them via email, text messages or other services installed on your mobile device.</li>" +
                "</ol>");
        faqList.add(faq);

        faq = new FAQModel();
        faq.setQuestion("How do I switch between Circles to see members of another circle?");
        // Index 3 of the Circles list, a two-step ordered list.
        faq.setAnswer("To switch between different Circles and view the Circle you want to see now you should do the following." +
                "<ol>" +
                "<li>Find a small arrow near the name of the current Circle on the header of screen and press it.</li>" +
                "<li>Then you will see a list of other Circles you can choose from so just tap the one you prefer.</li>" +
                "</ol>");
        faqList.add(faq);

        faq = new FAQModel();
        faq.setQuestion("Can I delete my profile from certain circle?");
        // Index 4; its steps repeat the header-arrow instruction used by the next entry as well.
        faq.setAnswer("You can delete your profile from a Circle." +
                " But please note that your profile will not be deleted from the LocLite app." +
                " To delete your profile from the Circle you should:" +
                "<ol>" +
                "<li>Find a small arrow near the name of the current Circle on the header of screen and press it.</li>" +
                "<li>From the list of Circles tap the gear icon and go to Manage Circle.</li>" +
                "<li>Choose the button to “Leave the circle”</li>" +
                "</ol>");
        faqList.add(faq);

        faq = new FAQModel();
        faq.setQuestion("How do I delete someone from my circle?");
        faq.setAnswer("To remove someone from a Circle, Admins have the right to delete people from Circles." +
                "<ol>" +
                "<li>Find a small arrow near the name of the current Circle on the header of screen and press it.</li>" +
                "<li>From the list of Circles tap the gear icon and go to Manage Circle.</li>" +
                "<li>Tap an icon in a bin to choose people you would like to delete from the Circle.</li>" +
                "</ol>");
        faqList.add(faq);

        faq = new FAQModel();
        faq.setQuestion("How many people can be registered in one circle?");
        // Index 6, a two-sentence answer with no markup.
        faq.setAnswer("You can add people in your Circles based upon your subscription plan." +
                " Remember, you can always add more Circles!");
        faqList.add(faq);

        faq = new FAQModel();
        faq.setQuestion("How to invite someone to join my circle?");
        // Index 7 and the longest Circles answer. It combines p blocks with TIP and NOTE labels in
        // b tags, followed by a six-step ordered list.
        faq.setAnswer("You can invite people to join your circle using the Circle Code." +
                " When you create a Circle, you are given a unique invite code for that specific Circle." +
                " Be sure to only share the invite code with the people that you want to be a part of your private map." +
                " Circle code is the unique code which you can locate under your profile picture drop down for quick access or when you go to Circle Settings from header circle dropdown." +
                "<br><p><b>TIP!</b>If you are currently with your family members, it may be easiest to show or tell them the code so they can type it into the app." +
                " They will be asked if they have a code right after creating their account or they can enter it in the “Join a Circle” option in the Menu." +
                "<br>If you aren’t currently together, use your favourite messaging app to send your Circle’s invite code along with a special link that will direct your loved ones to the app store.</p>" +
                "<p><b>NOTE:</b> They need to use their own phone number and password, not yours. Otherwise, you will both be located in the same place.</p>" +
                "To invite someone to join your circle," +
                "<ol>" +
                "<li>Open menu from header</li>" +
                "<li>Click on circle name/code or drop arrow</li>" +
                "<li>Choose “Invite Member”</li>" +
                "<li>Share the code using app/share it out loud</li>" +
                "<li>Instruct them to download the LocLite app and create their own account</li>" +
                "<li>As soon they install the app and signup for their account, they will be asked if they have a code to join a circle right after creating their account or they can enter it in the “Join a Circle” option.</li>" +
                "</ol>");
        faqList.add(faq);

        faq = new FAQModel();
        faq.setQuestion("How do I join a Circle?");
        // Index 8, a six-item ordered list of joining steps.
        faq.setAnswer("If you want to join the Circle of someone else, you can do the following:" +
                "<ol>" +
                "<li>Did you receive an invite code to join a Circle? You can ask the Admin of this Circle to send you an invitation code. He or she can read it to you or send it via any type of message system. This can be email, SMS, Whatsapp or other.</li>" +
                "<li>If you are a current user of the application and you have your personal account you can enter the invitation code by</li>" +
                "<li>Open menu from header navigation</li>" +
                "<li>Click on the drop arrow under your profile pic</li>" +
                "<li>Choose “Join New Circle”</li>" +
                "<li>Enter received invitation code</li>" +
                "</ol>");
        faqList.add(faq);


        faq = new FAQModel();
        faq.setQuestion("Can I accept an invite for someone else?");
        faq.setAnswer("LocLite is an opt-in application that values security and privacy of our customers over anything else." +
                " Therefore, there is no way to remotely accept an invite for someone else. The user that was invited must accept the invite on their own device.");
        // Tenth and last Circles entry, at index 9.
        faqList.add(faq);
        groupModel.setFaqList(faqList);
        // Appending here puts Circles, with its ten entries, at position 1.
        groupLis.add(groupModel);

        // Map and Location, id 4, becomes position 2 of groupLis.
        groupModel = new FAQGroupModel();
        groupModel.setGroupId(4);
        groupModel.setIcon("ic_faq_map_location");
        groupModel.setTitle("Map and Location");
        faqList = new ArrayList<>();

        faq = new FAQModel();
        faq.setQuestion("A Circle Member stopped updating location. How do I fix this?");
        // The numbered headings 1 to 6 in this answer are typed into the text inside p blocks, not
        // produced by list markup.
        faq.setAnswer("NOTE: These steps apply to the person whose phone has stopped updating location, not your phone." +
                "<br><p>1. Check the basics" +
                "<br>Please check if the app is not uninstalled." +
                "<br>They turned off their phone or the battery has run out" +
                "<br>Their phone is not in Airplane mode" +
                "<br>They are in an area where there is no, or very poor, network connection- two bars of signal strength or less - so LocLite cannot find their location" +
                "<br>Network data is not restricted in case there is no WIFI connectivity" +
                "<br></p><p>2. Check your Circle member's phone settings" +
                "<br>Cellular Data - LocLite must be allowed to use cellular data to function properly." +
                "<br>High Accuracy Mode needs to be on for Android devices.</p>"+
                "<p>3. Make sure they are logged in as the correct person, not with your email or account info" +
                "<br>Make sure each phone has unique login. Login to different device with same account will overwrite the location of the same member and app will not work as expected.</p>" +
                "<p>4. Make sure any third party app is not stopping LocLite to run and doesn't kill the app process. There are some app like \"App Killers\" and \"Task Managers\" which auto kills the background apps. You should add LocLite to exception if these kind of app is installed.</p>" +
                "<p>5. Update LocLite to the current version" +
                "<br>Make sure the newest version of the LocLite app is installed on each phone. You can see if there is a new version by searching for LocLite in the app store. We continuously work to improve the app, only for you!</p>"+
                "<p>6. Log out and Reinstall the app" +
                "<br>If LocLite is still not working correctly, we always first suggest logging out of the app, deleting the app, and reinstalling the latest version from the app store." +
                "<br>If you are using an Android device, clear the cache for the app as well. Then reinstall LocLite and log back in.</p>" +
                "Don't worry about losing any of your information since this is saved with LocLite and is not erased when you delete the app. Once you restart your phone, tap on LocLite to open the app and log in with the same phone number you set up before. " +
                "<br>These steps resolve 99% of all connection issues.");
        faqList.add(faq);

        faq = new FAQModel();
        faq.setQuestion("Can my location become visible even if I don't know it?");
        // The ordered list closes and is followed directly by a bold sentence in the same string.
        faq.setAnswer("No, it cannot become visible unless you give us your permission after you" +
                "<ol>" +
                "<li>Install the application LocLite,</li>" +
                "<li>Create and enter your personal account,</li>" +
                "<li>Accept the invitation to the Circle.</li>" +
                "</ol><b>After you log out of the LocLite app, your location will not be updated.</b>");
        faqList.add(faq);

        faq = new FAQModel();
        // The escaped double quotes put literal quotation marks around Check-In in the question
        // text.
        faq.setQuestion("What does \"Check-In\" button does?");
        faq.setAnswer("If you tap it, you send your location details to all the members of your Circle just in one click.When you press this button, Check-In, all the members of your Circle receives a notification from you.");
        faqList.add(faq);

        faq = new FAQModel();
        faq.setQuestion("Can I see someone's history of location?");
        // Index 3 of Map and Location; the answer mixes a trailing space and a br to separate its
        // two sentences.
        faq.setAnswer("Yes, If a member belongs to your circle you can see history location/Timeline of that person. " +
                "<br>It is viewed on the profile of each Circle’s Member. Press on the name of this person and you will see all the location history.");
        faqList.add(faq);

        faq = new FAQModel();
        faq.setQuestion("What can I do if my location is not correct?");
        // The final p block is appended after the three plain sentences.
        faq.setAnswer("You should turn on your GPS, WiFi and other location services you have on your mobile device." +
                " The members of your Circle should do the same. It can also depend on your device and on many other factors, such as environment, for example." +
                " It is also possible that some places don’t have good signal to reflect correct location." +
                "<p>If the application is opened on your device, your location can be improved.</p>");
        faqList.add(faq);

        faq = new FAQModel();
        faq.setQuestion("What I cannot see the updates of my circle member. What can I do?");
        // Index 5, the last and longest entry in this group. It alternates p blocks and two
        // ordered lists.
        faq.setAnswer("You can follow the steps below. If you do it for someone else, then use their mobile device. Do not try to fix it on yours one." +
                "<br><p>The reasons can be quite ordinal:" +
                "<p><ol>" +
                "<li>A person could log out the app on the mobile device. Then they should open LocLite again to update their location.</li>" +
                "<li>Their mobile can be turned off or their battery is too low.</li>" +
                "<li>They are in a location where there is no Internet and the application cannot define their location.</li>" +
                "<li>They turned on the Airplane mode.</li>" +
                "<li>They need to make amendments and install the latest version of the LocLite app.</li>" +
                "</ol>" +
                "<p>Check the settings of the mobile device." +
                "<p><ol>" +
                "<li>To update location they should turn on Location Services</li>" +
                "<li>To turn Location Services on they should do the following.</li>" +
                "</ol>" +
                "<p>Other people should log in with their own email, not yours one" +
                "<br>If other users log into the application using their phone but using your email at the same time, it means that they use LocLite from your profile, but not from their ones." +
                " Thus you will see location update on your profile, not on their ones.</p>" +
                "<p>Some applications can prevent normal operation of the app." +
                "<br>Usually, such applications are called as application killers or task managers. They don’t let your application operate while it is functioning in the background." +
                " If the user has such kind of application installed he or she should enter its settings and let your primary applications operate.</p>" +
                "If other users log into the application using their phone but using your email at the same time, it means that they use LocLite from your profile, but not from their ones." +
                " Thus you will see location update on your profile, not on their ones.</p>" +
                "<p>The application should be updated." +
                "<br>Users should use the latest version of the app, which they can find in the Stores. If they see a newer one in the store they should install it instead of the previous version.</p>" +
                "<p>The application can be reinstalled." +
                "<br>If the app doesn’t work correctly, you can reinstall it." +
                " Just delete it and download a new one from the store. After that, you should turn off and turn on your device." +
                " You should not worry about losing any information as it is saved on your profile in LocLite and you don’t lose it after reinstallation." +
                " You just need to re-enter your profile after re-installation with the same email.</p>");
        faqList.add(faq);
        // Attached with six entries. Appending puts the group at position 2.
        groupModel.setFaqList(faqList);
        groupLis.add(groupModel);

        // Places uses id 6. The ids set here are 1, 3, 4, 6 and 7, so a group's id and its list
        // position differ: Places has id 6 but position 3. The click handler relies only on
        // position.
        groupModel = new FAQGroupModel();
        groupModel.setGroupId(6);
        groupModel.setIcon("ic_faq_places2");
        groupModel.setTitle("Places");
        faqList = new ArrayList<>();

        faq = new FAQModel();
        faq.setQuestion("Is is obligatory to be at the area I would like to point as a place?");
        // First of three Places entries, a single plain sentence.
        faq.setAnswer("No, it is not mandatory. You can choose a Place according to your choice and get the notifications about the other circle members when they enter or leave this Place.");
        faqList.add(faq);

        faq = new FAQModel();
        faq.setQuestion("What is a place and how do I choose it?");
        // Index 1; a six-step ordered list follows the introductory sentences.
        faq.setAnswer("Places is a feature that lets you know when you loved ones arrive or leave some specific zone, i.e. School, University, Home, Work etc." +
                " Those specific zones are named Places. You can adjust Places and you will be informed every time your close people cross their area." +
                " If you want to create a Place, you should do the following:" +
                "<ol>" +
                "<li>Go to the Menu</li>" +
                "<li>Open Places</li>" +
                "<li>Find the “Add Place” button</li>" +
                "<li>Enter an address or pin an icon on the map to the area you want to add</li>" +
                "<li>Adjust radius of fence and choose its name</li>" +
                "<li>Choose who you would like to track and the action you would like to track</li>" +
                "</ol>");
        faqList.add(faq);

        faq = new FAQModel();
        faq.setQuestion("How to get notified when someone arrives or leaves the place?");
        // Index 2, the last Places entry.
        faq.setAnswer("You can set the alerts to get notified yourself when someone arrives or leaves the place you created" +
                "<ol>" +
                "<li>Go to the Menu</li>" +
                "<li>Open Places</li>" +
                "<li>Click place you have already created</li>" +
                "<li>You will see list of your circle members</li>" +
                "<li>Change alerts of “Arrive/Leave” for any member of the Circle.</li>" +
                "<li>You can choose event configuration of your choice</li>" +
                "</ol>");
        faqList.add(faq);
        groupModel.setFaqList(faqList);
        // Places appended at position 3.
        groupLis.add(groupModel);

        // Account / Profile, id 7, becomes position 4, the last of the five appended groups.
        groupModel = new FAQGroupModel();
        groupModel.setGroupId(7);
        groupModel.setIcon("ic_faq_account");
        groupModel.setTitle("Account / Profile");
        faqList = new ArrayList<>();

        faq = new FAQModel();
        faq.setQuestion("How can I delete my profile?");
        // First of three account entries. Text continues after the closing ol in the same string.
        faq.setAnswer("You can delete your account, but please note that your premium subscription stays valid. The procedure is very simple." +
                "<ol>" +
                "<li>Go to the Menu</li>" +
                "<li>Choose Settings</li>" +
                "<li>Tap Account Settings</li>" +
                "<li>Select Delete Account</li>" +
                "</ol>As a result, you will be removed from all the Circles in the application and your profile will be deleted." +
                " If you decided to do this just because your application is not working correctly, please, inform us and we will help you.");
        faqList.add(faq);

        faq = new FAQModel();
        faq.setQuestion("I cannot remember my password, how can I enter my profile?");
        // Index 1; a five-step ordered list with no leading sentence beyond one line.
        faq.setAnswer("You can reset your password. In this case, you should do the following:" +
                "<ol>" +
                "<li>Log Out of the app</li>" +
                "<li>Enter your e-mail and click Forgot Password</li>" +
                "<li>Get OTP on your registered e-mail</li>" +
                "<li>Enter OTP to reset your circle</li>" +
                "<li>You can also use password link received with OTP to your e-mail and reset your password!</li>" +
                "</ol>");
        faqList.add(faq);

        faq = new FAQModel();
        faq.setQuestion("What should I do If I change my E-MAIL?");
        // Index 2, the last entry; a note follows the ordered list.
        faq.setAnswer("All the data is stored in your profile. If you change your e-mail you can use your previous log-in data to enter your Circles and make the next changes." +
                "<ol>" +
                "<li>Go to the “Menu”</li>" +
                "<li>Click on Profile Photo to access profile details</li>" +
                "<li>Update your e-mail and save your profile</li>" +
                "<li>The next time you will be able to access your account with a new e-mail</li>" +
                "</ol>Note: If you register a new profile you will not be connected to all the participants of your previous profile.");
        faqList.add(faq);

        groupModel.setFaqList(faqList);
        // After this, groupLis holds five groups with 3, 10, 6, 3 and 3 entries, 25 in all, in
        // that display order.
        groupLis.add(groupModel);

        // Looked up in the fragment's own inflated view, unlike the toolbar views taken from the
        // activity in onCreateView.
        listView = view.findViewById(R.id.list);

        // Given the host activity as its Context and the same groupLis instance the click handler
        // indexes.
        adapter = new FAQGroupAdapter(getActivity(), groupLis);
        listView.setAdapter(adapter);
        // The row position supplied by the ListView is the only link between a row and its group.
        // The list and the adapter must therefore stay in the same order.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Worked example: tapping the third row gives position 2, which selects Map and
                // Location with its six entries. FAQs receives that group together with the
                // profile.
                FAQs fragment = FAQs.newInstance(profileModel, groupLis.get(position));
                // As with the ask-question button, the host activity is handed the fragment to
                // display.
                mListener.onGroupFAQs(fragment);
            }
        });
    }

    /**
     * Callback the host activity implements. It receives a fully built fragment, either
     * AskQuestion or FAQs, and is responsible for showing it.
     */
    public interface OnFAQGroupListner {
        void onGroupFAQs(Fragment fragment);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checked at attach time, so a host without the callback fails as soon as the fragment
        // attaches rather than on the first click.
        if (context instanceof OnFAQGroupListner) {
            mListener = (OnFAQGroupListner) context;
        } else {
            // A RuntimeException here stops attachment entirely; its message starts with the
            // context's toString.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference means this fragment no longer points at the activity once
        // detached. It is set again by the next onAttach.
        mListener = null;
    }
}
