package futbol.webapp.ligachile.classes;

import java.io.Serializable;

/**
 * One event of a match: the minute, the side (0 home, 1 away, any other value the centre), the
 * action and its description.
 */
public class Evento implements Serializable {
	/**
	 * Needed because Partido, itself Serializable, holds a list of these; a non-serializable
	 * element would make serializing a Partido throw.
	 */
	private static final long serialVersionUID = 1L;
	int minuto, destino;
	String accion, objeto;
	
	public Evento(int minuto, int destino, String accion, String objeto) {
		this.minuto = minuto; this.destino = destino; this.accion = accion; this.objeto = objeto;
	}

	public int getMinuto() {
		return minuto;
	}

	public int getDestino() {
		return destino;
	}

	public String getAccion() {
		return accion;
	}

	public String getObjeto() {
		return objeto;
	}
}
