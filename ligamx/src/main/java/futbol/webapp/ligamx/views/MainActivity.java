/*
 * Main screen: on creation it wires the results and standings buttons and the refresh button, then
 * loads the global config and registers for push messages. loadGlobal fetches Utils.JSON_GLOBAL
 * with Volley, saves url_imagenes to the package's .datos preferences, and then shows the results
 * section whether or not the request succeeded. mostrarSeccion swaps the fragment in
 * R.id.contenido and keeps the two buttons' selected state in step with it. registrarGcm registers
 * only while no id is stored, saving it under PartidoActivity.PROPERTY_REG_ID in the package's
 * .regid preferences.
 */
package futbol.webapp.ligamx.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import futbol.webapp.ligamx.R;
import futbol.webapp.ligamx.classes.Utils;
import futbol.webapp.ligamx.fragments.ClasificacionFragment;
import futbol.webapp.ligamx.fragments.RefreshableFragment;
import futbol.webapp.ligamx.fragments.ResultadosFragment;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen and launcher: loads the global config (the image base URL), then shows results and
 * standings, one at a time, with a refresh for the one shown. Registers for push alerts.
 */
public class MainActivity extends ActionBarActivity {

	private TextView resultados, clasificacion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		resultados = (TextView) findViewById(R.id.resultados);
		clasificacion = (TextView) findViewById(R.id.clasificacion);
		// Each click builds a new fragment and replaces the one shown, even when it is the same
		// section.
		resultados.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mostrarSeccion(ResultadosFragment.newInstance(), resultados);
			}
		});
		clasificacion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mostrarSeccion(ClasificacionFragment.newInstance(), clasificacion);
			}
		});

		TextView recargar = (TextView) findViewById(R.id.recargar);
		// The refresh glyph only renders with this icon font.
		recargar.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf"));
		recargar.setText(R.string.fa_refresh);
		recargar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Fragment f = getSupportFragmentManager().findFragmentById(R.id.contenido);
				// instanceof is false for null too, so an empty container or a fragment without
				// refresh ignores the click.
				if (f instanceof RefreshableFragment) {
					((RefreshableFragment) f).onRefreshFragment();
				}
			}
		});

		// Nothing is in contenido until the config request answers.
		loadGlobal();
		registrarGcm();
	}

	/**
	 * Stores the image base URL from the global config, then opens the results.
	 */
	private void loadGlobal() {
		final SharedPreferences pref = getSharedPreferences(getPackageName() + ".datos", Context.MODE_PRIVATE);
		// A queue for this one request, stopped once it is answered.
		final RequestQueue cola = Volley.newRequestQueue(this);
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, Utils.JSON_GLOBAL, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json) {
						cola.stop();
						try {
							// A missing config object or url_imagenes key throws here: the toast
							// shows, the previously stored URL stays, and the results still open.
							String url_imagenes = json.getJSONObject("config").getString("url_imagenes");
							pref.edit().putString("url_imagenes", url_imagenes).commit();
						} catch (JSONException e) {
							Log.e("aso1_mexico", "JSON Error: " + e.toString());
							Toast.makeText(MainActivity.this, getString(R.string.error_loading), Toast.LENGTH_SHORT).show();
						}
						mostrarSeccion(ResultadosFragment.newInstance(), resultados);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						cola.stop();
						Log.e("aso1_mexico", "Load data error: " + error.toString());
						Toast.makeText(MainActivity.this, getString(R.string.error_loading), Toast.LENGTH_SHORT).show();
						mostrarSeccion(ResultadosFragment.newInstance(), resultados);
					}
				});
		cola.add(jsObjRequest);
	}

	private void mostrarSeccion(Fragment f, TextView boton) {
		// Passing any other view deselects both buttons.
		resultados.setSelected(boton == resultados);
		clasificacion.setSelected(boton == clasificacion);
		// A section can be shown from a network callback after the activity has saved its state,
		// where a plain commit would throw.
		getSupportFragmentManager().beginTransaction().replace(R.id.contenido, f).commitAllowingStateLoss();
	}

	/**
	 * Registers with the push service once and keeps the id where PartidoActivity reads it.
	 */
	private void registrarGcm() {
		final SharedPreferences prefs = getSharedPreferences(getPackageName() + ".regid", Context.MODE_PRIVATE);
		// A failed registration stores an empty string, so the next launch tries again.
		if (!prefs.getString(PartidoActivity.PROPERTY_REG_ID, "").isEmpty()) {
			return;
		}
		final Context context = getApplicationContext();
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					// register blocks on the network, which is why it runs on the background
					// thread.
					return GoogleCloudMessaging.getInstance(context).register(Utils.SENDER_ID);
				} catch (IOException e) {
					Log.e("aso1_mexico", "GCM Error: " + e.toString());
					return "";
				}
			}

			@Override
			protected void onPostExecute(String regId) {
				// Runs on the main thread with the id, or with the empty string after an
				// IOException.
				prefs.edit().putString(PartidoActivity.PROPERTY_REG_ID, regId).commit();
			}
		}.execute();
	}
}
