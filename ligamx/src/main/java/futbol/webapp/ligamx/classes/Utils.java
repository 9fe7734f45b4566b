/*
 * Gathers shared constants and two static helpers: feed addresses, several ending in "=" so
 * callers append an index, round or match id; app identifiers and store links; a text normaliser;
 * and a view-id counter. The id counter is the only state, and it is shared by all threads.
 */
package futbol.webapp.ligamx.classes;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class Utils {
	
	public static final String URL_CLASIFICACION = "http://www.futbolapp.example/auto/getJSonFutbol.php?app=aso1_mexico&zona=competicion&liga=5&indice=";
	public static final String URL_PARTIDO = "http://www.futbolapp.example/auto/getJSonFutbol.php?app=aso1_mexico&zona=detalle&id_partido=";
	public static final String URL_ALERTAS = "http://www.futbolapp.example/auto/recogeDatos.php";
	public static final String JSON_URL_JORNADAS = "http://www.futbolapp.example/auto/getJSonFutbol.php?app=aso1_mexico&zona=competicion&liga=5";
	public static final String JSON_URL_JORNADA = "http://www.futbolapp.example/auto/getJSonFutbol.php?app=aso1_mexico&zona=competicion&liga=5&jornada=";
	public static final String JSON_BASE = "http://www.futbolapp.example/auto/getJSonFutbol.php?app=aso1_mexico";
	public static final String JSON_GLOBAL = "http://www.futbolapp.example/auto/getJSonFutbol.php?app=aso1_mexico&global";
	
	public static final String SENDER_ID = "YOUR_SENDER_ID";
	public static final String TAG = "aso1_mexico";
	public static final String APP_NAME = "aso1_mexico";
	
	public static final String MARKET_URL =		"market://details?id=";
	public static final String MARKET_URL_2 =	"http://play.google.com/store/apps/details?id=";
	
	/**
	 * Turns a name into a compact key: lowercases with a fixed locale so the result does not
	 * depend on the default locale, removes whitespace and dots, spells "+" as "plus", and maps
	 * lowercase accented vowels and ñ to plain letters. Lowercasing first lets uppercase accents
	 * be caught too. For example "Club América" becomes "clubamerica" and "A+ B." becomes
	 * "aplusb". A null argument throws NullPointerException.
	 */
	public static String quitarCaracteresRaros(String res){
		
		String myString = res.toLowerCase(Locale.US);
		myString = myString.replaceAll("\\s+","");
		myString = myString.replaceAll("\\.","");
		myString = myString.replaceAll("\\+","plus");
		myString = myString.replace('\u00e1', 'a');
		myString = myString.replace('\u00e9', 'e');
		myString = myString.replace('\u00ed', 'i');
		myString = myString.replace('\u00f3', 'o');
		myString = myString.replace('\u00fa', 'u');
		myString = myString.replace('\u00f1', 'n');
		return myString;
	}
	
	/**
	 * Starts at 1, so the first id handed out is 1.
	 */
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
	public static int generateViewId() {
	    for (;;) {
	        final int result = sNextGeneratedId.get();
	        // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
	        int newValue = result + 1;
	        if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
	        // Succeeds only if no other thread moved the counter since the read; otherwise the
	        // loop rereads and retries, so concurrent callers get distinct values until
	        // wraparound. At 0x00FFFFFF the method returns that value and stores 1 for the next
	        // call.
	        if (sNextGeneratedId.compareAndSet(result, newValue)) {
	            return result;
	        }
	    }
	}

}
