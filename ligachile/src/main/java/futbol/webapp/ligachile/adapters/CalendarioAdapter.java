/*
 * Binds a list of Partido matches to list rows, one row per match, built from the layout resource
 * passed to the constructor. getView inflates a row or reuses a recycled one, keeping its child
 * views in a ViewHolder stored as the view's tag. It then fills in team names, flags loaded
 * through Picasso, the score or "vs", and a kick-off time converted from Europe/Madrid to the
 * device's time zone. The fonts are loaded from the app's assets on every bind.
 */
package futbol.webapp.ligachile.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import futbol.webapp.ligachile.R;
import futbol.webapp.ligachile.classes.Partido;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarioAdapter extends ArrayAdapter<Partido> {
	
	/**
	 * Used to inflate rows and to read assets, string resources and display metrics.
	 */
	private Context context;
	/**
	 * The layout that is inflated for every row; it must contain every view id looked up in
	 * getView.
	 */
	private int resource;
	
    public CalendarioAdapter(Context context, int resource, List<Partido> data) {
		super(context, resource, data);
		
		this.context =context;
		this.resource=resource;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		ViewHolder holder;
		
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // views are looked up once.
        if (v == null) {
            
    		LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v= infalInflater.inflate(resource, null);
    		
            holder = new ViewHolder();
            
            holder.banderaLocal = (ImageView) v.findViewById(R.id.banderaLocal);
            holder.banderaVisitante = (ImageView) v.findViewById(R.id.banderaVisitante);
            holder.local = (TextView) v.findViewById(R.id.equipoLocal);
            holder.visitante = (TextView) v.findViewById(R.id.equipoVisitante);
            holder.resultado = (TextView) v.findViewById(R.id.resultado);
            holder.iconoHora = (TextView) v.findViewById(R.id.iconoHora);
            holder.textoHora = (TextView) v.findViewById(R.id.textoHora);
            holder.superior = (RelativeLayout) v.findViewById(R.id.superior);
            holder.inferior = (RelativeLayout) v.findViewById(R.id.inferior);

            v.setTag(holder);
        }
        else {
            // A recycled row already carries its holder, so the findViewById lookups are skipped.
            holder = (ViewHolder) v.getTag();
        }

		Partido p=getItem(position);
		
		Typeface fa = Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome-webfont.ttf");
		Typeface tfNormal = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf");
		Typeface tfLight = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Light.ttf");
	
		// A null item leaves the row as it was, including any text from an earlier match when the
		// row is recycled.
		if(p!=null){
			
			holder.local.setTypeface(tfLight);
			holder.visitante.setTypeface(tfLight);
			holder.resultado.setTypeface(tfNormal);
			holder.textoHora.setTypeface(tfNormal);

			holder.iconoHora.setTypeface(fa);
			holder.iconoHora.setText(context.getString(R.string.fa_hora));
			
			holder.local.setText(p.getLocal());
			holder.visitante.setText(p.getVisitante());
			// Clearing both flags first keeps a recycled row from showing the previous match's
			// flags while Picasso loads the new ones.
			holder.banderaLocal.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
			holder.banderaVisitante.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
			
			Picasso.with(context)
			.load(p.getBandera_local())
			.into(holder.banderaLocal);

			Picasso.with(context)
			.load(p.getBandera_visitante())
			.into(holder.banderaVisitante);
			
			String resultado=p.getResultado();
			
			// An empty result string means the match has no score yet, so the row shows "vs"
			// instead.
			if(resultado.equals("")){
				
				holder.resultado.setText("vs");
			}
			else{
				
				holder.resultado.setText(resultado);
			}
			
			// If parsing fails, this raw value from the match is shown unchanged.
			String hora=p.getHora();
			
			try {
				
		    	String horaLocalizada=p.getFecha() + " " + p.getHora();
		    	// The time is parsed on the match date, so the Madrid-to-device shift uses that
		    	// day's daylight-saving offsets.
		    	SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		    	sourceFormat.setTimeZone(TimeZone.getTimeZone("Europe/Madrid"));
		    	
		    	Date parsed = sourceFormat.parse(horaLocalizada);
		    	
		    	TimeZone tz = TimeZone.getDefault();
		    	SimpleDateFormat destFormat = new SimpleDateFormat("HH:mm", Locale.US);
		    	destFormat.setTimeZone(tz);

		    	// For fecha 2015-07-05 and hora 20:00, Madrid is at UTC+2 on that date, so a
		    	// device set to UTC shows 18:00.
		    	hora = destFormat.format(parsed);
		    	
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			holder.textoHora.setText(hora);
			
			// Converts dp to pixels and truncates the result: on a screen with density 2.0, 10 dp
			// gives 20 px and 15 dp gives 30 px.
			int pxAll = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, this.context.getResources().getDisplayMetrics());
			int pxBot = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, this.context.getResources().getDisplayMetrics());

			// The top padding is zero here, unlike in the expandable adapter, which pads all four
			// sides.
			holder.superior.setPadding(pxAll, 0, pxAll, pxBot);
		}
		
		return v;
	}
	
    /**
     * Caches a row's child views so that rebinding a recycled row needs no view lookups.
     */
    static class ViewHolder {
        
    	ImageView banderaLocal;
    	
    	ImageView banderaVisitante;
    	
    	TextView local;
    	
    	TextView visitante;
    	
    	TextView resultado;
    	
    	TextView iconoHora;
    	
    	TextView textoHora;
    	
    	RelativeLayout superior;
    	
    	RelativeLayout inferior;
    }
}
