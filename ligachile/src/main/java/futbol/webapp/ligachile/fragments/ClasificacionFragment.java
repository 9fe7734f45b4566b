/*
 * Shows a football league's standings as a row of tabs, one table per standings group, loaded as
 * JSON through Volley. The outer fragment's loadData fetches the list of groups, fills the static
 * CONTENT and indicesClasificaciones lists, then rebuilds a PagerSlidingTabStrip and ViewPager
 * whose ClasificacionTabAdapter turns each group into an InnerClasificacionFragment. Each inner
 * fragment requests its own group by indice and builds a TableLayout from the returned campos and
 * valores arrays. Shared state lives in static fields: typefaces and dp sizes set in the outer
 * onCreate, the image URL prefix set by the list response, the request queue and the column list.
 * So the outer onCreate and the list response must run before any inner table is built, and
 * requests are tagged so onStop can cancel them and onStart can send them again.
 */
package futbol.webapp.ligachile.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.astuetz.PagerSlidingTabStrip;
import com.squareup.picasso.Picasso;

import futbol.webapp.ligachile.R;
import futbol.webapp.ligachile.classes.Campo;
import futbol.webapp.ligachile.classes.IndiceClasificacion;
import futbol.webapp.ligachile.classes.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the tab strip and pager. Most of its state is static, so every instance and both nested
 * classes read and overwrite the same values.
 */
public class ClasificacionFragment extends RefreshableFragment {

    private static PagerSlidingTabStrip indicator;
    private static ClasificacionTabAdapter adapter;
    private static ViewPager pager;
    /**
     * Column definitions of the table parsed most recently. Each table response replaces the whole
     * list before it walks the rows, and Volley delivers responses on the main thread, so one
     * response never sees another's columns mid-loop.
     */
    private static ArrayList<Campo> campos = new ArrayList<Campo>();
    private static View rootView;
    /**
     * Pixel sizes for 15, 13 and 50 dp, computed once in onCreate and read by the inner tables.
     * For example, at density 2.0, dp15 is 30.0.
     */
    private static float dp15, dp13, dp50;
    private static Typeface tfNormal, tfLight;
    /**
     * One queue shared by the list request and every table request, so that the cancelAll calls in
     * onStop reach both kinds.
     */
    private static RequestQueue mRequestQueue;
    /**
     * The last list request sent. onStart checks it for cancellation to decide whether to reload.
     */
    private static JsonObjectRequest jsObjRequestData;
    /**
     * Tags used with cancelAll in onStop: one for the group list, one for the per-tab tables.
     */
    private static final String REQUEST_DATA = "req_competicion";
    private static final String REQUEST_CLASIFICACION = "req_clasificacion";
    /**
     * Tab titles. It runs parallel to indicesClasificaciones, so position n in both lists
     * describes the same tab, and the adapter relies on that.
     */
    private static ArrayList<String> CONTENT = new ArrayList<String>();
    private static ArrayList<IndiceClasificacion> indicesClasificaciones = new ArrayList<IndiceClasificacion>();
    /**
     * Preferences file named after the package with a ".datos" suffix. It is read only for the
     * image URL prefix.
     */
    private static SharedPreferences pref;
    /**
     * Prefix joined to each foto or escudo value to form the image URL that Picasso loads.
     */
    private static String url_imagenes;
    /**
     * Captured in onCreateView, because the list response builds the adapter later, inside a
     * callback.
     */
    private static FragmentManager mChildFragmentManager;
    private int tab, num_clasificacion;

    public static ClasificacionFragment newInstance() {
        ClasificacionFragment f = new ClasificacionFragment();
        return f;
    }


