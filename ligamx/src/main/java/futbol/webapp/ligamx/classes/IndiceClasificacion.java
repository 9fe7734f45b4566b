package futbol.webapp.ligamx.classes;

/**
 * One standings table offered by the server: its title and the index that requests it.
 */
public class IndiceClasificacion {
	/**
	 * nombre has no getter here; the tab titles are kept in a separate list.
	 */
	String nombre, indice;
	
	public IndiceClasificacion(String nombre, String indice) {
		this.nombre = nombre; this.indice = indice;
	}

	public String getIndice() {
		return indice;
	}
}
