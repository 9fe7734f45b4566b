/*
 * Hosts two sections, results and standings, in the contenido container. Two header buttons switch
 * between them and mark the chosen one as selected. A refresh button asks whichever fragment is
 * shown to reload, if that fragment supports it. onCreate always opens on results and starts push
 * registration. It then reads two flags from the launching intent: one shows a store update dialog
 * with the text sent along, the other loads an interstitial whose unit id was saved in the .datos
 * preferences.
 */
package futbol.webapp.ligachile.views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import futbol.webapp.ligachile.R;
import futbol.webapp.ligachile.classes.Utils;
import futbol.webapp.ligachile.fragments.ClasificacionFragment;
import futbol.webapp.ligachile.fragments.RefreshableFragment;
import futbol.webapp.ligachile.fragments.ResultadosFragment;

import java.io.IOException;

/**
 * Main screen: results and standings, one at a time, with a refresh for the one shown. Shows the
 * update notice and the interstitial that SplashScreen asks for, and registers for push alerts.
 */
public class MainActivity extends ActionBarActivity {

	/**
	 * The two section buttons; mostrarSeccion compares against them by reference to decide which
	 * one is selected.
	 */
	private TextView resultados, clasificacion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		resultados = (TextView) findViewById(R.id.resultados);
		clasificacion = (TextView) findViewById(R.id.clasificacion);
		// Each click builds a new fragment and replaces the current one, so going back to a
		// section gives a fresh fragment rather than the earlier one.
		resultados.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mostrarSeccion(ResultadosFragment.newInstance(), resultados);
			}
		});
		clasificacion.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mostrarSeccion(ClasificacionFragment.newInstance(), clasificacion);
			}
		});

		TextView recargar = (TextView) findViewById(R.id.recargar);
		// The refresh label is a glyph from the icon font loaded from assets, so this typeface
		// must be set for fa_refresh to draw as the icon.
		recargar.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf"));
		recargar.setText(R.string.fa_refresh);
		recargar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only a fragment implementing RefreshableFragment is asked to reload; any other
				// content ignores the tap.
				Fragment f = getSupportFragmentManager().findFragmentById(R.id.contenido);
				if (f instanceof RefreshableFragment) {
					((RefreshableFragment) f).onRefreshFragment();
				}
			}
		});

		// Runs on every create, so results is the section shown first.
		mostrarSeccion(ResultadosFragment.newInstance(), resultados);
		registrarGcm();

		// Both flags default to false, so a plain launch shows neither the dialog nor the ad.
		Intent intent = getIntent();
		if (intent.getBooleanExtra("nueva_version", false)) {
			mostrarActualizacion(intent.getStringExtra("texto_actualizacion"));
		}
		if (intent.getBooleanExtra("interstitial", false)) {
			cargarInterstitial();
		}
	}

	private void mostrarSeccion(Fragment f, TextView boton) {
		resultados.setSelected(boton == resultados);
		clasificacion.setSelected(boton == clasificacion);
		// commit() only schedules the replacement; the new fragment is in contenido once the main
		// looper runs the transaction.
		getSupportFragmentManager().beginTransaction().replace(R.id.contenido, f).commit();
	}

	private void mostrarActualizacion(String texto) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.app_name)
				.setMessage(texto)
				.setPositiveButton(R.string.actualizar, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Opens the store page for this app's own package; if no installed app
							// handles that URI, startActivity throws ActivityNotFoundException and
							// the second URL is tried with the same package.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.MARKET_URL + getPackageName())));
						} catch (ActivityNotFoundException e) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.MARKET_URL_2 + getPackageName())));
						}
					}
				}).show();
	}

	private void cargarInterstitial() {
		// The unit id comes from the .datos preferences and is empty if none was saved.
		SharedPreferences pref = getSharedPreferences(getPackageName() + ".datos", Context.MODE_PRIVATE);
		final InterstitialAd interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(pref.getString("interstitial_id", ""));
		// The ad is shown as soon as it loads, which is why the final local is captured by the
		// listener; if loading fails, nothing is shown.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				interstitial.show();
			}
		});
		interstitial.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Registers with the push service once and keeps the id where PartidoActivity reads it.
	 */
	private void registrarGcm() {
		final SharedPreferences prefs = getSharedPreferences(getPackageName() + ".regid", Context.MODE_PRIVATE);
		// An empty stored value, including the empty string saved after a failed attempt, leads to
		// another registration on the next create.
		if (!prefs.getString(PartidoActivity.PROPERTY_REG_ID, "").isEmpty()) {
			return;
		}
		// The application context keeps the background task from holding on to the activity.
		final Context context = getApplicationContext();
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					// A network call, so it runs off the main thread; an IOException is logged and
					// yields an empty id.
					return GoogleCloudMessaging.getInstance(context).register(Utils.SENDER_ID);
				} catch (IOException e) {
					Log.e("aso1_chile", "GCM Error: " + e.toString());
					return "";
				}
			}

			@Override
			protected void onPostExecute(String regId) {
				// onPostExecute runs on the main thread; commit writes synchronously, so the id is
				// saved once this returns.
				prefs.edit().putString(PartidoActivity.PROPERTY_REG_ID, regId).commit();
			}
		}.execute();
	}
}
