/*
 * Shows a dialog that associates a phone number through a two-step SMS check. sendSmsCode sends
 * the chosen country code and number through MFApi.sendSmsCode and, on a response with messageCode
 * 10000, starts a 60-second countdown that keeps the send button disabled. verifyCode then posts
 * the typed code through MFApi.associatePhone and, on 10000, notifies the listener, shows the
 * server message and dismisses. Both steps use views and the timer that onCreate binds, and are
 * reached only through click handlers attached there. Errors from either step appear in one shared
 * errorText line, which any edit in the two inputs clears.
 */
package com.dropbox.mfsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.dropbox.mfsdk.base.MFApi;
import com.dropbox.mfsdk.floatwindow.ResourceLookup;
import com.dropbox.mfsdk.net.ApiResponse;
import com.dropbox.mfsdk.net.JsonResponseListener;
import com.dropbox.mfsdk.utils.Logger2;
import com.dropbox.mfsdk.utils.ResourceHelper;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

public class AssociatePhoneDialog extends Dialog {
    private EditText phoneInput;
    private EditText codeInput;
    private TextView sendCodeButton;
    private TextView confirmButton;

    private TextView errorText;
    /**
     * Created in onCreate; started only by a successful send and cancelled in onStop.
     */
    private CountDownTimer countDownTimer;

    /**
     * Holds the trimmed number of the last send attempt, including one that failed.
     */
    private String phoneNumber;
    /**
     * Digits without "+"; starts as "886" to match the spinner's first entry and becomes empty
     * when "Other" is picked.
     */
    private String countryCode = "886";

    private Spinner countrySpinner;
    /**
     * Optional: the two shorter constructors leave it null, and every call on it is guarded.
     */
    private OnAssociatePhoneListener listener;

    public AssociatePhoneDialog(@NonNull Context context) {
        super(context);
    }

    public AssociatePhoneDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public AssociatePhoneDialog(@NonNull Context context, int themeResId, OnAssociatePhoneListener listener) {
        super(context, themeResId);
        this.listener = listener;
    }

