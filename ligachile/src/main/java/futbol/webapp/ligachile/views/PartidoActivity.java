/*
 * Shows the detail screen for one football match: a header with teams, crests, score or kick-off
 * time, and minute or date, above a tab strip and pager holding event, information and home and
 * away lineup pages. The activity asks the server for the header JSON. When that response arrives,
 * loadMainData and loadMainUI fill the header and initTabs builds the tabs. Static fields hold the
 * match id, fonts, pixel sizes, the Volley queue, each tab's latest request and its loaded flag,
 * so the nested static fragments and static helpers can reach them. Each fragment sends its own
 * request the first time its page becomes visible, and asks for the header block too while
 * mainLoaded is still false. A header control toggles match alerts through a background GET whose
 * outcome is kept in SharedPreferences.
 */
package futbol.webapp.ligachile.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.astuetz.PagerSlidingTabStrip;
import com.google.analytics.tracking.android.EasyTracker;
import com.squareup.picasso.Picasso;

import futbol.webapp.ligachile.R;
import futbol.webapp.ligachile.classes.CustomTypefaceSpan;
import futbol.webapp.ligachile.classes.Evento;
import futbol.webapp.ligachile.classes.Jugador;
import futbol.webapp.ligachile.classes.Partido;
import futbol.webapp.ligachile.classes.Utils;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is live at a time as far as the static fields go: onCreate overwrites activity,
 * context and the match data, so an older screen still in the back stack shares them with the
 * newest one.
 */
public class PartidoActivity extends ActionBarActivity {

	/**
	 * Key of the registration id inside the ".regid" preferences file; getRegistrationId reads it
	 * with "" as the default.
	 */
	public final static String PROPERTY_REG_ID = "registration_id";
	
	/**
	 * Match id from the intent, 1 when the extra is absent; static so every fragment's request URL
	 * and the alert key "partido-<id>" can use it.
	 */
	private static int idPartido;
	/**
	 * Copied from "hay_eventos" by loadMainData; initTabs adds the events tab only when it equals
	 * 1, and because initTabs runs right after loadMainData the value always comes from the same
	 * response.
	 */
	private static int hay_eventos = 0;

	/**
	 * Application context, used by initTabs for colour resources.
	 */
	private static Context context;
	/**
	 * The current screen; static helpers and fragment listeners use it for findViewById, toasts,
	 * strings and Picasso.
	 */
	private static Activity activity;
	
	/**
	 * The ".datos" preferences file, read once per onCreate for the image URL prefix.
	 */
	private static SharedPreferences pref;
	/**
	 * prefs is the ".regid" file holding the registration id and one boolean per match alert key;
	 * edit is its shared editor, written from the alert task's background thread.
	 */
	private static SharedPreferences prefs;
	private static SharedPreferences.Editor edit;
	
	/**
	 * Prefix joined to crest and player photo paths by plain concatenation; with the "" default
	 * the paths are used as given.
	 */
	private static String url_imagenes;
	/**
	 * fa draws the icon glyphs of the back, refresh and alert views, tfLight the tab titles,
	 * tfNormal all other text.
	 */
	private static Typeface fa, tfLight, tfNormal;
	/**
	 * Registration id, "" when none is stored; the alert toggle is wired only when it is
	 * non-empty.
	 */
	private static String regId;
	/**
	 * Match state passed by the caller; "Fin." (any case) leaves refresh and alerts unwired and ""
	 * gives a tab list without events. The local variables named estado in loadMainData and
	 * loadMainUI shadow it, so server data never updates this field.
	 */
	private static String estado;
	
	/**
	 * Pixel sizes derived in onCreate from dp values; at density 2.0, dp32 is 64, dp50 is 100 and
	 * dp15 is 30.
	 */
	private static int dp32;
	private static int dp50;
	private static int dp15;

	/**
	 * Created only when null, so one queue survives across screens for the life of the process.
	 */
	private static RequestQueue mRequestQueue;
	/**
	 * Tags set on each request kind; onStop cancels by the four tab tags, while the header request
	 * with REQUEST_MAIN is left to finish.
	 */
	private static final String REQUEST_MAIN = "req_main";
	private static final String REQUEST_EVENTOS = "req_eventos";
	private static final String REQUEST_ALINEACIONES = "req_alineaciones";
	private static final String REQUEST_ALINEACIONES_VISITANTE = "req_alineaciones_visitante";
	private static final String REQUEST_INFORMACION = "req_info";
	
	/**
	 * Latest request of each kind; a fragment's onStart checks isCanceled on its own one to decide
	 * whether to send it again.
	 */
	private static JsonObjectRequest jsObjRequestMain;
	private static JsonObjectRequest jsObjRequestEventos;
	private static JsonObjectRequest jsObjRequestAlineaciones;
	private static JsonObjectRequest jsObjRequestAlineacionesVisitante;
	private static JsonObjectRequest jsObjRequestInformacion;

	/**
	 * Built by loadMainData and read by loadMainUI; replaced by every header response.
	 */
	private static Partido partido;

	/**
	 * mainLoaded turns true in loadMainUI. The tab flags turn true when a page first becomes
	 * visible and its request is queued, not when data arrives, so a failed load is not retried by
	 * swiping back.
	 */
	private static boolean mainLoaded = false;
	private static boolean eventosLoaded = false;
	private static boolean alineacionesLoaded = false;
	private static boolean alineacionesVisitanteLoaded = false;
	private static boolean informacionLoaded = false;
	
	/**
	 * Ordered tab titles as string ids; a pager position indexes this list and the adapter picks
	 * the fragment type from the id found there.
	 */
	private static ArrayList<Integer> CONTENT = new ArrayList<Integer>();

	/**
	 * Pager and strip are created in code by initTabs rather than taken from the layout.
	 */
	private static ViewPager pager;
	private static PagerSlidingTabStrip indicator;

	/**
	 * Adapter over CONTENT, rebuilt by each initTabs call.
	 */
	private static PartidoFragmentAdapter adapter;
	/**
	 * True when the caller passed deAlerta; back then starts MainActivity before this screen
	 * finishes.
	 */
	private static boolean deAlerta;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Setup runs in order: fonts and sizes first, then intent extras, header controls and the
		// first request. Tabs are not built here; they appear only after the header response.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_partido);
		// The header controls come from the layout's own atras, recargar and alertas text views
		// drawn with the icon font.
		getSupportActionBar().hide();
		activity = this;
		context = getApplicationContext();

		// Reading url_imagenes here, before any request, keeps the prefix ready for loadMainUI and
		// the lineup parsers.
		pref = getSharedPreferences(getPackageName() + ".datos",Context.MODE_PRIVATE);
		url_imagenes = pref.getString("url_imagenes", "");

		fa = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
		tfLight = Typeface.createFromAsset(getAssets(), "fonts/Lato-Light.ttf");
		tfNormal = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");

