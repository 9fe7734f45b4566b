package futbol.webapp.ligachile.classes;

/**
 * One player of a line-up; tipo says whether he starts ("titulares") or is a substitute
 * ("suplentes").
 */
public class Jugador {
	int id_jugador;
	/**
	 * Only the id is numeric. No constructor sets tipo, so it stays null until setTipo is called.
	 */
	String dorsal, nombre, foto, posicion, tipo;
	
	public Jugador(int id_jugador, String dorsal, String nombre, String foto, String posicion) {
		this.id_jugador = id_jugador; this.dorsal = dorsal; this.nombre = nombre; this.foto = foto; this.posicion = posicion;
	}

	public String getNombre() {
		return nombre;
	}

	public String getFoto() {
		return foto;
	}

	public String getPosicion() {
		return posicion;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
}
