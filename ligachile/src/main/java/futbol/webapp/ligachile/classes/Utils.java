package futbol.webapp.ligachile.classes;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class Utils {
	
	public static final String TAG = "aso1_chile";
	public static final String SENDER_ID = "YOUR_SENDER_ID"; // Google Developers Console project number in Google APIs.
	public static final String MARKET_URL = "market://details?id=";
	public static final String MARKET_URL_2 = "http://play.google.com/store/apps/details?id=";
	public static final String APP_NAME = "aso1_chile";
	public static final String URL_ALERTAS = "http://www.resultados.example/auto/recogeDatos.php";
	public static final String JSON_BASE = "http://www.resultados.example/auto/getJSonFutbol.php?app="+APP_NAME;
	public static final String JSON_GLOBAL = JSON_BASE+"&global";
	public static final String JSON_URL_JORNADAS = JSON_BASE+"&zona=competicion&liga=46";
	public static final String JSON_URL_JORNADA = JSON_BASE+"&zona=competicion&liga=46&jornada="; // se añade el indice de jornada en el momento de la llamada al servicio
	public static final String URL_CLASIFICACION = JSON_URL_JORNADAS+"&indice="; // se añade el indice de la clasificación en el momento de la llamada al servicio
	public static final String URL_PARTIDO = JSON_BASE+"&zona=detalle&id_partido=";

	// Siguiente id disponible para vistas creadas en tiempo de ejecución
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
	
	/**
	 * Builds a lowercase key from a name: removes all whitespace and dots, turns "+" into "plus"
	 * and strips Spanish accents and ñ. Example: "Unión Española" becomes "unionespanola". Throws
	 * on null; uppercase accents are lowered first so they are caught too.
	 */
	public static String quitarCaracteresRaros(String res) {
		return res.toLowerCase(Locale.US).replaceAll("\\s+", "").replaceAll("\\.", "").replaceAll("\\+","plus").replace('á','a').replace('é','e').replace('í','i').replace('ó','o').replace('ú','u').replace('ñ','n');
	}
	
	/**
	 * Lock-free counter for runtime view ids, safe across threads thanks to the compare-and-set
	 * retry loop.
	 */
	public static int generateViewId() {
	    for (;;) {
	      final int result = sNextGeneratedId.get();
	      // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
	      int newValue = result + 1;
	      // Keeps ids within 1..0x00FFFFFF; after 0x00FFFFFF the next stored value is 1, so ids
	      // can repeat after about 16.7 million calls.
	      if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
	      // If another thread changed the counter in between, the loop retries with the fresh
	      // value, so no id is handed out twice in one pass.
	      if (sNextGeneratedId.compareAndSet(result, newValue)) {
	        return result;
	      }
	    }
	  }

}