		// applyDimension gives a float pixel value and the int cast truncates it; 15dp at density
		// 1.5 is 22.5 px, stored as 22.
		dp15 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
				this.getResources().getDisplayMetrics());
		dp32 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32,
				this.getResources().getDisplayMetrics());
		dp50 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
				this.getResources().getDisplayMetrics());

		// The two later extras are read the same way; estado has no default, so the intent must
		// carry it for the equalsIgnoreCase check below.
		idPartido = getIntent().getIntExtra("id_partido", 1);
		deAlerta = getIntent().getBooleanExtra("deAlerta", false);
		estado = getIntent().getStringExtra("estado");
		// A new screen loads its tabs again, however the last one was closed.
		mainLoaded = eventosLoaded = alineacionesLoaded = alineacionesVisitanteLoaded = informacionLoaded = false;

		// Volley.newRequestQueue is given the activity, but the queue lives on in the static field
		// after this screen ends.
		if (mRequestQueue == null)
			mRequestQueue = Volley.newRequestQueue(activity);

		TextView atras = (TextView) findViewById(R.id.atras);
		atras.setTypeface(fa);
		atras.setText(R.string.fa_flecha_atras);
		atras.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// The editor is taken once and reused by registerInBackground for each toggle.
		prefs = getGCMPreferences(context);
		edit = prefs.edit();
		regId = getRegistrationId(context);

		// Only matches whose state is not "Fin." (in any case) get the refresh and alert handlers;
		// a finished match keeps those views as the layout defines them.
		if (!estado.equalsIgnoreCase("Fin.")) {
			final TextView recargar = (TextView) findViewById(R.id.recargar);
			recargar.setTypeface(fa);
			recargar.setText(R.string.fa_refresh);
			recargar.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Refresh reloads each event or information fragment that reports isVisible,
					// passing true so the header is parsed again from the same response; lineup
					// pages are not reloaded. Before any fragment exists, getFragments returns
					// null and the header request is sent again instead.
					FragmentManager fm = getSupportFragmentManager();
					List<Fragment> fs = fm.getFragments();
					if (fs != null) {
						for (int i = 0; i < fs.size(); i++) {
							Fragment f = fs.get(i);
							if (f.isVisible()) {
								if (f instanceof EventosFragment) {
									EventosFragment m = (EventosFragment) f;
									m.LoadJSON(true);
								} else if (f instanceof InformacionFragment) {
									InformacionFragment m = (InformacionFragment) f;
									m.LoadJSON(true);
								}
							}
						}
					} else {
						LoadMainJSON();
					}
				}
			});

			final TextView alertas = (TextView) findViewById(R.id.alertas);
			alertas.setTypeface(fa);

			// The alert toggle needs a registration id to send; without one, the view keeps its
			// layout text and gets no listener.
			if (!regId.isEmpty()) {
				// Per-match preference key, e.g. match 345 gives "partido-345";
				// registerInBackground uses it both as the stored flag and as the typeText value
				// sent to the server.
				final String name = "partido-" + idPartido;

				// Absent keys read as false, so a match never toggled shows the off icon.
				boolean activadas = prefs.getBoolean(name, false);
				if (!activadas) {
					alertas.setText(R.string.fa_alertas_off);
				} else {
					alertas.setText(R.string.fa_alertas_on);
				}

				alertas.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// The view stays disabled until onPostExecute re-enables it, so a second
						// tap cannot start another toggle while one is in flight.
						v.setEnabled(false);
						registerInBackground(name, (TextView) v);
					}
				});
			}
		}
		
		LoadMainJSON();
	}

	/**
	 * Flips the alert subscription for the preference key in type. The background step reads the
	 * stored flag, sends activar=1 to subscribe or 0 to unsubscribe, stores the result and returns
	 * it; the UI step then sets the icon from that result.
	 */
	private void registerInBackground(final String type, final TextView v) {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {

				// The current state comes from prefs, not from the icon, so the stored flag alone
				// decides the direction.
				boolean estadoActual = prefs.getBoolean(type, false);

				// Stored true gives activar 0 (turn off); stored false or absent gives 1 (turn
				// on).
				int activar = estadoActual ? 0 : 1;

				AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
				try {
					String url = "http://api.marcador.example/auto/recogeDatos.php"
							+ "?regID=" + regId
							+ "&AppName=aso1_chile" 
							+ "&activar=" + activar 
							+ "&typeText=" + type;
					final HttpGet request = new HttpGet(url);
					// The response body and status are not read; any request that returns without
					// an exception counts as success.
					client.execute(request);
					client.close();
					
					// The new flag is committed synchronously on this background thread before the
					// UI step reads the returned value.
					boolean change = activar == 1;
					edit.putBoolean(type, change);
					edit.commit();

					return change;
				} catch (Exception e) {
					client.close();
					// Toast must be shown on the main thread, so the background step posts it to
					// the activity.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(activity,
									getString(R.string.error_alertas),
									Toast.LENGTH_LONG).show();
						}
					});
					Log.e("aso1_chile", "ERROR DE CONEXIÓN: " + e.toString());

					// On failure the previous state is kept
					boolean change = activar == 0;
					// activar == 0 equals the state read at the start, so the stored flag and the
					// icon both stay as they were.
					edit.putBoolean(type, change);
					edit.commit();

					return change;
				}
			}

			// Runs on the main thread with the value returned above: false shows the off icon and
			// true the on icon.
			protected void onPostExecute(Boolean change) {
				super.onPostExecute(change);

				if (!change) {
					v.setText(R.string.fa_alertas_off);
				} else {
					v.setText(R.string.fa_alertas_on);
				}

				v.setEnabled(true);
			}
		}.execute(null, null, null);
	}

	/**
	 * Builds the tab list, pager and strip in code and adds both views to contenedorAbajo. It is
	 * called from the header response after loadMainData, so estado and hay_eventos are already
	 * set. Each call creates a new adapter and adds another strip and pager to the container.
	 */
	private static void initTabs() {
		// CREAMOS LOS ELEMENTOS DE LA INTERFAZ ********************************
		CONTENT = new ArrayList<Integer>();
		// A "" state gives three tabs, always without events. Any other state puts events first
		// when hay_eventos is 1; e.g. "Fin." with hay_eventos 1 gives [eventos, informacion,
		// local, visitante], so page 0 is events.
		if(estado.equalsIgnoreCase("")){
			CONTENT.add(R.string.informacion);
			CONTENT.add(R.string.alineaciones_local);
			CONTENT.add(R.string.alineaciones_visitante);
		}else{
			if (hay_eventos == 1)
				CONTENT.add(R.string.eventos);
			CONTENT.add(R.string.informacion);
			CONTENT.add(R.string.alineaciones_local);
			CONTENT.add(R.string.alineaciones_visitante);
		}

		pager = new ViewPager(activity);
		// The pager needs a view id because FragmentPagerAdapter uses the container id in its
		// fragment tags; the strip's id is what the pager's BELOW rule refers to.
		pager.setId(Utils.generateViewId());
		adapter = new PartidoFragmentAdapter(
				((ActionBarActivity) activity).getSupportFragmentManager());
		pager.setAdapter(adapter);
		// Three off-screen pages on each side covers every tab when there are at most four, so
		// swiping never destroys a page or its loaded view.
		pager.setOffscreenPageLimit(3);
		
		indicator = new PagerSlidingTabStrip(activity);
		indicator.setId(Utils.generateViewId());
		// The adapter is set before setViewPager because the strip reads titles and count from the
		// pager's adapter.
		indicator.setViewPager(pager);
		indicator.setBackgroundColor(context.getResources().getColor(R.color.tab_background));
		indicator.setIndicatorColor(context.getResources().getColor(R.color.tab_footer_color));
		indicator.setTextColor(Color.WHITE);

		RelativeLayout contenedor = (RelativeLayout) activity.findViewById(R.id.contenedorAbajo);

		RelativeLayout.LayoutParams pagerlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		// Pager fills the space below the strip, which is dp50 tall and spans the width.
		pagerlp.addRule(RelativeLayout.BELOW, indicator.getId());
		
		RelativeLayout.LayoutParams indlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, dp50);

		contenedor.addView(indicator, indlp);
		contenedor.addView(pager, pagerlp);
	}

	/**
	 * Parses a detalles_partido object into a new Partido and refreshes the header. The keys read
	 * with getInt or getString are required: a missing one throws JSONException to the caller's
	 * catch before partido is replaced. "canales" is optional and falls back to "". Called by the
	 * activity's own request and by fragments when mainLoaded is false.
	 */
	public static void loadMainData(JSONObject js) throws JSONException {
		int jornada = js.getInt("jornada");
		String local = js.getString("local");
		String visitante = js.getString("visitante");
		String resultado = js.getString("resultado");
		String fecha = js.getString("fecha");
		String hora = js.getString("hora");
		String estado = js.getString("estado");
		String bandera_local = js.getString("escudo_local");
		String bandera_visitante = js.getString("escudo_visitante");
		String minuto_actual = js.getString("minuto_actual");
		String estadio = js.getString("estadio");
		String foto_estadio = js.getString("foto_estadio");
		// Side effect on the static count that initTabs reads; it must be an int or a numeric
		// string.
		hay_eventos = js.getInt("hay_eventos");
		// Only "canales" gets its own catch, so its absence leaves "" and parsing continues.
		String canalesTV = "";
		try{
			canalesTV = js.getString("canales");
		}catch(JSONException e){
			// No hay información de canales de TV
		}

		// The final constructor argument is passed as null.
		partido = new Partido(idPartido, jornada, local, visitante, resultado,	fecha, hora, estado,
				bandera_local, bandera_visitante, minuto_actual, estadio,
				foto_estadio, null);
		partido.setCanales_tv(canalesTV);

		loadMainUI();
	}
	
	/**
	 * Requests the header JSON; its success handler fills the header through loadMainData and then
	 * builds the tabs. Failures show a toast and leave the spinner and the empty header as they
	 * were.
	 */
	public void LoadMainJSON() {
		TimeZone tz = TimeZone.getDefault();
		// false asks for the standard-time name, so daylight saving is ignored; the short name
		// depends on the device locale, e.g. "GMT-03:00", which Uri.encode sends as "GMT-03%3A00".
		String gtm = tz.getDisplayName(false, TimeZone.SHORT);
		jsObjRequestMain = new JsonObjectRequest(Request.Method.GET,
				"http://api.marcador.example/auto/getJSonFutbol.php?app=aso1_chile&zona=detalle&id_partido="
						+ idPartido + "&gtm=" + Uri.encode(gtm), null,
				new Listener<JSONObject>() {
					public void onResponse(JSONObject json) {
						try {
							// The response wraps the header fields in detalles_partido; a missing
							// wrapper throws JSONException and leads to the error toast.
							JSONObject js = json.getJSONObject("detalles_partido");

							loadMainData(js);
							// initTabs runs only if loadMainData succeeded, so a bad header
							// response leaves the screen without tabs.
							initTabs();
						} catch (JSONException e) {
							e.printStackTrace();
							Log.e("aso1_chile", "JSON Error: " + e.toString());
							Toast.makeText(activity,
									getString(R.string.error_loading),
									Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							e.printStackTrace();
							Log.e("aso1_chile", "JSON Error: " + e.toString());
						}
					}
				}, new ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						Log.e("aso1_chile", "Load data error: "
								+ error.toString());
						Toast.makeText(activity,
								getString(R.string.error_loading),
								Toast.LENGTH_SHORT).show();
					}
				});

		// The tag marks this request, but onStop does not cancel by this tag.
		jsObjRequestMain.setTag(REQUEST_MAIN);
		mRequestQueue.add(jsObjRequestMain);
	}
	
	@SuppressLint("NewApi")
	public static void loadMainUI() {
		ProgressBar cargando = (ProgressBar) activity.findViewById(R.id.cargando);
		cargando.setVisibility(View.GONE);
		
		// From here on, a fragment's first visibility skips the header block.
		mainLoaded = true;

		TextView local = (TextView) activity.findViewById(R.id.equipoLocal);
		TextView visitante = (TextView) activity.findViewById(R.id.equipoVisitante);
		ImageView banderaLocal = (ImageView) activity.findViewById(R.id.banderaLocal);
		ImageView banderaVisitante = (ImageView) activity.findViewById(R.id.banderaVisitante);

		TextView hora = (TextView) activity.findViewById(R.id.hora);
		TextView dia = (TextView) activity.findViewById(R.id.dia);

		local.setTypeface(tfNormal);
		visitante.setTypeface(tfNormal);
		dia.setTypeface(tfNormal);
		hora.setTypeface(tfNormal);

		// Crest URL is the prefix plus the path from the response, resized to a dp32 square; the
		// away crest below works the same way.
		Picasso.with(activity)
				.load(url_imagenes + partido.getBandera_local())
				.resize(dp32, dp32).into(banderaLocal);
		Picasso.with(activity)
				.load(url_imagenes + partido.getBandera_visitante())
				.resize(dp32, dp32).into(banderaVisitante);

		local.setText(partido.getLocal());
		visitante.setText(partido.getVisitante());
		
		// The hora view shows the score when one is present, otherwise the kick-off time.
		if (!partido.getResultado().equals("")) {
			String result = partido.getResultado();
			hora.setText(result);
		} else {
			String result = partido.getHora();
			hora.setText(result);
		}
		
		// A non-empty minute is mapped to a label: "Fin" or "Fin." gives the fin string, "Desc."
		// descanso, "Susp." aplazado, and anything else gets an apostrophe, so "67" becomes "67'".
		// The result is upper-cased with Locale.US.
		if (!partido.getMinuto_actual().equals("")) {
			String estado = partido.getMinuto_actual();

			if (estado.equalsIgnoreCase("Fin")
					|| estado.equalsIgnoreCase("Fin.")) {
				estado = activity.getString(R.string.fin);
			} else if (estado.equals("Desc.")) {
				estado = activity.getString(R.string.descanso);
			} else if (estado.equals("Susp.")) {
				estado = activity.getString(R.string.aplazado);
			} else if (estado.equals("")) {
				estado = activity.getString(R.string.sin_comenzar);
			} else if (!estado.equals("")) {
				estado += "'";
			}

			dia.setText(estado.toUpperCase(Locale.US));
		} else {
			// With no minute, the dia view shows the match date in the device's short date format
			// instead.
			try {
				DateFormat df = DateFormat.getDateInstance(
						DateFormat.SHORT, Locale.getDefault());
				// The date must match "yyyy-MM-dd"; on ParseException the dia view keeps the text
				// it had.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				Date d = sdf.parse(partido.getFecha());
				String strDia = df.format(d);
				dia.setText(strDia);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the stored registration id, or "" when none is stored; the result is never null
	 * because "" is the default.
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			Log.i("aso1_chile", "Registration not found.");
			registrationId = "";
		}
		return registrationId;
	}

	/**
	 * Both the registration id and the per-match alert flags live in this private ".regid" file.
	 */
	private SharedPreferences getGCMPreferences(Context context) {
		return getSharedPreferences(
				context.getPackageName() + ".regid",
				Context.MODE_PRIVATE);
	}

	/**
	 * Clears every loaded flag, then finishes without calling super. When the screen was opened
	 * with deAlerta, MainActivity is started first.
	 */
	public void onBackPressed() {
		mainLoaded = false;
		eventosLoaded = false;
		alineacionesLoaded = false;
		alineacionesVisitanteLoaded = false;
		informacionLoaded = false;
		
		if(deAlerta){
			Intent intent = new Intent(activity, MainActivity.class);
			startActivity(intent);
		}
		
		finish();
	}

	/**
	 * super.onStop runs first. The four tab requests are then cancelled by tag, and each
	 * fragment's onStart sends its own request again if it finds it cancelled. The analytics stop
	 * pairs with the start in onStart.
	 */
	public void onStop() {
		super.onStop();
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(REQUEST_ALINEACIONES);
			mRequestQueue.cancelAll(REQUEST_ALINEACIONES_VISITANTE);
			mRequestQueue.cancelAll(REQUEST_EVENTOS);
			mRequestQueue.cancelAll(REQUEST_INFORMACION);
		}
		// Stop the analytics tracking
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onStart() {
		// Analytics start pairs with the stop in onStop.
		super.onStart();
		// Start the analytics tracking
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	/**
	 * Maps pager positions to fragments through CONTENT. FragmentPagerAdapter calls getItem only
	 * when no fragment for that position exists in the manager yet.
	 */
	private static class PartidoFragmentAdapter extends FragmentPagerAdapter {
		public PartidoFragmentAdapter(FragmentManager supportFragmentManager) {
			super(supportFragmentManager);
		}

		@Override
		public Fragment getItem(int position) {
			// f stays null for an id outside the four cases; initTabs puts only these four ids
			// into CONTENT.
			Fragment f = null;
			switch (CONTENT.get(position)) {
			case R.string.informacion:
				f = InformacionFragment.newInstance();
				break;
			case R.string.eventos:
				f = EventosFragment.newInstance();
				break;
			case R.string.alineaciones_local:
				f = AlineacionFragment.newInstance();
				break;
			case R.string.alineaciones_visitante:
				f = AlineacionVisitanteFragment.newInstance();
				break;
			}
			return f;
		}
		
		@Override
		public CharSequence getPageTitle(int position){

			// The tab title is the string for the position's id, spanned over its whole length
			// with the light font.
			SpannableString s = new SpannableString(activity.getString(CONTENT.get(position)));
	        s.setSpan(new CustomTypefaceSpan("", tfLight), 0, s.length(),
	                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        return s;
		}

		@Override
		public int getCount() {
			// Three or four pages, as chosen by initTabs.
			return CONTENT.size();
		}
	}

	/**
	 * Event timeline page: on first visibility it requests the event list, keeps it in a static
	 * list shared by all instances, and draws one row per event. The row's side and layout come
	 * from each event's destino.
	 */
	public static class EventosFragment extends Fragment {
		private View rootView;
		/**
		 * Replaced by each successful response; loadUI reads from it.
		 */
		private static ArrayList<Evento> eventos = new ArrayList<Evento>();

		public EventosFragment() {
		}

		public static Fragment newInstance() {
			EventosFragment fragment = new EventosFragment();
			return fragment;
		}

		/**
		 * The pager calls this when the page becomes current, possibly before onCreateView, which
		 * is why LoadJSON checks rootView for null. The flag is set right after the request is
		 * queued, so later visits do not request again.
		 */
		public void setUserVisibleHint(boolean isVisibleToUser) {
			super.setUserVisibleHint(isVisibleToUser);
			
			if (isVisibleToUser) {
				if (!eventosLoaded) {
					LoadJSON(!mainLoaded);
					eventosLoaded = true;
				}
			}
		}

		public void onStart() {
			super.onStart();
			// A request that the screen's onStop cancelled is sent again.
			if (eventosLoaded && jsObjRequestEventos.isCanceled())
				LoadJSON(!mainLoaded);
		}

		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			
			rootView = inflater.inflate(R.layout.activity_partido_eventos, container, false);

			return rootView;
		}

		/**
		 * Shows the spinner when the view exists, then requests events with version=1. The
		 * response rebuilds the list, parses the header when loadMain is true, and redraws through
		 * loadUI.
		 */
		public void LoadJSON(final boolean loadMain) {
			if(rootView!=null){
				ProgressBar cargando = (ProgressBar) rootView.findViewById(R.id.cargando);
				cargando.setVisibility(View.VISIBLE);
			}
			
			TimeZone tz = TimeZone.getDefault();
			String gtm = tz.getDisplayName(false, TimeZone.SHORT);
			jsObjRequestEventos = new JsonObjectRequest(Request.Method.GET,
					"http://api.marcador.example/auto/getJSonFutbol.php?app=aso1_chile&zona=detalle&id_partido="
							+ idPartido + "&tipo=eventos&gtm=" + Uri.encode(gtm) + "&version=1", null,
					new Listener<JSONObject>() {
						public void onResponse(JSONObject json) {
							try {
								// A new list is made for each response; if parsing fails partway,
								// the list holds only the events read so far and loadUI is not
								// called.
								eventos = new ArrayList<Evento>();

								JSONArray jsarr = json.getJSONArray("eventos");
								for (int i = 0; i < jsarr.length(); i++) {
									JSONObject jsobj = jsarr.getJSONObject(i);

									// destino picks the row layout in loadUI: 0 left, 1 right, any
									// other value centred.
									int destino = jsobj.getInt("destino");
									int minuto = jsobj.getInt("minuto");
									String accion = jsobj.getString("accion");
									String objeto = jsobj.getString("objeto");
									Evento e = new Evento(minuto, destino,
											accion, objeto);
									eventos.add(e);
								}
								if(loadMain){
									JSONObject js = json.getJSONObject("detalles_partido");
									loadMainData(js);
								}

								// loadUI reads rootView directly, so the view must have been
								// created by the time the response arrives.
								loadUI();
							} catch (JSONException e) {
								e.printStackTrace();
								Log.e("aso1_chile",
										"JSON Error: " + e.toString());
								Toast.makeText(getActivity(),
										getString(R.string.error_loading),
										Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								e.printStackTrace();
								Log.e("aso1_chile",
										"JSON Error: " + e.toString());

							}
						}
					}, new ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							Log.e("aso1_chile",
									"Load data error: " + error.toString());
							Toast.makeText(getActivity(),
									getString(R.string.error_loading),
									Toast.LENGTH_SHORT).show();
						}
					});

			jsObjRequestEventos.setTag(REQUEST_EVENTOS);
			mRequestQueue.add(jsObjRequestEventos);
		}

		/**
		 * Rebuilds the events list view from the static list: it clears the container, shows
		 * textoNo when there are no events, and otherwise adds one row per event inside the scroll
		 * view.
		 */
		public void loadUI() {
			ProgressBar cargando = (ProgressBar) rootView.findViewById(R.id.cargando);
			cargando.setVisibility(View.GONE);

			LinearLayout contenedorEventos = (LinearLayout) rootView.findViewById(R.id.contenedorEventos);
			// Clearing first lets a refresh replace the rows instead of appending to them.
			contenedorEventos.removeAllViews();

			TextView textoNo = (TextView) rootView.findViewById(R.id.textoNo);
			textoNo.setTypeface(tfNormal);
			textoNo.setText(getString(R.string.no_eventos));

			ScrollView scroll = (ScrollView) rootView.findViewById(R.id.scroll);
			if (eventos.size() == 0) {
				textoNo.setVisibility(View.VISIBLE);
				scroll.setVisibility(View.GONE);
			} else {
				textoNo.setVisibility(View.GONE);
				scroll.setVisibility(View.VISIBLE);

				for (int i = 0; i < eventos.size(); i++) {
					Evento e = eventos.get(i);

					LinearLayout.LayoutParams cflp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);

					RelativeLayout contFila = new RelativeLayout(getActivity());

					// Rows alternate backgrounds by index: 0, 2, 4 use bg_fila_par and 1, 3, 5 use
					// bg_fila_impar.
					if (i % 2 == 0) {
						contFila.setBackgroundResource(R.drawable.bg_fila_par);
					} else {
						contFila.setBackgroundResource(R.drawable.bg_fila_impar);
					}
					// Half of dp15 on every side; at density 2.0 that is 30 / 2 = 15 px.
					contFila.setPadding(dp15 / 2, dp15 / 2, dp15 / 2, dp15 / 2);

					LinearLayout fila = new LinearLayout(getActivity());
					fila.setOrientation(LinearLayout.HORIZONTAL);

					int resDrawable = 0;
					String accion = e.getAccion();

					// Maps the action to an icon. "own-goal" and "penalty" reuse the goal icon.
					// "inicio", "fin" and any unlisted action leave 0, which means no image.
					if (accion.equals("yellow-card")) {
						resDrawable = R.drawable.yellow_card;
					} else if (accion.equals("2nd-yellow-card")) {
						resDrawable = R.drawable.second_yellow_card;
					} else if (accion.equals("red-card")) {
						resDrawable = R.drawable.red_card;
					} else if (accion.equals("goal")) {
						resDrawable = R.drawable.goal;
					} else if (accion.equals("own-goal")) {
						resDrawable = R.drawable.goal;
					} else if (accion.equals("penalty-missed")) {
						resDrawable = R.drawable.penalty_missed;
					} else if (accion.equals("penalty")) {
						resDrawable = R.drawable.goal;
					} else if (accion.equals("substitution")) {
						resDrawable = R.drawable.substitution;
					} else if (accion.equalsIgnoreCase("inicio") || accion.equalsIgnoreCase("fin")) {
						resDrawable = 0;
					}

					LinearLayout.LayoutParams ivlp = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					ivlp.gravity = Gravity.CENTER_VERTICAL;
					ImageView iv = new ImageView(getActivity());

					// With 0 the ImageView is still added to the row, but it stays empty.
					if (resDrawable > 0) {
						Picasso.with(getActivity()).load(resDrawable)
								.resize(dp32, dp32).into(iv);
					}

					// Minute label, e.g. 45 becomes "45'".
					String minuto = e.getMinuto() + "'";

					LinearLayout.LayoutParams minlp = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					minlp.gravity = Gravity.CENTER_VERTICAL;
					minlp.setMargins(dp15 / 2, 0, dp15 / 2, 0);
					TextView min = new TextView(getActivity());
					min.setText(minuto);
					min.setTypeface(tfNormal);

					String descripcion = e.getObjeto();

					// Start and end markers in objeto (any case) are replaced by the upper-cased
					// localized strings.
					if(descripcion.equalsIgnoreCase("inicio")){
						descripcion = getString(R.string.inicio_partido).toUpperCase(Locale.US);
					}else if(descripcion.equalsIgnoreCase("fin")){
						descripcion = getString(R.string.fin_partido).toUpperCase(Locale.US);
					}

					// "|" separates lines in the description, so "A|B" is shown on two lines.
					descripcion = descripcion.replace("|", "\r\n");
					
					LinearLayout.LayoutParams desclp = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					desclp.gravity = Gravity.CENTER_VERTICAL;
					desclp.setMargins(dp15 / 2, 0, dp15 / 2, 0);
					TextView desc = new TextView(getActivity());
					desc.setText(descripcion);
					desc.setTypeface(tfNormal);

					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					// destino 0 orders icon, minute, text from the left. 1 mirrors that order and
					// aligns the row to the right edge. Any other value centres the row with icon
					// and text and no minute.
					if (e.getDestino() == 0) {
						desc.setGravity(Gravity.LEFT);
						fila.addView(iv, ivlp);
						fila.addView(min, minlp);
						fila.addView(desc, desclp);
					} else if (e.getDestino() == 1) {
						lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						desc.setGravity(Gravity.RIGHT);
						fila.addView(desc, desclp);
						fila.addView(min, minlp);
						fila.addView(iv, ivlp);
					} else {
						lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
						desc.setGravity(Gravity.CENTER);
						fila.addView(iv, ivlp);
						fila.addView(desc, desclp);
					}

					contFila.addView(fila, lp);
					contenedorEventos.addView(contFila, cflp);
				}
			}
		}
	}

	/**
	 * Home team lineup page. It requests the lineups, groups the jugadores_local entries by their
	 * tipo value, and draws a table with a header row and one row per player for each group.
	 * Unlike the events page, its data lives in instance fields.
	 */
	public static class AlineacionFragment extends Fragment {
		private View rootView;
		/**
		 * Insertion-ordered map from tipo to players; the display order comes from
		 * cabecerasAlineacion, not from this map.
		 */
		private LinkedHashMap<String, ArrayList<Jugador>> jugadoresLocal = new LinkedHashMap<String, ArrayList<Jugador>>();
		/**
		 * Fixed display order filled by LoadJSON: "titulares" then "suplentes". Players whose tipo
		 * is any other value are stored in the map but never drawn.
		 */
		private ArrayList<String> cabecerasAlineacion = new ArrayList<String>();

		public AlineacionFragment() {
		}

		public static Fragment newInstance() {
			AlineacionFragment fragment = new AlineacionFragment();
			return fragment;
		}

		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			
			rootView = inflater.inflate(R.layout.activity_partido_alineaciones, container, false);
			return rootView;
		}

		/**
		 * The flag is set once the first request is queued, so swiping back to the page does not
		 * request again.
		 */
		public void setUserVisibleHint(boolean isVisibleToUser) {
			super.setUserVisibleHint(isVisibleToUser);
			
			if (isVisibleToUser) {
				if (!alineacionesLoaded) {
					LoadJSON(!mainLoaded);
					alineacionesLoaded = true;
				}
			}
		}

		public void onStart() {
			super.onStart();
			// A request that the screen's onStop cancelled is sent again.
			if (alineacionesLoaded && jsObjRequestAlineaciones.isCanceled())
				LoadJSON(!mainLoaded);
		}

		/**
		 * Sends the tipo=alineaciones request and parses only the home players from it. The header
		 * is parsed too when loadMain is true. The table is drawn only if the fragment is still
		 * added.
		 */
		public void LoadJSON(final boolean loadMain) {
			
			if(rootView!=null){
				ProgressBar cargando = (ProgressBar) rootView.findViewById(R.id.cargando);
				cargando.setVisibility(View.VISIBLE);
			}
			
			// Headers are reset on every load, so the order never holds duplicates.
			cabecerasAlineacion = new ArrayList<String>();
			cabecerasAlineacion.add("titulares");
			cabecerasAlineacion.add("suplentes");
			TimeZone tz = TimeZone.getDefault();
			String gtm = tz.getDisplayName(false, TimeZone.SHORT);
			jsObjRequestAlineaciones = new JsonObjectRequest(Request.Method.GET,
					"http://api.marcador.example/auto/getJSonFutbol.php?app=aso1_chile&zona=detalle&id_partido="
							+ idPartido + "&tipo=alineaciones&gtm=" + Uri.encode(gtm),
					null, new Listener<JSONObject>() {
						public void onResponse(JSONObject json) {
							try {
								JSONObject js = json.getJSONObject("alineaciones");

								jugadoresLocal = new LinkedHashMap<String, ArrayList<Jugador>>();
								// Jugadores local ----------------------------
								JSONArray jsarr = js.getJSONArray("jugadores_local");
								for (int i = 0; i < jsarr.length(); i++) {
									JSONObject jsobj = jsarr.getJSONObject(i);
									int id_jugador = jsobj.getInt("id_jugador");
									String dorsal = jsobj.getString("dorsal");
									String nombre = jsobj.getString("nombre");
									String foto = jsobj.getString("foto");
									String posicion = jsobj.getString("posicion");
									String tipo = jsobj.getString("tipo");

									// Photo URL is the prefix plus the foto path, even when foto
									// is "".
									Jugador j = new Jugador(id_jugador, dorsal, nombre, url_imagenes + foto, posicion);
									j.setTipo(tipo);

									// Appends to the list for this tipo, creating it on first use;
									// e.g. three "titulares" entries then one "suplentes" give
									// {titulares=[3 players], suplentes=[1]}.
									ArrayList<Jugador> alJugador = jugadoresLocal.get(tipo);
									if (alJugador == null)
										alJugador = new ArrayList<Jugador>();

									alJugador.add(j);
									jugadoresLocal.put(tipo, alJugador);
								}
								if(loadMain){
									JSONObject jsm = json.getJSONObject("detalles_partido");
									loadMainData(jsm);
								}
								
								// The response can arrive after the fragment is detached; loadUI
								// needs getActivity and getString, so it is skipped then.
								if (isAdded())
									loadUI();
							} catch (JSONException e) {
								e.printStackTrace();
								Log.e("aso1_chile",
										"JSON Error: " + e.toString());
								Toast.makeText(getActivity(),
										getString(R.string.error_loading),
										Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								e.printStackTrace();
								Log.e("aso1_chile",
										"JSON Error: " + e.toString());
							}
						}
					}, new ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							Log.e("aso1_chile",
									"Load data error: " + error.toString());
							Toast.makeText(getActivity(),
									getString(R.string.error_loading),
									Toast.LENGTH_SHORT).show();
						}
					});

			jsObjRequestAlineaciones.setTag(REQUEST_ALINEACIONES);
			mRequestQueue.add(jsObjRequestAlineaciones);
		}

		/**
		 * Draws the lineup table. An empty map shows textoNo. Otherwise, for each header in order
		 * with a non-empty group, it adds a header row and then one row per player with photo,
		 * name and position.
		 */
		public void loadUI() {

			// Player rows alternate these two colours by index within their group, starting with
			// the lighter one.
			int[] colors = { Color.parseColor("#fcfcfc"), Color.parseColor("#f2f2f2") };

			ProgressBar cargando = (ProgressBar) rootView.findViewById(R.id.cargando);
			cargando.setVisibility(View.GONE);

			TextView textoNo = (TextView) rootView.findViewById(R.id.textoNo);
			textoNo.setTypeface(tfNormal);
			textoNo.setText(getString(R.string.no_alineaciones));

			ScrollView scroll = (ScrollView) rootView.findViewById(R.id.scroll);
			if (jugadoresLocal.size() == 0) {
				textoNo.setVisibility(View.VISIBLE);
				scroll.setVisibility(View.GONE);
			} else {
				textoNo.setVisibility(View.GONE);
				scroll.setVisibility(View.VISIBLE);

				TableLayout tabla = (TableLayout) rootView.findViewById(R.id.contenedorJugadores);
				FrameLayout.LayoutParams slp = new FrameLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				tabla.setLayoutParams(slp);

				for (int i = 0; i < cabecerasAlineacion.size(); i++) {
					String cabecera = cabecerasAlineacion.get(i);
					ArrayList<Jugador> jLocal = jugadoresLocal.get(cabecera);

					// A missing or empty group gets no header row at all.
					if (jLocal != null && jLocal.size() > 0) {
						TableRow tr = new TableRow(getActivity());
						tr.setBackgroundResource(R.drawable.bg_header);
						tr.setPadding(30, 30, 30, 30);

						TextView th = new TextView(getActivity());
						th.setText(cabecera.toUpperCase(Locale.US));
						th.setTextColor(Color.parseColor("#444444"));
						th.setTypeface(tfNormal);
						tr.addView(th);
						tabla.addView(tr);

						try {
							for (int j = 0; j < jLocal.size(); j++) {
								TableRow tr1 = new TableRow(getActivity());
								tr1.setBackgroundColor(colors[j % 2]);

								RelativeLayout rlLocal = new RelativeLayout(getActivity());
								rlLocal.setPadding(15, 15, 0, 15);
								try {
									Jugador j1 = jLocal.get(j);

									ImageView foto = new ImageView(getActivity());
									// The placeholder stays if the photo string is "" or the load
									// fails; Picasso replaces it otherwise.
									foto.setImageResource(R.drawable.px);
									if (!j1.getFoto().equals("")) {
										Picasso.with(activity)
												.load(j1.getFoto())
												.into(foto);
									}

									// 48 and 15 here are raw pixels, not dp, so the photo's
									// on-screen size changes with screen density.
									RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(
											48, 48);
									rlp1.setMargins(0, 0, 15, 0);
									rlp1.addRule(RelativeLayout.CENTER_VERTICAL);

									foto.setLayoutParams(rlp1);
									// Ids j+100 and j+200 only need to be unique inside this row's
									// RelativeLayout so the RIGHT_OF and BELOW rules resolve; e.g.
									// player 3 gets 103 and 203.
									foto.setId(j + 100);
									rlLocal.addView(foto);

									TextView nombre = new TextView(getActivity());
									nombre.setText(j1.getNombre());
									nombre.setTypeface(tfNormal);
									nombre.setSingleLine();
									nombre.setEllipsize(TextUtils.TruncateAt.MARQUEE);
									nombre.setTextColor(Color.parseColor("#444444"));

									RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(
											RelativeLayout.LayoutParams.FILL_PARENT,
											RelativeLayout.LayoutParams.WRAP_CONTENT);
									rlp2.addRule(RelativeLayout.RIGHT_OF,
											foto.getId());

									nombre.setLayoutParams(rlp2);
									nombre.setId(j + 200);
									nombre.setPadding(0, 0, 2, 0);
									rlLocal.addView(nombre);

									TextView posicion = new TextView(getActivity());
									posicion.setText(j1.getPosicion());
									posicion.setTypeface(tfNormal);
									posicion.setSingleLine();
									posicion.setEllipsize(TextUtils.TruncateAt.MARQUEE);
									posicion.setTextColor(Color.parseColor("#888888"));
									RelativeLayout.LayoutParams rlp3 = new RelativeLayout.LayoutParams(
											RelativeLayout.LayoutParams.FILL_PARENT,
											RelativeLayout.LayoutParams.WRAP_CONTENT);

									rlp3.addRule(RelativeLayout.RIGHT_OF,
											foto.getId());
									rlp3.addRule(RelativeLayout.BELOW,
											nombre.getId());

									posicion.setLayoutParams(rlp3);
									rlLocal.addView(posicion);
								} catch (IndexOutOfBoundsException e) {
								}

								TableRow.LayoutParams lp1 = new TableRow.LayoutParams(
										LayoutParams.FILL_PARENT,
										LayoutParams.WRAP_CONTENT);
								tr1.addView(rlLocal, lp1);

								TableLayout.LayoutParams lpt = new TableLayout.LayoutParams(
										LayoutParams.FILL_PARENT,
										LayoutParams.WRAP_CONTENT);
								tabla.addView(tr1, lpt);
							}
						} catch (NullPointerException e) {
							Log.e("aso1_chile", e.toString());
						}
					}
				}
			}
		}
	}

	/**
	 * Away team lineup page, working like the home page. It reads the jugadores_visitante array
	 * from the same tipo=alineaciones response, under its own loaded flag, request field and
	 * cancel tag.
	 */
	public static class AlineacionVisitanteFragment extends Fragment {
		private View rootView;
		/**
		 * Insertion-ordered map from tipo to away players; only the "titulares" and "suplentes"
		 * groups are drawn.
		 */
		private LinkedHashMap<String, ArrayList<Jugador>> jugadoresVisitante = new LinkedHashMap<String, ArrayList<Jugador>>();
		private ArrayList<String> cabecerasAlineacion = new ArrayList<String>();

		public AlineacionVisitanteFragment() {
		}

		public static Fragment newInstance() {
			AlineacionVisitanteFragment fragment = new AlineacionVisitanteFragment();
			return fragment;
		}

		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			rootView = inflater.inflate(R.layout.activity_partido_alineaciones,
					container, false);

			return rootView;
		}

		public void setUserVisibleHint(boolean isVisibleToUser) {
			super.setUserVisibleHint(isVisibleToUser);
			
			if (isVisibleToUser) {
				// The first time the page becomes visible, this sends the request once and marks
				// it so later visits do not repeat it.
				if (!alineacionesVisitanteLoaded) {
					LoadJSON(!mainLoaded);
					alineacionesVisitanteLoaded = true;
				}
			}
		}

		public void onStart() {
			super.onStart();
			// A request that the screen's onStop cancelled is sent again.
			if (alineacionesVisitanteLoaded && jsObjRequestAlineacionesVisitante.isCanceled())
				LoadJSON(!mainLoaded);
		}

		/**
		 * Same URL as the home lineup request; only the parsed array differs, so each lineup page
		 * makes its own call.
		 */
		public void LoadJSON(final boolean loadMain) {
			if(rootView!=null){
				ProgressBar cargando = (ProgressBar) rootView.findViewById(R.id.cargando);
				cargando.setVisibility(View.VISIBLE);
			}
			
			cabecerasAlineacion = new ArrayList<String>();
			cabecerasAlineacion.add("titulares");
			cabecerasAlineacion.add("suplentes");
			TimeZone tz = TimeZone.getDefault();
			String gtm = tz.getDisplayName(false, TimeZone.SHORT);
			jsObjRequestAlineacionesVisitante = new JsonObjectRequest(Request.Method.GET,
					"http://api.marcador.example/auto/getJSonFutbol.php?app=aso1_chile&zona=detalle&id_partido="
							+ idPartido + "&tipo=alineaciones&gtm=" + Uri.encode(gtm),
					null, new Listener<JSONObject>() {
						public void onResponse(JSONObject json) {
							try {
								JSONObject js = json.getJSONObject("alineaciones");

								jugadoresVisitante = new LinkedHashMap<String, ArrayList<Jugador>>();
								// Jugadores visitante ----------------------------
								JSONArray jsarr = js.getJSONArray("jugadores_visitante");
								for (int i = 0; i < jsarr.length(); i++) {
									JSONObject jsobj = jsarr.getJSONObject(i);
									int id_jugador = jsobj.getInt("id_jugador");
									String dorsal = jsobj.getString("dorsal");
									String nombre = jsobj.getString("nombre");
									String foto = jsobj.getString("foto");
									String posicion = jsobj.getString("posicion");
									String tipo = jsobj.getString("tipo");

									Jugador j = new Jugador(id_jugador, dorsal, nombre,
											url_imagenes + foto, posicion);
									j.setTipo(tipo);

									// Groups by tipo in first-seen order, as the home page does.
									ArrayList<Jugador> alJugador = jugadoresVisitante.get(tipo);
									if (alJugador == null)
										alJugador = new ArrayList<Jugador>();

									alJugador.add(j);
									jugadoresVisitante.put(tipo, alJugador);
								}
								if(loadMain){
									JSONObject jsm = json.getJSONObject("detalles_partido");
									loadMainData(jsm);
								}

								// Skipped when the fragment is no longer added, since loadUI needs
								// its activity.
								if (isAdded())
									loadUI();
							} catch (JSONException e) {
								e.printStackTrace();
								Log.e("aso1_chile",
										"JSON Error: " + e.toString());
								Toast.makeText(getActivity(),
										getString(R.string.error_loading),
										Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								e.printStackTrace();
								Log.e("aso1_chile",
										"JSON Error: " + e.toString());
							}
						}
					}, new ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							Log.e("aso1_chile",
									"Load data error: " + error.toString());
							Toast.makeText(getActivity(),
									getString(R.string.error_loading),
									Toast.LENGTH_SHORT).show();
						}
					});

			jsObjRequestAlineacionesVisitante.setTag(REQUEST_ALINEACIONES_VISITANTE);
			mRequestQueue.add(jsObjRequestAlineacionesVisitante);
		}

		/**
		 * Same table construction as the home lineup, fed from jugadoresVisitante.
		 */
		public void loadUI() {

			int[] colors = { Color.parseColor("#fcfcfc"), Color.parseColor("#f2f2f2") };

			ProgressBar cargando = (ProgressBar) rootView.findViewById(R.id.cargando);
			cargando.setVisibility(View.GONE);

			TextView textoNo = (TextView) rootView.findViewById(R.id.textoNo);
			textoNo.setTypeface(tfNormal);
			textoNo.setText(getString(R.string.no_alineaciones));

			ScrollView scroll = (ScrollView) rootView.findViewById(R.id.scroll);
			if (jugadoresVisitante.size() == 0) {
				textoNo.setVisibility(View.VISIBLE);
				scroll.setVisibility(View.GONE);
			} else {
				textoNo.setVisibility(View.GONE);
				scroll.setVisibility(View.VISIBLE);

				TableLayout tabla = (TableLayout) rootView.findViewById(R.id.contenedorJugadores);
				FrameLayout.LayoutParams slp = new FrameLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				tabla.setLayoutParams(slp);

				for (int i = 0; i < cabecerasAlineacion.size(); i++) {
					String cabecera = cabecerasAlineacion.get(i);
					// Groups other than the two fixed headers are not reached by this loop.
					ArrayList<Jugador> jVisitante = jugadoresVisitante.get(cabecera);

					if (jVisitante != null && jVisitante.size() > 0) {
						TableRow tr = new TableRow(getActivity());
						tr.setBackgroundResource(R.drawable.bg_header);
						tr.setPadding(30, 30, 30, 30);

						TextView th = new TextView(getActivity());
						th.setText(cabecera.toUpperCase(Locale.US));
						th.setTextColor(Color.parseColor("#444444"));
						th.setTypeface(tfNormal);
						tr.addView(th);
						tabla.addView(tr);

						try {
							for (int j = 0; j < jVisitante.size(); j++) {
								TableRow tr1 = new TableRow(getActivity());
								tr1.setBackgroundColor(colors[j % 2]);

								RelativeLayout rlVisitante = new RelativeLayout(getActivity());
								rlVisitante.setPadding(15, 15, 0, 15);
								try {
									Jugador j1 = jVisitante.get(j);

									ImageView foto = new ImageView(getActivity());
									foto.setImageResource(R.drawable.px);
									if (!j1.getFoto().equals("")) {
										Picasso.with(activity)
												.load(j1.getFoto())
												.into(foto);
									}

									RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(
											48, 48);
									rlp1.setMargins(0, 0, 15, 0);
									rlp1.addRule(RelativeLayout.CENTER_VERTICAL);

									foto.setLayoutParams(rlp1);
									// Row-local ids, e.g. player 0 gets 100 for the photo and 200
									// for the name; each row has its own RelativeLayout, so ids
									// repeat safely between rows.
									foto.setId(j + 100);
									rlVisitante.addView(foto);

									TextView nombre = new TextView(getActivity());
									nombre.setText(j1.getNombre());
									nombre.setTypeface(tfNormal);
									nombre.setSingleLine();
									nombre.setEllipsize(TextUtils.TruncateAt.MARQUEE);
									nombre.setTextColor(Color.parseColor("#444444"));

									RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(
											RelativeLayout.LayoutParams.FILL_PARENT,
											RelativeLayout.LayoutParams.WRAP_CONTENT);
									rlp2.addRule(RelativeLayout.RIGHT_OF,
											foto.getId());

									nombre.setLayoutParams(rlp2);
									nombre.setId(j + 200);
									nombre.setPadding(0, 0, 2, 0);
									rlVisitante.addView(nombre);

									TextView posicion = new TextView(getActivity());
									posicion.setText(j1.getPosicion());
									posicion.setTypeface(tfNormal);
									posicion.setSingleLine();
									posicion.setEllipsize(TextUtils.TruncateAt.MARQUEE);
									posicion.setTextColor(Color.parseColor("#888888"));
									RelativeLayout.LayoutParams rlp3 = new RelativeLayout.LayoutParams(
											RelativeLayout.LayoutParams.FILL_PARENT,
											RelativeLayout.LayoutParams.WRAP_CONTENT);

									rlp3.addRule(RelativeLayout.RIGHT_OF,
											foto.getId());
									rlp3.addRule(RelativeLayout.BELOW,
											nombre.getId());

									posicion.setLayoutParams(rlp3);
									rlVisitante.addView(posicion);
								} catch (IndexOutOfBoundsException e) {
								}

								TableRow.LayoutParams lp1 = new TableRow.LayoutParams(
										LayoutParams.FILL_PARENT,
										LayoutParams.WRAP_CONTENT);
								tr1.addView(rlVisitante, lp1);

								TableLayout.LayoutParams lpt = new TableLayout.LayoutParams(
										LayoutParams.FILL_PARENT,
										LayoutParams.WRAP_CONTENT);
								tabla.addView(tr1, lpt);
							}
						} catch (NullPointerException e) {
							Log.e("aso1_chile", e.toString());
						}
					}
				}
			}
		}
	}

	/**
	 * Match information page. It requests tipo=informacion and builds two blocks in code: stadium,
	 * capacity, referee and TV channels, then the two coaches. It parses the header from the same
	 * detalles_partido object when loadMain is true.
	 */
	public static class InformacionFragment extends Fragment {
		private View rootView;

		public InformacionFragment() {
		}

		public static Fragment newInstance() {
			InformacionFragment fragment = new InformacionFragment();
			return fragment;
		}

		public void setUserVisibleHint(boolean isVisibleToUser) {
			super.setUserVisibleHint(isVisibleToUser);

			if (isVisibleToUser) {
				// As on the other pages, the request goes out on first visibility and the flag
				// blocks repeats.
				if (!informacionLoaded) {
					LoadJSON(!mainLoaded);
					informacionLoaded = true;
				}
			}
		}

		public void onStart() {
			super.onStart();
			// A request that the screen's onStop cancelled is sent again.
			if (informacionLoaded && jsObjRequestInformacion.isCanceled())
				LoadJSON(!mainLoaded);
		}

		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			rootView = inflater.inflate(R.layout.activity_partido_informacion,
					container, false);

			return rootView;
		}

		/**
		 * Refresh calls this with true, which also updates the header from the information
		 * response.
		 */
		public void LoadJSON(final boolean loadMain) {
			if (rootView != null) {
				ProgressBar cargando = (ProgressBar) rootView.findViewById(R.id.cargando);
				cargando.setVisibility(View.VISIBLE);
			}

			TimeZone tz = TimeZone.getDefault();
			String gtm = tz.getDisplayName(false, TimeZone.SHORT);

			jsObjRequestInformacion = new JsonObjectRequest(Request.Method.GET,
					"http://api.marcador.example/auto/getJSonFutbol.php?app=aso1_chile&zona=detalle&id_partido="
							+ idPartido + "&tipo=informacion&gtm=" + Uri.encode(gtm), null,
					new Listener<JSONObject>() {
						public void onResponse(JSONObject json) {
							try {
								// The spinner is hidden as the first step, so it stays hidden even
								// if parsing then fails; rootView must exist by the time the
								// response arrives.
								ProgressBar cargando = (ProgressBar) rootView.findViewById(R.id.cargando);
								cargando.setVisibility(View.GONE);

								JSONObject js = json.getJSONObject("detalles_partido");

								String estadio = js.getString("estadio");
								String capacidad_estadio = js.getString("capacidad_estadio");
								String entrenador_local = js.getString("entrenador_local");
								String entrenador_visitante = js.getString("entrenador_visitante");
								String arbitro = js.getString("arbitro");
								// These three values are discarded, but getString still throws if
								// a key is missing, so the response must contain them.
								js.getString("racha_local");
								js.getString("racha_visitante");
								js.getString("pronostico");
								// Required here, unlike in loadMainData: a missing "canales"
								// aborts the whole page.
								String canales_tv =	js.getString("canales");

								// Numeric capacity gets the default locale's grouping, e.g.
								// "45000" shows as "45,000" in English or "45.000" in Spanish; a
								// non-numeric value stays as received.
								if (!capacidad_estadio.equals("")) {
									try {
										int cap = Integer
												.parseInt(capacidad_estadio);
										DecimalFormat formatter = (DecimalFormat) NumberFormat
												.getInstance();
										capacidad_estadio = formatter
												.format(cap);
									} catch (Exception e) {
									}
								}

								// Empty stadium, capacity and coach values show "-"; an empty
								// referee or channel list omits its line instead.
								if (estadio.equals("")) {
									estadio = "-";
								}
								if (capacidad_estadio.equals("")) {
									capacidad_estadio = "-";
								}
								if (entrenador_local.equals("")) {
									entrenador_local = "-";
								}
								if (entrenador_visitante.equals("")) {
									entrenador_visitante = "-";
								}

								// Clearing the container lets a refresh replace both blocks
								// instead of stacking new copies.
								LinearLayout contenedorInformacion = (LinearLayout) rootView
										.findViewById(R.id.contenedorInformacion);
								contenedorInformacion.removeAllViews();

								LinearLayout.LayoutParams infolp = new LinearLayout.LayoutParams(
										LayoutParams.FILL_PARENT,
										LayoutParams.WRAP_CONTENT);

								RelativeLayout infoEstadio = new RelativeLayout(
										getActivity());
								infoEstadio
										.setBackgroundResource(R.drawable.bg_fila_par);
								infoEstadio.setPadding(dp15, dp15, dp15, dp15);

								TextView tvestadio = new TextView(getActivity());
								tvestadio.setId(Utils.generateViewId());
								tvestadio.setTypeface(tfNormal);
								tvestadio.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
								tvestadio.setText(Html
										.fromHtml("<strong>"
												+ getString(R.string.estadio)
												+ ": </strong>" + estadio));
								tvestadio.setTextColor(Color.parseColor("#777777"));
								RelativeLayout.LayoutParams caplp = new RelativeLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT);
								// Capacity sits under the stadium line with a third of dp15 on
								// top, e.g. 30 / 3 = 10 px.
								caplp.addRule(RelativeLayout.BELOW, tvestadio.getId());
								caplp.setMargins(0, dp15/3, 0, 0);

								TextView tvcapacidad = new TextView(getActivity());
								tvcapacidad.setId(Utils.generateViewId());
								tvcapacidad.setTypeface(tfNormal);
								tvcapacidad.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
								tvcapacidad.setText(Html
										.fromHtml("<strong>"
												+ getString(R.string.capacidad)
												+ ": </strong>"
												+ capacidad_estadio));
								tvcapacidad.setTextColor(Color.parseColor("#777777"));
								
								// Always created, but given an id, text and a place in the block
								// only when channels are non-empty.
								TextView tvcanales = new TextView(getActivity());
								if(!canales_tv.equalsIgnoreCase("")){
									tvcanales.setId(Utils.generateViewId());
									tvcanales.setTypeface(tfNormal);
									tvcanales.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
									tvcanales.setText(Html
											.fromHtml("<strong>"
													+ getString(R.string.canales_tv)
													+ ": </strong>"
													+ canales_tv));
									tvcanales.setTextColor(Color.parseColor("#777777"));
								}
								
								RelativeLayout.LayoutParams canlp = new RelativeLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT);
								canlp.setMargins(0, dp15 / 3, 0, 0);
									
								// Lines stack as stadium, capacity, referee if present, then
								// channels under whichever of referee or capacity is last; e.g. no
								// referee with channels puts channels directly under capacity.
								if(!arbitro.equalsIgnoreCase("")){
									RelativeLayout.LayoutParams arblp = new RelativeLayout.LayoutParams(
											LayoutParams.WRAP_CONTENT,
											LayoutParams.WRAP_CONTENT);
									arblp.addRule(RelativeLayout.BELOW, tvcapacidad.getId());
									arblp.setMargins(0, dp15 / 3, 0, 0);
									
									TextView tvarbitro = new TextView(getActivity());
									tvarbitro.setId(Utils.generateViewId());
									tvarbitro.setTypeface(tfNormal);
									tvarbitro.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
									tvarbitro.setText(Html
											.fromHtml("<strong>"
													+ getString(R.string.arbitro)
													+ ": </strong>" + arbitro));
									tvarbitro.setTextColor(Color.parseColor("#777777"));

									infoEstadio.addView(tvarbitro, arblp);
									
									if(!canales_tv.equalsIgnoreCase("")){
										canlp.addRule(RelativeLayout.BELOW, tvarbitro.getId());
										infoEstadio.addView(tvcanales, canlp);
									}
								}else{
									if(!canales_tv.equalsIgnoreCase("")){
										canlp.addRule(RelativeLayout.BELOW, tvcapacidad.getId());
										infoEstadio.addView(tvcanales, canlp);
									}
								}

								// Order of adding does not matter for placement, since each line's
								// position comes from BELOW rules on generated ids.
								infoEstadio.addView(tvestadio);
								infoEstadio.addView(tvcapacidad, caplp);

								RelativeLayout infoEntrenadores = new RelativeLayout(getActivity());
								infoEntrenadores.setBackgroundResource(R.drawable.bg_fila_impar);
								infoEntrenadores.setPadding(dp15, dp15, dp15, dp15);

								TextView tvlocal = new TextView(getActivity());
								tvlocal.setId(Utils.generateViewId());
								tvlocal.setTypeface(tfNormal);
								tvlocal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
								tvlocal.setText(Html
										.fromHtml("<strong>"
												+ getString(R.string.entrenador_local)
												+ ": </strong>"
												+ entrenador_local));
								tvlocal.setTextColor(Color.parseColor("#777777"));
								RelativeLayout.LayoutParams vislp = new RelativeLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT);
								// The away coach line sits below the home coach line, with the
								// same small top margin.
								vislp.addRule(RelativeLayout.BELOW, tvlocal.getId());
								vislp.setMargins(0, dp15/3, 0, 0);

								TextView tvvisitante = new TextView(getActivity());
								tvvisitante.setId(Utils.generateViewId());
								tvvisitante.setTypeface(tfNormal);
								tvvisitante.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
								tvvisitante.setText(Html
										.fromHtml("<strong>"
												+ getString(R.string.entrenador_visitante)
												+ ": </strong>"
												+ entrenador_visitante));
								tvvisitante.setTextColor(Color.parseColor("#777777"));

								infoEntrenadores.addView(tvlocal);
								infoEntrenadores.addView(tvvisitante, vislp);

								// Both blocks share infolp, filling the width in a vertical list.
								contenedorInformacion.addView(infoEstadio, infolp);
								contenedorInformacion.addView(infoEntrenadores, infolp);

								// Runs after the page is built, so a header parse error still
								// leaves the information shown and only adds the error toast.
								if(loadMain){
									loadMainData(js);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Log.e("aso1_chile",
										"JSON Error: " + e.toString());
								Toast.makeText(getActivity(),
										getString(R.string.error_loading),
										Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								e.printStackTrace();
								Log.e("aso1_chile",
										"JSON Error: " + e.toString());
							}
						}
					}, new ErrorListener() {
						public void onErrorResponse(VolleyError error) {
							Log.e("aso1_chile",
									"Load data error: " + error.toString());
							Toast.makeText(getActivity(),
									getString(R.string.error_loading),
									Toast.LENGTH_SHORT).show();
						}
					});

			jsObjRequestInformacion.setTag(REQUEST_INFORMACION);
			mRequestQueue.add(jsObjRequestInformacion);
		}
	}
}
