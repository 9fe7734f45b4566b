/*
 * Feeds an expandable list in which each group is a day and each child is a match on that day. The
 * groups are the day keys in dias, in list order, and each key looks up that day's matches in
 * partidos, so every key in dias needs an entry there. getGroupView draws a day header with a
 * localized date and an arrow that reflects the expanded state. getChildView draws a match row the
 * same way as the flat calendar adapter, with alternating background shades added. Group and child
 * ids are plain positions.
 */
package futbol.webapp.ligachile.adapters;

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

import futbol.webapp.ligachile.R;
import futbol.webapp.ligachile.classes.Partido;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ExpandableCalendarioAdapter extends BaseExpandableListAdapter{

    /**
     * Two row backgrounds, chosen in turn by the child's position within its day.
     */
    private static final int[] colors = {Color.parseColor("#ecf0f1"),Color.parseColor("#f8f8f8")};
    
    private Context context;
	
	/**
	 * Day keys, read as epoch milliseconds in getGroupView; their order is the group order.
	 */
	private ArrayList<Long> dias;

	/**
	 * Matches for each day, keyed by the same values held in dias.
	 */
	private LongSparseArray<ArrayList<Partido>> partidos;
	
	public ExpandableCalendarioAdapter(Context context,ArrayList<Long> dias, LongSparseArray<ArrayList<Partido>> partidos) {

        this.context = context;
        this.dias=dias;
        this.partidos=partidos;
    }
	
	@Override
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild,View convertView,ViewGroup parent){
		
		View v = convertView;
		ViewHolder holder;
		
        // Inflates a row and looks up its views only when there is no recycled row to reuse.
        if (v == null) {
			
    		LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout is fixed here, whereas CalendarioAdapter takes its layout from the
            // constructor.
            v= infalInflater.inflate(R.layout.itemlistrow_calendario, null);
    		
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

    		// Set only when the row is inflated, so a reused row keeps the position from its first
    		// bind.
    		holder.position = childPosition;
    		
            v.setTag(holder);
        }
        else {
            holder = (ViewHolder) v.getTag();
        }
		
		// Resolves the day key for the group, then the match at that index in the day's list.
		Partido p = (Partido) this.getChild(groupPosition, childPosition);
		
		Typeface tfNormal = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf");
		Typeface tfLight = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Light.ttf");
	
		if(p!=null){
			
			holder.local.setTypeface(tfLight);
			holder.visitante.setTypeface(tfLight);
			holder.resultado.setTypeface(tfNormal);
			holder.textoHora.setTypeface(tfNormal);

			holder.local.setText(p.getLocal());
			holder.visitante.setText(p.getVisitante());
			// Blanks both flags before loading so a reused row does not show flags from an earlier
			// match.
			holder.banderaLocal.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
			holder.banderaVisitante.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
			
			Picasso.with(context)
			.load(p.getBandera_local())
			.into(holder.banderaLocal);

			Picasso.with(context)
			.load(p.getBandera_visitante())
			.into(holder.banderaVisitante);
			
			String resultado=p.getResultado();
			
			// An empty result string means no score yet, so "vs" is shown.
			if(resultado.equals("")){
				
				holder.resultado.setText("vs");
			}
			else{
				
				holder.resultado.setText(resultado);
			}
			
			// Falls back to the unconverted time when the date and time do not parse.
			String hora=p.getHora();
			
			try {
				
		    	String horaLocalizada=p.getFecha() + " " + p.getHora();
		    	// The time is parsed on the match date, so the conversion uses that day's
		    	// daylight-saving offsets.
		    	SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		    	sourceFormat.setTimeZone(TimeZone.getTimeZone("Europe/Madrid"));
		    	
		    	Date parsed = sourceFormat.parse(horaLocalizada);
		    	
		    	TimeZone tz = TimeZone.getDefault();
		    	SimpleDateFormat destFormat = new SimpleDateFormat("HH:mm", Locale.US);
		    	destFormat.setTimeZone(tz);

		    	// For example, 20:00 on 2015-01-10 in Madrid (UTC+1 that day) becomes 19:00 on a
		    	// device set to UTC.
		    	hora = destFormat.format(parsed);
		    	
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			holder.textoHora.setText(hora);
			
			// Truncating dp-to-pixel conversion: at density 1.5, 10 dp gives 15 px and 15 dp gives
			// 22 px.
			int pxAll = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, this.context.getResources().getDisplayMetrics());
			int pxBot = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, this.context.getResources().getDisplayMetrics());

			holder.superior.setPadding(pxAll, pxAll, pxAll, pxBot);
		}

        // Alternates the shades within each day: children 0, 2 and 4 use the first color, and 1
        // and 3 use the second.
        int colorPos = childPosition % colors.length;
        
        v.setBackgroundColor(colors[colorPos]);
	
		return v;
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		
		// Requires partidos to hold a list for the day key at this group position.
		return this.partidos.get(this.dias.get(groupPosition)).size();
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
		
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
		
		// The day key, which is treated as milliseconds since the epoch.
		Long input=(Long) getGroup(groupPosition);
		
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.itemlistgroup_calendario, null);
        }
        
        Typeface fa = Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome-webfont.ttf");
		Typeface tfNormal = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf");
		
        TextView flecha =(TextView) convertView.findViewById(R.id.flecha);
		flecha.setTypeface(fa);
        
		// Shows an up arrow while the group is open and a down arrow while it is closed.
		if(isExpanded){

			flecha.setText(context.getString(R.string.fa_flecha_arriba));
		}
		else{

			flecha.setText(context.getString(R.string.fa_flecha_abajo));
		}
		
        Date d=new Date(input);
        
        // Formats the date in the device's locale and time zone, for example "Sunday, 1 Mar 2015"
        // in English.
        SimpleDateFormat outFormatDesc = new SimpleDateFormat("EEEE', 'd' 'MMM yyyy", Locale.getDefault());
        
        String output=outFormatDesc.format(d);

        TextView texto =(TextView) convertView.findViewById(R.id.texto);
        texto.setTypeface(tfNormal);
        texto.setText(output);
        
        TextView iconoCompeticion =(TextView) convertView.findViewById(R.id.iconoCompeticion);
        iconoCompeticion.setTypeface(fa);
        
		return convertView;
	}

	@Override
	public boolean hasStableIds() {

		// The ids are positions, so they do not follow an item when the lists change.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		
        return this.partidos.get(this.dias.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		
		// The child id is unique only within its group, since each day's index starts again at 0.
		return childPosition;
	}
	
	/**
	 * Caches a match row's child views and is stored as the row's tag for reuse.
	 */
	static class ViewHolder {
		
		int position;
		
		TextView ultimosLocal;
        
		TextView ultimosVisitante;
		
		ImageView banderaLocal;
    	
    	ImageView banderaVisitante;
    	
    	TextView local;
    	
    	TextView visitante;
    	
    	TextView resultado;
    	
    	TextView textoHora;
    	
    	RelativeLayout superior;
    	
    	RelativeLayout inferior;
    }
}
