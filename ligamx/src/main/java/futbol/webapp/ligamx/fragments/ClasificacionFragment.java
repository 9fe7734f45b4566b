/*
 * Shows league standings as a tabbed pager. One request fetches the list of standing groups, and
 * each tab then fetches and draws its own table. The outer fragment's response handler fills the
 * static name and index lists, rebuilds the tab strip and pager, and gives the adapter the child
 * fragment manager. The adapter turns each position into an inner page built from the index at
 * that position. Every request goes through one static Volley queue and is tagged by kind, so
 * onStop cancels both kinds and each onStart sends a cancelled request again. Fonts, pixel sizes,
 * the image base URL and the last parsed field list are static, and the pages read them.
 */
package futbol.webapp.ligamx.fragments;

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

import futbol.webapp.ligamx.R;
import futbol.webapp.ligamx.classes.Campo;
import futbol.webapp.ligamx.classes.IndiceClasificacion;
import futbol.webapp.ligamx.classes.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClasificacionFragment extends RefreshableFragment {

    /**
     * Creates the fragment with no arguments; the data it shows is fetched once its view exists.
     */
    public static ClasificacionFragment newInstance() {
        ClasificacionFragment f = new ClasificacionFragment();
        return f;
    }

    @Override
    public void onRefreshFragment() {
        // Reloads only when the pager has been built and the fragment is attached and on screen.
        // It passes the current tab position so the rebuilt pager opens the same tab.
        if (pager != null && isAdded() && isVisible())
            loadData(pager.getCurrentItem());
    }

    private int tab;
    private int num_clasificacion;
    /**
     * Tab titles in server order. indicesClasificaciones holds the matching index at the same
     * position, and each list response replaces both lists together.
     */
    private static ArrayList<String> CONTENT = new ArrayList<>();
    private static ArrayList<IndiceClasificacion> indicesClasificaciones = new ArrayList<>();
    /**
     * Field list of the table that an inner page parsed most recently. Each table response
     * replaces it and then reads it to draw that table's rows.
     */
    private static ArrayList<Campo> campos = new ArrayList<>();
    /**
     * Static, so the response callbacks of any load find the view inflated by the latest
     * onCreateView.
     */
    private static View rootView;
    private static PagerSlidingTabStrip indicator;
    private static ViewPager pager;

    private static ClasificacionTabAdapter adapter;

    /**
     * Tab strip height in pixels, set in onCreate from 50 dp; at a density of 2 it is 100 px.
     */
    private static float dp50 = 0;

    /**
     * Last list request; onStart checks whether it was cancelled to decide on a reload.
     */
    private static JsonObjectRequest jsObjRequestData;
    private static RequestQueue mRequestQueue; // Cola de peticiones

    /**
     * Each list response reads url_imagenes from the private preferences file, and table rows put
     * it in front of image names.
     */
    private static SharedPreferences pref;
    private static String url_imagenes;

    /**
     * onStop uses these tags to cancel each kind of request on the shared queue.
     */
    private static final String REQUEST_DATA = "req_competicion";
    private final static String REQUEST_CLASIFICACION = "req_clasificacion";

    private static Typeface tfNormal;
    private static Typeface tfLight;

    /**
     * Captured in onCreateView and passed to a new adapter on each rebuild of the pager.
     */
    private static FragmentManager mChildFragmentManager;
    /**
     * dp13 sets image and colour square sizes in the inner pages, and dp15 sets the vertical
     * padding of header cells.
     */
    private static float dp13;
    private static float dp15;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fonts and pixel sizes are computed on each creation and kept in static fields that the
        // inner pages also use.
        tfNormal = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Regular.ttf");
        tfLight = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Light.ttf");
        dp15 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        dp13 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, getResources().getDisplayMetrics());
        dp50 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        // One queue serves this fragment and its inner pages, so onStop cancels all their requests.
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout container.
        rootView = inflater.inflate(R.layout.fragment_clasificacion, container, false);

        // The child manager is captured before loading because the response builds the adapter
        // with it; the first load selects tab 0.
        if (isAdded()) {
            mChildFragmentManager = getChildFragmentManager();
            loadData(0);
        }

        return rootView;
    }

    /**
     * Shows the spinner and requests the list of standing groups. On success it rebuilds the tab
     * strip and pager and selects the given tab position. On failure it only logs and shows a
     * toast.
     */
    private void loadData(int tab) {
        ProgressBar progress = (ProgressBar) rootView.findViewById(R.id.loading);
        progress.setVisibility(View.VISIBLE);

        // The short display name of the zone is encoded for the query string, and the language
        // code goes in as it is.
        TimeZone tz = TimeZone.getDefault(); // lee la Zona Horaria del dispositivo
        String gtm = tz.getDisplayName(false, TimeZone.SHORT);
        String lang = Locale.getDefault().getLanguage();

        // Peticion por JSON
        jsObjRequestData = new JsonObjectRequest
                (Request.Method.GET, "http://data.ligadatos.example/auto/getJSonFutbol.php?app=aso1_mexico&zona=competicion&liga=5&gtm=" + Uri.encode(gtm) + "&lang=" + lang, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject json) {

                        // A response that arrives after the fragment left its activity is dropped,
                        // because the handler needs the activity and its resources.
                        if (isAdded()) {
                            try {
                                ProgressBar progress = (ProgressBar) rootView.findViewById(R.id.loading);
                                progress.setVisibility(View.GONE);

                                // The lists are replaced before the adapter is built, so getCount
                                // and getPageTitle see the new data. Names and indices are added
                                // in one loop and stay aligned by position: entry 2 becomes tab 2,
                                // with its name as title and its index as the page's group.
                                CONTENT = new ArrayList<>();
                                indicesClasificaciones = new ArrayList<>();

                                JSONArray jsonArray2 = json.getJSONArray("indices_extra_clasificaciones");
                                for (int i = 0; i < jsonArray2.length(); i++) {
                                    JSONObject jso = jsonArray2.getJSONObject(i);
                                    String nClas = jso.getString("nombre");
                                    String indClas = jso.getString("indice");

                                    CONTENT.add(nClas);

                                    IndiceClasificacion ic = new IndiceClasificacion(nClas, indClas);
                                    indicesClasificaciones.add(ic);
                                }

                                // The preferences file is named after the package plus ".datos";
                                // the image base URL in it defaults to empty.
                                pref = getActivity().getSharedPreferences(getActivity().getPackageName() + ".datos", Context.MODE_PRIVATE);
                                url_imagenes = pref.getString("url_imagenes", "");

                                // A refresh replaces the strip and pager of the previous load.
                                RelativeLayout anterior = (RelativeLayout) rootView.findViewById(R.id.contenedor);
                                // The strip and pager of the previous load are taken out so that
                                // the new ones are not stacked beside them.
                                anterior.removeView(indicator);
                                anterior.removeView(pager);
                                // A fresh pager and adapter are built on every load. The generated
                                // ids let the pager's BELOW rule point at the strip.
                                pager = new ViewPager(getActivity());
                                pager.setId(Utils.generateViewId());
                                adapter = new ClasificacionTabAdapter(mChildFragmentManager);
                                pager.setAdapter(adapter);
                                // Keeps up to four pages on each side of the current one alive, so
                                // swiping back within that range does not rebuild and reload their
                                // tables.
                                pager.setOffscreenPageLimit(4);

                                indicator = new PagerSlidingTabStrip(getActivity());
                                indicator.setId(Utils.generateViewId());
                                // setViewPager reads the pager's adapter, so the adapter is
                                // attached first.
                                indicator.setViewPager(pager);
                                indicator.setBackgroundColor(getResources().getColor(R.color.tab_background));
                                indicator.setIndicatorColor(getResources().getColor(R.color.tab_footer_color));

                                indicator.setTextColor(Color.WHITE);

                                RelativeLayout contenedor = (RelativeLayout) rootView.findViewById(R.id.contenedor);

                                RelativeLayout.LayoutParams pagerlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                                // The pager fills the rest of the container below the 50 dp strip.
                                pagerlp.addRule(RelativeLayout.BELOW, indicator.getId());

                                RelativeLayout.LayoutParams indlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) dp50);

                                contenedor.addView(indicator, indlp);
                                contenedor.addView(pager, pagerlp);

                                // Selecting the position after the views are added restores the
                                // tab passed in. ViewPager clamps a position beyond the new count.
                                pager.setCurrentItem(tab);


                            } catch (JSONException e) {
                                // A malformed list shows a toast; any other exception in the
                                // handler is only logged.
                                e.printStackTrace();

                                Log.e("aso1_mexico", "JSON Error: " + e.toString());
                                Toast.makeText(getActivity(), getString(R.string.error_loading), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();

                                Log.e("aso1_mexico", "JSON Error: " + e.toString());
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        try {
                            Log.e("aso1_mexico", "Load data error: " + error.toString());
                            // Showing the toast can throw when the fragment is no longer attached;
                            // that exception is swallowed.
                            Toast.makeText(getActivity(), getString(R.string.error_loading), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                    }
                });

        jsObjRequestData.setTag(REQUEST_DATA);

        // Sent on the shared queue so that onStop can cancel it by tag.
        mRequestQueue.add(jsObjRequestData);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mRequestQueue != null) {
            // Cancels every pending list and table request by tag, including those of the inner
            // pages, so none of their callbacks runs while the fragment is stopped.
            mRequestQueue.cancelAll(REQUEST_DATA);
            mRequestQueue.cancelAll(REQUEST_CLASIFICACION);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A list request that onStop cancelled is sent again.
        if (jsObjRequestData != null && jsObjRequestData.isCanceled()) {
            // Reopens the current tab if a pager exists, otherwise tab 0.
            loadData(pager != null ? pager.getCurrentItem() : 0);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        try {
            // Clears the support Fragment's private child manager field by reflection. If the
            // field is missing or cannot be set, detach fails with a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds pages from the static lists that the latest list response filled. Pages beyond the
     * offscreen range are destroyed and their state is saved by the base adapter.
     */
    public static class ClasificacionTabAdapter extends FragmentStatePagerAdapter {

        public ClasificacionTabAdapter(FragmentManager fm) {

            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            // Each position maps to the index at the same place in indicesClasificaciones.
            String indice = indicesClasificaciones.get(pos).getIndice();

            Fragment f = InnerClasificacionFragment.newInstance(indice);
            return f;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are shown in upper case, converted with the default locale.
            return CONTENT.get(position).toUpperCase();
        }

        @Override
        public int getCount() {
            // The count follows the title list, which the loop in the list response keeps the same
            // size as the index list.
            return CONTENT.size();
        }

    }


    /**
     * One tab page. It requests the table of its group and draws it as rows of text, images and
     * colour squares.
     */
    public static class InnerClasificacionFragment extends Fragment {

        public static InnerClasificacionFragment newInstance(String clasif) {
            InnerClasificacionFragment f = new InnerClasificacionFragment();

            Bundle args = new Bundle();
            // The index is stored in the arguments, so a page that the pager or the system
            // recreates still knows which group to load.
            args.putString("indice", clasif);
            f.setArguments(args);

            return f;
        }

        private View rootView;
        private JsonObjectRequest jsObjRequestClasificacion;

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Inflate the layout container.
            rootView = inflater.inflate(R.layout.fragment_clasificacion_content, container, false);

            String indice = getArguments().getString("indice");

            // Every new view starts a request, so a page rebuilt after leaving the offscreen range
            // loads its table again.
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
         * Clears the table, shows the spinner and requests the group named by indice. The response
         * builds one header row and then one row for each entry in valores.
         */
        private void loadDataClasificacion(final String indice) {

            ProgressBar progress = (ProgressBar) rootView.findViewById(R.id.loading);
            progress.setVisibility(View.VISIBLE);

            final TableLayout tabla = (TableLayout) rootView.findViewById(R.id.tabla);
            // Clearing first stops a reload from stacking a second copy of the table.
            tabla.removeAllViews();

            // Peticion por JSON
            jsObjRequestClasificacion = new JsonObjectRequest
                    (Request.Method.GET, "http://data.ligadatos.example/auto/getJSonFutbol.php?app=aso1_mexico&zona=competicion&liga=5&indice=" + indice, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject json) {

                            try {
                                // Computed on each response for paddings and margins; at a density
                                // of 2 it is 20 px, so the half paddings are 10 px.
                                int dp10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

                                ProgressBar progress = (ProgressBar) rootView.findViewById(R.id.loading);
                                progress.setVisibility(View.GONE);

                                // Pinta cabecera
                                TableRow h2 = new TableRow(getActivity());
                                h2.setBackgroundResource(R.drawable.bg_header);

                                campos = new ArrayList<>();
                                // The group sits under its own index key. It holds campos, each
                                // with a numeric indice and a nombre, and valores, rows keyed by
                                // that indice as text.
                                JSONObject jsonOb = json.getJSONObject(indice);
                                JSONArray jsonArray = jsonOb.getJSONArray("campos");
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    // La primera columna no se estira
                                    if (i == 0)
                                        tabla.setColumnStretchable(i, false);
                                    else
                                        tabla.setColumnStretchable(i, true);

                                    JSONObject jsTh = jsonArray.getJSONObject(i);
                                    int indiceCampo = jsTh.getInt("indice");
                                    String nombreCampo = jsTh.getString("nombre");

                                    // A color field gets no header cell and no row cell. It is
                                    // still recorded in campos so that each row can read its
                                    // colour.
                                    if (!nombreCampo.equalsIgnoreCase("color")) {

                                        String imprimirCampo = nombreCampo;

                                        // Image columns get an empty header, known names map to
                                        // localized labels, and any other name is shown as sent.
                                        // For example, a field named pj shows the R.string.pj
                                        // label.
                                        if (nombreCampo.equalsIgnoreCase("foto") || nombreCampo.equalsIgnoreCase("escudo"))
                                            imprimirCampo = "";
                                        else if (nombreCampo.equalsIgnoreCase("equipo"))
                                            imprimirCampo = getString(R.string.equipo);
                                        else if (nombreCampo.equalsIgnoreCase("pj"))
                                            imprimirCampo = getString(R.string.pj);
                                        else if (nombreCampo.equalsIgnoreCase("Pts."))
                                            imprimirCampo = getString(R.string.pts);
                                        else if (nombreCampo.equalsIgnoreCase("pg"))
                                            imprimirCampo = getString(R.string.pg);
                                        else if (nombreCampo.equalsIgnoreCase("pe"))
                                            imprimirCampo = getString(R.string.pe);
                                        else if (nombreCampo.equalsIgnoreCase("pp"))
                                            imprimirCampo = getString(R.string.pp);
                                        else if (nombreCampo.equalsIgnoreCase("af"))
                                            imprimirCampo = getString(R.string.af);
                                        else if (nombreCampo.equalsIgnoreCase("ec"))
                                            imprimirCampo = getString(R.string.ec);
                                        else if (nombreCampo.equalsIgnoreCase("dg"))
                                            imprimirCampo = getString(R.string.dg);

                                        TextView t1 = new TextView(getActivity());

                                        t1.setPadding(dp10 / 2, (int) dp15, dp10 / 2, (int) dp15);
                                        t1.setTextColor(Color.parseColor("#666666"));
                                        t1.setText(imprimirCampo);
                                        t1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                                        t1.setTypeface(tfNormal);
                                        t1.setSingleLine();

                                        // The team header stays left-aligned like the team cells;
                                        // every other header is centered.
                                        if (!nombreCampo.equalsIgnoreCase("equipo")) {
                                            t1.setGravity(Gravity.CENTER);
                                        }

                                        h2.addView(t1);
                                    }

                                    // Kept in server order, which sets the order of the cells in
                                    // every row.
                                    Campo c = new Campo(indiceCampo, nombreCampo);
                                    campos.add(c);
                                }

                                tabla.addView(h2);

                                // Pinta filas
                                JSONArray jsonArray2 = jsonOb.getJSONArray("valores");

                                // Row i of valores becomes row i of the table. Even rows are white
                                // and odd rows light grey, so rows 0 and 1 differ.
                                for (int i = 0; i < jsonArray2.length(); i++) {

                                    TableRow row = new TableRow(getActivity());

                                    // Pone cada fila alterna de color levemente mas oscuro
                                    if (i % 2 == 0)
                                        row.setBackgroundColor(Color.parseColor("#ffffff"));
                                    else
                                        row.setBackgroundColor(Color.parseColor("#f2f2f2"));

                                    row.setPadding(0, dp10, 0, dp10);

                                    // obtiene fila
                                    JSONObject fila = jsonArray2.getJSONObject(i);
                                    // Stays grey when the row has no color field, or when that
                                    // field comes after the colour square in campos.
                                    String color_actual = "gris";

                                    for (int k = 0; k < campos.size(); k++) {
                                        Campo camp = campos.get(k);
                                        // Reads each value by the field's index as a string key:
                                        // index 3 reads key "3". A missing key throws a
                                        // JSONException, which stops the remaining rows and shows
                                        // the error toast.
                                        String s = fila.getString("" + camp.getIndice());

                                        if (camp.getNombre().equalsIgnoreCase("foto") || camp.getNombre().equalsIgnoreCase("escudo")) {
                                            TableRow.LayoutParams flp = new TableRow.LayoutParams
                                                    (TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);

                                            flp.gravity = Gravity.CENTER_VERTICAL;

                                            ImageView ivEquipo = new ImageView(getActivity());
                                            // The image name is added to the base URL and scaled
                                            // to a square of twice 13 dp. The cast comes before
                                            // doubling, so at a density of 1.5 it is 19 px times
                                            // 2, which is 38 px.
                                            Picasso.with(getActivity()).load(url_imagenes + s).resize((int) dp13 * 2, (int) dp13 * 2).into(ivEquipo);

                                            row.addView(ivEquipo, flp);

                                        } else if (camp.getNombre().equalsIgnoreCase("color")) {

                                            // Remembers the row's colour for a square drawn later
                                            // in this same row.
                                            color_actual = s;

                                        } else { // es texto

                                            TextView tv = new TextView(getActivity());
                                            tv.setText(s);

                                            // Team names use the light font on one
                                            // marquee-ellipsized line. Other text is centered at
                                            // 12 sp.
                                            if (camp.getNombre().equalsIgnoreCase("equipo")) {
                                                tv.setGravity(Gravity.CENTER_VERTICAL);
                                                tv.setTypeface(tfLight);
                                                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                                                tv.setSingleLine();
                                                tv.setMaxLines(1);
                                                tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);

                                            } else {
                                                tv.setGravity(Gravity.CENTER);
                                                tv.setTypeface(tfNormal);
                                                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                            }

                                            // The field with index 11 becomes a fixed square whose
                                            // drawable follows the row colour. verde, verdeclaro,
                                            // azul, naranja and rojo each pick their own drawable,
                                            // and any other value picks grey.
                                            if (camp.getIndice() == 11) { // es icono de color

                                                TableRow.LayoutParams flp = new TableRow.LayoutParams
                                                        ((int) dp13 * 2, (int) dp13 * 2);
                                                flp.gravity = Gravity.CENTER_VERTICAL;
                                                flp.setMargins(dp10 / 2, 0, dp10 / 2, 0);

                                                tv.setLayoutParams(flp);

                                                if (color_actual.equals("verde"))
                                                    tv.setBackgroundResource(R.drawable.cuadrado_verde);
                                                else if (color_actual.equals("verdeclaro"))
                                                    tv.setBackgroundResource(R.drawable.cuadrado_verde_claro);
                                                else if (color_actual.equals("azul"))
                                                    tv.setBackgroundResource(R.drawable.cuadrado_azul);
                                                else if (color_actual.equals("naranja"))
                                                    tv.setBackgroundResource(R.drawable.cuadrado_naranja);
                                                else if (color_actual.equals("rojo"))
                                                    tv.setBackgroundResource(R.drawable.cuadrado_rojo);
                                                else
                                                    tv.setBackgroundResource(R.drawable.cuadrado_gris);

                                                tv.setTextColor(Color.WHITE);
                                            } else {

                                                TableRow.LayoutParams flp = new TableRow.LayoutParams
                                                        (TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                                                flp.gravity = Gravity.CENTER_VERTICAL;

                                                tv.setLayoutParams(flp);
                                                tv.setPadding(dp10 / 2, dp10, dp10 / 2, dp10);

                                                // Points are drawn darker than the other statistics.
                                                if (camp.getNombre().equalsIgnoreCase("Pts."))
                                                    tv.setTextColor(Color.parseColor("#333333"));
                                                else
                                                    tv.setTextColor(Color.parseColor("#666666"));
                                            }

                                            row.addView(tv);
                                        }
                                    }

                                    // The row is added only after all its cells, so a failing cell
                                    // leaves the row out.
                                    tabla.addView(row);
                                }

                            } catch (JSONException e) {
                                // A malformed table shows a toast; any other exception is only
                                // logged.
                                e.printStackTrace();

                                Log.e("aso1_mexico", "JSON Error: " + e.toString());
                                Toast.makeText(getActivity(), getString(R.string.error_loading), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();

                                Log.e("aso1_mexico", "JSON Error: " + e.toString());
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {

                            try {
                                Log.e("aso1_mexico", "Load data error: " + error.toString());
                                Toast.makeText(getActivity(), getString(R.string.error_loading), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }
                        }
                    });

            // The tag lets the outer fragment's onStop cancel this request.
            jsObjRequestClasificacion.setTag(REQUEST_CLASIFICACION);

            // Pages share the fragment's queue, so onStop cancels their requests too.
            if (mRequestQueue == null)
                mRequestQueue = Volley.newRequestQueue(getActivity());
            mRequestQueue.add(jsObjRequestClasificacion);

        }
    }
}
