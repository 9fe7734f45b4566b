package futbol.webapp.ligamx.classes;

/**
 * One column of a standings table: its numeric index (the key of the cell in each row) and its
 * name.
 */
public class Campo {
	/**
	 * Both fields are set only in the constructor and have no setters.
	 */
	int indice;
	String nombre;
	
	public Campo(int indice, String nombre) {
		this.indice = indice; this.nombre = nombre;
	}

	public int getIndice() {
		return indice;
	}

	public String getNombre() {
		return nombre;
	}
}
