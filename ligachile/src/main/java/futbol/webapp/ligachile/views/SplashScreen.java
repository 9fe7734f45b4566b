/*
 * Splash activity that fetches a remote JSON config once on creation and uses it to prepare the
 * main screen. The config's ad and promo settings are stored in private SharedPreferences. From it
 * the code decides whether an interstitial is due and whether a newer app version exists. These
 * results are kept in show, newVersion and textoActualizacion, and goMain passes them to
 * MainActivity as extras. If the config holds a promo image, the splash shows it and waits for its
 * close button. Otherwise it moves straight on. Network errors and any exception while reading the
 * JSON also move on to MainActivity, with whatever values were set so far. Facebook app events are
 * activated and deactivated with the activity's resume and pause.
 */
package futbol.webapp.ligachile.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.AppEventsLogger;
import com.squareup.picasso.Picasso;

import futbol.webapp.ligachile.R;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends Activity {

    /**
     * Static and assigned in onCreate. The response and click listeners read and write through
     * these shared references.
     */
    private static SharedPreferences pref;
    private static SharedPreferences.Editor edit;
    private Activity activity;

    /**
     * Sent as the "interstitial" extra. It stays false unless the timing check below sets it.
     */
    private boolean show = false;
    private boolean newVersion = false;
    /**
     * Sent as "texto_actualizacion". It stays empty only if the code fails before the update-text
     * step.
     */
    private String textoActualizacion = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        this.activity = this;

        // Same file name each launch, so "ultimaPubli" and the promo keys persist between runs.
        pref = getSharedPreferences(getPackageName() + ".datos", Context.MODE_PRIVATE);
        edit = pref.edit();

        // Asynchronous: onCreate returns while the request is in flight, and the screen changes
        // only from the listeners.
        LoadJSON();
    }

    public void LoadJSON() {
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, "https://www.scores-api.example/auto/getJSonFutbol.php?app=aso1_chile&global",null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        try {
                            JSONObject jsonObject = json.getJSONObject("config");

                            // Default interstitial interval of one hour in milliseconds,
                            // 3,600,000. A missing "tiempo_publi" keeps it.
                            long necesario = 60 * 60 * 1000;
                            try {
                                necesario = jsonObject.getLong("tiempo_publi");
                            } catch (JSONException e) {}

                            // These three keys are required. If one is missing, getString throws
                            // into the outer catch, which toasts and goes to MainActivity.
                            String interstitial_id = jsonObject.getString("codigo_publi_1");
                            String desarrollador = jsonObject.getString("desarrollador");
                            String url_imagenes = jsonObject.getString("url_imagenes");

                            edit.putString("interstitial_id",interstitial_id);
                            edit.putString("desarrollador",desarrollador);
                            edit.putString("url_imagenes",url_imagenes);

                            //publicidad extra
                            try {
                                // All three promo keys must be present. If any is missing or has
                                // the wrong type, the catch clears the stored set.
                                String extra_url = jsonObject.getString("extra_url");
                                String extra_valor = jsonObject.getString("extra_valor");
                                int extra_tipo_publi = jsonObject.getInt("extra_tipo_publi");
                                edit.putString("extra_url", extra_url);
                                edit.putString("extra_valor", extra_valor);
                                edit.putInt("extra_tipo_publi", extra_tipo_publi);
                            } catch (Exception e) {
                                // No promo in the config: one stored earlier is not shown again.
                                edit.remove("extra_url");
                                edit.remove("extra_valor");
                                edit.remove("extra_tipo_publi");
                            }

                            // commit writes synchronously, so the reads from pref below see the
                            // values just stored.
                            edit.commit();

                            // A "tiempo_publi" of -1 turns the interstitial off.
                            if (necesario == -1) {
                                show = false;
                            } else {
                                long timeNow = System.currentTimeMillis();
                                long ultimaPubli = pref.getLong("ultimaPubli", -1);
                                // First launch with no stored timestamp shows the interstitial and
                                // records the time.
                                if (ultimaPubli == -1) {
                                    //primera vez que se muestra
                                    show = true;
                                    edit.putLong("ultimaPubli", timeNow);
                                    edit.commit();
                                } else {
                                    // Strictly greater, so the interval must be exceeded. With
                                    // 3,600,000 and a last showing at T, T+3,700,000 shows and
                                    // re-stamps, but T+3,600,000 does not.
                                    if ((timeNow - ultimaPubli) > necesario) {
                                        show = true;
                                        edit.putLong("ultimaPubli", timeNow);
                                        edit.commit();
                                    }
                                }
                            }

                            //app update
                            int versionActual = jsonObject.getInt("version_actual");
                            // "version_actual" above is required, so a missing value falls into
                            // the outer catch.
                            String lang = Locale.getDefault().getLanguage();

                            // Starts with the English text and then switches to the Spanish or
                            // Portuguese variant. If a variant key is missing, the exception keeps
                            // the English already assigned. If the English key is missing, the
                            // text stays empty.
                            try {
                                textoActualizacion = jsonObject.getString("texto_actualizacion_en");
                                if (lang.equals("es")) {
                                    textoActualizacion = jsonObject.getString("texto_actualizacion");
                                }else if (lang.equals("pt")) {
                                    textoActualizacion = jsonObject.getString("texto_actualizacion_br");
                                }
                            } catch (JSONException e) {}

                            // An empty text from the config is replaced by the built-in update
                            // message.
                            if (textoActualizacion.equals("")) {
                                textoActualizacion = getString(R.string.new_update);
                            }

                            try {
                                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

                                // conseguir o atributo android: versionCode
                                int versionCode = pInfo.versionCode;
                                // An update is flagged when the installed versionCode is below the
                                // server's. For example, 41 < 42 sets newVersion.
                                if (versionCode < versionActual) {
                                    newVersion = true;
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            // The promo is shown only when an image URL is stored. Because absent
                            // promo keys were removed above, the empty default means there is no
                            // promo.
                            if(!pref.getString("extra_valor","").equals("")) {
                                //hay una publi de inicio
                                final RelativeLayout pub = (RelativeLayout) findViewById(R.id.pub);
                                ImageView pub_imagen = (ImageView) findViewById(R.id.pub_imagen);
                                Picasso.with(activity).load(pref.getString("extra_valor", "")).into(pub_imagen);
                                //definir onclick si hay url
                                if (!pref.getString("extra_url", "").equals("")) {
                                    pub_imagen.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse(pref.getString("extra_url", "")));
                                            startActivity(intent);
                                        }
                                    });
                                }

                                //mostramos/ocultamos cerrar
                                ImageView pub_close = (ImageView) findViewById(R.id.pub_close);
                                // Type 0, or no type, hides the close button, and no other path
                                // here calls goMain. Any other type lets the close button hide the
                                // promo and continue.
                                if (pref.getInt("extra_tipo_publi", 0) == 0) {
                                    //ocultamos
                                    pub_close.setVisibility(View.GONE);
                                } else {
                                    //mostramos
                                    pub_close.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            pub.setVisibility(View.GONE);
                                            goMain();
                                        }
                                    });
                                }
                            } else {
                                goMain();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(getString(R.string.app_name), "JSON Error: " + e.toString());
                            Toast.makeText(activity, getString(R.string.error_loading), Toast.LENGTH_SHORT).show();
                            goMain();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(getString(R.string.app_name), "Load data error: " + error.toString());
                        Toast.makeText(activity, getString(R.string.error_loading), Toast.LENGTH_SHORT).show();
                        goMain();
                    }
                });
        // A new queue is created for this single request.
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(jsObjRequest);
    }

    /**
     * Passes the three results as extras. finish() removes the splash so Back does not return to
     * it.
     */
    private void goMain(){
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("interstitial", show);
        intent.putExtra("nueva_version", newVersion);
        intent.putExtra("texto_actualizacion", textoActualizacion);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The activate/deactivate pair lets the Facebook SDK track app sessions.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

}
