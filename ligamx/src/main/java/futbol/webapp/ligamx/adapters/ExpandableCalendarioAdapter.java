/*
 * Expandable list adapter that groups matches by day. dias lists the day values in display order,
 * and partidos maps each of those same Long values to that day's matches. Each group header shows
 * the day as a localized date with an expand or collapse arrow. Each child row shows a match with
 * its teams, flags, result and converted kickoff time, on alternating background colors. Every
 * value in dias must have an entry in partidos, because getChildrenCount and getChild look the
 * list up directly.
 */
package futbol.webapp.ligamx.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.util.LongSparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import futbol.webapp.ligamx.R;
import futbol.webapp.ligamx.classes.Partido;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ExpandableCalendarioAdapter extends BaseExpandableListAdapter {
	private Context context;
    /**
     * Day values in milliseconds. Their order is the group order, and they are also the keys of
     * partidos.
     */
    private ArrayList<Long> dias;
    private LongSparseArray<ArrayList<Partido>> partidos;

    /**
     * Backgrounds that alternate between consecutive child rows.
     */
    private static final int[] colors = new int[]{
            Color.parseColor("#ecf0f1"),
            Color.parseColor("#f8f8f8")};

	public ExpandableCalendarioAdapter(Context context, ArrayList<Long> dias, LongSparseArray<ArrayList<Partido>> partidos) {
		super();
		this.context = context;
		this.dias = dias;
		this.partidos = partidos;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View v = convertView;
		
		ViewHolder holder;

        if (v == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Child rows always use the calendar row layout.
            v = infalInflater.inflate(R.layout.itemlistrow_calendario, null);

            holder = new ViewHolder();
            holder.banderaLocal = (ImageView) v.findViewById(R.id.banderaLocal);
            holder.banderaVisitante = (ImageView) v.findViewById(R.id.banderaVisitante);
            holder.local = (TextView) v.findViewById(R.id.equipoLocal);
            holder.visitante = (TextView) v.findViewById(R.id.equipoVisitante);
            holder.resultado = (TextView) v.findViewById(R.id.resultado);
            holder.textoHora = (TextView) v.findViewById(R.id.textoHora);
            holder.ultimosLocal = (TextView) v.findViewById(R.id.ultimosLocal);
            holder.ultimosVisitante = (TextView) v.findViewById(R.id.ultimosVisitante);
            holder.superior = (RelativeLayout) v.findViewById(R.id.superior);
            holder.inferior = (RelativeLayout) v.findViewById(R.id.inferior);
            holder.position = childPosition;
            v.setTag(holder);

        } else {
            holder = (ViewHolder) v.getTag();
        }
        
        Partido p = (Partido) getChild(groupPosition, childPosition);
        
        Typeface tfNormal = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf");
        Typeface tfLight = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Light.ttf");
        
        if (p != null){
        	holder.local.setTypeface(tfLight);
        	holder.visitante.setTypeface(tfLight);
        	holder.resultado.setTypeface(tfNormal);
        	holder.textoHora.setTypeface(tfNormal);
        	holder.local.setText(p.getLocal());
            holder.visitante.setText(p.getVisitante());
            // Flags are reset before loading, so a recycled row does not briefly show another
            // match's flags.
            holder.banderaLocal.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
            holder.banderaVisitante.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
            Picasso.with(context).load(p.getBandera_local()).into(holder.banderaLocal);
        	Picasso.with(context).load(p.getBandera_visitante()).into(holder.banderaVisitante);
        	String resultado = p.getResultado();
        	// An empty result is shown as "vs"; the result must be non-null.
        	if (resultado.equals("")){
        		holder.resultado.setText("vs");
        	}
        	else {
        		holder.resultado.setText(resultado);
        	}
        	// Kickoff is parsed as Madrid time and shown in the device zone, falling back to the
        	// raw string on a parse error. For example, "2015-08-15 21:00" in Madrid (UTC+2) is
        	// 19:00 UTC, shown as "14:00" at UTC-5.
        	String hora = p.getHora();
        	try {
        		String horaLocalizada = p.getFecha() + " " + p.getHora();
                SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
                sourceFormat.setTimeZone(TimeZone.getTimeZone("Europe/Madrid"));
                Date parsed = sourceFormat.parse(horaLocalizada);
                TimeZone tz = TimeZone.getDefault();
                SimpleDateFormat destFormat = new SimpleDateFormat("HH:mm", Locale.US);
                destFormat.setTimeZone(tz);
                hora = destFormat.format(parsed);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        	holder.textoHora.setText(hora);
        	int pxAll = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        	int pxBot = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
        	// Unlike the flat list row, this row also gets top padding.
        	holder.superior.setPadding(pxAll, pxAll, pxAll, pxBot);
        }
        
        // Position 0 gets #ecf0f1, 1 gets #f8f8f8, and 2 wraps back to the first. The color is
        // applied even when the item is null.
        int colorPos = childPosition % colors.length;
        v.setBackgroundColor(colors[colorPos]);

		return v;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The size of the match list stored under this group's day value.
		return this.partidos.get(dias.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.dias.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.dias.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, consistent with hasStableIds returning false.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		
		// The group value is a millisecond timestamp, turned into a Date below.
		Long input = (Long) getGroup(groupPosition);
		 
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.itemlistgroup_calendario, null);
        }
        
        Typeface fa = Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome-webfont.ttf");
        Typeface tfNormal = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf");
		
        TextView flecha = (TextView) convertView.findViewById(R.id.flecha);
        flecha.setTypeface(fa);
        // The arrow icon follows the group's current expanded state.
        if (isExpanded){
       	 flecha.setText(context.getString(R.string.fa_flecha_arriba));
        }
        else {
       	 flecha.setText(context.getString(R.string.fa_flecha_abajo));
        }
        
        Date d = new Date(input);
        // Formatted in the device locale. In English, for example, a date renders as "Sunday, 1
        // Mar 2015".
        SimpleDateFormat outFormatDesc = new SimpleDateFormat("EEEE', 'd' 'MMM yyyy", Locale.getDefault());
		String output = outFormatDesc.format(d);

        TextView texto = (TextView) convertView.findViewById(R.id.texto);
        texto.setTypeface(tfNormal);
        texto.setText(output);
        
        // Only the icon font is set here. The icon's text comes from the layout.
        TextView iconoCompeticion = (TextView) convertView.findViewById(R.id.iconoCompeticion);
        iconoCompeticion.setTypeface(fa);
        
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every match row is selectable, so child click listeners receive taps.
		return true;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return this.partidos.get(dias.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are unique only within one group; the same id repeats across days.
		return childPosition;
	}
	
	static class ViewHolder {
        ImageView banderaLocal;
        ImageView banderaVisitante;
        TextView local;
        TextView visitante;
        TextView resultado;
        TextView textoHora;
        RelativeLayout superior;
        RelativeLayout inferior;
        TextView ultimosLocal;
        TextView ultimosVisitante;
        int position;
    }
}
