/*
 * Shows football results round by round. It fetches the competition's list of rounds, builds a tab
 * strip and a pager with one page per round, and each page fetches that round's matches and lists
 * them grouped by day. The outer onCreate must run first, because it sets up the static request
 * queue and typeface that every page uses. loadData fills the static round titles and
 * current-round number, which the pager adapter reads for its count, its titles and its starting
 * page. Both kinds of request carry a tag so onStop can cancel them together, and onStart sends
 * again any request that was cancelled.
 */
package futbol.webapp.ligamx.fragments;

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
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.astuetz.PagerSlidingTabStrip;

import futbol.webapp.ligamx.R;
import futbol.webapp.ligamx.adapters.ExpandableCalendarioAdapter;
import futbol.webapp.ligamx.classes.CustomTypefaceSpan;
import futbol.webapp.ligamx.classes.Partido;
import futbol.webapp.ligamx.classes.Utils;
import futbol.webapp.ligamx.views.PartidoActivity;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the round pager. The pager and tab strip are only built once the rounds response arrives,
 * so until then pager and adapter are null.
 */
public class ResultadosFragment extends RefreshableFragment {

    /**
     * The static ones are shared by every instance of this fragment, such as the request queue and
     * the round list; the last instance to load overwrites them. Views stay with their instance.
     */
    private static Typeface tfNormal;
    /**
     * Created once in onCreate and then reused by every later instance and by every round page,
     * which adds its own request here.
     */
    private static RequestQueue mRequestQueue;
    private static JsonObjectRequest jsObjRequestData;
    /**
     * Round titles in feed order. Their size is the page count, so the pager has no pages until a
     * response replaces this list.
     */
    private static ArrayList<String> jornadas = new ArrayList<String>();
    private PagerSlidingTabStrip indicator;
    private ViewPager pager;
    /**
     * A one-based round number from the feed, while pages are zero-based, so round 5 is shown as
     * page index 4.
     */
    private static int jornadaActual;
    private View rootView;
    /**
     * Height of the tab strip in pixels: 50dp times the screen density, cut to an int, for example
     * 100 at density 2.0.
     */
    private static int dp50;
    private JornadaFragmentAdapter adapter;
    /**
     * Kept from onCreateView so the pager adapter and onRefreshFragment both use this fragment's
     * child manager, which nests the round pages inside it.
     */
    private FragmentManager mChildFragmentManager;

    private static final String REQUEST_DATA = "req_competicion";
    private static final String REQUEST_JORNADA = "req_jornada";

    public static Fragment newInstance() {
        ResultadosFragment fragment = new ResultadosFragment();
        return fragment;
    }

