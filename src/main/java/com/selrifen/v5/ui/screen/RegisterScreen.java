/*
 * Runs a four-step sign-up form and then logs the new account in. Step 1 takes a phone number with
 * a country code, checks it with libphonenumber and asks the server whether it is taken. Step 2
 * takes a full name and a birthday. Step 3 takes a username, prefilled from the phone, and checks
 * it on the server. Step 4 takes a password and its confirmation, then calls register and, on
 * success, login. The field stepIndex decides which panel is shown and what the next and previous
 * buttons do, and the validators both return a result and jump back to the failing step.
 */
package com.selrifen.v5.ui.screen;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrifen.v5.R;
import com.selrifen.v5.commons.ErrorNotifier;
import com.selrifen.v5.commons.GamotaPreferencesHelper;
import com.selrifen.v5.commons.JsonUtil;
import com.selrifen.v5.commons.LogUtil;
import com.selrifen.v5.commons.Util;
import butterknife.ButterKnife;
import com.selrifen.v5.libs.eventbus.EventBus;
import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;
import com.selrifen.v5.tracking.Tracking;
import com.selrifen.v5.ui.BaseFragment;
import com.selrifen.v5.ui.screen.dialog.CountryCodeBottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class RegisterScreen extends BaseFragment {
  private static final String TAG = "RegisterScreen";

  /**
   * Current step, from 1 to 4. Only the showLayoutStepN methods write it; the next and previous
   * handlers and the switch in onCreateView read it.
   */
  private int stepIndex = 1;
  private TextInputEditText editUsername;
  private TextInputEditText editPhone;
  private TextInputEditText editCountryCode;
  private ProgressDialog progressDialog;
  private TextInputEditText editPassword;
  private TextInputEditText editRePassword;
  private TextInputEditText editBirthday;
  private TextInputEditText editFullname;
  private ImageButton btnClose;

  private TextInputLayout inputLayoutUsername;
  private ScrollView layoutStep1;
  private ScrollView layoutStep2;
  private ScrollView layoutStep3;
  private ScrollView layoutStep4;
  private Button btnStep1;
  private Button btnStep2;
  private Button btnStep3;
  private Button btnStep4;
  private TextInputLayout inputLayoutPassword;
  private TextInputLayout inputLayoutRePassword;
  private LinearLayout viewUsernameError;
  private TextView tvUsernameError;
  private LinearLayout viewPasswordError;
  private TextView tvPasswordError;
  private LinearLayout viewRepasswordError;
  private TextView tvRepasswordError;
  private TextInputLayout inputLayoutPhone;
  private LinearLayout viewPhoneError;
  private TextView tvPhoneError;

  /**
   * Passed to Util.saveUserInfoLoginSuccess in loginSuccess; login sets it again to "login_appota"
   * before each request.
   */
  private String loginType = "login_appota";

  private NetworkOperator networkOperator;
  private TextInputLayout inputLayoutFullname;
  private TextInputLayout inputLayoutBirthday;
  private LinearLayout viewFullnameError;
  private LinearLayout viewBirthdayError;
  private TextView tvFullnameError;
  private TextView tvBirthdayError;
  /**
   * Year chosen in the date picker, used only by the age check in isValidateBirthday; it stays 0
   * until a date is picked.
   */
  private int lastSelectedYear;
  private int firstLogin;
  private ImageView iconValidatePassword1;
  private ImageView iconValidatePassword2;
  private ImageButton btnStepNext;
  private ImageButton btnStepPrev;
  private ImageView clearUsernameBtn;

  /**
   * Records "register_close" and finishes the hosting activity, which ends the whole form in one
   * step.
   */
  private View.OnClickListener onClickListenerBack = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      Tracking.getInstance().init(mContext).trackEvent("register_close");
      getActivity().finish();
    }
  };

  public static RegisterScreen newInstance() {
    return new RegisterScreen();
  }

  /**
   * Reads firstLogin from encryptedPreferences and gets the shared NetworkOperator. It also
   * creates the one progress dialog that every request in this fragment shows; the dialog is not
   * cancelable, so only the request callbacks can dismiss it.
   */
  @Override
  public void initVariables() {
    this.firstLogin = encryptedPreferences.getInt("firstLogin", 0);
    this.networkOperator = NetworkOperator.getInstance().init(mContext);
    progressDialog = new ProgressDialog(mContext);
    progressDialog.setCancelable(false);
  }

  @Override
  public void loadData() {
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflates the layout and binds it with ButterKnife; every view used below is then looked up
    // by id from mParent.
    mParent = inflater.inflate(R.layout.com_gamota_fragment_register, container, false);
    ButterKnife.bind(this, mParent);

    // step 1
    editPhone = ButterKnife.findById(mParent, R.id.com_gamota_edit_phone);
    inputLayoutPhone = ButterKnife.findById(mParent, R.id.com_gamota_inputlayout_phone);

    editCountryCode = ButterKnife.findById(mParent, R.id.com_gamota_coutry_code);

    // step 2
    editFullname = ButterKnife.findById(mParent, R.id.com_gamota_edit_fullname);
    inputLayoutFullname = ButterKnife.findById(mParent, R.id.com_gamota_inputlayout_fullname);
    editBirthday = ButterKnife.findById(mParent, R.id.com_gamota_edit_birthday);
    inputLayoutBirthday = ButterKnife.findById(mParent, R.id.com_gamota_inputlayout_birthday);

    // step 3
    editUsername = ButterKnife.findById(mParent, R.id.com_gamota_edit_username);
    inputLayoutUsername = ButterKnife.findById(mParent, R.id.com_gamota_inputlayout_username);

    // step 4
    editPassword = ButterKnife.findById(mParent, R.id.com_gamota_edit_password);
    inputLayoutPassword = ButterKnife.findById(mParent, R.id.com_gamota_inputlayout_password);
    editRePassword = ButterKnife.findById(mParent, R.id.com_gamota_edit_repassword);
    inputLayoutRePassword = ButterKnife.findById(mParent, R.id.com_gamota_inputlayout_repassword);

    btnClose = ButterKnife.findById(mParent, R.id.com_gamota_btn_close);
    clearUsernameBtn = ButterKnife.findById(mParent, R.id.com_gamota_clear_username);
    layoutStep1 = ButterKnife.findById(mParent, R.id.com_gamota_layout_step1);
    layoutStep2 = ButterKnife.findById(mParent, R.id.com_gamota_layout_step2);
    layoutStep3 = ButterKnife.findById(mParent, R.id.com_gamota_layout_step3);
    layoutStep4 = ButterKnife.findById(mParent, R.id.com_gamota_layout_step4);
    btnStep1 = ButterKnife.findById(mParent, R.id.com_gamota_button_step_1);
    btnStep2 = ButterKnife.findById(mParent, R.id.com_gamota_button_step_2);
    btnStep3 = ButterKnife.findById(mParent, R.id.com_gamota_button_step_3);
    btnStep4 = ButterKnife.findById(mParent, R.id.com_gamota_button_step_4);
    btnStepNext = ButterKnife.findById(mParent, R.id.com_gamota_btn_step_next);
    btnStepPrev = ButterKnife.findById(mParent, R.id.com_gamota_btn_step_prev);

    // step 2
    viewFullnameError = ButterKnife.findById(mParent, R.id.com_gamota_input_view_fullname_error);
    tvFullnameError = ButterKnife.findById(mParent, R.id.com_gamota_input_fullname_text_error);
    viewBirthdayError = ButterKnife.findById(mParent, R.id.com_gamota_input_view_birthday_error);
    tvBirthdayError = ButterKnife.findById(mParent, R.id.com_gamota_input_birthday_text_error);

    viewPhoneError = ButterKnife.findById(mParent, R.id.com_gamota_input_view_phone_error);
    tvPhoneError = ButterKnife.findById(mParent, R.id.com_gamota_input_phone_text_error);

    // step 3
    viewUsernameError = ButterKnife.findById(mParent, R.id.com_gamota_input_view_username_error);
    tvUsernameError = ButterKnife.findById(mParent, R.id.com_gamota_input_username_text_error);

    // step 4
    viewPasswordError = ButterKnife.findById(mParent, R.id.com_gamota_input_view_password_error);
    tvPasswordError = ButterKnife.findById(mParent, R.id.com_gamota_input_password_text_error);
    viewRepasswordError = ButterKnife.findById(mParent, R.id.com_gamota_input_view_repassword_error);
    tvRepasswordError = ButterKnife.findById(mParent, R.id.com_gamota_input_repassword_text_error);

    iconValidatePassword1 = ButterKnife.findById(mParent, R.id.com_gamota_validate_password_icon1);
    iconValidatePassword2 = ButterKnife.findById(mParent, R.id.com_gamota_validate_password_icon2);

    Tracking.getInstance().init(mContext).trackEvent("register_step1");

    // stepIndex is an instance field, so if the view is built again for the same fragment, this
    // switch reopens the step the user was on instead of always step 1.
    switch (stepIndex) {
      case 1:
        showLayoutStep1();
        break;
      case 2:
        showLayoutStep2();
        break;
      case 3:
        showLayoutStep3();
        break;
      case 4:
        showLayoutStep4();
        break;
    }

    // Only the birthday field passes true, so giving it focus opens the date picker. These
    // listeners must be attached before the user can type, because phone, username and password
    // checks run from their text watchers.
    inputFocus(editFullname, inputLayoutFullname, false);
    inputFocus(editBirthday, inputLayoutBirthday, true);
    inputFocus(editPhone, inputLayoutPhone, false);
    inputFocus(editUsername, inputLayoutUsername, false);
    inputFocus(editPassword, inputLayoutPassword, false);
    inputFocus(editRePassword, inputLayoutRePassword, false);

    handleInputBirthday();
    handleClearUsername();
    handlePreviousStep();
    handleNextStep();
    handleClose();
    handleCountryCode();
    return mParent;
  }

  /**
   * Empties the username and puts the cursor back in it. The empty text reaches the username text
   * watcher, so the "empty" error is shown at once.
   */
  private void handleClearUsername() {
    clearUsernameBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        editUsername.setText("");
        editUsername.requestFocus();
      }
    });
  }

  private void handleClose() {
    btnClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Tracking.getInstance().init(mContext).trackEvent("register_close");
        close();
      }
    });
  }

  private void handleInputBirthday() {
    // The birthday field never shows the soft keyboard; its value comes only from selectDate,
    // through this click or through the focus listener set in inputFocus.
    editBirthday.setShowSoftInputOnFocus(false);
    editBirthday.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        selectDate();
      }
    });

  }

  /**
   * Step 1 has no case because the previous button is hidden on that step; each case shows the
   * panel one step back and resets stepIndex.
   */
  private void handlePreviousStep() {
    btnStepPrev.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        switch (stepIndex) {
          case 2:
            showLayoutStep1();
            break;
          case 3:
            showLayoutStep2();
            break;
          case 4:
            showLayoutStep3();
            break;
        }
      }
    });
  }

  /**
   * The active or inactive look set by buttonNext does not block this handler; each submitStepN
   * checks its own fields before anything moves on.
   */
  private void handleNextStep() {
    btnStepNext.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        switch (stepIndex) {
          case 1:
            submitStep1();
            break;
          case 2:
            submitStep2();
            break;
          case 3:
            submitStep3();
            break;
          case 4:
            submitStep4();
            break;
        }
      }
    });
  }

  /**
   * Fills the country code from a default that Util derives from the service-supplied value. The
   * field cannot take focus, so the code can only change through the bottom sheet opened on click.
   */
  private void handleCountryCode() {
    String countryCodeFromService = preferenceHelper.getCountryCodeFromService();
    String defaultCountryCode = Util.getDefaultPhoneCountryCode(mContext, countryCodeFromService);
    editCountryCode.setText(defaultCountryCode);
    editCountryCode.setFocusable(false);
    editCountryCode.setFocusableInTouchMode(false);

    editCountryCode.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showCountryCodeDialog();
      }
    });
  }

  private void showCountryCodeDialog() {
    CountryCodeBottomSheetDialog dialogFragment = new CountryCodeBottomSheetDialog();

    dialogFragment.setOnCountryCodeSelectedListener(countryCode -> {
      // Every non-digit is stripped (e.g. "+1-876" gives "1876"), so the field holds digits that
      // getPhone can concatenate.
      String code = countryCode.getCode().replaceAll("\\D", "");
      editCountryCode.setText(code);
    });

    dialogFragment.show(getParentFragmentManager(), dialogFragment.getTag());
  }

  /**
   * getActivity() is checked for null because the fragment may already be detached; any exception
   * while finishing is only printed.
   */
  private void close() {
    try {
      if (getActivity() != null) {
        getActivity().finish();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Step 1 is the only step that shows the close button instead of the previous button. Like every
   * showLayoutStepN, it resets the next button to its inactive look.
   */
  private void showLayoutStep1() {
    stepIndex = 1;
    layoutStep1.setVisibility(View.VISIBLE);
    layoutStep2.setVisibility(View.GONE);
    layoutStep3.setVisibility(View.GONE);
    layoutStep4.setVisibility(View.GONE);

    btnStepPrev.setVisibility(View.GONE);
    btnClose.setVisibility(View.VISIBLE);
    btnStep1.setBackground(getActivity().getResources().getDrawable(R.drawable.com_gamota_register_step_active));
    btnStep2.setBackground(getActivity().getResources().getDrawable(R.drawable.com_gamota_register_step));
    btnStep3.setBackground(getActivity().getResources().getDrawable(R.drawable.com_gamota_register_step));
    btnStep4.setBackground(getActivity().getResources().getDrawable(R.drawable.com_gamota_register_step));
    buttonNext(false);
  }

  /**
   * Shows the full name and birthday panel and swaps the close button for the previous button.
   */
  private void showLayoutStep2() {
    stepIndex = 2;
    layoutStep1.setVisibility(View.GONE);
    layoutStep2.setVisibility(View.VISIBLE);
    layoutStep3.setVisibility(View.GONE);
    layoutStep4.setVisibility(View.GONE);

    btnStepPrev.setVisibility(View.VISIBLE);
    btnClose.setVisibility(View.GONE);
    btnStep1.setBackground(getActivity().getResources().getDrawable(R.drawable.com_gamota_register_step));
    btnStep2.setBackground(getActivity().getResources().getDrawable(R.drawable.com_gamota_register_step_active));
    btnStep3.setBackground(getActivity().getResources().getDrawable(R.drawable.com_gamota_register_step));
    btnStep4.setBackground(getActivity().getResources().getDrawable(R.drawable.com_gamota_register_step));
    buttonNext(false);
  }

  /**
   * Shows the username panel; step 2 is reached again from here through the previous button.
   */
  private void showLayoutStep3() {
    stepIndex = 3;
    layoutStep1.setVisibility(View.GONE);
    layoutStep2.setVisibility(View.GONE);
    layoutStep3.setVisibility(View.VISIBLE);
    layoutStep4.setVisibility(View.GONE);

    btnStepPrev.setVisibility(View.VISIBLE);
    btnClose.setVisibility(View.GONE);
    btnStep1.setBackground(getActivity().getResources().getDrawable(R.drawable.com_gamota_register_step));
    btnStep2.setBackground(getActivity().getResources().getDrawable(R.drawable.com_gamota_register_step));
    btnStep3.setBackground(getActivity().getResources().getDrawable(R.drawable.com_gamota_register_step_active));
    btnStep4.setBackground(getActivity().getResources().getDrawable(R.drawable.com_gamota_register_step));
    buttonNext(false);
  }

  /**
   * Shows the password panel. The next button turns active only from the password text watchers,
   * once both entries match and the password passes isValidPassword.
   */
  private void showLayoutStep4() {
    stepIndex = 4;
    layoutStep1.setVisibility(View.GONE);
    layoutStep2.setVisibility(View.GONE);
    layoutStep3.setVisibility(View.GONE);
    layoutStep4.setVisibility(View.VISIBLE);

    btnStepPrev.setVisibility(View.VISIBLE);
    btnClose.setVisibility(View.GONE);
    btnStep1.setBackground(getActivity().getResources().getDrawable(R.drawable.com_gamota_register_step));
    btnStep2.setBackground(getActivity().getResources().getDrawable(R.drawable.com_gamota_register_step));
    btnStep3.setBackground(getActivity().getResources().getDrawable(R.drawable.com_gamota_register_step));
    btnStep4.setBackground(getActivity().getResources().getDrawable(R.drawable.com_gamota_register_step_active));
    buttonNext(false);
  }

  /**
   * Wires focus, text and keyboard-action behaviour for one field. On focus the top padding grows
   * from 0 to 8dp; on blur it shrinks back only when the field is empty.
   */
  private void inputFocus(TextInputEditText editText, TextInputLayout inputLayout, boolean isDatePicker) {
    editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
          if (editText.getText().toString().length() == 0) {
            inputLayout.setPadding(Util.convertDPToPixels(mContext, 12), Util.convertDPToPixels(mContext, 0), Util.convertDPToPixels(mContext, 12), Util.convertDPToPixels(mContext, 5));
          }
        } else {
          inputLayout.setPadding(Util.convertDPToPixels(mContext, 12), Util.convertDPToPixels(mContext, 8), Util.convertDPToPixels(mContext, 12), Util.convertDPToPixels(mContext, 5));
          if (isDatePicker) {
            selectDate();
          }
          // Focusing either password field clears it, so both must be typed again after leaving
          // and coming back.
          if (editText == editPassword) {
            editPassword.setText("");
          }
          if (editText == editRePassword) {
            editRePassword.setText("");
          }
        }
      }
    });
    editText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Phone and username are checked on every keystroke. A failing check also calls
        // showLayoutStepN and moves focus, so a programmatic setText on these fields can change
        // the visible step.
        if (editText == editPhone) {
          isValidatePhone();
        }
        if (editText == editUsername) {
          isValidateUsername();
        }
        // First icon: at least 6 characters. Second icon: isValidInput passes and there is no
        // whitespace. For example "abc12!" lights both icons, "abc123" lights only the first, and
        // "a1!" lights only the second.
        if (editText == editPassword) {
          if (editPassword.getText().toString().length() >= 6) {
            iconValidatePassword1.setImageResource(R.drawable.com_gamota_icon_password_recomment);
          } else {
            iconValidatePassword1.setImageResource(R.drawable.com_gamota_register_icon_validate_password);
          }

          Pattern patterns = Pattern.compile("\\s");
          Matcher matchers = patterns.matcher(editPassword.getText().toString());

          if (!isValidInput(editPassword.getText().toString()) || matchers.find()) {
            iconValidatePassword2.setImageResource(R.drawable.com_gamota_register_icon_validate_password);
          } else {
            iconValidatePassword2.setImageResource(R.drawable.com_gamota_icon_password_recomment);
          }

          // The next button is updated here only once the confirmation has text. isValidRePassword
          // toggles the mismatch error without changing step, which suits edits made to the first
          // field.
          if (editRePassword.getText().toString().length() > 0) {
            if (isValidRePassword() && isValidPassword()) {
              buttonNext(true);
            } else {
              buttonNext(false);
            }
          }
        }

        // From the confirmation field the navigating check is used. On a mismatch it calls
        // showLayoutStep4, which already resets the next button, before the else branch sets it
        // inactive again.
        if (editText == editRePassword && editPassword.getText().toString().length() > 0) {
          if (isValidateRePassword() && isValidPassword()) {
            buttonNext(true);
          } else {
            buttonNext(false);
          }
        }

      }

      @Override
      public void afterTextChanged(Editable editable) {

      }
    });
    editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // DONE on the last field of each step submits that step. It is consumed (true) for any
        // field, so the keyboard does not also run its default action.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          if (editText == editPhone) {
            hideKeyboard(v);
            submitStep1();
          }

          if (editText == editBirthday) {
            hideKeyboard(v);
            submitStep2();
          }

          if (editText == editUsername) {
            hideKeyboard(v);
            submitStep3();
          }

          if (editText == editRePassword) {
            hideKeyboard(v);
            submitStep4();
          }
          return true;
        }
        return false;
      }
    });
  }

  /**
   * Checks the phone locally; moving to step 2 happens only in the server callback, once the
   * number is known to be free.
   */
  private void submitStep1() {
    if (isValidatePhone()) {
      checkUserExistByPhone(getPhone());
    }
  }

  private void submitStep2() {
    // Prefills the username with the full phone number from getPhone. That setText runs the
    // username watcher, so an invalid value shows its error at once. The padding is set as if the
    // field had focus.
    if (isValidateFullname() && isValidateBirthday()) {
      editUsername.setText(getPhone());
      inputLayoutUsername.setPadding(Util.convertDPToPixels(mContext, 12), Util.convertDPToPixels(mContext, 8), Util.convertDPToPixels(mContext, 12), Util.convertDPToPixels(mContext, 5));
      showLayoutStep3();
      Tracking.getInstance().init(mContext).trackEvent("register_step3");
    }
  }

  /**
   * The move to step 4 happens asynchronously in checkUserExistByUsername after the server says
   * the name is free.
   */
  private void submitStep3() {
    if (isValidateUsername()) {
      checkUserExistByUsername(editUsername.getText().toString());
    }
  }

  private void submitStep4() {
    // Every field is checked again before registering. Because && stops at the first false, the
    // first failing check decides which step is shown and which error is visible.
    if (isValidateFullname() && isValidateBirthday() && isValidatePhone() && isValidateUsername() && isValidPassword() && isValidateRePassword()) {
      register();
    }
  }

  private void hideKeyboard(TextView view) {
    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  /**
   * The picker opens on today's date. The month it reports is zero-based, so index 2 is written as
   * 3. The text is day/month/year without zero padding, and this string is later sent to register
   * unchanged.
   */
  private void selectDate() {
    final Calendar calendar = Calendar.getInstance();
    int currentYear = calendar.get(Calendar.YEAR);
    DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), AlertDialog.THEME_HOLO_LIGHT,
        new DatePickerDialog.OnDateSetListener() {
          @Override
          public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            editBirthday.setText(day + "/" + (month + 1) + "/" + year);
            lastSelectedYear = year;
          }
        }, currentYear, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

    datePickerDialog.show();
  }

  private void buttonNext(boolean isActive) {
    if (isActive) {
      btnStepNext.setImageResource(R.drawable.com_gamota_register_arrow_right);
      btnStepNext.setBackgroundResource(R.drawable.com_gamota_register_button_next_background_active);
    } else {
      btnStepNext.setImageResource(R.drawable.com_gamota_icon_step_next);
      btnStepNext.setBackgroundResource(R.drawable.com_gamota_register_button_next_background);
    }
  }

  /**
   * Besides returning false for an empty name, this switches to step 2 and focuses the field, so
   * callers on any step bring the user back to it.
   */
  private boolean isValidateFullname() {
    if (TextUtils.isEmpty(editFullname.getText().toString())) {
      showLayoutStep2();
      editFullname.setFocusableInTouchMode(true);
      editFullname.requestFocus();
      showInputError(viewFullnameError, tvFullnameError, Util.getStringFromResource(getContext(), R.string.com_gamota_register_validate_fullname));
      return false;
    }
    hideInputError(viewFullnameError);
    return true;
  }

  private boolean isValidateBirthday() {
    if (TextUtils.isEmpty(editBirthday.getText().toString())) {
      showLayoutStep2();
      editBirthday.setFocusableInTouchMode(true);
      editBirthday.requestFocus();
      showInputError(viewBirthdayError, tvBirthdayError, Util.getStringFromResource(getContext(), R.string.com_gamota_register_validate_birthday));
      return false;
    }

    // Age is the current year minus lastSelectedYear; month and day do not enter. A year picked 17
    // years ago gives 17 and fails with the second birthday message; 18 years ago passes.
    Calendar calendar = Calendar.getInstance();
    int currentYear = calendar.get(Calendar.YEAR);
    int age = currentYear - lastSelectedYear;
    if (age < 18) {
      showLayoutStep2();
      editBirthday.setFocusableInTouchMode(true);
      editBirthday.requestFocus();
      showInputError(viewBirthdayError, tvBirthdayError, Util.getStringFromResource(getContext(), R.string.com_gamota_register_validate_birthday2));
      return false;
    }
    hideInputError(viewBirthdayError);
    return true;
  }

  /**
   * Joins the country-code digits and the result of Util.removeLeadingZero on the typed number,
   * with no plus sign. The same string is the server lookup key, the username prefill and the
   * phone sent to register.
   */
  private String getPhone() {
    String phoneStr = editPhone.getText().toString();
    String countryCode = editCountryCode.getText().toString();
    String result = String.format("%s%s", countryCode, Util.removeLeadingZero(phoneStr));
    Log.e("fap_phone", result);
    return result;
  }

  private boolean isValidatePhone() {
    if (TextUtils.isEmpty(editPhone.getText().toString())) {
      showLayoutStep1();
      editPhone.setFocusableInTouchMode(true);
      editPhone.requestFocus();
      showInputError(viewPhoneError, tvPhoneError, Util.getStringFromResource(getContext(), R.string.com_gamota_phoneverify_step2_validate_phone_empty));
      return false;
    } else {
      try {
        // The "+" makes the string E.164-style, so parse can take the region from the country code
        // even though no default region (null) is given.
        String e164Number = "+" + getPhone();
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(e164Number, null);

        if (!phoneUtil.isValidNumber(phoneNumber)) {
          showLayoutStep1();
          editPhone.setFocusableInTouchMode(true);
          editPhone.requestFocus();
          showInputError(viewPhoneError, tvPhoneError, Util.getStringFromResource(getContext(), R.string.com_gamota_phoneverify_step2_validate_phone_2));
          return false;
        }
      } catch (Exception e) {
        e.printStackTrace();
        System.out.println("Lỗi khi phân tích số điện thoại: " + e.getMessage());
        showLayoutStep1();
        editPhone.setFocusableInTouchMode(true);
        editPhone.requestFocus();
        showInputError(viewPhoneError, tvPhoneError, Util.getStringFromResource(getContext(), R.string.com_gamota_phoneverify_step2_validate_phone_2));
        return false;
      }
    }

    hideInputError(viewPhoneError);
    return true;
  }

  /**
   * The checks run in order: empty, shorter than 6, whitespace, then only letters, digits,
   * underscore and dot. A space gets its own message before the regex would reject it. For example
   * "ab c_12" gets the whitespace error, while "abc-12" gets the invalid error.
   */
  private boolean isValidateUsername() {
    String regex = "^[a-zA-Z0-9_.]*$";
    if (TextUtils.isEmpty(editUsername.getText().toString())) {
      showLayoutStep3();
      editUsername.setFocusableInTouchMode(true);
      editUsername.requestFocus();
      showInputError(viewUsernameError, tvUsernameError, Util.getStringFromResource(getContext(), R.string.com_gamota_username_empty));
      return false;
    } else if (editUsername.getText().toString().length() < 6) {
      showLayoutStep3();
      editUsername.setFocusableInTouchMode(true);
      editUsername.requestFocus();
      showInputError(viewUsernameError, tvUsernameError, Util.getStringFromResource(getContext(), R.string.username_characters));
      return false;
    } else {
      Pattern patterns = Pattern.compile("\\s");
      Matcher matchers = patterns.matcher(editUsername.getText().toString());

      if (matchers.find()) {
        showLayoutStep3();
        editUsername.setFocusableInTouchMode(true);
        editUsername.requestFocus();
        showInputError(viewUsernameError, tvUsernameError, Util.getStringFromResource(getContext(), R.string.username_contain_white_space));
        return false;
      }

      Pattern pattern = Pattern.compile(regex);
      Matcher matcher = pattern.matcher(editUsername.getText().toString());
      if (!matcher.matches()) {
        showLayoutStep3();
        editUsername.setFocusableInTouchMode(true);
        editUsername.requestFocus();
        showInputError(viewUsernameError, tvUsernameError, Util.getStringFromResource(getContext(), R.string.username_invalid));
        return false;
      }
    }

    hideInputError(viewUsernameError);
    return true;
  }

  /**
   * A pure check with no error views or step changes, so the text watchers can call it on each
   * keystroke. It needs isValidInput, no whitespace, and at least 6 characters.
   */
  private boolean isValidPassword() {
    Pattern patterns = Pattern.compile("\\s");
    Matcher matchers = patterns.matcher(editPassword.getText().toString());
    return isValidInput(editPassword.getText().toString())
        && !matchers.find()
        && editPassword.getText().toString().length() >= 6;
  }

  // requires at least one letter, one digit and one special character
  private boolean isValidInput(String str) {
    // The special character must come from @#$%^&+=!; other characters may appear but do not
    // count. For example "Pass1?" fails and "Pass1!" passes.
    String regexp = "^(?=.*[a-zA-Z])(?=.*\\d)(?=.*[@#$%^&+=!]).*$";
    Pattern pattern = Pattern.compile(regexp);
    Matcher matcher = pattern.matcher(str);
    return matcher.matches();
  }

  /**
   * Shows or hides the mismatch error only, without changing step or focus.
   */
  private boolean isValidRePassword() {
    if (!editPassword.getText().toString().equals(editRePassword.getText().toString())) {
      showInputError(viewRepasswordError, tvRepasswordError, Util.getStringFromResource(getContext(), R.string.password_not_match));
      return false;
    }
    hideInputError(viewRepasswordError);
    return true;
  }

  /**
   * Same comparison as isValidRePassword, but a mismatch also switches to step 4 and focuses the
   * confirmation field.
   */
  private boolean isValidateRePassword() {
    if (!editRePassword.getText().toString().equals(editPassword.getText().toString())) {
      showLayoutStep4();
      editRePassword.setFocusableInTouchMode(true);
      editRePassword.requestFocus();
      showInputError(viewRepasswordError, tvRepasswordError, Util.getStringFromResource(getContext(), R.string.password_not_match));
      return false;
    }
    hideInputError(viewRepasswordError);
    return true;
  }

  private void hideInputError(LinearLayout errorView) {
    errorView.setVisibility(View.GONE);
  }

  private void showInputError(LinearLayout errorView, TextView errorMessage, String message) {
    errorView.setVisibility(View.VISIBLE);
    errorMessage.setText(message);
  }

  /**
   * Offline, this shows the generic toast and never opens the progress dialog. Only error_code 0
   * with a "data" object changes anything. For a taken number the error appears under the phone
   * field; for a free one the form moves to step 2. A null response or any other code just closes
   * the dialog and stays on step 1.
   */
  private void checkUserExistByPhone(final String phone) {
    if (!Util.isNetworkConnected(mContext)) {
      showErrorDefault();
      return;
    }

    showDialog();
    networkOperator.checkUserExistByPhone(phone, new CancelableCallback<ResponseBody>(TAG) {
      @Override
      public void onSuccess(Call<ResponseBody> call, final Response<ResponseBody> response) {
        dimissDialog();
        JSONObject res = JsonUtil.getResponseData(response);

        if (res == null) {
          return;
        }
        try {
          if (res.getInt("error_code") == 0) {
            if (res.has("data")) {
              JSONObject data = res.getJSONObject("data");
              LogUtil.log("checkUserExist", data);

              if (data.getBoolean("user_exist")) {
                showInputError(viewPhoneError, tvPhoneError, Util.getStringFromResource(getContext(), R.string.com_gamota_register_validate_phone_exists));
              } else {
                Tracking.getInstance().init(mContext).trackEvent("register_step2");
                showLayoutStep2();
              }
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onFailure(Throwable throwable) {
        dimissDialog();
        throwable.printStackTrace();
      }
    });
  }

  /**
   * Follows the same pattern as checkUserExistByPhone for the username. A free name moves the form
   * to step 4; a taken one shows the error under the username field.
   */
  private void checkUserExistByUsername(final String username) {
    if (!Util.isNetworkConnected(mContext)) {
      showErrorDefault();
      return;
    }

    showDialog();
    networkOperator.checkUserExistByUsername(username, new CancelableCallback<ResponseBody>(TAG) {
      @Override
      public void onSuccess(Call<ResponseBody> call, final Response<ResponseBody> response) {
        dimissDialog();
        JSONObject res = JsonUtil.getResponseData(response);

        if (res == null) {
          return;
        }
        try {
          if (res.getInt("error_code") == 0) {
            if (res.has("data")) {
              JSONObject data = res.getJSONObject("data");
              LogUtil.log("checkUserExist", data);

              if (data.getBoolean("user_exist")) {
                showInputError(viewUsernameError, tvUsernameError, Util.getStringFromResource(getContext(), R.string.com_gamota_register_validate_username_exists));
              } else {
                Tracking.getInstance().init(mContext).trackEvent("register_step4");
                showLayoutStep4();
              }
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onFailure(Throwable throwable) {
        dimissDialog();
        throwable.printStackTrace();
      }
    });
  }

  /**
   * The field values are read before the request is sent. On error_code 0 it logs in with the
   * username the server returns, from "data" if present or else from the top level, and with the
   * password still in the field.
   */
  private void register() {
    if (!Util.isNetworkConnected(mContext)) {
      showErrorDefault();
      return;
    }

    showDialog();
    final String username = editUsername.getText().toString();
    String password = editPassword.getText().toString();
    String fullname = editFullname.getText().toString();
    String birthday = editBirthday.getText().toString();
    String phone = getPhone();


    networkOperator.register(username, password, fullname, birthday, phone, new CancelableCallback<ResponseBody>(TAG) {
      @Override
      public void onSuccess(Call<ResponseBody> call, final Response<ResponseBody> response) {
        dimissDialog();
        JSONObject res = JsonUtil.getResponseData(response);

        if (res == null) {
          return;
        }
        try {
          if (res.getInt("error_code") == 0) {
            JSONObject data = res.has("data")
                ? res.getJSONObject("data")
                : res;

            login(data.getString("username"), editPassword.getText().toString());
          } else {
            trackRegisterFailed(res.getString("message"));
            showErrorWithMessage(res.getString("message"));
          }
        } catch (Exception e) {
          e.printStackTrace();
          showErrorDefault();
        }
      }

      @Override
      public void onFailure(Throwable throwable) {
        dimissDialog();
        throwable.printStackTrace();
        showErrorDefault();
        trackRegisterFailed(throwable.toString());
      }
    });
  }

  /**
   * The "message" key is added only when the text is non-empty; otherwise an empty parameter map
   * is sent with "register_failed".
   */
  private void trackRegisterFailed(String message) {
    Map<String, Object> params = new HashMap<>();
    if (!message.isEmpty()) {
      params.put("message", message);
    }

    Tracking.getInstance()
        .init(mContext)
        .trackCustomEvent("register_failed", Tracking.convertToJson(params));
  }

  /**
   * Offline, this shows an error dialog instead of the toast used elsewhere. On error_code 0 the
   * account data goes to loginSuccess; a JSONException thrown there is caught below and shown as
   * the generic toast.
   */
  private void login(String loginName, String password) {
    if (!Util.isNetworkConnected(mContext)) {
      ErrorNotifier.showErrorDialog(mContext, mContext.getString(R.string.no_network_connection));
      return;
    }

    showDialog();
    loginType = "login_appota";
    networkOperator.login(loginName, password, new CancelableCallback<ResponseBody>() {
      @Override
      public void onSuccess(Call<ResponseBody> call, final Response<ResponseBody> response) {
        dimissDialog();
        JSONObject res = JsonUtil.getResponseData(response);

        if (res == null) {
          return;
        }
        try {
          if (res.getInt("error_code") == 0) {
            JSONObject data = res.has("data")
                ? res.getJSONObject("data")
                : res;
            loginSuccess(data);
          } else {
            showErrorWithMessage(res.getString("message"));
          }

        } catch (Exception e) {
          e.printStackTrace();
          showErrorDefault();
        }
      }

      @Override
      public void onFailure(Throwable throwable) {
        dimissDialog();
        throwable.printStackTrace();
        showErrorDefault();
      }
    });
  }

  /**
   * User info is saved before Util.createLoginResult, which receives the same
   * encryptedPreferences. The result is then posted on the EventBus under "LoginSuccess" before
   * the activity finishes, so the event goes out before this screen closes.
   */
  private void loginSuccess(JSONObject data) throws JSONException {
    Util.saveUserInfoLoginSuccess(encryptedPreferences, loginType, data, getActivity());
    Tracking.getInstance().init(mContext).trackEvent("sign_up");
    trackLoginSuccessUnique();
    Tracking.getInstance().init(mContext).trackEvent("login_success");

    EventBus.getDefault().post(
        Util.createLoginResult(getActivity(), encryptedPreferences),
        "LoginSuccess");
    getActivity().finish();
  }

  /**
   * Sends "login_success_unique" only while the stored flag is false and then sets the flag, so
   * later logins skip it.
   */
  private void trackLoginSuccessUnique() {
    if (!GamotaPreferencesHelper.getInstance().init(mContext).getIsLoginSuccessUnique()) {
      Log.e("LOGIN_SUCCESS_UNIQUE", "true");
      Tracking.getInstance().init(mContext).trackEvent("login_success_unique");
      GamotaPreferencesHelper.getInstance().init(mContext).setLoginSuccessUnique(true);
    }
  }

  /**
   * The isShowing guards make repeated show and dismiss calls from overlapping requests harmless.
   */
  private void showDialog() {
    if (progressDialog != null && !progressDialog.isShowing()) {
      progressDialog.show();
    }
  }

  private void dimissDialog() {
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }

  /**
   * Generic error toast used for no network, request failures and unparseable responses.
   */
  private void showErrorDefault() {
    ErrorNotifier.showErrorToast(mContext, Util.getStringFromResource(getContext(), R.string.com_gamota_error));
  }

  private void showErrorWithMessage(String mess) {
    ErrorNotifier.showErrorToast(mContext, mess);
  }
}
