package com.telrinex.mobifine.rest.ws.poi;

import com.telrinex.mobifine.rest.ws.address.Address;
import com.telrinex.mobifine.rest.ws.address.POIRestBean;
import com.telrinex.mobifine.rest.ws.map.LocAdress;

/**
 * Classe Interface WS_YL_POI
 */
public interface WS_YL_POI {
	/**
	 * Obtient en parametre une adresse et retourne les POI correspondants autour de la position
	 * ou dans une ville en fonction de parametre passe
	 * @param adress la position adresse passe en parametre.
	 * @param category
	 * @param keyword
	 * @param city a passe que si le choix se fait par ville.
	 * @param AroundMe
	 * @throws Exception
	 * */
	public POIResult getPOIs(LocAdress adress,String category,String keyword,String city,boolean AroundMe) throws Exception ;

	/**
	 * Obtient en parametre une adresse et retourne les PI correspondants.
	 * @param address
	 * @param poiRestBean
	 * @return le resultat de recherch PIResult
	 *
	 * */
	public PIResult getPiResultFromAdress(Address address, POIRestBean poiRestBean) throws Exception;

	/**
	 * Enregistre un commentaire
	 * @param idPI
	 * @param comment
	 * @param note
	 * @throws Exception
	 */
	public void addComment(int idPI,String comment,int note) throws Exception;

	/**
	 * Obtient les commentaires lie au PI
	 * @param idPI
	 * @see Yl_Comment
	 * @throws Exception
	 */
	public Yl_Comment[] getComments(int idPI)throws Exception;

	/**
	 * Obtient les notes des POI passe en parametre
	 * @param idsPI
	 * @see POINote
	 * @throws Exception
	 */
	public POINote[] getNotes(int[] idsPI) throws Exception;

}