    private void verifyCode() {
        String verificationCode = codeInput.getText().toString().trim();
        // An empty code stops here with a hint and makes no network call.
        if (verificationCode.isEmpty()) {
            errorText.setText(ResourceHelper.getString(getContext(), "mf_code_empty_toast"));
            return;
        }
        errorText.setText("");
        // Disabled to block repeat submits; onFinish turns it back on after success or failure.
        confirmButton.setEnabled(false);

        MFApi.associatePhone(getContext(), codeInput.getText().toString().trim(), new JsonResponseListener() {
            @Override
            public void onFailed(int what, Response<String> response) {
                // A failed response with a body shows that body; without one a fixed network
                // message is shown and passed to the listener.
                if(response.get()!=null){
                    errorText.setText(response.get());
                    if (listener != null){
                        listener.onFailed(response.get());
                    }
                }
                else{
                    errorText.setText("Network error!");
                    if (listener != null){
                        listener.onFailed("Network error.");
                    }
                }
            }

            @Override
            public void onFinish(int what) {
                super.onFinish(what);
                confirmButton.setEnabled(true);
            }

            @Override
            public void onSucceed(int what, Response<String> response) {

                Logger2.debug("response: ", response.get());
                ApiResponse<String> res = null;
                try {
                    // A body that can't be parsed leaves res null, so the "ParseError" text set in
                    // the catch is replaced by "Error" below and the listener gets "Result null".
                    res = JSON.parseObject(response.get(), new TypeReference<ApiResponse<String>>() {
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    errorText.setText("ParseError");
                }

                if(res==null){
                    if (listener != null){
                        listener.onFailed("Result null");
                    }

                    errorText.setText("Error");
                    return;
                }

                // 10000 is the only messageCode treated as success; any other code shows the
                // server's message and keeps the dialog open for another try.
                if (res.messageCode == 10000) {
                    if (listener != null){
                        listener.onSuccess();
                    }
                    Toast.makeText(getContext(), res.message, Toast.LENGTH_SHORT).show();
                    dismiss();
                }
                else{
                    if (listener != null){
                        listener.onFailed(res.message);
                    }

                    errorText.setText(res.message);
                }
            }
        });
    }

    private void sendSmsCode() {
        phoneNumber = phoneInput.getText().toString().trim();
        // An empty number stops here and leaves the send button enabled.
        if (phoneNumber.isEmpty()) {
            errorText.setText(ResourceHelper.getString(getContext(), "mf_phone_empty_toast"));
            return;
        }
        errorText.setText("");
        // The button stays disabled through the request and, on success, through the whole
        // countdown; only failures and the timer's onFinish enable it again.
        sendCodeButton.setEnabled(false);

        // countryCode is sent as an empty string when "Other" is selected.
        MFApi.sendSmsCode(getContext(), countryCode, phoneNumber, new JsonResponseListener() {
            @Override
            public void onFailed(int what, Response<String> response) {
                sendCodeButton.setEnabled(true);
                if(response.get()!=null){
                    errorText.setText(response.get());
                }
                else{
                    errorText.setText("Network error!");
                }
            }

            @Override
            public void onSucceed(int what, Response<String> response) {

                Logger2.debug("response: ", response.get());
                ApiResponse<String> res = null;
                try {
                    res = JSON.parseObject(response.get(), new TypeReference<ApiResponse<String>>() {
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    errorText.setText("ParseError");
                    sendCodeButton.setEnabled(true);
                }

                // After a parse failure the catch has already shown the error and re-enabled the
                // button, so nothing more is done.
                if(res==null){
                    return;
                }

                if (res.messageCode == 10000) {
                    // Starting the timer is what keeps the button locked for the next 60 seconds.
                    countDownTimer.start();
                    Toast.makeText(getContext(), res.message, Toast.LENGTH_SHORT).show();
                } else {
                    errorText.setText(res.message);
                    sendCodeButton.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resources r = getContext().getResources();
        String pkg = getContext().getPackageName();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The layout and every view below are looked up by resource name, so these strings must
        // match the names in the app's resources.
        View dialogView = inflater.inflate(r.getIdentifier("mf_dialog_bind_phone", "layout", pkg), null);

        setContentView(dialogView);
        // Back and outside taps don't close the dialog; only the close icon or a successful
        // verification dismisses it.
        setCancelable(false);

        ImageView closeIcon = dialogView.findViewById(ResourceLookup.getIdId(getContext(), "mf_dialog_close"));
        phoneInput = dialogView.findViewById(ResourceLookup.getIdId(getContext(), "mf_et_phone"));
        codeInput = dialogView.findViewById(ResourceLookup.getIdId(getContext(), "mf_et_verification"));
        ImageView clearPhoneIcon = dialogView.findViewById(ResourceLookup.getIdId(getContext(), "mf_clear_phone"));
        sendCodeButton = dialogView.findViewById(ResourceLookup.getIdId(getContext(), "mf_send_code"));
        confirmButton = dialogView.findViewById(ResourceLookup.getIdId(getContext(), "tv_confirm"));
        errorText = dialogView.findViewById(ResourceLookup.getIdId(getContext(), "mf_error"));
        countrySpinner = dialogView.findViewById(ResourceLookup.getIdId(getContext(), "spinner"));

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        clearPhoneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneInput.setText("");
                phoneInput.requestFocus();
            }
        });

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendSmsCode();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyCode();
            }
        });

        // Typing in either field clears the last error.
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                errorText.setText("");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                errorText.setText("");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Counts down 60 s in 1 s ticks; e.g. 42,300 ms left shows "42s" through integer division.
        // At the end the label is restored from "mf_send_code" and the button is enabled again.
        countDownTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                sendCodeButton.setText(millisUntilFinished / 1000 + "s");
            }

            public void onFinish() {
                sendCodeButton.setEnabled(true);
                sendCodeButton.setText(ResourceHelper.getString(getContext(), "mf_send_code"));
            }
        };

        // 国家选择框 添加国家码
        List<String> countryList = new ArrayList<>();
        countryList.add("+886");
        countryList.add("+852");
        countryList.add("+853");
        countryList.add("+65");
        countryList.add("+60");
        // The localized "Other" entry is last, at index 5, and onItemSelected depends on that
        // position.
        countryList.add(ResourceHelper.getString(getContext(), "mf_other"));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), ResourceLookup.getLayoutId(getContext(), "mf_item_spinner"), countryList);
        countrySpinner.setAdapter(adapter);

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Index 5 sends no country code; other entries drop the "+", e.g. "+852" becomes
                // "852".
                if (position == 5) {// 选择 其它
                    countryCode = "";
                } else {
                    countryCode = countryList.get(position).replace("+", "");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A dismissed dialog stops its countdown.
        countDownTimer.cancel();
    }

    /**
     * onFailed gets either the server's message or a fixed text such as "Network error." or
     * "Result null"; only verifyCode reports through this listener, and sendSmsCode results are
     * shown in the dialog alone.
     */
    public interface OnAssociatePhoneListener {
        void onSuccess();
        void onFailed(String message);
    }
}
