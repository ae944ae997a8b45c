/*
 * Runs the account screen: login, registration with an account-availability check, password change
 * and password reset, each done as an HTTP form post to a PHP script. Every action follows one
 * path: a click handler checks fields on the UI thread, then starts a new Thread. That thread
 * POSTs a body built by getPostDataString, reads the whole reply into one string and passes it
 * back through runOnUiThread to pick a toast. Each endpoint's reply is read differently, so each
 * handler tests its own text. A successful login stores the account in WelcomeMainActivity.spref,
 * opens DeviceScanActivity and closes this screen.
 */
package com.talmetix.ips.beacon.bluetoothlegatt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talmetix.ips.beacon.Main.WelcomeMainActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class LoginMainController extends Activity {
    /**
     * Every endpoint below shares this base, and each path is a separate script that receives the
     * POST body.
     */
    private static final String SERVER_URL = "https://server.example/iToudai-PHP";
    private static final String SELECT_PATH = SERVER_URL + "/user_select.php";
    private static final String INSERT_PATH = SERVER_URL + "/user_insert.php";
    private static final String SELECT_ID_PATH = SERVER_URL + "/user_id_select.php";
    private static final String CHANGEPASSWORD_PATH = SERVER_URL + "/user_changepassword.php";
    private static final String MISSPASSWORD_PATH = SERVER_URL + "/user_misspassword.php";
    /**
     * The register-dialog boxes are instance fields, not locals. The check and OK handlers rebind
     * them to their own dialog's views each time they run, and the worker threads read them
     * afterwards.
     */
    private EditText accounts, password, addmember_account, addmember_password1, addmember_password2, addmember_email;
    private Button loginbtn, loginfailbtn, addmemberbtn, changepasswordbtn;
    /**
     * This flag is set while a login request is in flight, so repeated taps on the login button
     * start no extra request. The worker clears it in finally.
     */
    private boolean loginthread;
    /**
     * Log tag used by every catch block below.
     */
    private final static String Tag = LoginMainController.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // Paints the action bar a fixed colour and shows its up arrow, which onOptionsItemSelected
        // handles.
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33B5E5")));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // This must run before any setOnClickListener below, because the button fields stay null
        // until findviewbyID looks them up.
        findviewbyID();
        //註冊會員-> 檢查帳號
        addmemberbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh register layout is inflated per tap, so each dialog starts with empty
                // boxes and an enabled account box.
                final View item = LayoutInflater.from(LoginMainController.this).inflate(R.layout.addmember, null);
                Button check = (Button) item.findViewById(R.id.check);
                // The check button toggles. With the account box enabled, it queries the server;
                // with the box disabled (already checked), a tap re-enables it for editing.
                check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Looked up on each press so the shared field points at this dialog's
                        // account box.
                        addmember_account = (EditText) item.findViewById(R.id.addmember_account);
                        if (addmember_account.isEnabled()) {
                            // An empty account never reaches the server; it shows the emptyaccount
                            // toast instead.
                            if (!addmember_account.getText().toString().equals("")) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // setDoOutput(true) makes the HTTP connection send a
                                            // POST. The body must be fully written and closed
                                            // before getInputStream reads the reply.
                                            URL url = new URL(SELECT_ID_PATH);
                                            URLConnection conn = url.openConnection();
                                            conn.setDoOutput(true);
                                            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                                            HashMap<String, String> postDataParams = new HashMap<String, String>();
                                            // The account text is read again on the worker thread,
                                            // after the empty check on the UI thread.
                                            postDataParams.put("id", addmember_account.getText().toString());
                                            wr.write(getPostDataString(postDataParams));
                                            wr.close();
                                            StringBuffer sb = new StringBuffer();
                                            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                                            String line = "";
                                            // readLine drops line breaks, so a reply of "true\n"
                                            // becomes "true", and a multi-line reply is joined
                                            // with no separator.
                                            while ((line = rd.readLine()) != null) {
                                                sb.append(line);
                                            }
                                            rd.close();
                                            // Copied to a final local because the anonymous
                                            // Runnable below can capture only final variables.
                                            final StringBuffer sbret = sb;
                                            // Toasts and view changes must run on the UI thread,
                                            // so the reply is posted back there.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Boolean.valueOf is true only for "true" in any
                                                    // letter case, which means the id is taken. Any
                                                    // other text, even an empty reply, counts as free.
                                                    if (Boolean.valueOf(sbret.toString())) {
                                                        Toast.makeText(LoginMainController.this, R.string.duplicate, Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        // Locking the box marks the name as checked, and a
                                                        // second press on check unlocks it.
                                                        addmember_account.setEnabled(false);
                                                        Toast.makeText(LoginMainController.this, R.string.noduplicate, Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });
                                        } catch (MalformedURLException e) {
                                            // Failures are only logged. The user sees no toast,
                                            // and the account box stays enabled.
                                            Log.d(Tag, e.getMessage());
                                        } catch (UnsupportedEncodingException e) {
                                            Log.d(Tag, e.getMessage());
                                        } catch (IOException e) {
                                            Log.d(Tag, e.getMessage());
                                        }
                                    }
                                }).start();
                            } else {
                                Toast.makeText(LoginMainController.this, R.string.emptyaccount, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            addmember_account.setEnabled(true);
                        }
                    }
                });
                // AlertDialog closes on any button press, so a failed check below still dismisses
                // the form, and the user must reopen it with empty boxes.
                new AlertDialog.Builder(LoginMainController.this)
                        .setTitle(R.string.addmember)
                        .setView(item)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // Rebinds the shared fields to this dialog's views before
                                // validation and before the worker thread reads them.
                                addmember_account = (EditText) item.findViewById(R.id.addmember_account);
                                addmember_password1 = (EditText) item.findViewById(R.id.addmember_newpassword1);
                                addmember_password2 = (EditText) item.findViewById(R.id.addmember_newpassword2);
                                addmember_email = (EditText) item.findViewById(R.id.registermail);
                                // The checks run in order: first password non-empty, both
                                // passwords equal, then email format. The first failure picks the
                                // toast, and no request is sent. Whether the check button locked
                                // the account box plays no part here.
                                if (addmember_password1.getText().toString().length() != 0) {
                                    if (addmember_password1.getText().toString().equals(addmember_password2.getText().toString())) {
                                        if (isEmail(addmember_email.getText().toString())) {
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        // Sends id, password and email as form fields to the
                                                        // insert script.
                                                        URL url = new URL(INSERT_PATH);
                                                        URLConnection conn = url.openConnection();
                                                        conn.setDoOutput(true);
                                                        OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                                                        HashMap<String, String> postDataParams = new HashMap<String, String>();
                                                        postDataParams.put("id", addmember_account.getText().toString());
                                                        postDataParams.put("password", addmember_password1.getText().toString());
                                                        postDataParams.put("email", addmember_email.getText().toString());
                                                        // Qualified with LoginMainController.this because
                                                        // this code sits inside nested anonymous classes. It
                                                        // reaches the same helper as the unqualified call in
                                                        // the check handler.
                                                        wr.write(LoginMainController.this.getPostDataString(postDataParams));
                                                        wr.close();
                                                        StringBuffer sb = new StringBuffer();
                                                        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                                                        String line = "";
                                                        while ((line = rd.readLine()) != null) {
                                                            sb.append(line);
                                                        }
                                                        rd.close();
                                                        final StringBuffer sbret = sb;
                                                        // Back on the UI thread, because the toast below
                                                        // needs it.
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Only an empty reply means the account was created.
                                                                // Any text at all, even a line of spaces, shows
                                                                // registerfail.
                                                                if (sbret.toString().equals("")) {
                                                                    Toast.makeText(LoginMainController.this, R.string.registersuccess, Toast.LENGTH_SHORT).show();
                                                                } else {
                                                                    Toast.makeText(LoginMainController.this, R.string.registerfail, Toast.LENGTH_SHORT).show();
                                                                }
                                                            }
                                                        });
                                                    } catch (MalformedURLException e) {
                                                        Log.d(Tag, e.getMessage());
                                                    } catch (UnsupportedEncodingException e) {
                                                        Log.d(Tag, e.getMessage());
                                                    } catch (IOException e) {
                                                        Log.d(Tag, e.getMessage());
                                                    }
                                                }
                                            }).start();
                                        } else {
                                            Toast.makeText(LoginMainController.this, R.string.emailerrorformat, Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(LoginMainController.this, R.string.difpassword, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(LoginMainController.this, R.string.emptypassword, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).show();
            }
        });
        //改變密碼
        changepasswordbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh change-password layout is inflated on each tap.
                final View item = LayoutInflater.from(LoginMainController.this).inflate(R.layout.changepassword, null);
                new AlertDialog.Builder(LoginMainController.this)
                        .setTitle(R.string.changepassword)
                        .setView(item)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // Declared final so the worker thread's Runnable can read these
                                // boxes.
                                final EditText changeaccount = (EditText) item.findViewById(R.id.changepassword_account);
                                final EditText oldpassword = (EditText) item.findViewById(R.id.changepassword_oldpassword);
                                final EditText newpassword1 = (EditText) item.findViewById(R.id.changepassword_newpassword1);
                                final EditText newpassword2 = (EditText) item.findViewById(R.id.changepassword_newpassword2);
                                // The account and new password must be non-empty, and both
                                // new-password boxes must match. The old password is sent as
                                // typed, even when empty.
                                if (changeaccount.getText().toString().length() != 0) {
                                    if (newpassword1.getText().toString().length() != 0) {
                                        if (newpassword1.getText().toString().equals(newpassword2.getText().toString())) {
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        // Posts id, oldpassword and newpassword to the
                                                        // change-password script, with the same connect,
                                                        // write, close and read order as the other requests.
                                                        URL url = new URL(CHANGEPASSWORD_PATH);
                                                        URLConnection conn = url.openConnection();
                                                        conn.setDoOutput(true);
                                                        OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                                                        HashMap<String, String> postDataParams = new HashMap<String, String>();
                                                        postDataParams.put("id", changeaccount.getText().toString());
                                                        postDataParams.put("oldpassword", oldpassword.getText().toString());
                                                        postDataParams.put("newpassword", newpassword1.getText().toString());
                                                        wr.write(LoginMainController.this.getPostDataString(postDataParams));
                                                        wr.close();
                                                        StringBuffer sb = new StringBuffer();
                                                        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                                                        String line = "";
                                                        while ((line = rd.readLine()) != null) {
                                                            sb.append(line);
                                                        }
                                                        rd.close();
                                                        final StringBuffer sbret = sb;
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // As with registration, only an empty reply counts
                                                                // as success.
                                                                if (sbret.toString().equals("")) {
                                                                    Toast.makeText(LoginMainController.this, R.string.changepasswordsuccess, Toast.LENGTH_SHORT).show();
                                                                } else {
                                                                    Toast.makeText(LoginMainController.this, R.string.changepasswordfail, Toast.LENGTH_SHORT).show();
                                                                }
                                                            }
                                                        });
                                                    } catch (MalformedURLException e) {
                                                        Log.d(Tag, e.getMessage());
                                                    } catch (UnsupportedEncodingException e) {
                                                        Log.d(Tag, e.getMessage());
                                                    } catch (IOException e) {
                                                        Log.d(Tag, e.getMessage());
                                                    }
                                                }
                                            }).start();
                                        } else {
                                            // The mismatch, empty-password and empty-account
                                            // toasts mirror the order of the three checks above.
                                            Toast.makeText(LoginMainController.this, R.string.difpassword, Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(LoginMainController.this, R.string.emptypassword, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(LoginMainController.this, R.string.emptyaccount, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).show();
            }
        });
        //登入失敗事件
        loginfailbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A two-choice dialog; the missaccount button has an empty handler, so it only
                // closes the dialog.
                new AlertDialog.Builder(LoginMainController.this)
                        .setTitle(R.string.loginfail)
                        .setMessage(R.string.chooice)
                        .setNegativeButton(R.string.missaccount, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {

                            }
                        })
                        .setPositiveButton(R.string.misspassword, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // The reset form is inflated only after the misspassword choice.
                                final View item = LayoutInflater.from(LoginMainController.this).inflate(R.layout.misspassword, null);
                                new AlertDialog.Builder(LoginMainController.this)
                                        .setTitle(R.string.misspasswordtitle)
                                        .setView(item)
                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int i) {
                                                // There are no client-side checks here, so whatever
                                                // the account and email boxes hold is sent, even
                                                // when empty.
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            // These lookups run on the worker thread, since they
                                                            // sit inside run.
                                                            EditText misspasswordAccount = (EditText) item.findViewById(R.id.misspassword_account);
                                                            EditText misspasswordEmail = (EditText) item.findViewById(R.id.misspassword_email);
                                                            URL url = new URL(MISSPASSWORD_PATH);
                                                            URLConnection conn = url.openConnection();
                                                            conn.setDoOutput(true);
                                                            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                                                            HashMap<String, String> postDataParams = new HashMap<String, String>();
                                                            postDataParams.put("id", misspasswordAccount.getText().toString());
                                                            postDataParams.put("email", misspasswordEmail.getText().toString());
                                                            // A ten-symbol password is made here with generator
                                                            // and sent to the server. The app neither shows nor
                                                            // keeps it.
                                                            postDataParams.put("newpassword", generator(10));
                                                            wr.write(LoginMainController.this.getPostDataString(postDataParams));
                                                            wr.close();
                                                            StringBuffer sb = new StringBuffer();
                                                            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                                                            String line = "";
                                                            while ((line = rd.readLine()) != null) {
                                                                sb.append(line);
                                                            }
                                                            rd.close();
                                                            final StringBuffer sbret = sb;
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // Only the exact reply "false" reports failure. Any
                                                                    // other text, including an empty reply, shows
                                                                    // misspasswordfinish.
                                                                    if (sbret.toString().equals("false")) {
                                                                        Toast.makeText(LoginMainController.this, R.string.misspasswordfail, Toast.LENGTH_SHORT).show();
                                                                    } else {
                                                                        Toast.makeText(LoginMainController.this, R.string.misspasswordfinish, Toast.LENGTH_SHORT).show();
                                                                    }
                                                                }
                                                            });
                                                        } catch (MalformedURLException e) {
                                                            Log.d(Tag, e.getMessage());
                                                        } catch (UnsupportedEncodingException e) {
                                                            Log.d(Tag, e.getMessage());
                                                        } catch (IOException e) {
                                                            Log.d(Tag, e.getMessage());
                                                        }
                                                    }
                                                }).start();
                                            }
                                        }).show();
                            }
                        }).show();
            }
        });
        //登入功能
        loginbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guard against parallel logins. The flag is set here on the UI thread and cleared
                // by the worker, not by the UI callback.
                if (!loginthread) {
                    loginthread = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                URL url = new URL(SELECT_PATH);
                                URLConnection conn = url.openConnection();
                                conn.setDoOutput(true);
                                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

                                HashMap<String, String> postDataParams = new HashMap<String, String>();
                                // The credentials are read straight from the screen's boxes, with
                                // no empty check before sending.
                                postDataParams.put("id", accounts.getText().toString());
                                postDataParams.put("password", password.getText().toString());
                                // The body holds both fields, e.g. id=u1&password=p1, in either
                                // order.
                                wr.write(getPostDataString(postDataParams));
                                wr.close();
                                StringBuffer sb = new StringBuffer();
                                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                                String line = "";
                                while ((line = rd.readLine()) != null) {
                                    sb.append(line);
                                }
                                rd.close();
                                final StringBuffer sbret = sb;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Login succeeds only for a "true" reply in any letter
                                        // case; anything else shows loginerror.
                                        if (Boolean.valueOf(sbret.toString())) {
                                            // The scan screen is started first, and finish() at
                                            // the end closes this one, so Back from the scan
                                            // screen does not return here.
                                            Intent intent = new Intent(LoginMainController.this, DeviceScanActivity.class);
                                            startActivity(intent);
                                            Toast.makeText(LoginMainController.this, R.string.loginsuccess, Toast.LENGTH_SHORT).show();
                                            // Saves the logged-in account under the iToudaiLogin
                                            // key in the preferences held by WelcomeMainActivity.
                                            // commit writes synchronously on the UI thread.
                                            SharedPreferences.Editor editor = WelcomeMainActivity.spref.edit();
                                            editor.putString("iToudaiLogin", accounts.getText().toString());
                                            editor.commit();
                                            finish();
                                        } else {
                                            Toast.makeText(LoginMainController.this, R.string.loginerror, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            } catch (MalformedURLException e) {
                                Log.d(Tag, e.getMessage());
                            } catch (UnsupportedEncodingException e) {
                                Log.d(Tag, e.getMessage());
                            } catch (IOException e) {
                                Log.d(Tag, e.getMessage());
                            } finally {
                                // Cleared even after an exception, so the login button works
                                // again. This can happen before the UI callback above has run.
                                loginthread = false;
                            }
                        }
                    }).start();
                }
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow, enabled in onCreate, just finishes this screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                // Other menu items fall through to the default Activity handling.
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Binds the main layout's widgets into the fields that the listeners in onCreate use.
     */
    private void findviewbyID() {
        accounts = (EditText) findViewById(R.id.lgoin_accounts);
        password = (EditText) findViewById(R.id.login_password);
        loginbtn = (Button) findViewById(R.id.login_btn);
        loginfailbtn = (Button) findViewById(R.id.loginfail);
        changepasswordbtn = (Button) findViewById(R.id.changepassword);
        addmemberbtn = (Button) findViewById(R.id.addmember);
    }
    // Builds a URL-encoded form body (key=value&key=value)
    private String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        // HashMap iteration order is unspecified, so the field order in the body can vary; form
        // parsers read by key. For example, id "a b" and password "x&y" give id=a+b&password=x%26y
        // in some order.
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The first pair gets no leading ampersand, and each later pair does.
            if (first)
                first = false;
            else
                result.append("&");
            // URLEncoder escapes keys and values in UTF-8, turning spaces into + and characters
            // such as & and = into percent codes. As a result, user text cannot break the pair
            // structure.
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }
    public static boolean isEmail(String email) {
        // Uses Android's built-in email pattern, and an empty string does not match.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
    // Random password of digits and upper-case letters, skipping I, L and O
    public String generator(@SuppressWarnings("SameParameterValue") int length) {
        // A new SecureRandom is made per call.
        SecureRandom secureRandom = new SecureRandom();
        StringBuilder password = new StringBuilder("");
        // Loops until length symbols are kept, so a length of zero or less returns an empty
        // string.
        while (password.length() < length) {
            // Maps nextDouble in [0,1) to an int from 50 to 90. For example, 0.5 gives 20+50 = 70
            // ('F'), and 0.2 gives 8+50 = 58 (':').
            int random = (int) (secureRandom.nextDouble() * 41) + 50;
            // Keeps 50..57 ('2'..'9') and 65..90 ('A'..'Z') except 73, 76 and 79 ('I', 'L', 'O').
            // Values 58..64 are punctuation and are rejected, so the loop draws again. 0 and 1
            // never appear because the range starts at 50, which leaves 31 equally likely symbols.
            if (((random <= 57) || (random >= 65)) && (random != 73) && (random != 76) && (random != 79)) {
                char c = (char) random;
                password.append(c);
            }
        }
        // Every kept char is already a digit or upper case, so toUpperCase changes nothing.
        return password.toString().toUpperCase();
    }

    private void view_delay(final View view) {
        // Disables the view at once; the posted runnable re-enables it 1000 ms later.
        view.setEnabled(false);
        // The Handler binds to the calling thread's Looper. This must be called from a thread that
        // has one, such as the UI thread, where the re-enable then runs.
        final Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            public void run() {
                view.setEnabled(true);
            }
        };
        handler.postDelayed(runnable, 1000);
    }
}
