/*
 * Turns a colour choice and the latest loudness level into one ARGB colour. Callers set the level
 * with setimpulz and the colour source with setBarva or setRandomBarve. Each getCurrentL call
 * computes the colour anew, using the level as alpha and either the comma-separated slot string or
 * a random palette colour for red, green and blue.
 */
package com.telrerix.audio.audiotest;

import android.graphics.Color;

import java.util.Random;

public class zarnica {
    private int impulz = 0;
    private String barva;
    private int currentL = 0;
    private boolean randomBarve = false;
    /**
     * Fixed palette for random mode; every entry has full alpha, so none equals 0, the value
     * currentColor holds before the first pick.
     */
    private int[] colors = new int[7];
    private int currentColor = 0;
    private int pragLevel = 250; //stopnja pri kateri se bo določila nova random barva

    public zarnica (String startBarva){
        colors[0] = Color.RED ;
        colors[1] = Color.BLUE ;
        colors[2] = Color.CYAN ;
        colors[3] = Color.GREEN ;
        colors[4] = Color.GRAY ;
        colors[5] = Color.MAGENTA ;
        colors[6] = Color.YELLOW ;

        barva = startBarva;
    }

    public void setRandomBarve (boolean rand){
      randomBarve = rand;
    }

    public void setimpulz (int newVal){
        impulz = newVal;
    }

    public void setBarva (String newBarva){
        barva = newBarva;

    }
    public int getCurrentL () {
        return calculateCurrentLevel();
    }

    public int getImpulz (){
        return impulz;
    }

    public int calculateCurrentLevel () {
        String[] brst;
        int r,g,b;
        if (!randomBarve){
            brst = barva.split(",");
            r = Integer.parseInt(brst[1]);
            g = Integer.parseInt(brst[2]);
            b  = Integer.parseInt(brst[3]);
        }else {
            // A new colour is drawn when the level returned by the previous call exceeded
            // pragLevel, or before the first pick. With the 0–255 levels from updateTv that means
            // 251 to 255: after a return at 255, the next call draws again, possibly the same
            // colour.
            if (currentL > pragLevel || currentColor == 0){
                Random random = new Random();
                int ii = random.nextInt(colors.length);
                currentColor = colors[ii];
            }
            r = Color.red(currentColor);
            g = Color.green(currentColor);
            b = Color.blue(currentColor);
        }

        currentL = impulz;
        return Color.argb(currentL, r, g, b);
    }



}
