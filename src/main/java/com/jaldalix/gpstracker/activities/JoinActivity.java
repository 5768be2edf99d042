/*
 * Lets a user join a circle by entering a six-character code, and previews the circle's members
 * first when a code arrives in the launching intent. Typing goes into one hidden field:
 * onTextChanged copies each character into six display boxes and moves the highlight,
 * onFocusChange passes focus along the boxes to the hidden field, and onKey handles deletion. init
 * must run before setPINListeners, and both must run before onCreate fills the hidden field, so
 * the watcher sees that text. joinCircle sends the typed code with the profile's access token,
 * stores the returned circle and opens the dashboard, while initMembers fetches the members shown
 * before joining. Both network calls share one progress dialog field and one DialogBuilder for
 * busy and error feedback.
 */
package com.jaldalix.gpstracker.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldalix.gpstracker.R;
import com.jaldalix.gpstracker.adapters.JoinAdapter;
import com.jaldalix.gpstracker.data.PreferData;
import com.jaldalix.gpstracker.data.migrations.Restore;
import com.jaldalix.gpstracker.fragments.circle.LaunchCircle;
import com.jaldalix.gpstracker.models.CircleModel;
import com.jaldalix.gpstracker.models.MemberModel;
import com.jaldalix.gpstracker.models.ProfileModel;
import com.jaldalix.gpstracker.models.ResponseModel;
import com.jaldalix.gpstracker.network.RestService;
import com.jaldalix.gpstracker.utils.DialogBuilder;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JoinActivity extends AppCompatActivity implements View.OnFocusChangeListener, View.OnKeyListener, TextWatcher {

    /**
     * Comes from the "code" intent extra and is expected as "XX-XX-XX"; when it is null or empty,
     * no member preview is loaded.
     */
    private String circleCode;
    /**
     * Comes from the "userProfile" extra; its access token authenticates both requests, and the
     * profile is forwarded to the dashboard.
     */
    private ProfileModel profileModel;
    private TextView txtJoin;

    /**
     * Filled by initMembers and handed to JoinAdapter for the horizontal preview list.
     */
    private List<MemberModel> memberList;
    private RecyclerView listView;
    private JoinAdapter adapter;

    /**
     * Holds the code the user actually types; the six digit boxes only display its characters.
     */
    private EditText mPinHiddenEditText;
    /**
     * Looked up from the same view id as mPinHiddenEditText, so text set through this field also
     * reaches the TextWatcher added in setPINListeners.
     */
    private EditText pin_hidden_edittext;

    private EditText mPinFirstDigitEditText;

    private EditText mPinSecondDigitEditText;

    private EditText mPinThirdDigitEditText;

    private EditText mPinForthDigitEditText;

    private EditText mPinFifthDigitEditText;

    private EditText mPinSixthDigitEditText;
    private Button btnJoinCircle;
    /**
     * initMembers replaces this with a fresh dialog, so joinCircle shows and dismisses whichever
     * dialog was assigned last.
     */
    private ProgressDialog progress;
    private LaunchCircle.OnLaunchCircleListener mListener;
    private DialogBuilder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join);

        profileModel = getIntent().getParcelableExtra("userProfile");
        circleCode = getIntent().getStringExtra("code");
        builder = new DialogBuilder(this);
        // The dialog is built here and dismissed at once, so the join button can later show it
        // without building a new one.
        progress = builder.processing();
        progress.dismiss();
        listView = findViewById(R.id.list);
        txtJoin = findViewById(R.id.txtJoin);

        // setPINListeners attaches listeners to the views that init looks up, so init must come
        // first.
        init();
        setPINListeners();

        btnJoinCircle = findViewById(R.id.btnJoinCircle);
        pin_hidden_edittext = findViewById(R.id.pin_hidden_edittext);

        if (!TextUtils.isEmpty(circleCode)) {

            char[] chars = circleCode.toCharArray();

            // Code format is "XX-XX-XX": skip the dashes
            if (chars.length == 8) {

                // For "AB-12-CD" the boxes get A, B, 1, 2, C and D, taken from indexes 0, 1, 3, 4,
                // 6 and 7.
                mPinFirstDigitEditText.setText(String.valueOf(chars[0]));

                mPinSecondDigitEditText.setText(String.valueOf(chars[1]));

                mPinThirdDigitEditText.setText(String.valueOf(chars[3]));

                mPinForthDigitEditText.setText(String.valueOf(chars[4]));

                mPinFifthDigitEditText.setText(String.valueOf(chars[6]));

                mPinSixthDigitEditText.setText(String.valueOf(chars[7]));
                // Setting the hidden field fires onTextChanged with six characters, which rewrites
                // the sixth box, leaves it in the default background and hides the keyboard; that
                // is why the highlight is reapplied just below.
                pin_hidden_edittext.setText(String.format("%s%s%s%s%s%s", String.valueOf(chars[0]), String.valueOf(chars[1]), String.valueOf(chars[3]), String.valueOf(chars[4]), String.valueOf(chars[6]), String.valueOf(chars[7])));

                // onFocusChange passes focus from the sixth box on to the hidden field, so later
                // keys such as delete go there.
                mPinSixthDigitEditText.requestFocus();
                setFocusedPinBackground(mPinSixthDigitEditText);
                // The preview loads only for an eight-character code; otherwise the user types the
                // code and joins without a preview.
                initMembers();

            }

        }

        btnJoinCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked, so a code shorter than six characters is still sent.
                if (TextUtils.isEmpty(mPinHiddenEditText.getText())) {
                    builder.getMessageDialog("Invalid code", "You must enter a valid circle code to join!").show();
                    return;
                }

                // Both callbacks in joinCircle dismiss this dialog.
                progress.show();
                joinCircle();
            }
        });

    }

    private void joinCircle() {
        // Only the typed code and the access token carry user input; the remaining constructor
        // arguments are fixed values.
        CircleModel circleModel = new CircleModel(
                0,
                mPinHiddenEditText.getText().toString(),
                "",
                true,
                0,
                profileModel.getAccessToken(),
                "",
                false,
                0,
                0,
                "",
                0,
                false,
                0L
        );
        RestService.getInterface(this).circleJoin(circleModel).enqueue(new Callback<Map<String, Object>>() {
            @Override
            public void onResponse(Call<Map<String, Object>> call, Response<Map<String, Object>> response) {

                // Retrofit leaves the body null for unsuccessful HTTP responses, so this branch
                // also covers server errors.
                Map<String, Object> result = response.body();

                if (result == null) {
                    progress.dismiss();
                    builder.getMessageDialog("Error", "Error in processing your request!").show();
                    return;
                }

                // The map is wrapped in a JSONObject so the Status, Response and Message keys can
                // be read with JSON getters; a missing key throws JSONException.
                JSONObject responseBody = new JSONObject(result);
                try {
                    if (responseBody.getBoolean("Status")) {
                        JSONObject circle = responseBody.getJSONObject("Response");
                        Restore restore = new Restore(JoinActivity.this);
                        // Restore turns the returned circle JSON into a CircleModel. PreferData
                        // records that model's code, not the typed one, for this access token.
                        CircleModel model = restore.InitCircle(circle);
                        PreferData preferData = new PreferData(JoinActivity.this);
                        preferData.updateCircle(profileModel.getAccessToken(), model.getCode());
                        Intent intent = new Intent(JoinActivity.this, DashboardActivity.class);
                        intent.putExtra("userProfile", profileModel);
                        startActivity(intent);
                        // Finishing removes this screen, so going back from the dashboard does not
                        // return to it.
                        finish();
                    } else {
                        // On refusal the server's Message is shown and focus returns to the sixth
                        // box, which forwards it to the hidden field so the code can be corrected.
                        builder.getMessageDialog("Error", responseBody.getString("Message")).show();
                        mPinSixthDigitEditText.requestFocus();
                        setFocusedPinBackground(mPinSixthDigitEditText);
                    }
                } catch (JSONException e) {
                    // A malformed body is only logged and no dialog is shown, but the progress
                    // dialog is still dismissed below.
                    e.printStackTrace();
                }
                // Runs after each path that reaches the JSON checks, including after finish().
                progress.dismiss();
            }

            @Override
            public void onFailure(Call<Map<String, Object>> call, Throwable t) {
                progress.dismiss();
                builder.getMessageDialog("Error", "Error in processing your request!").show();
            }
        });
    }

    private void initMembers() {
        // A new dialog replaces the one from onCreate, so the join button later shows this one.
        progress = builder.processing();
        progress.show();
        RestService.getInterface(this).joinMembers(
                profileModel.getAccessToken(),
                circleCode.replace("-", "")
        ).enqueue(new Callback<ResponseModel<MemberModel>>() {
            @Override
            public void onResponse(Call<ResponseModel<MemberModel>> call, Response<ResponseModel<MemberModel>> response) {
                progress.dismiss();
                ResponseModel<MemberModel> responseModel = response.body();

                if (responseModel != null) {
                    if (responseModel.isStatus()) {

                        memberList = responseModel.getResponseArray();

                        // An empty list with a message containing "already member" means the user
                        // already belongs to the circle, so the join step is skipped and the
                        // dashboard opens directly.
                        if (memberList.size() == 0 && responseModel.getMessage().contains("already member")) {

                            Intent intent = new Intent(JoinActivity.this, DashboardActivity.class);
                            intent.putExtra("userProfile", profileModel);
                            btnJoinCircle.setVisibility(View.GONE);
                            startActivity(intent);
                            finish();

                        } else {

                            adapter = new JoinAdapter(JoinActivity.this, memberList);
                            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(JoinActivity.this, LinearLayoutManager.HORIZONTAL, false);
                            listView.setLayoutManager(mLayoutManager);
                            listView.setItemAnimator(new DefaultItemAnimator());
                            listView.setAdapter(adapter);
                            txtJoin.setText(R.string.join_circle_invite_message);
                            // The join button is made visible once the preview list is in place.
                            btnJoinCircle.setVisibility(View.VISIBLE);

                        }

                    } else {
                        // A refused preview shows the server's message both inline and in a
                        // dialog.
                        txtJoin.setText(responseModel.getMessage());
                        builder.getMessageDialog("Error", responseModel.getMessage()).show();
                    }
                } else {
                    builder.getMessageDialog("Error", "Unable to process your request!").show();
                }

            }

            @Override
            public void onFailure(Call<ResponseModel<MemberModel>> call, Throwable t) {
                progress.dismiss();
                builder.getMessageDialog("Error", "Unable to process your request!").show();
            }
        });
    }

    /**
     * Setup pin state (first digit background)
     */
    private void init() {
        mPinFirstDigitEditText = findViewById(R.id.pin_first_edittext);
        mPinSecondDigitEditText = findViewById(R.id.pin_second_edittext);
        mPinThirdDigitEditText = findViewById(R.id.pin_third_edittext);
        mPinForthDigitEditText = findViewById(R.id.pin_forth_edittext);
        mPinFifthDigitEditText = findViewById(R.id.pin_fifth_edittext);
        mPinSixthDigitEditText = findViewById(R.id.pin_sixth_edittext);

        mPinHiddenEditText = findViewById(R.id.pin_hidden_edittext);
        // AllCaps upper-cases typed letters, so "ab" appears in the boxes as "AB" and is sent in
        // upper case.
        mPinHiddenEditText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        // PIN is default focused
        setFocusedPinBackground(mPinFirstDigitEditText);
    }

    /**
     * TextWatcher requires this method; onTextChanged does all the work.
     */
    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    public void hideSoftKeyboard(EditText aEditText) {

        // A null field is ignored; otherwise the keyboard is hidden for the window that holds the
        // field.
        if (aEditText == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(aEditText.getWindowToken(), 0);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Each box hands focus to the next box when it gains focus, so focus set on any box passes
        // along the chain through the sixth box to the hidden field, where typing is received.
        switch (view.getId()) {
            case R.id.pin_fifth_edittext: {
                if (hasFocus) {
                    setFocus(mPinSixthDigitEditText);
                    showSoftKeyboard(mPinSixthDigitEditText);
                }
                break;
            }
            case R.id.pin_first_edittext: {
                if (hasFocus) {
                    setFocus(mPinSecondDigitEditText);
                    showSoftKeyboard(mPinSecondDigitEditText);
                }
                break;
            }
            case R.id.pin_forth_edittext: {
                if (hasFocus) {
                    setFocus(mPinFifthDigitEditText);
                    showSoftKeyboard(mPinFifthDigitEditText);
                }
                break;
            }
            case R.id.pin_second_edittext: {
                if (hasFocus) {
                    setFocus(mPinThirdDigitEditText);
                    showSoftKeyboard(mPinThirdDigitEditText);
                }
                break;
            }
            case R.id.pin_sixth_edittext: {
                if (hasFocus) {
                    // The sixth box ends the chain by handing focus to the hidden field, which has
                    // no case here.
                    setFocus(mPinHiddenEditText);
                    showSoftKeyboard(mPinHiddenEditText);

                }
                break;
            }
            case R.id.pin_third_edittext: {
                if (hasFocus) {
                    setFocus(mPinForthDigitEditText);
                    showSoftKeyboard(mPinForthDigitEditText);
                }
                break;
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down events are handled; the matching key-up falls through and returns false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.pin_hidden_edittext: {
                    // Delete empties the box of the last character and trims one character from
                    // the hidden field. For example, with "AB12" the fourth box is emptied and the
                    // text becomes "AB1", which onTextChanged then shows with the fourth box
                    // highlighted.
                    if (keyCode == KeyEvent.KEYCODE_DEL) {

                        if (mPinHiddenEditText.getText().length() == 6) {
                            mPinSixthDigitEditText.setText("");
                        } else if (mPinHiddenEditText.getText().length() == 5) {
                            mPinFifthDigitEditText.setText("");
                        } else if (mPinHiddenEditText.getText().length() == 4) {
                            mPinForthDigitEditText.setText("");
                        } else if (mPinHiddenEditText.getText().length() == 3) {
                            mPinThirdDigitEditText.setText("");
                        } else if (mPinHiddenEditText.getText().length() == 2) {
                            mPinSecondDigitEditText.setText("");
                        } else if (mPinHiddenEditText.getText().length() == 1) {
                            mPinFirstDigitEditText.setText("");
                        }

                        if (mPinHiddenEditText.length() > 0)
                            mPinHiddenEditText.setText(mPinHiddenEditText.getText().subSequence(0, mPinHiddenEditText.length() - 1));

                        // Returning true consumes the delete, even when the text is empty, so the
                        // field's own deletion does not run as well.
                        return true;
                    }

                    break;
                }
                // Keys on the digit boxes are not consumed.
                default:
                    return false;
            }
        }

        return false;
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {

        // All boxes are reset to the default background first, so at most one box is highlighted
        // afterwards.
        setDefaultPinBackground(mPinFirstDigitEditText);
        setDefaultPinBackground(mPinSecondDigitEditText);
        setDefaultPinBackground(mPinThirdDigitEditText);
        setDefaultPinBackground(mPinForthDigitEditText);
        setDefaultPinBackground(mPinFifthDigitEditText);
        setDefaultPinBackground(mPinSixthDigitEditText);

        // The box at the new length gets the latest character, the next box is highlighted and
        // later boxes are cleared; for example, "AB1" writes '1' into the third box and highlights
        // the fourth. Text longer than six characters matches no branch, so every box stays in the
        // default background.
        if (text.length() == 0) {
            setFocusedPinBackground(mPinFirstDigitEditText);
            mPinFirstDigitEditText.setText("");
        } else if (text.length() == 1) {
            setFocusedPinBackground(mPinSecondDigitEditText);
            mPinFirstDigitEditText.setText("" + text.charAt(0)); // First Character

            mPinSecondDigitEditText.setText("");
            mPinThirdDigitEditText.setText("");
            mPinForthDigitEditText.setText("");
            mPinFifthDigitEditText.setText("");
            mPinSixthDigitEditText.setText("");
        } else if (text.length() == 2) {
            setFocusedPinBackground(mPinThirdDigitEditText);
            mPinSecondDigitEditText.setText("" + text.charAt(1)); // Second Character

            mPinThirdDigitEditText.setText("");
            mPinForthDigitEditText.setText("");
            mPinFifthDigitEditText.setText("");
            mPinSixthDigitEditText.setText("");
        } else if (text.length() == 3) {
            setFocusedPinBackground(mPinForthDigitEditText);
            mPinThirdDigitEditText.setText("" + text.charAt(2)); // Third Character

            mPinForthDigitEditText.setText("");
            mPinFifthDigitEditText.setText("");
            mPinSixthDigitEditText.setText("");
        } else if (text.length() == 4) {
            setFocusedPinBackground(mPinFifthDigitEditText);
            mPinForthDigitEditText.setText("" + text.charAt(3)); // Fourth Character

            mPinFifthDigitEditText.setText("");
            mPinSixthDigitEditText.setText("");
        } else if (text.length() == 5) {
            setFocusedPinBackground(mPinSixthDigitEditText);
            mPinFifthDigitEditText.setText("" + text.charAt(4)); // Fifth Character

            mPinSixthDigitEditText.setText("");
        } else if (text.length() == 6) {
            // With all six characters entered, no box is highlighted and the keyboard is hidden.
            setDefaultPinBackground(mPinSixthDigitEditText);
            mPinSixthDigitEditText.setText("" + text.charAt(5)); // Sixth Character

            hideSoftKeyboard(mPinSixthDigitEditText);
        }
    }

    /**
     * Sets default background for passed EditText as PIN
     */
    private void setDefaultPinBackground(EditText editText) {
        setViewBackground(editText, getResources().getColor(R.color.colorGrayL));
    }

    /**
     * Bring focus on passed EditText
     */
    public static void setFocus(EditText editText) {

        if (editText == null) {
            return;
        }

        // requestFocus succeeds only on focusable views, so both focus flags are set first; a null
        // field is ignored.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

    }

    /**
     * Sets focus background for passed EditText as PIN
     */
    private void setFocusedPinBackground(EditText editText) {
        setViewBackground(editText, getResources().getColor(R.color.colorPurpleLight));
    }

    /**
     * Add listener for each EditText
     */
    private void setPINListeners() {
        // Only the hidden field gets the TextWatcher, because it holds the code. All seven fields
        // get the key listener, but onKey acts only for the hidden field.
        mPinHiddenEditText.addTextChangedListener(this);

        mPinFirstDigitEditText.setOnFocusChangeListener(this);
        mPinSecondDigitEditText.setOnFocusChangeListener(this);
        mPinThirdDigitEditText.setOnFocusChangeListener(this);
        mPinForthDigitEditText.setOnFocusChangeListener(this);
        mPinFifthDigitEditText.setOnFocusChangeListener(this);
        mPinSixthDigitEditText.setOnFocusChangeListener(this);

        mPinFirstDigitEditText.setOnKeyListener(this);
        mPinSecondDigitEditText.setOnKeyListener(this);
        mPinThirdDigitEditText.setOnKeyListener(this);
        mPinForthDigitEditText.setOnKeyListener(this);
        mPinFifthDigitEditText.setOnKeyListener(this);
        mPinSixthDigitEditText.setOnKeyListener(this);
        mPinHiddenEditText.setOnKeyListener(this);

    }

    /**
     * Sets a background color of the passed view
     */
    public void setViewBackground(View view, int color) {

        // A null view or a color value of 0 leaves the background unchanged.
        if (view == null || color == 0) {
            return;
        }

        view.setBackgroundColor(color);
    }

    public void showSoftKeyboard(EditText aEditText) {

        // A null field is ignored; otherwise the input method is asked to show the keyboard for
        // this field.
        if (aEditText == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(aEditText, 0);
    }


}
