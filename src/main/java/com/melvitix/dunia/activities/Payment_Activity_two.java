/*
 * Android payment screen that fetches a Braintree client token from a backend, opens the Drop-in
 * payment UI, and posts the returned nonce with the typed amount to a checkout endpoint. onCreate
 * dims the pay button and starts Call_TOKEN_API, whose response stores FINAL_TOKEN and restores
 * full opacity. A click with an amount and a token calls onBraintreeSubmit, and the Drop-in result
 * comes back to onActivityResult, which reads the nonce and amount and hands them to
 * set_payment_method for the POST. The fields FINAL_TOKEN, nonce and amount carry state between
 * these asynchronous steps, so the token request must succeed before a payment can start.
 */
package com.melvitix.dunia.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melvitix.dunia.constant.Apis;
import com.braintreepayments.api.dropin.DropInRequest;
import com.braintreepayments.api.dropin.DropInResult;
import com.braintreepayments.api.dropin.utils.PaymentMethodType;
import com.braintreepayments.api.exceptions.BraintreeError;
import com.braintreepayments.api.exceptions.ErrorWithResponse;
import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PayPalAccountNonce;
import com.braintreepayments.api.models.PayPalRequest;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.braintreepayments.api.models.PostalAddress;
import com.melvitix.dunia.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the Drop-in activity result, the class takes Braintree callbacks for created nonces,
 * cancellation and errors; those callbacks only log or toast and never start the checkout POST.
 */
public class Payment_Activity_two extends AppCompatActivity implements PaymentMethodNonceCreatedListener, BraintreeCancelListener, BraintreeErrorListener {

