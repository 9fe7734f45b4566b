/*
 * Holds the data for one football match as a serializable value object. Each of the three
 * constructors fills a different subset of the fields, and the getters and setters read and
 * replace single fields. Any field the chosen constructor does not set stays null, or 0 for ints,
 * until its setter is called. The fields have package access, so classes in the same package can
 * also read them directly.
 */
package futbol.webapp.ligachile.classes;

import java.io.Serializable;
import java.util.ArrayList;

public class Partido implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized matches readable after compatible field changes;
	 * changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1132803889747272861L;
	int id_partido, jornada;
	/**
	 * Every value here is kept as a String, including scores and the minute, so nothing is parsed
	 * or validated on assignment.
	 */
	String local, visitante, resultado, fecha, hora, estado, bandera_local, bandera_visitante, minuto_actual, estadio, foto_estadio, competicion, global, canales_tv, goles_local, goles_visitante, ultimos_local, ultimos_visitante, grupo;
	ArrayList<Evento> eventos;
	
	/**
	 * The shortest form leaves minuto_actual, estadio, foto_estadio, competicion, eventos and
	 * every setter-only field null.
	 */
	public Partido(int id_partido, int jornada, String local, String visitante, String resultado, String fecha, String hora, String estado, String bandera_l, String bandera_v){
		this.id_partido = id_partido; this.jornada = jornada; 
		this.local = local; this.visitante = visitante; this.resultado = resultado; this.fecha = fecha; this.hora = hora; this.estado = estado; this.bandera_local = bandera_l; this.bandera_visitante = bandera_v;	
	}
	
	/**
	 * Only this constructor stores eventos; the list is kept by reference, so later
	 * changes by the caller show through.
	 */
	public Partido(int id_partido, int jornada, String local, String visitante, String resultado, String fecha, String hora, String estado, String bandera_l, String bandera_v, String minuto_actual, String estadio, String foto_estadio, ArrayList<Evento> eventos){
		this.id_partido = id_partido; this.jornada = jornada; 
		this.local = local; this.visitante = visitante; this.resultado = resultado; this.fecha = fecha; this.hora = hora; this.estado = estado; this.bandera_local = bandera_l; this.bandera_visitante = bandera_v; this.minuto_actual = minuto_actual; this.estadio = estadio; this.foto_estadio = foto_estadio; this.eventos = eventos;	
	}
	
	/**
	 * This form takes no jornada, so jornada stays 0, and it is the only constructor that sets
	 * competicion, passed last after the flags.
	 */
	public Partido(int id_partido, String local, String visitante, String resultado, String fecha, String hora, String estado, String bandera_l, String bandera_v, String competicion) {
		this.id_partido = id_partido; 
		this.local = local; this.visitante = visitante; this.resultado = resultado; this.fecha = fecha; this.hora = hora; this.estado = estado; this.bandera_local = bandera_l; this.bandera_visitante = bandera_v; this.competicion = competicion;
	}

	/**
	 * No constructor sets global, so it is null unless setGlobal was called.
	 */
	public String getGlobal() {
		return global;
	}

	public void setGlobal(String global) {
		this.global = global;
	}
	
	/**
	 * Like global, grupo is filled only through its setter.
	 */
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

	/**
	 * The goal fields are held apart from resultado; no code here keeps them consistent with each
	 * other.
	 */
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

	/**
	 * id_partido is set by every constructor, so it is the one field always given by the caller.
	 */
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
