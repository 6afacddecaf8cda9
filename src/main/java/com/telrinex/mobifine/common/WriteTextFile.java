/*
 * Writes a list of city names to an app-private file, one name per line.
 */
package com.telrinex.mobifine.common;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public final class WriteTextFile {

	private final String fileName;
	private Context context;

	public WriteTextFile(Context context, String aFileName) {
		fileName = aFileName;
		this.context = context;
	}

	public void writeCitiesToFile(String[] cities)
			throws IOException {
		// MODE_PRIVATE without the append flag replaces any earlier content of the file.
		FileOutputStream fos = context.openFileOutput(fileName,
				Context.MODE_PRIVATE);
		// Duplicates are dropped through a HashSet, so {"Lyon", "Paris", "Lyon"} yields two lines
		// in no guaranteed order.
		Set<String> citiesSet=new HashSet<String>();
		for(String city :cities) {
			citiesSet.add(city);
		}
			

		try {
			StringBuilder fileContent = new StringBuilder();
			for (String city : citiesSet) {
				fileContent.append(city);
				fileContent.append("\n");
			}
			// Encoded with the platform default charset; an empty array leaves an empty file.
			fos.write(fileContent.toString().getBytes());
		} finally {
			fos.close();
		}
	}
}