    Button btn_click;
    TextView Tv_detail;
    /**
     * The same code is passed to startActivityForResult and compared in onActivityResult, which is
     * how the Drop-in result is told apart from any other result.
     */
    int REQUEST_CODE = 1234;
    /**
     * Holds the nonce string of the most recent successful Drop-in result; it is overwritten on
     * each result.
     */
    String nonce;
    ImageView mPaymentMethodIcon;
    EditText editText;
    String amount;
    String URL_TOKEN = " https://backend.example/app/api/zpy.php";
    String URL_CHECKOUT = " https://backend.example/app/api/ws.php";
    /**
     * Stays null until a token response parses, and the click handler uses that null to decide
     * between refetching and starting Drop-in.
     */
    String FINAL_TOKEN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        btn_click = findViewById(R.id.Btn_click);
        Tv_detail = findViewById(R.id.Tv_detail);
        mPaymentMethodIcon = findViewById(R.id.payment_method_icon);
        editText = findViewById(R.id.edttxt);
        // Dimming is only visual, so the button stays clickable; Call_TOKEN_API raises the alpha
        // to 1 once a token is stored.
        btn_click.setAlpha(0.4f);
        btn_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check uses the untrimmed text, while the amount actually sent is trimmed
                // later in onActivityResult.
                if (editText.getText().toString().isEmpty()) {
                    Toast.makeText(Payment_Activity_two.this, "Enter Amount", Toast.LENGTH_SHORT).show();
                } else if (FINAL_TOKEN == null) {
                    // No client token yet, or its request failed: it is asked for again.
                    Toast.makeText(Payment_Activity_two.this, "Payment not ready, try again", Toast.LENGTH_SHORT).show();
                    Call_TOKEN_API();
                } else {
                    onBraintreeSubmit(v);
                }
            }
        });
        // The fetch is asynchronous, so FINAL_TOKEN may still be null on an early click, which the
        // handler above covers.
        Call_TOKEN_API();
    }


    public void onBraintreeSubmit(View v) {
        // Both a tokenization key and the fetched client token are set on the request, and card
        // number and security code are masked in the Drop-in form.
        DropInRequest dropInRequest = new DropInRequest()
                .tokenizationKey("YOUR_TOKENIZATION_KEY")
                .clientToken(FINAL_TOKEN)
                .maskCardNumber(true)
                .maskSecurityCode(true);
        // The result returns through onActivityResult with REQUEST_CODE.
        startActivityForResult(dropInRequest.getIntent(this), REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The DropInResult is read from the Drop-in extra key; a result without a payment
                // method type does nothing further.
                DropInResult result = data.getParcelableExtra("com.braintreepayments.api.dropin.EXTRA_DROP_IN_RESULT");
                if (result.getPaymentMethodType() != null) {
                    // Both branches do the same work, but the PayPal branch runs inside a try
                    // whose catch discards any exception, so a failure there ends without a
                    // message, while other types run unguarded.
                    if (result.getPaymentMethodType() == PaymentMethodType.PAYPAL) {

                        try {
                            nonce = result.getPaymentMethodNonce().getNonce();
                            PaymentMethodType getPaymentMethodType = result.getPaymentMethodType();
                            // describeContents and the device data are only logged and are not
                            // sent to the backend.
                            int describeContents = result.describeContents();
                            String getDeviceData = result.getDeviceData();
                            Log.e("GET VALUES", "PaymentMethodNonce>>>" + result.getPaymentMethodNonce() + "getPaymentMethodType>>>>" + getPaymentMethodType
                                    + "describeContents>>>>" + describeContents + "getDeviceData>>>>" + getDeviceData);
                            // The amount is read from the field when the result arrives, trimmed,
                            // kept in the amount field and passed with the nonce.
                            if (editText.getText().toString().isEmpty()) {
                                Toast.makeText(this, "Enter Amount", Toast.LENGTH_SHORT).show();
                            } else {
                                amount = editText.getText().toString().trim();
                                set_payment_method(amount, nonce);
                            }
                        } catch (Exception e) {
                        }
                    } else {

                        nonce = result.getPaymentMethodNonce().getNonce();
                        PaymentMethodType getPaymentMethodType = result.getPaymentMethodType();
                        int describeContents = result.describeContents();
                        String getDeviceData = result.getDeviceData();
                        Log.e("GET VALUES", "PaymentMethodNonce>>>" + result.getPaymentMethodNonce() + "getPaymentMethodType>>>>" + getPaymentMethodType
                                + "describeContents>>>>" + describeContents + "getDeviceData>>>>" + getDeviceData);

                        if (editText.getText().toString().isEmpty()) {
                            Toast.makeText(this, "Enter Amount", Toast.LENGTH_SHORT).show();
                        } else {
                            amount = editText.getText().toString().trim();
                            set_payment_method(amount, nonce);
                        }
                    }
                }
            } else if (resultCode != RESULT_CANCELED) {
                Exception error = (Exception) data.getSerializableExtra("com.braintreepayments.api.dropin.EXTRA_ERROR");
                showDialog(error.getMessage());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        Log.e("NOCE_CREATED", "nonce created");
        // The nonce is cast to PayPalAccountNonce, so a nonce of another type would throw a
        // ClassCastException here; the billing address parts are read into locals only.
        PayPalAccountNonce payPalAccountNonce = (PayPalAccountNonce) paymentMethodNonce;
        PostalAddress address = payPalAccountNonce.getBillingAddress();
        String streetAddress = address.getStreetAddress();
        String extendedAddress = address.getExtendedAddress();
        String locality = address.getLocality();
        String countryCodeAlpha2 = address.getCountryCodeAlpha2();
        String postalCode = address.getPostalCode();
        String region = address.getRegion();

    }

    @Override
    public void onCancel(int requestCode) {

    }

    @Override
    public void onError(Exception error) {
        // Only an error under the creditCard field with an expirationMonth sub-error produces a
        // toast; every other error passes without feedback.
        if (error instanceof ErrorWithResponse) {
            ErrorWithResponse errorWithResponse = (ErrorWithResponse) error;
            BraintreeError cardErrors = errorWithResponse.errorFor("creditCard");
            if (cardErrors != null) {
                // There is an issue with the credit card.
                BraintreeError expirationMonthError = cardErrors.errorFor("expirationMonth");
                if (expirationMonthError != null) {

                    Toast.makeText(Payment_Activity_two.this, expirationMonthError.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }

    }


    private void Call_TOKEN_API() {
        // GET request whose body must be a JSON object carrying the client token under
        // access_token.
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, URL_TOKEN, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                Log.d("Apidatapppppp", "token response received");
                try {
                    JSONObject jsonObj = new JSONObject(s);
                    // If the key is missing or the body is not JSON, getString or the parser
                    // throws, FINAL_TOKEN keeps its earlier value and the button stays dimmed.
                    FINAL_TOKEN = jsonObj.getString("access_token");
                    btn_click.setAlpha(1f);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed request is only logged; FINAL_TOKEN stays null, so the next click asks
                // for the token again.
                Log.d("Apidata", "nuuuuuu");
            }
        }) {
        };
        // The app-wide RequestQueue carries it.
        RequestQueue requestQueue = Apis.requestQueue(Payment_Activity_two.this);
        requestQueue.add(stringRequest);

    }

    /**
     * Builds one labelled line per payer detail, joined with newlines, with both addresses
     * rendered through formatAddress.
     */
    public static String getDisplayString(PayPalAccountNonce paypalAccountNonce) {
        return "First name: " + paypalAccountNonce.getFirstName() + "\n" +
                "Last name: " + paypalAccountNonce.getLastName() + "\n" +
                "Email: " + paypalAccountNonce.getEmail() + "\n" +
                "Phone: " + paypalAccountNonce.getPhone() + "\n" +
                "Payer id: " + paypalAccountNonce.getPayerId() + "\n" +
                "Client metadata id: " + paypalAccountNonce.getClientMetadataId() + "\n" +
                "Billing address: " + formatAddress(paypalAccountNonce.getBillingAddress()) + "\n" +
                "Shipping address: " + formatAddress(paypalAccountNonce.getShippingAddress());
    }

    /**
     * Joins seven address fields in a fixed order, recipient first and country code last, writing
     * "null" for each missing one and a space after every element. For example, with only
     * recipient "R" and postal code "123" set, the result is "R null null null null 123 null "
     * including the trailing space.
     */
    private static String formatAddress(PostalAddress address) {
        String addressString = "";
        List<String> addressElements = Arrays.asList(address.getRecipientName(),
                address.getStreetAddress(), address.getExtendedAddress(),
                address.getLocality(), address.getRegion(), address.getPostalCode(),
                address.getCountryCodeAlpha2());
        for (String addressElement : addressElements) {
            if (addressElement == null) {
                addressString += "null";
            } else {
                addressString += addressElement;
            }
            addressString += " ";
        }
        return addressString;
    }

    protected void showDialog(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Configures a PayPal request for amount "1" in USD with the authorize intent.
     */
    public void setupBraintreeAndStartExpressCheckout() {
        PayPalRequest request = new PayPalRequest("1")
                .currencyCode("USD")
                .intent("authorize");
    }

    /**
     * The form body holds payment_method_nonce and amount. A JSON reply is the receipt and shows
     * "Transaction Successfull"; any other reply or a failed request shows "Transaction failed".
     */
    private void set_payment_method(final String amount, final String nonce) {
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, URL_CHECKOUT,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("ApiCHECKOUT", response);

                        try {
                            // The reply counts as a success only if it parses as a JSON object;
                            // its fields are not read, and a JSON array or plain text goes to the
                            // failure dialog.
                            new JSONObject(response);
                            Toast.makeText(Payment_Activity_two.this, "Transaction Successfull", Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showDialog("Transaction failed");
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("ApiCHECKOUT", "error" + error.toString());
                        showDialog("Transaction failed");
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams to build the form-encoded POST body; nonce and amount are
                // the final arguments captured when set_payment_method was called.
                Map<String, String> params = new HashMap<String, String>();

                params.put("payment_method_nonce", nonce);
                params.put("amount", amount);

                return params;

            }
        };
        // The checkout request goes on the same app-wide queue as the token request, and both
        // callbacks run on the main thread, which is why they can show toasts and dialogs
        // directly.
        RequestQueue requestQueue = Apis.requestQueue(Payment_Activity_two.this);
        requestQueue.add(stringRequest);
    }

}
