/*
 * Strips accents by mapping each character with a code from 192 to 255 to a plain replacement
 * taken from a table built once at class load. The table index is the character code minus 192, so
 * entries must stay in code order with exactly one entry per code. withoutAccents walks the input
 * and swaps each character in that range for its entry, leaving all others as they are.
 */
package com.telrinex.mobifine.util;

import java.util.Vector;

public abstract class StringHelper
{
	
    // min and max accent chars
    private final static int MIN = 192;
    /**
     * Characters outside MIN..MAX are copied unchanged, so plain ASCII passes straight through.
     */
    private final static int MAX = 255;
     
    /**
     * init accent char mapping vector
     */
    private final static Vector<String> map = initMap();
     
    
    /**
     * Adds one entry per code; a code with a multi-letter replacement such as 198 still takes a
     * single slot, so inserting or dropping an add shifts every later mapping.
     */
    private static Vector<String> initMap()
    {
        Vector<String> Result = new Vector<String>();
        String car;
         
        car = new String("A"); // 192 => 192..197
        Result.add(car);
        Result.add(car);
        Result.add(car);
        Result.add(car);
        Result.add(car);
        Result.add(car);
         
        car = new String("AE"); // 198
        Result.add(car);
         
        car = new String("C"); // 199
        Result.add(car);
         
        car = new String("E"); // 200 => 200..203
        Result.add(car);
        Result.add(car);
        Result.add(car);
        Result.add(car);
         
        car = new String("I"); // 204 => 204..207
        Result.add(car);
        Result.add(car);
        Result.add(car);
        Result.add(car);
         
        car = new String("D"); // 208
        Result.add(car);
         
        car = new String("N"); // 209
        Result.add(car);
         
        car = new String("O"); // 210 => 210..214, then 215 and 216
        Result.add(car);
        Result.add(car);
        Result.add(car);
        Result.add(car);
        Result.add(car);
        car = new String("*");
        Result.add(car);
        car = new String("0");
        Result.add(car);
         
        car = new String("U"); // 217 => 217..220
        Result.add(car);
        Result.add(car);
        Result.add(car);
        Result.add(car);
         
        car = new String("Y"); // 221
        Result.add(car);
         
        // Codes 222 and 254 map to themselves; they keep their entries so the indexes that follow
        // stay aligned.
        car = new String("\u00de"); // 222
        Result.add(car);
         
        car = new String("B"); // 223
        Result.add(car);
         
        car = new String("a"); // 224 => 224..229
        Result.add(car);
        Result.add(car);
        Result.add(car);
        Result.add(car);
        Result.add(car);
        Result.add(car);
         
        car = new String("ae"); // 230
        Result.add(car);
         
        car = new String("c"); // 231
        Result.add(car);
         
        car = new String("e"); // 232 => 232..235
        Result.add(car);
        Result.add(car);
        Result.add(car);
        Result.add(car);
         
        car = new String("i"); // 236 => 236..239
        Result.add(car);
        Result.add(car);
        Result.add(car);
        Result.add(car);
         
        car = new String("d"); // 240
        Result.add(car);
         
        car = new String("n"); // 241
        Result.add(car);
         
        car = new String("o"); // 242 => 242..246, then 247 and 248
        Result.add(car);
        Result.add(car);
        Result.add(car);
        Result.add(car);
        Result.add(car);
        car = new String("/");
        Result.add(car);
        car = new String("0");
        Result.add(car);
         
        car = new String("u"); // 249 => 249..252
        Result.add(car);
        Result.add(car);
        Result.add(car);
        Result.add(car);
         
        car = new String("y"); // 253
        Result.add(car);
         
        car = new String("\u00fe"); // 254
        Result.add(car);
         
        car = new String("y"); // 255
        Result.add(car);
        Result.add(car);
         
        return Result;
    }
     
     
    /**
     * Multi-letter replacements such as "AE" make the buffer longer than the input, so the input is
     * read from its end: the buffer index still matches the index read in chaine.
     */
    public static String withoutAccents(String chaine)
    {
        // The input must not be null; the buffer starts as a copy of it and is edited in place.
        StringBuffer Result = new StringBuffer(chaine);
         
        int carVal;
        String newVal;
        // parse string
        for(int bcl = chaine.length() - 1; bcl >= 0; bcl--)
        {
            // get char value
            carVal = chaine.charAt(bcl);
            // Example: code 233 lies in range, so index 41 is read, which falls in the 232..235
            // block and gives e.
            if(carVal >= MIN && carVal <= MAX)
            {
                // get corresponding without accent char
                newVal = map.get(carVal - MIN);
                // replace char
                Result.replace(bcl, bcl+1, newVal);
            }
        }
         
        // Example: an input of code 198 followed by 201 becomes AEE, since 201 is replaced first
        // and 198 then expands to AE ahead of it.
        return Result.toString();
         
    }
}
