/*
 * Lets the logged-in user record which train sets a colleague is placed on, for the train and
 * departure date stored at login, and shows any placement the server already holds. onCreate reads
 * the user and train from SharedPrefManager and the colleague from the intent extras, redirecting
 * away when either is missing, then wires the buttons and calls CekPenempatanSaya to prefill the
 * five fields. The save button joins the filled fields into one pipe-separated string plus a count
 * for SimpanPenempatanOTCDiRangkaianKereta. Both requests first install a default HTTPS socket
 * factory from getSocketFactory, then POST form fields through the MySingleton queue and treat a
 * JSON "status" of "1" as success.
 */
package id.gallarix.reskacleancrewapp.OTC;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import es.dmoral.toasty.Toasty;

import id.gallarix.reskacleancrewapp.Masuk;
import id.gallarix.reskacleancrewapp.R;
import id.gallarix.reskacleancrewapp.exceptionCrash.CrashHandler;
import id.gallarix.reskacleancrewapp.helper.MySingleton;
import id.gallarix.reskacleancrewapp.helper.SharedPrefManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class OTCPenempatanAreaKerja extends AppCompatActivity {

    String WaktuRIMS = "11:59:59";

    /**
     * mNIP and mNAMA belong to the logged-in user, the train fields come from stored preferences,
     * and mNIPREKAN/mNAMAREKAN identify the colleague passed in the intent; a null mNoKA is how
     * both request methods detect that no train is stored.
     */
    String mNIP, mNAMA,mMODUL, mNoKA, mNamaKA, mTglKA, mRelasi, mNIPREKAN, mNAMAREKAN;
    String []mOSRelease;
    TextView mInfoKereta, mTglBerangkat, mNamaOTC;
    Button btnKeList, btnKemenu, btnSimpan;
    /**
     * Five input fields, one train-set code each; the status request overwrites them with the
     * server's values and the save button reads them back.
     */
    EditText mR1, mR2, mR3,mR4, mR5;

    /**
     * The progress bar is shown while a request is outstanding; the refresh button only appears
     * after a failed or unparseable reply and reruns the status lookup.
     */
    ProgressBar mProgressBarPAK;
    ImageButton mBtnRefresh;

    OTCKendalaDiPerjalanan.MyTimerTask myTimerTask;
    //Variable Generate
    String urlWebservice;
    String vStrOTCCekPenempatanOTC;
    String vStrOTCSimpanPenempatan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A builder with no detect calls builds an empty policy, so this replaces any VM policy
        // set earlier with one that checks nothing.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otcpenempatan_area_kerja);

        urlWebservice = getString(R.string.urlwebservice);
        // Both endpoints share one base URL and differ only in the q parameter; they must be set
        // before CekPenempatanSaya runs at the end of onCreate.
        vStrOTCSimpanPenempatan = urlWebservice+"?q=simpan_penempatan_otc";
        vStrOTCCekPenempatanOTC = urlWebservice+"?q=cekareapenempatan_bynip";

        mInfoKereta = findViewById(R.id.txtInfoKereta);
        mTglBerangkat = findViewById(R.id.txtInfoKeberangkatan);
        mNamaOTC = findViewById(R.id.txtNamaOTC);
        btnKeList = findViewById(R.id.btnKeListRekan);
        btnKemenu = findViewById(R.id.btnKembaliKeMenuUtama);
        btnSimpan = findViewById(R.id.btnTempatkan);

        mR1 = findViewById(R.id.edR1);
        mR2 = findViewById(R.id.edR2);
        mR3 = findViewById(R.id.edR3);
        mR4 = findViewById(R.id.edR4);
        mR5 = findViewById(R.id.edR5);

        mProgressBarPAK = findViewById(R.id.ProgressBar_PAK);
        mBtnRefresh = findViewById(R.id.btnrefresh_PAK);

        // Bringing the bar to the front keeps it drawn above the input fields; both overlays start
        // hidden until a request needs them.
        mProgressBarPAK.bringToFront();
        mProgressBarPAK.setVisibility(View.INVISIBLE);
        mBtnRefresh.setVisibility(View.INVISIBLE);

        //Cek Login
        SharedPrefManager sharedPrefManager = new SharedPrefManager(this);
        // Without a login the screen sends the user to Masuk and returns at once, so no listeners
        // are set and no request is made.
        if (sharedPrefManager.getSPSudahLogin()){
            mNIP = sharedPrefManager.getSPNip();
            mNAMA = sharedPrefManager.getSPNama();
            mMODUL = sharedPrefManager.getSPModul();
            // If no train number is stored, the screen stays open with the train fields null, and
            // both requests tell the user to check in instead of sending anything.
            if (!sharedPrefManager.getSPNoka().equals("")) {
                mNoKA = sharedPrefManager.getSPNoka();
                mNamaKA = sharedPrefManager.getSPNamaka();
                mTglKA = sharedPrefManager.getSpTglka();
                mRelasi = sharedPrefManager.getSpRelasi();

                // Shows the train as number and name joined by a slash, for example "123/NAME".
                mInfoKereta.setText(mNoKA + "/" + mNamaKA);

                mTglBerangkat.setText(mTglKA);

                Bundle extras = getIntent().getExtras();
                // The colleague must arrive as extras; without NIPREKAN there is nobody to place,
                // so the user is sent back to the colleague list.
                if (extras != null && extras.getString("NIPREKAN")!=null){
                    mNIPREKAN = extras.getString("NIPREKAN");
                    mNAMAREKAN = extras.getString("NAMAREKAN");


                    mNamaOTC.setText(mNAMAREKAN);
                }
                else{
                    Intent intent = new Intent(OTCPenempatanAreaKerja.this, OTCPraListRekanDinas.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                    // finish() does not end onCreate, so it returns here before the listeners
                    // and the status request below.
                    this.finish();
                    return;
                }
            }
        }
        else
        {
            Intent intent = new Intent(OTCPenempatanAreaKerja.this, Masuk.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            this.finish();
            return;
        }


        btnSimpan = findViewById(R.id.btnTempatkan);

        //Tombol ke list teman jadwal sendiri
        btnKeList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OTCPenempatanAreaKerja.this, OTCPraListRekanDinas.class);
                // NEW_TASK together with CLEAR_TASK empties the current task, so pressing back on
                // the colleague list cannot return to this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                // The logged-in user's NIP and name are passed on, not the colleague's.
                intent.putExtra("NIP", mNIP);
                intent.putExtra("NAMA", mNAMA);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        //Tombol Kembali ke menu utama
        btnKemenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OTCPenempatanAreaKerja.this, MenuOTCActivity.class);
                // Same task-clearing flags as the list button, but sliding the other way to signal
                // moving forward to the menu.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                intent.putExtra("NIP", mNIP);
                intent.putExtra("NAMA", mNAMA);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        //Tombol simpan penempatan
        btnSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Deklarasi Pengecekan Inputan
                String str_Rangkaian1 = mR1.getText().toString().trim().toUpperCase();
                String str_Rangkaian2 = mR2.getText().toString().trim().toUpperCase();
                String str_Rangkaian3 = mR3.getText().toString().trim().toUpperCase();
                String str_Rangkaian4 = mR4.getText().toString().trim().toUpperCase();
                String str_Rangkaian5 = mR5.getText().toString().trim().toUpperCase();

                int jumlah_Rangkaian;

                // When all five fields are empty only an error dialog is shown and nothing is
                // sent.
                if ((str_Rangkaian1.equals(""))&&(str_Rangkaian2.equals(""))&&(str_Rangkaian3.equals(""))
                    &&(str_Rangkaian4.equals(""))&&(str_Rangkaian5.equals(""))){
                    new AlertDialog.Builder(OTCPenempatanAreaKerja.this)
                            .setTitle("ERROR")
                            .setMessage("Mohon agar nomor rangkaian kereta diisi, jangan dikosongkan")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {}
                            }).show();
                } else
                    {
                    // Each filled field adds a "|" and its code in field order, skipping empty
                    // ones; for fields "a", "", " c", "", "e" this gives "|A|C|E" and a count of
                    // 3, so the string always starts with "|" and empty positions are not kept.
                    jumlah_Rangkaian = 0;
                    String vrangkain = "";
                    if  (!str_Rangkaian1.equals("")) {
                        vrangkain += "|" + str_Rangkaian1;
                        // Assigning 1 here equals adding 1 to the starting 0, since this is the
                        // first field checked.
                        jumlah_Rangkaian = 1;
                    }

                    if  (!str_Rangkaian2.equals("")) {
                        vrangkain += "|" + str_Rangkaian2;
                        jumlah_Rangkaian += 1;
                    }

                    if  (!str_Rangkaian3.equals("")) {
                        vrangkain += "|" + str_Rangkaian3;
                        jumlah_Rangkaian += 1;
                    }

                    if  (!str_Rangkaian4.equals("")) {
                        vrangkain += "|" + str_Rangkaian4;
                        jumlah_Rangkaian += 1;
                    }

                    if  (!str_Rangkaian5.equals("")) {
                        vrangkain += "|" + str_Rangkaian5;
                        jumlah_Rangkaian += 1;
                    }

                    SimpanPenempatanOTCDiRangkaianKereta(vrangkain, jumlah_Rangkaian);
                }
            }
        });

        mBtnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding the button before retrying means it only reappears if this attempt also
                // fails.
                mBtnRefresh.setVisibility(View.INVISIBLE);
                CekPenempatanSaya();
            }
        });

        // Reached only with a valid login and colleague, because every redirect branch above
        // returns first.
        CekPenempatanSaya();

        // The crash handler is registered last, so it is not set up on the paths that redirect
        // away.
        CrashHandler.getInstance().init(this);
    }


    /**
     * Asks the server for the colleague's existing placement on the stored train and date and, if
     * one exists, fills the five fields with it.
     */
    private void CekPenempatanSaya() {
        // mNoKA stays null when no train number was stored at login; the toast is shown and no
        // request is sent.
        if (mNoKA == null) {
            Toasty.error(OTCPenempatanAreaKerja.this, "Mohon anda CEK-IN kedinasan terlebih dahulu, distasiun keberangkatan anda!", Toast.LENGTH_SHORT, true).show();
            return;
        }
        mProgressBarPAK.setVisibility(View.VISIBLE);
        mProgressBarPAK.bringToFront();

        try {
            // Sets the process-wide default for HttpsURLConnection; any exception from building
            // the factory is only printed, and the request below is still sent.
            HttpsURLConnection.setDefaultSSLSocketFactory(getSocketFactory(getApplicationContext()));
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, vStrOTCCekPenempatanOTC,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                            // The status is compared as text, so only the exact string "1" counts
                            // as a found placement; any other value leaves the fields as they are.
                            final String vStatus = String.valueOf(jsonObject.getString("status"));

                            if (vStatus.equals("1")) {
                                // getString throws if any of r1 to r5 is missing, which jumps to
                                // the catch block before any field is changed, so the fields are
                                // never half-filled.
                                final String vR1 = jsonObject.getString("r1");
                                final String vR2 = jsonObject.getString("r2");
                                final String vR3 = jsonObject.getString("r3");
                                final String vR4 = jsonObject.getString("r4");
                                final String vR5 = jsonObject.getString("r5");

                                mR1.setText(vR1.trim());
                                mR2.setText(vR2.trim());
                                mR3.setText(vR3.trim());
                                mR4.setText(vR4.trim());
                                mR5.setText(vR5.trim());

                                mProgressBarPAK.setVisibility(View.INVISIBLE);
                            } else {
                                Toasty.error(OTCPenempatanAreaKerja.this, "Belum ada data penempatan untuk Karyawan OTC ini", Toast.LENGTH_SHORT, true).show();
                                mProgressBarPAK.setVisibility(View.INVISIBLE);
                            }
                        } catch (JSONException e) {
                            // A malformed reply shows the parser's message and offers the refresh
                            // button for a retry.
                            Toasty.error(OTCPenempatanAreaKerja.this, e.getMessage(), Toast.LENGTH_SHORT, true).show();
                            mProgressBarPAK.setVisibility(View.INVISIBLE);
                            mBtnRefresh.bringToFront();
                            mBtnRefresh.setVisibility(View.VISIBLE);
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failures get the generic connection-error string and the
                        // same retry option.
                        Toasty.error(OTCPenempatanAreaKerja.this, getString(R.string.error_koneksi), Toast.LENGTH_SHORT, true).show();
                        mProgressBarPAK.setVisibility(View.INVISIBLE);
                        mBtnRefresh.bringToFront();
                        mBtnRefresh.setVisibility(View.VISIBLE);
                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> vDataSend  = new HashMap<String, String>();
                // Volley builds the body when it sends, so these reads see the fields' values at
                // that moment; String.valueOf turns a null field into the text "null" rather than
                // throwing.
                vDataSend.put("nip_otc", String.valueOf(mNIPREKAN));
                vDataSend.put("no_ka", String.valueOf(mNoKA));
                vDataSend.put("tanggal_ka", String.valueOf(mTglKA));
                return vDataSend;
            }
        };

        MySingleton.getInstance(this).addToRequestque(stringRequest);
    }

    /**
     * Sends the joined train-set string and its count for the colleague, train and date, then
     * shows the server's message and, on success, returns to the colleague list.
     */
    private void SimpanPenempatanOTCDiRangkaianKereta(final String noRangkaian, final int jumlahRangkaian) {
        if (mNoKA == null) {
            Toasty.error(OTCPenempatanAreaKerja.this, "Mohon anda CEK-IN kedinasan terlebih dahulu, distasiun keberangkatan anda!", Toast.LENGTH_SHORT, true).show();
            return;
        }
        mProgressBarPAK.setVisibility(View.VISIBLE);
        mProgressBarPAK.bringToFront();

        try {
            HttpsURLConnection.setDefaultSSLSocketFactory(getSocketFactory(getApplicationContext()));
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, vStrOTCSimpanPenempatan,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                            // Both keys are read before checking the status, so a reply without
                            // "pesan" goes to the JSON error branch even when the save succeeded.
                            final String vStatus = jsonObject.getString("status");
                            final String vPesan = jsonObject.getString("pesan");

                            if (vStatus.equals("1")) {
                                mProgressBarPAK.setVisibility(View.INVISIBLE);
                                new AlertDialog.Builder(OTCPenempatanAreaKerja.this)
                                        .setTitle("SUKSES")
                                        .setMessage(String.valueOf(vPesan))
                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // Navigation happens only when the user confirms the
                                                // success dialog; the task-clearing flags then
                                                // remove this screen from the back stack.
                                                Intent intent = new Intent(OTCPenempatanAreaKerja.this, OTCPraListRekanDinas.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                        | Intent.FLAG_ACTIVITY_NEW_TASK
                                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                                intent.putExtra("NIP", mNIP);
                                                intent.putExtra("NAMA", mNAMA);
                                                startActivity(intent);
                                                OTCPenempatanAreaKerja.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

                                            }
                                        }).show();
                            } else {
                                mProgressBarPAK.setVisibility(View.INVISIBLE);
                                // On a rejected save the server's message is shown and the fields
                                // keep their input so the user can correct and resend.
                                new AlertDialog.Builder(OTCPenempatanAreaKerja.this)
                                        .setTitle("ERROR UPDATE")
                                        .setMessage(String.valueOf(vPesan))
                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {}
                                        }).show();
                            }
                        } catch (JSONException e) {
                            Toasty.error(OTCPenempatanAreaKerja.this, e.getMessage(), Toast.LENGTH_SHORT, true).show();
                            mProgressBarPAK.setVisibility(View.INVISIBLE);
                            // The refresh button shown here reruns the status lookup, not the
                            // save, so the user must press the save button again to retry.
                            mBtnRefresh.bringToFront();
                            mBtnRefresh.setVisibility(View.VISIBLE);
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A connection failure on save leaves the fields as entered and offers the
                        // same status refresh.
                        Toasty.error(OTCPenempatanAreaKerja.this, getString(R.string.error_koneksi), Toast.LENGTH_SHORT, true).show();
                        mProgressBarPAK.setVisibility(View.INVISIBLE);
                        mBtnRefresh.bringToFront();
                        mBtnRefresh.setVisibility(View.VISIBLE);

                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> vDataSend  = new HashMap<String, String>();
                // nip_input is the logged-in user doing the entry, while nip_otc is the colleague
                // being placed.
                vDataSend.put("nip_input", String.valueOf(mNIP));
                vDataSend.put("nip_otc", String.valueOf(mNIPREKAN));
                vDataSend.put("no_ka", String.valueOf(mNoKA));
                vDataSend.put("tanggal_ka", String.valueOf(mTglKA));
                // no_rangkaian is the pipe-prefixed string built by the save button, and
                // jml_rangkaian is its count of codes, from 1 to 5.
                vDataSend.put("no_rangkaian", String.valueOf(noRangkaian));
                vDataSend.put("jml_rangkaian", String.valueOf(jumlahRangkaian));
                return vDataSend;
            }
        };

        MySingleton.getInstance(this).addToRequestque(stringRequest);
    }

    /**
     * Builds a TLS socket factory whose trust store holds only the certificate in the asset
     * load-der.crt, so connections made with it accept only servers whose chain leads to that
     * certificate; every exception is passed to the caller.
     */
    public SSLSocketFactory getSocketFactory(Context context) throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        InputStream caInput = new BufferedInputStream(getAssets().open("load-der.crt"));
        Certificate ca = null;
        try {
            ca = cf.generateCertificate(caInput);
            // The cast assumes the asset holds an X.509 certificate, which the factory created
            // above guarantees; the subject is printed to standard output.
            System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
        } finally {
            // The finally block closes the asset stream even when parsing the certificate throws.
            caInput.close();
        }

        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null arguments creates an empty keystore; it must be loaded before
        // setCertificateEntry can be called on it.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        // The trust manager factory uses the platform's default algorithm, fed only with the
        // one-certificate keystore.
        tmf.init(keyStore);

        SSLContext sslContext = SSLContext.getInstance("TLS");
        // No key managers means no client certificate is offered, and the null random source lets
        // the context use its default.
        sslContext.init(null, tmf.getTrustManagers(), null);

        return sslContext.getSocketFactory();
    }
}
