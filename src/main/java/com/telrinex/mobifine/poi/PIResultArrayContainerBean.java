/*
 * Holds PI rows and addresses as arrays in a Serializable bean, built from a web service result,
 * from rows alone, or from saved favourites.
 */
package com.telrinex.mobifine.poi;

import com.telrinex.mobifine.database.poi.Favorite;
import com.telrinex.mobifine.rest.ws.poi.PIAdress;
import com.telrinex.mobifine.rest.ws.poi.PIResult;
import com.telrinex.mobifine.rest.ws.poi.PIRow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PIResultArrayContainerBean implements Serializable {

	/**
	 * A fixed serialVersionUID keeps earlier serialized forms readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -4691842489162829339L;
 
	private PIRow[] rows;
	private PIAdress[] adresses;
	private String myPosition;
	
	
	public PIResultArrayContainerBean(PIResult res, String myPosition) {
		super();
		this.rows = res.getRows();
		this.adresses = res.getAdresses();
		this.setMyPosition(myPosition);
	}

	/**
	 * Only rows are set here; adresses and myPosition stay null.
	 */
	public PIResultArrayContainerBean(PIRow[] rows) {
		super();
		this.rows = rows;
	}
	
	public PIResultArrayContainerBean(Favorite[] favorites) {
		super();
		List<PIRow> piRows = new ArrayList<PIRow>();
		List<PIAdress> piAddresses = new ArrayList<PIAdress>();
		// Each favourite goes to rows when isPiRow is true and to adresses otherwise, keeping its
		// order within its group; an empty array gives two empty arrays, and myPosition stays
		// null.
		for (Favorite favorite : favorites) {
			if (favorite.isPiRow()) {
				piRows.add(favorite.getPiRow());
			}
			else {
				piAddresses.add(favorite.getPiAdress());
			}
		}
		this.rows = piRows.toArray(new PIRow[piRows.size()]);
		this.adresses = piAddresses.toArray(new PIAdress[piAddresses.size()]);
	}

	/**
	 * @return the rows
	 */
	public PIRow[] getRows() {
		return rows;
	}

	/**
	 * @return the adresses
	 */
	public PIAdress[] getAdresses() {
		return adresses;
	}

	/**
	 * @param myPosition the myPosition to set
	 */
	public void setMyPosition(String myPosition) {
		this.myPosition = myPosition;
	}

	/**
	 * @return the myPosition
	 */
	public String getMyPosition() {
		return myPosition;
	}
}