    @Override
    public void onRefreshFragment() {
        // Reloads only while the fragment is attached and on screen. It passes the current page,
        // so the rebuilt pager reopens on the same tab.
        if (pager != null && isAdded() && isVisible())
            loadData(pager.getCurrentItem());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Typefaces are loaded from bundled assets once per creation and stored statically for the
        // inner tables.
        tfNormal = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Regular.ttf");
        tfLight = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Light.ttf");
        dp15 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        dp13 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, getResources().getDisplayMetrics());
        dp50 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        // The queue is created once here because onStop cancels requests by tag through it.
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(getActivity());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_clasificacion, container, false);
        // Starts loading at tab 0 only when attached, because loadData needs the activity and the
        // child manager.
        if (isAdded()) {
            mChildFragmentManager = getChildFragmentManager();
            loadData(0);
        }
        return rootView;
    }

    /**
     * Fetches the list of standings groups and, on success, throws away the previous tab strip and
     * pager and builds new ones. It then selects the given tab. The spinner is shown at once and
     * hidden only when a response parses.
     */
    private void loadData(final int tab) {
        ProgressBar progress = (ProgressBar) rootView.findViewById(R.id.loading);
        progress.setVisibility(View.VISIBLE);
        TimeZone tz = TimeZone.getDefault();
        // The short display name of the device time zone is sent, along with the language code.
        // Uri.encode escapes characters such as '+' or ':' that such a name may contain.
        String gtm = tz.getDisplayName(false, TimeZone.SHORT);
        String lang = Locale.getDefault().getLanguage();
        jsObjRequestData = new JsonObjectRequest
                (Request.Method.GET, "http://www.ligadatos.example/auto/getJSonFutbol.php?app=aso1_chile" +
                        "&zona=competicion&liga=46" + "&gtm=" + Uri.encode(gtm) + "&lang=" + lang, null,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject json) {
                                // The response can arrive after the fragment is detached. Then
                                // getActivity() is null, so nothing is touched.
                                if (isAdded()) {
                                    try {
                                        ProgressBar progress = (ProgressBar) rootView.findViewById(R.id.loading);
                                        progress.setVisibility(View.GONE);
                                        // Both lists are rebuilt in the same loop, which keeps
                                        // titles and indices aligned by position.
                                        CONTENT = new ArrayList<String>();
                                        indicesClasificaciones = new ArrayList<IndiceClasificacion>();
                                        JSONArray jsonArray2 = json.getJSONArray("indices_extra_clasificaciones");
                                        for (int i = 0; i < jsonArray2.length(); i++) {
                                            JSONObject jso = jsonArray2.getJSONObject(i);
                                            String nClas = jso.getString("nombre");
                                            String indClas = jso.getString("indice");
                                            CONTENT.add(nClas);
                                            IndiceClasificacion ic = new IndiceClasificacion(nClas, indClas);
                                            indicesClasificaciones.add(ic);

                                        }

                                        // Read here rather than in onCreate, so each reload picks
                                        // up the current prefix before any inner table requests
                                        // images.
                                        pref = getActivity().getSharedPreferences(getActivity().getPackageName() + ".datos", Context.MODE_PRIVATE);
                                        url_imagenes = pref.getString("url_imagenes", "");

                                        // A refresh replaces the tab strip and pager of the
                                        // previous load.
                                        RelativeLayout anterior = (RelativeLayout) rootView.findViewById(R.id.contenedor);
                                        // Removing views that were never added, such as the null
                                        // indicator on the first load, leaves the container
                                        // unchanged.
                                        anterior.removeView(indicator);
                                        anterior.removeView(pager);
                                        // A new pager gets a generated id.
                                        // FragmentStatePagerAdapter attaches page fragments by
                                        // container id, and the indicator's id is needed for the
                                        // BELOW rule.
                                        pager = new ViewPager(getActivity());
                                        pager.setId(Utils.generateViewId());
                                        adapter = new ClasificacionTabAdapter(mChildFragmentManager);
                                        pager.setAdapter(adapter);
                                        // Keeps up to four pages on each side of the current one
                                        // alive. With five tabs, all of them keep their loaded
                                        // tables while the user swipes.
                                        pager.setOffscreenPageLimit(4);
                                        indicator = new PagerSlidingTabStrip(getActivity());
                                        indicator.setId(Utils.generateViewId());
                                        // The adapter must already be set on the pager here,
                                        // because the strip reads its titles and count from it.
                                        indicator.setViewPager(pager);
                                        indicator.setBackgroundColor(getResources().getColor(R.color.tab_background));
                                        indicator.setIndicatorColor(getResources().getColor(R.color.tab_footer_color));
                                        indicator.setTextColor(Color.WHITE);
                                        RelativeLayout contenedor = (RelativeLayout) rootView.findViewById(R.id.contenedor);

                                        RelativeLayout.LayoutParams pagerlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                                        pagerlp.addRule(RelativeLayout.BELOW, indicator.getId());
                                        // The tab strip is fixed at 50 dp high, and the pager
                                        // fills the rest below it.
                                        RelativeLayout.LayoutParams indlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) dp50);

                                        contenedor.addView(indicator, indlp);
                                        contenedor.addView(pager, pagerlp);
                                        // Restores the requested tab after the adapter is in
                                        // place. When tab is 0, the first group is shown.
                                        pager.setCurrentItem(tab);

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
                        try {
                            Log.e("aso1_chile", "Load data error: " + error.toString());
                            Toast.makeText(getActivity(), getString(R.string.error_loading), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                    }
                });
        // Tagging lets onStop cancel this request with cancelAll(REQUEST_DATA).
        jsObjRequestData.setTag(REQUEST_DATA);
        mRequestQueue.add(jsObjRequestData);
    }

    /**
     * It takes its page count, titles and items from the static lists at call time, so it reflects
     * whatever the latest list response stored.
     */
    public static class ClasificacionTabAdapter extends FragmentStatePagerAdapter {

        public ClasificacionTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            // Each call makes a fresh inner fragment from the group's indice. The state adapter
            // restores earlier pages itself.
            String indice = indicesClasificaciones.get(pos).getIndice();
            Fragment f = InnerClasificacionFragment.newInstance(indice);
            return f;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are upper-cased with the default locale.
            return CONTENT.get(position).toUpperCase();
        }

        @Override
        public int getCount() {
            return CONTENT.size();
        }
    }

    /**
     * One tab's standings table, fetched separately by its group indice.
     */
    public static class InnerClasificacionFragment extends Fragment {
        private View rootView;
        private JsonObjectRequest jsObjRequestClasificacion;

        /**
         * The indice goes in the arguments bundle, so it survives the fragment being recreated,
         * and onCreateView and onStart both read it from there.
         */
        public static InnerClasificacionFragment newInstance(String clasif) {
            InnerClasificacionFragment f = new InnerClasificacionFragment();
            Bundle args = new Bundle();
            args.putString("indice", clasif);
            f.setArguments(args);
            return f;
        }

        @Override
        public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Each view creation sends a new request for the table.
            rootView = inflater.inflate(R.layout.fragment_clasificacion_content, container, false);
            String indice = getArguments().getString("indice");
            loadDataClasificacion(indice);
            return rootView;
        }

        @Override
        public void onStart() {
            super.onStart();
            // A table request that onStop cancelled is sent again.
            if (jsObjRequestClasificacion.isCanceled()) {
                loadDataClasificacion(getArguments().getString("indice"));
            }
        }

        /**
         * Clears the table and shows the spinner, then requests this group. The response adds a
         * header row followed by one row per team.
         */
        private void loadDataClasificacion(final String indice) {
            ProgressBar progress = (ProgressBar) rootView.findViewById(R.id.loading);
            progress.setVisibility(View.VISIBLE);
            final TableLayout tabla = (TableLayout) rootView.findViewById(R.id.tabla);
            // Removing old rows first means a reload replaces the table rather than appending a
            // second copy.
            tabla.removeAllViews();
            jsObjRequestClasificacion = new JsonObjectRequest
                    (Request.Method.GET, "http://www.ligadatos.example/auto/getJSonFutbol.php?app=aso1_chile" +
                            "&zona=competicion&liga=46" + "&indice=" + indice, null,
                            new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject json) {
                                    try {
                                        // Padding unit derived per response; halved values use
                                        // integer division, e.g. 15 px gives 7 px at density 1.5.
                                        int dp10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                                        ProgressBar progress = (ProgressBar) rootView.findViewById(R.id.loading);
                                        progress.setVisibility(View.GONE);
                                        TableRow h2 = new TableRow(getActivity());
                                        h2.setBackgroundResource(R.drawable.bg_header);
                                        campos = new ArrayList<Campo>();
                                        // The response object is keyed by the same indice that was
                                        // requested.
                                        JSONObject jsonOb = json.getJSONObject(indice);
                                        JSONArray jsonArray = jsonOb.getJSONArray("campos");
                                        // Column 0 keeps its natural width and every later column
                                        // may stretch to fill the row.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            if (i == 0) {
                                                tabla.setColumnStretchable(i, false);
                                            } else {
                                                tabla.setColumnStretchable(i, true);
                                            }
                                            JSONObject jsTh = jsonArray.getJSONObject(i);
                                            int indiceCampo = jsTh.getInt("indice");
                                            String nombreCampo = jsTh.getString("nombre");
                                            // The color column only carries a row's status for the
                                            // square, so it gets no header cell. It is still
                                            // recorded in campos, which the row loop needs.
                                            if (!nombreCampo.equalsIgnoreCase("color")) {
                                                String imprimirCampo = nombreCampo;
                                                // Known short names map to localized labels, image
                                                // columns get a blank header and any other name is
                                                // shown as received.
                                                if (nombreCampo.equalsIgnoreCase("foto") || nombreCampo.equalsIgnoreCase("escudo")) {
                                                    imprimirCampo = "";
                                                } else if (nombreCampo.equalsIgnoreCase("equipo")) {
                                                    imprimirCampo = getString(R.string.equipo);
                                                } else if (nombreCampo.equalsIgnoreCase("pj")) {
                                                    imprimirCampo = getString(R.string.pj);
                                                } else if (nombreCampo.equalsIgnoreCase("Pts.")) {
                                                    imprimirCampo = getString(R.string.pts);
                                                } else if (nombreCampo.equalsIgnoreCase("pg")) {
                                                    imprimirCampo = getString(R.string.pg);
                                                } else if (nombreCampo.equalsIgnoreCase("pe")) {
                                                    imprimirCampo = getString(R.string.pe);
                                                } else if (nombreCampo.equalsIgnoreCase("pp")) {
                                                    imprimirCampo = getString(R.string.pp);
                                                } else if (nombreCampo.equalsIgnoreCase("af")) {
                                                    imprimirCampo = getString(R.string.af);
                                                } else if (nombreCampo.equalsIgnoreCase("ec")) {
                                                    imprimirCampo = getString(R.string.ec);
                                                } else if (nombreCampo.equalsIgnoreCase("dg")) {
                                                    imprimirCampo = getString(R.string.dg);
                                                }
                                                TextView t1 = new TextView(getActivity());
                                                t1.setPadding(dp10 / 2, (int) dp15, dp10 / 2, (int) dp15);
                                                t1.setTextColor(Color.parseColor("#666666"));
                                                t1.setText(imprimirCampo);
                                                t1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                                                t1.setTypeface(tfNormal);
                                                t1.setSingleLine();
                                                // Team names stay left-aligned. All other headers
                                                // are centered.
                                                if (!nombreCampo.equalsIgnoreCase("equipo")) t1.setGravity(Gravity.CENTER);
                                                h2.addView(t1);
                                            }
                                            // Every column, including color, is kept with its
                                            // indice. Row cells are looked up by that indice.
                                            Campo c = new Campo(indiceCampo, nombreCampo);
                                            campos.add(c);
                                        }
                                        tabla.addView(h2);

                                        String color_actual;

                                        JSONArray jsonArray2 = jsonOb.getJSONArray("valores");
                                        for (int i = 0; i < jsonArray2.length(); i++) {
                                            TableRow row = new TableRow(getActivity());
                                            // Rows alternate white and light gray, starting with
                                            // white at row 0.
                                            if (i % 2 == 0) {
                                                row.setBackgroundColor(Color.parseColor("#ffffff"));
                                            } else {
                                                row.setBackgroundColor(Color.parseColor("#f2f2f2"));
                                            }
                                            row.setPadding(0, dp10, 0, dp10);
                                            JSONObject fila = jsonArray2.getJSONObject(i);
                                            // Reset per row, so a row without a color value, or
                                            // whose color column comes after the square's column
                                            // in campos, gets the gray square.
                                            color_actual = "gris";
                                            for (int k = 0; k < campos.size(); k++) {
                                                Campo camp = campos.get(k);
                                                // Each row object is keyed by the column indice as
                                                // text, e.g. "11". A missing key throws
                                                // JSONException, which abandons the rest of the
                                                // table and shows the error toast.
                                                String s = fila.getString("" + camp.getIndice());
                                                if (camp.getNombre().equalsIgnoreCase("foto") || camp.getNombre().equalsIgnoreCase("escudo")) {
                                                    TableRow.LayoutParams flp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                                                    flp.gravity = Gravity.CENTER_VERTICAL;
                                                    ImageView ivEquipo = new ImageView(getActivity());
                                                    // The image is squared to twice dp13 after
                                                    // truncation. For example, at density 1.5, dp13 =
                                                    // 19.5 becomes 19, giving 38 px.
                                                    Picasso.with(getActivity()).load(url_imagenes + s).resize((int) dp13 * 2, (int) dp13 * 2).into(ivEquipo);
                                                    row.addView(ivEquipo, flp);
                                                } else if (camp.getNombre().equalsIgnoreCase("color")) {
                                                    // The value is only stored here. It colors the
                                                    // square drawn later in the same row.
                                                    color_actual = s;
                                                } else {
                                                    TextView tv = new TextView(getActivity());
                                                    tv.setText(s);
                                                    if (camp.getNombre().equalsIgnoreCase("equipo")) {
                                                        tv.setGravity(Gravity.CENTER_VERTICAL);
                                                        tv.setTypeface(tfLight);
                                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                                                        tv.setSingleLine();
                                                        tv.setMaxLines(1);
                                                        // A single line with marquee ellipsis keeps long
                                                        // team names from widening the row.
                                                        tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                                                    } else {
                                                        tv.setGravity(Gravity.CENTER);
                                                        tv.setTypeface(tfNormal);
                                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                                    }
                                                    // The column whose indice is 11 is drawn as a fixed
                                                    // square of twice dp13, backed by a drawable chosen
                                                    // from color_actual, with white text.
                                                    if (camp.getIndice() == 11) {
                                                        TableRow.LayoutParams flp = new TableRow.LayoutParams((int) dp13 * 2, (int) dp13 * 2);
                                                        flp.gravity = Gravity.CENTER_VERTICAL;
                                                        flp.setMargins(dp10 / 2, 0, dp10 / 2, 0);
                                                        tv.setLayoutParams(flp);
                                                        // Recognised color words pick a matching square.
                                                        // Anything else, including the "gris" default, falls
                                                        // through to the gray square.
                                                        if (color_actual.equals("verde")) {
                                                            tv.setBackgroundResource(R.drawable.cuadrado_verde);
                                                        } else if (color_actual.equals("verdeclaro")) {
                                                            tv.setBackgroundResource(R.drawable.cuadrado_verde_claro);
                                                        } else if (color_actual.equals("azul")) {
                                                            tv.setBackgroundResource(R.drawable.cuadrado_azul);
                                                        } else if (color_actual.equals("naranja")) {
                                                            tv.setBackgroundResource(R.drawable.cuadrado_naranja);
                                                        } else if (color_actual.equals("rojo")) {
                                                            tv.setBackgroundResource(R.drawable.cuadrado_rojo);
                                                        } else {
                                                            tv.setBackgroundResource(R.drawable.cuadrado_gris);
                                                        }
                                                        tv.setTextColor(Color.WHITE);
                                                    } else {
                                                        TableRow.LayoutParams flp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                                                        flp.gravity = Gravity.CENTER_VERTICAL;
                                                        tv.setLayoutParams(flp);
                                                        tv.setPadding(dp10 / 2, dp10, dp10 / 2, dp10);
                                                        // The Pts. column uses darker text than the other
                                                        // numbers.
                                                        if (camp.getNombre().equalsIgnoreCase("Pts.")) {
                                                            tv.setTextColor(Color.parseColor("#333333"));
                                                        } else {
                                                            tv.setTextColor(Color.parseColor("#666666"));
                                                        }
                                                    }
                                                    row.addView(tv);
                                                }
                                            }
                                            tabla.addView(row);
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
                            try {
                                Log.e("aso1_chile", "Load data error: " + error.toString());
                                Toast.makeText(getActivity(), getString(R.string.error_loading), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }
                        }
                    });
            // The tag lets the outer onStop cancel every table request with one cancelAll.
            jsObjRequestClasificacion.setTag(REQUEST_CLASIFICACION);
            // Table requests share the fragment's queue, so onStop cancels them too.
            if (mRequestQueue == null)
                mRequestQueue = Volley.newRequestQueue(getActivity());
            mRequestQueue.add(jsObjRequestClasificacion);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(REQUEST_DATA);
            mRequestQueue.cancelAll(REQUEST_CLASIFICACION);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A list request that onStop cancelled is sent again.
        if (jsObjRequestData != null && jsObjRequestData.isCanceled()) {
            loadData(pager != null ? pager.getCurrentItem() : 0);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clear the support library's private child manager so it is not reused after detach
        try {
            // The field is looked up by name on the support Fragment class. If it is absent or
            // inaccessible, the error is rethrown as a RuntimeException, so it surfaces at detach
            // rather than being ignored.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
