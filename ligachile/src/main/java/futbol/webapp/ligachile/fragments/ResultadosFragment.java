/*
 * Shows a league's rounds as swipeable tabs, each listing that round's matches grouped by date.
 * The outer fragment fetches the round names and the current round number through Volley. It then
 * builds a ViewPager and tab strip in code and adds them to the layout's container. The pager's
 * adapter creates one inner fragment per round, which fetches its own round, groups the matches by
 * parsed day and fills an expandable list whose child taps open the match screen. The request
 * queue, round titles, current round and font are static and shared by both levels, so the outer
 * onCreate must run before any round loads.
 */
package futbol.webapp.ligachile.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.LongSparseArray;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.astuetz.PagerSlidingTabStrip;

import futbol.webapp.ligachile.R;
import futbol.webapp.ligachile.adapters.ExpandableCalendarioAdapter;
import futbol.webapp.ligachile.classes.CustomTypefaceSpan;
import futbol.webapp.ligachile.classes.Partido;
import futbol.webapp.ligachile.classes.Utils;
import futbol.webapp.ligachile.views.PartidoActivity;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultadosFragment extends RefreshableFragment {
	/**
	 * Shared with the inner round pages, which use it for their no-results text, and with the tab
	 * titles.
	 */
	private static Typeface tfNormal;
	/**
	 * Tab strip height in pixels; at a display density of 2.0 the 50dp becomes 100 px.
	 */
	private static int dp50;
	/**
	 * Tab titles in server order; index i is the page for round i + 1, matching the jornada=pos+1
	 * parameter in LoadJSON.
	 */
	private static ArrayList<String> jornadas = new ArrayList<String>();
	private FragmentManager mChildFragmentManager;
	/**
	 * One-based round number from the server, hence the minus one wherever it selects a pager
	 * page.
	 */
	private static int jornadaActual;
	private PagerSlidingTabStrip indicator;

	/**
	 * Tags let onStop cancel the outer request and every round request with two calls.
	 */
	private static final String REQUEST_DATA = "req_competicion";
	private static final String REQUEST_JORNADA = "req_jornada";
	
    private static RequestQueue mRequestQueue;
    /**
     * Kept after sending so onStart can tell whether onStop cancelled it.
     */
    private static JsonObjectRequest jsObjRequestData;

	private JornadaFragmentAdapter adapter;
	private ViewPager pager;
	private View rootView;
	
	public static Fragment newInstance() {
		Fragment f = new ResultadosFragment();
		return f;
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		tfNormal = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Regular.ttf");
		dp50 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        // The queue is created once and reused by later instances and by every round page.
        if (mRequestQueue == null)
        	mRequestQueue = Volley.newRequestQueue(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_jornadas, container, false);
		
		// Only an attached fragment can hand out its child fragment manager, which the pager
		// adapter needs.
		if (isAdded()) {
			mChildFragmentManager = getChildFragmentManager();
			loadData();
		}

		return rootView;
	}

	@Override
	public void onRefreshFragment() {
		// Does nothing until loadData's response has built the pager and adapter; then a new
		// adapter is attached and the pager is put back on the current round.
		if (isAdded() && isVisible()) {
			if (pager != null && adapter != null) {
				adapter = new JornadaFragmentAdapter(mChildFragmentManager);
				pager.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				pager.invalidate();
				pager.setCurrentItem(jornadaActual - 1); 
			}
		}
	}

	private void loadData() {
		// The spinner stays visible until a successful response hides it.
		ProgressBar progress = (ProgressBar) rootView.findViewById(R.id.loading);
		progress.setVisibility(View.VISIBLE);

		String lang = Locale.getDefault().getLanguage();

		// The device language code, such as "es", is sent so the server can localise the round
		// names.
		jsObjRequestData = new JsonObjectRequest(Method.GET, "http://www.ligadatos.example/auto/getJSonFutbol.php?app=aso1_chile&zona=competicion&liga=46&lang=" + lang, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json) {

						// The response can arrive after the fragment is detached, when getActivity
						// and getResources would fail.
						if (isAdded()) {
							try	{	
								ProgressBar progress = (ProgressBar) rootView.findViewById(R.id.loading);
								progress.setVisibility(View.GONE);

								jornadaActual = json.getInt("jornada_actual");
								// A new list replaces the old one, so a repeated load does not
								// append the titles twice.
								jornadas = new ArrayList<String>();

								JSONArray jsonArray = json.getJSONArray("jornadas");

								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject j = jsonArray.getJSONObject(i);
									String jornada = j.getString("jornada_txt");
									jornadas.add(jornada);
								}

								// The pager gets a generated id because FragmentPagerAdapter needs
								// a container with an id for its pages.
								pager = new ViewPager(getActivity());
								pager.setId(Utils.generateViewId());

								adapter = new JornadaFragmentAdapter(mChildFragmentManager);
								pager.setAdapter(adapter);
								// Pages within three positions of the current one are kept alive,
								// so swiping between nearby rounds does not rebuild them.
								pager.setOffscreenPageLimit(3);
								// With jornada_actual 5 the pager opens on page 4, the fifth
								// title.
								pager.setCurrentItem(jornadaActual - 1); 
								
								indicator = new PagerSlidingTabStrip(getActivity());
								indicator.setId(Utils.generateViewId());
								// Must follow setAdapter, because the strip reads its tab titles
								// from the pager's adapter.
								indicator.setViewPager(pager);
								indicator.setBackgroundColor(getResources().getColor(R.color.tab_background));
								indicator.setIndicatorColor(getResources().getColor(R.color.tab_footer_color));
								indicator.setTextColor(Color.WHITE);

								RelativeLayout contenedor = (RelativeLayout) rootView.findViewById(R.id.contenedor);
								RelativeLayout.LayoutParams pagerlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
								// The pager fills the space below the strip, which is why the
								// strip also needed a generated id.
								pagerlp.addRule(RelativeLayout.BELOW, indicator.getId());
								RelativeLayout.LayoutParams indlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp50);

								contenedor.addView(indicator, indlp);
								contenedor.addView(pager, pagerlp);
							} catch (JSONException e) {
								e.printStackTrace();
								Log.e("aso1_chile", "JSON Error: " + e.toString());
								Toast.makeText(getActivity(), getString(R.string.error_loading), Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								e.printStackTrace();
								Log.e("aso1_chile", "JSON Error: " + e.toString());								
							}
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// getString throws when the fragment is not attached; the empty catch
						// keeps that inside the callback.
						try {
							Log.e("aso1_chile", "Load data error: " + error.toString());
							Toast.makeText(getActivity(), getString(R.string.error_loading), Toast.LENGTH_SHORT).show();
						} catch (Exception e) {}
					}
				});

		jsObjRequestData.setTag(REQUEST_DATA);
		mRequestQueue.add(jsObjRequestData);
	}

	
    @Override
    public void onDetach() {
        super.onDetach();
        // Reset the support library's child fragment manager so a stale one is not reused after detach
        try {
            // The field is reset through reflection; if it is missing or inaccessible, the error
            // is rethrown unchecked and the detach fails.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
    
    @Override
	public void onStop() {
		super.onStop();

		// Cancelling both tags stops the round pages' requests as well; Volley delivers no
		// callback for a cancelled request.
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(REQUEST_DATA);
			mRequestQueue.cancelAll(REQUEST_JORNADA);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// A request that onStop cancelled is sent again.
		if (jsObjRequestData != null && jsObjRequestData.isCanceled()) {
			loadData();
		}
	}
    
	/**
	 * One page per round, built from the position stored in its arguments.
	 */
	public static class JornadaFragment extends Fragment {

		private ExpandableListView lista;
		/**
		 * Static, so it holds the position of whichever page last created its view; it is read
		 * only right after being set.
		 */
		private static int current;
		private ArrayList<Long> dias;
		private LongSparseArray<ArrayList<Partido>> partidos;
		private ExpandableCalendarioAdapter adapter;
		/**
		 * Static and shared by every page; it supplies the url_imagenes prefix for crest images.
		 */
		private static SharedPreferences pref;
		private View rootView;
		private JsonObjectRequest jsObjRequestJornada;

		public static Fragment newInstance(int pos) {

			Fragment f = new JornadaFragment();
			Bundle args = new Bundle();
			args.putInt("posicion", pos);
			f.setArguments(args);
			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			// All pages read the same private preferences file, named after the package plus
			// ".datos".
			pref = getActivity().getSharedPreferences(getActivity().getPackageName() + ".datos", Context.MODE_PRIVATE);
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.fragment_jornada_resultados, container, false);

			// Taken from the arguments, so a page recreated by the fragment manager still loads
			// its own round.
			current = getArguments().getInt("posicion");

			LoadJSON(current);

			return rootView;
		}

		@Override
		public void onStart() {
			super.onStart();
			// A round request that onStop cancelled is sent again.
			if (jsObjRequestJornada.isCanceled()) {
				LoadJSON(getArguments().getInt("posicion"));
			}
		}

		public void LoadJSON(int pos) {
            // The list stays hidden until loadUI decides between showing matches and the
            // no-results text.
            lista = (ExpandableListView) rootView.findViewById(R.id.lista);
            lista.setGroupIndicator(null);
            lista.setVisibility(View.GONE);

            TimeZone tz = TimeZone.getDefault();
            // The short name of the device time zone is sent URL-encoded, since it may contain
            // characters such as + or :.
            String gtm = tz.getDisplayName(false, TimeZone.SHORT);
            String url = "http://www.ligadatos.example/auto/getJSonFutbol.php?app=aso1_chile&zona=competicion&liga=46&jornada=" + (pos + 1) + "&gtm=" + Uri.encode(gtm);
			jsObjRequestJornada = new JsonObjectRequest(Method.GET, url, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject json) {
							try {
								
								// Fresh collections each time, so a reload after cancellation does
								// not duplicate matches.
								dias = new ArrayList<Long>();
								partidos = new LongSparseArray<ArrayList<Partido>>();
								
								JSONArray jsonArray = json.getJSONArray("partidos");
			
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject js = jsonArray.getJSONObject(i);
			
									int id_partido = js.getInt("id_partido");
									String bandera_local = js.getString("escudo_local");
										String bandera_visitante = js.getString("escudo_visitante");
									String local = js.getString("local");
									String visitante = js.getString("visitante");
									String resultado = js.getString("resultado");
									String fecha = js.getString("fecha");
									String hora = js.getString("hora");
									String estado = js.getString("estado");
			
									// An unset prefix leaves only the bare crest file names.
									String url_imagenes = pref.getString("url_imagenes", "");
			
									Partido p = new Partido(id_partido, 0, local, visitante, resultado, fecha, hora, estado, 
											url_imagenes + bandera_local, 
											url_imagenes + bandera_visitante);

									// The channels field is optional; a missing key leaves the
									// empty string.
									String canalesTV = "";
									try {
										canalesTV = js.getString("canales");
									} catch (JSONException e) {
									}
									
									p.setCanales_tv(canalesTV);
									
									// The grouping key is the match date at midnight in the device
									// time zone; a fecha that fails to parse falls back to the
									// current time.
									Date parsed = new Date();
									Long l = parsed.getTime();
									try {
										SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
										l = format.parse(fecha).getTime();
									} catch (Exception e) {
									}
			
									// The first match of a date creates its list and records the
									// date in dias, so groups keep first-seen order; later matches
									// of that date join the same list, and append stores that same
									// list again.
									ArrayList<Partido> alPartidos = partidos.get(l);
			
									if (alPartidos == null) {
										alPartidos = new ArrayList<Partido>();
										dias.add(l);
									}
									
									alPartidos.add(p);
									partidos.append(l, alPartidos);
								}
			
								// loadUI needs the activity, so it is skipped when the page was
								// detached during the request.
								if (isAdded()) {
									loadUI();
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
								Log.e("aso1_chile", "JSON Error: " + e.toString());
								Toast.makeText(getActivity(), getString(R.string.error_loading), Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								e.printStackTrace();
								Log.e("aso1_chile", "JSON Error: " + e.toString());								
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e("aso1_chile", "Load data error: " + error.toString());
							if (isAdded())
								Toast.makeText(getActivity(), getActivity().getString(R.string.error_loading), Toast.LENGTH_SHORT).show();
						}
					});
			
			jsObjRequestJornada.setTag(REQUEST_JORNADA);
			mRequestQueue.add(jsObjRequestJornada);
		}

		public void loadUI() {
			// An empty round shows the no_results text in the shared font instead of the list.
			if (partidos.size() > 0) {
				lista.setVisibility(View.VISIBLE);
				adapter = new ExpandableCalendarioAdapter(getActivity(), dias, partidos);
				lista.setAdapter(adapter);

				lista.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent, View v,
							int groupPosition, int childPosition, long id) {

						// The adapter's groups follow dias, so the tapped group's date is read
						// from it.
						long l = dias.get(groupPosition);
						// The child position indexes that date's match list in the order the
						// matches arrived.
						Partido p = partidos.get(l).get(childPosition);

						Intent intent = new Intent(getActivity(), PartidoActivity.class);
						// The match screen receives only the match id and its status.
						intent.putExtra("id_partido", p.getId_partido());
						intent.putExtra("estado", p.getEstado());
						startActivity(intent);

						// Returning true marks the click as handled.
						return true;
					}
				});

				// Every date group starts expanded, so all of the round's matches are visible at
				// once.
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					lista.expandGroup(i);
				}
			} else {
				lista.setVisibility(View.GONE);
				TextView noResults = (TextView) rootView.findViewById(R.id.noResults);
				noResults.setVisibility(View.VISIBLE);
				noResults.setTypeface(tfNormal);
				noResults.setText(getString(R.string.no_results));
			}
		}
	}

	/**
	 * Page count and titles come from the static jornadas list; getItem is called only when the
	 * child fragment manager has no page for that position yet.
	 */
	private class JornadaFragmentAdapter extends FragmentPagerAdapter {

		public JornadaFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment f = JornadaFragment.newInstance(position);
			return f;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			SpannableString s = new SpannableString(jornadas.get(position));
			// The span sets the tab text in the shared font across the whole title.
			s.setSpan(new CustomTypefaceSpan("", tfNormal), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return s;
		}
		
		@Override
		public int getCount() {
			return jornadas.size();
		}
	}

}