    public ResultadosFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tfNormal = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Regular.ttf");
        dp50 = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources()
                .getDisplayMetrics()));

        // Only the first instance creates the queue; later instances share it, so the queue
        // outlives any single fragment.
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_jornadas, container, false);

        // The request is only started while attached, because its response needs getActivity and
        // the child manager.
        if (isAdded()) {
            mChildFragmentManager = getChildFragmentManager();
            loadData();
        }

        return rootView;
    }

    @Override
    public void onRefreshFragment() {
        // Does nothing until loadData's response has created pager and adapter. The pager then
        // returns to the current round, which is jornadaActual minus one.
        if (isAdded() && isVisible() && pager != null && adapter != null) {
            adapter = new JornadaFragmentAdapter(mChildFragmentManager);
            pager.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            pager.invalidate();
            pager.setCurrentItem(jornadaActual - 1);
        }
    }

    private void loadData() {

        // The spinner stays visible until a successful response hides it; the error listener
        // leaves it shown.
        ProgressBar progress = (ProgressBar) rootView.findViewById(R.id.loading);
        progress.setVisibility(View.VISIBLE);

        // The device language code, for example es, is appended to the URL as lang.
        final String lang = Locale.getDefault().getLanguage();

        jsObjRequestData = new JsonObjectRequest(Request.Method.GET,
                "http://www.futbol-feed.example/auto/getJSonFutbol.php?app=aso1_mexico&" +
                "zona=competicion&liga=5&lang=" + lang, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {

                        // A response that arrives after the fragment left its activity is dropped,
                        // since the code below needs getActivity and resources.
                        if (!isAdded()) {
                            return;
                        }

                        try {
                            ProgressBar progress = (ProgressBar) rootView.findViewById(R.id.loading);
                            progress.setVisibility(View.GONE);

                            jornadaActual = json.getInt("jornada_actual");
                            // A fresh list replaces the old one, so a second load does not append
                            // its titles to the first.
                            jornadas = new ArrayList<>();

                            JSONArray jsonArray = json.getJSONArray("jornadas");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject js = jsonArray.getJSONObject(i);
                                String j = js.getString("jornada_txt");

                                jornadas.add(j);
                            }

                            // Pager and tab strip are created in code only after the data exists,
                            // so the adapter's page count is correct the first time it is read.
                            pager = new ViewPager(getActivity());
                            // FragmentPagerAdapter names its page fragments by the container's id,
                            // so the pager needs an id; the tab strip's id is needed for the BELOW
                            // rule further down.
                            pager.setId(Utils.generateViewId());

                            adapter = new JornadaFragmentAdapter(mChildFragmentManager);
                            pager.setAdapter(adapter);
                            // Keeps three pages on each side alive, so up to seven round pages and
                            // their requests can exist at once.
                            pager.setOffscreenPageLimit(3);
                            pager.setCurrentItem(jornadaActual - 1);

                            indicator = new PagerSlidingTabStrip(getActivity());
                            indicator.setId(Utils.generateViewId());
                            indicator.setViewPager(pager);
                            indicator.setBackgroundColor(getResources().getColor(R.color.tab_background));
                            indicator.setIndicatorColor(getResources().getColor(R.color.tab_footer_color));
                            indicator.setTextColor(Color.WHITE);

                            RelativeLayout contenedor = (RelativeLayout) rootView.findViewById(R.id.contenedor);
                            RelativeLayout.LayoutParams pagerlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                            // The pager fills the rest of the container below the tab strip, which
                            // is dp50 high.
                            pagerlp.addRule(RelativeLayout.BELOW, indicator.getId());
                            RelativeLayout.LayoutParams indlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dp50);

                            contenedor.addView(indicator, indlp);
                            contenedor.addView(pager, pagerlp);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("aso1_mexico", "JSON Error: " + e.toString());
                            // Only malformed or incomplete JSON shows the error toast; any other
                            // exception below is just logged.
                            Toast.makeText(getActivity(),
                                    getString(R.string.error_loading),
                                    Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("aso1_mexico", "JSON Error: " + e.toString());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The toast needs the activity, so any exception while building it, for example
                // after the fragment has left its activity, is ignored.
                try {
                    Log.e("aso1_mexico", "Load data error: " + error.toString());
                    Toast.makeText(getActivity(),
                            getString(R.string.error_loading),
                            Toast.LENGTH_SHORT).show();
                } catch (Exception e) {

                }
            }
        });

        // The tag lets onStop cancel this request together with the round requests.
        jsObjRequestData.setTag(REQUEST_DATA);
        mRequestQueue.add(jsObjRequestData);

    }

    /**
     * A static nested class, so the framework can recreate a page through its empty constructor;
     * the round index travels in the arguments under posicion.
     */
    public static class JornadaFragment extends Fragment {

        /**
         * current is static and shared by every round page, so it holds whichever page was created
         * last; each page keeps its own rootView and request.
         */
        private View rootView;
        private JsonObjectRequest jsObjRequestJornada;
        private static int current;
        /**
         * Set by every page's onCreate to the same preferences file, the package name plus .datos;
         * it supplies the image base URL.
         */
        private static SharedPreferences pref;
        private ExpandableCalendarioAdapter adapter;
        private ExpandableListView lista;
        /**
         * Matches grouped under the start of their day in milliseconds.
         */
        private LongSparseArray<ArrayList<Partido>> partidos;
        /**
         * Day keys in the order each is first seen in the response; this is the group order used
         * by both the list and the click handler.
         */
        private ArrayList<Long> dias;


        public static Fragment newInstance(int pos) {
            JornadaFragment fragment = new JornadaFragment();
            Bundle args = new Bundle();
            args.putInt("posicion", pos);
            fragment.setArguments(args);
            return fragment;
        }

        public JornadaFragment() {
            // Empty constructor required for fragment subclasses
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            pref = getActivity().getSharedPreferences(
                    getActivity().getPackageName() + ".datos", Context.MODE_PRIVATE);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            rootView = inflater.inflate(R.layout.fragment_jornada_resultados, container, false);

            // onStart reads the index back from the arguments, so current is not needed after this
            // call.
            current = getArguments().getInt("posicion");

            LoadJSON(current);

            return rootView;
        }

        @Override
        public void onStart() {
            super.onStart();
            // A round request that onStop cancelled is sent again.
            if (jsObjRequestJornada.isCanceled()) {
                // onCreateView runs before onStart, so jsObjRequestJornada is already set when the
                // check above reads it.
                LoadJSON(getArguments().getInt("posicion"));
            }
        }

        public void LoadJSON(int pos) {
            // The list stays hidden until loadUI has data to show in it.
            lista = (ExpandableListView) rootView.findViewById(R.id.lista);
            lista.setGroupIndicator(null);
            lista.setVisibility(View.GONE);

            TimeZone tz = TimeZone.getDefault();
            // Sends the device time zone's short name, encoded, so the feed can return times for the
            // user's zone.
            String gtm = tz.getDisplayName(false, TimeZone.SHORT);

            // Page index pos is zero-based and the feed's round is one-based, so page 2 asks for
            // jornada=3. Uri.encode escapes the zone name, so GMT-06:00 is sent as GMT-06%3A00.
            String url = "http://www.futbol-feed.example/auto/getJSonFutbol.php?app=aso1_mexico&" +
                    "zona=competicion&liga=5&jornada=" + (pos + 1) + "&gtm=" + Uri.encode(gtm);

            jsObjRequestJornada = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject json) {

                            try {
                                // New collections are built for each response, so a reload does
                                // not list its matches twice.
                                dias = new ArrayList<>();
                                partidos = new LongSparseArray<>();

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
                                    // Every match is given round 0 here.
                                    int jornada = 0;

                                    // Crest names from the feed are appended to this stored base;
                                    // with no stored base they are used as they stand.
                                    String url_imagenes = pref.getString("url_imagenes", "");

                                    Partido p = new Partido(id_partido, jornada, local, visitante, resultado,
                                            fecha, hora, estado, url_imagenes + bandera_local,
                                            url_imagenes + bandera_visitante);
                                    // Channels are optional, so a match without canales gets an
                                    // empty string.
                                    String canalesTV = "";
                                    try {
                                        canalesTV = js.getString("canales");
                                    } catch (JSONException e) {
                                    }
                                    p.setCanales_tv(canalesTV);

                                    // A parsed fecha gives midnight of that day in the device time
                                    // zone, so all matches with the same fecha share one key. If
                                    // parsing fails the key stays the current time, which usually
                                    // gives that match a group of its own.
                                    Date parsed = new Date();
                                    Long l = parsed.getTime();
                                    try {
                                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                                        parsed = format.parse(fecha);
                                        l = parsed.getTime();
                                    } catch (Exception ex) {
                                    }

                                    // The first match of a day creates its list and adds the day
                                    // to dias, so each day appears there only once.
                                    ArrayList<Partido> alPartidos = partidos.get(l);
                                    if (alPartidos == null) {
                                        alPartidos = new ArrayList<>();
                                        dias.add(l);
                                    }
                                    alPartidos.add(p);
                                    // LongSparseArray.append keeps keys sorted, while the adapter
                                    // and the click handler follow dias in arrival order.
                                    partidos.append(l, alPartidos);
                                }

                                // The data is kept even when detached, but the views are only
                                // filled while attached.
                                if (isAdded()) {
                                    loadUI();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e("aso1_mexico", "JSON Error: " + e.toString());
                                Toast.makeText(getActivity(),
                                        getString(R.string.error_loading),
                                        Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e("aso1_mexico", "JSON Error: " + e.toString());
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("aso1_mexico", "Load data error: " + error.toString());
                    // The toast is skipped when the page is no longer attached.
                    if (isAdded())
                        Toast.makeText(getActivity(),
                                getActivity().getString(R.string.error_loading),
                                Toast.LENGTH_SHORT).show();
                }
            });

            jsObjRequestJornada.setTag(REQUEST_JORNADA);
            // Uses the outer fragment's static queue, so the outer onCreate must have run before
            // any page loads.
            mRequestQueue.add(jsObjRequestJornada);
        }

        /**
         * Either shows the grouped list or, when the round has no matches, hides it and shows the
         * noResults text in the outer fragment's typeface.
         */
        public void loadUI() {

            if (partidos.size() > 0) {
                lista.setVisibility(View.VISIBLE);

                adapter = new ExpandableCalendarioAdapter(getActivity(), dias, partidos);
                lista.setAdapter(adapter);
                lista.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v,
                                                int groupPosition, int childPosition, long id) {

                        // groupPosition is mapped through dias, as the adapter's groups are, to
                        // find the tapped match.
                        long l = dias.get(groupPosition);
                        Partido p = partidos.get(l).get(childPosition);

                        Intent intent = new Intent(getActivity(), PartidoActivity.class);
                        intent.putExtra("id_partido", p.getId_partido());
                        intent.putExtra("estado", p.getEstado());
                        startActivity(intent);

                        // Returning true marks the tap as handled.
                        return true;
                    }
                });

                // Every day group starts expanded, so all of the round's matches are visible at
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
     * Reads the outer class's static round titles and typeface. FragmentPagerAdapter calls getItem
     * only for a position whose fragment its manager does not already hold.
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

            // The span covers the whole title, from 0 to its length, so every tab label uses the
            // typeface.
            SpannableString s = new SpannableString(jornadas.get(position));
            s.setSpan(new CustomTypefaceSpan("", tfNormal), 0, s.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            return s;
        }

        @Override
        public int getCount() {
            return jornadas.size();
        }


    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clears the support Fragment's own private child manager field, which this class's
        // mChildFragmentManager only matches in name, so getChildFragmentManager creates a new
        // manager on the next attach. If the field is not found, a RuntimeException is thrown.
        try {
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

        // The queue is static, so this cancels the tagged requests of every page and every
        // instance, not just this one's.
        if (mRequestQueue != null) {

            // Only requests tagged with these strings are cancelled; onStart sends them again.
            mRequestQueue.cancelAll(REQUEST_DATA);
            mRequestQueue.cancelAll(REQUEST_JORNADA);

        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // A request that onStop cancelled is sent again.
        if (jsObjRequestData != null && jsObjRequestData.isCanceled()) {
            // jsObjRequestData is static, so a request cancelled under another instance also
            // triggers a reload here.
            loadData();
        }
    }
}
