/*
 * Signs the user in with Google inside the activation flow and registers the account with the
 * app's server. A tap on the sign-in button launches the Google sign-in intent through a
 * GoogleApiClient built in onCreateView. onActivityResult hands a successful account to a
 * ServerTask, whose background thread calls saveLogin. saveLogin posts the account details, reads
 * the reply and stores the values through AppManag. The fragment relies on the hosting
 * ActivationProcessActivity, passed in through setFragmentActivity, to run code on the UI thread
 * and to move on: to Main when the server reports status "A", otherwise to ActivationFragment.
 */
package com.dalvoza.dictionary.fragement.activation;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.dalvoza.dictionary.R;
import com.dalvoza.dictionary.activity.ActivationProcessActivity;
import com.dalvoza.dictionary.activity.LoadingActivity;
import com.dalvoza.dictionary.activity.Main;
import com.dalvoza.dictionary.connect.HttpRequest;
import com.dalvoza.dictionary.db.AppManag;
import com.dalvoza.dictionary.prop.JsonStatic;
import com.dalvoza.dictionary.prop.Statics;
import com.dalvoza.dictionary.thread.FirebaseTokenRefresh;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener, ActivationProcessActivity.FragmentsInterface {
    /**
     * Request code that marks the Google sign-in result in onActivityResult; results with any
     * other request code are ignored there.
     */
    private int RC_SIGN_IN = 20;
    private String TAG = "error";
    /**
     * Built in onCreateView and used by signIn to obtain the sign-in intent.
     */
    private GoogleApiClient googleApiClient;
    private Fragment fragment;
    /**
     * Used by firebaseAuthWithGoogle to exchange the Google ID token for a Firebase session.
     */
    private FirebaseAuth mFirebaseAuth;
    /**
     * The registration task in progress; it is reset to null when the task finishes or is
     * cancelled, and when Firebase sign-in fails.
     */
    private ServerTask serverTask;
    /**
     * Host activity, set through setFragmentActivity. saveLogin, ServerTask and
     * firebaseAuthWithGoogle call it for UI-thread work and navigation, so it must be set before a
     * sign-in result arrives.
     */
    private ActivationProcessActivity fragmentActivity;
    private FirebaseUser mFirebaseUser;

    @Override
    public void setFragmentActivity(ActivationProcessActivity activity) {
        this.fragmentActivity = activity;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private static final int REQUEST_READ_CONTACTS = 0;
    private View mLoginFormView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        fragment = this;
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        WebView info= (WebView)view.findViewById(R.id.login_info);
        // The login text is an HTML string resource, rendered by the WebView as markup.
        info.loadData(getString(R.string.login_info),"text/html; charset=UTF-8",null);
        // Transparent, so the layout background shows through the WebView.
        info.setBackgroundColor(Color.TRANSPARENT);

        // Starts Google sign-in; the outcome comes back through onActivityResult.
        view.findViewById(R.id.sign_in_button).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        signIn();
                    }
                });

        Log.d("id", "client it>>>>>>>>>>>>>.: " + getString(R.string.default_web_client_id));

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .requestId()
                .build();
        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .enableAutoManage(getActivity(), this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        mFirebaseAuth = FirebaseAuth.getInstance();

        return view;
    }

    /**
     * Launches the Google account picker. Because it goes through this fragment's
     * startActivityForResult, the inline progress also appears on the button.
     */
    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Each launch from this fragment replaces the sign-in button area with a "Loading.." indicator
     * while the started activity is open.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        LoadingActivity.inLineProgresShow(getView(), R.id.sign_in_button, "Loading..");
    }

    /**
     * Only the sign-in request code is handled. On success the account goes to a new ServerTask,
     * and the toast is shown at once, before the server has replied. On failure the button area
     * shows a red error message in place of the progress.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("login>>>>>>>>: ", requestCode + " : " + resultCode);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            Log.d("result", result.getStatus().toString() + " : ");
            if (result.isSuccess()) {
                // Signed in successfully, save the account on the server.
                GoogleSignInAccount acct = result.getSignInAccount();
                serverTask = new LoginFragment.ServerTask(acct);
                serverTask.execute((Void) null);
                Toast.makeText(getContext(), "Authentication successfull.",
                        Toast.LENGTH_SHORT).show();
            } else {
                LoadingActivity.inLineProgressShowTextOnly(getView(), R.id.sign_in_button, "<span color='red'>Google Authentication failed..<br/> Please check you internet.</span>");
                Toast.makeText(getContext(), "Google Authentication failed.",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The ID token is present because onCreateView requested it with the web client id. On success
     * this starts the same ServerTask and moves the host to ActivationFragment. On failure it
     * stops the progress indicator and clears serverTask.
     */
    private void firebaseAuthWithGoogle(final GoogleSignInAccount acct) {
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mFirebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // If sign in fails, display a message to the user.
                        if (!task.isSuccessful()) {
                            LoadingActivity.finishProgress();
                            Toast.makeText(getActivity(), "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();
                            serverTask = null;
                        } else {
                            serverTask = new LoginFragment.ServerTask(acct);
                            serverTask.execute((Void) null);
                            Toast.makeText(getActivity(), "Authentication successfull.",
                                    Toast.LENGTH_SHORT).show();
                            fragmentActivity.nextFragment(new ActivationFragment());
                        }
                    }
                });
    }


    /**
     * Runs on the ServerTask worker thread, so the blocking HTTP call stays off the UI thread; its
     * toast and fragment changes are posted to the UI thread. The four account fields go out as a
     * URL-encoded JSON object in a "data" form field. The "status" and "nick_name" fields of the
     * JSON reply decide where the user goes next.
     */
    public void saveLogin(GoogleSignInAccount acct) {
        String userId = acct.getId();
        String name = acct.getDisplayName();
        String email = acct.getEmail();
        // A random whole number from 0 to 99999 as text; for example, 0.4213 * 100000 gives
        // "42130". A new value is made on each call, and it is sent and stored as the device id.
        String device_id = Double.valueOf(Math.random() * 100000).longValue() + "";
        Log.d("json>>>>: ", userId + "");
        // Key/value pairs used twice: once as the JSON request body, and again after the request
        // as local AppManag rows.
        String[][] fields_values = {
                {AppManag.Keys.DEVICE_ID, device_id},
                {AppManag.Keys.USER_ID, userId},
                {AppManag.Keys.NAME, name},
                {AppManag.Keys.EMAIL, email}
        };
        AppManag am = new AppManag(getContext());
        ContentValues contentValues = new ContentValues();
        String url = Statics.DOMAIN + "ws/core/register";
        try {
            JSONObject json = new JSONObject();
            for (String[] vv : fields_values) {
                json.put(vv[0], vv[1]);
            }
            Log.d("json>>>>: ", json.toString());
            String data = Statics.urlEncode(json.toString());
            String response = HttpRequest.Post(url, "data=" + data, false);
            String descrypted = response;
            if (descrypted == null)
                descrypted = response;
            // A reply that is not valid JSON throws JSONException, which the catch block below
            // handles.
            JSONObject responseJson = new JSONObject(descrypted);
            String status = JsonStatic.jsonGet(responseJson, "status");
            String nick_name = JsonStatic.jsonGet(responseJson, "nick_name");

            // Start the token refresh thread
            FirebaseTokenRefresh ftr = new FirebaseTokenRefresh(true);
            ftr.start();

            // User id and email are stored as soon as the reply parses, whatever the status.
            am.updateOrInsert(AppManag.Keys.USER_ID, userId);
            am.updateOrInsert(AppManag.Keys.EMAIL, email);

            Log.d("response>>>33", response + " >>>>>>>>>>>>>>>>>>>>>>>>>>>");
            // Status "A" counts as activated. The nick name (if sent) and the status are saved,
            // Statics.APP_STATUS is updated in memory, Main is opened and the activation activity
            // is closed. Any other or missing status moves on to ActivationFragment, which
            // replaces the current fragment.
            if (status != null && status.equals("A")) {
                if (nick_name != null)
                    am.updateOrInsert(AppManag.Keys.NICK_NAME, nick_name);
                am.updateOrInsert(AppManag.Keys.STATUS, status);
                Statics.APP_STATUS = status;
                Intent intent = new Intent(getActivity(), Main.class);
                startActivity(intent);
                toast("DALVOZA KAMUSI activated");
                fragmentActivity.finish();
            } else {
                // The fragment transaction is posted to the UI thread because this method runs on
                // the worker thread.
                fragmentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fragmentActivity.nextFragmentDestroyPrevious(new ActivationFragment());
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The reply could not be read: the user is told, and can sign in again.
            fragmentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadingActivity.inLineProgressShowTextOnly(getView(), R.id.sign_in_button, "<span color='red'>Saving failed..<br/> Please try again.</span>");
                }
            });
        }

        // Reached after both the success path and the JSONException path, so the generated device
        // id and account fields are stored locally even when the reply could not be read.
        for (String[] vv : fields_values) {
            am.updateOrInsert(vv[0], vv[1]);
        }
    }

    /**
     * Lets saveLogin show a toast from its worker thread. The fragment must still be attached, or
     * getActivity returns null and this throws NullPointerException.
     */
    void toast(final String msg) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Requests READ_PHONE_STATE only when it is not granted and the platform does not advise
     * showing a rationale first; otherwise it does nothing. The answer arrives in
     * onRequestPermissionsResult under PERMISSIONS_REQUEST_ACCESS.
     */
    void checkPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.READ_PHONE_STATE)) {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        PERMISSIONS_REQUEST_ACCESS);
            }
        }
    }

    private final int PERMISSIONS_REQUEST_ACCESS = 20;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_ACCESS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                return;
            }
        }
    }

    /**
     * An inner (non-static) task, so it can reach the fragment's fields and saveLogin.
     * doInBackground posts the "Saving.." text to the UI thread and then runs saveLogin on the
     * worker thread. onPostExecute and onCancelled clear serverTask on the UI thread.
     */
    public class ServerTask extends AsyncTask<Void, Void, String> {
        private GoogleSignInAccount googleSignInAccount;

        public ServerTask(GoogleSignInAccount googleSignInAccount) {
            this.googleSignInAccount = googleSignInAccount;
        }

        @Override
        protected String doInBackground(final Void... params) {

            fragmentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadingActivity.inLineProgressShowTextOnly(getView(), R.id.sign_in_button, "Successfully login<br/>Saving..");
                }
            });

            saveLogin(googleSignInAccount);

            // The result is not read; onPostExecute only clears the task reference.
            return "";
        }

        @Override
        protected void onPostExecute(String success) {
            serverTask = null;
            return;
        }

        @Override
        protected void onCancelled() {
            serverTask = null;
            fragmentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadingActivity.inLineProgressShowTextOnly(getView(), R.id.sign_in_button, "Cancelled<br/>Saving..");
                }
            });
        }
    }


    /**
     * Called by the auto-managed GoogleApiClient when Play services cannot connect. It shows a
     * toast and a red message in place of the sign-in button.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
        Toast.makeText(getContext(), "Google Play Services error.", Toast.LENGTH_SHORT).show();
        LoadingActivity.inLineProgressShowTextOnly(getView(), R.id.sign_in_button, "<span color='red'>Google play service error.<br/> Please check your internet.</span>");
    }

    /**
     * Title and fragment are supplied to the host through
     * ActivationProcessActivity.FragmentsInterface.
     */
    @Override
    public String getTitle() {
        return "Login";
    }

    @Override
    public Fragment getFragment() {
        return this;
    }
}
