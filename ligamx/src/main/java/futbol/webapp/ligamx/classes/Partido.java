/*
 * Holds one football match as plain fields so it can be built from fetched data and passed around
 * or serialized. Three constructors each fill a different subset of fields, and the rest stay null
 * (or 0 for ints) until a setter fills them. Getters and setters only read and write fields, with
 * no checks, so any string, null included, is accepted. Scores, dates, times, state and minute are
 * all kept as text, never parsed here.
 */
package futbol.webapp.ligamx.classes;

import java.io.Serializable;
import java.util.ArrayList;

public class Partido implements Serializable {

	/**
	 * Fixed so that serialized copies stay readable after the class is recompiled, as long as the
	 * field set stays compatible.
	 */
	private static final long serialVersionUID = 1132803889747272861L;
	/**
	 * Fields have package access, so code in this package can read them directly, including
	 * jornada, eventos, estadio and foto_estadio, which no accessor in this class returns.
	 */
	int id_partido;
	int jornada;
	/**
	 * All of these are free text; nothing in this class checks or converts them.
	 */
	String global, grupo, local,visitante,resultado,fecha,hora,estado,bandera_local, bandera_visitante,minuto_actual, estadio,foto_estadio, competicion, canales_tv;
	/**
	 * Holds the very list reference given to the long constructor, not a copy, so later changes to
	 * that list show through this match; serializing a match also writes this list, so its
	 * elements must be serializable for that to succeed.
	 */
	ArrayList<Evento> eventos;
	/**
	 * No constructor fills these, so they stay null until the matching setter is called.
	 */
	String goles_local, goles_visitante,ultimos_local,ultimos_visitante;
	
	/**
	 * Short form: sets round, teams, score, schedule, state and flags only. The event list, stadium,
	 * minute and competition stay null.
	 */
	public Partido(
			int id_partido, int jornada,
			String local, String visitante, String resultado,
			String fecha, String hora, String estado, String bandera_local, String bandera_visitante
	) {
		this.id_partido = id_partido;
		this.jornada = jornada;
		this.local = local;
		this.visitante = visitante;
		this.resultado = resultado;
		this.fecha = fecha;
		this.hora = hora;
		this.estado = estado;
		this.bandera_local = bandera_local;
		this.bandera_visitante = bandera_visitante;
	}
	
	/**
	 * Long form: everything the short form sets plus the current minute, stadium, stadium photo
	 * and event list; competicion, canales_tv, global, grupo and the goles_ and ultimos_ strings
	 * stay null.
	 */
	public Partido(
			int id_partido, int jornada,
			String local, String visitante, String resultado,
			String fecha, String hora, String estado, String bandera_local, String bandera_visitante,
			String minuto_actual, String estadio, String foto_estadio, ArrayList<Evento> eventos
	) {
		this.id_partido = id_partido;
		this.jornada = jornada;
		this.local = local;
		this.visitante = visitante;
		this.resultado = resultado;
		this.fecha = fecha;
		this.hora = hora;
		this.estado = estado;
		this.bandera_local = bandera_local;
		this.bandera_visitante = bandera_visitante;
		this.minuto_actual = minuto_actual;
		this.estadio = estadio;
		this.foto_estadio = foto_estadio;
		this.eventos = eventos;
	}
	
	/**
	 * Competition form: takes no round, so jornada keeps its default of 0, and sets competicion
	 * instead; events, stadium, photo and minute stay null.
	 */
	public Partido(
			int id_partido, 
			String local, String visitante, String resultado,
			String fecha, String hora, String estado, String bandera_local, String bandera_visitante,
			String competicion
	) {
		this.id_partido = id_partido;
		this.local = local;
		this.visitante = visitante;
		this.resultado = resultado;
		this.fecha = fecha;
		this.hora = hora;
		this.estado = estado;
		this.bandera_local = bandera_local;
		this.bandera_visitante = bandera_visitante;
		this.competicion = competicion;
	}

	public String getGlobal() {
		return global;
	}

	public void setGlobal(String global) {
		this.global = global;
	}

	public String getGrupo() {
		return grupo;
	}

	public void setGrupo(String grupo) {
		this.grupo = grupo;
	}


	public String getCanales_tv() {
		return canales_tv;
	}

	public void setCanales_tv(String canales_tv) {
		this.canales_tv = canales_tv;
	}

	public String getMinuto_actual() {
		return minuto_actual;
	}

	public void setMinuto_actual(String minuto_actual) {
		this.minuto_actual = minuto_actual;
	}

	public String getGoles_local() {
		return goles_local;
	}

	public void setGoles_local(String goles_local) {
		this.goles_local = goles_local;
	}

	public String getGoles_visitante() {
		return goles_visitante;
	}

	public void setGoles_visitante(String goles_visitante) {
		this.goles_visitante = goles_visitante;
	}

	public String getUltimos_local() {
		return ultimos_local;
	}

	public void setUltimos_local(String ultimos_local) {
		this.ultimos_local = ultimos_local;
	}

	public String getUltimos_visitante() {
		return ultimos_visitante;
	}

	public void setUltimos_visitante(String ultimos_visitante) {
		this.ultimos_visitante = ultimos_visitante;
	}

	public int getId_partido() {
		return id_partido;
	}


	public void setId_partido(int id_partido) {
		this.id_partido = id_partido;
	}


	public String getLocal() {
		return local;
	}


	public void setLocal(String local) {
		this.local = local;
	}


	public String getVisitante() {
		return visitante;
	}


	public void setVisitante(String visitante) {
		this.visitante = visitante;
	}


	public String getResultado() {
		return resultado;
	}


	public void setResultado(String resultado) {
		this.resultado = resultado;
	}


	public String getFecha() {
		return fecha;
	}


	public void setFecha(String fecha) {
		this.fecha = fecha;
	}


	public String getHora() {
		return hora;
	}


	public void setHora(String hora) {
		this.hora = hora;
	}


	public String getEstado() {
		return estado;
	}


	public void setEstado(String estado) {
		this.estado = estado;
	}


	public String getBandera_local() {
		return bandera_local;
	}


	public void setBandera_local(String bandera_local) {
		this.bandera_local = bandera_local;
	}


	public String getBandera_visitante() {
		return bandera_visitante;
	}


	public void setBandera_visitante(String bandera_visitante) {
		this.bandera_visitante = bandera_visitante;
	}


	public String getCompeticion() {
		return competicion;
	}

	public void setCompeticion(String competicion) {
		this.competicion = competicion;
	}
	


}
